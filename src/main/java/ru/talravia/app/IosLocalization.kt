/*
 * Both overloads pass the key and arguments straight to the catalog; the composable one reads its
 * Context from LocalContext.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

fun iosL10n(context: Context, key: String, vararg args: Any): String {
    return IosLocalizationCatalog.resolve(context, key, *args)
}

@Composable
fun iosL10n(key: String, vararg args: Any): String {
    val context = LocalContext.current
    return iosL10n(context, key, *args)
}
