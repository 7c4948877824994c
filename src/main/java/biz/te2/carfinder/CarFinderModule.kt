/*
 * Holds the car finder's process-wide state: base settings that the app start must assign before
 * getVenueId runs, and a writable in-venue flag.
 */
package biz.te2.carfinder

import com.renvodex.te2.core.network.BaseModuleConfig

/**
 * The car finder module's entry object. The host app hands it its base settings at start and
 * tells it whether the user is in the venue.
 */
object CarFinderModule {

    lateinit var baseSettings: BaseModuleConfig

    var userInVenue: Boolean = false

    fun getVenueId(): String = baseSettings.venueId

    fun isUserInVenue(): Boolean = userInVenue
}
