/*
 * Runs one-on-one fights between the player and a series of computer opponents on a MIDP canvas.
 * Each paint call advances the fight by one step and draws it. gameState picks the screen, phase
 * picks the stage of a fight, and the integer codes in playerAction and enemyAction drive each
 * fighter's animation, hit tests and damage. During a fight the key handlers set those codes and
 * flags, and the next paint acts on them. Sprites for the current opponentIndex are loaded by
 * loadImages when the canvas is shown and dropped by releaseImages, and resetRound must run before
 * a fight to set positions, damage and the 99 clock. Sound players, fonts, the display and
 * gameCanvas are shared through the owning game object.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Screen codes in gameState: 0 is the fight, 2 the screen between opponents, 10 the final victory
 * screen and 11 the defeat screen, while 1 draws a result screen from images already held. Inside
 * gameState 0, phase 0 is the VS intro, 1 the live fight, 2 the enemy knocked out and 4 the player
 * knocked out.
 */
final class FightCanvas extends Canvas {

	/**
	 * Owner that supplies screen size, fonts, sound players, the display, gameCanvas and the saved
	 * settings. It is assigned only in the constructor.
	 */
	private Wushu_N60 game;

	/**
	 * Selects the /enemyN asset folder, the opponent portrait and how much damage each enemy hit
	 * deals. Paint raises it by one after a win while it is below 3, so it must be set before
	 * loadImages runs.
	 */
	byte opponentIndex;
	/**
	 * Paint sets a result code here when a fight ends, and the fight keys act only while it is 0.
	 */
	byte gameState;

	private int screenWidth;
	int screenHeight;
	/**
	 * Extra drop in pixels added to the backdrop's bottom edge, so its lowest 20 rows fall below
	 * the screen.
	 */
	private int hudOffset;
	/**
	 * Guards loadImages so repeated showNotify calls reuse the loaded sprites. releaseImages
	 * clears it, so the next showing reloads for the current opponentIndex.
	 */
	private boolean imagesLoaded;
	/**
	 * Counts frames of the live fight. The clock drops on every 10th frame, the enemy decides on
	 * every enemyRate-th frame, and knock-downs wait for an even value. resetRound zeroes it.
	 */
	private int frameTick;
	int totalScore;
	private int animTick;
	/**
	 * Round clock, set to 99 by resetRound. drawTimeLeft can show only 0 to 99, and whatever is
	 * left is added to the score when the enemy falls.
	 */
	int timeLeft;
	/**
	 * Points for the last fight. They are added to totalScore, which resetRound leaves alone, so
	 * totalScore accumulates over the run.
	 */
	int roundScore;
	/**
	 * One point for each hit landed on the enemy, counted when its hurt animation finishes.
	 */
	int bonusScore;
	/**
	 * While true, paint draws only the PAUSED strip and advances nothing, which is why
	 * releaseImages sets it before the sprites are nulled.
	 */
	boolean paused;

	private Random random = new Random();

	private Image[] scoreDigits;
	private Image background;

	private Image playerWalk0Flip;
	private Image playerWalk1Flip;
	private Image playerWalk0;
	private Image playerWalk1;
	private Image playerDown;
	private Image playerJump0;
	private Image playerJump1;
	private Image playerHurt;
	private Image playerMove01;
	private Image playerMove07;
	private Image playerMove08;
	private Image playerMove52;
	private Image playerMove51;
	private Image playerMove57;
	private Image playerMove58;
	private Image playerMove54;
	private Image playerMove53;
	private Image playerMove59;
	private Image playerMove5r;
	private Image playerMove5l;

	private Image enemyWalk0Flip;
	private Image enemyWalk1Flip;
	private Image enemyWalk0;
	private Image enemyWalk1;
	private Image enemyDown;
	private Image enemyJump0;
	private Image enemyJump1;
	private Image enemyHurt;
	private Image enemyMove03;
	private Image enemyMove09;
	private Image enemyMove08;
	private Image enemyMove52;
	private Image enemyMove53;
	private Image enemyMove59;
	private Image enemyMove58;
	private Image enemyMove56;
	private Image enemyMove51;
	private Image enemyMove57;
	private Image enemyGuardLeft;
	private Image enemyGuardRight;

	/**
	 * 0 while the enemy's screen x is right of the player's, otherwise 1. It chooses the mirrored
	 * walk frames for both fighters and is refreshed only while the player is idle or walking.
	 */
	private int facing;
	private Image powerBar;
	Image backdropImage;
	Image foregroundImage;
	/**
	 * Stage within a fight: 0 VS intro, 1 live fight, 2 enemy down, 4 player down.
	 */
	private int phase;
	/**
	 * Frame counter for the VS intro. It is also zeroed when a knock-down moves on to phase 2 or
	 * 4.
	 */
	private int phaseTick;
	/**
	 * 0 or 10, added to an attack key's digit to pick playerAction. For example, key 3 gives
	 * action 3 normally and 13 with the modifier. Key 5 toggles it, and paint drops it after ten
	 * frames.
	 */
	private int comboStep;
	/**
	 * Frames the combo modifier has been active. Paint clears the modifier once this reaches 10.
	 */
	private int comboTick;
	/**
	 * World x of the player. Its screen x is playerX - playerScroll, which is used for drawing,
	 * walking limits and hit tests.
	 */
	private int playerX;
	/**
	 * World x of the enemy. Its screen x is enemyX - enemyScroll.
	 */
	private int enemyX;
	/**
	 * Baseline y of each fighter. Sprites are drawn with anchor 33 (BOTTOM | HCENTER), so these
	 * values mark where the feet sit, horizontally centred.
	 */
	int playerY;
	int enemyY;
	int roundCount;
	int matchCount;
	/**
	 * Pan offset subtracted from enemyX and from the backdrop seam. It is kept within plus or
	 * minus half the screen width, for example -88 to 88 on a 176 px screen. Moving it without
	 * playerScroll shifts the enemy and backdrop relative to the player.
	 */
	private int enemyScroll;
	/**
	 * Two-frame walk cycle index, toggled between 0 and 1 on each walking frame.
	 */
	private int playerWalkStep;
	private int enemyWalkStep;
	/**
	 * Player state: 0 is idle or walking, 1 to 19 are jumps and attacks started from the keypad,
	 * 29 is hurt and 30 is knocked down. A new walk or attack key is accepted only while it is 0.
	 */
	private int playerAction;
	/**
	 * Enemy state, with the same meaning for 0, 29 and 30. The other values are attacks and jumps
	 * picked at random by the enemy logic in paint.
	 */
	private int enemyAction;
	/**
	 * 0 stands, 4 walks left and 6 walks right, matching the keypad digits. keyPressed sets it and
	 * keyReleased clears it.
	 */
	private int playerMoveAction;
	/**
	 * Enemy counterpart of playerMoveAction, chosen on each idle frame from the distance to the
	 * player.
	 */
	private int enemyMoveMode;
	/**
	 * Pan offset subtracted from playerX. Only the enemy's walks and leaps change it, always
	 * together with enemyScroll.
	 */
	private int playerScroll;
	/**
	 * Shared counter. For jumps, 0 means rising and 1 means falling. For strikes it counts frames
	 * 0, 1 and 2, and the action ends on the frame it is found at 2.
	 */
	private int playerJumpPhase;
	/**
	 * Enemy counterpart of playerJumpPhase, used the same two ways.
	 */
	private int enemyPhaseTick;
	/**
	 * Alternates between the two jump frames on each frame, or marks that a two-stage attack has
	 * already shown its wind-up pose.
	 */
	private int playerFrame;
	private int enemyFrame;
	/**
	 * Jump height in steps of 20. Sprites are lifted by half of it, so a peak of 120 raises the
	 * fighter 60 px.
	 */
	private int playerJumpHeight;
	private int enemyJumpHeight;
	private int enemyRandomChoice;
	private int hitStreak;
	/**
	 * Frames between enemy attack decisions. It is used as a modulus, so it must not be zero.
	 */
	int enemyRate;
	/**
	 * Ranges from 0 to 50. The player's remaining health is 50 - playerDamage, which the left bar
	 * shows and the win score adds.
	 */
	private int playerDamage;
	/**
	 * Ranges from 0 to enemyMaxHealth and rises by 4 for each landed hit.
	 */
	private int enemyDamage;
	/**
	 * 0 means the enemy can be hit. Paint holds it at 1 during a hurt animation and sets it to 1
	 * again on recovery. It then counts up to 10 and falls back to 0, giving about ten frames of
	 * immunity.
	 */
	private int enemyHitCooldown;
	/**
	 * Same immunity window, for the player.
	 */
	private int playerHitCooldown;
	/**
	 * Frames spent in the hurt pose before damage is applied.
	 */
	private int playerHitTick;
	private int enemyHitTick;
	/**
	 * Pan amounts that move with every camera pan, the second at half the rate of the first.
	 */
	private int layerScroll1;
	private int layerScroll2;
	/**
	 * Enemy health pool. It divides the enemy bar width, so it must be positive. For example, 40
	 * takes ten landed hits.
	 */
	int enemyMaxHealth;
	/**
	 * Result of the latest collision test, kept between frames.
	 */
	private boolean playerHit;
	private boolean enemyHit;
	/**
	 * Loaded lazily on result screens from one of two numbered gameover images chosen at random.
	 * The return-to-menu methods null it, so the next result screen picks again.
	 */
	private Image gameOverImage;
	/**
	 * Set by key 5 on the final screens. It freezes the clock and makes paint leave for
	 * gameCanvas.
	 */
	boolean confirmPressed;
	private Image opponentPortrait;
	/**
	 * Outcome banner, loaded at a knock-out only if none is held. releaseImages clears it between
	 * fights.
	 */
	private Image resultBanner;

	/**
	 * Copies the screen size from the owner and sets the backdrop drop to 20. Sprites come later
	 * from loadImages, and positions and the clock from resetRound.
	 */
	public FightCanvas(final Wushu_N60 game) {
		hudOffset = 20;
		roundCount = 0;
		matchCount = 0;
		final String[] opponentNames = { "Switchblade", "Rampage Jackson", "Kamal the Turk", "Boris Sloterov" };
		this.game = game;
		this.screenWidth = game.screenWidth;
		this.screenHeight = game.screenHeight;
	}

