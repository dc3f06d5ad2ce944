package com.brararix.kmp.core

/**
 * Returns the natural log of [normalizedAr].
 * Returns 0 for invalid input (`<= 0`, NaN, Inf)
 * so the caller can fold the result into a default-1.0 scale without
 * branching at the call site.
 */
internal fun fastLn(normalizedAr: Float): Float = AspectRatioLookup.lookup(normalizedAr) ?: 0f
