/*
 * Orders stops for lists. Null stops go last, "others" stops whose names do not start with a
 * letter come after the rest, and the remaining stops follow their normalized-name order. One
 * shared instance is created on the first call.
 */
package ch.tpg.android.stopslist;

import java.util.Comparator;

public class StopComparator implements Comparator<Stop> {

    private static StopComparator instance;

    private StopComparator() {
    }

    public static StopComparator getInstance() {
        if(instance == null) {
            instance = new StopComparator();
        }
        return instance;
    }

    @Override
    public int compare(Stop s1, Stop s2) {
        if(s1 == null) {
            return 1;
        }

        if(s2 == null) {
            return -1;
        }

        // When both stops are "others" the result is 0, so their names are not compared.
        if(s1.isOthersCategoryStop() || s2.isOthersCategoryStop()) {
            return (s1.isOthersCategoryStop() ? 1 : 0) - (s2.isOthersCategoryStop() ? 1 : 0); // returns 1 if s1 outside, -1 if s2 outside else zero
        }

        return s1.compareTo(s2);
    }
}
