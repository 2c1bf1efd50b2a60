/*
 * Composable chip body that reads its text, icon flags, click handler and state from composition
 * locals and passes them to IconChips.IconChip. The alarm icon is shown only when LocalChipsIcon
 * is true. The info icon becomes the leading icon only when LocalChipsIconInMenu is true.
 */
package talnolor

import de.talnolor.android.nxtcomponents.R

object IconChipContent : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val text = ImageCaptureKt.LocalChipTextContent.current(composer)
            // Each painter is loaded inside its own group even when it is not shown, so the group
            // layout stays the same whichever way the flag goes.
            composer.startReplaceableGroup(-107458391)
            val alarmIcon = PainterResources.painterResource(R.drawable.nxt_alarm, composer)
            val icon = if (!ImageCaptureKt.LocalChipsIcon.current(composer)) null else alarmIcon
            composer.endReplaceableGroup()
            composer.startReplaceableGroup(-107458288)
            val infoIcon = PainterResources.painterResource(R.drawable.nxt_info, composer)
            val leadingIcon = if (ImageCaptureKt.LocalChipsIconInMenu.current(composer)) infoIcon else null
            composer.endReplaceableGroup()
            IconChips.IconChip(
                    null,
                    text,
                    icon,
                    leadingIcon,
                    ImageCaptureKt.LocalChipClick.current(composer),
                    ImageCaptureKt.LocalChipState.current(composer),
                    composer,
                    4608,
                    1
            )
        }
    }
}
