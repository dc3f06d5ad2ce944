@file:JvmName("DimenDensityKt")

package com.brararix.kmp.code.density

/**
 * Calling .densityScaledDp() on a Float or Number returns its [DimenDensity] representation.
 * Chain [DimenDensity.screen] to apply density sets per configuration.
 *
 * @receiver The [Number] (Double, Int, etc.) value.
 * @return The [DimenDensity] representation of the receiver.
 *
 * @see DimenDensity
 */
public fun Float.densityScaledDp(): DimenDensity = DimenDensity(this)

/**
 * The value goes through toFloat(), so a Double or Long outside Float precision is rounded.
 */
public fun Number.densityScaledDp(): DimenDensity = this.toFloat().densityScaledDp()
