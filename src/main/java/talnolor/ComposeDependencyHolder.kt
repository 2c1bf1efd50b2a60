/*
 * Holds one shared bz6, built by xv5.a with a null-returning lambda.
 */
package talnolor

object ComposeDependencyHolder {
    val localComposeDependency: bz6<ComposeDependency> =
        xv5.a { null }
}
