/*
 * Holds button corner radii and per-variant dimension groups, with value equality, hashing and a
 * readable text form.
 */
package talnolor

class DesignSystemGlobalDimensionsButton(
    val borderRadiusSmall: Float,
    val borderRadiusMedium: Float,
    val borderRadiusLarge: Float,
    val primary: PrimaryButtonDimensions,
    val secondary: SecondaryButtonDimensions,
    val outline: OutlineButtonDimensions,
    val desctructive: DestructiveButtonDimensions
) {
    /**
     * The three radii are compared through DimensionValues.areEqual rather than `!=`, and the four
     * variant groups through their own equals. Any single mismatch returns false.
     */
    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DesignSystemGlobalDimensionsButton) return false
        if (!DimensionValues.areEqual(borderRadiusSmall, other.borderRadiusSmall)) return false
        if (!DimensionValues.areEqual(borderRadiusMedium, other.borderRadiusMedium)) return false
        if (!DimensionValues.areEqual(borderRadiusLarge, other.borderRadiusLarge)) return false
        if (primary != other.primary) return false
        if (secondary != other.secondary) return false
        if (outline != other.outline) return false
        return if (desctructive != other.desctructive) false else true
    }

    /**
     * Starts from the small radius's hash times 31. It mixes in the other two radii, then folds
     * each variant group as (hash + acc) * 31, in the same field order that equals checks.
     */
    override fun hashCode(): Int {
        val hashCode = java.lang.Float.hashCode(borderRadiusSmall) * 31
        val hashCode2 = FloatHashOutline.mix(borderRadiusMedium, hashCode, 31)
        val hashCode3 = FloatHashOutline.mix(borderRadiusLarge, hashCode2, 31)
        var result = (primary.hashCode() + hashCode3) * 31
        result = (secondary.hashCode() + result) * 31
        result = (outline.hashCode() + result) * 31
        return desctructive.hashCode() + result
    }

    /**
     * Each appendDimension call writes a radius followed by the label of the next field. The
     * variant groups are then appended through their own toString.
     */
    override fun toString(): String {
        val sb = StringBuilder("DesignSystemGlobalDimensionsButton(borderRadiusSmall=")
        DimensionTextOutline.appendDimension(borderRadiusSmall, sb, ", borderRadiusMedium=")
        DimensionTextOutline.appendDimension(borderRadiusMedium, sb, ", borderRadiusLarge=")
        DimensionTextOutline.appendDimension(borderRadiusLarge, sb, ", primary=")
        return sb.append(primary).append(", secondary=").append(secondary).append(", outline=").append(outline)
            .append(", desctructive=").append(desctructive).append(')').toString()
    }
}
