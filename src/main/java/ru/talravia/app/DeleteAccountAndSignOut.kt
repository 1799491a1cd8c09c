/*
 * Deletes the account on the backend. Only when the call succeeds and returns true does it sign
 * out of Firebase, clear the stored user, set force-auth and relaunch the main activity. Any other
 * outcome just shows a toast.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.google.firebase.auth.FirebaseAuth

import ru.talravia.core.network.BackendUserApi

/**
 * Удаляет аккаунт на бэке, вычищает локальную сессию, взводит force-auth и
 * перезапускает активити. Сбрасывает `isDeletingState` во всех ветках.
 */
internal suspend fun deleteAccountAndSignOut(
    api: BackendUserApi,
    userId: String,
    auth: FirebaseAuth?,
    context: Context,
    isDeletingState: MutableState<Boolean>,
) {
    val result = api.deleteAccount(userId)
    // Three outcomes: success with true deletes, success with false shows "could not delete", and
    // failure shows "deletion error". isSuccess is checked first, so getOrThrow does not throw
    // here.
    if (result.isSuccess && result.getOrThrow()) {
        // With a null auth, only the local session is cleared.
        auth?.signOut()
        AppSessionStore.clearCurrentUser(context)
        AppSessionStore.setForceAuth(context, true)
        Toast.makeText(context, "Аккаунт удален", Toast.LENGTH_SHORT).show()
        relaunchMainActivity(context)
    } else if (result.isSuccess) {
        Toast.makeText(context, "Не удалось удалить аккаунт", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "Ошибка удаления аккаунта", Toast.LENGTH_SHORT).show()
    }
    // This runs after every branch, including after the relaunch call.
    isDeletingState.value = false
}
