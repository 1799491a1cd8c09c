/*
 * Retention ages in milliseconds, e.g. TwoDays = 2×24×60×60×1000 = 172,800,000; Never is null, and
 * a month counts 30 days.
 */
package ru.talravia.app

internal enum class CacheRetentionOption(
    val storageValue: String,
    val title: String,
    val maxAgeMs: Long?
) {
    Never("never", "Никогда", null),
    TwoDays("2d", "2 дня", 2L * 24L * 60L * 60L * 1000L),
    OneWeek("1w", "1 нед.", 7L * 24L * 60L * 60L * 1000L),
    OneMonth("1m", "1 месяц", 30L * 24L * 60L * 60L * 1000L)
}
