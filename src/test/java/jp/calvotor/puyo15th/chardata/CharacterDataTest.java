package jp.calvotor.puyo15th.chardata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The ranking sends each record's character through shuffleA and reads the server's back through
 * shuffleB, so the two must undo each other for all 22 characters.
 */
public class CharacterDataTest {

    @Test
    public void rankingIdsRoundTripForEveryCharacter() {
        assertEquals(CharacterData.NAME.length, CharacterData.shuffleA.length);
        assertEquals(CharacterData.NAME.length, CharacterData.shuffleB.length);
        for (int c = 0; c < CharacterData.NAME.length; c++) {
            assertEquals(c, CharacterData.shuffleB[CharacterData.shuffleA[c]]);
            assertEquals(c, CharacterData.shuffleA[CharacterData.shuffleB[c]]);
        }
    }
}
