/*
 * Declares the Retrofit service behind each API call. Each method maps to one endpoint suffix,
 * resolved against the base URL chosen in init, and returns an RxJava Observable that sends the
 * request when subscribed. Most calls carry the caller's token in the Authorization header and get
 * a Response wrapper typed to their payload. The image-code and download calls instead stream the
 * raw ResponseBody. The password calls send form fields, while login takes a prebuilt JSON body.
 */
package com.cydalio.cucc.httprequestlib.network.request;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.GetRelInfoResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.GetUnreadCountDataContextChild;
import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.entity.UpdateMessage;
import com.cydalio.cucc.httprequestlib.entity.UploadCarCoordinate;
import com.cydalio.cucc.httprequestlib.network.response.Response;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 网络请求
 */
public interface Request {
    /**
     * host
     */
    String DEV_HOST = "http://203.0.113.10:18001";
    /**
     * Both remote hosts end in /interfaceApi/ with a trailing slash, so the relative suffixes
     * below append under that path instead of replacing it.
     */
    String TEST_HOST = "http://test.api.example/interfaceApi/";
    String PRODUCT_HOST = "https://api.example/interfaceApi/";
    /**
     * The default base URL that init reads when no erp.api.host setting is given; pointing it at
     * TEST_HOST changes every endpoint at once.
     */
    String HOST = PRODUCT_HOST;
    String URL_SUFFIX_SEND_SMS_CODE = "SendSmsCode";
    /**
     * requestImgValidateCode streams the image for a guid at the requested width, height and font
     * size, all sent as query parameters.
     */
    String URL_SUFFIX_VALIDATE_CODE = "auth/ValidateCode";
    /**
     * login takes its JSON as a RequestBody, such as one built by getJsonRequestBody, and
     * refreshToken and switchTenant return the same LoginResultDataContext payload.
     */
    String URL_SUFFIX_LOGIN = "auth/Login";
    String URL_SUFFIX_REFRESH_TOKEN = "auth/RefreshToken";
    String URL_SUFFIX_SWITCH_TENANT = "auth/SwitchTenant/{tenantId}";
    /**
     * getUpCode fills {version} with the caller's version string and sends no Authorization
     * header.
     */
    String URL_SUFFIX_UPDATE_MESSAGE = "tenant/mobile/get_android/{version}";
    /**
     * uploadCarCoordinate sends the position as longitude and latitude query parameters on a PUT
     * that carries no body.
     */
    String URL_SUFFIX_UPLOAD_CAR_COORDINATE = "Logistics/car_manager/car_coordinate_v2";
    String URL_SUFFIX_GET_UNREAD_COUNT = "message/MessageInfo/get_noread_count";
    /**
     * getPage sends each filter as a query parameter named exactly as annotated, including the
     * lowercase pageindex, pagesize and autoread. Retrofit leaves a null keyword out of the query.
     */
    String URL_SUFFIX_GET_PAGE = "message/MessageInfo/get_page";
    /**
     * messageRead fills {id} with the message id and, like the coordinate upload, uses a PUT with
     * no body.
     */
    String URL_SUFFIX_MESSAGE_READ = "message/MessageInfo/message_read/{id}";
    String URL_SUFFIX_GET_REL_INFO = "message/MessageNetease/GetRelInfo";
    /**
     * The three password calls fill {loginname} from the login name and post the passwords as form
     * fields named password, newpassword and oldpassword; each response carries a Boolean.
     */
    String URL_SUFFIX_CHECK_PASSWORD = "tenant/user/checkpassword/{loginname}";
    String URL_SUFFIX_MODIFY_PASSWORD = "tenant/user/modifyPassword/{loginname}";
    String URL_SUFFIX_RESET_PASSWORD = "tenant/user/resetpassword/{loginname}";


    /**
     * 获取图片验证码
     */
    @Streaming
    @GET(URL_SUFFIX_VALIDATE_CODE)
    Observable<ResponseBody> requestImgValidateCode(@Query("guid") String guid,
                                                    @Query("width") int width,
                                                    @Query("height") int height,
                                                    @Query("fontSize") float fontSize);

