/*
 * Converts MapMode to and from the MapModeData surrogate for kotlinx.serialization, reusing the
 * surrogate's descriptor so the encoded form is MapModeData's. Decoding builds a new MapMode,
 * except when the input carries only an id already present in the shared cache; then the cached
 * instance is returned. This object only reads the mutable cache and never adds to it.
 */
package talnolor

import de.talnolor.maps.pojo.MapMode
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object MapModeSerializer : KSerializer<MapMode> {
    val cache = mutableMapOf<String, MapMode>()

    override val descriptor: SerialDescriptor = MapModeData.serializer().descriptor

    override fun deserialize(decoder: Decoder): MapMode {
        val bm = decoder.decodeSerializableValue(MapModeData.serializer())

        // An entry that carries nothing but its id refers to an already known map mode
        if (bm.id.isNotEmpty() && bm.nameKey == null && bm.name == null && bm.styleUrl == null && bm.hosts == null
            && bm.noticeKey == null && bm.notice == null && bm.offlineSupport == null && bm.previewImageName == null
            && bm.boundingBox == null && bm.boundingBoxMax == null && bm.minZoomlevel == null
            && bm.maxZoomlevel == null && bm.alpha == null && bm.urls.isEmpty() && bm.retinaUrls.isEmpty()
            && bm.availableInStyle == null
        ) {
            // With no cache entry for the id, decoding falls through and builds a fresh, mostly
            // empty MapMode.
            cache[bm.id]
                ?.let { return it }
        }

        return MapMode(
            bm.id, bm.nameKey, bm.name, bm.previewImageName, bm.styleUrl, bm.urls, bm.retinaUrls, bm.hosts,
            bm.systemModeMap, bm.systemModeSatellite, bm.noticeKey, bm.notice, bm.offlineSupport, bm.boundingBox,
            bm.boundingBoxMax, bm.alpha, bm.availableInStyle, bm.minZoomlevel, bm.maxZoomlevel
        )
    }

    override fun serialize(encoder: Encoder, value: MapMode) {
        // Arguments are positional, so their order must match MapModeData's constructor, just as
        // the decode path must match MapMode's.
        val bm = MapModeData(
            value.id, value.nameKey, value.name, value.previewImageName, value.styleUrl, value.urls,
            value.retinaUrls, value.hosts, value.systemModeMap, value.systemModeSatellite, value.noticeKey,
            value.notice, value.offlineSupport, value.boundingBox, value.boundingBoxMax, value.alpha,
            value.availableInStyle, value.minZoomlevel, value.maxZoomlevel
        )
        encoder.encodeSerializableValue(MapModeData.serializer(), bm)
    }
}
