/*
 * Holds one screen's inputs and the scaling factors derived from them, each computed once when the
 * snapshot is built. The derived factors are left out of equality and hashing because each follows
 * from the constructor fields, and the font scale is kept as raw bits for exact comparison. For
 * example, logarithmicFactor gives 1 at 300 dp and 1 + ln 2 ≈ 1.69 at 600 dp.
 */
package com.brararix.kmp.core

import com.brararix.kmp.core.DesignScaleConstants.BASE_WIDTH_DP
import com.brararix.kmp.core.DesignScaleConstants.INV_REFERENCE_ASPECT_RATIO

/**
 * Value-equal snapshot of the screen inputs that scaling depends on; it names a cache partition.
 * The derived factors are computed once per snapshot against the reference canvas.
 */
data class DimenMetrics(
    val screenWidthDp: Float,
    val screenHeightDp: Float,
    val smallestScreenWidthDp: Float,
    val densityDpi: Int,
    val fontScaleBits: Int,
    val orientation: Int,
    val uiMode: Int,
    val isInMultiWindowMode: Boolean,
) {
    /** Pixels per dp (`densityDpi / 160`). */
    val density: Float = densityDpi / 160f

    val smallestWidthDp: Float get() = smallestScreenWidthDp

    /** Smallest width over the 300 dp reference: the `sdp` factor. */
    val scale: Float = smallestScreenWidthDp * DimenCache.INV_BASE_RATIO

    /**
     * Width over 300 dp, so 600 dp gives 2.
     */
    val screenWidthFactor: Float = screenWidthDp * DimenCache.INV_BASE_RATIO

    val screenHeightFactor: Float = screenHeightDp * DimenCache.INV_BASE_RATIO

    /** Long side over short side, relative to the reference aspect ratio (1 when a side is not positive). */
    val normalizedAspectRatio: Float =
        if (screenWidthDp > 0f && screenHeightDp > 0f) {
            // 360 × 640 and 640 × 360 give the same ratio, since the long side is always divided
            // by the short one.
            maxOf(screenWidthDp, screenHeightDp) / minOf(screenWidthDp, screenHeightDp) * INV_REFERENCE_ASPECT_RATIO
        } else {
            1f
        }

    /**
     * A ratio of 1 gives 0, which removes every aspect-ratio term below.
     */
    val logNormalizedAspectRatio: Float = fastLn(normalizedAspectRatio)

    /** Growth per dp above the reference width: `1/300 + k × logNormalizedAr` with the default k. */
    val defaultAspectRatioMultiplier: Float =
        DimenCache.ADJUSTMENT_SCALE + DimenCache.SENSITIVITY_DEFAULT * logNormalizedAspectRatio

    /** `1 + Δsw × (1/300 + k × logNormalizedAr)`: the `sdpa` factor. */
    val defaultScaledAspectRatioMultiplier: Float =
        1.0f + ((smallestScreenWidthDp - BASE_WIDTH_DP) * defaultAspectRatioMultiplier)

    /** LOGARITHMIC factor for the smallest width. */
    val logarithmicScale: Float = logarithmicFactor(smallestScreenWidthDp)

    /** Smallest-width multiplier: [scale], or the aspect-ratio one with [customSensitivityK] in place of the default k. */
    fun scaledMultiplier(applyAspectRatio: Boolean, customSensitivityK: Float?): Float = when {
        // Without the aspect ratio, sw 600 gives 2. With it and a log ratio of 0, 1 + 300 × 1/300
        // also gives 2.
        !applyAspectRatio -> scale
        customSensitivityK == null -> defaultScaledAspectRatioMultiplier
        else -> 1.0f + ((smallestScreenWidthDp - BASE_WIDTH_DP) *
            (DimenCache.ADJUSTMENT_SCALE + customSensitivityK * logNormalizedAspectRatio))
    }

    /**
     * DEFAULT is the 300 × 533 dp reference, for which scale is 1.
     */
    companion object {
        /** The reference canvas: 300 × 533 dp portrait at 160 dpi. */
        val DEFAULT = DimenMetrics(
            screenWidthDp = BASE_WIDTH_DP,
            screenHeightDp = DesignScaleConstants.BASE_HEIGHT_DP,
            smallestScreenWidthDp = BASE_WIDTH_DP,
            densityDpi = 160,
            fontScaleBits = 1f.toRawBits(),
            orientation = 1,
            uiMode = 0,
            isInMultiWindowMode = false,
        )
    }
}

/** LOGARITHMIC factor for a dimension: `1 + ln(D / 300)`, slower than `D / 300` past the reference. */
internal fun logarithmicFactor(dimensionDp: Float): Float = 1f + fastLn(dimensionDp * DimenCache.INV_BASE_RATIO)

/** The context-free metrics of [screen], as [DimenCache] keeps its factors. */
fun sharedMetricsFrom(screen: ScreenConfiguration): DimenMetrics = DimenMetrics.from(screen)
