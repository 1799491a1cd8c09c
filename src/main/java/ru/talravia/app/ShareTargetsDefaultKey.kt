/*
 * A shared function that ignores its argument and returns null.
 */
package ru.talravia.app

private val ShareTargetsDefaultKey: (Any?) -> Nothing? = { null }
