/*
 * Acts as the content block of a lazy list: given a LazyListScope, it calls
 * StubScreensKt.buildListContent. The call receives the captured states, a text, a text callback,
 * two Long values, a flag and the scope that list items are declared in.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * flagState is a read-only State, unlike the other holders, so this object lets the list read that
 * flag but not set it. firstLongValue, secondLongValue and flag are fixed when the builder is
 * created.
 */
class ListContentBuilder(
    val flagState: State<Boolean>,
    val text: String,
    val firstTextState: MutableState<String?>,
    val secondTextState: MutableState<String?>,
    val thirdTextState: MutableState<String?>,
    val fourthTextState: MutableState<String?>,
    val firstCountState: MutableState<Int>,
    val timeState: MutableState<Long>,
    val secondCountState: MutableState<Int>,
    val onText: Function1<String, Unit>,
    val firstLongValue: Long,
    val secondLongValue: Long,
    val flag: Boolean,
    val fifthTextState: MutableState<String?>,
    val sixthTextState: MutableState<String?>,
    val seventhTextState: MutableState<String?>,
) : Function1<LazyListScope, Unit> {
    /**
     * The list scope follows the sixteen captured values. The seven nullable-text states share one
     * type, so reordering them would compile yet wire the wrong field.
     */
    override fun invoke(
        listScope: LazyListScope,
    ) = StubScreensKt.buildListContent(
        flagState,
        text,
        firstTextState,
        secondTextState,
        thirdTextState,
        fourthTextState,
        firstCountState,
        timeState,
        secondCountState,
        onText,
        firstLongValue,
        secondLongValue,
        flag,
        fifthTextState,
        sixthTextState,
        seventhTextState,
        listScope,
    )
}
