package ru.talravia.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Кастомное распознавание жеста записи голоса (push-to-talk) на iOS.
 *
 * Параметры-зависимости и колбэки прокидываются хостом через [State].
 *
 * Определение жеста:
 *  - нажатие → старт записи через `onMicrophoneHoldStartState`, если она ещё не идёт;
 *  - драг вверх дальше `lockThresholdPx` → закрепление записи;
 *  - драг влево дальше `cancelThresholdPx` → отмена записи при отпускании;
 *  - отпускание без закрепления и без драга влево → `onVoiceRecordingSendState`.
 */
internal suspend fun AwaitPointerEventScope.privateChatInputBarIOSMicrophoneGesture(
    lockThresholdPx: Float,
    cancelThresholdPx: Float,
    currentEnabled: State<Boolean>,
    currentIsSending: State<Boolean>,
    currentHasText: State<Boolean>,
    currentIsVoiceRecordingLocked: State<Boolean>,
    shouldCancelOnRelease: MutableState<Boolean>,
    currentIsVoiceRecording: State<Boolean>,
    onMicrophoneHoldStartState: State<() -> Unit>,
    onVoiceRecordingLockState: State<() -> Unit>,
    onVoiceRecordingCancelState: State<() -> Unit>,
    onVoiceRecordingSendState: State<() -> Unit>
) {
    // Берём первое прижатое касание из ближайшего события; если его нет — выходим.
    val down = awaitPointerEvent().changes.firstOrNull { it.pressed } ?: return

    // Unlike the camera gesture, returns without waiting for release.
    if (!currentEnabled.value ||
        currentIsSending.value ||
        currentHasText.value ||
        currentIsVoiceRecordingLocked.value
    ) {
        return
    }

    val downX = down.position.x
    val downY = down.position.y
    // Clears a cancel decision left over from an earlier gesture.
    shouldCancelOnRelease.value = false

    // Запись стартует сразу при нажатии, если ещё не идёт.
    if (!currentIsVoiceRecording.value) {
        onMicrophoneHoldStartState.value.invoke()
    }

    while (true) {
        val event = awaitPointerEvent()
        // Events that don't carry the original pointer are skipped, not treated as release.
        val change = event.changes.firstOrNull { it.id == down.id } ?: continue

        if (!change.pressed) {
            // A locked recording is neither sent nor cancelled on release.
            if (!currentIsVoiceRecordingLocked.value) {
                if (shouldCancelOnRelease.value) {
                    onVoiceRecordingCancelState.value.invoke()
                } else {
                    onVoiceRecordingSendState.value.invoke()
                }
            }
            shouldCancelOnRelease.value = false
            return
        }

        // Палец ещё прижат и запись не закреплена — проверяем сдвиг.
        if (currentIsVoiceRecording.value && !currentIsVoiceRecordingLocked.value) {
            val dx = change.position.x - downX
            val dy = change.position.y - downY
            // dy < 0 — палец вверх.
            if (dy < -lockThresholdPx) {
                // The upward check wins over the leftward one, e.g. lockThresholdPx 50 and dy -60
                // locks even if dx is far left.
                shouldCancelOnRelease.value = false
                onVoiceRecordingLockState.value.invoke()
            } else {
                // Recomputed on every move, so sliding back right undoes a pending cancel.
                shouldCancelOnRelease.value = dx < -cancelThresholdPx
            }
        }
        change.consume()
    }
}
