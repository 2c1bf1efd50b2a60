/*
 * Holds a transit line's display colours and badge shape together with the line they belong to,
 * and orders them by that line.
 */
package ch.tpg.android.lines;

import android.graphics.Color;

import ch.tpg.android.commons.data.LineTransporter;
import ch.tpg.android.templateactivities.dataOrError.DataOrMessage;

public class LineColor
        extends DataOrMessage
        implements Comparable<LineColor> {

    public LineTransporter line;

    public int backgroundColor;
    public int backgroundOnWhiteColor;
    public int textColor;
    public String shape;

    public LineColor(String line, String terminus, String description, int background, int text, String shape) {
        this.line = new LineTransporter(line, terminus, description);
        this.backgroundColor = background;
        // Gives a colour that shows on white: a white background becomes black, and any other
        // colour is kept.
        this.backgroundOnWhiteColor = background == Color.WHITE ? Color.BLACK : background;
        this.textColor = text;
        this.shape = shape;
    }

    /**
     * Colours arrive as hex digits without the leading '#'. Color.parseColor throws
     * IllegalArgumentException if the joined string is not a colour it recognises.
     */
    public LineColor(String line, String terminus, String description, String background, String text, String shape) {
        this(line, terminus, description, Color.parseColor("#" + background), Color.parseColor("#" + text), shape);
    }

    @Override
    public int compareTo(LineColor that) {
        return this.line.compareTo(that.line);
    }

    @Override
    public String toString() {
        return "LineColor:(" + line + "," + textColor + "," + backgroundColor + "," + shape + ")";
    }
}
