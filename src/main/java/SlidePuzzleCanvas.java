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

/**
 * Public class for loading various states
 */
public final class SlidePuzzleCanvas extends Canvas implements Runnable
{	
	private				Image  					bottomBarImage                          = null;
	Image 					backgroundImage                         = null;
	private				Image 					splashImage			                    = null;
	private 			Image     				buttonImage                             = null ;
	private				Image     				buttonPressImage                        = null ;
	private 			boolean					leftPressed			                    = false; //Is true when left key is pressed
	private 			boolean					rightPressed		                    = false; //Is true when right key is pressed
	private 			Image[]					tileImages;																					// Store individual image tiles
	/**
	 * Current top-left of tile i; tile i is in place when this equals homeX[i] and homeY[i].
	 */
	private 			int[]					tileX;                      												// X coord of tile
	private 				int[]					homeX;                      												// Home X coord of tile
	private 			int[]					tileY;                      												// Y coord of tile
	private 				int[]					homeY;                      												// Home Y coord of tile
	private 				int						selectedTile	                            = -1;                         // individual tile number
	private 				int						emptyTile;							  										// index of empty white tile
	private				int 					tileWidth;                  												// width of tile as calculated
	private				int 					tileHeight;                 												// height of tile as calculated
	private				long					lastTickMillis	                        = 0;                          // Time when the splash screen started. For the splash delay
	/**
	 * Screen number: 0 blank, 1 splash, 2 main menu, 3 image source, 8 image preview, 10 numbered
	 * solution grid, 11 playing, 12 camera or gallery shown, 15 solved, 16 size menu, 17 mode
	 * menu, 18 waiting for an image.
	 */
	private				int						state;																				                                  // State of the game (Splash, Menu, In Game, etc)
	private 			int             		tileCount;                  												// Number of tiles
	private 			int             		columns;                    												// Columns in game
	private 			int             		rows;                       												// Rows in game
	private 			CameraScreen			cameraScreen;																				                          // Screen Object responsible for accessing mobile camera
	private 			GalleryScreen			galleryScreen;																			                            // Screen Object responsible for accessing the image gallery
	/**
	 * Permutation of 0..tileCount-1 built by shuffleTiles.
	 */
	private 			int[]					shuffleValues;                        										      // Array of ints that are the shuffled indices
	boolean adShown = false;
	/** Key press capability of this device */
	private boolean keyOnlyDevice = false;
	boolean adPending = false;
	private boolean continueAvailable = false;
	private Random random = null;
	/**
	 * 1 is pick and place (tap two tiles to swap), 0 is slide into the empty slot.
	 */
	private int pickNPlaceMode = 1;
	private int cursorIndex = 0;
	private int solvedCount = 0;
	private int evenCount = 0;
	private int oddCount = 0;
	/**
	 * Its parity drives pick mode: odd after the first press, even after the second.
	 */
	private int moveCount = 0;
	/**
	 * Tile chosen by the first tap in pick mode.
	 */
	private int pendingTile = 0;
	private ElapsedTimer elapsedTimer = null;
	/**
	 * Percent of the 128-pixel width; 73 gives x = 93 for the right soft key.
	 */
	private int softKeyX = 73;
	/**
	 * Percent of 128 for the width of the menu highlight bars.
	 */
	private int widthPercent = 128;
	private int heightPercent = 10;
	private int[] oddValues;
	private int[] evenValues;
	private int menuSelection = 2;
	/**
	 * Last painted state, restored by showNotify.
	 */
	private int lastState;
	static Hashtable configHashTable;
	private static MIDlet midlet;
	
	/**
	 * Public constructor for the puzzle canvas
	 * @param   capMIDlet The main MIDlet of the application
	 */
	public SlidePuzzleCanvas(MIDlet capMIDlet)
	{
		/** Initialize the basics */
		midlet = capMIDlet;
		// Gives the whole canvas to the hard-coded 128 × 160 layout.
		setFullScreenMode(true);
		if ( random == null ) //If first time boot, init a random number generator
		{
			random = new Random();
		}

		cameraScreen = new CameraScreen(capMIDlet, this);
		galleryScreen = new GalleryScreen(capMIDlet, this);
		elapsedTimer = new ElapsedTimer();

		/** Detect whether events are supported properly. There is a bug in certain manufacturers.... */		
		DeviceProbe deviceProbe = new DeviceProbe(this);
		boolean supportsPointerEvents = deviceProbe.hasPointerEvents();
		boolean supportsRepeatEvents = deviceProbe.hasRepeatEvents();

		// Device with pointer events
		if (supportsPointerEvents)
		{
			keyOnlyDevice = false;
		}

		// Device that implements pointer and repeat events
		else if (supportsPointerEvents && supportsRepeatEvents)
		{
			keyOnlyDevice = true;
		}



		// Try to load the user interface images.
		try
		{
			// Images load in order, and a failure stops the rest, leaving the later fields null.
			// The bottom bar and button sizes are read by most screens and hotspots.
			bottomBarImage = Image.createImage("/bottombar.png");
			buttonImage = Image.createImage("/button.png");
			buttonPressImage = Image.createImage("/buttonpress.png");
			splashImage	= Image.createImage("/splash.png");
		}
		catch (IOException e)
		{

		}
	}

	/**
	 * Method for starting the loop of looking to switch on keypress
	 */
	final void startLoop()
	{
		/** Load the first screen i.e. the Splash Screen */
		state = 1;
		lastTickMillis = System.currentTimeMillis();

		/** Start the loop */
		Thread x = new Thread(this);
		x.start();
	} //end final void startLoop()

	/**
	 * Set the state of the game (main menu, ingame, loading, LoadingMidlet, etc.)
	 * @param   state State integer.
	 */
	public final void setState(int state)
	{
		this.state = state;
	} //end public final void setState(int state)

