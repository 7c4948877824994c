/*
 * Retrofit endpoints for a venue's events and categories, resolved against the client's base URL.
 * The two event calls return Deferred, and the categories call suspends. All three wrap the body
 * in Response, so a non-2xx status comes back as a value rather than being thrown.
 */
package com.renvodex.android.te2.events.events2.rest

import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface Events2Service {

    @GET("venues/{venueId}/events")
    fun fetchEventsListAsync(
        @Path("venueId") venueId: String,
        @Query("locale") locale: String,
        @Query("days") days: Int
    ): Deferred<Response<Events2ApiResponse>>

    @GET("venues/{venueId}/events/by-date")
    fun fetchEventsByDateAsync(
        @Path("venueId") venueId: String,
        @Query("locale") locale: String,
        @Query("date") date: String
    ): Deferred<Response<Events2ApiResponse>>

    @GET("venues/{venueId}/categories")
    suspend fun fetchEventCategoriesAsync(
        @Path("venueId") venueId: String,
        @Query("locale") locale: String
    ): Response<Events2CategoriesApiResponse>
}
