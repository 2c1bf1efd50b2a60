/*
 * Builds a themed form text input in Compose: FormInput draws the clipped container with borders,
 * ripple, hover styling and an optional assistive or error message, and hosts FormInputField, a
 * wrapper around Material3 TextField. Text is hoisted, so the caller passes text in and receives
 * edits through onValueChanged, while selection stays in the field's own state. One
 * MutableInteractionSource is shared by the container and the TextField, so focus, hover and press
 * state drive the colors, border width and clear icon. Released presses reach an optional onClick
 * that turns the input into a read-only button, and FormInputAction sizes and pads the icons.
 */
package talnolor

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.material3.Icon
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

/**
 * Wraps TextField around caller-owned text: the shown text always comes from the text parameter,
 * so an edit appears only after the caller passes the value from onValueChanged back in, while
 * selection and composition are kept locally.
 */
@Composable
fun FormInputField(
    modifier: Modifier = Modifier,
    label: String,
    text: String = "",
    labelColor: Color = AppTheme.colors.formInput.text.label,
    textColor: Color = AppTheme.colors.formInput.text.input,
    leadingIconColor: Color = Color.Unspecified,
    trailingIconColor: Color = Color.Unspecified,
    backgroundColor: Color = Color.Unspecified,
    editable: Boolean = true,
    leadingIcon: Painter? = null,
    trailingIcon: Painter? = null,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    trailingIconClickable: Boolean = false,
    onValueChanged: (String) -> Unit,
    selectAll: Boolean = false,
    singleLine: Boolean = false,
) {
    val isFocused by interactionSource.collectIsFocusedAsState()
    val focusManager = LocalFocusManager.current
    // Keyed on selectAll, so toggling it rebuilds the state; for text "abc", selectAll gives
    // selection 0..3, otherwise a cursor at 3 after the last character.
    var textFieldValueState by remember(selectAll) {
        mutableStateOf(
            TextFieldValue(
                text = text,
                selection = if (selectAll) TextRange(0, text.length) else TextRange(text.length),
            )
        )
    }
    // Combines the caller's text with the locally kept selection, so text passed in from outside
    // always wins over what the field last reported.
    val textFieldValue = textFieldValueState.copy(text = text)
    // Keyed on text, so each new text from the caller resets the baseline that the change check in
    // onValueChange compares against.
    var lastTextValue by remember(text) { mutableStateOf(text) }

    // Keep selection and composition of the internal state in sync with the displayed value
    SideEffect {
        // Writing inside SideEffect defers the update until the composition is applied, rather
        // than changing state that the running composition is still reading.
        if (textFieldValue.selection != textFieldValueState.selection ||
            textFieldValue.composition != textFieldValueState.composition
        ) {
            textFieldValueState = textFieldValue
        }
    }

    // Every TextField state below gets the same colors, so the field looks alike whether focused,
    // disabled or in error; the indicator lines use the background color, which blends them into
    // the container.
    val cursorColor = AppTheme.palette.accent.main
    // onValueChange also fires for cursor and selection moves; comparing with lastTextValue
    // forwards only text changes, e.g. moving the cursor in "abc" reports nothing, typing "d"
    // reports "abcd". The Done key moves focus to the next element below.
    TextField(
        value = textFieldValue,
        onValueChange = { newTextFieldValueState ->
            textFieldValueState = newTextFieldValueState
            val stringChangedSinceLastInvocation = lastTextValue != newTextFieldValueState.text
            lastTextValue = newTextFieldValueState.text
            if (stringChangedSinceLastInvocation) {
                onValueChanged(newTextFieldValueState.text)
            }
        },
        modifier = modifier,
        readOnly = !editable,
        textStyle = AppTheme.typography.content.body.regular.style.textStyle.copy(color = textColor),
        label = {
            ThemedText(
                text = label,
                style = if (text.isEmpty() && !isFocused) {
                    // With empty text and no focus the label uses the regular body style, in place
                    // of a value; once there is text or focus it switches to the label style.
                    AppTheme.typography.content.body.regular.style
                } else {
                    AppTheme.typography.content.body.label.style
                },
                modifier = Modifier.fillMaxWidth(),
                color = labelColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        },
        leadingIcon = if (leadingIcon != null) {
            { FormInputAction(leadingIcon, 6.dp, 2.dp) }
        } else {
            null
        },
        trailingIcon = if (trailingIcon != null) {
            {
                // Clearing goes through onValueChanged only; the field empties once the caller
                // passes "" back as text.
                val clear = { onValueChanged("") }
                // The icon gets a click handler only when trailingIconClickable is true; with null
                // it stays a plain icon.
                FormInputAction(trailingIcon, 2.dp, 6.dp, onClick = if (trailingIconClickable) clear else null)
            }
        } else {
            null
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { focusManager.moveFocus(FocusDirection.Down) }),
        singleLine = singleLine,
        maxLines = 2,
        interactionSource = interactionSource,
        shape = RoundedCornerShape(0),
        colors = TextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            disabledTextColor = textColor,
            errorTextColor = textColor,
            focusedContainerColor = backgroundColor,
            unfocusedContainerColor = backgroundColor,
            disabledContainerColor = backgroundColor,
            errorContainerColor = backgroundColor,
            cursorColor = cursorColor,
            errorCursorColor = cursorColor,
            focusedIndicatorColor = backgroundColor,
            unfocusedIndicatorColor = backgroundColor,
            disabledIndicatorColor = backgroundColor,
            errorIndicatorColor = backgroundColor,
            focusedLeadingIconColor = leadingIconColor,
            unfocusedLeadingIconColor = leadingIconColor,
            disabledLeadingIconColor = leadingIconColor,
            errorLeadingIconColor = leadingIconColor,
            focusedTrailingIconColor = trailingIconColor,
            unfocusedTrailingIconColor = trailingIconColor,
            disabledTrailingIconColor = trailingIconColor,
            errorTrailingIconColor = trailingIconColor,
            focusedLabelColor = labelColor,
            unfocusedLabelColor = labelColor,
            disabledLabelColor = labelColor,
            errorLabelColor = labelColor,
            focusedPlaceholderColor = labelColor,
            unfocusedPlaceholderColor = labelColor,
            disabledPlaceholderColor = labelColor,
            errorPlaceholderColor = labelColor,
            focusedSupportingTextColor = textColor,
            unfocusedSupportingTextColor = textColor,
            disabledSupportingTextColor = textColor,
            errorSupportingTextColor = textColor,
            focusedPrefixColor = textColor,
            unfocusedPrefixColor = textColor,
            disabledPrefixColor = textColor,
            errorPrefixColor = textColor,
            focusedSuffixColor = textColor,
            unfocusedSuffixColor = textColor,
            disabledSuffixColor = textColor,
            errorSuffixColor = textColor,
        ),
    )
}

