package o

/** A generated sequence: [j] gives the first item, [k] the item after the one given; null ends it. */
interface a_2<T : Any> {
    fun j(): T?

    fun k(item: T): T?
}
