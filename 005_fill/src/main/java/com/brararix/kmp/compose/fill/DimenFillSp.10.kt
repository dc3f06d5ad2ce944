package com.brararix.kmp.compose.fill

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.DimenMetrics
import com.brararix.kmp.core.MetricsScopeHolder
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.rememberDimenSpPx
import kotlin.concurrent.atomics.ExperimentalAtomicApi
import kotlin.concurrent.atomics.fetchAndIncrement

// Resolves a fill-sp value to pixels through the DimenCache. The computation is remembered
// as a lambda and handed to rememberDimenSpPx together with the cache key and stamp.
@OptIn(ExperimentalAtomicApi::class)
@Composable
fun rememberFillSpPx(
    cacheKey: Long,
    flsspPxStamp: Long,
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
    passthrough: Float = Float.NaN,
): Float {
    val compute: () -> Float = remember(
        cacheKey, androidContext, baseValue, qualifier, inverter, ignoreMultiWindows,
        applyAspectRatio, customSensitivityK, configuration, fontScale, density
    ) {
        {
            // Context-specific metrics win; otherwise the active scope is used, then the fallback.
            val liveDensity: DimenMetrics = if (androidContext != null) {
                DimenCache.metricsFor(androidContext)
            } else {
                DimenCache.metricsScope ?: DimenCache.fallbackMetrics.get()
            }

            val scaledPx: () -> Float = {
                val scaledVal = calculateFillSpValueCompose(
                    baseValue, qualifier, inverter, ignoreMultiWindows,
                    applyAspectRatio, customSensitivityK, configuration
                )
                // Without font scaling the system font scale is divided out again
                val spValue = if (fontScale) scaledVal.sp else (scaledVal / density.fontScale).sp
                with(density) { spValue.toPx() }
            }

            // Runs the computation with liveDensity as the current metrics scope
            val computeInScope: () -> Float = {
                val previous = MetricsScopeHolder.current
                if (previous === liveDensity) {
                    // When liveDensity is already current, no swap is needed.
                    scaledPx()
                } else {
                    MetricsScopeHolder.current = liveDensity
                    try {
                        scaledPx()
                    } finally {
                        // The previous scope is restored even if the computation throws, so nested
                        // callers keep their metrics.
                        MetricsScopeHolder.current = previous
                    }
                }
            }

            // Keys with a custom sensitivity or marked for bypass are computed on every call and
            // never stored.
            if (
                DimenCache.isEnabled.get() &&
                !DimenCache.hasCustomSensitivityKey(cacheKey) &&
                !DimenCache.shouldBypassCache(cacheKey)
            ) {
                var cacheRef = DimenCache.fastPartitionSlot.get()
                // The fast slot is reused only when it holds a real partition for this exact
                // metrics instance; otherwise the partition is looked up and republished.
                if (
                    cacheRef.partition === DimenCache.EMPTY_PARTITION ||
                    cacheRef.metrics !== liveDensity
                ) {
                    val newCache = DimenCache.cacheFor(liveDensity)
                    cacheRef = DimenCache.FastPartitionSlot(liveDensity, newCache)
                    DimenCache.fastPartitionSlot.set(cacheRef)
                }
                val cache = cacheRef.partition
                val slot = DimenCache.slotFor(cacheKey)
                val cached = cache.entries.get(slot)

                // An empty slot is recognised by its value bits. The key check rejects an entry
                // left in this slot by a different key.
                if (
                    cached.valueBits != DimenCache.EMPTY_ENTRY.valueBits &&
                    cached.key == cacheKey
                ) {
                    if (DimenCache.diagnosticsEnabled.get()) {
                        DimenCache.hitCount.fetchAndIncrement()
                    }
                    // Values are stored as raw bits, so a hit returns exactly the float that was
                    // computed.
                    Float.fromBits(cached.valueBits)
                } else {
                    if (DimenCache.diagnosticsEnabled.get()) {
                        DimenCache.missCount.fetchAndIncrement()
                    }

                    val newValue = computeInScope()

                    if (!newValue.isFinite()) {
                        // Non-finite results are returned but not cached
                        newValue
                    } else {
                        // Evictions are counted only when a non-empty entry is overwritten, not
                        // when an empty slot is filled.
                        if (
                            DimenCache.diagnosticsEnabled.get() &&
                            cached.valueBits != DimenCache.EMPTY_ENTRY.valueBits
                        ) {
                            DimenCache.evictionCount.fetchAndIncrement()
                        }
                        // A new entry replaces whatever occupied the slot, whatever its key.
                        cache.entries.set(
                            slot,
                            DimenCache.CacheEntry(
                                key = cacheKey,
                                valueBits = newValue.toRawBits()
                            )
                        )
                        newValue
                    }
                }
            } else {
                computeInScope()
            }
        }
    }
    return rememberDimenSpPx(cacheKey, flsspPxStamp, match, passthrough, compute)
}
