/*
 * Drives the game from the main menu into fights by pressing keys on the emulated display, then
 * checks fields of the fight canvas, read by reflection, against what each step should cause.
 * Waits poll screenId or a field, because the game moves on only when its 100 ms timer repaints.
 * The winning and losing runs use GameDriver.fight to play whole rounds. After each stage, the
 * winning run also compares the record store with SettingsStore's config.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start Game and the fights, played with the keys. */
public class FightTest {
    private GameDriver phone;
    private FightCanvas fight;

    @Before
    public void start() {
        phone = new GameDriver();
        phone.toMainMenu();
        // The tests keep reading this one object across rounds and new games, and compare
        // getCurrent() against it.
        fight = phone.game.fightCanvas;
    }

    @After
    public void stop() {
        phone.stop();
    }

    private int get(String name) {
        return GameDriver.get(fight, name);
    }

    private void nextFight() {
        phone.press(GameDriver.FIVE);
        // gameState 0 is a running fight; the tests below read 2 as a won round, 10 as a won game
        // and 11 as a lost game.
        phone.waitFor("the fight", () -> phone.display().getCurrent() == fight && fight.gameState == 0, 5000);
    }

    @Test(timeout = 60000)
    public void startGameLeadsThroughStoryAndLevelScreenIntoFight() {
        phone.press(GameDriver.FIVE);
        // Screen 20 is the story, and one DOWN turns it to page 2, so its pageIndex counts from 1.
        phone.screen(20);
        phone.press(GameDriver.DOWN);
        phone.waitFor("story page 2", () -> GameDriver.get(phone.game.gameCanvas, "pageIndex") == 2, 2000);
        phone.press(GameDriver.FIVE);
        // Screen 2100 is the level screen, which names the first opponent before the fight begins.
        phone.screen(2100);
        assertEquals(1, fight.opponentIndex);
        nextFight();
        // A new fight starts with the clock at 99 and no damage on either fighter.
        assertEquals(99, fight.timeLeft);
        assertEquals(0, get("playerDamage"));
        assertEquals(0, get("enemyDamage"));
    }

    @Test(timeout = 60000)
    public void fightBeginsRunningWhenPaintsLagBehindTheClock() {
        phone.toLevelScreen();
        phone.press(GameDriver.FIVE);
        // a busy phone: the event thread is held while the game's clock runs on
        phone.game.display.callSerially(() -> GameDriver.sleep(400));
        phone.waitFor("the fight", () -> phone.display().getCurrent() == fight, 5000);
        phone.waitFor("the clock to count down", () -> fight.timeLeft < 99, 10000);
        assertFalse(fight.paused);
    }

    @Test(timeout = 60000)
    public void fightersWalkHitEachOtherAndTheClockCountsDown() {
        phone.toFight();
        // Walking is tested only from phase 1, after the VS display.
        phone.waitFor("the end of VS", () -> get("phase") == 1, 5000);
        int x = get("playerX");
        phone.display().keyPressed(GameDriver.RIGHT);
        GameDriver.frames(3);
        phone.display().keyReleased(GameDriver.RIGHT);
        GameDriver.frames(1);
        int walked = get("playerX");
        assertTrue(walked > x);
        GameDriver.frames(3);
        // With no key held for three more frames, the position must not change, so walking stops
        // on release.
        assertEquals(walked, get("playerX"));
        phone.display().keyPressed(GameDriver.LEFT);
        GameDriver.frames(2);
        phone.display().keyReleased(GameDriver.LEFT);
        assertTrue(get("playerX") < walked);

        long end = System.currentTimeMillis() + 30000;
        // Key 51 is the 3 key, the strike GameDriver.fight uses against an opponent on the right.
        // Pressing it each frame until both damage counters move also gives the opponent time to
        // strike back.
        while (get("enemyDamage") == 0 || get("playerDamage") == 0) {
            assertTrue("both fighters hit in time", System.currentTimeMillis() < end);
            phone.press(51);
            GameDriver.frames(1);
        }
        assertTrue(fight.timeLeft < 99);
    }

