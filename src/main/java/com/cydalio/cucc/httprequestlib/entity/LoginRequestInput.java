/*
 * Carries four string values for a login, UserName, Password, Guid and ImgCode, in public fields
 * with plain accessors and a toString that prints all four.
 */
package com.cydalio.cucc.httprequestlib.entity;

/**
 * 登录的参数的pojo
 *
 */
public class LoginRequestInput {

    public String UserName;
    public String Password;
    public String Guid;
    public String ImgCode;

    public String getGuid() {
        return Guid;
    }

    public String getImgCode() {
        return ImgCode;
    }

    public String getPassword() {
        return Password;
    }

    public String getUserName() {
        return UserName;
    }

    /**
     * The setter parameters are lower-case while the fields are capitalised, so the assignments
     * reach the fields without needing a this. prefix.
     */
    public void setGuid(String guid) {
        Guid = guid;
    }

    public void setImgCode(String imgCode) {
        ImgCode = imgCode;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    @Override
    public String toString() {
        // Each of the four fields is quoted, so an unset one appears as 'null'.
        return "LoginRequestInput{" +
                "UserName='" + UserName + '\'' +
                ", Password='" + Password + '\'' +
                ", Guid='" + Guid + '\'' +
                ", ImgCode='" + ImgCode + '\'' +
                '}';
    }
}
