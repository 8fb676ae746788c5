package unnamed

import javax.mail.MessagingException

class GeneratorIterator(private val source: GeneratorSequence) : Iterator<Any?> {

    private var current: Any? = null
    // -2: initial value not computed yet, -1: next value not computed yet, 0: finished, 1: value ready
    private var state = -2

    private fun computeNext() {
        // The first call reads the initial value, and later calls derive the next value from the
        // last one.
        current = when {
            state == -2 -> (source.getInitialValue as GeneratorInitial).value as MessagingException?
            else -> (source.getNextValue as (Any) -> Any?).invoke(current!!)
        }
        // A null value ends the sequence, so null is never returned.
        state = if (current == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) computeNext()
        return state == 1
    }

    override fun next(): Any? {
        if (state < 0) computeNext()
        if (state == 0) throw NoSuchElementException()
        val result = current as Any
        state = -1
        return result
    }
}

// The sequence whose iterator this is: its seed holder and its next-value function.
class GeneratorSequence(val getInitialValue: Any, val getNextValue: Any)

// Holds the seed value of a GeneratorSequence.
class GeneratorInitial(val value: Any?)