	/**
	 * Paint the sprites to the screen.
	 * @param  g	Screen graphics.
	 */
	protected final void paint(Graphics g)
	{
		// Every layout value assumes a 128 × 160 full-screen canvas, with the puzzle area in the
		// top-left 115 × 144.
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		/** Now depending upon state, display the image graphics of the screen */
		switch (state)
		{
		case 0:
			/** Blank screen between tiles load and transition to gaming screen */
			g.setColor(0x00B2ee); //light blue - sky colour
			g.fillRect(0, 0, 128, 160);
			lastState = 0;
			break;

			/* Display the splash screen */
		case 1:
			g.setColor(0x00B2ee); //light blue - sky colour
			g.drawImage(splashImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
			lastState = 1;
			break;

			/* After the splash screen, display the menu */
		case 2:
			lastState = 2;
			/** Paint the screen */
			g.setColor(0x00B2ee); //light blue - sky colour
			g.fillRect(0, 0, 128, 160);

			if (continueAvailable)
			{
				if ( menuSelection == 1 )
				{
					g.setColor(0x3a5fcd);
					// Highlight rows are 16 pixels apart (35, 51, 67, 83), and the touch hotspots
					// in pointerReleased use the same x range, 45..83.
					g.fillRect(45, 35, 38, 8);
				}
				g.setColor(0x000000);
				g.drawString("CONTINUE", (128 - Font.getDefaultFont().stringWidth("CONTINUE"))/2, 33, 0);
			}
			if ( menuSelection == 2 )
			{
				g.setColor(0x3a5fcd);
				g.fillRect(45, 51, 38, 8);
			}
			g.setColor(0x000000);
			g.drawString("START", (128 - Font.getDefaultFont().stringWidth("START"))/2, 49, 0);

			if ( menuSelection == 3 )
			{
				g.setColor(0x3a5fcd);
				g.fillRect(45, 67, 38, 8);
			}
			g.setColor(0x000000);
			g.drawString("HELP", (128 - Font.getDefaultFont().stringWidth("HELP"))/2, 65, 0);

			if ( menuSelection == 4 )
			{
				g.setColor(0x3a5fcd);
				g.fillRect(45, 83, 38, 8);
			}
			g.setColor(0x000000);
			g.drawString("ABOUT", (128 - Font.getDefaultFont().stringWidth("ABOUT"))/2, 81, 0);

			drawBottomBar(g);
			drawLeftSoftKey(g, "Exit");            // Draw the left soft key
			drawRightSoftKey(g, "Next");             // Draw the right soft key
			break;

			/* Image source menu */
		case 3:
			lastState = 3;
			/** Paint the screen */
			g.setColor(0x00B2ee); //light blue - sky colour
			g.fillRect(0, 0, 128, 160);
			if ( menuSelection == 1 )
			{
				g.setColor(0x3a5fcd);
				// widthPercent 128 gives (128 << 7) / 100 = 163 pixels, wider than the screen, so
				// x = (128 - 163) / 2 = -17 and the bar spans the full width. heightPercent 10
				// gives 16 of the 160 pixels.
				g.fillRect((128 - ((widthPercent << 7)/100))/2, 65, ((widthPercent << 7)/100), (heightPercent * 160)/100);
			}
			g.setColor(0x000000);
			g.drawString("CAMERA", (128 - Font.getDefaultFont().stringWidth("CAMERA"))/2, 65, 0);

			if ( menuSelection == 2 )
			{
				g.setColor(0x3a5fcd);
				g.fillRect((128 - ((widthPercent << 7)/100))/2, 81, ((widthPercent << 7)/100), (heightPercent * 160)/100);
			}
			g.setColor(0x000000);
			g.drawString("GALLERY", (128 - Font.getDefaultFont().stringWidth("GALLERY"))/2, 81, 0);

			drawBottomBar(g);
			drawLeftSoftKey(g, "Exit");            // Draw the left soft key
			drawRightSoftKey(g, "Next");             // Draw the right soft key
			break;

		case 8:
			lastState = 8;
			/**Image for Game Objects*/
			g.drawImage(backgroundImage, 0, 0, 0);
			drawBottomBar(g);
			drawLeftSoftKey(g, "Back");  // Draw the left soft key
			drawRightSoftKey(g, "Next"); // Draw the right soft key
			break;

		case 10:
			lastState = 10;
			drawGrid(g);                     // Draw Tile Image in grid format
			drawBottomBar(g);
			drawLeftSoftKey(g, "Back");  // Draw the left soft key
			drawRightSoftKey(g, "Next"); // Draw the right soft key
			break;

		case 11:
			lastState = 11;
			// Always paint the background with white so it doesn't
			// remember old black pixels and turn them black.
			g.setColor(0xffffff);
			g.fillRect(0, 0, 128, 160);
			int i = 0;
			int x=0, y=0;                         																  // To calculate the co-ordinates to draw grid
			int width = 115/columns; 																				// Used for grid line drawing
			int height =144/columns; 																				// Used for grid line drawing

			for (i = 0; i < tileCount; i++)
			{
				g.drawImage(tileImages[i], tileX[i], tileY[i], 0);                               // Draw Images on selected row/column with X,Y co-ordinates

				if ( pickNPlaceMode == 0 )
				{
					// In slide mode the empty tile's slot is repainted on every pass in the
					// current color, the white set above, so its image piece never shows.
					g.fillRect(tileX[emptyTile], tileY[emptyTile], tileWidth, tileHeight);                         // The empty tile is always white
					g.drawString(Integer.toString(i+1),tileX[i],tileY[i], 0);

				}
			}

			g.setColor(0x000000);                                                              // Black for the grid line
			// Draws 2 × columns vertical and horizontal lines, each stepping by one tile size from
			// 0.
			for(i=0;i<columns<<1;i++)                                                          // Loop for Vertical line. 2 times the no of columns
			{
				g.drawLine(x, 0, x, 144);                                                  // two intersection points passed to draw line
				g.drawLine(0, y, 115, y);                                                  // two intersection points passed to draw line
				x+=width;                                                                  // Increment by width to get next position
				y+=height;                                                                 // Increment by height to get next position
			}
			drawBottomBar(g);

			// The red 10 × 10 marker sits at the centre of slot cursorIndex, the slot that FIRE
			// acts on.
			if ( !keyOnlyDevice ) //Draw the key cursor
			     {
			         g.setColor(0xFF0000);
			         g.fillRect(homeX[cursorIndex] + (tileWidth/2), homeY[cursorIndex] + (tileHeight/2), 10, 10);
			     }

			// The timer only advances while state 11 is painted, and run requests a paint every
			// 100 ms.
			elapsedTimer.nowMillis =  System.currentTimeMillis();
			// These are wall-clock seconds within the minute and whole minutes of the clock, which
			// don't wrap at the hour, not time since the start; the start values below turn them
			// into a difference.
			elapsedTimer.nowSeconds = (int)(elapsedTimer.nowMillis/1000) % 60;
			elapsedTimer.nowMinutes = (int)(elapsedTimer.nowMillis/(1000*60));

			// The baseline is taken on the first painted frame of each game, since firstPass is
			// cleared here.
			if (elapsedTimer.firstPass)     //First Pass through, set baseline start time
			{
				elapsedTimer.startMillis     = elapsedTimer.nowMillis;
				elapsedTimer.startSeconds     = elapsedTimer.nowSeconds;
				// secondsToWrap is 60 - startSeconds, the seconds left in the starting minute.
				// Example: a start at :50 gives 10.
				elapsedTimer.secondsToWrap     = 59 - elapsedTimer.startSeconds;     //1:00 position is when this starts, so subtract 59
				elapsedTimer.secondsToWrap ++;
				elapsedTimer.startMinutes     = elapsedTimer.nowMinutes;
				elapsedTimer.firstPass = false;
			}
			if ( elapsedTimer.nowSeconds >= elapsedTimer.startSeconds )
			{
				elapsedTimer.elapsedSeconds = elapsedTimer.nowSeconds - elapsedTimer.startSeconds;
				elapsedTimer.elapsedMinutes = elapsedTimer.nowMinutes - elapsedTimer.startMinutes;
			}
			else
			{
				// The seconds-of-minute value has wrapped past zero. Example: start :50, now :05
				// gives 10 + 5 = 15 elapsed.
				elapsedTimer.elapsedSeconds = elapsedTimer.secondsToWrap + elapsedTimer.nowSeconds;
			}
			/**Draw timer of elapsed minutes and seconds*/
			drawTimer(g);
			drawLeftSoftKey(g, "Help");  // Draw the left soft key
			drawRightSoftKey(g, "Home"); // Draw the right soft key
			break;

		case 12:
			/** Paint the screen */
			lastState = 12;
			g.setColor(0x00B2ee); //light blue - sky colour
			break;

		case 15 :
			lastState = 15;
			drawGrid(g);                     // Draw Tile Image in grid format
			drawBottomBar(g);
			drawTimer(g);
			drawLeftSoftKey(g, "Replay");  // Draw the left soft key
			drawRightSoftKey(g, "Home"); // Draw the right soft key
			break;

		case 16:
			lastState = 16;
			/** Paint the screen */
			g.setColor(0x00B2ee); //light blue - sky colour
			g.fillRect(0, 0, 128, 160);

			if ( menuSelection == 1 )
			{
				g.setColor(0x3a5fcd);
				g.fillRect((128 - ((widthPercent << 7)/100))/2, 49, ((widthPercent << 7)/100), (heightPercent * 160)/100);
			}
			g.setColor(0x000000);
			g.drawString("EASY (2x2)", (128 - Font.getDefaultFont().stringWidth("EASY (3x3)"))/2, 49, 0);

			if ( menuSelection == 2 )
			{
				g.setColor(0x3a5fcd);
				// + binds tighter than <<, so this is (widthPercent + 5) << 7: 133 × 128 / 100 =
				// 170 pixels.
				g.fillRect((128 - ((widthPercent + 5 << 7)/100))/2, 65, ((widthPercent + 5 << 7)/100), (heightPercent * 160)/100);
			}
			g.setColor(0x000000);
			g.drawString("MEDIUM (3x3)", (128 - Font.getDefaultFont().stringWidth("MEDIUM (3x3)"))/2, 65, 0);

			if ( menuSelection == 3 )
			{
				g.setColor(0x3a5fcd);
				g.fillRect((128 - ((widthPercent << 7)/100))/2, 81, ((widthPercent << 7)/100), (heightPercent * 160)/100);
			}
			g.setColor(0x000000);
			g.drawString("HARD (4x4)", (128 - Font.getDefaultFont().stringWidth("HARD (4x4)"))/2, 81, 0);

			drawBottomBar(g);
			drawLeftSoftKey(g, "Back");            // Draw the left soft key
			drawRightSoftKey(g, "Select");             // Draw the right soft key
			break;

		case 17:
			lastState = 17;
			/** Paint the screen */
			g.setColor(0x00B2ee); //light blue - sky colour
			g.fillRect(0, 0, 128, 160);
			if ( menuSelection == 1 )
			{
				g.setColor(0x3a5fcd);
				g.fillRect((128 - ((widthPercent + 6 << 7)/100))/2, 65, ((widthPercent + 6 << 7)/100), (heightPercent * 160)/100);
			}
			g.setColor(0x000000);
			g.drawString("PICK N PLACE", (128 - Font.getDefaultFont().stringWidth("PICK N PLACE"))/2, 65, 0);

			if ( menuSelection == 2 )
			{
				g.setColor(0x3a5fcd);
				g.fillRect((128 - ((widthPercent << 7)/100))/2, 81, ((widthPercent << 7)/100), (heightPercent * 160)/100);
			}
			g.setColor(0x000000);
			g.drawString("SLIDE", (128 - Font.getDefaultFont().stringWidth("SLIDE"))/2, 81, 0);

			drawBottomBar(g);
			drawLeftSoftKey(g, "Back");            // Draw the left soft key
			drawRightSoftKey(g, "Next");             // Draw the right soft key
			break;

		case 18:
			g.setColor(255, 255, 0);
			g.fillRect(0, 0, 128, 160);
			lastState = 18;
			break;

		default:
			break;
		}
	} //end protected final void paint(Graphics g)

	/**
	 * Handle key presses.
	 * @param  keyCode  code of key being pressed.
	 */
	protected final void keyPressed(int keyCode)
	{
		super.keyPressed(keyCode);

		int gameAction = getGameAction(keyCode);

		switch (state)
		{
		case 2:
			if (keyCode == SoftKeys.getLeftKeyCode(this))                                     //Exit Midlet
			{
				leftPressed = true;
			}

			if(keyCode == SoftKeys.getRightKeyCode(this))                 										// Next
			{
				rightPressed = true;
			}
			break;

		case 3:
			if (keyCode == SoftKeys.getLeftKeyCode(this))                                  // Back Button
			 {
				leftPressed = true;
				adShown = false;
			}
			if(keyCode == SoftKeys.getRightKeyCode(this))                 									// Right Soft Key
			{
				adShown = false;
				rightPressed = true;
			}
			break;

		case 7:
			if (keyCode == SoftKeys.getLeftKeyCode(this))                                  // Back Button
			   {
				leftPressed = true;
			}
			if(keyCode == SoftKeys.getRightKeyCode(this))                 				// Right Soft Key
			{
				rightPressed = true;
			}
			break;

		case 8:
			if (keyCode == SoftKeys.getLeftKeyCode(this))    //Previous Scene
			   {
				adShown = false;
				leftPressed = true;
			}

			if(keyCode == SoftKeys.getRightKeyCode(this))     //Next Scene
			{
				adShown = false;
				rightPressed = true;
			}
			break;

		case 9:
			if (keyCode == SoftKeys.getLeftKeyCode(this))                          // Back Button
			    {
				leftPressed = true;
			}
			if(keyCode == SoftKeys.getRightKeyCode(this))                 				// Right Soft Key
			{
				rightPressed = true;
			}
			break;

		case 10:
			if (keyCode == SoftKeys.getLeftKeyCode(this))	//Back to Menu
		    {
				leftPressed = true;
			}

			if(keyCode == SoftKeys.getRightKeyCode(this))    //Randomize Tiles
			{
				rightPressed = true;
			}
			break;

		case 11:

			// 12-Key Cell Selection(1 = Up, 2 = Left, 5 = Right, 6 = Down, 8 = Part of D-Pad, select)
			if (gameAction == Canvas.LEFT && cursorIndex > 0)
			{
				cursorIndex--;
			}

			// These bounds keep cursorIndex within 0..columns * rows - 1.
			if (gameAction == Canvas.RIGHT && cursorIndex < (columns * rows) - 1)
			{
				cursorIndex++;
			}

			// Stepping by rows moves exactly one row only because every offered grid is square
			// (columns == rows).
			if (gameAction == Canvas.UP && cursorIndex - rows >= 0)
			{
				cursorIndex -= rows;
			}

			if (gameAction == Canvas.DOWN && cursorIndex + rows < (columns * rows))
			{
				cursorIndex += rows;
			}

			/** Press Middle D-Pad to hit a tile */
			if ( gameAction == Canvas.FIRE )
			{
				// FIRE reuses the touch path. The slot's top-left corner lies inside whichever
				// tile now occupies it, because the hit test includes the left and top edges. The
				// matching release comes from keyReleased.
				pointerPressed(homeX[cursorIndex], homeY[cursorIndex]);
			}

			if (keyCode == SoftKeys.getLeftKeyCode(this))          //Back to Menu
			{
				leftPressed = true;
			}

			if(keyCode == SoftKeys.getRightKeyCode(this))           // Right Soft Key
			{
				rightPressed = true;
			}
			break;

		case 15:          // On the Done State Level
			if (keyCode == SoftKeys.getLeftKeyCode(this))    //Replay
			{
				leftPressed = true;
			}
			if(keyCode == SoftKeys.getRightKeyCode(this))    //Back to Menu
			{
				rightPressed = true;
			}
			break;

		case 16:
			if (keyCode == SoftKeys.getLeftKeyCode(this)) //Back Button
			   {
				leftPressed = true;
			}

			if(keyCode == SoftKeys.getRightKeyCode(this)) //Next Scene
			{
				rightPressed = true;
			}
			break;

		case 17:
			if (keyCode == SoftKeys.getLeftKeyCode(this))  //Back Button
			   {
				leftPressed = true;
			}
			if(keyCode == SoftKeys.getRightKeyCode(this))    //Next Scene
			{
				rightPressed = true;
			}
			break;

		default: // Do Nothing
		} //end switch (keyCode)
	} //End protected final void keyPressed(int keyCode)

	/**
	 * Handle key releases.
	 * @param  keyCode  code of key being released.
	 */
	protected final void keyReleased(int keyCode)
	{
		super.keyReleased(keyCode);

		int gameAction = getGameAction(keyCode);
		switch (state)
		{
		case 2:
			if ((gameAction == Canvas.FIRE) || (keyCode == SoftKeys.getRightKeyCode(this)))       // Fire corresponds to 5 Key. Soft key is for touch-screen
			{
				// Continue goes back to play with the current tile positions, as a tap on it does;
				// Start resets and goes to the image-source menu. Help (3) and About (4) have no
				// action.
				switch (menuSelection)
				{
				case 1:                          // Continue
					if ( continueAvailable )
					{
						state = 11;
					}
					break;
				case 2:                          // Start
					resetGame(1);
					state = 3;
					break;
				}
				rightPressed = false;
			}
			else
			{
				if ( gameAction == Canvas.UP )
				{
					if ((menuSelection > 1) && continueAvailable)
					{
						menuSelection --;
						break;
					}
					else
					{
						// Without Continue, Start (2) is the top entry.
						if ( menuSelection > 2 )
						{
							menuSelection --;
							break;
						}
					}				}

				if ( gameAction == Canvas.DOWN )
				{
					if ( menuSelection < 4 )
					{
						menuSelection ++;
						break;
					}
				}
			}
			break;

		case 3:
			if ((gameAction == Canvas.FIRE) || (keyCode == SoftKeys.getRightKeyCode(this)))       // Fire corresponds to 5 Key. Soft key is for touch-screen
			{
				switch (menuSelection)
				{
				case 1:                          // Camera
					resetGame(1);
					// The camera screen becomes current and state 12 holds while it is shown;
					// setBackground later moves on to state 8.
					Display.getDisplay(midlet).setCurrent(cameraScreen);
					cameraScreen.startCamera();
					state = 12;
					break;
				case 2:                          // Gallery
					resetGame(1);
					Display.getDisplay(midlet).setCurrent(galleryScreen);
					galleryScreen.pendingImage = null;
					state = 12;
					galleryScreen.loadGallery();
					break;
				case 3:
				default:
					// Just do nothing
					break;
				}
				rightPressed = false;
			}
			else
			{
				if ( gameAction == Canvas.UP )
				{
					if ( menuSelection > 1 )
					{
						menuSelection --;
					}
				}

				if ( gameAction == Canvas.DOWN )
				{
					if ( menuSelection < 2 )
					{
						menuSelection ++;
					}
				}
			}

			// The exit ad is offered only while adShown is false; soft key presses in states 3 and
			// 8 clear it.
			if(adShown == false)
			{				
				/** Check Vserve Ad */
				if (keyCode == SoftKeys.getLeftKeyCode(this))   // Exit Midlet
				{
					leftPressed = false;
					// A new table of label strings is built on each exit request and handed, with
					// the MIDlet, to the ad manager, which shows the ad at exit.
					configHashTable = new Hashtable();
					configHashTable.put("viewMandatoryRetryLabel", "Retry");
					configHashTable.put("skipLabel", "Skip Ad");
					configHashTable.put("exitLabel", "Exit");
					configHashTable.put("cancelLabel", "Cancel");
					configHashTable.put("viewMandatory", "true");
					configHashTable.put("showAt",   "both");
					configHashTable.put("appId",    "YOUR_VSERV_APP_ID");
					configHashTable.put("adTitle",  "Advt");
					configHashTable.put("viewMandatoryExitLabel", "Exit");
					configHashTable.put("viewMandatoryMessage", "Data Connection Unavailable");
					configHashTable.put("fetchDataMessage", "Fetching Data");

					// show Vserv Ad at midlet exit.
					VservManager vservManager = new VservManager(midlet, configHashTable);
					vservManager.showAtEnd();	// Show the Ad.
				}
			}
			break;

		case 8:
			if(adShown == false)
			{
				if (keyCode == SoftKeys.getLeftKeyCode(this))  // Back button
			     {
					leftPressed = false;
					state = 3;
				}

				if((keyCode == SoftKeys.getRightKeyCode(this)) || (gameAction == Canvas.FIRE)) //Next button
				{
					rightPressed = false;
					menuSelection = 1; //Set back to the first option at start of each mode
					state = 17;
				}
			}
			break;

		case 10:
			if (keyCode == SoftKeys.getLeftKeyCode(this))  // Back button
		     {
				leftPressed = false;
				state = 16;
			}

			if((keyCode == SoftKeys.getRightKeyCode(this)) || (gameAction == Canvas.FIRE))	//Next button
			{
				rightPressed = false;
				if ( continueAvailable == false ) //If continue has not started, then shuffle, else leave alone
					shuffleTiles(); //After MODE selected, must shuffle the tiles
				state = 11;
			}
			break;

		case 11: // On the drawing Level
			if ( gameAction == Canvas.FIRE )
			{
				pointerReleased(homeX[cursorIndex], homeY[cursorIndex]);
			}

			if (keyCode == SoftKeys.getLeftKeyCode(this)) //Help: show the solved grid
			   {
				leftPressed = false;
				continueAvailable = true;
				state = 10;
			}
			if(keyCode == SoftKeys.getRightKeyCode(this)) //Back to Menu
			{
				rightPressed = false;
				menuSelection = 1;
				state = 3;
			}
			break;

		case 15:          // On the Done State Level
			if (keyCode == SoftKeys.getLeftKeyCode(this)) //Replay
			   {
				leftPressed = false;
				resetGame(pickNPlaceMode);
				state = 16;
			}

			if(keyCode == SoftKeys.getRightKeyCode(this)) //Back to Menu
			{
				rightPressed = false;
				menuSelection = 1;
				state = 3;
			}
			break;

		case 16:
			if ((gameAction == Canvas.FIRE) || (keyCode == SoftKeys.getRightKeyCode(this))) //Select
			   {
				switch (menuSelection)
				{
				case 1:                                        // Easy
					// emptyTile is the last index, the bottom-right slot: 3, 8 and 15 for 2 × 2, 3
					// × 3 and 4 × 4. It is set here because createTiles does not touch it.
					emptyTile = 3;
					createTiles(2, 2, 115, 144);
					state = 10;
					break;
				case 2:                                        // Medium
					emptyTile = 8;
					createTiles(3, 3, 115, 144);
					state = 10;
					break;
				case 3:                                        // Hard
					emptyTile = 15;
					createTiles(4, 4, 115, 144);
					state = 10;
					break;
				}
				rightPressed = false;
			}
			else
			{
				if ( gameAction == Canvas.UP )
				{
					if ( menuSelection > 1 )
					{
						menuSelection --;
					}
				}
				else if ( gameAction == Canvas.DOWN )
				{
					if ( menuSelection < 3 )
					{
						menuSelection ++;
					}
				}
				else if (keyCode == SoftKeys.getLeftKeyCode(this))    //Back Button
				{
					leftPressed = false;
					state = 17;
				}
			}
			break;

		case 17:
			if ((gameAction == Canvas.FIRE) || (keyCode == SoftKeys.getRightKeyCode(this)))       // Fire corresponds to 5 Key. Soft key is for touch-screen
			{
				rightPressed = false;
				switch (menuSelection)
				{
				case 1:                                        // Pick N Place
					pickNPlaceMode = 1;
					state = 16;
					break;
				case 2:                                        // Slide
					pickNPlaceMode = 0;
					state = 16;
					break;
				}
			}
			else
			{
				if ( gameAction == Canvas.UP )
				{
					if ( menuSelection > 1 )
					{
						menuSelection --;
					}
				}

				if ( gameAction == Canvas.DOWN )
				{
					if ( menuSelection < 2 )
					{
						menuSelection ++;
					}
				}
			}

			if (keyCode == SoftKeys.getLeftKeyCode(this))  //Back Button
			   {
				leftPressed = false;
				state = 8;
			}
			break;

		default:
			break;
		} //end switch(state)
	} //end protected final void keyReleased(int keyCode)

	/**
	 * Handle pointer presses.
	 * @param  x  x coordinate where pointer pressed.
	 * @param  y  y coordinate where pointer pressed.
	 */
	protected final void pointerPressed(int x, int y)
	{
		super.pointerPressed(x, y);

		//Seperate hot spots relative to the current scene
		switch (state)
		{
		case 2:
			// 93 is the right button's x from drawRightSoftKey.
			if ((x > 93) && x < 93 + buttonImage.getWidth()) // Right hotspot
			{
				if (y > 160 - bottomBarImage.getHeight())
				{
					rightPressed = true;
				}
			}

			if ((x > 2) && (x < (2 + buttonImage.getWidth())))                                       // Left hotspot
			{
				// The left hotspot starts at the button's top, centred in the bar. With a 20-pixel
				// bar and a 14-pixel button, that is y > 140 + 3 = 143. The right hotspot starts
				// at the bar's top.
				if (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2))
				{
					leftPressed = true;
				}
			}
			break;

		case 3:
			if ((x > 93) && x < 93 + buttonImage.getWidth()) // Right hotspot
			{
				if (y > 160 - bottomBarImage.getHeight())
				{
					rightPressed = true;
					adShown = false;
				}
			}

			if ((x > 2) && (x < (2 + buttonImage.getWidth())))  // Left hotspot
			{
				if (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2))
				{
					leftPressed = true;
					adShown = false;
				}
			}
			break;

		case 8:
			if ((x > 93) && x < 93 + buttonImage.getWidth()) // Right hotspot
			{
				if (y > 160 - bottomBarImage.getHeight())
				{
					rightPressed = true;
				}
			}

			if ((x > 2) && (x < (2 + buttonImage.getWidth()))) // Left hotspot
			{
				if (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2))
				{
					leftPressed = true;
				}
			}
			break;

