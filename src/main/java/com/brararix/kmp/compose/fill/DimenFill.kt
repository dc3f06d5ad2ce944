/*
 * Builds an immutable, chainable description of a dp value that is scaled to the screen by the
 * FILL rule, with optional override values chosen by UI mode, qualifier threshold or orientation.
 * Each builder call returns a new DimenFill whose entry list is re-sorted, so lower priority
 * numbers come first and, within one priority, higher thresholds come first. When read in
 * composition, the getters call resolve or resolvePx, which read the current screen configuration
 * and UI mode, pick the first matching entry (remembered against a configuration stamp) and fall
 * back to the base dp. The chosen dp, qualifier and inverter then go to toDynamicFillDp or
 * toDynamicFillPx, which scale through rememberDynamicDimen with fillFactor;
 * calculateFillDpCompose applies the same factor to an explicitly passed configuration.
 */
package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.DpQualifierEntry
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.code.getQualifierValue
import com.brararix.kmp.compose.CustomDpEntry
import com.brararix.kmp.core.currentScreenConfiguration
import com.brararix.kmp.core.currentUiModeType
import com.brararix.kmp.core.localBraraRixContext
import com.brararix.kmp.core.scaledEntryRememberStamp
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.DimenCalculationPlumbing
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.rememberDynamicDimen

/**
 * Provides dynamic "fill" dimension values. A base dp value, optionally replaced by a custom entry
 * matching the current UI mode, screen qualifiers or orientation, is scaled for the selected qualifier,
 * optionally ignoring multi-window mode and applying an aspect ratio adjustment.
 */
