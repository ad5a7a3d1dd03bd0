package com.fenrera.app.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of the app. Its server and the user's token are plain settings: the
 * system properties fenrera.api and fenrera.token, by default the stub server of stubs/ on this
 * machine and no token (sign-in lies outside this app).
 */
object ApiClient {

    /** Setting it drops the service built for the old address, so the next call uses the new one. */
    var baseUrl: String = System.getProperty("fenrera.api") ?: "http://127.0.0.1:8765/"
        set(value) { field = value; built = null }

    val token: String = System.getProperty("fenrera.token") ?: ""

    private var built: Api? = null

    val service: Api
        get() = built ?: Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(Api::class.java).also { built = it }

    /** The Authorization header value that every call sends. */
    fun auth(): String = "Bearer $token"
}
