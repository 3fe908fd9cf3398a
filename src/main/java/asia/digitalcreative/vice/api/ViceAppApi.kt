/*
 * Declares the account, vote, subscription, comment, favourite, avatar and search endpoints under
 * app/, which Retrofit turns into RxJava 1 Observables. Many calls tied to a signed-in user are
 * form-encoded POSTs carrying token, userID and a time value the caller supplies, while reads such
 * as comments and favourites are GETs with @Query parameters. Most responses come wrapped in
 * CodeResult, but registration, login, explorer data, subscribe detail, server time and hot
 * keywords return their own types directly.
 */
package asia.digitalcreative.vice.api

import asia.digitalcreative.vice.data.Comment
import asia.digitalcreative.vice.data.HomePageData
import asia.digitalcreative.vice.data.SubscribeInfo
import asia.digitalcreative.vice.data.YesOrNoDetail
import asia.digitalcreative.vice.network.CodeResult
import asia.digitalcreative.vice.network.ExplorerResult
import asia.digitalcreative.vice.network.FavoriteArticle
import asia.digitalcreative.vice.network.LoginResult
import asia.digitalcreative.vice.network.RegisterResult
import asia.digitalcreative.vice.network.SplashData
import asia.digitalcreative.vice.network.SubscribeDetailResult
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import rx.Observable

interface ViceAppApi {
    /**
     * deviceSystem defaults to "android"; Kotlin callers that omit it still send the field, since
     * the default is filled in before the Retrofit proxy is called. A null deviceToken is left out
     * of the form body.
     */
    @FormUrlEncoded
    @POST("app/register")
    fun register(@Field("tel") tel: String,
                 @Field("password") password: String,
                 @Field("dynamicCode") dynamicCode: String,
                 @Field("deviceToken") deviceToken: String?,
                 @Field("deviceSystem") deviceSystem: String = "android"
    ): Observable<RegisterResult>


    /**
     * Here deviceToken is non-null, unlike in register.
     */
    @FormUrlEncoded
    @POST("app/viceLogin")
    fun login(@Field("tel") tel: String,
              @Field("password") password: String,
              @Field("deviceToken") deviceToken: String,
              @Field("deviceSystem") deviceSystem: String = "android"
    ): Observable<LoginResult>


    /**
     * Returns the same LoginResult type as login, so both sign-in calls can share one result
     * handler.
     */
    @FormUrlEncoded
    @POST("app/loginByThirdParty")
    fun loginByThirdParty(@Field("type") type: String,
                          @Field("openID") openID: String,
                          @Field("deviceToken") deviceToken: String,
                          @Field("deviceSystem") deviceSystem: String = "android"
    ): Observable<LoginResult>


    @FormUrlEncoded
    @POST("app/bindViceAccount")
    fun bindViceAccount(@Field("tel") tel: String,
                        @Field("password") password: String,
                        @Field("type") type: String,
                        @Field("openID") openID: String,
                        @Field("nickname") nickname: String,
                        @Field("avatorPath") avatorPath: String,
                        @Field("deviceToken") deviceToken: String,
                        @Field("deviceSystem") deviceSystem: String = "android"
    ): Observable<LoginResult>


    /**
     * Sends every field of bindViceAccount plus dynamicCode in one form POST.
     */
    @FormUrlEncoded
    @POST("app/regAndBind")
    fun regAndBind(@Field("tel") tel: String,
                   @Field("password") password: String,
                   @Field("dynamicCode") dynamicCode: String,
                   @Field("type") type: String,
                   @Field("openID") openID: String,
                   @Field("nickname") nickname: String,
                   @Field("avatorPath") avatorPath: String,
                   @Field("deviceToken") deviceToken: String,
                   @Field("deviceSystem") deviceSystem: String = "android"
    ): Observable<LoginResult>


    @FormUrlEncoded
    @POST("app/logout")
    fun logout(@Field("token") token: String,
               @Field("userID") userID: String,
               @Field("time") time: Long): Observable<CodeResult<Any>>

    /**
     * A null dynamicCode is omitted from the form body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("app/updatePassword")
    fun updatePassword(@Field("tel") tel: String,
                       @Field("password") password: String,
                       @Field("dynamicCode") dynamicCode: String?
    ): Observable<CodeResult<Any>>


    /**
     * The payload type is Any, so callers can read only the CodeResult wrapper with a known type.
     */
    @FormUrlEncoded
    @POST("app/dynamicCode")
    fun smsCode(@Field("tel") tel: String): Observable<CodeResult<Any>>


    @GET("app/GetExplorerData")
    fun getExplorerData(): Observable<ExplorerResult>

    @GET("app/getSplashData")
    fun getSplashData(): Observable<CodeResult<SplashData>>


    @GET("app/gethomepagedata")
    fun getHomePageData(): Observable<CodeResult<HomePageData>>

    /**
     * Returns a bare Long with no CodeResult wrapper, so the configured converter must parse the
     * body as a number.
     */
    @GET("app/checkTime")
    fun getServerTime(): Observable<Long>


