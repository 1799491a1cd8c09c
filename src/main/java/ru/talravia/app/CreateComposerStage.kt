/*
 * Enumerates the two composer stages, Preview and Details.
 */
package ru.talravia.app

internal enum class CreateComposerStage { Preview, Details }
