/*
 * log sends an event's name and Bundle to Firebase Analytics; context must be assigned first, or
 * reading the lateinit property throws.
 */
package com.renvodex.te2.core.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends events to Firebase Analytics. It has no activity at hand: the app's start hands it the
 * application context.
 */
object CoreAnalytics {

    lateinit var context: Context

    fun log(event: CoreAnalyticsEvent) {
        FirebaseAnalytics.getInstance(context).logEvent(event.name, event.parameters)
    }
}
