package ru.talravia.app

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Кастомное распознавание нажатий на кнопку камеры в инпут-баре приватного чата на iOS.
 *
 * Логика распознавания похожа на [privateChatInputBarIOSMicrophoneGesture]:
 *  - короткий клик (отпускание в течение 150 мс) → [onCameraTapState];
 *  - долгое нажатие → [onCameraLongPressStartState], драг → [onCameraLongPressChangedState]
 *    со смещением от точки нажатия, конец жеста → [onCameraLongPressEndState].
 *
 * Параметры-зависимости и колбэки прокидываются хостом через [State].
 */
internal suspend fun AwaitPointerEventScope.privateChatInputBarIOSCameraGesture(
    currentEnabled: State<Boolean>,
    currentIsSending: State<Boolean>,
    currentHasText: State<Boolean>,
    currentIsVoiceRecording: State<Boolean>,
    suppressNextCameraTap: MutableState<Boolean>,
    onCameraTapState: State<() -> Unit>,
    onCameraLongPressStartState: State<() -> Unit>,
    onCameraLongPressChangedState: State<(Float, Float) -> Unit>,
    onCameraLongPressEndState: State<(Boolean) -> Unit>
) {
    // Takes the press even if another handler already consumed it.
    val down = awaitFirstDown(requireUnconsumed = false)

    // Кнопка выключена / идёт отправка / есть текст / идёт запись голоса — ждём отпускания и выходим.
    if (!currentEnabled.value ||
        currentIsSending.value ||
        currentHasText.value ||
        currentIsVoiceRecording.value
    ) {
        // Waits out the rest of this press so it can't start a new gesture.
        waitForUpOrCancellation()
        return
    }

    val pointerId = down.id
    val startX = down.position.x
    val startY = down.position.y

    // Короткое нажатие: палец отпущен в течение 150 мс.
    val releasedQuickly = withTimeoutOrNull(150L) {
        // Null means the timeout, which takes the long-press path; a press cancelled by consumption does nothing.
        waitForUpOrCancellation() != null
    }
    if (releasedQuickly == false) return
    if (releasedQuickly != null) {
        // The suppression flag swallows exactly one quick tap, then clears.
        if (suppressNextCameraTap.value) {
            suppressNextCameraTap.value = false
        } else {
            onCameraTapState.value.invoke()
        }
        return
    }

    // После долгого нажатия один следующий tap гасим.
    suppressNextCameraTap.value = true
    onCameraLongPressStartState.value.invoke()
    // Потребляем события, пока палец прижат; конец жеста сообщаем в любом случае.
    try {
        while (true) {
            val event = awaitPointerEvent()
            // Falls back to any change if the tracked pointer is absent; an event without changes
            // ends the gesture.
            val change = event.changes.firstOrNull { it.id == pointerId } ?: event.changes.firstOrNull() ?: break
            if (!change.pressed) break
            // Offset from the press point, e.g. start (100, 200), now (80, 150) gives (-20, -50).
            onCameraLongPressChangedState.value.invoke(change.position.x - startX, change.position.y - startY)
            change.consume()
        }
    } finally {
        // Always reports false, also when the loop ends by cancellation.
        onCameraLongPressEndState.value.invoke(false)
    }
}
