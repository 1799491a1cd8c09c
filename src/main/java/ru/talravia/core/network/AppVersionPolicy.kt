/*
 * Holds the update rules for the app: version names, build numbers, a forced-update flag, a
 * download link and the text shown to the user.
 */
package ru.talravia.core.network

data class AppVersionPolicy(
    val minSupportedVersion: String,
    val latestVersion: String,
    val minSupportedBuild: Int,
    val latestBuild: Int,
    val forceUpdate: Boolean,
    val updateUrl: String?,
    val title: String,
    val message: String,
) {
    companion object {
        /**
         * Default supplies the fallback values that BackendAppApi's parser uses for fields missing
         * from the reply.
         */
        val Default = AppVersionPolicy(
            minSupportedVersion = "0.0.0",
            latestVersion = "3",
            minSupportedBuild = 0,
            latestBuild = 4,
            forceUpdate = false,
            updateUrl = "https://app-site.example/download",
            title = "Доступно обновление TALRAVIA",
            message = "Вышла новая версия TALRAVIA для Android. Обновите приложение, установив новую версию с сайта.",
        )
    }
}
