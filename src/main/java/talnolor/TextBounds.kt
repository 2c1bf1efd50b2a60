/*
 * Checks scroll layout constraints and finds caret boundaries in text. checkConstraints throws
 * when the measured scroll axis has an unbounded maximum. nextBoundary and previousBoundary first
 * ask the emoji processor for the emoji at or just before the cursor, and fall back to a character
 * BreakIterator when that yields nothing.
 */
package talnolor

import android.text.Spanned
import androidx.emoji2.text.d
import androidx.emoji2.text.f
import java.text.BreakIterator

fun checkConstraints(offset: Long, orientation: ki6) {
  // For Vertical, fails when wy0.h of offset equals Integer.MAX_VALUE; the width is never checked
  // in that case.
  if (orientation === ki6.Vertical && wy0.h(offset) == Integer.MAX_VALUE) {
    throw IllegalStateException(
      "Vertically scrollable component was measured with an infinity maximum height constraints, which is disallowed. One of the common reasons is nesting layouts like LazyColumn and Column(Modifier.verticalScroll()). If you want to add a header before the list of items please add a header as a separate item() before the main items() inside the LazyColumn scope. There are could be other reasons for this to happen: your ComposeView was added into a LinearLayout with some weight, you applied Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. Please try to remove the source of infinite constraints in the hierarchy above the scrolling container.".toString()
    )
  }
  if (orientation === ki6.Vertical) {
    return
  }
  // Any orientation other than Vertical is checked on wy0.i instead.
  if (wy0.i(offset) == Integer.MAX_VALUE) {
    throw IllegalStateException(
      "Horizontally scrollable component was measured with an infinity maximum width constraints, which is disallowed. One of the common reasons is nesting layouts like LazyRow and Row(Modifier.horizontalScroll()). If you want to add a header before the list of items please add a header as a separate item() before the main items() inside the LazyRow scope. There are could be other reasons for this to happen: your ComposeView was added into a LinearLayout with some weight, you applied Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. Please try to remove the source of infinite constraints in the hierarchy above the scrolling container.".toString()
    )
  }
}

// Uses the emoji processor when it is loaded, otherwise falls back to a character BreakIterator
fun nextBoundary(cursorIndex: Int, rawText: String): Int {
  val previousEmojiStart = run {
    if (!d.c()) {
      return@run null
    }
    val emojiCompat = d.a()
    // Any state of emojiCompat.b() other than 1 skips the emoji lookup rather than failing.
    if (emojiCompat.b() != 1) {
      return@run null
    }
    if (emojiCompat.b() != 1) {
      throw IllegalStateException("Not initialized yet")
    }
    val text: CharSequence = rawText
    val processor = emojiCompat.e.b
    // A cursor outside 0 until length yields -1, which becomes null and falls back to
    // BreakIterator.
    val emojiEnd = if (cursorIndex < 0 || cursorIndex >= text.length) {
      -1
    } else {
      val spans = (text as? Spanned)?.getSpans(cursorIndex, cursorIndex + 1, ez1::class.java)
      if (spans != null && spans.isNotEmpty()) {
        (text as Spanned).getSpanEnd(spans[0])
      } else {
        // Scans only 16 chars on each side of the cursor, clamped to the text; for example, cursor
        // 5 in a 10-char text scans 0 to 10, and the result's c is the boundary.
        processor.c(
          text,
          Math.max(0, cursorIndex - 16),
          Math.min(text.length, cursorIndex + 16),
          Int.MAX_VALUE,
          true,
          f.c(cursorIndex)
        ).c
      }
    }
    return@run if (emojiEnd == -1) null else emojiEnd
  }
  if (previousEmojiStart != null) {
    return previousEmojiStart
  }
  // Returns -1 (BreakIterator.DONE) when cursorIndex equals the text length, and throws
  // IllegalArgumentException when it lies outside 0..length.
  val breakIterator = BreakIterator.getCharacterInstance()
  breakIterator.setText(rawText)
  return breakIterator.following(cursorIndex)
}

fun previousBoundary(cursorIndex: Int, rawText: String): Int {
  val previousEmojiStart = run {
    if (!d.c()) {
      return@run null
    }
    // Looks at the char before the cursor: cursor 5 checks index 4 and returns the start of an
    // emoji covering it, while cursor 0 stays 0.
    val cursorIndex = Math.max(
      0,
      cursorIndex - 1
    )
    val emojiCompat = d.a()
    if (emojiCompat.b() != 1) {
      return@run null
    }
    if (emojiCompat.b() != 1) {
      throw IllegalStateException("Not initialized yet")
    }
    val text: CharSequence = rawText
    val processor = emojiCompat.e.b
    val emojiStart = if (cursorIndex < 0 || cursorIndex >= text.length) {
      -1
    } else {
      val spans = (text as? Spanned)?.getSpans(cursorIndex, cursorIndex + 1, ez1::class.java)
      if (spans != null && spans.isNotEmpty()) {
        (text as Spanned).getSpanStart(spans[0])
      } else {
        processor.c(
          text,
          Math.max(0, cursorIndex - 16),
          Math.min(text.length, cursorIndex + 16),
          Int.MAX_VALUE,
          true,
          f.c(cursorIndex)
        ).b
      }
    }
    return@run if (emojiStart == -1) null else emojiStart
  }
  if (previousEmojiStart != null) {
    return previousEmojiStart
  }
  // Uses the unshifted cursorIndex; preceding(0) returns -1 (BreakIterator.DONE).
  val breakIterator = BreakIterator.getCharacterInstance()
  breakIterator.setText(rawText)
  return breakIterator.preceding(cursorIndex)
}
