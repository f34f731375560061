/*
 * Builds one shared Retrofit client for the platform API and sends every outgoing URL through
 * toServer. Setting the server.url system property therefore sends all requests to one server,
 * including those whose annotations or @Url arguments name other hosts. getRequester creates the
 * Api proxy on first use and returns the same instance after that. The image loaders in
 * BaseApplication and the StyleActivity page also call toServer, so they follow the same
 * redirection. Responses are converted with fastjson, and callbacks run on the main thread.
 */
package com.syvetix.app.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.syvetix.app.http.response.ArticleDetailResp;
import com.syvetix.app.http.response.ArticleListResp;
import com.syvetix.app.http.response.AvatarUploadResp;
import com.syvetix.app.http.response.BaseJsonResp;
import com.syvetix.app.http.response.EditUserInfoResp;
import com.syvetix.app.http.response.FileUploadResp;
import com.syvetix.app.http.response.MineWxMsgResp;
import com.syvetix.app.http.response.ModelCateResp;
import com.syvetix.app.http.response.MyAuthResp;
import com.syvetix.app.http.response.MyCollectionListResp;
import com.syvetix.app.http.response.SaveArticleResp;
import com.syvetix.app.http.response.SearchWordResp;
import com.syvetix.app.http.response.UserInfoResp;
import com.syvetix.app.http.response.UserLoginResp;
import com.syvetix.app.http.response.UserRegisterResp;
import com.syvetix.app.http.response.WxmsgsWechatResp;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 平台接口。服务器地址由系统属性 server.url 设置（如 http://127.0.0.1:8080），
 * 设置后所有平台请求都发往该地址，路径和参数不变；未设置时使用代码中的域名。
 */
public class HttpRequester {

    private static final String BASE_URL = "https://www.app-platform.example/";
    private static final String TOKEN = "Authorization";

    /**
     * Created once in getRequester and guarded by its lock.
     */
    private static Api api;

