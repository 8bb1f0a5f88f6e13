/*
 * Holds two string values, neteaseid and neteasetoken, as public fields with plain getters and
 * setters, and prints both in toString; a fresh instance has both null.
 */
package com.cydalio.cucc.httprequestlib.entity;

public class GetRelInfoResultDataContext {

    public String neteaseid;
    public String neteasetoken;

    public String getNeteaseid() {
        return neteaseid;
    }

    public String getNeteasetoken() {
        return neteasetoken;
    }

    public void setNeteaseid(String neteaseid) {
        this.neteaseid = neteaseid;
    }

    public void setNeteasetoken(String neteasetoken) {
        this.neteasetoken = neteasetoken;
    }

    @Override
    public String toString() {
        return "GetRelInfoResultDataContext{" +
                "neteaseid='" + neteaseid + '\'' +
                ", neteasetoken='" + neteasetoken + '\'' +
                '}';
    }
}
