package com.brararix.kmp.core

/**
 * Which screen axis [com.brararix.kmp.compose.modifiers.autoResizePercent] treats as 100% of the
 * container for **min/max** wording. The target dimension (width vs height of the control) still
 * scales **on that same axis** as in [com.brararix.kmp.compose.modifiers.autoResize].
 */
enum class AutoResizePercentBasis {

    /** [minWidthPercent] and [maxWidthPercent] are fractions of the screen **height** (`1.0` = full height). */
    HEIGHT,

    /** [minWidthPercent] and [maxWidthPercent] are fractions of the screen **width** (`1.0` = full width). */
    WIDTH,

    /**
     * [minWidthPercent] and [maxWidthPercent] are fractions of `min(screenWidth, screenHeight)` in dp
     * (one symmetric basis for both width and height).
     */
    MIN_SIDE,
}
