package com.quaralia.contact.bean;

/**
 * A contact's details as the server's detail reply gives them.
 */
public class UserDetailBean {
    public String userguid;
    public String loginid;
    public String displayname;
    public String sequenceid;
    public String ouguid;
    public String ouname;
    public String title;
    public String mobile;
    public String email;
    public String photourl;
}