    @Test(timeout = 300000)
    public void winningEachRoundLeadsToTheNextOpponentThenTheGameIntoTopScore() {
        phone.toFight();
        for (int opponent = 1; opponent < 3; opponent++) {
            // Each win ends a round; FIVE then saves the stage reached and leads to the level
            // screen for the next opponent.
            phone.fight(true);
            assertEquals(2, fight.gameState); // round won
            phone.press(GameDriver.FIVE);
            phone.screen(2100);
            assertEquals(opponent + 1, fight.opponentIndex);
            assertEquals(opponent, phone.game.gameCanvas.stageIndex);
            assertEquals(phone.game.settings.config, ConfigReader.read());
            // The stage sits after the last separator, '$', so after opponent 1 is beaten the
            // stored string ends in "$1".
            assertTrue(ConfigReader.read().endsWith("$" + opponent));
            nextFight();
            assertEquals(0, get("enemyDamage"));
        }
        phone.fight(true);
        // The third win ends the game in state 10, with a totalScore above 0.
        assertEquals(10, fight.gameState); // game won
        int total = fight.totalScore;
        assertTrue(total > 0);
        phone.press(GameDriver.FIVE);
        // Screen 910 is the scorecard; STAR leaves it for the main menu, and by then the total has
        // been placed in the score table and saved.
        phone.screen(910);
        phone.press(GameDriver.STAR);
        phone.screen(2);
        // First place holds when the total beats every stored score, as it does against the
        // default zeros.
        assertEquals(total, phone.game.gameCanvas.scores[0]);
        assertEquals(phone.game.settings.playerName, phone.game.gameCanvas.scoreNames[0]);
        assertEquals(phone.game.settings.config, ConfigReader.read());
    }

    @Test(timeout = 150000)
    public void losingShowsTheScorecardThenTheMainMenu() {
        phone.toFight();
        phone.fight(false);
        // Standing still until the player's damage reaches 50 loses the game, state 11.
        assertEquals(11, fight.gameState); // game lost
        assertEquals(50, get("playerDamage"));
        phone.press(GameDriver.FIVE);
        phone.screen(910);
        phone.press(GameDriver.STAR);
        phone.screen(2);
        assertEquals("Start Game", ((String[]) GameDriver.object(phone.game.gameCanvas, "mainMenuItems"))[0]);
    }

    @Test(timeout = 90000)
    public void pauseStopsTheFightAndThePauseMenuLeadsOn() {
        phone.toFight();
        phone.waitFor("the end of VS", () -> get("phase") == 1, 5000);
        phone.press(GameDriver.HASH);
        // While paused, animTick is frozen: three frames later it has not moved, and after a
        // second HASH it moves again.
        phone.waitFor("PAUSED", () -> fight.paused, 2000);
        int tick = get("animTick");
        GameDriver.frames(3);
        assertEquals(tick, get("animTick"));
        phone.press(GameDriver.HASH);
        GameDriver.frames(2);
        assertFalse(fight.paused);
        assertTrue(get("animTick") > tick);

        // STAR opens the pause menu, screen 100, with Continue as its first item.
        phone.press(GameDriver.STAR); // pause menu: Continue
        phone.screen(100);
        phone.press(GameDriver.FIVE);
        phone.waitFor("the fight again", () -> phone.display().getCurrent() == fight && !fight.paused, 5000);
        tick = get("animTick");
        GameDriver.frames(2);
        assertTrue(get("animTick") > tick);

        // The second item starts the game again from the story, back at opponent 1.
        phone.press(GameDriver.STAR); // New Game
        phone.screen(100);
        phone.press(GameDriver.DOWN);
        phone.press(GameDriver.FIVE);
        phone.screen(20);
        assertEquals(1, fight.opponentIndex);
        phone.press(GameDriver.FIVE);
        phone.screen(2100);
        nextFight();

        // The third item leaves the fight for the main menu, screen 2.
        phone.press(GameDriver.STAR); // Main Menu
        phone.screen(100);
        phone.press(GameDriver.DOWN);
        phone.press(GameDriver.DOWN);
        phone.press(GameDriver.FIVE);
        phone.screen(2);

        phone.toFight(); // Exit
        phone.press(GameDriver.STAR);
        phone.screen(100);
        // UP from the first item wraps to the last, Exit, which ends the MIDlet.
        phone.press(GameDriver.UP);
        phone.press(GameDriver.FIVE);
        Wushu_N60 game = phone.game;
        phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game, 5000);
    }
}