	/**
	 * Loads the enemy, player and HUD sprites for the current opponentIndex unless they are
	 * already loaded, after calling freeImages on gameCanvas. Each of the three groups has its own
	 * try block, so a missing file stops the rest of that group but not the other groups.
	 * imagesLoaded becomes true either way.
	 */
	public final void loadImages() {
		if (!this.imagesLoaded) {
			this.game.gameCanvas.freeImages();

			try {
				// Paths are built from the opponent number; for example, opponentIndex 2 gives
				// /enemy2/pwk0.png.
				this.enemyWalk0 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/pwk0.png").toString());
				this.enemyWalk1 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/pwk1.png").toString());
				// Transform 2 is Sprite.TRANS_MIRROR, which gives left-right mirrored copies. They
				// are built from the frames just loaded, so they must follow them.
				this.enemyWalk0Flip = Image.createImage(this.enemyWalk0, 0, 0, this.enemyWalk0.getWidth(),
						this.enemyWalk0.getHeight(), 2);
				this.enemyWalk1Flip = Image.createImage(this.enemyWalk1, 0, 0, this.enemyWalk1.getWidth(),
						this.enemyWalk1.getHeight(), 2);
				this.enemyDown = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/pdd.png").toString());
				this.enemyJump0 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/pj0.png").toString());
				this.enemyJump1 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/pj1.png").toString());
				this.enemyHurt = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/pht.png").toString());
				this.enemyMove03 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p03.png").toString());
				this.enemyMove09 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p09.png").toString());
				this.enemyMove08 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p08.png").toString());
				this.enemyMove52 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p52.png").toString());
				this.enemyMove53 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p53.png").toString());
				this.enemyMove59 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p59.png").toString());
				this.enemyMove58 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p58.png").toString());
				this.enemyMove56 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p56.png").toString());
				this.enemyMove51 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p51.png").toString());
				this.enemyMove57 = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p57.png").toString());
				this.enemyGuardLeft = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p5l.png").toString());
				this.enemyGuardRight = Image
						.createImage(new StringBuffer("/enemy").append(this.opponentIndex).append("/p5r.png").toString());
			} catch (final Exception error) {
				System.out.println(new StringBuffer("Error in image Enemy").append(error).toString());
			}

			try {
				// Player sprites come from one fixed folder, whatever the opponent.
				this.playerWalk0 = Image.createImage("/man/nwk0.png");
				this.playerWalk1 = Image.createImage("/man/nwk1.png");
				this.playerDown = Image.createImage("/man/ndd.png");
				this.playerJump0 = Image.createImage("/man/nj0.png");
				this.playerJump1 = Image.createImage("/man/nj1.png");
				this.playerHurt = Image.createImage("/man/nht.png");
				this.playerMove01 = Image.createImage("/man/n01.png");
				this.playerMove07 = Image.createImage("/man/n07.png");
				this.playerMove08 = Image.createImage("/man/n08.png");
				this.playerMove52 = Image.createImage("/man/n52.png");
				this.playerMove51 = Image.createImage("/man/n51.png");
				this.playerMove57 = Image.createImage("/man/n57.png");
				this.playerMove58 = Image.createImage("/man/n58.png");
				this.playerMove54 = Image.createImage("/man/n54.png");
				this.playerMove53 = Image.createImage("/man/n53.png");
				this.playerMove59 = Image.createImage("/man/n59.png");
				this.playerMove5r = Image.createImage("/man/n5r.png");
				this.playerMove5l = Image.createImage("/man/n5l.png");
				// The mirrors are made last, so any earlier failure in this group leaves them
				// null.
				this.playerWalk0Flip = Image.createImage(this.playerWalk0, 0, 0, this.playerWalk0.getWidth(),
						this.playerWalk0.getHeight(), 2);
				this.playerWalk1Flip = Image.createImage(this.playerWalk1, 0, 0, this.playerWalk1.getWidth(),
						this.playerWalk1.getHeight(), 2);
			} catch (final Exception error) {
				System.out.println(new StringBuffer("Error in image Play:").append(error).toString());
			}

			try {
				this.powerBar = Image.createImage("/panel/power.png");
				this.background = Image.createImage("/panel/bg.png");
				// For example, opponentIndex 2 gives /panel/opponent_2.png.
				this.opponentPortrait = Image
						.createImage(new StringBuffer("/panel/opponent_").append(this.opponentIndex).append(".png").toString());
				// Ten digit images indexed by value, used by drawTimeLeft and for spacing the
				// start prompt.
				this.scoreDigits = new Image[10];

				for (int index = 0; index < this.scoreDigits.length; index++) {
					this.scoreDigits[index] = Image
							.createImage(new StringBuffer("/panel/s").append(index).append(".png").toString());
				}
			} catch (final Exception error) {
				System.out.println(new StringBuffer("Error in image loading").append(error).toString());
			}

			// Unpauses here, so a fresh load resumes the fight at once.
			this.paused = false;
			this.imagesLoaded = true;
		}
	}

	/**
	 * Drops the sprite references and asks for a collection, then pauses so paint draws only the
	 * PAUSED strip and never touches a nulled image. Clearing imagesLoaded makes the next
	 * showNotify reload, which is how a new opponentIndex gets its own sprites.
	 */
	public final void releaseImages() {
		try {
			this.powerBar = null;
			this.enemyWalk0 = null;
			this.enemyWalk1 = null;
			this.enemyDown = null;
			this.enemyJump0 = null;
			this.enemyJump1 = null;
			this.enemyHurt = null;
			this.enemyMove03 = null;
			this.enemyMove09 = null;
			this.enemyMove08 = null;
			this.enemyMove52 = null;
			this.enemyMove53 = null;
			this.enemyMove59 = null;
			this.enemyMove58 = null;
			this.enemyMove56 = null;
			this.enemyMove51 = null;
			this.enemyMove57 = null;
			this.enemyGuardLeft = null;
			this.enemyGuardRight = null;
			this.playerWalk0 = null;
			this.playerWalk1 = null;
			this.playerDown = null;
			this.playerJump0 = null;
			this.playerJump1 = null;
			this.playerHurt = null;
			this.playerMove01 = null;
			this.playerMove07 = null;
			this.playerMove08 = null;
			this.playerMove52 = null;
			this.playerMove51 = null;
			this.playerMove57 = null;
			this.playerMove58 = null;
			this.playerMove54 = null;
			this.playerMove53 = null;
			this.playerMove59 = null;
			this.playerMove5r = null;
			this.playerMove5l = null;
			this.background = null;
			this.scoreDigits = null;
			this.gameOverImage = null;
			this.resultBanner = null;
			System.gc();
			this.imagesLoaded = false;
		} catch (final Exception error) {
			System.out.println(new StringBuffer("Error in image loading").append(error).toString());
		}

		this.paused = true;
	}

	/**
	 * Called when the canvas becomes visible. It reloads sprites, and so unpauses, only if
	 * releaseImages ran since the last load.
	 */
	public final void showNotify() {
		this.loadImages();
	}

	/**
	 * Pauses when the canvas is hidden. If the sprites are still loaded on return, the PAUSED
	 * strip stays until the pause key is pressed.
	 */
	public final void hideNotify() {
		this.paused = true;
		this.repaint();
	}

	// Bounding-box overlap of two sprites anchored at their bottom centre
	private static boolean collides(final Image imageA, final Image imageB, final int xA, final int yTopA,
			final int xB, final int yTopB) {
		int overlapX2 = 0;
		boolean hit = false;

		final int widthA = imageA.getWidth();
		final int heightA = imageA.getHeight();
		final int widthB = imageB.getWidth();
		final int heightB = imageB.getHeight();
		// Edges come from the bottom-centre anchor: left is x minus half the width, and top is the
		// bottom minus the height.
		final int leftA = xA - widthA / 2;
		final int leftB = xB - widthB / 2;
		final int topA = yTopA - heightA;
		final int topB = yTopB - heightB;

		// Touching edges count as a hit because the tests use >= and <=. For example, A 40 wide at
		// x 100 spans 80 to 120 and B 30 wide at x 130 spans 115 to 145; since 120 >= 115 and 80
		// <= 145, the x ranges overlap.
		if (leftA + widthA >= leftB && leftA <= leftB + widthB && topB + heightB >= topA && topA + heightA >= topB) {
			hit = true;
		}
		return hit;
	}

