/*
 * Declares a part whose content padding comes from a value source. DefaultImpls holds static forms
 * of three helpers; each wraps a Padding as inner, outer or item padding inside a PaddingWrapper
 * and hands it to setContentPadding.
 */
package talnolor

interface PaddingSetter : Parts.Part {
    fun setContentPadding(source: ValueSource<in PaddingSpec>)

    object DefaultImpls {
        @JvmStatic
        fun applyInnerPadding(setter: PaddingSetter, padding: Padding) {
            setter.setContentPadding(PaddingWrapper(InnerPadding(padding)))
        }

        @JvmStatic
        fun applyOuterPadding(setter: PaddingSetter, padding: Padding) {
            setter.setContentPadding(PaddingWrapper(OuterPadding(padding)))
        }

        @JvmStatic
        fun applyItemPadding(setter: PaddingSetter, padding: Padding) {
            setter.setContentPadding(PaddingWrapper(ItemPadding(padding)))
        }
    }
}
