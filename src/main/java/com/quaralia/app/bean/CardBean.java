/*
 * Serializable holder of one card's public fields, with no behavior; CardContract's lists carry
 * these objects.
 */
package com.quaralia.app.bean;

import java.io.Serializable;

public class CardBean implements Serializable {
    public float heightunit;
    public String id;
    public String title;
    public int order;
    public String mark;
    public String nativetag;
    public String iconurl;
    public String pageurl;
}
