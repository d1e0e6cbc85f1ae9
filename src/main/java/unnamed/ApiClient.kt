/*
 * Builds the shared Retrofit Api on first use and caches it. setBaseUrl clears the cache, so the
 * next get() builds against the new host. Both methods lock the object.
 */
package unnamed

import com.example.yinleme.qntpys.R
import com.example.yinleme.zhuanzhuandashi.App
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {
    private var baseUrl: String? = null
    private var instance: Api? = null

    @JvmStatic @Synchronized fun setBaseUrl(url: String) {
        baseUrl = url
        instance = null
    }

    /**
     * Without a set URL, the string resource api_base_url is used; reads may wait up to two
     * minutes.
     */
    @JvmStatic @Synchronized fun get(): Api = instance ?: Retrofit.Builder()
        .baseUrl(baseUrl ?: App.getInstance().getString(R.string.api_base_url))
        .client(OkHttpClient.Builder().readTimeout(2, TimeUnit.MINUTES).addInterceptor {
            // The token is read on each request, so a login change applies without a rebuild.
            it.proceed(it.request().newBuilder().header("token", App.getInstance().token).build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(Api::class.java).also { instance = it }

    @JvmStatic fun getApi(): Api = get()

    @JvmStatic fun getService(): Api = get()
}
