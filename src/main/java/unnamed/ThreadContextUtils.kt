package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

object ThreadContextUtils {
    @JvmField
    val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS", 0)

    // Counts the thread context elements of a context, or returns the only one
    @JvmField
    val countAll = { countOrElement: Any?, element: CoroutineContext.Element ->
        if (element is ThreadContextElement<*>) {
            val count = countOrElement as? Int ?: 1
            // The first element is kept as itself, and a second one turns the result into the
            // count 2.
            if (count == 0) element else count + 1
        } else {
            countOrElement
        }
    }

    // Finds the first thread context element of a context
    @JvmField
    val findOne = { found: ThreadContextElement<*>?, element: CoroutineContext.Element ->
        found ?: element as? ThreadContextElement<*>
    }

    // Updates each thread context element and records its previous state
    @JvmField
    val updateState = { state: ThreadState, element: CoroutineContext.Element ->
        if (element is ThreadContextElement<*>) {
            state.append(element, element.updateThreadContext(state.context))
        }
        state
    }

    @JvmStatic
    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
        // Nothing was updated, so there is nothing to restore.
        if (oldState === NO_THREAD_ELEMENTS) return
        // A single element returned its old state directly, so it is found again in the context.
        if (oldState !is ThreadState) {
            val element = context.fold(null, findOne) as ThreadContextElement<Any?>
            element.restoreThreadContext(context, oldState)
            return
        }
        // Restore in the reverse order of the updates
        for (index in oldState.elements.indices.reversed()) {
            oldState.elements[index]!!.restoreThreadContext(context, oldState.values[index])
        }
    }

    @JvmStatic
    fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
        // Without a precomputed value, the fold gives 0, the only element, or a count of two or
        // more.
        val count = countOrElement ?: context.fold(0, countAll)!!
        if (count == 0) return NO_THREAD_ELEMENTS
        if (count !is Int) {
            return (count as ThreadContextElement<Any?>).updateThreadContext(context)
        }
        // With several elements, their previous states are collected in a ThreadState sized by the
        // count.
        return context.fold(ThreadState(context, count), updateState)
    }
}

// A named marker object.
class Symbol(@JvmField val symbol: String, @JvmField val id: Int) {
    override fun toString() = "<$symbol>"
}

// The previous states of several thread context elements, in update order.
class ThreadState(@JvmField val context: CoroutineContext, n: Int) {
    @JvmField
    val values = arrayOfNulls<Any?>(n)
    @JvmField
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)
    private var index = 0

    fun append(element: ThreadContextElement<*>, value: Any?) {
        values[index] = value
        @Suppress("UNCHECKED_CAST")
        elements[index++] = element as ThreadContextElement<Any?>
    }
}
