/*
 * Lists the launcher icons a user can pick, each pairing a stored key with a display title and a
 * preview mipmap resource.
 */
package ru.talravia.app

internal enum class AppIconOption(
    val storageValue: String,
    val title: String,
    val previewResId: Int
) {
    /**
     * Every storageValue is a distinct lowercase key, so a saved string can map back to exactly
     * one option.
     */
    Primary("primary", "Основная", R.mipmap.ic_launcher_primary),
    Ocean("ocean", "Океан", R.mipmap.ic_launcher_ocean),
    Sunset("sunset", "Закат", R.mipmap.ic_launcher_sunset),
    Graphite("graphite", "Графит", R.mipmap.ic_launcher_graphite),
    Aurora("aurora", "Аврора", R.mipmap.ic_launcher_aurora),
    Aqua("aqua", "Аква", R.mipmap.ic_launcher_aqua),
    AquaX("aquax", "Аква X", R.mipmap.ic_launcher_aquax),
    Lime("lime", "Лайм", R.mipmap.ic_launcher_lime)
    ;
}
