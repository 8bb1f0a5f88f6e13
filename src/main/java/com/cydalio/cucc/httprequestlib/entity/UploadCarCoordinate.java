/*
 * Holds nine values, such as car_license, device_no and interval, as public fields with plain
 * getters and setters. There is no toString and no checking, so a value set through a setter is
 * stored unchanged and can equally be read or overwritten through the public field.
 */
package com.cydalio.cucc.httprequestlib.entity;

public class UploadCarCoordinate {

    /**
     * The int fields default to 0 and the String fields to null until set; no range is enforced,
     * so any int is accepted for back_type, device_status or interval.
     */
    public int back_type;
    public String car_license;
    public String device_no;
    public int device_status;
    public String id;
    public int interval;
    /**
     * modified is kept as a plain string and never parsed, so its format is whatever the caller
     * supplied.
     */
    public String modified;
    public String modifier;
    public String remark;

    public int getBack_type() {
        return back_type;
    }

    public String getCar_license() {
        return car_license;
    }

    public String getDevice_no() {
        return device_no;
    }

    public int getDevice_status() {
        return device_status;
    }

    public String getId() {
        return id;
    }

    public int getInterval() {
        return interval;
    }

    public String getModified() {
        return modified;
    }

    public String getModifier() {
        return modifier;
    }

    public String getRemark() {
        return remark;
    }

    public void setBack_type(int back_type) {
        this.back_type = back_type;
    }

    public void setCar_license(String car_license) {
        this.car_license = car_license;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public void setDevice_status(int device_status) {
        this.device_status = device_status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
