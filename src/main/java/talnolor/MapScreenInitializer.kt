/*
 * Function callback that takes a MapScreenFragment and writes the encoded map state plus one
 * connection entry into the arguments bundle that fragment already has.
 */
package talnolor

public class MapScreenInitializer(
    private val mapState: ConnectionDetailsScreen2,
    private val callback: Connection
) : Function1<Any,Unit>{
    override fun invoke(mapScreen: Any) {
        // A non-fragment argument makes this cast throw ClassCastException.
        mapScreen as MapScreenFragment

        val args = mapScreen.requireArguments()
        MapScreenFragment.Args.put(
            args,
            MapStateCodec.encode(mapState),
            listOf(MapContent.ConnectionEntry(callback))
        )
    }
}
