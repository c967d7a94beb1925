/*
 * Writes score tables straight into GameScreen's arrays, saves or sorts them through
 * SettingsStore, and checks the result in the record store with ConfigReader. It also restarts the
 * game, which parses the stored string again at startup.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stored score table and stage, through the running MIDlet's record store. */
public class SettingsStoreTest {
    private GameDriver phone;
    private GameScreen screen;

    @Before
    public void start() {
        phone = new GameDriver();
        screen = phone.game.gameCanvas;
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test(timeout = 30000)
    public void emptyRecordStoreGivesTheDefaultTable() {
        // An empty store yields ConfigReader's default string, which parses to names A to F,
        // scores of 0 and stage 0.
        assertArrayEquals(new String[] {"A", "B", "C", "D", "E", "F"}, screen.scoreNames);
        assertArrayEquals(new int[6], screen.scores);
        assertEquals(0, screen.stageIndex);
    }

    @Test(timeout = 30000)
    public void savedTableIsReadBackAtTheNextStart() {
        String[] names = {"P", "Q", "R", "S", "T", "U"};
        int[] scores = {600, 500, 400, 300, 200, 100};
        System.arraycopy(names, 0, screen.scoreNames, 0, 6);
        System.arraycopy(scores, 0, screen.scores, 0, 6);
        screen.stageIndex = 2;
        phone.game.settings.save();
        assertEquals(phone.game.settings.config, ConfigReader.read());

        Wushu_N60 first = phone.game;
        // restart keeps the record store, so the new MIDlet instance loads the table saved above.
        phone.restart();
        assertNotSame(first, phone.game);
        GameScreen next = phone.game.gameCanvas;
        assertArrayEquals(names, next.scoreNames);
        assertArrayEquals(scores, next.scores);
        assertEquals(2, next.stageIndex);
    }

    @Test(timeout = 30000)
    public void totalEntersTopScoreOnlyWhenItBeatsAShownScore() {
        int[] scores = {50, 40, 30, 20, 10, 0};
        System.arraycopy(scores, 0, screen.scores, 0, 6);
        String name = phone.game.settings.playerName;

        // The player's total goes into the last slot. The insertion sort lifts 35 above 30 and
        // pushes C, D and E down one place, and F's old entry is overwritten.
        screen.scores[5] = 35;
        screen.scoreNames[5] = name;
        phone.game.settings.sortScores();
        assertArrayEquals(new int[] {50, 40, 35, 30, 20, 10}, screen.scores);
        assertArrayEquals(new String[] {"A", "B", name, "C", "D", "E"}, screen.scoreNames);
        assertEquals(phone.game.settings.config, ConfigReader.read());

        // sortScores swaps only on a strictly greater score: at j=5, 20 > 20 is false, so the tie
        // stays below D.
        screen.scores[5] = 20; // only equals the fifth
        screen.scoreNames[5] = name;
        phone.game.settings.sortScores();
        assertArrayEquals(new int[] {50, 40, 35, 30, 20, 20}, screen.scores);
        assertEquals("D", screen.scoreNames[4]);
        assertEquals(name, screen.scoreNames[5]);
    }
}