/**
 * Framed input around FormInputField; with onClick set the field is read-only and acts as a
 * button, and disabled stops editing, hover tracking, the ripple and the click callback.
 */
@Composable
fun FormInput(
    modifier: Modifier = Modifier,
    disabled: Boolean = false,
    isError: Boolean = false,
    errorIcon: Painter? = null,
    assistiveText: String? = null,
    leadingIcon: Painter? = null,
    leadingIconColor: Color? = null,
    trailingIcon: Painter? = null,
    label: String,
    text: String = "",
    textColor: Color? = null,
    topStartRadius: Dp = AppTheme.dimensions.formInput.cornerRadius,
    topEndRadius: Dp = AppTheme.dimensions.formInput.cornerRadius,
    bottomStartRadius: Dp = AppTheme.dimensions.formInput.cornerRadius,
    bottomEndRadius: Dp = AppTheme.dimensions.formInput.cornerRadius,
    showTopBorder: Boolean = true,
    showStartBorder: Boolean = true,
    showEndBorder: Boolean = true,
    showBottomBorder: Boolean = true,
    selectAll: Boolean = false,
    singleLine: Boolean = false,
    contentOffset: DpOffset = DpOffset.Zero,
    onValueChanged: (String) -> Unit = EmptyStringCallback,
    onAssistiveClick: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // One source shared by the Box's hover and ripple, the inner TextField and the click
    // collector, so focus and presses inside the field drive the outer visuals.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isHovered by interactionSource.collectIsHoveredAsState()
    // True only while the field is focused and editable; this single flag swaps in the cross icon,
    // thickens the border and feeds the color lookup.
    val showClearIcon = isFocused && onClick == null && !disabled
    val editable = !disabled && onClick == null
    // While focused and editable, the cross replaces any caller icon; otherwise the caller's
    // trailingIcon, or none, is shown.
    val trailing = if (showClearIcon) painterResource(R.drawable.nxt_cross_circle) else trailingIcon
    // RoundedCornerShape takes topStart, topEnd, bottomEnd, bottomStart in that order, so the
    // bottom arguments are passed end first.
    val shape = RoundedCornerShape(topStartRadius, topEndRadius, bottomEndRadius, bottomStartRadius)
    val border = FormBorder(shape, showTopBorder, showStartBorder, showEndBorder, showBottomBorder)
    // 2dp while the clear icon shows or the pointer hovers, else 1dp; e.g. an unfocused, unhovered
    // field gets 1dp.
    val borderWidth = (if (showClearIcon || isHovered) 2 else 1).dp
    // Colors are looked up from four flags: disabled, focused-and-editable, error and hovered.
    val colors by AppTheme.formInputStyle.colors(disabled, showClearIcon, isError, isHovered)
    // Bounded ripple with half the screen width as radius, e.g. a 360dp wide screen gives 180dp.
    val ripple = rememberRipple(bounded = true, radius = LocalConfiguration.current.screenWidthDp.dp / 2)

    Column(modifier = modifier.fillMaxWidth()) {
        // Clip comes first so the background, ripple and borders below stay inside the rounded
        // shape; the background itself uses square corners and relies on that clip.
        Box(
            modifier = Modifier
                .clip(shape)
                .background(colors.background, RoundedCornerShape(CornerSize(0)))
                .then(if (!disabled) Modifier.indication(interactionSource, ripple) else Modifier)
                .then(
                    if (onClick != null && !isFocused) {
                        // A clickable field draws the button border only while unfocused; a
                        // focused or plain input uses the input border.
                        Modifier.buttonBorder(borderWidth, colors.border, border)
                    } else {
                        Modifier.inputBorder(borderWidth, colors.border, border)
                    }
                )
                .then(
                    if (disabled) {
                        // A disabled field gets no hoverable, so isHovered stays false, and it
                        // passes no interaction source here.
                        Modifier.focusable(enabled = false, interactionSource = null)
                    } else {
                        Modifier.hoverable(interactionSource = interactionSource, enabled = true)
                    }
                )
                .then(
                    if (!editable) {
                        // A non-editable field exposes one merged description, e.g. label "Email"
                        // with empty text reads "Email; ".
                        Modifier.clearAndSetSemantics { contentDescription = "$label; $text" }
                    } else {
                        Modifier
                    }
                ),
        ) {
            // Disabled fields start no collector, so onClick is never called for them.
            if (!disabled) {
                // Forward released presses on the field to the click callback
                LaunchedEffect(interactionSource, onClick) {
                    // Restarts whenever onClick changes; with a null onClick the collector
                    // receives presses but does nothing.
                    interactionSource.interactions.collect(CallbackCollector(onClick))
                }
            }
            // Only contentOffset.x is applied, as end padding. trailingIconClickable follows
            // editable, so on an editable field the caller's trailing icon also clears the text.
            FormInputField(
                modifier = Modifier.padding(end = contentOffset.x),
                label = label,
                text = text,
                labelColor = colors.content,
                textColor = textColor ?: colors.content,
                leadingIconColor = leadingIconColor ?: colors.icon,
                trailingIconColor = colors.icon,
                backgroundColor = colors.background,
                editable = editable,
                leadingIcon = leadingIcon,
                trailingIcon = trailing,
                interactionSource = interactionSource,
                trailingIconClickable = editable,
                onValueChanged = onValueChanged,
                selectAll = selectAll,
                singleLine = singleLine,
            )
        }
        // Nothing is drawn below the field unless assistiveText is set.
        if (assistiveText != null) {
            if (isError) {
                // errorIcon and onAssistiveClick take effect only in this error branch.
                MessageBox(
                    type = MessageType.ERROR,
                    text = assistiveText,
                    icon = errorIcon,
                    onClick = onAssistiveClick,
                )
            } else {
                // Non-error assistive text is a caption in the secondary text color.
                ThemedText(
                    text = assistiveText,
                    style = AppTheme.typography.content.body.caption.style,
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = AppTheme.colors.text.secondary,
                )
            }
        }
    }
}

