/*
 * Reports car-finder screen views by passing each item's screen name, together with the venue
 * state read from CarFinderModule at send time, to DefaultFirebaseAnalytics.screenDisplayed.
 */
package biz.te2.carfinder.analytics

import android.app.Activity
import biz.te2.carfinder.CarFinderModule
import com.renvodex.te2.core.analytics.DefaultFirebaseAnalytics

object CarFinderAnalytics {

    fun sendCarFinderAnalyticsItem(activity: Activity, item: CarFinderAnalyticsItem) {
        DefaultFirebaseAnalytics.screenDisplayed(
            activity,
            item.name,
            CarFinderModule.isUserInVenue(),
            CarFinderModule.getVenueId()
        )
    }

    /**
     * Because the class is sealed, only the three objects declared below can be sent.
     */
    sealed class CarFinderAnalyticsItem(val name: String) {
        object CarFinder : CarFinderAnalyticsItem("CarFinder")

        object CarFinderSaved : CarFinderAnalyticsItem("CarFinderSaved")

        object CarFinderReturned :
            CarFinderAnalyticsItem("CarFinderReturned")
    }
}
