/*
 * Serializable holder of a single int, type.
 */
package com.bravano.vvportal.microlib.model;

import java.io.Serializable;

/**
 * 微库条目的一页
 */
public class Page implements Serializable {
    public int type;
}
