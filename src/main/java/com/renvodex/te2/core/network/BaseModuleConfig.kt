package com.renvodex.te2.core.network

/**
 * The base settings the app hands each module: its server's base URL (ending in '/'), the venue
 * id and the language.
 */
class BaseModuleConfig(
    val baseUrl: String,
    val venueId: String,
    val language: String
)
