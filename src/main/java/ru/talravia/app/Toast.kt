/*
 * Shows the given message as a short toast in the given context.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast

internal fun toast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
