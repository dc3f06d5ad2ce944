package com.brararix.kmp.compose.auto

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
import kotlin.jvm.JvmName
import kotlin.math.max
import kotlin.math.min

/**
 * AutoSp: A flexible, auto-resolving scaling utility for sp units.
 *
 * This class allows you to define a dynamic sp-based value that
 * automatically adapts based on specified screen-size configurations (e.g., [DpQualifier.SMALL_WIDTH] or [DpQualifier.HEIGHT]).
 *
 * Using [AutoSp] you can specify different default sp values for different screen size qualifiers,
 * giving you flexible control over UI scaling without the need for resource qualifiers.
 *
 * **Example Usage:**
 *
 * val textSize = AutoSp(16)
 *    .screen(DpQualifier.SMALL_WIDTH, 800, 18)  // If swdp >= 800, use 18.sp; else default is 16.sp
 *    .screen(DpQualifier.HEIGHT, 1920, 20)      // If hdp >= 1920, use 20.sp instead
 * Text(text = "Hello World!", fontSize = textSize.assp)
 *
 * @param initialBaseValue The base sp value before any conditions are applied.
 * @param defaultFontScale If a custom entry does not specify whether to use fontScale, use this default.
 * @property initialBaseValue The base numeric value in sp.
 * @property sortedCustomEntries List of configured sp overrides.
 */

