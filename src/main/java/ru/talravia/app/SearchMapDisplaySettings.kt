/*
 * Combines a base map style with traffic and point-of-interest toggles.
 */
package ru.talravia.app

internal data class SearchMapDisplaySettings(
    val baseStyle: SearchMapBaseStyle,
    val showsTraffic: Boolean,
    val showsPoi: Boolean,
)
