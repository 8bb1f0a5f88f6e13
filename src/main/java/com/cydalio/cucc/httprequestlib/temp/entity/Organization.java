/*
 * Plain holder for four tenant strings, readable and writable through both public fields and
 * getter/setter pairs. It has no validation or defaults, so each value stays null until it is set.
 */
package com.cydalio.cucc.httprequestlib.temp.entity;

public class Organization {
    public String TenantId;
    public String TenantCode;
    public String TenantName;
    public String TenantCategoryCode;

    public String getTenantId() {
        return TenantId;
    }

    public String getTenantCode() {
        return TenantCode;
    }

    public String getTenantName() {
        return TenantName;
    }

    public String getTenantCategoryCode() {
        return TenantCategoryCode;
    }

    public void setTenantId(String tenantId) {
        TenantId = tenantId;
    }

    public void setTenantCode(String tenantCode) {
        TenantCode = tenantCode;
    }

    public void setTenantName(String tenantName) {
        TenantName = tenantName;
    }

    public void setTenantCategoryCode(String tenantCategoryCode) {
        TenantCategoryCode = tenantCategoryCode;
    }

    /**
     * Each value is wrapped in single quotes, so a null field prints as 'null' and cannot be told
     * apart from the text null.
     */
    @Override
    public String toString() {
        return "Organization{" +
                "TenantId='" + TenantId + '\'' +
                ", TenantCode='" + TenantCode + '\'' +
                ", TenantName='" + TenantName + '\'' +
                ", TenantCategoryCode='" + TenantCategoryCode + '\'' +
                '}';
    }
}
