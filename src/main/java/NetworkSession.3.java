import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * This is a full-screen game canvas with a fixed 176 by 220 layout. It runs its own loop on
 * gameThread, which is started by the constructor. It also holds the game state, the record store
 * handle and the HTTP exchange state.
 */
public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants
{
    boolean running = false;
    public static final int ANCHOR_TOP_LEFT = 4;
    Graphics graphics;
    int frameDelay = 50;
    Image backBuffer;
    public final int panelWidth;
    public final int panelHeight;
    public final int viewWidth;
    public final int viewHeight;
    public final int halfViewWidth;
    public final int maxX;
    public final int halfViewHeight;
    public final int maxY;
    public static final Font smallFont;
    public Thread gameThread;
    public Midlet midlet;
    public boolean destroyed;
    public byte difficulty;
    int barWidth;
    String message;
    int frame;
    public String[][] pageTexts;
    private int textCapacity;
    public byte[] saveBuffer;
    private int panelWidth2;
    private int panelHeight2;
    public int eventHead;
    public int eventTail;
    public int[] actionQueue;
    public boolean[] actionIsMethod;
    boolean wavePaused;
    boolean exitFlag;
    int waveNumber;
    boolean blinkVisible;
    int blinkTimer;
    private int loadProgress;
    private final int itemRowHeight;
    private long startTime;
    private final int[] xorKey;
    private int keyState;
    String[] menuItems;
    private int itemCount;
    private int tickCounter;
    private String[] menuItems2;
    private String[] stageNames;
    private int blockState;
    private Image[] buttonImages;
    private Image[] enemyImages;
    private int imageIndex;
    private String[] storyText;
    private String[] chapterTitles;
    private int animFrame;
    private int blinkPhase;
    private int digitIndex;
    Random random;
    private int lastDirection;
    private int cursorDirty;
    private int[] costs;
    private boolean messageShown;
    private String dialogText;
    private int alertIndex;
    private boolean holdFlag;
    private int confirmed;
    private int cursorX;
    private int activeIndex;
    private Image[] tileImages;
    private Image[] buttonImages2;
    private Image[] effectImages;
    private int cellSize;
    private int cellSize2;
    private int[][] board;
    private int[][] cellEffects;
    private String[] towerNames;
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
    private int enemyLimit;
    private int bulletCount;
    private int mode;
    private int pageIndex;
    private int[][] tileNames;
    int debugCount;
    private int[][] spriteData;
    private String[] labels;
    private int[][] animTable;
    private int originX;
    private int originY;
    private int goldEarned;
    private int bottomBound;
    private int comboCount;
    private boolean autoReturn;
    private int mapId;
    private int bulletCount2;
    int blessTimer;
    int damageScale;
    int blessType;
    int pauseTimer;
    private boolean attacking;
    private boolean blessedA;
    private boolean blessedB;
    private boolean angerActive;
    private boolean blessedD;
    private int[] bulletState;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletTarget;
    private int[][] projectilePos;
    private int projectileCount;
    private boolean isShooting;
    private int mapX;
    private int mapY;
    private int dropValue;
    private int fireRate;
    private int boardX;
    private int boardY;
    private int offsetX;
    private int offsetY;
    private int cursorCol2;
    private int cursorCol;
    private int baseHp;
    private int buildChoice;
    private int lastBuild;
    private int infoY;
    private int homeCol;
    private int dialogY;
    private String description;
    private String detail;
    private String[] infoTabs;
    private String[] elementNames;
    private String[] effectNames;
    private boolean awaitingAction;
    private int bannerTimer;
    private String[][] helpPages;
    private int endTimer;
    int hoverIndex;
    int radius;
    Unit[] units;
    Enemy[] enemies;
    Frame[] bullets;
    int enemyCount;
    int[][] frameOffsets;
    int savedAnimFrame;
    int[] itemCounts;
    int[] itemPrices;
    int[] itemLevels;
    private byte[] buffer;
    private RecordStore recordStore;
    private int lives;
    private int chapter;
    private int stageCount;
    private int customMapCount;
    private int cityCount;
    private int cityType;
    private int[] scores;
    InputStream inputStream;
    OutputStream outputStream;
    String extra;
    HttpConnection httpConn;
    byte[] requestBody;
    int responseCode;
    byte[] header;
    byte[] reply;
    byte[] body;
    String[] lines;
    int orderState;
    int purchaseStep;
    int purchaseCode;
    public String buyUrl;
    public String errorMessage;
    public String exitUrl;
    String homeUrl;
    String fallbackUrl;
    boolean isMember;
    int exitScreenAlt;
    
    public NetworkSession(final Midlet midlet) {
        // false means key events are not suppressed, so the Canvas key callbacks still fire
        // alongside getKeyStates polling.
        super(false);
        // The layout sizes are fixed numbers rather than read from getWidth or getHeight. The
        // derived fields below must be changed together with these: 176 / 2 = 88 and 176 - 1 = 175
        // for x, and 220 / 2 = 110 and 220 - 1 = 219 for y.
        this.panelWidth = 176;
        this.panelHeight = 220;
        this.viewWidth = 176;
        this.viewHeight = 220;
        this.halfViewWidth = 88;
        this.maxX = 175;
        this.halfViewHeight = 110;
        this.maxY = 219;
        this.destroyed = false;
        this.difficulty = 2;
        this.barWidth = 40;
        this.message = "";
        this.frame = 0;
        // There are eight pages of 100 lines each. textCapacity below is set to the same 100 and
        // has to stay equal to this inner length.
        this.pageTexts = new String[8][100];
        this.textCapacity = 100;
        // saveBuffer and buffer below are separate fixed-size byte arrays of 4000 and 1624 bytes.
        this.saveBuffer = new byte[4000];
        this.panelWidth2 = 0;
        this.panelHeight2 = 0;
        this.eventHead = 0;
        this.eventTail = 0;
        // actionQueue and actionIsMethod are parallel arrays of 20 entries, so one index describes
        // a single queued entry in both. eventHead and eventTail both start at 0. A change to one
        // array's length must also be made to the other.
        this.actionQueue = new int[20];
        this.actionIsMethod = new boolean[20];
        this.wavePaused = false;
        this.exitFlag = false;
        this.waveNumber = 0;
        this.blinkVisible = false;
        this.blinkTimer = 0;
        this.loadProgress = 0;
        this.itemRowHeight = 23;
        this.startTime = 0L;
        // The values are kept as int, so entries such as 128 that fall outside the signed byte
        // range keep their written value. There are 18 entries.
        this.xorKey = new int[] { -110, 128, 120, -75, 93, 110, -36, 43, 94, -9, 16, 60, 10, -5, 33, 25, -21, 13 };
        this.keyState = 0;
        this.menuItems = new String[] { "\u60c5\u8282\u6a21\u5f0f", "\u6311\u6218\u6a21\u5f0f", "\u9ad8 \u5206 \u699c", "\u58f0\u97f3  \u5173", "\u58f0\u97f3  \u5f00", "\u5e2e    \u52a9", "\u5173    \u4e8e", "\u7ed3    \u675f" };
        this.itemCount = 0;
        this.tickCounter = 0;
        this.menuItems2 = new String[] { "\u8bf7\u9009\u62e9\u5f00\u59cb\u4f4d\u7f6e", "\u8bf7\u7f16\u8f91\u4fb5\u7565\u8def\u5f84", "\u7f16\u8f91\u5b8c\u6210", "\u8bf7\u9009\u62e9\u602a\u7269\u79cd\u7c7b", "\u8bf7\u9009\u62e9\u5730\u56fe\u79cd\u7c7b", "\u5730\u56fe\u5b8c\u6210", "\u8bf7\u9009\u62e9\u5b58\u50a8\u7a7a\u95f4", "\u7a7a\u95f4\u5bb9\u91cf\u4e0d\u8db3", "\u987a\u5229\u5b8c\u6210" };
        this.stageNames = new String[] { "\u5e73\u5730", "", "\u57ce", "\u68ee", "\u5ec3\u589f", "\u706b\u5c71", "\u7802\u6f20", "\u96ea\u539f", "\u5730\u7344\u3078\u306e\u6249", "\u5730\u7344" };
        this.blockState = 0;
        this.buttonImages = new Image[2];
        this.enemyImages = new Image[4];
        this.imageIndex = 0;
        this.storyText = new String[] { "\u4f60\u901a\u8fc7\u5de7\u5999\u7684\u5229\u7528\u9b54\u6cd5\u5854", "\u6253\u8d25\u4e86\u9b54\u738b\uff0c\u8d62\u5f97\u4e86\u548c\u5e73", "", "", "\u4eba\u7c7b\u518d\u6b21\u53d7\u5230\u9b54\u754c\u519b\u961f", "\u7684\u5a01\u80c1", "", "", "", "", "\u4eba\u4eec\u76f8\u4fe1\uff0c\u51ed\u501f\u7740\u777f\u667a\u548c\u5fe0", "\u8bda\uff0c\u4f60\u7ec8\u5c06\u6253\u8d25\u4e00\u5207\u654c\u4eba", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "\u611f\u8c22\u60a8\u5bf9\u6211\u4eec\u7684\u652f\u6301", "" };
        this.chapterTitles = new String[] { "\u4e4c\u4e91", "\u6218\u4e71\u7684\u524d\u5146", "\u6700\u7ec8\u7684\u575a\u5b88\u6218", "\u68ee\u6797\u7684\u53cd\u51fb", "\u5e9f\u589f\u4e0a\u7684\u8840\u6218", "\u7194\u5ca9\u5730\u5e26\u7684\u6218\u6597", "\u6c99\u6f20\u5bab\u6bbf", "\u6781\u5730\u82f1\u9b42", "\u5411\u5730\u72f1\u7684\u8fdb\u51fb", "\u51b3\u6218" };
        this.animFrame = 0;
        this.blinkPhase = 0;
        this.digitIndex = 0;
        this.random = new Random();
        this.lastDirection = 0;
        this.cursorDirty = 0;
        this.costs = new int[10];
        this.messageShown = false;
        this.dialogText = "";
        this.alertIndex = 0;
        this.holdFlag = false;
        this.confirmed = 0;
        this.cursorX = 0;
        this.activeIndex = 0;
        this.tileImages = new Image[15];
        this.buttonImages2 = new Image[2];
        this.effectImages = new Image[8];
        this.cellSize = 0;
        this.cellSize2 = 0;
        // board and cellEffects are both 20 by 20, so one row and column pair addresses the same
        // cell in each.
        this.board = new int[20][20];
        this.cellEffects = new int[20][20];
        this.towerNames = new String[] { "\u7bad\u5854", "\u70ae\u5854", "\u9632\u7a7a", "\u706b\u7130\u5854", "\u51b0\u51bb\u5854", "\u5927\u5730\u4e4b\u5854", "\u98ce\u66b4\u4e4b\u5854", "\u96f7\u7535\u4e4b\u5854" };
        this.difficulty2 = 0;
        this.bonusFlag = 0;
        this.lifeLost = 0;
        this.waveCount = 0;
        this.gold = 0;
        this.bestValue = 0;
        this.bonusScore = 0;
        this.stageIndex = 0;
        this.alternateLevelId = 0;
        this.maxWave2 = 99;
        this.rewardBonus = 10;
        this.actionCode = 0;
        this.researchIndex = 0;
        this.fireResearched = false;
        this.iceResearched = false;
        this.earthResearched = false;
        this.towerCount = 0;
        this.currentIndex = 0;
        this.enemyCount2 = 0;
        this.enemyLimit = 0;
        this.bulletCount = 0;
        this.mode = 0;
        this.pageIndex = 0;
        // There are ten rows of fifteen entries each. Fifteen is also the length of tileImages,
        // and ten matches the entry counts of stageNames and chapterTitles. Changing any of these
        // lengths means checking the others.
        this.tileNames = new int[][] { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 }, { 0, 1, 2, 3, 15, 16, 17, 18, 19, 20, 21, 22, 12, 23, 14 }, { 24, 25, 26, 27, 4, 5, 6, 7, 8, 9, 10, 11, 12, 28, 29 }, { 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 12, 13, 14 }, { 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 13, 70 }, { 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56 }, { 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 13 }, { 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 13, 14 }, { 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 108, 83, 108, 70 }, { 109, 110, 111, 112, 4, 5, 6, 7, 8, 9, 10, 11, 113, 114, 115 } };
        this.debugCount = 0;
        this.spriteData = new int[8][25];
        this.labels = new String[] { "\u5c0f\u53f2\u83b1\u59c6", "\u53f2\u83b1\u59c6", "\u72c2\u66b4\u53f2\u83b1\u59c6", "\u53f2\u83b1\u59c6\u6218\u58eb", "\u9b54\u5316\u53f2\u83b1\u59c6", "\u5c0f\u7cbe\u7075", "\u7cbe\u7075", "\u72c2\u66b4\u7cbe\u7075", "\u7cbe\u7075\u52c7\u58eb", "\u5815\u843d\u7cbe\u7075", "\u5e9f\u589f\u77f3\u50cf\u9b3c", "\u6b8b\u7834\u77f3\u50cf\u9b3c", "\u77f3\u50cf\u9b3c", "\u5de8\u5ca9\u77f3\u50cf\u9b3c", "\u9ed1\u6697\u77f3\u50cf\u9b3c", "\u7eb3\u8fe6", "\u4e1b\u6797\u7eb3\u8fe6", "\u7eb3\u8fe6\u6218\u58eb", "\u75af\u72c2\u7eb3\u8fe6", "\u9ed1\u6697\u7eb3\u8fe6", "\u865a\u5f31\u7684\u5e7d\u7075", "\u5e7d\u7075", "\u65af\u4f69\u514b\u7279", "\u5e7b\u5f71", "\u9ed1\u6697\u5e7b\u5f71", "\u8682\u8681", "\u8682\u8681\u536b\u5175", "\u5de8\u578b\u8682\u8681", "\u7ea2\u8682\u8681", "\u6b8b\u66b4\u8682\u8681", "\u6e29\u987a\u7684\u718a", "\u7070\u718a", "\u66b4\u718a", "\u91ce\u718a", "\u9ed1\u718a", "\u7070\u72fc", "\u6076\u72fc", "\u66b4\u72fc", "\u91ce\u72fc", "\u9b54\u72fc", "\u5815\u843d\u98df\u5c38\u9b3c", "\u590d\u6d3b\u98df\u5c38\u9b3c", "\u98df\u5c38\u9b3c", "\u5f3a\u58ee\u98df\u5c38\u9b3c", "\u72c2\u66b4\u98df\u5c38\u9b3c", "\u5e7c\u5e74\u4e09\u5934\u72ac", "\u4e09\u5934\u72ac", "\u5f3a\u58ee\u4e09\u5934\u72ac", "\u72c2\u66b4\u4e09\u5934\u72ac", "\u5730\u72f1\u4e09\u5934\u72ac", "\u6b8b\u7834\u7684\u9ab7\u9ac5", "\u8106\u5f31\u9ab7\u9ac5", "\u9ab7\u9ac5", "\u66b4\u6012\u7684\u9ab7\u9ac5", "\u9ed1\u6697\u9ab7\u9ac5", "\u517d\u4eba", "\u517d\u4eba\u6218\u58eb", "\u98df\u4eba\u9b54", "\u72c2\u66b4\u517d\u4eba", "\u9b54\u5316\u517d\u4eba", "\u5e9f\u589f\u77f3\u4eba", "\u6b8b\u7834\u77f3\u4eba", "\u77f3\u4eba", "\u5de8\u5ca9\u77f3\u4eba", "\u5815\u843d\u77f3\u4eba", "\u534a\u4eba\u9a6c", "\u534a\u4eba\u9a6c\u6218\u58eb", "\u91ce\u751f\u534a\u4eba\u9a6c", "\u5815\u843d\u534a\u4eba\u9a6c", "\u5730\u72f1\u534a\u4eba\u9a6c", "\u706b\u7130\u4eba", "\u706b\u5143\u7d20", "\u5927\u706b\u5143\u7d20", "\u72c2\u66b4\u706b\u5143\u7d20", "\u706b\u9b54", "\u5929\u4f7f", "\u4e4c\u72c4\u59ae", "\u6c34\u5143\u7d20", "\u5de8\u578b\u6c34\u5143\u7d20", "\u5730\u72f1\u6c34\u5143\u7d20", "\u6c99\u602a", "\u6ce5\u6d46\u602a", "\u571f\u5143\u7d20", "\u5ca9\u77f3\u602a", "\u6cf0\u5766", "\u9ec4\u8702", "\u5175\u8702", "\u5de8\u578b\u871c\u8702", "\u72c2\u66b4\u871c\u8702", "\u90aa\u6076\u871c\u8702", "\u5e7c\u751f\u6076\u9b54", "\u6076\u9b54", "\u6076\u9b54\u58eb\u5175", "\u72c2\u66b4\u6076\u9b54", "\u90aa\u9b54", "\u7070\u8272\u9e1f\u5996", "\u9e1f\u5996", "\u6df7\u4e71\u9e1f\u5996", "\u72c2\u66b4\u9e1f\u5996", "\u9ed1\u6697\u9e1f\u5996", "\u6e29\u987a\u7684\u72ee\u9e6b", "\u67d4\u5f31\u7684\u72ee\u9e6b", "\u72ee\u9e6b", "\u72c2\u66b4\u72ee\u9e6b", "\u5815\u843d\u72ee\u9e6b", "\u5c0f\u98de\u9a6c", "\u98de\u9a6c", "\u94f6\u98de\u9a6c", "\u72c2\u66b4\u98de\u9a6c", "\u5815\u843d\u98de\u9a6c", "\u725b\u5934\u4eba", "\u72ee\u874e", "\u6d77\u5996", "\u91ce\u725b\u738b", "\u51e4\u51f0", "\u5de8\u9f99", "\u5deb\u5996", "\u9b54\u738b", "\u5723\u4f7f", "\u5c3c\u5965\u66fc\u6cf0\u683c", "\u66b4\u98df\u6d77\u602a", "\u9ed1\u6697\u5de8\u517d", "\u8bfa\u4e3a\u5df4\u8328", "\u9ed1\u9f99", "\u5927\u9b54\u738b", "\u5730\u72f1\u706b\u7130\u9b54\u738b", "\u95e8\u5f92", "\u90aa\u6076\u4e4b\u773c", "\u8f6e\u56de\u9b54\u517d", "\u5de8\u578b\u6492\u65e6", "\u6deb\u9b54", "\u94f6\u8272\u6076\u9b54", "\u523d\u5b50\u624b", "\u8f6e\u56de\u6076\u9b54", "\u5669\u68a6", "\u707e\u75c5\u4e4b\u8776" };
        // Every row holds six ints, so code reading a row can rely on indexes 0 to 5 being
        // present.
        this.animTable = new int[][] { { 0, -50, -50, -50, 2, 8 }, { 0, 0, 0, 0, 2, 8 }, { 0, 150, -150, -100, 1, 8 }, { 35, -50, -100, 150, 2, 8 }, { 35, 0, -150, -50, 2, 8 }, { 1, -50, -50, -50, 2, 8 }, { 1, 0, 0, 0, 2, 8 }, { 1, 100, -150, 0, 1, 8 }, { 36, -50, -100, 150, 2, 8 }, { 36, 0, -150, -50, 1, 8 }, { 2, -50, -50, -50, 2, 8 }, { 2, 50, 50, 50, 2, 8 }, { 2, 0, 0, 0, 2, 8 }, { 37, 0, -100, 0, 2, 8 }, { 37, -100, -100, -100, 2, 8 }, { 3, 50, 50, 50, 2, 8 }, { 3, -30, -30, -30, 2, 8 }, { 3, 0, 0, 0, 2, 8 }, { 38, 150, -150, 0, 1, 8 }, { 38, -30, -120, -50, 2, 8 }, { 4, 20, 20, 20, 2, 8 }, { 4, 0, 0, 0, 2, 8 }, { 4, 50, 50, 0, 2, 8 }, { 39, 50, 50, 50, 2, 8 }, { 39, 100, 100, 100, 2, 8 }, { 5, 100, 100, 100, 2, 8 }, { 5, 0, 0, 0, 2, 8 }, { 5, 0, 50, 50, 2, 8 }, { 40, 100, 0, 0, 1, 8 }, { 40, 50, 50, 0, 2, 8 }, { 6, 0, 50, 0, 2, 8 }, { 6, 50, 100, 100, 2, 8 }, { 6, 0, 0, 0, 2, 8 }, { 41, 100, 0, 0, 1, 8 }, { 41, -130, -100, -100, 2, 8 }, { 7, 50, 50, 0, 2, 8 }, { 7, 0, 0, 0, 2, 8 }, { 7, 50, 0, 0, 2, 8 }, { 42, 100, -20, -20, 1, 8 }, { 42, -100, -100, -100, 2, 8 }, { 13, 0, 0, 100, 2, 8 }, { 13, -50, -50, -50, 2, 8 }, { 13, 0, 0, 0, 2, 8 }, { 48, 80, 30, 0, 2, 8 }, { 48, 100, -100, -100, 1, 8 }, { 9, -50, 30, 30, 2, 8 }, { 9, 0, 0, 0, 2, 8 }, { 9, 30, 0, 0, 1, 8 }, { 44, 50, 0, 100, 2, 8 }, { 44, -80, -50, -50, 2, 8 }, { 8, 50, 50, 50, 4, 8 }, { 8, 50, 50, 0, 4, 8 }, { 8, 0, 0, 0, 4, 8 }, { 43, 50, -50, -50, 3, 8 }, { 43, -100, -100, -100, 4, 8 }, { 24, 50, 50, 50, 2, 8 }, { 24, 0, 0, 0, 2, 8 }, { 24, -30, -30, -30, 2, 8 }, { 59, 100, -50, 0, 1, 8 }, { 59, -50, -50, -50, 2, 8 }, { 18, 100, 100, 100, 2, 8 }, { 18, 100, 100, 0, 2, 8 }, { 18, 50, 50, 50, 2, 8 }, { 53, 50, 0, 0, 2, 8 }, { 53, -50, -50, -50, 2, 8 }, { 19, 70, 70, 70, 2, 8 }, { 19, 0, 0, 0, 2, 8 }, { 19, 80, 0, 0, 1, 8 }, { 54, -50, -50, -50, 2, 8 }, { 54, -100, -100, 0, 2, 8 }, { 15, 0, 150, 150, 2, 8 }, { 15, 0, 80, 80, 2, 8 }, { 15, 0, 0, 0, 2, 8 }, { 50, 60, -50, -50, 2, 8 }, { 50, 100, -100, -100, 2, 8 }, { 16, 150, 150, 0, 2, 8 }, { 16, 80, 80, 0, 2, 8 }, { 16, 0, 0, 0, 2, 8 }, { 51, -50, -50, 100, 2, 8 }, { 51, -50, -50, -90, 2, 8 }, { 17, 80, 80, 80, 2, 8 }, { 17, 50, 50, 50, 2, 8 }, { 17, 0, 0, 0, 2, 8 }, { 52, -40, -40, -40, 2, 8 }, { 52, -80, -80, -80, 2, 8 }, { 10, 50, 50, 50, 2, 8 }, { 10, -30, -30, 0, 2, 8 }, { 10, 0, 0, 0, 2, 8 }, { 45, 100, 0, 0, 2, 8 }, { 45, -50, -50, -50, 2, 8 }, { 11, -50, 0, -50, 2, 8 }, { 11, -30, 50, -30, 2, 8 }, { 11, 0, 0, 0, 2, 8 }, { 46, 100, 0, -30, 2, 8 }, { 46, -100, -100, -100, 2, 8 }, { 12, 0, 80, 0, 2, 8 }, { 12, 0, 0, 0, 2, 8 }, { 12, -50, 0, 50, 2, 8 }, { 47, 50, 0, -50, 2, 8 }, { 47, -80, -50, -80, 2, 8 }, { 20, 80, 80, 80, 2, 8 }, { 20, 40, 40, 0, 2, 8 }, { 20, 0, 0, 0, 2, 8 }, { 55, 80, 0, 0, 2, 8 }, { 55, -100, -100, -100, 2, 8 }, { 25, -30, 0, -30, 2, 8 }, { 25, -50, -50, 0, 2, 8 }, { 25, 0, 0, 0, 2, 8 }, { 60, 0, -100, -120, 2, 8 }, { 60, -100, -100, -100, 2, 8 }, { 21, 0, 0, 0, 2, 8 }, { 14, 0, 0, 0, 2, 8 }, { 26, 0, 0, 0, 3, 8 }, { 22, 0, 0, 0, 2, 8 }, { 27, 0, 0, 0, 2, 8 }, { 28, 0, 0, 0, 2, 8 }, { 23, 0, 0, 0, 2, 8 }, { 29, 0, 0, 0, 3, 8 }, { 56, 0, 0, 0, 2, 8 }, { 49, 0, 0, 0, 2, 8 }, { 61, 0, 0, 0, 3, 8 }, { 57, 0, 0, 0, 2, 8 }, { 62, 0, 0, 0, 2, 8 }, { 63, 0, 0, 0, 2, 8 }, { 58, 0, 0, 0, 2, 8 }, { 64, 0, 0, 0, 3, 8 }, { 30, 0, 0, 0, 2, 8 }, { 31, 0, 0, 0, 2, 8 }, { 32, 0, 0, 0, 3, 8 }, { 33, 0, 0, 0, 2, 8 }, { 34, 0, 0, 0, 2, 8 }, { 65, 0, 0, 0, 2, 8 }, { 66, 0, 0, 0, 2, 8 }, { 67, 0, 0, 0, 3, 8 }, { 68, 0, 0, 0, 2, 8 }, { 69, 0, 0, 0, 2, 8 } };
        this.originX = 0;
        this.originY = 0;
        this.goldEarned = 0;
        this.bottomBound = 0;
        this.comboCount = 0;
        this.autoReturn = true;
        this.mapId = 0;
        this.bulletCount2 = 0;
        this.blessTimer = 0;
        this.damageScale = 1;
        this.blessType = 1;
        this.pauseTimer = 0;
        this.attacking = false;
        this.blessedA = false;
        this.blessedB = false;
        this.angerActive = false;
        this.blessedD = false;
        // These four arrays stay null until they are allocated. Any indexed access before that
        // throws NullPointerException.
        this.bulletState = null;
        this.bulletX = null;
        this.bulletY = null;
        this.bulletTarget = null;
        // This holds 300 pairs of two ints each. projectileCount starts at 0, and an index of 300
        // or more is out of bounds.
        this.projectilePos = new int[300][2];
        this.projectileCount = 0;
        this.isShooting = false;
        this.mapX = 0;
        this.mapY = 0;
        this.dropValue = 0;
        this.fireRate = 0;
        this.boardX = 0;
        this.boardY = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.cursorCol2 = 0;
        this.cursorCol = 0;
        this.baseHp = 0;
        this.buildChoice = 0;
        this.lastBuild = 0;
        this.infoY = 0;
        this.homeCol = 0;
        this.dialogY = 0;
        this.description = "";
        this.detail = "";
        this.infoTabs = new String[] { "\u602a\u7269\u4fe1\u606f", "\u7814\u7a76", "\u57ce\u9547", "\u9b54\u6cd5", "\u9009\u9879" };
        this.elementNames = new String[] { "\u706b\u7cfb", "\u51b0\u7cfb", "\u571f\u7cfb", "\u5956\u91d1" };
        this.effectNames = new String[] { "\u77f3\u5316", "\u6124\u6012", "\u76fe\u724c", "\u6b32\u671b", "\u706b\u96e8" };
        this.awaitingAction = false;
        this.bannerTimer = 0;
        this.helpPages = new String[][] { { "<\u73a9\u6cd5\u4ecb\u7ecd>", " 2,4,6,8:", "\u79fb\u52a8\u9009\u62e9\u6846", "1,3:", "\u9009\u62e9\u5854\u7684\u79cd\u7c7b", "", "" }, { "<\u73a9\u6cd5\u4ecb\u7ecd>", "\u5efa\u9020\u5854\u697c", "\u7136\u540e\u5f00\u59cb\u6e38\u620f", "\u51c6\u5907\u9632\u5fa1\u654c\u4eba", "", "", "" }, { "<\u5feb\u901f\u90e8\u961f>", "", "\u5728\u8fd9\u4e00\u8f6e\u4e2d\uff0c", "\u602a\u7269\u7684\u79fb\u52a8\u901f", "\u5ea6\u8981\u8d85\u8fc7\u4ee5\u5f80", "\u7684\u602a\u7269\uff0e\u8bf7\u5efa", "\u9020\u66f4\u591a\u7684\u9632\u5fa1" }, { "<\u7a7a\u4e2d\u90e8\u961f>", "\u5728\u8fd9\u4e00\u8f6e\u4e2d\uff0c", "\u5c06\u51fa\u73b0\u98de\u884c\u602a", "\u7269\uff0c\u6ce8\u610f\u5efa\u9020", "\u53ef\u4ee5\u653b\u51fb\u7a7a\u4e2d", "\u7684\u9632\u5fa1", "" }, { "<\u65e0\u4f11\u6b62\u7684\u6740\u622e>", "", "\u5728\u8fd9\u5f20\u5730\u56fe\u4e0a", "\u602a\u7269\u5728\u51b2\u51fa\u7ec8", "\u70b9\u540e\u4f1a\u91cd\u65b0\u51fa", "\u73b0\u5728\u8d77\u70b9", "" }, { "<\u5956\u91d1>", "\u5956\u91d1\u4f1a\u5728\u6bcf\u4e00", "\u8f6e\u654c\u4eba\u88ab\u6d88\u706d", "\u540e\u53d1\u653e\uff0e\u8bf7\u6709", "\u6548\u7684\u5229\u7528\u4f60\u624b", "\u4e2d\u7684\u8d44\u91d1\u83b7\u53d6", "\u66f4\u9ad8\u7684\u5956\u91d1" }, { "<\u51fa\u552e>", "\u4f60\u968f\u65f6\u53ef\u4ee5\u51fa", "\u552e\u4e00\u4e9b\u9632\u5fa1\u5854", "\u6765\u83b7\u53d6\u91d1\u5e01", "", "", "" }, { "<\u9b54\u6cd5\u5854>", "\u73b0\u5728\u4f60\u53ef\u4ee5\u5efa", "\u9020\u9b54\u6cd5\u5854\uff0e\u8bf7", "\u5148\u5728\u83dc\u5355\u4e2d\u8fdb", "\u884c\u5404\u79cd\u9b54\u6cd5\u7684", "\u7814\u7a76\uff0e", "" }, { "<\u6bc1\u706d\u4e4b\u5854>", "\u4f60\u53ef\u4ee5\u5728\u7814\u7a76", "\u5b8c\u6210\u51b0\u706b\u571f\u4e09", "\u7cfb\u9b54\u6cd5\u540e\u9009\u62e9", "\u5efa\u9020\u6bc1\u706d\u4e4b\u5854", "", "" }, { "<\u6d41\u661f\u706b\u96e8>", "\u4f60\u73b0\u5728\u53ef\u4ee5\u4f7f", "\u7528\u6d41\u661f\u706b\u96e8\u4e86", "\u5f53\u6709\u602a\u7269\u51fa\u73b0", "\u7684\u65f6\u5019\u9009\u62e9\u4f7f", "\u7528", "" }, { "<\u7814\u7a76>", "\u4f60\u73b0\u5728\u62e5\u6709", "\u8db3\u591f\u7684\u91d1\u94b1\u5728", "\u83dc\u5355\u4e2d\u9009\u62e9\u9b54", "\u6cd5\u53bb\u7814\u7a76", "", "" }, { "<\u7bad\u5854>", "\u4f4e\u4f24\u5bb3", "\u9ad8\u5c04\u901f", "\u4f24\u5bb3\u5f88\u4f4e", "\u4f46\u4ef7\u683c\u4fbf\u5b9c", "\u7a7a\uff0b\u5730", "" }, { "<\u70ae\u5854>", "\u6e85\u5c04\u4f24\u5bb3", "\u53ea\u80fd\u8fdb\u884c", "\u6e85\u5c04\u4f24\u5bb3", "\u5bf9\u5730\u653b\u51fb", "" }, { "<\u9632\u7a7a>", "\u9ad8\u4f24\u5bb3", "\u9ad8\u5c04\u901f", "\u5f3a\u5927\u7684\u7a7a\u4e2d", "\u9632\u5fa1\u529b\u91cf", "\u5bf9\u7a7a\u653b\u51fb", "" }, { "<\u706b\u7130>", "\u6e85\u5c04\u4f24\u5bb3", "\u666e\u901a\u5c04\u901f", "\u706b\u7130\u6349\u70e7", "\u654c\u4eba\u3002", "\u7a7a\uff0b\u5730", "" }, { "<\u51b0>", "\u4f4e\u4f24\u5bb3", "\u9ad8\u5c04\u901f", "\u53ef\u4ee5\u51cf\u7f13", "\u654c\u4eba\u901f\u5ea6", "\u7a7a\uff0b\u5730", "" }, { "<\u5927\u5730>", "\u8303\u56f4\u4f24\u5bb3", "\u4f4e\u5c04\u901f", "\u653b\u51fb\u5728\u5c04\u7a0b\u5185", "\u7684\u6240\u6709\u654c\u4eba", "\u5bf9\u5730\u653b\u51fb", "" }, { "<\u98ce\u66b4>", "\u7a7f\u523a\u4f24\u5bb3.", "\u4f4e\u5c04\u901f", "\u4e00\u6b21\u53ef\u653b\u51fb", "\u6570\u4e2a\u654c\u4eba", "\u7a7a\uff0b\u5730", "" }, { "<\u96f7\u7535>", "\u6700\u5f3a\u4f24\u5bb3", "\u4f4e\u5c04\u901f", "", "\u6700\u5f3a\u5927\u7684\u653b\u51fb", "\u7a7a\uff0b\u5730", "" } };
        this.endTimer = 0;
        this.hoverIndex = 0;
        this.radius = 0;
        // Creating these arrays only reserves slots. All 150 units, 100 enemies and 400 bullets
        // start as null until objects are stored in them.
        this.units = new Unit[150];
        this.enemies = new Enemy[100];
        this.bullets = new Frame[400];
        this.enemyCount = 0;
        // There are eight rows of five offsets, all zero at start.
        this.frameOffsets = new int[][] { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
        this.savedAnimFrame = 0;
        // These are three parallel arrays of 50 entries, where one index refers to the same item
        // in each. All three start at zero.
        this.itemCounts = new int[50];
        this.itemPrices = new int[50];
        this.itemLevels = new int[50];
        this.buffer = new byte[1624];
        this.recordStore = null;
        this.lives = 0;
        this.chapter = 0;
        this.stageCount = 0;
        this.customMapCount = 0;
        this.cityCount = 0;
        this.cityType = 0;
        this.scores = new int[20];
        this.inputStream = null;
        this.outputStream = null;
        this.extra = "";
        this.httpConn = null;
        this.requestBody = null;
        this.responseCode = 0;
        // The exchange buffers have fixed sizes: 1024 bytes each for header and reply, and 50
        // bytes for body. lines has room for five strings.
        this.header = new byte[1024];
        this.reply = new byte[1024];
        this.body = new byte[50];
        this.lines = new String[5];
        this.orderState = 0;
        this.purchaseStep = 0;
        this.purchaseCode = 0;
        this.buyUrl = null;
        this.errorMessage = null;
        this.exitUrl = null;
        this.homeUrl = "\u6708\u984d\u30b3\u30fc\u30b9\u306b\u5165\u308a\u76f4\u3059\u304b\u3001\u5b8c\u5168\u7248\u3092\u8cfc\u5165\u3059\u308b\u3068\u5f15\u304d\u7d9a\u304d\u904a\u3079\u307e\u3059\u3002\u7121\u6599\u7248\u3068\u3057\u3066\u904a\u3076\u5834\u5408\u306f\u30a2\u30d7\u30ea\u3092\u518d\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3057\u3066\u304f\u3060\u3055\u3044\u3002\uff08\u305f\u3060\u3057\u3001\u6708\u984d\u3067\u9032\u3081\u305f\u5206\u306f\u30af\u30ea\u30a2\u3055\u308c\u307e\u3059\uff09";
        this.fallbackUrl = "\u3053\u308c\u4ee5\u4e0a\u30d7\u30ec\u30a4\u3059\u308b\u306b\u306f\u4f1a\u54e1\u52a0\u5165\u304c\u5fc5\u8981\u3067\u3059\u3002\u30b5\u30a4\u30c8\u306b\u63a5\u7d9a\u3057\u307e\u3059\u304b\uff1f";
        this.isMember = false;
        this.exitScreenAlt = 0;
        // Each GameCanvas.getGraphics call returns a new Graphics for the off-screen buffer, with
        // its own state. The font set on the next line therefore applies only to this stored
        // instance, and drawing through any other instance would use the default font.
        this.graphics = this.getGraphics();
        this.graphics.setFont(NetworkSession.smallFont);
        this.midlet = midlet;
        // The thread is started from inside the constructor. Every field assigned above is visible
        // to it, because Thread.start makes earlier writes visible to the new thread.
        // setFullScreenMode below runs only after the start, so the first passes of run() can
        // happen before full-screen mode takes effect. gameThread is always null at this point, so
        // each instance starts exactly one thread.
        if (this.gameThread == null) {
            (this.gameThread = new Thread(this)).start();
        }
        this.setFullScreenMode(true);
    }
    
    static {
        // This runs when the class is initialised, before any constructor. smallFont is therefore
        // already set when the constructor passes it to setFont. The arguments are FACE_SYSTEM
        // (0), STYLE_PLAIN (0) and SIZE_SMALL (8).
        smallFont = Font.getFont(0, 0, 8);
    }
}
