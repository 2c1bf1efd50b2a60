package talnolor

/**
 * Forwards product mask changes to the [ProductMaskHolder].
 */
class ProductMaskListener(private val viewModel: ProductMaskHolder) : MapMaskListener {
    /**
     * Writes straight into the holder's observable state, replacing the previous mask.
     */
    override fun setProductMask(productMask: MapMask) {
        viewModel.productMask.value = productMask
    }
}
