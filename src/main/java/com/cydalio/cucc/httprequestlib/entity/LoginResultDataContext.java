/*
 * Holds two token strings and two expiry numbers for a login in public fields, with plain
 * accessors and a toString that prints all four.
 */
package com.cydalio.cucc.httprequestlib.entity;

/**
 * 登录返回Result的Datacontext的pojo
 *
 */
public class LoginResultDataContext {

    public String AccessToken;
    /**
     * Stored as a long, but setAccessExpire takes an int that is widened on assignment, so only
     * values within int range pass through the setter; larger ones can be set only through the
     * public field.
     */
    public long AccessExpire;
    public String RefreshToken;
    public long RefreshExpire;

    public long getAccessExpire() {
        return AccessExpire;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public long getRefreshExpire() {
        return RefreshExpire;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setAccessExpire(int accessExpire) {
        AccessExpire = accessExpire;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    /**
     * The same int-to-long widening as setAccessExpire applies to RefreshExpire.
     */
    public void setRefreshExpire(int refreshExpire) {
        RefreshExpire = refreshExpire;
    }

    public void setRefreshToken(String refreshToken) {
        RefreshToken = refreshToken;
    }

    @Override
    public String toString() {
        return "LoginResultDataContext{" +
                "AccessToken='" + AccessToken + '\'' +
                ", AccessExpire=" + AccessExpire +
                ", RefreshToken='" + RefreshToken + '\'' +
                ", RefreshExpire=" + RefreshExpire +
                '}';
    }
}
