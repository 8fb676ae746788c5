/*
 * Keeps released objects in a fixed-size array used as a stack: release and releaseUnique push at
 * index size, and acquire pops the last one pushed. Nothing is synchronized, so callers on several
 * threads must guard it themselves.
 */
package unnamed

/**
 * Unsynchronized object pool with a fixed maximum size.
 * @param T the object type
 */
open class ObjectPool<T : Any> : Any {
    val pool: Array<T?>
    var size = 0

    val mode: Int

    constructor(maxPoolSize: Int) {
        mode = 0
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        pool = arrayOfNulls<Any>(maxPoolSize) as Array<T?>
    }

    constructor() {
        mode = 1
        pool = arrayOfNulls<Any>(256) as Array<T?>
    }

    open fun acquire(): T? {
        when (mode) {
            // Both branches pop the same way: with size 3, slot 2 is returned and cleared, and
            // size becomes 2.
            0 -> return if (size > 0) {
                val index = size - 1
                val instance = pool[index] as T
                pool[index] = null
                --size
                instance
            } else {
                null
            }
            else -> return if (size > 0) {
                val index = size - 1
                val instance: T? = pool[index]
                pool[index] = null
                size = index
                instance
            } else {
                null
            }
        }
    }

    open fun release(instance: T) {
        // When all slots are taken the instance is silently dropped, while releaseUnique reports
        // false instead.
        if (size < pool.size) {
            pool[size] = (instance)
            ++size
        }
    }

    /**
     * Scans only the filled slots 0 until size, by identity, so an equal but distinct object is
     * still accepted.
     */
    open fun releaseUnique(instance: T): Boolean {
        for (i in 0 until size) {
            if (pool[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }

        if (size < pool.size) {
            pool[size] = instance
            ++size
            return true
        }

        return false
    }
}