@Stable
public class AutoSp private constructor(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean = true,
    private val sortedCustomEntries: List<CustomSpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {
    /**
     * Defaults for a plain AutoSp: font scale on, no entries, multi-window state not ignored,
     * aspect-ratio scaling off and the default sensitivity.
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
     * Configures this [AutoSp] to ignore multi-window state when resolving the value.
     *
     * @param ignore If `true` (default), ignores multi-window metrics entirely.
     */
    public fun ignoreMultiWindows(ignore: Boolean = true): AutoSp = AutoSp(
        initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK
    )

    /**
     * Enables aspect-ratio scaling of the resolved font size.
     *
     * @param enable Whether to activate aspect-ratio scaling.
     * @param sensitivityK Optional custom sensitivity factor; `null` uses the default.
     */
    public fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null): AutoSp = AutoSp(
        initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK
    )

    /**
     * Keeps entries ordered so that the first match in the resolvers is the most specific rule.
     * Priority 1 (UI mode plus qualifier) comes first, then 2 (UI mode only), then 3 (qualifier
     * only), then 4 (orientation only). Within a priority, higher thresholds come first, and
     * entries without a qualifier count as 0. For example, qualifier rules at 600 and 800 are
     * tried as 800 then 600, so a 900 dp screen gets the 800 rule and a 700 dp screen gets the 600
     * rule. sortedWith is stable, so entries with equal priority and threshold keep insertion
     * order, and the one added earlier wins.
     */
    private fun reorderEntries(newEntry: CustomSpEntry): List<CustomSpEntry> =
        (sortedCustomEntries + newEntry).sortedWith(
            compareBy<CustomSpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )

    /**
     * Adds the configuration for a UI mode plus screen-size qualifier rule.
     *
     * When the UI mode matches and the screen size matches or exceeds this qualifier threshold, the sp
     * will switch to [customValue] instead of the base default defined in the constructor.
     *
     * @param uiModeType The UI mode this rule applies to.
     * @param qualifierType The screen size qualifier, e.g. [DpQualifier.SMALL_WIDTH] or [DpQualifier.HEIGHT].
     * @param qualifierValue The threshold to match against the device's qualifier value.
     * @param customValue The sp value to use when this threshold is met.
     * @param finalQualifierResolver Optional override to resolve this specific screen match.
     * @param orientation Which orientation requirement applies (e.g., [Orientation.LANDSCAPE]).
     * @param inverter Inverter applied for this rule.
     * @param fontScale Whether to apply font scaling (accessibility settings) for this rule.
     */
    public fun screen(
        uiModeType: UiModeType,
        qualifierType: DpQualifier,
        qualifierValue: Number,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): AutoSp {
        // Priority 1 marks a rule that needs both the UI mode and the qualifier threshold. The
        // resolvers test these exact priority numbers, so the numbers here must stay in step with
        // that matcher.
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
        // The receiver is never modified: every builder returns a new instance. One base AutoSp
        // can therefore be branched into several variants. The list is re-sorted on each add.
        return AutoSp(
            initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Overloaded screen method for basic UI Mode switching rule.
     *
     * @param customValue The sp value to use when the matched [UiModeType] is active.
     * @param finalQualifierResolver Optional override to resolve this specific screen match.
     * @param orientation Which orientation requirement applies.
     * @param inverter Inverter applied for this rule.
     * @param fontScale Whether to apply font scaling (accessibility settings) for this rule.
     */
    public fun screen(
        type: UiModeType,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): AutoSp {
        // Priority 2 means UI mode only, with no threshold. It sorts after all priority 1 entries,
        // so a mode-plus-size rule for the same mode wins whenever its threshold is met.
        val entry = CustomSpEntry(
            uiModeType = type, 
            dpQualifierEntry = null, 
            orientation = orientation, 
            customValue = customValue, 
            finalQualifierResolver = finalQualifierResolver, 
            priority = 2,
            inverter = inverter,
            fontScale = fontScale
        )
        return AutoSp(
            initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Overloaded screen method for a dimension threshold.
     *
     * @param customValue The sp value to use when the matched [DpQualifier] threshold is met.
     * @param finalQualifierResolver Optional override to resolve this specific screen match.
     * @param orientation Which orientation requirement applies.
     * @param inverter Inverter applied for this rule.
     * @param fontScale Whether to apply font scaling (accessibility settings) for this rule.
     */
    public fun screen(
        type: DpQualifier,
        value: Int,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): AutoSp {
        // Priority 3 means threshold only, under any UI mode. Any matching priority 1 or 2 rule is
        // tried before it.
        val entry = CustomSpEntry(
            uiModeType = null, 
            dpQualifierEntry = DpQualifierEntry(type, value), 
            orientation = orientation, 
            customValue = customValue, 
            finalQualifierResolver = finalQualifierResolver, 
            priority = 3,
            inverter = inverter,
            fontScale = fontScale
        )
        return AutoSp(
            initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Overloaded screen method for orientation matching only.
     *
     * @param customValue The sp value to use when the matched [Orientation] is active.
     * @param finalQualifierResolver Optional override to resolve this specific screen match.
     * @param inverter Inverter applied for this rule.
     * @param fontScale Whether to apply font scaling (accessibility settings) for this rule.
     */
    public fun screen(
        orientation: Orientation,
        customValue: Number,
        finalQualifierResolver: DpQualifier? = null,
        inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ): AutoSp {
        // Priority 4 means orientation only and is the last fallback before the base value. Passed
        // Orientation.DEFAULT, this entry matches every screen, so the base value is then never
        // used.
        val entry = CustomSpEntry(
            uiModeType = null, 
            dpQualifierEntry = null, 
            orientation = orientation, 
            customValue = customValue, 
            finalQualifierResolver = finalQualifierResolver, 
            priority = 4,
            inverter = inverter,
            fontScale = fontScale
        )
        return AutoSp(
            initialBaseValue, defaultFontScale, reorderEntries(entry), ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Generic internal resolver helper. Remembers the first matching custom entry
     * and resolves the sp value from it.
     */
    @Composable
    private fun resolve(qualifier: DpQualifier): TextUnit {
        val configuration = currentScreenConfiguration()
        val uiModeType = currentUiModeType
        
        // Any orientation value other than 2 or 1 makes both flags false. In that case LANDSCAPE
        // and PORTRAIT entries cannot match, and only entries with other orientations pass.
        val isLandscape = configuration.orientation == 2
        val isPortrait = configuration.orientation == 1
        
        val currentScreenWidthDp = configuration.screenWidthDp
        val currentScreenHeightDp = configuration.screenHeightDp
        // Long side over short side, so the ratio is at least 1 and the same in either rotation.
        // For example, 411 x 891 gives about 2.17 both ways. A zero or negative side falls back to
        // 1 instead of dividing by it.
        val aspectRatio = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            max(currentScreenWidthDp, currentScreenHeightDp) / min(currentScreenWidthDp, currentScreenHeightDp)
        } else {
            1f
        }

        // Stamp that invalidates the remembered entry when the screen state changes
        val entryStamp = scaledEntryRememberStamp(
            uiModeType.ordinal, 
            configuration, 
            aspectRatio, 
            ignoreMultiWindows
        )
        
        // Keyed on the entry list as well as the stamp, so a different builder chain reselects on
        // recomposition. The lambda reads configuration, uiModeType and the orientation flags.
        // Anything it reads must be reflected in one of these keys, or a stale entry is kept.
        val foundEntry = remember(entryStamp, sortedCustomEntries) {
            // firstOrNull relies on the order from reorderEntries. On an empty list the result is
            // null and the base value applies.
            sortedCustomEntries.firstOrNull { entry ->
                val dpEntry = entry.dpQualifierEntry
                // A null uiModeType on an entry means any UI mode.
                val modeMatched = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatched = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                // Priority is checked again here, not just which fields are present. Each entry
                // therefore matches only under the conditions of the builder that created it.
                if (dpEntry != null) {
                    val currentValue = getQualifierValue(dpEntry.type, configuration)
                    val threshold = dpEntry.value.toFloat()
                    // The comparison is inclusive: with a threshold of 800, a current value of
                    // exactly 800 matches. The Number threshold goes through toFloat, so a value
                    // such as 599.5 keeps its fraction.
                    val qualifierMatched = currentValue >= threshold
                    
                    (entry.priority == 1 && modeMatched && qualifierMatched && orientationMatched) ||
                    (entry.priority == 3 && qualifierMatched && orientationMatched)
                } else {
                    (entry.priority == 2 && modeMatched && orientationMatched) ||
                    (entry.priority == 4 && orientationMatched)
                }
            }
        }

        // With no match, the base value, the accessor's qualifier, defaultFontScale and
        // Inverter.DEFAULT are used together.
        val valueToUse = foundEntry?.customValue ?: initialBaseValue
        // A matched entry's finalQualifierResolver replaces the accessor's qualifier. For example,
        // assp can end up resolved against HEIGHT when the matched rule says so.
        val finalQualifier = foundEntry?.finalQualifierResolver ?: qualifier
        
        // If an entry matched, use its fontScale setting.
        // Otherwise, fall back to this instance's defaultFontScale.
        val finalFontScale = if (foundEntry != null) foundEntry.fontScale else defaultFontScale
        // The inverter comes only from the matched entry and is never set on the instance itself.
        val inverter = foundEntry?.inverter ?: Inverter.DEFAULT

        // ignoreMultiWindows is used twice: it feeds the remember stamp above and it is passed to
        // the scaling call here. Aspect-ratio scaling and the sensitivity K are passed through
        // unchanged.
        return toDynamicAutoSp(valueToUse, finalQualifier, finalFontScale, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Generic internal Raw PX resolver helper. Remembers the first matching custom entry
     * and resolves the pixel value from it.
     */
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        // Same matching and fallbacks as resolve; only the final conversion differs, returning a
        // raw Float in pixels. The four resolvers repeat this block, so a change to the matching
        // rules has to be made in all four.
        val configuration = currentScreenConfiguration()
        val uiModeType = currentUiModeType
        
        val isLandscape = configuration.orientation == 2
        val isPortrait = configuration.orientation == 1
        
        val currentScreenWidthDp = configuration.screenWidthDp
        val currentScreenHeightDp = configuration.screenHeightDp
        val aspectRatio = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            max(currentScreenWidthDp, currentScreenHeightDp) / min(currentScreenWidthDp, currentScreenHeightDp)
        } else {
            1f
        }

        // Stamp that invalidates the remembered entry when the screen state changes
        val entryStampPx = scaledEntryRememberStamp(
            uiModeType.ordinal, 
            configuration, 
            aspectRatio, 
            ignoreMultiWindows
        )
        
        // Same keys as in resolve. The entry list must stay a key so a rebuilt AutoSp reselects.
        val foundEntry = remember(entryStampPx, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpEntry = entry.dpQualifierEntry
                val modeMatched = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatched = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpEntry != null) {
                    val currentValue = getQualifierValue(dpEntry.type, configuration)
                    val threshold = dpEntry.value.toFloat()
                    val qualifierMatched = currentValue >= threshold
                    
                    (entry.priority == 1 && modeMatched && qualifierMatched && orientationMatched) ||
                    (entry.priority == 3 && qualifierMatched && orientationMatched)
                } else {
                    (entry.priority == 2 && modeMatched && orientationMatched) ||
                    (entry.priority == 4 && orientationMatched)
                }
            }
        }

        val valueToUse = foundEntry?.customValue ?: initialBaseValue
        val finalQualifier = foundEntry?.finalQualifierResolver ?: qualifier
        
        // The matched entry's fontScale wins over defaultFontScale, as in resolve.
        val finalFontScale = if (foundEntry != null) foundEntry.fontScale else defaultFontScale
        val inverter = foundEntry?.inverter ?: Inverter.DEFAULT

        return toDynamicAutoPx(valueToUse, finalQualifier, finalFontScale, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Generic internal resolver helper forcing fontScale to false. Remembers the first matching custom entry.
     */
    @Composable
    private fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        // Same matching as resolve, except that font scale is forced off. Both the matched entry's
        // fontScale and defaultFontScale are ignored.
        val configuration = currentScreenConfiguration()
        val uiModeType = currentUiModeType
        
        val isLandscape = configuration.orientation == 2
        val isPortrait = configuration.orientation == 1
        
        val currentScreenWidthDp = configuration.screenWidthDp
        val currentScreenHeightDp = configuration.screenHeightDp
        val aspectRatio = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            max(currentScreenWidthDp, currentScreenHeightDp) / min(currentScreenWidthDp, currentScreenHeightDp)
        } else {
            1f
        }

        // Stamp that invalidates the remembered entry when the screen state changes
        val entryStampNfs = scaledEntryRememberStamp(
            uiModeType.ordinal, 
            configuration, 
            aspectRatio, 
            ignoreMultiWindows
        )
        
        val foundEntry = remember(entryStampNfs, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpEntry = entry.dpQualifierEntry
                val modeMatched = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatched = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpEntry != null) {
                    val currentValue = getQualifierValue(dpEntry.type, configuration)
                    val threshold = dpEntry.value.toFloat()
                    val qualifierMatched = currentValue >= threshold
                    
                    (entry.priority == 1 && modeMatched && qualifierMatched && orientationMatched) ||
                    (entry.priority == 3 && qualifierMatched && orientationMatched)
                } else {
                    (entry.priority == 2 && modeMatched && orientationMatched) ||
                    (entry.priority == 4 && orientationMatched)
                }
            }
        }

        val valueToUse = foundEntry?.customValue ?: initialBaseValue
        val finalQualifier = foundEntry?.finalQualifierResolver ?: qualifier
        // No font-scale choice is read here, since the call below always passes false.
        val inverter = foundEntry?.inverter ?: Inverter.DEFAULT

        // The literal false overrides any fontScale set through screen(...).
        return toDynamicAutoSp(valueToUse, finalQualifier, false, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Generic internal Raw PX resolver helper forcing fontScale to false. Remembers the first matching custom entry.
     */
    @Composable
    private fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        // Pixel counterpart of resolveNoFontScale. It has the same matching and fallbacks, with
        // font scale forced off.
        val configuration = currentScreenConfiguration()
        val uiModeType = currentUiModeType
        
        val isLandscape = configuration.orientation == 2
        val isPortrait = configuration.orientation == 1
        
        val currentScreenWidthDp = configuration.screenWidthDp
        val currentScreenHeightDp = configuration.screenHeightDp
        val aspectRatio = if (currentScreenWidthDp > 0f && currentScreenHeightDp > 0f) {
            max(currentScreenWidthDp, currentScreenHeightDp) / min(currentScreenWidthDp, currentScreenHeightDp)
        } else {
            1f
        }

        // Stamp that invalidates the remembered entry when the screen state changes
        val entryStampNfsPx = scaledEntryRememberStamp(
            uiModeType.ordinal, 
            configuration, 
            aspectRatio, 
            ignoreMultiWindows
        )
        
        val foundEntry = remember(entryStampNfsPx, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val dpEntry = entry.dpQualifierEntry
                val modeMatched = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientationMatched = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }

                if (dpEntry != null) {
                    val currentValue = getQualifierValue(dpEntry.type, configuration)
                    val threshold = dpEntry.value.toFloat()
                    val qualifierMatched = currentValue >= threshold
                    
                    (entry.priority == 1 && modeMatched && qualifierMatched && orientationMatched) ||
                    (entry.priority == 3 && qualifierMatched && orientationMatched)
                } else {
                    (entry.priority == 2 && modeMatched && orientationMatched) ||
                    (entry.priority == 4 && orientationMatched)
                }
            }
        }

        val valueToUse = foundEntry?.customValue ?: initialBaseValue
        val finalQualifier = foundEntry?.finalQualifierResolver ?: qualifier
        val inverter = foundEntry?.inverter ?: Inverter.DEFAULT

        // The literal false overrides any entry's fontScale, as in resolveNoFontScale.
        return toDynamicAutoPx(valueToUse, finalQualifier, false, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Returns the final resolved [TextUnit] sp value based on the currently active screen dimensions
     * (specifically [DpQualifier.SMALL_WIDTH]).
     */
    public val assp: TextUnit @Composable @JvmName("getAssp") get() = resolve(DpQualifier.SMALL_WIDTH)
    
    /**
     * Returns the final resolved [TextUnit] sp value based on the currently active screen dimensions
     * (specifically [DpQualifier.HEIGHT]).
     */
    public val ahsp: TextUnit @Composable @JvmName("getAhsp") get() = resolve(DpQualifier.HEIGHT)

    /**
     * Returns the final resolved [TextUnit] sp value based on the currently active screen dimensions
     * (specifically [DpQualifier.WIDTH]).
     */
    public val awsp: TextUnit @Composable @JvmName("getAwsp") get() = resolve(DpQualifier.WIDTH)

    /**
     * Returns the final resolved [TextUnit] sp value based on [DpQualifier.SMALL_WIDTH].
     * Use this when you specifically want to force device font scale preferences OFF for
     * the value being fetched.
     */
    public val asem: TextUnit @Composable @JvmName("getAsem") get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)

    /**
     * Returns the final resolved [TextUnit] sp value based on [DpQualifier.HEIGHT].
     * Use this when you specifically want to force device font scale preferences OFF for
     * the value being fetched.
     */
    public val ahem: TextUnit @Composable @JvmName("getAhem") get() = resolveNoFontScale(DpQualifier.HEIGHT)

    /**
     * Returns the final resolved [TextUnit] sp value based on [DpQualifier.WIDTH].
     * Use this when you specifically want to force device font scale preferences OFF for
     * the value being fetched.
     */
    public val awem: TextUnit @Composable @JvmName("getAwem") get() = resolveNoFontScale(DpQualifier.WIDTH)

    /**
     * Returns the final resolved [Float] raw pixel value based on the currently active screen dimensions
     * (specifically [DpQualifier.SMALL_WIDTH]).
     */
    public val asspPx: Float @Composable @JvmName("getAsspPx") get() = resolvePx(DpQualifier.SMALL_WIDTH)

    /**
     * Returns the final resolved [Float] raw pixel value based on the currently active screen dimensions
     * (specifically [DpQualifier.HEIGHT]).
     */
    public val ahspPx: Float @Composable @JvmName("getAhspPx") get() = resolvePx(DpQualifier.HEIGHT)

    /**
     * Returns the final resolved [Float] raw pixel value based on the currently active screen dimensions
     * (specifically [DpQualifier.WIDTH]).
     */
    public val awspPx: Float @Composable @JvmName("getAwspPx") get() = resolvePx(DpQualifier.WIDTH)

    /**
     * Returns the final resolved [Float] raw pixel value based on [DpQualifier.SMALL_WIDTH].
     * Use this when you specifically want to force device font scale preferences OFF for
     * the value being fetched.
     */
    public val asemPx: Float @Composable @JvmName("getAsemPx") get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)

    /**
     * Returns the final resolved [Float] raw pixel value based on [DpQualifier.HEIGHT].
     * Use this when you specifically want to force device font scale preferences OFF for
     * the value being fetched.
     */
    public val ahemPx: Float @Composable @JvmName("getAhemPx") get() = resolveNoFontScalePx(DpQualifier.HEIGHT)

    /**
     * Returns the final resolved [Float] raw pixel value based on [DpQualifier.WIDTH].
     * Use this when you specifically want to force device font scale preferences OFF for
     * the value being fetched.
     */
    public val awemPx: Float @Composable @JvmName("getAwemPx") get() = resolveNoFontScalePx(DpQualifier.WIDTH)
}
