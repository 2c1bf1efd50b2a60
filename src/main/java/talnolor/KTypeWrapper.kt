/*
 * Wraps a KType and forwards its arguments, classifier, nullability and hash code to it. A wrapper
 * is equal only to another KTypeWrapper whose wrapped type is equal.
 */
package talnolor

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeProjection

class KTypeWrapper(private val origin: KType) : KType {
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Any other object, including a bare KType, is unequal, because the null fallback never
        // equals the non-null origin.
        if (origin != if (other is KTypeWrapper) other.origin else null) return false
        // Equal origins whose classifiers are KClass must also share the same Java class.
        return classifier !is KClass<*> || (other as? KType)?.classifier?.let { it is KClass<*> } == true &&
                (classifier as KClass<*>).java == ((other as? KType)?.classifier as KClass<*>).java
    }

    override val arguments: List<KTypeProjection>
        get() = origin.arguments

    override val classifier: KClassifier?
        get() = origin.classifier

    /**
     * Hashing only origin gives equal wrappers equal hashes, since equality first requires equal
     * origins.
     */
    override fun hashCode(): Int {
        return origin.hashCode()
    }

    override val isMarkedNullable: Boolean
        get() = origin.isMarkedNullable

    override fun toString(): String {
        return "KTypeWrapper: $origin"
    }
}