		case 11:
			for (int i = 0; i < tileCount; i++)
			{
				if (((x >= tileX[i]) && (x < (tileX[i] + tileWidth))) && ((y >= tileY[i]) && (y < (tileY[i] + tileHeight))))
				{
					if ( pickNPlaceMode == 1 )
					{
						// Pick mode counts presses on tiles, and pointerReleased reads the parity.
						// Example: the first press makes moveCount 1 (odd) and its release
						// remembers the tile; the second press makes 2 (even) and its release
						// swaps.
						moveCount ++;
					}
				}
			}
			break;

		case 15:          // After the puzzle is solved and user clicks a soft key
			if ((x > 93) && x < 93 + buttonImage.getWidth()) // Right hotspot
			{
				if (y > 160 - bottomBarImage.getHeight())
				{
					rightPressed = true;
				}
			}

			if ((x > 2) && (x < (2 + buttonImage.getWidth())))  // Left hotspot
			{
				if (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2))
				{
					leftPressed = true;
				}
			}
			break;

		case 16:
			if ((x > 93) && x < 93 + buttonImage.getWidth()) // Right hotspot
			{
				if (y > 160 - bottomBarImage.getHeight())
				{
					rightPressed = true;
				}
			}

			if ((x > 2) && (x < (2 + buttonImage.getWidth())))  // Left hotspot
			{
				if (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2))
				{
					leftPressed = true;
				}
			}
			break;

		case 17:
			if ((x > 93) && x < 93 + buttonImage.getWidth()) // Right hotspot
			{
				if (y > 160 - bottomBarImage.getHeight())
				{
					rightPressed = true;
				}
			}

			if ((x > 2) && (x < (2 + buttonImage.getWidth())))                                       // Left hotspot
			{
				if (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2))
				{
					leftPressed = true;
				}
			}
			break;

		default:	// Do Nothing
		} //end switch
	} //end protected final void pointerPressed(int x, int y)

	/**
	 * Handle pointer releases.
	 * @param  x  x coordinate where pointer released.
	 * @param  y  y coordinate where pointer released.
	 */
	protected final void pointerReleased(int x, int y)
	{
		super.pointerReleased(x, y);

		//Seperate hot spots relative to the current scene
		switch (state)
		{
		case 2:
			if ((x > 93) && (x < 93 + buttonImage.getWidth()) && (y > 160 - bottomBarImage.getHeight())) // Right hotspot
			{
				rightPressed = false;
				resetGame(1);
				state = 3;
			}
			else if ((x > 45) && (x < 83) && (y > 32) && (y < 40)) // Check for the Continue Hotspot
			    {
				if ( continueAvailable )
				{
					state = 11;
				}
			}
			else if ((x > 45) && (x < 83) && (y > 48) && (y < 56)) // Check for the Start Hotspot
			    {
				resetGame(1);
				state = 3;
			}
			else if (((x > 45) && (x < 83) && (y > 64) && (y < 72)) || ((x > 45) && (x < 83) && (y > 80) && (y < 88)))
			{
				// Help and About do nothing
			}
			else if ((x > 2) && (x < (2 + buttonImage.getWidth())))                                       // Left hotspot
			{
				if (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2))
				{
					leftPressed = false;
					configHashTable = new Hashtable();
					configHashTable.put("viewMandatoryRetryLabel", "Retry");
					configHashTable.put("skipLabel", "Skip Ad");
					configHashTable.put("exitLabel", "Exit");
					configHashTable.put("cancelLabel", "Cancel");
					configHashTable.put("viewMandatory", "true");
					configHashTable.put("showAt",   "both");
					configHashTable.put("appId",    "YOUR_VSERV_APP_ID");
					configHashTable.put("adTitle",  "Advt");
					configHashTable.put("viewMandatoryExitLabel", "Exit");
					configHashTable.put("viewMandatoryMessage", "Data Connection Unavailable");
					configHashTable.put("fetchDataMessage", "Fetching Data");

					// show Vserv Ad at midlet exit.
					VservManager vservManager = new VservManager(midlet, configHashTable);
					vservManager.showAtEnd();	// Show the Ad.
				}
			}
			break;

		case 3:
			if ((x > 45) && (x < 83) && (y > 64) && (y < 72))                              // Check for the Camera Hotspot
			{
				resetGame(1);
				Display.getDisplay(midlet).setCurrent(cameraScreen);
				cameraScreen.startCamera();
				state = 12;
			}
			else if ((x > 45) && (x < 83) && (y > 80) && (y < 88))  // Check for the Gallery Hotspot
			{
				resetGame(1);
				Display.getDisplay(midlet).setCurrent(galleryScreen);
				galleryScreen.pendingImage = null;
				state = 12;
				galleryScreen.loadGallery();
			}

			if(adShown == false)
			{
				if ((x > 2) && (x < (2 + buttonImage.getWidth()))
						&& (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2)))   // Left hotspot
				{
					leftPressed = false;
					if ( continueAvailable )
					{
						menuSelection = 1;
					}
					else
					{
						menuSelection = 2;
					}
					/** Check Vserve Ad */
					configHashTable = new Hashtable();
					configHashTable.put("viewMandatoryRetryLabel", "Retry");
					configHashTable.put("skipLabel", "Skip Ad");
					configHashTable.put("exitLabel", "Exit");
					configHashTable.put("cancelLabel", "Cancel");
					configHashTable.put("viewMandatory", "true");
					configHashTable.put("showAt",   "both");
					configHashTable.put("appId",    "YOUR_VSERV_APP_ID");
					configHashTable.put("adTitle",  "Advt");
					configHashTable.put("viewMandatoryExitLabel", "Exit");
					configHashTable.put("viewMandatoryMessage", "Data Connection Unavailable");
					configHashTable.put("fetchDataMessage", "Fetching Data");

					// show Vserv Ad at midlet exit.
					VservManager vservManager = new VservManager(midlet, configHashTable);
					vservManager.showAtEnd();	// Show the Ad.
				}
				else if ((x > 93) && (x < 93 + buttonImage.getWidth()) && (y > 160 - bottomBarImage.getHeight())) // Right hotspot
				{
					rightPressed = false;
					resetGame(1);
					Display.getDisplay(midlet).setCurrent(cameraScreen);
					cameraScreen.startCamera();
					state = 12;
				}
			}
			break;

		case 8:
			if ((x > 93) && x < 93 + buttonImage.getWidth()) // Right hotspot
			{
				if (y > 160 - bottomBarImage.getHeight())
				{
					rightPressed = false;
					state = 17;
				}
			}

			if ((x > 2) && (x < (2 + buttonImage.getWidth())))  // Left hotspot
			{
				if (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2))
				{
					leftPressed = false;
					state = 3;
				}
			}
			break;

		case 10:
			if ((x > 2) && (x < (2 + buttonImage.getWidth()))
					&& (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2)))  // Left hotspot
			{
				leftPressed = false;
				state = 16;
			}
			else if ((x > 93) && (x < 93 + buttonImage.getWidth()) && (y > 160 - bottomBarImage.getHeight())) // Right hotspot
			{
				rightPressed = false;
				// Only a fresh game is shuffled; continuing keeps the tile positions.
				if ( continueAvailable == false )
				{
					shuffleTiles();
				}
				state = 11;
			}
			break;

		case 11:
			if ((x > 2) && (x < (2 + buttonImage.getWidth()))
					&& (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2)))  // Left hotspot
			{
				leftPressed = false;
				// Setting continueAvailable keeps the current layout, so returning from the
				// numbered grid in state 10 skips the shuffle.
				continueAvailable = true;
				state = 10;
			}
			else if ((x > 93) && (x < 93 + buttonImage.getWidth()) && (y > 160 - bottomBarImage.getHeight())) // Right hotspot
			{
				rightPressed = false;
				// Leaving for the menu also keeps the layout for Continue, so menuSelection always
				// ends as 1 here.
				continueAvailable = true;
				if ( continueAvailable )
				{
					menuSelection = 1;
				}
				else
				{
					menuSelection = 2;
				}
				state = 3;
			}

			for (int i = 0; i < tileCount; ++i)
			{
				if (((x >= tileX[i]) && (x < (tileX[i] + tileWidth))) && ((y >= tileY[i]) && (y < (tileY[i] + tileHeight))))
				{
					if ( pickNPlaceMode == 0 )
					{
						selectedTile = i;                            //Tile number to be replaced with empty tile

						// Only a tile exactly one tile width or height from the empty tile, in the
						// same row or column, trades places with it. Positions are exact multiples
						// of tileWidth and tileHeight from createTiles, so the equality tests are
						// exact. Tapping the empty tile itself matches no branch.
						// Check if the selected tile is right of the empty tile
						if(tileX[selectedTile] - tileWidth == tileX[emptyTile] && tileY[emptyTile] == tileY[selectedTile])
						{
							int tempX = tileX[selectedTile];                //Swap X Co-ordinate
							tileX[selectedTile] = tileX[emptyTile];
							tileX[emptyTile] = tempX;
							int tempY = tileY[selectedTile];                //Swap Y Co-ordinate
							tileY[selectedTile] = tileY[emptyTile];
							tileY[emptyTile] = tempY;
						}
						// Check if the selected tile is left of the empty tile
						else if(tileX[selectedTile] + tileWidth == tileX[emptyTile] && tileY[emptyTile] == tileY[selectedTile])
						{
							int tempX = tileX[selectedTile];                                //Swap X Co-ordinate
							tileX[selectedTile] = tileX[emptyTile];
							tileX[emptyTile] = tempX;
							int tempY = tileY[selectedTile];                                //Swap Y Co-ordinate
							tileY[selectedTile] = tileY[emptyTile];
							tileY[emptyTile] = tempY;
						}
						// Check if the selected tile is below the empty tile
						else if(tileY[selectedTile] - tileHeight == tileY[emptyTile] && tileX[emptyTile] == tileX[selectedTile])
						{
							int tempX = tileX[selectedTile];                                //Swap X Co-ordinates
							tileX[selectedTile] = tileX[emptyTile];
							tileX[emptyTile] = tempX;
							int tempY = tileY[selectedTile];                                //Swap Y Co-ordinates
							tileY[selectedTile] = tileY[emptyTile];
							tileY[emptyTile] = tempY;
						}
						// Check if the selected tile is above the empty tile
						else if(tileY[selectedTile] + tileHeight == tileY[emptyTile] && tileX[emptyTile] == tileX[selectedTile])
						{
							int tempX = tileX[selectedTile];                                 //Swap X Co-ordinates
							tileX[selectedTile] = tileX[emptyTile];
							tileX[emptyTile] = tempX;

							int tempY = tileY[selectedTile];                                 //Swap Y Co-ordinates
							tileY[selectedTile] = tileY[emptyTile];
							tileY[emptyTile] = tempY;
						}

						// The solved check runs after every tap, whether or not a tile moved.
						solvedCount = 0;

						/** Let's check if the user solved the puzzle, using the index of the solved tiles, since the puzzle will look solved
						 * with a normal solution, and this information will be used to go to the Done State
						 *
						 */
						for (int k=0; k < (columns * rows); k++)
						{
							// Swaps keep the positions a permutation of the home slots, so all
							// tileCount tiles at home means solved. In slide mode the empty tile
							// must also be home.
							if (   (tileX[k] == homeX[k])
									&& (tileY[k] == homeY[k]) )
							{
								//This tile belongs here, count it up
								solvedCount++;
							}
						}

						if (solvedCount >= (columns * rows))
						{
							//Puzzle solved
							state = 15;
						}
					}
					else //Pick N Place mode
					{
						//First Tap Press
						if ( moveCount % 2 != 0 )
						{
							// Odd count: this is the first tile of the pair.
							pendingTile = i;
						}
						//Second Tap Release
						else if (moveCount % 2 == 0)
						{
							// Even count: the remembered tile and this one trade positions.
							// Tapping the same tile twice leaves everything in place.

							int tempX = tileX[pendingTile];                                //Swap X Co-ordinate
							tileX[pendingTile] = tileX[i];
							tileX[i] = tempX;

							int tempY = tileY[pendingTile];                                //Swap Y Co-ordinate
							tileY[pendingTile] = tileY[i];
							tileY[i] = tempY;

							solvedCount = 0;                                          //Will be == to tile count once puzzle solved

							for (int k=0; k < (columns * rows); k++)
							{
								if (   (tileX[k] == homeX[k])						 //We check if current number in tile is same as solved puzzle
										&& (tileY[k] == homeY[k]) )
								{
									solvedCount++;
								}
							}

							if (solvedCount >= (columns * rows))
							{
								state = 15;
							}
						}
					}
				}
			}
			break;

		case 15:          // After the puzzle is solved and user clicks a soft key
			if ((x > 93) && x < 93 + buttonImage.getWidth()) // Right hotspot
			{
				if (y > 160 - bottomBarImage.getHeight())
				{
					rightPressed = false;
					menuSelection = 1;
					state = 3;
				}
			}

			if ((x > 2) && (x < (2 + buttonImage.getWidth())))    // Left hotspot
			{
				if (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2))
				{
					leftPressed = false;
					resetGame(pickNPlaceMode);
					state = 16;
				}
			}
			break;

		case 16:
			if ((x > 93) && (x < 93 + buttonImage.getWidth()) && (y > 160 - bottomBarImage.getHeight())) // Right hotspot
			{
				rightPressed = false;
				// The right soft key on touch starts the 2 × 2 puzzle; another size needs its own
				// hotspot or the keypad.
				emptyTile = 3;
				createTiles(2, 2, 115, 144);
				state = 10;
			}
			else if ((x > 45) && (x < (45 + 38)) && (y > 48) && (y < (48+8)))                              // Check for the Easy Hotspot
			{
				emptyTile = 3;
				createTiles(2, 2, 115, 144);
				state = 10;
			}
			else if ((x > 45) && (x < (45 + 38)) && (y > 64) && (y < (64+8)))                              // Check for the Medium Hotspot
			{
				emptyTile = 8;
				createTiles(3, 3, 115, 144);
				state = 10;
			}
			else if ((x > 45) && (x < (45 + 38)) && (y > 80) && (y < (80+8)))  // Check for the Hard Hotspot
			{
				emptyTile = 15;
				createTiles(4, 4, 115, 144);
				state = 10;
			}

			else if ((x > 2) && (x < (2 + buttonImage.getWidth())))           // Left hotspot
			{
				if (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2))
				{
					leftPressed = false;
					state = 8;
				}
			}
			break;

		case 17:
			if ((x > 45) && (x < (45 + 38)) && (y > 64) && (y < (64+8)))                              // Check for the Pick N Place Hotspot
			{
				rightPressed = false;
				pickNPlaceMode = 1;
				state = 16;
			}

			else if ((x > 2) && (x < (2 + buttonImage.getWidth()))
					&& (y > 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2)))           // Left hotspot
			{
				leftPressed = false;
				state = 8;
			}

			else if ((x > 45) && (x < (45 + 38)) && (y > 80) && (y < (80+8)))  // Check for the Slide Hotspot
			{
				rightPressed = false;
				pickNPlaceMode = 0;
				state = 16;
			}
			break;

		default:	// Do Nothing
		} //end switch
	} //end protected final void pointerReleased(int x, int y)

	/**
	 * Update method.
	 *Responsible for switching screens/states according to certain conditions like user input, completion of puzzle etc.
	 */
	public final void run()
	{

		while(true)
		{
			// The splash lasts just over 4 seconds from startLoop, measured by lastTickMillis. It
			// then leads straight to the image-source menu with Camera selected.
			if (state == 1 && System.currentTimeMillis() - lastTickMillis > 4000) //Loader screen
			    {
				menuSelection = 1;
				state = 3;
			}
			// State 18 waits until a background image has been set, then shows it in state 8.
			if ( state == 18 && backgroundImage != null)
			{
				state = 8;
			}

			try
			{
				// repaint only queues a paint, so this loop refreshes the screen about ten times a
				// second and never exits.
				Thread.sleep(100);
				//Refresh screen every 1/10 of a second
				repaint();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();//thrown if the thread is interrupted
			}
		}
	} //end public final void run()

	/**
	 *       PUZZLE CREATION
	 * Calculation of Tile Width , Height and the X,Y Co-ordinates of every tiles based
	 * on Columns and Rows passed
	 * @param  columns Number of columns in the puzzle
	 * @param  rows Number of rows in the puzzle
	 * @param  width  Width of the puzzle, always 115 pixels
	 * @param  height Height of the puzzle, always 144 pixels
	 */
	private void createTiles(int columns, int rows, int width, int height)
	{
		// Allocates fresh arrays, dropping any previous layout.
		tileCount = columns * rows;                          // Calculate the Tile Count
		this.columns = columns;                              // Store the columns passed
		this.rows = rows;                                    // Store the rows passed
		tileImages = new Image[columns * rows];                 // Declare the size of tile image array. Stores indiviusal tiles
		tileX = new int[columns * rows];                        // Declare the size of int array. X-coordinates on drawing tile
		tileY = new int[columns * rows];
		homeX = new int[columns * rows];
		homeY = new int[columns * rows];

		int startX = 0, startY = 0;                         // Store continuous co-ordinate of grid
		// Integer division drops the remainder. 3 columns give 38 × 48 tiles covering 114 × 144,
		// and 4 give 28 × 36 covering 112 × 144; the leftover pixels are never used.
		int cellWidth = width /columns;                          // Calculate width of individual tile. width = actual undivided width of puzzle
		int cellHeight = height /rows;                        // Calculate height of individual tile. height = actual undivided height of puzzle
		this.tileWidth = cellWidth;
		this.tileHeight = cellHeight;
		cursorIndex = 0;                                     // The key cursor starts on the first cell of the new grid
		// A new grid is a new game: Next from its preview shuffles it, and no pick is pending.
		continueAvailable = false;
		moveCount = 0;

		for (int i = 0; i < (columns * rows); ++i)                     // Loop for the number of tiles in puzzle
		{
			// Tiles are numbered row by row, so index i is column i % columns, row i / columns.
			// Example with 3 columns: i = 3 starts row 1 at (0, 48).
			if (i > 0 && i % columns == 0)
			{
				// Row-wise tile generation
				startX = 0;

				// Increment Y tile dimension to reach next row
				startY += cellHeight;

				tileX[i] = startX;
				tileY[i] = startY;

				// homeX and homeY never change after this; moves change only tileX and tileY.
				homeX[i] = tileX[i];
				homeY[i] = tileY[i];
			}
			else
			{
				// The first tile stays at (0, 0).
				if (i > 0)
				{
					startX += cellWidth;
				}
				tileX[i] = startX;
				tileY[i] = startY;

				homeX[i] = tileX[i];
				homeY[i] = tileY[i];
			}

			// Cuts from backgroundImage, which must already be set and at least 115 × 144.
			tileImages[i] = Image.createImage(backgroundImage, startX, startY, cellWidth, cellHeight, Sprite.TRANS_NONE);
		} //end for (int i = 0; i < (columns * rows); ++i)
	} //end private void createTiles(int columns, int rows, int width, int height)

	/**
	 * GRID DRAWING
	 * Draws the tiles at their home positions with their numbers,
	 * then the grid lines over them
	 * @param  g Graphics object
	 */
	private void drawGrid(Graphics g)
	{
		//Always draw this on a white background regardless of cam picture
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 128, 160);

		int x=0, y=0;                                               // To calculate the co-ordinates to draw grid
		int width = 115/columns; 									// Used for grid line drawing
		int height =144/columns; 									// Used for grid line drawing

		for (int i = 0; i < tileCount; i++)
		{
			g.drawImage(tileImages[i], homeX[i], homeY[i], 0);       // Draw Images on selected row/column with X,Y co-ordinates
			g.drawString(Integer.toString(i+1),homeX[i],homeY[i], 0);
		}

		g.setColor(0x000000);                                       // Black for the grid line
		for(int i=0;i<columns<<1;i++)                               // Loop for Vertical line. 2 times the no of columns
		{
			g.drawLine(x, 0, x, 144);   // two intersection points passed to draw line
			g.drawLine(0, y, 115, y);   // two intersection points passed to draw line
			x+=width;                                        // Increment by width to get next position
			y+=height;                                       // Increment by height to get next position
		}
	} //end private void drawGrid(Graphics g)

	/**
	 * TILE RANDOMIZATION
	 * Randomize tiles using the random number generator called in a loop. Various checks are made to ensure a randomed set of numbers.
	 */
	private void shuffleTiles()
	{
		// evenCount and oddCount count the even and odd values from zero; they end this method at
		// ceil(n/2) and floor(n/2).
		elapsedTimer.firstPass = true;                // A shuffled board is a new game: its first frame restarts the timer
		evenCount = 0;
		oddCount = 0;
		shuffleValues = new int[tileCount];	          // Array of integers that will be filled with random numbers
		oddValues = new int[tileCount];
		evenValues = new int[tileCount];

		/**Populate random array with numbers */
		for(int i = 0;i<tileCount;i++)                 // Loop for the number of tiles
		{
			// randomIndex returns 0..tileCount-1. reshuffleDuplicate then redraws until this value
			// differs from all earlier ones, so shuffleValues ends as a permutation of the tile
			// indices.
			shuffleValues[i] = randomIndex(0,tileCount-1);     // Fill it with random values
			if(i>0)                                     // For second pass of "for loop" checks for previously filled numbers
			{
				reshuffleDuplicate(i);                   // Function to check for duplicate in shuffleValues
			}
			// Values are split by parity. A permutation of 0..n-1 holds ceil(n/2) even values, the
			// same as the number of even indices, so each list exactly fills its slots below.
			// Example n = 9: five evens (0, 2, 4, 6, 8) for indices 0, 2, 4, 6, 8.
			if ( shuffleValues[i] % 2 == 0 )
			{
				evenValues[evenCount] = shuffleValues[i];
				evenCount ++;
			}
			else
			{
				oddValues[oddCount] = shuffleValues[i];
				oddCount ++;
			}
		}

		// Reused from here on as read cursors into evenValues and oddValues.
		evenCount = 0;
		oddCount = 0;

		/**Set the new x and y values of the images now inside the grid in random order */
		for(int i = 0;i<tileCount; i++)
		{
			// Even-indexed tiles take even home slots and odd-indexed tiles take odd ones, so no
			// tile changes slot parity here.
			if ( i % 2 == 0 ) //If even count
			{
				tileX[i] = homeX[evenValues[evenCount]];   // Fill tileX[i] with randomized homeX[]
				tileY[i] = homeY[evenValues[evenCount]];   // Fill tileY[i] with randomized homeY[]
				evenCount ++;
			}
			else //Else odd count
			{
				tileX[i] = homeX[oddValues[oddCount]];   // Fill tileX[i] with randomized homeX[]
				tileY[i] = homeY[oddValues[oddCount]];   // Fill tileY[i] with randomized homeY[]
				oddCount ++;
			}
		}

		// A slide changes both the parity of the tiles' permutation of the slots and that of the
		// empty tile's distance from its home slot, so only a deal whose two parities match can be
		// solved. Swapping tiles 0 and 1, neither of them the empty one, makes them match.
		if ( pickNPlaceMode == 0 )
		{
			int parity = columns - 1 - tileX[emptyTile] / tileWidth + rows - 1 - tileY[emptyTile] / tileHeight;
			for (int i = 0; i < tileCount; i++)
			{
				for (int j = i + 1; j < tileCount; j++)
				{
					if (tileY[i] / tileHeight * columns + tileX[i] / tileWidth > tileY[j] / tileHeight * columns + tileX[j] / tileWidth)
					{
						parity ++;
					}
				}
			}
			if ( parity % 2 != 0 )
			{
				int tempX = tileX[0];                                       //Swap X Co-ordinate
				tileX[0] = tileX[1];
				tileX[1] = tempX;
				int tempY = tileY[0];                                       //Swap Y Co-ordinate
				tileY[0] = tileY[1];
				tileY[1] = tempY;
			}
		}
	} //end private void shuffleTiles()

	/**
	 * RANDOM NUMBER CHECK
	 * Check to ensure that a duplicate value is not allowed in the randomizing array
	 * @param  valueI  The particular position in the random array which needs to be checked
	 */
	private void reshuffleDuplicate(int valueI)
	 {
		for(int i=0; i<valueI;i++)
		{
			if(shuffleValues[valueI] == shuffleValues[i])                // If duplicate number found
			{
				shuffleValues[valueI] = randomIndex(0,tileCount-1);            //  Generate random number again
				// The recursion restarts the scan from index 0 after every redraw, so a value
				// already checked cannot slip back in. Depth grows with the number of collisions,
				// which rises as the last slots are filled.
				reshuffleDuplicate(valueI);                                //  Function called once again to check that the duplicate has been removed
			}
		}
	} //end private void reshuffleDuplicate(int valueI)

	/**
	 * RANDOM NUMBER GENERATOR
	 * This method uses the random number generator to get a value in range 0 to high
	 * @param  low	Start point, always 0 (not used)
	 * @param  high	End point, always the end tile count -1
	 *  @return randomValue	The random value
	 */
	private int randomIndex(int low, int high)
	{
		int randomValue;
		randomValue = Math.abs(random.nextInt());
		if ( randomValue < 0 )
		{
			randomValue = -randomValue;
		}

		// Maps the value to 0..high; low is ignored. Example: high 8 gives a remainder modulo 9.
		// high must be at least 0, since high + 1 = 0 would divide by zero.
		randomValue %= high+1;

		return randomValue;
	} //end private int randomIndex(int low, int high)

	/**
	 * BACKGROUND RESIZING
	 * This method resizes the background cam pic to the right size
	 *  @param  cameraImage	Retrieves the actual device or taken picture image
	 */
	final void setBackground(Image cameraImage)
	{
		backgroundImage = cameraImage;
		// 115 × 144 is exactly the area createTiles cuts tiles from; a smaller image would make
		// those sub-image calls fail.
		Image img = SlidePuzzleCanvas.getScaledImage(backgroundImage, 115, 144);
		// Copies the mutable scaled buffer into an immutable image.
		backgroundImage = Image.createImage(img); //Return resized background
		// State 8 shows the scaled picture. It survives showNotify because the last painted state
		// was 12, which has no restore case.
		state = 8;
	} //end final void setBackground(Image cameraImage)

	/**
	 * IMAGE RESIZER
	 * This method is called by setBackground to resize the cam pic to the right size
	 *  @param  srcImg	Retrieves the exact image
	 *  @param  dstw	Retrieves the scaled or resized width
	 *  @param  dsth	Retrieves the scaled or resized height
	 *  @return dstImg	The image that is passed on back to the setBackground function
	 */
	private static Image getScaledImage(Image srcImg, int dstw, int dsth)
	{
		int srcw = srcImg.getWidth();
		int srch = srcImg.getHeight();

		Image dstImg = Image.createImage(dstw, dsth);
		Graphics g = dstImg.getGraphics();

		// This makes one clipped drawImage per destination pixel, which is 115 × 144 = 16560 draws
		// for the puzzle size.
		for ( int y=0 ; y<dsth ; y++ )
		{
			for ( int x=0 ; x<dstw ; x++ )
			{
				g.setClip(x,y,1,1);
				// Nearest-neighbour step. The clip admits only pixel (x, y), and the source is
				// shifted so that its pixel x * srcw / dstw lands there. Example: srcw 230, dstw
				// 115, x 10 picks source pixel 20, so dx = 10 - 20 = -10.
				int dx = x - (x * srcw/dstw);
				int dy = y - (y * srch/dsth);
				g.drawImage(srcImg, dx, dy, Graphics.LEFT|Graphics.TOP);
			} //end for ( int x=0 ; x<dstw ; x++ )
		} //end for ( int y=0 ; y<dsth ; y++ )
		return dstImg;
	} //end private static Image getScaledImage(Image srcImg, int dstw, int dsth)

	/**
	 * Draw the bottom bar at the bottom of the screen
	 *
	 * @param  g Graphics object
	 */
	private void drawBottomBar(Graphics g)
	{
		g.drawImage(bottomBarImage, 0, 160 - bottomBarImage.getHeight(), 0);

	} //end private void drawBottomBar(Graphics g)

	/**
	 * Draw Left Soft Key
	 *
	 * @param  g Graphics object
	 */
	private void drawLeftSoftKey(Graphics g, String leftSoftKey)
	{
		// leftPressed is set on press and cleared on release, and it picks which button image is
		// drawn; buttonImage with white text shows while the key is held.
		if (leftPressed == true)
		{
			g.drawImage(buttonImage, 2, 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2), 0);
			g.setColor(0xFFFFFF);
			g.drawString(leftSoftKey, 2 + ((buttonImage.getWidth() - Font.getDefaultFont().stringWidth(leftSoftKey)) / 2), 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) + ((buttonImage.getHeight() - Font.getDefaultFont().getHeight()) / 2), 0);
		}
		else
		{
			g.drawImage(buttonPressImage, 2, 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2), 0);
			g.setColor(0x000000);
			g.drawString(leftSoftKey, 2 + ((buttonImage.getWidth() - Font.getDefaultFont().stringWidth(leftSoftKey)) / 2), 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) + ((buttonImage.getHeight() - Font.getDefaultFont().getHeight()) / 2), 0);
		}
	} //end private void drawLeftSoftKey(Graphics g, String leftSoftKey)

	/**
	 * Draw Right Soft Key
	 *
	 * @param  g Graphics object
	 */
	private void drawRightSoftKey(Graphics g, String rightSoftKey)
	{
		if (rightPressed == true)
		{
			// (softKeyX << 7) / 100 is softKeyX percent of the 128-pixel width: 73 × 128 / 100 =
			// 93. That is the same x the right-hotspot tests use in pointerPressed and
			// pointerReleased, so both must change together.
			g.drawImage(buttonImage, ((softKeyX << 7)/100), 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2), 0);
			g.setColor(0xFFFFFF);
			g.drawString(rightSoftKey, ((softKeyX << 7)/100) + ((buttonImage.getWidth() - Font.getDefaultFont().stringWidth(rightSoftKey)) / 2), 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) + ((buttonImage.getHeight() - Font.getDefaultFont().getHeight()) / 2), 0);
		}
		else
		{
			g.drawImage(buttonPressImage, ((softKeyX << 7)/100), 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2), 0);
			g.setColor(0x000000);
			g.drawString(rightSoftKey, ((softKeyX << 7)/100) + ((buttonImage.getWidth() - Font.getDefaultFont().stringWidth(rightSoftKey)) / 2), 160 - bottomBarImage.getHeight() + ((bottomBarImage.getHeight() - buttonImage.getHeight()) / 2) + ((buttonImage.getHeight() - Font.getDefaultFont().getHeight()) / 2), 0);
		}
	} //end private void drawRightSoftKey(Graphics g, String rightSoftKey)

	/**
	 * init values
	 * Necessary code needed to clear previous settings if going to a new puzzle size so there are no NPE
	 * @param  mode  Puzzle mode (not used)
	 */
	 private void resetGame(int mode)
	 {
		 // Clearing continueAvailable makes the next start shuffle again. The mode argument is
		 // ignored and pickNPlaceMode is kept.
		 continueAvailable = false;
		 menuSelection = 1;
		 solvedCount = 0;
		 // Zeroed here because shuffleTiles requires both counters to be 0.
		 evenCount = 0;
		 oddCount = 0;
		 moveCount = 0;
		 pendingTile = 0;
		 selectedTile = -1;
		 // Matches the last index of the 2 × 2 grid.
		 emptyTile = 3; //needed to show empty cell
		 // Callers set the next state right after this. With columns at 0, states 10 and 11 must
		 // not be painted before createTiles runs, since their grid code divides by columns.
		 state = 0;  	   // Dummy State
		 tileCount   = 0;
		 columns  	 = 0;
		 rows        = 0;
	 } //end private void resetGame(int mode)

	 /**
	  * Draw Timer Update
	  * Updates the timer to paint to the screen menus
	  */
	 private void drawTimer(Graphics g)
	 {
		 String seconds = null;
		 String minutes = null;
		 if (elapsedTimer!=null)
		 {
			 g.setColor(0x000000);
			 // Pads to two digits, so 7 becomes 07.
			 if (elapsedTimer.elapsedSeconds <= 9)
			 {
				 seconds = ("0" + elapsedTimer.elapsedSeconds);
			 }
			 else
			 {
				 seconds = ("" + elapsedTimer.elapsedSeconds);                       //Convert Numeric to string
			 }
			 if (elapsedTimer.elapsedMinutes <= 9)
			 {
				 //Prefix less than 10 value always with 0
				 minutes = ("0" + elapsedTimer.elapsedMinutes);
			 }
			 else
			 {
				 minutes = ("" + elapsedTimer.elapsedMinutes);                            //Convert Numeric to string
			 }
			 g.setColor(0x000000);
			 // Centred in the bottom bar. For a 20-pixel bar and a 12-pixel font, y = (140 + 148)
			 // / 2 = 144.
			 g.drawString(minutes + ":" + seconds, (128 - Font.getDefaultFont().stringWidth(minutes + ":" + seconds))/2, (160 - bottomBarImage.getHeight() + 160 - Font.getDefaultFont().getHeight())/2, 0);
		 }
	 }

	 protected final void hideNotify()
	 {
		 super.hideNotify();
	 }

	 protected final void showNotify()
	 {
		 super.showNotify();

		 // Restores the screen recorded by the last paint when the canvas becomes current again.
		 // States 0, 3, 12 and 18 have no case, so a state set while another screen was shown,
		 // such as 8 from setBackground, is kept.
		 switch (lastState)
		 {
		 case 1:
			 state = 1;
			 break;

		 case 2:
			 state = 2;
			 break;

		 case 8:
			 state = 8;
			 break;

		 case 10:
			 state = 10;
			 break;

		 case 11:
			 state = 11;
			 break;

		 case 15:
			 state = 15;
			 break;

		 case 16:
			 state = 16;
			 break;

		 case 17:
			 state = 17;
			 break;
		 }
	 }
}
