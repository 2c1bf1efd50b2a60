/*
 * Keeps process-wide configuration state in a singleton and writes event groups and product
 * filters as JSON to app-private files. saveEventGroups first posts the new value to
 * eventGroupsLiveData and then writes the file, while saveProductFilters only writes its file.
 * Both writers lock on their file-name constant, ignore I/O and serialization failures, and
 * rethrow every other exception. The init block runs once, on first access to the object, and may
 * preset productFilters before any caller reads it.
 */
package talnolor

import android.content.Context
import de.talnolor.data.MapConfigs
import de.talnolor.data.ProductFilter
import de.talnolor.data.request.connection.groups.ConnectionGroupConfigurations
import de.talnolor.data.rss.RssChannel
import java.io.IOException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.serialization.SerialName
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToStream

object ConfigStore {
    private const val EVENT_GROUPS_FILE = "event_groups.json"
    private const val PRODUCT_FILTER_CONFIG_FILE = "product_filter_config.json"

    @JvmField
    val cache = HashMap<String, Any?>()

    /**
     * Unlike cache, this map keeps entries in insertion order.
     */
    @JvmField
    val orderedCache = LinkedHashMap<String, Any?>()

    val eventGroupsLiveData = LiveMapData<EventGroups?>()

    val rssChannelsLiveData = LiveMapData<RssChannels?>(null)

    var mapConfigs: MapConfigs? = null
    var productFilters: List<ProductFilter>? = null
    var productFiltersLoaded = false
    var connectionGroupConfigurations: ConnectionGroupConfigurations? = null
    var rssChannels: List<RssChannel>? = null

    /**
     * With replay 1, a new collector gets the last emitted value at once, and DROP_OLDEST means an
     * emit never suspends, because a full buffer discards its oldest entry.
     */
    private val eventFlow = MutableSharedFlow<EventGroups?>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Read-only view, so only this object can emit into eventFlow.
     */
    val sharedEventFlow: SharedFlow<EventGroups?> = eventFlow
    val stateFlow = MutableStateFlow<RssChannels?>(null)

    init {
        val appConfig = AppConfig.getInstance()
        // The flag defaults to true, so productFilters becomes an empty list only when it is
        // explicitly false; otherwise it stays null until set elsewhere.
        if (!appConfig.getBoolean("PRODUCTS_USE_SERVER_FILTER", true)) {
            productFilters = emptyList()
        }
    }

    @JvmStatic
    fun saveEventGroups(eventGroups: EventGroups?, context: Context) {
        // Posted before the write, so observers receive the value even when the file write fails.
        eventGroupsLiveData.postValue(eventGroups)

        val filePath = EVENT_GROUPS_FILE

        // A const string literal is the same object on every call, so concurrent writers of this
        // file take turns within the process.
        synchronized(filePath) {
            try {
                val c = context.applicationContext
                val stream = c.openFileOutput(filePath, Context.MODE_PRIVATE)
                // The nullable serializer lets a null eventGroups be written as JSON null, and use
                // closes the stream even when encoding throws.
                stream.use { Json.encodeToStream(EventGroups.serializer().nullable, eventGroups, it) }
            } catch (e: Exception) {
                when (e) {
                    is IOException, is SerializationException -> {}
                    else -> throw e
                }
            }
        }
    }

    /**
     * The fixed serial name keeps the encoded type name independent of this class's Kotlin package
     * and nesting.
     */
    @Serializable
    @SerialName("de.talnolor.data.hci.HciAppConfiguration.RssChannelList")
    data class RssChannelList(@JvmField val channels: List<RssChannel>)

    @JvmStatic
    fun saveProductFilters(context: Context, productFilters: ArrayList<ProductFilter>) {
        val filePath = PRODUCT_FILTER_CONFIG_FILE

        synchronized(filePath) {
            try {
                val c = context.applicationContext
                val stream = c.openFileOutput(filePath, Context.MODE_PRIVATE)
                // MODE_PRIVATE replaces any earlier content of the file with this list.
                stream.use { Json.encodeToStream(ListSerializer(ProductFilter.serializer()).nullable, productFilters, it) }
            } catch (e: Exception) {
                when (e) {
                    is IOException, is SerializationException -> {}
                    else -> throw e
                }
            }
        }
    }
}
