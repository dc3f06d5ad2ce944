package com.brararix.kmp.core

/** Helpers for converting between [ScreenConfiguration] and [DimenMetrics]. */
fun DimenMetrics.Companion.from(screen: ScreenConfiguration, isInMultiWindowMode: Boolean = false): DimenMetrics =
    DimenMetrics(
        screenWidthDp = screen.screenWidthDp,
        screenHeightDp = screen.screenHeightDp,
        smallestScreenWidthDp = screen.smallestScreenWidthDp,
        densityDpi = screen.densityDpi,
        fontScaleBits = screen.fontScale.toRawBits(),
        orientation = screen.orientation,
        uiMode = screen.uiMode,
        isInMultiWindowMode = isInMultiWindowMode,
    )
