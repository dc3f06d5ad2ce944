/*
 * Supplies the scaling context and its UI mode to composables through composition locals, with
 * accessors that read them at the call site.
 */
package com.brararix.kmp.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalWithComputedDefaultOf
import androidx.compose.runtime.staticCompositionLocalOf
import com.brararix.kmp.common.UiModeType

/**
 * The [BraraRixContext] that composables scale against. An app provides its own with
 * `CompositionLocalProvider(LocalBraraRixContext provides context)`; by default it is
 * [defaultPlatformContext], or the reference canvas where there is no display.
 */
val LocalBraraRixContext: ProvidableCompositionLocal<BraraRixContext> = staticCompositionLocalOf {
    // Because this local is static, providing a new context recomposes everything under the
    // provider rather than only the readers.
    defaultPlatformContext() ?: referenceCanvasContext()
}

/** A context for the 300 × 533 dp reference canvas at 160 dpi. */
internal fun referenceCanvasContext(): BraraRixContext = DesktopBraraRixContext(
    configuration = ScreenConfiguration(
        screenWidthDp = DesignScaleConstants.BASE_WIDTH_DP,
        screenHeightDp = DesignScaleConstants.BASE_HEIGHT_DP,
        smallestScreenWidthDp = DesignScaleConstants.BASE_WIDTH_DP,
        densityDpi = 160,
        fontScale = 1f,
        orientation = 1,
        colorMode = 1,
    ),
    density = 1f,
    xdpi = 160f,
)

/** The UI mode of the provided context, as [DimenCache.getCachedUiModeType] classifies it. */
val LocalUiModeType: ProvidableCompositionLocal<UiModeType> = compositionLocalWithComputedDefaultOf {
    // Computed at each read from whichever context is provided there, unless LocalUiModeType is
    // itself provided.
    DimenCache.getCachedUiModeType(LocalBraraRixContext.currentValue)
}

@Composable
fun localBraraRixContext(): BraraRixContext = LocalBraraRixContext.current

@Composable
fun currentScreenConfiguration(): ScreenConfiguration = localBraraRixContext().configuration

val currentUiModeType: UiModeType
    /**
     * The JVM name keeps this getter from clashing with getCurrentUiModeType below, whose
     * signature it would otherwise share.
     */
    @JvmName("currentUiModeType") @Composable get() = LocalUiModeType.current

@Composable
fun getCurrentUiModeType(): UiModeType = currentUiModeType