    public static synchronized Api getRequester() {
        if (api == null) {
            // The interceptor runs on every call and reads server.url each time, so changing the
            // property affects later requests without rebuilding the client.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .url(toServer(chain.request().url().toString())).build()))
                    .build();
            // Retrofit hands callbacks to this executor, so HttpHandler's onSuccess and onFinish
            // run on the main thread and may touch views.
            Handler main = new Handler(Looper.getMainLooper());
            // Responses are parsed by fastjson into the declared response types.
            api = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .callbackExecutor(main::post)
                    .addConverterFactory(new Retrofit2ConverterFactory())
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    /**
     * 把平台地址换成 server.url 所指的服务器，保留路径和参数。
     */
    public static String toServer(String url) {
        // The property is read on every call, not cached.
        String server = System.getProperty("server.url");
        HttpUrl from = url == null ? null : HttpUrl.parse(url);
        // With no server set, or a url that HttpUrl cannot parse (null or relative), the input is
        // returned unchanged, so callers may pass any string.
        if (server == null || server.isEmpty() || from == null) {
            return url;
        }
        HttpUrl to = HttpUrl.parse(server);
        return from.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    public interface Api {

        /**
         * Form login; qqLogin and wxLogin return the same UserLoginResp type.
         */
        @FormUrlEncoded
        @POST("users/login")
        Call<UserLoginResp> userLogin(@Field("inajax") int inajax, @Field("account") String account,
                                      @Field("password") String password, @Field("from") String from);

        @FormUrlEncoded
        @POST("users/sendMsg")
        Call<BaseJsonResp> userSendMsg(@Field("inajax") int inajax, @Field("type") int type,
                                       @Field("mobile") String mobile, @Field("captcha") String captcha);

        @FormUrlEncoded
        @POST("users/register")
        Call<UserRegisterResp> userRegister(@Field("inajax") int inajax, @Field("mobile") String mobile,
                                            @Field("password") String password, @Field("password2") String password2,
                                            @Field("code") String code, @Field("from") String from);

        @FormUrlEncoded
        @POST("users/resetByMobile")
        Call<UserRegisterResp> userResetByMobile(@Field("inajax") int inajax, @Field("mobile") String mobile,
                                                 @Field("password") String password, @Field("code") String code);

        /**
         * The caller supplies the address as url; a relative one resolves against BASE_URL before
         * the interceptor applies toServer.
         */
        @FormUrlEncoded
        @POST
        Call<UserLoginResp> qqLogin(@Url String url, @Header(TOKEN) String token, @Field("inajax") int inajax,
                                    @Field("access_token") String accessToken, @Field("openid") String openid,
                                    @Field("from") String from);

        /**
         * GET variant: code and inajax go in the query string, not in a form body.
         */
        @GET
        Call<UserLoginResp> wxLogin(@Url String url, @Header(TOKEN) String token, @Query("inajax") int inajax,
                                    @Query("code") String code);

        @GET
        Call<MyAuthResp> myAuth(@Url String url, @Header(TOKEN) String token);

        /**
         * Fixed absolute URL on a different host; with server.url set, it still goes to that one
         * server.
         */
        @GET("https://www.content-platform.example/Iosdroid/lists/ModelCate")
        Call<ModelCateResp> modelCate(@Header(TOKEN) String token);

        @GET
        Call<ArticleListResp> articleList(@Url String url, @Header(TOKEN) String token, @Query("inajax") int inajax,
                                          @Query("page") int page, @Query("limit") int limit);

        @GET
        Call<ArticleListResp> seartch(@Url String url, @Header(TOKEN) String token, @Query("inajax") int inajax,
                                      @Query("name") String name, @Query("page") int page, @Query("limit") int limit);

        @GET
        Call<SearchWordResp> searchWord(@Url String url, @Header(TOKEN) String token, @Query("inajax") int inajax,
                                        @Query("page") int page, @Query("limit") int limit);

        @GET("https://www.platform.example/Iosdroid/wxMsgs/view")
        Call<ArticleDetailResp> getArticleDetail(@Query("creator") String creator, @Query("id") String id,
                                                 @Header(TOKEN) String token, @Query("inajax") int inajax);

        @FormUrlEncoded
        @POST("https://www.content-platform.example/favorites/add")
        Call<MyCollectionListResp> addCollection(@Header(TOKEN) String token, @Field("inajax") int inajax,
                                                 @Field("model") String model, @Field("data_id") String id);

        /**
         * {id} is filled from the id argument, which Retrofit URL-encodes as a path segment.
         */
        @FormUrlEncoded
        @POST("https://www.content-platform.example/favorites/delete/{id}")
        Call<BaseJsonResp> cancelCollection(@Path("id") String id, @Header(TOKEN) String token,
                                            @Field("inajax") int inajax);

        @GET("https://www.content-platform.example/favorites/mine")
        Call<MyCollectionListResp> collectionList(@Header(TOKEN) String token, @Query("inajax") int inajax,
                                                  @Query("page") int page, @Query("limit") int limit);

        @FormUrlEncoded
        @POST("https://www.platform.example/wxMsgs/save")
        Call<SaveArticleResp> saveArticle(@Header(TOKEN) String token, @Field("inajax") int inajax,
                                          @Field("author") String author, @Field("cate_id") int cateId,
                                          @Field("content") String content, @Field("coverimg") String coverimg,
                                          @Field("id") String id, @Field("name") String title,
                                          @Field("summary") String summary);

        @Multipart
        @POST("uploadfiles/upload")
        Call<FileUploadResp> uploadFile(@Header(TOKEN) String token, @PartMap Map<String, RequestBody> params,
                                        @Part MultipartBody.Part file);

        @Multipart
        @POST("users/uploadAvatar")
        Call<AvatarUploadResp> uploadAvatar(@Header(TOKEN) String token, @Part MultipartBody.Part avatar);

        @GET("users/info")
        Call<UserInfoResp> getUserInfo(@Header(TOKEN) String token, @Query("inajax") int inajax);

        @FormUrlEncoded
        @POST("users/editUsername")
        Call<EditUserInfoResp> editUserName(@Header(TOKEN) String token, @Field("inajax") int inajax,
                                            @Field("username") String username);

        @FormUrlEncoded
        @POST("users/editDescription")
        Call<EditUserInfoResp> editUserDesc(@Header(TOKEN) String token, @Field("inajax") int inajax,
                                            @Field("description") String description);

        @FormUrlEncoded
        @POST("users/editSex")
        Call<EditUserInfoResp> editUserGender(@Header(TOKEN) String token, @Field("inajax") int inajax,
                                              @Field("sex") int sex);

        @FormUrlEncoded
        @POST("users/editpassword")
        Call<BaseJsonResp> editpassword(@Header(TOKEN) String token, @Field("inajax") int inajax,
                                        @Field("oldpassword") String oldPassword, @Field("password") String password,
                                        @Field("password2") String password2);

        /**
         * Retrofit sends each element of picIds as a separate pic_ids[] field.
         */
        @FormUrlEncoded
        @POST("feedbacks/add")
        Call<BaseJsonResp> sendFeedback(@Field("content") String content, @Field("contact") String contact,
                                        @Field("pic_ids[]") String[] picIds, @Field("inajax") int inajax);

        @GET
        Call<MineWxMsgResp> mineWxMsg(@Url String url, @Header(TOKEN) String token, @Query("inajax") int inajax,
                                      @Query("page") int page, @Query("limit") int size);

        @FormUrlEncoded
        @POST("https://www.platform.example/wxMsgs/sync")
        Call<BaseJsonResp> wxMsgsSync(@Header(TOKEN) String token, @Field("inajax") int inajax,
                                      @Field("wxid") String wxid, @Field("ids") String ids);

        @FormUrlEncoded
        @POST("https://www.platform.example/wxMsgs/delete/{id}")
        Call<BaseJsonResp> wxMsgsDelete(@Path("id") String id, @Header(TOKEN) String token,
                                        @Field("inajax") int inajax);

        @GET("https://www.platform.example/wxMsgs/wechat")
        Call<WxmsgsWechatResp> wxmsgsWechat(@Header(TOKEN) String token, @Query("inajax") int inajax,
                                            @Query("page") int page, @Query("limit") int size,
                                            @Query("wxid") String wxid);

        /**
         * send_time is a string; DateUtil.getTimestamp returns whole seconds in that form.
         */
        @FormUrlEncoded
        @POST("https://www.platform.example/wxTimingBroads/add")
        Call<BaseJsonResp> wxTimingBroadsAdd(@Header(TOKEN) String token, @Field("inajax") int inajax,
                                             @Field("appid") String appid, @Field("msgtype") String msgtype,
                                             @Field("media_id") String mediaId, @Field("is_to_all") int isToAll,
                                             @Field("send_time") String time);

        /**
         * Same fields as wxTimingBroadsAdd, without send_time.
         */
        @FormUrlEncoded
        @POST("https://www.platform.example/wxTimingBroads/send")
        Call<BaseJsonResp> wxTimingBroadsSend(@Header(TOKEN) String token, @Field("inajax") int inajax,
                                              @Field("appid") String appid, @Field("msgtype") String msgtype,
                                              @Field("media_id") String mediaId, @Field("is_to_all") int isToAll);
    }
}
