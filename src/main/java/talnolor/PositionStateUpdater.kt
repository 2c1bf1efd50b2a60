/*
 * On each call, stores the position of the given coordinates into the state as a PackedOffset.
 */
package talnolor

public class PositionStateUpdater(val state: MutableValueState<PackedOffset>) : (NodeCoordinates) -> Unit {
    override fun invoke(coordinates: NodeCoordinates) {
        val new: PackedOffset = PackedOffset(CoordinateUtils.positionOf(coordinates))
        state.value = new
    }
}
