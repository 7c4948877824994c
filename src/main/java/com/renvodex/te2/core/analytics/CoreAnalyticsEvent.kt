/*
 * An event is a name and a Bundle of parameters. The sealed classes limit alert types and
 * interactions to the strings of their objects, and the factory builds alert_presented from one of
 * each.
 */
package com.renvodex.te2.core.analytics

import android.os.Bundle

class CoreAnalyticsEvent(val name: String, val parameters: Bundle)

sealed class AlertType(val value: String)

object AlertAlertType : AlertType("alert")

sealed class AlertInteraction(val value: String)

object DismissAlertInteraction : AlertInteraction("dismiss")

object CoreAnalyticsEventFactory {

    fun alertPresented(alertType: AlertType, interaction: AlertInteraction) = CoreAnalyticsEvent(
        "alert_presented",
        Bundle().apply {
            putString("alert_type", alertType.value)
            putString("alert_interaction", interaction.value)
        }
    )
}