	/**
	 * Each call advances the current screen by one step and draws it, so game speed follows how
	 * often the canvas is repainted.
	 */
	public final void paint(final Graphics g) {
		if (!paused) {
			g.setColor(0);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			if (animTick < 1000) {
				animTick++;
			} else {
				animTick = 0;
			}
			switch (gameState) {
				case 0: {
					// Clamped here because pans move in 4 or 8 px steps and can pass the limit.
					// For example, 84 plus 8 gives 92, which is cut back to 88 on a 176 px screen.
					if (enemyScroll > screenWidth / 2) {
						enemyScroll = screenWidth / 2;
					} else if (enemyScroll < -screenWidth / 2) {
						enemyScroll = -screenWidth / 2;
					}
					// Anchors 40 (BOTTOM | RIGHT) and 36 (BOTTOM | LEFT) at the same x make the
					// two halves meet at screenWidth/2 - enemyScroll, so panning slides that seam.
					g.drawImage(backdropImage, screenWidth / 2 - enemyScroll, screenHeight + hudOffset, 40);
					g.drawImage(foregroundImage, screenWidth / 2 - enemyScroll, screenHeight + hudOffset, 36);
					switch (phase) {
						case 0: {
							// Intro timing: the first frame moves phaseTick from 0 to 2 without
							// text, "VS" shows while it runs from 2 to 7, and the frame that finds
							// 8 starts the live fight. The intro draws raw x values because both
							// scrolls are 0 after resetRound.
							if (phaseTick == 0) {
								phaseTick++;
							} else if (phaseTick < 8) {
								game.redFont.draw(g, "VS", this.screenWidth / 2, this.screenHeight / 2, 17);
							}
							g.drawImage(playerWalk0, playerX, playerY, 33);
							g.drawImage(enemyWalk0, enemyX, enemyY, 33);
							if (phaseTick < 8) {
								if (phaseTick > 0) {
									phaseTick++;
								}
							} else {
								phaseTick = 0;
								phase = 1;
							}
							break;
						}
						case 1: {
							// Every 10th live frame takes one off timeLeft, stopping at 0, so 99
							// runs out after 990 frames. The clock freezes once confirmPressed is
							// set.
							frameTick++;
							if (frameTick % 10 == 0 && timeLeft > 0 && !confirmPressed) {
								timeLeft--;
							}
							// comboTick climbs from 0 to 10 over ten frames, and the next frame
							// clears both values unless key 5 cancels the modifier first.
							if (comboStep == 10) {
								if (comboTick < 10) {
									comboTick++;
								} else {
									comboStep = 0;
									comboTick = 0;
								}
							}
							// A cooldown set to 1 counts up to 10 and then falls to 0, and at 0
							// the fighter can be hit again. This step runs before the action
							// switches, so a value set later in this frame starts counting on the
							// next one.
							if (enemyHitCooldown > 0 && enemyHitCooldown < 10) {
								enemyHitCooldown++;
							} else {
								enemyHitCooldown = 0;
							}
							if (playerHitCooldown > 0 && playerHitCooldown < 10) {
								playerHitCooldown++;
							} else {
								playerHitCooldown = 0;
							}
							// Enemy logic runs before the player's, so a hit it lands shows the
							// player's hurt pose in this same frame.
							switch (enemyAction) {
								case 0: {
									// Distances are in screen x. More than 25 px away, the enemy
									// walks toward the player (mode 4 left, mode 6 right); within
									// 25 px it stands and may attack.
									if (enemyX - enemyScroll - (playerX - playerScroll) > 25) {
										enemyMoveMode = 4;
									} else if (playerX - playerScroll - (enemyX - enemyScroll) > 25) {
										enemyMoveMode = 6;
									} else {
										// Close enough: every enemyRate ticks pick a random attack
										enemyWalkStep = 0;
										enemyMoveMode = 0;
										// Math.abs(nextInt() % 10) is 0 to 9, because the
										// remainder keeps the sign of nextInt. For example, -37 %
										// 10 is -7, giving choice 7 and action 14. There are ten
										// choices here and three when the enemy is on the player's
										// left.
										if (enemyX - enemyScroll > playerX - playerScroll && frameTick % enemyRate == 0) {
											enemyRandomChoice = Math.abs(random.nextInt() % 10);
											enemyFrame = 0;
											enemyPhaseTick = 0;
											enemyJumpHeight = 0;
											switch (enemyRandomChoice) {
												case 0: {
													enemyAction = 1;
													break;
												}
												case 1: {
													enemyAction = 3;
													break;
												}
												case 2: {
													enemyAction = 7;
													break;
												}
												case 3: {
													enemyAction = 8;
													break;
												}
												case 4: {
													enemyAction = 9;
													break;
												}
												case 5: {
													enemyAction = 11;
													break;
												}
												case 6: {
													enemyAction = 12;
													break;
												}
												case 7: {
													enemyAction = 14;
													break;
												}
												case 8: {
													enemyAction = 17;
													break;
												}
												case 9: {
													enemyAction = 18;
													break;
												}
											}
										}
										if (enemyX - enemyScroll < playerX - playerScroll && frameTick % enemyRate == 0) {
											enemyRandomChoice = Math.abs(random.nextInt() % 3);
											enemyFrame = 0;
											enemyPhaseTick = 0;
											enemyJumpHeight = 0;
											switch (enemyRandomChoice) {
												case 0: {
													enemyAction = 9;
													break;
												}
												case 1: {
													enemyAction = 13;
													break;
												}
												case 2: {
													enemyAction = 19;
													break;
												}
											}
										}
										// When the screen x values are equal, the player's half of
										// the screen decides: the right half uses the ten-move set
										// and the left half the three-move set.
										if (enemyX - enemyScroll == playerX - playerScroll) {
											if (playerX - playerScroll >= screenWidth / 2) {
												if (frameTick % enemyRate == 0) {
													enemyRandomChoice = Math.abs(random.nextInt() % 10);
													enemyFrame = 0;
													enemyPhaseTick = 0;
													enemyJumpHeight = 0;
													switch (enemyRandomChoice) {
														case 0: {
															enemyAction = 1;
															break;
														}
														case 1: {
															enemyAction = 3;
															break;
														}
														case 2: {
															enemyAction = 7;
															break;
														}
														case 3: {
															enemyAction = 8;
															break;
														}
														case 4: {
															enemyAction = 9;
															break;
														}
														case 5: {
															enemyAction = 11;
															break;
														}
														case 6: {
															enemyAction = 12;
															break;
														}
														case 7: {
															enemyAction = 14;
															break;
														}
														case 8: {
															enemyAction = 17;
															break;
														}
														case 9: {
															enemyAction = 18;
															break;
														}
													}
												}
											} else if (frameTick % enemyRate == 0) {
												enemyRandomChoice = Math.abs(random.nextInt() % 3);
												enemyFrame = 0;
												enemyPhaseTick = 0;
												enemyJumpHeight = 0;
												switch (enemyRandomChoice) {
													case 0: {
														enemyAction = 9;
														break;
													}
													case 1: {
														enemyAction = 13;
														break;
													}
													case 2: {
														enemyAction = 19;
														break;
													}
												}
											}
										}
									}
									// Drawn with the shared facing flag, which the player's idle
									// branch updates later in this call, so the enemy uses last
									// frame's value.
									switch (enemyMoveMode) {
										case 0: {
											switch (facing) {
												case 0: {
													g.drawImage(enemyWalk0, enemyX - enemyScroll, enemyY, 33);
													break;
												}
												case 1: {
													g.drawImage(enemyWalk0Flip, enemyX - enemyScroll, enemyY, 33);
													break;
												}
											}
											break;
										}
										case 4: {
											switch (facing) {
												case 0: {
													switch (enemyWalkStep) {
														case 0: {
															g.drawImage(enemyWalk1, enemyX - enemyScroll, enemyY, 33);
															break;
														}
														case 1: {
															g.drawImage(enemyWalk0, enemyX - enemyScroll, enemyY, 33);
															break;
														}
													}
													break;
												}
												case 1: {
													switch (enemyWalkStep) {
														case 0: {
															g.drawImage(enemyWalk1Flip, enemyX - enemyScroll, enemyY, 33);
															break;
														}
														case 1: {
															g.drawImage(enemyWalk0Flip, enemyX - enemyScroll, enemyY, 33);
															break;
														}
													}
													break;
												}
											}
											// Walk frames alternate on every frame.
											if (enemyWalkStep < 1) {
												enemyWalkStep++;
											} else {
												enemyWalkStep = 0;
											}
											// Walks 4 px left until its screen x reaches 30. At
											// that margin the view pans instead: lowering both
											// scrolls by 4 shifts both fighters and the backdrop 4
											// px right on screen. Panning stops at the pan limit
											// or when the player would be pushed past the right
											// margin.
											if (enemyX - enemyScroll > 30) {
												enemyX -= 4;
											} else if (enemyScroll > -screenWidth / 2 && playerX - playerScroll < screenWidth - 30) {
												playerScroll -= 4;
												enemyScroll -= 4;
												layerScroll1 -= 4;
												layerScroll2 -= 2;
											}
											break;
										}
										case 6: {
											switch (facing) {
												case 0: {
													switch (enemyWalkStep) {
														case 0: {
															g.drawImage(enemyWalk1, enemyX - enemyScroll, enemyY, 33);
															break;
														}
														case 1: {
															g.drawImage(enemyWalk0, enemyX - enemyScroll, enemyY, 33);
															break;
														}
													}
													break;
												}
												case 1: {
													switch (enemyWalkStep) {
														case 0: {
															g.drawImage(enemyWalk1Flip, enemyX - enemyScroll, enemyY, 33);
															break;
														}
														case 1: {
															g.drawImage(enemyWalk0Flip, enemyX - enemyScroll, enemyY, 33);
															break;
														}
													}
													break;
												}
											}
											if (enemyWalkStep < 1) {
												enemyWalkStep++;
											} else {
												enemyWalkStep = 0;
											}
											// Mirror of the left walk: it stops at screenWidth -
											// 30 and pans the other way while the player stays
											// right of 30 px.
											if (enemyX - enemyScroll < screenWidth - 30) {
												enemyX += 4;
											} else if (enemyScroll < screenWidth / 2 && playerX - playerScroll > 30) {
												playerScroll += 4;
												enemyScroll += 4;
												layerScroll1 += 4;
												layerScroll2 += 2;
											}
											break;
										}
									}
									break;
								}
								// Single-pose strike held for three frames (enemyPhaseTick 0, 1
								// and 2), with a hit test on each frame.
								case 1: {
									g.drawImage(enemyMove03, enemyX - enemyScroll, enemyY, 33);
									// Reaches the player only when the player is at or left of the
									// enemy, not already hurt and out of cooldown. In every enemy
									// attack the player's box uses the playerWalk1 size, whatever
									// pose is shown.
									if (playerAction != 29 && playerHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
										playerHit = collides(playerWalk1, enemyMove03, playerX - playerScroll, playerY,
												enemyX - enemyScroll, enemyY);
										if (playerHit) {
											// soundOff 0 means sound is on. A failed start is
											// printed, and the hit still counts.
											if (game.soundOff == 0) {
												try {
													game.hitPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											// Interrupts whatever the player was doing. Action 29
											// then runs in the player's switch below, in this same
											// frame.
											playerHitTick = 0;
											playerAction = 29;
										}
									}
									if (enemyPhaseTick < 2) {
										enemyPhaseTick++;
									} else {
										enemyAction = 0;
										enemyPhaseTick = 0;
									}
									break;
								}
								// Rises 20 per frame to 100 (lifted 50 px), then drops to 40 and
								// returns to idle. The height left over is zeroed by the next
								// attack choice.
								case 2: {
									switch (enemyFrame) {
										case 0: {
											g.drawImage(enemyJump0, enemyX - enemyScroll, enemyY - enemyJumpHeight / 2,
													33);
											break;
										}
										case 1: {
											g.drawImage(enemyJump1, enemyX - enemyScroll, enemyY - enemyJumpHeight / 2,
													33);
											break;
										}
									}
									if (enemyFrame < 1) {
										enemyFrame++;
									} else {
										enemyFrame = 0;
									}
									switch (enemyPhaseTick) {
										case 0: {
											if (enemyJumpHeight < 100) {
												enemyJumpHeight += 20;
											} else {
												enemyPhaseTick = 1;
											}
											break;
										}
										case 1: {
											if (enemyJumpHeight > 40) {
												enemyJumpHeight -= 20;
											} else {
												enemyAction = 0;
												enemyPhaseTick = 0;
											}
											break;
										}
									}
									break;
								}
								// Leaps left, rising 20 per frame to 120 while moving 8 px, then
								// falling the same way to 0. That gives 12 moving frames plus a
								// turning frame at the top and a landing frame. At the left margin
								// the view pans, as in walking.
								case 3: {
									switch (enemyFrame) {
										case 0: {
											g.drawImage(enemyJump0, enemyX - enemyScroll, enemyY - enemyJumpHeight / 2,
													33);
											break;
										}
										case 1: {
											g.drawImage(enemyJump1, enemyX - enemyScroll, enemyY - enemyJumpHeight / 2,
													33);
											break;
										}
									}
									if (enemyFrame < 1) {
										enemyFrame++;
									} else {
										enemyFrame = 0;
									}
									switch (enemyPhaseTick) {
										case 0: {
											if (enemyJumpHeight < 120) {
												enemyJumpHeight += 20;
												if (enemyX - enemyScroll > 30) {
													enemyX -= 8;
												} else if (enemyScroll > -screenWidth / 2 && playerX - playerScroll < screenWidth - 30) {
													playerScroll -= 8;
													enemyScroll -= 8;
													layerScroll1 -= 8;
													layerScroll2 -= 4;
												}
											} else {
												enemyPhaseTick = 1;
											}
											break;
										}
										case 1: {
											if (enemyJumpHeight > 0) {
												enemyJumpHeight -= 20;
												if (enemyX - enemyScroll > 30) {
													enemyX -= 8;
												} else if (enemyScroll > -screenWidth / 2 && playerX - playerScroll < screenWidth - 30) {
													playerScroll -= 8;
													enemyScroll -= 8;
													layerScroll1 -= 8;
													layerScroll2 -= 4;
												}
											} else {
												enemyAction = 0;
												enemyPhaseTick = 0;
											}
											break;
										}
									}
									break;
								}
								// The same three-frame strike as action 1, with another pose.
								case 7: {
									g.drawImage(enemyMove09, enemyX - enemyScroll, enemyY, 33);
									if (playerAction != 29 && playerHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
										playerHit = collides(playerWalk1, enemyMove09, playerX - playerScroll, playerY,
												enemyX - enemyScroll, enemyY);
										if (playerHit) {
											if (game.soundOff == 0) {
												try {
													game.hitPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											playerHitTick = 0;
											playerAction = 29;
										}
									}
									if (enemyPhaseTick < 2) {
										enemyPhaseTick++;
									} else {
										enemyAction = 0;
										enemyPhaseTick = 0;
									}
									break;
								}
								case 8: {
									g.drawImage(enemyMove08, enemyX - enemyScroll, enemyY, 33);
									if (playerAction != 29 && playerHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
										playerHit = collides(playerWalk1, enemyMove08, playerX - playerScroll, playerY,
												enemyX - enemyScroll, enemyY);
										if (playerHit) {
											if (game.soundOff == 0) {
												try {
													game.hitPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											playerHitTick = 0;
											playerAction = 29;
										}
									}
									if (enemyPhaseTick < 2) {
										enemyPhaseTick++;
									} else {
										enemyAction = 0;
										enemyPhaseTick = 0;
									}
									break;
								}
								// Mirror of action 3, leaping right. It also zeroes the height on
								// landing.
								case 9: {
									switch (enemyFrame) {
										case 0: {
											g.drawImage(enemyJump0, enemyX - enemyScroll, enemyY - enemyJumpHeight / 2,
													33);
											break;
										}
										case 1: {
											g.drawImage(enemyJump1, enemyX - enemyScroll, enemyY - enemyJumpHeight / 2,
													33);
											break;
										}
									}
									if (enemyFrame < 1) {
										enemyFrame++;
									} else {
										enemyFrame = 0;
									}
									switch (enemyPhaseTick) {
										case 0: {
											if (enemyJumpHeight < 120) {
												enemyJumpHeight += 20;
												if (enemyX - enemyScroll < screenWidth - 30) {
													enemyX += 8;
												} else if (enemyScroll < screenWidth / 2 && playerX - playerScroll > 30) {
													playerScroll += 8;
													enemyScroll += 8;
													layerScroll1 += 8;
													layerScroll2 += 4;
												}
											} else {
												enemyPhaseTick = 1;
											}
											break;
										}
										case 1: {
											if (enemyJumpHeight > 0) {
												enemyJumpHeight -= 20;
												if (enemyX - enemyScroll < screenWidth - 30) {
													enemyX += 8;
												} else if (enemyScroll < screenWidth / 2 && playerX - playerScroll > 30) {
													playerScroll += 8;
													enemyScroll += 8;
													layerScroll1 += 8;
													layerScroll2 += 4;
												}
											} else {
												enemyPhaseTick = 0;
												enemyAction = 0;
												enemyJumpHeight = 0;
											}
											break;
										}
									}
									break;
								}
								// Two-stage attack: one frame of wind-up pose with no hit test,
								// then the strike pose for three frames.
								case 11: {
									switch (enemyFrame) {
										case 0: {
											g.drawImage(enemyGuardRight, enemyX - enemyScroll, enemyY, 33);
											enemyFrame = 1;
											break;
										}
										case 1: {
											g.drawImage(enemyMove53, enemyX - enemyScroll, enemyY, 33);
											if (playerAction != 29 && playerHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
												playerHit = collides(playerWalk1, enemyMove53, playerX - playerScroll, playerY,
														enemyX - enemyScroll, enemyY);
												if (playerHit) {
													if (game.soundOff == 0) {
														try {
															game.kickPlayer.start();
														} catch (final MediaException error) {
															error.printStackTrace();
														}
													}
													playerHitTick = 0;
													playerAction = 29;
												}
											}
											if (enemyPhaseTick < 2) {
												enemyPhaseTick++;
											} else {
												enemyAction = 0;
												enemyPhaseTick = 0;
												enemyFrame = 0;
											}
											break;
										}
									}
									break;
								}
								// Flying kick that moves 4 px left each frame while rising to 80
								// and falling to 40. The hit box is lifted by the same half height
								// as the sprite.
								case 12: {
									g.drawImage(enemyMove52, enemyX - enemyScroll, enemyY - enemyJumpHeight / 2, 33);
									if (playerAction != 29 && playerHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
										playerHit = collides(playerWalk1, enemyMove52, playerX - playerScroll, playerY,
												enemyX - enemyScroll, enemyY - enemyJumpHeight / 2);
										if (playerHit) {
											if (game.soundOff == 0) {
												try {
													game.kickPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											playerHitTick = 0;
											playerAction = 29;
										}
									}
									if (enemyX - enemyScroll > 30) {
										enemyX -= 4;
									} else if (enemyScroll > -screenWidth / 2 && playerX - playerScroll < screenWidth - 30) {
										playerScroll -= 4;
										enemyScroll -= 4;
										layerScroll1 -= 4;
										layerScroll2 -= 2;
									}
									switch (enemyPhaseTick) {
										case 0: {
											if (enemyJumpHeight < 80) {
												enemyJumpHeight += 20;
											} else {
												enemyPhaseTick = 1;
											}
											break;
										}
										case 1: {
											if (enemyJumpHeight > 40) {
												enemyJumpHeight -= 20;
											} else {
												enemyJumpHeight = 0;
												enemyAction = 0;
												enemyPhaseTick = 0;
											}
											break;
										}
									}
									break;
								}
								// Unlike most enemy strikes, this one reaches players at or right
								// of the enemy.
								case 13: {
									switch (enemyFrame) {
										case 0: {
											g.drawImage(enemyGuardLeft, enemyX - enemyScroll, enemyY, 33);
											enemyFrame = 1;
											break;
										}
										case 1: {
											g.drawImage(enemyMove51, enemyX - enemyScroll, enemyY, 33);
											if (playerAction != 29 && playerHitCooldown == 0 && playerX - playerScroll >= enemyX - enemyScroll) {
												playerHit = collides(playerWalk1, enemyMove51, playerX - playerScroll, playerY,
														enemyX - enemyScroll, enemyY);
												if (playerHit) {
													if (game.soundOff == 0) {
														try {
															game.kickPlayer.start();
														} catch (final MediaException error) {
															error.printStackTrace();
														}
													}
													playerHitTick = 0;
													playerAction = 29;
												}
											}
											if (enemyPhaseTick < 2) {
												enemyPhaseTick++;
											} else {
												enemyAction = 0;
												enemyPhaseTick = 0;
												enemyFrame = 0;
											}
											break;
										}
									}
									break;
								}
								case 14: {
									switch (enemyFrame) {
										case 0: {
											g.drawImage(enemyGuardRight, enemyX - enemyScroll, enemyY, 33);
											enemyFrame = 1;
											break;
										}
										case 1: {
											g.drawImage(enemyMove56, enemyX - enemyScroll, enemyY, 33);
											if (playerAction != 29 && playerHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
												playerHit = collides(playerWalk1, enemyMove56, playerX - playerScroll, playerY,
														enemyX - enemyScroll, enemyY);
												if (playerHit) {
													if (game.soundOff == 0) {
														try {
															game.kickPlayer.start();
														} catch (final MediaException error) {
															error.printStackTrace();
														}
													}
													playerHitTick = 0;
													playerAction = 29;
												}
											}
											if (enemyPhaseTick < 2) {
												enemyPhaseTick++;
											} else {
												enemyAction = 0;
												enemyPhaseTick = 0;
												enemyFrame = 0;
											}
											break;
										}
									}
									break;
								}
								case 17: {
									switch (enemyFrame) {
										case 0: {
											g.drawImage(enemyGuardRight, enemyX - enemyScroll, enemyY, 33);
											enemyFrame = 1;
											break;
										}
										case 1: {
											g.drawImage(enemyMove59, enemyX - enemyScroll, enemyY, 33);
											if (playerAction != 29 && playerHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
												playerHit = collides(playerWalk1, enemyMove59, playerX - playerScroll, playerY,
														enemyX - enemyScroll, enemyY);
												if (playerHit) {
													if (game.soundOff == 0) {
														try {
															game.kickPlayer.start();
														} catch (final MediaException error) {
															error.printStackTrace();
														}
													}
													playerHitTick = 0;
													playerAction = 29;
												}
											}
											if (enemyPhaseTick < 2) {
												enemyPhaseTick++;
											} else {
												enemyAction = 0;
												enemyPhaseTick = 0;
												enemyFrame = 0;
											}
											break;
										}
									}
									break;
								}
								case 18: {
									g.drawImage(enemyMove58, enemyX - enemyScroll, enemyY, 33);
									// For this pose the enemy's box bottom is pushed down by half
									// its height, so the box is centred on the baseline.
									if (playerAction != 29 && playerHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
										playerHit = collides(playerWalk1, enemyMove58, playerX - playerScroll, playerY,
												enemyX - enemyScroll, enemyY + enemyMove58.getHeight() / 2);
										if (playerHit) {
											if (game.soundOff == 0) {
												try {
													game.kickPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											playerHitTick = 0;
											playerAction = 29;
										}
									}
									if (enemyPhaseTick < 2) {
										enemyPhaseTick++;
									} else {
										enemyAction = 0;
										enemyPhaseTick = 0;
										enemyFrame = 0;
									}
									break;
								}
								case 19: {
									g.drawImage(enemyMove57, enemyX - enemyScroll, enemyY, 33);
									// Reaches players at or right of the enemy, using the lowered
									// box of action 18.
									if (playerAction != 29 && playerHitCooldown == 0 && playerX - playerScroll >= enemyX - enemyScroll) {
										playerHit = collides(playerWalk1, enemyMove58, playerX - playerScroll, playerY,
												enemyX - enemyScroll, enemyY + enemyMove58.getHeight() / 2);
										if (playerHit) {
											if (game.soundOff == 0) {
												try {
													game.kickPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											playerHitTick = 0;
											playerAction = 29;
										}
									}
									if (enemyPhaseTick < 2) {
										enemyPhaseTick++;
									} else {
										enemyAction = 0;
										enemyPhaseTick = 0;
										enemyFrame = 0;
									}
									break;
								}
								// Holds the hurt pose for two frames with the cooldown pinned at
								// 1, then applies 4 damage and a bonus point. For example, with
								// enemyMaxHealth 40, the tenth hit makes the damage 40, so it is
								// clamped and the enemy goes down.
								case 29: {
									g.drawImage(enemyHurt, enemyX - enemyScroll, enemyY, 33);
									if (enemyHitTick < 2) {
										enemyHitTick++;
										enemyHitCooldown = 1;
									} else {
										enemyPhaseTick = 0;
										enemyFrame = 0;
										enemyJumpHeight = 0;
										enemyDamage += 4;
										bonusScore++;
										if (enemyMaxHealth - enemyDamage > 0) {
											// Restarting the cooldown at 1 gives about ten frames
											// of immunity after recovering.
											enemyHitCooldown = 1;
											enemyAction = 0;
										} else {
											enemyDamage = enemyMaxHealth;
											enemyAction = 30;
										}
									}
									break;
								}
								// The knock-down waits for an even frameTick, at most one extra
								// frame, before phase 2 scores the win.
								case 30: {
									g.drawImage(enemyDown, enemyX - enemyScroll, enemyY, 33);
									if (frameTick % 2 == 0) {
										phaseTick = 0;
										phase = 2;
									}
									break;
								}
							}
							switch (playerAction) {
								case 0: {
									// Facing is refreshed only here, while the player is idle or
									// walking.
									if (enemyX - enemyScroll > playerX - playerScroll) {
										facing = 0;
									} else {
										facing = 1;
									}
									switch (playerMoveAction) {
										case 0: {
											switch (facing) {
												case 0: {
													g.drawImage(playerWalk0, playerX - playerScroll, playerY, 33);
													break;
												}
												case 1: {
													g.drawImage(playerWalk0Flip, playerX - playerScroll, playerY, 33);
													break;
												}
											}
											break;
										}
										case 4: {
											switch (facing) {
												case 0: {
													switch (playerWalkStep) {
														case 0: {
															g.drawImage(playerWalk1, playerX - playerScroll, playerY, 33);
															break;
														}
														case 1: {
															g.drawImage(playerWalk0, playerX - playerScroll, playerY, 33);
															break;
														}
													}
													break;
												}
												case 1: {
													switch (playerWalkStep) {
														case 0: {
															g.drawImage(playerWalk1Flip, playerX - playerScroll, playerY, 33);
															break;
														}
														case 1: {
															g.drawImage(playerWalk0Flip, playerX - playerScroll, playerY, 33);
															break;
														}
													}
													break;
												}
											}
											if (playerWalkStep < 1) {
												playerWalkStep++;
											} else {
												playerWalkStep = 0;
											}
											// Walks 4 px left down to a 30 px margin. There only
											// enemyScroll pans, moving the enemy and backdrop
											// right while the player stays put, until the pan
											// limit or until the enemy would pass the right
											// margin.
											if (playerX - playerScroll > 30) {
												playerX -= 4;
											} else if (enemyScroll > -screenWidth / 2 && enemyX - enemyScroll < screenWidth - 30) {
												enemyScroll -= 4;
												layerScroll1 -= 4;
												layerScroll2 -= 2;
											}
											break;
										}
										case 6: {
											switch (facing) {
												case 0: {
													switch (playerWalkStep) {
														case 0: {
															g.drawImage(playerWalk1, playerX - playerScroll, playerY, 33);
															break;
														}
														case 1: {
															g.drawImage(playerWalk0, playerX - playerScroll, playerY, 33);
															break;
														}
													}
													break;
												}
												case 1: {
													switch (playerWalkStep) {
														case 0: {
															g.drawImage(playerWalk1Flip, playerX - playerScroll, playerY, 33);
															break;
														}
														case 1: {
															g.drawImage(playerWalk0Flip, playerX - playerScroll, playerY, 33);
															break;
														}
													}
													break;
												}
											}
											if (playerWalkStep < 1) {
												playerWalkStep++;
											} else {
												playerWalkStep = 0;
											}
											// Mirror of the left walk, panning the other way past
											// screenWidth - 30.
											if (playerX - playerScroll < screenWidth - 30) {
												playerX += 4;
											} else if (enemyScroll < screenWidth / 2 && enemyX - enemyScroll > 30) {
												enemyScroll += 4;
												layerScroll1 += 4;
												layerScroll2 += 2;
											}
											break;
										}
									}
									break;
								}
								// Key 1 leaps forward to the right, 8 px per frame, with the same
								// 120-high arc as the enemy's leaps. Past the right margin the
								// enemy and backdrop pan instead.
								case 1: {
									switch (playerFrame) {
										case 0: {
											g.drawImage(playerJump0, playerX - playerScroll, playerY - playerJumpHeight / 2, 33);
											break;
										}
										case 1: {
											g.drawImage(playerJump1, playerX - playerScroll, playerY - playerJumpHeight / 2, 33);
											break;
										}
									}
									if (playerFrame < 1) {
										playerFrame++;
									} else {
										playerFrame = 0;
									}
									switch (playerJumpPhase) {
										case 0: {
											if (playerJumpHeight < 120) {
												playerJumpHeight += 20;
												if (playerX - playerScroll < screenWidth - 30) {
													playerX += 8;
												} else if (enemyScroll < screenWidth / 2) {
													if (enemyX - enemyScroll > 30) {
														enemyScroll += 8;
														layerScroll1 += 8;
														layerScroll2 += 4;
													}
													// A pan of 8 can overshoot the limit, for example 84
													// + 8 = 92 on a 176 px screen, so it is cut back to
													// 88.
													if (enemyScroll > screenWidth / 2) {
														enemyScroll = screenWidth / 2;
													}
												}
											} else {
												playerJumpPhase = 1;
											}
											break;
										}
										case 1: {
											if (playerJumpHeight > 0) {
												playerJumpHeight -= 20;
												if (playerX - playerScroll < screenWidth - 30) {
													playerX += 8;
												} else if (enemyScroll < screenWidth / 2) {
													if (enemyX - enemyScroll > 30) {
														enemyScroll += 8;
														layerScroll1 += 8;
														layerScroll2 += 4;
													}
													if (enemyScroll > screenWidth / 2) {
														enemyScroll = screenWidth / 2;
													}
												}
											} else {
												playerJumpHeight = 0;
												playerAction = 0;
												playerJumpPhase = 0;
											}
											break;
										}
									}
									break;
								}
								// Key 2 jumps in place, rising to 100 and landing once it has
								// fallen to 40, with the height then zeroed.
								case 2: {
									switch (playerFrame) {
										case 0: {
											g.drawImage(playerJump0, playerX - playerScroll, playerY - playerJumpHeight / 2, 33);
											break;
										}
										case 1: {
											g.drawImage(playerJump1, playerX - playerScroll, playerY - playerJumpHeight / 2, 33);
											break;
										}
									}
									if (playerFrame < 1) {
										playerFrame++;
									} else {
										playerFrame = 0;
									}
									switch (playerJumpPhase) {
										case 0: {
											if (playerJumpHeight < 100) {
												playerJumpHeight += 20;
											} else {
												playerJumpPhase = 1;
											}
											break;
										}
										case 1: {
											if (playerJumpHeight > 40) {
												playerJumpHeight -= 20;
											} else {
												playerJumpHeight = 0;
												playerAction = 0;
												playerJumpPhase = 0;
											}
											break;
										}
									}
									break;
								}
								// Key 3 is a three-frame strike that reaches an enemy at or right
								// of the player. The enemy's box is measured with the player's
								// walk image, so both fighters are treated as the same size.
								case 3: {
									g.drawImage(playerMove01, playerX - playerScroll, playerY, 33);
									if (enemyAction != 29 && enemyHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
										enemyHit = collides(playerMove01, playerWalk1, playerX - playerScroll, playerY,
												enemyX - enemyScroll, enemyY);
										if (enemyHit) {
											if (game.soundOff == 0) {
												try {
													game.hitPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											enemyHitTick = 0;
											enemyAction = 29;
										}
									}
									// playerJumpPhase counts strike frames here, and the action
									// ends on the frame it is found at 2.
									if (playerJumpPhase < 2) {
										playerJumpPhase++;
									} else {
										playerAction = 0;
										playerJumpPhase = 0;
									}
									break;
								}
								// Key 7 is the mirror of the key 1 leap, moving left and panning
								// at the left margin, with the same clamp on the pan.
								case 7: {
									switch (playerFrame) {
										case 0: {
											g.drawImage(playerJump0, playerX - playerScroll, playerY - playerJumpHeight / 2, 33);
											break;
										}
										case 1: {
											g.drawImage(playerJump1, playerX - playerScroll, playerY - playerJumpHeight / 2, 33);
											break;
										}
									}
									if (playerFrame < 1) {
										playerFrame++;
									} else {
										playerFrame = 0;
									}
									switch (playerJumpPhase) {
										case 0: {
											if (playerJumpHeight < 120) {
												playerJumpHeight += 20;
												if (playerX - playerScroll > 30) {
													playerX -= 8;
												} else if (enemyScroll > -screenWidth / 2) {
													if (enemyX - enemyScroll < screenWidth - 30) {
														enemyScroll -= 8;
														layerScroll1 -= 8;
														layerScroll2 -= 4;
													}
													if (enemyScroll < -screenWidth / 2) {
														enemyScroll = -screenWidth / 2;
													}
												}
											} else {
												playerJumpPhase = 1;
											}
											break;
										}
										case 1: {
											if (playerJumpHeight > 0) {
												playerJumpHeight -= 20;
												if (playerX - playerScroll > 30) {
													playerX -= 8;
												} else {
													if (enemyScroll > -screenWidth / 2 && enemyX - enemyScroll < screenWidth - 30) {
														enemyScroll -= 8;
														layerScroll1 -= 8;
														layerScroll2 -= 4;
													}
													if (enemyScroll < -screenWidth / 2) {
														enemyScroll = -screenWidth / 2;
													}
												}
											} else {
												playerJumpHeight = 0;
												playerAction = 0;
												playerJumpPhase = 0;
											}
											break;
										}
									}
									break;
								}
								// Key 8 is a three-frame strike with its own pose.
								case 8: {
									g.drawImage(playerMove08, playerX - playerScroll, playerY, 33);
									if (enemyAction != 29 && enemyHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
										enemyHit = collides(playerMove08, playerWalk1, playerX - playerScroll, playerY,
												enemyX - enemyScroll, enemyY);
										if (enemyHit) {
											if (game.soundOff == 0) {
												try {
													game.hitPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											enemyHitTick = 0;
											enemyAction = 29;
										}
									}
									if (playerJumpPhase < 2) {
										playerJumpPhase++;
									} else {
										playerAction = 0;
										playerJumpPhase = 0;
									}
									break;
								}
								// Key 9 is a three-frame strike with its own pose.
								case 9: {
									g.drawImage(playerMove07, playerX - playerScroll, playerY, 33);
									if (enemyAction != 29 && enemyHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
										enemyHit = collides(playerMove07, playerWalk1, playerX - playerScroll, playerY,
												enemyX - enemyScroll, enemyY);
										if (enemyHit) {
											if (game.soundOff == 0) {
												try {
													game.hitPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											enemyHitTick = 0;
											enemyAction = 29;
										}
									}
									if (playerJumpPhase < 2) {
										playerJumpPhase++;
									} else {
										playerAction = 0;
										playerJumpPhase = 0;
									}
									break;
								}
								// Combo plus key 1: a wind-up frame, then a three-frame strike
								// that reaches an enemy at or left of the player.
								case 11: {
									switch (playerFrame) {
										case 0: {
											g.drawImage(playerMove5r, playerX - playerScroll, playerY, 33);
											playerFrame = 1;
											break;
										}
										case 1: {
											g.drawImage(playerMove53, playerX - playerScroll, playerY, 33);
											if (enemyAction != 29 && enemyHitCooldown == 0 && playerX - playerScroll >= enemyX - enemyScroll) {
												enemyHit = collides(playerMove53, playerWalk1, playerX - playerScroll, playerY,
														enemyX - enemyScroll, enemyY);
												if (enemyHit) {
													enemyHitTick = 0;
													enemyAction = 29;
												}
											}
											if (playerJumpPhase < 2) {
												playerJumpPhase++;
											} else {
												playerAction = 0;
												playerJumpPhase = 0;
												playerFrame = 0;
											}
											break;
										}
									}
									break;
								}
								// Combo plus key 2: a flying kick moving 4 px right per frame
								// while rising to 80 and landing at 40. The box is lifted with the
								// sprite.
								case 12: {
									g.drawImage(playerMove52, playerX - playerScroll, playerY - playerJumpHeight / 2, 33);
									if (enemyAction != 29 && enemyHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
										enemyHit = collides(playerMove52, playerWalk1, playerX - playerScroll,
												playerY - playerJumpHeight / 2, enemyX - enemyScroll, enemyY);
										if (enemyHit) {
											if (game.soundOff == 0) {
												try {
													game.kickPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											enemyHitTick = 0;
											enemyAction = 29;
										}
									}
									if (playerX - playerScroll < screenWidth - 30) {
										playerX += 4;
									} else {
										if (enemyScroll < screenWidth / 2 && enemyX - enemyScroll > 30) {
											enemyScroll += 4;
											layerScroll1 += 4;
											layerScroll2 += 2;
										}
										if (enemyScroll > screenWidth / 2) {
											enemyScroll = screenWidth / 2;
										}
									}
									switch (playerJumpPhase) {
										case 0: {
											if (playerJumpHeight < 80) {
												playerJumpHeight += 20;
											} else {
												playerJumpPhase = 1;
											}
											break;
										}
										case 1: {
											if (playerJumpHeight > 40) {
												playerJumpHeight -= 20;
											} else {
												playerJumpHeight = 0;
												playerAction = 0;
												playerJumpPhase = 0;
											}
											break;
										}
									}
									break;
								}
								// Combo plus key 3: a wind-up frame, then a three-frame strike.
								case 13: {
									switch (playerFrame) {
										case 0: {
											g.drawImage(playerMove5l, playerX - playerScroll, playerY, 33);
											playerFrame = 1;
											break;
										}
										case 1: {
											g.drawImage(playerMove51, playerX - playerScroll, playerY, 33);
											if (enemyAction != 29 && enemyHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
												enemyHit = collides(playerMove01, playerWalk1, playerX - playerScroll, playerY,
														enemyX - enemyScroll, enemyY);
												if (enemyHit) {
													if (game.soundOff == 0) {
														try {
															game.kickPlayer.start();
														} catch (final MediaException error) {
															error.printStackTrace();
														}
													}
													enemyHitTick = 0;
													enemyAction = 29;
												}
											}
											if (playerJumpPhase < 2) {
												playerJumpPhase++;
											} else {
												playerAction = 0;
												playerJumpPhase = 0;
												playerFrame = 0;
											}
											break;
										}
									}
									break;
								}
								// Combo plus key 6, since key 6 maps to comboStep + 6 only while
								// the modifier is on.
								case 16: {
									switch (playerFrame) {
										case 0: {
											g.drawImage(playerMove5l, playerX - playerScroll, playerY, 33);
											playerFrame = 1;
											break;
										}
										case 1: {
											g.drawImage(playerMove54, playerX - playerScroll, playerY, 33);
											if (enemyAction != 29 && enemyHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
												enemyHit = collides(playerMove54, playerWalk1, playerX - playerScroll, playerY,
														enemyX - enemyScroll, enemyY);
												if (enemyHit) {
													if (game.soundOff == 0) {
														try {
															game.kickPlayer.start();
														} catch (final MediaException error) {
															error.printStackTrace();
														}
													}
													enemyHitTick = 0;
													enemyAction = 29;
												}
											}
											if (playerJumpPhase < 2) {
												playerJumpPhase++;
											} else {
												playerAction = 0;
												playerJumpPhase = 0;
												playerFrame = 0;
											}
											break;
										}
									}
									break;
								}
								// Combo plus key 7 reaches an enemy at or left of the player, with
								// the box centred on the baseline.
								case 17: {
									g.drawImage(playerMove59, playerX - playerScroll, playerY, 33);
									if (enemyAction != 29 && enemyHitCooldown == 0 && playerX - playerScroll >= enemyX - enemyScroll) {
										enemyHit = collides(playerMove59, playerWalk1, playerX - playerScroll, playerY
												+ playerMove59.getHeight() / 2, enemyX - enemyScroll, enemyY);
										if (enemyHit) {
											if (game.soundOff == 0) {
												try {
													game.kickPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											enemyHitTick = 0;
											enemyAction = 29;
										}
									}
									if (playerJumpPhase < 2) {
										playerJumpPhase++;
									} else {
										playerAction = 0;
										playerJumpPhase = 0;
										playerFrame = 0;
									}
									break;
								}
								// Combo plus key 8 centres the box on the baseline and reaches
								// enemies at or right of the player.
								case 18: {
									g.drawImage(playerMove58, playerX - playerScroll, playerY, 33);
									if (enemyAction != 29 && enemyHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
										enemyHit = collides(playerMove58, playerWalk1, playerX - playerScroll, playerY
												+ playerMove58.getHeight() / 2, enemyX - enemyScroll, enemyY);
										if (enemyHit) {
											if (game.soundOff == 0) {
												try {
													game.kickPlayer.start();
												} catch (final MediaException error) {
													error.printStackTrace();
												}
											}
											enemyHitTick = 0;
											enemyAction = 29;
										}
									}
									if (playerJumpPhase < 2) {
										playerJumpPhase++;
									} else {
										playerAction = 0;
										playerJumpPhase = 0;
										playerFrame = 0;
									}
									break;
								}
								// Combo plus key 9: a wind-up frame, then a three-frame strike.
								case 19: {
									switch (playerFrame) {
										case 0: {
											g.drawImage(playerMove5l, playerX - playerScroll, playerY, 33);
											playerFrame = 1;
											break;
										}
										case 1: {
											g.drawImage(playerMove57, playerX - playerScroll, playerY, 33);
											if (enemyAction != 29 && enemyHitCooldown == 0 && playerX - playerScroll <= enemyX - enemyScroll) {
												enemyHit = collides(playerMove57, playerWalk1, playerX - playerScroll, playerY,
														enemyX - enemyScroll, enemyY);
												if (enemyHit) {
													if (game.soundOff == 0) {
														try {
															game.kickPlayer.start();
														} catch (final MediaException error) {
															error.printStackTrace();
														}
													}
													enemyHitTick = 0;
													enemyAction = 29;
												}
											}
											if (playerJumpPhase < 2) {
												playerJumpPhase++;
											} else {
												playerAction = 0;
												playerJumpPhase = 0;
												playerFrame = 0;
											}
											break;
										}
									}
									break;
								}
								case 29: {
									// Holds the hurt pose for two frames, then applies damage that
									// depends on the opponent.
									g.drawImage(playerHurt, playerX - playerScroll, playerY, 33);
									if (playerHitTick < 2) {
										playerHitTick++;
										playerHitCooldown = 1;
									} else {
										playerJumpHeight = 0;
										// Stronger opponents deal more damage
										switch (opponentIndex) {
											case 1: {
												playerDamage += 2;
												break;
											}
											case 2: {
												playerDamage += 3;
												break;
											}
											case 3: {
												playerDamage += 4;
												break;
											}
										}
										// For example, opponent 3 deals 4 per hit: twelve hits
										// leave a damage of 48, and the thirteenth makes it 52,
										// which is clamped to 50 and knocks the player down. An
										// index outside 1 to 3 adds no damage.
										if (50 - playerDamage > 0) {
											playerHitCooldown = 1;
											playerAction = 0;
										} else {
											playerDamage = 50;
											playerAction = 30;
										}
									}
									break;
								}
								// The same even-frame wait as the enemy's knock-down, then phase
								// 4.
								case 30: {
									g.drawImage(playerDown, playerX - playerScroll, playerY, 33);
									if (frameTick % 2 == 0) {
										phaseTick = 0;
										phase = 4;
									}
									break;
								}
							}
							break;
						}
						// Runs once, because it switches gameState in this same call. The score is
						// hits landed plus time left plus remaining health; for example, 10 + 37 +
						// (50 - 12) = 85.
						case 2: {
							g.drawImage(enemyDown, enemyX - enemyScroll, enemyY, 33);
							g.drawImage(playerWalk0, playerX - playerScroll, playerY, 33);
							roundScore = bonusScore + timeLeft + (50 - playerDamage);
							totalScore += roundScore;
							// Below 3 there is a further opponent, so the index is advanced and
							// the between-fights screen (state 2) follows. Otherwise the run ends
							// on state 10.
							if (opponentIndex < 3) {
								if (game.soundOff == 0) {
									try {
										game.midiStream = this.getClass().getResourceAsStream("/win.mid");
										game.tunePlayer = Manager.createPlayer(game.midiStream, "audio/midi");
										game.tunePlayer.realize();
										game.volumeControl = (VolumeControl) game.kickPlayer
												.getControl("VolumeControl");
										// The level is volumeStep times 20 on VolumeControl's 0 to
										// 100 scale, so step 3 gives 60.
										game.volumeControl.setLevel(game.volumeStep * 20);
										game.tunePlayer.start();
									} catch (final IOException error) {
										error.printStackTrace();
									} catch (final MediaException error) {
										error.printStackTrace();
									}
								}
								// Loaded only if no banner is held. releaseImages clears it before
								// the next fight.
								if (resultBanner == null) {
									try {
										resultBanner = Image.createImage("/go_levelup.png");
									} catch (final IOException error) {
										error.printStackTrace();
									}
								}
								// Raised here, so the save check in keyPressed sees the new
								// opponent.
								opponentIndex += 1;
								gameState = 2;
							} else {
								if (game.soundOff == 0) {
									try {
										game.midiStream = this.getClass().getResourceAsStream("/lose.mid");
										game.tunePlayer = Manager.createPlayer(game.midiStream, "audio/midi");
										game.tunePlayer.realize();
										game.volumeControl = (VolumeControl) game.kickPlayer
												.getControl("VolumeControl");
										game.volumeControl.setLevel(game.volumeStep * 20);
										game.tunePlayer.start();
									} catch (final IOException error) {
										error.printStackTrace();
									} catch (final MediaException error) {
										error.printStackTrace();
									}
								}
								if (resultBanner == null) {
									try {
										resultBanner = Image.createImage("/go_win.png");
									} catch (final IOException error) {
										error.printStackTrace();
									}
								}
								gameState = 10;
							}
							break;
						}
						// The player lost: the tune plays, the lose banner is set and state 11
						// takes over from the next frame.
						case 4: {
							g.drawImage(playerDown, playerX - playerScroll, playerY, 33);
							g.drawImage(enemyWalk0, enemyX - enemyScroll, enemyY, 33);
							if (game.soundOff == 0) {
								try {
									game.midiStream = this.getClass().getResourceAsStream("/lose.mid");
									game.tunePlayer = Manager.createPlayer(game.midiStream, "audio/midi");
									game.tunePlayer.realize();
									game.volumeControl = (VolumeControl) game.kickPlayer
											.getControl("VolumeControl");
									game.volumeControl.setLevel(game.volumeStep * 20);
									game.tunePlayer.start();
								} catch (final IOException error) {
									error.printStackTrace();
								} catch (final MediaException error) {
									error.printStackTrace();
								}
							}
							if (resultBanner == null) {
								try {
									resultBanner = Image.createImage("/go_lose.png");
								} catch (final IOException error) {
									error.printStackTrace();
								}
							}
							gameState = 11;
							// A loss scores only the hits landed; time and health are not counted.
							roundScore = bonusScore;
							totalScore += roundScore;
							break;
						}
					}
					// The HUD is drawn over the fight on every frame of gameState 0.
					g.drawImage(background, 0, 0, 20);
					g.drawImage(opponentPortrait, screenWidth, 0, 24);
					// The left bar is clipped to a width proportional to remaining health. For
					// example, a 60 px bar with damage 20 shows 30 * 60 / 50 = 36 px.
					g.setClip(18, 4, (50 - playerDamage) * powerBar.getWidth() / 50, powerBar.getHeight());
					g.drawImage(powerBar, 18, 4, 20);
					// The clip must be reset, or later drawing would be cut to the bar.
					g.setClip(0, 0, screenWidth, screenHeight);
					// The enemy bar image stays fixed while the clip's left edge moves right, so
					// the bar shrinks toward its right end. For example, with width 176, a 60 px
					// bar, max 40 and damage 10, 45 px are visible from x 113 while the image
					// starts at 98.
					g.setClip(screenWidth - 18 - (enemyMaxHealth - enemyDamage) * powerBar.getWidth() / enemyMaxHealth,
							4, (enemyMaxHealth - enemyDamage) * powerBar.getWidth() / enemyMaxHealth,
							powerBar.getHeight());
					g.drawImage(powerBar, screenWidth - 18 - powerBar.getWidth(), 4, 20);
					g.setClip(0, 0, screenWidth, screenHeight);
					drawTimeLeft(g);
					game.whiteFont.draw(g, "Menu(*)", 0, screenHeight - game.gameCanvas.bottomMargin, 20);
					game.whiteFont.draw(g, "Pause(#)", screenWidth, screenHeight - game.gameCanvas.bottomMargin, 24);
					// Placed below the screen centre by one digit-image height plus 10 px.
					if (phase == 0 && phaseTick == 0) {
						game.redFont.draw(g, "Press 5/joystick", game.screenWidth / 2,
								screenHeight / 2 + 5 + scoreDigits[opponentIndex].getHeight() + 5, 17);
					}
					return;
				}
				// States 1, 2, 10 and 11 restart the tune whenever it is back in PREFETCHED, which
				// a player reaches when its media ends, so the tune loops.
				case 1: {
					if (game.soundOff == 0 && game.tunePlayer.getState() == Player.PREFETCHED) {
						try {
							game.tunePlayer.start();
						} catch (final Exception ignored) {
						}
					}
					// Anchor 3 centres the image, and anchor 33 puts the banner's bottom centre 15
					// px above the screen bottom.
					g.drawImage(gameOverImage, this.screenWidth / 2, this.screenHeight / 2, 3);
					g.drawImage(resultBanner, this.screenWidth / 2, this.screenHeight - 15, 33);
					game.redFont.draw(g, "Press 5/joystick", game.screenWidth / 2, this.screenHeight - 15, 17);
					return;
				}
				case 2: {
					if (game.soundOff == 0 && game.tunePlayer.getState() == Player.PREFETCHED) {
						try {
							game.tunePlayer.start();
						} catch (final Exception ignored) {
						}
					}
					g.setColor(0);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					// The first frame only loads one of two images; Math.abs(nextInt() % 2) + 1 is
					// 1 or 2. Drawing starts on the next frame.
					if (gameOverImage == null) {
						final int index = Math.abs(new Random().nextInt() % 2) + 1;
						System.out.println(new StringBuffer("/gameover").append(index).append(".png").toString());
						try {
							gameOverImage = Image.createImage(
									new StringBuffer("/gameover").append(index).append(".png").toString());
						} catch (final IOException error) {
							error.printStackTrace();
						}
					} else {
						g.drawImage(gameOverImage, this.screenWidth / 2, this.screenHeight / 2, 3);
						g.drawImage(resultBanner, this.screenWidth / 2, this.screenHeight - 15, 33);
					}
					game.whiteFont.draw(g, "Press 5/joystick", game.screenWidth / 2, this.screenHeight - 15, 17);
					return;
				}
				case 10: {
					if (game.soundOff == 0 && game.tunePlayer.getState() == Player.PREFETCHED) {
						try {
							game.tunePlayer.start();
						} catch (final Exception ignored) {
						}
					}
					g.setColor(0);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					// Unlike state 2, this state draws the image in the same frame it loads.
					if (gameOverImage == null) {
						final int index = Math.abs(new Random().nextInt() % 2) + 1;
						try {
							gameOverImage = Image.createImage(
									new StringBuffer("/gameover").append(index).append(".png").toString());
						} catch (final IOException error) {
							error.printStackTrace();
						}
					}
					g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, 3);
					g.drawImage(resultBanner, screenWidth / 2, screenHeight - 15, 33);
					// Confirmation from key 5 makes this frame hand control back to gameCanvas.
					if (confirmPressed) {
						returnToMenuAfterWin();
					}
					game.whiteFont.draw(g, "Press 5/joystick", game.screenWidth / 2, this.screenHeight - 15, 17);
					return;
				}
				case 11: {
					if (game.soundOff == 0 && game.tunePlayer.getState() == Player.PREFETCHED) {
						try {
							game.tunePlayer.start();
						} catch (final Exception ignored) {
						}
					}
					g.setColor(0);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					// Same lazy load as the victory screen, again drawn in the same frame.
					if (gameOverImage == null) {
						final int index = Math.abs(new Random().nextInt() % 2) + 1;
						try {
							gameOverImage = Image.createImage(
									new StringBuffer("/gameover").append(index).append(".png").toString());
						} catch (final IOException error) {
							error.printStackTrace();
						}
					}
					g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, 3);
					g.drawImage(resultBanner, screenWidth / 2, screenHeight - 15, 33);
					if (confirmPressed) {
						returnToMenuAfterLose();
					}
					game.whiteFont.draw(g, "Press 5/joystick", game.screenWidth / 2, this.screenHeight - 15, 17);
					break;
				}
				default: {
					break;
				}
			}
			return;
		}
		// While paused, a strip and a label are drawn over the last frame without clearing the
		// rest.
		g.setColor(0, 0, 0);
		g.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
		game.whiteFont.draw(g, "PAUSED", this.screenWidth / 2, this.screenHeight / 2 - 8, 17);
	}

	/**
	 * Keys 1, 2, 3, 7, 8 and 9 (KEY_NUM codes 49 to 57) start attacks, 4 and 6 walk, 5 toggles the
	 * combo modifier or confirms, * opens the menu and # pauses. Several digits are paired with a
	 * negative device code. Nothing but the pause key acts while paused.
	 */
	public final void keyPressed(final int keyCode) {
		// Any key outside the pause group goes through the chain below, and the pause group is
		// handled at the end.
		if (keyCode != -22 && keyCode != -7 && keyCode != 22 && keyCode != 35) {
			// The menu key leaves a running fight by setting screenId 15 and showing gameCanvas,
			// without releasing sprites. It is ignored on result screens and while paused.
			if (keyCode == -21 || keyCode == -6 || keyCode == 21 || keyCode == 42) {
				if (!paused) {
					switch (gameState) {
						case 1:
						case 2:
						case 10:
						case 11: {
							return;
						}
						default: {
							Wushu_N60.screenId = 15;
							game.display.setCurrent(game.gameCanvas);
						}
						break;
					}
				}
			} else if (keyCode == -5 || keyCode == 53) {
				if (!paused) {
					switch (gameState) {
						// After a result, key 5 sets screenId 14, releases sprites and the
						// backdrop and closes the tune before showing gameCanvas, so the next
						// showing reloads for the advanced opponentIndex.
						case 1: {
							if (opponentIndex < 4) {
								Wushu_N60.screenId = 14;
								timeLeft = 0;
								// releaseImages leaves the canvas paused, and loadImages clears
								// that when the canvas is shown again.
								releaseImages();
								backdropImage = null;
								game.display.setCurrent(game.gameCanvas);
								if (game.soundOff == 0) {
									try {
										game.tunePlayer.close();
									} catch (final Exception ignored) {
									}
									game.tunePlayer = null;
									game.volumeControl = null;
								}
							}
							break;
						}
						case 2: {
							if (opponentIndex < 4) {
								Wushu_N60.screenId = 14;
								timeLeft = 0;
								releaseImages();
								backdropImage = null;
								game.display.setCurrent(game.gameCanvas);
								if (game.soundOff == 0) {
									try {
										game.tunePlayer.close();
									} catch (final Exception ignored) {
									}
									game.tunePlayer = null;
									game.volumeControl = null;
								}
							}
							break;
						}
						case 0: {
							switch (phase) {
								case 1: {
									// Toggles the combo modifier for the next attack key
									comboTick = 0;
									// Pressing 5 again within the ten frames cancels the modifier;
									// otherwise paint lets it lapse.
									switch (comboStep) {
										case 0: {
											comboTick = 0;
											comboStep = 10;
											break;
										}
										case 10: {
											comboStep = 0;
											break;
										}
									}
									break;
								}
							}
							break;
						}
						case 10:
						case 11: {
							// Only the final screens take a confirmation, and paint acts on it in
							// the next frame.
							if (!confirmPressed) {
								confirmPressed = true;
							}
							break;
						}
					}
					// Runs on every unpaused key 5 press: stageIndex is raised to opponentIndex -
					// 1 and saved when that value is higher. For example, opponentIndex 3 raises a
					// stored 1 to 2.
					if (opponentIndex - 1 > game.gameCanvas.stageIndex) {
						game.gameCanvas.stageIndex = opponentIndex - 1;
						game.settings.save();
					}
				}
			} else if (keyCode == -4 || keyCode == 54) {
				if (!paused) {
					switch (gameState) {
						case 0: {
							switch (phase) {
								case 1: {
									switch (comboStep) {
										case 0: {
											// Key 6 starts walking right, or starts action 16 when
											// the modifier is on, in both cases only while idle.
											if (playerAction == 0) {
												playerMoveAction = 6;
											}
											break;
										}
										case 10: {
											if (playerAction == 0) {
												playerJumpPhase = 0;
												playerFrame = 0;
												playerAction = comboStep + 6;
											}
											break;
										}
									}
									break;
								}
							}
							break;
						}
					}
				}
			} else if (keyCode == -3 || keyCode == 52) {
				if (!paused) {
					switch (gameState) {
						case 0: {
							switch (phase) {
								case 1: {
									switch (comboStep) {
										case 0: {
											// Key 4 walks left only without the modifier; it has
											// no combo action.
											if (playerAction == 0) {
												playerMoveAction = 4;
											}
											break;
										}
									}
									break;
								}
							}
							break;
						}
					}
				}
			} else if (keyCode == -2 || keyCode == 56) {
				if (!paused) {
					switch (gameState) {
						case 0: {
							switch (phase) {
								case 1: {
									// Key 8 gives action 8, or 18 with the modifier. Resetting
									// playerJumpPhase and playerFrame gives the new action a clean
									// start.
									if (playerAction == 0) {
										playerJumpPhase = 0;
										playerFrame = 0;
										playerAction = comboStep + 8;
									}
									break;
								}
							}
							break;
						}
					}
				}
			} else if (keyCode == -1 || keyCode == 50) {
				if (!paused) {
					switch (gameState) {
						case 0: {
							switch (phase) {
								case 1: {
									// Key 2 jumps, or gives flying kick 12 with the modifier.
									if (playerAction == 0) {
										playerJumpPhase = 0;
										playerFrame = 0;
										playerAction = comboStep + 2;
									}
									break;
								}
							}
							break;
						}
					}
				}
			} else if (keyCode == 49) {
				if (!paused) {
					switch (gameState) {
						case 0: {
							switch (phase) {
								case 1: {
									// Key 1 leaps right, or gives action 11 with the modifier.
									if (playerAction == 0) {
										playerJumpPhase = 0;
										playerFrame = 0;
										playerAction = comboStep + 1;
									}
									break;
								}
							}
							break;
						}
					}
				}
			} else if (keyCode == 51) {
				if (!paused) {
					switch (gameState) {
						case 0: {
							switch (phase) {
								case 1: {
									// Key 3 gives strike 3, or 13 with the modifier.
									if (playerAction == 0) {
										playerJumpPhase = 0;
										playerFrame = 0;
										playerAction = comboStep + 3;
									}
									break;
								}
							}
							break;
						}
					}
				}
			} else if (keyCode == 55) {
				if (!paused) {
					switch (gameState) {
						case 0: {
							switch (phase) {
								case 1: {
									// Key 7 leaps left, or gives action 17 with the modifier.
									if (playerAction == 0) {
										playerJumpPhase = 0;
										playerFrame = 0;
										playerAction = comboStep + 7;
									}
									break;
								}
							}
							break;
						}
					}
				}
			} else if (keyCode == 57 && !paused) {
				switch (gameState) {
					case 0: {
						switch (phase) {
							case 1: {
								// Key 9 gives strike 9, or 19 with the modifier.
								if (playerAction == 0) {
									playerJumpPhase = 0;
									playerFrame = 0;
									playerAction = comboStep + 9;
								}
								break;
							}
						}
						break;
					}
				}
			}
		} else if (gameState != 1) {
			switch (gameState) {
				case 1:
				case 2:
				case 10:
				case 11: {
					return;
				}
				default: {
					paused = !paused;
					this.repaint();
					break;
				}
			}
		}
	}

	/**
	 * Releasing 4 or 6 stops walking and resets the walk cycle, but only while the combo modifier
	 * is off; a release during the modifier is ignored.
	 */
	public final void keyReleased(final int keyCode) {
		if (keyCode == -4 || keyCode == 54) {
			if (!paused) {
				switch (gameState) {
					case 0: {
						switch (comboStep) {
							case 0: {
								playerMoveAction = 0;
								playerWalkStep = 0;
								break;
							}
						}
						break;
					}
				}
			}
		} else if (keyCode == -3 || keyCode == 52) {
			if (!paused) {
				switch (gameState) {
					case 0: {
						switch (comboStep) {
							case 0: {
								playerMoveAction = 0;
								playerWalkStep = 0;
								break;
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * The tens digit is anchored top-right (24) and the ones digit top-left (20) at the centre, so
	 * they meet mid-screen. Values 0 to 9 get a leading zero, so 7 shows 07 and 42 shows 4 and 2.
	 * Values outside 0 to 99 draw nothing.
	 */
	private void drawTimeLeft(final Graphics graphics) {
		if (timeLeft < 0 || timeLeft > 9) {
			if (timeLeft >= 10 && timeLeft <= 99) {
				graphics.drawImage(scoreDigits[timeLeft / 10], screenWidth / 2, 4, 24);
				graphics.drawImage(scoreDigits[timeLeft - timeLeft / 10 * 10], screenWidth / 2, 4, 20);
			}
		} else {
			graphics.drawImage(scoreDigits[0], screenWidth / 2, 4, 24);
			graphics.drawImage(scoreDigits[timeLeft], screenWidth / 2, 4, 20);
		}
	}

	/**
	 * Closes the tune, clears the result image so the next result screen picks again, zeroes the
	 * clock and hands control to gameCanvas with screenId 9999.
	 */
	private void returnToMenuAfterLose() {
		if (game.soundOff == 0) {
			try {
				game.tunePlayer.close();
			} catch (final Exception ignored) {
			}
			game.tunePlayer = null;
			game.volumeControl = null;
		}
		gameOverImage = null;
		timeLeft = 0;
		Wushu_N60.screenId = 9999;
		game.display.setCurrent(game.gameCanvas);
	}

	/**
	 * Same as the lose path, except that timeLeft is left as it is.
	 */
	private void returnToMenuAfterWin() {
		if (game.soundOff == 0) {
			try {
				game.tunePlayer.close();
			} catch (final Exception ignored) {
			}
			game.tunePlayer = null;
			game.volumeControl = null;
		}
		gameOverImage = null;
		Wushu_N60.screenId = 9999;
		game.display.setCurrent(game.gameCanvas);
	}

	/**
	 * Puts the player at a quarter and the enemy at three quarters of the width (44 and 132 on a
	 * 176 px screen). It clears motion, damage, cooldowns and pans. gameState, opponentIndex,
	 * totalScore and confirmPressed are left unchanged.
	 */
	public final void resetRound() {
		playerX = screenWidth / 4;
		enemyX = screenWidth / 4 + screenWidth / 2;
		enemyAction = 0;
		playerAction = 0;
		phase = 0;
		comboStep = 0;
		enemyScroll = 0;
		playerScroll = 0;
		playerMoveAction = 0;
		enemyMoveMode = 0;
		phaseTick = 0;
		playerJumpPhase = 0;
		enemyPhaseTick = 0;
		enemyWalkStep = 0;
		playerWalkStep = 0;
		playerFrame = 0;
		enemyFrame = 0;
		playerJumpHeight = 0;
		enemyJumpHeight = 0;
		enemyRandomChoice = 0;
		frameTick = 0;
		hitStreak = 0;
		playerDamage = 0;
		enemyDamage = 0;
		playerHitCooldown = 0;
		enemyHitCooldown = 0;
		playerHitTick = 0;
		enemyHitTick = 0;
		layerScroll1 = 0;
		layerScroll2 = 0;
		// The clock starts at 99, the largest value drawTimeLeft can show.
		timeLeft = 99;
		bonusScore = 0;
		roundScore = 0;
		facing = 0;
	}
}
