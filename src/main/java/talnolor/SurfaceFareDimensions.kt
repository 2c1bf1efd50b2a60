/*
 * Holds dp spacing values and a nested SectionLvl3, with value equality and hashing over all four
 * fields.
 */
package talnolor

class SurfaceFareDimensions(
    val marginLeftRight: Float,
    val gapHorizontal: Float,
    val gapVertical: Float,
    val sectionLvl3: SectionLvl3
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SurfaceFareDimensions) return false
        // The dp fields are compared through DpValue.areEqual, while hashCode uses the raw float
        // hashes.
        if (!DpValue.areEqual(marginLeftRight, other.marginLeftRight)) return false
        if (!DpValue.areEqual(gapHorizontal, other.gapHorizontal)) return false
        if (!DpValue.areEqual(gapVertical, other.gapVertical)) return false
        if (sectionLvl3 != other.sectionLvl3) return false
        return true
    }

    override fun hashCode(): Int {
        var result = marginLeftRight.hashCode()
        result = 31 * result + gapHorizontal.hashCode()
        result = 31 * result + gapVertical.hashCode()
        return 31 * result + sectionLvl3.hashCode()
    }

    override fun toString(): String {
        // DpText.append writes each dp value, then the label of the next field, so the labels and
        // values alternate.
        val builder = StringBuilder("DesignSystemGlobalDimensionsSurfaceFareLvl2(marginLeftRight=")
        DpText.append(marginLeftRight, builder, ", gapHorizontal=")
        DpText.append(gapHorizontal, builder, ", gapVertical=")
        DpText.append(gapVertical, builder, ", sectionLvl3=")
        return builder.append(sectionLvl3).append(')').toString()
    }
}
