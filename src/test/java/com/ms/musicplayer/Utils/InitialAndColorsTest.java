/*
 * Checks InitialAndColors: the initial it takes from a name and the colour string it picks for a
 * name.
 */
package com.ms.musicplayer.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InitialAndColorsTest {

    @Test
    public void everyNameWithACharacterHasItsInitial() {
        assertEquals("A", InitialAndColors.getInitial("Amber Coast"));
        assertEquals("U", InitialAndColors.getInitial("U2"));
        assertEquals("X", InitialAndColors.getInitial("X"));
        // An empty name gives the placeholder "?" rather than an initial or an exception.
        assertEquals("?", InitialAndColors.getInitial(""));
    }

    @Test
    public void theColourFollowsTheFirstGroupTheNameHolds() {
        assertEquals("#AAA10000", InitialAndColors.colorBasedOnInitial("L"));
        assertEquals("#AA00A100", InitialAndColors.colorBasedOnInitial("a"));
        // A name that starts with a digit but also holds a letter still gets the third colour.
        assertEquals("#AA0000A1", InitialAndColors.colorBasedOnInitial("2B"));
        assertEquals("#AAA1A1A1", InitialAndColors.colorBasedOnInitial("?"));
    }
}
