package com.brararix.kmp.core

import com.brararix.kmp.common.UiModeType

/**
 * Platform-agnostic snapshot of the screen environment, used by the
 * pure-Kotlin engines in `commonMain`.
 *
 * Each platform provides its own implementation; engines can be
 * *unit-tested* against a hand-built fake.
 *
 * Properties are intentionally `val` and not `var`: pulling fresh values
 * from the platform is the platform's job. This keeps the engines stateless.
 *
 * **Conventions:**
 *  - All `*dp` values are density-independent, matching
 *    Android's [android.content.res.Configuration] semantics.
 *  - `density` and `xdpi` are linear pixel/unit ratios excluding the
 *    user-facing `fontScale`.
 *  - `configuration.fontScale` is the user's font size accessibility
 *    setting.
 */
interface BraraRixContext {

    /** Snapshot of the current screen configuration. */
    val configuration: ScreenConfiguration

    /**
     * Logical-pixel-per-density-independent-pixel conversion factor
     * (Android: `DisplayMetrics.density`).
     */
    val density: Float

    /**
     * Physical pixels per inch on the X axis (Android: `DisplayMetrics.xdpi`).
     */
    val xdpi: Float

    /** Whether the host app window is currently in multi-window (split / freeform) mode. */
    val isInMultiWindowMode: Boolean

    /** Resolved UI mode. */
    val uiModeType: UiModeType

    /**
     * Optional callback hook for platforms that can broadcast
     * configuration changes. The default implementation does nothing,
     * so fakes don't need to override.
     */
    fun registerConfigurationListener(listener: () -> Unit) { /* no-op default */ }

    /** Build a [DimenMetrics] snapshot of this context. */
    fun toMetrics(): DimenMetrics = DimenMetrics.from(configuration, isInMultiWindowMode)
}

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
