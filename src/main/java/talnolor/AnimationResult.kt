/*
 * Holds the state an animation finished in together with the reason it ended, and prints both for
 * debugging.
 */
package talnolor

public class AnimationResult<T, V : VectorBase>(
    public val endState: AnimState<T, V>,
    public val endReason: EndReason
) {

    override fun toString(): String {
        return "AnimationResult(endReason=" + endReason + ", endState=" + endState + ")"
    }
}
