/*
 * Holds the claims decoded from the middle segment of a JWT. ErpUserInfoTemp.JWTDecode passes the
 * decoded JSON text to fastjson's JSON.parseObject with this class, stores the result as its
 * tokenPayload and logs it through toString. Every value is a plain public field with a matching
 * getter and setter, so nothing here validates, converts or derives anything. A claim missing from
 * the token leaves its field at the Java default, which is null for strings and 0 for nbf and exp,
 * and a key with no matching member is dropped.
 */
package com.cydalio.cucc.httprequestlib.temp.entity;

public class TokenPayload {
    /**
     * Field names follow the claim keys the token carries, mixed case and underscores included, as
     * in User_Type and User_Gender. Renaming one to a different word can stop parseObject from
     * filling it.
     */
    public String Uid;
    public String Name;
    public String MobilePhone;
    public String Email;
    public String User_Type;
    /**
     * These four tenant fields share their names with the fields of Organization, but neither
     * class copies values into the other.
     */
    public String TenantId;
    public String TenantName;
    public String TenantCode;
    public String TenantCategoryCode;
    public String OtherTenant;
    public String OrgId;
    public String OrgType;
    public String TreeId;
    public String AllparentId;
    public String AreaId;
    public String AreaName;
    public String BranchId;
    public String BranchName;
    public String CompanyId;
    public String CompanyName;
    /**
     * DeptListJson is held as a String; any structure inside it is not parsed here and must be
     * read by the caller.
     */
    public String DeptListJson;
    public String EconomyId;
    public String EconomyName;
    public String GroupId;
    public String GroupName;
    public String OperatorId;
    public String OperatorName;
    public String StationId;
    public String StationName;
    /**
     * IsManager is a String rather than a boolean, so callers compare text; no conversion to true
     * or false happens here.
     */
    public String IsManager;
    public String DeptId;
    public String DeptName;
    public String OrgName;
    /**
     * RoleCodes, RoleIds and RoleNames are each a single string; any list they carry stays in that
     * form, and splitting it is left to the caller.
     */
    public String RoleCodes;
    public String RoleIds;
    public String RoleNames;
    public String User_Gender;
    /**
     * Under the JWT standard, nbf and exp are seconds since the epoch, not milliseconds, so
     * compare them with System.currentTimeMillis() / 1000. They are ints, whose largest value is
     * 2147483647, while ErpUserInfoTemp keeps its own expiry values as longs. Nothing here links
     * exp to those expiry values.
     */
    public int nbf;
    public int exp;
    /**
     * iss and aud are lowercase like nbf and exp, unlike the capitalized claims above, because the
     * field names follow the claim keys.
     */
    public String iss;
    public String aud;

    /**
     * Getters return the stored field with no copy or default, so each may return null when the
     * claim was absent.
     */
    public String getUid() {
        return Uid;
    }

