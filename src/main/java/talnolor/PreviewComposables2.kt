/*
 * Exposes the journey preview lambda and registers the train leg preview lambda during init.
 */
package talnolor

object PreviewComposables2 {
    @JvmField
    val previewContentLambda = ComposableLambdas.lambdaInstance(1092035627, JourneyPreviewContent, false)

    init {
        ComposableLambdas.lambdaInstance(1546388734, TrainLegPreviewContent, false)
    }
}
