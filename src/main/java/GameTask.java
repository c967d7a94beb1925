import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * The game's clock: Wushu_N60 runs it every 100 ms. Each run repaints the
 * canvas that is shown, whose paint() moves the game on one frame.
 */
public class GameTask extends TimerTask {
    private Wushu_N60 game;

    public GameTask(Wushu_N60 game) {
        this.game = game;
    }

    public void run() {
        GameScreen screen = this.game.gameCanvas;
        FightCanvas fight = this.game.fightCanvas;
        // destroyApp drops both canvases; the timer's thread may outlive it
        if (screen == null || fight == null) {
            // cancel stops every later run. Returning also skips the repaint below, which would
            // use a null canvas.
            cancel();
            return;
        }
        // Only state 2 paints on the fight canvas. Every other state paints on the game screen.
        Canvas shown = screen.state == 2 ? fight : screen;
        shown.repaint();
        // each paint finishes before the next run decides what to repaint
        shown.serviceRepaints();
    }
}
