/*
 * Draws the menu-side screens of the game on one MIDP canvas and moves the player between them:
 * loading bars, sound prompt, intro, main and pause menus, instructions, story and about pages,
 * stage intro, score card, high scores and win/lose notices. A single shared screen id,
 * Wushu_N60.screenId, decides what paint draws, and both paint and the key handlers change it, so
 * many transitions take effect on the next repaint. Key presses send select actions through
 * handleSelect. Several paint cases are one-shot steps that swap images, reset flags and hand the
 * display to the fight canvas or back. Images are cached in fields, loaded lazily and dropped by
 * freeImages before a fight starts.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Keeps a back reference to the MIDlet, whose fonts, intro player, other canvases, sound flag and
 * static screen id it reads and writes throughout.
 */
public final class GameScreen extends Canvas {
    Wushu_N60 game;

    /**
     * Copies the screen size from the MIDlet, then loads the images that this screen uses across
     * many screens; menu-only images come later from loadMenuImages.
     */
    public GameScreen(Wushu_N60 game) {
        // Leftover tables; nothing on this screen reads them.
        int[] selectedChar = {1, 1, 1, 1, 1, 1};
        String[] levelNames = {"level 1", "level 2", "level 3", "level 4"};
        String[][] fighterProfiles = {{"Origin: Jamaica", "Height: 6'1\"", "Record: 18 kills (24%)", "Style: Fist fighter",
                "Special: Rapid Punches"},
                {"Origin: US", "Height: 6'4\"", "Record: 24 kills (32%)", "Style: Freestyle", "Special: Speed"},
                {"Origin: Unknown", "Height: 6'3\"", "Record: 29 kills (44%)", "Style: Wushu", "Special: Tornado Kick"},
                {"Origin: Former USSR", "Height: 6'9\"", "Record: 75 kills (88%)", "Style: KGB assault",
                "Special: Slaughterhouse"}};
        String[] fighterNames = {"Switchblade", "Rampage Jackson", "Kamal the Turk", "Boris Sloterov"};
        this.game = game;
        this.screenWidth = game.screenWidth;
        this.screenHeight = game.screenHeight;
        // One try covers all eight loads, so a failure leaves that image and every image after it
        // null, and the error is only printed.
        try {
            this.introImage = Image.createImage("/intro.png");
            this.soundImage = Image.createImage("/sound.png");
            this.arrowUpImage = Image.createImage("/aru.png");
            this.arrowDownImage = Image.createImage("/ard.png");
            this.backgroundImage = Image.createImage("/mbg.png");
            this.loadingImage1 = Image.createImage("/loading1.png");
            this.loadingImage2 = Image.createImage("/loading2.png");
            this.loadingImage3 = Image.createImage("/loading3.png");
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Drops the images tied to single screens and asks for garbage collection. The background,
     * arrows and loading pictures stay, because many screens and drawPagedText keep using them.
     * Clearing levelImage, stageNameImage and maskImage also makes the stage intro (2100) load
     * them again for the current opponentIndex.
     */
    public final void freeImages() {
        this.introImage = null;
        this.buttonImage = null;
        this.instruction1Image = null;
        this.instruction2Image = null;
        this.soundImage = null;
        this.levelImage = null;
        this.scoreBoxImage = null;
        this.maskImage = null;
        this.stageNameImage = null;
        System.gc();
    }

    /**
     * Has the fight canvas release its images first, so the menu images load only after those are
     * let go. A failed load stops the loads that follow it, and the images loaded before it are
     * kept.
     */
    private void loadMenuImages() {
        this.game.fightCanvas.releaseImages();
        try {
            this.buttonImage = Image.createImage("/mbtn.png");
            this.instruction1Image = Image.createImage("/inst1.png");
            this.instruction2Image = Image.createImage("/inst2.png");
            Image.createImage("/vol0.png");
            Image.createImage("/vol1.png");
            Image.createImage("/arr_left.png");
            Image.createImage("/arr_right.png");
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Uses two switches on the shared screen id. The outer one only manages intro music for a set
     * of menu screens and then falls into default, where the inner switch draws the screen or runs
     * a one-shot transition. Anchors are MIDP Graphics flags: 17 is HCENTER|TOP, 3 is
     * HCENTER|VCENTER, 20 is LEFT|TOP, 24 is RIGHT|TOP, 33 is HCENTER|BOTTOM and 40 is
     * RIGHT|BOTTOM.
     */
    public final void paint(Graphics graphics) {
        switch (Wushu_N60.screenId) {
            // These ids have no break, so they drop through to the music check below and then into
            // default, like every other id.
            case 24:
            case 100:
            case 211:
            case 910:

            case 20:
            case 23:
            case 21:
            case 22:
            case 2:
                // Calls start only while the player is PREFETCHED, so a repaint while the music
                // already plays does not start it again. With soundOff nonzero, the player is
                // stopped on each repaint of these screens. Player exceptions are ignored.
                if (this.game.soundOff == 0) {
                    if (this.game.introPlayer.getState() == Player.PREFETCHED) {
                        try {
                            this.game.introPlayer.start();
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    try {
                        this.game.introPlayer.stop();
                    } catch (Exception ex) {
                    }
                }

            default:
                // Prints the id to standard output on every repaint before drawing.
                System.out.println(new StringBuffer("midlet.a=\t").append(Wushu_N60.screenId).toString());
                switch (Wushu_N60.screenId) {
                    // First loading step. Each paint adds 5 to loadProgress and fills that many
                    // pixels of a 120-pixel bar, so after 24 paints the bar reaches 120, the
                    // counter returns to 0 and the id becomes 98. Screens 98 and 99 repeat this
                    // with their own picture, leading to 99 and then to the sound prompt 101.
                    case 0:

                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
                        graphics.drawImage(this.loadingImage1, this.game.screenWidth / 2, this.game.screenHeight / 2, 3);
                        graphics.setColor(255, 255, 255);
                        // The white fill clears the old bar area before the red part is drawn
                        // again at its new width, and the black outline goes on last.
                        graphics.fillRect(this.game.screenWidth / 2 - 60, this.game.screenHeight - 40, 120, 7);
                        graphics.setColor(255, 0, 0);
                        
                        this.loadProgress += 5;
                       
                        graphics.fillRect(this.game.screenWidth / 2 - 60, this.game.screenHeight - 40, this.loadProgress, 7);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(this.game.screenWidth / 2 - 60, this.game.screenHeight - 40, 120, 7);
                        if (this.loadProgress >= 120) {
                            this.loadProgress = 0;
                            Wushu_N60.screenId = 98;
                        }
                        return;
                    // Intro screen. While soundOff is 0, start is tried on every repaint and
                    // errors are ignored.
                    case 1:
                        if (this.game.soundOff == 0) {
                            try {
                                this.game.introPlayer.start();
                            } catch (Exception ex) {
                            }
                        }
                        graphics.drawImage(this.introImage, this.game.screenWidth / 2, 0, 17);
                        this.game.whiteFont.draw(graphics, "Press 5/joystick", this.game.screenWidth / 2, this.screenHeight - this.bottomMargin, 17);
                        return;
                    // The first paint after the intro only drops the intro image, if it is still
                    // held, and returns without drawing anything; the menu appears on the next
                    // paint. instructionPage is reset so the instructions open on their first
                    // page.
                    case 2:
                        if (this.introImage != null) {
                            this.introImage = null;
                            System.gc();
                            return;
                        }
                        if (this.instructionPage != 0) {
                            this.instructionPage = 0;
                        }
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
                        graphics.drawImage(this.backgroundImage, this.game.screenWidth / 2, 0, 17);
                        // Buttons stack 18 pixels apart starting at topMargin, and each label sits
                        // 1 pixel lower. For example, item 3 sits at 20 + 54 = 74. The highlighted
                        // entry uses the red font.
                        for (int i = 0; i < this.mainMenuItems.length; i++) {
                            graphics.drawImage(this.buttonImage, this.game.screenWidth / 2, this.topMargin + i * 18, 17);
                            if (i != this.mainMenuSelection) {
                                this.game.blackFont.draw(graphics, this.mainMenuItems[i], this.screenWidth / 2, this.topMargin + i * 18 + 1, 17);
                            } else {
                                this.game.redFont.draw(graphics, this.mainMenuItems[i], this.screenWidth / 2, this.topMargin + i * 18 + 1, 17);
                            }
                        }
                        return;
                    // Pause menu, with the same layout as the main menu but its own items and
                    // selection index.
                    case 100:
                        graphics.drawImage(this.backgroundImage, this.game.screenWidth / 2, 0, 17);
                        for (int i = 0; i < this.pauseMenuItems.length; i++) {
                            graphics.drawImage(this.buttonImage, this.game.screenWidth / 2, this.topMargin + i * 18, 17);
                            if (i != this.pauseMenuSelection) {
                                this.game.blackFont.draw(graphics, this.pauseMenuItems[i], this.screenWidth / 2, this.topMargin + i * 18 + 1, 17);
                            } else {
                                this.game.redFont.draw(graphics, this.pauseMenuItems[i], this.screenWidth / 2, this.topMargin + i * 18 + 1, 17);
                            }
                        }

                        return;
                    // Sound prompt. '*' (Yes) goes through handleSelect and '#' (No) goes through
                    // keyPressed; both lead to the intro screen 1.
                    case 101:
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, this.screenWidth, 320);
                        graphics.drawImage(this.soundImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, this.screenHeight - this.bottomMargin, this.screenWidth, this.bottomMargin);
                        this.game.whiteFont.draw(graphics, "Yes(*)", 0, this.screenHeight - this.bottomMargin, 20);
                        this.game.whiteFont.draw(graphics, "No(#)", this.screenWidth, this.screenHeight - this.bottomMargin, 24);
                        return;
                    // Shows only the loading text; nothing here changes the screen id.
                    case 11:
                        drawLoading(graphics);
                        return;
                    // Lose notice. Key 5 here, and on the win notice, moves to 9999, which leads
                    // on to the score card.
                    case 9:
                        graphics.drawImage(this.backgroundImage, 0, 0, 20);
                        this.game.whiteFont.draw(graphics, "GAME LOSE", this.screenWidth / 2, this.screenHeight / 2, 17);
                        this.game.whiteFont.draw(graphics, "Press 5/joystick", this.game.screenWidth / 2, this.screenHeight - this.bottomMargin, 17);
                        return;
                    case 10:
                        graphics.drawImage(this.backgroundImage, 0, 0, 20);
                        this.game.whiteFont.draw(graphics, "GAME WIN", this.screenWidth / 2, this.screenHeight / 2, 17);
                        this.game.whiteFont.draw(graphics, "Press 5/joystick", this.game.screenWidth / 2, this.screenHeight - this.bottomMargin, 17);
                        return;
                    // One-shot step that starts a fight. It stops the intro, frees menu images,
                    // sets positions, enemy rate and enemy health for opponentIndex 1 to 4, loads
                    // the fight images, draws a loading frame and hands the display to the fight
                    // canvas. Any other opponentIndex skips the per-stage setup and resetRound.
                    case 7778:
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
                        if (this.game.soundOff == 0) {
                            try {
                                this.game.introPlayer.stop();
                            } catch (Exception ex) {
                            }
                        }
                        freeImages();
                        FightCanvas fightCanvas = this.game.fightCanvas;

                        // Stage 3 alone places both fighters 60 pixels above the bottom instead of
                        // 20. Enemy health rises 50, 60, 75, 95 across the stages while enemyRate
                        // falls from 3 to 1.
                        switch (fightCanvas.opponentIndex) {
                            case 1:
                                fightCanvas.playerY = fightCanvas.screenHeight - 20;
                                fightCanvas.enemyY = fightCanvas.screenHeight - 20;
                                fightCanvas.enemyRate = 3;
                                fightCanvas.enemyMaxHealth = 50;
                                fightCanvas.resetRound();
                                break;


                            case 2:
                                fightCanvas.playerY = fightCanvas.screenHeight - 20;
                                fightCanvas.enemyY = fightCanvas.screenHeight - 20;
                                fightCanvas.enemyRate = 2;
                                fightCanvas.enemyMaxHealth = 60;
                                fightCanvas.resetRound();
                                break;

                            case 3:
                                fightCanvas.playerY = fightCanvas.screenHeight - 60;
                                fightCanvas.enemyY = fightCanvas.screenHeight - 60;
                                fightCanvas.enemyRate = 2;
                                fightCanvas.enemyMaxHealth = 75;
                                fightCanvas.resetRound();
                                break;


                            case 4:
                                fightCanvas.playerY = fightCanvas.screenHeight - 20;
                                fightCanvas.enemyY = fightCanvas.screenHeight - 20;
                                fightCanvas.enemyRate = 1;
                                fightCanvas.enemyMaxHealth = 95;
                                fightCanvas.resetRound();
                                break;

                        }

                        // Runs after the stage setup and before setCurrent, so the fight canvas
                        // has its images, no pending confirm and gameState 0 by the time it is
                        // shown.
                        this.game.fightCanvas.confirmPressed = false;
                        this.game.fightCanvas.loadImages();
                        this.game.fightCanvas.gameState = 0;
                        drawLoading(graphics);
                        this.state = 2;
                        this.game.display.setCurrent(this.game.fightCanvas);
                        return;
                    // About page. It rebuilds its text array on every paint, takes its title from
                    // menu item 4 and shows 5 lines per page, 16 pixels apart. Its 16 lines make 4
                    // pages, and the last page holds one line.
                    case 24:
                        this.textLines = new String[]{"Acme Play ", "Works, a part ", "of Acme ", "Interactive ", "Holdings ", "Corp,is India's ", "first gaming ", "studio which ", "aggregates,", "develops and ", "publishes gaming ", "content across", "multiple digital ", "screens-Mobile, ", "PC and Television.", "www.acme.example"};
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
                        graphics.drawImage(this.backgroundImage, this.game.screenWidth / 2, 0, 17);
                        this.game.whiteFont.draw(graphics, this.mainMenuItems[4], this.screenWidth / 2, this.topMargin, 17);
                        drawPagedText(graphics, this.textLines, this.topMargin + 30, 5, 16);
                        this.game.whiteFont.draw(graphics, "Back(*)", 0, this.screenHeight - this.bottomMargin, 20);
                        return;
                    // Score card. The box image loads once and is kept until '*' leaves this
                    // screen. The four rows sit 22 pixels apart; labels start at x=7, boxes are
                    // centred 15 pixels right of two thirds of the width, and values start at that
                    // two-thirds point. On a 240-pixel screen, (240 << 1) / 3 = 160, so the boxes
                    // centre at 175.
                    case 910:
                        if (this.scoreBoxImage == null) {
                            try {
                                this.scoreBoxImage = Image.createImage("/sc_box.png");
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        graphics.drawImage(this.backgroundImage, 0, 0, 20);
                        this.game.whiteFont.draw(graphics, "ScoreCard", this.screenWidth / 2, this.topMargin, 17);
                        this.game.whiteFont.draw(graphics, "SKILL PTS:", 7, this.topMargin + 22 + 10, 20);
                        this.game.whiteFont.draw(graphics, "TIME BONUS:", 7, this.topMargin + 44 + 10, 20);
                        this.game.whiteFont.draw(graphics, "LEVEL PTS:", 7, this.topMargin + 66 + 10, 20);
                        this.game.whiteFont.draw(graphics, "TOTAL PTS:", 7, this.topMargin + 88 + 10, 20);
                        graphics.drawImage(this.scoreBoxImage, (this.screenWidth << 1) / 3 + 15, this.topMargin + 22 + 9, 17);
                        graphics.drawImage(this.scoreBoxImage, (this.screenWidth << 1) / 3 + 15, this.topMargin + 44 + 9, 17);
                        graphics.drawImage(this.scoreBoxImage, (this.screenWidth << 1) / 3 + 15, this.topMargin + 66 + 9, 17);
                        graphics.drawImage(this.scoreBoxImage, (this.screenWidth << 1) / 3 + 15, this.topMargin + 88 + 9, 17);
                        // All values come from the fight canvas: bonusScore shows as skill points,
                        // timeLeft as time bonus, roundScore as level points and totalScore as the
                        // total.
                        this.game.whiteFont.draw(graphics, new StringBuffer().append(this.game.fightCanvas.bonusScore).toString(), (this.game.screenWidth << 1) / 3, this.topMargin + 22 + 10, 20);
                        this.game.whiteFont.draw(graphics, new StringBuffer().append(this.game.fightCanvas.timeLeft).toString(), (this.game.screenWidth << 1) / 3, this.topMargin + 44 + 10, 20);
                        this.game.whiteFont.draw(graphics, new StringBuffer().append(this.game.fightCanvas.roundScore).toString(), (this.game.screenWidth << 1) / 3, this.topMargin + 66 + 10, 20);
                        this.game.whiteFont.draw(graphics, new StringBuffer().append(this.game.fightCanvas.totalScore).toString(), (this.screenWidth << 1) / 3, this.topMargin + 88 + 10, 20);
                        this.game.whiteFont.draw(graphics, "Menu(*)", 0, this.screenHeight - this.bottomMargin, 20);
                        return;
                    // Stage intro. Each image loads only while its field is null, and the file
                    // names are built from opponentIndex; for example, index 2 gives /level_2.png,
                    // /s_2.png, /bg/bg2_1.png and /bg/bg2_2.png. The fight canvas backdrop and
                    // foreground load here as a pair when the backdrop is missing.
                    case 2100:
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
                        try {
                            if (this.levelImage == null) {
                                this.levelImage = Image.createImage(new StringBuffer("/level_").append(this.game.fightCanvas.opponentIndex).append(".png").toString());
                            }
                            if (this.stageNameImage == null) {
                                this.stageNameImage = Image.createImage(new StringBuffer("/s_").append(this.game.fightCanvas.opponentIndex).append(".png").toString());
                            }
                            if (this.game.fightCanvas.backdropImage == null) {
                                this.game.fightCanvas.backdropImage = Image.createImage(new StringBuffer("/bg/bg").append(this.game.fightCanvas.opponentIndex).append("_1.png").toString());
                                this.game.fightCanvas.foregroundImage = Image.createImage(new StringBuffer("/bg/bg").append(this.game.fightCanvas.opponentIndex).append("_2.png").toString());
                            }
                            if (this.maskImage == null) {
                                this.maskImage = Image.createImage("/mask.png");
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        graphics.drawImage(this.game.fightCanvas.backdropImage, this.game.screenWidth / 2, 0, 17);
                        graphics.drawImage(this.maskImage, this.game.screenWidth / 2, 0, 17);
                        // The stage name sits 10 pixels below the bottom of the level image, which
                        // is drawn last across the top edge.
                        graphics.drawImage(this.stageNameImage, this.screenWidth / 2, 10 + this.levelImage.getHeight(), 17);
                        graphics.drawImage(this.levelImage, this.screenWidth / 2, 0, 17);
                        this.game.whiteFont.draw(graphics, "Press 5/joystick", this.game.screenWidth / 2, this.screenHeight - this.bottomMargin, 17);
                        return;
                    // Step after a win or loss. It restarts the intro when sound is on, sets
                    // continueMode, swaps fight images for menu images, labels the first main menu
                    // item "New Game" and opens the score card 910.
                    case 9999:

                        drawLoading(graphics);
                        if (this.game.soundOff == 0) {
                            try {
                                this.game.introPlayer.start();
                            } catch (Exception ex) {
                            }
                        }
                        this.continueMode = true;
                        freeImages();
                        loadMenuImages();
                        this.mainMenuItems[0] = "New Game";
                        this.state = 0;
                        this.levelImage = null;
                        Wushu_N60.screenId = 910;
                        this.game.display.setCurrent(this.game.gameCanvas);
                        return;
                    // Third loading picture; when its bar is full it opens the sound prompt 101.
                    case 99:
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
                        graphics.drawImage(this.loadingImage3, this.game.screenWidth / 2, this.game.screenHeight / 2, 3);
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(this.game.screenWidth / 2 - 60, this.game.screenHeight - 40, 120, 7);
                      graphics.setColor(255, 0, 0);
                        
                        this.loadProgress += 5;
                       
                        graphics.fillRect(this.game.screenWidth / 2 - 60, this.game.screenHeight - 40, this.loadProgress, 7);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(this.game.screenWidth / 2 - 60, this.game.screenHeight - 40, 120, 7);
                        if (this.loadProgress >= 120) {
                            this.loadProgress = 0;
                            Wushu_N60.screenId = 101;
                        }
                        return;
                    // Second loading picture; when its bar is full it moves to 99.
                    case 98:
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
                        graphics.drawImage(this.loadingImage2, this.game.screenWidth / 2, this.game.screenHeight / 2, 3);
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(this.game.screenWidth / 2 - 60, this.game.screenHeight - 40, 120, 7);
                        graphics.setColor(255, 0, 0);
                        
                        this.loadProgress += 5;
                       
                        graphics.fillRect(this.game.screenWidth / 2 - 60, this.game.screenHeight - 40, this.loadProgress, 7);
                        graphics.setColor(0, 0, 0);
                        graphics.drawRect(this.game.screenWidth / 2 - 60, this.game.screenHeight - 40, 120, 7);
                        if (this.loadProgress >= 120) {
                            this.loadProgress = 0;
                            Wushu_N60.screenId = 99;
                        }
                        return;
                    // Exit. Once the id is 25, paint calls the MIDlet's destroyApp and then
                    // notifyDestroyed.
                    case 25:
                        this.game.destroyApp(false);
                        this.game.notifyDestroyed();
                        return;
                    // Story page. When continueMode is set, the text is skipped and the fight
                    // canvas is shown at once with state 2. Otherwise the story shows 7 lines per
                    // page, 15 pixels apart; its 23 lines make 4 pages, and the last page holds 2.
                    case 20:
                        if (!this.continueMode) {
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
                            graphics.drawImage(this.backgroundImage, 0, 0, 20);
                            drawPagedText(graphics, this.storyLines, this.topMargin, 7, 15);
                            this.game.whiteFont.draw(graphics, "Press 5/joystick", this.game.screenWidth / 2, this.screenHeight - this.bottomMargin, 17);
                            return;
                        }
                        this.state = 2;
                        this.game.display.setCurrent(this.game.fightCanvas);
                        return;
                    // Instructions. There are two full-screen pages, picked by instructionPage,
                    // which keyPressed keeps at 0 or 1. Each page has an arrow toward the other
                    // page at the bottom centre.
                    case 21:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        switch (this.instructionPage) {
                            case 0:
                                graphics.drawImage(this.instruction1Image, this.game.screenWidth / 2, this.screenHeight / 2, 3);
                                graphics.drawImage(this.arrowUpImage, this.screenWidth / 2, this.screenHeight, 33);
                                break;
                            case 1:
                                graphics.drawImage(this.instruction2Image, this.game.screenWidth / 2, this.screenHeight / 2, 3);
                                graphics.drawImage(this.arrowDownImage, this.screenWidth / 2, this.screenHeight, 33);
                                break;
                        }
                        this.game.whiteFont.draw(graphics, "INSTRUCTION", this.screenWidth / 2, 0, 17);
                        this.game.whiteFont.draw(graphics, "Back(*)", 0, this.screenHeight - this.bottomMargin, 20);
                        return;
                    // Score submission prompt. '#' records the score through 16, and '*' shows the
                    // settings screen. Its 7 lines fit on one page, so no arrows appear.
                    case 13:
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        this.textLines = new String[]{"Submit your score", "to compete with gamers", "all round the globe.", "(This feature will", "depend on carrier", "networks and handset", "compatibility.)"};
                        drawPagedText(graphics, this.textLines, 70, 7, 16);
                        this.game.whiteFont.draw(graphics, "No(#)", this.screenWidth, this.screenHeight - this.bottomMargin, 24);
                        this.game.whiteFont.draw(graphics, "Yes(*)", 0, this.screenHeight - this.bottomMargin, 20);
                        return;
                    // The score table is drawn only while state is 0; otherwise only the Back
                    // label shows. The loop covers scores.length - 1 entries, the first five of
                    // six slots. Each row has a rule at topMargin + (i + 1) * 20 and text 4 pixels
                    // below it; for example, row 1 has its rule at 40 and its text at 44.
                    case 23:
                        if (this.state == 0) {
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(0, 0, this.game.screenWidth, this.game.screenHeight);
                            graphics.drawImage(this.backgroundImage, this.game.screenWidth / 2, 0, 17);
                            this.game.whiteFont.draw(graphics, this.mainMenuItems[3], this.screenWidth / 2, this.topMargin, 17);
                            for (int i = 0; i < this.scores.length - 1; i++) {
                                graphics.setColor(255, 255, 255);
                                this.game.whiteFont.draw(graphics, new StringBuffer().append(i + 1).toString(), 20, this.topMargin + (i + 1) * 20 + 4, 20);
                                this.game.whiteFont.draw(graphics, new StringBuffer().append(this.scores[i]).toString(), this.screenWidth / 2, this.topMargin + (i + 1) * 20 + 4, 20);
                                graphics.drawLine(14, this.topMargin + (i + 1) * 20, this.game.screenWidth - 14, this.topMargin + (i + 1) * 20);
                            }
                        }
                        this.game.whiteFont.draw(graphics, "Back(*)", 0, this.screenHeight - this.bottomMargin, 20);
                        return;
                    // Shows the same two instruction pages as 21, but select here returns to the
                    // fight canvas instead of the main menu. The up and down keys in keyPressed
                    // change pages only on screen 21.
                    case 211:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        switch (this.instructionPage) {
                            case 0:
                                graphics.drawImage(this.instruction1Image, this.game.screenWidth / 2, this.screenHeight / 2, 3);
                                graphics.drawImage(this.arrowUpImage, this.screenWidth / 2, this.screenHeight, 33);
                                break;
                            case 1:
                                graphics.drawImage(this.instruction2Image, this.game.screenWidth / 2, this.screenHeight / 2, 3);
                                graphics.drawImage(this.arrowDownImage, this.screenWidth / 2, this.screenHeight, 33);
                                break;
                        }
                        this.game.whiteFont.draw(graphics, "INSTRUCTION", this.screenWidth / 2, 0, 17);
                        this.game.whiteFont.draw(graphics, "Back(*)", 0, this.screenHeight - this.bottomMargin, 20);
                        return;
                    // Return to the main menu after a fight. Menu images come back, the first item
                    // reads "New Game" and the id becomes 2. continueMode is left as it was.
                    case 19:
                        drawLoading(graphics);
                        if (this.game.soundOff == 0) {
                            try {
                                this.game.introPlayer.start();
                            } catch (Exception ex) {
                            }
                        }
                        loadMenuImages();
                        this.mainMenuItems[0] = "New Game";
                        this.state = 0;
                        Wushu_N60.screenId = 2;
                        this.game.display.setCurrent(this.game.gameCanvas);
                        return;
                    // Fight won. Menu images come back, continueMode is set and the win notice 10
                    // follows.
                    case 18:

                        if (this.game.soundOff == 0) {
                            try {
                                this.game.introPlayer.start();
                            } catch (Exception ex) {
                            }
                        }
                        drawLoading(graphics);
                        loadMenuImages();
                        this.continueMode = true;
                        this.mainMenuItems[0] = "New Game";
                        this.state = 0;
                        Wushu_N60.screenId = 10;
                        this.game.display.setCurrent(this.game.gameCanvas);
                        return;
                    // Fight lost. Same steps as 18, but it leads to the lose notice 9.
                    case 17:
                        drawLoading(graphics);
                        if (this.game.soundOff == 0) {
                            try {
                                this.game.introPlayer.start();
                            } catch (Exception ex) {
                            }
                        }
                        loadMenuImages();
                        this.continueMode = true;
                        this.mainMenuItems[0] = "New Game";
                        this.state = 0;
                        Wushu_N60.screenId = 9;
                        this.game.display.setCurrent(this.game.gameCanvas);
                        return;
                    // End of a run, reached from the score card or the submit prompt. It writes
                    // the run's totalScore and the player name from settings into slot index 5,
                    // the sixth slot, then has settings sort the table. The first menu item goes
                    // back to "Start Game" and continueMode is cleared.
                    case 16:
                        drawLoading(graphics);
                        if (this.game.soundOff == 0) {
                            try {
                                this.game.introPlayer.start();
                            } catch (Exception ex) {
                            }
                        }
                        this.game.gameCanvas.scores[5] = this.game.fightCanvas.totalScore;
                        this.game.gameCanvas.scoreNames[5] = this.game.settings.playerName;
                        this.game.settings.sortScores();
                        loadMenuImages();
                        this.mainMenuItems[0] = "Start Game";
                        this.continueMode = false;
                        Wushu_N60.screenId = 2;
                        this.state = 0;
                        this.game.display.setCurrent(this.game.gameCanvas);
                        return;
                    // Pause from a fight. It opens the pause menu 100 with the cursor on the first
                    // item and continueMode set, so a later visit to the story screen goes
                    // straight to the fight.
                    case 15:
                        drawLoading(graphics);
                        if (this.game.soundOff == 0) {
                            try {
                                this.game.introPlayer.start();
                            } catch (Exception ex) {
                            }
                        }
                        loadMenuImages();
                        this.mainMenuItems[0] = "New Game";
                        this.continueMode = true;
                        this.pauseMenuSelection = 0;
                        Wushu_N60.screenId = 100;
                        this.state = 0;
                        this.game.display.setCurrent(this.game.gameCanvas);
                        return;
                    // Stage cleared. It counts the round, clears continueMode and moves to 210,
                    // which on the next paint goes to the stage intro 2100 for the current
                    // opponentIndex.
                    case 14:
                        drawLoading(graphics);
                        loadMenuImages();
                        Wushu_N60.screenId = 210;
                        this.state = 0;
                        this.roundCount++;
                        this.continueMode = false;
                        this.game.display.setCurrent(this.game.gameCanvas);
                        return;
                    case 210:
                        Wushu_N60.screenId = 2100;
                        this.game.display.setCurrent(this.game.gameCanvas);
                        return;
                    // Leaving the intro. The intro image is freed along with the other
                    // single-screen images, menu images load, and the main menu shows on the next
                    // paint.
                    case 11112:
                        freeImages();
                        loadMenuImages();
                        Wushu_N60.screenId = 2;
                        return;
                }

        }

    }

    /**
     * Maps key codes to actions for the current screen id. The positive codes are the character
     * values MIDP uses for keypad keys: 35 '#', 42 '*', 53 '5', 50 '2', 56 '8', 52 '4' and 54 '6'.
     * The negative and other codes are grouped with them as alternative device keys.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // '#' group. On the sound prompt it sets soundOff to 1 and opens the intro; on the
            // submit prompt it goes to 16. Every other screen ignores it.
            case -22:
            case -7:
            case 22:
            case 35:
                if (Wushu_N60.screenId == 101) {
                    this.game.soundOff = 1;
                    Wushu_N60.screenId = 1;
                    return;
                }
                if (Wushu_N60.screenId == 13) {
                    Wushu_N60.screenId = 16;
                    return;
                }
                break;
            // '*' group. On screens 10, 7, 13, 11 and 910 it has screen-specific handling, and on
            // 10, 7 and 11 it does nothing. On any other screen it acts as select.
            case -21:
            case -6:
            case 21:
            case 42:
                if (Wushu_N60.screenId == 10 || Wushu_N60.screenId == 7 || Wushu_N60.screenId == 13 || Wushu_N60.screenId == 11 || Wushu_N60.screenId == 910) {
                    if (Wushu_N60.screenId == 13) {
                        this.game.display.setCurrent(this.game.settings);
                        return;
                    }
                    // Leaving the score card drops its images and goes to 16, which stores the
                    // score.
                    if (Wushu_N60.screenId == 910) {
                        this.levelImage = null;
                        this.scoreBoxImage = null;
                        Wushu_N60.screenId = 16;
                        this.game.display.setCurrent(this.game.gameCanvas);
                        return;
                    }
                } else {
                    handleSelect();
                    return;
                }
                break;
            // '5' group. On the win and lose notices it goes to 9999, and 7, 13 and 11 ignore it.
            // Elsewhere it selects, so '5' and '*' both confirm menu items.
            case -5:
            case 53:
                if (Wushu_N60.screenId == 10 || Wushu_N60.screenId == 7 || Wushu_N60.screenId == 13 || Wushu_N60.screenId == 11 || Wushu_N60.screenId == 9) {
                    if (Wushu_N60.screenId == 10) {
                        Wushu_N60.screenId = 9999;
                        this.game.display.setCurrent(this.game.gameCanvas);
                        return;
                    }
                    if (Wushu_N60.screenId == 9) {
                        Wushu_N60.screenId = 9999;
                        this.game.display.setCurrent(this.game.gameCanvas);
                        return;
                    }
                } else {
                    handleSelect();
                    return;
                }
                break;
            // The left and right keys change nothing on any screen.
            case -4:
            case 54:
                if (Wushu_N60.screenId == 2) {
                    return;
                }
                break;
            case -3:
            case 52:
                if (Wushu_N60.screenId == 2) {
                    return;
                }
                break;
            // Down. The instruction page stops at 1 and the menus wrap from the last item to 0.
            // The text page only increments here, because drawPagedText clamps pageIndex to
            // 1..pages when it paints.
            case -2:
            case 56:
                if (Wushu_N60.screenId == 21) {
                    if (this.instructionPage < 1) {
                        this.instructionPage++;
                    }
                    return;
                }
                if (Wushu_N60.screenId == 2) {
                    this.mainMenuSelection = this.mainMenuSelection >= this.mainMenuItems.length - 1 ? 0 : this.mainMenuSelection + 1;
                    return;
                }
                if (Wushu_N60.screenId == 20 || Wushu_N60.screenId == 24) {
                    this.pageIndex++;
                    return;
                }
                if (Wushu_N60.screenId == 100) {
                    this.pauseMenuSelection = this.pauseMenuSelection >= this.pauseMenuItems.length - 1 ? 0 : this.pauseMenuSelection + 1;

                    return;
                }
                break;
            case -1:
            case 50:
                if (Wushu_N60.screenId == 21) {
                    if (this.instructionPage > 0) {
                        this.instructionPage--;
                    }
                    return;
                }
                if (Wushu_N60.screenId == 2) {
                    // Up from item 0 adds length - 1 and wraps to the last item; for example, 0
                    // becomes 5 in the six-item main menu and 3 in the pause menu.
                    this.mainMenuSelection = this.mainMenuSelection <= 0 ? this.mainMenuSelection + (this.mainMenuItems.length - 1) : this.mainMenuSelection - 1;
                    return;
                }
                if (Wushu_N60.screenId == 20 || Wushu_N60.screenId == 24) {
                    this.pageIndex--;
                    return;
                }
                if (Wushu_N60.screenId == 100) {
                    this.pauseMenuSelection = this.pauseMenuSelection <= 0 ? this.pauseMenuSelection + (this.pauseMenuItems.length - 1) : this.pauseMenuSelection - 1;

                    return;
                }
        }
    }

    /**
     * Performs the select action for the current screen id, changing the id and often the current
     * displayable. Every path ends by setting pageIndex to 0, which drawPagedText raises to 1, so
     * paged text always opens at its first page.
     */
    private void handleSelect() {
        // About and top scores return to the main menu.
        if (Wushu_N60.screenId != 23 && Wushu_N60.screenId != 24) {
            // The story (20) and the post-stage step (210) both lead to the stage intro 2100.
            if (Wushu_N60.screenId != 20 && Wushu_N60.screenId != 210) {
                if (Wushu_N60.screenId == 21) {
                    Wushu_N60.screenId = 2;
                    this.levelImage = null;
                    System.gc();
                } else if (Wushu_N60.screenId == 1) {
                    Wushu_N60.screenId = 11112;
                } else if (Wushu_N60.screenId == 101) {
                    this.mainMenuItems[2] = "Sound Off";
                    Wushu_N60.screenId = 1;
                } else if (Wushu_N60.screenId == 2 && this.mainMenuSelection == 2) {
                    if (this.mainMenuItems[2].equals("Sound On")) {
                        this.mainMenuItems[2] = "Sound Off";
                        this.game.soundOff = 0;
                        try {
                            this.game.introPlayer.stop();
                        } catch (Exception ex) {
                        }
                    } else if (this.mainMenuItems[2].equals("Sound Off")) {
                        this.mainMenuItems[2] = "Sound On";
                        this.game.soundOff = 1;
                        try {
                            this.game.introPlayer.start();
                        } catch (Exception ex) {
                        }
                    }
                } else if (Wushu_N60.screenId == 2) {

                    // Every other main menu item first clears the fight canvas pause flag.
                    this.game.fightCanvas.paused = false;
                    // With "New Game" on item 0, a fresh run begins at the story screen: first
                    // opponent, total score 0, round count 0, and stage backdrops dropped so 2100
                    // loads them again.
                    if (this.mainMenuItems[0].equals("New Game") && this.mainMenuSelection == 0) {
                        this.continueMode = false;
                        Wushu_N60.screenId = 20;
                        this.roundCount = 0;
                        this.game.fightCanvas.backdropImage = null;
                        this.game.fightCanvas.foregroundImage = null;
                        this.game.fightCanvas.opponentIndex = 1;
                        this.game.fightCanvas.totalScore = 0;
                    } else {
                        // Screen ids follow menu order: selections 0, 1, 3, 4 and 5 give 20 story,
                        // 21 instructions, 23 top score, 24 about and 25 exit. Item 2, sound, is
                        // handled above. With "Start Game" on item 0, the same run fields are
                        // reset as for a new game.
                        Wushu_N60.screenId = this.mainMenuSelection + 20;
                        if (this.mainMenuItems[0].equals("Start Game") && this.mainMenuSelection == 0) {
                            this.game.fightCanvas.backdropImage = null;
                            this.game.fightCanvas.foregroundImage = null;
                            this.game.fightCanvas.opponentIndex = 1;
                            this.game.fightCanvas.totalScore = 0;
                            this.roundCount = 0;
                        }
                        // With "Continue" on item 0, the fight images load and the fight canvas is
                        // shown directly, after the id has been set to 20.
                        if (this.mainMenuItems[0].equals("Continue") && this.mainMenuSelection == 0) {
                            if (this.game.soundOff == 0) {
                                try {
                                    this.game.introPlayer.stop();
                                } catch (Exception ex) {
                                }
                            }
                            this.game.fightCanvas.loadImages();
                            this.state = 2;
                            this.game.display.setCurrent(this.game.fightCanvas);
                        }
                    }
                } else if (Wushu_N60.screenId == 100) {
                    // Pause menu items in order: resume the fight, start a new run from the story,
                    // go to the main menu, exit.
                    switch (this.pauseMenuSelection) {
                        case 0:
                            if (this.game.soundOff == 0) {
                                try {
                                    this.game.introPlayer.stop();
                                } catch (Exception ex) {
                                }
                            }
                            this.state = 2;
                            this.game.display.setCurrent(this.game.fightCanvas);
                            break;
                        // A new game from pause also has the fight canvas release its images
                        // before the menu canvas returns.
                        case 1:
                            this.continueMode = false;
                            Wushu_N60.screenId = 20;
                            this.game.fightCanvas.backdropImage = null;
                            this.game.fightCanvas.foregroundImage = null;
                            this.game.fightCanvas.opponentIndex = 1;
                            this.game.fightCanvas.totalScore = 0;
                            this.roundCount = 0;
                            this.game.fightCanvas.backdropImage = null;
                            this.game.fightCanvas.foregroundImage = null;
                            this.game.fightCanvas.releaseImages();
                            this.game.display.setCurrent(this.game.gameCanvas);
                            break;
                        case 2:
                            Wushu_N60.screenId = 2;
                            this.game.fightCanvas.backdropImage = null;
                            this.game.fightCanvas.foregroundImage = null;
                            this.game.fightCanvas.releaseImages();
                            this.game.display.setCurrent(this.game.gameCanvas);
                            break;
                        case 3:
                            Wushu_N60.screenId = 25;
                            break;
                    }

                } else if (Wushu_N60.screenId == 2100) {
                    Wushu_N60.screenId = 7778;
                } else if (Wushu_N60.screenId == 211) {
                    this.instructionPage = 0;
                    this.state = 2;
                    freeImages();
                    this.game.display.setCurrent(this.game.fightCanvas);
                } else if (Wushu_N60.screenId == 212) {
                    this.state = 2;
                    this.game.display.setCurrent(this.game.fightCanvas);
                }
            } else {
                Wushu_N60.screenId = 2100;
            }
        } else {
            Wushu_N60.screenId = 2;
        }
        this.pageIndex = 0;
    }

    /**
     * Draws a black screen with "Loading..." near the bottom. Callers draw it before the slower
     * image work in the same step.
     */
    private void drawLoading(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.game.whiteFont.draw(graphics, "Loading...", this.game.screenWidth / 2, this.screenHeight - this.bottomMargin, 17);
    }

    /**
     * Draws one page of lines, centred from y downward, plus bottom-centre arrows toward the other
     * pages. pages is the ceiling of lines / linesPerPage; for example, 23 story lines at 7 per
     * page give 23 % 7 = 2, so 23 / 7 + 1 = 4. pageIndex is clamped here because keyPressed moves
     * it without bounds. An empty array gives 0 pages and makes the first index negative, so
     * callers pass at least one line.
     */
    private void drawPagedText(Graphics graphics, String[] strings, int y, int linesPerPage, int lineHeight) {
        if (strings.length % linesPerPage == 0) {
            this.pages = strings.length / linesPerPage;
        } else {
            this.pages = strings.length / linesPerPage + 1;
        }
        if (this.pageIndex < 1) {
            this.pageIndex = 1;
        }
        if (this.pageIndex > this.pages) {
            this.pageIndex = this.pages;
        }
        for (int i = this.pageIndex * linesPerPage - linesPerPage; i < this.pageIndex * linesPerPage; i++) {
            this.game.whiteFont.draw(graphics, strings[i], this.screenWidth / 2, y + (i - this.pageIndex * linesPerPage + linesPerPage) * lineHeight, 17);
            // Jump past the loop end once the last line is drawn
            if (i == strings.length - 1) {
                // The jump ends the loop only while pageIndex * linesPerPage stays at or below
                // 101, which holds for the tables shown here: at most 4 * 7 = 28.
                i = 100;
            }
        }
        // The first of several pages shows a down arrow, the last shows an up arrow lifted by one
        // down-arrow height, middle pages show both, and a single page shows none.
        if (this.pageIndex == 1 && this.pages != 1) {
            graphics.drawImage(this.arrowDownImage, this.game.screenWidth / 2, this.screenHeight - this.bottomMargin, 40);
        } else if (this.pageIndex == this.pages && this.pages != 1) {
            graphics.drawImage(this.arrowUpImage, this.game.screenWidth / 2, this.screenHeight - this.arrowDownImage.getHeight() - this.bottomMargin, 40);
        } else if (this.pages > 1) {
            graphics.drawImage(this.arrowDownImage, this.game.screenWidth / 2, this.screenHeight - this.bottomMargin, 40);
            graphics.drawImage(this.arrowUpImage, this.game.screenWidth / 2, this.screenHeight - this.arrowDownImage.getHeight() - this.bottomMargin, 40);
        }
    }
    /**
     * Set to 2 whenever the fight canvas is made current and to 0 when menus return; the top score
     * screen draws its table only at 0.
     */
    int state;
    int stageIndex;
    /**
     * Width in pixels of the red loading bar. The three loading screens share it, and it goes back
     * to 0 as each one finishes.
     */
    private int loadProgress;
    /**
     * Set on returning from a fight through pause, a win, a loss or the score card path, so the
     * story screen then goes straight to the fight. Cleared at the start of a new run and after a
     * stage is cleared.
     */
    private boolean continueMode;
    private int pauseMenuSelection;
    private int mainMenuSelection;
    private int screenWidth;
    private int screenHeight;
    /**
     * Distance from the bottom edge used for soft-key labels, prompts and the lower arrow.
     */
    int bottomMargin = 12;
    int gameCount = 0;
    /**
     * Y position of the first menu button and of page titles.
     */
    private int topMargin = 20;
    /**
     * Incremented when a stage is cleared (14) and set to 0 when a new run starts.
     */
    private int roundCount;
    private Image maskImage;
    private Image backgroundImage;
    private Image introImage;
    private Image instruction1Image;
    private Image instruction2Image;
    private Image buttonImage;
    private Image scoreBoxImage;
    private Image loadingImage1;
    private Image loadingImage2;
    private Image loadingImage3;
    private Image soundImage;
    private Image arrowUpImage;
    private Image arrowDownImage;
    private Image levelImage;
    private Image stageNameImage;
    /**
     * Current instruction page, kept at 0 or 1.
     */
    private int instructionPage;
    /**
     * One-based page shown by drawPagedText. It is 0 after a select and raised to 1 when drawn.
     */
    private int pageIndex;
    private int pages;
    String[] scoreNames = {"A", "B", "C", "D", "E", "F"};
    /**
     * Six score slots; the top score screen shows the first five.
     */
    int[] scores = new int[6];
    /**
     * Index order matters: handleSelect adds 20 to the selection to get the next screen id, and
     * item 2 is the sound toggle, matched by its label text.
     */
    private String[] mainMenuItems = {"Start Game", "Instructions", "Sound On", "Top Score", "About", "Exit"};
    /**
     * Order matches the cases of the pause switch in handleSelect.
     */
    private String[] pauseMenuItems = {"Continue", "New Game", "Main Menu", "Exit"};
    /**
     * Rebuilt on each paint of the about and submit screens before being paged.
     */
    private String textLines[];
    /**
     * Story text shown on screen 20, 7 lines per page.
     */
    private String[] storyLines = {"This is the ", "final stage ", "where DON has ", "to fight against ", "Vardhaan and ", "Jabbar to ", "eliminate them ", "and his ", "henchmen.", "", "Play through ", "the boss ", "fight against ", "Vardhaan and ", "Jabbar with ", "unique ", "combination ", "of moves ", "comprising gun ", "fight, hand to ", "hand combat ", "and quick-time ", "events."};

}
