package ru.talravia.app

private enum class CreateComposerStage { Preview, Details }
