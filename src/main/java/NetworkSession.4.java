import java.util.Calendar;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public class NetworkSession extends GameCanvas implements Runnable ,CommandListener,Constants
{

	boolean running = false;
	public static final int ANCHOR_TOP_LEFT = 4;
	Graphics graphics;
	int menuX = 80;
	int frameDelay = 50;

	Image backBuffer;

	int selectedIndex = -1;
	Player player;

	int userId = 0;
	int tickCount = 0;

	String statusText = "";
	boolean active = true;

	protected int backTarget;
    protected int confirmTarget;
    protected int cursorX2;
    protected int altMenuId;
    protected int altMenuSub;
    protected int continueTarget;
    protected int continueSubTarget;
    protected int stateSkipHint;
    protected int endMenuRow;
    protected int cancelTarget;
    protected int state7;
    protected int state29;
    protected int state28;
    protected int cursorY;
    protected int currentState;
    protected int pendingState;
    protected int nextState;
    protected boolean showPrompt;
	public int previousMode;
    public int currentState2;
    public int nextScreen;

    public int gameMode;
    public static final int KEY_CANCEL = 27;


	private static int pendingDelay;
	private static int subMenuIndex;
	public static final int MODE_HIGH_SCORE = 8;
	public static final int MODE_OPTIONS = 9;
	public static final int MODE_HELP = 11;
	/**
	 * Font.getFont(0, 0, 8) is FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL.
	 */
	public static final Font smallFont = Font.getFont(0, 0, 8);


	Image cursorImage;
	Image copyrightImage;

	public Midlet midlet;
	public boolean destroyed;
	int barWidth;

	String message;
	int frame;
	public String[][] pageTexts;
	public static int[] pageLengths = new int[8];
	private static int lineCount;
	private static int[] pageCounts = new int[8];
	int exitScreen;
	int exitSub;
	int menuRightX;
	int startX;
	int okX;
	int backX;
    private int savedMode;
	private static long lastTickMillis;
	private static long lastInputMillis;
	public int currentAction;
	public int eventHead;
	public int eventTail;
	public int[] actionQueue;
	public boolean[] actionIsMethod;
	boolean exitFlag;
	private int idleCounter;
	private int animFrame;
    private int blinkPhase;
    private int lastDirection;
    private int cursorDirty;
    private Image barImage;
    private int actionCode;
	private int offsetY;
    int enemyCount;
    boolean connecting;
    int orderState;
    PostWorker gameThread2;



	public String getDateString()
	{
		Calendar calendar = Calendar.getInstance();


		// Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH counts from 0, so
		// index 2 becomes "03". The result has the form yyyyMMdd.
		String year = zeroPad(calendar.get(1), 4);
		String yearMonth = year + zeroPad(calendar.get(2) + 1, 2);


		String date = yearMonth + zeroPad(calendar.get(5), 2);
		return date;
	}

	public String zeroPad(int value, int width)
	{
		// Values wider than width come back unchanged: 12345 at width 4 stays "12345".
		String str = value + "";


		for (int length = str.length(); length < width; ++length)
		{
			str = 0 + str;
		}


		return str;
	}

	public void startGame()
	{
		connecting = true;
		orderState = 0;
		// exitFlag makes paint show the auth screen while the worker runs.
		exitFlag = true;

		gameThread2 = null;
		gameThread2 = new PostWorker(this, this);
		gameThread2.start();

		nextScreen = 25;

		setMode(2, gameMode);


	}

	public void initialize()
	{

		loadResources();

	}



	public void loadResources()
	{
		loadGame();

		TextRenderer.setSpacing(3);

		barImage = loadImage("stone", -1, 0, ".png", 0, barImage);


		initScreenLayout();
		// Mode 3 has no case in setMode, so no soft-key states are set here, and running this
		// before initStateIds leaves none unset.
		setMode(3, gameMode);
		initStateIds();
		splitPageTexts();
		initEffects();


		initShots();
		initEnemies();
		resetCooldowns();


	}



	//退出游戏

	public void exitGame()
	{
		saveGame();

		midlet.notifyDestroyed();
	}

	public void setPendingDelay(int delay)
	{
		pendingDelay = delay;
	}

	public void clearPendingDelay()
	{
		pendingDelay = -1;
	}

	//分页文字,根据指定大小将文件中的文字拆成连续文字

	private void splitPageTexts()
	{
		lineCount = 19;

		for (int i = 0; i < 8; i++)
		{
			// Texts 20 to 27 are wrapped to 190 pixels, one entry for each of the 8 slots.
			pageTexts[i] = splitTextToLines(texts[20 + i], 190);
			pageLengths[i] = pageTexts[i].length;
			// Pages hold 19 lines, rounded up. For example, 40 lines give 40 / 19 = 2 with
			// remainder 2, so 3 pages.
			pageCounts[i] = pageLengths[i] / lineCount;

			if (pageLengths[i] % lineCount > 0)
			{
				pageCounts[i]++;
			}
		}
	}

	public static String[] splitTextToLines(String text, int width)
	{
		// Holds a start and an end byte offset for each line, so at most 1000 lines fit.
		int[] s = new int[2000];


		byte[] bytes = text.getBytes();
		int byteLength = bytes.length;
		int pos = 0;
		int startIndex = 0;
		int lineCount = 0;
		byte byteValue;


		// Lines are cut from the bytes of the platform default encoding. A byte below 128 counts
		// as one character, and any other byte starts a two-byte one. An empty text skips the loop
		// and yields an empty array.
		while (0 < byteLength && (byteValue = bytes[pos]) != 0)
		{
			// Calculate character length in bytes
			// Chinese characters usually have a byte value >= 0x80 (or < 0 in signed form)
			// We can assume byte < 128 is 1-byte char, else 2-byte char
			int chunkLength = 1;
			if (byteValue >= 0 && byteValue < 128)
			{
				chunkLength = 1;
			}
			else
			{
				chunkLength = 2;
			}

			// The candidate line runs from startIndex through the current character. It is
			// measured in the same font as smallFont, so wrapping matches text drawn in that font.
			String sub = new String(bytes, startIndex, (pos + chunkLength) - startIndex);

			// '&', a line wider than the limit or the last character ends the current line
			if (byteValue != 0 && byteValue != 38 && Font.getFont(0, 0, 8).stringWidth(sub) <= width && pos + chunkLength < byteLength)
			{
				// Continue filling current line
				pos += chunkLength;
				continue;
			}

			// Wrap line
			s[(lineCount << 1) + 0] = startIndex;
			s[(lineCount << 1) + 1] = pos;
			lineCount++;

			startIndex = pos;

			if (byteValue == 0 || pos + chunkLength >= byteLength)
			{
				break;
			}

			// Skip the '&' that caused the break
			if (byteValue == 38)
			{
				// The '&' itself is not shown at the start of the next line.
				startIndex++;
			}

			// Skip double '&'
			if (bytes[startIndex] == 38)
			{
				startIndex++;
			}

			// Restart from new start index
			pos = startIndex;
		}
		String[] lines = new String[lineCount];

		for (int lineIndex = 0; lineIndex < lineCount; lineIndex++)
		{
			int start = s[(lineIndex << 1) + 0];
			int end = s[(lineIndex << 1) + 1];
			int len = end - start;

			lines[lineIndex] = new String(bytes, start, len);
		}


		return lines;
	}

	public void initStateIds()
	{
		cursorY = stateId(-1);
		backTarget = stateId(16);
		confirmTarget = stateId(15);
		cursorX2 = stateId(17);
		altMenuId = stateId(18);
		altMenuSub = stateId(19);
		continueTarget = stateId(31);
		continueSubTarget = stateId(32);
		stateSkipHint = stateId(33);
		endMenuRow = stateId(34);
		cancelTarget = stateId(8);
		state7 = stateId(7);
		state29 = stateId(29);
		state28 = stateId(28);
	}

	public int stateId(int id)
	{
		return id;
	}

	private void setStates(int current, int next)
	{
		// The outgoing soft-key states are kept in exitScreen and exitSub before being replaced.
		// pendingState is cleared on every switch.
		exitScreen = currentState;
		exitSub = nextState;
		currentState = current;
		pendingState = -1;
		nextState = next;
	}

	private void drawSoftKeys(Graphics graphics)
	{


		setClipRect(graphics, 0, 0, 176, 220);
		graphics.setColor(0);

		menuRightX = 139;
		startX = 5;
		okX = 5;
		backX = 139;


		// currentState and nextState each pick at most one label on the row at y 200: x 5 is the
		// left corner and x 139 the right.
		if (currentState == continueTarget)
		{
			drawOutlinedText(graphics, "\u83dc\u5355", menuRightX, 200, 0, 0, 16777215); // 'Menu'
		}
		else if (currentState == backTarget)
		{
			drawOutlinedText(graphics, "\u9009\u62e9", okX, 200, 0, 0, 16777215); // 'Select'
		}
		else if (currentState == cursorX2)
		{
			drawOutlinedText(graphics, "\u786e\u5b9a", okX, 200, 0, 0, 16777215); // 'OK'
		}
		else if (currentState == confirmTarget)
		{
			drawOutlinedText(graphics, "\u8fd4\u56de", backX, 200, 0, 0, 16777215); // 'Back'
		}
		else if (currentState == continueSubTarget)
		{
			drawOutlinedText(graphics, "\u5f00\u59cb", startX, 200, 0, 0, 16777215); // 'Start'

		}

		if (nextState == continueTarget)
		{
			drawOutlinedText(graphics, "\u83dc\u5355", menuRightX, 200, 0, 0, 16777215);
		}
		else if (nextState == backTarget)
		{
			drawOutlinedText(graphics, "\u9009\u62e9", okX, 200, 0, 0, 16777215);
		}
		else if (nextState == cursorX2)
		{
			drawOutlinedText(graphics, "\u786e\u5b9a", okX, 200, 0, 0, 16777215);
		}
		else if (nextState == confirmTarget)
		{
			drawOutlinedText(graphics, "\u8fd4\u56de", backX, 200, 0, 0, 16777215);
		}
		else if (nextState == endMenuRow)
		{
			drawOutlinedText(graphics, "\u8df3\u8fc7", backX, 200, 0, 0, 16777215); // 'Skip'
		}
		else if (nextState == continueSubTarget)
		{
			drawOutlinedText(graphics, "\u5f00\u59cb", startX, 200, 0, 0, 16777215); // 'Start'
		}
	}



	public void fillBackground(Graphics g, int color)
	{
		setDrawColor(g, color);
		g.fillRect(0, 0, 176, 280);
	}

	public Image loadImage(String resourceName, int suffixId, int prefixLen, String suffix, int extrysuffix, Image fallback)
	{
		String path;


		if (prefixLen <= 0)
		{
			// Case 1: resourceName.png (e.g., "background.png")
			path = "/" + resourceName + ".png";
		}
		else
		{
			// Case 2: resourceName + suffixId + ".png" (e.g., "frame1.png" if suffixId=1)
			// The 'suffix' parameter is not used; ".png" is always appended
			path = "/" + resourceName + suffixId + ".png";
		}

		// Only prefixLen and suffixId shape the path, and fallback is never returned. For example,
		// ("stone", -1, 0, ...) loads "/stone.png".
		Image img = loadImage2(path);

		return img;
	}



	public Image processImage(Image image)
	{
		return null;

	}

	public Image[] selectImages(Image[] images, int index)
	{
		return images;
	}

	public void drawImageAt(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY)
	{
		// Clips to the destination box and shifts the image so the source point (srcX, srcY) lands
		// at (destX, destY). For example, srcX 32 at destX 10 draws the image at x -22. The clip
		// is reset to 176 x 220 afterwards.
		setClipRect(g, destX, destY, width, height);

		drawImage(g, image, destX - srcX, destY - srcY, 4);

		setClipRect(g, 0, 0, 176, 220);
	}

	public void drawImageClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY)
	{
		setClipRect(g, destX, destY, width, height);

		drawImageAnchored(g, image, destX - srcX, destY - srcY, 4);

		setClipRect(g, 0, 0, 176, 220);
	}

	public void drawRegionImage(Graphics g, int transform, Image image, int srcX, int srcY, int width, int height, int destX, int destY)
	{
		// Anchor 4 | 0x10 is Graphics.LEFT | Graphics.TOP.
		g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, 4 | 0x10);
	}

	public void drawImageCentered(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY)
	{
		setClipRect(g, destX, destY, width, height);

		drawImageTinted(g, image, destX - srcX, destY - srcY, 4);

		setClipRect(g, 0, 0, 176, 220);
	}

	public void drawImageFullScreen(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY)
	{
		setClipRect(g, destX, destY, width, height);

		drawImage(g, image, destX - srcX, destY - srcY, 4);

		// Unlike the other helpers, this restores a 240 x 320 clip.
		setClipRect(g, 0, 0, 240, 320);
	}

	public void fillRectColor(Graphics g, int x, int y, int w, int h, int color)
	{
		setDrawColor(g, color);
		g.fillRect(x, y, w, h);
	}

	public int rgb(int r, int g, int b)
	{
		// Components are added, not OR-ed, so each must be 0 to 255 or it carries into the next.
		// rgb(255, 255, 0) = 16776960, the yellow used for highlights.
		return (r << 16) + (g << 8) + b;
	}


	public void setMode(int mode, int type)
	{
		// Store previous mode before switching
		previousMode = currentState2;

		// Apply new mode and reset the frame counter
		currentState2 = mode;
		gameMode = type;
		animFrame = 0;

		switch (currentState2)
		{
			case 2:
			case 4:
			{
				showPrompt = false;

				setStates(cursorY, cursorY);
				break;
			}




			case 0:
			case 18:
				showPrompt = false;


				setStates(cursorY, cursorY);
				break;


			case 25:
				showPrompt = false;

				setStates(cursorY, cursorY);
				break;

			case 31:

				// Full version purchase prompt
				showPrompt = true;
				setMessageLines(new String[]
				{
						"尝试游戏了么？",
						"购买完整版的话",
						"整个第10章的情景和各种控制",
						"魔法塔、灾害塔、流星等",
						"让我们展开战略性的战斗吧",
						"","转向购买完整版的页面吗？",
				});

				setStates(altMenuId, altMenuSub);
				break;


			case 29:
			case 30:
				showPrompt = true;

				setStates(altMenuId, altMenuSub);
				break;


			case 5:
				showPrompt = true;

				setStates(backTarget, cursorY);
				break;


			case 6:
				showPrompt = true;

				setStates(cursorY, confirmTarget);

				break;


			case 7:
				showPrompt = true;

				setStates(cursorY, confirmTarget);
				break;
			case 8:
				showPrompt = true;

				setStates(stateSkipHint, confirmTarget);
				break;

			case 9:
				showPrompt = true;

				setStates(state7, confirmTarget);
				break;

			case 24:
				showPrompt = true;

				setStates(altMenuId, altMenuSub);
				break;
			case 10:
				subMenuIndex = 1;
				showPrompt = true;

				setStates(backTarget, confirmTarget);

				break;


			case 11:
			case 12:
				showPrompt = true;

				setStates(backTarget, confirmTarget);
				break;
			case 13:
				showPrompt = true;

				setStates(backTarget, cancelTarget);
				break;


			case 15:

			case 26:

			case 28:
				showPrompt = true;

				setStates(cursorX2, cursorY);
				break;
			case 14:
			case 17:
				// Screen with "skip" option on right
				offsetY = 0;
				showPrompt = true;

				setStates(cursorY, endMenuRow);
				break;

			case 100:
				setPendingDelay(100);
				// Returns before resetEnemies and before savedMode is scheduled, so the 100 ms
				// delay stays.
				return;
			case 16:
			{
				showPrompt = true;

				if (gameMode == 1)
				{
					setStates(continueTarget, continueSubTarget);
				}
				else
				{
					setStates(continueTarget, cursorY);
				}
				break;
			}

			default:
				// No explicit soft key mapping for this mode
				break;
		}

		animFrame = 0;

		if (currentState2 == 2)
		{
			resetEnemies(0);
		}



		// Schedule the next tick
		setPendingDelay(savedMode);

	}

	private void drawHighlightText(Graphics graphics, String message, int x, int y, int id)
	{
		setDrawColor(graphics, 16776960); // 0xFFFF00 (Yellow)

		TextRenderer.drawAligned(graphics, message.trim(), x, y, id);
	}

	private int scaleByThreeQuarters(int value)
	{
		return value * 3 >> 2; // three quarters, rounded down
	}

	private static int approxDistance(int x0, int y0, int x1, int y1)
	{
		int dx = Math.abs(x0 - x1);
		int dy = Math.abs(y0 - y1);
		int d = Math.min(dx, dy);
		// Octagonal estimate of the straight-line distance. dx 3, dy 4 gives 7 - 1 - 0 + 0 = 6
		// against a true 5. dx = dy = 16 gives 32 - 8 - 4 + 1 = 21 against about 22.6.
		return (dx + dy) - (d >> 1) - (d >> 2) + (d >> 4);
	}

	private static final int sin(int angle)
	{

		// 1. 角度归一化 (Normalize to 0-359)
		while (angle < 0)
		{
			angle += 360;
		}


		int normalizedAngle = angle % 360;

		// 2. 象限判断与查表 (Quadrant check & LUT)

		// Quadrant 1 (0 ~ 90): 直接查表
		if (normalizedAngle <= 90)
		{
			// sinTable needs 91 entries, 0 to 90 inclusive; the result uses the table's scale.
			return sinTable[normalizedAngle];
		}

		// Quadrant 2 (91 ~ 180): sin(180 - x) = sin(x)
		else if (normalizedAngle <= 180)
		{
			return sinTable[180 - normalizedAngle];
		}

		// Quadrant 3 (181 ~ 270): sin(x) = -sin(x - 180)
		else if (normalizedAngle <= 270)
		{
			return -sinTable[normalizedAngle - 180];
		}

		// Quadrant 4 (271 ~ 359): sin(360 - x) = -sin(x)
		else
		{return -sinTable[360 - normalizedAngle];
		}
	}

	private static final int cos(int angle)
	{
		// 三角函数公式：cos(x) = sin(x + 90)
		return sin(angle + 90);
	}

	private static final int lookupTable(int key)
	{
		if (key < 0)
		{
			// Mirror: 180 - table[abs(key)]
			return 180 - angleTable[key * -1];
		}

		// Key >= 0 means direct lookup
		return angleTable[key];

	}



	public void updateLogic()
	{

		// Process all queued actions

		while (eventTail != eventHead)
		{
			// eventTail is advanced before the flag lookup, hence the index eventTail - 1. The
			// queue is empty when head equals tail, and the tail wraps at 20, the size set in
			// resetQueue.
			currentAction = actionQueue[eventTail++];

			if (actionIsMethod[eventTail - 1])
			{
				invokeMethodAction(currentAction);

			}
			else
			{
				dispatchAction(currentAction);

			}

			// Wrap around if we reached end of the action ring buffer
			if (eventTail >= 20)
			{
				eventTail = 0;
			}
		}

		// State machine update based on current mode

		switch(currentState2)
		{

			case 2:
				updateSplash();
				break;

			case 17:
				checkEndingTrigger();
				break;

			case 13:
				updateMapEditor();

				break;


			case 3:
				updateMain();


				break;

			case 4:
				updateHelp();
				break;

			case 5:
				updateStatus();
				break;



			case 6:


				updatePageSelect();
				break;

			case 7:
				updateCompanyInfo();
				break;

			case 8:
				updateHighScore();
				break;

			case 10:
				updateMainMenu();
				break;

			case 11:
				updateSubMenu();
				break;

			case 12:
				updateScreen();
				break;

			case 15:

				updateChapterTitle();
				break;
			case 14:

				updateGame();

				break;

			case 16:
				updatePlaying();
				break;

			case 100:
				// The startup screen polls every 50 ms and moves to mode 3 once idleCounter
				// exceeds 60. It returns early, so savedMode is not used as the delay here.
				if (idleCounter > 60)
				{
					animFrame = 0;
					setMode(3, gameMode);
				}
				setPendingDelay(50);
				drawCurrentMode(graphics);

				animFrame = (animFrame + 1) % 100000000;

				if ((blinkPhase > 0) && ((animFrame & 0x2) == 0))
				{
					blinkPhase = blinkPhase + 1 & 0x4;
				}
				if (blinkPhase == 4)
				{
					blinkPhase = 0;
				}
				return;

			default:
				break;

		}

		// Draw and advance animation
		drawCurrentMode(graphics);

		// The modulo keeps the counter below 100000000, so it never overflows into negative
		// values.
		animFrame = (animFrame + 1) % 100000000;

		if ((blinkPhase > 0) && ((animFrame & 0x2) == 0))
		{
			// Parsed as (blinkPhase + 1) & 4. A phase of 3 becomes 4 and is cleared to 0 below,
			// while a phase of 1 or 2 drops straight to 0. This is checked only on frames where
			// bit 1 of animFrame is clear.
			blinkPhase = blinkPhase + 1 & 0x4;
		}
		if (blinkPhase == 4)
		{
			blinkPhase = 0;
		}


		setPendingDelay(savedMode);
	}


	// Method from Runnable interface
	public void run()
	{

		destroyed = false;

		pendingDelay = -1; // No pending delay


		loadUserId();

		// Initialize game resources/state once
		initialize();

		// Record initial timestamp for delay timing
		lastTickMillis = System.currentTimeMillis();

		// Main game loop

		while (true)
		{
			// Only process ticks while not stopped and a delay is pending
			if (!destroyed && pendingDelay >= 0)
			{
				// Get current time and elapsed time since last tick

				long nowMillis = System.currentTimeMillis();

				// Watchdog: connection timeout
				if (connecting && lastInputMillis != 0 && nowMillis - lastInputMillis > 10000)
				{
					gameThread2.closeConnections();
					showMessage(null, false, null, 28);
				}

				// If enough time has passed, perform update tick
				if (pendingDelay <= nowMillis - lastTickMillis)
				{
					pendingDelay = -1; // Clear delay
					lastTickMillis = System.currentTimeMillis();
					updateLogic();

				}
			}

			// Pause thread to avoid busy-waiting
			try
			{
				// The loop never exits; destroyed only stops ticks from running.
				Thread.sleep(100);
			}
			catch (Exception ignored)
			{

			}
		}
	}

	public void sleep(int ms)
	{

		try
		{
			// Zero or negative waits return at once.
			if (ms > 0)
			{
				Thread.sleep(ms);
			}
		}
		catch (Exception e)
		{

		}
	}

	private void resetQueue()
	{
		eventHead = 0;
		eventTail = 0;
		actionQueue = null;
		actionIsMethod = null;

		// Allocate new action queue
		actionQueue = new int[20];

		actionIsMethod = new boolean[20];

	}

	public void showNotify()
	{
		// Reset all input-related state when canvas/screen becomes visible

		resetInput();

	}

	public void hideNotify()
	{

		pauseGame();
	}

	public void pauseGame()
	{
		stopSound();

		if (currentState2 == 16)
		{
			// Sets the mode directly rather than through setMode, so previousMode and animFrame
			// keep their values. Only the playing mode 16 turns into the pause screen 19.
			currentState2 = 19;
			setStates(cursorY, confirmTarget);
		}
	}

	public void drawPauseScreen(Graphics g)
	{
		// Full black background
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);

		// White text
		g.setColor(255, 255, 255);
		g.setFont(smallFont);
		// Centered on (88, 110), the middle of the 176 x 220 screen.
		g.drawString("暂停", 88, 110, Graphics.HCENTER | Graphics.BOTTOM);
	}

	public void resetInput()
	{
		lastDirection = 0;


		// Reset cursor dirty flag

		cursorDirty = 0;
	}


	public void paint(Graphics g)
	{
		// While exitFlag is set, paint shows only the auth screen. Otherwise it handles only modes
		// 27, 28 and 32; every other mode is drawn by drawCurrentMode on the game thread.
		if (exitFlag)
		{
			drawAuthScreen();

		}
		else
		{
			if (currentState2 == 27 || currentState2 == 28)
			{
				onShowScreen();
				return;
			}



			if (currentState2 == 32)
			{

				drawLines();

			}
		}
	}

	public void drawCurrentMode(Graphics g)
	{
		switch (currentState2)
		{


			case 2:

				drawSplashScreen(g);
				break;

			case 19:

				drawPauseScreen(g);

				break;

			case 28:

			case 29:

			case 30:

				drawError(g);
				break;

			case 31: // Purchase prompt screen
				drawPurchasePrompt(g);
				break;

			case 3:
				drawMainScreen(g);
				break;

			case 4:
				drawHelp(g);
				break;

			case 5:
				paintStatus(g);
				break;

			case 8:
				drawHighScore(g);
				break;

			case 7:
				drawCompanyInfo(g);
				break;
			case 6:
				paintPageSelect(g);
				break;
			case 9:
				drawScoreScreen(g);
				break;
			case 10:
				paintMainMenu(g);
				break;
			case 11:
				paintSubMenu(g);
				break;
			case 12:
				renderScreen(g);
				break;
			case 13:
				paintMapEditor(g);
				break;
			case 14:
				paintStory(g);
				break;

			case 15:
				paintChapterTitle(g);
				break;
			case 16:
				renderGame(g);
				break;

			case 17:
				paintVictory(g);
				break;

			case 24:

				drawScoreSend(g);
				break;

			case 25:

				drawConnecting(g);
				break;

			case 26:

				drawNotice(g);
				break;

			case 100:

				drawStartupScreen(g);
				break;

			default:
				break;


		}

		// Draw soft keys

		if (currentState2 != 2)
		{
			drawSoftKeys(g);

		}

		// Flush double-buffered graphics to screen
		flushGraphics();
	}

	public void drawDebugInfo(String text, Graphics g)
	{
		Runtime runtime;

		runtime = Runtime.getRuntime();

		// Calculate memory usage
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		long usedMemory = totalMemory - freeMemory;


		g.setColor(0, 0, 0);

		g.fillRect(0, 0, 176, 50);


		g.setColor(255, 255, 255);

		g.drawString("total: " + (totalMemory / 1024) + "kb  use: " + (usedMemory / 1024) + "kb  free: " + (freeMemory / 1024) + "kb", 0, 10, 20);


		g.drawString("trace: " + message, 10, 30, Graphics.TOP | Graphics.LEFT);

		g.drawString("user: " + userId, 140, 30, Graphics.TOP | Graphics.LEFT);
	}

	public void drawFullBackground(Graphics g, int color)
	{
		fillRectColor(g, 0, 0, 176, 220, color);
	}

	protected boolean isInRect(int x, int y, int left, int top, int width, int height)
	{
		boolean isInside = true;


		// Edges count as outside: a point exactly on left, top, left + width or top + height
		// returns false.
		if ((x <= left) || (x >= left + width) || (y <= top) || (y >= top + height))
		{
			isInside = false;
		}

		return isInside;
	}

	private boolean isInLeftButton(int x, int y)
	{
		boolean inside = true;


		// The soft-key hit boxes span y 290 to 320 and are 100 pixels wide.
		if (!isInRect(x, y, 0, 290, 100, 30))
		{
			inside = false;
		}

		return inside;
	}

	private boolean isRightSoftKey(int x, int y)
	{
		boolean inside = true;


		if (!isInRect(x, y, 140, 290, 100, 30))
		{
			inside = false;
		}

		return inside;
	}

	private boolean isRightSoftKeyHit(int x, int y)
	{
		boolean inside = true;


		if (!isInRect(x, y, 140, 290, 100, 30))
		{
			inside = false;
		}

		return inside;
	}

	private boolean isLeftSoftKeyHit(int x, int y)
	{
		boolean inside = true;


		if (!isInRect(x, y, 0, 290, 100, 30))
		{
			inside = false;
		}

		return inside;
	}

	public void pointerPressed(int x, int y)
	{
		handlePointerPress(x, y);
	}

}
