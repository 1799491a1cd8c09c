/*
 * Media kinds used to split cache usage, each with a display title, an outlined Material icon and
 * a tint colour.
 */
package ru.talravia.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * CacheStats keys its per-category byte totals by these entries, and a category absent from that
 * map reads as zero bytes.
 */
internal enum class CacheCategory(val title: String, val icon: ImageVector, val tint: Color) {
    Photos("Фото", Icons.Outlined.Image, Color(0xFFFF3A6B)),
    Videos("Видео", Icons.Outlined.Videocam, Color(0xFF1E88E5)),
    Audio("Аудио", Icons.Outlined.Mic, Color(0xFFC34BFF)),
    Documents("Документы", Icons.Outlined.Description, Color(0xFFFF8A1F)),
    Other("Другое", Icons.Outlined.MoreHoriz, Color(0xFF8E8E93))
}
