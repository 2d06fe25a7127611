package com.quaralia.sso.bean;

/**
 * The token the SSO server issues (the reply's custom).
 */
public class TokenBean {
    /** Lifetime in seconds. */
    public long expires_in;
}
