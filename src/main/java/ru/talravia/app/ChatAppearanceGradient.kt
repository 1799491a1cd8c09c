/*
 * Lists chat background gradients, each with a stored string and either drawables or solid colours
 * for light and dark themes; dark lookups fall back to light values.
 */
package ru.talravia.app

import androidx.compose.ui.graphics.Color

enum class ChatAppearanceGradient(
    val storageValue: String,
    val lightResId: Int?,
    val darkResId: Int?,
    val lightSolid: Color?,
    val darkSolid: Color?,
) {
    Default("default", R.drawable.chat_gradient_default_light, R.drawable.chat_gradient_default_dark, null, null),
    /**
     * Solid entries have no drawables, so resId returns null for them and only solidColor yields a
     * value.
     */
    PlainWhite("plainWhite", null, null, Color.White, Color.White),
    PlainBlack("plainBlack", null, null, Color.Black, Color.Black),
    /**
     * Entries from here on lack a dark drawable, so resId(true) returns the light one.
     */
    Autumn("autumn", R.drawable.chat_gradient_autumn, null, null, null),
    FreshMorning("freshMorning", R.drawable.chat_gradient_fresh_morning, null, null, null),
    FrostyMorning("frostyMorning", R.drawable.chat_gradient_frosty_morning, null, null, null),
    Iridescent("iridescent", R.drawable.chat_gradient_iridescent, null, null, null),
    PolarLights("polarLights", R.drawable.chat_gradient_polar_lights, null, null, null),
    Spring("spring", R.drawable.chat_gradient_spring, null, null, null),
    Summer("summer", R.drawable.chat_gradient_summer, null, null, null),
    WarmWinter("warmWinter", R.drawable.chat_gradient_warm_winter, null, null, null);

    fun resId(isDark: Boolean): Int? = if (isDark && darkResId != null) darkResId else lightResId

    fun solidColor(isDark: Boolean): Color? = if (isDark && darkSolid != null) darkSolid else lightSolid

    companion object {
        /**
         * Null or unknown strings fall back to Default, e.g. fromStorage("missing") returns
         * Default.
         */
        fun fromStorage(value: String?): ChatAppearanceGradient =
            entries.firstOrNull { it.storageValue == value } ?: Default
    }
}
