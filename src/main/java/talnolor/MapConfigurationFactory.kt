package talnolor

import android.content.Context

import de.talnolor.android.R
import de.talnolor.data.MapConfigs
import de.talnolor.data.ProductFilter
import de.talnolor.maps.data.MapConfiguration

import java.io.IOException

import kotlinx.coroutines.flow.first
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

/**
 * Object reading the map configurations from our resources.
 *
 * When adding a new map configuration make sure to add its resource ID to [MapConfigurationFactory.mapConfigResIds].
 */
object MapConfigurationFactory {

    /**
     * This map holds the map configurations created so far, by key.
     */
    private val configCache = HashMap<String, MapConfiguration>()

    /**
     * This list holds the resources of the map configurations that are read for every created configuration.
     */
    private val mapConfigResIds = arrayOf(
        R.raw.haf_map_config,
        R.raw.haf_map_preview_config,
        R.raw.haf_map_picker_config,
        R.raw.haf_map_planner_config
    ).asList()

    /**
     * Filled on first use by findHciMapping and reused for every later configuration.
     */
    private var hciMapping: HciMapping? = null

    /**
     * Checks whether a map configuration with the given key can be created from the default map config resource.
     */
    @JvmStatic
    fun isValidMapConfig(context: Context, key: String): Boolean {
        // Only the default resource is checked, without stored map configs, HCI mapping or product
        // filters; an invalid key is signalled by MapConfigException from the constructor.
        return try {
            DefaultMapConfiguration(context, key, listOf(R.raw.haf_map_config), null, null, emptyList())
            true
        } catch (ex: MapConfigException) {
            false
        }
    }

    /**
     * Returns the MapConfiguration with the given key.
     * If no MapConfiguration with the given key has been created yet, a new one is created and cached.
     *
     * @param context the application context
     * @param key the key to identify the MapConfiguration
     */
    @JvmStatic
    suspend fun create(context: Context, key: String): MapConfiguration {
        // The first call for a key builds and stores the configuration; later calls with that key
        // return the stored instance.
        return configCache[key] ?: createDefault(context, key).also {
            configCache[key] = it
        }
    }

    /**
     * Create a fresh config.
     *
     * @param context the application's context
     * @param key the key identifying the MapConfiguration
     */
    private suspend fun createDefault(context: Context, key: String): DefaultMapConfiguration {
        // May be null when the file is missing or unreadable; the configuration is then built
        // without it.
        val mapConfigs = getMapConfigs(context)
        val hciMapping = findHciMapping(context)

        // Suspends until the filter flow emits its first value.
        val productFilters: List<ProductFilter> = ProductFilterProvider.filters.first()

        return DefaultMapConfiguration(context, key, mapConfigResIds, mapConfigs, hciMapping, productFilters)
    }

    /**
     * Reads the map configs from the app's files once.
     * @return the map configs, or null if the file is missing or can't be read
     */
    @OptIn(ExperimentalSerializationApi::class)
    private fun getMapConfigs(context: Context): MapConfigs? {
        // Locks on the interned string literal, so concurrent first calls read the file only once.
        synchronized("map_config.json") {
            // The loaded flag stops a failed read, which leaves null, from being retried on every
            // call.
            if (MapConfigsStore.mapConfigs == null && !MapConfigsStore.loaded) {
                MapConfigsStore.mapConfigs = try {
                    context.openFileInput("map_config.json").use {
                        Json.decodeFromStream(
                            MapConfigs.serializer().nullable,
                            it
                        )
                    }
                } catch (e: IOException) {
                    // A missing file surfaces as FileNotFoundException, a subclass of IOException.
                    null
                } catch (e: IllegalArgumentException) {
                    // kotlinx.serialization reports malformed JSON with SerializationException, a
                    // subclass of IllegalArgumentException.
                    null
                }
                MapConfigsStore.loaded = true
            }
            return MapConfigsStore.mapConfigs
        }
    }

    /*
     * Reads the HCI mapping for the maps from the resources, once.
     * @return the HCI mapping
     */
    @OptIn(ExperimentalSerializationApi::class)
    private fun findHciMapping(context: Context): HciMapping {
        // The stream is closed by use even if decoding throws; a decoding error is not caught here
        // and reaches the caller.
        return hciMapping ?: context.resources.openRawResource(R.raw.haf_map_hci_mapping).use {
            Json.decodeFromStream(
                HciMapping.serializer(), it
            )
        }.also {
            hciMapping = it
        }
    }

}
