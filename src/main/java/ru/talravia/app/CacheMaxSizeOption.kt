/*
 * Cache size caps in binary gigabytes, e.g. 5 × 1024³ = 5,368,709,120 bytes; Unlimited has a null
 * limit.
 */
package ru.talravia.app

internal enum class CacheMaxSizeOption(
    val storageValue: String,
    val title: String,
    val bytesLimit: Long?
) {
    FiveGb("5g", "5 GB", 5L * 1024L * 1024L * 1024L),
    TwentyGb("20g", "20 GB", 20L * 1024L * 1024L * 1024L),
    FiftyGb("50g", "50 GB", 50L * 1024L * 1024L * 1024L),
    Unlimited("none", "Нет", null)
}
