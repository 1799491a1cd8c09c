package ru.talravia.core.ui.theme

object TalraviaThemeRuntime {
    /**
     * Volatile makes writes from composition visible to readers on other threads. The flag reads
     * false until TalraviaTheme first composes.
     */
    @Volatile
    private var isDarkTheme: Boolean = false

    fun isDarkTheme(): Boolean = isDarkTheme

    fun setDarkTheme(isDarkTheme: Boolean) {
        this.isDarkTheme = isDarkTheme
    }
}