    /* yesOrNo */
    @FormUrlEncoded
    @POST("app/addUserYesOrNo")
    fun addUserYesOrNo(@Field("yesOrNoID") id: Int,
                       @Field("yesOrNo") yesOrNo: String):
            Observable<CodeResult<YesOrNoDetail>>

    /**
     * Unlike the POST that adds a vote, this reads with a query parameter, giving ?yesOrNoID=<id>;
     * both return CodeResult<YesOrNoDetail>.
     */
    @GET("app/getYesOrNoByID")
    fun getYesOrNoVoteDetailByID(@Query("yesOrNoID") id: Int): Observable<CodeResult<YesOrNoDetail>>


    /* 订阅 */
    @GET("app/getSubscribeData")
    fun getSubscribeData(): Observable<CodeResult<List<SubscribeInfo>>>

    /**
     * addUserSubscribe and delUserSubscribe take identical fields and differ only by path.
     */
    @FormUrlEncoded
    @POST("app/addUserSubscribe")
    fun addUserSubscribe(@Field("token") token: String,
                         @Field("userID") userID: String,
                         @Field("time") time: Long,
                         @Field("subscribeID") subscribeID: String
    ): Observable<CodeResult<Any>>


    @FormUrlEncoded
    @POST("app/delUserSubscribe")
    fun delUserSubscribe(@Field("token") token: String,
                         @Field("userID") userID: String,
                         @Field("time") time: Long,
                         @Field("subscribeID") subscribeID: String
    ): Observable<CodeResult<Any>>


    /**
     * Unlike the GET reads, this carries token, time and userID in a POST form body instead of the
     * URL.
     */
    @FormUrlEncoded
    @POST("app/getUserSubscribeDetail")
    fun getUserSubscribeDetail(@Field("token") token: String,
                               @Field("time") time: Long,
                               @Field("userID") userID: String
    ): Observable<SubscribeDetailResult>


    /* 评论 */
    @FormUrlEncoded
    @POST("app/addUserComment")
    fun comment(@Field("token") token: String,
                @Field("userID") userID: String,
                @Field("articleID") articleID: Int,
                @Field("comment") comment: String,
                @Field("parentID") parentID: String? = null,
                @Field("time") time: Long,
                @Field("articleTitle") title: String
    ): Observable<CodeResult<List<Comment>>>


    @GET("app/getArticleComment")
    fun getArticleComments(@Query("articleID") articleId: Int): Observable<CodeResult<List<Comment>>>


    @GET("app/getUserReceiveComment")
    fun getUserReceiveComment(@Query("userID") userID: String): Observable<CodeResult<List<Comment>>>

    /* 收藏 */
    @FormUrlEncoded
    @POST("app/addFavourite")
    fun addFavourite(@Field("token") token: String,
                     @Field("userID") userID: String,
                     @Field("time") time: Long,
                     @Field("articleID") articleID: Int,
                     @Field("articleDetail") articleDetail: String
    ): Observable<CodeResult<Any>>


    /**
     * addFavourite above takes articleDetail as a plain String, so callers serialize the detail
     * themselves before posting; delFavourite below needs only articleID.
     */
    @GET("app/getFavourite")
    fun getFavourite(@Query("userID") userID: String): Observable<CodeResult<List<FavoriteArticle>>>


    @FormUrlEncoded
    @POST("app/delFavourite")
    fun delFavourite(@Field("token") token: String,
                     @Field("userID") userID: String,
                     @Field("time") time: Long,
                     @Field("articleID") articleID: Int
    ): Observable<CodeResult<Any>>


    /* 头像 */
    @Multipart
    @POST("app/imgUpload")
    fun imgUpload(@Part("file\"; filename=\"avator.png\" ") file: RequestBody,
                  @Part("time") time: RequestBody,
                  @Part("token") token: RequestBody,
                  @Part("userID") userID: RequestBody
    ): Observable<CodeResult<String>>


    /* 搜索 */
    @get:GET("app/getHotSearchKeywords")
    val hotSearchKeywords: Observable<List<String>>


    /**
     * imgUpload above embeds quotes in its part name: Retrofit writes Content-Disposition as
     * form-data; name="<name>", so the value closes name after file and adds filename="avator.png"
     * to that part. Its other parts are RequestBody values, so each carries the media type its
     * caller gives it.
     */
    @FormUrlEncoded
    @POST("app/voteComment")
    fun voteComment(@Field("commentID") commentID: String): Observable<CodeResult<Any>>

    @FormUrlEncoded
    @POST("app/voteCommentNot")
    fun voteCommentNot(@Field("commentID") commentID: String): Observable<CodeResult<Any>>


    /**
     * nickName and email are nullable and null fields are omitted, so a caller can send just one
     * of them.
     */
    @FormUrlEncoded
    @POST("app/updateUserinfo")
    fun updateUserinfo(@Field("token") token: String,
                       @Field("userID") userID: String,
                       @Field("time") time: Long,
                       @Field("nickName") nickName: String?,
                       @Field("email") email: String?
    ): Observable<CodeResult<Any>>
}