    public String getName() {
        return Name;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public String getEmail() {
        return Email;
    }

    public String getUser_Type() {
        return User_Type;
    }

    public String getTenantId() {
        return TenantId;
    }

    public String getTenantName() {
        return TenantName;
    }

    public String getTenantCode() {
        return TenantCode;
    }

    public String getTenantCategoryCode() {
        return TenantCategoryCode;
    }

    public String getOtherTenant() {
        return OtherTenant;
    }

    public String getOrgId() {
        return OrgId;
    }

    public String getOrgType() {
        return OrgType;
    }

    public String getTreeId() {
        return TreeId;
    }

    public String getAllparentId() {
        return AllparentId;
    }

    public String getAreaId() {
        return AreaId;
    }

    public String getAreaName() {
        return AreaName;
    }

    public String getBranchId() {
        return BranchId;
    }

    public String getBranchName() {
        return BranchName;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public String getDeptListJson() {
        return DeptListJson;
    }

    public String getEconomyId() {
        return EconomyId;
    }

    public String getEconomyName() {
        return EconomyName;
    }

    public String getGroupId() {
        return GroupId;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getOperatorId() {
        return OperatorId;
    }

    public String getOperatorName() {
        return OperatorName;
    }

    public String getStationId() {
        return StationId;
    }

    public String getStationName() {
        return StationName;
    }

    public String getIsManager() {
        return IsManager;
    }

    public String getDeptId() {
        return DeptId;
    }

    public String getDeptName() {
        return DeptName;
    }

    public String getOrgName() {
        return OrgName;
    }

    public String getRoleCodes() {
        return RoleCodes;
    }

    public String getRoleIds() {
        return RoleIds;
    }

    public String getRoleNames() {
        return RoleNames;
    }

    public String getUser_Gender() {
        return User_Gender;
    }

    public int getNbf() {
        return nbf;
    }

    public int getExp() {
        return exp;
    }

    public String getIss() {
        return iss;
    }

    public String getAud() {
        return aud;
    }

    /**
     * Setters only assign. Changing a value on the instance held by ErpUserInfoTemp changes what
     * later callers of getTokenPayload see, because that getter returns the same object.
     */
    public void setUid(String uid) {
        Uid = uid;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setUser_Type(String user_Type) {
        User_Type = user_Type;
    }

    public void setTenantId(String tenantId) {
        TenantId = tenantId;
    }

    public void setTenantName(String tenantName) {
        TenantName = tenantName;
    }

    public void setTenantCode(String tenantCode) {
        TenantCode = tenantCode;
    }

    public void setTenantCategoryCode(String tenantCategoryCode) {
        TenantCategoryCode = tenantCategoryCode;
    }

    public void setOtherTenant(String otherTenant) {
        OtherTenant = otherTenant;
    }

    public void setOrgId(String orgId) {
        OrgId = orgId;
    }

    public void setOrgType(String orgType) {
        OrgType = orgType;
    }

    public void setTreeId(String treeId) {
        TreeId = treeId;
    }

    public void setAllparentId(String allparentId) {
        AllparentId = allparentId;
    }

    public void setAreaId(String areaId) {
        AreaId = areaId;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public void setBranchId(String branchId) {
        BranchId = branchId;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public void setDeptListJson(String deptListJson) {
        DeptListJson = deptListJson;
    }

    public void setEconomyId(String economyId) {
        EconomyId = economyId;
    }

    public void setEconomyName(String economyName) {
        EconomyName = economyName;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public void setOperatorId(String operatorId) {
        OperatorId = operatorId;
    }

    public void setOperatorName(String operatorName) {
        OperatorName = operatorName;
    }

    public void setStationId(String stationId) {
        StationId = stationId;
    }

    public void setStationName(String stationName) {
        StationName = stationName;
    }

    public void setIsManager(String isManager) {
        IsManager = isManager;
    }

    public void setDeptId(String deptId) {
        DeptId = deptId;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public void setOrgName(String orgName) {
        OrgName = orgName;
    }

    public void setRoleCodes(String roleCodes) {
        RoleCodes = roleCodes;
    }

    public void setRoleIds(String roleIds) {
        RoleIds = roleIds;
    }

    public void setRoleNames(String roleNames) {
        RoleNames = roleNames;
    }

    public void setUser_Gender(String user_Gender) {
        User_Gender = user_Gender;
    }

    /**
     * setNbf and setExp take ints, so a caller holding a long value must narrow it before passing
     * it in.
     */
    public void setNbf(int nbf) {
        this.nbf = nbf;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public void setAud(String aud) {
        this.aud = aud;
    }

    /**
     * Lists every claim, including Name, MobilePhone and Email. JWTDecode logs this object with
     * AbsNimLog.i and ErpUserInfoTemp.toString embeds it, so these values reach any log that
     * prints either object.
     */
    @Override
    public String toString() {
        return "TokenPayload{" +
                "Uid='" + Uid + '\'' +
                ", Name='" + Name + '\'' +
                ", MobilePhone='" + MobilePhone + '\'' +
                ", Email='" + Email + '\'' +
                ", User_Type='" + User_Type + '\'' +
                ", TenantId='" + TenantId + '\'' +
                ", TenantName='" + TenantName + '\'' +
                ", TenantCode='" + TenantCode + '\'' +
                ", TenantCategoryCode='" + TenantCategoryCode + '\'' +
                ", OtherTenant='" + OtherTenant + '\'' +
                ", OrgId='" + OrgId + '\'' +
                ", OrgType='" + OrgType + '\'' +
                ", TreeId='" + TreeId + '\'' +
                ", AllparentId='" + AllparentId + '\'' +
                ", AreaId='" + AreaId + '\'' +
                ", AreaName='" + AreaName + '\'' +
                ", BranchId='" + BranchId + '\'' +
                ", BranchName='" + BranchName + '\'' +
                ", CompanyId='" + CompanyId + '\'' +
                ", CompanyName='" + CompanyName + '\'' +
                ", DeptListJson='" + DeptListJson + '\'' +
                ", EconomyId='" + EconomyId + '\'' +
                ", EconomyName='" + EconomyName + '\'' +
                ", GroupId='" + GroupId + '\'' +
                ", GroupName='" + GroupName + '\'' +
                ", OperatorId='" + OperatorId + '\'' +
                ", OperatorName='" + OperatorName + '\'' +
                ", StationId='" + StationId + '\'' +
                ", StationName='" + StationName + '\'' +
                ", IsManager='" + IsManager + '\'' +
                ", DeptId='" + DeptId + '\'' +
                ", DeptName='" + DeptName + '\'' +
                ", OrgName='" + OrgName + '\'' +
                ", RoleCodes='" + RoleCodes + '\'' +
                ", RoleIds='" + RoleIds + '\'' +
                ", RoleNames='" + RoleNames + '\'' +
                ", User_Gender='" + User_Gender + '\'' +
                ", nbf=" + nbf +
                ", exp=" + exp +
                ", iss='" + iss + '\'' +
                ", aud='" + aud + '\'' +
                '}';
    }
}
