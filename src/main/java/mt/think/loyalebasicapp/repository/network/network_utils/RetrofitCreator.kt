/*
 * Builds an ApiService for a given base URL, creating a fresh OkHttpClient on each call. Full body
 * logging and curl-style request logging are each added only when their own log tag is enabled at
 * VERBOSE, so both stay off by default.
 */
package mt.think.loyalebasicapp.repository.network.network_utils

import android.util.Log

import com.moczul.ok2curl.CurlInterceptor
import com.moczul.ok2curl.logger.Loggable

import mt.think.loyalebasicapp.repository.network.ApiService

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetrofitCreator {
    companion object {
        fun getRetrofit(baseUrl: String): ApiService {
            val builder = OkHttpClient.Builder()
            if (Log.isLoggable("OkHttp", Log.VERBOSE)) {
                val httpLoggingInterceptor = HttpLoggingInterceptor()
                    .apply {
                        level = HttpLoggingInterceptor.Level.BODY
                    }
                builder.addInterceptor(httpLoggingInterceptor)
            }
            if (Log.isLoggable("Ok2Curl", Log.VERBOSE)) {
                builder.addInterceptor(CurlInterceptor(Loggable { Log.v("Ok2Curl", it) }))
            }
            // Converters are tried in registration order, so the scalars converter takes String
            // and primitive bodies before Gson handles everything else.
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build()
                .create(ApiService::class.java)
        }

    }
}
