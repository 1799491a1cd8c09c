package ru.talravia.app

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

/**
 * The launcher entries of the manifest, one activity-alias of MainActivity per icon; the enabled one
 * is the icon the launcher shows. Primary is enabled in the manifest, the others are not.
 */
internal val launcherAliases: List<LauncherAlias> = AppIconOption.entries.map { option ->
    LauncherAlias(option, "ru.talravia.app.Launcher${option.name}")
}

/** The icon the launcher shows now: the enabled alias, Primary while none was switched. */
internal fun resolveAppIcon(context: Context): AppIconOption {
    val packageManager = context.packageManager
    return launcherAliases.firstOrNull { alias ->
        packageManager.getComponentEnabledSetting(ComponentName(context, alias.className)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    }?.option ?: AppIconOption.Primary
}

/** Enables the alias of [option] and disables the others, so the launcher shows that icon. */
internal fun applyAppIcon(context: Context, option: AppIconOption) {
    val packageManager = context.packageManager
    launcherAliases.forEach { alias ->
        packageManager.setComponentEnabledSetting(
            ComponentName(context, alias.className),
            if (alias.option == option) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP,
        )
    }
}
