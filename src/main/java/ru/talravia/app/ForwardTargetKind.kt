/*
 * Two-valued classification separating private targets from group targets.
 */
package ru.talravia.app

enum class ForwardTargetKind {
    Private,
    Group
}
