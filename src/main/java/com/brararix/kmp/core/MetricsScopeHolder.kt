/*
 * Keeps one pinned metrics snapshot per thread, which isMultiWindowConstrained falls back to when
 * no context is given.
 */
package com.brararix.kmp.core

/** The metrics pinned for the running computation on this thread, or null outside one. */
object MetricsScopeHolder {
    private val scope = ThreadLocal<DimenMetrics?>()

    var current: DimenMetrics?
        get() = scope.get()
        set(value) = scope.set(value)
}
