/*
 * Immutable record of a source's type, id, name and verified flag.
 */
package ru.talravia.app

internal data class ForwardSourceMeta(
    val type: String,
    val id: String,
    val name: String,
    val verified: Boolean
)
