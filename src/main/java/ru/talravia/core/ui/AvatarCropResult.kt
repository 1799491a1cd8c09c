/*
 * Pairs a cropped avatar bitmap with its encoded bytes.
 */
package ru.talravia.core.ui

import android.graphics.Bitmap

data class AvatarCropResult(
    val bitmap: Bitmap,
    val encodedBytes: ByteArray
)
