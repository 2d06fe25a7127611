package com.quaralia.sso.bean;

/**
 * Where and as which client the app signs in (init commonparams "oauth-*").
 */
public class SsoConfigBean {
    /**
     * The base URL every RequestFactory request posts to.
     */
    public String oauthresturl;
    public String oauthclientid;
    public String oauthclientsecret;
    public String oauthscope;
}
