package com.renvodex.android.te2.events.dataprovider

/**
 * What the events module asks of its host app. The module calls nothing on it yet.
 */
interface EventsModuleInteractor
