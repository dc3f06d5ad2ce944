/*
 * Holds the steps every dimension family shares. These are choosing the screen axis after an
 * inverter, deciding whether multi-window mode bypasses scaling, and multiplying a base value by
 * the family's factor for that axis plus an optional aspect-ratio term.
 */
package com.brararix.kmp.core

import com.brararix.kmp.code.getQualifierValue
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter

/** Steps shared by the dimension calculations. */
object DimenCalculationPlumbing {

    /** The axis [inverter] reads in place of [qualifier] in the orientation it names. */
    fun effectiveQualifier(
        qualifier: DpQualifier,
        inverter: Inverter,
        isLandscape: Boolean,
        isPortrait: Boolean,
    ): DpQualifier = when (inverter) {
        Inverter.DEFAULT -> qualifier
        // SW_TO_PH in portrait reads HEIGHT. In landscape, or with an orientation value that is
        // neither 1 nor 2, the qualifier stays.
        Inverter.SW_TO_PH, Inverter.LW_TO_PH -> if (isPortrait) DpQualifier.HEIGHT else qualifier
        Inverter.SW_TO_LH, Inverter.PW_TO_LH -> if (isLandscape) DpQualifier.HEIGHT else qualifier
        Inverter.SW_TO_PW, Inverter.LH_TO_PW -> if (isPortrait) DpQualifier.WIDTH else qualifier
        Inverter.SW_TO_LW, Inverter.PH_TO_LW -> if (isLandscape) DpQualifier.WIDTH else qualifier
    }

    /**
     * Unless [ignoreMultiWindows], multi-window mode returns the raw dp unscaled. Without a
     * [context] the pinned metrics tell the mode.
     */
    @Suppress("UNUSED_PARAMETER")
    fun isMultiWindowConstrained(
        configuration: ScreenConfiguration,
        ignoreMultiWindows: Boolean,
        context: BraraRixContext?,
    ): Boolean = !ignoreMultiWindows &&
        (context?.isInMultiWindowMode ?: MetricsScopeHolder.current?.isInMultiWindowMode ?: false)

    /**
     * Reads the dimension through the same getQualifierValue that the threshold checks use.
     */
    fun readScreenDp(configuration: ScreenConfiguration, qualifier: DpQualifier): Float =
        getQualifierValue(qualifier, configuration)

    /**
     * A family's dp: [baseValue] × factor(D), D the qualifier's screen dp after [inverter]. With
     * aspect ratio, `(D − 300) × k × ln(normalized aspect ratio)` joins the factor, as in the
     * scaled family. Unless ignored, multi-window mode returns [baseValue] unscaled.
     */
    inline fun scaleByDimension(
        baseValue: Float,
        configuration: ScreenConfiguration,
        qualifier: DpQualifier,
        inverter: Inverter,
        ignoreMultiWindows: Boolean,
        applyAspectRatio: Boolean,
        customSensitivityK: Float?,
        context: BraraRixContext?,
        factor: (dimensionDp: Float) -> Float,
    ): Float {
        if (isMultiWindowConstrained(configuration, ignoreMultiWindows, context)) return baseValue
        val isLandscape = configuration.orientation == 2
        val dimension = readScreenDp(
            configuration,
            effectiveQualifier(qualifier, inverter, isLandscape, configuration.orientation == 1),
        )
        // The sensitivity defaults to DimenCache.SENSITIVITY_DEFAULT. The log aspect ratio comes
        // from DimenCache's current value rather than from the configuration passed in, and a log
        // of 0 makes the term vanish.
        val aspectRatioTerm = if (applyAspectRatio) {
            (dimension - DesignScaleConstants.BASE_WIDTH_DP) *
                (customSensitivityK ?: DimenCache.SENSITIVITY_DEFAULT) * DimenCache.currentLogNormalizedAr
        } else {
            0f
        }
        // With the scaled family's factor D / 300, base 10 at sw 600 gives 10 × 2 = 20. The aspect
        // term adds to the factor, not to the result.
        return baseValue * (factor(dimension) + aspectRatioTerm)
    }
}
