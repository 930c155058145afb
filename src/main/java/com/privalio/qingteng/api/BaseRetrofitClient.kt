/*
 * Builds Retrofit service proxies on an OkHttp client that logs each request and gives up
 * connecting after ten seconds. getService calls getClient, which adds logging and the timeout and
 * then lets the subclass's handleBuilder add its own settings before the client is built. The
 * two-argument overload converts with a shared Moshi instance, while the other takes any converter
 * and call adapter.
 */
package com.privalio.qingteng.api

import com.privalio.qingteng.model.parser.MainBeanAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * @describe:子类可以在这里配置公共参数，比如添加id等
 */
abstract class BaseRetrofitClient {

    companion object {
        private const val TIME_OUT: Int = 10
    }

    /**
     * MainBeanAdapter is added before KotlinJsonAdapterFactory, and Moshi tries adapters in the
     * order they were added, so it wins for the types it handles.
     */
    private val moshi = Moshi.Builder()
            .add(MainBeanAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()

    /**
     * A new client is built on each call, so each service gets its own connection pool and
     * interceptor chain.
     */
    private fun getClient(): OkHttpClient {

        val builder = OkHttpClient.Builder()

        val loggerInterceptor = HttpLoggingInterceptor()
        loggerInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        // Logging is added first, so it sees each request before any interceptor from
        // handleBuilder changes it. Only the connect timeout is set, so read and write timeouts
        // keep OkHttp's defaults.
        builder.addInterceptor(loggerInterceptor)
                .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)

        handleBuilder(builder)

        return builder.build()
    }


    fun <T> getService(serviceClass: Class<T>, baseUrl: String): T {
        return Retrofit.Builder()
                .client(getClient())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .baseUrl(baseUrl)
                .build()
                .create(serviceClass)
    }

    fun <T> getService(serviceClass: Class<T>, baseUrl: String, factory: Converter.Factory, callFactory: CallAdapter.Factory): T {
        return Retrofit.Builder()
                .client(getClient())
                .addCallAdapterFactory(callFactory)
                .addConverterFactory(factory)
                .baseUrl(baseUrl)
                .build()
                .create(serviceClass)
    }

    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)

}