/**
 * Draws an icon in a 48dp square, padded 10dp plus the given start and end and 14dp top and
 * bottom; e.g. leading 6dp and 2dp pad 16dp and 12dp, leaving a 20dp by 20dp icon.
 */
@Composable
fun FormInputAction(
    icon: Painter,
    paddingStart: Dp,
    paddingEnd: Dp,
    contentDescription: String? = null,
    onClick: (() -> Unit)? = null,
) {
    var clickModifier: Modifier = Modifier
    val sizeModifier = Modifier.size(48.dp)
    if (onClick != null) {
        // clickable is applied before the padding, so the whole 48dp square takes clicks, not only
        // the drawn icon.
        clickModifier = clickModifier.clickable { onClick() }
    }
    Icon(
        painter = icon,
        contentDescription = contentDescription,
        modifier = sizeModifier
            .then(clickModifier)
            .padding(start = paddingStart + 10.dp, top = 14.dp, end = paddingEnd + 10.dp, bottom = 14.dp),
    )
}

/**
 * Preview of editable, error, button and disabled variants.
 */
@Preview
@Composable
fun FormInputPreview() {
    Spacer(Modifier.height(10.dp))
    val context = LocalContext.current
    // Each editable preview keeps its own text state and writes edits back through onValueChanged,
    // because the field shows only the text it is given.
    var text by remember { mutableStateOf("Input text") }
    FormInput(
        assistiveText = "TextAssistive",
        leadingIcon = painterResource(R.drawable.nxt_add),
        trailingIcon = painterResource(R.drawable.nxt_cross),
        label = "FormInputAssistive",
        text = text,
        showStartBorder = false,
        onValueChanged = { text = it },
    )
    Spacer(Modifier.height(20.dp))
    var errorText by remember { mutableStateOf("") }
    FormInput(
        isError = true,
        assistiveText = "TextError",
        trailingIcon = painterResource(R.drawable.nxt_cross),
        label = "FormInputError",
        text = errorText,
        showBottomBorder = false,
        onValueChanged = { errorText = it },
        onAssistiveClick = { Toast.makeText(context, "Clicked", Toast.LENGTH_SHORT).show() },
    )
    Spacer(Modifier.height(20.dp))
    // Button variant: onClick makes it read-only, and a released press shows a toast.
    FormInput(
        assistiveText = "TextAssistive2",
        trailingIcon = painterResource(R.drawable.nxt_cross),
        label = "FormInputAssistive Button",
        showTopBorder = false,
        onClick = { Toast.makeText(context, "Clicked", Toast.LENGTH_SHORT).show() },
    )
    Spacer(Modifier.height(20.dp))
    // The button variant can also show the error message box.
    FormInput(
        isError = true,
        assistiveText = "TextError",
        trailingIcon = painterResource(R.drawable.nxt_cross),
        label = "FormInputError Button",
        showBottomBorder = false,
        onClick = { Toast.makeText(context, "Clicked", Toast.LENGTH_SHORT).show() },
    )
    Spacer(Modifier.height(20.dp))
    // Disabled with onClick: no collector runs, so the toast never appears.
    FormInput(
        disabled = true,
        label = "FormInput Button Disabled",
        onClick = { Toast.makeText(context, "Clicked", Toast.LENGTH_SHORT).show() },
    )
    Spacer(Modifier.height(20.dp))
    // Disabled plain input, neither editable nor hoverable.
    FormInput(disabled = true, label = "FormInput Disabled")
}
