/*
 * Picks a light or dark Material 3 color scheme, defaulting to the system setting, and wraps
 * content in a full-screen Surface painted with that scheme's background. After each successful
 * composition it also pushes the dark flag into TalraviaThemeRuntime, so code outside composition
 * can read the current mode.
 */
package ru.talravia.core.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Only these roles are set; every other Material role keeps the library's light defaults.
 */
private val LightScheme = lightColorScheme(
    primary = Color(0xFF0A84FF),
    onPrimary = Color.White,
    secondary = Color(0xFF4B5F7A),
    onSecondary = Color.White,
    background = Color(0xFFF7F8FA),
    onBackground = Color(0xFF111114),
    surface = Color.White,
    onSurface = Color(0xFF111114),
    surfaceVariant = Color(0xFFE9EBF0),
    onSurfaceVariant = Color(0xFF68707E),
    error = Color(0xFFE5484D),
    onError = Color.White,
    outline = Color(0xFFD0D5DD)
)

private val DarkScheme = darkColorScheme(
    primary = Color(0xFF4EA4FF),
    onPrimary = Color(0xFF001B37),
    secondary = Color(0xFF9CB2D3),
    onSecondary = Color(0xFF17273E),
    background = Color(0xFF0D1117),
    onBackground = Color(0xFFF2F4F8),
    surface = Color(0xFF121823),
    onSurface = Color(0xFFF2F4F8),
    surfaceVariant = Color(0xFF1B2431),
    onSurfaceVariant = Color(0xFFB5BDC9),
    error = Color(0xFFFF7A7F),
    onError = Color(0xFF4C0004),
    outline = Color(0xFF364150)
)

@Composable
fun TalraviaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val scheme = if (darkTheme) DarkScheme else LightScheme
    // SideEffect runs only after the composition commits, so the shared flag changes once this
    // scheme is really applied, not on a discarded composition.
    SideEffect {
        TalraviaThemeRuntime.setDarkTheme(darkTheme)
    }
    MaterialTheme(
        colorScheme = scheme
    ) {
        // contentColorFor maps the background to onBackground, so default text inside content()
        // takes the scheme's onBackground color.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = scheme.background,
            contentColor = contentColorFor(scheme.background)
        ) {
            content()
        }
    }
}
