import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts Wushu_N60 in MicroEmulator's Headless, in this JVM, and plays it
 * with the keys that MicroEmulator's device sends.
 */
class GameDriver {
    /**
     * STAR and HASH are the codes the device sends for those keys. The others are digit character
     * codes, for example '5' is 53.
     */
    static final int STAR = -6, HASH = -7, FIVE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;

    Wushu_N60 game;

    GameDriver() {
        // A phone starts each run in a new VM, where this static starts at 0
        Wushu_N60.screenId = 0;
        // With the system class loader, the Wushu_N60 class the emulator runs is the one seen
        // here. Its statics, such as screenId, are therefore shared with the tests.
        Headless.main(new String[] {"--usesystemclassloader", "Wushu_N60"});
        game = (Wushu_N60) MIDletBridge.getCurrentMIDlet();
    }

    /** Exits and starts the game again in the same emulator, as its launcher does, with the same record store. */
    void restart() {
        stop();
        // This resets screenId for the new run, as the constructor does.
        Wushu_N60.screenId = 0;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        game = (Wushu_N60) MIDletBridge.getCurrentMIDlet();
    }

    void stop() {
        // Only the MIDlet this driver started is ended. After Exit it is already gone, so it is
        // not ended twice.
        if (MIDletBridge.getCurrentMIDlet() == game) {
            game.destroyApp(true);
            game.notifyDestroyed();
        }
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    void press(int key) {
        // Press and release are sent together, so the game sees one keystroke.
        display().keyPressed(key);
        display().keyReleased(key);
    }

    void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // screenId in the message shows which screen the game stopped on.
                fail("timed out waiting for " + what + " (screenId " + Wushu_N60.screenId + ")");
            }
            sleep(5);
        }
    }

    /** Waits for the screen that screenId names, and for it to be drawn. */
    void screen(int screenId) {
        waitFor("screen " + screenId, () -> Wushu_N60.screenId == screenId, 15000);
        // screenId can change before the new screen's first paint, so one more frame lets it draw.
        frames(1);
    }

    /** Waits for the game's timer to run a few frames. */
    static void frames(int count) {
        // GameTask runs every 100 ms, and the extra 50 ms allow for when the next run falls.
        sleep(100 * count + 50);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** From the loading bars through the sound prompt and the title to the main menu. */
    void toMainMenu() {
        screen(101);
        press(STAR);
        screen(1);
        press(FIVE);
        screen(2);
    }

    /** From the main menu's first item through the story to the level screen. */
    void toLevelScreen() {
        press(FIVE);
        screen(20);
        press(FIVE);
        screen(2100);
    }

    /** From the main menu's first item through the story and the level screen into the fight. */
    void toFight() {
        toLevelScreen();
        press(FIVE);
        waitFor("the fight", () -> display().getCurrent() == game.fightCanvas, 5000);
    }

    static int get(Object object, String name) {
        return ((Number) object(object, name)).intValue();
    }

    /** Reads a field of the game's, private or not. */
    static Object object(Object object, String name) {
        try {
            // getDeclaredField finds only fields declared in the object's own class, not inherited
            // ones.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Plays the fight shown until it ends. With attack, strikes while the
     * opponent can be hit and keeps out of its reach while it can't,
     * jumping over it at the stage's end; without, stands still.
     */
    void fight(boolean attack) {
        FightCanvas f = game.fightCanvas;
        long end = System.currentTimeMillis() + 90000;
        int tick = -1;
        while (f.gameState == 0) {
            assertTrue("the fight ends in time", System.currentTimeMillis() < end);
            int now = get(f, "animTick");
            // Keys are sent at most once per animTick. Without attack, the loop only waits for the
            // end.
            if (now == tick || !attack) {
                sleep(5);
                continue;
            }
            tick = now;
            if (get(f, "phase") != 1 || get(f, "playerAction") != 0) {
                continue;
            }
            // These are screen positions, each x less its scroll.
            int playerX = get(f, "playerX") - get(f, "playerScroll");
            int dx = get(f, "enemyX") - get(f, "enemyScroll") - playerX; // above 0: opponent on the right
            int scroll = get(f, "enemyScroll");
            boolean open = get(f, "enemyHitCooldown") == 0 && get(f, "enemyAction") != 29;
            // 32x48 sprites hit within 32 px; the opponent strikes only within 25 px and walks 4 a frame
            if (open && Math.abs(dx) <= 32) {
                release();
                if (dx >= 0) {
                    press(51);
                } else {
                    combo(true);
                    press(55);
                }
            } else if (!open && Math.abs(dx) <= 28) {
                combo(false);
                // The player backs away while there is room: playerX above 30 or scroll above -64
                // going left, playerX below 98 or scroll below 64 going right. Otherwise the
                // player jumps over.
                if (dx >= 0 ? playerX > 30 || scroll > -64 : playerX < 98 || scroll < 64) {
                    // Releasing first means the opposite walk key is never held at the same time.
                    display().keyReleased(dx >= 0 ? RIGHT : LEFT);
                    display().keyPressed(dx >= 0 ? LEFT : RIGHT);
                } else {
                    release();
                    press(dx >= 0 ? 49 : 55);
                }
            } else {
                release();
            }
        }
        // This ensures no walk key stays held into the next screen.
        release();
    }

    private void release() {
        display().keyReleased(LEFT);
        display().keyReleased(RIGHT);
    }

    /** Sets the combo modifier (5) on or off. */
    private void combo(boolean on) {
        // A non-zero comboStep means the modifier is on. Five toggles it.
        if ((get(game.fightCanvas, "comboStep") != 0) != on) {
            press(FIVE);
        }
    }
}
