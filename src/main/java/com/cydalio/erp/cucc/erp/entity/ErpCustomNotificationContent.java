/*
 * Plain data holder for a custom notification's content: ids, text, tenant details, a link and a
 * time, stored as public fields with a getter and setter for each. Nothing is validated or parsed,
 * so values are kept exactly as assigned.
 */
package com.cydalio.erp.cucc.erp.entity;

/**
 * @描述: 自定义消息通知内容
 */
public class ErpCustomNotificationContent {
    public String message_id;
    public String message;
    /**
     * type and group are ints, so an unset value reads as 0 rather than null.
     */
    public int type;
    public int group;
    public String tenant_id;
    public String tenant_name;
    public String url;
    /**
     * The time is kept as a String, so its format is never checked or converted here.
     */
    public String message_time;


    public int getGroup() {
        return group;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_id() {
        return message_id;
    }

    public String getMessage_time() {
        return message_time;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public String getTenant_name() {
        return tenant_name;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setMessage_time(String message_time) {
        this.message_time = message_time;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public void setTenant_name(String tenant_name) {
        this.tenant_name = tenant_name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and unset ones print as 'null'; type and
        // group print without quotes.
        return "ErpCustomNotificationContent{" +
                "message_id='" + message_id + '\'' +
                ", message='" + message + '\'' +
                ", type=" + type +
                ", group=" + group +
                ", tenant_id='" + tenant_id + '\'' +
                ", tenant_name='" + tenant_name + '\'' +
                ", url='" + url + '\'' +
                ", message_time='" + message_time + '\'' +
                '}';
    }
}
