package com.brararix.kmp.common

import com.brararix.kmp.core.ScreenConfiguration

/**
 * Screen dimension a value is scaled against or a threshold is tested on. Exactly three entries:
 * the ordinal fills a 2-bit cache key field.
 */
enum class DpQualifier {
    /** Smallest screen width (`sw`). */
    SMALL_WIDTH,

    /** Available screen height (`h`). */
    HEIGHT,

    /** Available screen width (`w`). */
    WIDTH;

    /** This dimension of [configuration] in dp. */
    fun getQualifierValue(configuration: ScreenConfiguration): Float =
        com.brararix.kmp.code.getQualifierValue(this, configuration)
}
