/*
 * Lists the axis swaps that DimenCalculationPlumbing.effectiveQualifier applies; every entry but
 * DEFAULT switches only in the orientation its name gives.
 */
package com.brararix.kmp.common

/**
 * Swaps the qualifier's axis for another while the screen is in the named orientation:
 * `A_TO_B` reads B in place of A, where P is portrait, L landscape, SW the smallest width,
 * H the height and W the width. The ordinal fills a 4-bit cache key field.
 */
enum class Inverter {
    DEFAULT,
    SW_TO_PH,
    SW_TO_LH,
    SW_TO_PW,
    SW_TO_LW,
    PH_TO_LW,
    LH_TO_PW,
    PW_TO_LH,
    LW_TO_PH,
}
