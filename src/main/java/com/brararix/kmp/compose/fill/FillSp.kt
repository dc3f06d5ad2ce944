/*
 * FillSp builds an immutable, chainable list of override entries and, at composition time, uses it
 * to choose the base value, qualifier, font-scale flag and inverter for a text size, which it then
 * converts with toDynamicFillSp or toDynamicFillPx. Each builder call returns a new instance that
 * copies the current settings, and the screen overloads also re-sort the entry list. Four private
 * resolvers share the same selection logic. Each reads the current screen configuration and UI
 * mode, remembers the first matching entry keyed on a configuration stamp, and falls back to the
 * initial value and the getter's qualifier when no entry matches. The public properties differ
 * only in qualifier, in whether font scale is forced off, and in returning TextUnit or a pixel
 * Float.
 */
package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.TextUnit
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.DpQualifierEntry
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.code.getQualifierValue
import com.brararix.kmp.compose.CustomSpEntry
import com.brararix.kmp.core.currentScreenConfiguration
import com.brararix.kmp.core.currentUiModeType
import com.brararix.kmp.core.scaledEntryRememberStamp
import kotlin.math.max
import kotlin.math.min

/**
 * Responsive SP (scale-independent pixels) factory and result type with optional cross-axis
 * proportional scaling (aspect-aware fill).
 *
 * @param initialBaseValue Base font size value in SP, later adjusted dynamically.
 */
