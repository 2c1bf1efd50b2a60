/*
 * Presents a builder that stores URL-encoded parameters as if it held decoded ones. Names and
 * values are encoded on the way in and decoded on the way out, so callers use plain strings while
 * the wrapped builder keeps the encoded form.
 */
package talnolor

internal class EncodedParametersWrapper(private val encodedParametersBuilder: ParametersBuilder) : ParametersBuilder {
    override val caseInsensitiveName: Boolean = encodedParametersBuilder.caseInsensitiveName

    override fun names(): Set<String> {
        return encodedParametersBuilder.names().map { it.decodeURLQueryComponent() }.toSet()
    }

    override fun entries(): Set<Map.Entry<String, List<String>>> {
        return decodeParameters(encodedParametersBuilder).entries()
    }

    override fun isEmpty(): Boolean {
        return encodedParametersBuilder.isEmpty()
    }

    override fun getAll(name: String): List<String>? {
        // The name is encoded the same way as in append, so a decoded name finds its encoded
        // entry. Values are decoded with plus read as a space, matching how append encodes them.
        return encodedParametersBuilder.getAll(name.encodeURLParameter(false))
            ?.map { it.decodeURLQueryComponent(plusIsSpace = true) }
    }

    override fun contains(name: String): Boolean {
        return encodedParametersBuilder.contains(name.encodeURLParameter(false))
    }

    override fun appendAll(name: String, values: Iterable<String>) {
        encodedParametersBuilder.appendAll(name.encodeURLParameter(false), values.map { it.encodeURLParameter(true) })
    }

    override fun append(name: String, value: String) {
        encodedParametersBuilder.append(name.encodeURLParameter(false), value.encodeURLParameter(true))
    }

    override fun clear() {
        encodedParametersBuilder.clear()
    }
}
