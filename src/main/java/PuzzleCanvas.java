/*
 * Runs a photo tile puzzle on a fixed 360 by 640 canvas as a state machine keyed by screenState. A
 * background thread advances the timed states and repaints every 100 ms, paint draws the current
 * state, and the key and pointer handlers change state and game data. A picture comes in through
 * setBackground and is scaled to 324 by 576. setupGrid then slices it into a square grid of tiles,
 * whose current corners live in tileX and tileY and whose home corners live in homeX and homeY.
 * shuffleTiles deals the tiles; in play a tap either slides a tile into the gap or swaps two
 * picked tiles, and the puzzle is solved when every tile is back home. Key input in play becomes
 * pointer calls at the cursor cell's corner, so both input paths share one set of tile rules.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class PuzzleCanvas extends Canvas implements Runnable {

	/**
	 * Its height sets the bar's top edge at 640 minus that height, which every button draw and hit
	 * test uses.
	 */
	private Image bottomBarImage = null;

	/**
	 * Package-visible; the run loop leaves state 18 once this is non-null, and setupGrid slices
	 * tiles out of it, so it must cover 324 by 576 by then, as setBackground ensures.
	 */
	Image backgroundImage = null;

	private Image titleImage = null;

	/**
	 * Its width and height size both soft-button hit areas; it is drawn for a button whose pressed
	 * flag is set.
	 */
	private Image buttonImage = null;

	/**
	 * Drawn for a soft button whose pressed flag is clear.
	 */
	private Image buttonPressedImage = null;

	/**
	 * Set on press and cleared on release; it only picks the image and text colour drawLeftButton
	 * uses, and rightPressed does the same for the right button.
	 */
	private boolean leftPressed = false;

	private boolean rightPressed = false;

	/**
	 * Slice i is the picture region of home cell i, so tile i belongs at homeX[i], homeY[i].
	 */
	private Image[] tileImages;

	/**
	 * Current top-left x of tile i, with tileY holding the matching y; moves swap entries between
	 * tiles, never images.
	 */
	private int tileX[];

	/**
	 * Home top-left x of tile i, fixed by setupGrid; a tile is in place when both its coordinates
	 * equal its home ones.
	 */
	private int homeX[];

	private int tileY[];

	private int homeY[];

	/**
	 * -1 after resetGame; in slide mode it holds the tile last tapped.
	 */
	private int selectedTile = -1;

	/**
	 * Index of the tile that acts as the gap in slide mode; each grid choice sets it to the last
	 * index (3, 8 or 15), the bottom-right cell.
	 */
	private int emptyTile;

	private int tileWidth;

	private int tileHeight;

	/**
	 * Set by startGameThread; the run loop leaves the splash once more than 4000 ms have passed
	 * since.
	 */
	private long startTime = 0;

	/**
	 * Selects what paint draws and how input is handled; written by the event handlers, the run
	 * loop, setBackground and setScreenState.
	 */
	private int screenState;

	/**
	 * Zero after resetGame, so tile loops do nothing until setupGrid sets it to columns times
	 * rows.
	 */
	private int tileCount;

	private int gridCol;

	private int gridRow;

	private CameraScreen cameraScreen;

	private GalleryScreen galleryScreen;

	/**
	 * Random permutation of 0..tileCount-1 built by shuffleTiles; gridEven and gridOdd hold its
	 * even and odd values in draw order.
	 */
	private int grid[];

	/**
	 * Static, set by the constructor, and used to switch the display to the camera or gallery
	 * screen.
	 */
	private static MIDlet midlet;

	/**
	 * Set when play is left through Help or the Home tap; it shows CONTINUE on the start menu and
	 * stops the preview's Next from reshuffling.
	 */
	private boolean continueEnabled = false;

	private Random random = null;

	/**
	 * 1 is pick n place and 0 is slide, as set on the puzzle type screen.
	 */
	private int gameMode = 1;

	/**
	 * Package-visible; cleared by soft-key presses and button taps on the choice and picture
	 * screens, and while it is true those screens ignore the release.
	 */
	boolean adPending = false;

	boolean adLoaded = false;

	/**
	 * The red cursor marker in play is drawn only while this is false.
	 */
	private boolean keyOnlyInput = false;

	/**
	 * Grid cell index moved by the arrow keys in play; FIRE acts on the tile sitting at that cell.
	 */
	private int cursor = 0;

	private int solvedTiles = 0;

	private int evenIndex = 0;

	private int oddIndex = 0;

	/**
	 * Counts presses that land on a tile in pick n place mode; after a press, odd means the
	 * release picks and even means it swaps.
	 */
	private int tapCount = 0;

	/**
	 * Tile chosen by the last odd-numbered tap, swapped on the next one.
	 */
	private int firstTile = 0;

	private ElapsedClock elapsedTimeClock;

	/**
	 * 73 percent of 360 is 262 in integer arithmetic, the same 262 the right button hit tests use.
	 */
	private int buttonXPercent = 73;

	/**
	 * Multiplied by 360 / 100 this gives 1296, so highlight bars start at x -468 and run past both
	 * screen edges.
	 */
	private int buttonWidthPercent = 360;

	/**
	 * 3 percent of 640 gives highlight bars 19 px tall.
	 */
	private int buttonHeightPercent = 3;

	private int gridOdd[];

	private int gridEven[];

	/**
	 * 1-based index of the highlighted menu entry; its range depends on the screen, and it starts
	 * on START (2).
	 */
	private int menuSelection = 2;

	/**
	 * Recorded by each paint case and read by showNotify to return to that screen.
	 */
	private int lastState;

	/**
	 * Static; rebuilt on each left soft-button use on the start and choice screens.
	 */
	static Hashtable configHashTable;

	public PuzzleCanvas(final MIDlet m) {
		midlet = m;
		setFullScreenMode(true);
		if (this.random == null) {
			this.random = new Random();
		}
		cameraScreen = new CameraScreen(m, this);
		galleryScreen = new GalleryScreen(m, this);
		elapsedTimeClock = new ElapsedClock();
		// The probe's pointer result sets keyOnlyInput here, and that flag only controls the
		// cursor marker in play.
		DeviceProbe probe = new DeviceProbe(this);
		boolean touch = probe.hasPointerEvents();
		boolean repeatEvents = probe.hasRepeatEvents();
		if (touch) {
			keyOnlyInput = false;
		} else if (touch && repeatEvents) {
			keyOnlyInput = true;
		}
		// One try covers all four loads, so a failed load leaves that image and the ones after it
		// null.
		try {
			bottomBarImage = Image.createImage("/bottombar.png");
			buttonImage = Image.createImage("/button.png");
			buttonPressedImage = Image.createImage("/buttonpress.png");
			titleImage = Image.createImage("/splash.png");
		} catch (final IOException ex) {
			// missing images are ignored
		}
	}

	/**
	 * Shows the splash and starts run on a new thread; the splash's 4-second timer counts from the
	 * startTime set here.
	 */
	final void startGameThread() {
		screenState = 1;
		startTime = System.currentTimeMillis();
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Lets other classes move the canvas to a state; the run loop's next repaint draws it.
	 */
	public final void setScreenState(final int state) {
		screenState = state;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected final void paint(final Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		// Every case records lastState so showNotify can bring the screen back when the canvas is
		// shown again.
		switch (screenState) {
			case 0: {
				g.setColor(0xB2EE);
				g.fillRect(0, 0, 360, 640);
				lastState = 0;
				break;
			}

			case 1: { // splash
				g.setColor(0xB2EE);
				// The title image is centred on the screen at (180, 320); nothing else is drawn in
				// this state.
				g.drawImage(titleImage, 180, 320, Graphics.VCENTER
						| Graphics.HCENTER);
				lastState = 1;
				break;
			}

			case 2: { // start screen
				lastState = 2;
				Font f1 = Font.getDefaultFont();
				g.setColor(0xB2EE);
				g.fillRect(0, 0, 360, 640);

				// Menu rows are 64 px apart, each highlight a 108 by 32 box from x 126; CONTINUE
				// appears only while continueEnabled is set.
				if (continueEnabled) {
					if (menuSelection == 1) {
						g.setColor(0x3A5FCD);
						g.fillRect(126, 140, 108, 32);
					}
					g.setColor(0);
					// Each label is centred by subtracting its width from 360 and halving.
					g.drawString("CONTINUE", (360 - f1.stringWidth("CONTINUE"))
							/ 2, 134, 0);
				}
				if (menuSelection == 2) {
					g.setColor(0x3A5FCD);
					g.fillRect(126, 204, 108, 32);
				}

				g.setColor(0);
				g.drawString("START", (360 - f1.stringWidth("START")) / 2,
						198, 0);

				if (menuSelection == 3) {
					g.setColor(0x3A5FCD);
					g.fillRect(126, 268, 108, 32);
				}
				g.setColor(0);
				g.drawString("HELP", (360 - f1.stringWidth("HELP")) / 2, 262, 0);

				if (menuSelection == 4) {
					g.setColor(0x3A5FCD);
					g.fillRect(126, 332, 108, 32);
				}
				g.setColor(0);
				g.drawString("ABOUT", (360 - f1.stringWidth("ABOUT")) / 2, 326, 0);

				drawBottomBar(g);
				drawLeftButton(g, "Exit");
				drawRightButton(g, "Next");
				break;
			}

			case 3: { // camera or gallery
				lastState = 3;
				Font f1 = Font.getDefaultFont();
				g.setColor(0xB2EE);
				g.fillRect(0, 0, 360, 640);

				if (menuSelection == 1) {
					g.setColor(0x3A5FCD);
					// The highlight box is centred by the same halving, here giving x -468 and
					// width 1296, so it crosses the whole screen.
					g.fillRect((360 - this.buttonWidthPercent * 360 / 100) / 2,
							262,
							this.buttonWidthPercent * 360 / 100,
							this.buttonHeightPercent * 640 / 100);
				}
				g.setColor(0);
				g.drawString("CAMERA", (360 - f1.stringWidth("CAMERA")) / 2,
						262, 0);

				if (menuSelection == 2) {
					g.setColor(0x3A5FCD);
					g.fillRect((360 - this.buttonWidthPercent * 360 / 100) / 2,
							326,
							this.buttonWidthPercent * 360 / 100,
							this.buttonHeightPercent * 640 / 100);
				}
				g.setColor(0);
				g.drawString("GALLERY", (360 - f1.stringWidth("GALLERY")) / 2,
						326, 0);

				drawBottomBar(g);
				drawLeftButton(g, "Exit");
				drawRightButton(g, "Next");
				break;
			}

			case 8: { // selected picture
				lastState = 8;
				g.drawImage(backgroundImage, 0, 0, 0);
				drawBottomBar(g);
				drawLeftButton(g, "Back");
				drawRightButton(g, "Next");
				break;
			}

			case 10: { // puzzle preview
				lastState = 10;
				drawGrid(g);
				drawBottomBar(g);
				drawLeftButton(g, "Back");
				drawRightButton(g, "Next");
				break;
			}

			case 11: { // puzzle in play
				lastState = 11;
				int cellX = 0, cellY = 0, cellW = 0, cellH = 0;
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 360, 640);
				// On a 3x3 grid cellW is 108 and cellH 192; grids here are square, so gridCol also
				// serves as the row count.
				cellW = 324 / gridCol;
				cellH = 576 / gridCol;

				// Draws the tiles; in slide mode the empty tile is covered and tiles are numbered
				for (int i = 0; i < tileCount; i++) {
					g.drawImage(tileImages[i], tileX[i], tileY[i], 0);
					// The fill follows each draw in white, the colour set above, so the gap is
					// covered even though the gap tile, the highest index, is drawn last; numbers
					// mark each tile's top-left corner.
					if (gameMode == 0) {
						g.fillRect(tileX[emptyTile], tileY[emptyTile], tileWidth,
								tileHeight);
						g.drawString(Integer.toString(i + 1), tileX[i],
								tileY[i], 0);
					}
				}
				g.setColor(0);
				// Draws vertical and horizontal lines one cell apart; the loop runs twice the
				// column count, and lines past the screen's edge are clipped.
				for (int i = 0; i < 2 * gridCol; i++) {
					g.drawLine(cellX, 0, cellX, 576);
					g.drawLine(0, cellY, 324, cellY);
					cellX += cellW;
					cellY += cellH;
				}

				drawBottomBar(g);
				if (!keyOnlyInput) {
					g.setColor(0xFF0000);
					// A 10 px red square at the centre of the cursor cell.
					g.fillRect(homeX[cursor] + tileWidth / 2, homeY[cursor] + tileHeight / 2, 10, 10);
				}
				// The clock reads the wall-clock second of the minute and the wall clock's count of
				// whole minutes, which does not wrap at the hour.
				elapsedTimeClock.nowMillis = System.currentTimeMillis();
				elapsedTimeClock.seconds = (int) (elapsedTimeClock.nowMillis / 1000L) % 60;
				elapsedTimeClock.minutes = (int) (elapsedTimeClock.nowMillis / 60000L);
				// the first call after a start records the starting time
				if (elapsedTimeClock.started == true) {
					// secondsSpan is the seconds left in the starting minute: starting at second
					// 50 gives 10.
					elapsedTimeClock.startMillis = elapsedTimeClock.nowMillis;
					elapsedTimeClock.startSeconds = elapsedTimeClock.seconds;
					elapsedTimeClock.secondsSpan = 59 - elapsedTimeClock.startSeconds;
					elapsedTimeClock.secondsSpan++;
					elapsedTimeClock.startMinutes = elapsedTimeClock.minutes;
					elapsedTimeClock.started = false;
				}
				// Example: start at second 50 of minute M. At M+1 second 5 the else branch gives
				// 10 + 5 = 15 s and keeps the last minutes shown, 0; at M+1 second 55 the first
				// branch gives 5 s and 1 minute, 01:05.
				if (elapsedTimeClock.seconds >= elapsedTimeClock.startSeconds) {
					elapsedTimeClock.elapsedSeconds = (elapsedTimeClock.seconds
							- elapsedTimeClock.startSeconds);
					elapsedTimeClock.elapsedMinutes = (elapsedTimeClock.minutes
							- elapsedTimeClock.startMinutes);
				} else {
					elapsedTimeClock.elapsedSeconds = (elapsedTimeClock.secondsSpan
							+ elapsedTimeClock.seconds);
				}
				drawTimer(g);
				drawLeftButton(g, "Help");
				drawRightButton(g, "Home");
				break;
			}

			case 12: { // camera or gallery shown
				// Nothing is drawn while the camera or gallery screen is current; setBackground
				// later moves the state to 8.
				lastState = 12;
				g.setColor(0xB2EE);
				break;
			}

			case 15: { // puzzle solved
				lastState = 15;
				// The clock fields are only updated in state 11, so the time shown is the one from
				// the last frame of play.
				drawGrid(g);
				drawBottomBar(g);
				drawTimer(g);
				drawLeftButton(g, "Replay");
				drawRightButton(g, "Home");
				break;
			}

			case 16: { // difficulty
				lastState = 16;
				Font f1 = Font.getDefaultFont();
				g.setColor(0xB2EE);
				g.fillRect(0, 0, 360, 640);

				if (menuSelection == 1) {
					g.setColor(0x3A5FCD);
					g.fillRect((360 - this.buttonWidthPercent * 360 / 100) / 2,
							198,
							this.buttonWidthPercent * 360 / 100,
							this.buttonHeightPercent * 640 / 100);
				}
				g.setColor(0);
				g.drawString("EASY (2x2)", (360 - f1.stringWidth("EASY (3x3)"))
						/ 2, 198, 0);

				if (menuSelection == 2) {
					g.setColor(0x3A5FCD);
					// The middle highlight is 5 percent wider, 1314 px from x -477.
					g.fillRect((360 - (this.buttonWidthPercent + 5) * 360 / 100) / 2,
							262,
							(this.buttonWidthPercent + 5) * 360 / 100,
							this.buttonHeightPercent * 640 / 100);
				}
				g.setColor(0);
				g.drawString("MEDIUM (3x3)",
						(360 - f1.stringWidth("MEDIUM (3x3)")) / 2, 262, 0);

				if (menuSelection == 3) {
					g.setColor(0x3A5FCD);
					g.fillRect((360 - this.buttonWidthPercent * 360 / 100) / 2,
							326,
							this.buttonWidthPercent * 360 / 100,
							this.buttonHeightPercent * 640 / 100);
				}
				g.setColor(0);
				g.drawString("HARD (4x4)", (360 - f1.stringWidth("HARD (4x4)")) / 2,
						326, 0);

				drawBottomBar(g);
				drawLeftButton(g, "Back");
				drawRightButton(g, "Select");
				break;
			}

			case 17: { // puzzle type
				lastState = 17;
				Font f1 = Font.getDefaultFont();
				g.setColor(0xB2EE);
				g.fillRect(0, 0, 360, 640);

				if (menuSelection == 1) {
					g.setColor(0x3A5FCD);
					g.fillRect((360 - (this.buttonWidthPercent + 6) * 360 / 100) / 2,
							262,
							(this.buttonWidthPercent + 6) * 360 / 100,
							this.buttonHeightPercent * 640 / 100);
				}
				g.setColor(0);
				g.drawString("PICK N PLACE", (360 - f1.stringWidth("PICK N PLACE"))
						/ 2, 262, 0);

				if (menuSelection == 2) {
					g.setColor(0x3A5FCD);
					g.fillRect((360 - this.buttonWidthPercent * 360 / 100) / 2,
							326,
							this.buttonWidthPercent * 360 / 100,
							this.buttonHeightPercent * 640 / 100);
				}
				g.setColor(0);
				g.drawString("SLIDE", (360 - f1.stringWidth("SLIDE")) / 2,
						326, 0);

				drawBottomBar(g);
				drawLeftButton(g, "Back");
				drawRightButton(g, "Next");
				break;
			}

			case 18: { // waiting for the resized picture
				// Plain yellow fill until the run loop sees backgroundImage set.
				g.setColor(255, 255, 0);
				g.fillRect(0, 0, 360, 640);
				lastState = 18;
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected final void keyPressed(final int keyCode) {
		// Presses only set the soft-key pressed flags so the button draws highlighted; in play
		// they also move the cursor and pass FIRE on as a tap press. Actions happen on release in
		// keyReleased.
		super.keyPressed(keyCode);
		int action = getGameAction(keyCode);
		switch (screenState) {
			case 2: {
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = true;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					rightPressed = true;
				}
				break;
			}
			case 3: {
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = true;
					adPending = false;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					adPending = false;
					rightPressed = true;
				}
				break;
			}
			case 7: {
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = true;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					rightPressed = true;
				}
				break;
			}
			case 8: {
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					adPending = false;
					leftPressed = true;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					adPending = false;
					rightPressed = true;
				}
				break;
			}
			case 9: {
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = true;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					rightPressed = true;
				}
				break;
			}
			case 10:
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = true;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					rightPressed = true;
				}
				break;
			case 11: {
				// LEFT and RIGHT step one cell and can run on to the next row; UP and DOWN step a
				// whole row and stop at the grid's edge. On 3x3, cursor 4 moves UP to 1, DOWN to
				// 7, and RIGHT from 2 gives 3.
				if (action == Canvas.LEFT && cursor > 0) {
					cursor--;
				}
				if (action == Canvas.RIGHT && cursor < (gridCol * gridRow - 1)) {
					cursor++;
				}
				if (action == Canvas.UP && cursor - gridRow >= 0) {
					cursor -= gridRow;
				}
				if (action == Canvas.DOWN && cursor + gridRow < (gridCol * gridRow)) {
					cursor += gridRow;
				}
				if (action == Canvas.FIRE) {
					// homeX and homeY of the cursor cell give its top-left corner, which lies
					// inside whichever tile sits there, so this counts a press on that tile.
					pointerPressed(homeX[cursor], homeY[cursor]);
				}
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = true;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					rightPressed = true;
				}
				break;
			}
			case 15: {
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = true;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					rightPressed = true;
				}
				break;
			}
			case 16: {
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = true;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					rightPressed = true;
				}
				break;
			}
			case 17: {
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = true;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					rightPressed = true;
				}
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.microedition.lcdui.Canvas#keyReleased(int)
	 */
	protected final void keyReleased(final int keyCode) {
		super.keyReleased(keyCode);
		int action = getGameAction(keyCode);

		switch (screenState) {
			case 2: {
				// FIRE or the right soft key acts on the highlighted entry; HELP and ABOUT (3 and
				// 4) have no action.
				if (action == Canvas.FIRE || keyCode == SoftKeys.getRightKeyCode(this)) {
					switch (menuSelection) {
						case 1:
							// Continue goes back to play with the current tile positions, as a tap does
							if (continueEnabled) {
								screenState = 11;
							}
							break;
						case 2:
							// Start
							resetGame(1);
							// resetGame has just set the state to 0, so this assignment must
							// follow it to show the camera or gallery choice.
							screenState = 3;
							break;
					}
					rightPressed = false;
				} else if (action == Canvas.UP) {
					// Without a game to continue, the highlight can't rise above START (2).
					if (menuSelection > 1 && continueEnabled) {
						menuSelection--;
					} else if (menuSelection > 2) {
						menuSelection--;
					}
				} else if (action == Canvas.DOWN) {
					if (menuSelection < 4) {
						menuSelection++;
					}
				}
				break;
			}
			case 3: {
				if (action == Canvas.FIRE || keyCode == SoftKeys.getRightKeyCode(this)) {
					switch (menuSelection) {
						case 1: {
							resetGame(1);
							// The camera screen becomes current and starts; state 12 draws nothing
							// of its own meanwhile.
							Display.getDisplay(midlet).setCurrent(cameraScreen);
							cameraScreen.startCamera();
							screenState = 12;
							break;
						}
						case 2: {
							resetGame(1);
							Display.getDisplay(midlet).setCurrent(galleryScreen);
							galleryScreen.pendingImage = null;
							screenState = 12;
							galleryScreen.loadGallery();
							break;
						}
					}
					rightPressed = false;
				} else if (action == Canvas.UP) {
					if (menuSelection > 1) {
						menuSelection--;
					}
				} else if (action == Canvas.DOWN) {
					if (menuSelection < 2) {
						menuSelection++;
					}
				}
				// A fresh table of labels and messages is built each time and handed with the
				// midlet to a new VservManager, whose showAtEnd is then called.
				if (adPending == false && keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = false;
					PuzzleCanvas.configHashTable = new Hashtable();
					PuzzleCanvas.configHashTable.put("viewMandatoryRetryLabel", "Retry");
					PuzzleCanvas.configHashTable.put("skipLabel", "Skip Ad");
					PuzzleCanvas.configHashTable.put("exitLabel", "Exit");
					PuzzleCanvas.configHashTable.put("cancelLabel", "Cancel");
					PuzzleCanvas.configHashTable.put("viewMandatory", "true");
					PuzzleCanvas.configHashTable.put("showAt", "both");
					PuzzleCanvas.configHashTable.put("appId", "YOUR_APP_ID");
					PuzzleCanvas.configHashTable.put("adTitle", "Advt");
					PuzzleCanvas.configHashTable.put("viewMandatoryExitLabel", "Exit");
					PuzzleCanvas.configHashTable.put("viewMandatoryMessage", "Data Connection Unavailable");
					PuzzleCanvas.configHashTable.put("fetchDataMessage", "Fetching Data");
					final VservManager vm = new VservManager(midlet, configHashTable);
					vm.showAtEnd();
				}
				break;
			}
			case 8: {
				if (adPending == false) {
					if (keyCode == SoftKeys.getLeftKeyCode(this)) {
						leftPressed = false;
						this.screenState = 3;
					}
					if (keyCode == SoftKeys.getRightKeyCode(this) || action == Canvas.FIRE) {
						rightPressed = false;
						// 1 highlights PICK N PLACE on the puzzle type screen.
						menuSelection = 1;
						this.screenState = 17;
					}
				}
				break;
			}
			case 10: {
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = false;
					this.screenState = 16;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this) || action == Canvas.FIRE) {
					rightPressed = false;
					// Only a fresh grid is shuffled: continueEnabled is set when play was left
					// through Help, so coming back keeps the tiles where they were.
					if (!continueEnabled) {
						shuffleTiles();
					}
					this.screenState = 11;
				}
				break;
			}
			case 11: {
				if (action == Canvas.FIRE) {
					// Completes the tap that the FIRE press began at the cursor cell's corner.
					pointerReleased(homeX[cursor], homeY[cursor]);
				}
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = false;
					// Help shows the whole picture in preview; continueEnabled makes its Next
					// return to this board unshuffled.
					continueEnabled = true;
					this.screenState = 10;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					rightPressed = false;
					menuSelection = 1;
					this.screenState = 3;
				}
				break;
			}
			case 15: {
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = false;
					// Replay keeps backgroundImage, so choosing a difficulty slices the same
					// picture again.
					resetGame(this.gameMode);
					this.screenState = 16;
				}
				if (keyCode == SoftKeys.getRightKeyCode(this)) {
					rightPressed = false;
					menuSelection = 1;
					this.screenState = 3;
				}
				break;
			}
			case 16: {
				if (action == Canvas.FIRE || keyCode == SoftKeys.getRightKeyCode(this)) {
					switch (menuSelection) {
						case 1:
							// setupGrid does not set emptyTile, so it is set here first; the last
							// index makes the bottom-right cell the gap.
							emptyTile = 3;
							// Slices the 324 by 576 area; 2x2 gives 162 by 288 cells.
							setupGrid(2, 2, 324, 576);
							screenState = 10;
							break;
						case 2:
							emptyTile = 8;
							setupGrid(3, 3, 324, 576);
							screenState = 10;
							break;
						case 3:
							emptyTile = 15;
							setupGrid(4, 4, 324, 576);
							screenState = 10;
							break;
					}
					rightPressed = false;
				} else if (action == Canvas.UP) {
					if (menuSelection > 1) {
						menuSelection--;
					}
				} else if (action == Canvas.DOWN) {
					if (menuSelection < 3) {
						menuSelection++;
					}
				} else if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = false;
					this.screenState = 17;
				}
				break;
			}
			case 17: {
				if (action == Canvas.FIRE || keyCode == SoftKeys.getRightKeyCode(this)) {
					rightPressed = false;
					switch (menuSelection) {
						case 1: {
							this.gameMode = 1;
							screenState = 16;
							break;
						}
						case 2: {
							this.gameMode = 0;
							screenState = 16;
							break;
						}
					}
				} else if (action == Canvas.UP) {
					if (menuSelection > 1) {
						menuSelection--;
					}
				} else if (action == Canvas.DOWN) {
					if (menuSelection < 2) {
						menuSelection++;
					}
				}
				// Back returns to the picture screen.
				if (keyCode == SoftKeys.getLeftKeyCode(this)) {
					leftPressed = false;
					this.screenState = 8;
				}
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
	 */
	protected final void pointerPressed(final int x, final int y) {
		// Releases do the work; presses set pressed flags over the soft buttons, and in play a
		// press over a tile in pick n place adds to tapCount for the release that follows.
		super.pointerPressed(x, y);
		switch (screenState) {
			case 2: {
				// The right hit area runs from x 262 across the button width, anywhere below the
				// bar's top; the left one starts at x 7 and below the button's top, centred in the
				// bar.
				if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = true;
				}
				if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = true;
				}
				break;
			}
			case 3: {
				if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = true;
					adPending = false;
				}
				if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = true;
					adPending = false;
				}
				break;
			}
			case 8: {
				if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = true;
				}
				if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = true;
				}
				break;
			}
			case 11: {
				// in pick n place mode every tap on a tile is counted
				for (int i = 0; i < tileCount; i++) {
					// Tiles never overlap, so at most one matches and each press adds one.
					if (x >= tileX[i] && x < tileX[i] + tileWidth && y >= tileY[i]
							&& y < tileY[i] + tileHeight && gameMode == 1) {
						tapCount++;
					}
				}
				break;
			}
			case 15: {
				if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = true;
				}
				if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = true;
				}
				break;
			}
			case 16: {
				if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = true;
				}
				if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = true;
				}
				break;
			}
			case 17: {
				if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = true;
				}
				if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = true;
				}
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.microedition.lcdui.Canvas#pointerReleased(int, int)
	 */
	protected final void pointerReleased(final int x, final int y) {
		super.pointerReleased(x, y);
		switch (screenState) {
			case 2: {
				// The right button starts a new game from the menu, like START.
				if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = false;
					resetGame(1);
					screenState = 3;
				} else if (x > 126 && x < 234 && y > 128 && y < 160) {
					// selected Continue;
					if (continueEnabled) {
						this.screenState = 11;
					}
				} else if (x > 126 && x < 234 && y > 192 && y < 224) {
					// selected Start new game
					resetGame(1);
					screenState = 3;
				} else if (x > 126 && x < 234 && y > 256 && y < 288) {
					// selected Help
				} else if (x > 126 && x < 234 && y > 320 && y < 352) {
					// selected About
				} else if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = false;
					PuzzleCanvas.configHashTable = new Hashtable();
					PuzzleCanvas.configHashTable.put("viewMandatoryRetryLabel", "Retry");
					PuzzleCanvas.configHashTable.put("skipLabel", "Skip Ad");
					PuzzleCanvas.configHashTable.put("exitLabel", "Exit");
					PuzzleCanvas.configHashTable.put("cancelLabel", "Cancel");
					PuzzleCanvas.configHashTable.put("viewMandatory", "true");
					PuzzleCanvas.configHashTable.put("showAt", "both");
					PuzzleCanvas.configHashTable.put("appId", "YOUR_APP_ID");
					PuzzleCanvas.configHashTable.put("adTitle", "Advt");
					PuzzleCanvas.configHashTable.put("viewMandatoryExitLabel", "Exit");
					PuzzleCanvas.configHashTable.put("viewMandatoryMessage",
							"Data Connection Unavailable");
					PuzzleCanvas.configHashTable.put("fetchDataMessage", "Fetching Data");
					final VservManager vm = new VservManager(midlet, configHashTable);
					vm.showAtEnd();
				}
				break;
			}

			case 3: {
				// CAMERA and GALLERY boxes, 108 by 32 from x 126.
				if (x > 126 && x < 234 && y > 256 && y < 288) {

					resetGame(1);
					Display.getDisplay(midlet).setCurrent(cameraScreen);
					cameraScreen.startCamera();
					screenState = 12;
				} else if (x > 126 && x < 234 && y > 320 && y < 352) {
					resetGame(1);
					Display.getDisplay(midlet).setCurrent(galleryScreen);
					galleryScreen.pendingImage = null;
					screenState = 12;
					galleryScreen.loadGallery();
				}
				if (this.adPending == false) {
					if (x > 7
							&& x < 7 + buttonImage.getWidth()
							&& y > 640 - bottomBarImage.getHeight()
							+ (bottomBarImage.getHeight() - buttonImage
							.getHeight()) / 2) {
						leftPressed = false;
						// Sets the start menu highlight to CONTINUE when a game can go on and to
						// START otherwise; the state is left as it is.
						if (continueEnabled) {
							menuSelection = 1;
						} else {
							menuSelection = 2;
						}
						PuzzleCanvas.configHashTable = new Hashtable();
						PuzzleCanvas.configHashTable.put(
								"viewMandatoryRetryLabel", "Retry");
						PuzzleCanvas.configHashTable
								.put("skipLabel", "Skip Ad");
						PuzzleCanvas.configHashTable.put("exitLabel", "Exit");
						PuzzleCanvas.configHashTable.put("cancelLabel",
								"Cancel");
						PuzzleCanvas.configHashTable.put("viewMandatory",
								"true");
						PuzzleCanvas.configHashTable.put("showAt", "both");
						PuzzleCanvas.configHashTable.put("appId", "YOUR_APP_ID");
						PuzzleCanvas.configHashTable.put("adTitle", "Advt");
						PuzzleCanvas.configHashTable.put(
								"viewMandatoryExitLabel", "Exit");
						PuzzleCanvas.configHashTable
								.put("viewMandatoryMessage",
										"Data Connection Unavailable");
						PuzzleCanvas.configHashTable.put("fetchDataMessage",
								"Fetching Data");
						final VservManager vm = new VservManager(midlet,
								configHashTable);
						vm.showAtEnd();
					} else if (x > 262 && x < 262 + buttonImage.getWidth()
							&& y > 640 - bottomBarImage.getHeight()) {
						rightPressed = false;
						this.resetGame(1);
						Display.getDisplay(midlet).setCurrent(cameraScreen);
						cameraScreen.startCamera();
						screenState = 12;
					}
				}

				break;
			}

			case 8: {
				if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = false;
					screenState = 17;
				}
				if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = false;
					screenState = 3;
				}
				break;
			}

			case 10: {
				if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = false;
					screenState = 16;
				} else if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = false;
					if (!continueEnabled) {
						shuffleTiles();
					}
					screenState = 11;
				}
				break;
			}

			case 11: {
				if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = false;
					continueEnabled = true;
					this.screenState = 10;
				} else if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = false;
					// Home keeps the board for CONTINUE; as continueEnabled was just set,
					// menuSelection becomes 1.
					continueEnabled = true;
					if (continueEnabled) {
						menuSelection = 1;
					} else {
						menuSelection = 2;
					}
					this.screenState = 3;
				}
				// The tile loop runs on every release in play, including taps on the soft buttons.
				for (int i = 0; i < tileCount; i++) {
					if (x >= tileX[i] && x < tileX[i] + tileWidth && y >= tileY[i]
							&& y < tileY[i] + tileHeight) {
						if ((gameMode == 0)) {
							// slide mode: the tapped tile moves only when it is next to the empty tile
							selectedTile = i;

							// Adjacent means one cell apart on the same row or column: with 108 px
							// cells, a tile at x 216 beside the gap at x 108 with equal y
							// qualifies.
							if (tileX[selectedTile] - tileWidth == tileX[emptyTile]
									&& tileY[emptyTile] == tileY[selectedTile]
									|| tileX[selectedTile] + tileWidth == tileX[emptyTile]
									&& tileY[emptyTile] == tileY[selectedTile]
									|| tileY[selectedTile] - tileHeight == tileY[emptyTile]
									&& tileX[emptyTile] == tileX[selectedTile]
									|| tileY[selectedTile] + tileHeight == tileY[emptyTile]
									&& tileX[emptyTile] == tileX[selectedTile]) {
								{
									// The two tiles swap corners. The gap now sits at the tapped
									// point, and if its index comes later in this loop it is
									// tested against itself, fails the adjacency test, and nothing
									// more moves.
									int t = tileX[selectedTile];
									tileX[selectedTile] = tileX[emptyTile];
									tileX[emptyTile] = t;
								}
								{
									int t2 = tileY[selectedTile];
									tileY[selectedTile] = tileY[emptyTile];
									tileY[emptyTile] = t2;
								}
							}
							// Recounts from zero after every tapped tile, moved or not, since a
							// move can put one tile home and take another away.
							solvedTiles = 0;
							for (int j = 0; j < gridCol * gridRow; j++) {
								if (tileX[j] == homeX[j] && tileY[j] == homeY[j]) {
									solvedTiles++;
								}
							}
							if (solvedTiles >= gridCol * gridRow) {
								screenState = 15;
							}
						} else // pick n place: the first tap picks a tile, the second swaps it with the tapped one
						{
							// On an odd count the tap picks; on the next, even, count the picked
							// tile and this one swap corners. A tile that moves onto the tapped
							// point and comes later in the loop is swapped with itself, which
							// changes nothing.
							if ((tapCount % 2) != 0) {
								firstTile = i;
							} else if ((tapCount % 2) == 0) {
								int t = tileX[firstTile];
								tileX[firstTile] = tileX[i];
								tileX[i] = t;

								int t2 = tileY[firstTile];
								tileY[firstTile] = tileY[i];
								tileY[i] = t2;
								solvedTiles = 0;
								for (int j = 0; j < gridCol * gridRow; j++) {
									if (tileX[j] == homeX[j] && tileY[j] == homeY[j]) {
										solvedTiles++;
									}
								}

								if (solvedTiles >= gridCol * gridRow) {
									screenState = 15;
								}

							}
						}
					}
				}
				break;
			}
			case 15: {
				if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = false;
					menuSelection = 1;
					this.screenState = 3;
				}
				if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = false;
					this.resetGame(this.gameMode);
					this.screenState = 16;
				}

				break;
			}

			case 16: {
				if (x > 262 && x < 262 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()) {
					rightPressed = false;
					this.emptyTile = 3;
					setupGrid(2, 2, 324, 576);
					screenState = 10;
				} else if (x > 126 && x < 234 && y > 192 && y < 224) {
					this.emptyTile = 3;
					setupGrid(2, 2, 324, 576);
					screenState = 10;
				} else if (x > 126 && x < 234 && y > 256 && y < 288) {
					this.emptyTile = 8;
					setupGrid(3, 3, 324, 576);
					screenState = 10;
				} else if (x > 126 && x < 234 && y > 320 && y < 352) {
					this.emptyTile = 15;
					setupGrid(4, 4, 324, 576);
					screenState = 10;
				} else if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = false;
					screenState = 8;
				}
				break;
			}

			case 17: {
				if (x > 126 && x < 234 && y > 256 && y < 288) {
					rightPressed = false;
					this.gameMode = 1;
					screenState = 16;
				} else if (x > 7 && x < 7 + buttonImage.getWidth()
						&& y > 640 - bottomBarImage.getHeight()
						+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) {
					leftPressed = false;
					screenState = 8;
				} else if (x > 126 && x < 234 && y > 320 && y < 352) {
					rightPressed = false;
					this.gameMode = 0;
					screenState = 16;
				}
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		// Loops forever: leaves the splash for the camera or gallery choice after 4 s, leaves
		// state 18 once a picture is set, and repaints every 100 ms, which drives every screen
		// update and the clock.
		while (true) {
			if (screenState == 1) {
				if (System.currentTimeMillis() - startTime > 4000) {
					// 1 highlights CAMERA on the choice screen.
					menuSelection = 1;
					screenState = 3;
				}
			}

			if (screenState == 18) {
				if (backgroundImage != null) {
					screenState = 8;
				}
			}

			try {
				Thread.sleep(100);
				repaint();
			} catch (final InterruptedException ex) {
				// The stack trace is printed and the loop carries on.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds every tile array for a column-by-row grid over gridW by gridH and slices tile
	 * images from backgroundImage, so the picture must be set and cover that area. Tiles are
	 * numbered left to right, top to bottom, and each starts at its home.
	 */
	private void setupGrid(final int column, final int row, final int gridW, final int gridH) {
		int cellX = 0;
		int cellY = 0;
		int cellW = 0;
		int cellH = 0;
		tileCount = column * row;
		gridCol = column;
		gridRow = row;
		tileImages = new Image[column * row];
		tileX = new int[column * row];
		tileY = new int[column * row];
		homeX = new int[column * row];
		homeY = new int[column * row];
		cellW = gridW / column;
		cellH = gridH / row;
		tileWidth = cellW;
		tileHeight = cellH;
		cursor = 0;
		// a new grid is a new game: Next from its preview shuffles it, and no pick is pending
		continueEnabled = false;
		tapCount = 0;
		for (int i = 0; i < column * row; i++) {
			// A multiple of column starts a new row: on 3x3, index 3 gets x 0 and y 192.
			if (i > 0 && i % column == 0) {
				cellX = 0;
				cellY += cellH;
				tileX[i] = cellX;
				tileY[i] = cellY;
				homeX[i] = tileX[i];
				homeY[i] = tileY[i];
			} else {
				// Index 0 stays at (0, 0); every other index in a row steps one cell right.
				if (i > 0) {
					cellX += cellW;
				}
				tileX[i] = cellX;
				tileY[i] = cellY;
				homeX[i] = tileX[i];
				homeY[i] = tileY[i];
			}
			// The crop uses the cell's picture region, so tile i shows exactly what belongs at its
			// home.
			tileImages[i] = Image.createImage(this.backgroundImage, cellX, cellY,
					cellW, cellH, Sprite.TRANS_NONE);
		}
	}

	/**
	 * Draws every tile at its home, so the finished picture shows however the tiles currently lie;
	 * the preview and solved screens use it.
	 */
	private void drawGrid(final Graphics g) {
		int cellX = 0;
		int cellY = 0;
		int cellW = 0;
		int cellH = 0;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 360, 640);
		// Grids are square, so gridCol gives both cell sizes.
		cellW = 324 / this.gridCol;
		cellH = 576 / this.gridCol;

		// Draws every tile at its home position with its number, then the grid lines
		for (int i = 0; i < tileCount; i++) {
			g.drawImage(tileImages[i], homeX[i], homeY[i], 0);
			g.drawString(Integer.toString(i + 1), homeX[i], homeY[i], 0);
		}
		g.setColor(0);
		for (int i = 0; i < 2 * this.gridCol; i++) {
			g.drawLine(cellX, 0, cellX, 576);
			g.drawLine(0, cellY, 324, cellY);
			cellX += cellW;
			cellY += cellH;
		}
	}

	/**
	 * Builds a random permutation of the tile indices and places tile i on a home cell of the same
	 * parity. Even slots take the even values in the order drawn, and odd slots take the odd ones.
	 * The counts always match: for 3x3 the values 0..8 hold five evens and four odds, and so do
	 * the slots 0..8. In slide mode a deal that sliding can't solve then has tiles 0 and 1 swapped.
	 */
	private void shuffleTiles() {
		// a shuffled board is a new game, so its first frame restarts the clock
		elapsedTimeClock.started = true;
		// The two counters are zeroed first because they also serve as write positions into the
		// parity lists below.
		evenIndex = 0;
		oddIndex = 0;
		// Each list is sized for all tiles, though only about half of each is filled.
		gridEven = new int[tileCount];
		gridOdd = new int[tileCount];
		grid = new int[tileCount];
		// Randomly distribute the elements
		for (int i = 0; i < tileCount; i++) {
			// randomInt gives 0..tileCount-1, so each draw is a valid tile index.
			grid[i] = randomInt(0, tileCount - 1);
			// Ensure the value differs from all earlier ones
			if (i > 0) {
				// Repeats are redrawn before the value is sorted, so each list gets distinct
				// values.
				reshuffleTile(i);
			}
			// Sort the values into an even and an odd list
			if (grid[i] % 2 == 0) {
				gridEven[evenIndex] = grid[i];
				evenIndex++;
			} else {
				gridOdd[oddIndex] = grid[i];
				oddIndex++;
			}
		}
		// evenIndex and oddIndex, zeroed as this method started, now hold the even and odd counts.
		// Zeroed again, they become the read positions below.
		evenIndex = 0;
		oddIndex = 0;
		// Even slots take the even home positions, odd slots the odd ones
		for (int i = 0; i < tileCount; i++) {
			if (i % 2 == 0) {
				// Tile i goes to the home of the next drawn value with the same parity as i.
				tileX[i] = homeX[gridEven[evenIndex]];
				tileY[i] = homeY[gridEven[evenIndex]];
				evenIndex++;
			} else {
				tileX[i] = homeX[gridOdd[oddIndex]];
				tileY[i] = homeY[gridOdd[oddIndex]];
				oddIndex++;
			}

		}
		// A slide changes both the parity of the tiles' permutation of the cells and that of the
		// empty tile's distance from its home cell, so only a deal whose two parities match can be
		// solved. Swapping tiles 0 and 1, neither of them the empty one, makes them match.
		if (gameMode == 0) {
			// Starts as the gap's row plus column distance from the bottom-right cell, its home:
			// on 3x3 a gap at x 108, y 192 is column 1, row 1, giving 1 + 1 = 2.
			int parity = gridCol - 1 - tileX[emptyTile] / tileWidth + gridRow - 1 - tileY[emptyTile] / tileHeight;
			for (int i = 0; i < tileCount; i++) {
				for (int j = i + 1; j < tileCount; j++) {
					// Adds one for each pair whose cell numbers (row times gridCol plus column)
					// are out of order, giving the permutation's inversion count.
					if (tileY[i] / tileHeight * gridCol + tileX[i] / tileWidth
							> tileY[j] / tileHeight * gridCol + tileX[j] / tileWidth) {
						parity++;
					}
				}
			}
			// An odd total means the deal can't be solved. Tiles 0 and 1 are never the gap, since
			// emptyTile is at least 3, and swapping them flips the inversion parity once.
			if (parity % 2 != 0) {
				int t = tileX[0];
				tileX[0] = tileX[1];
				tileX[1] = t;
				t = tileY[0];
				tileY[0] = tileY[1];
				tileY[1] = t;
			}
		}
	}

	/**
	 * Redraws grid[i] until it differs from grid[0..i-1]; each redraw recurses to restart the
	 * check from 0. For the last of 16 tiles only one value in 16 is free, so it takes about 16
	 * draws and that many nested calls.
	 */
	private void reshuffleTile(final int i) {
		for (int j = 0; j < i; j++) {
			if (grid[i] == grid[j]) {
				// Draw again and recheck until the value is unique
				grid[i] = randomInt(0, tileCount - 1);
				reshuffleTile(i);
			}
		}
	}

	/**
	 * Returns a non-negative random int's remainder modulo high + 1, giving 0..high: with high 8,
	 * a draw of 23 gives 5.
	 */
	private int randomInt(final int low, final int high) {
		int result = 0;
		result = Math.abs(random.nextInt());
		if (result < 0) {
			result *= -1;
		}
		result = result % (high + 1);
		return result;
	}

	/**
	 * Scales the picture to 324 by 576 by nearest-neighbour sampling, one clipped pixel per
	 * drawImage, then keeps an immutable copy as backgroundImage and shows it in state 8.
	 */
	final void setBackground(final Image picture) {
		this.backgroundImage = picture;
		int canvasWidth = 324;
		int canvasHeight = 576;
		int orig_w = picture.getWidth();
		int orig_h = picture.getHeight();
		Image scaled = Image.createImage(canvasWidth, canvasHeight);
		Graphics scrn = scaled.getGraphics();
		// Scales the picture to the puzzle area one pixel at a time
		for (int y = 0; y < canvasHeight; y++) {
			for (int x = 0; x < canvasWidth; x++) {
				scrn.setClip(x, y, 1, 1);
				// Offsetting the picture by x minus the source column puts source pixel x * orig_w
				// / 324 under the 1-pixel clip at x: with a 648-wide picture, x 10 reads column 20
				// by drawing at dx -10.
				int dx = x - (x * orig_w / canvasWidth);
				int dy = y - (y * orig_h / canvasHeight);
				scrn.drawImage(picture, dx, dy, Graphics.TOP | Graphics.LEFT);
			}
		}
		this.backgroundImage = Image.createImage(scaled);
		this.screenState = 8;
	}

	/**
	 * Pins the bar image to the bottom edge of the 640 px screen.
	 */
	private void drawBottomBar(final Graphics g) {
		g.drawImage(bottomBarImage, 0, 640 - bottomBarImage.getHeight(), 0);
	}

	/**
	 * Draws the left soft button at x 7, centred vertically in the bar, with commandName centred
	 * on it. leftPressed picks buttonImage with white text; otherwise buttonPressedImage with
	 * black text. Centring uses buttonImage's size in both cases.
	 */
	private void drawLeftButton(final Graphics g, final String commandName) {
		if (leftPressed) {
			g.drawImage(buttonImage, 7, 640 - bottomBarImage.getHeight()
					+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2,
					0);
			g.setColor(0xFFFFFF);
			g.drawString(commandName, 7 + (buttonImage.getWidth() - Font.getDefaultFont()
					.stringWidth(commandName))
					/ 2, 640
					- bottomBarImage.getHeight()
					+ (bottomBarImage.getHeight() - buttonImage.getHeight())
					/ 2
					+ (buttonImage.getHeight() - Font.getDefaultFont().getHeight())
					/ 2, 0);
		} else {
			g.drawImage(buttonPressedImage, 7, 640 - bottomBarImage.getHeight()
					+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2,
					0);
			g.setColor(0x000000);
			g.drawString(commandName, 7 + (buttonImage.getWidth() - Font.getDefaultFont()
					.stringWidth(commandName))
					/ 2, 640
					- bottomBarImage.getHeight()
					+ (bottomBarImage.getHeight() - buttonImage.getHeight())
					/ 2
					+ (buttonImage.getHeight() - Font.getDefaultFont().getHeight())
					/ 2, 0);
		}
	}

	/**
	 * Same layout as the left button, at x 262, chosen by rightPressed.
	 */
	private void drawRightButton(final Graphics g, final String commandName) {
		if (rightPressed) {
			g.drawImage(buttonImage, buttonXPercent * 360 / 100, 640
					- bottomBarImage.getHeight()
					+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2,
					0);
			g.setColor(0xFFFFFF);
			g.drawString(commandName, buttonXPercent * 360 / 100
					+ (buttonImage.getWidth() - Font.getDefaultFont()
					.stringWidth(commandName)) / 2, 640
					- bottomBarImage.getHeight()
					+ (bottomBarImage.getHeight() - buttonImage.getHeight())
					/ 2
					+ (buttonImage.getHeight() - Font.getDefaultFont().getHeight())
					/ 2, 0);
		} else {
			g.drawImage(buttonPressedImage, buttonXPercent * 360 / 100, 640
					- bottomBarImage.getHeight()
					+ (bottomBarImage.getHeight() - buttonImage.getHeight()) / 2,
					0);
			g.setColor(0x000000);
			g.drawString(commandName, buttonXPercent * 360 / 100
					+ (buttonImage.getWidth() - Font.getDefaultFont()
					.stringWidth(commandName)) / 2, 640
					- bottomBarImage.getHeight()
					+ (bottomBarImage.getHeight() - buttonImage.getHeight())
					/ 2
					+ (buttonImage.getHeight() - Font.getDefaultFont().getHeight())
					/ 2, 0);
		}
	}

	/**
	 * Clears game progress and grid size so tile loops do nothing until setupGrid runs again.
	 * Pictures and tile arrays are kept, and screenState is left at 0, so each caller sets the
	 * next state after this call.
	 */
	private void resetGame(final int mode) {
		this.continueEnabled = false;
		this.menuSelection = 1;
		solvedTiles = 0;
		evenIndex = 0;
		oddIndex = 0;
		tapCount = 0;
		firstTile = 0;
		selectedTile = -1;
		emptyTile = 3;
		screenState = 0;
		tileCount = 0;
		gridCol = 0;
		gridRow = 0;
	}

	/** Draws the elapsed time as mm:ss, centred in the bottom bar. */
	private void drawTimer(final Graphics g) {

		String minute = null;

		if (elapsedTimeClock != null) {
			String seconds = null;
			g.setColor(0);


			// Single digits get a leading zero; minutes above 99 simply print in full.
			if (elapsedTimeClock.elapsedSeconds <= 9) {
				seconds = "0" + elapsedTimeClock.elapsedSeconds;
			} else {
				seconds = "" + (elapsedTimeClock.elapsedSeconds);
			}

			if (elapsedTimeClock.elapsedMinutes <= 9) {
				minute = "0" + elapsedTimeClock.elapsedMinutes;
			} else {
				minute = "" + elapsedTimeClock.elapsedMinutes;
			}

			g.setColor(0);
			// The text's top is halfway between the bar's top and 640 minus the font height,
			// centring it in the bar: a 60 px bar and 20 px font give y 600.
			g.drawString(minute + ":" + seconds, (360 - Font.getDefaultFont()
					.stringWidth(minute + ":" + seconds)) / 2, (640
					- bottomBarImage.getHeight() + 640 - Font.getDefaultFont().getHeight())
					/ 2, 0);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.microedition.lcdui.Canvas#hideNotify()
	 */
	protected final void hideNotify() {
		super.hideNotify();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.microedition.lcdui.Canvas#showNotify()
	 */
	protected final void showNotify() {
		super.showNotify();
		// Restores the state last painted. States with no case here (0, 3, 12 and 18) leave
		// screenState as it is, for example 8 if setBackground ran while the canvas was hidden.
		switch (lastState) {
			case 1: {
				screenState = 1;
				break;
			}
			case 2: {
				screenState = 2;
				break;
			}
			case 8: {
				screenState = 8;
				break;
			}
			case 10: {
				screenState = 10;
				break;
			}
			case 11: {
				screenState = 11;
				break;
			}
			case 15: {
				screenState = 15;
				break;
			}
			case 16: {
				screenState = 16;
				break;
			}
			case 17: {
				screenState = 17;
				break;
			}
		}

	}
}
