/*
 * Puts software-only codecs first by comparing the flags in reversed order.
 */
package ru.talravia.app

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo

internal class SoftwareOnlyFirstComparator : Comparator<MediaCodecInfo> {
    override fun compare(o1: MediaCodecInfo, o2: MediaCodecInfo): Int =
        o2.softwareOnly.compareTo(o1.softwareOnly)
}
