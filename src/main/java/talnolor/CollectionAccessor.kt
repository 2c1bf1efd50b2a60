/*
 * Backs d80's d() and c() extensions with the collection's size and iterator.
 */
package talnolor

abstract class CollectionAccessor<E, C : Collection<E>, B>(element: mr4<E>) : d80<E, C, B>(element) {

    override fun C.d(): Int = size

    override fun C.c(): Iterator<E> = iterator()
}
