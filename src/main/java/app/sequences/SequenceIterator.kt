package app.sequences

import java.util.NoSuchElementException

/**
 * مكرّر كسول لتسلسل مُولَّد: العنصر الأول من [sequence].initialValue وكل عنصر تالٍ من
 * [sequence].nextValue، والقيمة null تُنهي التسلسل.
 */
class SequenceIterator<T : Any>(private val sequence: GeneratedSequence<T>) : Iterator<T> {
    private var nextState = -2  // -2: لم يُحسب الأول، -1: سُلِّم العنصر، 0: انتهى، 1: يوجد عنصر
    private var nextItem: T? = null

    private fun computeNext() {
        // Only the first call uses initialValue(); later calls pass the previous item to nextValue, which is non-null
        // because state 1 came first.
        nextItem = if (nextState == -2) sequence.initialValue() else sequence.nextValue(nextItem!!)
        nextState = if (nextItem == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        // Computes at most once per item, so repeated hasNext calls never skip elements.
        if (nextState < 0) computeNext()
        return nextState == 1
    }

    override fun next(): T {
        if (nextState < 0) computeNext()
        if (nextState == 0) throw NoSuchElementException()
        val result = nextItem as T
        nextState = -1
        return result
    }
}
