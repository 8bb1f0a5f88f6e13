/*
 * Holds the four update values described beside each declaration, in public fields with plain
 * getters and setters and no toString.
 */
package com.cydalio.cucc.httprequestlib.entity;

/**
 * 更新的带的参数的pojo
 *
 */
public class UpdateMessage {
    public boolean is_constraint;//是否强制更新
    public String description;//更新简介
    public String apk_url;//更新的apk的网络地址
    public String version;//需要更新apk的版本

    /**
     * The accessor pair for apk_url is named getApkUrl and setApkUrl, not after the field, unlike
     * isIs_constraint, which keeps the field name as written.
     */
    public String getApkUrl() {
        return apk_url;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public boolean isIs_constraint() {
        return is_constraint;
    }

    public void setApkUrl(String apk_url) {
        this.apk_url = apk_url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIs_constraint(boolean is_constraint) {
        this.is_constraint = is_constraint;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
