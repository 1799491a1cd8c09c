package ru.talravia.app

private data class LauncherAlias(
    val option: AppIconOption,
    val className: String
)