@Stable
class DimenFill private constructor(
    private val initialBaseDp: Dp,
    private val sortedCustomEntries: List<CustomDpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {
    /**
     * Public entry point for the builder chain, since the primary constructor is private: no
     * custom entries, multi-window handling on, aspect-ratio adjustment off and no sensitivity
     * override.
     */
    constructor(initialBaseDp: Dp) : this(initialBaseDp, emptyList(), false, false, null)

    /**
     * Returns a copy with only this flag changed. The flag feeds both the remember stamp used for
     * entry matching and the final scaling call.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): DimenFill {
        return DimenFill(initialBaseDp, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK)
    }

    /**
     * Sets enable and sensitivityK together. Calling it without sensitivityK, for example
     * aspectRatio(false), resets customSensitivityK to null and discards any value set by an
     * earlier call.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): DimenFill {
        return DimenFill(initialBaseDp, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK)
    }

    /**
     * Entries are never replaced: a duplicate is appended and kept. Because sortedWith is stable,
     * the earlier of two entries with equal priority and threshold stays ahead, so the later one
     * can never be chosen.
     */
    private fun reorderEntries(newEntry: CustomDpEntry): List<CustomDpEntry> {
        // Sorting is ascending by priority, then descending by threshold, with a missing qualifier
        // counted as 0. For example, priority-3 entries at 360 and 600 sort as 600, then 360. On a
        // screen measuring 700, both thresholds are met and the first match, 600, wins.
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomDpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )
    }

    /**
     * Sets a custom space dp value to use when the device is in the specified [uiModeType] and the qualifiers match.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        orientation: Orientation? = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFill {
        // Priority 1 entry: it matches only when the UI mode, the qualifier threshold and the
        // orientation all match. qualifierValue stays a Number and is compared as a Float during
        // resolution.
        val newCustomEntry = CustomDpEntry(uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, customValue, finalQualifierResolver, 1, inverter)
        return DimenFill(initialBaseDp, reorderEntries(newCustomEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Sets a custom space dp value to use when the device is in the specified [uiModeType] and the qualifiers match.
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFill {
        // Same as the Dp overload, but customValue is converted with toFloat().dp, so 12 becomes
        // 12.dp. Here orientation comes after finalQualifierResolver, so positional calls to the
        // two overloads are not interchangeable.
        val newCustomEntry = CustomDpEntry(uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation, customValue.toFloat().dp, finalQualifierResolver, 1, inverter)
        return DimenFill(initialBaseDp, reorderEntries(newCustomEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Sets a custom space dp value to use when the device is in the specified [type].
     */
    fun screen(
        type: UiModeType,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFill {
        // Priority 2 entry with no qualifier entry, so it sorts with key 0 within its group and
        // matches on UI mode and orientation alone.
        val newCustomEntry = CustomDpEntry(type, orientation = orientation, customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 2, inverter = inverter)
        return DimenFill(initialBaseDp, reorderEntries(newCustomEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Sets a custom space dp value to use when the device is in the specified [type].
     */
    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFill {
        // Number variant of the priority 2 rule; customValue is converted with toFloat().dp before
        // it is stored.
        val newCustomEntry = CustomDpEntry(type, orientation = orientation, customValue = customValue.toFloat().dp, finalQualifierResolver = finalQualifierResolver, priority = 2, inverter = inverter)
        return DimenFill(initialBaseDp, reorderEntries(newCustomEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Sets a custom space dp value to use when the specified [type] and [value] qualifiers match.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFill {
        // Priority 3 entry: it carries a threshold but no UI mode, so resolution ignores the
        // current UI mode and checks only the threshold and orientation.
        val newCustomEntry = CustomDpEntry(dpQualifierEntry = DpQualifierEntry(type, value), orientation = orientation, customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 3, inverter = inverter)
        return DimenFill(initialBaseDp, reorderEntries(newCustomEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Sets a custom space dp value to use when the specified [type] and [value] qualifiers match.
     */
    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation? = Orientation.DEFAULT,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFill {
        // Number variant of the priority 3 rule. value is still an Int threshold; only customValue
        // is converted.
        val newCustomEntry = CustomDpEntry(dpQualifierEntry = DpQualifierEntry(type, value), orientation = orientation, customValue = customValue.toFloat().dp, finalQualifierResolver = finalQualifierResolver, priority = 3, inverter = inverter)
        return DimenFill(initialBaseDp, reorderEntries(newCustomEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Sets a custom space dp value to use when the orientation matches (priority 4).
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Dp,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFill {
        // Priority 4 sorts last, so it applies only when no other entry matched. With
        // Orientation.DEFAULT it matches every configuration, so any priority 4 entry added after
        // it is never reached.
        val newCustomEntry = CustomDpEntry(orientation = orientation, customValue = customValue, finalQualifierResolver = finalQualifierResolver, priority = 4, inverter = inverter)
        return DimenFill(initialBaseDp, reorderEntries(newCustomEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Sets a custom space dp value to use when the orientation matches.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter? = Inverter.DEFAULT
    ): DimenFill {
        // Number variant of the orientation-only rule; customValue is converted with toFloat().dp.
        val newCustomEntry = CustomDpEntry(orientation = orientation, customValue = customValue.toFloat().dp, finalQualifierResolver = finalQualifierResolver, priority = 4, inverter = inverter)
        return DimenFill(initialBaseDp, reorderEntries(newCustomEntry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    @Composable
    private fun resolve(qualifier: DpQualifier): Dp {
        localBraraRixContext()
        // Screen dimensions, orientation and qualifier values are all read from this
        // configuration, which also feeds the remember stamp.
        val configuration = currentScreenConfiguration()
        val currentUiModeType = currentUiModeType
        // Orientation codes: 2 = landscape, 1 = portrait
        val isLandscape = configuration.orientation == 2
        val isPortrait = configuration.orientation == 1

        // The long-over-short ratio is at least 1. For example, 360 × 800 gives 800 / 360 ≈ 2.22.
        // If either side is 0 or negative, the ratio defaults to 1 and the division never runs.
        val width = configuration.screenWidthDp
        val height = configuration.screenHeightDp
        val ratio = if (width > 0f && height > 0f) {
            val longSide = kotlin.math.max(width, height)
            val shortSide = kotlin.math.min(width, height)
            longSide / shortSide
        } else 1f

        // The stamp combines the UI mode ordinal, configuration, ratio and multi-window flag.
        // Together with the entry list, it decides when the matching below is redone instead of
        // reused.
        val entryStamp = scaledEntryRememberStamp(currentUiModeType.ordinal, configuration, ratio, ignoreMultiWindows)
        val appliedDpEntry = remember(entryStamp, sortedCustomEntries) {
            // The first matching entry in sorted order is chosen, so the sort in reorderEntries
            // sets precedence. If nothing matches, the result is null.
            sortedCustomEntries.firstOrNull { entry ->
                val entryUiModeMatches = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                // Entries whose orientation is null or DEFAULT match in any orientation; only
                // LANDSCAPE and PORTRAIT restrict.
                val entryOrientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                val qualifierEntry = entry.dpQualifierEntry
                if (qualifierEntry != null) {
                    // A threshold is met when the current value is greater than or equal to it,
                    // like a minimum-width rule. For example, a SMALL_WIDTH entry at 600 does not
                    // match a device measuring 411.
                    val currentQualifierValue = getQualifierValue(qualifierEntry.type, configuration)
                    val isQualifierMet = currentQualifierValue >= qualifierEntry.value.toFloat()

                    // The priority checks tie each entry to the rule of the builder that created
                    // it. An entry is only ever tested under the conditions of its own priority.
                    val matchUiModeQualifier = entry.priority == 1 && entryUiModeMatches &&
                            isQualifierMet && entryOrientationMatches
                    val matchGlobalQualifier = entry.priority == 3 && isQualifierMet &&
                            entryOrientationMatches

                    matchUiModeQualifier || matchGlobalQualifier
                } else {
                    val matchUiModeOnly = entry.priority == 2 && entryUiModeMatches &&
                            entryOrientationMatches
                    val matchOrientationOnly = entry.priority == 4 && entryOrientationMatches

                    matchUiModeOnly || matchOrientationOnly
                }
            }
        }

        // With no match, the base dp, the getter's qualifier and Inverter.DEFAULT are used. A
        // matched entry's finalQualifierResolver, when set, replaces the qualifier chosen by the
        // getter. A null inverter on an entry also falls back to DEFAULT.
        val dpToUse = appliedDpEntry?.customValue ?: initialBaseDp
        val finalQualifier = appliedDpEntry?.finalQualifierResolver ?: qualifier
        val inverter = appliedDpEntry?.inverter ?: Inverter.DEFAULT

        // Under the FILL rule documented below, a 16 dp base on a qualifier dimension of 360 with
        // an aspect-ratio term of 1 scales by 360 / 300 = 1.2, giving 19.2 dp.
        return toDynamicFillDp(
            baseDp = dpToUse.value,
            qualifier = finalQualifier,
            inverter = inverter,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Repeats resolve step for step; only the final call differs and returns pixels. Any change to
     * the matching rules must be made in both methods to keep dp and px results consistent.
     */
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        localBraraRixContext()
        val configuration = currentScreenConfiguration()
        val currentUiModeType = currentUiModeType
        // Orientation codes: 2 = landscape, 1 = portrait
        val isLandscape = configuration.orientation == 2
        val isPortrait = configuration.orientation == 1

        // Same long-over-short ratio as in resolve, defaulting to 1 when either side is not
        // positive.
        val width = configuration.screenWidthDp
        val height = configuration.screenHeightDp
        val ratio = if (width > 0f && height > 0f) {
            val longSide = kotlin.math.max(width, height)
            val shortSide = kotlin.math.min(width, height)
            longSide / shortSide
        } else 1f

        // Same stamp and remember keys as in resolve, so dp and px reads recompute their match
        // under the same conditions.
        val entryStamp = scaledEntryRememberStamp(currentUiModeType.ordinal, configuration, ratio, ignoreMultiWindows)
        val appliedDpEntry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val entryUiModeMatches = entry.uiModeType == null || entry.uiModeType == currentUiModeType
                val entryOrientationMatches = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                val qualifierEntry = entry.dpQualifierEntry
                if (qualifierEntry != null) {
                    val currentQualifierValue = getQualifierValue(qualifierEntry.type, configuration)
                    // Same greater-than-or-equal threshold test as in resolve.
                    val isQualifierMet = currentQualifierValue >= qualifierEntry.value.toFloat()

                    val matchUiModeQualifier = entry.priority == 1 && entryUiModeMatches &&
                            isQualifierMet && entryOrientationMatches
                    val matchGlobalQualifier = entry.priority == 3 && isQualifierMet &&
                            entryOrientationMatches

                    matchUiModeQualifier || matchGlobalQualifier
                } else {
                    val matchUiModeOnly = entry.priority == 2 && entryUiModeMatches &&
                            entryOrientationMatches
                    val matchOrientationOnly = entry.priority == 4 && entryOrientationMatches

                    matchUiModeOnly || matchOrientationOnly
                }
            }
        }

        // Same fallbacks as in resolve: base dp, the getter's qualifier and Inverter.DEFAULT when
        // no entry, or no resolver or inverter, applies.
        val dpToUse = appliedDpEntry?.customValue ?: initialBaseDp
        val finalQualifier = appliedDpEntry?.finalQualifierResolver ?: qualifier
        val inverter = appliedDpEntry?.inverter ?: Inverter.DEFAULT

        // Returns pixels, meaning the FILL dp result multiplied by the current density.
        return toDynamicFillPx(
            baseDp = dpToUse.value,
            qualifier = finalQualifier,
            inverter = inverter,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Each read runs resolve in the current composition. The qualifier picks the smallest width,
     * the height or the width as the dimension that feeds the factor, unless the matched entry
     * overrides it.
     */
    val flsdp: Dp @Composable get() = resolve(DpQualifier.SMALL_WIDTH)
    val flhdp: Dp @Composable get() = resolve(DpQualifier.HEIGHT)
    val flwdp: Dp @Composable get() = resolve(DpQualifier.WIDTH)

    /**
     * Pixel counterparts of the getters above, going through resolvePx with the same qualifiers.
     */
    val flsdpPx: Float @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)
    val flhdpPx: Float @Composable get() = resolvePx(DpQualifier.HEIGHT)
    val flwdpPx: Float @Composable get() = resolvePx(DpQualifier.WIDTH)
}

/**
 * FILL factor: `D / 300 × max(1, normalized aspect ratio)`, the scale at which the 300 × 533 dp
 * reference canvas covers the screen: a screen longer than the reference widens the value in
 * proportion to its cross axis.
 */
internal fun fillFactor(dimensionDp: Float): Float =
    dimensionDp * DimenCache.INV_BASE_RATIO * maxOf(1f, DimenCache.currentNormalizedAr)

/** The FILL rule in dp: [baseValue] × [fillFactor] of the qualifier's screen dp in [configuration]. */
fun calculateFillDpCompose(
    baseValue: Float,
    configuration: ScreenConfiguration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
): Float = DimenCalculationPlumbing.scaleByDimension(
    baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio,
    customSensitivityK, null, ::fillFactor,
)

/** The FILL rule for [baseDp] in the composition, in dp. */
@Composable
fun toDynamicFillDp(
    baseDp: Float,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Dp = baseDp.rememberDynamicDimen(
    DimenCache.CalcType.FILL, DimenCache.ValueType.DP, qualifier, inverter,
    ignoreMultiWindows, applyAspectRatio, customSensitivityK, ::fillFactor,
).dp

/** [toDynamicFillDp] in px (dp × density). */
@Composable
fun toDynamicFillPx(
    baseDp: Float,
    qualifier: DpQualifier,
    inverter: Inverter = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float = baseDp.rememberDynamicDimen(
    DimenCache.CalcType.FILL, DimenCache.ValueType.PX, qualifier, inverter,
    ignoreMultiWindows, applyAspectRatio, customSensitivityK, ::fillFactor,
)
