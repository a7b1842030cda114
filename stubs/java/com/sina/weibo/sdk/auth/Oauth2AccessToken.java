// Stand-in for the Weibo SDK 4.x Oauth2AccessToken (com.sina.weibo.sdk.auth): a signed-in user's
// uid and token, valid until it expires. An empty one is not valid.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String uid;
    private final String token;
    private final long expiresTime;

    public Oauth2AccessToken() {
        this("", "", 0);
    }

    public Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid == null ? "" : uid;
        this.token = token == null ? "" : token;
        this.expiresTime = expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    /** When the token expires, in milliseconds since the epoch. */
    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return !token.isEmpty() && System.currentTimeMillis() < expiresTime;
    }
}
