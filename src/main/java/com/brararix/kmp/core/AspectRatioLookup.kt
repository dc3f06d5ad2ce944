package com.brararix.kmp.core

import kotlin.math.ln

/**
 * Natural log lookup for aspect ratio scaling.
 * Returns `null` for non-finite or non-positive input.
 *
 * Kept as a separate object so test code can call it directly.
 */
internal object AspectRatioLookup {

    fun lookup(normalizedAr: Float): Float? {
        // The natural log is undefined or non-finite for zero, negatives, NaN and infinities, so
        // these return null.
        if (!normalizedAr.isFinite() || normalizedAr <= 0f) return null
        return ln(normalizedAr)
    }
}

/**
 * Returns the natural log of [normalizedAr].
 * Returns 0 for invalid input (`<= 0`, NaN, Inf)
 * so the caller can fold the result into a default-1.0 scale without
 * branching at the call site.
 */
internal fun fastLn(normalizedAr: Float): Float = AspectRatioLookup.lookup(normalizedAr) ?: 0f
