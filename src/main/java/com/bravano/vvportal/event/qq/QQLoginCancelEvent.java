package com.bravano.vvportal.event.qq;

/** QQ sign-in was cancelled by the user. */
public class QQLoginCancelEvent {
}
