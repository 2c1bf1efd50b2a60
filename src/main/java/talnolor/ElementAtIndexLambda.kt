/*
 * Function object that returns the element at one fixed index of an IndexedSource.
 */
package talnolor

class ElementAtIndexLambda(val index: Int) : (IndexedSource) -> Any? {
    override fun invoke(it: IndexedSource): Any? = it.elementAt(index)
}
