package com.brararix.kmp.core

/**
 * Base-device constants and scalar factors used to scale dimension tokens against the reference canvas.
 *
 * Default [BASE_WIDTH_DP], [BASE_HEIGHT_DP], and [BASE_DIAGONAL_DP] match a **300 × 533 dp**
 * reference profile.
 */
object DesignScaleConstants {

    /** Nominal reference width in adaptive device dp units. */
    const val BASE_WIDTH_DP: Float = 300f

    /** Nominal reference height in adaptive device dp units. */
    const val BASE_HEIGHT_DP: Float = 533f

    /**
     * Diagonal length derived as `sqrt(width² + height²)` for [BASE_WIDTH_DP] and [BASE_HEIGHT_DP].
     *
     * Pre-computed constant — avoid redundant sqrt at runtime.
     */
    const val BASE_DIAGONAL_DP: Float = 611.6305f

    /** Perimeter reference (`width + height`) at reference canvas proportions. */
    const val BASE_PERIMETER_DP: Float = 833f

    // -------------------------------------------------------------------------
    // Pre-computed ratios (avoids redundant division at runtime)
    // -------------------------------------------------------------------------

    /** Reference aspect ratio (canvas height ÷ width) ≈ **1.78**. */
    const val REFERENCE_ASPECT_RATIO: Float = 1.78f

    /** Precomputed `1 / [REFERENCE_ASPECT_RATIO]` (≈ **0.5617978**). */
    const val INV_REFERENCE_ASPECT_RATIO: Float = 0.5617978f
}
