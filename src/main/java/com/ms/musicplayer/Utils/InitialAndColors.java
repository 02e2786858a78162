/*
 * Derives display helpers from a name: a shortened artist name, a one-character initial, and a
 * color string picked by which characters the name contains. The three methods are independent and
 * keep no state.
 */
package com.ms.musicplayer.Utils;

public class InitialAndColors {

    /**
     * Cuts the name at the first marker found, tried in this order: " (", then ",", then " &".
     * "Queen (Live)" gives "Queen", and "A, B & C" gives "A" because the comma is tried before "
     * &". A name with no marker comes back unchanged, and a null name throws.
     */
    public static String artistNameForImage(String aN) {
        String artistName = aN;
        if (artistName.contains(" (")) {
            artistName = artistName.substring(0, artistName.indexOf(" ("));
        } else if (artistName.contains(",")) {
            artistName = artistName.substring(0, artistName.indexOf(","));
        } else {
            if (artistName.contains(" &")) {
                artistName = artistName.substring(0, artistName.indexOf(" &"));
            }
        }
        return artistName;
    }

    public static String getInitial(String baseName) {
        String initialChar;
        // Any name with a character has its initial: "Abba" gives "A" and "U2" gives "U", while
        // "" gives "?".
        if (baseName.length() > 0) {
            initialChar = baseName.substring(0, 1);
        } else {
            initialChar = "?";
        }
        return initialChar;
    }

    /**
     * Matching ignores case because the name is uppercased first, so "b" and "B" give the same
     * color.
     */
    public static String colorBasedOnInitial(String baseName) {
        String s = baseName.toUpperCase();
        // Groups are tried in order and the first one with any match wins: 0,3,6,9,C,F,…,X give
        // "#AAA10000"; then 1,4,7,A,D,…,Y give "#AA00A100"; then 2,5,8,B,E,…,Z give "#AA0000A1"; a
        // name with none of them gives "#AAA1A1A1". Traced: "B" gives "#AA0000A1", "AB" gives
        // "#AA00A100", "CAB" gives "#AAA10000".
        if (!(s.contains("0") || s.contains("3") || s.contains("6") || s.contains("9") || s.contains("C") || s.contains("F") || s.contains("I") || s.contains("L") || s.contains("O") || s.contains("R") || s.contains("U") || s.contains("X"))) {
            if (!(s.contains("1") || s.contains("4") || s.contains("7") || s.contains("A") || s.contains("D") || s.contains("G") || s.contains("J") || s.contains("M") || s.contains("P") || s.contains("S") || s.contains("V") || s.contains("Y"))) {
                if (s.contains("2") || s.contains("5") || s.contains("8") || s.contains("B") || s.contains("E") || s.contains("H") || s.contains("K") || s.contains("N") || s.contains("Q") || s.contains("T") || s.contains("W") || s.contains("Z")) {
                    return "#AA0000A1";
                }
                return "#AAA1A1A1";
            }
            return "#AA00A100";
        }
        return "#AAA10000";
    }
}
