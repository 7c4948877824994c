/*
 * Fetches events and event categories for one venue and language through a Retrofit service. The
 * service is built lazily on first use with the shared OkHttp client and a Moshi converter that
 * parses Date fields as RFC 3339. Each public method passes the constructor's venueId and language
 * along with its own argument and returns the raw Retrofit Response without checking its status.
 * The list and by-date calls await a deferred result on Dispatchers.IO, while the categories call
 * returns the service result directly.
 */
package com.renvodex.android.te2.events.events2

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.renvodex.android.te2.events.events2.rest.Events2ApiResponse
import com.renvodex.android.te2.events.events2.rest.Events2CategoriesApiResponse
import com.renvodex.android.te2.events.events2.rest.Events2Service
import com.renvodex.te2.core.network.SharedOkHttpClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date

class Events2RetrofitClient(
        val baseUrl: String,
        val venueId: String,
        val language: String
) {

    private val events2Service by lazy {

        val okHttpClient = createHttpClient()

        // nullSafe lets a JSON null map to a null Date instead of failing the parse.
        val moshi = Moshi.Builder()
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .build()

        Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .client(okHttpClient)
                .build()
                .create(Events2Service::class.java)
    }

    suspend fun getEventsListData(days: Int): Response<Events2ApiResponse> = withContext(Dispatchers.IO) {
        events2Service.fetchEventsListAsync(
            venueId = venueId,
            locale = language,
            days = days
        ).await()
    }

    suspend fun getEventsByDateData(date: String): Response<Events2ApiResponse> = withContext(Dispatchers.IO) {
        events2Service.fetchEventsByDateAsync(
            venueId = venueId,
            locale = language,
            date = date
        ).await()
    }

    /**
     * Unlike the two methods above, this one neither switches dispatcher nor calls await, so it
     * runs in the caller's coroutine context.
     */
    suspend fun getEventCategoriesAsync(): Response<Events2CategoriesApiResponse> {
        return events2Service.fetchEventCategoriesAsync(
            venueId = venueId,
            locale = language,
        )
    }

    private fun createHttpClient(): OkHttpClient {
        return SharedOkHttpClient.newOkHttpClientBuilder.build()
    }

}
