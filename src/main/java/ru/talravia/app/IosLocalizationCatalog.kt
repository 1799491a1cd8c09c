/*
 * Looks up a trimmed key in a per-locale map built from two parallel string arrays, falling back
 * to the key itself, then formats any arguments. valuesForLocale builds and caches the map;
 * resolve turns %@ into %s before formatting.
 */
package ru.talravia.app

import android.content.Context
import android.content.res.Resources
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

internal object IosLocalizationCatalog {
    private val cacheByLocaleTag = ConcurrentHashMap<String, Map<String, String>>()

    fun resolve(context: Context, key: String, vararg args: Any): String {
        val normalizedKey = key.trim()
        if (normalizedKey.isEmpty()) return ""
        val localized = valuesForLocale(context)[normalizedKey].orEmpty()
        val targetTemplate = (localized.ifBlank { normalizedKey }).replace("%@", "%s")
        if (args.isEmpty()) return targetTemplate
        val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
        // If formatting throws, say a template has two %s but one argument is given, the
        // unformatted template is returned.
        return runCatching {
            String.format(locale, targetTemplate, *args)
        }.getOrDefault(targetTemplate)
    }

    private fun valuesForLocale(context: Context): Map<String, String> {
        val localeTag = context.resources.configuration.locales[0]?.toLanguageTag()
            ?: Locale.getDefault().toLanguageTag()
        cacheByLocaleTag[localeTag]?.let { return it }

        val resources: Resources = context.resources
        val keys = runCatching { resources.getStringArray(R.array.ios_l10n_keys) }
            .getOrDefault(emptyArray())
        val values = runCatching { resources.getStringArray(R.array.ios_l10n_values) }
            .getOrDefault(emptyArray())
        // Entries pair by index, so extras in the longer array are dropped: 5 keys and 4 values
        // give 4 entries. A missing array gives an empty map, and every key then resolves to
        // itself.
        val size = minOf(keys.size, values.size)

        val map = LinkedHashMap<String, String>(size)
        for (i in 0 until size) {
            val key = keys[i].trim()
            if (key.isEmpty()) continue
            map[key] = values[i]
        }
        // If two threads build the same locale at once, the first stored map wins and both callers
        // receive it.
        return cacheByLocaleTag.putIfAbsent(localeTag, map) ?: map
    }
}
