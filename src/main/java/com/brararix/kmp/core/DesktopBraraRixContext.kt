package com.brararix.kmp.core

import com.brararix.kmp.common.UiModeType
import java.awt.GraphicsEnvironment
import java.awt.Toolkit

/**
 * Desktop-specific [BraraRixContext] implementation.
 *
 * Provides all required properties. [xdpi] accepts the primary display density reported by
 * [defaultPlatformContext].
 */
class DesktopBraraRixContext(
    override val configuration: ScreenConfiguration,
    override val density: Float,
    override val xdpi: Float,
) : BraraRixContext {

    /**
     * Always false and NORMAL below, so desktop reports no multi-window mode or special UI mode.
     */
    override val isInMultiWindowMode: Boolean
        get() = false

    override val uiModeType: UiModeType
        get() = UiModeType.NORMAL
}

/**
 * Returns a [DesktopBraraRixContext] derived from the primary JVM display — maximum visible bounds
 * and screen resolution ([xdpi], defaulting to 96 dpi when unknown).
 *
 * When no graphics environment is available (including **headless JVM**), or anything fails while
 * reading the display, returns `null` instead of throwing.
 */
fun defaultPlatformContext(): BraraRixContext? = runCatching {
    val ge = GraphicsEnvironment.getLocalGraphicsEnvironment()
    // Headless JVMs yield null instead of a context.
    if (GraphicsEnvironment.isHeadless()) return@runCatching null

    val bounds = ge.maximumWindowBounds
    // A resolution of zero or less falls back to 96 dpi.
    val xdpi = Toolkit.getDefaultToolkit().getScreenResolution().takeIf { it > 0 } ?: 96
    // Density is xdpi over 160, so at 96 dpi it is 0.6 and 1920 px bounds give 3200 dp.
    val density = xdpi / 160f

    val widthDp = (bounds.width / density).toInt()
    val heightDp = (bounds.height / density).toInt()

    // Square bounds count as orientation 2.
    val config = ScreenConfiguration(
        screenWidthDp = widthDp.toFloat(),
        screenHeightDp = heightDp.toFloat(),
        smallestScreenWidthDp = minOf(widthDp, heightDp).toFloat(),
        densityDpi = xdpi,
        fontScale = 1f,
        orientation = if (widthDp >= heightDp) 2 else 1,
        colorMode = 1,
    )

    DesktopBraraRixContext(
        configuration = config,
        density = density,
        xdpi = xdpi.toFloat(),
    )
}.getOrNull()
