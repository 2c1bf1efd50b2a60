/*
 * Records where one laid-out paragraph sits within a longer text: its character range, its line
 * range and its vertical span. The helpers convert whole-text coordinates into coordinates local
 * to this paragraph, and equality and hashing cover every field.
 */
package talnolor

class ParagraphInfo(
    paragraph: PlatformTextParagraph,
    val startIndex: Int,
    val endIndex: Int,
    val startLineIndex: Int,
    val endLineIndex: Int,
    val top: Float,
    val bottom: Float,
) {
    val paragraph: TextParagraph = paragraph

    /**
     * Moves bounds down by this paragraph's top.
     */
    public fun offsetByTop(bounds: RectBounds): RectBounds {
        return bounds.translate(Offsets.of(0.0f, this.top))
    }

    /**
     * Clamps a whole-text index into this paragraph's range, then makes it local; with start 10
     * and end 20, index 25 gives 10, 5 gives 0 and 14 gives 4.
     */
    public fun coerceIndexInParagraph(i: Int): Int {
        return i.coerceIn(this.startIndex, this.endIndex) - this.startIndex
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParagraphInfo) return false
        if (paragraph != other.paragraph) return false
        if (startIndex != other.startIndex) return false
        if (endIndex != other.endIndex) return false
        if (startLineIndex != other.startLineIndex) return false
        if (endLineIndex != other.endLineIndex) return false
        // compareTo treats NaN as equal to itself and tells 0.0 apart from -0.0, which matches
        // Float.hashCode below.
        if (top.compareTo(other.top) != 0) return false
        return bottom.compareTo(other.bottom) == 0
    }

    override fun hashCode(): Int {
        var result = paragraph.hashCode()
        result = 31 * result + startIndex
        result = 31 * result + endIndex
        result = 31 * result + startLineIndex
        result = 31 * result + endLineIndex
        result = 31 * result + top.hashCode()
        return 31 * result + bottom.hashCode()
    }

    override fun toString(): String {
        return "ParagraphInfo(paragraph=" + paragraph + ", startIndex=" + startIndex +
            ", endIndex=" + endIndex + ", startLineIndex=" + startLineIndex +
            ", endLineIndex=" + endLineIndex + ", top=" + top + ", bottom=" + bottom + ')'
    }
}
