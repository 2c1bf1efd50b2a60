/*
 * Records text paragraph intrinsics together with start and end indexes, compared and hashed by
 * value.
 */
package talnolor

/**
 * The platform intrinsics passed in are stored in a field typed as TextParagraphIntrinsics.
 */
class ParagraphIntrinsicInfo(intrinsics: PlatformParagraphIntrinsics, val startIndex: Int, val endIndex: Int) {
    val intrinsics: TextParagraphIntrinsics = intrinsics

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParagraphIntrinsicInfo) return false
        if (intrinsics != other.intrinsics) return false
        if (startIndex != other.startIndex) return false
        return endIndex == other.endIndex
    }

    /**
     * The intrinsics hash is multiplied by 31, the start index is mixed in, and the end index hash
     * is added last.
     */
    override fun hashCode(): Int {
        val hash = intrinsics.hashCode() * 31
        val mixed = IntHashOutline.mix(startIndex, hash, 31)
        return endIndex.hashCode() + mixed
    }

    override fun toString(): String {
        return TextOutline.appendIntAndClose(
            StringBuilder("ParagraphIntrinsicInfo(intrinsics=").append(intrinsics).append(", startIndex=").append(startIndex)
                .append(", endIndex="), endIndex, ')'
        )
    }
}
