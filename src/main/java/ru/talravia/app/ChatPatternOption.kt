/*
 * Lists the chat background patterns, each with a storage key, a Russian display title, an emoji
 * and optional light and dark drawables.
 */
package ru.talravia.app

enum class ChatPatternOption(
    val storageValue: String,
    val title: String,
    val emoji: String,
    val lightResId: Int?,
    val darkResId: Int?
) {
    /**
     * None has no drawables, so previewRes returns null for it in either theme.
     */
    None("none", "Без паттерна", "🚫", null, null),
    CartoonSpace("cartoonSpace", "Космос", "🪐", R.drawable.chat_pattern_light_cartoon_space, R.drawable.chat_pattern_dark_cartoon_space),
    FreeTime("freeTime", "Время", "☕", R.drawable.chat_pattern_light_free_time, R.drawable.chat_pattern_dark_free_time),
    Games("games", "Игры", "🎮", R.drawable.chat_pattern_light_games, R.drawable.chat_pattern_dark_games),
    Richness("richness", "Роскошь", "💎", R.drawable.chat_pattern_light_richness, R.drawable.chat_pattern_dark_richness),
    SeaWorld("seaWorld", "Морской мир", "🌊", R.drawable.chat_pattern_light_sea_world, R.drawable.chat_pattern_dark_sea_world),
    Sport("sport", "Спорт", "⚽", R.drawable.chat_pattern_light_sport, R.drawable.chat_pattern_dark_sport),
    TCity("tCity", "Город", "🏙", R.drawable.chat_pattern_light_t_city, R.drawable.chat_pattern_dark_t_city),
    Renovation("renovation", "Инструменты", "🛠", R.drawable.chat_pattern_light_renovation, R.drawable.chat_pattern_dark_renovation);

    /**
     * In dark mode this prefers darkResId and falls back to lightResId when it is null, while
     * light mode never uses darkResId; for example, Games in dark mode yields
     * chat_pattern_dark_games.
     */
    fun previewRes(isDark: Boolean): Int? = if (isDark) darkResId ?: lightResId else lightResId
}
