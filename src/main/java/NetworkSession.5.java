import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Main game canvas: screens, pointer input and the game-state machine.
 */
public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants {
    boolean running = false;
    Graphics graphics;
    int frameDelay = 50;
    Image bufferImage;
    int frameCounter = 0;
    /**
     * This is the shared price of the next spell. It starts at 300, rises by 100 per cast and is
     * capped at 999999.
     */
    int spellCost = 300;
    protected int keyLabelBlank;
    protected int keyLabelBack;
    protected int keyLabelOk;
    protected int keyLabelYes;
    protected int keyLabelNo;
    protected int keyLabelMenu;
    protected int keyLabelStart;
    protected int keyLabelNext;
    protected int keyLabelSelect;
    protected int keyLabelExit;
    public int returnScreen;
    public int currentScreen;
    public int nextScreen;
    public int screenMode;
    public static final int MIN_SPEED = 1;
    private static int mainMenuIndex;
    private static int subMenuIndex;
    private static int dialogId;
    private static int gameMenuTab;
    private static int gameMenuItem;
    private static Image helpImage;
    public static final int MAX_SPEED = 3;
    String infoText;
    private static int helpPage;
    private static int helpScroll;
    Command exitCommand;
    int savedLeftLabel;
    int savedRightLabel;
    boolean exitFlag;
    private int splashTimer;
    private int stateTimer;
    private int[] researchCosts;
    private boolean ignoreNextClick;
    private boolean confirmShown;
    private int confirmChoice;
    private int selectedTower;
    /**
     * A cell holding a tower stores 51 plus that tower's index in towers. Selling rewrites these
     * cells to keep them matched.
     */
    private int[][] mapGrid;
    private int gameType;
    private int loadSaved;
    private int townMaxHp;
    private int townHp;
    private int money;
    private int score;
    private int extraScore;
    private int wave;
    private int extraWave;
    private int waveCount;
    private int bonusRate;
    private int repairSpent;
    private int researchCount;
    private boolean fireResearched;
    private boolean iceResearched;
    private boolean earthResearched;
    private int towerCount;
    private int waveDelay;
    private int enemiesSpawned;
    private int enemiesKilled;
    private int enemyCount;
    private int levelSlot;
    private int levelPage;
    /**
     * Each row is one tower type. Column 1 is the build cost, 2 the maximum level, 3 to 6 damage,
     * 7 to 10 range and 11 to 14 reload for levels 1 to 4, 15 to 17 the upgrade prices, and 19 to
     * 22 the effect.
     */
    private int[][] towerTable;
    private int[][] waveTable;
    int spellTimer;
    int slowFactor;
    int boostFactor;
    private boolean firstSpellActive;
    private boolean thirdSpellActive;
    private boolean secondSpellActive;
    private boolean fourthSpellActive;
    private boolean victoryShown;
    private int cursorRow;
    private int cursorCol;
    private int magicLevel;
    private int placingMode;
    private boolean waveCleared;
    private int waveTimer;
    private int spawnTimer;
    private int tutorialStep;
    private int waveStarted;
    Tower[] towers;
    /**
     * muted holds 0 for sound on and 1 for muted, and only ever toggles between them.
     */
    private int muted;
    private int levelNumber;
    private int levelsCleared;
    private int savedProgress;
    private int challengeSaved;
    /**
     * Campaign levels use index levelNumber - 1, level slot 10 uses index 10, and challenges use
     * levelPage * 10 + levelSlot.
     */
    private int[] highScores;
    boolean connecting;
    int orderState;
    PostWorker gameThread2;
    int musicId;

    /**
     * Taps are sent to the handler for currentScreen. Screen changes set nextScreen first and then
     * go through screen 2.
     */
    protected void onPointerPressed(int x, int y) {
        switch (currentScreen) {
            // Starting a level maps levelNumber to levelSlot levelNumber - 1. A levelNumber of 11
            // has no slot and goes back to the main menu.
            case -6:
            case -5:
            case 15:
            case 53:
                if (levelNumber == 11) {
                    nextScreen = 5;
                    switchScreen(2, screenMode);
                    return;
                }
                // The two paths differ only in loadSaved. A positive savedProgress resumes the
                // saved game.
                if (savedProgress > 0) {
                    gameType = 0;
                    levelPage = 0;
                    levelSlot = levelNumber - 1;
                    loadSaved = 1;
                    nextScreen = 16;
                    switchScreen(2, 0);
                    return;
                }
                gameType = 0;
                levelPage = 0;
                levelSlot = levelNumber - 1;
                loadSaved = 0;
                nextScreen = 16;
                switchScreen(2, 0);
                return;
            case 3:
            case 4:
                return;
            case 5:
                if (dialogId == 9) {
                    if (hitRightSoftkey(x, y)) {
                        dialogId = 0;
                        setSoftkeys(keyLabelBlank, keyLabelExit);
                        return;
                    }
                    return;
                }
                // Dialog 10 is the exit confirmation. Music stops before the application exits.
                if (dialogId == 10) {
                    if (hitLeftSoftkey(x, y)) {
                        stopMusic();
                        exitApp();
                    }
                    if (hitRightSoftkey(x, y)) {
                        dialogId = 0;
                        setSoftkeys(keyLabelBlank, keyLabelExit);
                        return;
                    }
                    return;
                }
                if (dialogId == 11) {
                    if (hitLeftSoftkey(x, y)) {
                        dialogId = 0;
                        setSoftkeys(keyLabelBlank, keyLabelExit);
                        return;
                    }
                    return;
                }
                if (hitLeftSoftkey(x, y)) {
                    if (dialogId != 0) {
                        dialogId = 0;
                        setSoftkeys(keyLabelSelect, keyLabelExit);
                    } else {
                        switch (mainMenuIndex) {
                            case 0:
                                subMenuIndex = 0;
                                System.out.println(new StringBuffer().append("g_nSubMenuIndex").append(subMenuIndex).toString());
                                switchScreen(10, screenMode);
                                break;
                            case 1:
                                // Level slot 10 is offered only once levelNumber is past 10.
                                // Otherwise dialog 5 is shown.
                                if (levelNumber > 10) {
                                    loadSaved = 0;
                                    levelPage = 0;
                                    levelSlot = 10;
                                    nextScreen = 16;
                                    switchScreen(2, screenMode);
                                    break;
                                }
                                dialogId = 5;
                                setSoftkeys(keyLabelExit, keyLabelBack);
                                break;
                            case 2:
                                nextScreen = 8;
                                switchScreen(2, screenMode);
                                break;
                            case 3:
                                // The setting is toggled, music follows it, and then it is saved,
                                // so the stored value always matches what is playing.
                                muted = (muted + 1) % 2;
                                if (muted == 1) {
                                    stopMusic();
                                } else if (muted == 0) {
                                    playMusic(0, 1000);
                                }
                                applySoundSetting(muted);
                                saveRecords();
                                break;
                            case 4:
                                helpScroll = 0;
                                helpPage = 0;
                                switchScreen(6, screenMode);
                                break;
                            case 5:
                                switchScreen(7, screenMode);
                                break;
                            case 6:
                                setSoftkeys(keyLabelOk, keyLabelBack);
                                dialogId = 10;
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (hitRightSoftkey(x, y) && dialogId != 0) {
                    dialogId = 0;
                    setSoftkeys(keyLabelBlank, keyLabelExit);
                    return;
                }
                return;
            case 6:
                if (hitRightSoftkey(x, y)) {
                    helpPage = 0;
                    nextScreen = returnScreen;
                    switchScreen(2, screenMode);
                    return;
                }
                return;
            case 7:
                if (hitRightSoftkey(x, y)) {
                    helpImage = freeImage(helpImage);
                    nextScreen = returnScreen;
                    switchScreen(2, screenMode);
                    return;
                }
                return;
            case 8:
                if (hitRightSoftkey(x, y)) {
                    nextScreen = 5;
                    switchScreen(2, screenMode);
                    return;
                }
                return;
            case 9:
                if (hitRightSoftkey(x, y)) {
                    nextScreen = 5;
                    switchScreen(2, screenMode);
                    return;
                }
                return;
            case 10:
                if (hitLeftSoftkey(x, y)) {
                    switch (subMenuIndex) {
                        case 0:
                            // This is a small dialog machine. A first press may raise dialog 2
                            // (all levels cleared) or dialog 4 (saved game found), and the next
                            // left press acts on that dialog.
                            if (dialogId == 2) {
                                dialogId = 0;
                                setSoftkeys(keyLabelBlank, keyLabelBack);
                                break;
                            }
                            if (levelNumber > 10) {
                                dialogId = 2;
                                setSoftkeys(keyLabelOk, keyLabelExit);
                                break;
                            }
                            if (dialogId == 4) {
                                loadSaved = 1;
                                setSoftkeys(keyLabelOk, keyLabelExit);
                                nextScreen = 15;
                                switchScreen(2, screenMode);
                                break;
                            }
                            if (savedProgress > 0) {
                                dialogId = 4;
                                setSoftkeys(keyLabelOk, keyLabelBack);
                                break;
                            }
                            loadSaved = 0;
                            setSoftkeys(keyLabelOk, keyLabelExit);
                            nextScreen = 15;
                            switchScreen(2, screenMode);
                            break;
                        case 1:
                            // Starting over from past level 1 asks first (dialog 3). Confirming
                            // wipes levelNumber and savedProgress and saves before moving on.
                            if (levelNumber > 1 && dialogId == 0) {
                                dialogId = 3;
                                setSoftkeys(keyLabelOk, keyLabelBack);
                                break;
                            }
                            if (dialogId == 3) {
                                dialogId = 0;
                                levelNumber = 1;
                                loadSaved = 0;
                                savedProgress = 0;
                                saveRecords();
                                nextScreen = 14;
                                switchScreen(2, screenMode);
                                break;
                            }
                            loadSaved = 0;
                            levelPage = 0;
                            levelNumber = 1;
                            savedProgress = 0;
                            saveRecords();
                            nextScreen = 14;
                            switchScreen(2, screenMode);
                            break;
                        default:
                            break;
                    }
                }
                if (hitRightSoftkey(x, y)) {
                    if (dialogId == 3) {
                        dialogId = 0;
                        setSoftkeys(keyLabelBlank, keyLabelBack);
                        return;
                    }
                    // Declining the resume in dialog 4 discards the saved progress for good before
                    // the fresh start.
                    if (dialogId == 4) {
                        loadSaved = 0;
                        savedProgress = 0;
                        saveRecords();
                        setSoftkeys(keyLabelOk, keyLabelExit);
                        nextScreen = 15;
                        switchScreen(2, screenMode);
                        return;
                    }
                    mainMenuIndex = 0;
                    nextScreen = 5;
                    switchScreen(2, screenMode);
                    return;
                }
                return;
            case 11:
                if (hitLeftSoftkey(x, y)) {
                    if (dialogId != 0) {
                        dialogId = 0;
                        setSoftkeys(keyLabelBlank, keyLabelBack);
                    } else {
                        switch (subMenuIndex) {
                            case 0:
                                // Continuing a challenge does nothing unless challengeSaved is
                                // positive.
                                if (challengeSaved > 0) {
                                    loadSaved = 1;
                                    gameType = 1;
                                    nextScreen = 16;
                                    switchScreen(2, screenMode);
                                }
                                break;
                            case 1:
                                if (levelNumber > 10) {
                                    // With a saved challenge, starting a new one asks first
                                    // (dialog 6).
                                    if (challengeSaved == 1) {
                                        dialogId = 6;
                                        setSoftkeys(keyLabelYes, keyLabelNo);
                                        break;
                                    }
                                    levelPage = 0;
                                    levelSlot = 10;
                                    nextScreen = 16;
                                    switchScreen(2, screenMode);
                                    break;
                                }
                                dialogId = 5;
                                setSoftkeys(keyLabelOk, keyLabelExit);
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (hitRightSoftkey(x, y)) {
                    if (dialogId != 0) {
                        dialogId = 0;
                        setSoftkeys(keyLabelBlank, keyLabelBack);
                    }
                    if (dialogId == 0) {
                        mainMenuIndex = 0;
                        nextScreen = 5;
                        switchScreen(2, screenMode);
                        return;
                    }
                    if (dialogId == 6) {
                        dialogId = 0;
                        challengeSaved = 0;
                        saveRecords();
                        levelPage = 0;
                        levelSlot = 0;
                        nextScreen = 12;
                        switchScreen(2, screenMode);
                        return;
                    }
                }
                return;
            case 12:
            case 13:
                return;
            case 14:
                if (hitRightSoftkey(x, y)) {
                    // Counters are reset here, before the next screen starts.
                    stateTimer = 0;
                    enemyCount = 0;
                    towerCount = 0;
                    enemiesSpawned = 0;
                    enemiesKilled = 0;
                    levelPage = 0;
                    levelSlot = 0;
                    setSoftkeys(keyLabelOk, keyLabelExit);
                    nextScreen = 15;
                    switchScreen(2, screenMode);
                    return;
                }
                return;
            case 16:
                switch (screenMode) {
                    case 0:
                        return;
                    case 1:
                    case 2:
                        // In modes 1 and 2, taps are handled only while waveStarted is not
                        // positive, so nothing here reacts once a wave has been started.
                        if (waveStarted <= 0) {
                            if (tutorialStep > 0) {
                                if (hitLeftSoftkey(x, y)) {
                                    // Advance the tutorial to its next page
                                    switch (tutorialStep) {
                                        // Tutorial pages chain as 1 to 2 to 12, 13, 14, then 6 to
                                        // 7, 8 to 15, 16, 17, and 9 to 18, 19. Each chain ends on
                                        // a step in the closing group, which clears the tutorial
                                        // and opens the game menu.
                                        case 1:
                                            tutorialStep = 2;
                                            return;
                                        case 2:
                                            tutorialStep = 12;
                                            return;
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 7:
                                        case 10:
                                        case 11:
                                        case 14:
                                        case 17:
                                        case 19:
                                            tutorialStep = 0;
                                            dialogId = 7;
                                            setSoftkeys(keyLabelOk, keyLabelBack);
                                            return;
                                        case 6:
                                            tutorialStep = 7;
                                            return;
                                        case 8:
                                            tutorialStep = 15;
                                            return;
                                        case 9:
                                            tutorialStep = 18;
                                            // Step 9 breaks out instead of returning, but the
                                            // return after the switch ends the method the same
                                            // way.
                                            break;
                                        case 12:
                                        case 13:
                                        case 15:
                                        case 16:
                                        case 18:
                                            tutorialStep++;
                                            return;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                return;
                            }
                            // One tap is swallowed whenever ignoreNextClick is set, and the flag
                            // clears itself.
                            if (ignoreNextClick) {
                                ignoreNextClick = false;
                                return;
                            }
                            if (waveCleared) {
                                if (hitLeftSoftkey(x, y)) {
                                    waveCleared = false;
                                    waveTimer = 0;
                                    spawnTimer = 0;
                                    int currentWave;
                                    // Level slot 10 keeps its own wave counter, extraWave. Every
                                    // wave lookup must pick the counter that matches levelSlot.
                                    if (levelSlot != 10) {
                                        currentWave = wave;
                                    } else {
                                        currentWave = extraWave;
                                    }
                                    // When the cleared wave is the last one (the counter equals
                                    // waveCount), the level ends here instead of loading another
                                    // wave.
                                    if (currentWave == waveCount) {
                                        placingMode = 0;
                                        ignoreNextClick = false;
                                        confirmShown = false;
                                        gameMenuTab = 0;
                                        dialogId = 0;
                                        switch (gameType) {
                                            case 0:
                                                if (levelSlot != 10) {
                                                    // The high score is recorded against the current
                                                    // level before levelNumber is incremented. Swapping
                                                    // these two steps would file the score under the
                                                    // next level.
                                                    if (highScores[levelNumber - 1] < score) {
                                                        highScores[levelNumber - 1] = score;
                                                    }
                                                    // Finishing level 10 leaves levelNumber at 11, which
                                                    // the level-start and result screens treat as the
                                                    // end of the campaign.
                                                    levelNumber++;
                                                    levelsCleared++;
                                                    savedProgress = 0;
                                                }
                                                saveRecords();
                                                stateTimer = 0;
                                                switchScreen(16, 3);
                                                setSoftkeys(keyLabelOk, keyLabelExit);
                                                return;
                                            case 1:
                                                // Challenge scores share highScores with the
                                                // campaign, at index levelPage * 10 + levelSlot, so
                                                // page 1 slot 3 is index 13. Pages 2 and higher are
                                                // not recorded.
                                                if (levelPage < 2 && highScores[levelPage * 10 + levelSlot] < score) {
                                                    highScores[levelPage * 10 + levelSlot] = score;
                                                }
                                                // A finished challenge drops its saved state, so it
                                                // cannot be resumed.
                                                challengeSaved = 0;
                                                saveRecords();
                                                stateTimer = 0;
                                                switchScreen(16, 3);
                                                setSoftkeys(keyLabelOk, keyLabelExit);
                                                break;
                                            default:
                                                break;
                                        }
                                        return;
                                    }
                                    // Wave numbers are 1-based. The counter is raised before
                                    // waveTable is read, so row wave - 1 is the wave about to
                                    // start, and waveDelay is that row's column 0 minus 2.
                                    if (levelSlot != 10) {
                                        wave++;
                                        waveDelay = waveTable[wave - 1][0] - 2;
                                    } else {
                                        extraWave++;
                                        waveDelay = waveTable[extraWave - 1][0] - 2;
                                    }
                                    // loadWave runs after the counter and waveDelay are updated,
                                    // so it sees the new wave.
                                    loadWave();
                                    if (levelSlot != 10) {
                                        // Tutorial pages fire at fixed points: level 1 waves 6 and
                                        // 8, and level 2 wave 10.
                                        if (gameType == 0 && levelNumber == 1 && wave == 6) {
                                            tutorialStep = 3;
                                        }
                                        if (gameType == 0 && levelNumber == 1 && wave == 8) {
                                            tutorialStep = 4;
                                        }
                                        if (gameType == 0 && levelNumber == 2 && wave == 10) {
                                            tutorialStep = 6;
                                        }
                                        // On level 3 the research tutorial appears only before any
                                        // research is bought, and only once the first research is
                                        // affordable.
                                        if (gameType == 0 && levelNumber == 3 && researchCount < 1 && money >= researchCosts[researchCount]) {
                                            tutorialStep = 11;
                                        }
                                    }
                                    // When a tutorial page is pending, it takes the place of the
                                    // game menu that would open otherwise.
                                    if (tutorialStep > 0) {
                                        setSoftkeys(keyLabelOk, keyLabelExit);
                                        return;
                                    }
                                    gameMenuTab = 0;
                                    dialogId = 7;
                                    setSoftkeys(keyLabelOk, keyLabelBack);
                                    return;
                                }
                                return;
                            }
                            if (dialogId == 7) {
                                // While the quit confirmation is up, only its two softkeys act.
                                // Only confirmChoice 1 leaves for the main menu, and the choice
                                // always resets to 0.
                                if (confirmShown) {
                                    if (hitRightSoftkey(x, y)) {
                                        confirmShown = false;
                                    }
                                    if (hitLeftSoftkey(x, y)) {
                                        confirmShown = false;
                                        if (confirmChoice == 1) {
                                            nextScreen = 5;
                                            switchScreen(2, 0);
                                            dialogId = 0;
                                            gameMenuTab = 0;
                                        }
                                        confirmChoice = 0;
                                        return;
                                    }
                                    return;
                                }
                                if (hitRightSoftkey(x, y)) {
                                    System.out.println("4324234234");
                                    gameMenuTab = 0;
                                    gameMenuItem = 0;
                                    dialogId = 0;
                                    // Mode 1 shows a start label on the right softkey, while other
                                    // modes show exit. This label rule repeats everywhere the game
                                    // menu closes.
                                    if (screenMode == 1) {
                                        setSoftkeys(keyLabelMenu, keyLabelStart);
                                    } else {
                                        setSoftkeys(keyLabelMenu, keyLabelExit);
                                    }
                                }
                                if (hitLeftSoftkey(x, y)) {
                                    switch (gameMenuTab) {
                                        case 0:
                                            gameMenuTab = 0;
                                            gameMenuItem = 0;
                                            dialogId = 0;
                                            if (screenMode == 1) {
                                                setSoftkeys(keyLabelMenu, keyLabelStart);
                                                return;
                                            }
                                            setSoftkeys(keyLabelMenu, keyLabelExit);
                                            return;
                                        case 1:
                                            // Research: past the tenth step the cost doubles each time
                                            switch (gameMenuItem) {
                                                case 0:
                                                    // In the main game, research stays blocked on levels
                                                    // 1 and 2, except in level slot 10.
                                                    if (gameType == 0 && levelNumber < 3 && levelSlot != 10) {
                                                        showMessage("\u73b0\u5728\u7814\u7a76\u65e0\u6cd5\u8fdb\u884c", 16711680);
                                                        return;
                                                    }
                                                    // Each element can be researched only once. The
                                                    // check comes before the cost so that no money is
                                                    // taken.
                                                    if (fireResearched) {
                                                        showMessage("\u7814\u7a76\u5df2\u5b8c\u6210", 16711680);
                                                        return;
                                                    }
                                                    // While fewer than ten researches have been bought,
                                                    // the price comes straight from researchCosts,
                                                    // indexed by how many have already been bought.
                                                    if (researchCount < 10) {
                                                        if (money >= researchCosts[researchCount]) {
                                                            spendMoney(researchCosts[researchCount]);
                                                            fireResearched = true;
                                                            researchCount++;
                                                            magicLevel++;
                                                            // magicLevel rises by one per element researched and
                                                            // jumps to 8 once fire, ice and earth are all done.
                                                            if (fireResearched && iceResearched && earthResearched) {
                                                                magicLevel = 8;
                                                            }
                                                            showMessage("\u706b\u7130\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210",
                                                                    255);
                                                            return;
                                                        }
                                                        showMessage("\u8d44\u91d1\u4e0d\u8db3\u3002", 16711680);
                                                        return;
                                                    }
                                                    // From the tenth research on, the price is
                                                    // researchCosts[9] scaled by power(2, researchCount
                                                    // - 9). The exponent is 1 when researchCount is 10
                                                    // and 2 when it is 11.
                                                    if (money >= researchCosts[9] * power(2, researchCount - 9)) {
                                                        spendMoney(researchCosts[9] * power(2, researchCount - 9));
                                                        fireResearched = true;
                                                        researchCount++;
                                                        magicLevel++;
                                                        if (fireResearched && iceResearched && earthResearched) {
                                                            magicLevel = 8;
                                                        }
                                                        showMessage("\u706b\u7130\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210", 255);
                                                        return;
                                                    }
                                                    showMessage("\u8d44\u91d1\u4e0d\u8db3\u3002", 16711680);
                                                    return;
                                                case 1:
                                                    if (gameType == 0 && levelNumber < 3 && levelSlot != 10) {
                                                        showMessage("\u73b0\u5728\u7814\u7a76\u65e0\u6cd5\u8fdb\u884c", 16711680);
                                                        return;
                                                    }
                                                    if (iceResearched) {
                                                        showMessage("\u7814\u7a76\u5df2\u5b8c\u6210", 16711680);
                                                        return;
                                                    }
                                                    if (researchCount < 10) {
                                                        if (money >= researchCosts[researchCount]) {
                                                            spendMoney(researchCosts[researchCount]);
                                                            iceResearched = true;
                                                            researchCount++;
                                                            magicLevel++;
                                                            if (fireResearched && iceResearched && earthResearched) {
                                                                magicLevel = 8;
                                                            }
                                                            showMessage("\u51b0\u51bb\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210",
                                                                    255);
                                                            return;
                                                        }
                                                        showMessage("\u8d44\u91d1\u4e0d\u8db3\u3002", 16711680);
                                                        return;
                                                    }
                                                    if (money >= researchCosts[9] * power(2, researchCount - 9)) {
                                                        spendMoney(researchCosts[9] * power(2, researchCount - 9));
                                                        iceResearched = true;
                                                        researchCount++;
                                                        magicLevel++;
                                                        if (fireResearched && iceResearched && earthResearched) {
                                                            magicLevel = 8;
                                                        }
                                                        showMessage("\u51b0\u51bb\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210", 255);
                                                        return;
                                                    }
                                                    showMessage("\u8d44\u91d1\u4e0d\u8db3\u3002", 16711680);
                                                    return;
                                                case 2:
                                                    if (gameType == 0 && levelNumber < 3 && levelSlot != 10) {
                                                        showMessage("\u73b0\u5728\u7814\u7a76\u65e0\u6cd5\u8fdb\u884c", 16711680);
                                                        return;
                                                    }
                                                    if (earthResearched) {
                                                        showMessage("\u7814\u7a76\u5df2\u5b8c\u6210", 16711680);
                                                        return;
                                                    }
                                                    if (researchCount < 7) {
                                                        if (money >= researchCosts[researchCount]) {
                                                            spendMoney(researchCosts[researchCount]);
                                                            earthResearched = true;
                                                            researchCount++;
                                                            magicLevel++;
                                                            if (fireResearched && iceResearched && earthResearched) {
                                                                magicLevel = 8;
                                                            }
                                                            showMessage("\u5927\u5730\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210",
                                                                    255);
                                                            return;
                                                        }
                                                        showMessage("\u8d44\u91d1\u4e0d\u8db3\u3002", 16711680);
                                                        return;
                                                    }
                                                    if (money >= researchCosts[9] * power(2, researchCount - 9)) {
                                                        spendMoney(researchCosts[9] * power(2, researchCount - 9));
                                                        earthResearched = true;
                                                        researchCount++;
                                                        magicLevel++;
                                                        if (fireResearched && iceResearched && earthResearched) {
                                                            magicLevel = 8;
                                                        }
                                                        showMessage("\u5927\u5730\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210", 255);
                                                        return;
                                                    }
                                                    showMessage("\u8d44\u91d1\u4e0d\u8db3\u3002", 16711680);
                                                    return;
                                                case 3:
                                                    // The bonus research has no one-time flag and no
                                                    // level gate. It can be bought again and again,
                                                    // adding 5 to bonusRate each time and raising
                                                    // researchCount, and so the price of every other
                                                    // research, each time.
                                                    if (researchCount < 10) {
                                                        if (money >= researchCosts[researchCount]) {
                                                            spendMoney(researchCosts[researchCount]);
                                                            bonusRate += 5;
                                                            researchCount++;
                                                            showMessage("\u5956\u91d1\u989d\u5ea6\u63d0\u5347", 255);
                                                            return;
                                                        }
                                                        showMessage("\u8d44\u91d1\u4e0d\u8db3\u3002", 16711680);
                                                        return;
                                                    }
                                                    if (money >= researchCosts[9] * power(2, researchCount - 9)) {
                                                        spendMoney(researchCosts[9] * power(2, researchCount - 9));
                                                        bonusRate += 5;
                                                        researchCount++;
                                                        showMessage("\u5956\u91d1\u989d\u5ea6\u63d0\u5347", 255);
                                                        return;
                                                    }
                                                    showMessage("\u8d44\u91d1\u4e0d\u8db3\u3002", 16711680);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        case 2:
                                            // Repair the town by at most a tenth of its maximum, costing a tenth of the repaired amount
                                            if (townHp == townMaxHp) {
                                                showMessage("\u57ce\u9547\u4e0d\u9700\u8981\u7ef4\u62a4", 16711680);
                                                return;
                                            }
                                            // The repair amount is the smaller of the missing HP
                                            // and a tenth of the maximum, and it costs a tenth of
                                            // that amount. With a maximum of 1000 and 950 HP, 50
                                            // HP is restored for 5. At 500 HP, 100 HP is restored
                                            // for 10. Integer division makes any repair under 10
                                            // HP cost nothing.
                                            if (money >= Math.min(townMaxHp - townHp, townMaxHp / 10) / 10) {
                                                spendMoney(Math.min(townMaxHp - townHp, townMaxHp / 10) / 10);
                                                // repairSpent goes down by exactly the amount
                                                // spendMoney was charged.
                                                repairSpent -= Math.min(townMaxHp - townHp, townMaxHp / 10) / 10;
                                                // The HP change reuses the min expression, so townHp
                                                // can never go past townMaxHp.
                                                townHp += Math.min(townMaxHp - townHp, townMaxHp / 10);
                                                showMessage("\u57ce\u9547\u7ef4\u62a4\u5b8c\u6210", 255);
                                                return;
                                            }
                                            showMessage("\u8d44\u91d1\u4e0d\u8db3", 16711680);
                                            return;
                                        case 3:
                                            // Spells: each cast raises the price of the next one by 100
                                            switch (gameMenuItem) {
                                                case 0:
                                                    // In the main game, the first four spells unlock
                                                    // from level 5 and the fifth from level 7. Challenge
                                                    // games have no level gate.
                                                    if (gameType == 0 && levelNumber < 5) {
                                                        showMessage("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528.", 16711680);
                                                        return;
                                                    }
                                                    // Spells can be cast only in screen mode 2. The
                                                    // other modes fall through to the message at the end
                                                    // of each case.
                                                    if (screenMode == 2) {
                                                        if (isSpellBlocked()) {
                                                            showMessage("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", 16711680);
                                                            return;
                                                        }
                                                        // All five spells share one price. It starts at 300
                                                        // and rises by 100 per cast, so the third cast costs
                                                        // 500.
                                                        if (money >= spellCost) {
                                                            spendMoney(spellCost);
                                                            spellCost += 100;
                                                            // The price stops at 999999 and never grows past
                                                            // that.
                                                            if (spellCost > 999999) {
                                                                spellCost = 999999;
                                                            }
                                                            // spellTimer restarts on every cast, so casting
                                                            // again while a spell is running starts its timer
                                                            // over.
                                                            spellTimer = 0;
                                                            firstSpellActive = true;
                                                            dialogId = 0;
                                                            if (screenMode == 1) {
                                                                setSoftkeys(keyLabelMenu, keyLabelStart);
                                                            } else {
                                                                setSoftkeys(keyLabelMenu, keyLabelExit);
                                                            }
                                                            gameMenuTab = 0;
                                                            return;
                                                        }
                                                        showMessage("\u8d44\u91d1\u4e0d\u8db3", 16711680);
                                                        return;
                                                    }
                                                    showMessage("\u6ca1\u6709\u602a\u7269\u5728\u8fdb\u653b\u3002", 16711680);
                                                    return;
                                                case 1:
                                                    if (gameType == 0 && levelNumber < 5) {
                                                        showMessage("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", 16711680);
                                                        return;
                                                    }
                                                    if (screenMode == 2) {
                                                        if (isSpellBlocked()) {
                                                            showMessage("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", 16711680);
                                                            return;
                                                        }
                                                        if (money >= spellCost) {
                                                            spendMoney(spellCost);
                                                            spellCost += 100;
                                                            if (spellCost > 999999) {
                                                                spellCost = 999999;
                                                            }
                                                            secondSpellActive = true;
                                                            // The second spell sets slowFactor to 2, and the
                                                            // fourth sets boostFactor to 3. The other spells
                                                            // only set their active flag.
                                                            slowFactor = 2;
                                                            spellTimer = 0;
                                                            dialogId = 0;
                                                            if (screenMode == 1) {
                                                                setSoftkeys(keyLabelMenu, keyLabelStart);
                                                            } else {
                                                                setSoftkeys(keyLabelMenu, keyLabelExit);
                                                            }
                                                            gameMenuTab = 0;
                                                            return;
                                                        }
                                                        showMessage("\u8d44\u91d1\u4e0d\u8db3\u3002", 16711680);
                                                        return;
                                                    }
                                                    showMessage("\u6ca1\u6709\u602a\u7269\u5728\u8fdb\u653b\u3002", 16711680);
                                                    return;
                                                case 2:
                                                    if (gameType == 0 && levelNumber < 5) {
                                                        showMessage("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", 16711680);
                                                        return;
                                                    }
                                                    if (screenMode == 2) {
                                                        if (isSpellBlocked()) {
                                                            showMessage("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", 16711680);
                                                            return;
                                                        }
                                                        if (money >= spellCost) {
                                                            spendMoney(spellCost);
                                                            spellCost += 100;
                                                            if (spellCost > 999999) {
                                                                spellCost = 999999;
                                                            }
                                                            thirdSpellActive = true;
                                                            spellTimer = 0;
                                                            dialogId = 0;
                                                            if (screenMode == 1) {
                                                                setSoftkeys(keyLabelMenu, keyLabelStart);
                                                            } else {
                                                                setSoftkeys(keyLabelMenu, keyLabelExit);
                                                            }
                                                            gameMenuTab = 0;
                                                            return;
                                                        }
                                                        showMessage("\u8d44\u91d1\u4e0d\u8db3", 16711680);
                                                        return;
                                                    }
                                                    showMessage("\u6ca1\u6709\u602a\u7269\u5728\u8fdb\u653b\u3002", 16711680);
                                                    return;
                                                case 3:
                                                    if (gameType == 0 && levelNumber < 5) {
                                                        showMessage("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", 16711680);
                                                        return;
                                                    }
                                                    if (screenMode == 2) {
                                                        if (isSpellBlocked()) {
                                                            showMessage("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", 16711680);
                                                            return;
                                                        }
                                                        if (money >= spellCost) {
                                                            spendMoney(spellCost);
                                                            spellCost += 100;
                                                            if (spellCost > 999999) {
                                                                spellCost = 999999;
                                                            }
                                                            fourthSpellActive = true;
                                                            spellTimer = 0;
                                                            boostFactor = 3;
                                                            dialogId = 0;
                                                            if (screenMode == 1) {
                                                                setSoftkeys(keyLabelMenu, keyLabelStart);
                                                            } else {
                                                                setSoftkeys(keyLabelMenu, keyLabelExit);
                                                            }
                                                            gameMenuTab = 0;
                                                            return;
                                                        }
                                                        showMessage("\u8d44\u91d1\u4e0d\u8db3", 16711680);
                                                        return;
                                                    }
                                                    showMessage("\u6ca1\u6709\u602a\u7269\u5728\u8fdb\u653b\u3002", 16711680);
                                                    return;
                                                case 4:
                                                    if (gameType == 0 && levelNumber < 7) {
                                                        showMessage("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", 16711680);
                                                        return;
                                                    }
                                                    if (screenMode == 2) {
                                                        if (isSpellBlocked()) {
                                                            showMessage("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", 16711680);
                                                            return;
                                                        }
                                                        if (money >= spellCost) {
                                                            spendMoney(spellCost);
                                                            spellCost += 100;
                                                            if (spellCost > 999999) {
                                                                spellCost = 999999;
                                                            }
                                                            // The fifth spell charges the same shared price as
                                                            // the others and works through castFinalSpell
                                                            // instead of a flag.
                                                            castFinalSpell();
                                                            dialogId = 0;
                                                            if (screenMode == 1) {
                                                                setSoftkeys(keyLabelMenu, keyLabelStart);
                                                            } else {
                                                                setSoftkeys(keyLabelMenu, keyLabelExit);
                                                            }
                                                            gameMenuTab = 0;
                                                            return;
                                                        }
                                                        showMessage("\u8d44\u91d1\u4e0d\u8db3", 16711680);
                                                        return;
                                                    }
                                                    showMessage("\u6ca1\u6709\u602a\u7269\u5728\u8fdb\u653b\u3002", 16711680);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        case 4:
                                            {
                                                int currentWave;
                                                if (levelSlot != 10) {
                                                    currentWave = wave;
                                                } else {
                                                    currentWave = extraWave;
                                                }
                                                switch (gameMenuItem) {
                                                    case 0:
                                                        if (screenMode == 1) {
                                                            setSoftkeys(keyLabelMenu, keyLabelStart);
                                                        } else {
                                                            setSoftkeys(keyLabelMenu, keyLabelExit);
                                                        }
                                                        dialogId = 0;
                                                        gameMenuItem = 0;
                                                        gameMenuTab = 0;
                                                        return;
                                                    case 1:
                                                        // The expression (muted + 1) % 2 flips muted between
                                                        // 0 and 1. The setting is saved at once.
                                                        muted = (muted + 1) % 2;
                                                        if (muted == 1) {
                                                            stopMusic();
                                                        } else if (screenMode == 2) {
                                                            // In screen mode 2, currentWave must be at least 1,
                                                            // because its row is read from waveTable.
                                                            if (waveTable[currentWave - 1][3] == 1) {
                                                                if (muted == 0) {
                                                                    playMusic(0, 1000);
                                                                }
                                                            } else if (waveTable[currentWave - 1][7] == 1) {
                                                                if (muted == 0) {
                                                                    playMusic(0, 1000);
                                                                }
                                                            } else if (waveTable[currentWave - 1][6] > 4) {
                                                                if (muted == 0) {
                                                                    playMusic(0, 1000);
                                                                }
                                                            } else if (muted == 0) {
                                                                playMusic(0, 1000);
                                                            }
                                                        } else if (muted == 0) {
                                                            playMusic(0, 1000);
                                                        }
                                                        saveRecords();
                                                        return;
                                                    case 2:
                                                        dialogId = 0;
                                                        gameMenuTab = 0;
                                                        gameMenuItem = 0;
                                                        helpScroll = 0;
                                                        helpPage = 0;
                                                        nextScreen = 6;
                                                        switchScreen(2, screenMode);
                                                        return;
                                                    case 3:
                                                        // The quit item only raises the confirmation.
                                                        // Leaving happens in the confirmShown branch above.
                                                        confirmShown = true;
                                                        return;
                                                    default:
                                                        return;
                                                }
                                            }
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                return;
                            }
                            if (dialogId == 8) {
                                if (confirmShown) {
                                    if (hitRightSoftkey(x, y)) {
                                        confirmShown = false;
                                    }
                                    if (hitLeftSoftkey(x, y)) {
                                        confirmShown = false;
                                        // Only confirmChoice 1 sells the tower. Either way the
                                        // choice resets to 0 below, so the next confirmation
                                        // starts fresh.
                                        if (confirmChoice == 1) {
                                            // Selling refunds 75% of everything paid for the tower
                                            switch (towers[this.selectedTower].level) {
                                                case 1:
                                                    // The refund is 75% of everything paid for the
                                                    // tower, with integer division. A tower that cost
                                                    // 150 to build returns 150 * 75 / 100 = 112.
                                                    addMoney(towerTable[towers[this.selectedTower].type][1] * 75 / 100);
                                                    break;
                                                case 2:
                                                    // Column 15 holds the first upgrade price. With a
                                                    // build cost of 100 and a first upgrade of 60, a
                                                    // level-2 tower refunds 160 * 75 / 100 = 120. Levels
                                                    // 3 and 4 add columns 16 and 17 in the same way.
                                                    addMoney((towerTable[towers[this.selectedTower].type][1] + towerTable[towers[this.selectedTower].type][15]) * 75 / 100);
                                                    break;
                                                case 3:
                                                    addMoney((towerTable[towers[this.selectedTower].type][1] + towerTable[towers[this.selectedTower].type][15]
                                                            + towerTable[towers[this.selectedTower].type][16]) * 75 / 100);
                                                    break;
                                                case 4:
                                                    addMoney((towerTable[towers[this.selectedTower].type][1] + towerTable[towers[this.selectedTower].type][15]
                                                            + towerTable[towers[this.selectedTower].type][16] + towerTable[towers[this.selectedTower].type][17]) * 75
                                                            / 100);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Shift the remaining towers down over the sold one
                                            for (int i = this.selectedTower; i < towerCount - 1; i++) {
                                                // Each tower that moves down one slot gets its map
                                                // cell rewritten to 51 plus its new index, so a
                                                // tower's cell value always equals 51 + its slot in
                                                // towers. The cell is found from the tower's pixel
                                                // centre: (px - 8) >> 4 turns px 40 into column 2 on
                                                // a 16-pixel grid.
                                                mapGrid[towers[i + 1].px - 8 >> 4][towers[i + 1].py - 8 >> 4] = 51 + i;
                                                towers[i].type = towers[i + 1].type;
                                                towers[i].px = towers[i + 1].px;
                                                towers[i].py = towers[i + 1].py;
                                                towers[i].damage = towers[i + 1].damage;
                                                towers[i].range = towers[i + 1].range;
                                                towers[i].reload = towers[i + 1].reload;
                                                towers[i].timer = towers[i + 1].timer;
                                                towers[i].target = towers[i + 1].target;
                                                towers[i].effect = towers[i + 1].effect;
                                                towers[i].angle = towers[i + 1].angle;
                                                towers[i].frame = towers[i + 1].frame;
                                                towers[i].level = towers[i + 1].level;
                                                towers[i].state = towers[i + 1].state;
                                                towers[i].cooldown = towers[i + 1].cooldown;
                                            }
                                            // Selection goes back to slot 0 because the old index
                                            // may now point at a different tower or past the end.
                                            this.selectedTower = 0;
                                            // This clears the sold tower's own cell through
                                            // cursorRow/cursorCol, so the cursor must still be on
                                            // the sold tower here. The loop above has already
                                            // renumbered every cell it moved.
                                            mapGrid[cursorRow][cursorCol] = 12;
                                            // The count drops only after the loop, because the
                                            // loop bound needs the old towerCount to reach the
                                            // last live tower.
                                            towerCount--;
                                            dialogId = 0;
                                            if (screenMode == 1) {
                                                setSoftkeys(keyLabelMenu, keyLabelStart);
                                            } else {
                                                setSoftkeys(keyLabelMenu, keyLabelExit);
                                            }
                                        }
                                        confirmChoice = 0;
                                        return;
                                    }
                                    return;
                                }
                                if (hitRightSoftkey(x, y)) {
                                    dialogId = 0;
                                    if (screenMode == 1) {
                                        setSoftkeys(keyLabelMenu, keyLabelStart);
                                    } else {
                                        setSoftkeys(keyLabelMenu, keyLabelExit);
                                    }
                                }
                                if (hitLeftSoftkey(x, y)) {
                                    // Column 2 of a tower row is its maximum level. Upgrading
                                    // happens only on tab 0 and only while the tower is below that
                                    // level.
                                    if (towers[this.selectedTower].level < towerTable[towers[this.selectedTower].type][2] && gameMenuTab == 0) {
                                        // The next upgrade price sits at column level + 14, so a
                                        // level-1 tower pays column 15 and a level-3 tower pays
                                        // column 17. These are the same columns the sale refund
                                        // adds up.
                                        if (money >= towerTable[towers[this.selectedTower].type][towers[this.selectedTower].level + 14]) {
                                            spendMoney(towerTable[towers[this.selectedTower].type][towers[this.selectedTower].level + 14]);
                                            // The level rises before the stats are read, so every
                                            // lookup below uses the new level. For a new level of
                                            // 2 the code reads damage from column 4, range from
                                            // column 8, reload from column 12 and effect from
                                            // column 20.
                                            towers[this.selectedTower].level++;
                                            towers[this.selectedTower].effect = towerTable[towers[this.selectedTower].type][towers[this.selectedTower].level + 18];
                                            towers[this.selectedTower].range = towerTable[towers[this.selectedTower].type][towers[this.selectedTower].level + 6];
                                            towers[this.selectedTower].damage = towerTable[towers[this.selectedTower].type][towers[this.selectedTower].level + 2];
                                            towers[this.selectedTower].reload = towerTable[towers[this.selectedTower].type][towers[this.selectedTower].level + 10];
                                            dialogId = 0;
                                            if (screenMode == 1) {
                                                setSoftkeys(keyLabelMenu, keyLabelStart);
                                                return;
                                            }
                                            setSoftkeys(keyLabelMenu, keyLabelExit);
                                            return;
                                        }
                                        showMessage("\u91d1\u5e01\u4e0d\u8db3", 16711680);
                                        return;
                                    }
                                    // At maximum level, or on any other tab, the left softkey
                                    // opens the sell confirmation instead of upgrading.
                                    confirmShown = true;
                                    return;
                                }
                                return;
                            }
                            if (placingMode == 0) {
                                // Starting a wave needs mode 1 and waveStarted at 0. Music stops
                                // as the wave starts, and the right softkey switches from start to
                                // exit.
                                if (hitStartButton(x, y)) {
                                    if (placingMode == 0 && hitStartButton(x, y)) {
                                        if (screenMode == 1 && waveStarted == 0) {
                                            stopMusic();
                                            waveStarted = 1;
                                            setSoftkeys(keyLabelMenu, keyLabelExit);
                                        }
                                    } else {
                                        placingMode = 0;
                                        if (screenMode == 1) {
                                            setSoftkeys(keyLabelMenu, keyLabelStart);
                                        } else {
                                            setSoftkeys(keyLabelMenu, keyLabelExit);
                                        }
                                    }
                                }
                                // The menu button opens the game menu (dialog 7) only when no
                                // tower is being placed.
                                if (hitMenuButton(x, y) && placingMode == 0) {
                                    switch (screenMode) {
                                        case 1:
                                            setSoftkeys(keyLabelOk, keyLabelBack);
                                            gameMenuTab = 0;
                                            break;
                                        case 2:
                                            setSoftkeys(keyLabelOk, keyLabelBack);
                                            gameMenuTab = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    dialogId = 7;
                                    return;
                                }
                                return;
                            }
                        }
                        return;
                    case 3:
                        // stateTimer must pass 10 before the result screen accepts a tap, so a tap
                        // left over from play cannot skip it.
                        if (hitLeftSoftkey(x, y) && stateTimer > 10) {
                            switch (gameType) {
                                case 0:
                                    // levelNumber 11 means the last campaign level has been
                                    // cleared. Slot 10 instead awards a fixed 100000 to extraScore
                                    // and records it in highScores[10].
                                    if (levelNumber == 11) {
                                        victoryShown = false;
                                        if (levelSlot != 10) {
                                            nextScreen = 17;
                                            switchScreen(2, 0);
                                            setSoftkeys(keyLabelExit, keyLabelNext);
                                            return;
                                        }
                                        extraScore += 100000;
                                        if (highScores[10] < extraScore) {
                                            highScores[10] = extraScore;
                                        }
                                        dialogId = 0;
                                        gameMenuTab = 0;
                                        nextScreen = 5;
                                        mainMenuIndex = 0;
                                        saveRecords();
                                        switchScreen(2, 0);
                                        return;
                                    }
                                    victoryShown = false;
                                    nextScreen = 15;
                                    switchScreen(2, 0);
                                    setSoftkeys(keyLabelOk, keyLabelExit);
                                    return;
                                case 1:
                                    victoryShown = false;
                                    nextScreen = 12;
                                    switchScreen(2, 0);
                                    setSoftkeys(keyLabelBlank, keyLabelExit);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        return;
                    case 4:
                        if (hitLeftSoftkey(x, y)) {
                            switch (gameType) {
                                case 0:
                                    // A retry resumes the saved game only if one exists for the
                                    // current game type. Otherwise the level starts fresh.
                                    if (savedProgress > 0) {
                                        loadSaved = 1;
                                    }
                                    break;
                                case 1:
                                    if (challengeSaved > 0) {
                                        loadSaved = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            nextScreen = 16;
                            switchScreen(2, 0);
                        }
                        if (hitRightSoftkey(x, y)) {
                            dialogId = 0;
                            gameMenuTab = 0;
                            nextScreen = 5;
                            // Before returning to the menu, the score is filed under levelNumber -
                            // 1, or under index 10 for the extra slot.
                            if (levelSlot != 10) {
                                if (highScores[levelNumber - 1] < score) {
                                    highScores[levelNumber - 1] = score;
                                }
                            } else if (highScores[10] < extraScore) {
                                highScores[10] = extraScore;
                            }
                            saveRecords();
                            switchScreen(2, 0);
                        }
                        return;
                    default:
                        return;
                }
            case 17:
                if (hitRightSoftkey(x, y)) {
                    enemyCount = 0;
                    towerCount = 0;
                    enemiesSpawned = 0;
                    enemiesKilled = 0;
                    levelPage = 0;
                    levelSlot = 0;
                    nextScreen = 5;
                    switchScreen(2, screenMode);
                    return;
                }
                return;
            case 19:
                if (hitRightSoftkey(x, y)) {
                    // This returns straight to screen 16 without going through screen 2. It
                    // restores the softkey labels saved in savedLeftLabel/savedRightLabel and
                    // resumes track musicId.
                    currentScreen = 16;
                    setSoftkeys(savedLeftLabel, savedRightLabel);
                    playMusic(musicId, 1000);
                    return;
                }
                return;
            case 24:
                return;
            case 26:
                if (hitLeftSoftkey(x, y)) {
                    // handleConfirm is called only for a left-softkey tap. The break then ends the
                    // method.
                    handleConfirm();
                    break;
                }
                return;
            case 28:
            case 29:
                break;
            case 30:
                if (hitLeftSoftkey(x, y)) {
                    // Only orderState 0 sets connecting and exitFlag. A new PostWorker is started
                    // either way, replacing the earlier reference.
                    if (orderState == 0) {
                        connecting = true;
                        orderState = 0;
                        exitFlag = true;
                    }
                    gameThread2 = null;
                    gameThread2 = new PostWorker(this, this);
                    gameThread2.start();
                    nextScreen = 25;
                    switchScreen(2, screenMode);
                }
                if (hitRightSoftkey(x, y)) {
                    closeConnectScreen();
                    return;
                }
                return;
            case 31:
                if (hitRightSoftkey(x, y)) {
                    nextScreen = 5;
                    switchScreen(2, screenMode);
                }
                return;
            case 100:
                // Taps on the splash screen are ignored until splashTimer passes 45.
                if (splashTimer > 45) {
                    stateTimer = 0;
                    switchScreen(3, screenMode);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
