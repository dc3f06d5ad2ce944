package com.brararix.kmp.core

import com.brararix.kmp.common.UiModeType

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

    override fun registerConfigurationListener(listener: () -> Unit) {
        // Only forwards to the interface default.
        super.registerConfigurationListener(listener)
    }
}
