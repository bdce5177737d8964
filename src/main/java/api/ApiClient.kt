/*
 * Builds a Retrofit client whose base URL is read from AppConfig on each getService call, so a
 * changed baseUrl applies to the next service built. Response bodies are parsed with Gson.
 */
package api

import android.os.Handler
import android.os.Looper
import com.melriria.dr.radio.p5.danmark.utilities.RadioChannelModel
import config.AppConfig
import models.DeviceCheckResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

/** The backend at AppConfig.baseUrl; callbacks run on the main thread. */
object ApiClient {
    interface Service {
        /**
         * The endpoint is passed per call and resolved against the base URL.
         */
        @GET
        fun getDeviceStatus(@Url endpoint: String): Call<DeviceCheckResponse?>?

        @GET("channels.php")
        fun getChannels(): Call<RadioChannelModel>?
    }

    fun getService(): Service {
        val main = Handler(Looper.getMainLooper())
        return Retrofit.Builder().baseUrl(AppConfig.baseUrl).addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { main.post(it) }.build().create(Service::class.java)
    }
}
