/*
 * Holds two composable lambdas that work together. badgeContent renders styled preview text and
 * can embed an inline icon whose content is drawn by iconContent. The link between the two is the
 * "[contentId]" key, which appears both in the text annotation and in the inline-content map.
 */
package talnolor

import de.talnolor.android.nxtcomponents.R

object IconCache {
    /**
     * The lambda takes three parameters, so the skip check masks with 0x51 and compares against
     * 16. When not skipping, it draws the alarm icon.
     */
    val iconContent = ComposableLambdas.lambdaInstance(-1154969317,
            { contentId: String, composer: ComposeContext, changed: Int ->
                if ((changed and 0x51) == 16 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    Icon(Painters.resource(R.drawable.nxt_alarm, composer), "Icon", null, 0L, composer, 56, 12)
                }

            }, false
    )

    /**
     * The text, colour, line settings and icon choice are all read from TextPreviewValues.
     */
    val badgeContent = ComposableLambdas.lambdaInstance(-170786462,
            { composer: ComposeContext, changed: Int ->
                if ((changed and 0xb) == 2 && composer.canSkip()) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startGroup(959736229)
                    val showIcon = TextPreviewValues.showIcon
                    val textAnnotation = StyledText.Builder().apply {
                        append(TextPreviewValues.text.current(composer) as String)
                        if (showIcon.current(composer) as Boolean) {
                            InlineContents.appendInline(this, "[contentId]", "Icon")
                        }
                    }.toStyledText()
                    composer.endGroup()

                    val content = TextStyleSpec(
                            Typography.S,
                            TextPreviewValues.textColor.current(composer) as TextColor
                    )
                    // This value is 1 when singleLine is set and Int.MAX_VALUE otherwise. maxLines
                    // is 1 when compact is set and 2 otherwise.
                    val autoSize = if (TextPreviewValues.singleLine.current(composer) as Boolean) 1 else Int.MAX_VALUE
                    val maxLines = if (TextPreviewValues.compact.current(composer) as Boolean) 1 else 2

                    var inlineContent: Map<String, InlineContent>
                    if (showIcon.current(composer) as Boolean) {
                        val yg = InlineContent(
                                InlinePlaceholder(TextUnits.em(1), TextUnits.em(1), 4),
                                iconContent
                        )
                        inlineContent = mapOf("[contentId]" to yg)
                    } else {
                        inlineContent = emptyMap()
                    }

                    StyledTexts.text(
                            textAnnotation, content, null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                            maxLines, false, autoSize, 0, inlineContent, null, composer, 0, 2097152, 176124
                    )
                }
            }, false
    )

}
