package talnolor

import android.content.Context

import androidx.lifecycle.LiveData

import de.talnolor.android.R
import de.talnolor.data.history.SmartLocation
import de.talnolor.maps.LocationParamsType
import de.talnolor.maps.data.MapConfiguration
import de.talnolor.maps.data.MapData
import de.talnolor.utils.livedata.multiMapLiveData

/**
 * Provides the mapData that contains the locations of all the favorites.
 */
class FavoriteLocationsProvider(
    context: Context,
    config: MapConfiguration,
    currentBoundingBox: LiveMapData<BoundingBox?>
) :
    LocationProvider<SmartLocation, MapData>() {

    /**
     * Favorite locations are recombined with the current bounding box through LocationMapper.
     */
    private val favoriteLocations: LiveData<List<SmartLocation>> = lg2.b(ol7(FavoriteLocationsFlow(config, context, null)), 0L, 3)
        .multiMapLiveData(currentBoundingBox, LocationMapper)

    /**
     * Favorite locations stay enabled when either favorites or take-me-there display is
     * configured.
     */
    private val showFavoriteLocations = config.showFavorites || config.showTakeMeThere

    override val isFavoritesEnabled: Boolean
        get() = showFavoriteLocations

    override fun getFavoriteLocations(): LiveData<List<SmartLocation>> {
        return favoriteLocations
    }

    override suspend fun toMapData(favorite: SmartLocation, context: Context): MapData {
        val model = MapData.fromLocation(
            context,
            favorite,
            LocationParamsType.FAVORITE
        )
        for (params in model.locations) {
            params.iconPriority = 2000
            // Lifts each marker just above its style's z-index, or above 0 with no style: a
            // z-index of 5 becomes 5.001, so it sorts just over markers of the same style.
            params.zIndexOffset = (params.location.markerStyle?.zIndex ?: 0) + 1e-3f
            params.title = context.getString(
                R.string.haf_map_favorite_marker_description,
                params.location.name
            )
        }
        return model
    }
}
