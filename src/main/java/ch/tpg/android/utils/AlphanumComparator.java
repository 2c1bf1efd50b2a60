/*
 * Compares strings in natural order by walking both in runs of only digits or only non-digits. Two
 * digit runs compare as numbers: the longer run is greater, and runs of equal length go digit by
 * digit. Other pairs of runs use plain String.compareTo. For example, "a2" against "a10" matches
 * "a", then "2" loses to "10" by length, so "a2" sorts first. Leading zeros count toward length,
 * so "02" sorts after "2".
 */
package ch.tpg.android.utils;

import java.util.Comparator;

public class AlphanumComparator implements Comparator<String>
{

    private static AlphanumComparator INSTANCE = new AlphanumComparator();

    public static AlphanumComparator getInstance()
    {
        return INSTANCE;
    }

    private Comparator<String> comparator = new NaturalComparator();

    /**
     * Only the ASCII characters '0' to '9' count as digits.
     */
    private final boolean isDigit(char ch)
    {
        return ch >= 48 && ch <= 57;
    }

    /** slength is the length of s **/
    private final String getChunk(String s, int slength, int marker)
    {
        StringBuilder chunk = new StringBuilder();
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c))
        {
            while (marker < slength)
            {
                c = s.charAt(marker);
                if (!isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        } else
        {
            while (marker < slength)
            {
                c = s.charAt(marker);
                if (isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    public int compare(String s1, String s2)
    {

        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();

        while (thisMarker < s1Length && thatMarker < s2Length)
        {
            String thisChunk = getChunk(s1, s1Length, thisMarker);
            thisMarker += thisChunk.length();

            String thatChunk = getChunk(s2, s2Length, thatMarker);
            thatMarker += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int result = 0;
            // A digit run compared with a non-digit run goes to the string comparison below.
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0)))
            {
                // Simple chunk comparison by length.
                int thisChunkLength = thisChunk.length();
                result = thisChunkLength - thatChunk.length();
                // If equal, the first different number counts
                if (result == 0)
                {
                    for (int i = 0; i < thisChunkLength; i++)
                    {
                        result = thisChunk.charAt(i) - thatChunk.charAt(i);
                        if (result != 0)
                        {
                            return result;
                        }
                    }
                }
            } else
            {
                result = comparator.compare(thisChunk, thatChunk);
            }

            if (result != 0)
                return result;
        }

        // Reached when one string runs out while every run so far matched, so the shorter string
        // sorts first: "ab" against "ab1" gives -1.
        return s1Length - s2Length;
    }

    /**
     * Plain case-sensitive comparison by UTF-16 code unit.
     */
    private static class NaturalComparator implements Comparator<String>
    {
        public int compare(String o1, String o2)
        {
            return o1.compareTo(o2);
        }
    }
}
