/*
 * Lists the same gradient entries, stored strings and resources as ChatAppearanceGradient, adding
 * a Russian display title to each. previewRes and solidColor pick the dark value in dark theme
 * when one exists, otherwise the light value.
 */
package ru.talravia.app

import androidx.compose.ui.graphics.Color

enum class ChatGradientOption(
    val storageValue: String,
    val title: String,
    val lightResId: Int?,
    val darkResId: Int?,
    val lightSolid: Color?,
    val darkSolid: Color?,
) {
    Default("default", "По умолчанию", R.drawable.chat_gradient_default_light, R.drawable.chat_gradient_default_dark, null, null),
    /**
     * Solid-colour options have no drawables; previewRes returns null and solidColor gives the
     * same colour in both themes.
     */
    PlainWhite("plainWhite", "Белый", null, null, Color.White, Color.White),
    PlainBlack("plainBlack", "Чёрный", null, null, Color.Black, Color.Black),
    Autumn("autumn", "Осень", R.drawable.chat_gradient_autumn, null, null, null),
    FreshMorning("freshMorning", "Свежее утро", R.drawable.chat_gradient_fresh_morning, null, null, null),
    FrostyMorning("frostyMorning", "Морозное утро", R.drawable.chat_gradient_frosty_morning, null, null, null),
    Iridescent("iridescent", "Перламутр", R.drawable.chat_gradient_iridescent, null, null, null),
    PolarLights("polarLights", "Полярное сияние", R.drawable.chat_gradient_polar_lights, null, null, null),
    Spring("spring", "Весна", R.drawable.chat_gradient_spring, null, null, null),
    Summer("summer", "Лето", R.drawable.chat_gradient_summer, null, null, null),
    WarmWinter("warmWinter", "Тёплая зима", R.drawable.chat_gradient_warm_winter, null, null, null);

    /**
     * For example, Autumn has no dark drawable, so previewRes(true) returns chat_gradient_autumn.
     */
    fun previewRes(isDark: Boolean): Int? = if (isDark && darkResId != null) darkResId else lightResId

    fun solidColor(isDark: Boolean): Color? = if (isDark && darkSolid != null) darkSolid else lightSolid
}
