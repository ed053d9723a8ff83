package app.sequences

/** A generated sequence: [initialValue] gives the first item, [nextValue] the item after the one given; null ends it. */
interface GeneratedSequence<T : Any> {
    fun initialValue(): T?

    fun nextValue(item: T): T?
}
