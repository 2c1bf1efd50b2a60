/*
 * Orders line names so that numeric names come first in numeric order, then other names in String
 * order, with null last.
 */
package ch.tpg.android.lines;

import java.util.Comparator;

public class LineComparator
        implements Comparator<String> {

    private static LineComparator instance = null;

    private LineComparator() {
    }

    /**
     * Created on the first call and reused after that.
     */
    public static LineComparator getInstance() {
        if (instance == null) {
            instance = new LineComparator();
        }
        return instance;
    }

    /**
     * return
     * * <0 si number1 est avant number2
     * * >0 si number1 est apres number2
     */
    @Override
    public int compare(String number1, String number2) {

        // Nulls sort after everything. Examples: "2" vs "10" gives 2 - 10 = -8, so 2 comes first;
        // "10" vs "E" gives -1; "E" vs "F" falls back to String.compareTo.
        if (number1 == null) {
            return 1;
        } else if (number2 == null) {
            return -1;
        }

        int number1IntValue = getLineIntValue(number1);
        int number2IntValue = getLineIntValue(number2);
        if (number1IntValue > -1) {
            if (number2IntValue > -1) {
                return (number1IntValue - number2IntValue);
            } else {
                return -1;
            }
        } else {
            if (number2IntValue > -1) {
                return 1;
            } else {
                return number1.compareTo(number2);

            }
        }
    }

    /**
     * return the int value for the given String, or -1 if it is not a number
     */
    private int getLineIntValue(String number) {
        // Anything that fails to parse stays -1. A name that parses to a negative number also
        // counts as non-numeric, because compare only tests for values above -1.
        int numberIntValue = -1;
        try {
            numberIntValue = Integer.parseInt(number);
        } catch (NumberFormatException nfe) {
        }
        return numberIntValue;
    }
}
