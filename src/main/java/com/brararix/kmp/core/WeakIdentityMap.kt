/*
 * Maps objects by identity without keeping them alive. Keys are weak references registered with a
 * queue, and every read or write first drops entries whose key was collected.
 */
package com.brararix.kmp.core

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/** A map keyed by identity that lets its keys be collected; callers guard it with a lock. */
internal class WeakIdentityMap<K : Any, V : Any> {
    private val queue = ReferenceQueue<K>()
    private val entries = HashMap<IdentityKey<K>, V>()

    private class IdentityKey<K : Any>(key: K, queue: ReferenceQueue<K>?) : WeakReference<K>(key, queue) {
        private val hash = System.identityHashCode(key)

        override fun hashCode(): Int = hash

        // Once cleared, a key equals only itself, which is how purge still finds it by its stored
        // hash.
        override fun equals(other: Any?): Boolean =
            other === this || (other is IdentityKey<*> && get().let { it != null && it === other.get() })
    }

    operator fun get(key: K): V? {
        purge()
        // A probe key with no queue, so it is never enqueued.
        return entries[IdentityKey(key, null)]
    }

    operator fun set(key: K, value: V) {
        purge()
        entries[IdentityKey(key, queue)] = value
    }

    private fun purge() {
        while (true) entries.remove(queue.poll() ?: return)
    }
}

internal fun <K : Any, V : Any> weakIdentityMap(): WeakIdentityMap<K, V> = WeakIdentityMap()
