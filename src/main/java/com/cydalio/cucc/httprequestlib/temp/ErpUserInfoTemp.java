/*
 * Keeps the ERP login state for the whole process in one shared instance: user name, password,
 * access and refresh tokens with their expiry values, and the claims decoded from a token. Callers
 * reach it through getInstance and fill it through the public fields or setters. They call
 * JWTDecode with a token to fill tokenPayload and call clearAllTemp to reset the login fields.
 */
package com.cydalio.cucc.httprequestlib.temp;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

public class ErpUserInfoTemp {

    public static final String TAG = "ErpUserInfoTemp";

    public String userName; //erp登录账号名

    /**
     * serialize = false keeps pwd out of fastjson's JSON output of this object, and toString below
     * omits it as well.
     */
    @JSONField(serialize = false)
    public String pwd;//erp登录密码，不保存到SP

    public String AccessToken; //erp得到的token

    public long AccessExpire; //erp得到的token的过期时间

    public String RefreshToken; //刷新token用的token，即“refreshToken”

    public long RefreshExpire; //刷新token用的token的过期时间，即“refreshExpire”

    public TokenPayload tokenPayload; //jwt解码后的数据

    public boolean msgRingOrVibrateChanged = false;


    public static ErpUserInfoTemp mInstance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops a thread that waited on the lock from creating a second one.
     */
    public static ErpUserInfoTemp getInstance(){
        if(mInstance == null){
            synchronized (ErpUserInfoTemp.class){
                if(mInstance == null){
                    mInstance = new ErpUserInfoTemp();
                }
            }
        }
        return mInstance;
    }



    /**
     * Takes the text between the first and second dots, so "h.p.s" gives "p", decodes it as
     * URL-safe Base64 and parses the JSON into TokenPayload. A null token, a token with no dot,
     * bad Base64 or bad JSON throws inside the try. The error is then logged and tokenPayload
     * becomes null instead of keeping an earlier value.
     */
    public void JWTDecode(String token){
        try {
            String payload = token.split("\\.")[1];
            byte[] bs = Base64.decode(payload, Base64.URL_SAFE);
            String payloadStr = new String(bs);
            AbsNimLog.i(TAG, "JWTDecode: payloadStr--> " + payloadStr);

            this.tokenPayload = JSON.parseObject(payloadStr, TokenPayload.class);
            AbsNimLog.i(TAG, "JWTDecode: tokenPayload--> " + this.tokenPayload); //json解码对象

        }catch (Exception e){
            AbsNimLog.e(TAG, "JWTDecode: jwt解码payload时发生错误：", e);
            this.tokenPayload = null;
        }
    }

    /**
     * Strings reset to empty rather than null and expiries reset to 0, while
     * msgRingOrVibrateChanged keeps its value.
     */
    public void clearAllTemp(){
        userName = "";
        pwd = "";
        AccessToken = "";
        AccessExpire = 0;
        RefreshToken = "";
        RefreshExpire = 0;
        tokenPayload = null;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.AccessToken = accessToken;
    }

    public long getAccessExpire() {
        return AccessExpire;
    }

    public void setAccessExpire(long accessExpire) {
        this.AccessExpire = accessExpire;
    }

    public String getRefreshToken() {
        return RefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.RefreshToken = refreshToken;
    }

    public long getRefreshExpire() {
        return RefreshExpire;
    }

    public void setRefreshExpire(long refreshExpire) {
        this.RefreshExpire = refreshExpire;
    }

    public TokenPayload getTokenPayload() {
        return tokenPayload;
    }

    public void setTokenPayload(TokenPayload tokenPayload) {
        this.tokenPayload = tokenPayload;
    }

    public boolean isMsgRingOrVibrateChanged() {
        return msgRingOrVibrateChanged;
    }

    public void setMsgRingOrVibrateChanged(boolean msgRingOrVibrateChanged) {
        this.msgRingOrVibrateChanged = msgRingOrVibrateChanged;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public String toString() {
        return "ErpUserInfoTemp{" +
                "userName='" + userName + '\'' +
                ", AccessExpire=" + AccessExpire +
                ", RefreshExpire=" + RefreshExpire +
                ", tokenPayload=" + tokenPayload +
                ", msgRingOrVibrateChanged=" + msgRingOrVibrateChanged +
                '}';
    }
}