@Stable
class FillSp private constructor(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean,
    private val sortedCustomEntries: List<CustomSpEntry>,
    private val ignoreMultiWindows: Boolean,
    private val applyAspectRatio: Boolean,
    private val customSensitivityK: Float?
) {

    /**
     * Public entry point with these defaults: font scale follows the system, no override entries,
     * multi-window is not ignored, aspect-ratio scaling is off and no sensitivity is set.
     */
    constructor(initialBaseValue: Number) : this(
        initialBaseValue,
        true,
        emptyList(),
        false,
        false,
        null
    )

    /**
     * Returns a copy with only this flag changed and the entry list kept as is, so it can be
     * chained before or after screen calls. If it is called more than once, the last call wins.
     */
    fun ignoreMultiWindows(ignore: Boolean = true): FillSp = FillSp(
        initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK
    )

    /**
     * Both settings are replaced together, so aspectRatio(false) also resets sensitivityK to null,
     * and a later aspectRatio() without an argument drops a sensitivity set earlier.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): FillSp = FillSp(
        initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK
    )

    /**
     * Entries sort by ascending priority, then by descending qualifier threshold. For example, two
     * priority-3 entries at 360 and 600 come out as 600 then 360. On a 700 dp screen the 600 entry
     * is found first; on a 400 dp screen it fails and the 360 entry matches. sortedWith is stable,
     * so entries that tie keep their insertion order and the earlier one wins. The previous list
     * is never changed.
     */
    private fun reorderEntries(newEntry: CustomSpEntry): List<CustomSpEntry> {
        return (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomSpEntry> { it.priority }.thenByDescending {
                // Entries without a qualifier sort as 0. toFloat lets Int and Double thresholds
                // compare numerically.
                it.dpQualifierEntry?.value?.toFloat() ?: 0f
            }
        )
    }

    /**
     * By [UiModeType], by existing qualifier+value, or by [Orientation].
     */
    fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): FillSp {
        // A priority-1 entry is sorted ahead of all others and matches only when UI mode,
        // qualifier threshold and orientation all hold at once.
        val entry = CustomSpEntry(
            uiModeType = uiModeType,
            dpQualifierEntry = DpQualifierEntry(qualifierType, qualifierValue),
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 1,
            inverter = inverter,
            fontScale = fontScale
        )
        // Only the entry list differs from this instance; every other setting is carried over
        // unchanged.
        return FillSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): FillSp {
        // A priority-2 entry has no dp threshold and matches on UI mode plus orientation alone.
        val entry = CustomSpEntry(
            uiModeType = type,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 2,
            orientation = orientation,
            inverter = inverter,
            fontScale = fontScale
        )
        return FillSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): FillSp {
        // A priority-3 entry matches on the qualifier threshold and orientation. The resolvers do
        // not check UI mode for priority 3.
        val entry = CustomSpEntry(
            dpQualifierEntry = DpQualifierEntry(type, value),
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 3,
            orientation = orientation,
            inverter = inverter,
            fontScale = fontScale
        )
        return FillSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Because orientation has a default but customValue does not, callers must pass customValue by
     * name to leave orientation at DEFAULT.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): FillSp {
        // A priority-4 entry matches on orientation only. With Orientation.DEFAULT it matches
        // every configuration, so it acts as a catch-all. It sorts last, so it applies only when
        // no higher-priority entry matched.
        val entry = CustomSpEntry(
            orientation = orientation,
            customValue = customValue,
            finalQualifierResolver = finalQualifierResolver,
            priority = 4,
            inverter = inverter,
            fontScale = fontScale
        )
        return FillSp(initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Picks the override for the current screen and converts its value to sp. The getters'
     * qualifier is used only when the chosen entry has no finalQualifierResolver.
     */
    @Composable
    private fun resolve(qualifier: DpQualifier): TextUnit {
        val config = currentScreenConfiguration()
        val currentUiMode = currentUiModeType
        // Orientation codes: 2 = landscape, 1 = portrait.
        val isLandscape = config.orientation == 2
        val isPortrait = config.orientation == 1

        // Width and height are read only to build the aspect ratio that feeds the remember stamp.
        val wDp = config.screenWidthDp
        val hDp = config.screenHeightDp
        // Long side divided by short side, so the result is at least 1 whatever the orientation.
        // For example, 360×800 and 800×360 both give about 2.22. A zero or negative side yields 1
        // to avoid dividing by zero.
        val aspectRatio = if (wDp > 0f && hDp > 0f) {
            max(wDp, hDp) / min(wDp, hDp)
        } else {
            1.0f
        }

        // The stamp is the remember key below, so the entry search runs again only when this stamp
        // or the entry list changes, not on every recomposition.
        val entryStamp = scaledEntryRememberStamp(
            uiModeOrdinal = currentUiMode.ordinal,
            configuration = config,
            aspectRatio = aspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )

        val entryToApply = remember(entryStamp, sortedCustomEntries) {
            // firstOrNull over the sorted list means the first match in priority order wins, and
            // later entries are never checked.
            sortedCustomEntries.firstOrNull { entry ->
                val matchesUiMode = entry.uiModeType == null || entry.uiModeType == currentUiMode
                // Orientation.DEFAULT, and any value other than the two listed, matches regardless
                // of the device orientation.
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (entry.dpQualifierEntry != null) {
                    // The screen's value for the entry's own qualifier type is compared with >=,
                    // so the threshold is a minimum. For example, an entry at 600 matches a 600 dp
                    // screen but not a 599 dp one.
                    val dpValue = getQualifierValue(entry.dpQualifierEntry.type, config)
                    val requiredValue = entry.dpQualifierEntry.value.toFloat()
                    (entry.priority == 1 && matchesUiMode && dpValue >= requiredValue && orientationMatch)
                        || (entry.priority == 3 && dpValue >= requiredValue && orientationMatch)
                } else {
                    (entry.priority == 2 && matchesUiMode && orientationMatch)
                        || (entry.priority == 4 && orientationMatch)
                }
            }
        }
        // With no matching entry, the constructor's value is used as is.
        val valueToUse = entryToApply?.customValue ?: initialBaseValue
        val finalQualifierToUse = entryToApply?.finalQualifierResolver ?: qualifier
        // An entry's fontScale defaults to defaultFontScale when screen is called, so this
        // fallback matters only when nothing matched.
        val finalFontScaleToUse = entryToApply?.fontScale ?: defaultFontScale
        val finalInverterToUse = entryToApply?.inverter ?: Inverter.DEFAULT
        // The final conversion receives the instance-wide multi-window, aspect-ratio and
        // sensitivity settings whatever entry was chosen.
        return valueToUse.toDynamicFillSp(
            qualifier = finalQualifierToUse,
            fontScale = finalFontScaleToUse,
            inverter = finalInverterToUse,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Uses the same entry selection as resolve but returns pixels as a Float through
     * toDynamicFillPx. A change to the matching rules must be repeated in all four resolvers.
     */
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        val config = currentScreenConfiguration()
        val currentUiMode = currentUiModeType
        val isLandscape = config.orientation == 2
        val isPortrait = config.orientation == 1

        val wDp = config.screenWidthDp
        val hDp = config.screenHeightDp
        val aspectRatio = if (wDp > 0f && hDp > 0f) {
            max(wDp, hDp) / min(wDp, hDp)
        } else {
            1.0f
        }

        val entryStamp = scaledEntryRememberStamp(
            uiModeOrdinal = currentUiMode.ordinal,
            configuration = config,
            aspectRatio = aspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )

        val entryToApply = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == currentUiMode
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (entry.dpQualifierEntry != null) {
                    val requiredType = entry.dpQualifierEntry.type
                    val requiredValue = entry.dpQualifierEntry.value.toFloat()
                    val dpValue = getQualifierValue(requiredType, config)
                    (entry.priority == 1 && uiModeMatch && dpValue >= requiredValue && orientationMatch) ||
                            (entry.priority == 3 && dpValue >= requiredValue && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }
        // Same fallbacks as resolve: the base value, then the getter's qualifier, then
        // defaultFontScale, then Inverter.DEFAULT.
        val valueToUse = entryToApply?.customValue ?: initialBaseValue
        val finalQualifierToUse = entryToApply?.finalQualifierResolver ?: qualifier
        val finalFontScaleToUse = entryToApply?.fontScale ?: defaultFontScale
        val finalInverterToUse = entryToApply?.inverter ?: Inverter.DEFAULT
        return valueToUse.toDynamicFillPx(
            qualifier = finalQualifierToUse,
            fontScale = finalFontScaleToUse,
            inverter = finalInverterToUse,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * Uses the same selection as resolve, but font scale is always off, so both the chosen entry's
     * fontScale and defaultFontScale are ignored.
     */
    @Composable
    private fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        val config = currentScreenConfiguration()
        val currentUiMode = currentUiModeType
        val isLandscape = config.orientation == 2
        val isPortrait = config.orientation == 1

        val wDp = config.screenWidthDp
        val hDp = config.screenHeightDp
        val aspectRatio = if (wDp > 0f && hDp > 0f) {
            max(wDp, hDp) / min(wDp, hDp)
        } else {
            1.0f
        }

        val entryStamp = scaledEntryRememberStamp(
            uiModeOrdinal = currentUiMode.ordinal,
            configuration = config,
            aspectRatio = aspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )
        val entryToApply = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == currentUiMode
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (entry.dpQualifierEntry != null) {
                    val requiredType = entry.dpQualifierEntry.type
                    val requiredValue = entry.dpQualifierEntry.value.toFloat()
                    val dpValue = getQualifierValue(requiredType, config)
                    (entry.priority == 1 && uiModeMatch && dpValue >= requiredValue && orientationMatch) ||
                            (entry.priority == 3 && dpValue >= requiredValue && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }
        val valueToUse = entryToApply?.customValue ?: initialBaseValue
        val finalQualifierToUse = entryToApply?.finalQualifierResolver ?: qualifier
        val finalInverterToUse = entryToApply?.inverter ?: Inverter.DEFAULT
        // fontScale is hard-coded to false here, so entries built with fontScale = true still
        // produce a size that ignores the system font setting.
        return valueToUse.toDynamicFillSp(
            qualifier = finalQualifierToUse,
            fontScale = false,
            inverter = finalInverterToUse,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /**
     * The pixel counterpart of resolveNoFontScale: the same selection with font scale forced off,
     * returned as a Float through toDynamicFillPx.
     */
    @Composable
    private fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        val config = currentScreenConfiguration()
        val currentUiMode = currentUiModeType
        val isLandscape = config.orientation == 2
        val isPortrait = config.orientation == 1

        val wDp = config.screenWidthDp
        val hDp = config.screenHeightDp
        val aspectRatio = if (wDp > 0f && hDp > 0f) {
            max(wDp, hDp) / min(wDp, hDp)
        } else {
            1.0f
        }

        val entryStamp = scaledEntryRememberStamp(
            uiModeOrdinal = currentUiMode.ordinal,
            configuration = config,
            aspectRatio = aspectRatio,
            ignoreMultiWindows = ignoreMultiWindows
        )
        val entryToApply = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val uiModeMatch = entry.uiModeType == null || entry.uiModeType == currentUiMode
                val orientationMatch = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (entry.dpQualifierEntry != null) {
                    val requiredType = entry.dpQualifierEntry.type
                    val requiredValue = entry.dpQualifierEntry.value.toFloat()
                    val dpValue = getQualifierValue(requiredType, config)
                    (entry.priority == 1 && uiModeMatch && dpValue >= requiredValue && orientationMatch) ||
                            (entry.priority == 3 && dpValue >= requiredValue && orientationMatch)
                } else {
                    (entry.priority == 2 && uiModeMatch && orientationMatch) ||
                            (entry.priority == 4 && orientationMatch)
                }
            }
        }
        val valueToUse = entryToApply?.customValue ?: initialBaseValue
        val finalQualifierToUse = entryToApply?.finalQualifierResolver ?: qualifier
        val finalInverterToUse = entryToApply?.inverter ?: Inverter.DEFAULT
        // The entry's fontScale is ignored here as well, so only the value, qualifier and inverter
        // come from the selected entry.
        return valueToUse.toDynamicFillPx(
            qualifier = finalQualifierToUse,
            fontScale = false,
            inverter = finalInverterToUse,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio,
            customSensitivityK = customSensitivityK
        )
    }

    /** Follows system font scale. */
    val flssp: TextUnit @Composable get() = resolve(DpQualifier.SMALL_WIDTH)
    /**
     * Same as flssp except that scaling is based on screen height instead of smallest width,
     * unless the matched entry supplies its own finalQualifierResolver.
     */
    val flhsp: TextUnit @Composable get() = resolve(DpQualifier.HEIGHT)
    val flwsp: TextUnit @Composable get() = resolve(DpQualifier.WIDTH)

    /** Ignores system font scale. */
    val flsem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)
    /**
     * Height- and width-based versions of flsem, and like it they never apply the system font
     * scale.
     */
    val flhem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.HEIGHT)
    val flwem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.WIDTH)

    /** Same scaling as [flssp], but returns Px [Float]. */
    val flsspPx: Float @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)
    /**
     * Pixel Float versions of flhsp and flwsp. An entry's fontScale still applies.
     */
    val flhspPx: Float @Composable get() = resolvePx(DpQualifier.HEIGHT)
    val flwspPx: Float @Composable get() = resolvePx(DpQualifier.WIDTH)

    /** Same scaling as [flsem], but returns Px [Float]. */
    val flsemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)
    /**
     * Pixel Float versions of flhem and flwem, with font scale always off.
     */
    val flhemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.HEIGHT)
    val flwemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.WIDTH)
}
