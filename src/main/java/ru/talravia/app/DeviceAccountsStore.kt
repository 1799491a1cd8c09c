/*
 * Keeps the device's saved accounts as a JSON array string in private shared preferences. Loading
 * parses that string back into the list, and saving replaces it whole.
 */
package ru.talravia.app

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

private const val PROFILE_SETTINGS_PREFS = "talravia_profile_settings_prefs"
private const val DEVICE_ACCOUNTS_KEY = "device_accounts"

/** The accounts saved on this device, in the list MainActivity edits when it removes one. */
internal fun loadDeviceAccounts(context: Context): List<DeviceAccount> {
    val raw = context.getSharedPreferences(PROFILE_SETTINGS_PREFS, Context.MODE_PRIVATE)
        .getString(DEVICE_ACCOUNTS_KEY, "[]").orEmpty()
    // A stored value that is not a JSON array reads as an empty list instead of throwing.
    val source = runCatching { JSONArray(raw) }.getOrElse { JSONArray() }
    // Non-object items and entries with an empty trimmed userId are dropped. A blank avatarUrl
    // becomes null.
    return (0 until source.length()).mapNotNull { index ->
        val item = source.optJSONObject(index) ?: return@mapNotNull null
        DeviceAccount(
            userId = item.optString("userId").trim(),
            username = item.optString("username"),
            avatarUrl = item.optString("avatarUrl").ifBlank { null },
        )
    }.filter { it.userId.isNotEmpty() }
}

/** Stores [accounts] as the device's saved accounts, replacing the list kept before. */
internal fun saveDeviceAccounts(context: Context, accounts: List<DeviceAccount>) {
    val next = JSONArray()
    accounts.forEach { account ->
        next.put(
            JSONObject()
                .put("userId", account.userId)
                .put("username", account.username)
                .put("avatarUrl", account.avatarUrl.orEmpty())
        )
    }
    context.getSharedPreferences(PROFILE_SETTINGS_PREFS, Context.MODE_PRIVATE)
        .edit().putString(DEVICE_ACCOUNTS_KEY, next.toString()).apply()
}