    @Streaming
    @GET
    Observable<ResponseBody> requestDownLoad(@Header("Range") String range, @Url String url);

    /**
     * 用户登录
     */
    @POST(URL_SUFFIX_LOGIN)
    Observable<Response<LoginResultDataContext>> login(@Body RequestBody jsonStr);

    /**
     * 刷新token
     */
    @GET(URL_SUFFIX_REFRESH_TOKEN)
    Observable<Response<LoginResultDataContext>> refreshToken(@Header("Authorization") String authorization);

    /**
     * 切换租户
     */
    @GET(URL_SUFFIX_SWITCH_TENANT)
    Observable<Response<LoginResultDataContext>> switchTenant(@Header("Authorization") String authorization,
                                                              @Path("tenantId") String tenantId);


    /**
     * 检测版本
     */
    @GET(URL_SUFFIX_UPDATE_MESSAGE)
    Observable<Response<UpdateMessage>> getUpCode(@Path("version") String version);

    /**
     * 上传车辆坐标
     */
    @PUT(URL_SUFFIX_UPLOAD_CAR_COORDINATE)
    Observable<Response<UploadCarCoordinate>> uploadCarCoordinate(@Header("Authorization") String authorization,
                                                                  @Query("longitude") double longitude,
                                                                  @Query("latitude") double latitude);

    /**
     * 获取未读消息数量
     */
    @GET(URL_SUFFIX_GET_UNREAD_COUNT)
    Observable<Response<List<GetUnreadCountDataContextChild>>> getUnreadCount(@Header("Authorization") String authorization);

    /**
     * 获取分页消息数据
     */
    @GET(URL_SUFFIX_GET_PAGE)
    Observable<Response<CustomNotificationResultDataContext>> getPage(@Header("Authorization") String authorization,
                                                                      @Query("Type") int type,
                                                                      @Query("Keyword") String keyword,
                                                                      @Query("DateRange") int dateRange,
                                                                      @Query("IsSign") int isSign,
                                                                      @Query("pageindex") int pageIndex,
                                                                      @Query("pagesize") int pageSize,
                                                                      @Query("autoread") boolean autoRead);

    /**
     * 消息已读
     */
    @PUT(URL_SUFFIX_MESSAGE_READ)
    Observable<Response<String>> messageRead(@Header("Authorization") String authorization,
                                             @Path("id") String id);


    /**
     * 获取netease用户信息
     */
    @GET(URL_SUFFIX_GET_REL_INFO)
    Observable<Response<GetRelInfoResultDataContext>> getRelInfo(@Header("Authorization") String authorization,
                                                                 @Query("userName") String userName);


    /**
     * 检证原始密码是否正确
     */
    @FormUrlEncoded
    @POST(URL_SUFFIX_CHECK_PASSWORD)
    Observable<Response<Boolean>> checkPassword(@Header("Authorization") String authorization,
                                                @Path("loginname") String loginName,
                                                @Field("password") String password);

    /**
     * 修改密码
     *
     * @param authorization 授权信息
     * @param loginName     用户登录名
     * @param newPassword   新密码
     * @param oldPassword   旧密码
     */
    @FormUrlEncoded
    @POST(URL_SUFFIX_MODIFY_PASSWORD)
    Observable<Response<Boolean>> modifyPassword(@Header("Authorization") String authorization,
                                                 @Path("loginname") String loginName,
                                                 @Field("newpassword") String newPassword,
                                                 @Field("oldpassword") String oldPassword);


    /**
     * 重置密码
     *
     * @param authorization 授权信息
     * @param loginName     用户登录名
     * @param newPassword   新密码
     */
    @FormUrlEncoded
    @POST(URL_SUFFIX_RESET_PASSWORD)
    Observable<Response<Boolean>> resetPassword(@Header("Authorization") String authorization,
                                                @Path("loginname") String loginName,
                                                @Field("newpassword") String newPassword);

}
