/*
 * A named point given by latitude and longitude; the name may be null.
 */
package ru.talravia.core.network

data class MapLocationPayload(
    val name: String?,
    val latitude: Double,
    val longitude: Double,
)
