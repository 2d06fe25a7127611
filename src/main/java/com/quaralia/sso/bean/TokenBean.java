package com.quaralia.sso.bean;

/**
 * The token the SSO server issues (the reply's custom).
 */
public class TokenBean {
    public String access_token;
    public String refresh_token;
    public String token_type;
    /** Lifetime in seconds. */
    public long expires_in;
}
