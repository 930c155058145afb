/*
 * Maps the backend's HTTP endpoints to Retrofit methods: login, profile, goods and charge lists,
 * paged check, modify, order and news lists, paper upload and submission, payment, and report
 * delivery. Every method except downloadFile is a suspend function that returns the parsed
 * response directly, so callers run it in a coroutine and receive failures as thrown exceptions.
 * Methods marked FormUrlEncoded send their Field arguments as url-encoded body fields. The
 * instance comes from RetrofitClient, which converts JSON with Moshi.
 */
package com.privalio.qingteng.api

import com.privalio.qingteng.model.BaseResponse
import com.privalio.qingteng.model.ChargeBean
import com.privalio.qingteng.model.ChargeListHistoryBean
import com.privalio.qingteng.model.CheckListBean
import com.privalio.qingteng.model.Empty
import com.privalio.qingteng.model.GoodsListBean
import com.privalio.qingteng.model.MainBean
import com.privalio.qingteng.model.ModifyListBean
import com.privalio.qingteng.model.NewsListBean
import com.privalio.qingteng.model.OrderBean
import com.privalio.qingteng.model.OrderHistoryListBean
import com.privalio.qingteng.model.OrderResutlBean
import com.privalio.qingteng.model.PersonInfo
import com.privalio.qingteng.model.ReduceBean
import com.privalio.qingteng.model.ReportListBean
import com.privalio.qingteng.model.ReportTempBean
import com.privalio.qingteng.model.SubmitPaperBean
import com.privalio.qingteng.model.UpdateInfoBean
import com.privalio.qingteng.model.UploadFileBean
import com.privalio.qingteng.model.UserLoginInfo

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {

    /**
     * All three logins post to /user/login. They differ only in the type value and in the
     * credential fields sent with it.
     */
    @FormUrlEncoded
    @POST("/user/login")
    suspend fun loginWechat(@Field("type") type: String, @Field("code") code: String): BaseResponse<UserLoginInfo>

    /**
     * openid goes into the URL query string, while type and access_token go into the form body.
     */
    @FormUrlEncoded
    @POST("/user/login")
    suspend fun loginQQ(@Field("type") type: String, @Field("access_token") accessToken: String, @Query("openid") openId: String): BaseResponse<UserLoginInfo>

    @FormUrlEncoded
    @POST("/user/login")
    suspend fun loginPhone(@Field("type") type: String, @Field("mobile") phone: String, @Field("code") code: String): BaseResponse<UserLoginInfo>

    /**
     * There is no return type, so the response body is discarded and only a failed request
     * surfaces, as an exception.
     */
    @FormUrlEncoded
    @POST("/user/sendcode")
    suspend fun getValidCode(@Field("mobile") phone: String)

    @POST("/mine/home")
    suspend fun getPersonInfo(): BaseResponse<PersonInfo>

    /**
     * Each map entry becomes one query parameter, so the caller picks the filters by the keys it
     * puts in.
     */
    @GET("/goods/list")
    suspend fun getGoodsList(@QueryMap map: Map<String, String>): BaseResponse<GoodsListBean>

    @GET("/charge/list")
    suspend fun getChargeList(): BaseResponse<List<ChargeBean>>

    /**
     * Paged lists take the page number as a form field and return one page per call, so the caller
     * tracks which page comes next.
     */
    @FormUrlEncoded
    @POST("/paper/rechargeList")
    suspend fun getChargeListHistory(@Field("pageNum") pageNum: Int): BaseResponse<ChargeListHistoryBean>

    @FormUrlEncoded
    @POST("/paper/checkList")
    suspend fun getCheckList(@Field("pageNum") pageNum: Int): BaseResponse<CheckListBean>

    @FormUrlEncoded
    @POST("/paper/modifyList")
    suspend fun getModifyList(@Field("pageNum") pageNum: Int): BaseResponse<ModifyListBean>

    @FormUrlEncoded
    @POST("/paper/orderList")
    suspend fun getOrderHistory(@Field("pageNum") pageNum: Int): BaseResponse<OrderHistoryListBean>

    /**
     * Posts to the same /paper/checkList endpoint as getCheckList, but parses the response into
     * ReportListBean instead of CheckListBean.
     */
    @FormUrlEncoded
    @POST("/paper/checkList")
    suspend fun getReportList(@Field("pageNum") pageNum: Int): BaseResponse<ReportListBean>

    @FormUrlEncoded
    @POST("/home")
    suspend fun getHomeInfo(@Field("pageNum") pageNum: Int): BaseResponse<MainBean>

    /**
     * os and appv are sent here as form fields. HeaderInterceptor also sends headers with the same
     * names.
     */
    @FormUrlEncoded
    @POST("/version/upgrade")
    suspend fun upgradeApk(@Field("os") os: String, @Field("appv") version: String): BaseResponse<UpdateInfoBean>

    @Multipart
    @POST("paper/upload")
    suspend fun uploadFile(@Part file: MultipartBody.Part): BaseResponse<UploadFileBean>

    /**
     * Unlike submitPaperByReduce, this call also sends a goodsId and parses the reply as a
     * SubmitPaperBean.
     */
    @FormUrlEncoded
    @POST("/paper/submitOrder")
    suspend fun submitPaperByCheck(@Field("goodsId") goodsId: String, @Field("title") title: String, @Field("author") author: String, @Field("content") content: String, @Field("fileId") fileId: String): BaseResponse<SubmitPaperBean>

    @FormUrlEncoded
    @POST("/reduce/submitReduce")
    suspend fun submitPaperByReduce(@Field("title") title: String, @Field("author") author: String, @Field("content") content: String, @Field("fileId") fileId: String): BaseResponse<ReduceBean>

    @FormUrlEncoded
    @POST("/account/charge")
    suspend fun charge(@Field("amount") amount: String): BaseResponse<SubmitPaperBean>

    @FormUrlEncoded
    @POST("/order/cancel")
    suspend fun cancelOrder(@Field("orderId") order: String): BaseResponse<Empty>

    /**
     * source defaults to "app", so callers may leave it out. requestOrderResult keeps the same
     * default.
     */
    @FormUrlEncoded
    @POST("/pay/order")
    suspend fun requestOrder(@Field("channel") channel: String, @Field("orderId") order: String, @Field("source") source: String = "app"): BaseResponse<OrderBean>

    @FormUrlEncoded
    @POST("/pay/success")
    suspend fun requestOrderResult(@Field("channel") channel: String, @Field("orderId") order: String, @Field("source") source: String = "app"): BaseResponse<OrderResutlBean>

    @FormUrlEncoded
    @POST("/reduce/getInfo")
    suspend fun getReduceInfo(@Field("orderId") orderId: String): BaseResponse<ReduceBean>

    @FormUrlEncoded
    @POST("/news/list")
    suspend fun getNewsList(@Field("pageNum") pageNum: Int): BaseResponse<NewsListBean>

    @FormUrlEncoded
    @POST("/user/feedback")
    suspend fun submitFeedback(@Field("content") content: String, @Field("contact") contact: String): BaseResponse<Empty>

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/order/refresh")
    suspend fun refreshOrder(@Field("orderId") orderId: String): BaseResponse<SubmitPaperBean>

    /**
     * Hits the same endpoint as ApiRxService.sendReportSync, but sends no type field and parses
     * the response as BaseResponse<String>.
     */
    @FormUrlEncoded
    @POST("/paper/sendReport")
    suspend fun sendReport(@Field("email") email: String, @Field("orderId") orderId: String): BaseResponse<String>

    @FormUrlEncoded
    @POST("/user/exchange")
    suspend fun exchangeCoupon(@Field("card") code: String): BaseResponse<Empty>

    @FormUrlEncoded
    @POST("/paper/tempReport")
    suspend fun getTempReport(@Field("orderId") orderId: String): BaseResponse<ReportTempBean>


}
