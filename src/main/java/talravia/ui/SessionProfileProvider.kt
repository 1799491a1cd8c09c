package talravia.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import ru.talravia.app.SessionImageRepository

/** The session's image repository, provided by [SessionProfileProvider]; null outside it. */
val LocalSessionImageRepository = staticCompositionLocalOf<SessionImageRepository?> { null }

/**
 * Provides [repository] to everything [content] composes.
 */
@Composable
fun SessionProfileProvider(repository: SessionImageRepository, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalSessionImageRepository provides repository, content = content)
}
