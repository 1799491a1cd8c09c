/*
 * Lazy-list item that draws a full-width divider and then the contacts phone-link card. It passes
 * the card the current permission flag and two callbacks. One callback requests the contacts
 * permission through the supplied launcher. The other shows a toast that points the user to
 * account settings to link a phone number.
 */
package ru.talravia.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ContactsPermissionItem(
    private val divider: Color,
    private val contactsPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val context: Context,
    private val contactsPermissionGranted: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    HorizontalDivider(
                        modifier = Modifier.fillMaxWidth(),
                        thickness = 1.dp,
                        color = divider
                    )
                    // The 14dp spacer separates the divider from the card beneath it.
                    Spacer(modifier = Modifier.height(14.dp))
                    // The card reads contactsPermissionGranted.value during composition, so the
                    // item recomposes when that state changes. Both callbacks are remembered,
                    // keyed on the launcher and the context, so the card receives the same lambda
                    // instances across recompositions until those keys change.
                    CallContactsPhoneLinkCardIOS(
                        granted = contactsPermissionGranted.value,
                        onRequestPermission = remember(contactsPermissionLauncher) {
                            {
                                requestContactsPermission(
                                    contactsPermissionLauncher
                                )
                            }
                        },
                        onOpenSettings = remember(context) { {
                            // This callback only shows a toast. No settings screen is launched
                            // here.
                            toast(
                                context,
                                "Откройте Настройки -> Аккаунт и привяжите номер телефона"
                            )
                        } }
                    )
                }
    }
}
