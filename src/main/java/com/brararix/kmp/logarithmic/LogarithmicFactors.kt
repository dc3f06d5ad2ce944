package com.brararix.kmp.logarithmic

import com.brararix.kmp.core.DimenCache

/**
 * Bridge between logarithmic dimension APIs and [DimenCache].
 */
object LogarithmicFactors {
    /** Logarithmic scale for the current metrics (see [DimenCache]). */
    val scale: Float get() = DimenCache.currentMetrics.logarithmicScale
}
