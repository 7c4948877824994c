/*
 * Logs a screen_view event with the screen name, the in-venue flag and the venue id, using the
 * activity as Firebase's context; the car finder test reads it back as screen_view {screen_name=…,
 * user_in_venue=…, venue_id=…}.
 */
package com.renvodex.te2.core.analytics

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object DefaultFirebaseAnalytics {

    fun screenDisplayed(activity: Activity, screenName: String, isUserInVenue: Boolean, venueId: String) {
        FirebaseAnalytics.getInstance(activity).logEvent(
            "screen_view",
            Bundle().apply {
                putString("screen_name", screenName)
                putBoolean("user_in_venue", isUserInVenue)
                putString("venue_id", venueId)
            }
        )
    }
}
