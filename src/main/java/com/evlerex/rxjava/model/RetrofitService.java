/*
 * Declares the server endpoints as a Retrofit interface, whose implementation Retrofit generates
 * from the annotations; relative paths are resolved against the base URL of the Retrofit instance,
 * and @Url methods take a full address instead. Methods returning
 * Observable<Response<ResponseBody>> hand back the status and raw body unparsed, so the caller
 * reads the code and content itself, while those typed with a bean are parsed by the instance's
 * converter. The three Call methods run only when the caller executes or enqueues them. The access
 * token travels as the access_token query parameter, either as its own argument or inside a query
 * map.
 */
package com.evlerex.rxjava.model;

import com.evlerex.rxjava.bean.AccessToken;
import com.evlerex.rxjava.bean.AddressItemBean;
import com.evlerex.rxjava.bean.AppInfo;
import com.evlerex.rxjava.bean.AuthAreaItemBean;
import com.evlerex.rxjava.bean.ConfDetailBean;
import com.evlerex.rxjava.bean.ConfListBean;
import com.evlerex.rxjava.bean.FileInfo;
import com.evlerex.rxjava.bean.NewOrgMember;
import com.evlerex.rxjava.bean.NewsListBean;
import com.evlerex.rxjava.bean.OrgInfo;
import com.evlerex.rxjava.bean.OrgMember;
import com.evlerex.rxjava.bean.RefreshToken;
import com.evlerex.rxjava.bean.ServerConfig;
import com.evlerex.rxjava.bean.SpecialGroupBean;
import com.evlerex.rxjava.bean.StaticData;
import com.evlerex.rxjava.bean.SystemInfoBean;
import com.evlerex.rxjava.bean.UserInfo;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The server API. HTTP server paths start with "appgateway/", file server paths with
 * "fileserver/", conference server paths with "confserver/". Parameters are declared in the
 * order CHDZService passes them.
 */
public interface RetrofitService {

    // ---- HTTP server ----

    @POST("appgateway/users/{uuid}/heartbeats")
    Observable<Response<ResponseBody>> heartBeat(@Path("uuid") String uuid,
                                                 @Query("access_token") String token,
                                                 @Body RequestBody json);

    /**
     * Sends the new password in the JSON body; the raw Response lets the caller tell success from
     * failure by its status code.
     */
    @PUT("appgateway/users/password")
    Observable<Response<ResponseBody>> requestModifyPassword(@Query("access_token") String token,
                                                             @Body RequestBody json);

    /**
     * Takes no token, since login is what produces one; the body is parsed into AccessToken.
     */
    @POST("appgateway/auth/login")
    Observable<AccessToken> postLogin(@Body RequestBody json);

    /**
     * Also sends no access_token argument; the answer is parsed into RefreshToken.
     */
    @POST("appgateway/auth/refresh")
    Observable<RefreshToken> postRefreshToken(@Body RequestBody json);

    @POST("appgateway/alarms")
    Observable<Response<ResponseBody>> requestPushAlarm(@Query("access_token") String token,
                                                        @Body RequestBody json);

    /**
     * Every map entry becomes one query parameter; with no separate access_token argument, the
     * token has to be an entry of the map.
     */
    @GET("appgateway/events")
    Observable<Response<ResponseBody>> getEventList(@QueryMap HashMap<String, String> query);

    /**
     * The areaCode argument is sent under the name areaId.
     */
    @GET("appgateway/statistics")
    Observable<StaticData> requestStaticData(@Query("access_token") String token,
                                             @Query("areaId") String areaCode);

    @GET("appgateway/messages")
    Observable<SystemInfoBean> querySystemInfo(@QueryMap HashMap<String, String> query);

    @PUT("appgateway/users/{uuid}")
    Observable<Response<ResponseBody>> updateUserState(@Path("uuid") String uuid,
                                                       @Query("access_token") String token,
                                                       @Body RequestBody json);

    /**
     * The new state goes in the messageState query parameter; the request has no body.
     */
    @PUT("appgateway/messages/{msgId}/state")
    Observable<Response<ResponseBody>> updateMsgState(@Path("msgId") String msgId,
                                                      @Query("messageState") String newState,
                                                      @Query("access_token") String token);

    @GET("appgateway/publishs/count")
    Observable<Response<ResponseBody>> queryPublishMsgNum(@QueryMap HashMap<String, String> query);

    @GET("appgateway/missions/count")
    Observable<Response<ResponseBody>> queryTempJobNum(@QueryMap HashMap<String, String> query);

