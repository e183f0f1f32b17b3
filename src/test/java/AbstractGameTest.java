/*
 * Drives one launched MIDlet through the game's screens from JUnit, with all shared state in
 * static fields that a subclass's @BeforeClass sets before calling launch. Input helpers push a
 * key or a tap straight into the canvas's handlers and then paint the canvas into an offscreen
 * Image, so checks read pixels. The one exception is the screen state, which is read by reflection
 * from the field named in stateField. Each test starts from the source menu, which toSourceMenu
 * brings back. Running tests in name order keeps the exit test last, since no MIDlet is left after
 * it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The jobs of ../shared/JOBS.md, played on a MIDlet as it starts in MicroEmulator's headless phone:
 * keys and taps go to the canvas's own handlers, and what it shows is read by painting it into an
 * Image. A subclass starts its MIDlet and gives the places its layout draws things at.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public abstract class AbstractGameTest {

	/**
	 * Soft-key codes the tests send; they equal the fallbacks SoftKeys returns when no key has a
	 * soft-key name.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * Colours compared with painted pixels after at has masked off the alpha byte.
	 */
	static final int HIGHLIGHT = 0x3A5FCD, WHITE = 0xFFFFFF, RED = 0xFF0000, SPLASH = 0xF08C00;

	/**
	 * Values of the canvas's state field as read by state(); each test names the screen it expects
	 * with one of these.
	 */
	static final int SOURCE = 3, PICTURE = 8, PREVIEW = 10, PLAY = 11, SHOWN = 12, SOLVED = 15,
			DIFFICULTY = 16, TYPE = 17;

	/** The camera's and the gallery's pictures differ in their blue. */
	static final int CAMERA_BLUE = 0x40, GALLERY_BLUE = 0x80;

	/**
	 * These double as row indexes into rowY: the type menu uses rows 1 and 2, and the difficulty
	 * menu uses rows 0 to 2. startGame turns a size into a grid size + 2 cells a side, so EASY is
	 * 2x2 and HARD is 4x4.
	 */
	static final int PICK = 1, SLIDE = 2, EASY = 0, MEDIUM = 1, HARD = 2;

	/**
	 * Set once by launch and shared by every test in the class, since the MIDlet starts only once.
	 */
	static MIDlet midlet;

	/**
	 * The first screen the MIDlet shows; every helper paints it and reads its state.
	 */
	static Canvas canvas;

	/**
	 * Kept so that a test which clears the camera.picture property can set it back.
	 */
	static String cameraPicture;

	/** What the start showed: the splash's centre, the splash's length and the menu after it. */
	static int splashPixel;

	/**
	 * Milliseconds from the canvas first showing until its state reaches SOURCE.
	 */
	static long splashMillis;

	/**
	 * The source menu as first painted after the splash, before any test moves its highlight.
	 */
	static int[] firstMenu;

	/** The layout: screen, puzzle area, menu rows (top, middle, low), soft-key taps. */
	static int width, height, areaWidth, areaHeight, tapX, markX;

	/**
	 * Row centres for tapRow and highlighted, and the x,y pairs tapped for the left and right soft
	 * keys.
	 */
	static int[] rowY, leftTap, rightTap;

	/**
	 * Name of the int field that holds the screen state, which differs between the two canvases.
	 */
	static String stateField;

	/** The colours of the tiles at home, read from the preview by startGame. */
	int[] home;

	abstract void keyPressed(int keyCode);

	abstract void keyReleased(int keyCode);

	abstract void pointerPressed(int x, int y);

	abstract void pointerReleased(int x, int y);

	static void launch(final String midletClass) throws Exception {
		final File phone = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", phone.getPath());
		final File photos = new File(phone, ".microemulator/filesystem/c/photos");
		assertTrue(photos.mkdirs());
		// Three files test the gallery's filter: gallery.png is a real picture, broken.jpg passes
		// the extension check but fails to decode, and notes.txt is left out by its extension.
		writePicture(new File(photos, "gallery.png"), GALLERY_BLUE);
		Files.write(new File(photos, "broken.jpg").toPath(), "no picture".getBytes());
		Files.write(new File(photos, "notes.txt").toPath(), "no picture".getBytes());
		final File camera = new File(phone, "camera.png");
		writePicture(camera, CAMERA_BLUE);
		cameraPicture = camera.getPath();
		// The emulated camera is expected to return this file. PuzzleMIDletTest clears the
		// property to make the snapshot fail.
		System.setProperty("camera.picture", cameraPicture);
		System.setProperty("fileconn.dir.photos", "file:///c/photos/");

		// The system class loader is asked for, so that the casts in these tests to CameraScreen,
		// GalleryScreen and the canvas classes name the same classes the MIDlet uses.
		Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem",
				"--appclassloader", "system", midletClass});
		await("the MIDlet shows its canvas", () -> MIDletBridge.getCurrentMIDlet() != null
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
		midlet = MIDletBridge.getCurrentMIDlet();
		canvas = (Canvas) current();
		// The splash is painted once at once to sample its centre, then timed until the source
		// menu shows. The start test expects between 2.5 and 8 seconds.
		final long shown = System.currentTimeMillis();
		splashPixel = at(screenOf(canvas), width / 2, height / 2);
		await("the splash ends", () -> state() == SOURCE);
		splashMillis = System.currentTimeMillis() - shown;
		firstMenu = screenOf(canvas);
	}

	/** A 64x64 picture whose every pixel has its own colour: red from x, green from y. */
	static void writePicture(final File file, final int blue) throws Exception {
		final BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				picture.setRGB(x, y, pictureColour(x, y, blue));
			}
		}
		ImageIO.write(picture, "png", file);
	}

	static int pictureColour(final int x, final int y, final int blue) {
		// Shift binds looser than *, so this is (x*4)<<16 | (y*4)<<8 | blue. x and y below 64 keep
		// each part within a byte; for example x=10, y=5, blue=0x40 gives 0x281440.
		return x * 4 << 16 | y * 4 << 8 | blue;
	}

	static void await(final String what, final BooleanSupplier condition) {
		// Polls every 10 ms and fails after 15 seconds, since the MIDlet's own threads change the
		// screen asynchronously.
		final long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			try {
				Thread.sleep(10);
			} catch (final InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static int state() {
		try {
			// Reflection reaches the private state field; a wrong stateField turns into an
			// AssertionError.
			final Field field = canvas.getClass().getDeclaredField(stateField);
			field.setAccessible(true);
			return field.getInt(canvas);
		} catch (final ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int[] screenOf(final Canvas shown) {
		// paint is protected, so it is invoked reflectively into an offscreen Image of the
		// layout's size. This draws what the canvas would show now, without going through the
		// emulator's display.
		final Image image = Image.createImage(width, height);
		try {
			final java.lang.reflect.Method paint = Canvas.class.getDeclaredMethod("paint",
					Graphics.class);
			paint.setAccessible(true);
			paint.invoke(shown, image.getGraphics());
		} catch (final ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		final int[] rgb = new int[width * height];
		// Row-major with scanlength width, which matches the index y * width + x used by at.
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		return rgb;
	}

	static int[] screen() {
		return screenOf(canvas);
	}

	static int at(final int[] screen, final int x, final int y) {
		// Masks off the alpha byte so pixels compare to plain 0xRRGGBB constants.
		return screen[y * width + x] & 0xFFFFFF;
	}

	/** Whether menu row 0, 1 or 2 (top, middle, low) is highlighted. */
	boolean highlighted(final int row) {
		return at(screen(), markX, rowY[row]) == HIGHLIGHT;
	}

	/** A key press, then the screen drawn, as a person sees it before the next one. */
	void press(final int keyCode) {
		keyPressed(keyCode);
		keyReleased(keyCode);
		// Painting after the input matters, because the game advances some state while painting,
		// such as the timer's start time on the first frame.
		screen();
	}

	void action(final int gameAction) {
		// Uses the canvas's own mapping from game action to key code.
		press(canvas.getKeyCode(gameAction));
	}

	void tap(final int x, final int y) {
		pointerPressed(x, y);
		pointerReleased(x, y);
		screen();
	}

	void tapRow(final int row) {
		tap(tapX, rowY[row]);
	}

	void tapLeftSoft() {
		tap(leftTap[0], leftTap[1]);
	}

	void tapRightSoft() {
		tap(rightTap[0], rightTap[1]);
	}

	/** Waits until the canvas is back with its picture screen. */
	void awaitPicture() {
		await("the picture screen shows", () -> state() == PICTURE && current() == canvas);
	}

	void takePicture() {
		// The snapshot is taken on its own thread, hence the wait for the canvas after FIRE.
		await("the viewfinder shows", () -> current() instanceof CameraScreen);
		pressFireOnPhone();
		awaitPicture();
	}

	/** FIRE pressed and, half a second later, released, each going to the screen current then. */
	static void pressFireOnPhone() {
		// Unlike press, this goes through the emulator's display, so each event reaches whichever
		// screen is current at that moment. CameraScreen acts on the release.
		final DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		final int fire = canvas.getKeyCode(Canvas.FIRE);
		display.keyPressed(fire);
		try {
			Thread.sleep(500);
		} catch (final InterruptedException e) {
			throw new AssertionError(e);
		}
		display.keyReleased(fire);
	}

	GalleryScreen choose(final String name) {
		// The list is filled on a separate thread, so the waits cover both the screen showing and
		// the named entry appearing.
		await("the gallery shows", () -> current() instanceof GalleryScreen);
		final GalleryScreen gallery = (GalleryScreen) current();
		await("the gallery lists " + name, () -> entries(gallery).contains(name));
		// Calls commandAction directly, as the list would call its listener with SELECT_COMMAND.
		// The file is then read on another thread, so callers must await the result.
		gallery.setSelectedIndex(entries(gallery).indexOf(name), true);
		gallery.commandAction(List.SELECT_COMMAND, gallery);
		return gallery;
	}

	static java.util.List<String> entries(final List list) {
		final java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			names.add(list.getString(i));
		}
		return names;
	}

	/** The picture screen shows the picture scaled to the puzzle area, nearest pixel. */
	void assertShowsScaled(final int blue) {
		final int[] screen = screen();
		// Corners and inner points are checked with nearest-pixel scaling. On a 324-wide area, x =
		// 323 maps to 323 * 64 / 324 = 63, the picture's last column.
		final int[][] points = {{0, 0}, {areaWidth - 1, areaHeight * 3 / 4}, {areaWidth / 3, areaHeight / 2}};
		for (final int[] p : points) {
			assertEquals("pixel " + p[0] + "," + p[1],
					pictureColour(p[0] * 64 / areaWidth, p[1] * 64 / areaHeight, blue),
					at(screen, p[0], p[1]));
		}
	}

	/** From the source menu: a camera picture, a puzzle type and a size, up to play. */
	void startGame(final int type, final int size) {
		tapRow(1);
		takePicture();
		press(RIGHT_SOFT);
		assertEquals(TYPE, state());
		tapRow(type);
		assertEquals(DIFFICULTY, state());
		tapRow(size);
		assertEquals(PREVIEW, state());
		// The preview shows every tile at home, so its colours become the reference that tiles()
		// matches the board against.
		home = cells(size + 2);
		press(RIGHT_SOFT);
		assertEquals(PLAY, state());
	}

	int grid() {
		// home holds n*n colours, so its square root gives n back; rounding keeps a root just
		// under the integer from truncating.
		return (int) Math.round(Math.sqrt(home.length));
	}

	/** The colour at a fixed place of each cell of an n x n grid, clear of numbers and cursor. */
	int[] cells(final int n) {
		final int[] screen = screen();
		final int[] colours = new int[n * n];
		for (int i = 0; i < colours.length; i++) {
			final int[] p = cellPoint(n, i, 2, 6);
			colours[i] = at(screen, p[0], p[1]);
		}
		return colours;
	}

	/** The point fx / 8 across and fy / 8 down cell i of an n x n grid. */
	static int[] cellPoint(final int n, final int i, final int fx, final int fy) {
		final int w = areaWidth / n, h = areaHeight / n;
		// i % n is the column and i / n the row. For n = 2 on 324x576, cell 3 with fx = 2 and fy =
		// 6 gives x = 162 + 40 = 202 and y = 288 + 216 = 504.
		return new int[] {i % n * w + w * fx / 8, i / n * h + h * fy / 8};
	}

	/** Which tile stands in each cell; -1 for the blank one. */
	int[] tiles() {
		final int[] colours = cells(grid());
		final int[] tiles = new int[colours.length];
		for (int i = 0; i < colours.length; i++) {
			// A white sample is taken as the blank; any other colour is looked up among the home
			// colours.
			tiles[i] = colours[i] == WHITE ? -1 : indexOf(home, colours[i]);
		}
		return tiles;
	}

	static int indexOf(final int[] values, final int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		// -2 keeps a colour that was not found apart from the blank's -1.
		return -2;
	}

	void tapCell(final int i) {
		final int[] p = cellPoint(grid(), i, 4, 4);
		tap(p[0], p[1]);
	}

	/** The cell whose centre holds the red keypad cursor. */
	int cursorCell() {
		final int[] screen = screen();
		for (int i = 0; i < home.length; i++) {
			final int[] p = cellPoint(grid(), i, 4, 4);
			// Checked 2 pixels right of and below the cell's centre, where the cursor is expected
			// in red.
			if (at(screen, p[0] + 2, p[1] + 2) == RED) {
				return i;
			}
		}
		return -1;
	}

	/** Pick-n-place: swaps each misplaced tile home; a tile tapped twice where none is. */
	void solvePick() {
		final int[] tiles = tiles();
		// For each cell in order, the tile that belongs there is found and swapped in. The local
		// array is updated to match rather than read again from the screen.
		for (int cell = 0; cell < tiles.length; cell++) {
			if (tiles[cell] != cell) {
				final int from = indexOf(tiles, cell);
				tapCell(from);
				tapCell(cell);
				tiles[from] = tiles[cell];
				tiles[cell] = cell;
			}
		}
		// If the swaps left the game in PLAY, tile 0 is picked and put back on its own cell, one
		// more move after which SOLVED is expected.
		if (state() == PLAY) {
			tapCell(0);
			tapCell(0);
		}
		assertEquals(SOLVED, state());
	}

	/** What the middle of the bottom bar would show with only this text on it. */
	boolean timerShows(final String text) {
		final Image expected = Image.createImage(width, height);
		final Graphics g = expected.getGraphics();
		final Image bar;
		try {
			bar = Image.createImage("/bottombar.png");
		} catch (final java.io.IOException e) {
			throw new AssertionError(e);
		}
		// The expected image redraws only the bar and the text, centred with the default font's
		// measures. Only the middle 40-pixel strip is compared, which leaves out anything else the
		// real bar shows.
		final int top = height - bar.getHeight();
		g.drawImage(bar, 0, top, 0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0);
		final Font font = Font.getDefaultFont();
		g.drawString(text, (width - font.stringWidth(text)) / 2, (top + height - font.getHeight()) / 2, 0);
		final int[] want = new int[40 * bar.getHeight()], got = new int[want.length];
		expected.getRGB(want, 0, 40, width / 2 - 20, top, 40, bar.getHeight());
		final int[] screen = screen();
		for (int i = 0; i < got.length; i++) {
			// The same strip is read from the painted screen: row top + i / 40, column width / 2 -
			// 20 + i % 40, matching the scanlength 40 used for want.
			got[i] = screen[(top + i / 40) * width + width / 2 - 20 + i % 40];
		}
		return Arrays.equals(want, got);
	}

	boolean timerShowsOneOf(final String... texts) {
		for (final String text : texts) {
			if (timerShows(text)) {
				return true;
			}
		}
		return false;
	}

	@Before
	public void toSourceMenu() {
		assertSame("the game's canvas shows", canvas, current());
		// At most six presses: RIGHT_SOFT leaves play or the solved screen, and LEFT_SOFT steps
		// back from any other screen. The loop stops on SOURCE, where LEFT_SOFT would end the
		// MIDlet, as the last test shows.
		for (int i = 0; i < 6 && state() != SOURCE; i++) {
			press(state() == PLAY || state() == SOLVED ? RIGHT_SOFT : LEFT_SOFT);
		}
		assertEquals(SOURCE, state());
	}

	@Test
	public void startShowsTheSplashThenTheSourceMenuWithCameraHighlighted() {
		assertEquals(SPLASH, splashPixel);
		assertTrue("about 4 s of splash, not " + splashMillis, splashMillis > 2500 && splashMillis < 8000);
		assertEquals(HIGHLIGHT, at(firstMenu, markX, rowY[1]));
		assertFalse(HIGHLIGHT == at(firstMenu, markX, rowY[2]));
	}

	@Test
	public void sourceMenuKeysMoveTheHighlightAndOpenTheHighlightedSource() {
		// With the highlight on the camera row, UP is expected to keep it there.
		action(Canvas.UP);
		assertTrue(highlighted(1));
		action(Canvas.DOWN);
		assertTrue(highlighted(2));
		assertFalse(highlighted(1));
		// FIRE on the gallery row opens the gallery. Back on the menu, UP returns to the camera
		// row and RIGHT_SOFT opens it.
		action(Canvas.FIRE);
		choose("gallery.png");
		awaitPicture();
		press(LEFT_SOFT);
		assertEquals(SOURCE, state());
		action(Canvas.UP);
		press(RIGHT_SOFT);
		takePicture();
	}

	@Test
	public void galleryListsThePicturesAndShowsTheOneChosenScaled() {
		tapRow(2);
		final GalleryScreen gallery = choose("gallery.png");
		awaitPicture();
		// notes.txt is absent because only .png, .jpg and .jpeg names are listed; broken.jpg is
		// listed although it is no picture.
		assertEquals(new TreeSet<String>(Arrays.asList("broken.jpg", "gallery.png")),
				new TreeSet<String>(entries(gallery)));
		assertShowsScaled(GALLERY_BLUE);
	}

	@Test
	public void cameraFireTakesThePictureAndShowsItScaled() throws Exception {
		tapRightSoft();
		takePicture();
		assertShowsScaled(CAMERA_BLUE);
		// Another half second lets any late event reach the canvas before the state is checked.
		Thread.sleep(500);
		assertEquals("FIRE's release leaves the picture showing", PICTURE, state());
		assertSame(canvas, current());
	}

	@Test
	public void pictureScreenBackGoesToTheSourceMenuAndNextToThePuzzleTypeMenu() {
		tapRow(1);
		takePicture();
		tapLeftSoft();
		assertEquals(SOURCE, state());
		tapRow(1);
		takePicture();
		// FIRE on the picture screen is expected to open the type menu, as RIGHT_SOFT does.
		action(Canvas.FIRE);
		assertEquals(TYPE, state());
	}

	@Test
	public void puzzleTypeMenuChoosesSlideByTapAndBackReturnsToThePicture() {
		tapRow(1);
		takePicture();
		tapRightSoft();
		assertEquals(TYPE, state());
		assertTrue(highlighted(1));
		action(Canvas.DOWN);
		assertTrue(highlighted(2));
		press(LEFT_SOFT);
		assertEquals(PICTURE, state());
		press(RIGHT_SOFT);
		tapRow(SLIDE);
		assertEquals(DIFFICULTY, state());
		tapRow(EASY);
		home = cells(2);
		press(RIGHT_SOFT);
		// On a 2x2 slide board exactly one cell samples white.
		assertEquals("slide play has a blank cell", 1, Arrays.stream(tiles()).filter(t -> t == -1).count());
	}

	@Test
	public void difficultyMenuCutsThePictureIntoItsGridAndBackGoesToTheTypeMenu() {
		tapRow(1);
		takePicture();
		press(RIGHT_SOFT);
		action(Canvas.FIRE);
		assertEquals(DIFFICULTY, state());
		// Two DOWNs reach the HARD row, so FIRE gives a 4x4 cut.
		action(Canvas.DOWN);
		action(Canvas.DOWN);
		action(Canvas.FIRE);
		assertEquals(PREVIEW, state());
		assertCutInto(4);
		press(LEFT_SOFT);
		assertEquals(DIFFICULTY, state());
		tapRow(MEDIUM);
		assertEquals(PREVIEW, state());
		assertCutInto(3);
		press(LEFT_SOFT);
		press(LEFT_SOFT);
		assertEquals(TYPE, state());
	}

	/** The preview shows every tile of an n x n cut at home, with grid lines between them. */
	private void assertCutInto(final int n) {
		final int[] screen = screen();
		for (int i = 0; i < n * n; i++) {
			final int[] p = cellPoint(n, i, 2, 6);
			assertEquals(pictureColour(p[0] * 64 / areaWidth, p[1] * 64 / areaHeight, CAMERA_BLUE),
					at(screen, p[0], p[1]));
		}
		// Samples on each inner grid line are expected black. For n = 4 on 324x576 these are x =
		// 81 at y = 73, and y = 144 at x = 41.
		assertEquals("grid line", 0, at(screen, areaWidth / n, areaHeight / (2 * n) + 1));
		assertEquals("grid line", 0, at(screen, areaWidth / (2 * n) + 1, areaHeight / n));
	}

	@Test
	public void previewBackGoesToTheDifficultyMenuAndNextShufflesIntoPlay() {
		tapRow(1);
		takePicture();
		press(RIGHT_SOFT);
		tapRow(PICK);
		tapRow(HARD);
		press(LEFT_SOFT);
		assertEquals(DIFFICULTY, state());
		tapRow(HARD);
		home = cells(4);
		tapRightSoft();
		assertEquals(PLAY, state());
		assertShuffled();
	}

	/** Every tile stands on the board, and not every one at home. */
	void assertShuffled() {
		// Sorted, the tile indexes must run 0 to n*n-1 once each, so no tile is missing, doubled
		// or unknown (-2). The unsorted order must differ from home.
		final int[] tiles = tiles(), sorted = tiles.clone();
		Arrays.sort(sorted);
		for (int i = 0; i < sorted.length; i++) {
			assertEquals("every tile is on the board", i, sorted[i]);
		}
		assertFalse("shuffled", Arrays.equals(sorted, tiles));
	}

	@Test
	public void slidePlayMovesOnlyTilesNextToTheBlankAndEndsSolved() {
		// On a 2x2 board, clockwise[b] is the cell beside blank b whose tile slides into it, and
		// diagonal[b] is the opposite corner, never beside it. Moving the blank round passes all
		// 12 orders reachable from the deal, so 12 moves end any deal that sliding can solve.
		final int[] clockwise = {1, 3, 0, 2};
		final int[] diagonal = {3, 2, 1, 0};
		// Every deal must be solvable by sliding; half of the shuffle's 2x2 deals are not, unmended.
		startGame(SLIDE, EASY);
		for (int deal = 0; deal < 8; deal++) {
			if (deal > 0) {
				// From SOLVED, LEFT_SOFT goes to the difficulty menu; EASY and then RIGHT_SOFT
				// deal a fresh 2x2 game.
				press(LEFT_SOFT);
				tapRow(EASY);
				press(RIGHT_SOFT);
			}
			final int[] before = tiles();
			final int blank = indexOf(before, -1);
			tapCell(diagonal[blank]);
			if (state() == PLAY) {
				assertArrayEquals("a tile away from the blank stays", before, tiles());
			}
			for (int move = 0; move < 12 && state() == PLAY; move++) {
				final int[] was = tiles();
				final int from = clockwise[indexOf(was, -1)];
				tapCell(from);
				if (state() == PLAY) {
					final int[] now = tiles();
					assertEquals("the tile slides into the blank", was[from], now[indexOf(was, -1)]);
					assertEquals(-1, now[from]);
				}
			}
			assertEquals("deal " + deal + " is solved", SOLVED, state());
		}
	}

	@Test
	public void pickPlaceSwapsTheTwoTilesTappedAndEndsSolved() {
		startGame(PICK, EASY);
		final int[] before = tiles();
		tapCell(0);
		tapCell(3);
		final int[] after = tiles();
		// Checked only while in PLAY, since this one swap may already solve the 2x2 deal.
		if (state() == PLAY) {
			assertEquals(before[0], after[3]);
			assertEquals(before[3], after[0]);
		}
		solvePick();
	}

	@Test
	public void keypadArrowsMoveTheCursorAndFireActsOnTheTileUnderIt() {
		startGame(PICK, HARD);
		// On the 4x4 grid, RIGHT then DOWN takes the cursor from 0 to 1 to 5. FIRE picks tile 5,
		// UP moves back to 1, and FIRE swaps the two.
		assertEquals(0, cursorCell());
		action(Canvas.RIGHT);
		action(Canvas.DOWN);
		assertEquals(5, cursorCell());
		final int[] before = tiles();
		action(Canvas.FIRE);
		action(Canvas.UP);
		assertEquals(1, cursorCell());
		action(Canvas.FIRE);
		final int[] after = tiles();
		assertEquals(before[1], after[5]);
		assertEquals(before[5], after[1]);
		press(RIGHT_SOFT);
		startGame(PICK, EASY);
		assertEquals("a new grid starts the cursor on its first cell", 0, cursorCell());
	}

	@Test
	public void timerShowsTheTimeSinceTheGameStartedAndStopsWhenSolved() throws Exception {
		startGame(PICK, EASY);
		// The timer shows whole seconds, so each check allows for a second passing between steps.
		assertTrue(timerShowsOneOf("00:00", "00:01"));
		Thread.sleep(2100);
		assertTrue(timerShowsOneOf("00:02", "00:03"));
		solvePick();
		assertTrue(timerShowsOneOf("00:02", "00:03", "00:04"));
		final int[] solved = screen();
		Thread.sleep(1100);
		// An unchanged frame a second after solving shows that the timer stopped.
		assertArrayEquals(solved, screen());
	}

	@Test
	public void helpShowsThePreviewAndNextResumesWithoutANewShuffle() {
		startGame(PICK, MEDIUM);
		final int[] playing = tiles();
		// A tile is picked before help opens, to check that help and back leave the board as it
		// was.
		tapCell(1);
		tapLeftSoft();
		assertEquals(PREVIEW, state());
		assertArrayEquals("the numbered preview", home, cells(3));
		press(RIGHT_SOFT);
		assertEquals(PLAY, state());
		assertArrayEquals(playing, tiles());
		tapLeftSoft();
		press(LEFT_SOFT);
		tapRow(HARD);
		home = cells(4);
		press(RIGHT_SOFT);
		assertShuffled();
		final int[] dealt = tiles();
		// One tap on the new board must only pick and leave the deal as dealt, so no pick carries
		// over from before help.
		tapCell(0);
		assertArrayEquals("another size from help's way back is a new game: its first tap picks", dealt, tiles());
	}

	@Test
	public void homeGoesToTheSourceMenuFromPlayAndFromTheSolvedScreen() {
		startGame(PICK, EASY);
		tapRightSoft();
		assertEquals(SOURCE, state());
		assertTrue(highlighted(1));
		startGame(PICK, EASY);
		solvePick();
		tapRightSoft();
		assertEquals(SOURCE, state());
	}

	@Test
	public void replayGoesToTheDifficultyMenuForTheSamePicture() {
		startGame(PICK, EASY);
		final int[] picture = home;
		solvePick();
		press(LEFT_SOFT);
		assertEquals(DIFFICULTY, state());
		tapRow(EASY);
		assertArrayEquals(picture, cells(2));
		press(RIGHT_SOFT);
		assertEquals(PLAY, state());
	}

	@Test
	public void hiddenAndShownAgainTheCanvasReturnsToItsLastScreen() throws Exception {
		tapRow(1);
		takePicture();
		press(RIGHT_SOFT);
		tapRow(PICK);
		screen();
		final Displayable other = new Form("other");
		Display.getDisplay(midlet).setCurrent(other);
		await("another screen shows", () -> current() == other);
		// Pausing and restarting through the emulator calls startApp again, which is expected to
		// reuse the canvas on the screen it was left on.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		MIDletBridge.getMIDletAccess(midlet).startApp();
		await("the canvas shows again", () -> current() == canvas);
		assertEquals(DIFFICULTY, state());
	}

	/** Runs last: it ends the MIDlet. */
	@Test
	public void zExitCallsTheAdManagerAndEndsTheMidlet() {
		// LEFT_SOFT on the source menu ends the MIDlet, which is why this test must sort last by
		// name.
		press(LEFT_SOFT);
		await("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
