/*
 * Maps integer line-style codes to three fixed constants and back, rejecting any code other than
 * 0, 1 or 2.
 */
package de.talnolor.data;

import haf.StringConcat;

public enum TalnolorDataTypes$LineStyle {
    NONE(0),
    SOLID(1),
    DOTTED(2);

    public final int value;

    TalnolorDataTypes$LineStyle(int value) {
        this.value = value;
    }

    /**
     * Scans values() linearly for a matching value; an unknown id such as 5 throws
     * IllegalArgumentException rather than returning null.
     */
    public static TalnolorDataTypes$LineStyle getLineStyle(int id) {
        for (TalnolorDataTypes$LineStyle lineStyle : values()) {
            if (lineStyle.getValue() == id) {
                return lineStyle;
            }
        }
        throw new IllegalArgumentException(StringConcat.concat("Invalid LineStyle! ID was ", id));
    }

    public int getValue() {
        return this.value;
    }
}
