import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Game canvas that routes keys by currentState2, draws the title, splash, loading and sound-prompt
 * screens, and swaps image sets between screens. Coordinates assume a 176x220 screen, so x = 88 is
 * the horizontal centre.
 */
public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants{
    boolean running = false;
	public static final int ANCHOR_TOP_LEFT = 4;
    public static final int ANCHOR_HCENTER = 1;
	public static int sequence;

    Graphics graphics;

    int menuX = 80;
    int frameDelay = 50;
    Image offscreenImage;
    Player player;
    String statusText = "";
    boolean active = true;
    int timeLimit      = 300;

    protected int backTarget;
    protected int confirmTarget;
    protected int cursorX2;
    protected int cursorY;
    public int previousMode;
    public int currentState2;
    public int nextScreen;
    public int gameMode;
    static int frameCounter;
    public static final int KEY_SELECT = 1;
    private int maxEnergy     = 0;

    /**
     * Main menu row, kept in 0..6 by the wrap-around arithmetic in handleMainKey.
     */
    private static int menuIndex;
    private static int subMenuIndex;
    private static int dialogState;
    private static Image aboutImage;
	private static Image splashLogo;
    private static Image splashMove;
    private static Image splashBox;
    public static final int MODE_HELP = 11;
    Image cursorImage;
    Image copyrightImage;
    public Midlet midlet;

    String message;
    public static final int GAUGE_MAX = 190;
    private static int optionValue;
    private static int optionCursor;
	
    Command backCommand;
	int exitScreen;
    int exitSub;
	private int savedMode;

    int keyAction;
    private Image titleBg;
    private Image titleLogo;
    private Image cachedImage2;
    private Image titleSpark;
    private Image copyrightText;
    private int titleX;
    private int titleY;
    boolean blinkVisible;
    /**
     * Steps by 10 per frame and resets once it passes 255, so it takes the values 0..250.
     */
    int blinkTimer;

    private int[][] spawnPoints;
    private int loadProgress;
    private int idleCounter;
    private Image highlightImage;
    private Image frameSheet;
    private Image busyImage;
    private int animFrame;
    private Image bannerImage;
    private Image[] buttonImages2;
    private Image explosionImage;
    private Image[] effectImages;
    private Image dropShadow;
    private Image shadowImage;
    Sprite animSprite;
    private Image coinImage;
    private Image arrowImage;
    private Image bombImage;
    private Image targetImage;
    private Image tileSheet;
    private Image tilesetImage;
    private Image startFireImage;
    private int cellSize;
    private int cellSize2;
    private int[][] board;
    private int difficulty2;
    private int bonusFlag;
    private int lifeLost;
    private int waveCount;
	private int gold;
    private int bestValue;
    private int bonusScore;
    private int stageIndex;
    private int alternateLevelId;
    private int maxWave2;
    private int rewardBonus;
    private int actionCode;
    private int researchIndex;
    private boolean fireResearched;
    private boolean iceResearched;
    private boolean earthResearched;
    private int towerCount;
	private int currentIndex;
    private int enemyCount2;
    private int bulletCount;
    private int mode;
    private int pageIndex;
    private Image bossImage;
    private int[][] stageTable;
    private int bulletCount2;
    int damageScale;
    int blessType;
    private boolean attacking;
    private boolean blessedA;
    private boolean blessedB;
    private boolean angerActive;
    private boolean blessedD;
	private int[] bulletState;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletTarget;
    private int mapY;
    private int fireRate;
    private int cursorCol2;
    private int cursorCol;
    private int baseHp;
    private int buildChoice;
    private int lastBuild;
    private int killCount;
    private int actionTimer2;
    private int bannerTimer;
	int enemyCount;
    /**
     * The shown code uses this as the sound setting: 0 means music plays and 1 means silent. It is
     * persisted by saveSoundFlag.
     */
    private int lives;
    private int chapter;
    private int stageCount;
    private int customMapCount;
    int exitScreenAlt;
	
	/**
	 * Routes one key press to the handler for the current state. States with no case ignore the
	 * key.
	 */
	public void dispatchKey(int key)
    {
        // The raw code is kept before remapping, so handlers can still tell the digit keys from
        // the directional keys.
        keyAction = key;
        // map the numeric keys to the directional key codes
        switch(key)
        {
        // Any key without a case passes through unchanged, including the negative soft and
        // directional codes.
        default:
            break;

        case 50: // '2'
            key = -1;
            break;

        case 54: // '6'
            key = -4;
            break;

        case 56: // '8'
            key = -2;
            break;

        case 52: // '4'
            key = -3;
            break;

        // '5' becomes the same code as the centre select key, so it confirms menu items like -5
        // does.
        case 53: // '5'
            key = -5;
            break;
        }
        switch(currentState2)
        {
        case 0: // '\0'
            break;

        // In state 19 only -7 does anything: it returns to state 16, restores the saved states and
        // restarts music track exitScreenAlt.
        case 19: // '\023'
            switch(key)
            {
            case -7: 
                currentState2 = 16;
                setStates(exitScreen, exitSub);
                playMusic(exitScreenAlt, 1000);
                break;

            default:
                break;
            }
            break;

        case 3: // '\003'
            onKeyHold(key);
            break;

        case 7: // '\007'
            handleStartKey(key);
            break;

        case 8: // '\b'
            handleRetryKey(key);
            break;

        case 9: // '\t'
            handleResumeKey(key);
            break;

        case 5: // '\005'
            handleMainKey(key);
            break;

        case 6: // '\006'
            handlePageKey(key);
            break;

        case 10: // '\n'
            handleKeyEvent(key);
            break;

        case 11: // '\013'
            handleMenuKey(key);
            break;

        case 15: // '\017'
            handleResultKey(key);
            break;

        case 14: // '\016'
            handleKey2(key);
            break;

        case 16: // '\020'
            handleGameKey(key);
            break;

        case 17: // '\021'
            handleBackKey2(key);
            break;

        case 13: // '\r'
            handleKey(key);
            break;

        case 29: // '\035'
            handleConfirmText(key);
            break;

        case 28: // '\034'
            handleExitKey(key);
            break;

        case 12: // '\f'
            onKeyAction(key);
            break;

        case 31: // '\037'
            handleCancelKey(key);
            break;

        case 26: // '\032'
            handleBackKey(key);
            break;

        case 24: // '\030'
            handleMenuStart(key);
            break;

        case 30: // '\036'
            handleGameStartKey(key);
            break;

        case 4: // '\004'
            startNewGame(key);
            break;

        // State 100 ignores input until idleCounter passes 45. After that, any key restarts
        // animFrame and switches to mode 3.
        case 100: 
            if(idleCounter > 45)
            {
                animFrame = 0;
                setMode(3, gameMode);
                return;
            }
            break;

        default:
            break;
        }
    }

	/**
	 * Key releases only matter in state 16. Everywhere else they are dropped.
	 */
	public void handleKeyRelease(int key)
    {
        if(currentState2 == 16)
            resetMovement(key);
    }

	public void onPause()
    {
    }

	public void drawSoundPrompt(Graphics graphics)
    {
        fillBackground(graphics, 0x910000);
        // The shift binds after the subtraction, so y = (220 - fontHeight) / 2. For example, a
        // 16-pixel font gives y = 102, which centres the text vertically.
        drawOutlinedText(graphics, "\u5F00\u542F\u58F0\u97F3\uFF1F", 0xffffff, 0, 88, 220 - TextRenderer.getFontHeight() >> 1, 1);
    }

    /**
     * Answers the sound prompt. Both choices store the setting in lives and then load screen 4
     * through the loading mode.
     */
    public void handleSoundKey(int key)
    {
        switch(key)
        {
        case -7: // '\371'
            lives = 1;
            // nextScreen must be set before entering mode 2, because reloadScreenImages reads it
            // to decide what to build.
            nextScreen = 4;
            setMode(2, gameMode);
            break;

        case -6: // '\372'
            lives = 0;
            nextScreen = 4;
			setMode(2, gameMode);
            return;

        default:
            break;
        }
    }

    public void onResume()
    {
    }

	public void startNewGame(int key)
    {
        nextScreen = 5;
        menuIndex = 0;
        setMode(2, gameMode);
    }

	public void drawPressKeyPrompt(Graphics graphics)
    {
        fillBackground(graphics, 0);
        drawImage(graphics, titleBg, titleX, titleY, 4);
        // One blink cycle is 26 frames. The label is drawn only while the timer is 130..250, which
        // is 13 of them.
        blinkTimer += 10;
        if(blinkTimer > 255)
        {
            blinkTimer = 0;
            blinkVisible = true;
        }
        if(blinkTimer > 120)
        {
            graphics.setColor(0xdbce88);
            // 0x10 | 1 is Graphics.TOP | Graphics.HCENTER. The colour set on the line above is
            // replaced inside drawOutlinedLabel.
            drawOutlinedLabel(graphics, "\u6309\u4EFB\u610F\u952E\u7EE7\u7EED", 88, 165, 0x10 | 1, 0, 0xdbce88);
        }
        // 33 is Graphics.BOTTOM | Graphics.HCENTER, which pins the text to the bottom of the
        // 220-pixel screen.
        drawImage(graphics, copyrightText, 88, 215, 33);
    }

	/**
	 * Draws the text in the outline colour at the eight one-pixel neighbours, plus one extra at
	 * (-2, +2), then in the fill colour on top. The fill must be drawn last or the outline covers
	 * it.
	 */
	public void drawOutlinedLabel(Graphics graphics, String text, int x, int y, int anchor, int outline, int color)
    {
        graphics.setColor(outline);
        graphics.drawString(text, x - 1, (y - 1) - 0, anchor);
        graphics.drawString(text, x, (y - 1) - 0, anchor);
        graphics.drawString(text, x + 1, (y - 1) - 0, anchor);
        graphics.drawString(text, x - 1, (y + 1) - 0, anchor);
        graphics.drawString(text, x, (y + 1) - 0, anchor);
        graphics.drawString(text, x + 1, (y + 1) - 0, anchor);
        graphics.drawString(text, x - 1, y - 0, anchor);
        graphics.drawString(text, x + 1, y - 0, anchor);
        graphics.drawString(text, x - 2, (y + 2) - 0, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y - 0, anchor);
    }

	/**
	 * The shadow sits one pixel to the right and is drawn first, so the main text stays on top.
	 */
	public void drawDropShadowText(Graphics graphics, String text, int x, int y, int anchor, int shadow, int color)
    {
        graphics.setColor(shadow);
        graphics.drawString(text, x + 1, y - 0, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y - 0, anchor);
    }

	/**
	 * Each call redraws through drawCurrentMode with the new value. That lets a blocking load
	 * advance the bar between steps.
	 */
	private void setLoadProgress(int progress)
    {
        loadProgress = progress;
        drawCurrentMode(graphics);
    }

	/**
	 * Runs in two phases. First the images of the screen being left (previousMode) go through
	 * processImage, then System.gc runs, and only then are nextScreen's images loaded. Releasing
	 * before loading keeps both sets from being held at once.
	 */
	public void reloadScreenImages()
    {
        setLoadProgress(0);
        switch(previousMode)
        {
        default:
            break;

        case 4: // '\004'
				stopSound();
            titleBg = processImage(titleBg);
            titleLogo = processImage(titleLogo);
            cachedImage2 = processImage(cachedImage2);
            titleSpark = processImage(titleSpark);
            copyrightText = processImage(copyrightText);
            break;

        case 12: // '\f'
            // bannerImage may be absent, so it is checked. buttonImages2[0] is not checked.
            if(bannerImage != null)
                bannerImage = processImage(bannerImage);
            buttonImages2[0] = processImage(buttonImages2[0]);
            break;

        case 5: // '\005'
        case 6: // '\006'
				stopSound();
            highlightImage = processImage(highlightImage);
            frameSheet = processImage(frameSheet);
            break;

        case 13: // '\r'
            busyImage = processImage(busyImage);
            highlightImage = processImage(highlightImage);
            frameSheet = processImage(frameSheet);
            break;

        case 10: // '\n'
            highlightImage = processImage(highlightImage);
            frameSheet = processImage(frameSheet);
            break;

        case 11: // '\013'
            highlightImage = processImage(highlightImage);
            frameSheet = processImage(frameSheet);
            break;

        case 7: // '\007'
            aboutImage = processImage(aboutImage);
            break;

        case 8: // '\b'
            if(bannerImage != null)
                bannerImage = processImage(bannerImage);
            break;

        case 14: // '\016'
        case 16: // '\020'
        case 17: // '\021'
				stopSound();
            // The spawn table belongs to the map being left and is rebuilt only for screen 14.
            spawnPoints = null;
            bossImage = processImage(bossImage);
            effectImages[0] = processImage(effectImages[0]);
            effectImages[1] = processImage(effectImages[1]);
            effectImages[2] = processImage(effectImages[2]);
            effectImages[3] = processImage(effectImages[3]);
            effectImages[4] = processImage(effectImages[4]);
            effectImages[5] = processImage(effectImages[5]);
            effectImages[6] = processImage(effectImages[6]);
            effectImages[7] = processImage(effectImages[7]);
            dropShadow = processImage(dropShadow);
            coinImage = processImage(coinImage);
            arrowImage = processImage(arrowImage);
            bombImage = processImage(bombImage);
            targetImage = processImage(targetImage);
            tileSheet = processImage(tileSheet);
            tilesetImage = processImage(tilesetImage);
            startFireImage = processImage(startFireImage);
            explosionImage = processImage(explosionImage);
            if(bannerImage != null)
                bannerImage = processImage(bannerImage);
            startFireImage = processImage(startFireImage);
            mapY = fireRate + 48;
            break;
        }
        setLoadProgress(10);
        System.gc();
        setLoadProgress(20);
        switch(nextScreen)
        {
        default:
            break;

        case 4: // '\004'
            loadVariables();
            loadTowerData();
            setLoadProgress(30);
            loadGame();
            setLoadProgress(60);
            titleBg = loadImage("title_bg", -1, 0, ".png", 0, titleBg);
            copyrightText = loadImage("copyright", -1, 0, ".png", 0, copyrightText);
            setLoadProgress(70);
            setLoadProgress(75);
            setLoadProgress(80);
            setLoadProgress(85);
            titleSpark = loadImage("title_spark", -1, 0, ".png", 0, titleSpark);
            setLoadProgress(90);
            // Centres the title background. For example, a 160x200 image gives titleX = 8 and
            // titleY = 10.
            titleX = (176 - titleBg.getWidth()) / 2;
            titleY = (220 - titleBg.getHeight()) / 2;
            blinkVisible = false;
            break;

        case 5: // '\005'
        case 6: // '\006'
            setLoadProgress(50);
            setLoadProgress(80);
            setLoadProgress(90);
            highlightImage = loadImage("menubar", -1, 0, ".png", 0, highlightImage);
            frameSheet = loadImage("menuUI", -1, 0, ".png", 0, frameSheet);
            break;

        case 7: // '\007'
            aboutImage = loadImage("about", -1, 0, ".png", 0, aboutImage);
            break;

        case 8: // '\b'
            setLoadProgress(90);
            highlightImage = loadImage("menubar", -1, 0, ".png", 0, highlightImage);
            frameSheet = loadImage("menuUI", -1, 0, ".png", 0, frameSheet);
            break;

        case 9: // '\t'
            setLoadProgress(90);
            break;

        case 13: // '\r'
            setLoadProgress(40);
            setLoadProgress(80);
            cursorCol2 = 1;
            cursorCol = 0;
            fillWalls();
            break;

        case 12: // '\f'
            setLoadProgress(50);
            loadMapData(0, 0);
            setLoadProgress(60);
            currentIndex = 0;
            loadHeroFrame();
            setLoadProgress(70);
            buildMapImage(cellSize2);
            setLoadProgress(90);
            spawnPieces();
            break;

        case 14: // '\016'
        case 16: // '\020'
        case 17: // '\021'
				stopSound();
            spawnPoints = null;
            // Screen 17 reuses the tower and effect images already loaded. Only screens 14 and 16
            // load them again.
            if(nextScreen != 17)
            {
                effectImages[0] = loadImage("tower_0", -1, 0, ".png", 0, effectImages[0]);
                effectImages[1] = loadImage("tower_1", -1, 0, ".png", 0, effectImages[1]);
                effectImages[2] = loadImage("tower_2", -1, 0, ".png", 0, effectImages[2]);
                effectImages[3] = loadImage("tower_3", -1, 0, ".png", 0, effectImages[3]);
                effectImages[4] = loadImage("tower_4", -1, 0, ".png", 0, effectImages[4]);
                effectImages[5] = loadImage("tower_5", -1, 0, ".png", 0, effectImages[5]);
                effectImages[6] = loadImage("tower_6", -1, 0, ".png", 0, effectImages[6]);
                effectImages[7] = loadImage("tower_7", -1, 0, ".png", 0, effectImages[7]);
            }
            setLoadProgress(40);
            setLoadProgress(50);
            if(nextScreen != 17)
            {
                dropShadow = loadImage("meteor", -1, 0, ".png", 0, dropShadow);
                shadowImage = loadImage("lightning", -1, 0, ".png", 0, shadowImage);
                // The lightning strip is cut into 24x32 frames, so its size must be a multiple of
                // that.
                animSprite = new Sprite(shadowImage, 24, 32);
                coinImage = loadImage("storm", -1, 0, ".png", 0, coinImage);
                arrowImage = loadImage("bomb", -1, 0, ".png", 0, arrowImage);
                bombImage = loadImage("flame", -1, 0, ".png", 0, bombImage);
                targetImage = loadImage("ice", -1, 0, ".png", 0, targetImage);
                tileSheet = loadImage("arrow0", -1, 0, ".png", 0, tileSheet);
                setLoadProgress(60);
                explosionImage = loadImage("mob_money", -1, 0, ".png", 0, explosionImage);
                tilesetImage = loadImage("cursor", -1, 0, ".png", 0, tilesetImage);
                startFireImage = loadImage("start_fire", -1, 0, ".png", 0, startFireImage);
                setLoadProgress(70);
            } else
            {
                setLoadProgress(70);
            } 
            switch(nextScreen)
            {
            default:
                break;

            case 14: // '\016'
                loadMapData(2, 0);
                mode = 8;
                buildMapImage(cellSize);
                // Board cells above 50 mark spawn points. The value minus 51 is the row here, so
                // the values must stay within 51..110 to fit 60 rows.
                spawnPoints = new int[60][4];
                for(int i = 0; i < 20; i++)
                {
                    for(int j = 0; j < 20; j++)
                        if(board[i][j] > 50)
                        {
                            // Stores the pixel centre of a 16-pixel cell. For example, column 3
                            // gives (3 << 4) + 8 = 56. The cell itself then becomes 12.
                            spawnPoints[board[i][j] - 51][0] = (i << 4) + 8;
                            spawnPoints[board[i][j] - 51][1] = (j << 4) + 8;
                            spawnPoints[board[i][j] - 51][2] = i;
                            spawnPoints[board[i][j] - 51][3] = j;
                            board[i][j] = 12;
                        }

                }

                towerCount = 0;
                maxWave2 = 50;
                lifeLost = 5000;
                waveCount = lifeLost;
                currentIndex = maxEnergy;
                stageIndex = 44;
                spawnEnemies();
                clearGrid();
				loadHeroFrame();
                // Centres the 20-row board vertically. A cellSize of 10 gives (220 - 200) / 2 =
                // 10. Sizes above 11 go negative and are clamped to 0.
                mapY = (220 - 20 * cellSize) / 2;
                if(mapY < 0)
                    mapY = 0;
                break;

            case 16: // '\020'
                // Arriving from mode 6 keeps the current map and run state. Every other entry
                // reloads the map and resets the run below.
                if(previousMode != 6)
                {
                    // bonusFlag 1 restores a saved stage. bonusFlag 0 loads by pageIndex, and page
                    // 2 goes through onEnterLevel instead of loadMapData.
                    switch(bonusFlag)
                    {
                    case 1: // '\001'
                        loadSavedStage(difficulty2);
                        break;

                    case 0: // '\0'
                        switch(pageIndex)
                        {
                        case 0: // '\0'
                            loadMapData(pageIndex, mode);
                            loadStoryData(pageIndex, mode);
                            break;

                        case 1: // '\001'
                            loadMapData(pageIndex, mode);
                            loadStoryData(pageIndex, mode);
                            break;

                        case 2: // '\002'
                            onEnterLevel(mode);
                            loadStoryData(pageIndex, 0);
                            break;
                        }
                        break;
                    }
                }
                setLoadProgress(80);
                buildMapImage(cellSize);
                setLoadProgress(95);
                if(previousMode != 6)
                {
                    attacking = false;
                    blessedB = false;
                    angerActive = false;
                    blessedD = false;
                    blessedA = false;
                    damageScale = 1;
                    blessType = 1;
                    bulletState = null;
                    bulletX = null;
                    bulletY = null;
                    bulletTarget = null;
                    bulletCount2 = 0;
                    clearGrid();
                    bulletCount = 0;
                    cursorCol2 = 0;
                    cursorCol = 0;
                    buildChoice = 0;
                    lastBuild = 0;
                    enemyCount2 = 0;
                    killCount = 0;
                    actionTimer2 = 0;
                    if(bonusFlag == 0)
                    {
                        // Mode 10 tracks its level in alternateLevelId and bonusScore. The other
                        // modes use stageIndex and bestValue.
                        if(mode != 10)
                        {
                            stageIndex = 1;
                            baseHp = 3;
                            waveCount = lifeLost;
                            gold = 50;
                            rewardBonus = 10;
                            researchIndex = 0;
                            bestValue = 0;
                            actionCode = 0;
                        } else
                        {
                            alternateLevelId = 1;
                            baseHp = 3;
                            waveCount = lifeLost;
                            gold = 50;
                            rewardBonus = 10;
                            researchIndex = 0;
                            bonusScore = 0;
                            actionCode = 0;
                        }
                        timeLimit = 300;
                        fireResearched = false;
                        iceResearched = false;
                        earthResearched = false;
                        towerCount = 0;
                        // Clears the spawn markers (51 and up) left on the board from a previous
                        // run.
                        for(int i = 0; i < 20; i++)
                        {
                            for(int j = 0; j < 20; j++)
                                if(board[i][j] >= 51)
                                    board[i][j] = 0;

                        }

                        // On difficulty 0, chapters 1, 3, 6 and 7 start with a specific
                        // bannerTimer value.
                        if(mode != 10)
                        {
                            if(difficulty2 == 0 && chapter == 1)
                                bannerTimer = 1;
                            if(difficulty2 == 0 && chapter == 3)
                                bannerTimer = 8;
                            if(difficulty2 == 0 && chapter == 6)
                                bannerTimer = 9;
                            if(difficulty2 == 0 && chapter == 7)
                                bannerTimer = 10;
                        }
                    }
                }
                int j;
					if(mode != 10)
					{
						j = stageIndex;
					}else
					{
						j = alternateLevelId;
					}
                // Level ids are 1-based, so j must be at least 1 before it is used to index
                // stageTable.
                currentIndex = stageTable[j - 1][0] - 2;
                updateUnitInfo();
                break;
            }
            break;
        }
        setLoadProgress(100);
        sleep(100);
        // The state switch happens only after every image for nextScreen is loaded.
        currentState2 = previousMode;
        setMode(nextScreen, gameMode);
        setPendingDelay(savedMode);
        resetQueue();
		// The same 1-based level id as above, chosen by mode in the same way.
		int i;	
		if(mode != 10)
		{
			 i = stageIndex;
		}else
		{
			i = alternateLevelId;
		}
        // Restarts the menu music after loading whenever sound is on (lives == 0).
        switch(nextScreen)
        {
        default:
            return;

        case 4: // '\004'
            if(lives == 0)
                playMusic(0, 1000);
            return;

        case 5: // '\005'
            if(lives == 0)
                playMusic(0, 1000);
            if(previousMode == 4)
                return;
            break;

        case 6: // '\006'
            break;

        case 14: // '\016'
        case 16: // '\020'
        case 17: // '\021'
            switch(nextScreen)
            {
            default:
                return;

            case 14: // '\016'
                if(lives == 0)
                    playMusic(0, 1000);
                return;

            case 16: // '\020'
                if(gameMode == 2)
                {
                    if(stageTable[i - 1][3] == 1)
                    {
                        if(lives == 0)
                            playMusic(0, 1000);
                    } else
                    if(stageTable[i - 1][7] == 1)
                    {
                        if(lives == 0)
                            playMusic(0, 1000);
                    } else
                    if(stageTable[i - 1][6] > 4)
                    {
                        if(lives == 0)
                            playMusic(0, 1000);
                    } else
                    if(lives == 0)
                        playMusic(0, 1000);
                } else
                if(lives == 0)
                    playMusic(0, 1000);
                return;
            }
        }
        if(lives == 0)
            playMusic(0, 1000);
    }

	public void drawLoading(Graphics graphics)
    {
        // Clears the full 176x220 screen before drawing the progress frame.
        fillArea(graphics, 0, 0, 176, 220);
        fillBackground(graphics, 0);
        drawHighlightText(graphics, "\u52A0\u8F7D\u4E2D", 88, 96, 1);
        setDrawColor(graphics, 0xffdb52);
        graphics.drawLine(33, 125, 143, 125);
        graphics.drawLine(33, 131, 143, 131);
        graphics.drawLine(32, 126, 32, 130);
        graphics.drawLine(144, 126, 144, 130);
        setDrawColor(graphics, 0xdb0000);
        // The fill is at most 109 pixels wide and starts at x = 34, so at 100% it ends at 142,
        // inside the frame lines at 32 and 144. At 50% it is 54 pixels wide.
        graphics.fillRect(34, 127, (109 * loadProgress) / 100, 3);
    }

	/**
	 * Shows the splash for 76 frames (0..75). It then releases the three splash images and goes
	 * through the loader to screen 4.
	 */
	public void updateSplash()
    {
        if(animFrame > 75)
        {
            splashLogo = processImage(splashLogo);
            splashMove = processImage(splashMove);
            splashBox = processImage(splashBox);
            System.gc();
            animFrame = 0;
            nextScreen = 4;
            setMode(2, gameMode);
            return;
        }
        animFrame++;
    }

	private final void drawEmpty(Graphics graphics)
    {
    }

	public void drawSplash(Graphics graphics)
    {
        fillBackground(graphics, 0xffffff);
        // The splash images load lazily on the first draw. If the logo fails to load, only the
        // white background is drawn.
        if(splashLogo == null)
        {
            splashLogo = loadImage("com2us", -1, 0, ".png", 0, splashLogo);
            splashMove = loadImage("move", -1, 0, ".png", 0, splashMove);
            splashBox = loadImage("box", -1, 0, ".png", 0, splashBox);
        }
        // Frames 0..24 show the first image, 25..49 the second, and 50 onward the logo, each
        // centred on the screen.
        if(splashLogo != null)
            if(animFrame < 25)
                drawImage(graphics, splashMove, 88, 220 - splashMove.getHeight() >> 1, 1);
            else
            if(animFrame < 50)
                drawImage(graphics, splashBox, 88, 220 - splashBox.getHeight() >> 1, 1);
            else
                drawImage(graphics, splashLogo, 88, 220 - splashLogo.getHeight() >> 1, 1);
    }

    public void onKeyHold(int key)
    {
    }

	/**
	 * Main menu input. While a dialog is open (dialogState 9, 10 or 11), only that dialog's keys
	 * are handled and everything else is swallowed.
	 */
	public void handleMainKey(int key)
    {
        if(dialogState == 9)
        {
            switch(key)
            {
            case -7: // '\371'
            case -8: // '\370'
                dialogState = 0;
                setStates(backTarget, cursorY);
                break;

            default:
                break;
            }
            return;
        }
        if(dialogState == 10)//离开游戏
        {
            switch(key)
            {
            case -6: // '\372'
                stopSound();
                exitGame();
                return;

            case -7: // '\371'
            case -8: // '\370'
                dialogState = 0;
                setStates(backTarget, cursorY);
                break;

            default:
                break;
            }
            return;
        }
        if(dialogState == 11)
        {
            switch(key)
            {
            case -6: // '\372'
            case -5: // '\373'
                dialogState = 0;
                setStates(backTarget, cursorY);
                break;

            default:
                break;
            }
            return;
        }
        switch(key)
        {
        case -1: // '\377'
            if(dialogState == 0)
            {
                // Adding 7 before subtracting keeps the value non-negative, since Java's % keeps
                // the sign. For example, row 0 moves to (0 + 6) % 7 = 6.
                menuIndex = ((menuIndex + 7) - 1) % 7;//向上循环
                return;
            }
            break;

        case -2: // '\376'
            if(dialogState == 0)
            {
                menuIndex = (menuIndex + 1) % 7;
                return;
            }
            break;

        case -7: // '\371'
            if(dialogState != 0)
            {
                dialogState = 0;
                setStates(backTarget, cursorY);
                return;
            }
            break;

        default:
            break;

        // '#' and '*' only act while running is true. They set chapter and the stage counters to
        // 10 or 11 and save at once.
        case 35: // '#'
            if(running)
            {
                stageCount = 10;
                customMapCount = 10;
                chapter = 10;
                saveGame();
            }
            break;

        case 42: // '*'
            if(running)
            {
                stageCount = 11;
                customMapCount = 10;
                chapter = 11;
                saveGame();
                return;
            }
            break;

        // The two soft keys, select and '0' all confirm the highlighted row, but only when no
        // dialog is open.
        case -5: // '\373'
        case -6: // '\372'
        case -8: // '\370'
        case 48: // '0'
            if(dialogState == 0)
            {
                switch(menuIndex)
                {
                case 0: // '\0'
                    subMenuIndex = 0;
						System.out.println(new StringBuffer().append("g_nSubMenuIndex").append(subMenuIndex).toString());
                    setMode(10, gameMode);
                    return;

                case 1: // '\001'
                    // Once chapter is above 10, this item starts a mode 10 game straight away.
                    // Otherwise it opens dialog 5.
                    if(chapter > 10)
                    {
                        bonusFlag = 0;
                        pageIndex = 0;
                        mode = 10;
                        nextScreen = 16;
                        setMode(2, gameMode);
                        return;
                    }
                    dialogState = 5;
                    setStates(cursorY, confirmTarget);
                    return;

                case 2: // '\002'
                    nextScreen = 8;
                    setMode(2, gameMode);
                    return;

                case 6: // '\006'
                    // Opens the exit confirmation, which handleMainKey handles under dialogState
                    // 10.
                    setStates(cursorX2, confirmTarget);
                    dialogState = 10;
                    break;

                case 3: // '\003'//声音开关
                    // Toggles between 0 and 1. The new value is applied to the music immediately
                    // and saved.
                    lives = (lives + 1) % 2;
                    if(lives == 1)
                        stopSound();
                    else
                    if(lives == 0)
                        playMusic(0, 1000);
                    saveSoundFlag(lives);
                    saveGame();
                    return;

                case 4: // '\004'
                    optionCursor = 0;
                    optionValue = 0;
                    setMode(6, gameMode);
                    return;

                case 5: // '\005'
                    setMode(7, gameMode);
                    return;

                default:
                    break;
                }
                return;
            }
            break;
        }
    }

    /**
     * Returns the result of MIDlet.platformRequest, where true means the MIDlet must exit before
     * the request can be handled. Returns false when no handler exists for the URL.
     */
    public boolean openPlatformLink(String url)
    {
        boolean exit = false;
        try
        {
            // The cast requires the Midlet object to be a javax.microedition.midlet.MIDlet.
            exit = ((MIDlet)midlet).platformRequest(url);
        }
        catch (ConnectionNotFoundException ex)
        {
            ex.printStackTrace();
        }
		return exit;
    }

    public void onDestroy()
    {
    }

}
