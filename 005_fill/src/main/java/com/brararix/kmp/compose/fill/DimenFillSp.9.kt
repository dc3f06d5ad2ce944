package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.DimenMetrics
import com.brararix.kmp.core.MetricsScopeHolder
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.currentScreenConfiguration
import com.brararix.kmp.core.layoutRememberStamp
import com.brararix.kmp.core.localBraraRixContext
import com.brararix.kmp.core.rememberDimenSp
import com.brararix.kmp.core.spRememberStamp
import kotlin.concurrent.atomics.fetchAndIncrement

@Composable
public fun Number.toDynamicFillSp(qualifier: DpQualifier, fontScale: Boolean, inverter: Inverter = Inverter.DEFAULT, ignoreMultiWindows: Boolean = false, applyAspectRatio: Boolean = false, customSensitivityK: Float? = null): TextUnit {
    val configuration = currentScreenConfiguration()
    val androidContext = localBraraRixContext()
    val density = LocalDensity.current
    val baseValue = this.toFloat()
    // Orientation value 2 means landscape
    val isLandscape = configuration.orientation == 2

    // `fontScale` enters the key through the value type, so scaled and unscaled results never
    // share an entry.
    val cacheKey = DimenCache.buildKey(
        baseValue = baseValue,
        isLandscape = isLandscape,
        ignoreMW = ignoreMultiWindows,
        calcType = DimenCache.CalcType.FILL,
        qualifier = qualifier,
        inverter = inverter,
        applyAspectRatio = applyAspectRatio,
        valueType = if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE,
        customSensitivityK = customSensitivityK,
    )
    val spStamp = spRememberStamp(layoutRememberStamp(configuration), density)
    return rememberFillSp(cacheKey, spStamp, androidContext, density, baseValue, configuration, qualifier, inverter, fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
}

/**
 * Calculate fill-based sp value for Compose context.
 *
 * @param baseValue The base value in sp units
 * @param qualifier The DpQualifier type determining which scale factor to use
 * @param inverter The Inverter to control scaling direction for this operation
 * @param ignoreMultiWindows When true, keep scaling in multi-window contexts
 * @param applyAspectRatio When true, apply scaling based on screen aspect ratio
 * @param customSensitivityK Optional custom sensitivity for the aspect-ratio adjustment
 * @param configuration The [ScreenConfiguration] from Compose context providing screen dimensions
 * @return Scaled value in sp units based on screen dimensions
 */
fun calculateFillSpValueCompose(
    baseValue: Float,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    configuration: ScreenConfiguration,
): Float = calculateFillDpCompose(baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)

/**
 * Cached sp resolution: looks up [cacheKey] in the partition of the current metrics, computes and
 * stores the value on a miss, and returns it as sp through [rememberDimenSp].
 */
@Composable
internal fun rememberFillSp(
    cacheKey: Long,
    spStamp: Long,
    androidContext: BraraRixContext?,
    density: Density,
    baseValue: Float,
    configuration: ScreenConfiguration,
    qualifier: DpQualifier,
    inverter: Inverter,
    fontScale: Boolean,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    match: Boolean = true,
    passthrough: TextUnit = TextUnit.Unspecified,
): TextUnit = rememberDimenSp(cacheKey, spStamp, match, passthrough) {
    run {
        val textUnit: TextUnit

        // Computes the value with the given metrics set as the current scope
        val compute: (DimenMetrics) -> Float = { metrics ->
            val previous = MetricsScopeHolder.current
            if (previous === metrics) {
                val scaleFactor = calculateFillSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                // Without font scaling the value is divided by the font scale so that `.sp`
                // cancels it out: 16 at fontScale 1.5 gives 10.67 sp, which renders as 16.
                if (fontScale) scaleFactor else (scaleFactor / density.fontScale)
            } else {
                // The previous scope is restored in `finally`, so an exception from the
                // calculation cannot leave these metrics installed for later callers.
                MetricsScopeHolder.current = metrics
                try {
                    val scaleFactor = calculateFillSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                    if (fontScale) scaleFactor else (scaleFactor / density.fontScale)
                } finally {
                    MetricsScopeHolder.current = previous
                }
            }
        }

        // Resolve the metrics that select this context's cache partition.
        val storedMetrics = if (androidContext != null) {
            DimenCache.metricsFor(androidContext)
        } else {
            // Without a context, the current metrics scope is used before the shared fallback
            // metrics.
            DimenCache.metricsScope ?: DimenCache.fallbackMetrics.get()
        }

        // A disabled cache, a custom sensitivity or a key flagged for bypass is computed directly
        // and nothing is written to the partition.
        val scaleFactorValue: Float = if (!DimenCache.isEnabled.get() || DimenCache.hasCustomSensitivityKey(cacheKey) || DimenCache.shouldBypassCache(cacheKey)) {
            compute(storedMetrics)
        } else {
            val fast = DimenCache.fastPartitionSlot.get()
            // The fast slot is reused only for the identical metrics instance and a real
            // partition; otherwise the partition is looked up and the slot refreshed.
            val partition = if (fast.partition !== DimenCache.EMPTY_PARTITION && fast.metrics === storedMetrics) {
                fast.partition
            } else {
                DimenCache.cacheFor(storedMetrics).also { DimenCache.fastPartitionSlot.set(DimenCache.FastPartitionSlot(storedMetrics, it)) }
            }
            val slotIdx = DimenCache.slotFor(cacheKey)
            val seen = partition.entries[slotIdx]
            // A slot holds one entry, and different keys can map to the same slot, so a hit needs
            // both a non-empty slot and an equal key; anything else is a miss that recomputes and
            // overwrites.
            if (seen.valueBits != DimenCache.EMPTY_ENTRY.valueBits && seen.key == cacheKey) {
                if (DimenCache.diagnosticsEnabled.get()) DimenCache.hitCount.fetchAndIncrement()
                Float.fromBits(seen.valueBits)
            } else {
                if (DimenCache.diagnosticsEnabled.get()) DimenCache.missCount.fetchAndIncrement()
                val calculatedValue = compute(storedMetrics)
                // NaN and infinite results are returned but never stored, so the next call
                // recomputes them instead of reading them back.
                if (!calculatedValue.isFinite()) {
                    calculatedValue
                } else {
                    // Only overwriting an occupied slot counts as an eviction; filling an empty
                    // slot does not.
                    if (DimenCache.diagnosticsEnabled.get() && seen.valueBits != DimenCache.EMPTY_ENTRY.valueBits) {
                        DimenCache.evictionCount.fetchAndIncrement()
                    }
                    // Entry carries only the 64-bit key + the computed float; scope is the partition.
                    partition.entries[slotIdx] = DimenCache.CacheEntry(cacheKey, calculatedValue.toRawBits())
                    calculatedValue
                }
            }
        }

        textUnit = scaleFactorValue.sp
        textUnit
    }
}
