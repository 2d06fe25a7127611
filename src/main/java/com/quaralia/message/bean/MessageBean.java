package com.quaralia.message.bean;

/**
 * One row of the message list: a message type with its unread count and its last message.
 */
public class MessageBean {
    /**
     * tips is the unread count; istop 1 pins the row; isenable is 1 - isnodisturb.
     */
    public String typeid;
    public String title;
    public String content;
    public String sendtime;
    public int tips;
    public int istop;
    public int isenable;
}
