/*
 * Declares the Retrofit calls. Gson turns their replies into the bean types, and they arrive as
 * RxJava Observables that do nothing until subscribed. Paths like api/sendCode resolve against
 * ApiClient's base URL, while convert and download take a whole URL, so they reach the conversion
 * host and file links. Form calls send every value as a string field.
 */
package unnamed

import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.ConvertBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface Api {
    @FormUrlEncoded @POST("api/sendCode")
    fun sendCode(@Field("phone") phone: String, @Field("scene") scene: String): Observable<BaseSocketBean>

    @FormUrlEncoded @POST("api/bindPhone")
    fun bindPhone(@Field("phone") phone: String, @Field("code") code: String): Observable<BaseSocketBean>

    /**
     * Flags such as is_vip are sent as strings, not booleans.
     */
    @FormUrlEncoded @POST("api/fileCount")
    fun fileCount(
        @Field("uid") uid: String, @Field("file_type") fileType: String, @Field("is_visit") isVisit: String,
        @Field("is_vip") isVip: String, @Field("is_limit") isLimit: String
    ): Observable<FileCountBean>

    @FormUrlEncoded @POST("api/userInfo")
    fun userInfo(@Field("token") token: String): Observable<MyBean>

    @GET("api/serviceAddress")
    fun serviceAddress(): Observable<ServiceAddressBean>

    @FormUrlEncoded @POST("api/report")
    fun report(@Field("type") type: String, @Field("source") source: String): Observable<BannerBean>

    @FormUrlEncoded @POST("api/updateRecord")
    fun updateRecord(@Field("file_key") key: String, @Field("type") type: String): Observable<BaseSocketBean>

    /**
     * The URL must be absolute; ConvertManager builds it from the service address plus a tool
     * path.
     */
    @POST
    fun convert(@Url url: String, @Body body: MultipartBody): Observable<ConvertBean>

    /**
     * Streaming leaves the body unbuffered, so the subscriber must read and close it, as
     * ConvertManager.fetch does.
     */
    @Streaming @GET
    fun download(@Url url: String): Observable<ResponseBody>

    @FormUrlEncoded @POST("api/upDownRecord")
    fun upDownRecord(@Field("status") status: String, @Field("record_id") recordId: String): Observable<BaseSocketBean>
}
