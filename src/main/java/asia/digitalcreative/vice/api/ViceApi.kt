/*
 * Declares read-only GET endpoints that Retrofit turns into calls returning RxJava 1 Observables
 * of articles, categories, vote lists, home-page data and article detail. Every parameter is a
 * @Path value put into the relative URL, so these calls send no query string or body. Most list
 * calls take the page number as the last segment, so paging means calling again with the next page
 * and subscribing to the new Observable.
 */
package asia.digitalcreative.vice.api

import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.data.ArticleDetail
import asia.digitalcreative.vice.data.Category
import asia.digitalcreative.vice.data.HomePageData
import asia.digitalcreative.vice.data.YesNo
import asia.digitalcreative.vice.network.VideoTagDetailResult
import retrofit2.http.GET
import retrofit2.http.Path
import rx.Observable

/**
 * Retrofit builds the implementation at runtime; each method maps to one GET path resolved against
 * the base URL of the Retrofit instance that creates it.
 */
interface ViceApi {

    @GET("GetHomePageData")
    fun getHomePageData(): Observable<HomePageData>

    @GET("getAlbumsArticleList/{page}")
    fun getAlbumsArticleList(@Path("page") page: Int): Observable<List<Article>>

    @GET("getArticleList/{page}")
    fun getAllArticles(@Path("page") page: Int): Observable<List<Article>>

    /**
     * The first segment comes from the caller, so this one method reaches any endpoint shaped
     * type/id/page; for example type "a", id 5 and page 2 request a/5/2.
     */
    @GET("{type}/{id}/{page}")
    fun getArticleList(@Path("type") type: String,
                       @Path("id") id: Int,
                       @Path("page") page: Int): Observable<List<Article>>


    /**
     * ids is put into the URL as a single encoded segment, in whatever format the caller builds
     * it.
     */
    @GET("getArticleListByAlbumsIds/{ids}/{page}")
    fun getArticleListByAlbumsIds(@Path("ids") ids: String,
                                  @Path("page") page: Int
    ): Observable<List<Article>>


    @GET("getArticleListByTopicId/{topicId}/{page}")
    fun getArticleListByTopicId(@Path("topicId") topicId: Int,
                                @Path("page") page: Int
    ): Observable<List<Article>>


    @GET("getVideoTagList")
    fun getVideoTagList(): Observable<List<Category>>

    @GET("getHotestVideoList/{page}")
    fun getHotestVideoArticleList(@Path("page") page: Int): Observable<List<Article>>

    @GET("getNewestVideoList/{page}")
    fun getLastesVideoArticleList(@Path("page") page: Int): Observable<List<Article>>


    /**
     * Unlike the other video lists this one takes no page and returns a VideoTagDetailResult
     * rather than a list.
     */
    @GET("getVideoTagDetailById/{tagId}")
    fun getVideoArticleListByVideoTagId(
            @Path("tagId") tagId: Int): Observable<VideoTagDetailResult>


    @GET("getCategoryList")
    fun getCategoryList(): Observable<List<Category>>

    @GET("getNoiseyArticleListByCategoryId/{catId}/{page}")
    fun getNoiseyArticleListByCategoryId(@Path("catId") categoryId: Int, @Path("page") page: Int): Observable<List<Article>>

    @GET("getTCPArticleListByCategoryId/{catId}/{page}")
    fun getTCPArticleListByCategoryId(@Path("catId") categoryId: Int, @Path("page") page: Int): Observable<List<Article>>

    @GET("getIDArticleListByCategoryId/{catId}/{page}")
    fun getIDArticleListByCategoryId(@Path("catId") categoryId: Int, @Path("page") page: Int): Observable<List<Article>>




    /* article */
    @GET("getNoiseyArticleList/{page}")
    fun getNoiseyArticles(@Path("page") page: Int): Observable<List<Article>>

    @GET("getIDArticleList/{page}")
    fun getIDArticles(@Path("page") page: Int): Observable<List<Article>>

    @GET("getTCPArticleList/{page}")
    fun getTCPArticles(@Path("page") page: Int): Observable<List<Article>>


    /* yesOrNot */
    @GET("getYesOrNoList/{page}")
    fun getYesOrNoList(@Path("page") page: Int): Observable<List<YesNo>>


    @GET("getArticelDetailByArticleId/{articleId}")
    fun getArticleDetail(@Path("articleId") articleId: Int?): Observable<ArticleDetail>


    /* search */
    @GET("SearchArticles/{keyword}/{page}")
    fun searchArticle(@Path("keyword") keyword: String, @Path("page") page: Int): Observable<List<Article>>

    /**
     * The keyword travels in the path, not a query, so Retrofit percent-encodes it; a space, for
     * example, becomes %20.
     */
    @GET("searchArticleByTitleKeywords/{keyword}/{page}")
    fun searchArticleByTitle(@Path("keyword") keyword: String, @Path("page") page: Int): Observable<List<Article>>


    /**
     * These three category lists take no page argument.
     */
    @GET("getIDCategory")
    fun getIDCategory(): Observable<List<Category>>

    @GET("getTCPCategory")
    fun getTCPCategory(): Observable<List<Category>>

    @GET("getNoiseyCategory")
    fun getNoiseyCategory(): Observable<List<Category>>


}
