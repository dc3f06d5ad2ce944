package com.brararix.kmp.common

/** A size threshold: the rule applies once the [type] dimension reaches [value] dp. */
data class DpQualifierEntry(val type: DpQualifier, val value: Number)
