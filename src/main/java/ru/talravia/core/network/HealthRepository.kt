/*
 * Wraps the health call in a Result that fails on a status outside 200–299 or on any thrown
 * exception.
 */
package ru.talravia.core.network

class HealthRepository(
    private val api: HealthApi,
) {
    suspend fun fetchHealthRaw(): Result<String> =
        runCatching {
            val r = api.health()
            if (!r.isSuccessful) error("Health failed with HTTP ${r.code()}")
            // A null body gives an empty string.
            r.body()?.string().orEmpty()
        }
}
