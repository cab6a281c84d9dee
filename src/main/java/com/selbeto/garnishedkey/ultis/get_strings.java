package com.selbeto.garnishedkey.ultis;

import java.util.List;
import java.util.Random;

/**
 * String helpers; values/val builds its letters with getI while it loads, so nothing here reads
 * val.
 */
public class get_strings {
    /**
     * One shared generator, so each call continues the same random sequence.
     */
    private static final Random mRandom = new Random();

    /**
     * The one-char string of that code point.
     */
    public static String getI(int iCode) {
        // The cast keeps only the low 16 bits, so a code point above 0xFFFF comes out as a
        // different single char; for example, 0x1F600 becomes 0xF600.
        return String.valueOf((char) iCode);
    }

    /**
     * A random entry, or "" when the list is empty.
     */
    public static String getRandomInList(List<String> mList) {
        if (mList == null || mList.isEmpty()) {
            return "";
        }
        // nextInt(size) is in [0, size), so any entry can be picked and the index never runs past
        // the end.
        return mList.get(mRandom.nextInt(mList.size()));
    }

    /**
     * The whitespace-delimited word holding [start, end), with any tag glued to it.
     */
    public static String getWord(String sText, int iStart, int iEnd) {
        // Clamps start into [0, length] and end into [start, length], so substring never throws;
        // on "ab", start -3 and end 99 become [0, 2).
        iStart = Math.max(0, Math.min(iStart, sText.length()));
        iEnd = Math.max(iStart, Math.min(iEnd, sText.length()));
        while (iStart > 0 && !get_boolean.checkSpace(sText, iStart - 1)) iStart--;
        while (iEnd < sText.length() && !get_boolean.checkSpace(sText, iEnd)) iEnd++;
        return sText.substring(iStart, iEnd);
    }

    /**
     * The string inserted at pos: sChar with a space before (bBefore) and after (bAfter), each
     * only where sb has no whitespace or edge on that side already.
     */
    public static String getSpace(String sChar, StringBuilder sb, int iPos, boolean bBefore, boolean bAfter) {
        String sText = sb.toString();
        if (bBefore && !get_boolean.checkSpace(sText, iPos - 1)) {
            sChar = " " + sChar;
        }
        // Tested on the text before sChar goes in, so both sides look at sb's own chars around
        // iPos.
        if (bAfter && !get_boolean.checkSpace(sText, iPos)) {
            sChar = sChar + " ";
        }
        return sChar;
    }
}
