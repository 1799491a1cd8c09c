/*
 * Orders codec infos by the wrapped comparator and breaks its ties by codec name, so equally
 * ranked codecs always get a fixed order.
 */
package ru.talravia.app

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo

private class NameThenByComparator(
    private val comparator: Comparator<MediaCodecInfo>
) : Comparator<MediaCodecInfo> {
    override fun compare(o1: MediaCodecInfo, o2: MediaCodecInfo): Int {
        val byComponent = comparator.compare(o1, o2)
        return if (byComponent != 0) {
            byComponent
        } else {
            compareValues(o1.name, o2.name)
        }
    }
}
