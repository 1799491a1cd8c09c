/*
 * Stand-in for ML Kit's barcode result (com.google.mlkit.vision.barcode.common.Barcode, of
 * play-services-code-scanner), which the registry doesn't serve: the decoded text of one code.
 * Written from the app's callers.
 */
package com.google.mlkit.vision.barcode.common

/**
 * One scanned code; [rawValue] is its decoded text.
 */
class Barcode(val rawValue: String?)
