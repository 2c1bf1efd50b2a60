/*
 * Builds an outline from a wrapped shape's outline, shifting the rectangle's fields by 4 dp on
 * each side whose round flag is false. Only pi6.c and pi6.b outlines are reworked, through ui7.a
 * and ba7.a respectively. Any other outline becomes an fc.a() path with nothing added. Start and
 * end resolve to the a or c field according to layout direction.
 */
package talnolor

/**
 * Outline of the given shape, pushed 4 dp outwards on every side whose flag is false.
 */
public class ConnectedShape(
    private val shape: wi7,
    private val roundTop: Boolean,
    private val roundStart: Boolean,
    private val roundBottom: Boolean,
    private val roundEnd: Boolean
) : rv7 {
    /**
     * Top subtracts offset from b and bottom adds it to d. In Ltr, start subtracts it from a and
     * end adds it to c; Rtl swaps start and end. With offset 12 and only roundTop false, b=0
     * becomes -12.
     */
    override fun a(
        size: Long,
        layoutDirection: vw4,
        density: eh1
    ): pi6 {
        // 4 dp in pixels
        val offset = density.d() * 4.0F
        val outline = shape.a(size, layoutDirection, density)
        val path = when (outline) {
            is pi6.c -> {
                val roundRect = outline.a
                // Starts from an unchanged call on the original rectangle. The flag steps below
                // each touch a different field, so their order does not change the result.
                var cornerRadius = ui7.a(roundRect, 0.0F, 0.0F, 0.0F, 0.0F, 255)

                if (roundTop.not()) {
                    cornerRadius = ui7.a(cornerRadius, 0.0F, (roundRect.b - offset), 0.0F, 0.0F, 253)
                }

                if (roundStart.not()) {
                    if (layoutDirection == vw4.Ltr) {
                        cornerRadius = ui7.a(cornerRadius, (roundRect.a - offset), 0.0F, 0.0F, 0.0F, 254)
                    } else {
                        cornerRadius = ui7.a(cornerRadius, 0f, 0f, (roundRect.c + offset), 0f, 251)
                    }
                }

                if (roundBottom.not()) {
                    cornerRadius = ui7.a(cornerRadius, 0f, 0f, 0f, (roundRect.d + offset), 247)
                }

                if (roundEnd.not()) {
                    if (layoutDirection == vw4.Ltr) {
                        cornerRadius = ui7.a(cornerRadius,  0f, 0f, (roundRect.c + offset), 0f, 251)
                    } else {
                        cornerRadius = ui7.a(cornerRadius, (roundRect.a - offset), 0f, 0f, 0f, 254)
                    }
                }

                fc.a().apply { b(cornerRadius) }
            }
            is pi6.b -> {
                val roundRect = outline.a
                // Same steps as the pi6.c branch, applied through ba7.a, with the result added to
                // the path via j instead of b.
                var cornerRadius = ba7.a(roundRect, 0.0F, 0.0F, 0.0F, 0.0F, 15)

                if (roundTop.not()) {
                    cornerRadius = ba7.a(cornerRadius, 0.0F, (roundRect.b - offset), 0.0F, 0.0F, 13)
                }

                if (roundStart.not()) {
                    if (layoutDirection == vw4.Ltr) {
                        cornerRadius = ba7.a(cornerRadius, (roundRect.a - offset), 0.0F, 0.0F, 0.0F, 14)
                    } else {
                        cornerRadius = ba7.a(cornerRadius, 0f, 0f, (roundRect.c + offset), 0f, 11)
                    }
                }

                if (roundBottom.not()) {
                    cornerRadius = ba7.a(cornerRadius, 0f, 0f, 0f, (roundRect.d + offset), 7)
                }

                if (roundEnd.not()) {
                    if (layoutDirection == vw4.Ltr) {
                        cornerRadius = ba7.a(cornerRadius, 0f, 0f, (roundRect.c + offset), 0f, 11)
                    } else {
                        cornerRadius = ba7.a(cornerRadius, (roundRect.a - offset), 0f, 0f, 0f, 14)
                    }
                }

                fc.a().apply { j(cornerRadius) }
            }
            else -> {
                fc.a()
            }
        }

        // The path, possibly empty, is wrapped via pi6.a whatever the original outline kind.
        return pi6.a(path)
    }
}
