/*
 * Listener for selection surface events; implementers must handle every callback except
 * onRectChanged, which does nothing by default.
 */
package talnolor

interface SurfaceCallback {

    fun onTouchDown(new_selection: Selection?, event: SelectionEvent, target: SelectionTarget, via: SelectionChange.Source)

    fun onSelectionChanged(old_selection: Selection?, new_selection: Selection?)

    fun onClear()

    fun onStart()

    fun onStop()

    fun onRectChanged(rect: Bounds) {}
}
