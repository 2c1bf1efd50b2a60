/*
 * Converts request profiles to and from a serialized cloud format through the shared
 * ConfigurationStore instance. Encoding copies a RequestProfile into CloudProfile and
 * CloudProfileOptions, reading named request parameters by key. Decoding does the reverse: it
 * rebuilds an ActiveConnectionHolder through its Builder, writing each present option back under
 * the same keys. Both directions choose between the fixed and continuous path keys using the same
 * paramTable check.
 */
package talnolor

import kotlinx.serialization.Serializable

class CloudProfileSerializer : ProfileCodec {
    /**
     * Nothing catches errors here, so a failed parameter cast in the CloudProfileOptions
     * constructor reaches the caller unwrapped.
     */
    override fun encode(profile: RequestProfile): String =
        ConfigurationStore.instance.encode(CloudProfile.serializer(), CloudProfile(profile))

    override fun decode(string: String): RequestProfile {
        // The try covers both deserialization and the toProfile conversion, so a failure in either
        // step becomes ParseException with the original as its cause.
        try {
            return ConfigurationStore.instance
                .decode(CloudProfile.serializer(), string)
                .toProfile()

        } catch (e: Exception) {
            throw ProfileCodec.ParseException(e, "Parse error")
        }
    }

    @Serializable
    data class CloudProfileList(
        val dataVersion: String? = null,
        val profiles: List<CloudProfile> = listOf()
    )

    @Serializable
    data class CloudProfile(
        val name: String,
        val createTime: Long,
        val id: String,
        val options: CloudProfileOptions
    ) {
        constructor(profile: RequestProfile) : this(
            profile.name,
            profile.createdAt,
            profile.id,
            CloudProfileOptions(profile.requestParams)
        )

        fun toProfile(): RequestProfile = RequestProfile(
            id, name, ActiveConnectionHolder.Builder(null).also {
                it.apply {
                    products = options.products
                    options.footSpeedMetaFilter?.let { param(it, "walkSpeed") }
                    options.bikeSpeedMetaFilter?.let { param(it, "bicycleSpeed") }
                    options.carSpeedMetaFilter?.let { param(it, "carSpeed") }
                    // Keep the fixed variant only when it is already set, otherwise use the continuous one
                    val walkKey =
                        if (paramTable["walkMaxPath"] == null) "walkMaxPathContinuous" else "walkMaxPath"
                    // For example, if paramTable has no walkMaxPath entry, a maximumDistanceFoot
                    // of 500 is stored under walkMaxPathContinuous.
                    options.maximumDistanceFoot?.let { param(it, walkKey) }
                    val bicycleKey =
                        if (paramTable["bicycleMaxPath"] == null) "bicycleMaxPathContinuous" else "bicycleMaxPath"
                    options.maximumDistanceBike?.let { param(it, bicycleKey) }
                    options.maximumDistanceCar?.let { param(it, "carMaxPath") }
                    options.maximumChanges?.let { param(it, "maxChangeCount") }
                    options.minimumChangeTime?.let { param(it, "minChangeTime") }
                    // bikeCarriage is not nullable, so this parameter is written on every decode,
                    // unlike the optional ones above.
                    param(options.bikeCarriage, "bicycleCarriage")
                    // baim is set only when both genericUserOptions and its barrierFree value are
                    // present.
                    options.genericUserOptions?.barrierFree?.let { param(it, "baim") }
                }
            }.build(), createTime
        )
    }

    @Serializable
    data class CloudProfileOptions(
        val products: MapMask,
        val footSpeedMetaFilter: String? = null,
        val bikeSpeedMetaFilter: String? = null,
        val carSpeedMetaFilter: String? = null,
        val maximumDistanceFoot: Int? = null,
        val maximumDistanceBike: Int? = null,
        val maximumDistanceCar: Int? = null,
        val maximumChanges: Int? = null,
        val minimumChangeTime: Int? = null,
        val bikeCarriage: Boolean,
        val genericUserOptions: CloudProfileCustomerOptions? = null,
    ) {
        /**
         * Each cast throws if the stored parameter has another type. The walk and bicycle distance
         * keys are chosen with the same check toProfile uses. genericUserOptions is always built,
         * even when baim is absent.
         */
        constructor(requestParams: ActiveConnectionHolder) : this(
            requestParams.products,
            requestParams.getParam("walkSpeed") as String?,
            requestParams.getParam("bicycleSpeed") as String?,
            requestParams.getParam("carSpeed") as String?,
            requestParams.getParam(if (requestParams.paramTable["walkMaxPath"] == null) "walkMaxPathContinuous" else "walkMaxPath") as Int?,
            requestParams.getParam(if (requestParams.paramTable["bicycleMaxPath"] == null) "bicycleMaxPathContinuous" else "bicycleMaxPath") as Int?,
            requestParams.getParam("carMaxPath") as Int?,
            requestParams.getParam("maxChangeCount") as Int?,
            requestParams.getParam("minChangeTime") as Int?,
            requestParams.getBoolean("bicycleCarriage"),
            CloudProfileCustomerOptions(requestParams.getParam("baim") as String?)
        )
    }

    @Serializable
    data class CloudProfileCustomerOptions(
        val barrierFree: String? = null,
    )

    companion object
}