    @GET("appgateway/floatpopulations/count")
    Observable<Response<ResponseBody>> queryFloatPopulationNum(@QueryMap HashMap<String, String> query);

    /**
     * Same query-map form as getEventList, but the answer is parsed into SpecialGroupBean.
     */
    @GET("appgateway/specialgroups")
    Observable<SpecialGroupBean> querySpecialGroup(@QueryMap HashMap<String, String> query);

    /** url: BASE_REQUEST_URL + "appgateway/newss?access_token=...". */
    @GET
    Observable<NewsListBean> getNewsList(@Url String url);

    /** parentId "root" gives the top level. */
    @GET("appgateway/areas/{parentId}/children")
    Observable<List<AddressItemBean>> getAreaInfo(@Path("parentId") String parentId,
                                                  @Query("access_token") String token);

    /**
     * Same shape as getAreaInfo, but under authareas, and the items parse as AuthAreaItemBean.
     */
    @GET("appgateway/authareas/{areaId}/children")
    Observable<List<AuthAreaItemBean>> getSubAreaInfo(@Path("areaId") String areaId,
                                                      @Query("access_token") String token);

    /**
     * Areas bound to one user, parsed into the same item type as getSubAreaInfo.
     */
    @GET("appgateway/users/{uuid}/authareas")
    Observable<List<AuthAreaItemBean>> getAuthAreaInfo(@Path("uuid") String uuid,
                                                       @Query("access_token") String token);

    @GET("appgateway/orgs/{deptId}/members")
    Observable<OrgMember> queryOrgMembers(@Path("deptId") String deptId,
                                          @Query("access_token") String token);

    @GET("appgateway/orgmembers")
    Observable<NewOrgMember> queryNewOrgMember(@QueryMap HashMap<String, String> query);

    /** deptId "root" gives the top level. */
    @GET("appgateway/orgs/{deptId}/children")
    Observable<List<OrgInfo>> queryOrgInfo(@Path("deptId") String deptId,
                                           @Query("access_token") String token);

    /**
     * Sends no access token; the app code is the only input.
     */
    @GET("appgateway/apps/{appCode}")
    Observable<AppInfo> queryAppInfo(@Path("appCode") String appCode);

    @GET("appgateway/users/{uuid}")
    Observable<UserInfo> getUserInfo(@Path("uuid") String uuid,
                                     @Query("access_token") String token);

    @GET("appgateway/serverconfig")
    Observable<ServerConfig> queryServerConfig(@Query("access_token") String token);

    @GET("appgateway/cameras")
    Observable<Response<ResponseBody>> queryRemoteCameraList(@QueryMap HashMap<String, String> query);

    // ---- HTTP server, plain instance ----

    @POST("appgateway/eventdisposals")
    Call<ResponseBody> eventDispose(@Query("access_token") String token, @Body RequestBody json);

    /**
     * Returns a Call rather than an Observable, so nothing is sent until the caller runs execute
     * or enqueue.
     */
    @DELETE("appgateway/users/{uuid}/session")
    Call<ResponseBody> logout(@Path("uuid") String uuid, @Query("access_token") String token);

    /**
     * Same path as getEventList, but sent as POST, with the event in the JSON body.
     */
    @POST("appgateway/events")
    Call<ResponseBody> eventUpload(@Query("access_token") String token, @Body RequestBody json);

    // ---- file server ----

    /** body: multipart form with the part "file". */
    @POST("fileserver/files")
    Observable<FileInfo> uploadFile(@Query("access_token") String token, @Body MultipartBody body);

    /**
     * Takes a multipart body like uploadFile, posted to the images path.
     */
    @POST("fileserver/images")
    Observable<FileInfo> uploadImage(@Query("access_token") String token, @Body MultipartBody body);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    // ---- conference server ----

    @POST("confserver/conferences")
    Observable<Response<ResponseBody>> createConference(@Query("access_token") String token,
                                                        @Body RequestBody json);

    /**
     * Detail of one conference, parsed into ConfDetailBean.
     */
    @GET("confserver/conferences/{confId}")
    Observable<ConfDetailBean> getConfDetail(@Path("confId") String confId,
                                             @Query("access_token") String token);

    /**
     * Conference list filters travel in the query map, the token included when the server needs
     * it.
     */
    @GET("confserver/conferences")
    Observable<ConfListBean> getConfList(@QueryMap HashMap<String, String> query);
}
