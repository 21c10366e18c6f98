package com.bravano.vvportal.event.qq;

/** QQ sign-in failed. */
public class QQLoginErrorEvent {
}
