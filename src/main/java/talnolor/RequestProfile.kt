/*
 * Holds a named set of request parameters with a creation time and an ID. The first constructor
 * copies the given parameters into a new ActiveConnectionHolder. It then derives the ID by hashing
 * the serialized profile with SHA-1, or MD5 if SHA-1 is missing, and Base64-encoding the result.
 * The second constructor restores all fields as given. Equality and hashCode use only the ID,
 * while ordering uses only createdAt.
 */
package talnolor

import android.util.Log
import de.talnolor.utils.ByteArrayTools
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Settings used for requests
 */
class RequestProfile : Comparable<RequestProfile> {
    /** Time, the object was created  */
    @JvmField
    val createdAt: Long

    /** RequestParams for this Request */
    @JvmField
    var requestParams: ActiveConnectionHolder

    /** Id of this profile */
    @JvmField
    val profileId: String

    /** Name of this profile */
    @JvmField
    var name: String = ""

    /**
     * Constructor for a new profile
     *
     * @param requestParams The request params of this profile. Will be copied on instantiation.
     */
    constructor(requestParams: ActiveConnectionHolder?) {
        createdAt = System.currentTimeMillis()
        // Throws IllegalArgumentException with this message when requestParams is null; createdAt
        // is already set by then.
        requireNotNull(requestParams) { "RequestParams dürfen nicht null sein!" }

        val requestParamsBuilder = ActiveConnectionHolder.Builder(null)
        // The copy is built from the map parsed out of parameter 351; the !! throws
        // NullPointerException if stringToMap returns null.
        requestParamsBuilder.setParams(ByteArrayTools.stringToMap(requestParams.getParam(351))!!)
        this.requestParams = requestParamsBuilder.build()

        // Serialization runs on this object after requestParams is assigned, but while name is
        // still empty and before profileId is set, so a later rename cannot change the ID.
        val c = RequestProfileSerializer().serialize(this)
        var digest: MessageDigest
        try {
            digest = MessageDigest.getInstance("SHA-1")
        } catch (e: NoSuchAlgorithmException) {
            Log.e("ProfileStorage", "Error while generating ID! Falling back to MD5...")
            // MD5 is tried only when SHA-1 is unavailable; if both are missing, the SHA-1
            // exception is rethrown wrapped in a RuntimeException.
            try {
                digest = MessageDigest.getInstance("MD5")
            } catch (e2: NoSuchAlgorithmException) {
                Log.e("ProfileStorage", "Error while generating ID! No Fallback left!")
                throw RuntimeException(e)
            }
        }
        digest.reset()
        // The digest is 20 bytes for SHA-1 or 16 bytes for MD5, taken over the serialized string's
        // bytes.
        val id = digest.digest(ByteArrayTools.codeStringToByteArray(c))
        profileId = ByteArrayTools.encodeBase64(id)
    }

    /**
     * Constructor taking all fields.
     */
    constructor(
        profileId: String,
        name: String,
        requestParams: ActiveConnectionHolder,
        createdAt: Long
    ) {
        this.profileId = profileId
        this.name = name
        this.requestParams = requestParams
        this.createdAt = createdAt
    }

    /**
     * Profiles with the same createdAt compare as 0 even with different IDs, so a sorted set would
     * keep only one of them.
     */
    override operator fun compareTo(other: RequestProfile): Int {
        return createdAt.compareTo(other.createdAt)
    }

    override fun equals(other: Any?): Boolean {
        // Name, parameters and createdAt are ignored here, matching hashCode, which also hashes
        // only profileId.
        if (other is RequestProfile) return profileId == other.profileId
        return false
    }

    override fun hashCode(): Int {
        return profileId.hashCode()
    }

    /**
     * Shows only the name and ID; the request parameters are left out.
     */
    override fun toString(): String {
        return "RequestProfile{" +
                "name='" + name + '\''.toString() +
                ", id='" + profileId + '\''.toString() +
                '}'.toString()
    }
}
