/*
 * Checks the boot sequence and each main-menu item by pressing keys on the emulated display, then
 * watching Wushu_N60.screenId and GameScreen fields read by reflection. Each test builds its own
 * GameDriver through start(), except where the test must answer the sound prompt itself. stop()
 * ends the game if it is still the current MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start and the main menu, played with the keys. */
public class MenuTest {
    private GameDriver phone;

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Answers the sound prompt with STAR, the Yes choice.
     */
    private void start() {
        phone = new GameDriver();
        phone.toMainMenu();
    }

    private String[] items() {
        return (String[]) GameDriver.object(phone.game.gameCanvas, "mainMenuItems");
    }

    private int selection() {
        return GameDriver.get(phone.game.gameCanvas, "mainMenuSelection");
    }

    @Test(timeout = 60000)
    public void startGoesFromLoadingThroughSoundPromptAndTitleToMainMenu() {
        start(); // Yes(*) at the sound prompt
        // With sound on, the third item offers Sound Off, so the label names the action, not the
        // current state.
        assertEquals(0, phone.game.soundOff);
        assertEquals("Sound Off", items()[2]);
        phone.stop();

        // A second start answers the prompt, screen 101, with HASH (No) instead.
        phone = new GameDriver();
        phone.screen(101);
        phone.press(GameDriver.HASH);
        phone.screen(1);
        assertEquals(1, phone.game.soundOff);
        assertEquals("Sound On", items()[2]);
        phone.press(GameDriver.FIVE);
        phone.screen(2);
    }

    @Test(timeout = 30000)
    public void selectionWrapsAtBothEndsAndFiveOpensIt() {
        start();
        // There are six items, 0 to 5: UP from Start Game wraps to Exit, and DOWN from Exit wraps
        // back to 0.
        phone.press(GameDriver.UP);
        phone.waitFor("Exit selected", () -> selection() == 5, 2000);
        phone.press(GameDriver.DOWN);
        phone.waitFor("Start Game selected", () -> selection() == 0, 2000);
        phone.press(GameDriver.DOWN);
        phone.press(GameDriver.FIVE);
        // Item 1, Instructions, opens screen 21.
        phone.screen(21);
    }

    @Test(timeout = 30000)
    public void soundItemFlipsItsLabelAndTheSound() {
        start();
        // Two DOWNs reach item 2, the sound toggle, and each FIVE flips both soundOff and the
        // label.
        phone.press(GameDriver.DOWN);
        phone.press(GameDriver.DOWN);
        phone.press(GameDriver.FIVE);
        phone.waitFor("Sound On", () -> items()[2].equals("Sound On"), 2000);
        assertEquals(1, phone.game.soundOff);
        phone.press(GameDriver.FIVE);
        phone.waitFor("Sound Off", () -> items()[2].equals("Sound Off"), 2000);
        assertEquals(0, phone.game.soundOff);
    }

    @Test(timeout = 30000)
    public void instructionsTurnTwoPagesAndBackReturns() {
        start();
        phone.press(GameDriver.DOWN);
        phone.press(GameDriver.FIVE);
        phone.screen(21);
        phone.press(GameDriver.DOWN);
        phone.press(GameDriver.DOWN);
        phone.waitFor("page 2", () -> GameDriver.get(phone.game.gameCanvas, "instructionPage") == 1, 2000);
        // Two DOWNs move only one page: instructionPage holds at 1, the second of two pages
        // counted from 0.
        GameDriver.frames(2);
        assertEquals(1, GameDriver.get(phone.game.gameCanvas, "instructionPage"));
        phone.press(GameDriver.UP);
        phone.waitFor("page 1", () -> GameDriver.get(phone.game.gameCanvas, "instructionPage") == 0, 2000);
        phone.press(GameDriver.STAR);
        phone.screen(2);
    }

    @Test(timeout = 30000)
    public void topScoreShowsAndBackReturns() {
        start();
        // Three UPs from 0 go to 5, 4 and then 3, Top Score. It opens screen 23, which stays up
        // until STAR.
        phone.press(GameDriver.UP);
        phone.press(GameDriver.UP);
        phone.press(GameDriver.UP);
        phone.press(GameDriver.FIVE);
        phone.screen(23);
        GameDriver.frames(2);
        assertEquals(23, Wushu_N60.screenId);
        phone.press(GameDriver.STAR);
        phone.screen(2);
    }

    @Test(timeout = 30000)
    public void aboutTurnsItsPagesAndBackReturns() {
        start();
        phone.press(GameDriver.UP);
        phone.press(GameDriver.UP);
        phone.press(GameDriver.FIVE);
        phone.screen(24);
        // Five DOWNs are more than the pages need, so pageIndex holds at 4, the last page.
        for (int i = 0; i < 5; i++) {
            phone.press(GameDriver.DOWN);
            GameDriver.frames(1);
        }
        assertEquals(4, GameDriver.get(phone.game.gameCanvas, "pageIndex")); // the last of four pages
        phone.press(GameDriver.UP);
        GameDriver.frames(1);
        assertEquals(3, GameDriver.get(phone.game.gameCanvas, "pageIndex"));
        phone.press(GameDriver.STAR);
        phone.screen(2);
    }

    @Test(timeout = 30000)
    public void exitEndsTheMidlet() {
        start();
        Wushu_N60 game = phone.game;
        // UP selects Exit. destroyApp leaves both canvases null, and the game is no longer the
        // current MIDlet.
        phone.press(GameDriver.UP);
        phone.press(GameDriver.FIVE);
        phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game, 5000);
        assertNull(game.gameCanvas);
        assertNull(game.fightCanvas);
    }
}
