/*
 * Holds the events module settings. eventsModuleInteractor must be assigned before it is read, and
 * dayLimit defaults to 0.
 */
package com.renvodex.android.te2.events.dataprovider

import com.renvodex.te2.core.network.BaseModuleConfig

class EventsModuleConfig(
    var baseSettings: BaseModuleConfig,
    var thumborFullURL: String,
    val showCategoryTabs: Boolean
) {
    lateinit var eventsModuleInteractor: EventsModuleInteractor
    var dayLimit: Int = 0
}
