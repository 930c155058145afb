/*
 * Singleton that supplies the app's two service instances, each built lazily on first access and
 * each with its own OkHttp client. apiService parses JSON with Moshi and is called from
 * coroutines, while apiRxService uses Gson and RxJava2 Observables. Both share BASE_URL and the
 * interceptors added in handleBuilder.
 */
package com.privalio.qingteng.api

import com.privalio.qingteng.net.ApiClient
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient : BaseRetrofitClient() {

    private val BASE_URL = ApiClient.serverUrl("https://api.service.example")

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        // HeaderInterceptor runs before the URL rewrite, and both run after the logging
        // interceptor from the base class, so BASIC logging shows each URL as it was before
        // rewriting.
        builder.addInterceptor(HeaderInterceptor())
        // The setting is read on every call, as ApiClient does, so a later change of it applies too.
        builder.addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().url(ApiClient.serverUrl(chain.request().url().toString())).build())
        }
    }

    val apiService: ApiService by lazy {
        return@lazy getService(ApiService::class.java, BASE_URL)
    }

    val apiRxService: ApiRxService by lazy {
        val converterFactory: Converter.Factory = GsonConverterFactory.create()
        val callAdapterFactory: CallAdapter.Factory = RxJava2CallAdapterFactory.create()

        return@lazy getService(ApiRxService::class.java, BASE_URL, converterFactory, callAdapterFactory)
    }
}
