package com.brararix.kmp.core

/**
 * Snapshot of the screen a context renders on, in the terms of Android's `Configuration`:
 * sizes in dp, [orientation] 1 for portrait and 2 for landscape, and the raw [uiMode] bits.
 */
data class ScreenConfiguration(
    val screenWidthDp: Float,
    val screenHeightDp: Float,
    val smallestScreenWidthDp: Float,
    val densityDpi: Int,
    val fontScale: Float,
    val orientation: Int,
    val colorMode: Int,
    val uiMode: Int = 0,
)
