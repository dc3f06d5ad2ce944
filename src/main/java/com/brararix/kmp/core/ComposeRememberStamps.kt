/*
 * Folds a screen's layout, dpi, density, font scale and related inputs into single Long keys for
 * remember. Sizes and orientation pack into fixed bit fields, and the other inputs are xored over
 * them.
 */
package com.brararix.kmp.core

import androidx.compose.ui.unit.Density

/**
 * Stable `Long` tokens for [androidx.compose.runtime.remember] keys in density engines.
 */

private const val _LAYOUT_FIELD_MASK = 0xFFFFFL

/**
 * Copies a 16-bit dpi into each of four lanes, so dpi 0x1A0 becomes 0x01A0_01A0_01A0_01A0.
 */
private const val _DPI_MIX = 0x0001_0001_0001_0001L

/**
 * The dpi is cut to 16 bits and copied into four lanes, so it changes every size field at once.
 */
private fun mixDpi(packedLayout: Long, densityDpi: Int): Long =
    packedLayout xor ((densityDpi.toLong() and 0xFFFFL) * _DPI_MIX)

/** Packed smallestW / w / h / orientation. */
private fun packLayoutFields(configuration: ScreenConfiguration): Long {
    // toLong truncates, so 411.4 dp and 411.9 dp pack alike; the mask keeps 20 bits of each size.
    val sw = configuration.smallestScreenWidthDp.toLong() and _LAYOUT_FIELD_MASK
    val w = configuration.screenWidthDp.toLong() and _LAYOUT_FIELD_MASK
    val h = configuration.screenHeightDp.toLong() and _LAYOUT_FIELD_MASK
    val o = (configuration.orientation.toLong() and 0xFL)
    // Orientation fills bits 60-63, smallestW 40-59, width 20-39 and height 0-19. Sizes above
    // 0xFFFFF wrap.
    return (o shl 60) or (sw shl 40) or (w shl 20) or h
}

internal fun layoutRememberStamp(configuration: ScreenConfiguration): Long =
    mixDpi(packLayoutFields(configuration), configuration.densityDpi)

internal fun pxRememberStamp(layoutStamp: Long, density: Density): Long {
    // Uses the raw float bits, so any change of density, however small, changes the stamp.
    val d = density.density.toRawBits().toLong() and 0xFFFFFFFFL
    return layoutStamp xor (d shl 32)
}

internal fun spRememberStamp(layoutStamp: Long, density: Density): Long {
    val d = density.density.toRawBits().toLong() and 0xFFFFFFFFL
    val f = density.fontScale.toRawBits().toLong() and 0xFFFFFFFFL
    // Density bits go into the upper 32 bits, and fontScale bits fold into the lower 32, over
    // width and height.
    return layoutStamp xor (d shl 32) xor f
}

internal fun scaledEntryRememberStamp(
    uiModeOrdinal: Int,
    configuration: ScreenConfiguration,
    aspectRatio: Float,
    ignoreMultiWindows: Boolean
): Long {
    val packed = packLayoutFields(configuration)
    // A fixed bit pattern flips the stamp when multi-window mode is ignored.
    val imw = if (ignoreMultiWindows) 0x1357_9BDFL else 0L
    // Unlike layoutRememberStamp, this stamp does not mix in densityDpi. The aspect ratio's bits
    // fold into the upper half, so a fractional change of size that the packed sizes drop shows.
    return packed xor uiModeOrdinal.toLong() xor imw xor (aspectRatio.toRawBits().toLong() shl 32)
}
