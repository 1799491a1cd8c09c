/*
 * Lists chat background patterns, each with a stored string and light and dark drawables; resId
 * prefers the dark drawable in dark theme and otherwise uses the light one.
 */
package ru.talravia.app

enum class ChatAppearancePattern(
    val storageValue: String,
    val lightResId: Int?,
    val darkResId: Int?,
) {
    /**
     * None has no drawables, so resId returns null in both themes.
     */
    None("none", null, null),
    CartoonSpace("cartoonSpace", R.drawable.chat_pattern_light_cartoon_space, R.drawable.chat_pattern_dark_cartoon_space),
    FreeTime("freeTime", R.drawable.chat_pattern_light_free_time, R.drawable.chat_pattern_dark_free_time),
    Games("games", R.drawable.chat_pattern_light_games, R.drawable.chat_pattern_dark_games),
    Richness("richness", R.drawable.chat_pattern_light_richness, R.drawable.chat_pattern_dark_richness),
    SeaWorld("seaWorld", R.drawable.chat_pattern_light_sea_world, R.drawable.chat_pattern_dark_sea_world),
    Sport("sport", R.drawable.chat_pattern_light_sport, R.drawable.chat_pattern_dark_sport),
    TCity("tCity", R.drawable.chat_pattern_light_t_city, R.drawable.chat_pattern_dark_t_city),
    Renovation("renovation", R.drawable.chat_pattern_light_renovation, R.drawable.chat_pattern_dark_renovation);

    fun resId(isDark: Boolean): Int? = if (isDark && darkResId != null) darkResId else lightResId

    companion object {
        /**
         * Null or unrecognised strings give CartoonSpace rather than None, so a missing setting
         * still shows a pattern.
         */
        fun fromStorage(value: String?): ChatAppearancePattern =
            entries.firstOrNull { it.storageValue == value } ?: CartoonSpace
    }
}
