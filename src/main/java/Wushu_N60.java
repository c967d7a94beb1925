/*
 * Sets up the application: settings store, two full-screen canvases, the game task, three MIDI
 * players at a common volume, and three bitmap fonts. startApp reads a stored string through
 * ConfigReader and splits it by marker characters into six names and scores, optional extra data
 * and a stage index on the game screen. It then schedules the game task every 100 ms and shows the
 * game canvas. destroyApp only clears the two canvas references.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class Wushu_N60 extends MIDlet {

    Display display;            // The display for this MIDlet
    GameScreen gameCanvas;             // Loading, menus and the other screens
    FightCanvas fightCanvas;            // The fight canvas
    SettingsStore settings;         // Holds the stored data string
    /**
     * Scheduled on the timer by startApp with no delay and a 100 ms period.
     */
    private GameTask gameTask;
    private Timer timer;
    BitmapFont blackFont, redFont, whiteFont;
    public static int screenId;

    int soundOff = 0;           // 1 while the sound is turned off
    public Player introPlayer;
    public Player hitPlayer;
    public Player kickPlayer;
    public Player tunePlayer;
    public InputStream midiStream;
    private VolumeControl introVolume, hitVolume, kickVolume;
    VolumeControl volumeControl;
    /**
     * Multiplied by 20 to give the VolumeControl level; the default of 2 sets each player to 40 on
     * the 0 to 100 scale.
     */
    int volumeStep = 2;

    private int state = 0;
    public int screenWidth = 128, screenHeight = 160;
    String extraData = "::::::";
    /**
     * Creates the canvases, the game task, the sound players and the fonts.
     */
    public Wushu_N60() {
        settings = new SettingsStore(this);
        display = Display.getDisplay(this);
        gameCanvas = new GameScreen(this);
        fightCanvas = new FightCanvas(this);
        fightCanvas.setFullScreenMode(true);
        gameCanvas.setFullScreenMode(true);
        gameTask = new GameTask(this);
        // One try covers every player and font, so an IOException or MediaException at any step
        // skips all later steps, leaving the later players and every font unset.
        try {
            // The same field is reused for each of the three MIDI resources and cleared once each
            // player has been created and realized.
            midiStream = this.getClass().getResourceAsStream("/intro.mid");
            introPlayer = Manager.createPlayer(midiStream, "audio/midi");
            introPlayer.realize();
            introVolume = (VolumeControl) introPlayer.getControl("VolumeControl");
            introVolume.setLevel(volumeStep*20);
            System.out.println("volevel="+(volumeStep*20));
            introPlayer.addPlayerListener(null);
            midiStream = null;


            midiStream = this.getClass().getResourceAsStream("/hit.mid");
            hitPlayer = Manager.createPlayer(midiStream, "audio/midi");
            hitPlayer.realize();
            hitVolume = (VolumeControl) hitPlayer.getControl("VolumeControl");
            hitVolume.setLevel(volumeStep*20);
            midiStream = null;


            midiStream = this.getClass().getResourceAsStream("/kick.mid");
            kickPlayer = Manager.createPlayer(midiStream, "audio/midi");
            kickPlayer.realize();
            kickVolume = (VolumeControl) kickPlayer.getControl("VolumeControl");
            kickVolume.setLevel(volumeStep*20);
            midiStream = null;

            introPlayer.realize();
            redFont = BitmapFont.create("/12r.fnt",12);
            blackFont = BitmapFont.create("/12b.fnt",12);
            whiteFont = BitmapFont.create("/12w.fnt",12);
        } catch (IOException ioe) {
            System.out.println("" + ioe);
        } catch (MediaException me) {
            me.printStackTrace();
        }
        // This runs even when the loading above failed; startApp may later replace the value from
        // stored data.
        gameCanvas.stageIndex =0;
    }

    /**
     * Reads the stored data string and fills the game screen's names,
     * scores and stage from it, starts the game timer and shows the
     * game canvas.
     */
    protected void startApp() {
        try {
            // The raw string is kept on the settings object before it is split below.
            settings.config = ConfigReader.read();
            GameScreen screen = gameCanvas;
            String string = settings.config;
            // If parsing fails, fields already assigned keep their new values and the rest keep
            // their old ones, but the timer and display are still started afterwards.
            try {
                // Each piece lies between the first occurrences of two markers, so names must not
                // contain any marker character. Example: "A@10/B*20~C^30(D)40!E#50%F&60" gives
                // names A to F with scores 10 to 60.
                screen.scoreNames[0] = string.substring(0, string.indexOf('@'));

                screen.scores[0] = Integer.parseInt(string.substring(string.indexOf('@') + 1, string.indexOf('/')));

                screen.scoreNames[1] = string.substring(string.indexOf('/') + 1, string.indexOf('*'));

                screen.scores[1] = Integer.parseInt(string.substring(string.indexOf('*') + 1, string.indexOf('~')));

                screen.scoreNames[2] = string.substring(string.indexOf('~') + 1, string.indexOf('^'));

                screen.scores[2] = Integer.parseInt(string.substring(string.indexOf('^') + 1, string.indexOf('(')));

                screen.scoreNames[3] = string.substring(string.indexOf('(') + 1, string.indexOf(')'));

                screen.scores[3] = Integer.parseInt(string.substring(string.indexOf(')') + 1, string.indexOf('!')));

                screen.scoreNames[4] = string.substring(string.indexOf('!') + 1, string.indexOf('#'));

                screen.scores[4] = Integer.parseInt(string.substring(string.indexOf('#') + 1, string.indexOf('%')));

                screen.scoreNames[5] = string.substring(string.indexOf('%') + 1, string.indexOf('&'));

                // With a '$', the sixth score ends just before it and everything after it becomes
                // extra data: "…&60$xyz3" gives 60 and "xyz3".
                if (string.indexOf("$") != -1) {
                    screen.scores[5] = Integer.parseInt(string.substring(string.indexOf('&') + 1, string.indexOf('$')));
                    screen.game.extraData = string.substring(string.indexOf('$') + 1, string.length());

                } else {
                    screen.scores[5] = Integer.parseInt(string.substring(string.indexOf('&') + 1, string.length()));
                }
                // The stage is the last character of the whole string, so it is a single digit.
                // "…$xyz3" gives 3, and without a '$' the last digit of the sixth score is used,
                // so a score of 60 gives 0.
                screen.stageIndex = Integer.parseInt(string.substring(string.length() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            timer = new Timer();
            // Runs the game task immediately, then every 100 milliseconds.
            timer.schedule(gameTask, 0, 100);

            display.setCurrent(gameCanvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing.
     */
    protected void pauseApp() {
    }

    /**
     * Drops the references to both canvases.
     */
    protected void destroyApp(boolean unconditional) {
        if (gameCanvas != null) {
            gameCanvas = null;
        }
        if (fightCanvas != null) {
            fightCanvas = null;
        }
    }

}
