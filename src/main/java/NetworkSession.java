import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.microedition.lcdui.Canvas;
import java.util.Calendar;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * One object serves as the drawing canvas, the Runnable and the CommandListener, so menu, board,
 * save and HTTP state all live as fields here and are shared by those roles.
 */
public class NetworkSession
    extends GameCanvas implements Runnable, CommandListener, Constants
{

    boolean cheatsEnabled = false;
    public int[] slotIds = new int[5];
    public static final int ANCHOR_LEFT = 4;
    public static final int ANCHOR_RIGHT = 8;
    public static final int FLAG_ON = 1;
    public static int sequence;
    public static final int FLAG_32 = 32;
    public static final int FLAG_2 = 2;
    int lineSpacing = 22;
    /**
     * Starts at -1 and getGo returns it unchanged, so callers see -1 until something assigns it.
     */
    public static int goState = -1;
    Graphics graphics;
    int menuX = 80;
    int frameDelay = 50;
    boolean dialogOpen;
    Image backBuffer;
    public static final int MAX_ITEMS = 8;
    int retryCount = 3;
    int playingSound = -1;
    Player player;
    int userId = 0;
    int tickCount = 0;
    String statusText = "";
    boolean active = true;
    public static int fadeLevel;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_OVER = 5;
    public static final int CELL_PX = 48;
    public static final int LINE_HEIGHT = 22;
    public static final int MENU_GAP = 10;
    public static final int MAX_LIVES = 6;
    public static final int RECORD_COUNT = 8;
    public static final int SCORE_STEP = 10;
    public static final int SCORE_BONUS = 20;
    public static final int TIER_2 = 2;
    public static final int CREDIT_STEP = 10;
    public static final int CREDIT_MAX = 10;
    public static final int TIER_3 = 3;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    private int baseHealth = 0;
    private int meteorsPerCast = 0;
    private int meteorDamage = 0;
    int itemCost = 300;
    public static final int MODE_NORMAL = 1;
    protected int softKeySelect;
    protected int softKeyBack;
    protected int pageCount;
    protected int softKeyOk;
    protected int softKeyYes;
    protected int softKeyNo;
    protected int softKeyMenu;
    protected int softKeyStart;
    protected int softKeyMaxLevel;
    protected int softKeySkip;
    protected int softKeyChallenge;
    protected int softKeyLink;
    protected int softKeyChangeRight;
    protected int softKeyChangeLeft;
    protected int softKeyNone;
    protected int firstSoftKey;
    protected int prevTick;
    protected int secondSoftKey;
    protected boolean showPrompt;
    public int previousMode;
    public int currentMode;
    public int nextScreen;
    public int gameMode;
    static int lastSelect;
    public static final int SCREEN_19 = 19;
    public static final int SCREEN_20 = 20;
    public static final int SCREEN_21 = 21;
    public static final int SCREEN_22 = 22;
    public static final int SCREEN_23 = 23;
    public static final int SCREEN_24 = 24;
    public static final int SCREEN_25 = 25;
    public static final int SCREEN_26 = 26;
    public static final int KEY_CANCEL = 27;
    public static final int SCREEN_28 = 28;
    public static final int ERROR_CONNECT_RETRY = 29;
    public static final int SCREEN_30 = 30;
    public static final int SCREEN_31 = 31;
    public static final int SCREEN_32 = 32;
    public static final int SCREEN_33 = 33;
    public static int lastStage;
    public static final int KEY_SELECT = 1;
    public static final int KEY_LEFT = 2;
    public static final int KEY_RIGHT = 3;
    public static final int KEY_UP = 4;
    public static final int KEY_DOWN = 5;
    public static final int KEY_FIRE = 6;
    public static final int KEY_START = 7;
    public static int lastKeyMode;
    public static final int PHASE_1 = 1;
    public static final int PHASE_2 = 2;
    public static final int PHASE_3 = 3;
    public static final int PHASE_4 = 4;
    public static final int PHASE_5 = 5;
    public static int phaseCount;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
        private int maxEnergy = 0;
    private int maxGold = 0;
    private int waveLimit = 0;
    private int maxWave = 0;
    private static int cacheSlot;
    private static int fileIndex;
    private static int musicIndex;
    public static final int LIMIT_10 = 10;
    private static int dialogState;
    private static int menuIndex2;
    private static int actionIndex;

    private static Image aboutImage;
    private static Image splashLogo;
    private static Image splashMove;
    private static Image splashBox;
    public static int bonusTime;
    public static final int FLAG_OFF = 1;
    public static final int PAGE_2 = 2;
    public static final int MODE_MULTI = 3;
    public static final int PAGE_4 = 4;
    public static final int PAGE_5 = 5;
    public static final int PAGE_6 = 6;
    public static final int PAGE_7 = 7;
    public static final int PAGE_8 = 8;
    public static final int MODE_OPTIONS = 9;
    public static final int PAGE_10 = 10;
    public static final int MODE_HELP = 11;
    public static final int GRID_SIZE = 12;
    /**
     * Entries are looked up by position, so inserting or removing one shifts every later index.
     * There are 35 entries: 0–19 are short menu and prompt labels, 20–26 are long help paragraphs,
     * and 28–34 are button and command captions.
     */
    public static String[] menuLabels =
    {
        "情节模式",
        "排行榜",
        "选择",
        "帮助",
        "朋友介绍",
        "结束",
        "购买完全版",
        "地址链接",
        "挑战模式" ,
        "网路游戏" ,
        "新游戏" ,
        "是否重试？",
        "", 
        "开",
        "关",
        "退出",
        "选择",
        "选择" ,
        "是" ,
        "不是",
        "<操作方法>& &- 方向键  2、4、6、8号键 :&光标移动& &- 1、３号键:&选择塔& &- 确认键和5号键:&建设塔& &- 1号键:&打开命令菜单&&(在暂停时请按下1号软键) ",
        "<塔的种类>& &- 基本塔&箭塔:& 快速攻击（地面+空中）&炮塔:& 范围伤害(只包括地面)&防空塔:& 强力伤害(只包括空中)&&- 魔法塔&火焰:& 溅射伤害(地上＋空中)&冰冻:& 减速伤害(地上＋空中)&大地:&大范围伤害(只包括地面) ",
        "<研究>& &进行研究时，也可以建设魔法塔和灾害塔。于是就能够提高奖金额度。情节模式中魔法塔由第3章，灾害塔由第6章开始，当所有魔法塔的研究均结束后就可进行建设了。 ",
        "<流星火雨>& &情景模式中由第7章开始可以使用流星风暴。流星风暴属于强力模式，故需要相当大的资金。 ",
        "<情节模式>& &情景模式由整个第10章构成。利用塔来抵御怪物们的入侵。",
        "<挑战模式>& &情景模式后过关就可进入游戏。是需要一次性通关100的超高难度模式。",
        "<项目>& &由第5章开始将出现可以使用的项目，每次使用价格均会上升。不可同时使用两个项目",
        "",
        "←变更",
        "变更→",
        "安装",
        "命令",
        "开始",
        "最高级别",
        "跳跃"
    };
    /**
     * Eight help pages. The first string of each page is its heading, and the pages have 5 to 8
     * lines, so code that walks a page must use that page's own length rather than a fixed count.
     */
    String[][] helpTexts =
    {
        {
            "〈游戏描述〉", "", "", "魔兽塔防手机","版本经典呈现"
        }
        , {
            "<操作>", "", "2.4.6.8:移动光标", "1.3    :选择塔楼" , "中间键.5:建造塔楼" , "右 软 键 :菜   单"
        }
        ,
        {
            "<基本塔的介绍>", "", "箭塔:快速攻击(空+地)" , "炮塔:溅射伤害(地)" , "防空塔:强力伤害(空)"
        }
        , {
            "<法术塔介绍>", "", "火系:溅射伤害(空+地)" , "冰系:冰冻伤害(空+地)" , "土系:地震伤害(地)" , "风暴:范围伤害(空+地)" , "闪电:巨大伤害(空+地)"
        }
        , {
            "<研究介绍>", "研究后,可使用新" , "的法术塔,法术塔" , "从第3和6章可研究" , "<流星火雨>" , "故事模式从第7章" , "开始可使用流星火" , "雨."
        }
        , {
            "<情节模式>", "", "故事模式共10章," , "利用塔防御敌人的" , "入侵。"
        }
        , {
            "<挑战模式>", "在通过故事模式后," , "开启挑战模式.挑战" , "模式中是,需要一次" , "性通关100的超高" , "难度模式"
        }
        , {
            "<项目>", "", "由第5章开始将出现可" , "以使用的项目,每次使" , "用价格均会上升.不可" , "同时使用两个项目"
        }
    };
    public static int goldGained;
    public static int killBonus;
    /**
     * Blank finals, which every constructor must assign exactly once or the class will not
     * compile.
     */
    public final int panelWidth;
    public final int panelHeight;
    public final int viewWidth;
    public final int viewHeight;
    public static int saveSlotCount;
    public final int halfViewWidth;
    public final int maxX;
    public static int tickScale;
    public final int halfViewHeight;
    public final int maxY;
    public int lastX;
    public int lastY;
    public static final Font smallFont;
    public static final int GAP_4 = 4;
    public static final int GAP_6 = 6;
    public static final int GAP_36 = 36;
    public static final int WIDTH_1 = 1;
    public static final int WIDTH_3 = 3;
    public static final int WIDTH_33 = 33;
    public static final int SPACING_8 = 8;
    public static final int SPACING_10 = 10;
    public static final int SPACING_40 = 40;
    public static final int COLOR_WHITE = 0xFFFFFF;
    public static int cacheCount;    
    public static final int COLOR_RED = 0xFF0000;
    Image cursorImage;
    Image copyrightImage;
    InputStream resourceStream;

    public Display display;
    public Thread gameThread;
    public Midlet midlet;
    public boolean destroyed;
    private static boolean firstRun = true;
    public byte sessionFlag;
    public static final int PAGE_MAX = 3;
      
    int barWidth;
    String message;
    int frame;
    public static final int MAX_BUFFER = 8;
    public static final int MAX_DELAY = 190;
    public String[][] pageTexts;
    public static int[] pageLengths = new int[8];
    public int retryDelay;
    private static int ioStatus;
    private static int cacheIndex;
    private static int ioFlag;
    private static int[] pageCounts = new int[8];
    Command backCommand;
    Command cancelCommand;

    int savedFirstSoftKey;
    int savedSecondSoftKey;
    int menuRightX;
    int startX;
    int okX;
    int backX;
    
    private int savedMode;

    public byte[] saveBuffer;
    private int mapViewWidth;
    private int mapViewHeight;
    // table rising from 0 to 100
    private static int[] curveUp =
    {
        0, 1, 3, 5, 6, 8, 10, 12, 13, 15, 
        17, 19, 20, 22, 24, 25, 27, 29, 30, 32, 
        34, 35, 37, 39, 40, 42, 43, 45, 46, 48, 
        50, 51, 52, 54, 55, 57, 58, 60, 61, 62, 
        64, 65, 66, 68, 69, 70, 71, 73, 74, 75, 
        76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 
        86, 87, 88, 89, 89, 90, 91, 92, 92, 93, 
        93, 94, 95, 95, 96, 96, 97, 97, 97, 98, 
        98, 98, 99, 99, 99, 99, 99, 99, 99, 99, 
        100
    };
    // table falling from 90 to 0
    private static int[] curveDown =
    {
        90, 89, 89, 88, 88, 87, 87, 86, 85, 85, 
        84, 84, 83, 83, 82, 81, 81, 80, 80, 79, 
        78, 78, 77, 77, 76, 76, 75, 74, 74, 73, 
        73, 72, 71, 71, 70, 70, 69, 68, 68, 67, 
        66, 66, 65, 65, 64, 63, 63, 62, 61, 61, 
        60, 59, 59, 58, 57, 57, 56, 55, 55, 54, 
        53, 52, 52, 51, 50, 49, 49, 48, 47, 46, 
        46, 45, 44, 43, 42, 41, 41, 40, 39, 38, 
        37, 36, 35, 34, 33, 32, 31, 30, 28, 27, 
        26, 24, 23, 22, 20, 18, 16, 14, 11, 8, 
        0
    };
    private static long timerStart;
    private static long timerEnd;
    public int currentAction;
    public static final int MAX_UNITS = 20;
    public int eventHead;
    public int eventTail;
    public int[] actionQueue;
    public boolean[] actionIsPress;
	
    boolean wavePaused;
    boolean exitFlag;

    int waveNumber;
    String firstPixelHex;
    int lastKey;
    int lastKeyPressed;
    int rawKeyCode;


    private Image titleBg;
    private Image titleLogo;
    private Image cachedImage2;
    private Image titleSpark;
    private Image copyrightText;
    private int titleX;
    private int titleY;
    boolean blinkVisible;
    int blinkTimer;
    private int[][] spawnPoints;

    private int loadProgress;
    public static final int DIALOG_WIDTH = 110;
    private int initialCount;
    private long startTime;

    private int idleCounter;
    private int[] slotTiers;
    private int keyState;
    public static final int MENU_4 = 4;
 
    String[] menuItems;
    private Image highlightImage;
    private Image frameSheet;
    private int userMapCount;
    
    
    private int tickCounter;
    private String[] editorStepTitles;
    private String[] stageNames;
    
    private int editorStep;
    private Image[] tilePreviewImages;
    private Image[] enemyImages;          
    private Image slotPreviewImage;
        private int imageIndex;


    private String[] storyText;
    private String[] chapterTitles;
    private int animFrame;
    private int blinkPhase;
    private int digitIndex;
    Random random;
    private int lastDirection;
    private int keyRepeatCount;
    private int[] costs;
        private boolean messageShown;
        private String dialogText;
        private int dialogColor;
        private boolean confirmOpen;
        private int cursorX;
        private int activeIndex;
        private int highlightIndex;
        private Image mapImage;
        private Graphics bufferGraphics;
        private Image[] tileImages;
        Image loadingImage;
        private Image[] enemySprites;
        private Image mobMoneyImage;
        private Image[] towerImages;
        private Image meteorImage;
        private Image lightningImage;
        Sprite  lightningSprite;
        private Image stormImage;
        private Image bombImage;
        private Image flameImage;
        private Image iceImage;
                /**
                 * Nine rows packed left to right with no gaps, because each row's first value
                 * equals the previous row's first value plus its third value, for example 20 + 13
                 * = 33. The last row ends at 100 + 22 = 122. Resizing one row means shifting every
                 * row after it.
                 */
                private static final int[][] spriteRects =
                {
                        {
                                0, 0, 5, 20
                        }
                        , {
                                5, 0, 6, 20
                        }
                        , {
                                11, 1, 9, 19
                        }
                        , {
                                20, 3, 13, 17
                        }
                        , {
                                33, 3, 15, 17
                        }
                        , {
                                48, 4, 15, 16
                        }
                        , {
                                63, 6, 18, 13
                        }
                        , {
                                81, 7, 19, 11
                        }
                        , {
                                100, 10, 22, 9
                        }
                };
                /**
                 * Holds the same nine rows as spriteRects as a separate array, so an edit to one
                 * table does not carry over to the other.
                 */
                private static final int[][] spriteRectsAlt =
                {
                        {
                                0, 0, 5, 20
                        }
                        , {
                                5, 0, 6, 20
                        }
                        , {
                                11, 1, 9, 19
                        }
                        , {
                                20, 3, 13, 17
                        }
                        , {
                                33, 3, 15, 17
                        }
                        , {
                                48, 4, 15, 16
                        }
                        , {
                                63, 6, 18, 13
                        }
                        , {
                                81, 7, 19, 11
                        }
                        , {
                                100, 10, 22, 9
                        }
                };
                private Image arrowImage;
        private Image boardCursorImage;
        private Image startFireImage;
                private Image barImage;
        private int cellSize;
        private int previewCellSize;
        private int[][] board;
        private int[][] cellEffects;
        private String[] towerNames;
        private int gameType;
        private int resumeSave;
        private int maxTownHp;
        private int townHp;
        private int gold;
        private int runScore;
        private int challengeScore;
        private int stageIndex;
        private int stageStep;
        private int stageTotal;
        private int rewardBonus;
        private int repairCost;
        private int researchIndex;
        private boolean fireResearched;
        private boolean iceResearched;
        private boolean earthResearched;
        private int towerCount;
        private int currentIndex;
        private int waveEnemyCount;
    private int enemiesLeft;
        private int bulletCount;
        private int mapIndex;
        private int mapGroup;
        private int[][] tileNames;
        private Image bossImage;
        Image hellgateImage;
        int debugCount;

        private int[][] towerStats;
        private int[][] stageTable;

    private String[] labels;
        private int[][] animTable;
   private int originX;
   	private int originY;
    private int exitY;
    private int exitX;
        private int entryDirection;
        private boolean autoReturn;

        private int tileSetId;
        private int meteorCount;
        int  blessTimer;
       
    int damageScale;
int goldMultiplier;
int pauseTimer;
        private boolean meteorShowerActive;
        private boolean petrifyActive;
        private boolean shieldActive;
        private boolean angerActive;
        private boolean greedActive;
        private int[] meteorState;
        private int[] meteorX;
        private int[] meteorY;
        private int[] meteorTargetRow;

	private int[][] pathCells;
        private int pathCellCount;
        private boolean isShooting;
        private int mapX;
       	private int mapY;
        private int gameAreaHeight;
	private int gameAreaTop;
	private int boardX;
	private int boardY;
        private int offsetX;
        private int offsetY;
        private int cursorColumn;
    private int cursorRow;
        private int baseHp;
	private int buildChoice;
	private int lastBuild;
        Image pieceImage;
        private int digitCount;
	private int infoY;
    private int dialogX;
	private int dialogY;
	private String enemyTraits;
	private String enemyResistText;

	private String[] infoTabs;
	private String[] elementNames;


        private String[] effectNames;
        private boolean useMagic;
	private int killCount;
        private int escapedCount;
	private int reward;
	private int tutorialPage;
	private String[][] helpPages;
	private int menuScroll;
        int rangeRingStep;
        int radius;
      Unit[] units;
  	Props[] enemies;
  	Frame[] bullets;
        int visibleCount;
        int towerFrame;
		int[][] frameOffsets;
                static boolean debugMode              = false;  

                int savedAnimFrame;
                int[] frozenX;
                int[] frozenY;                
                int[] frozenDirection;
                private int saveOffset;
                private byte[] buffer;
 /**
  * Order is fixed. Index 0 is td_info, indices 1 to 10 are the ten td_usemap keys a to j, 11 is
  * td_story and 12 is td_custom. Code that picks a key by index depends on this layout.
  */
 private static final String[] resourceKeys = 
 {
            "td_info",
            "td_usemapa",
            "td_usemapb",
            "td_usemapc",
            "td_usemapd",
            "td_usemape",
            "td_usemapf",
            "td_usemapg",
            "td_usemaph",
            "td_usemapi",
            "td_usemapj",
            "td_story",
            "td_custom"
        };      
       private RecordStore recordStore;
                private int soundOff;
                private int chapter;
                private int stageCount;
                private int customMapCount;
                private int storySaved;
        private int mapGameSaved;
                private int[] scores;
                
    public static String brandName = "ExampleSoft";
    public static int errorCount = 0;
        InputStream inputStream;
        OutputStream outputStream;
        private static int loadStep;
    	String extra;
        boolean connecting;
        HttpConnection httpConn;
        InputStream responseStream;
        OutputStream requestStream;
    	byte[] requestBody;
        int responseCode;
        byte[] header;
    byte[] reply;
        byte[] body;
	String[] lines;
    int subState;
	int purchaseStep;
    PostWorker gameThread2;
	int purchaseCode;
    
        public String buyUrl;
        public String errorMessage;
        public String exitUrl;
        String homeUrl;
        String fallbackUrl;
        boolean isMember;
  			int currentMusic;
		 
       
        /**
         * Ignores g and always returns 0. The same holds for blankHeight, blankX and blankY.
         */
        public static final int blankWidth( Graphics g)
        {
              return 0;                  
        }


        public static final int blankHeight( Graphics g)
        {
              return 0;  
        }



        public static final int blankX( Graphics g)
        {
              return 0;
        }



        public static final int blankY( Graphics g)
        {
               return 0;   
        }
       
        /**
         * When a equals b this returns b. maxOf does the same.
         */
        public static final int minOf(int a, int b)
        {
             return (a < b) ? a : b;
        }

        public static final int maxOf(int a, int b)
        {
            return (a > b) ? a : b;
        }


        /**
         * Ignores g and returns the shared static goState, so every caller sees the same value
         * whatever Graphics it passes.
         */
        public static final int getGo(Graphics g)
        {
               return goState;

	}
         
        /**
         * Clamps only the left and top edges to 0 and keeps the right and bottom edges where they
         * were. For example, x = -10 with width 30 gives a right edge of 20, which becomes x = 0,
         * width = 20. A rectangle that lies entirely left of or above the origin ends up with
         * width or height 0. The right and bottom edges are not limited to the canvas size.
         */
        public static final void  clipRect( Graphics g, int x, int y, int width, int height)
        {
                 // The far edges are computed before x and y are clamped, so the clamp moves only
                 // the near edges.
                 int right  = x + width;
                 int bottom = y + height;

                  x      = maxOf( 0x0, x );
                  y      = maxOf( 0x0, y );
                  width  = maxOf( 0x0, right - x );
                  height = maxOf( 0x0, bottom - y );

                  g.setClip( x, y, width, height );
        }

            public static final void  setColor( Graphics g, int color)
            {	             
                	g.setColor( color );
            }
    
          
        public static final void  setColorRgb( Graphics g, int r, int gr, int b)
                 {
                  g.setColor( r, gr, b );            
                 }

        public static final void drawTextBelowLine( Graphics g, String text, int x, int y, int flags)
        {
                        // Alignment is measured with the default font, whatever font g currently
                        // has. The last argument is 0 when a width is passed and 1 when a height
                        // is passed.
                        x = alignCoordCopy( x, flags, Font.getDefaultFont().stringWidth( text ), 0 );
                        // After alignment, y is moved down by one default-font line height.
                        // Because the text is then drawn with its top-left corner at that point,
                        // it appears one line lower than the aligned position.
                        y = alignCoordCopy( y, flags, Font.getDefaultFont().getHeight(), 1 ) + Font.getDefaultFont().getHeight();
                        // Top-left anchoring is used because the alignment flags have already been
                        // applied to x and y above. Passing the flags to drawString as well would
                        // apply them twice.
                        g.drawString( text, x, y, Graphics.TOP | Graphics.LEFT );
	}

	// copies the characters into a NUL-terminated buffer and draws it
	public static final void  drawCharText(Graphics g, char[] v, int offset, int length, int x, int y, int flags)
	{
		// The buffer has one extra slot holding a 0 char. new String(text) keeps that slot, so the
		// String passed to drawTextBelowLine is length + 1 characters long.
		char [] text = new char[ length + 1];
		text[ length ] = 0;
		
		// offset through offset + length - 1 must lie inside v, or this loop throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < length; ++i)
		{
			text[ i + 0 ] = v[ offset + i ];
		}
		
		drawTextBelowLine(g,new String (text), x, y, flags);
	}
    
        
        public static final void drawImageAligned(Graphics g, Image src, int x, int y, int flags)
        {

         // width and height hold the image's size, which alignCoordCopy uses to shift
         // the anchor point.
         int width  = src.getWidth();
         int height = src.getHeight();
          // The flags are applied here through alignCoordCopy, so drawImage always receives a
          // top-left anchor.
          g.drawImage( src, alignCoordCopy( x, flags, width, 0 ),
            alignCoordCopy( y, flags, height, 1 ),  Graphics.LEFT | Graphics.TOP );
        }




  public static final void drawImageAnchored(Graphics g, Image image, int x, int y, int anchor) {
    // Anchor is resolved to a top-left position first, so TOP|LEFT is passed to drawImage.
    g.drawImage(image, alignCoord(x, anchor, image.getWidth(), 0), alignCoord(y, anchor, image.getHeight(), 1), Graphics.LEFT | Graphics.TOP);
  }
  
  public void drawImageTinted(Graphics g, Image image, int x, int y, int anchor) {
	    int actualX = alignCoordCopy(x, anchor, image.getWidth(), 0);
	    int actualY = alignCoordCopy(y, anchor, image.getHeight(), 1);
	    // backBuffer is replaced with a new tinted copy on every call.
	    backBuffer = tintImage(image, 0xeeeeee);
	    g.drawImage(backBuffer, actualX, actualY, Graphics.LEFT | Graphics.TOP);
  }

  public static final void drawFrame(Graphics g, int x, int y, int w, int h, int fill, int border) {
    g.fillRoundRect(x, y, w, h, fill, border);
  }

  public static final void drawBorder(Graphics g, int x, int y, int w, int h, int border, int fill) {
    g.drawRoundRect(x, y, w, h, border, fill);
  }

  /**
   * Turns an anchored coordinate into a top-left one along one axis (0 = x, 1 = y). RIGHT (8) and
   * BOTTOM (32) win over the centre bits. Example: x = 100, width 40, HCENTER gives 80.
   */
  private static final int alignCoord(int coord, int anchor, int dim, int axis) {
    if (axis == 0) {
      if ((anchor & 8) != 0) {
        return coord - dim;
      }
      if ((anchor & 1) != 0) {
        return coord - (dim / 2);
      }
    } else if (axis == 1) {
      if ((anchor & 32) != 0) {
        return coord - dim;
      }
      if ((anchor & 2) != 0) {
        return coord - (dim / 2);
      }
    }
    return coord;
  }
  
  private static final int alignCoordCopy(int coord, int anchor, int dim, int axis) {
	    if (axis == 0) {
	      if ((anchor & 8) != 0) {
	        return coord - dim;
	      }
	      if ((anchor & 1) != 0) {
	        return coord - (dim / 2);
	      }
	    } else if (axis == 1) {
	      if ((anchor & 32) != 0) {
	        return coord - dim;
	      }
	      if ((anchor & 2) != 0) {
	        return coord - (dim / 2);
	      }
	    }
	    return coord;
  }

  private final Image loadImage2(String path) {
    // Frees heap before decoding. Returns null if the resource is missing or fails to decode.
    System.gc();
    Image image = null;
    
    try {
      image = Image.createImage(getClass().getResourceAsStream(path));
    } catch (Exception e) {
    }
    
    return image;
  }

  public void loadSound(int soundId) {
      try {
          // The resource name comes from the id, e.g. 3 gives "/s3.mid". On failure, player keeps
          // its previous value.
          InputStream input = getClass().getResourceAsStream("/s" + soundId + ".mid");
          player = Manager.createPlayer(input, "audio/midi");
      }
      catch (Exception e) {
          System.out.println("load sound = " + e);
      }
  }
  private void playSound(int soundId, boolean flag) {
	  
	  // Plays only while the value loaded from record 4 is 0.
	  if(soundOff == 0){
		  try {
		          // A request for the sound already playing is ignored, so it keeps playing
		          // instead of restarting.
		          if (playingSound != soundId) {
		              stopSound();
		              loadSound(soundId);
		              player.setLoopCount(254);
		              System.out.println("播放声音" + soundId);
		              player.start();
		              playingSound = soundId;
		          }      
		      }
		      catch (Exception e) {
		          System.out.println("play sound : " + e);
		      }
	  }
	 
  }
  private void stopSound() {
      // -1 means no player is open. It is reset only if stop and close both succeed.
      if (playingSound != -1) {
          try {
        	  System.out.println("停止声音");
              player.stop();
              player.close();
              playingSound = -1;
          }
          catch (Exception e) {
        	  System.out.println("停止声音错误=" + e);
          }
      }
  }
    
  
  
  // Reads the stored records; creates the store with defaults if it does not exist yet.
  private int loadUserId() {
	  byte[] record = null;
      byte[] infoByte = new byte[10];
      byte[] nameByte = new byte[8];
      try {
          recordStore = RecordStore.openRecordStore("TowerDefence",false);
          recordStore.getNumRecords();
          
          if((record = recordStore.getRecord(1)) != null){
              for (int i = 0; i < 8; i++) {
                  nameByte[i] = record[i];
              }
              userId = Integer.parseInt(new String(recordStore.getRecord(2)));
              tickCount = Integer.parseInt(new String(recordStore.getRecord(3)));
              System.out.println("user===" + userId);
              System.out.println("userCnt===" + tickCount);
              soundOff = Integer.parseInt(new String(recordStore.getRecord(4)));
              statusText = new String(nameByte);
              active = false;
              
          }
          recordStore.closeRecordStore();
          return userId;
      } catch (RecordStoreNotFoundException notFound) {
      	try {
      		recordStore = RecordStore.openRecordStore("TowerDefence",true);

      		// Added in this order, the new store gives these records IDs 1 to 4. Defaults: name
      		// "00000000", userId 0, tickCount 2, soundOff 0.
      		recordStore.addRecord("00000000".getBytes(), 0, 8);
      		recordStore.addRecord(Integer.toString(0).getBytes(), 0, 1);
      		recordStore.addRecord(Integer.toString(2).getBytes(), 0, 1);
      		recordStore.addRecord(Integer.toString(0).getBytes(), 0, 1);
      		recordStore.closeRecordStore();
      		
      		active = true;
			} catch (RecordStoreFullException e) {
				notFound.printStackTrace();
			}catch (RecordStoreException e) {
				notFound.printStackTrace();
			}
      	return 0;
      } catch (Exception e) {
      	return 0;
      }
  }

  /**
   * Writes records 1 to 3 only, so record 4 is left as it is. The store is not created here, so a
   * missing store saves nothing.
   */
  private void saveRecords(byte[] nameInfo, int userCnt, int index) {
      try {
          recordStore = RecordStore.openRecordStore("TowerDefence", false);
          if (recordStore.getNumRecords() == 0) {
              recordStore.addRecord(nameInfo, 0, nameInfo.length);
              // Only the first character is stored, so values must be 0 to 9 to read back
              // unchanged.
              recordStore.addRecord(Integer.toString(userCnt).getBytes(), 0, 1);
              recordStore.addRecord(Integer.toString(index).getBytes(), 0, 1);
          } else {
              recordStore.setRecord(1, nameInfo, 0, nameInfo.length);
              recordStore.setRecord(2, Integer.toString(userCnt).getBytes(), 0, 1);
              recordStore.setRecord(3, Integer.toString(index).getBytes(), 0, 1);
          }
          recordStore.closeRecordStore();
      } catch (RecordStoreFullException e) {
          e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
          e.printStackTrace();
      } catch (RecordStoreNotOpenException e) {
          e.printStackTrace();
      } catch (InvalidRecordIDException e) {
          e.printStackTrace();
      } catch (RecordStoreException e) {
          e.printStackTrace();
      }
  }
  
  private void saveUserCount(int z) {
	try {
	  recordStore = RecordStore.openRecordStore("TowerDefence", false);
      if (recordStore.getNumRecords() != 0) {
          // Record 3 is read back into tickCount by loadUserId.
          recordStore.setRecord(3, Integer.toString(z).getBytes(), 0, 1);
      }
      recordStore.closeRecordStore();
	} catch (RecordStoreFullException e) {
		  e.printStackTrace();
	} catch (RecordStoreNotFoundException e) {
	      e.printStackTrace();
	}catch (RecordStoreNotOpenException e) {
		  e.printStackTrace();
	}catch (InvalidRecordIDException e) {
	      e.printStackTrace();
	}catch (RecordStoreException e) {
	      e.printStackTrace();
	}
  }
  
  private void saveSoundFlag(int soundOff) {
	 
	  try {
		  recordStore = RecordStore.openRecordStore("TowerDefence", false);
		  if (recordStore.getNumRecords() != 0) {
			  // Record 4 is read back into soundOff, which gates playSound.
			  recordStore.setRecord(4, Integer.toString(soundOff).getBytes(), 0, 1);
		  }
		  recordStore.closeRecordStore();
		} catch (RecordStoreFullException e) {
			  e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
		      e.printStackTrace();
		}catch (RecordStoreNotOpenException e) {
			  e.printStackTrace();
		}catch (InvalidRecordIDException e) {
		      e.printStackTrace();
		}catch (RecordStoreException e) {
		      e.printStackTrace();
		}
  }
  public void tick3()
  {
  }
  
  
  // Each command is queued as a press followed by a release; a full queue drops the event.
  public void commandAction(Command command, Displayable paramDisplayable) {
      if (command == backCommand) {
          // Only a back command with this label exits. Otherwise it is queued as key -6.
          if (backCommand.getLabel().equals("確認")) {
        	  midlet.notifyDestroyed();
          } else {
              lastKey = -6;

	      // actionQueue is a 20-slot ring. If advancing head would reach tail, the queue is full:
	      // head is restored and the event is dropped. One slot always stays empty, so at most 19
	      // events are waiting.
	      int i = eventHead;
	      if(++eventHead >= 20)
	      {
	          eventHead = 0;
	      }
	
	      if(eventHead == eventTail)
	      {
	          eventHead = i;
	      } else
	      {
	          actionQueue[i] = -6;
	          // true marks a press, false a release.
	          actionIsPress[i] = true;
	      }
	
	      // The release goes through its own capacity check, so with one free slot the press is
	      // kept and the release dropped.
	      i = eventHead;
	      if(++eventHead >= 20)
	      {
	          eventHead = 0;
	      }
	
	      if(eventHead == eventTail)
	      {
	          eventHead = i;
	          return;
	      } else
	      {
	          actionQueue[i] = -6;
	          actionIsPress[i] = false;
	          return;
	      }
          }
      } else if (command == cancelCommand) {
          lastKey = -7;

      int i = eventHead;
      if(++eventHead >= 20)
      {
          eventHead = 0;
      }

      if(eventHead == eventTail)
      {
          eventHead = i;
      } else
      {
          actionQueue[i] = -7;
          actionIsPress[i] = true;
      }

      i = eventHead;
      if(++eventHead >= 20)
      {
          eventHead = 0;
      }

      if(eventHead == eventTail)
      {
          eventHead = i;
          return;
      } else
      {
          actionQueue[i] = -7;
          actionIsPress[i] = false;
          return;
      }
      }
  }
  
  
  public void keyReleased(int keyCode) {
    // -21 and -22 are never queued, in keyPressed or keyReleased.
    if (keyCode != -21 && keyCode != -22)
    {
      int i = eventHead;
      if (++eventHead >= 20) {
        eventHead = 0;
      }
      if (eventHead == eventTail) {
        eventHead = i;
      } else {
        actionQueue[i] = keyCode;
        actionIsPress[i] = false;
      }
    }
  }

  public void keyPressed(int keyCode) {
    if (keyCode != -21 && keyCode != -22) {
      
    	// lastKey and lastKeyPressed are set even when the queue is full and the event is dropped.
    	lastKey = keyCode;
    	lastKeyPressed = keyCode;
      int i = eventHead;
      if (++eventHead >= 20) {
        eventHead = 0;
      }
      if (eventHead == eventTail) {
        eventHead = i;
      } else {
        actionQueue[i] = keyCode;
        actionIsPress[i] = true;
      }
    }
  }
  
  
  private static final void reserved(int i) {
  }
  


    /**
     * This is a full-screen game canvas with a fixed 176 by 220 layout. It runs its own loop on
     * gameThread, which is started by the constructor. It also holds the game state, the record store
     * handle and the HTTP exchange state.
     */

    public byte difficulty;
    private int textCapacity;
    private final int itemRowHeight;
    private final int[] xorKey;
    private int confirmed;
    private int challengeStageIndex;
    private boolean waveResultShown;
    private int waveStartTimer;
    int orderState;
    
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
        this.mapViewWidth = 0;
        this.mapViewHeight = 0;
        this.eventHead = 0;
        this.eventTail = 0;
        // actionQueue and actionIsPress are parallel arrays of 20 entries, so one index describes
        // a single queued entry in both. eventHead and eventTail both start at 0. A change to one
        // array's length must also be made to the other.
        this.actionQueue = new int[20];
        this.actionIsPress = new boolean[20];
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
        this.userMapCount = 0;
        this.tickCounter = 0;
        this.editorStepTitles = new String[] { "\u8bf7\u9009\u62e9\u5f00\u59cb\u4f4d\u7f6e", "\u8bf7\u7f16\u8f91\u4fb5\u7565\u8def\u5f84", "\u7f16\u8f91\u5b8c\u6210", "\u8bf7\u9009\u62e9\u602a\u7269\u79cd\u7c7b", "\u8bf7\u9009\u62e9\u5730\u56fe\u79cd\u7c7b", "\u5730\u56fe\u5b8c\u6210", "\u8bf7\u9009\u62e9\u5b58\u50a8\u7a7a\u95f4", "\u7a7a\u95f4\u5bb9\u91cf\u4e0d\u8db3", "\u987a\u5229\u5b8c\u6210" };
        this.stageNames = new String[] { "\u5e73\u5730", "", "\u57ce", "\u68ee", "\u5ec3\u589f", "\u706b\u5c71", "\u7802\u6f20", "\u96ea\u539f", "\u5730\u7344\u3078\u306e\u6249", "\u5730\u7344" };
        this.editorStep = 0;
        this.tilePreviewImages = new Image[2];
        this.enemyImages = new Image[4];
        this.imageIndex = 0;
        this.storyText = new String[] { "\u4f60\u901a\u8fc7\u5de7\u5999\u7684\u5229\u7528\u9b54\u6cd5\u5854", "\u6253\u8d25\u4e86\u9b54\u738b\uff0c\u8d62\u5f97\u4e86\u548c\u5e73", "", "", "\u4eba\u7c7b\u518d\u6b21\u53d7\u5230\u9b54\u754c\u519b\u961f", "\u7684\u5a01\u80c1", "", "", "", "", "\u4eba\u4eec\u76f8\u4fe1\uff0c\u51ed\u501f\u7740\u777f\u667a\u548c\u5fe0", "\u8bda\uff0c\u4f60\u7ec8\u5c06\u6253\u8d25\u4e00\u5207\u654c\u4eba", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "\u611f\u8c22\u60a8\u5bf9\u6211\u4eec\u7684\u652f\u6301", "" };
        this.chapterTitles = new String[] { "\u4e4c\u4e91", "\u6218\u4e71\u7684\u524d\u5146", "\u6700\u7ec8\u7684\u575a\u5b88\u6218", "\u68ee\u6797\u7684\u53cd\u51fb", "\u5e9f\u589f\u4e0a\u7684\u8840\u6218", "\u7194\u5ca9\u5730\u5e26\u7684\u6218\u6597", "\u6c99\u6f20\u5bab\u6bbf", "\u6781\u5730\u82f1\u9b42", "\u5411\u5730\u72f1\u7684\u8fdb\u51fb", "\u51b3\u6218" };
        this.animFrame = 0;
        this.blinkPhase = 0;
        this.digitIndex = 0;
        this.random = new Random();
        this.lastDirection = 0;
        this.keyRepeatCount = 0;
        this.costs = new int[10];
        this.messageShown = false;
        this.dialogText = "";
        this.dialogColor = 0;
        this.confirmOpen = false;
        this.confirmed = 0;
        this.cursorX = 0;
        this.activeIndex = 0;
        this.tileImages = new Image[15];
        this.enemySprites = new Image[2];
        this.towerImages = new Image[8];
        this.cellSize = 0;
        this.previewCellSize = 0;
        // board and cellEffects are both 20 by 20, so one row and column pair addresses the same
        // cell in each.
        this.board = new int[20][20];
        this.cellEffects = new int[20][20];
        this.towerNames = new String[] { "\u7bad\u5854", "\u70ae\u5854", "\u9632\u7a7a", "\u706b\u7130\u5854", "\u51b0\u51bb\u5854", "\u5927\u5730\u4e4b\u5854", "\u98ce\u66b4\u4e4b\u5854", "\u96f7\u7535\u4e4b\u5854" };
        this.gameType = 0;
        this.resumeSave = 0;
        this.maxTownHp = 0;
        this.townHp = 0;
        this.gold = 0;
        this.runScore = 0;
        this.challengeScore = 0;
        this.stageIndex = 0;
        this.challengeStageIndex = 0;
        this.stageTotal = 99;
        this.rewardBonus = 10;
        this.repairCost = 0;
        this.researchIndex = 0;
        this.fireResearched = false;
        this.iceResearched = false;
        this.earthResearched = false;
        this.towerCount = 0;
        this.currentIndex = 0;
        this.waveEnemyCount = 0;
        this.enemiesLeft = 0;
        this.bulletCount = 0;
        this.mapIndex = 0;
        this.mapGroup = 0;
        // There are ten rows of fifteen entries each. Fifteen is also the length of tileImages,
        // and ten matches the entry counts of stageNames and chapterTitles. Changing any of these
        // lengths means checking the others.
        this.tileNames = new int[][] { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 }, { 0, 1, 2, 3, 15, 16, 17, 18, 19, 20, 21, 22, 12, 23, 14 }, { 24, 25, 26, 27, 4, 5, 6, 7, 8, 9, 10, 11, 12, 28, 29 }, { 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 12, 13, 14 }, { 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 13, 70 }, { 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56 }, { 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 13 }, { 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 13, 14 }, { 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 108, 83, 108, 70 }, { 109, 110, 111, 112, 4, 5, 6, 7, 8, 9, 10, 11, 113, 114, 115 } };
        this.debugCount = 0;
        this.towerStats = new int[8][25];
        this.labels = new String[] { "\u5c0f\u53f2\u83b1\u59c6", "\u53f2\u83b1\u59c6", "\u72c2\u66b4\u53f2\u83b1\u59c6", "\u53f2\u83b1\u59c6\u6218\u58eb", "\u9b54\u5316\u53f2\u83b1\u59c6", "\u5c0f\u7cbe\u7075", "\u7cbe\u7075", "\u72c2\u66b4\u7cbe\u7075", "\u7cbe\u7075\u52c7\u58eb", "\u5815\u843d\u7cbe\u7075", "\u5e9f\u589f\u77f3\u50cf\u9b3c", "\u6b8b\u7834\u77f3\u50cf\u9b3c", "\u77f3\u50cf\u9b3c", "\u5de8\u5ca9\u77f3\u50cf\u9b3c", "\u9ed1\u6697\u77f3\u50cf\u9b3c", "\u7eb3\u8fe6", "\u4e1b\u6797\u7eb3\u8fe6", "\u7eb3\u8fe6\u6218\u58eb", "\u75af\u72c2\u7eb3\u8fe6", "\u9ed1\u6697\u7eb3\u8fe6", "\u865a\u5f31\u7684\u5e7d\u7075", "\u5e7d\u7075", "\u65af\u4f69\u514b\u7279", "\u5e7b\u5f71", "\u9ed1\u6697\u5e7b\u5f71", "\u8682\u8681", "\u8682\u8681\u536b\u5175", "\u5de8\u578b\u8682\u8681", "\u7ea2\u8682\u8681", "\u6b8b\u66b4\u8682\u8681", "\u6e29\u987a\u7684\u718a", "\u7070\u718a", "\u66b4\u718a", "\u91ce\u718a", "\u9ed1\u718a", "\u7070\u72fc", "\u6076\u72fc", "\u66b4\u72fc", "\u91ce\u72fc", "\u9b54\u72fc", "\u5815\u843d\u98df\u5c38\u9b3c", "\u590d\u6d3b\u98df\u5c38\u9b3c", "\u98df\u5c38\u9b3c", "\u5f3a\u58ee\u98df\u5c38\u9b3c", "\u72c2\u66b4\u98df\u5c38\u9b3c", "\u5e7c\u5e74\u4e09\u5934\u72ac", "\u4e09\u5934\u72ac", "\u5f3a\u58ee\u4e09\u5934\u72ac", "\u72c2\u66b4\u4e09\u5934\u72ac", "\u5730\u72f1\u4e09\u5934\u72ac", "\u6b8b\u7834\u7684\u9ab7\u9ac5", "\u8106\u5f31\u9ab7\u9ac5", "\u9ab7\u9ac5", "\u66b4\u6012\u7684\u9ab7\u9ac5", "\u9ed1\u6697\u9ab7\u9ac5", "\u517d\u4eba", "\u517d\u4eba\u6218\u58eb", "\u98df\u4eba\u9b54", "\u72c2\u66b4\u517d\u4eba", "\u9b54\u5316\u517d\u4eba", "\u5e9f\u589f\u77f3\u4eba", "\u6b8b\u7834\u77f3\u4eba", "\u77f3\u4eba", "\u5de8\u5ca9\u77f3\u4eba", "\u5815\u843d\u77f3\u4eba", "\u534a\u4eba\u9a6c", "\u534a\u4eba\u9a6c\u6218\u58eb", "\u91ce\u751f\u534a\u4eba\u9a6c", "\u5815\u843d\u534a\u4eba\u9a6c", "\u5730\u72f1\u534a\u4eba\u9a6c", "\u706b\u7130\u4eba", "\u706b\u5143\u7d20", "\u5927\u706b\u5143\u7d20", "\u72c2\u66b4\u706b\u5143\u7d20", "\u706b\u9b54", "\u5929\u4f7f", "\u4e4c\u72c4\u59ae", "\u6c34\u5143\u7d20", "\u5de8\u578b\u6c34\u5143\u7d20", "\u5730\u72f1\u6c34\u5143\u7d20", "\u6c99\u602a", "\u6ce5\u6d46\u602a", "\u571f\u5143\u7d20", "\u5ca9\u77f3\u602a", "\u6cf0\u5766", "\u9ec4\u8702", "\u5175\u8702", "\u5de8\u578b\u871c\u8702", "\u72c2\u66b4\u871c\u8702", "\u90aa\u6076\u871c\u8702", "\u5e7c\u751f\u6076\u9b54", "\u6076\u9b54", "\u6076\u9b54\u58eb\u5175", "\u72c2\u66b4\u6076\u9b54", "\u90aa\u9b54", "\u7070\u8272\u9e1f\u5996", "\u9e1f\u5996", "\u6df7\u4e71\u9e1f\u5996", "\u72c2\u66b4\u9e1f\u5996", "\u9ed1\u6697\u9e1f\u5996", "\u6e29\u987a\u7684\u72ee\u9e6b", "\u67d4\u5f31\u7684\u72ee\u9e6b", "\u72ee\u9e6b", "\u72c2\u66b4\u72ee\u9e6b", "\u5815\u843d\u72ee\u9e6b", "\u5c0f\u98de\u9a6c", "\u98de\u9a6c", "\u94f6\u98de\u9a6c", "\u72c2\u66b4\u98de\u9a6c", "\u5815\u843d\u98de\u9a6c", "\u725b\u5934\u4eba", "\u72ee\u874e", "\u6d77\u5996", "\u91ce\u725b\u738b", "\u51e4\u51f0", "\u5de8\u9f99", "\u5deb\u5996", "\u9b54\u738b", "\u5723\u4f7f", "\u5c3c\u5965\u66fc\u6cf0\u683c", "\u66b4\u98df\u6d77\u602a", "\u9ed1\u6697\u5de8\u517d", "\u8bfa\u4e3a\u5df4\u8328", "\u9ed1\u9f99", "\u5927\u9b54\u738b", "\u5730\u72f1\u706b\u7130\u9b54\u738b", "\u95e8\u5f92", "\u90aa\u6076\u4e4b\u773c", "\u8f6e\u56de\u9b54\u517d", "\u5de8\u578b\u6492\u65e6", "\u6deb\u9b54", "\u94f6\u8272\u6076\u9b54", "\u523d\u5b50\u624b", "\u8f6e\u56de\u6076\u9b54", "\u5669\u68a6", "\u707e\u75c5\u4e4b\u8776" };
        // Every row holds six ints, so code reading a row can rely on indexes 0 to 5 being
        // present.
        this.animTable = new int[][] { { 0, -50, -50, -50, 2, 8 }, { 0, 0, 0, 0, 2, 8 }, { 0, 150, -150, -100, 1, 8 }, { 35, -50, -100, 150, 2, 8 }, { 35, 0, -150, -50, 2, 8 }, { 1, -50, -50, -50, 2, 8 }, { 1, 0, 0, 0, 2, 8 }, { 1, 100, -150, 0, 1, 8 }, { 36, -50, -100, 150, 2, 8 }, { 36, 0, -150, -50, 1, 8 }, { 2, -50, -50, -50, 2, 8 }, { 2, 50, 50, 50, 2, 8 }, { 2, 0, 0, 0, 2, 8 }, { 37, 0, -100, 0, 2, 8 }, { 37, -100, -100, -100, 2, 8 }, { 3, 50, 50, 50, 2, 8 }, { 3, -30, -30, -30, 2, 8 }, { 3, 0, 0, 0, 2, 8 }, { 38, 150, -150, 0, 1, 8 }, { 38, -30, -120, -50, 2, 8 }, { 4, 20, 20, 20, 2, 8 }, { 4, 0, 0, 0, 2, 8 }, { 4, 50, 50, 0, 2, 8 }, { 39, 50, 50, 50, 2, 8 }, { 39, 100, 100, 100, 2, 8 }, { 5, 100, 100, 100, 2, 8 }, { 5, 0, 0, 0, 2, 8 }, { 5, 0, 50, 50, 2, 8 }, { 40, 100, 0, 0, 1, 8 }, { 40, 50, 50, 0, 2, 8 }, { 6, 0, 50, 0, 2, 8 }, { 6, 50, 100, 100, 2, 8 }, { 6, 0, 0, 0, 2, 8 }, { 41, 100, 0, 0, 1, 8 }, { 41, -130, -100, -100, 2, 8 }, { 7, 50, 50, 0, 2, 8 }, { 7, 0, 0, 0, 2, 8 }, { 7, 50, 0, 0, 2, 8 }, { 42, 100, -20, -20, 1, 8 }, { 42, -100, -100, -100, 2, 8 }, { 13, 0, 0, 100, 2, 8 }, { 13, -50, -50, -50, 2, 8 }, { 13, 0, 0, 0, 2, 8 }, { 48, 80, 30, 0, 2, 8 }, { 48, 100, -100, -100, 1, 8 }, { 9, -50, 30, 30, 2, 8 }, { 9, 0, 0, 0, 2, 8 }, { 9, 30, 0, 0, 1, 8 }, { 44, 50, 0, 100, 2, 8 }, { 44, -80, -50, -50, 2, 8 }, { 8, 50, 50, 50, 4, 8 }, { 8, 50, 50, 0, 4, 8 }, { 8, 0, 0, 0, 4, 8 }, { 43, 50, -50, -50, 3, 8 }, { 43, -100, -100, -100, 4, 8 }, { 24, 50, 50, 50, 2, 8 }, { 24, 0, 0, 0, 2, 8 }, { 24, -30, -30, -30, 2, 8 }, { 59, 100, -50, 0, 1, 8 }, { 59, -50, -50, -50, 2, 8 }, { 18, 100, 100, 100, 2, 8 }, { 18, 100, 100, 0, 2, 8 }, { 18, 50, 50, 50, 2, 8 }, { 53, 50, 0, 0, 2, 8 }, { 53, -50, -50, -50, 2, 8 }, { 19, 70, 70, 70, 2, 8 }, { 19, 0, 0, 0, 2, 8 }, { 19, 80, 0, 0, 1, 8 }, { 54, -50, -50, -50, 2, 8 }, { 54, -100, -100, 0, 2, 8 }, { 15, 0, 150, 150, 2, 8 }, { 15, 0, 80, 80, 2, 8 }, { 15, 0, 0, 0, 2, 8 }, { 50, 60, -50, -50, 2, 8 }, { 50, 100, -100, -100, 2, 8 }, { 16, 150, 150, 0, 2, 8 }, { 16, 80, 80, 0, 2, 8 }, { 16, 0, 0, 0, 2, 8 }, { 51, -50, -50, 100, 2, 8 }, { 51, -50, -50, -90, 2, 8 }, { 17, 80, 80, 80, 2, 8 }, { 17, 50, 50, 50, 2, 8 }, { 17, 0, 0, 0, 2, 8 }, { 52, -40, -40, -40, 2, 8 }, { 52, -80, -80, -80, 2, 8 }, { 10, 50, 50, 50, 2, 8 }, { 10, -30, -30, 0, 2, 8 }, { 10, 0, 0, 0, 2, 8 }, { 45, 100, 0, 0, 2, 8 }, { 45, -50, -50, -50, 2, 8 }, { 11, -50, 0, -50, 2, 8 }, { 11, -30, 50, -30, 2, 8 }, { 11, 0, 0, 0, 2, 8 }, { 46, 100, 0, -30, 2, 8 }, { 46, -100, -100, -100, 2, 8 }, { 12, 0, 80, 0, 2, 8 }, { 12, 0, 0, 0, 2, 8 }, { 12, -50, 0, 50, 2, 8 }, { 47, 50, 0, -50, 2, 8 }, { 47, -80, -50, -80, 2, 8 }, { 20, 80, 80, 80, 2, 8 }, { 20, 40, 40, 0, 2, 8 }, { 20, 0, 0, 0, 2, 8 }, { 55, 80, 0, 0, 2, 8 }, { 55, -100, -100, -100, 2, 8 }, { 25, -30, 0, -30, 2, 8 }, { 25, -50, -50, 0, 2, 8 }, { 25, 0, 0, 0, 2, 8 }, { 60, 0, -100, -120, 2, 8 }, { 60, -100, -100, -100, 2, 8 }, { 21, 0, 0, 0, 2, 8 }, { 14, 0, 0, 0, 2, 8 }, { 26, 0, 0, 0, 3, 8 }, { 22, 0, 0, 0, 2, 8 }, { 27, 0, 0, 0, 2, 8 }, { 28, 0, 0, 0, 2, 8 }, { 23, 0, 0, 0, 2, 8 }, { 29, 0, 0, 0, 3, 8 }, { 56, 0, 0, 0, 2, 8 }, { 49, 0, 0, 0, 2, 8 }, { 61, 0, 0, 0, 3, 8 }, { 57, 0, 0, 0, 2, 8 }, { 62, 0, 0, 0, 2, 8 }, { 63, 0, 0, 0, 2, 8 }, { 58, 0, 0, 0, 2, 8 }, { 64, 0, 0, 0, 3, 8 }, { 30, 0, 0, 0, 2, 8 }, { 31, 0, 0, 0, 2, 8 }, { 32, 0, 0, 0, 3, 8 }, { 33, 0, 0, 0, 2, 8 }, { 34, 0, 0, 0, 2, 8 }, { 65, 0, 0, 0, 2, 8 }, { 66, 0, 0, 0, 2, 8 }, { 67, 0, 0, 0, 3, 8 }, { 68, 0, 0, 0, 2, 8 }, { 69, 0, 0, 0, 2, 8 } };
        this.originX = 0;
        this.originY = 0;
        this.exitX = 0;
        this.exitY = 0;
        this.entryDirection = 0;
        this.autoReturn = true;
        this.tileSetId = 0;
        this.meteorCount = 0;
        this.blessTimer = 0;
        this.damageScale = 1;
        this.goldMultiplier = 1;
        this.pauseTimer = 0;
        this.meteorShowerActive = false;
        this.petrifyActive = false;
        this.shieldActive = false;
        this.angerActive = false;
        this.greedActive = false;
        // These four arrays stay null until they are allocated. Any indexed access before that
        // throws NullPointerException.
        this.meteorState = null;
        this.meteorX = null;
        this.meteorY = null;
        this.meteorTargetRow = null;
        // This holds 300 pairs of two ints each. pathCellCount starts at 0, and an index of 300
        // or more is out of bounds.
        this.pathCells = new int[300][2];
        this.pathCellCount = 0;
        this.isShooting = false;
        this.mapX = 0;
        this.mapY = 0;
        this.gameAreaHeight = 0;
        this.gameAreaTop = 0;
        this.boardX = 0;
        this.boardY = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.cursorColumn = 0;
        this.cursorRow = 0;
        this.baseHp = 0;
        this.buildChoice = 0;
        this.lastBuild = 0;
        this.infoY = 0;
        this.dialogX = 0;
        this.dialogY = 0;
        this.enemyTraits = "";
        this.enemyResistText = "";
        this.infoTabs = new String[] { "\u602a\u7269\u4fe1\u606f", "\u7814\u7a76", "\u57ce\u9547", "\u9b54\u6cd5", "\u9009\u9879" };
        this.elementNames = new String[] { "\u706b\u7cfb", "\u51b0\u7cfb", "\u571f\u7cfb", "\u5956\u91d1" };
        this.effectNames = new String[] { "\u77f3\u5316", "\u6124\u6012", "\u76fe\u724c", "\u6b32\u671b", "\u706b\u96e8" };
        this.waveResultShown = false;
        this.tutorialPage = 0;
        this.helpPages = new String[][] { { "<\u73a9\u6cd5\u4ecb\u7ecd>", " 2,4,6,8:", "\u79fb\u52a8\u9009\u62e9\u6846", "1,3:", "\u9009\u62e9\u5854\u7684\u79cd\u7c7b", "", "" }, { "<\u73a9\u6cd5\u4ecb\u7ecd>", "\u5efa\u9020\u5854\u697c", "\u7136\u540e\u5f00\u59cb\u6e38\u620f", "\u51c6\u5907\u9632\u5fa1\u654c\u4eba", "", "", "" }, { "<\u5feb\u901f\u90e8\u961f>", "", "\u5728\u8fd9\u4e00\u8f6e\u4e2d\uff0c", "\u602a\u7269\u7684\u79fb\u52a8\u901f", "\u5ea6\u8981\u8d85\u8fc7\u4ee5\u5f80", "\u7684\u602a\u7269\uff0e\u8bf7\u5efa", "\u9020\u66f4\u591a\u7684\u9632\u5fa1" }, { "<\u7a7a\u4e2d\u90e8\u961f>", "\u5728\u8fd9\u4e00\u8f6e\u4e2d\uff0c", "\u5c06\u51fa\u73b0\u98de\u884c\u602a", "\u7269\uff0c\u6ce8\u610f\u5efa\u9020", "\u53ef\u4ee5\u653b\u51fb\u7a7a\u4e2d", "\u7684\u9632\u5fa1", "" }, { "<\u65e0\u4f11\u6b62\u7684\u6740\u622e>", "", "\u5728\u8fd9\u5f20\u5730\u56fe\u4e0a", "\u602a\u7269\u5728\u51b2\u51fa\u7ec8", "\u70b9\u540e\u4f1a\u91cd\u65b0\u51fa", "\u73b0\u5728\u8d77\u70b9", "" }, { "<\u5956\u91d1>", "\u5956\u91d1\u4f1a\u5728\u6bcf\u4e00", "\u8f6e\u654c\u4eba\u88ab\u6d88\u706d", "\u540e\u53d1\u653e\uff0e\u8bf7\u6709", "\u6548\u7684\u5229\u7528\u4f60\u624b", "\u4e2d\u7684\u8d44\u91d1\u83b7\u53d6", "\u66f4\u9ad8\u7684\u5956\u91d1" }, { "<\u51fa\u552e>", "\u4f60\u968f\u65f6\u53ef\u4ee5\u51fa", "\u552e\u4e00\u4e9b\u9632\u5fa1\u5854", "\u6765\u83b7\u53d6\u91d1\u5e01", "", "", "" }, { "<\u9b54\u6cd5\u5854>", "\u73b0\u5728\u4f60\u53ef\u4ee5\u5efa", "\u9020\u9b54\u6cd5\u5854\uff0e\u8bf7", "\u5148\u5728\u83dc\u5355\u4e2d\u8fdb", "\u884c\u5404\u79cd\u9b54\u6cd5\u7684", "\u7814\u7a76\uff0e", "" }, { "<\u6bc1\u706d\u4e4b\u5854>", "\u4f60\u53ef\u4ee5\u5728\u7814\u7a76", "\u5b8c\u6210\u51b0\u706b\u571f\u4e09", "\u7cfb\u9b54\u6cd5\u540e\u9009\u62e9", "\u5efa\u9020\u6bc1\u706d\u4e4b\u5854", "", "" }, { "<\u6d41\u661f\u706b\u96e8>", "\u4f60\u73b0\u5728\u53ef\u4ee5\u4f7f", "\u7528\u6d41\u661f\u706b\u96e8\u4e86", "\u5f53\u6709\u602a\u7269\u51fa\u73b0", "\u7684\u65f6\u5019\u9009\u62e9\u4f7f", "\u7528", "" }, { "<\u7814\u7a76>", "\u4f60\u73b0\u5728\u62e5\u6709", "\u8db3\u591f\u7684\u91d1\u94b1\u5728", "\u83dc\u5355\u4e2d\u9009\u62e9\u9b54", "\u6cd5\u53bb\u7814\u7a76", "", "" }, { "<\u7bad\u5854>", "\u4f4e\u4f24\u5bb3", "\u9ad8\u5c04\u901f", "\u4f24\u5bb3\u5f88\u4f4e", "\u4f46\u4ef7\u683c\u4fbf\u5b9c", "\u7a7a\uff0b\u5730", "" }, { "<\u70ae\u5854>", "\u6e85\u5c04\u4f24\u5bb3", "\u53ea\u80fd\u8fdb\u884c", "\u6e85\u5c04\u4f24\u5bb3", "\u5bf9\u5730\u653b\u51fb", "" }, { "<\u9632\u7a7a>", "\u9ad8\u4f24\u5bb3", "\u9ad8\u5c04\u901f", "\u5f3a\u5927\u7684\u7a7a\u4e2d", "\u9632\u5fa1\u529b\u91cf", "\u5bf9\u7a7a\u653b\u51fb", "" }, { "<\u706b\u7130>", "\u6e85\u5c04\u4f24\u5bb3", "\u666e\u901a\u5c04\u901f", "\u706b\u7130\u6349\u70e7", "\u654c\u4eba\u3002", "\u7a7a\uff0b\u5730", "" }, { "<\u51b0>", "\u4f4e\u4f24\u5bb3", "\u9ad8\u5c04\u901f", "\u53ef\u4ee5\u51cf\u7f13", "\u654c\u4eba\u901f\u5ea6", "\u7a7a\uff0b\u5730", "" }, { "<\u5927\u5730>", "\u8303\u56f4\u4f24\u5bb3", "\u4f4e\u5c04\u901f", "\u653b\u51fb\u5728\u5c04\u7a0b\u5185", "\u7684\u6240\u6709\u654c\u4eba", "\u5bf9\u5730\u653b\u51fb", "" }, { "<\u98ce\u66b4>", "\u7a7f\u523a\u4f24\u5bb3.", "\u4f4e\u5c04\u901f", "\u4e00\u6b21\u53ef\u653b\u51fb", "\u6570\u4e2a\u654c\u4eba", "\u7a7a\uff0b\u5730", "" }, { "<\u96f7\u7535>", "\u6700\u5f3a\u4f24\u5bb3", "\u4f4e\u5c04\u901f", "", "\u6700\u5f3a\u5927\u7684\u653b\u51fb", "\u7a7a\uff0b\u5730", "" } };
        this.waveStartTimer = 0;
        this.rangeRingStep = 0;
        this.radius = 0;
        // Creating these arrays only reserves slots. All 150 units, 100 enemies and 400 bullets
        // start as null until objects are stored in them.
        this.units = new Unit[150];
        this.enemies = new Props[100];
        this.bullets = new Frame[400];
        this.towerFrame = 0;
        // There are eight rows of five offsets, all zero at start.
        this.frameOffsets = new int[][] { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
        this.savedAnimFrame = 0;
        // These are three parallel arrays of 50 entries, where one index refers to the same item
        // in each. All three start at zero.
        this.frozenX = new int[50];
        this.frozenY = new int[50];
        this.frozenDirection = new int[50];
        this.buffer = new byte[1624];
        this.recordStore = null;
        this.soundOff = 0;
        this.chapter = 0;
        this.stageCount = 0;
        this.customMapCount = 0;
        this.storySaved = 0;
        this.mapGameSaved = 0;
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
        this.currentMusic = 0;
        // Full-screen mode comes before getGraphics: a canvas may make a new off-screen buffer of
        // the full-screen size when the mode changes, and a Graphics taken earlier would keep
        // drawing into the old one.
        this.setFullScreenMode(true);
        // Each GameCanvas.getGraphics call returns a new Graphics for the off-screen buffer, with
        // its own state. The font set on the next line therefore applies only to this stored
        // instance, and drawing through any other instance would use the default font.
        this.graphics = this.getGraphics();
        this.graphics.setFont(NetworkSession.smallFont);
        this.midlet = midlet;
        // The thread is started from inside the constructor. Every field assigned above is visible
        // to it, because Thread.start makes earlier writes visible to the new thread.
        // gameThread is always null at this point, so each instance starts exactly one thread.
        if (this.gameThread == null) {
            (this.gameThread = new Thread(this)).start();
        }
    }
    
    static {
        // This runs when the class is initialised, before any constructor. smallFont is therefore
        // already set when the constructor passes it to setFont.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }











	private static int pendingDelay;
	private static int subMenuIndex;
	public static final int MODE_HIGH_SCORE = 8;




	private static int lineCount;
	private static long lastInputMillis;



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
		loadSettings();

		Text.setSpacing(3);

		barImage = loadImage("stone", -1, 0, ".png", 0, barImage);


		initScreenLayout();
		// Mode 3 has no case in setMode, so no soft-key states are set here, and running this
		// before initSoftKeys leaves none unset.
		setMode(3, gameMode);
		initSoftKeys();
		splitPageTexts();
		initBullets();


		initTowers();
		initEnemies();
		resetCooldowns();


	}



	//退出游戏

	public void exitGame()
	{
		saveSettings();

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
			pageTexts[i] = splitTextToLines(menuLabels[20 + i], 190);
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
			// measured in smallFont, so wrapping matches text drawn in that font.
			String sub = new String(bytes, startIndex, (pos + chunkLength) - startIndex);

			// '&', a line wider than the limit or the last character ends the current line
			if (byteValue != 0 && byteValue != 38 && smallFont.stringWidth(sub) <= width && pos + chunkLength < byteLength)
			{
				// Continue filling current line
				pos += chunkLength;
				continue;
			}

			// Wrap line; the last character stays on it when it fits
			boolean fits = smallFont.stringWidth(sub) <= width;
			if (fits && byteValue != 38)
			{
				pos += chunkLength;
			}
			s[(lineCount << 1) + 0] = startIndex;
			s[(lineCount << 1) + 1] = pos;
			lineCount++;

			startIndex = pos;

			// A last character too wide for the line goes on to a line of its own
			if (byteValue == 0 || pos + chunkLength >= byteLength && (fits || byteValue == 38))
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

	public void initSoftKeys()
	{
		softKeyNone = softKeyId(-1);
		softKeySelect = softKeyId(16);
		softKeyBack = softKeyId(15);
		softKeyOk = softKeyId(17);
		softKeyYes = softKeyId(18);
		softKeyNo = softKeyId(19);
		softKeyMenu = softKeyId(31);
		softKeyStart = softKeyId(32);
		softKeyMaxLevel = softKeyId(33);
		softKeySkip = softKeyId(34);
		softKeyChallenge = softKeyId(8);
		softKeyLink = softKeyId(7);
		softKeyChangeRight = softKeyId(29);
		softKeyChangeLeft = softKeyId(28);
	}

	public int softKeyId(int id)
	{
		return id;
	}

	private void setSoftKeys(int current, int next)
	{
		// The outgoing soft-key states are kept in savedFirstSoftKey and savedSecondSoftKey before being replaced.
		// prevTick is cleared on every switch.
		savedFirstSoftKey = firstSoftKey;
		savedSecondSoftKey = secondSoftKey;
		firstSoftKey = current;
		prevTick = -1;
		secondSoftKey = next;
	}

	private void drawSoftKeys(Graphics graphics)
	{


		clipRect(graphics, 0, 0, 176, 220);
		graphics.setColor(0);

		menuRightX = 139;
		startX = 5;
		okX = 5;
		backX = 139;


		// firstSoftKey and secondSoftKey each pick at most one label on the row at y 200: x 5 is the
		// left corner and x 139 the right.
		if (firstSoftKey == softKeyMenu)
		{
			drawOutlinedLabel(graphics, "\u83dc\u5355", menuRightX, 200, 0, 0, COLOR_WHITE); // 'Menu'
		}
		else if (firstSoftKey == softKeySelect)
		{
			drawOutlinedLabel(graphics, "\u9009\u62e9", okX, 200, 0, 0, COLOR_WHITE); // 'Select'
		}
		else if (firstSoftKey == softKeyOk)
		{
			drawOutlinedLabel(graphics, "\u786e\u5b9a", okX, 200, 0, 0, COLOR_WHITE); // 'OK'
		}
		else if (firstSoftKey == softKeyBack)
		{
			drawOutlinedLabel(graphics, "\u8fd4\u56de", backX, 200, 0, 0, COLOR_WHITE); // 'Back'
		}
		else if (firstSoftKey == softKeyStart)
		{
			drawOutlinedLabel(graphics, "\u5f00\u59cb", startX, 200, 0, 0, COLOR_WHITE); // 'Start'

		}

		if (secondSoftKey == softKeyMenu)
		{
			drawOutlinedLabel(graphics, "\u83dc\u5355", menuRightX, 200, 0, 0, COLOR_WHITE);
		}
		else if (secondSoftKey == softKeySelect)
		{
			drawOutlinedLabel(graphics, "\u9009\u62e9", okX, 200, 0, 0, COLOR_WHITE);
		}
		else if (secondSoftKey == softKeyOk)
		{
			drawOutlinedLabel(graphics, "\u786e\u5b9a", okX, 200, 0, 0, COLOR_WHITE);
		}
		else if (secondSoftKey == softKeyBack)
		{
			drawOutlinedLabel(graphics, "\u8fd4\u56de", backX, 200, 0, 0, COLOR_WHITE);
		}
		else if (secondSoftKey == softKeySkip)
		{
			drawOutlinedLabel(graphics, "\u8df3\u8fc7", backX, 200, 0, 0, COLOR_WHITE); // 'Skip'
		}
		else if (secondSoftKey == softKeyStart)
		{
			drawOutlinedLabel(graphics, "\u5f00\u59cb", startX, 200, 0, 0, COLOR_WHITE); // 'Start'
		}
	}



	public void fillBackground(Graphics g, int color)
	{
		setColor(g, color);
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
		return loadImage2(path);
	}



	public Image releaseImage(Image image)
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
		clipRect(g, destX, destY, width, height);

		drawImageAligned(g, image, destX - srcX, destY - srcY, 4);

		clipRect(g, 0, 0, 176, 220);
	}

	public void drawImageClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY)
	{
		clipRect(g, destX, destY, width, height);

		drawImageAnchored(g, image, destX - srcX, destY - srcY, 4);

		clipRect(g, 0, 0, 176, 220);
	}

	public void drawRegionImage(Graphics g, int transform, Image image, int srcX, int srcY, int width, int height, int destX, int destY)
	{
		g.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, Graphics.LEFT | Graphics.TOP);
	}

	public void drawImageAtTinted(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY)
	{
		clipRect(g, destX, destY, width, height);

		drawImageTinted(g, image, destX - srcX, destY - srcY, 4);

		clipRect(g, 0, 0, 176, 220);
	}

	public void drawImageFullScreen(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY)
	{
		clipRect(g, destX, destY, width, height);

		drawImageAligned(g, image, destX - srcX, destY - srcY, 4);

		// Unlike the other helpers, this restores a 240 x 320 clip.
		clipRect(g, 0, 0, 240, 320);
	}

	public void fillRectColor(Graphics g, int x, int y, int w, int h, int color)
	{
		setColor(g, color);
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
		previousMode = currentMode;

		// Apply new mode and reset the frame counter
		currentMode = mode;
		gameMode = type;
		animFrame = 0;

		switch (currentMode)
		{
			case 2:
			case 4:
			{
				showPrompt = false;

				setSoftKeys(softKeyNone, softKeyNone);
				break;
			}




			case 0:
			case 18:
				showPrompt = false;


				setSoftKeys(softKeyNone, softKeyNone);
				break;


			case 25:
				showPrompt = false;

				setSoftKeys(softKeyNone, softKeyNone);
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

				setSoftKeys(softKeyYes, softKeyNo);
				break;


			case 29:
			case 30:
				showPrompt = true;

				setSoftKeys(softKeyYes, softKeyNo);
				break;


			case 5:
				showPrompt = true;

				setSoftKeys(softKeySelect, softKeyNone);
				break;


			case 6:
				showPrompt = true;

				setSoftKeys(softKeyNone, softKeyBack);

				break;


			case 7:
				showPrompt = true;

				setSoftKeys(softKeyNone, softKeyBack);
				break;
			case 8:
				showPrompt = true;

				setSoftKeys(softKeyMaxLevel, softKeyBack);
				break;

			case 9:
				showPrompt = true;

				setSoftKeys(softKeyLink, softKeyBack);
				break;

			case 24:
				showPrompt = true;

				setSoftKeys(softKeyYes, softKeyNo);
				break;
			case 10:
				subMenuIndex = 1;
				showPrompt = true;

				setSoftKeys(softKeySelect, softKeyBack);

				break;


			case 11:
			case 12:
				showPrompt = true;

				setSoftKeys(softKeySelect, softKeyBack);
				break;
			case 13:
				showPrompt = true;

				setSoftKeys(softKeySelect, softKeyChallenge);
				break;


			case 15:

			case 26:

			case 28:
				showPrompt = true;

				setSoftKeys(softKeyOk, softKeyNone);
				break;
			case 14:
			case 17:
				// Screen with "skip" option on right
				offsetY = 0;
				showPrompt = true;

				setSoftKeys(softKeyNone, softKeySkip);
				break;

			case 100:
				setPendingDelay(100);
				// Returns before resetLoadProgress and before savedMode is scheduled, so the 100 ms
				// delay stays.
				return;
			case 16:
			{
				showPrompt = true;

				if (gameMode == 1)
				{
					setSoftKeys(softKeyMenu, softKeyStart);
				}
				else
				{
					setSoftKeys(softKeyMenu, softKeyNone);
				}
				break;
			}

			default:
				// No explicit soft key mapping for this mode
				break;
		}

		animFrame = 0;

		if (currentMode == 2)
		{
			resetLoadProgress(0);
		}



		// Schedule the next tick
		setPendingDelay(savedMode);

	}

	private void drawHighlightText(Graphics graphics, String message, int x, int y, int id)
	{
		setColor(graphics, 16776960); // 0xFFFF00 (Yellow)

		Text.drawAligned(graphics, message.trim(), x, y, id);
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
			// curveUp needs 91 entries, 0 to 90 inclusive; the result uses the table's scale.
			return curveUp[normalizedAngle];
		}

		// Quadrant 2 (91 ~ 180): sin(180 - x) = sin(x)
		else if (normalizedAngle <= 180)
		{
			return curveUp[180 - normalizedAngle];
		}

		// Quadrant 3 (181 ~ 270): sin(x) = -sin(x - 180)
		else if (normalizedAngle <= 270)
		{
			return -curveUp[normalizedAngle - 180];
		}

		// Quadrant 4 (271 ~ 359): sin(360 - x) = -sin(x)
		else
		{return -curveUp[360 - normalizedAngle];
		}
	}

	private static final int cos(int angle)
	{
		// 三角函数公式：cos(x) = sin(x + 90)
		return sin(angle + 90);
	}

	private static final int acosDegrees(int cosPercent)
	{
		if (cosPercent < 0)
		{
			// Mirror: 180 - table[abs(cosPercent)]
			return 180 - curveDown[cosPercent * -1];
		}

		// cosPercent >= 0 means direct lookup
		return curveDown[cosPercent];

	}



	// Synchronized with handleResponse and showMessage, so the PostWorker's screen changes wait
	// for the tick (and a loading screen within it) to end.
	public synchronized void updateLogic()
	{

		// Process all queued actions

		while (eventTail != eventHead)
		{
			// eventTail is advanced before the flag lookup, hence the index eventTail - 1. The
			// queue is empty when head equals tail, and the tail wraps at 20, the size set in
			// resetQueue.
			currentAction = actionQueue[eventTail++];

			if (actionIsPress[eventTail - 1])
			{
				dispatchKey(currentAction);

			}
			else
			{
				handleKeyRelease(currentAction);

			}

			// Wrap around if we reached end of the action ring buffer
			if (eventTail >= 20)
			{
				eventTail = 0;
			}
		}

		// State machine update based on current mode

		switch(currentMode)
		{

			case 2:
				reloadScreenImages();
				break;

			case 17:
				checkEndingTrigger();
				break;

			case 13:
				updateMapEditor();

				break;


			case 3:
				updateSplash();


				break;

			case 4:
				updatePressKeyPrompt();
				break;

			case 5:
				updateMainMenu();
				break;



			case 6:


				updateHelp();
				break;

			case 7:
				updateCompanyInfo();
				break;

			case 8:
				updateHighScore();
				break;

			case 10:
				updateStoryMenu();
				break;

			case 11:
				updateChallengeMenu();
				break;

			case 12:
				updateMapSelect();
				break;

			case 15:

				updateChapterTitle();
				break;
			case 14:

				updateStory();

				break;

			case 16:
				update();
				break;

			case 100:
				// The startup screen polls every 50 ms and moves to mode 3 once idleCounter
				// exceeds 60. It returns early, so savedMode is not used as the delay here.
				if (++idleCounter > 60)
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

	/**
	 * Called with 0 by setMode on every entry into the loader (mode 2), so the loading bar starts
	 * empty. Unlike setLoadProgress it does not redraw, because setMode can also run on the
	 * PostWorker thread.
	 */
	private void resetLoadProgress(int progress)
	{
		loadProgress = progress;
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
		timerStart = System.currentTimeMillis();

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
				if (pendingDelay <= nowMillis - timerStart)
				{
					pendingDelay = -1; // Clear delay
					timerStart = System.currentTimeMillis();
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
		actionIsPress = null;

		// Allocate new action queue
		actionQueue = new int[20];

		actionIsPress = new boolean[20];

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

		if (currentMode == 16)
		{
			// Sets the mode directly rather than through setMode, so previousMode and animFrame
			// keep their values. Only the playing mode 16 turns into the pause screen 19.
			currentMode = 19;
			setSoftKeys(softKeyNone, softKeyBack);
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

		keyRepeatCount = 0;
	}


	public void paint(Graphics g)
	{
		// While exitFlag is set, paint shows only the auth screen. Otherwise it handles only modes
		// 27, 28 and 32; every other mode is drawn by drawCurrentMode on the game thread, into the
		// off-screen buffer that GameCanvas.paint shows.
		if (exitFlag)
		{
			drawAuthScreen();
			// GameCanvas.paint shows the off-screen buffer that drawAuthScreen drew into.
			super.paint(g);
		}
		else
		{
			super.paint(g);
			if (currentMode == 27 || currentMode == 28)
			{
				onRefresh();
				return;
			}



			if (currentMode == 32)
			{

				drawLines();

			}
		}
	}

	public void drawCurrentMode(Graphics g)
	{
		switch (currentMode)
		{


			case 2:

				drawLoading(g);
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
				drawSplash(g);
				break;

			case 4:
				drawPressKeyPrompt(g);
				break;

			case 5:
				paintMainMenu(g);
				break;

			case 8:
				drawHighScore(g);
				break;

			case 7:
				drawCompanyInfo(g);
				break;
			case 6:
				paintHelp(g);
				break;
			case 9:
				drawScoreScreen(g);
				break;
			case 10:
				paintStoryMenu(g);
				break;
			case 11:
				paintChallengeMenu(g);
				break;
			case 12:
				paintMapSelect(g);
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

				drawEmpty(g);
				break;

			default:
				break;


		}

		// Draw soft keys

		if (currentMode != 2)
		{
			drawSoftKeys(g);

		}

		// Flush double-buffered graphics to screen
		flushGraphics();
	}

	public void drawDebugInfo(String text, Graphics g)
	{
		Runtime runtime = Runtime.getRuntime();

		// Calculate memory usage
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		long usedMemory = totalMemory - freeMemory;


		g.setColor(0, 0, 0);

		g.fillRect(0, 0, 176, 50);


		g.setColor(255, 255, 255);

		g.drawString("total: " + (totalMemory / 1024) + "kb  use: " + (usedMemory / 1024) + "kb  free: " + (freeMemory / 1024) + "kb", 0, 10, 20);


		g.drawString("trace: " + text, 10, 30, Graphics.TOP | Graphics.LEFT);

		g.drawString("user: " + userId, 140, 30, Graphics.TOP | Graphics.LEFT);
	}

	public void drawFullBackground(Graphics g, int color)
	{
		fillRectColor(g, 0, 0, 176, 220, color);
	}

	protected boolean isInRect(int x, int y, int left, int top, int width, int height)
	{
		// Edges count as outside: a point exactly on left, top, left + width or top + height
		// returns false.
		return !((x <= left) || (x >= left + width) || (y <= top) || (y >= top + height));
	}

	private boolean isInLeftButton(int x, int y)
	{
		// The soft-key hit boxes span y 290 to 320 and are 100 pixels wide.
		return isInRect(x, y, 0, 290, 100, 30);
	}

	private boolean isRightSoftKey(int x, int y)
	{
		return isInRect(x, y, 140, 290, 100, 30);
	}

	private boolean isRightSoftKeyHit(int x, int y)
	{
		return isInRect(x, y, 140, 290, 100, 30);
	}

	private boolean isLeftSoftKeyHit(int x, int y)
	{
		return isInRect(x, y, 0, 290, 100, 30);
	}

	public void pointerPressed(int x, int y)
	{
		onPointerPressed(x, y);
	}



    /**
     * Main game canvas: screens, pointer input and the game-state machine.
     */

    int frameCounter = 0;
    public static final int MIN_SPEED = 1;
    private static int menuIndex;
    public static final int MAX_SPEED = 3;
    private static int helpLine;
    private static int helpPage;

    /**
     * Taps are sent to the handler for currentMode. Screen changes set nextScreen first and then
     * go through screen 2.
     */
    protected void onPointerPressed(int x, int y) {
        switch (currentMode) {
            // Starting a level maps chapter to mapIndex chapter - 1. A chapter of 11
            // has no slot and goes back to the main menu.
            case -6:
            case -5:
            case 15:
            case 53:
                if (chapter == 11) {
                    nextScreen = 5;
                    setMode(2, gameMode);
                    return;
                }
                // The two paths differ only in resumeSave. A positive storySaved resumes the
                // saved game.
                if (storySaved > 0) {
                    gameType = 0;
                    mapGroup = 0;
                    mapIndex = chapter - 1;
                    resumeSave = 1;
                    nextScreen = 16;
                    setMode(2, 0);
                    return;
                }
                gameType = 0;
                mapGroup = 0;
                mapIndex = chapter - 1;
                resumeSave = 0;
                nextScreen = 16;
                setMode(2, 0);
                return;
            case 3:
            case 4:
                return;
            case 5:
                if (dialogState == 9) {
                    if (isRightSoftKeyHit(x, y)) {
                        dialogState = 0;
                        setSoftKeys(softKeySelect, softKeyNone);
                        return;
                    }
                    return;
                }
                // Dialog 10 is the exit confirmation. Music stops before the application exits.
                if (dialogState == 10) {
                    if (isLeftSoftKeyHit(x, y)) {
                        stopSound();
                        exitGame();
                    }
                    if (isRightSoftKeyHit(x, y)) {
                        dialogState = 0;
                        setSoftKeys(softKeySelect, softKeyNone);
                        return;
                    }
                    return;
                }
                if (dialogState == 11) {
                    if (isLeftSoftKeyHit(x, y)) {
                        dialogState = 0;
                        nextScreen = 13;
                        setMode(2, gameMode);
                        return;
                    }
                    return;
                }
                if (isLeftSoftKeyHit(x, y)) {
                    if (dialogState != 0) {
                        dialogState = 0;
                        setSoftKeys(softKeySelect, softKeyNone);
                    } else {
                        switch (menuIndex) {
                            case 0:
                                subMenuIndex = 0;
                                System.out.println(new StringBuffer().append("g_nSubMenuIndex").append(subMenuIndex).toString());
                                setMode(10, gameMode);
                                break;
                            case 1:
                                // The challenge sub-menu is offered only once chapter is past 10.
                                // Otherwise dialog 5 is shown.
                                if (chapter > 10) {
                                    resumeSave = 0;
                                    subMenuIndex = 1;
                                    setMode(11, gameMode);
                                    break;
                                }
                                dialogState = 5;
                                setSoftKeys(softKeyNone, softKeyBack);
                                break;
                            case 2:
                                nextScreen = 24;
                                setMode(2, gameMode);
                                break;
                            case 3:
                                // The setting is toggled, music follows it, and then it is saved,
                                // so the stored value always matches what is playing.
                                soundOff = (soundOff + 1) % 2;
                                if (soundOff == 1) {
                                    stopSound();
                                } else if (soundOff == 0) {
                                    playMusic(0, 1000);
                                }
                                saveSoundFlag(soundOff);
                                saveSettings();
                                break;
                            case 4:
                                helpPage = 0;
                                helpLine = 0;
                                setMode(6, gameMode);
                                break;
                            case 5:
                                setMode(7, gameMode);
                                break;
                            case 6:
                                setSoftKeys(softKeyOk, softKeyBack);
                                dialogState = 10;
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (isRightSoftKeyHit(x, y) && dialogState != 0) {
                    dialogState = 0;
                    setSoftKeys(softKeySelect, softKeyNone);
                    return;
                }
                return;
            case 6:
                if (isRightSoftKeyHit(x, y)) {
                    helpLine = 0;
                    nextScreen = previousMode;
                    setMode(2, gameMode);
                    return;
                }
                return;
            case 7:
                if (isRightSoftKeyHit(x, y)) {
                    aboutImage = releaseImage(aboutImage);
                    nextScreen = previousMode;
                    setMode(2, gameMode);
                    return;
                }
                return;
            case 8:
                if (isRightSoftKeyHit(x, y)) {
                    nextScreen = 5;
                    setMode(2, gameMode);
                    return;
                }
                return;
            case 9:
                if (isRightSoftKeyHit(x, y)) {
                    nextScreen = 5;
                    setMode(2, gameMode);
                    return;
                }
                return;
            case 10:
                if (isLeftSoftKeyHit(x, y)) {
                    switch (subMenuIndex) {
                        case 0:
                            // This is a small dialog machine. A first press may raise dialog 2
                            // (all levels cleared) or dialog 4 (saved game found), and the next
                            // left press acts on that dialog.
                            if (dialogState == 2) {
                                dialogState = 0;
                                setSoftKeys(softKeySelect, softKeyBack);
                                break;
                            }
                            if (chapter > 10) {
                                dialogState = 2;
                                setSoftKeys(softKeyOk, softKeyNone);
                                break;
                            }
                            if (dialogState == 4) {
                                resumeSave = 1;
                                setSoftKeys(softKeyOk, softKeyNone);
                                nextScreen = 15;
                                setMode(2, gameMode);
                                break;
                            }
                            if (storySaved > 0) {
                                dialogState = 4;
                                setSoftKeys(softKeyOk, softKeyBack);
                                break;
                            }
                            resumeSave = 0;
                            setSoftKeys(softKeyOk, softKeyNone);
                            nextScreen = 15;
                            setMode(2, gameMode);
                            break;
                        case 1:
                            // Starting over from past level 1 asks first (dialog 3). Confirming
                            // wipes chapter and storySaved and saves before moving on.
                            if (chapter > 1 && dialogState == 0) {
                                dialogState = 3;
                                setSoftKeys(softKeyOk, softKeyBack);
                                break;
                            }
                            if (dialogState == 3) {
                                dialogState = 0;
                                chapter = 1;
                                resumeSave = 0;
                                storySaved = 0;
                                saveSettings();
                                nextScreen = 14;
                                setMode(2, gameMode);
                                break;
                            }
                            resumeSave = 0;
                            mapGroup = 0;
                            chapter = 1;
                            storySaved = 0;
                            saveSettings();
                            nextScreen = 14;
                            setMode(2, gameMode);
                            break;
                        default:
                            break;
                    }
                }
                if (isRightSoftKeyHit(x, y)) {
                    if (dialogState == 3) {
                        dialogState = 0;
                        setSoftKeys(softKeySelect, softKeyBack);
                        return;
                    }
                    // Declining the resume in dialog 4 discards the saved progress for good before
                    // the fresh start.
                    if (dialogState == 4) {
                        resumeSave = 0;
                        storySaved = 0;
                        saveSettings();
                        setSoftKeys(softKeyOk, softKeyNone);
                        nextScreen = 15;
                        setMode(2, gameMode);
                        return;
                    }
                    menuIndex = 0;
                    nextScreen = 5;
                    setMode(2, gameMode);
                    return;
                }
                return;
            case 11:
                if (isLeftSoftKeyHit(x, y)) {
                    if (dialogState != 0) {
                        dialogState = 0;
                        setSoftKeys(softKeySelect, softKeyBack);
                    } else {
                        switch (subMenuIndex) {
                            case 0:
                                // A saved map game is continued; without one, the map select
                                // screen opens.
                                if (mapGameSaved > 0) {
                                    resumeSave = 1;
                                    gameType = 1;
                                    nextScreen = 16;
                                    setMode(2, gameMode);
                                    break;
                                }
                                mapGroup = 0;
                                mapIndex = 0;
                                nextScreen = 12;
                                setMode(2, gameMode);
                                break;
                            case 1:
                                if (chapter > 10) {
                                    // With a saved challenge, starting a new one asks first
                                    // (dialog 6).
                                    if (mapGameSaved == 1) {
                                        dialogState = 6;
                                        setSoftKeys(softKeyYes, softKeyNo);
                                        break;
                                    }
                                    mapGroup = 0;
                                    mapIndex = 10;
                                    nextScreen = 16;
                                    setMode(2, gameMode);
                                    break;
                                }
                                dialogState = 5;
                                setSoftKeys(softKeyOk, softKeyNone);
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (isRightSoftKeyHit(x, y)) {
                    if (dialogState != 0) {
                        dialogState = 0;
                        setSoftKeys(softKeySelect, softKeyBack);
                    }
                    if (dialogState == 0) {
                        menuIndex = 0;
                        nextScreen = 5;
                        setMode(2, gameMode);
                        return;
                    }
                    if (dialogState == 6) {
                        dialogState = 0;
                        mapGameSaved = 0;
                        saveSettings();
                        mapGroup = 0;
                        mapIndex = 0;
                        nextScreen = 12;
                        setMode(2, gameMode);
                        return;
                    }
                }
                return;
            case 12:
            case 13:
                return;
            case 14:
                if (isRightSoftKeyHit(x, y)) {
                    // Counters are reset here, before the next screen starts.
                    animFrame = 0;
                    bulletCount = 0;
                    towerCount = 0;
                    waveEnemyCount = 0;
                    enemiesLeft = 0;
                    mapGroup = 0;
                    mapIndex = 0;
                    setSoftKeys(softKeyOk, softKeyNone);
                    nextScreen = 15;
                    setMode(2, gameMode);
                    return;
                }
                return;
            case 16:
                switch (gameMode) {
                    case 0:
                        return;
                    case 1:
                    case 2:
                        // In modes 1 and 2, taps are handled only while waveStartTimer is not
                        // positive, so nothing here reacts once a wave has been started.
                        if (waveStartTimer <= 0) {
                            if (tutorialPage > 0) {
                                if (isLeftSoftKeyHit(x, y)) {
                                    // Advance the tutorial to its next page
                                    switch (tutorialPage) {
                                        // Tutorial pages chain as 1 to 2 to 12, 13, 14, then 6 to
                                        // 7, 8 to 15, 16, 17, and 9 to 18, 19. Each chain ends on
                                        // a step in the closing group, which clears the tutorial
                                        // and opens the game menu.
                                        case 1:
                                            tutorialPage = 2;
                                            return;
                                        case 2:
                                            tutorialPage = 12;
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
                                            tutorialPage = 0;
                                            dialogState = 7;
                                            setSoftKeys(softKeyOk, softKeyBack);
                                            return;
                                        case 6:
                                            tutorialPage = 7;
                                            return;
                                        case 8:
                                            tutorialPage = 15;
                                            return;
                                        case 9:
                                            tutorialPage = 18;
                                            // Step 9 breaks out instead of returning, but the
                                            // return after the switch ends the method the same
                                            // way.
                                            break;
                                        case 12:
                                        case 13:
                                        case 15:
                                        case 16:
                                        case 18:
                                            tutorialPage++;
                                            return;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                return;
                            }
                            // One tap is swallowed whenever messageShown is set, and the flag
                            // clears itself.
                            if (messageShown) {
                                messageShown = false;
                                return;
                            }
                            if (waveResultShown) {
                                if (isLeftSoftKeyHit(x, y)) {
                                    waveResultShown = false;
                                    killCount = 0;
                                    escapedCount = 0;
                                    int currentWave;
                                    // Level slot 10 keeps its own wave counter, challengeStageIndex. Every
                                    // wave lookup must pick the counter that matches mapIndex.
                                    if (mapIndex != 10) {
                                        currentWave = stageIndex;
                                    } else {
                                        currentWave = challengeStageIndex;
                                    }
                                    // When the cleared wave is the last one (the counter equals
                                    // stageTotal), the level ends here instead of loading another
                                    // wave.
                                    if (currentWave == stageTotal) {
                                        buildChoice = 0;
                                        messageShown = false;
                                        confirmOpen = false;
                                        menuIndex2 = 0;
                                        dialogState = 0;
                                        switch (gameType) {
                                            case 0:
                                                if (mapIndex != 10) {
                                                    // The high score is recorded against the current
                                                    // level before chapter is incremented. Swapping
                                                    // these two steps would file the score under the
                                                    // next level.
                                                    if (scores[chapter - 1] < runScore) {
                                                        scores[chapter - 1] = runScore;
                                                    }
                                                    // Finishing level 10 leaves chapter at 11, which
                                                    // the level-start and result screens treat as the
                                                    // end of the campaign.
                                                    chapter++;
                                                    stageCount++;
                                                    storySaved = 0;
                                                }
                                                saveSettings();
                                                animFrame = 0;
                                                setMode(16, 3);
                                                setSoftKeys(softKeyOk, softKeyNone);
                                                return;
                                            case 1:
                                                // Challenge scores share scores with the
                                                // campaign, at index mapGroup * 10 + mapIndex, so
                                                // page 1 slot 3 is index 13. Pages 2 and higher are
                                                // not recorded.
                                                if (mapGroup < 2 && scores[mapGroup * 10 + mapIndex] < runScore) {
                                                    scores[mapGroup * 10 + mapIndex] = runScore;
                                                }
                                                // A finished challenge drops its saved state, so it
                                                // cannot be resumed.
                                                mapGameSaved = 0;
                                                saveSettings();
                                                animFrame = 0;
                                                setMode(16, 3);
                                                setSoftKeys(softKeyOk, softKeyNone);
                                                break;
                                            default:
                                                break;
                                        }
                                        return;
                                    }
                                    // Wave numbers are 1-based. The counter is raised before
                                    // stageTable is read, so row stageIndex - 1 is the wave about to
                                    // start, and currentIndex is that row's column 0 minus 2.
                                    if (mapIndex != 10) {
                                        stageIndex++;
                                        currentIndex = stageTable[stageIndex - 1][0] - 2;
                                    } else {
                                        challengeStageIndex++;
                                        currentIndex = stageTable[challengeStageIndex - 1][0] - 2;
                                    }
                                    // updateEnemyInfo runs after the counter and currentIndex are updated,
                                    // so it sees the new wave.
                                    updateEnemyInfo();
                                    if (mapIndex != 10) {
                                        // Tutorial pages fire at fixed points: level 1 waves 6 and
                                        // 8, and level 2 wave 10.
                                        if (gameType == 0 && chapter == 1 && stageIndex == 6) {
                                            tutorialPage = 3;
                                        }
                                        if (gameType == 0 && chapter == 1 && stageIndex == 8) {
                                            tutorialPage = 4;
                                        }
                                        if (gameType == 0 && chapter == 2 && stageIndex == 10) {
                                            tutorialPage = 6;
                                        }
                                        // On level 3 the research tutorial appears only before any
                                        // research is bought, and only once the first research is
                                        // affordable.
                                        if (gameType == 0 && chapter == 3 && researchIndex < 1 && gold >= costs[researchIndex]) {
                                            tutorialPage = 11;
                                        }
                                    }
                                    // When a tutorial page is pending, it takes the place of the
                                    // game menu that would open otherwise.
                                    if (tutorialPage > 0) {
                                        setSoftKeys(softKeyOk, softKeyNone);
                                        return;
                                    }
                                    menuIndex2 = 0;
                                    dialogState = 7;
                                    setSoftKeys(softKeyOk, softKeyBack);
                                    return;
                                }
                                return;
                            }
                            if (dialogState == 7) {
                                // While the quit confirmation is up, only its two softkeys act.
                                // Only confirmed 1 leaves for the main menu, and the choice
                                // always resets to 0.
                                if (confirmOpen) {
                                    if (isRightSoftKeyHit(x, y)) {
                                        confirmOpen = false;
                                    }
                                    if (isLeftSoftKeyHit(x, y)) {
                                        confirmOpen = false;
                                        if (confirmed == 1) {
                                            nextScreen = 5;
                                            setMode(2, 0);
                                            dialogState = 0;
                                            menuIndex2 = 0;
                                        }
                                        confirmed = 0;
                                        return;
                                    }
                                    return;
                                }
                                if (isRightSoftKeyHit(x, y)) {
                                    System.out.println("4324234234");
                                    menuIndex2 = 0;
                                    actionIndex = 0;
                                    dialogState = 0;
                                    // Mode 1 shows a start label on the right softkey, while other
                                    // modes show exit. This label rule repeats everywhere the game
                                    // menu closes.
                                    if (gameMode == 1) {
                                        setSoftKeys(softKeyMenu, softKeyStart);
                                    } else {
                                        setSoftKeys(softKeyMenu, softKeyNone);
                                    }
                                }
                                if (isLeftSoftKeyHit(x, y)) {
                                    switch (menuIndex2) {
                                        case 0:
                                            menuIndex2 = 0;
                                            actionIndex = 0;
                                            dialogState = 0;
                                            if (gameMode == 1) {
                                                setSoftKeys(softKeyMenu, softKeyStart);
                                                return;
                                            }
                                            setSoftKeys(softKeyMenu, softKeyNone);
                                            return;
                                        case 1:
                                            // Research: past the tenth step the cost doubles each time
                                            switch (actionIndex) {
                                                case 0:
                                                    // In the main game, research stays blocked on levels
                                                    // 1 and 2, except in level slot 10.
                                                    if (gameType == 0 && chapter < 3 && mapIndex != 10) {
                                                        setDialogText("\u73b0\u5728\u7814\u7a76\u65e0\u6cd5\u8fdb\u884c", COLOR_RED);
                                                        return;
                                                    }
                                                    // Each element can be researched only once. The
                                                    // check comes before the cost so that no money is
                                                    // taken.
                                                    if (fireResearched) {
                                                        setDialogText("\u7814\u7a76\u5df2\u5b8c\u6210", COLOR_RED);
                                                        return;
                                                    }
                                                    // While fewer than ten researches have been bought,
                                                    // the price comes straight from costs,
                                                    // indexed by how many have already been bought.
                                                    if (researchIndex < 10) {
                                                        if (gold >= costs[researchIndex]) {
                                                            spendGold(costs[researchIndex]);
                                                            fireResearched = true;
                                                            researchIndex++;
                                                            baseHp++;
                                                            // baseHp rises by one per element researched and
                                                            // jumps to 8 once fire, ice and earth are all done.
                                                            if (fireResearched && iceResearched && earthResearched) {
                                                                baseHp = 8;
                                                            }
                                                            setDialogText("\u706b\u7130\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210",
                                                                    255);
                                                            return;
                                                        }
                                                        setDialogText("\u8d44\u91d1\u4e0d\u8db3\u3002", COLOR_RED);
                                                        return;
                                                    }
                                                    // From the tenth research on, the price is
                                                    // costs[9] scaled by power(2, researchIndex
                                                    // - 9). The exponent is 1 when researchIndex is 10
                                                    // and 2 when it is 11.
                                                    if (gold >= costs[9] * power(2, researchIndex - 9)) {
                                                        spendGold(costs[9] * power(2, researchIndex - 9));
                                                        fireResearched = true;
                                                        researchIndex++;
                                                        baseHp++;
                                                        if (fireResearched && iceResearched && earthResearched) {
                                                            baseHp = 8;
                                                        }
                                                        setDialogText("\u706b\u7130\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210", 255);
                                                        return;
                                                    }
                                                    setDialogText("\u8d44\u91d1\u4e0d\u8db3\u3002", COLOR_RED);
                                                    return;
                                                case 1:
                                                    if (gameType == 0 && chapter < 3 && mapIndex != 10) {
                                                        setDialogText("\u73b0\u5728\u7814\u7a76\u65e0\u6cd5\u8fdb\u884c", COLOR_RED);
                                                        return;
                                                    }
                                                    if (iceResearched) {
                                                        setDialogText("\u7814\u7a76\u5df2\u5b8c\u6210", COLOR_RED);
                                                        return;
                                                    }
                                                    if (researchIndex < 10) {
                                                        if (gold >= costs[researchIndex]) {
                                                            spendGold(costs[researchIndex]);
                                                            iceResearched = true;
                                                            researchIndex++;
                                                            baseHp++;
                                                            if (fireResearched && iceResearched && earthResearched) {
                                                                baseHp = 8;
                                                            }
                                                            setDialogText("\u51b0\u51bb\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210",
                                                                    255);
                                                            return;
                                                        }
                                                        setDialogText("\u8d44\u91d1\u4e0d\u8db3\u3002", COLOR_RED);
                                                        return;
                                                    }
                                                    if (gold >= costs[9] * power(2, researchIndex - 9)) {
                                                        spendGold(costs[9] * power(2, researchIndex - 9));
                                                        iceResearched = true;
                                                        researchIndex++;
                                                        baseHp++;
                                                        if (fireResearched && iceResearched && earthResearched) {
                                                            baseHp = 8;
                                                        }
                                                        setDialogText("\u51b0\u51bb\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210", 255);
                                                        return;
                                                    }
                                                    setDialogText("\u8d44\u91d1\u4e0d\u8db3\u3002", COLOR_RED);
                                                    return;
                                                case 2:
                                                    if (gameType == 0 && chapter < 3 && mapIndex != 10) {
                                                        setDialogText("\u73b0\u5728\u7814\u7a76\u65e0\u6cd5\u8fdb\u884c", COLOR_RED);
                                                        return;
                                                    }
                                                    if (earthResearched) {
                                                        setDialogText("\u7814\u7a76\u5df2\u5b8c\u6210", COLOR_RED);
                                                        return;
                                                    }
                                                    if (researchIndex < 10) {
                                                        if (gold >= costs[researchIndex]) {
                                                            spendGold(costs[researchIndex]);
                                                            earthResearched = true;
                                                            researchIndex++;
                                                            baseHp++;
                                                            if (fireResearched && iceResearched && earthResearched) {
                                                                baseHp = 8;
                                                            }
                                                            setDialogText("\u5927\u5730\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210",
                                                                    255);
                                                            return;
                                                        }
                                                        setDialogText("\u8d44\u91d1\u4e0d\u8db3\u3002", COLOR_RED);
                                                        return;
                                                    }
                                                    if (gold >= costs[9] * power(2, researchIndex - 9)) {
                                                        spendGold(costs[9] * power(2, researchIndex - 9));
                                                        earthResearched = true;
                                                        researchIndex++;
                                                        baseHp++;
                                                        if (fireResearched && iceResearched && earthResearched) {
                                                            baseHp = 8;
                                                        }
                                                        setDialogText("\u5927\u5730\u9b54\u6cd5\u5df2\u7814\u7a76\u5b8c\u6210", 255);
                                                        return;
                                                    }
                                                    setDialogText("\u8d44\u91d1\u4e0d\u8db3\u3002", COLOR_RED);
                                                    return;
                                                case 3:
                                                    // The bonus research has no one-time flag and no
                                                    // level gate. It can be bought again and again,
                                                    // adding 5 to rewardBonus each time and raising
                                                    // researchIndex, and so the price of every other
                                                    // research, each time.
                                                    if (researchIndex < 10) {
                                                        if (gold >= costs[researchIndex]) {
                                                            spendGold(costs[researchIndex]);
                                                            rewardBonus += 5;
                                                            researchIndex++;
                                                            setDialogText("\u5956\u91d1\u989d\u5ea6\u63d0\u5347", 255);
                                                            return;
                                                        }
                                                        setDialogText("\u8d44\u91d1\u4e0d\u8db3\u3002", COLOR_RED);
                                                        return;
                                                    }
                                                    if (gold >= costs[9] * power(2, researchIndex - 9)) {
                                                        spendGold(costs[9] * power(2, researchIndex - 9));
                                                        rewardBonus += 5;
                                                        researchIndex++;
                                                        setDialogText("\u5956\u91d1\u989d\u5ea6\u63d0\u5347", 255);
                                                        return;
                                                    }
                                                    setDialogText("\u8d44\u91d1\u4e0d\u8db3\u3002", COLOR_RED);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        case 2:
                                            // Repair the town by at most a tenth of its maximum, costing a tenth of the repaired amount
                                            if (townHp == maxTownHp) {
                                                setDialogText("\u57ce\u9547\u4e0d\u9700\u8981\u7ef4\u62a4", COLOR_RED);
                                                return;
                                            }
                                            // The repair amount is the smaller of the missing HP
                                            // and a tenth of the maximum, and it costs a tenth of
                                            // that amount. With a maximum of 1000 and 950 HP, 50
                                            // HP is restored for 5. At 500 HP, 100 HP is restored
                                            // for 10. Integer division makes any repair under 10
                                            // HP cost nothing.
                                            if (gold >= Math.min(maxTownHp - townHp, maxTownHp / 10) / 10) {
                                                spendGold(Math.min(maxTownHp - townHp, maxTownHp / 10) / 10);
                                                // repairCost goes down by exactly the amount
                                                // spendGold was charged.
                                                repairCost -= Math.min(maxTownHp - townHp, maxTownHp / 10) / 10;
                                                // The HP change reuses the min expression, so townHp
                                                // can never go past maxTownHp.
                                                townHp += Math.min(maxTownHp - townHp, maxTownHp / 10);
                                                setDialogText("\u57ce\u9547\u7ef4\u62a4\u5b8c\u6210", 255);
                                                return;
                                            }
                                            setDialogText("\u8d44\u91d1\u4e0d\u8db3", COLOR_RED);
                                            return;
                                        case 3:
                                            // Spells: each cast raises the price of the next one by 100
                                            switch (actionIndex) {
                                                case 0:
                                                    // In the main game, the first four spells unlock
                                                    // from level 5 and the fifth from level 7. Challenge
                                                    // games have no level gate.
                                                    if (gameType == 0 && chapter < 5) {
                                                        setDialogText("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528.", COLOR_RED);
                                                        return;
                                                    }
                                                    // Spells can be cast only in screen mode 2. The
                                                    // other modes fall through to the message at the end
                                                    // of each case.
                                                    if (gameMode == 2) {
                                                        if (isBusy()) {
                                                            setDialogText("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", COLOR_RED);
                                                            return;
                                                        }
                                                        // All five spells share one price. It starts at 300
                                                        // and rises by 100 per cast, so the third cast costs
                                                        // 500.
                                                        if (gold >= itemCost) {
                                                            spendGold(itemCost);
                                                            itemCost += 100;
                                                            // The price stops at 999999 and never grows past
                                                            // that.
                                                            if (itemCost > 999999) {
                                                                itemCost = 999999;
                                                            }
                                                            // blessTimer restarts on every cast, so casting
                                                            // again while a spell is running starts its timer
                                                            // over.
                                                            blessTimer = 0;
                                                            petrifyActive = true;
                                                            dialogState = 0;
                                                            if (gameMode == 1) {
                                                                setSoftKeys(softKeyMenu, softKeyStart);
                                                            } else {
                                                                setSoftKeys(softKeyMenu, softKeyNone);
                                                            }
                                                            menuIndex2 = 0;
                                                            return;
                                                        }
                                                        setDialogText("\u8d44\u91d1\u4e0d\u8db3", COLOR_RED);
                                                        return;
                                                    }
                                                    setDialogText("\u6ca1\u6709\u602a\u7269\u5728\u8fdb\u653b\u3002", COLOR_RED);
                                                    return;
                                                case 1:
                                                    if (gameType == 0 && chapter < 5) {
                                                        setDialogText("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", COLOR_RED);
                                                        return;
                                                    }
                                                    if (gameMode == 2) {
                                                        if (isBusy()) {
                                                            setDialogText("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", COLOR_RED);
                                                            return;
                                                        }
                                                        if (gold >= itemCost) {
                                                            spendGold(itemCost);
                                                            itemCost += 100;
                                                            if (itemCost > 999999) {
                                                                itemCost = 999999;
                                                            }
                                                            angerActive = true;
                                                            // The second spell sets damageScale to 2, and the
                                                            // fourth sets goldMultiplier to 3. The other spells
                                                            // only set their active flag.
                                                            damageScale = 2;
                                                            blessTimer = 0;
                                                            dialogState = 0;
                                                            if (gameMode == 1) {
                                                                setSoftKeys(softKeyMenu, softKeyStart);
                                                            } else {
                                                                setSoftKeys(softKeyMenu, softKeyNone);
                                                            }
                                                            menuIndex2 = 0;
                                                            return;
                                                        }
                                                        setDialogText("\u8d44\u91d1\u4e0d\u8db3\u3002", COLOR_RED);
                                                        return;
                                                    }
                                                    setDialogText("\u6ca1\u6709\u602a\u7269\u5728\u8fdb\u653b\u3002", COLOR_RED);
                                                    return;
                                                case 2:
                                                    if (gameType == 0 && chapter < 5) {
                                                        setDialogText("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", COLOR_RED);
                                                        return;
                                                    }
                                                    if (gameMode == 2) {
                                                        if (isBusy()) {
                                                            setDialogText("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", COLOR_RED);
                                                            return;
                                                        }
                                                        if (gold >= itemCost) {
                                                            spendGold(itemCost);
                                                            itemCost += 100;
                                                            if (itemCost > 999999) {
                                                                itemCost = 999999;
                                                            }
                                                            shieldActive = true;
                                                            blessTimer = 0;
                                                            dialogState = 0;
                                                            if (gameMode == 1) {
                                                                setSoftKeys(softKeyMenu, softKeyStart);
                                                            } else {
                                                                setSoftKeys(softKeyMenu, softKeyNone);
                                                            }
                                                            menuIndex2 = 0;
                                                            return;
                                                        }
                                                        setDialogText("\u8d44\u91d1\u4e0d\u8db3", COLOR_RED);
                                                        return;
                                                    }
                                                    setDialogText("\u6ca1\u6709\u602a\u7269\u5728\u8fdb\u653b\u3002", COLOR_RED);
                                                    return;
                                                case 3:
                                                    if (gameType == 0 && chapter < 5) {
                                                        setDialogText("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", COLOR_RED);
                                                        return;
                                                    }
                                                    if (gameMode == 2) {
                                                        if (isBusy()) {
                                                            setDialogText("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", COLOR_RED);
                                                            return;
                                                        }
                                                        if (gold >= itemCost) {
                                                            spendGold(itemCost);
                                                            itemCost += 100;
                                                            if (itemCost > 999999) {
                                                                itemCost = 999999;
                                                            }
                                                            greedActive = true;
                                                            blessTimer = 0;
                                                            goldMultiplier = 3;
                                                            dialogState = 0;
                                                            if (gameMode == 1) {
                                                                setSoftKeys(softKeyMenu, softKeyStart);
                                                            } else {
                                                                setSoftKeys(softKeyMenu, softKeyNone);
                                                            }
                                                            menuIndex2 = 0;
                                                            return;
                                                        }
                                                        setDialogText("\u8d44\u91d1\u4e0d\u8db3", COLOR_RED);
                                                        return;
                                                    }
                                                    setDialogText("\u6ca1\u6709\u602a\u7269\u5728\u8fdb\u653b\u3002", COLOR_RED);
                                                    return;
                                                case 4:
                                                    if (gameType == 0 && chapter < 7) {
                                                        setDialogText("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", COLOR_RED);
                                                        return;
                                                    }
                                                    if (gameMode == 2) {
                                                        if (isBusy()) {
                                                            setDialogText("\u73b0\u5728\u4e0d\u80fd\u4f7f\u7528", COLOR_RED);
                                                            return;
                                                        }
                                                        if (gold >= itemCost) {
                                                            spendGold(itemCost);
                                                            itemCost += 100;
                                                            if (itemCost > 999999) {
                                                                itemCost = 999999;
                                                            }
                                                            // The fifth spell charges the same shared price as
                                                            // the others and works through startMeteorShower
                                                            // instead of a flag.
                                                            startMeteorShower();
                                                            dialogState = 0;
                                                            if (gameMode == 1) {
                                                                setSoftKeys(softKeyMenu, softKeyStart);
                                                            } else {
                                                                setSoftKeys(softKeyMenu, softKeyNone);
                                                            }
                                                            menuIndex2 = 0;
                                                            return;
                                                        }
                                                        setDialogText("\u8d44\u91d1\u4e0d\u8db3", COLOR_RED);
                                                        return;
                                                    }
                                                    setDialogText("\u6ca1\u6709\u602a\u7269\u5728\u8fdb\u653b\u3002", COLOR_RED);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        case 4:
                                            {
                                                int currentWave;
                                                if (mapIndex != 10) {
                                                    currentWave = stageIndex;
                                                } else {
                                                    currentWave = challengeStageIndex;
                                                }
                                                switch (actionIndex) {
                                                    case 0:
                                                        if (gameMode == 1) {
                                                            setSoftKeys(softKeyMenu, softKeyStart);
                                                        } else {
                                                            setSoftKeys(softKeyMenu, softKeyNone);
                                                        }
                                                        dialogState = 0;
                                                        actionIndex = 0;
                                                        menuIndex2 = 0;
                                                        return;
                                                    case 1:
                                                        // The expression (soundOff + 1) % 2 flips soundOff between
                                                        // 0 and 1. The setting is saved at once.
                                                        soundOff = (soundOff + 1) % 2;
                                                        if (soundOff == 1) {
                                                            stopSound();
                                                        } else if (gameMode == 2) {
                                                            // In screen mode 2, currentWave must be at least 1,
                                                            // because its row is read from stageTable.
                                                            if (stageTable[currentWave - 1][3] == 1) {
                                                                if (soundOff == 0) {
                                                                    playMusic(0, 1000);
                                                                }
                                                            } else if (stageTable[currentWave - 1][7] == 1) {
                                                                if (soundOff == 0) {
                                                                    playMusic(0, 1000);
                                                                }
                                                            } else if (stageTable[currentWave - 1][6] > 4) {
                                                                if (soundOff == 0) {
                                                                    playMusic(0, 1000);
                                                                }
                                                            } else if (soundOff == 0) {
                                                                playMusic(0, 1000);
                                                            }
                                                        } else if (soundOff == 0) {
                                                            playMusic(0, 1000);
                                                        }
                                                        saveSettings();
                                                        return;
                                                    case 2:
                                                        dialogState = 0;
                                                        menuIndex2 = 0;
                                                        actionIndex = 0;
                                                        helpPage = 0;
                                                        helpLine = 0;
                                                        nextScreen = 6;
                                                        setMode(2, gameMode);
                                                        return;
                                                    case 3:
                                                        // The quit item only raises the confirmation.
                                                        // Leaving happens in the confirmOpen branch above.
                                                        confirmOpen = true;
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
                            if (dialogState == 8) {
                                if (confirmOpen) {
                                    if (isRightSoftKeyHit(x, y)) {
                                        confirmOpen = false;
                                    }
                                    if (isLeftSoftKeyHit(x, y)) {
                                        confirmOpen = false;
                                        // Only confirmed 1 sells the tower. Either way the
                                        // choice resets to 0 below, so the next confirmation
                                        // starts fresh.
                                        if (confirmed == 1) {
                                            // Selling refunds 75% of everything paid for the tower
                                            switch (units[this.activeIndex].level) {
                                                case 1:
                                                    // The refund is 75% of everything paid for the
                                                    // tower, with integer division. A tower that cost
                                                    // 150 to build returns 150 * 75 / 100 = 112.
                                                    addGold(towerStats[units[this.activeIndex].type][1] * 75 / 100);
                                                    break;
                                                case 2:
                                                    // Column 15 holds the first upgrade price. With a
                                                    // build cost of 100 and a first upgrade of 60, a
                                                    // level-2 tower refunds 160 * 75 / 100 = 120. Levels
                                                    // 3 and 4 add columns 16 and 17 in the same way.
                                                    addGold((towerStats[units[this.activeIndex].type][1] + towerStats[units[this.activeIndex].type][15]) * 75 / 100);
                                                    break;
                                                case 3:
                                                    addGold((towerStats[units[this.activeIndex].type][1] + towerStats[units[this.activeIndex].type][15]
                                                            + towerStats[units[this.activeIndex].type][16]) * 75 / 100);
                                                    break;
                                                case 4:
                                                    addGold((towerStats[units[this.activeIndex].type][1] + towerStats[units[this.activeIndex].type][15]
                                                            + towerStats[units[this.activeIndex].type][16] + towerStats[units[this.activeIndex].type][17]) * 75
                                                            / 100);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Shift the remaining towers down over the sold one
                                            for (int i = this.activeIndex; i < towerCount - 1; i++) {
                                                // Each tower that moves down one slot gets its map
                                                // cell rewritten to 51 plus its new index, so a
                                                // tower's cell value always equals 51 + its slot in
                                                // units. The cell is found from the tower's pixel
                                                // centre: (x - 8) >> 4 turns x 40 into column 2 on
                                                // a 16-pixel grid.
                                                board[units[i + 1].x - 8 >> 4][units[i + 1].y - 8 >> 4] = 51 + i;
                                                units[i].type = units[i + 1].type;
                                                units[i].x = units[i + 1].x;
                                                units[i].y = units[i + 1].y;
                                                units[i].range = units[i + 1].range;
                                                units[i].damage = units[i + 1].damage;
                                                units[i].splashDamage = units[i + 1].splashDamage;
                                                units[i].bulletSpeed = units[i + 1].bulletSpeed;
                                                units[i].fireTick = units[i + 1].fireTick;
                                                units[i].fireInterval = units[i + 1].fireInterval;
                                                units[i].targetKind = units[i + 1].targetKind;
                                                units[i].endFrame = units[i + 1].endFrame;
                                                units[i].level = units[i + 1].level;
                                                units[i].imageWidth = units[i + 1].imageWidth;
                                                units[i].imageHeight = units[i + 1].imageHeight;
                                            }
                                            // Selection goes back to slot 0 because the old index
                                            // may now point at a different tower or past the end.
                                            this.activeIndex = 0;
                                            // This clears the sold tower's own cell through
                                            // cursorColumn/cursorRow, so the cursor must still be on
                                            // the sold tower here. The loop above has already
                                            // renumbered every cell it moved.
                                            board[cursorColumn][cursorRow] = 12;
                                            // The count drops only after the loop, because the
                                            // loop bound needs the old towerCount to reach the
                                            // last live tower.
                                            towerCount--;
                                            dialogState = 0;
                                            if (gameMode == 1) {
                                                setSoftKeys(softKeyMenu, softKeyStart);
                                            } else {
                                                setSoftKeys(softKeyMenu, softKeyNone);
                                            }
                                        }
                                        confirmed = 0;
                                        return;
                                    }
                                    return;
                                }
                                if (isRightSoftKeyHit(x, y)) {
                                    dialogState = 0;
                                    if (gameMode == 1) {
                                        setSoftKeys(softKeyMenu, softKeyStart);
                                    } else {
                                        setSoftKeys(softKeyMenu, softKeyNone);
                                    }
                                }
                                if (isLeftSoftKeyHit(x, y)) {
                                    // Column 2 of a tower row is its maximum level. Upgrading
                                    // happens only on tab 0 and only while the tower is below that
                                    // level.
                                    if (units[this.activeIndex].level < towerStats[units[this.activeIndex].type][2] && menuIndex2 == 0) {
                                        // The next upgrade price sits at column level + 14, so a
                                        // level-1 tower pays column 15 and a level-3 tower pays
                                        // column 17. These are the same columns the sale refund
                                        // adds up.
                                        if (gold >= towerStats[units[this.activeIndex].type][units[this.activeIndex].level + 14]) {
                                            spendGold(towerStats[units[this.activeIndex].type][units[this.activeIndex].level + 14]);
                                            // The level rises before the stats are read, so every
                                            // lookup below uses the new level. For a new level of
                                            // 2 the code reads damage from column 4, range from
                                            // column 8, reload from column 12 and effect from
                                            // column 20.
                                            units[this.activeIndex].level++;
                                            units[this.activeIndex].fireInterval = towerStats[units[this.activeIndex].type][units[this.activeIndex].level + 18];
                                            units[this.activeIndex].damage = towerStats[units[this.activeIndex].type][units[this.activeIndex].level + 6];
                                            units[this.activeIndex].range = towerStats[units[this.activeIndex].type][units[this.activeIndex].level + 2];
                                            units[this.activeIndex].splashDamage = towerStats[units[this.activeIndex].type][units[this.activeIndex].level + 10];
                                            dialogState = 0;
                                            if (gameMode == 1) {
                                                setSoftKeys(softKeyMenu, softKeyStart);
                                                return;
                                            }
                                            setSoftKeys(softKeyMenu, softKeyNone);
                                            return;
                                        }
                                        setDialogText("\u91d1\u5e01\u4e0d\u8db3", COLOR_RED);
                                        return;
                                    }
                                    // At maximum level, or on any other tab, the left softkey
                                    // opens the sell confirmation instead of upgrading.
                                    confirmOpen = true;
                                    return;
                                }
                                return;
                            }
                            if (buildChoice == 0) {
                                // Starting a wave needs mode 1 and waveStartTimer at 0. Music stops
                                // as the wave starts, and the right softkey switches from start to
                                // exit.
                                if (isInLeftButton(x, y)) {
                                    if (buildChoice == 0 && isInLeftButton(x, y)) {
                                        if (gameMode == 1 && waveStartTimer == 0) {
                                            stopSound();
                                            waveStartTimer = 1;
                                            setSoftKeys(softKeyMenu, softKeyNone);
                                        }
                                    } else {
                                        buildChoice = 0;
                                        if (gameMode == 1) {
                                            setSoftKeys(softKeyMenu, softKeyStart);
                                        } else {
                                            setSoftKeys(softKeyMenu, softKeyNone);
                                        }
                                    }
                                }
                                // The menu button opens the game menu (dialog 7) only when no
                                // tower is being placed.
                                if (isRightSoftKey(x, y) && buildChoice == 0) {
                                    switch (gameMode) {
                                        case 1:
                                            setSoftKeys(softKeyOk, softKeyBack);
                                            menuIndex2 = 0;
                                            break;
                                        case 2:
                                            setSoftKeys(softKeyOk, softKeyBack);
                                            menuIndex2 = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    dialogState = 7;
                                    return;
                                }
                                return;
                            }
                        }
                        return;
                    case 3:
                        // animFrame must pass 10 before the result screen accepts a tap, so a tap
                        // left over from play cannot skip it.
                        if (isLeftSoftKeyHit(x, y) && animFrame > 10) {
                            switch (gameType) {
                                case 0:
                                    // chapter 11 means the last campaign level has been
                                    // cleared. Slot 10 instead awards a fixed 100000 to challengeScore
                                    // and records it in scores[10].
                                    if (chapter == 11) {
                                        isShooting = false;
                                        if (mapIndex != 10) {
                                            nextScreen = 17;
                                            setMode(2, 0);
                                            setSoftKeys(softKeyNone, softKeySkip);
                                            return;
                                        }
                                        challengeScore += 100000;
                                        if (scores[10] < challengeScore) {
                                            scores[10] = challengeScore;
                                        }
                                        dialogState = 0;
                                        menuIndex2 = 0;
                                        nextScreen = 5;
                                        menuIndex = 0;
                                        saveSettings();
                                        setMode(2, 0);
                                        return;
                                    }
                                    isShooting = false;
                                    nextScreen = 15;
                                    setMode(2, 0);
                                    setSoftKeys(softKeyOk, softKeyNone);
                                    return;
                                case 1:
                                    isShooting = false;
                                    nextScreen = 12;
                                    setMode(2, 0);
                                    setSoftKeys(softKeySelect, softKeyNone);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        return;
                    case 4:
                        if (isLeftSoftKeyHit(x, y)) {
                            switch (gameType) {
                                case 0:
                                    // A retry resumes the saved game only if one exists for the
                                    // current game type. Otherwise the level starts fresh.
                                    if (storySaved > 0) {
                                        resumeSave = 1;
                                    }
                                    break;
                                case 1:
                                    if (mapGameSaved > 0) {
                                        resumeSave = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            nextScreen = 16;
                            setMode(2, 0);
                        }
                        if (isRightSoftKeyHit(x, y)) {
                            dialogState = 0;
                            menuIndex2 = 0;
                            nextScreen = 5;
                            // Before returning to the menu, the score is filed under chapter -
                            // 1, or under index 10 for the extra slot.
                            if (mapIndex != 10) {
                                if (scores[chapter - 1] < runScore) {
                                    scores[chapter - 1] = runScore;
                                }
                            } else if (scores[10] < challengeScore) {
                                scores[10] = challengeScore;
                            }
                            saveSettings();
                            setMode(2, 0);
                        }
                        return;
                    default:
                        return;
                }
            case 17:
                if (isRightSoftKeyHit(x, y)) {
                    bulletCount = 0;
                    towerCount = 0;
                    waveEnemyCount = 0;
                    enemiesLeft = 0;
                    mapGroup = 0;
                    mapIndex = 0;
                    nextScreen = 5;
                    setMode(2, gameMode);
                    return;
                }
                return;
            case 19:
                if (isRightSoftKeyHit(x, y)) {
                    // This returns straight to screen 16 without going through screen 2. It
                    // restores the softkey labels saved in savedFirstSoftKey/savedSecondSoftKey and
                    // resumes track currentMusic.
                    currentMode = 16;
                    setSoftKeys(savedFirstSoftKey, savedSecondSoftKey);
                    playMusic(currentMusic, 1000);
                    return;
                }
                return;
            case 24:
                return;
            case 26:
                if (isLeftSoftKeyHit(x, y)) {
                    // restartScreen is called only for a left-softkey tap. The break then ends the
                    // method.
                    restartScreen();
                    break;
                }
                return;
            case 28:
            case 29:
                break;
            case 30:
                if (isLeftSoftKeyHit(x, y)) {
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
                    setMode(2, gameMode);
                }
                if (isRightSoftKeyHit(x, y)) {
                    returnToMenuOrExit();
                    return;
                }
                return;
            case 31:
                if (isRightSoftKeyHit(x, y)) {
                    nextScreen = 5;
                    setMode(2, gameMode);
                }
                return;
            case 100:
                // Taps on the splash screen are ignored until idleCounter passes 45.
                if (idleCounter > 45) {
                    animFrame = 0;
                    setMode(3, gameMode);
                    return;
                }
                return;
            default:
                return;
        }
    }


    /**
     * Game canvas that routes keys by currentMode, draws the title, splash, loading and sound-prompt
     * screens, and swaps image sets between screens. Coordinates assume a 176x220 screen, so x = 88 is
     * the horizontal centre.
     */

    public static final int ANCHOR_HCENTER = 1;





    public static final int GAUGE_MAX = 190;
	


	
	/**
	 * Routes one key press to the handler for the current state. States with no case ignore the
	 * key.
	 */
	public void dispatchKey(int key)
    {
        // The raw code is kept before remapping, so handlers can still tell the digit keys from
        // the directional keys.
        rawKeyCode = key;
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
        switch(currentMode)
        {
        case 0: // '\0'
            break;

        // In state 19 only -7 does anything: it returns to state 16, restores the saved states and
        // restarts music track currentMusic.
        case 19: // '\023'
            switch(key)
            {
            case softKeyRight: 
                currentMode = 16;
                setSoftKeys(savedFirstSoftKey, savedSecondSoftKey);
                playMusic(currentMusic, 1000);
                break;

            default:
                break;
            }
            break;

        case 3: // '\003'
            onKeyHold(key);
            break;

        case 7: // '\007'
            handleCompanyInfoKey(key);
            break;

        case 8: // '\b'
            handleHighScoreKey(key);
            break;

        case 9: // '\t'
            handleScoreScreenKey(key);
            break;

        case 5: // '\005'
            handleMainKey(key);
            break;

        case 6: // '\006'
            handleHelpKey(key);
            break;

        case 10: // '\n'
            handleStoryMenuKey(key);
            break;

        case 11: // '\013'
            handleChallengeMenuKey(key);
            break;

        case 15: // '\017'
            handleChapterTitleKey(key);
            break;

        case 14: // '\016'
            handleStoryKey(key);
            break;

        case 16: // '\020'
            handleBattleKey(key);
            break;

        case 17: // '\021'
            handleVictoryKey(key);
            break;

        case 13: // '\r'
            handleEditorKey(key);
            break;

        case 29: // '\035'
            handleConfirmText(key);
            break;

        case 28: // '\034'
            handleErrorKey(key);
            break;

        case 12: // '\f'
            handleMapSelectKey(key);
            break;

        case 31: // '\037'
            handleCancelKey(key);
            break;

        case 26: // '\032'
            handleNoticeKey(key);
            break;

        case 24: // '\030'
            handleScoreSendKey(key);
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
        if(currentMode == 16)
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
        drawOutlinedText(graphics, "\u5F00\u542F\u58F0\u97F3\uFF1F", 0xffffff, 0, 88, 220 - Text.getFontHeight() >> 1, 1);
    }

    /**
     * Answers the sound prompt. Both choices store the setting in soundOff and then load screen 4
     * through the loading mode.
     */
    public void handleSoundKey(int key)
    {
        switch(key)
        {
        case softKeyRight:
            soundOff = 1;
            // nextScreen must be set before entering mode 2, because reloadScreenImages reads it
            // to decide what to build.
            nextScreen = 4;
            setMode(2, gameMode);
            break;

        case softKeyLeft:
            soundOff = 0;
            nextScreen = 4;
			setMode(2, gameMode);
            return;

        default:
            break;
        }
    }

    public void updatePressKeyPrompt()
    {
    }

	public void startNewGame(int key)
    {
        startGame();
    }

	public void drawPressKeyPrompt(Graphics graphics)
    {
        fillBackground(graphics, 0);
        drawImageAligned(graphics, titleBg, titleX, titleY, 4);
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
        drawImageAligned(graphics, copyrightText, 88, 215, 33);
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
	 * releaseImage, then System.gc runs, and only then are nextScreen's images loaded. Releasing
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
            titleBg = releaseImage(titleBg);
            titleLogo = releaseImage(titleLogo);
            cachedImage2 = releaseImage(cachedImage2);
            titleSpark = releaseImage(titleSpark);
            copyrightText = releaseImage(copyrightText);
            break;

        case 12: // '\f'
            // mapImage may be absent, so it is checked. enemySprites[0] is not checked.
            if(mapImage != null)
                mapImage = releaseImage(mapImage);
            enemySprites[0] = releaseImage(enemySprites[0]);
            break;

        case 5: // '\005'
        case 6: // '\006'
				stopSound();
            highlightImage = releaseImage(highlightImage);
            frameSheet = releaseImage(frameSheet);
            break;

        case 13: // '\r'
            slotPreviewImage = releaseImage(slotPreviewImage);
            highlightImage = releaseImage(highlightImage);
            frameSheet = releaseImage(frameSheet);
            break;

        case 10: // '\n'
            highlightImage = releaseImage(highlightImage);
            frameSheet = releaseImage(frameSheet);
            break;

        case 11: // '\013'
            highlightImage = releaseImage(highlightImage);
            frameSheet = releaseImage(frameSheet);
            break;

        case 7: // '\007'
            aboutImage = releaseImage(aboutImage);
            break;

        case 8: // '\b'
            if(mapImage != null)
                mapImage = releaseImage(mapImage);
            break;

        case 14: // '\016'
        case 16: // '\020'
        case 17: // '\021'
				stopSound();
            // The spawn table belongs to the map being left and is rebuilt only for screen 14.
            spawnPoints = null;
            bossImage = releaseImage(bossImage);
            towerImages[0] = releaseImage(towerImages[0]);
            towerImages[1] = releaseImage(towerImages[1]);
            towerImages[2] = releaseImage(towerImages[2]);
            towerImages[3] = releaseImage(towerImages[3]);
            towerImages[4] = releaseImage(towerImages[4]);
            towerImages[5] = releaseImage(towerImages[5]);
            towerImages[6] = releaseImage(towerImages[6]);
            towerImages[7] = releaseImage(towerImages[7]);
            meteorImage = releaseImage(meteorImage);
            stormImage = releaseImage(stormImage);
            bombImage = releaseImage(bombImage);
            flameImage = releaseImage(flameImage);
            iceImage = releaseImage(iceImage);
            arrowImage = releaseImage(arrowImage);
            boardCursorImage = releaseImage(boardCursorImage);
            startFireImage = releaseImage(startFireImage);
            mobMoneyImage = releaseImage(mobMoneyImage);
            if(mapImage != null)
                mapImage = releaseImage(mapImage);
            startFireImage = releaseImage(startFireImage);
            mapY = gameAreaTop + 48;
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
            loadSettings();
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
            cursorColumn = 1;
            cursorRow = 0;
            fillWalls();
            break;

        case 12: // '\f'
            setLoadProgress(50);
            // The preview is the map the captions name: back from a map game, the one just played.
            if(mapGroup < 2)
                loadMapData(mapGroup, mapIndex);
            else
                loadUserMap(mapIndex);
            setLoadProgress(60);
            currentIndex = 0;
            loadHeroFrame();
            setLoadProgress(70);
            buildMapImage(previewCellSize);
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
                towerImages[0] = loadImage("tower_0", -1, 0, ".png", 0, towerImages[0]);
                towerImages[1] = loadImage("tower_1", -1, 0, ".png", 0, towerImages[1]);
                towerImages[2] = loadImage("tower_2", -1, 0, ".png", 0, towerImages[2]);
                towerImages[3] = loadImage("tower_3", -1, 0, ".png", 0, towerImages[3]);
                towerImages[4] = loadImage("tower_4", -1, 0, ".png", 0, towerImages[4]);
                towerImages[5] = loadImage("tower_5", -1, 0, ".png", 0, towerImages[5]);
                towerImages[6] = loadImage("tower_6", -1, 0, ".png", 0, towerImages[6]);
                towerImages[7] = loadImage("tower_7", -1, 0, ".png", 0, towerImages[7]);
            }
            setLoadProgress(40);
            setLoadProgress(50);
            if(nextScreen != 17)
            {
                meteorImage = loadImage("meteor", -1, 0, ".png", 0, meteorImage);
                lightningImage = loadImage("lightning", -1, 0, ".png", 0, lightningImage);
                // The lightning strip is cut into 24x32 frames, so its size must be a multiple of
                // that.
                lightningSprite = new Sprite(lightningImage, 24, 32);
                stormImage = loadImage("storm", -1, 0, ".png", 0, stormImage);
                bombImage = loadImage("bomb", -1, 0, ".png", 0, bombImage);
                flameImage = loadImage("flame", -1, 0, ".png", 0, flameImage);
                iceImage = loadImage("ice", -1, 0, ".png", 0, iceImage);
                arrowImage = loadImage("arrow0", -1, 0, ".png", 0, arrowImage);
                setLoadProgress(60);
                mobMoneyImage = loadImage("mob_money", -1, 0, ".png", 0, mobMoneyImage);
                boardCursorImage = loadImage("cursor", -1, 0, ".png", 0, boardCursorImage);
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
                mapIndex = 8;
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
                stageTotal = 50;
                maxTownHp = 5000;
                townHp = maxTownHp;
                currentIndex = maxEnergy;
                stageIndex = 44;
                spawnEnemies();
                clearCellEffects();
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
                    // resumeSave 1 restores a saved stage. resumeSave 0 loads by mapGroup, and page
                    // 2 goes through loadUserMap instead of loadMapData.
                    switch(resumeSave)
                    {
                    case 1: // '\001'
                        loadGame(gameType);
                        break;

                    case 0: // '\0'
                        switch(mapGroup)
                        {
                        case 0: // '\0'
                            loadMapData(mapGroup, mapIndex);
                            loadStoryData(mapGroup, mapIndex);
                            break;

                        case 1: // '\001'
                            loadMapData(mapGroup, mapIndex);
                            loadStoryData(mapGroup, mapIndex);
                            break;

                        case 2: // '\002'
                            loadUserMap(mapIndex);
                            loadStoryData(mapGroup, 0);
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
                    meteorShowerActive = false;
                    shieldActive = false;
                    angerActive = false;
                    greedActive = false;
                    petrifyActive = false;
                    damageScale = 1;
                    goldMultiplier = 1;
                    meteorState = null;
                    meteorX = null;
                    meteorY = null;
                    meteorTargetRow = null;
                    meteorCount = 0;
                    clearCellEffects();
                    bulletCount = 0;
                    cursorColumn = 0;
                    cursorRow = 0;
                    buildChoice = 0;
                    lastBuild = 0;
                    waveEnemyCount = 0;
                    killCount = 0;
                    escapedCount = 0;
                    if(resumeSave == 0)
                    {
                        // mapIndex 10 tracks its level in challengeStageIndex and challengeScore. The other
                        // maps use stageIndex and runScore.
                        if(mapIndex != 10)
                        {
                            stageIndex = 1;
                            baseHp = 3;
                            townHp = maxTownHp;
                            gold = 50;
                            rewardBonus = 10;
                            researchIndex = 0;
                            runScore = 0;
                            repairCost = 0;
                        } else
                        {
                            challengeStageIndex = 1;
                            baseHp = 3;
                            townHp = maxTownHp;
                            gold = 50;
                            rewardBonus = 10;
                            researchIndex = 0;
                            challengeScore = 0;
                            repairCost = 0;
                        }
                        itemCost = 300;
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
                        // tutorialPage value.
                        if(mapIndex != 10)
                        {
                            if(gameType == 0 && chapter == 1)
                                tutorialPage = 1;
                            if(gameType == 0 && chapter == 3)
                                tutorialPage = 8;
                            if(gameType == 0 && chapter == 6)
                                tutorialPage = 9;
                            if(gameType == 0 && chapter == 7)
                                tutorialPage = 10;
                        }
                    }
                }
                int j;
					if(mapIndex != 10)
					{
						j = stageIndex;
					}else
					{
						j = challengeStageIndex;
					}
                // Level ids are 1-based, so j must be at least 1 before it is used to index
                // stageTable.
                currentIndex = stageTable[j - 1][0] - 2;
                updateEnemyInfo();
                break;
            }
            break;
        }
        setLoadProgress(100);
        sleep(100);
        // The state switch happens only after every image for nextScreen is loaded.
        currentMode = previousMode;
        setMode(nextScreen, gameMode);
        setPendingDelay(savedMode);
        resetQueue();
		// The same 1-based level id as above, chosen by mapIndex in the same way.
		int i;	
		if(mapIndex != 10)
		{
			 i = stageIndex;
		}else
		{
			i = challengeStageIndex;
		}
        // Restarts the menu music after loading whenever sound is on (soundOff == 0).
        switch(nextScreen)
        {
        default:
            return;

        case 4: // '\004'
            if(soundOff == 0)
                playMusic(0, 1000);
            return;

        case 5: // '\005'
            if(soundOff == 0)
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
                if(soundOff == 0)
                    playMusic(0, 1000);
                return;

            case 16: // '\020'
                if(gameMode == 2)
                {
                    if(stageTable[i - 1][3] == 1)
                    {
                        if(soundOff == 0)
                            playMusic(0, 1000);
                    } else
                    if(stageTable[i - 1][7] == 1)
                    {
                        if(soundOff == 0)
                            playMusic(0, 1000);
                    } else
                    if(stageTable[i - 1][6] > 4)
                    {
                        if(soundOff == 0)
                            playMusic(0, 1000);
                    } else
                    if(soundOff == 0)
                        playMusic(0, 1000);
                } else
                if(soundOff == 0)
                    playMusic(0, 1000);
                return;
            }
        }
        if(soundOff == 0)
            playMusic(0, 1000);
    }

	public void drawLoading(Graphics graphics)
    {
        // Resets the clip to the full 176x220 screen; fillBackground then clears it before the
        // progress frame is drawn.
        clipRect(graphics, 0, 0, 176, 220);
        fillBackground(graphics, 0);
        drawHighlightText(graphics, "\u52A0\u8F7D\u4E2D", 88, 96, 1);
        setColor(graphics, 0xffdb52);
        graphics.drawLine(33, 125, 143, 125);
        graphics.drawLine(33, 131, 143, 131);
        graphics.drawLine(32, 126, 32, 130);
        graphics.drawLine(144, 126, 144, 130);
        setColor(graphics, 0xdb0000);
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
            splashLogo = releaseImage(splashLogo);
            splashMove = releaseImage(splashMove);
            splashBox = releaseImage(splashBox);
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
                drawImageAligned(graphics, splashMove, 88, 220 - splashMove.getHeight() >> 1, 1);
            else
            if(animFrame < 50)
                drawImageAligned(graphics, splashBox, 88, 220 - splashBox.getHeight() >> 1, 1);
            else
                drawImageAligned(graphics, splashLogo, 88, 220 - splashLogo.getHeight() >> 1, 1);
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
            case softKeyRight:
            case keyClear:
                dialogState = 0;
                setSoftKeys(softKeySelect, softKeyNone);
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
            case softKeyLeft:
                stopSound();
                exitGame();
                return;

            case softKeyRight:
            case keyClear:
                dialogState = 0;
                setSoftKeys(softKeySelect, softKeyNone);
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
            case softKeyLeft:
            case keySelect:
                // The map editor's notice leads into the editor (screen 13).
                dialogState = 0;
                nextScreen = 13;
                setMode(2, gameMode);
                break;

            default:
                break;
            }
            return;
        }
        switch(key)
        {
        case keyUp:
            if(dialogState == 0)
            {
                // Adding 7 before subtracting keeps the value non-negative, since Java's % keeps
                // the sign. For example, row 0 moves to (0 + 6) % 7 = 6.
                menuIndex = ((menuIndex + 7) - 1) % 7;//向上循环
                return;
            }
            break;

        case keyDown:
            if(dialogState == 0)
            {
                menuIndex = (menuIndex + 1) % 7;
                return;
            }
            break;

        case softKeyRight:
            if(dialogState != 0)
            {
                dialogState = 0;
                setSoftKeys(softKeySelect, softKeyNone);
                return;
            }
            break;

        default:
            break;

        // '1' opens the map editor's notice (dialog 11).
        case KEY_NUM1:
            if(dialogState == 0)
            {
                dialogState = 11;
                setSoftKeys(softKeyOk, softKeyNone);
            }
            return;

        // '#' and '*' only act while cheatsEnabled is true. They set chapter and the stage counters to
        // 10 or 11 and save at once.
        case KEY_POUND:
            if(cheatsEnabled)
            {
                stageCount = 10;
                customMapCount = 10;
                chapter = 10;
                saveSettings();
            }
            break;

        case KEY_STAR:
            if(cheatsEnabled)
            {
                stageCount = 11;
                customMapCount = 10;
                chapter = 11;
                saveSettings();
                return;
            }
            break;

        // The two soft keys, select and '0' all confirm the highlighted row, but only when no
        // dialog is open.
        case keySelect:
        case softKeyLeft:
        case keyClear:
        case KEY_NUM0:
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
                    // Once chapter is above 10, this item opens the challenge sub-menu (screen
                    // 11) on its new-game entry. Otherwise it opens dialog 5.
                    if(chapter > 10)
                    {
                        resumeSave = 0;
                        subMenuIndex = 1;
                        setMode(11, gameMode);
                        return;
                    }
                    dialogState = 5;
                    setSoftKeys(softKeyNone, softKeyBack);
                    return;

                case 2: // '\002'
                    nextScreen = 24;
                    setMode(2, gameMode);
                    return;

                case 6: // '\006'
                    // Opens the exit confirmation, which handleMainKey handles under dialogState
                    // 10.
                    setSoftKeys(softKeyOk, softKeyBack);
                    dialogState = 10;
                    break;

                case 3: // '\003'//声音开关
                    // Toggles between 0 and 1. The new value is applied to the music immediately
                    // and saved.
                    soundOff = (soundOff + 1) % 2;
                    if(soundOff == 1)
                        stopSound();
                    else
                    if(soundOff == 0)
                        playMusic(0, 1000);
                    saveSoundFlag(soundOff);
                    saveSettings();
                    return;

                case 4: // '\004'
                    helpPage = 0;
                    helpLine = 0;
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

    public void updateMainMenu()
    {
    }




    public void paintMainMenu(final Graphics graphics) {
        this.fillBackground(graphics, 9502720);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        // Everything on this screen is drawn 10 pixels higher, so the frame at y 20 lands at
        // screen y 10. Graphics translation is cumulative, so the matching translate(0, 10) at the
        // end must stay paired with this one.
        graphics.translate(0, -10);
        this.drawFrame(graphics, 0, 20, 176, 212, "");
        for (int i = 0; i < 7; ++i) {
            if (NetworkSession.menuIndex == i) {
                for (int j = 0; j < 27; ++j) {
                    // Twenty-seven 5-pixel steps from x 19 lay the highlight from x 19 to the last
                    // tile at 149, under the selected row.
                    this.drawImageAligned(graphics, this.highlightImage, 19 + j * 5, 52 + 21 * i, 4);
                }
            }
            if (i < 3) {
                this.drawOutlinedLabel(graphics, this.menuItems[i], 88, 52 + 21 * i, 17, 0, 14405256);
            }
            else if (i == 3) {
                if (this.soundOff == 1) {
                    this.drawOutlinedLabel(graphics, this.menuItems[i], 88, 52 + 21 * i, 17, 0, 14405256);
                }
                else {
                    // Row 3 shows menuItems[3] when soundOff is 1 and menuItems[4] otherwise. Rows 4
                    // to 6 skip over that pair and read menuItems[5] to [7], so menuItems needs at
                    // least 8 entries.
                    this.drawOutlinedLabel(graphics, this.menuItems[i + 1], 88, 52 + 21 * i, 17, 0, 14405256);
                }
            }
            else if (i > 3) {
                this.drawOutlinedLabel(graphics, this.menuItems[i + 1], 88, 52 + 21 * i, 17, 0, 14405256);
            }
        }
        if (NetworkSession.dialogState == 1) {
            this.drawPanel(graphics, 18, this.dialogY, 140, 200, 0);
            this.setColor(graphics, 16767744);
            Text.drawAligned(graphics, "＜失敗＞", 88, this.dialogY + 5, 1);
            this.setColor(graphics, COLOR_WHITE);
        }
        if (NetworkSession.dialogState == 5) {
            // An extra 30-pixel shift for this dialog only, undone at the end of the block so the
            // closing translate still restores the origin.
            graphics.translate(0, -30);
            this.drawPanel(graphics, 18, this.dialogY + 45, 140, 170, 0);
            this.setColor(graphics, 16767744);
            this.setColor(graphics, COLOR_WHITE);
            Text.drawAligned(graphics, "尚不能使用，", 88, this.dialogY + 67, 1);
            Text.drawAligned(graphics, "＜情节模式＞", 88, this.dialogY + 67 + this.lineSpacing, 1);
            Text.drawAligned(graphics, "通关后才可", 88, this.dialogY + 67 + 2 * this.lineSpacing, 1);
            Text.drawAligned(graphics, "以进行游戏", 88, this.dialogY + 67 + 3 * this.lineSpacing, 1);
            Text.drawAligned(graphics, "", 88, this.dialogY + 75, 1);
            graphics.translate(0, 30);
        }
        if (NetworkSession.dialogState == 9) {
            this.drawPanel(graphics, 28, this.dialogY, 120, 200, 0);
            this.setColor(graphics, 16767744);
            Text.drawAligned(graphics, "＜サイト接続＞", 88, this.dialogY + 5, 1);
            this.setColor(graphics, COLOR_WHITE);
            Text.drawAligned(graphics, "アプリを終了して", 88, this.dialogY + 27, 1);
            Text.drawAligned(graphics, "サイトに接続します。", 88, this.dialogY + 39, 1);
            Text.drawAligned(graphics, "www.studio.example", 88, this.dialogY + 51, 1);
            Text.drawAligned(graphics, "Studio GameZone.", 88, this.dialogY + 63, 1);
            Text.drawAligned(graphics, "", 88, this.dialogY + 75, 1);
        }
        if (NetworkSession.dialogState == 10) {
            this.drawPanel(graphics, 18, this.dialogY + 40, 140, 160, 0);
            this.setColor(graphics, 16767744);
            Text.drawAligned(graphics, "＜结束＞", 88, this.dialogY + 45, 1);
            this.setColor(graphics, COLOR_WHITE);
            Text.drawAligned(graphics, "是否退出应用", 88, this.dialogY + 51 + 30, 1);
            Text.drawAligned(graphics, "程序？", 88, this.dialogY + 51 + 30 + this.lineSpacing, 1);
        }
        if (NetworkSession.dialogState == 11) {
            this.drawPanel(graphics, 18, this.dialogY, 140, 200, 0);
            this.setColor(graphics, 16767744);
            Text.drawAligned(graphics, "＜地图编辑＞", 88, this.dialogY + 5, 1);
            this.setColor(graphics, COLOR_WHITE);
            Text.drawAligned(graphics, "玩家可以自由", 88, this.dialogY + 27, 1);
            Text.drawAligned(graphics, "编辑地图", 88, this.dialogY + 27 + this.lineSpacing, 1);
        }
        graphics.translate(0, 10);
    }

    void drawBox(final Graphics graphics, int x, int y, final int width, int h) {
        this.setColor(graphics, 14793007);
        graphics.drawRect(x, y, width - 1, h);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(x + 1, y + 1, width - 2, h - 2);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(x + 1 + 7, y + 1 + 7, width - 2 - 14, h - 2 - 14);
        this.setColor(graphics, 5251858);
        // The lines just past the right and bottom edges form an offset shadow. They start 5 and
        // 10 pixels in, so the corners stay open.
        graphics.drawLine(x + width, y + 5, x + width, y + h - 5);
        graphics.drawLine(x + 10, y + h + 1, x + width - 5, y + h + 1);
        this.setColor(graphics, COLOR_WHITE);
        graphics.drawRect(x + 1 + 7, y + 1 + 7, width - 2 - 14, h - 2 - 14);
    }

    private void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final String title) {
        int tileCount;
        // Wide frames (over 220) get 12 top and bottom tiles and others get 9. Frames taller than
        // 200 get 11 side rows plus the tail. For example, 176 by 212 gives 9 tiles and 11 rows.
        if (width > 220) {
            tileCount = 12;
        }
        else {
            tileCount = 9;
        }
        for (int i = 0; i < tileCount; ++i) {
            if (i == 8) {
                // Tile 8 steps 7 pixels left of its slot. With width 176 and x 0 it sits at x 136
                // and ends at 151, under the top-right corner drawn at 149, instead of running to
                // 158.
                drawImageAt(graphics, this.frameSheet, 24, 0, 15, 22, x + 16 + i * 15, y);
                drawImageAt(graphics, this.frameSheet, 24, 49, 15, 21, x + 16 + i * 15, y + height - 27 + 4);
            }
            else {
                drawImageAt(graphics, this.frameSheet, 24, 0, 15, 22, x + 23 + i * 15, y);
                drawImageAt(graphics, this.frameSheet, 24, 49, 15, 21, x + 23 + i * 15, y + height - 27 + 4);
            }
        }
        int sideRows;
        if (height > 200) {
            sideRows = 11;
        }
        else {
            sideRows = 9;
        }
        int row;
        for (row = 0; row < sideRows; ++row) {
            // Row 10 is pulled up 6 pixels. With y 20, rows 0 to 9 sit at y 47 to 182 and row 10
            // at 191.
            if (row == 10) {
                drawImageAt(graphics, this.frameSheet, 0, 28, 17, 15, x, y + 21 + 15 * row);
                drawImageAt(graphics, this.frameSheet, 46, 28, 21, 15, x + width - 22 + 1, y + 21 + 15 * row);
            }
            else {
                drawImageAt(graphics, this.frameSheet, 0, 28, 17, 15, x, y + 27 + 15 * row);
                drawImageAt(graphics, this.frameSheet, 46, 28, 21, 15, x + width - 22 + 1, y + 27 + 15 * row);
            }
        }
        // After the loop row equals sideRows, so this 5-pixel tail starts just past the last full row.
        // For height 212 and y 20 that is y 20 + 27 + 165 = 212.
        if (height > 200) {
            drawImageAt(graphics, this.frameSheet, 0, 28, 17, 5, x, y + 27 + 15 * row);
            drawImageAt(graphics, this.frameSheet, 46, 28, 21, 5, x + width - 22 + 1, y + 27 + 15 * row);
        }
        // The corners are drawn last so they cover the ragged ends of the edge strips. Drawing
        // them first would let the strips show over them.
        drawImageAt(graphics, this.frameSheet, 0, 0, 23, 27, x, y);
        drawImageAt(graphics, this.frameSheet, 40, 0, 27, 27, x + width - 27, y);
        drawImageAt(graphics, this.frameSheet, 0, 44, 23, 25, x, y + height - 28);
        drawImageAt(graphics, this.frameSheet, 40, 44, 27, 25, x + width - 27, y + height - 28);
    }

    /**
     * The bar is 23 pixels tall, with three outlines inset by 1, 2 and 3 pixels. The bar must be
     * at least 6 pixels wide for the innermost outline to have a non-negative size.
     */
    private void drawHeader(final Graphics graphics, final int x, final int y, final int width) {
        this.setColor(graphics, 6515638);
        graphics.fillRect(x, y, width, 23);
        this.setColor(graphics, 0);
        graphics.drawRect(x + 1, y, width - 2, 23);
        this.setColor(graphics, 14079702);
        graphics.drawRect(x + 2, y + 1, width - 4, 21);
        this.setColor(graphics, 0);
        graphics.drawRect(x + 3, y + 2, width - 6, 19);
    }

    private void drawTitleBar(final Graphics graphics, final int x, final int y, final int width, final String title) {
        this.setColor(graphics, 0);
        graphics.drawRect(x + 1, y, width - 2, 18);
        this.setColor(graphics, 14079702);
        graphics.drawRect(x + 2, y + 1, width - 4, 16);
        this.setColor(graphics, 0);
        graphics.drawRect(x + 3, y + 2, width - 6, 14);
        this.clipRect(graphics, x + 4, y + 3, width - 8, 13);
        // Enough 20-pixel tiles are drawn to cover the inner width, rounding up. For example, width
        // 100 gives 92 / 20 + 1 = 5 tiles, which is 100 pixels.
        for (int i = 0; i < (width - 8) / 20 + 1; ++i) {
            for (int j = 0; j < 1; ++j) {
                this.drawImageAligned(graphics, this.barImage, x + 4 + i * 20, y + 3 + j * 17, 4);
            }
        }
        this.clipRect(graphics, 0, 0, 176, 220);
        // The title is centred by subtracting its measured width from the bar width, then drawn
        // with a black outline.
        this.drawOutlinedText(graphics, title, 16776960, 0, x + (width - Text.measureWidth(title)) / 2, y + 3, 4);
    }

    // Draws the text four times offset by one pixel in the outline colour, then once on top in the fill colour.
    private void drawOutlinedText(final Graphics graphics, final String text, final int color, final int outline, final int x, final int y, final int anchor) {
        this.setColor(graphics, outline);
        Text.drawAligned(graphics, text, x - 1, y, anchor);
        Text.drawAligned(graphics, text, x + 1, y, anchor);
        Text.drawAligned(graphics, text, x, y - 1, anchor);
        Text.drawAligned(graphics, text, x, y + 1, anchor);
        this.setColor(graphics, color);
        Text.drawAligned(graphics, text, x, y, anchor);
    }

    public void handleStoryMenuKey(final int key) {
        switch (key) {
            case keyClear: {
                // With dialog 2, 3 or 4 open, this key only closes the dialog. With none open, it
                // leaves for screen 5.
                if (NetworkSession.dialogState == 3) {
                    NetworkSession.dialogState = 0;
                    return;
                }
                if (NetworkSession.dialogState == 4) {
                    NetworkSession.dialogState = 0;
                    return;
                }
                if (NetworkSession.dialogState == 2) {
                    NetworkSession.dialogState = 0;
                    return;
                }
                NetworkSession.dialogState = 0;
                NetworkSession.menuIndex = 0;
                this.nextScreen = 5;
                this.setMode(2, this.gameMode);
                break;
            }
            case softKeyRight: {
                if (NetworkSession.dialogState == 3) {
                    NetworkSession.dialogState = 0;
                    this.setSoftKeys(this.softKeySelect, this.softKeyBack);
                    return;
                }
                // Resuming is declined, so resumeSave and storySaved are cleared and saved before
                // screen 15 starts.
                if (NetworkSession.dialogState == 4) {
                    this.resumeSave = 0;
                    this.storySaved = 0;
                    this.saveSettings();
                    this.setSoftKeys(this.softKeyOk, this.softKeyNone);
                    this.nextScreen = 15;
                    this.setMode(2, this.gameMode);
                    return;
                }
                NetworkSession.menuIndex = 0;
                this.nextScreen = 5;
                this.setMode(2, this.gameMode);
                return;
            }
            case softKeyLeft:
            case keySelect:
            case KEY_NUM5: {
                switch (NetworkSession.subMenuIndex) {
                    case 0: {
                        if (NetworkSession.dialogState == 2) {
                            NetworkSession.dialogState = 0;
                            this.setSoftKeys(this.softKeySelect, this.softKeyBack);
                            return;
                        }
                        // This check runs before the dialog 4 and storySaved checks. When chapter
                        // is above 10, continuing always shows dialog 2 and never resumes.
                        if (this.chapter > 10) {
                            NetworkSession.dialogState = 2;
                            this.setSoftKeys(this.softKeyOk, this.softKeyNone);
                            return;
                        }
                        // In dialog 4, selecting keeps the saved progress (resumeSave 1), while the
                        // -7 key discards it. Both paths go on to screen 15.
                        if (NetworkSession.dialogState == 4) {
                            this.resumeSave = 1;
                            this.setSoftKeys(this.softKeyOk, this.softKeyNone);
                            this.nextScreen = 15;
                            this.setMode(2, this.gameMode);
                            return;
                        }
                        // If storySaved is above zero, the player is first asked whether to resume
                        // before screen 15 is entered.
                        if (this.storySaved > 0) {
                            NetworkSession.dialogState = 4;
                            this.setSoftKeys(this.softKeyOk, this.softKeyBack);
                            return;
                        }
                        this.resumeSave = 0;
                        this.setSoftKeys(this.softKeyOk, this.softKeyNone);
                        this.nextScreen = 15;
                        this.setMode(2, this.gameMode);
                        return;
                    }
                    case 1: {
                        // Any chapter past 1 means a new game would overwrite progress, so dialog
                        // 3 asks first. A second select in dialog 3 does the reset.
                        if (this.chapter > 1 && NetworkSession.dialogState == 0) {
                            NetworkSession.dialogState = 3;
                            this.setSoftKeys(this.softKeyOk, this.softKeyBack);
                            return;
                        }
                        if (NetworkSession.dialogState == 3) {
                            NetworkSession.dialogState = 0;
                            this.chapter = 1;
                            this.resumeSave = 0;
                            this.storySaved = 0;
                            // The reset values are saved before leaving, so the cleared progress
                            // persists even if screen 14 is never finished.
                            this.saveSettings();
                            this.nextScreen = 14;
                            this.setMode(2, this.gameMode);
                            return;
                        }
                        this.resumeSave = 0;
                        this.mapGroup = 0;
                        this.chapter = 1;
                        this.storySaved = 0;
                        this.saveSettings();
                        this.nextScreen = 14;
                        this.setMode(2, this.gameMode);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case keyDown:
            case KEY_NUM8: {
                if (this.chapter > 0 && NetworkSession.dialogState == 0) {
                    // Adding 1 and masking with 1 flips the index between 0 and 1. With only two
                    // entries, up and down have the same effect.
                    NetworkSession.subMenuIndex = (NetworkSession.subMenuIndex + 1 & 0x1);
                    System.out.println(new StringBuffer().append("g_nSubMenuIndex").append(NetworkSession.subMenuIndex).toString());
                    return;
                }
                break;
            }
            case keyUp:
            case KEY_NUM2: {
                if (this.chapter > 0 && NetworkSession.dialogState == 0) {
                    NetworkSession.subMenuIndex = (NetworkSession.subMenuIndex + 1 & 0x1);
                    System.out.println(new StringBuffer().append("g_nSubMenuIndex").append(NetworkSession.subMenuIndex).toString());
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public void updateStoryMenu() {
    }

    public void paintStoryMenu(final Graphics graphics) {
        this.fillBackground(graphics, 9502720);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.translate(0, -10);
        this.drawFrame(graphics, 0, 20, 176, 212, "");
        // Once chapter is above 0, both continue and new game are listed 40 pixels apart at y 75
        // and 115. Before that, only new game is shown, centred at y 105.
        if (this.chapter > 0) {
            for (int i = 0; i < 2; ++i) {
                if (NetworkSession.subMenuIndex == i) {
                    for (int j = 0; j < 27; ++j) {
                        this.drawImageAligned(graphics, this.highlightImage, 19 + j * 5, 75 + 40 * i, 4);
                    }
                }
                if (i == 0) {
                    this.drawOutlinedLabel(graphics, "继续游戏", 88, 75, 17, 0, 14405256);
                }
                else {
                    this.drawOutlinedLabel(graphics, "新游戏", 88, 115, 17, 0, 14405256);
                }
            }
        }
        else {
            for (int k = 0; k < 27; ++k) {
                this.drawImageAligned(graphics, this.highlightImage, 19 + k * 5, 105, 4);
            }
            this.drawOutlinedLabel(graphics, "新游戏", 88, 105, 17, 0, 14405256);
        }
        if (NetworkSession.dialogState == 2) {
            this.fillBackground(graphics, 0);
            this.setColor(graphics, 16767744);
            Text.drawAligned(graphics, "＜通关＞", 88, this.dialogY + 5, 1);
            this.setColor(graphics, COLOR_WHITE);
            Text.drawAligned(graphics, "＜情景模式＞已", 88, this.dialogY + 27, 1);
            Text.drawAligned(graphics, "通关。请尝试", 88, this.dialogY + 49, 1);
            Text.drawAligned(graphics, "＜挑战模式＞", 88, this.dialogY + 71, 1);
        }
        if (NetworkSession.dialogState == 3) {
            this.fillBackground(graphics, 0);
            this.setColor(graphics, 16767744);
            Text.drawAligned(graphics, "＜注意＞", 88, this.dialogY + 5, 1);
            this.setColor(graphics, COLOR_WHITE);
            Text.drawAligned(graphics, "选择＜新游戏", 88, this.dialogY + 39, 1);
            Text.drawAligned(graphics, "＞后将覆盖您", 88, this.dialogY + 61, 1);
            Text.drawAligned(graphics, "以前的游戏进", 88, this.dialogY + 83, 1);
            Text.drawAligned(graphics, "度", 88, this.dialogY + 105, 1);
        }
        if (NetworkSession.dialogState == 4) {
            this.fillBackground(graphics, 0);
            this.setColor(graphics, 16767744);
            Text.drawAligned(graphics, "＜更新记录＞", 88, this.dialogY + 5, 1);
            this.setColor(graphics, COLOR_WHITE);
            Text.drawAligned(graphics, "从上一轮怪开", 88, this.dialogY + 27, 1);
            Text.drawAligned(graphics, "始吗？选择返", 88, this.dialogY + 49, 1);
            Text.drawAligned(graphics, "回从初始状态", 88, this.dialogY + 71, 1);
            Text.drawAligned(graphics, "开始游戏", 88, this.dialogY + 93, 1);
        }
        graphics.translate(0, 10);
    }

    public void handleChallengeMenuKey(final int key) {
        switch (key) {
            case keyClear: {
                // With no dialog open, this key leaves the menu. Dialog 6 is closed, and any other
                // dialog stays open.
                if (NetworkSession.dialogState == 0) {
                    NetworkSession.menuIndex = 0;
                    this.nextScreen = 5;
                    this.setMode(2, this.gameMode);
                    return;
                }
                if (NetworkSession.dialogState == 6) {
                    NetworkSession.dialogState = 0;
                }
                break;
            }
            case softKeyRight: {
                // Any open dialog but 6 is closed and the saved states restored before the check
                // below, which then sends the player to screen 5. In dialog 6 this key confirms
                // the overwrite and leads to the map select screen.
                if (NetworkSession.dialogState != 0 && NetworkSession.dialogState != 6) {
                    NetworkSession.dialogState = 0;
                    this.setSoftKeys(this.softKeySelect, this.softKeyBack);
                }
                if (NetworkSession.dialogState == 0) {
                    NetworkSession.menuIndex = 0;
                    this.nextScreen = 5;
                    this.setMode(2, this.gameMode);
                    return;
                }
                if (NetworkSession.dialogState == 6) {
                    NetworkSession.dialogState = 0;
                    this.mapGameSaved = 0;
                    this.saveSettings();
                    this.mapGroup = 0;
                    this.mapIndex = 0;
                    this.nextScreen = 12;
                    this.setMode(2, this.gameMode);
                    return;
                }
                break;
            }
            case softKeyLeft:
            case keySelect:
            case KEY_NUM5: {
                if (NetworkSession.dialogState == 0) {
                    switch (NetworkSession.subMenuIndex) {
                        case 0: {
                            // Entry 0 resumes a saved map game when mapGameSaved is above zero, and
                            // otherwise opens the map select screen.
                            if (this.mapGameSaved > 0) {
                                this.resumeSave = 1;
                                this.gameType = 1;
                                this.nextScreen = 16;
                                this.setMode(2, this.gameMode);
                                return;
                            }
                            this.mapGroup = 0;
                            this.mapIndex = 0;
                            this.nextScreen = 12;
                            this.setMode(2, this.gameMode);
                            return;
                        }
                        case 1: {
                            // Entry 1 needs chapter above 10. Otherwise dialog 5 explains that no
                            // map is available.
                            if (this.chapter > 10) {
                                // When mapGameSaved is 1, dialog 6 asks before overwriting the record.
                                // Other values start screen 16 directly at mapIndex 10.
                                if (this.mapGameSaved == 1) {
                                    NetworkSession.dialogState = 6;
                                    this.setSoftKeys(this.softKeyYes, this.softKeyNo);
                                    return;
                                }
                                this.mapGroup = 0;
                                this.mapIndex = 10;
                                this.nextScreen = 16;
                                this.setMode(2, this.gameMode);
                                return;
                            }
                            NetworkSession.dialogState = 5;
                            this.setSoftKeys(this.softKeyOk, this.softKeyNone);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    return;
                }
                break;
            }
            case keyDown:
            case KEY_NUM8: {
                if (NetworkSession.dialogState == 0) {
                    NetworkSession.subMenuIndex = (NetworkSession.subMenuIndex + 1 & 0x1);
                    return;
                }
                break;
            }
            case keyUp:
            case KEY_NUM2: {
                if (NetworkSession.dialogState == 0) {
                    NetworkSession.subMenuIndex = (NetworkSession.subMenuIndex + 1 & 0x1);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public void updateChallengeMenu() {
    }

    public void paintChallengeMenu(final Graphics graphics) {
        this.fillBackground(graphics, 9502720);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        // The frame starts at x -18 with width 212, so its edges run 18 pixels past both sides of
        // the 176-pixel screen. No vertical translate is applied here.
        this.drawFrame(graphics, -18, 20, 212, 212, "");
        this.drawOutlinedText(graphics, "", COLOR_WHITE, 0, 193, 20, 40);
        for (int i = 0; i < 2; ++i) {
            if (NetworkSession.subMenuIndex == i) {
                this.setColor(graphics, 0);
                graphics.fillRect(-15, 75 + 40 * i, 206, 12);
                // An entry is greyed (6710886) when unavailable: entry 1 when stageCount is below
                // 1. Greying takes priority over the selected colour, but the black selection band
                // is still drawn.
                if (i == 1 && this.stageCount < 1) {
                    // Labels come from menuLabels[9] and [10], so that array needs at least 11
                    // entries.
                    this.drawOutlinedText(graphics, this.menuLabels[9 + i].trim(), 6710886, 0, 88, 75 + 40 * i, 1);
                }
                else {
                    this.drawOutlinedText(graphics, this.menuLabels[9 + i].trim(), 16767744, 0, 88, 75 + 40 * i, 1);
                }
            }
            else if (i == 1 && this.stageCount < 1) {
                this.drawOutlinedText(graphics, this.menuLabels[9 + i].trim(), 6710886, 0, 88, 75 + 40 * i, 1);
            }
            else {
                this.drawOutlinedText(graphics, this.menuLabels[9 + i].trim(), COLOR_WHITE, 0, 88, 75 + 40 * i, 1);
            }
        }
        if (NetworkSession.dialogState == 5) {
            this.drawPanel(graphics, 8, this.dialogY, 160, 200, 0);
            this.setColor(graphics, 16767744);
            Text.drawAligned(graphics, "＜没有地图＞", 88, this.dialogY + 5, 1);
            this.setColor(graphics, COLOR_WHITE);
            Text.drawAligned(graphics, "没有可以使用", 88, this.dialogY + 27, 1);
            Text.drawAligned(graphics, "的地图。完成", 88, this.dialogY + 39, 1);
            Text.drawAligned(graphics, "＜情节模式＞来", 88, this.dialogY + 51, 1);
            Text.drawAligned(graphics, "开启地图。", 88, this.dialogY + 63, 1);
            Text.drawAligned(graphics, "", 88, this.dialogY + 75, 1);
        }
        if (NetworkSession.dialogState == 6) {
            this.drawPanel(graphics, 28, this.dialogY, 120, 200, 0);
            this.setColor(graphics, 16767744);
            Text.drawAligned(graphics, "＜记录更新＞", 88, this.dialogY + 15, 1);
            this.setColor(graphics, COLOR_WHITE);
            Text.drawAligned(graphics, "选择新游戏", 88, this.dialogY + 27, 1);
            Text.drawAligned(graphics, "将会覆盖你", 88, this.dialogY + 39, 1);
            Text.drawAligned(graphics, "的记录", 88, this.dialogY + 51, 1);
        }
    }


    /**
     * Full-screen canvas for picking a map: the board preview, a row of slots for each of three lists,
     * and marching pieces drawn over the chosen map.
     */



    public void handleMapSelectKey(int key) {
        // Ignore keys until a few ticks have passed since the last accepted one
        if (this.tickCounter > 5) {
            this.tickCounter = 0;
            switch (key) {
                case keyUp:
                case KEY_NUM2: {
                    this.setLoadProgress(5);
                    // Hides the pieces while the map reloads. spawnPieces sets the count back to
                    // 10.
                    this.waveEnemyCount = 0;
                    if (this.userMapCount > 0) {
                        // Steps back one list, wrapping 0 to 2. When customMapCount is 0 a step
                        // onto the empty list 1 is taken twice, e.g. 2 -> 1 -> 0.
                        this.mapGroup = (this.mapGroup + 2) % 3;
                        if (this.customMapCount == 0 && this.mapGroup == 1) {
                            this.mapGroup = (this.mapGroup + 2) % 3;
                        }
                    }
                    else {
                        this.mapGroup = (this.mapGroup + 1) % 2;
                        if (this.customMapCount == 0) {
                            this.mapGroup = (this.mapGroup + 1) % 2;
                        }
                    }
                    // Resets mapIndex to 0 when it is past the end of the newly chosen list, so it
                    // always indexes a real entry.
                    switch (this.mapGroup) {
                        case 0: {
                            if (this.stageCount > this.mapIndex) {
                                break;
                            }
                            this.mapIndex = 0;
                            break;
                        }
                        case 1: {
                            if (this.customMapCount > this.mapIndex) {
                                break;
                            }
                            this.mapIndex = 0;
                            break;
                        }
                        case 2: {
                            if (this.userMapCount > this.mapIndex) {
                                break;
                            }
                            this.mapIndex = 0;
                            break;
                        }
                    }
                    // Reload order: map data, hero frame, map image at previewCellSize, then pieces.
                    // paintMapSelect shows the loading bar until progress reaches 100.
                    this.setLoadProgress(10);
                    // Lists 0 and 1 are loaded as map data by list and index. List 2 goes through
                    // loadUserMap.
                    if (this.mapGroup < 2) {
                        this.loadMapData(this.mapGroup, this.mapIndex);
                    }
                    else {
                        this.loadUserMap(this.mapIndex);
                    }
                    this.setLoadProgress(20);
                    this.loadHeroFrame();
                    this.setLoadProgress(30);
                    this.buildMapImage(this.previewCellSize);
                    this.setLoadProgress(95);
                    this.spawnPieces();
                    this.setLoadProgress(100);
                    return;
                }
                case keyDown:
                case KEY_NUM8: {
                    this.setLoadProgress(5);
                    this.waveEnemyCount = 0;
                    if (this.userMapCount > 0) {
                        // Steps forward one list, wrapping 2 to 0. It takes a second step when
                        // customMapCount is 0 and the first one lands on the empty list 1.
                        this.mapGroup = (this.mapGroup + 1) % 3;
                        if (this.customMapCount == 0 && this.mapGroup == 1) {
                            this.mapGroup = (this.mapGroup + 1) % 3;
                        }
                    }
                    else {
                        this.mapGroup = (this.mapGroup + 1) % 2;
                        if (this.customMapCount == 0) {
                            this.mapGroup = (this.mapGroup + 1) % 2;
                        }
                    }
                    switch (this.mapGroup) {
                        case 0: {
                            if (this.stageCount > this.mapIndex) {
                                break;
                            }
                            this.mapIndex = 0;
                            break;
                        }
                        case 1: {
                            if (this.customMapCount > this.mapIndex) {
                                break;
                            }
                            this.mapIndex = 0;
                            break;
                        }
                        case 2: {
                            if (this.userMapCount > this.mapIndex) {
                                break;
                            }
                            this.mapIndex = 0;
                            break;
                        }
                    }
                    this.setLoadProgress(10);
                    if (this.mapGroup < 2) {
                        this.loadMapData(this.mapGroup, this.mapIndex);
                    }
                    else {
                        this.loadUserMap(this.mapIndex);
                    }
                    this.setLoadProgress(20);
                    this.loadHeroFrame();
                    this.setLoadProgress(30);
                    this.buildMapImage(this.previewCellSize);
                    this.setLoadProgress(95);
                    this.spawnPieces();
                    this.setLoadProgress(100);
                    return;
                }
                case keyLeft:
                case KEY_NUM4: {
                    this.setLoadProgress(5);
                    this.waveEnemyCount = 0;
                    switch (this.mapGroup) {
                        case 0: {
                            // Adds count - 1 rather than subtracting 1 because Java's % keeps the
                            // sign of the left operand. With 4 maps and mapIndex 0: (0 + 3) % 4 = 3.
                            // Each list shows at most 10 entries, and a count of 0 here makes %
                            // throw ArithmeticException.
                            this.mapIndex = (this.mapIndex + Math.min(this.stageCount, 10) - 1) % Math.min(this.stageCount, 10);
                            break;
                        }
                        case 1: {
                            this.mapIndex = (this.mapIndex + Math.min(this.customMapCount, 10) - 1) % Math.min(this.customMapCount, 10);
                            break;
                        }
                        case 2: {
                            this.mapIndex = (this.mapIndex + Math.min(this.userMapCount, 10) - 1) % Math.min(this.userMapCount, 10);
                            break;
                        }
                    }
                    this.setLoadProgress(10);
                    if (this.mapGroup < 2) {
                        this.loadMapData(this.mapGroup, this.mapIndex);
                    }
                    else {
                        this.loadUserMap(this.mapIndex);
                    }
                    this.setLoadProgress(20);
                    this.loadHeroFrame();
                    this.setLoadProgress(30);
                    this.buildMapImage(this.previewCellSize);
                    this.setLoadProgress(95);
                    this.spawnPieces();
                    this.setLoadProgress(100);
                    return;
                }
                case keyRight:
                case KEY_NUM6: {
                    this.setLoadProgress(5);
                    this.waveEnemyCount = 0;
                    switch (this.mapGroup) {
                        case 0: {
                            // Steps forward within the current list, wrapping after the last of at
                            // most 10 entries, e.g. 3 of 4 -> 0.
                            this.mapIndex = (this.mapIndex + 1) % Math.min(this.stageCount, 10);
                            break;
                        }
                        case 1: {
                            this.mapIndex = (this.mapIndex + 1) % Math.min(this.customMapCount, 10);
                            break;
                        }
                        case 2: {
                            this.mapIndex = (this.mapIndex + 1) % Math.min(this.userMapCount, 10);
                            break;
                        }
                    }
                    this.setLoadProgress(10);
                    if (this.mapGroup < 2) {
                        this.loadMapData(this.mapGroup, this.mapIndex);
                    }
                    else {
                        this.loadUserMap(this.mapIndex);
                    }
                    this.setLoadProgress(20);
                    this.loadHeroFrame();
                    this.setLoadProgress(30);
                    this.buildMapImage(this.previewCellSize);
                    this.setLoadProgress(95);
                    this.spawnPieces();
                    this.setLoadProgress(100);
                    return;
                }
                case keySelect:
                case softKeyLeft:
                case KEY_NUM5: {
                    // Confirms the current list and map and leaves for screen 16.
                    this.gameType = 1;
                    this.resumeSave = 0;
                    this.nextScreen = 16;
                    this.setMode(2, 0);
                    return;
                }
                case softKeyRight:
                case keyClear: {
                    // Leaves for screen 5, passing the current gameMode on.
                    this.nextScreen = 5;
                    this.setMode(2, this.gameMode);
                    break;
                }
                default: break;
            }
        }
    }

    /**
     * Advances the key-throttle counter and moves the pieces one tick.
     */
    public void updateMapSelect() {
        ++this.tickCounter;
        this.movePieces();
    }

    /**
     * Draws the loading placeholder until both the image and progress are ready, then the board,
     * the captions for the current list and the slot rows.
     */
    public void paintMapSelect(final Graphics graphics) {
        this.fillBackground(graphics, 9502720);
        if (this.mapImage == null || this.loadProgress < 100) {
            setColor(graphics, 0);
            // The placeholder covers the same 20 x 20 cell area as the map image.
            graphics.fillRect(this.boardX, this.boardY, this.previewCellSize * 20, this.previewCellSize * 20);
            drawHighlightText(graphics, "\u30ed\u30fc\u30c7\u30a3\u30f3\u30b0", this.boardX + this.previewCellSize * 10, this.boardY + this.previewCellSize * 10 - 10, 1);
            setColor(graphics, 16767826);
            graphics.drawLine(33, this.boardY + this.previewCellSize * 10 + 15, 143, this.boardY + this.previewCellSize * 10 + 15);
            graphics.drawLine(33, this.boardY + this.previewCellSize * 10 + 21, 143, this.boardY + this.previewCellSize * 10 + 21);
            graphics.drawLine(32, this.boardY + this.previewCellSize * 10 + 16, 32, this.boardY + this.previewCellSize * 10 + 20);
            graphics.drawLine(144, this.boardY + this.previewCellSize * 10 + 16, 144, this.boardY + this.previewCellSize * 10 + 20);
            setColor(graphics, 14352384);
            // The bar is scaled to 109 pixels inside the frame drawn from x 32 to 144. At 50
            // percent it is 109 * 50 / 100 = 54 pixels wide.
            graphics.fillRect(34, this.boardY + this.previewCellSize * 10 + 17, 109 * this.loadProgress / 100, 3);
        }
        else {
            drawImageTinted(graphics, this.mapImage, this.boardX, this.boardY, 4);
            this.drawPieces(graphics);
        }
        setColor(graphics, 8421504);
        // Two frames: the outer one 2 pixels outside the board and the inner one 1 pixel outside.
        graphics.drawRect(this.boardX - 2, this.boardY - 2, this.previewCellSize * 20 + 3, this.previewCellSize * 20 + 3);
        setColor(graphics, 0);
        graphics.drawRect(this.boardX - 1, this.boardY - 1, this.previewCellSize * 20 + 1, this.previewCellSize * 20 + 1);
        setColor(graphics, 9502720);
        drawTitleBar(graphics, 0, 0, 176, "\u9009\u62e9\u5730\u56fe");
        switch (this.mapGroup) {
            case 0: {
                drawOutlinedText(graphics, "\u6ca1\u6709\u60c5\u666f", 16767744, 0, 40, this.boardY + this.previewCellSize * 20 + 5, 4);
                drawOutlinedText(graphics, new StringBuffer().append("\u5730\u56fe").append(this.mapIndex + 1).toString(), COLOR_WHITE, 0, 100, this.boardY + this.previewCellSize * 20 + 5, 4);
                break;
            }
            case 1: {
                drawOutlinedText(graphics, "\u6ca1\u6709\u81ea\u5b9a", 16767744, 0, 34, this.boardY + this.previewCellSize * 20 + 5, 4);
                drawOutlinedText(graphics, new StringBuffer().append("\u4e49\u5730\u56fe").append(this.mapIndex + 1).toString(), COLOR_WHITE, 0, 100, this.boardY + this.previewCellSize * 20 + 5, 4);
                break;
            }
            case 2: {
                drawOutlinedText(graphics, "\u4e0d\u80fd\u4f7f\u7528", 16767744, 0, 46, this.boardY + this.previewCellSize * 20 + 5, 4);
                drawOutlinedText(graphics, new StringBuffer().append("\u5730\u56fe").append(this.mapIndex + 1).toString(), COLOR_WHITE, 0, 94, this.boardY + this.previewCellSize * 20 + 5, 4);
                break;
            }
        }
        for (int i = 0; i < 10; ++i) {
            if (this.stageCount > i) {
                setColor(graphics, 26112);
                // One 10-pixel square per entry, capped at 10, at x = 20 * i - 8. The rows for the
                // three lists sit 20 pixels apart.
                graphics.fillRect(-12 + 20 * i + 4, this.boardY + (this.previewCellSize << 1) / 3 * 20 + 24, 10, 10);
            }
        }
        for (int j = 0; j < 10; ++j) {
            if (this.customMapCount > j) {
                setColor(graphics, 26112);
                graphics.fillRect(-12 + 20 * j + 4, this.boardY + (this.previewCellSize << 1) / 3 * 20 + 44, 10, 10);
            }
        }
        for (int k = 0; k < 10; ++k) {
            if (this.userMapCount > k) {
                setColor(graphics, 26112);
                graphics.fillRect(-12 + 20 * k + 4, this.boardY + (this.previewCellSize << 1) / 3 * 20 + 64, 10, 10);
            }
        }
    }

    private void onEmptyEvent(int n) {
    }

    int eventCode;
    private int layoutIndex;
    
    private void drawPieces(final Graphics graphics) {
        clipRect(graphics, this.boardX, this.boardY, this.previewCellSize * 20, this.previewCellSize * 20);
        for (int i = 0; i < this.waveEnemyCount; ++i) {
            // Draws only pieces whose position stays within 0..320 after the radius margin and whose
            // state shows they are active.
            if (this.enemies[i].x + this.enemies[i].jitterX + this.enemies[i].radius > 0 && this.enemies[i].x + this.enemies[i].jitterX - this.enemies[i].radius < 320 && this.enemies[i].y + this.enemies[i].jitterY + this.enemies[i].radius > 0 && this.enemies[i].y + this.enemies[i].jitterY - this.enemies[i].radius < 320 && this.enemies[i].state > 0) {
                int facing = -1;
                // Maps direction to a sprite block: directions 0 and 3 use the top half of the sheet
                // (blocks 1 and 0). Directions 1 and 2 use the bottom half at block facing - 2. Each half
                // holds two blocks of three frames, so a block is width/2 and a frame is width/6.
                switch (this.enemies[i].direction) {
                    case 0: {
                        facing = 1;
                        break;
                    }
                    case 1: {
                        facing = 3;
                        break;
                    }
                    case 2: {
                        facing = 2;
                        break;
                    }
                    case 3: {
                        facing = 0;
                        break;
                    }
                }
                // Walking frame: cycles 0,1,2,1
                int frame;
                // The divisor is 2 when the style's animation entry is odd, which holds each frame
                // for two ticks. The piece's height value offsets its phase, so pieces are not all
                // on the same frame.
                if ((frame = (this.animFrame + this.enemies[i].jitterX) / (this.animTable[this.currentIndex][4] % 2 + 1) % 4) >= 3) {
                    frame = 1;
                }
                switch (this.enemies[i].direction) {
                    case 3: {
                        // width/12 is half a frame, so the sprite is centred on the piece. The
                        // vertical term lifts it so its base sits near the cell.
                        this.drawImageAt(graphics, this.enemySprites[0], this.enemySprites[0].getWidth() * facing / 2 + frame * this.enemySprites[0].getWidth() / 6, 0, this.enemySprites[0].getWidth() / 6, this.enemySprites[0].getHeight() / 2, this.mapX + this.offsetX + this.scaleByThreeQuarters(this.enemies[i].x + this.enemies[i].jitterX) - this.enemySprites[0].getWidth() / 12, this.mapY + this.offsetY + this.scaleByThreeQuarters(this.enemies[i].y + this.enemies[i].jitterY) - this.enemySprites[0].getHeight() / 2 + 5 - 30);
                        break;
                    }
                    case 1: {
                        this.drawImageAt(graphics, this.enemySprites[0], this.enemySprites[0].getWidth() * (facing - 2) / 2 + frame * this.enemySprites[0].getWidth() / 6, this.enemySprites[0].getHeight() / 2, this.enemySprites[0].getWidth() / 6, this.enemySprites[0].getHeight() / 2, this.mapX + this.offsetX + this.scaleByThreeQuarters(this.enemies[i].x + this.enemies[i].jitterX) - this.enemySprites[0].getWidth() / 12, this.mapY + this.offsetY + this.scaleByThreeQuarters(this.enemies[i].y + this.enemies[i].jitterY) - this.enemySprites[0].getHeight() / 2 + 5 - 30);
                        break;
                    }
                    case 2: {
                        this.drawImageAt(graphics, this.enemySprites[0], this.enemySprites[0].getWidth() * (facing - 2) / 2 + frame * this.enemySprites[0].getWidth() / 6, this.enemySprites[0].getHeight() / 2, this.enemySprites[0].getWidth() / 6, this.enemySprites[0].getHeight() / 2, this.mapX + this.offsetX + this.scaleByThreeQuarters(this.enemies[i].x + this.enemies[i].jitterX) - this.enemySprites[0].getWidth() / 12, this.mapY + this.offsetY + this.scaleByThreeQuarters(this.enemies[i].y + this.enemies[i].jitterY) - this.enemySprites[0].getHeight() / 2 + 5 - 30);
                        break;
                    }
                    case 0: {
                        this.drawImageAt(graphics, this.enemySprites[0], this.enemySprites[0].getWidth() * facing / 2 + frame * this.enemySprites[0].getWidth() / 6, 0, this.enemySprites[0].getWidth() / 6, this.enemySprites[0].getHeight() / 2, this.mapX + this.offsetX + this.scaleByThreeQuarters(this.enemies[i].x + this.enemies[i].jitterX) - this.enemySprites[0].getWidth() / 12, this.mapY + this.offsetY + this.scaleByThreeQuarters(this.enemies[i].y + this.enemies[i].jitterY) - this.enemySprites[0].getHeight() / 2 + 5 - 30);
                        break;
                    }
                }
            }
        }
        clipRect(graphics, 0, 0, 176, 220);
    }
    
    private void spawnPieces() {
        // Lines up 10 pieces from the origin at 24 units apart ((i << 3) * 3), so i = 3 starts 72
        // units out. entryDirection picks the axis and side, and i % 2 alternates between neighbours.
        this.waveEnemyCount = 10;
        this.enemiesLeft = 10;
        int x = 0;
        int y = 0;
        for (int i = 0; i < this.waveEnemyCount; ++i) {
            switch (this.entryDirection) {
                case 0: {
                    x = this.originX;
                    y = this.originY - (i << 3) * 3;
                    break;
                }
                case 1: {
                    x = this.originX - (i << 3) * 3;
                    y = this.originY;
                    break;
                }
                case 2: {
                    x = this.originX;
                    y = this.originY + (i << 3) * 3;
                    break;
                }
                case 3: {
                    x = this.originX + (i << 3) * 3;
                    y = this.originY;
                    break;
                }
            }
            this.initEnemy(i, 0, 10, 10, x, y, 0, 0, this.entryDirection, 100, 0, 0, i % 2, 0);
        }
    }
    
    private void movePieces() {
        for (int i = 0; i < this.waveEnemyCount; ++i) {
            // Runs speed unit steps per tick, so speed sets how fast the piece walks. Positions use 16
            // units per cell: >> 4 gives the cell, and & 0xF == 0 marks a cell boundary.
            for (int steps = this.enemies[i].speed, j = 0; j < steps; ++j) {
                if (this.enemies[i].state < 2) {
                    this.checkPieceArrival(i);
                    // At each cell boundary, turn when the way ahead is blocked
                    switch (this.enemies[i].direction) {
                        case 0: {
                            ++this.enemies[i].y;
                            // Board cells above 11 block a piece and cells below 12 let it pass.
                            // The bounds tests keep every neighbour index inside the 20 x 20
                            // board. The upward turn is tried first, and an open downward turn
                            // overwrites it.
                            if ((this.enemies[i].y & 0xF) == 0x0 && this.enemies[i].state > 0 && this.enemies[i].x >> 4 > 0 && this.enemies[i].y >> 4 > 0 && this.enemies[i].y >> 4 < 19 && (this.board[(this.enemies[i].x >> 4) - 1][(this.enemies[i].y >> 4) + 1] > 11 || this.board[this.enemies[i].x >> 4][(this.enemies[i].y >> 4) + 1] > 11)) {
                                if (this.enemies[i].x >> 4 > 1 && this.board[(this.enemies[i].x >> 4) - 2][(this.enemies[i].y >> 4) - 1] < 12 && this.board[(this.enemies[i].x >> 4) - 2][this.enemies[i].y >> 4] < 12) {
                                    this.enemies[i].direction = 3;
                                }
                                if (this.enemies[i].x >> 4 < 19 && this.board[(this.enemies[i].x >> 4) + 1][(this.enemies[i].y >> 4) - 1] < 12 && this.board[(this.enemies[i].x >> 4) + 1][this.enemies[i].y >> 4] < 12) {
                                    this.enemies[i].direction = 1;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 1: {
                            ++this.enemies[i].x;
                            if ((this.enemies[i].x & 0xF) == 0x0 && this.enemies[i].state > 0 && this.enemies[i].x >> 4 > 1 && this.enemies[i].y >> 4 > 0 && this.enemies[i].x >> 4 < 19 && (this.board[(this.enemies[i].x >> 4) + 1][(this.enemies[i].y >> 4) - 1] > 11 || this.board[(this.enemies[i].x >> 4) + 1][this.enemies[i].y >> 4] > 11)) {
                                if (this.enemies[i].y >> 4 < 19 && this.board[(this.enemies[i].x >> 4) - 1][(this.enemies[i].y >> 4) + 1] < 12 && this.board[this.enemies[i].x >> 4][(this.enemies[i].y >> 4) + 1] < 12) {
                                    this.enemies[i].direction = 0;
                                }
                                if (this.enemies[i].y >> 4 > 1 && this.board[(this.enemies[i].x >> 4) - 1][(this.enemies[i].y >> 4) - 2] < 12 && this.board[this.enemies[i].x >> 4][(this.enemies[i].y >> 4) - 2] < 12) {
                                    this.enemies[i].direction = 2;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 2: {
                            --this.enemies[i].y;
                            if ((this.enemies[i].y & 0xF) == 0x0 && this.enemies[i].state > 0 && this.enemies[i].x >> 4 > 0 && this.enemies[i].y >> 4 > 1 && this.enemies[i].y >> 4 < 20 && (this.board[(this.enemies[i].x >> 4) - 1][(this.enemies[i].y >> 4) - 2] > 11 || this.board[this.enemies[i].x >> 4][(this.enemies[i].y >> 4) - 2] > 11)) {
                                if (this.enemies[i].x >> 4 > 1 && this.board[(this.enemies[i].x >> 4) - 2][(this.enemies[i].y >> 4) - 1] < 12 && this.board[(this.enemies[i].x >> 4) - 2][this.enemies[i].y >> 4] < 12) {
                                    this.enemies[i].direction = 3;
                                }
                                if (this.enemies[i].x >> 4 < 19 && this.board[(this.enemies[i].x >> 4) + 1][(this.enemies[i].y >> 4) - 1] < 12 && this.board[(this.enemies[i].x >> 4) + 1][this.enemies[i].y >> 4] < 12) {
                                    this.enemies[i].direction = 1;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 3: {
                            --this.enemies[i].x;
                            if ((this.enemies[i].x & 0xF) == 0x0 && this.enemies[i].state > 0 && this.enemies[i].x >> 4 > 1 && this.enemies[i].y >> 4 > 0 && this.enemies[i].x >> 4 < 20 && (this.board[(this.enemies[i].x >> 4) - 2][(this.enemies[i].y >> 4) - 1] > 11 || this.board[(this.enemies[i].x >> 4) - 2][this.enemies[i].y >> 4] > 11)) {
                                if (this.enemies[i].y - 16 >> 4 < 18 && this.board[(this.enemies[i].x >> 4) - 1][(this.enemies[i].y >> 4) + 1] < 12 && this.board[this.enemies[i].x >> 4][(this.enemies[i].y >> 4) + 1] < 12) {
                                    this.enemies[i].direction = 0;
                                }
                                if (this.enemies[i].y >> 4 > 1 && this.board[(this.enemies[i].x >> 4) - 1][(this.enemies[i].y >> 4) - 2] < 12 && this.board[this.enemies[i].x >> 4][(this.enemies[i].y >> 4) - 2] < 12) {
                                    this.enemies[i].direction = 2;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                    }
                }
            }
            // Once state is 3 after reaching the exit, it counts up one per tick. When piece 0
            // passes 30, which is 28 ticks later, the whole group is respawned.
            if (this.enemies[i].state > 2) {
                ++this.enemies[i].state;
            }
        }
        if (this.enemies[0].state > 30) {
            this.spawnPieces();
        }
    }
    
    private void checkPieceArrival(final int index) {
        // A piece waiting at state 0 becomes active only when it reaches the origin.
        if (this.enemies[index].x == this.originX && this.enemies[index].y == this.originY && this.enemies[index].state == 0) {
            this.enemies[index].state = 1;
        }
        if (this.enemies[index].x == this.exitX && this.enemies[index].y == this.exitY) {
            // With autoReturn set, the piece is sent back to the origin, facing the spawn
            // direction, and keeps going. Otherwise it is parked at 3 and starts the countdown in
            // movePieces.
            if (this.autoReturn) {
                this.enemies[index].state = 1;
                this.enemies[index].x = this.originX;
                this.enemies[index].y = this.originY;
                this.enemies[index].direction = this.entryDirection;
            }
            else {
                this.enemies[index].state = 3;
            }
        }
    }
    
    private void placeBlock() {
        if (this.editorStep == 1) {
            // The block is 2 x 2 cells with its top-left at (cursorColumn, cursorRow). editorStep 1
            // clears it and any other state fills it.
            this.board[this.cursorColumn][this.cursorRow] = 0;
            this.board[this.cursorColumn + 1][this.cursorRow] = 0;
            this.board[this.cursorColumn][this.cursorRow + 1] = 0;
            this.board[this.cursorColumn + 1][this.cursorRow + 1] = 0;
        }
        else {
            this.board[this.cursorColumn][this.cursorRow] = 1;
            this.board[this.cursorColumn + 1][this.cursorRow] = 1;
            this.board[this.cursorColumn][this.cursorRow + 1] = 1;
            this.board[this.cursorColumn + 1][this.cursorRow + 1] = 1;
        }
        // The exit cell lies just outside the edge the block touches
        if (this.cursorRow == 0) {
            this.exitX = this.cursorColumn + 1;
            this.exitY = this.cursorRow - 1;
        }
        else if (this.cursorRow == 18) {
            this.exitX = this.cursorColumn + 1;
            this.exitY = this.cursorRow + 2;
        }
        else if (this.cursorColumn == 0) {
            this.exitX = this.cursorColumn - 1;
            this.exitY = this.cursorRow + 1;
        }
        else if (this.cursorColumn == 18) {
            this.exitX = this.cursorColumn + 2;
            this.exitY = this.cursorRow + 1;
        }
    }
    


    /**
     * Game canvas whose editor key handler is a state machine over editorStep. It leaves the editor by
     * setting nextScreen to 5 and calling setMode(2, gameMode).
     */

    private int editValue;

    // Key handling for the board editor; editorStep selects the current editing step.
    private void handleEditorKey(int keyCode) {
        // 50, 52, 53, 54 and 56 are the MIDP codes for keys 2, 4, 5, 6 and 8. Each negative code
        // is handled like one of them: -1 as 2, -2 as 8, -3 as 4, -4 as 6 and -5 as 5. -7 and -8
        // go back wherever they are handled, and -6 selects in most states. Flow: 0 gate, 1 path,
        // 2 done, 3 option, 4 tile set, 5 saved, 6 slots. Fire in 1 leads to 12, then 10, then 11,
        // then back to 1; in 12 and 10 the path runs through cells of value 1.
        switch (editorStep) {
            case 0:
                // Choosing the gate position on the board edge.
                switch (keyCode) {
                    // Back from gate choice leaves the editor the same way states 7 and 8 do, and
                    // also resets the menu cursor.
                    case keyClear:
                    case softKeyRight:
                        menuIndex = 0;
                        nextScreen = 5;
                        setMode(2, gameMode);
                        break;
                    case softKeyLeft:
                    case keySelect:
                    case KEY_NUM5:
                        // At most one branch matches, since the cursor is never on a corner.
                        // Bottom example: cursor (5,18) gives gate (6,21) and puts 13 at (4,19)
                        // and (7,19).
                        if (cursorRow == 0) {
                            originX = cursorColumn + 1;
                            originY = cursorRow - 1;
                            board[cursorColumn - 1][cursorRow] = 13;
                            board[cursorColumn + 2][cursorRow] = 13;
                        } else if (cursorRow == 18) {
                            originX = cursorColumn + 1;
                            originY = cursorRow + 3;
                            board[cursorColumn - 1][cursorRow + 1] = 13;
                            board[cursorColumn + 2][cursorRow + 1] = 13;
                        } else if (cursorColumn == 0) {
                            originX = cursorColumn - 1;
                            originY = cursorRow + 1;
                            board[cursorColumn][cursorRow - 1] = 13;
                            board[cursorColumn][cursorRow + 2] = 13;
                        } else if (cursorColumn == 18) {
                            originX = cursorColumn + 3;
                            originY = cursorRow + 1;
                            board[cursorColumn + 1][cursorRow - 1] = 13;
                            board[cursorColumn + 1][cursorRow + 2] = 13;
                        }
                        // The block is cleared to 0 because 0 is the value state 1 extends the
                        // path into, so drawing can start from the gate.
                        board[cursorColumn][cursorRow] = 0;
                        board[cursorColumn + 1][cursorRow] = 0;
                        board[cursorColumn][cursorRow + 1] = 0;
                        board[cursorColumn + 1][cursorRow + 1] = 0;
                        setSoftKeys(softKeyNone, softKeyBack);
                        editorStep = 1;
                        return;
                    // Moves along the top and bottom edges and turns corners at the ends: (17,0)
                    // to (18,1), (17,18) to (18,17), (0,1) to (1,0), (0,17) to (1,18). Other
                    // positions on the side edges ignore the key.
                    case keyRight:
                    case KEY_NUM6:
                        if (cursorColumn == 0) {
                            if (cursorRow == 1) {
                                cursorRow = 0;
                                cursorColumn = 1;
                                return;
                            }
                            if (cursorRow == 17) {
                                cursorRow = 18;
                                cursorColumn = 1;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn == 17) {
                            if (cursorRow == 0) {
                                cursorRow = 1;
                                cursorColumn = 18;
                                return;
                            }
                            if (cursorRow == 18) {
                                cursorRow = 17;
                                cursorColumn = 18;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn > 0 && cursorColumn < 17) {
                            cursorColumn++;
                            return;
                        }
                        break;
                    // Mirror of the right move: (1,0) to (0,1), (1,18) to (0,17), (18,1) to
                    // (17,0), (18,17) to (17,18).
                    case keyLeft:
                    case KEY_NUM4:
                        if (cursorColumn == 1) {
                            if (cursorRow == 0) {
                                cursorRow = 1;
                                cursorColumn = 0;
                                return;
                            }
                            if (cursorRow == 18) {
                                cursorRow = 17;
                                cursorColumn = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn == 18) {
                            if (cursorRow == 1) {
                                cursorRow = 0;
                                cursorColumn = 17;
                                return;
                            }
                            if (cursorRow == 17) {
                                cursorRow = 18;
                                cursorColumn = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn > 1 && cursorColumn < 18) {
                            cursorColumn--;
                            return;
                        }
                        break;
                    // Moves along the side edges. Corners turn (1,0) to (0,1), (17,0) to (18,1),
                    // (0,17) to (1,18) and (18,17) to (17,18).
                    case keyDown:
                    case KEY_NUM8:
                        if (cursorRow == 0) {
                            if (cursorColumn == 1) {
                                cursorColumn = 0;
                                cursorRow = 1;
                                return;
                            }
                            if (cursorColumn == 17) {
                                cursorColumn = 18;
                                cursorRow = 1;
                                return;
                            }
                            break;
                        }
                        if (cursorRow == 17) {
                            if (cursorColumn == 0) {
                                cursorColumn = 1;
                                cursorRow = 18;
                                return;
                            }
                            if (cursorColumn == 18) {
                                cursorColumn = 17;
                                cursorRow = 18;
                                return;
                            }
                            break;
                        }
                        if (cursorRow > 0 && cursorRow < 17) {
                            cursorRow++;
                            return;
                        }
                        break;
                    // Mirror of the down move, so each corner turn can be undone by the opposite
                    // key.
                    case keyUp:
                    case KEY_NUM2:
                        if (cursorRow == 1) {
                            if (cursorColumn == 0) {
                                cursorColumn = 1;
                                cursorRow = 0;
                                return;
                            }
                            if (cursorColumn == 18) {
                                cursorColumn = 17;
                                cursorRow = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorRow == 18) {
                            if (cursorColumn == 1) {
                                cursorColumn = 0;
                                cursorRow = 17;
                                return;
                            }
                            if (cursorColumn == 17) {
                                cursorColumn = 18;
                                cursorRow = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorRow > 0 && cursorRow < 18) {
                            cursorRow--;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                // Drawing the path (12) through empty cells (0).
                switch (keyCode) {
                    // Back throws away the gate and path, puts the cursor on the first top-edge
                    // position (1,0) and returns to state 0.
                    case keyClear:
                    case softKeyRight:
                        fillWalls();
                        cursorColumn = 1;
                        cursorRow = 0;
                        editorStep--;
                        setSoftKeys(softKeySelect, softKeyChallenge);
                        return;
                    // Fire switches to state 12 without placing anything; -6 is not handled in
                    // this state.
                    case keySelect:
                    case KEY_NUM5:
                        setSoftKeys(softKeyOk, softKeyBack);
                        editorStep = 12;
                        break;
                    case keyRight:
                    case KEY_NUM6:
                        // The guards keep every index in 0 to 19: cursorColumn < 17 bounds column
                        // cursorColumn+3 at 19, and cursorRow 1 to 17 keeps rows cursorRow-1 to cursorRow+2
                        // in range.
                        if (cursorRow > 0 && cursorColumn < 17 && cursorRow < 18) {
                            // If the two columns ahead are all 12 over four rows, the cursor
                            // steps into them and placeBlock stamps the block there. Example:
                            // cursor (5,8) checks columns 7 and 8, rows 7 to 10.
                            if (board[cursorColumn + 2][cursorRow - 1] == 12 && board[cursorColumn + 2][cursorRow] == 12 && board[cursorColumn + 2][cursorRow + 1] == 12
                                    && board[cursorColumn + 2][cursorRow + 2] == 12 && board[cursorColumn + 3][cursorRow - 1] == 12 && board[cursorColumn + 3][cursorRow] == 12
                                    && board[cursorColumn + 3][cursorRow + 1] == 12 && board[cursorColumn + 3][cursorRow + 2] == 12) {
                                cursorColumn++;
                                placeBlock();
                                return;
                            }
                            // Otherwise it advances only into two cells of 0, and writes 12 into
                            // the column it leaves. The trail therefore lags the block, which is
                            // stamped only once it moves on. A 1, a 13 or a partial path ahead
                            // blocks the move.
                            if (board[cursorColumn + 2][cursorRow] == 0 && board[cursorColumn + 2][cursorRow + 1] == 0) {
                                board[cursorColumn][cursorRow] = 12;
                                board[cursorColumn][cursorRow + 1] = 12;
                                cursorColumn++;
                                return;
                            }
                            break;
                        }
                        // At cursorColumn 17 the next column is 19, the last one. If its four cells
                        // beside the block are all 12, the cursor moves onto the edge and the path
                        // is finished in state 2.
                        if (cursorRow > 0 && cursorColumn == 17 && cursorRow < 18 && board[cursorColumn + 2][cursorRow - 1] == 12 && board[cursorColumn + 2][cursorRow] == 12
                                && board[cursorColumn + 2][cursorRow + 1] == 12 && board[cursorColumn + 2][cursorRow + 2] == 12) {
                            cursorColumn++;
                            placeBlock();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editorStep = 2;
                            return;
                        }
                        break;
                    case keyLeft:
                    case KEY_NUM4:
                        // Mirror of the right move: cursorColumn > 1 keeps column cursorColumn-2 at 0 or
                        // more, and the trail goes into column cursorColumn+1.
                        if (cursorColumn > 1 && cursorRow > 0 && cursorRow < 18) {
                            if (board[cursorColumn - 1][cursorRow - 1] == 12 && board[cursorColumn - 1][cursorRow] == 12 && board[cursorColumn - 1][cursorRow + 1] == 12
                                    && board[cursorColumn - 1][cursorRow + 2] == 12 && board[cursorColumn - 2][cursorRow - 1] == 12 && board[cursorColumn - 2][cursorRow] == 12
                                    && board[cursorColumn - 2][cursorRow + 1] == 12 && board[cursorColumn - 2][cursorRow + 2] == 12) {
                                cursorColumn--;
                                placeBlock();
                                return;
                            }
                            if (board[cursorColumn - 1][cursorRow] == 0 && board[cursorColumn - 1][cursorRow + 1] == 0) {
                                board[cursorColumn + 1][cursorRow] = 12;
                                board[cursorColumn + 1][cursorRow + 1] = 12;
                                cursorColumn--;
                                return;
                            }
                            break;
                        }
                        // At cursorColumn 1 the check is against column 0, the board's first.
                        if (cursorColumn == 1 && cursorRow > 0 && cursorRow < 18 && board[cursorColumn - 1][cursorRow - 1] == 12 && board[cursorColumn - 1][cursorRow] == 12
                                && board[cursorColumn - 1][cursorRow + 1] == 12 && board[cursorColumn - 1][cursorRow + 2] == 12) {
                            cursorColumn--;
                            placeBlock();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editorStep = 2;
                            return;
                        }
                        break;
                    case keyDown:
                    case KEY_NUM8:
                        // The & over two 0/1 values equals cursorColumn < 18 && cursorRow < 17, with both
                        // sides evaluated. Together with cursorColumn > 0 it keeps columns cursorColumn-1 to
                        // cursorColumn+2 and row cursorRow+3 within 0 to 19.
                        if (cursorColumn > 0 && ((cursorColumn < 18 ? 1 : 0) & (cursorRow < 17 ? 1 : 0)) != 0) {
                            if (board[cursorColumn - 1][cursorRow + 2] == 12 && board[cursorColumn][cursorRow + 2] == 12 && board[cursorColumn + 1][cursorRow + 2] == 12
                                    && board[cursorColumn + 2][cursorRow + 2] == 12 && board[cursorColumn - 1][cursorRow + 3] == 12 && board[cursorColumn][cursorRow + 3] == 12
                                    && board[cursorColumn + 1][cursorRow + 3] == 12 && board[cursorColumn + 2][cursorRow + 3] == 12) {
                                cursorRow++;
                                placeBlock();
                                return;
                            }
                            // The trail is written into row cursorRow, the row the block leaves.
                            if (board[cursorColumn][cursorRow + 2] == 0 && board[cursorColumn + 1][cursorRow + 2] == 0) {
                                board[cursorColumn][cursorRow] = 12;
                                board[cursorColumn + 1][cursorRow] = 12;
                                cursorRow++;
                                return;
                            }
                            break;
                        }
                        // At cursorRow 17 the check is against row 19, the board's last.
                        if (cursorColumn > 0 && ((cursorColumn < 18 ? 1 : 0) & (cursorRow == 17 ? 1 : 0)) != 0 && board[cursorColumn - 1][cursorRow + 2] == 12
                                && board[cursorColumn][cursorRow + 2] == 12 && board[cursorColumn + 1][cursorRow + 2] == 12 && board[cursorColumn + 2][cursorRow + 2] == 12) {
                            cursorRow++;
                            placeBlock();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editorStep = 2;
                            return;
                        }
                        break;
                    case keyUp:
                    case KEY_NUM2:
                        // cursorRow > 1 keeps row cursorRow-2 at 0 or more; the trail goes into row
                        // cursorRow+1.
                        if (cursorColumn > 0 && cursorRow > 1 && cursorColumn < 18) {
                            if (board[cursorColumn - 1][cursorRow - 1] == 12 && board[cursorColumn][cursorRow - 1] == 12 && board[cursorColumn + 1][cursorRow - 1] == 12
                                    && board[cursorColumn + 2][cursorRow - 1] == 12 && board[cursorColumn - 1][cursorRow - 2] == 12 && board[cursorColumn][cursorRow - 2] == 12
                                    && board[cursorColumn + 1][cursorRow - 2] == 12 && board[cursorColumn + 2][cursorRow - 2] == 12) {
                                cursorRow--;
                                placeBlock();
                                return;
                            }
                            if (board[cursorColumn][cursorRow - 1] == 0 && board[cursorColumn + 1][cursorRow - 1] == 0) {
                                board[cursorColumn][cursorRow + 1] = 12;
                                board[cursorColumn + 1][cursorRow + 1] = 12;
                                cursorRow--;
                                return;
                            }
                            break;
                        }
                        // At cursorRow 1 the check is against row 0.
                        if (cursorColumn > 0 && cursorRow == 1 && cursorColumn < 18 && board[cursorColumn - 1][cursorRow - 1] == 12 && board[cursorColumn][cursorRow - 1] == 12
                                && board[cursorColumn + 1][cursorRow - 1] == 12 && board[cursorColumn + 2][cursorRow - 1] == 12) {
                            cursorRow--;
                            placeBlock();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editorStep = 2;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (keyCode) {
                    // From 2, subtracting 2 returns to gate choice with the board reset.
                    case keyClear:
                    case softKeyRight:
                        fillWalls();
                        cursorColumn = 1;
                        cursorRow = 0;
                        editorStep -= 2;
                        setSoftKeys(softKeySelect, softKeyChallenge);
                        break;
                    case softKeyLeft:
                    case keySelect:
                    case KEY_NUM5:
                        // Select moves on to the two-way option.
                        setSoftKeys(softKeySelect, softKeyBack);
                        editorStep = 3;
                        return;
                    default:
                        break;
                }
                return;
            case 3:
                // Two-way option toggle.
                switch (keyCode) {
                    case keyClear:
                    case softKeyRight:
                        // Back returns to the finished-path state.
                        menuIndex2 = 0;
                        editorStep--;
                        setSoftKeys(softKeyOk, softKeyBack);
                        break;
                    case softKeyLeft:
                    case keySelect:
                    case KEY_NUM5:
                        // Choice 0 clears the flag and choice 1 sets it.
                        if (menuIndex2 == 0) {
                            autoReturn = false;
                        } else {
                            autoReturn = true;
                        }
                        menuIndex2 = 0;
                        // The tile set restarts at 0, and both of its images are loaded before
                        // state 4 shows them.
                        tileSetId = 0;
                        tilePreviewImages[0] = loadImage("tile_", tileNames[tileSetId][0], 115, ".png", 0, tilePreviewImages[0]);
                        tilePreviewImages[1] = loadImage("tile_", tileNames[tileSetId][1], 115, ".png", 0, tilePreviewImages[1]);
                        setSoftKeys(softKeySelect, softKeyBack);
                        editorStep = 4;
                        return;
                    case keyDown:
                    case keyUp:
                    case KEY_NUM2:
                    case KEY_NUM8:
                        // Parsed as (menuIndex2 + 1) & 1, since + binds tighter than &, so the
                        // value flips 0 to 1 and 1 to 0.
                        menuIndex2 = menuIndex2 + 1 & 1;
                        return;
                    default:
                        break;
                }
                return;
            case 4:
                // Choosing the tile set; index 1 is skipped.
                switch (keyCode) {
                    case keyClear:
                    case softKeyRight:
                        menuIndex2 = 0;
                        editorStep--;
                        setSoftKeys(softKeySelect, softKeyBack);
                        break;
                    case softKeyLeft:
                    case keySelect:
                    case KEY_NUM5:
                        // autoTile turns the path cells into edge tiles before buildMapImage
                        // draws the preview into mapImage at previewCellSize pixels a cell.
                        autoTile();
                        buildMapImage(previewCellSize);
                        setSoftKeys(softKeyOk, softKeyBack);
                        editorStep = 5;
                        return;
                    case keyRight:
                    case KEY_NUM6:
                        // Wraps over ten sets and skips 1: 0 goes to 2, and 9 goes to 0.
                        tileSetId = (tileSetId + 1) % 10;
                        if (tileSetId == 1) {
                            tileSetId++;
                        }
                        // Both images are reloaded whenever the index changes.
                        tilePreviewImages[0] = loadImage("tile_", tileNames[tileSetId][0], 115, ".png", 0, tilePreviewImages[0]);
                        tilePreviewImages[1] = loadImage("tile_", tileNames[tileSetId][1], 115, ".png", 0, tilePreviewImages[1]);
                        return;
                    case keyLeft:
                    case KEY_NUM4:
                        // Adding 9 mod 10 steps back one without going negative: 0 goes to 9, and
                        // 2 goes to 1, then 0.
                        tileSetId = (tileSetId + 9) % 10;
                        if (tileSetId == 1) {
                            tileSetId--;
                        }
                        tilePreviewImages[0] = loadImage("tile_", tileNames[tileSetId][0], 115, ".png", 0, tilePreviewImages[0]);
                        tilePreviewImages[1] = loadImage("tile_", tileNames[tileSetId][1], 115, ".png", 0, tilePreviewImages[1]);
                        return;
                    default:
                        break;
                }
                return;
            case 5:
                switch (keyCode) {
                    case keyClear:
                    case softKeyRight:
                        // Back restores the board, returns to tile set 0 and reloads its images
                        // for state 4. mapImage is replaced by the releaseImage result only
                        // when it is present.
                        menuIndex2 = 0;
                        tileSetId = 0;
                        if (mapImage != null) {
                            mapImage = releaseImage(mapImage);
                        }
                        clearFloor();
                        editorStep--;
                        tilePreviewImages[0] = loadImage("tile_", tileNames[tileSetId][0], 115, ".png", 0, tilePreviewImages[0]);
                        tilePreviewImages[1] = loadImage("tile_", tileNames[tileSetId][1], 115, ".png", 0, tilePreviewImages[1]);
                        setSoftKeys(softKeySelect, softKeyBack);
                        break;
                    case softKeyLeft:
                    case keySelect:
                    case KEY_NUM5:
                        // The first slot is shown only when there is one; state 6 starts at index
                        // 0 either way.
                        if (userMapCount > 0) {
                            showSlot(0);
                        }
                        menuIndex2 = 0;
                        setSoftKeys(softKeySelect, softKeyBack);
                        editorStep = 6;
                        return;
                    default:
                        break;
                }
                return;
            case 6:
                // Browsing the saved slots.
                switch (keyCode) {
                    case keyClear:
                    case softKeyRight:
                        menuIndex2 = 0;
                        editorStep--;
                        setSoftKeys(softKeyOk, softKeyBack);
                        break;
                    case softKeyLeft:
                    case keySelect:
                    case KEY_NUM5:
                        // Select saves into the chosen slot; saveMap then sets state 8 (saved) or
                        // 7 (failed). The cursor moves back to the first entry.
                        saveMap(menuIndex2);
                        menuIndex2 = 0;
                        return;
                    case keyRight:
                    case KEY_NUM6:
                        // menuIndex2 can reach userMapCount, one past the last slot, where nothing
                        // is shown. Example: with userMapCount 3 the steps show 1 and 2, then go to 3
                        // without a display, then stop.
                        if (menuIndex2 < userMapCount) {
                            menuIndex2++;
                            if (menuIndex2 < userMapCount) {
                                showSlot(menuIndex2);
                                return;
                            }
                        }
                        break;
                    case keyLeft:
                    case KEY_NUM4:
                        // From 0, left wraps to 9 only when userMapCount is 10, and does not call
                        // showSlot; otherwise it stays at 0.
                        if (menuIndex2 == 0) {
                            if (userMapCount == 10) {
                                menuIndex2 = 9;
                                return;
                            }
                            break;
                        }
                        // Stepping back from userMapCount lands on the last slot and shows it.
                        menuIndex2--;
                        showSlot(menuIndex2);
                        return;
                    default:
                        break;
                }
                return;
            case 7:
            case 8:
                switch (keyCode) {
                    // Only select acts here. It resets the editor to state 0 and leaves with next
                    // mode 5; every other key is ignored.
                    case softKeyLeft:
                    case keySelect:
                    case KEY_NUM5:
                        editorStep = 0;
                        nextScreen = 5;
                        setMode(2, gameMode);
                        return;
                    default:
                        return;
                }
            case 10:
                // Drawing the path (12) through cells of value 1.
                switch (keyCode) {
                    case keyClear:
                    case softKeyRight:
                        // Back throws away the drawing and puts the cursor on (1,0), in the gate
                        // choice (state 0) as from state 1.
                        fillWalls();
                        cursorColumn = 1;
                        cursorRow = 0;
                        editorStep = 0;
                        setSoftKeys(softKeySelect, softKeyChallenge);
                        return;
                    case keySelect:
                    case KEY_NUM5:
                        // Fire moves on to state 11, the gate choice that clears the block to 0.
                        setSoftKeys(softKeyOk, softKeyBack);
                        editorStep = 11;
                        break;
                    case keyRight:
                    case KEY_NUM6:
                        if (cursorRow > 0 && cursorColumn < 17 && cursorRow < 18) {
                            // Unlike state 1, the crossing test checks only the single column
                            // ahead. Example: cursor (5,8) checks column 7, rows 7 to 10.
                            if (board[cursorColumn + 2][cursorRow - 1] == 12 && board[cursorColumn + 2][cursorRow] == 12 && board[cursorColumn + 2][cursorRow + 1] == 12
                                    && board[cursorColumn + 2][cursorRow + 2] == 12) {
                                cursorColumn++;
                                placeBlock();
                                return;
                            }
                            // The path advances only into two cells of value 1, and the column
                            // left behind gets 12.
                            if (board[cursorColumn + 2][cursorRow] == 1 && board[cursorColumn + 2][cursorRow + 1] == 1) {
                                board[cursorColumn][cursorRow] = 12;
                                board[cursorColumn][cursorRow + 1] = 12;
                                cursorColumn++;
                                return;
                            }
                            break;
                        }
                        // Reaching column 19 with four path cells beside the block finishes the
                        // path in state 2, the same as in state 1.
                        if (cursorRow > 0 && cursorColumn == 17 && cursorRow < 18 && board[cursorColumn + 2][cursorRow - 1] == 12 && board[cursorColumn + 2][cursorRow] == 12
                                && board[cursorColumn + 2][cursorRow + 1] == 12 && board[cursorColumn + 2][cursorRow + 2] == 12) {
                            cursorColumn++;
                            placeBlock();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editorStep = 2;
                            return;
                        }
                        break;
                    case keyLeft:
                    case KEY_NUM4:
                        if (cursorColumn > 1 && cursorRow > 0 && cursorRow < 18) {
                            // Single-column crossing test mirrored to the left; cursorColumn > 1 keeps
                            // column cursorColumn-1 at 1 or more.
                            if (board[cursorColumn - 1][cursorRow - 1] == 12 && board[cursorColumn - 1][cursorRow] == 12 && board[cursorColumn - 1][cursorRow + 1] == 12
                                    && board[cursorColumn - 1][cursorRow + 2] == 12) {
                                cursorColumn--;
                                placeBlock();
                                return;
                            }
                            if (board[cursorColumn - 1][cursorRow] == 1 && board[cursorColumn - 1][cursorRow + 1] == 1) {
                                board[cursorColumn + 1][cursorRow] = 12;
                                board[cursorColumn + 1][cursorRow + 1] = 12;
                                cursorColumn--;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn == 1 && cursorRow > 0 && cursorRow < 18 && board[cursorColumn - 1][cursorRow - 1] == 12 && board[cursorColumn - 1][cursorRow] == 12
                                && board[cursorColumn - 1][cursorRow + 1] == 12 && board[cursorColumn - 1][cursorRow + 2] == 12) {
                            cursorColumn--;
                            placeBlock();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editorStep = 2;
                            return;
                        }
                        break;
                    case keyDown:
                    case KEY_NUM8:
                        if (cursorColumn > 0 && ((cursorColumn < 18 ? 1 : 0) & (cursorRow < 17 ? 1 : 0)) != 0) {
                            // Single-row crossing test below the block, rows cursorRow+2 only.
                            if (board[cursorColumn - 1][cursorRow + 2] == 12 && board[cursorColumn][cursorRow + 2] == 12 && board[cursorColumn + 1][cursorRow + 2] == 12
                                    && board[cursorColumn + 2][cursorRow + 2] == 12) {
                                cursorRow++;
                                placeBlock();
                                return;
                            }
                            if (board[cursorColumn][cursorRow + 2] == 1 && board[cursorColumn + 1][cursorRow + 2] == 1) {
                                board[cursorColumn][cursorRow] = 12;
                                board[cursorColumn + 1][cursorRow] = 12;
                                cursorRow++;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn > 0 && ((cursorColumn < 18 ? 1 : 0) & (cursorRow == 17 ? 1 : 0)) != 0 && board[cursorColumn - 1][cursorRow + 2] == 12
                                && board[cursorColumn][cursorRow + 2] == 12 && board[cursorColumn + 1][cursorRow + 2] == 12 && board[cursorColumn + 2][cursorRow + 2] == 12) {
                            cursorRow++;
                            placeBlock();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editorStep = 2;
                            return;
                        }
                        break;
                    case keyUp:
                    case KEY_NUM2:
                        if (cursorColumn > 0 && cursorRow > 1 && cursorColumn < 18) {
                            // Single-row crossing test above the block, at row cursorRow-1.
                            if (board[cursorColumn - 1][cursorRow - 1] == 12 && board[cursorColumn][cursorRow - 1] == 12 && board[cursorColumn + 1][cursorRow - 1] == 12
                                    && board[cursorColumn + 2][cursorRow - 1] == 12) {
                                cursorRow--;
                                placeBlock();
                                return;
                            }
                            if (board[cursorColumn][cursorRow - 1] == 1 && board[cursorColumn + 1][cursorRow - 1] == 1) {
                                board[cursorColumn][cursorRow + 1] = 12;
                                board[cursorColumn + 1][cursorRow + 1] = 12;
                                cursorRow--;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn > 0 && cursorRow == 1 && cursorColumn < 18 && board[cursorColumn - 1][cursorRow - 1] == 12 && board[cursorColumn][cursorRow - 1] == 12
                                && board[cursorColumn + 1][cursorRow - 1] == 12 && board[cursorColumn + 2][cursorRow - 1] == 12) {
                            cursorRow--;
                            placeBlock();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editorStep = 2;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 11:
                switch (keyCode) {
                    case keyClear:
                    case softKeyRight:
                        fillWalls();
                        cursorColumn = 1;
                        cursorRow = 0;
                        editorStep = 0;
                        setSoftKeys(softKeySelect, softKeyChallenge);
                        break;
                    case softKeyLeft:
                    case keySelect:
                    case KEY_NUM5:
                        // Same gate placement as state 0, including clearing the block to 0, then
                        // drawing continues in state 1.
                        if (cursorRow == 0) {
                            originX = cursorColumn + 1;
                            originY = cursorRow - 1;
                            board[cursorColumn - 1][cursorRow] = 13;
                            board[cursorColumn + 2][cursorRow] = 13;
                        } else if (cursorRow == 18) {
                            originX = cursorColumn + 1;
                            originY = cursorRow + 3;
                            board[cursorColumn - 1][cursorRow + 1] = 13;
                            board[cursorColumn + 2][cursorRow + 1] = 13;
                        } else if (cursorColumn == 0) {
                            originX = cursorColumn - 1;
                            originY = cursorRow + 1;
                            board[cursorColumn][cursorRow - 1] = 13;
                            board[cursorColumn][cursorRow + 2] = 13;
                        } else if (cursorColumn == 18) {
                            originX = cursorColumn + 3;
                            originY = cursorRow + 1;
                            board[cursorColumn + 1][cursorRow - 1] = 13;
                            board[cursorColumn + 1][cursorRow + 2] = 13;
                        }
                        board[cursorColumn][cursorRow] = 0;
                        board[cursorColumn + 1][cursorRow] = 0;
                        board[cursorColumn][cursorRow + 1] = 0;
                        board[cursorColumn + 1][cursorRow + 1] = 0;
                        setSoftKeys(softKeyNone, softKeyBack);
                        editorStep = 1;
                        return;
                    case keyRight:
                    case KEY_NUM6:
                        if (cursorColumn == 0) {
                            if (cursorRow == 1) {
                                cursorRow = 0;
                                cursorColumn = 1;
                                return;
                            }
                            if (cursorRow == 17) {
                                cursorRow = 18;
                                cursorColumn = 1;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn == 17) {
                            if (cursorRow == 0) {
                                cursorRow = 1;
                                cursorColumn = 18;
                                return;
                            }
                            if (cursorRow == 18) {
                                cursorRow = 17;
                                cursorColumn = 18;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn > 0 && cursorColumn < 17) {
                            cursorColumn++;
                            return;
                        }
                        break;
                    case keyLeft:
                    case KEY_NUM4:
                        if (cursorColumn == 1) {
                            if (cursorRow == 0) {
                                cursorRow = 1;
                                cursorColumn = 0;
                                return;
                            }
                            if (cursorRow == 18) {
                                cursorRow = 17;
                                cursorColumn = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn == 18) {
                            if (cursorRow == 1) {
                                cursorRow = 0;
                                cursorColumn = 17;
                                return;
                            }
                            if (cursorRow == 17) {
                                cursorRow = 18;
                                cursorColumn = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn > 1 && cursorColumn < 18) {
                            cursorColumn--;
                            return;
                        }
                        break;
                    case keyDown:
                    case KEY_NUM8:
                        System.out.println(new StringBuffer().append("nCursorX::").append(cursorColumn).append("  nCursorY::")
                                .append(cursorRow).toString());
                        cursorRow++;
                        return;
                    case keyUp:
                    case KEY_NUM2:
                        if (cursorRow == 1) {
                            if (cursorColumn == 0) {
                                cursorColumn = 1;
                                cursorRow = 0;
                                return;
                            }
                            if (cursorColumn == 18) {
                                cursorColumn = 17;
                                cursorRow = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorRow == 18) {
                            if (cursorColumn == 1) {
                                cursorColumn = 0;
                                cursorRow = 17;
                                return;
                            }
                            if (cursorColumn == 17) {
                                cursorColumn = 18;
                                cursorRow = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorRow > 0 && cursorRow < 18) {
                            cursorRow--;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 12:
                switch (keyCode) {
                    case keyClear:
                    case softKeyRight:
                        fillWalls();
                        cursorColumn = 1;
                        cursorRow = 0;
                        editorStep = 0;
                        setSoftKeys(softKeySelect, softKeyChallenge);
                        break;
                    case softKeyLeft:
                    case keySelect:
                    case KEY_NUM5:
                        // Same gate placement as state 0, but the block is set to 1 below.
                        if (cursorRow == 0) {
                            originX = cursorColumn + 1;
                            originY = cursorRow - 1;
                            board[cursorColumn - 1][cursorRow] = 13;
                            board[cursorColumn + 2][cursorRow] = 13;
                        } else if (cursorRow == 18) {
                            originX = cursorColumn + 1;
                            originY = cursorRow + 3;
                            board[cursorColumn - 1][cursorRow + 1] = 13;
                            board[cursorColumn + 2][cursorRow + 1] = 13;
                        } else if (cursorColumn == 0) {
                            originX = cursorColumn - 1;
                            originY = cursorRow + 1;
                            board[cursorColumn][cursorRow - 1] = 13;
                            board[cursorColumn][cursorRow + 2] = 13;
                        } else if (cursorColumn == 18) {
                            originX = cursorColumn + 3;
                            originY = cursorRow + 1;
                            board[cursorColumn + 1][cursorRow - 1] = 13;
                            board[cursorColumn + 1][cursorRow + 2] = 13;
                        }
                        // The block is filled with 1 because state 10 extends the path only into
                        // cells of value 1.
                        board[cursorColumn][cursorRow] = 1;
                        board[cursorColumn + 1][cursorRow] = 1;
                        board[cursorColumn][cursorRow + 1] = 1;
                        board[cursorColumn + 1][cursorRow + 1] = 1;
                        setSoftKeys(softKeyNone, softKeyBack);
                        editorStep = 10;
                        return;
                    case keyRight:
                    case KEY_NUM6:
                        if (cursorColumn == 0) {
                            if (cursorRow == 1) {
                                cursorRow = 0;
                                cursorColumn = 1;
                                return;
                            }
                            if (cursorRow == 17) {
                                cursorRow = 18;
                                cursorColumn = 1;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn == 17) {
                            if (cursorRow == 0) {
                                cursorRow = 1;
                                cursorColumn = 18;
                                return;
                            }
                            if (cursorRow == 18) {
                                cursorRow = 17;
                                cursorColumn = 18;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn > 0 && cursorColumn < 17) {
                            cursorColumn++;
                            return;
                        }
                        break;
                    case keyLeft:
                    case KEY_NUM4:
                        if (cursorColumn == 1) {
                            if (cursorRow == 0) {
                                cursorRow = 1;
                                cursorColumn = 0;
                                return;
                            }
                            if (cursorRow == 18) {
                                cursorRow = 17;
                                cursorColumn = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn == 18) {
                            if (cursorRow == 1) {
                                cursorRow = 0;
                                cursorColumn = 17;
                                return;
                            }
                            if (cursorRow == 17) {
                                cursorRow = 18;
                                cursorColumn = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorColumn > 1 && cursorColumn < 18) {
                            cursorColumn--;
                            return;
                        }
                        break;
                    case keyDown:
                    case KEY_NUM8:
                        cursorRow++;
                        return;
                    case keyUp:
                    case KEY_NUM2:
                        if (cursorRow == 1) {
                            if (cursorColumn == 0) {
                                cursorColumn = 1;
                                cursorRow = 0;
                                return;
                            }
                            if (cursorColumn == 18) {
                                cursorColumn = 17;
                                cursorRow = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorRow == 18) {
                            if (cursorColumn == 1) {
                                cursorColumn = 0;
                                cursorRow = 17;
                                return;
                            }
                            if (cursorColumn == 17) {
                                cursorColumn = 18;
                                cursorRow = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorRow > 0 && cursorRow < 18) {
                            cursorRow--;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Shows saved slot `slot` in state 6, where paintMapEditor draws slotPreviewImage for an occupied
     * slot and "空闲" for a free one: the slot's stored map at 4 px a cell, its path opaque and the
     * rest clear, so that the tinted drawing shows the path's shape. board is not touched, because
     * the edited map is saved after browsing.
     */
    private void showSlot(int slot) {
        int[] pixels = new int[80 * 80];
        byte[] map = readMap(slot);
        if (map != null) {
            for (int i = 0; i < 20; i++) {
                for (int j = 0; j < 20; j++) {
                    int n = 24 + (i * 20 + j) * 4;
                    int colour = readInt(map[n], map[n + 1], map[n + 2], map[n + 3]) < 12 ? 0xffb59100 : 0;
                    for (int k = 0; k < 16; k++) {
                        pixels[(j * 4 + k / 4) * 80 + i * 4 + k % 4] = colour;
                    }
                }
            }
        }
        slotPreviewImage = Image.createRGBImage(pixels, 80, 80, true);
    }

	public void updateMapEditor() {
	}

	private void ignoreKeyRelease(int i) {
	}

	private void fillWalls() {
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 20; j++)
				board[i][j] = 12;

	}

	// Picks an edge or corner tile for every path cell from its eight neighbours
	// and records the cell's position.
	private void autoTile() {
		pathCellCount = 0;
		int neighbours[] = new int[8];
		// Only cells holding 0 or 1 are retiled, so a cell already given 2 to 11 keeps its tile on
		// a later call.
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 20; j++)
				if (board[i][j] == 0 || board[i][j] == 1) {
					// An off-board neighbour stays -1, which reads as open floor rather than wall.
					neighbours[0] = -1;
					neighbours[1] = -1;
					neighbours[2] = -1;
					neighbours[3] = -1;
					neighbours[4] = -1;
					neighbours[5] = -1;
					neighbours[6] = -1;
					neighbours[7] = -1;
					if (i > 0 && j > 0)
						neighbours[0] = board[i - 1][j - 1];
					if (j > 0)
						neighbours[1] = board[i][j - 1];
					if (i < 19 && j > 0)
						neighbours[2] = board[i + 1][j - 1];
					if (i > 0)
						neighbours[3] = board[i - 1][j];
					if (i < 19)
						neighbours[4] = board[i + 1][j];
					if (i > 0 && j < 19)
						neighbours[5] = board[i - 1][j + 1];
					if (j < 19)
						neighbours[6] = board[i][j + 1];
					if (i < 19 && j < 19)
						neighbours[7] = board[i + 1][j + 1];
					// Later tests overwrite earlier ones, so outer corners (8 to 11) beat inner
					// corners (4 to 7), which beat straight edges (0 to 3); values above 11 count
					// as wall.
					if (neighbours[3] > 11)
						board[i][j] = 0;
					if (neighbours[1] > 11)
						board[i][j] = 1;
					if (neighbours[4] > 11)
						board[i][j] = 2;
					if (neighbours[6] > 11)
						board[i][j] = 3;
					// Diagonal tiles are only chosen away from the border, where all eight
					// neighbours are real cells.
					if (i != 0 && i != 19 && j != 0 && j != 19) {
						if (neighbours[1] < 12 && neighbours[3] < 12 && neighbours[7] < 12 && neighbours[0] > 11)
							board[i][j] = 4;
						if (neighbours[1] < 12 && neighbours[4] < 12 && neighbours[5] < 12 && neighbours[2] > 11)
							board[i][j] = 5;
						if (neighbours[0] < 12 && neighbours[4] < 12 && neighbours[6] < 12 && neighbours[7] > 11)
							board[i][j] = 6;
						if (neighbours[2] < 12 && neighbours[3] < 12 && neighbours[6] < 12 && neighbours[5] > 11)
							board[i][j] = 7;
						if (neighbours[1] > 11 && neighbours[3] > 11 && neighbours[7] < 12)
							board[i][j] = 8;
						if (neighbours[1] > 11 && neighbours[4] > 11 && neighbours[5] < 12)
							board[i][j] = 9;
						if (neighbours[4] > 11 && neighbours[6] > 11 && neighbours[0] < 12)
							board[i][j] = 10;
						if (neighbours[3] > 11 && neighbours[6] > 11 && neighbours[2] < 12)
							board[i][j] = 11;
					}
					// Every retiled cell is recorded here, so pathCells needs up to 400 rows
					// for a 20 by 20 board.
					pathCells[pathCellCount][0] = i;
					pathCells[pathCellCount][1] = j;
					pathCellCount++;
				}

	}

	/**
	 * Everything except wall codes 12 and 13 goes back to plain floor 0, including unit markers.
	 */
	private void clearFloor() {
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 20; j++)
				if (board[i][j] != 12 && board[i][j] != 13) {
					board[i][j] = 0;
				}

	}

	public void paintMapEditor(Graphics graphics) {
		drawOverlay(graphics);
		drawOutlinedText(graphics, "マップ制作ツール", 0xffffff, 0x000000, (mapX + mapViewWidth) - 2, (mapY - 20) - 3, 40);
		setColor(graphics, 0);
		drawFrame(graphics, mapX, (mapY - 20) - 3, mapViewWidth - 1, 22, 6, 6);
		setColor(graphics, 0xb6b6b6);
		drawBorder(graphics, mapX, (mapY - 20) - 3, mapViewWidth - 1, 22, 6, 6);
		// Steps 10 to 12 have no label of their own: 10 draws a path like 1, and 11 and 12 place a
		// gate like 0.
		drawHighlightText(graphics, editorStepTitles[editorStep == 10 ? 1 : editorStep > 10 ? 0 : editorStep], 88, (mapY - 20) - 2, 1);
		setColor(graphics, 0);
		graphics.fillRect(mapX, mapY, mapViewWidth, mapViewHeight);
		switch (editorStep) {
		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 10: // '\n'
		case 11: // '\013'
		case 12: // '\f'
			for (int i = 0; i < 20; i++) {
				// The first board index maps to x and the second to y.
				for (int k = 0; k < 20; k++) {
					if (board[i][k] == 12 || board[i][k] == 13)
						setColor(graphics, 0x4b00);
					else if (board[i][k] == 0)
						setColor(graphics, 0xb59100);
					else if (board[i][k] == 1)
						setColor(graphics, 0x9100);
					graphics.fillRect(mapX + i * cellSize, mapY + k * cellSize, cellSize - 1, cellSize - 1);
				}

			}

			break;

		case 5: // '\005'
		case 6: // '\006'
		case 7: // '\007'
		case 8: // '\b'
			drawImageTinted(graphics, mapImage, mapX + offsetX, mapY + offsetY, 4);
			break;

		default:
			break;
		}
		switch (editorStep) {
		case 0: // '\0'
		case 1: // '\001'
		case 11: // '\013'
		case 12: // '\f'
			setColor(graphics, 0xffdb00);
			// The cursor box spans two by two cells; with cellSize 8 it is a 16 px square.
			graphics.drawRect(mapX + cursorColumn * cellSize, mapY + cursorRow * cellSize, cellSize << 1, cellSize << 1);
			break;

		case 10: // '\n'
			setColor(graphics, 0xdbff);
			graphics.drawRect(mapX + cursorColumn * cellSize, mapY + cursorRow * cellSize, cellSize << 1, cellSize << 1);
			break;

		case 2: // '\002'
			break;

		case 3: // '\003'
			drawPanel(graphics, 28, 87, 120, 45, 0x4b4b4b);
			if (menuIndex2 == 0)
				setColor(graphics, 0xffdb00);
			else
				setColor(graphics, 0xffffff);
			Text.drawAligned(graphics, "\u4FB5\u7565\u6B21\u65701\u6B21", 88, 96, 1);
			if (menuIndex2 == 1)
				setColor(graphics, 0xffdb00);
			else
				setColor(graphics, 0xffffff);
			Text.drawAligned(graphics, "\u53CD\u590D\u4FB5\u7565", 88, 111, 1);
			break;

		case 4: // '\004'
			drawPanel(graphics, 28, 92, 120, 35, 0x4b4b4b);
			drawImageTinted(graphics, tilePreviewImages[0], 48, 110, 6);
			drawImageAt(graphics, tilePreviewImages[1], 0, 0, cellSize, cellSize, 48 + cellSize, 110 - cellSize / 2);
			setColor(graphics, 0xffdb00);
			Text.drawAligned(graphics, stageNames[tileSetId], 50 + (cellSize << 1), 104, 4);
			Text.drawAligned(graphics, "<-", 32, 104, 4);
			Text.drawAligned(graphics, "->", 144, 104, 8);
			break;

		case 5: // '\005'
			break;

		case 6: // '\006'
			drawPanel(graphics, 28, 60, 120, 110, 0x4b4b4b);
			if (menuIndex2 < userMapCount)
				drawImageTinted(graphics, slotPreviewImage, 48, 68, 4);
			else {
				setColor(graphics, 0xffdb00);
				Text.drawAligned(graphics, "空闲", 88, 100, 1);
			}
			// Ten slots are drawn, filled for occupied slots (below userMapCount) and outlined in
			// yellow at menuIndex2; slot 9 starts at x = 129.
			for (int j = 0; j < 10; j++) {
				if (j < userMapCount)
					setColor(graphics, 0x9900);
				else
					setColor(graphics, 0);
				graphics.fillRect(39 + 10 * j, 155, 8, 8);
				if (j == menuIndex2)
					setColor(graphics, 0xffdb00);
				else
					setColor(graphics, 255);
				graphics.drawRect(39 + 10 * j, 155, 8, 8);
			}

			break;

		case 7: // '\007'
			setColor(graphics, 0xff0000);
			graphics.fillRect(0, 103, 176, 15);
			setColorRgb(graphics, 0, 0, 0);
			graphics.drawLine(0, 102, 176, 102);
			graphics.drawLine(0, 118, 176, 118);
			Text.drawAligned(graphics, "空间容量不足。", 88, 105, 1);
			break;

		default:
			break;
		}
	}

	public void handleStoryKey(int softKey) {
		switch (softKey) {
		case keyClear:
		case softKeyRight:
			animFrame = bulletCount = towerCount = waveEnemyCount = enemiesLeft = mapGroup = mapIndex = 0;
			setSoftKeys(softKeyOk, softKeyNone);
			nextScreen = 15;
			setMode(2, gameMode);
			break;

		default:
			break;
		}
	}

	public void updateStory() {
		// A new unit appears every fourth frame until 60 exist, so spawnPoints and units need at
		// least 60 entries.
		if (animFrame % 4 == 0 && towerCount < 60) {
			imageIndex = randomInt(0, 7);
			addTower(towerCount, imageIndex, spawnPoints[towerCount][0], spawnPoints[towerCount][1], towerStats[imageIndex][3], towerStats[imageIndex][7], towerStats[imageIndex][11], towerStats[imageIndex][18], towerStats[imageIndex][19],
					towerStats[imageIndex][23], towerStats[imageIndex][24], towerImages[imageIndex].getWidth(), towerImages[imageIndex].getHeight());
			units[towerCount].level = 1;
			// Unit markers are 51 + index, from 51 to 110, which keeps them apart from the tile
			// codes 0 to 13.
			board[spawnPoints[towerCount][2]][spawnPoints[towerCount][3]] = 51 + towerCount;
			towerCount++;
		}
		updateEnemies();
		updateCellEffects();
		updateBullets();
		// An index overrun inside updateTowers is dropped, so the rest of the frame still runs.
		try {
			updateTowers();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		if (meteorShowerActive)
			updateMeteors();
		if (animFrame == 100)
			startMeteorShower();
		// At frame 410 this screen resets its counters and leaves for screen 15, the same as the
		// soft-key exit.
		if (animFrame == 410) {
			bulletCount = towerCount = waveEnemyCount = enemiesLeft = mapGroup = mapIndex = animFrame = 0;
			setSoftKeys(softKeyOk, softKeyNone);
			nextScreen = 15;
			setMode(2, gameMode);
		}
	}

	public void paintStory(Graphics graphics) {
		fillBackground(graphics, 0);
		// The map layer is drawn 10 px lower; the shift is undone before the top bar, so both
		// translate calls must stay paired.
		graphics.translate(0, 10);
		drawMap(graphics);
		drawEnemies(graphics);
		drawProjectiles(graphics);
		if (meteorShowerActive)
			drawMeteors(graphics);
		graphics.translate(0, -10);
		drawTopBar(graphics);
		// The first four frames of each window grow a black bar to 1, 14, 31, then 45 px tall, and
		// the last four shrink it in reverse order, keyed on animFrame % 10.
		if (animFrame > 29 && animFrame < 34 || animFrame > 55 && animFrame < 60 || animFrame > 79 && animFrame < 84 || animFrame > 105 && animFrame < 110 || animFrame > 129 && animFrame < 134 || animFrame > 155 && animFrame < 160
				|| animFrame > 199 && animFrame < 204 || animFrame > 225 && animFrame < 230 || animFrame > 269 && animFrame < 274 || animFrame > 295 && animFrame < 300 || animFrame > 339 && animFrame < 344
				|| animFrame > 365 && animFrame < 370)
			switch (animFrame % 10) {
			case 0: // '\0'
			case 9: // '\t'
				setColor(graphics, 0);
				graphics.fillRect(mapX, 110, mapViewWidth, 1);
				break;

			case 1: // '\001'
			case 8: // '\b'
				setColor(graphics, 0);
				graphics.fillRect(mapX, 103, mapViewWidth, 14);
				break;

			case 2: // '\002'
			case 7: // '\007'
				setColor(graphics, 0);
				graphics.fillRect(mapX, 94, mapViewWidth, 31);
				break;

			case 3: // '\003'
			case 6: // '\006'
				setColor(graphics, 0);
				graphics.fillRect(mapX, 91, mapViewWidth, 45);
				break;

			default:
				break;
			}
		if (animFrame > 33 && animFrame < 67) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, mapViewWidth, 75);
			// Caption windows last 33 frames, so the argument runs 0 to 32 and never wraps at 43;
			// text brightens to white at offset 21, then dims to about half grey before the window
			// ends.
			setColor(graphics, fadeColor((animFrame - 34) % 43, 43));
			Text.drawAligned(graphics, "上次入侵，人类顺", 88, 97, 1);
			Text.drawAligned(graphics, "利击退魔怪的进攻", 88, 119, 1);
			Text.drawAligned(graphics, "王国归于和平", 88, 141, 1);
		}
		if (animFrame > 83 && animFrame < 117) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, mapViewWidth, 50);
			setColor(graphics, fadeColor((animFrame - 84) % 43, 43));
			Text.drawAligned(graphics, "然而...", 88, 103, 1);
		}
		if (animFrame > 133 && animFrame < 167) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, mapViewWidth, 75);
			setColor(graphics, fadeColor((animFrame - 134) % 43, 43));
			Text.drawAligned(graphics, "人们的和平生活只", 88, 97, 1);
			Text.drawAligned(graphics, "过了不足5年时间", 88, 119, 1);
			Text.drawAligned(graphics, "魔怪再次展开侵略", 88, 141, 1);
		}
		if (animFrame > 203 && animFrame < 237) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, mapViewWidth, 50);
			setColor(graphics, fadeColor((animFrame - 204) % 43, 43));
			Text.drawAligned(graphics, "这次魔界为控制魔", 88, 97, 1);
			Text.drawAligned(graphics, "王们出动了大魔王", 88, 119, 1);
		}
		if (animFrame > 273 && animFrame < 307) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, mapViewWidth, 50);
			setColor(graphics, fadeColor((animFrame - 274) % 43, 43));
			Text.drawAligned(graphics, "人类世界将凭借着", 88, 97, 1);
			Text.drawAligned(graphics, "魔法塔的超级武力", 88, 119, 1);
		}
		if (animFrame > 343 && animFrame < 377) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, mapViewWidth, 75);
			setColor(graphics, fadeColor((animFrame - 344) % 43, 43));
			Text.drawAligned(graphics, "反抗来自魔界的入", 88, 97, 1);
			Text.drawAligned(graphics, "侵，人类的命运到", 88, 119, 1);
			Text.drawAligned(graphics, "底会如何呢？", 88, 141, 1);
		}
		clipRect(graphics, 0, 0, 176, 220);
		// During the first 10 frames, black edges close in from both sides; the left one starts 88
		// px wide (half the screen) and narrows by about 9 px per frame.
		if (animFrame < 10) {
			setColor(graphics, 0);
			graphics.fillRect(0, 0, ((10 - animFrame) * 88) / 10, 220);
			graphics.fillRect(176 - ((10 - animFrame) * 88) / 10, 0, (10 - animFrame) * 88, 220);
		}
	}

	// Grey level that rises during the first half of the period and falls during the second.
	private int fadeColor(int step, int period) {
		// Example with period = 43: step = 10 gives level 118 (0x767676), step = 21 hits step * 2 == period - 1 and
		// returns pure white, and step = 32 falls back to 130; levels stay below 256, so the mask
		// never clips.
		if (step << 1 == period - 1)
			return 0xffffff;
		if (step > period / 2)
			return (((period - step) * 510 / period & 0xff) << 16) + (((period - step) * 510 / period & 0xff) << 8) + ((period - step) * 510 / period & 0xff);
		else
			return ((step * 510 / period & 0xff) << 16) + ((step * 510 / period & 0xff) << 8) + (step * 510 / period & 0xff);
	}

	private void spawnEnemies() {
		// Enemy k is placed about 32k to 36k px behind the origin, opposite to entryDirection's
		// direction (0 up, 1 left, 2 down, 3 right); for example, k = 10 gives 320 to 360 px.
		waveEnemyCount = enemiesLeft = 50;
		int x = 0;
		int y = 0;
		for (int k = 0; k < waveEnemyCount; k++) {
			int jitterX = randomInt(-4, 4);
			int jitterY = randomInt(-4, 4);
			switch (entryDirection) {
			case 0: // '\0'
				x = originX;
				y = originY - (k * randomInt(32, 36));
				break;

			case 1: // '\001'
				x = originX - (k * randomInt(32, 36));
				y = originY;
				break;

			case 2: // '\002'
				x = originX;
				y = originY + (k * randomInt(32, 36));
				break;

			case 3: // '\003'
				x = originX + (k * randomInt(32, 36));
				y = originY;
				break;
			}
			// Only screens 14 and 17 set enemy stats here; on any other screen the enemies keep
			// their old values.
			switch (nextScreen) {
			case 14: // '\016'
				initEnemy(k, maxEnergy, 6, 8, x, y, jitterX, jitterY, entryDirection, maxGold, 0, 0, 0, 0);
				break;

			case 17: // '\021'
				initEnemy(k, waveLimit, 4, 8, x, y, jitterX, jitterY, entryDirection, maxWave, 0, 0, 0, 0);
				break;
			}
		}

	}

	/**
	 * The state, pendingDamage and slowTimer values are always reset to 0, whatever is passed in.
	 */
	private void initEnemy(int index, int minX, int speed, int radius, int x, int y, int jitterX, int jitterY, int direction, int hp, int flying, int resistType, int forkChoice, int resistPercent) {
		enemies[index].minX = minX;
		enemies[index].speed = speed;
		enemies[index].radius = radius;
		enemies[index].x = x;
		enemies[index].y = y;
		enemies[index].jitterX = jitterX;
		enemies[index].jitterY = jitterY;
		enemies[index].direction = direction;
		enemies[index].hp = hp;
		enemies[index].flying = flying;
		enemies[index].resistType = resistType;
		enemies[index].state = 0;
		enemies[index].pendingDamage = 0;
		enemies[index].slowTimer = 0;
		enemies[index].forkChoice = forkChoice;
		enemies[index].resistPercent = resistPercent;
	}

	public void handleVictoryKey(int key) {
		switch (key) {
		case keyClear:
		case softKeyRight:
			bulletCount = towerCount = waveEnemyCount = enemiesLeft = mapGroup = mapIndex = 0;
			nextScreen = 5;
			setMode(2, gameMode);
			break;

		default:
			break;
		}
	}

	public void checkEndingTrigger() {
		// The test uses equality, so it fires only if animFrame lands on exactly 700.
		if (animFrame == 700) {
			bulletCount = towerCount = waveEnemyCount = enemiesLeft = mapGroup = mapIndex = 0;
			nextScreen = 5;
			setMode(2, gameMode);
		}
	}

	public void paintVictory(Graphics graphics) {
		if (animFrame > 0) {
			fillBackground(graphics, 0);
			clipRect(graphics, mapX, mapY, mapViewWidth, mapViewHeight);
			drawHighlightText(graphics, "恭喜您，您已经通关", 88, 95, 1);
		}
	}

	public void handleChapterTitleKey(int key) {
		switch (key) {
		case softKeyLeft:
		case keySelect:
		case KEY_NUM5:
			if (chapter == 11) {
				nextScreen = 5;
				setMode(2, gameMode);
				return;
			}
			// The two branches differ only in resumeSave, which is 1 only when storySaved is
			// positive.
			if (storySaved > 0) {
				gameType = 0;
				mapGroup = 0;
				// Chapters are numbered from 1, so mapIndex becomes a 0-based chapter index.
				mapIndex = chapter - 1;
				resumeSave = 1;
				nextScreen = 16;
				setMode(2, 0);
				return;
			} else {
				gameType = 0;
				mapGroup = 0;
				mapIndex = chapter - 1;
				resumeSave = 0;
				nextScreen = 16;
				setMode(2, 0);
				return;
			}
		}
	}

	public void updateChapterTitle() {
	}

	public void paintChapterTitle(Graphics graphics) {
		fillBackground(graphics, 0);
		if (chapter == 11) {
			setColor(graphics, 0xffffff);
			Text.drawAligned(graphics, "情景模式通关！", 88, 80, 1);
			setColor(graphics, 0xffdb00);
			Text.drawAligned(graphics, "您获的了塔防君王", 88, 95, 1);
			Text.drawAligned(graphics, "的称号。", 88, 110, 1);
			setColor(graphics, 0x999999);
			return;
		}
		// The header widens over three frames to 24, 80, then 120 px, staying centred on x = 88.
		switch (animFrame) {
		case 0: // '\0'
			drawHeader(graphics, 76, 91, 24);
			break;

		case 1: // '\001'
			drawHeader(graphics, 48, 91, 80);
			break;

		default:
			drawHeader(graphics, 28, 91, 120);
			break;
		}
		// The chapter number appears after frame 2 and the title after frame 4.
		if (animFrame > 2) {
			setColor(graphics, 0xffffff);
			Text.drawAligned(graphics, (new StringBuffer()).append(chapter).append(" \u7AE0").toString(), 88, 95, 1);
		}
		if (animFrame > 4) {
			setColor(graphics, 0xffde00);
			Text.drawAligned(graphics, chapterTitles[chapter - 1], 88, 120, 1);
		}
	}

	public void handleHelpKey(int key) {
		switch (key) {
		case keyClear:
		case softKeyRight:
			helpLine = 0;
			nextScreen = previousMode;
			setMode(2, gameMode);
			break;

		// Page flipping wraps around all eight pages, and each flip returns the line cursor to the
		// top.
		case keyRight:
			if (helpPage < 7) {
				helpPage++;
				helpLine = 0;
			} else {
				helpPage = 0;
				helpLine = 0;
			}
			break;

		case keyLeft:
			if (helpPage > 0) {
				helpPage--;
				helpLine = 0;
			} else {
				helpPage = 7;
				helpLine = 0;
			}
			break;

		// Scrolling stops at the last and first lines instead of wrapping, because the guards
		// block the modulo from ever wrapping; the page's count must be above zero.
		case keyDown:
			if (helpLine < pageCounts[helpPage] - 1)
				helpLine = (helpLine + 1) % pageCounts[helpPage];
			break;

		case keyUp:
			if (helpLine > 0)
				helpLine = (helpLine + pageCounts[helpPage] - 1) % pageCounts[helpPage];
			break;
		}
	}

	public void updateHelp() {
	}

	public void paintHelp(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);
		drawOutlinedText(graphics, (new StringBuffer()).append("(").append(helpPage + 1).append("/").append(8).append(")").toString(), 0xffffff, 0x000000, 49, -2, 40);
		if (helpPage > 0)
			drawOutlinedText(graphics, "←", 0xffffff, 0x000000, 14, -14, 4);
		if (helpPage < 7)
			drawOutlinedText(graphics, "→", 0xffffff, 0x000000, 59, -14, 8);
		graphics.translate(0, -40);
		for (int i = 0; i < helpTexts[helpPage].length; i++) {
			graphics.setColor(0xffffff);
			// The anchor 17 is Graphics.HCENTER | Graphics.TOP.
			graphics.drawString(helpTexts[helpPage][i], 88, 50 + (i + 1) * 20, 17);
		}

		graphics.translate(0, 40);
	}

	/**
	 * Draws lineCount lines starting at index k, one font height plus 1 apart, but only while y
	 * lies between i and j minus one line height. Lines beginning with "<" are centred in yellow,
	 * and the others use x l and anchor j1.
	 */
	public void paintTextLines(Graphics graphics, int i, int j, String as[], int k, int l, int i1, int j1) {
		int k1 = Text.getFontHeight() + 1;
		for (int l1 = k; l1 < k + lineCount; l1++) {
			if (i <= i1 && i1 <= j - k1 && l1 < pageLengths[helpPage] && as[l1].length() > 0)
				if (as[l1].substring(0, 1).equals("<"))
					drawOutlinedText(graphics, as[l1], 0, 0xffdb00, 88, i1, 1);
				else
					drawOutlinedText(graphics, as[l1], 0xa0a0a0, 0, l, i1, j1);
			// y advances even for a skipped line, so the spacing of the lines after it holds.
			i1 += k1;
		}

	}

	public void handleCompanyInfoKey(int key) {
		switch (key) {
		case keyClear:
		case softKeyRight:
			aboutImage = releaseImage(aboutImage);
			nextScreen = previousMode;
			setMode(2, gameMode);
			break;

		case softKeyLeft:
			return;
		}
	}

	public void updateCompanyInfo() {
	}




    public void drawCompanyInfo(Graphics g)
    {
        g.setColor(0);
        // This covers the whole 176 by 220 screen so no previous frame shows through.
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xffffff);
        g.drawString("\u516c\u53f8\u540d\u79f0\uff1a", 88, 70,
                     Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("\u793a\u4f8b\u6e38\u620f\u516c\u53f8", 88, 90,
                     Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("\u7535\u8bdd\uff1a", 88, 110,
                     Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("010-55550100", 88, 130,
                     Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("\u90ae\u7bb1\uff1a", 88, 150,
                     Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("contact@mail.example", 88, 170,
                     Graphics.HCENTER | Graphics.BOTTOM);
    }

    // Key codes: -6 and -7 are the soft keys, -5 is fire, -8 is clear.
    public void handleScoreSendKey(int key)
    {
        switch (key)
        {
        case keyClear:
        case softKeyRight:
            nextScreen = 8;
            setMode(2, gameMode);
            break;

        case softKeyLeft:
            // Setting orderState to 1 before the worker starts makes a later returnToMenuOrExit go
            // back to screen 5 instead of ending the MIDlet.
            orderState = 1;
            gameThread2 = null;
            gameThread2 = new PostWorker(this, this);
            gameThread2.start();
            loadProgress = 2;
            nextScreen = 25;
            setMode(2, gameMode);
            break;

        default:
            break;
        }
    }

    public void handleNoticeKey(int key)
    {
        switch (key)
        {
        case keyClear:
        case softKeyLeft:
        case keySelect:
            restartScreen();
            break;

        default:
            break;
        }
    }

    public void returnToMenuOrExit()
    {
        // When orderState is 0, leaving ends the application; any other value goes back to screen
        // 5.
        if (orderState == 0)
        {
            ((MIDlet) midlet).notifyDestroyed();
            return;
        } else
        {
            nextScreen = 5;
            setMode(2, gameMode);
            return;
        }
    }

    public void handleErrorKey(int key)
    {
        switch (key)
        {
        case keyClear:
        case softKeyLeft:
        case keySelect:
            returnToMenuOrExit();
            return;

        default:
            return;
        }
    }

    public void handleConfirmText(int i)
    {
        switch (i)
        {
        case -8:
        case -7:
            returnToMenuOrExit();
            break;

        case -6:
            openPlatformLink(exitUrl);
            break;

        default:
            break;
        }
    }

    public void handleGameStartKey(int i)
    {
        switch (i)
        {
        case -8:
        case -7:
            returnToMenuOrExit();
            break;

        case -6:
            // connecting and exitFlag are raised only on the first order, while orderState is
            // still 0.
            if (orderState == 0)
            {
                connecting = true;
                orderState = 0;
                exitFlag = true;
            }
            // This only replaces the reference; nothing here stops a worker that is still running.
            gameThread2 = null;
            gameThread2 = new PostWorker(this, this);
            gameThread2.start();
            nextScreen = 25;
            setMode(2, gameMode);
            break;

        default:
            break;
        }
    }

    public void handleCancelKey(int i)
    {
        switch (i)
        {
        case -8:
        case -7:
            nextScreen = 5;
            setMode(2, gameMode);
            break;

        case -6:
            // The left soft key is ignored on this screen.
            return;

        default:
            break;
        }
    }

    public void handleHighScoreKey(int key)
    {
        switch (key)
        {
        case keyClear:
        case softKeyRight:
            nextScreen = 5;
            setMode(2, gameMode);
            break;

        default:
            break;
        }
    }

    public void handleScoreScreenKey(int key)
    {
        switch (key)
        {
        case keyClear:
        case softKeyRight:
            nextScreen = 5;
            setMode(2, gameMode);
            break;

        case softKeyLeft:
            return;

        default:
            break;
        }
    }

    public void updateHighScore() {}

    public void drawNotice(Graphics g)
    {
        fillBackground(g, 0x910000);
        drawTitleBar(g, 0, 0, 176, "Notice");
        for (int i = 0; i < lines.length; i++)
        {
            // x = 88 is the centre of the 176-pixel width, and lines start at y = 70 with 20
            // pixels between them.
            drawOutlinedText(g, lines[i], 0xffffff, 0, 88, 70 + 20 * i, 1);
        }
    }

    public void drawError(Graphics g)
    {
        fillBackground(g, 0x910000);
        drawTitleBar(g, 0, 0, 176, "Error");
        for (int i = 0; i < lines.length; i++)
        {
            drawOutlinedText(g, lines[i], 0xffffff, 0, 88, 70 + 20 * i, 1);
            // Each error line is also printed to the console.
            System.out.println((new StringBuffer("error==")).append(lines[i]).toString());
        }
    }

    public void drawPurchasePrompt(Graphics g)
    {
        fillBackground(g, 0x910000);
        drawTitleBar(g, 0, 0, 176, "\u5b8c\u5168\u7248\u8cfc\u5165");
        for (int i = 0; i < lines.length; i++)
        {
            drawOutlinedText(g, lines[i], 0xffffff, 0, 88, 30 + 20 * i, 1);
        }
    }

    public int setMessageLines(String texts[])
    {
        // Only the trimmed copies are kept. The count returned is the input length, so an empty
        // array leaves lines empty and returns 0.
        lines = new String[texts.length];
        for (int i = 0; i < lines.length; i++)
        {
            lines[i] = texts[i].trim();
        }

        return texts.length;
    }

    // Splits the text into lines no wider than 166 pixels.
    public int wrapTextWide(String s)
    {
        // The text must wrap to at most 10 pieces, because pieces holds only ten entries. Text that
        // trims to empty skips the loop and yields zero lines.
        String pieces[] = new String[10];
        String text = s.trim();
        int count = 0;
        int start = 0;
        // end runs from 1 to the full length so that the final piece is emitted at end == length even
        // when it is short. For "abc", end takes 1, 2 and 3, and the last pass stores the whole
        // remainder.
        for (int end = 1; end < text.length() + 1; end++)
        {
            if (smallFont.stringWidth(text.substring(start, end)) > 166 || end == text.length())
            {
                pieces[count] = text.substring(start, end);
                count++;
                start = end;
            }
        }
        lines = new String[count];
        for (int l = 0; l < count; l++)
        {
            lines[l] = pieces[l];
        }

        return count;
    }

    // Splits the text into lines no wider than 156 pixels.
    public int wrapTextNarrow(byte bytes[])
    {
        // This holds at most 5 pieces, so the text must be short enough to wrap to five or fewer.
        String pieces[] = new String[5];
        // The bytes are decoded with the platform default charset before trimming.
        String text = (new String(bytes)).trim();
        int count = 0;
        int start = 0;
        for (int end = 1; end < text.length() + 1; end++)
        {
            if (smallFont.stringWidth(text.substring(start, end)) > 156 || end == text.length())
            {
                pieces[count] = text.substring(start, end);
                count++;
                start = end;
            }
        }
        lines = new String[count];
        for (int l = 0; l < count; l++)
        {
            lines[l] = pieces[l];
        }

        return count;
    }

    public void drawHighScore(Graphics g)
    {
        fillBackground(g, 0);
        drawOutlinedText(g, "\u6700\u9ad8\u5f97\u5206", 0xffffff, 0, 88, 30, 1);
        drawOutlinedText(g, (new StringBuffer(String.valueOf(getClassicScore()))).append(" \u70b9").toString(),
                         0xffdb00, 0, 88, 70, 1);
        drawOutlinedText(g, "\u6311\u6218\u6a21\u5f0f\u5f97\u5206\u8bb0\u5f55", 0xffffff, 0, 88, 100, 1);
        drawOutlinedText(g, (new StringBuffer(String.valueOf(getChallengeScore()))).append(" \u70b9").toString(),
                         0xffdb00, 0, 88, 130, 1);
    }

    public void drawScoreScreen(Graphics g)
    {
        fillBackground(g, 0);
        drawTitleBar(g, 0, 0, 176, "\u30b9\u30b3\u30a2");
        drawOutlinedText(g, "\u6700\u9ad8\u30b9\u30b3\u30a2", 0xffffff, 0, 88, 30, 1);
        drawOutlinedText(g, (new StringBuffer(String.valueOf(getClassicScore()))).append(" \u70b9").toString(),
                         0xffdb00, 0, 88, 70, 1);
        drawOutlinedText(g, "??????????\u30b9\u30b3\u30a2", 0xffffff, 0, 88, 100, 1);
        drawOutlinedText(g, (new StringBuffer(String.valueOf(getChallengeScore()))).append(" \u70b9").toString(),
                         0xffdb00, 0, 88, 130, 1);
    }

    private int getClassicScore()
    {
        // Slots 0 to 9 add up to the classic total and slot 10 holds the challenge score, so
        // scores needs at least 11 entries.
        return scores[0] + scores[1] + scores[2] + scores[3] + scores[4] + scores[5] + scores[6] + scores[7] + scores[8] + scores[9];
    }

    private int getChallengeScore()
    {
        return scores[10];
    }

    // Random number between min and max, both inclusive.
    public int randomInt(int min, int max)
    {
        // The caller must pass max >= min. For randomInt(1, 6), the span is 6, the remainder is
        // 0..5, and the result is 1..6.
        return Math.abs(random.nextInt() % (max - min + 1)) + min;
    }


    /**
     * Game screen that draws to a back buffer and turns key presses into state changes. gameMode picks
     * the phase: 1 and 2 are the map (only 2 allows blessings), 3 is the stage result and 4 is the
     * defeat screen. dialogState 7 is the main menu and 8 is the tower menu. Board cells hold 12 for
     * an empty buildable spot and 51 + index for a built tower.
     */

	String menuText;

	/**
	 * Handles one key press. Key codes 35, 42 and 48 to 56 are the MIDP codes for '#', '*' and '0'
	 * to '8'. The negative codes are handled here as direction, fire and soft keys. Every path
	 * returns after at most one state change, so a single press never runs two menu actions.
	 */
	public void handleBattleKey(int key) {
		this.cursorX = 0;
		switch (key) {
		// The '0' key and -8 are taken before any mode switch. They close an open message first,
		// then any open menu or build choice, and then return. Later cases for these keys
		// therefore only ever see the other key codes.
		case keyClear:
		case KEY_NUM0:
			if (!this.messageShown) {
				if (dialogState == 7) {
					dialogState = 0;
					if (this.gameMode == 1) {
						setSoftKeys(softKeyMenu, softKeyStart);
					} else {
						setSoftKeys(softKeyMenu, softKeyNone);
					}

					menuIndex2 = 0;
				} else if (dialogState == 8) {
					dialogState = 0;

					if (this.gameMode == 1)
						setSoftKeys(softKeyMenu, softKeyStart);
					else
						setSoftKeys(softKeyMenu, softKeyNone);

					menuIndex2 = 0;

					this.activeIndex = 0;
				} else if (this.buildChoice > 0) {
					this.buildChoice = 0;

					if (this.gameMode == 1)
						setSoftKeys(softKeyMenu, softKeyStart);
					else
						setSoftKeys(softKeyMenu, softKeyNone);
				}
			} else {
				this.messageShown = false;
			}
			this.confirmOpen = false;
			return;
		}

		switch (this.gameMode) {
		case 1:
		case 2:
			// While the end countdown runs, all map input is ignored. Soft key -6 on map mode 1
			// starts that countdown.
			if (this.waveStartTimer > 0) {
				return;
			}

			// tutorial banners are stepped through with the soft and fire keys
			if (this.tutorialPage > 0) {
				switch (key) {
				case softKeyLeft:
				case keySelect:
					switch (this.tutorialPage) {
					case 1:
						this.tutorialPage = 2;
						break;
					case 2:
						this.tutorialPage = 12;
						break;
					case 3:
						this.tutorialPage = 0;

						dialogState = 7;
						setSoftKeys(softKeyOk, softKeyBack);
						break;
					case 4:
						this.tutorialPage = 0;

						dialogState = 7;
						setSoftKeys(softKeyOk, softKeyBack);
						break;
					case 5:
						this.tutorialPage = 0;

						dialogState = 7;
						setSoftKeys(softKeyOk, softKeyBack);
						break;
					case 6:
						this.tutorialPage = 7;
						break;
					case 7:
						this.tutorialPage = 0;

						dialogState = 7;
						setSoftKeys(softKeyOk, softKeyBack);
						break;
					case 8:
						this.tutorialPage = 15;
						break;
					case 9:
						this.tutorialPage = 18;
						break;
					case 10:
						this.tutorialPage = 0;

						dialogState = 7;
						setSoftKeys(softKeyOk, softKeyBack);
						break;
					case 11:
						this.tutorialPage = 0;

						dialogState = 7;
						setSoftKeys(softKeyOk, softKeyBack);
						break;
					case 12:
						this.tutorialPage += 1;
						break;
					case 13:
						this.tutorialPage += 1;
						break;
					case 14:
						this.tutorialPage = 0;

						dialogState = 7;
						setSoftKeys(softKeyOk, softKeyBack);
						break;
					case 15:
						this.tutorialPage += 1;
						break;
					case 16:
						this.tutorialPage += 1;
						break;
					case 17:
						this.tutorialPage = 0;

						dialogState = 7;
						setSoftKeys(softKeyOk, softKeyBack);
						break;
					case 18:
						this.tutorialPage += 1;
						break;
					case 19:
						this.tutorialPage = 0;

						dialogState = 7;
						setSoftKeys(softKeyOk, softKeyBack);
						break;
					default:
						break;
					}
					break;
				}
				return;
			}

			if (this.messageShown) {
				this.messageShown = false;
				return;
			}

			if (this.waveResultShown) {
				switch (key) {
				case keyClear:
				case softKeyLeft:
				case keySelect:
					this.waveResultShown = false;

					this.killCount = 0;
					this.escapedCount = 0;

					// Stages are 1-based. mapIndex 10 keeps its own stage counter, so every stage
					// lookup must choose the counter the same way.
					int stage = this.mapIndex == 10 ? this.challengeStageIndex : this.stageIndex;
					if (stage == this.stageTotal) {
						this.buildChoice = 0;
						this.messageShown = false;
						this.confirmOpen = false;
						menuIndex2 = 0;
						dialogState = 0;
						switch (this.gameType) {
						case 0:
							if (this.mapIndex != 10) {
								// scores[chapter - 1] holds the best result for chapters 1 to 10.
								// It is only raised, never lowered.
								if (this.scores[(this.chapter - 1)] < this.runScore) {
									this.scores[(this.chapter - 1)] = this.runScore;
								}
								this.chapter += 1;
								this.stageCount += 1;
								this.storySaved = 0;
							}
							// The save happens after the chapter advances, so a reload starts at
							// the unlocked chapter.
							saveSettings();

							this.animFrame = 0;
							setMode(16, 3);

							setSoftKeys(softKeyOk, softKeyNone);
							return;
						case 1:
							// The slot is mapGroup * 10 + mapIndex. For example, page 1, mapIndex 3
							// writes scores[13]. Pages 2 and above keep no record.
							if ((this.mapGroup < 2) && (this.scores[(this.mapGroup * 10 + this.mapIndex)] < this.runScore)) {
								this.scores[(this.mapGroup * 10 + this.mapIndex)] = this.runScore;
							}
							this.mapGameSaved = 0;
							saveSettings();

							this.animFrame = 0;
							setMode(16, 3);

							setSoftKeys(softKeyOk, softKeyNone);
							return;
						}
						return;
					}
					if (this.mapIndex != 10) {
						this.stageIndex += 1;
						// currentIndex is read from the row of the stage just entered, so
						// stageIndex must be incremented first.
						this.currentIndex = (this.stageTable[(this.stageIndex - 1)][0] - 2);
					} else {
						this.challengeStageIndex += 1;
						this.currentIndex = (this.stageTable[(this.challengeStageIndex - 1)][0] - 2);
					}
					updateEnemyInfo();
					if (this.mapIndex != 10) {
						if ((this.gameType == 0) && (this.chapter == 1) && (this.stageIndex == 6)) {
							this.tutorialPage = 3;
						}
						if ((this.gameType == 0) && (this.chapter == 1) && (this.stageIndex == 8)) {
							this.tutorialPage = 4;
						}
						if ((this.gameType == 0) && (this.chapter == 2) && (this.stageIndex == 10)) {
							this.tutorialPage = 6;
						}
						// On chapter 3 this banner shows only before any research has been bought,
						// and only when the first research is affordable.
						if ((this.gameType == 0) && (this.chapter == 3) && (this.researchIndex < 1) && (this.gold >= this.costs[this.researchIndex])) {
							this.tutorialPage = 11;
						}
					}
					// A queued banner takes over input. The menu opens when the banner chain ends,
					// not here.
					if (this.tutorialPage > 0) {
						setSoftKeys(softKeyOk, softKeyNone);
						return;
					}
					menuIndex2 = 0;
					dialogState = 7;
					setSoftKeys(softKeyOk, softKeyBack);
					break;
				}

				return;
			}
			// Main menu. menuIndex2 picks the column (0 to 4) and actionIndex picks the entry
			// inside it. confirmOpen means the yes/no prompt from entry 3 of column 4 is open.
			if (dialogState == 7) {
				if (this.confirmOpen) {
					switch (key) {
					case keyClear:
					case softKeyRight:
					case KEY_NUM0:
						this.confirmOpen = false;
						break;
					case softKeyLeft:
					case keySelect:
						this.confirmOpen = false;
						if (this.confirmed == 1) {
							this.nextScreen = 5;
							setMode(2, 0);
							dialogState = 0;
							menuIndex2 = 0;
						}
						this.confirmed = 0;
						break;
					case keyRight:
					case KEY_NUM6:
						// Left and right both flip confirmed between 0 and 1, so the two buttons
						// wrap in either direction.
						this.confirmed = ((this.confirmed + 1) & 0x1);
						break;
					case keyLeft:
					case KEY_NUM4:
						this.confirmed = ((this.confirmed + 1) & 0x1);
						break;
					}

					return;
				}

				switch (key) {
				case keyClear:
				case softKeyRight:
				case KEY_NUM0:
					menuIndex2 = 0;
					actionIndex = 0;
					dialogState = 0;
					if (this.gameMode == 1)
						setSoftKeys(softKeyMenu, softKeyStart);
					else {
						setSoftKeys(softKeyMenu, softKeyNone);
					}

					break;
				case softKeyLeft:
				case keySelect:
					switch (menuIndex2) {
					case 0:
						menuIndex2 = 0;
						actionIndex = 0;
						dialogState = 0;
						if (this.gameMode == 1) {
							setSoftKeys(softKeyMenu, softKeyStart);
						} else {
							setSoftKeys(softKeyMenu, softKeyNone);
						}

						break;
					case 1:
						switch (actionIndex) {
						// researchIndex counts every purchase in this column, so buying any item
						// raises the price of the rest. Up to index 9 the price is
						// costs[researchIndex]. After that it doubles each step, e.g. index 11
						// costs costs[9] * 4.
						case 0:
							if ((this.gameType == 0) && (this.chapter < 3) && (this.mapIndex != 10)) {
								setDialogText("现在研究无法进行", COLOR_RED);
							} else {
								if (this.fireResearched) {
									setDialogText("研究已完成", COLOR_RED);
								} else {
									if (this.researchIndex >= 10) {
										if (this.gold >= this.costs[9] * power(2, this.researchIndex - 9)) {
											spendGold(this.costs[9] * power(2, this.researchIndex - 9));
											this.fireResearched = true;
											this.researchIndex += 1;
											// Each element adds 1 to baseHp. Once all three are
											// done, baseHp is fixed at 8 whatever its earlier
											// value.
											this.baseHp += 1;
											if (this.fireResearched && this.iceResearched && this.earthResearched) {
												this.baseHp = 8;
											}
											setDialogText("火焰魔法已研究完成", 255);
										} else {
											setDialogText("资金不足。", COLOR_RED);
										}
									} else if (this.gold >= this.costs[this.researchIndex]) {
										spendGold(this.costs[this.researchIndex]);
										this.fireResearched = true;
										this.researchIndex += 1;
										this.baseHp += 1;
										if (this.fireResearched && this.iceResearched && this.earthResearched) {
											this.baseHp = 8;
										}
										setDialogText("火焰魔法已研究完成", 255);
									} else {
										setDialogText("资金不足。", COLOR_RED);
									}
								}
							}
							break;
						case 1:
							if ((this.gameType == 0) && (this.chapter < 3) && (this.mapIndex != 10)) {
								setDialogText("现在研究无法进行", COLOR_RED);
							} else {
								if (this.iceResearched) {
									setDialogText("研究已完成", COLOR_RED);
								} else {
									if (this.researchIndex >= 10) {
										if (this.gold >= this.costs[9] * power(2, this.researchIndex - 9)) {
											spendGold(this.costs[9] * power(2, this.researchIndex - 9));
											this.iceResearched = true;
											this.researchIndex += 1;
											this.baseHp += 1;
											if (this.fireResearched && this.iceResearched && this.earthResearched) {
												this.baseHp = 8;
											}
											setDialogText("冰冻魔法已研究完成", 255);
										} else {
											setDialogText("资金不足。", COLOR_RED);
										}
									} else if (this.gold >= this.costs[this.researchIndex]) {
										spendGold(this.costs[this.researchIndex]);
										this.iceResearched = true;
										this.researchIndex += 1;
										this.baseHp += 1;
										if (this.fireResearched && this.iceResearched && this.earthResearched) {
											this.baseHp = 8;
										}
										setDialogText("冰冻魔法已研究完成", 255);
									} else {
										setDialogText("资金不足。", COLOR_RED);
									}
								}
							}
							break;
						case 2:
							if ((this.gameType == 0) && (this.chapter < 3) && (this.mapIndex != 10)) {
								setDialogText("现在研究无法进行", COLOR_RED);
							} else {
								if (this.earthResearched) {
									setDialogText("研究已完成", COLOR_RED);
								} else {
									if (this.researchIndex >= 10) {
										if (this.gold >= this.costs[9] * power(2, this.researchIndex - 9)) {
											spendGold(this.costs[9] * power(2, this.researchIndex - 9));
											this.earthResearched = true;
											this.researchIndex += 1;
											this.baseHp += 1;
											if (this.fireResearched && this.iceResearched && this.earthResearched) {
												this.baseHp = 8;
											}
											setDialogText("大地魔法已研究完成", 255);
										} else {
											setDialogText("资金不足。", COLOR_RED);
										}
									} else if (this.gold >= this.costs[this.researchIndex]) {
										spendGold(this.costs[this.researchIndex]);
										this.earthResearched = true;
										this.researchIndex += 1;
										this.baseHp += 1;
										if (this.fireResearched && this.iceResearched && this.earthResearched) {
											this.baseHp = 8;
										}
										setDialogText("大地魔法已研究完成", 255);
									} else {
										setDialogText("资金不足。", COLOR_RED);
									}
								}
							}
							break;
						// The reward upgrade can be bought again and again. Each purchase adds 5
						// to rewardBonus and raises researchIndex.
						case 3:
							if (this.researchIndex < 10) {
								if (this.gold >= this.costs[this.researchIndex]) {
									spendGold(this.costs[this.researchIndex]);
									this.rewardBonus += 5;

									this.researchIndex += 1;
									setDialogText("奖金额度提升", 255);
								} else {
									setDialogText("资金不足。", COLOR_RED);
								}
							} else {
								if (this.gold >= this.costs[9] * power(2, this.researchIndex - 9)) {
									spendGold(this.costs[9] * power(2, this.researchIndex - 9));
									this.rewardBonus += 5;

									this.researchIndex += 1;
									setDialogText("奖金额度提升", 255);
								} else {
									setDialogText("资金不足。", COLOR_RED);
								}
							}
							break;
						}

						break;
					case 2:
						// The repair step is min(missing, maxTownHp / 10) and it costs a tenth of
						// that. For example, maxTownHp 500 and townHp 300 give a step of 50 for
						// 5 gold, so a full repair takes several presses.
						if (this.townHp == this.maxTownHp)
							setDialogText("城镇不需要维护", COLOR_RED);
						else if (this.gold >= Math.min(this.maxTownHp - this.townHp, this.maxTownHp / 10) / 10) {
							spendGold(Math.min(this.maxTownHp - this.townHp, this.maxTownHp / 10) / 10);
							// repairCost drops by the same amount as the gold paid, so it changes
							// in step with gold.
							this.repairCost -= Math.min(this.maxTownHp - this.townHp, this.maxTownHp / 10) / 10;

							this.townHp += Math.min(this.maxTownHp - this.townHp, this.maxTownHp / 10);
							setDialogText("城镇维护完成", 255);
						} else {
							setDialogText("资金不足", COLOR_RED);
						}

						break;
					case 3:
						switch (actionIndex) {
						case 0:
							// Blessings cost itemCost, which rises by 100 per use across all five
							// and is capped at 999999. In gameType 0 they unlock at chapter 5,
							// and the last one at chapter 7.
							if ((this.gameType == 0) && (this.chapter < 5)) {
								setDialogText("现在不能使用.", COLOR_RED);
							} else if (this.gameMode == 2) {
								if (isBusy()) {
									setDialogText("现在不能使用", COLOR_RED);
								} else if (this.gold >= this.itemCost) {
									spendGold(this.itemCost);
									this.itemCost += 100;
									if (this.itemCost > 999999) {
										this.itemCost = 999999;
									}
									this.blessTimer = 0;
									this.petrifyActive = true;

									dialogState = 0;
									// gameMode is always 2 inside this branch, so the else call is
									// the one that runs.
									if (this.gameMode == 1) {
										setSoftKeys(softKeyMenu, softKeyStart);
									} else
										setSoftKeys(softKeyMenu, softKeyNone);

									menuIndex2 = 0;
									return;
								} else {
									setDialogText("资金不足", COLOR_RED);
								}
							} else {
								setDialogText("没有怪物在进攻。", COLOR_RED);
							}
							break;
						case 1:
							if ((this.gameType == 0) && (this.chapter < 5)) {
								setDialogText("现在不能使用", COLOR_RED);
							} else if (this.gameMode == 2) {
								if (isBusy()) {
									setDialogText("现在不能使用", COLOR_RED);
								} else {
									if (this.gold >= this.itemCost) {
										spendGold(this.itemCost);
										this.itemCost += 100;
										if (this.itemCost > 999999) {
											this.itemCost = 999999;
										}
										this.angerActive = true;
										this.damageScale = 2;
										this.blessTimer = 0;

										dialogState = 0;
										if (this.gameMode == 1) {
											setSoftKeys(softKeyMenu, softKeyStart);
										} else
											setSoftKeys(softKeyMenu, softKeyNone);

										menuIndex2 = 0;
										return;
									}
									setDialogText("资金不足。", COLOR_RED);
								}
							} else
								setDialogText("没有怪物在进攻。", COLOR_RED);
							break;
						case 2:
							if ((this.gameType == 0) && (this.chapter < 5)) {
								setDialogText("现在不能使用", COLOR_RED);
							} else if (this.gameMode == 2) {
								if (isBusy()) {
									setDialogText("现在不能使用", COLOR_RED);
								} else if (this.gold >= this.itemCost) {
									spendGold(this.itemCost);
									this.itemCost += 100;
									if (this.itemCost > 999999) {
										this.itemCost = 999999;
									}
									this.shieldActive = true;
									this.blessTimer = 0;

									dialogState = 0;
									if (this.gameMode == 1) {
										setSoftKeys(softKeyMenu, softKeyStart);
									} else
										setSoftKeys(softKeyMenu, softKeyNone);

									menuIndex2 = 0;
									return;
								} else {
									setDialogText("资金不足", COLOR_RED);
								}
							} else {
								setDialogText("没有怪物在进攻。", COLOR_RED);
							}
							break;
						case 3:
							if ((this.gameType == 0) && (this.chapter < 5)) {
								setDialogText("现在不能使用", COLOR_RED);
							} else if (this.gameMode == 2) {
								if (isBusy()) {
									setDialogText("现在不能使用", COLOR_RED);
								} else if (this.gold >= this.itemCost) {
									spendGold(this.itemCost);
									this.itemCost += 100;
									if (this.itemCost > 999999) {
										this.itemCost = 999999;
									}
									this.greedActive = true;
									this.blessTimer = 0;
									this.goldMultiplier = 3;

									dialogState = 0;
									if (this.gameMode == 1) {
										setSoftKeys(softKeyMenu, softKeyStart);
									} else
										setSoftKeys(softKeyMenu, softKeyNone);

									menuIndex2 = 0;
									return;
								} else {
									setDialogText("资金不足", COLOR_RED);
								}
							} else {
								setDialogText("没有怪物在进攻。", COLOR_RED);
							}
							break;
						case 4:
							if ((this.gameType == 0) && (this.chapter < 7)) {
								setDialogText("现在不能使用", COLOR_RED);
							} else if (this.gameMode == 2) {
								if (isBusy()) {
									setDialogText("现在不能使用", COLOR_RED);
								} else if (this.gold >= this.itemCost) {
									spendGold(this.itemCost);
									this.itemCost += 100;
									if (this.itemCost > 999999) {
										this.itemCost = 999999;
									}
									startMeteorShower();
									dialogState = 0;
									if (this.gameMode == 1) {
										setSoftKeys(softKeyMenu, softKeyStart);
									} else
										setSoftKeys(softKeyMenu, softKeyNone);

									menuIndex2 = 0;
									return;
								} else {
									setDialogText("资金不足", COLOR_RED);
								}
							} else {
								setDialogText("没有怪物在进攻。", COLOR_RED);
							}

							break;
						}

						break;
					case 4: {
						int stage = this.mapIndex == 10 ? this.challengeStageIndex : this.stageIndex;
						switch (actionIndex) {
						case 0:
							if (this.gameMode == 1)
								setSoftKeys(softKeyMenu, softKeyStart);
							else {
								setSoftKeys(softKeyMenu, softKeyNone);
							}

							dialogState = 0;
							actionIndex = 0;
							menuIndex2 = 0;
							break;
						case 1:
							// soundOff toggles between 0 and 1 here. At 1 the sound stops, and at 0
							// it starts again through playMusic(0, 1000). The setting is saved at
							// once.
							this.soundOff = (this.soundOff + 1) % 2;
							if (this.soundOff == 1) {
								stopSound();
							} else if (this.gameMode == 2) {
								if (this.stageTable[(stage - 1)][3] == 1) {
									if (this.soundOff == 0)
										playMusic(0, 1000);
								} else if (this.stageTable[(stage - 1)][7] == 1) {
									if (this.soundOff == 0)
										playMusic(0, 1000);
								} else if (this.stageTable[(stage - 1)][6] > 4) {
									if (this.soundOff == 0)
										playMusic(0, 1000);
								} else {
									if (this.soundOff == 0) {
										playMusic(0, 1000);
									}
								}
							} else if (this.soundOff == 0)
								playMusic(0, 1000);

							saveSettings();
							break;
						case 2:
							dialogState = 0;
							menuIndex2 = 0;
							actionIndex = 0;
							helpPage = 0;
							helpLine = 0;
							this.nextScreen = 6;
							setMode(2, this.gameMode);
							break;
						case 3:
							// Opens the yes/no prompt. Confirming with confirmed == 1 leaves for
							// screen 5 without saving.
							this.confirmOpen = true;
						}

						break;
					}
					}

					break;
				case keyRight:
				case KEY_NUM6:
					actionIndex = 0;
					// Right and left wrap menuIndex2 over 0 to 4. Adding 4 mod 5 steps back one
					// without going negative. actionIndex resets so an entry index never carries
					// over to another column.
					menuIndex2 = ((menuIndex2 + 1) % 5);
					if (menuIndex2 == 0) {
						if (this.gameMode == 1)
							setSoftKeys(softKeyOk, softKeyBack);
						else
							setSoftKeys(softKeyOk, softKeyBack);
					} else {
						setSoftKeys(softKeySelect, softKeyBack);
					}

					break;
				case keyLeft:
				case KEY_NUM4:
					actionIndex = 0;
					menuIndex2 = ((menuIndex2 + 4) % 5);
					if (menuIndex2 == 0) {
						if (this.gameMode == 1)
							setSoftKeys(softKeyOk, softKeyBack);
						else
							setSoftKeys(softKeyOk, softKeyBack);
					} else {
						setSoftKeys(softKeySelect, softKeyBack);
					}

					break;
				case keyDown:
					// Columns 1 and 4 have four entries (mask 0x3). Column 3 has five. Other
					// columns ignore up and down.
					if ((menuIndex2 == 1) || (menuIndex2 == 4))
						actionIndex = ((actionIndex + 1) & 0x3);
					else if (menuIndex2 == 3)
						actionIndex = ((actionIndex + 1) % 5);
					break;
				case keyUp:
					if ((menuIndex2 == 1) || (menuIndex2 == 4))
						actionIndex = ((actionIndex + 3) & 0x3);
					else if (menuIndex2 == 3) {
						actionIndex = ((actionIndex + 4) % 5);
					}
					break;
				}
				return;
			}

			// Tower menu for units[activeIndex]. menuIndex2 0 means upgrade and 1 means sell.
			// confirmOpen means the sell prompt is open.
			if (dialogState == 8) {
				if (this.confirmOpen) {
					switch (key) {
					case keyClear:
					case softKeyRight:
					case KEY_NUM0:
						this.confirmOpen = false;
						break;
					case softKeyLeft:
					case keySelect:
						this.confirmOpen = false;
						if (this.confirmed == 1) {
							// selling refunds 75% of what the tower cost so far
							switch (this.units[this.activeIndex].level) {
							case 1:
								// The refund is 75% of the build price in column 1 plus the
								// upgrade prices in columns 15 to 17 for each level reached.
								// Integer division rounds down: 100 + 60 at level 2 gives 160 * 75
								// / 100 = 120.
								addGold(this.towerStats[this.units[this.activeIndex].type][1] * 75 / 100);
								break;
							case 2:
								addGold((this.towerStats[this.units[this.activeIndex].type][1] + this.towerStats[this.units[this.activeIndex].type][15]) * 75
										/ 100);
								break;
							case 3:
								addGold((this.towerStats[this.units[this.activeIndex].type][1] + this.towerStats[this.units[this.activeIndex].type][15]
										+ this.towerStats[this.units[this.activeIndex].type][16]) * 75 / 100);
								break;
							case 4:
								addGold((this.towerStats[this.units[this.activeIndex].type][1] + this.towerStats[this.units[this.activeIndex].type][15]
										+ this.towerStats[this.units[this.activeIndex].type][16] + this.towerStats[this.units[this.activeIndex].type][17])
										* 75 / 100);
								break;
							}

							// close the gap left by the sold tower
							for (int j = this.activeIndex; j < this.towerCount - 1; j++) {
								// Each later tower moves down one slot, so its board cell must now
								// read 51 + its new index. Cell = (pixel - 8) >> 4, because the
								// subtraction binds before the shift and undoes (cell << 4) + 8.
								// towerCount stays unchanged until the loop ends, so the loop
								// still reaches the last tower.
								this.board[this.units[(j + 1)].x - 8 >> 4][this.units[(j + 1)].y - 8 >> 4] = (51 + j);
								this.units[j].type = this.units[(j + 1)].type;
								this.units[j].x = this.units[(j + 1)].x;
								this.units[j].y = this.units[(j + 1)].y;
								this.units[j].range = this.units[(j + 1)].range;
								this.units[j].damage = this.units[(j + 1)].damage;
								this.units[j].splashDamage = this.units[(j + 1)].splashDamage;
								this.units[j].bulletSpeed = this.units[(j + 1)].bulletSpeed;
								this.units[j].fireTick = this.units[(j + 1)].fireTick;
								this.units[j].fireInterval = this.units[(j + 1)].fireInterval;
								this.units[j].targetKind = this.units[(j + 1)].targetKind;
								this.units[j].endFrame = this.units[(j + 1)].endFrame;
								this.units[j].level = this.units[(j + 1)].level;
								this.units[j].imageWidth = this.units[(j + 1)].imageWidth;
								this.units[j].imageHeight = this.units[(j + 1)].imageHeight;
							}
							this.activeIndex = 0;
							// The cursor cell is the sold tower's own cell, since activeIndex came
							// from it. Setting it to 12 makes it buildable again.
							this.board[this.cursorColumn][this.cursorRow] = 12;
							this.towerCount -= 1;
							dialogState = 0;
							if (this.gameMode == 1)
								setSoftKeys(softKeyMenu, softKeyStart);
							else {
								setSoftKeys(softKeyMenu, softKeyNone);
							}

						}

						this.confirmed = 0;
						break;
					case keyRight:
					case KEY_NUM6:
						this.confirmed = ((this.confirmed + 1) & 0x1);
						break;
					case keyLeft:
					case KEY_NUM4:
						this.confirmed = ((this.confirmed + 1) & 0x1);
						break;
					}

					return;
				}

				switch (key) {
				case keyClear:
				case softKeyRight:
				case KEY_NUM0:
					dialogState = 0;
					if (this.gameMode == 1)
						setSoftKeys(softKeyMenu, softKeyStart);
					else {
						setSoftKeys(softKeyMenu, softKeyNone);
					}

					break;
				case softKeyLeft:
				case keySelect:
				case KEY_NUM5:
					// level runs from 1 up to the maximum in column 2 of the tower type's row.
					// The next level's price is in column level + 14, so level 1 to 2 reads
					// column 15, which matches the columns counted in the refund.
					if ((this.units[this.activeIndex].level < this.towerStats[this.units[this.activeIndex].type][2]) && (menuIndex2 == 0)) {
						if (this.gold >= this.towerStats[this.units[this.activeIndex].type][(this.units[this.activeIndex].level + 14)]) {
							spendGold(this.towerStats[this.units[this.activeIndex].type][(this.units[this.activeIndex].level + 14)]);
							// The level must rise before the stats are read, so the new level's
							// columns are used. At level 2, fireInterval comes from column 20, damage from
							// 8, range from 4 and splashDamage from 12.
							this.units[this.activeIndex].level += 1;
							this.units[this.activeIndex].fireInterval = this.towerStats[this.units[this.activeIndex].type][(this.units[this.activeIndex].level + 18)];
							this.units[this.activeIndex].damage = this.towerStats[this.units[this.activeIndex].type][(this.units[this.activeIndex].level + 6)];
							this.units[this.activeIndex].range = this.towerStats[this.units[this.activeIndex].type][(this.units[this.activeIndex].level + 2)];
							this.units[this.activeIndex].splashDamage = this.towerStats[this.units[this.activeIndex].type][(this.units[this.activeIndex].level + 10)];
							dialogState = 0;
							if (this.gameMode == 1)
								setSoftKeys(softKeyMenu, softKeyStart);
							else {
								setSoftKeys(softKeyMenu, softKeyNone);
							}
						} else {
							setDialogText("金币不足", COLOR_RED);
						}
					} else {
						// At maximum level, or with sell selected, fire opens the sell prompt
						// instead.
						this.confirmOpen = true;
					}
					break;
				case keyDown:
				case keyUp:
				case KEY_NUM2:
				case KEY_NUM8:
					if (this.units[this.activeIndex].level < this.towerStats[this.units[this.activeIndex].type][2])
						menuIndex2 = ((menuIndex2 + 1) & 0x1);
					break;
				}

				return;
			}
			int found = 0;
			switch (key) {
			case keyClear:
				if (this.buildChoice == 0) {
					switch (this.gameMode) {
					case 1:
						setSoftKeys(softKeyOk, softKeyBack);
						menuIndex2 = 0;
						break;
					case 2:
						setSoftKeys(softKeyNone, softKeyBack);
						menuIndex2 = 0;
						break;
					}
					dialogState = 7;
					return;
				}
				this.buildChoice = 0;
				if (this.gameMode == 1) {
					setSoftKeys(softKeyMenu, softKeyStart);
					return;
				}
				setSoftKeys(softKeyMenu, softKeyNone);
				break;
			case softKeyRight:
				if (this.buildChoice == 0) {
					switch (this.gameMode) {
					case 1:
						setSoftKeys(softKeyOk, softKeyBack);
						menuIndex2 = 0;
						break;
					case 2:
						setSoftKeys(softKeyOk, softKeyBack);
						menuIndex2 = 0;
						break;
					}
					dialogState = 7;
					return;
				}
				this.buildChoice = 0;
				if (this.gameMode == 1) {
					setSoftKeys(softKeyMenu, softKeyStart);
					return;
				}
				setSoftKeys(softKeyMenu, softKeyNone);
				return;
			case softKeyLeft:
				if ((this.buildChoice == 0) && (key == -6) && (this.gameMode == 1) && (this.waveStartTimer == 0)) {
					stopSound();
					this.waveStartTimer = 1;
					setSoftKeys(softKeyMenu, softKeyNone);
					return;
				}

				break;
			case keySelect:
			case KEY_NUM5:
				// A tower can only go on a cell holding 12. Once built, the cell holds 51 + the
				// new tower's index, and the index is taken before towerCount rises.
				if ((this.buildChoice > 0) && (this.board[this.cursorColumn][this.cursorRow] == 12)) {
					if (this.gold >= this.towerStats[(this.buildChoice - 1)][1]) {
						// Capped at 150 towers, so board codes stay between 51 and 200.
						if (this.towerCount < 150) {
							// magic towers can only be built once their research is done
							if ((this.buildChoice >= 4) && ((this.buildChoice != 4) || !this.fireResearched)
									&& ((this.buildChoice != 5) || !this.iceResearched)
									&& ((this.buildChoice != 6) || !this.earthResearched)
									&& ((this.buildChoice != 7) || !this.fireResearched || !this.iceResearched || !this.earthResearched)
									&& ((this.buildChoice != 8) || !this.fireResearched || !this.iceResearched || !this.earthResearched)) {
								break;
							}
							spendGold(this.towerStats[(this.buildChoice - 1)][1]);
							this.board[this.cursorColumn][this.cursorRow] = (51 + this.towerCount);
							addTower(this.towerCount, this.buildChoice - 1, (this.cursorColumn << 4) + 8, (this.cursorRow << 4) + 8, this.towerStats[(this.buildChoice - 1)][3],
									this.towerStats[(this.buildChoice - 1)][7], this.towerStats[(this.buildChoice - 1)][11], this.towerStats[(this.buildChoice - 1)][18],
									this.towerStats[(this.buildChoice - 1)][19], this.towerStats[(this.buildChoice - 1)][23], this.towerStats[(this.buildChoice - 1)][24],
									this.towerImages[(this.buildChoice - 1)].getWidth(), this.towerImages[(this.buildChoice - 1)].getHeight());
							this.towerCount += 1;
							this.lastBuild = this.buildChoice;
							this.buildChoice = 0;
							if (this.gameMode == 1) {
								setSoftKeys(softKeyMenu, softKeyStart);
								return;
							}
							setSoftKeys(softKeyMenu, softKeyNone);
							return;
						}
						setDialogText("最多可以建150座塔。", COLOR_RED);
						return;
					}
					setDialogText("没有足够的钱", COLOR_RED);
					return;
				}
				if ((this.buildChoice > 0) && (this.board[this.cursorColumn][this.cursorRow] != 12)) {
					setDialogText("该位置不能建塔", COLOR_RED);
					return;
				}
				// With no build choice, fire on a tower cell opens that tower's menu. On any other
				// cell it enters build mode with the last type built, or type 1 the first time.
				if ((this.buildChoice == 0) && (this.board[this.cursorColumn][this.cursorRow] >= 51)) {
					menuIndex2 = 0;
					this.activeIndex = (this.board[this.cursorColumn][this.cursorRow] - 51);
					dialogState = 8;
					setSoftKeys(softKeyNone, softKeyBack);
					return;
				}
				if (this.lastBuild == 0)
					this.buildChoice = 1;
				else {
					this.buildChoice = this.lastBuild;
				}
				this.cursorX = 10;
				setSoftKeys(softKeyNone, softKeyBack);
				return;
			case keyRight:
				if (this.lastDirection != 2) {
					this.keyRepeatCount = 1;
					this.lastDirection = 2;
				}
				// The cursor wraps on a 20 x 20 board. Adding 20 - 1 steps back without going
				// negative. keyRepeatCount is set only when the direction changes.
				this.cursorColumn = ((this.cursorColumn + 1) % 20);
				clampCamera();
				return;
			case keyLeft:
				if (this.lastDirection != 1) {
					this.keyRepeatCount = 1;
					this.lastDirection = 1;
				}
				this.cursorColumn = ((this.cursorColumn + 20 - 1) % 20);
				clampCamera();
				return;
			case keyDown:
				if (this.lastDirection != 4) {
					this.keyRepeatCount = 1;
					this.lastDirection = 4;
				}
				this.cursorRow = ((this.cursorRow + 1) % 20);
				clampCamera();
				return;
			case keyUp:
				if (this.lastDirection != 3) {
					this.keyRepeatCount = 1;
					this.lastDirection = 3;
				}
				this.cursorRow = ((this.cursorRow + 20 - 1) % 20);
				clampCamera();
				return;
			case KEY_POUND:
				// cheat: unlock the next chapter
				if (this.cheatsEnabled) {
					if (this.chapter < 10) {
						this.chapter += 1;
					}
					if (this.stageCount < 10) {
						this.stageCount += 1;
					}
					if (this.customMapCount < 10) {
						this.customMapCount += 1;
					}
					saveSettings();

					this.nextScreen = 5;
					setMode(2, 0);
					dialogState = 0;
					menuIndex2 = 0;
					return;
				}
				break;
			case KEY_STAR:
				// cheat: extra gold
				if (this.cheatsEnabled) {
					this.gold += 1000;
					return;
				}
				break;
			case KEY_NUM1:
				// step back to the previous tower type that can be built
				while (found == 0) {
					this.buildChoice -= 1;
					if (this.buildChoice < 1) {
						this.buildChoice = 8;
					}
					switch (this.buildChoice) {
					case 1:
					case 2:
					case 3:
						found = 1;
						break;
					case 4:
						if (this.fireResearched) {
							found = 1;
						} else
							found = 0;
						break;
					case 5:
						if (this.iceResearched) {
							found = 1;
						} else
							found = 0;
						break;
					case 6:
						if (this.earthResearched) {
							found = 1;
						} else
							found = 0;
						break;
					case 8:
					case 7:
						if ((this.gameType == 0) && (this.chapter < 6)) {
							found = 0;
						} else if ((this.fireResearched) && (this.iceResearched) && (this.earthResearched))
							found = 1;
						else
							found = 0;
						break;
					}
				}
				this.cursorX = 10;
				return;
			case KEY_NUM3:
				// step on to the next tower type that can be built
				while (found == 0) {
					this.buildChoice += 1;
					if (this.buildChoice > 8) {
						this.buildChoice = 1;
					}
					switch (this.buildChoice) {
					case 1:
					case 2:
					case 3:
						found = 1;
						break;
					case 4:
						if (this.fireResearched) {
							found = 1;
						} else
							found = 0;
						break;
					case 5:
						if (this.iceResearched) {
							found = 1;
						} else
							found = 0;
						break;
					case 6:
						if (this.earthResearched) {
							found = 1;
						} else
							found = 0;
						break;
					case 8:
					case 7:
						if ((this.gameType == 0) && (this.chapter < 6)) {
							found = 0;
						} else if ((this.fireResearched) && (this.iceResearched) && (this.earthResearched))
							found = 1;
						else
							found = 0;
						break;
					}
				}
				this.cursorX = 10;
				return;
			}

			break;
		case 3:
			switch (key) {
			case keyClear:
			case softKeyLeft:
			case keySelect:
				// Input is ignored until the result animation passes frame 10.
				if (this.animFrame <= 10)
					break;
				switch (this.gameType) {
				case 0:
					// Chapter 11 means the last chapter has been cleared. mapIndex 10 then banks a
					// 100000 bonus into scores[10] and saves.
					if (this.chapter == 11) {
						this.isShooting = false;
						if (this.mapIndex != 10) {
							this.nextScreen = 17;
							setMode(2, 0);
							setSoftKeys(softKeyNone, this.softKeySkip);
						} else {
							this.challengeScore += 100000;
							if (this.scores[10] < this.challengeScore) {
								this.scores[10] = this.challengeScore;
							}
							dialogState = 0;
							menuIndex2 = 0;
							this.nextScreen = 5;
							menuIndex = 0;
							saveSettings();
							setMode(2, 0);
						}
					} else {
						this.isShooting = false;
						this.nextScreen = 15;
						setMode(2, 0);
						setSoftKeys(softKeyOk, softKeyNone);
					}
					break;
				case 1:
					this.isShooting = false;
					this.nextScreen = 12;
					setMode(2, 0);
					setSoftKeys(softKeySelect, softKeyNone);
				}

				break;
			}

			break;
		case 4:
			switch (key) {
			case softKeyRight:
			case KEY_NUM3:
				dialogState = 0;
				menuIndex2 = 0;
				this.nextScreen = 5;
				if (this.mapIndex != 10) {
					// The best result is recorded before the save, so leaving after a defeat keeps
					// it.
					if (this.scores[(this.chapter - 1)] < this.runScore) {
						this.scores[(this.chapter - 1)] = this.runScore;
					}
				} else if (this.scores[10] < this.challengeScore) {
					this.scores[10] = this.challengeScore;
				}

				saveSettings();
				setMode(2, 0);
				break;
			case softKeyLeft:
			case KEY_NUM1:
				switch (this.gameType) {
				case 0:
					// Retrying sets resumeSave only if the run had progress, with storySaved
					// counting in gameType 0 and mapGameSaved in gameType 1.
					if (this.storySaved > 0)
						this.resumeSave = 1;
					break;
				case 1:
					if (this.mapGameSaved > 0) {
						this.resumeSave = 1;
					}
					break;
				}

				this.nextScreen = 16;
				setMode(2, 0);
			}

			break;
		}
	}



	
 
	
    
    
    
    
    private int menuState;

    
    


   
    

    
	
	
	public void resetMovement(int code) {
		
		switch(gameMode) {
		case 1:
		case 2:
			lastDirection = 0;
			keyRepeatCount = 0;
			clampCamera();
			break;
		default:
			break;
		} 
	}
	
	private void drawTextDialog(Graphics graphics, int color) {
		
		setColor(graphics, color);
		graphics.fillRect(0, 103, 176, 22);
		setColorRgb(graphics, 0, 0, 0);
		graphics.drawLine(0, 102, 176, 102);
		graphics.drawLine(0, 124, 176, 124);
		Text.drawAligned(graphics, dialogText, 88, 102, 1);
	}
	
	private void drawConfirmDialog(Graphics graphics) {
		setColor(graphics, 0);
		graphics.fillRect(0, 90, 176, 50);
		setColor(graphics, 0xffffff);
		// 7 asks whether to quit to the main menu, and 8 asks whether to sell.
		switch (dialogState) {
		case 7: 

			Text.drawAligned(graphics, "结束游戏回到主菜单吗?", 88, 95, 1);
			break;
			
			
					case 8:
						Text.drawAligned(graphics, "是否进行出售?", 88, 95, 1);
						break;
						
		}
		// 1 highlights yes and 0 highlights no. Any other value highlights neither.
		if(confirmed == 1) {
			setColor(graphics, 0xFFDB00);
		}else {
			setColor(graphics, 0xffffff);
		}
		Text.drawAligned(graphics, "是", 58, 115, 1);

		if(confirmed == 0){
			setColor(graphics, 0xFFDB00);
		}else{
			setColor(graphics, 0xffffff);
		}
		
		Text.drawAligned(graphics, "否", 118, 115, 1);
	
		
		
	}
	
 
	
	
	private void setDialogText(String text, int alert) {
		dialogText = text;
		dialogColor = alert;
		messageShown = true;
	}
	

	
	private void clearCellEffects() {
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++)
				cellEffects[y][x] = 0;
	}
	
	// Reads a resource until it ends or data is full, then closes it: one read may return only
	// part of it.
	private static void readResource(InputStream is, byte[] data) throws IOException {
		int got = 0;
		int n;
		while ((n = is.read(data, got, data.length - got)) > 0) {
			got += n;
		}
		is.close();
	}

	//加载关卡敌人数据
	private void loadStoryData(int kind, int id) {
		
		
		InputStream is = null;
		byte[] data;
		int idx = 0;
		try {
			switch (kind) {
			case 0: 
				is = getClass().getResourceAsStream(
						"story_data_" + id + ".td");
				break;
			case 1: 
				is = getClass().getResourceAsStream(
						"custom_data_" + id + ".td");
				break;
			case 2: 
				is = getClass().getResourceAsStream("usemap_data.td");
				break;
			}
			data = new byte[4096];
			readResource(is, data);
			int count = readShort(data[0], data[1]);
			idx += 2;
			stageTotal = count;
			maxTownHp = readInt(data[2], data[3], data[4],
					data[5]);
			// townHp takes the header value only while resumeSave is 0.
			if (resumeSave == 0)
				townHp = maxTownHp;
			idx += 4;
			// Each row is 10 columns: column 1 is a 4-byte int and the other nine are 2-byte
			// shorts, so a row is 22 bytes. With the 6-byte header, 4096 bytes hold at most 185
			// rows.
			stageTable = new int[count][10];
			for (int row = 0; row < count; row++) {
				for (int col = 0; col < 10; col++) {
					if (col == 1) {
						stageTable[row][col] = readInt(data[idx],
								data[idx + 1], data[idx + 2],
								data[idx + 3]);
						idx += 4;
					} else {
						stageTable[row][col] = readShort(data[idx],
								data[idx + 1]);
						idx += 2;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
			
		}
	}
	
	private void loadMapData(int group, int level) {
		
		try {
			InputStream is = getClass().getResourceAsStream(
					"map_" + group + "_" + level + ".td");
			byte[] data = new byte[1000];
			readResource(is, data);
			tileSetId = readSignedByte(data[0]);
			if (readSignedByte(data[1]) == 0)
				autoReturn = true;
			else
				autoReturn = false;
			originX = readSignedByte(data[2]);
			originY = readSignedByte(data[3]);
			exitX = readSignedByte(data[4]);
			exitY = readSignedByte(data[5]);
			entryDirection = readSignedByte(data[6]);
			// The file stores 20 tiles per row of y after the 7 header bytes (407 bytes in all).
			// board is indexed [x][y], unlike cellEffects, which is [y][x].
			for (int y = 0; y < 20; y++) {
				for (int x = 0; x < 20; x++) {
					board[x][y] = readUnsignedByte(data[y
							* 20 + x + 7]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if loading failed. Shifting by 4 multiplies by 16, so tile 3 becomes 48.
		originX <<= 4;
		originY <<= 4;
		exitX <<= 4;
		exitY <<= 4;
		this.autoTile();
	}
	
	
	//地形图片加载
	private void loadTileImages() {
		for (int i = 0; i < 15; i++)
			if (nextScreen == 17)
				tileImages[i] = loadImage(
						"tile_",
						tileNames[tileSetId][i],
						115, ".png", 0,
						tileImages[i]);
			else
				tileImages[i] = loadImage("tile_", tileNames[tileSetId][i], 115,
						".png", 0, tileImages[i]);
		// Map ids outside 0 to 10 keep the previous boss image. Only maps 6 and 8 load the
		// hellgate image.
		switch (tileSetId) {
		case 0:
		case 1:
			bossImage = loadImage("jingwu00", -1, 0, ".png", 0,bossImage);
			break;
		case 2:
		case 3:
		case 5:
		case 10:
			bossImage = loadImage("jingwu01", -1,0, ".png", 0,bossImage);
			break;
		case 4:
		case 9:
			bossImage = loadImage("jingwu02", -1,0, ".png", 0, bossImage);
			break;
		case 6:
			hellgateImage = loadImage("hellgate", -1,0, ".png", 0, bossImage);
			bossImage = loadImage("jingwu03", -1,0, ".png", 0, bossImage);
			break;
		case 7:
			bossImage = loadImage("jingwu04", -1,0, ".png", 0, bossImage);
			break;
		case 8:
			hellgateImage = loadImage("hellgate", -1,0, ".png", 0, bossImage);
			bossImage = loadImage("jingwu02", -1,0, ".png", 0,bossImage);
			break;
		}
	}
	
	
	public Image tryLoadImage(String fileName) {
		try {
			return loadImage2(fileName);
		} catch (Exception e) {
			// Any load failure gives null.
			return null;
		}
	}


	public void update() {
		switch (gameMode) {
		case 0:
			// Leaving battle clears every tower's selection and timer.
			setMode(16, 1);
			if (tutorialPage > 0) {
				setSoftKeys(softKeyOk, softKeyNone);
			} else {
				// With no banner showing, opens the quit confirmation.
				dialogState = 7;
				setSoftKeys(softKeyOk, softKeyBack);
			}
			for (int i = 0; i < towerCount; i++) {
				units[i].firing = false;
				units[i].fireTick = 0;
			}
			break;
		case 1:
			// Auto-repeat: a held direction starts the counter, and from the fourth frame on the
			// cursor moves every frame. resetMovement zeroes it.
			if (keyRepeatCount > 0)
				keyRepeatCount++;
			if (keyRepeatCount > 3)
				moveCursor();
			for (int i = 0; i < waveEnemyCount; i++) {
				// Enemies in states 100 to 119 advance by one state per frame and stop at 120.
				if (enemies[i].state > 99 && enemies[i].state < 120)
					enemies[i].state++;
			}
			break;
		case 2:
			try {
				if (keyRepeatCount > 0)
					keyRepeatCount++;
				if (keyRepeatCount > 3)
					moveCursor();
				// With the quit dialog open, the battle is frozen and none of the updates below
				// run.
				if (dialogState == 7) {
					animFrame = 0;
					return;
				}
				if (cursorX < 30)
					cursorX++;
				startNextWave();
				updateEnemies();
				updateTowers();
				updateBullets();
				if (meteorShowerActive)
					updateMeteors();
				// Only one timed effect counts down per frame, in this order. All of them share
				// blessTimer: A and B last 50 frames, anger and D last 100.
				if (shieldActive) {
					if (blessTimer >= 50)
						shieldActive = false;
					blessTimer++;
				} else if (petrifyActive) {
					if (blessTimer >= 50)
						petrifyActive = false;
					blessTimer++;
				} else if (angerActive) {
					if (blessTimer >= 100) {
						angerActive = false;
						damageScale = 1;
					}
					blessTimer++;
				} else if (greedActive) {
					if (blessTimer >= 100) {
						greedActive = false;
						goldMultiplier = 1;
					}
					blessTimer++;
				}
				updateCellEffects();
			} catch (Exception e) {
				System.out.println("debugCnt=" + debugCount);
			}
			break;
		default:
			break;
		}
	}
	
	 
    
	private boolean isBusy() {
		boolean busy = false;
		if (meteorShowerActive)
			busy = true;
		if (shieldActive)
			busy = true;
		if (petrifyActive)
			busy = true;
		if (angerActive)
			busy = true;
		if (greedActive)
			busy = true;
		if (mapIndex != 10) {
			// stageIndex is 1-based. A stage of two or fewer enemies counts as busy, matching the
			// boss label in updateEnemyInfo.
			if (stageTable[stageIndex - 1][3] <= 2) {
				busy = true;
			}
		} else {
			if (stageTable[challengeStageIndex - 1][3] <= 2) {
				busy = true;
			}
		}
		return busy;
	}

	// 按方向在20x20的格子里循环移动光标
	private void moveCursor() {
		switch (lastDirection) {
		case 1:
			// Adding 20 before % keeps the result non-negative, so column 0 wraps to 19.
			// cursorColumn moves horizontally and cursorRow moves vertically.
			cursorColumn = (cursorColumn + 20 - 1) % 20;
			break;
		case 2:
			cursorColumn = (cursorColumn + 1) % 20;
			break;
		case 3:
			cursorRow = (cursorRow + 20 - 1) % 20;
			break;
		case 4:
			cursorRow = (cursorRow + 1) % 20;
			break;
		default:
			break;
		}
	}

	// 以光标为中心，并限制在地图范围内
	private void clampCamera() {
		// Centres the cursor cell and then clamps the view to the map. With mapViewWidth 176 and
		// cellSize 12, column 19 gives 88-228=-140, which is clamped to 176-240=-64.
		offsetX = mapViewWidth / 2 - cursorColumn * cellSize;
		offsetY = mapViewHeight / 2 - cursorRow * cellSize;
		if (offsetX > 0)
			offsetX = 0;
		if (offsetY > 0)
			offsetY = 0;
		if (offsetX < mapViewWidth - 20 * cellSize)
			offsetX = mapViewWidth - 20 * cellSize;
		if (offsetY < mapViewHeight - 20 * cellSize)
			offsetY = mapViewHeight - 20 * cellSize;
	}

	// 判断线段(x1,y1)-(x2,y2)是否与圆心(cx,cy)、半径r的圆相交
	private boolean lineHitsCircle(int x1, int y1, int x2, int y2, int cx, int cy, int r) {
		// Cheap rejects first: a circle wholly outside the segment's x or y span cannot touch it.
		// When x1 == x2 (or y1 == y2) neither check for that axis applies.
		if (x1 > x2 && (cx + r < x2 || cx - r > x1))
			return false;
		if (x1 < x2 && (cx - r > x2 || cx + r < x1))
			return false;
		if (y1 > y2 && (cy + r < y2 || cy - r > y1))
			return false;
		if (y1 < y2 && (cy - r > y2 || cy + r < y1))
			return false;
		// Perpendicular distance from the centre to the line is |cross product| / segment length,
		// truncated by integer division. The endpoints must differ, or isqrt returns 0 and the
		// division throws ArithmeticException.
		if (Math.abs((y2 - y1) * cx - (x2 - x1) * cy - x1 * y2 + y1 * x2)
				/ isqrt((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1)) < r)
			return true;
		return false;
	}
    
    
    // 整数平方根，取最接近的整数
    private static final int isqrt(int value) {
        int root;
        // Starts at 128 when value >= 128*128, so the linear search skips the first 128 roots.
        if (value < 16384) {
            root = 0;
        } else {
            root = 128;
        }
        for (; root * root <= value; root++) {}
        // Rounds to the nearest root. For 10 the loop stops at 4, and 16-10=6 is not below 10-9=1,
        // so it returns 3. For 13, 16-13=3 beats 13-9=4, so it returns 4.
        if (root * root - value < value - (root - 1) * (root - 1)) {
            return root;
        }
        return root - 1;
    }

 

    
    private void initScreenLayout() {
        
            mapViewWidth = 20*GRID_SIZE;
            mapViewHeight = 20*GRID_SIZE;
        
       
            cellSize = GRID_SIZE;
            previewCellSize = GRID_SIZE;
        
        if (mapViewWidth > 20 * cellSize) {
            mapViewWidth = 20 * cellSize;
        }
        if (mapViewHeight > 20 * cellSize) {
            mapViewHeight = 20 * cellSize;
        }

     
            // With a 240-pixel panel this is 48+240+22=310, so gameAreaTop becomes (220-310)>>1=-45
            // and is raised to 0.
            gameAreaHeight = 48 + mapViewHeight +22;
            gameAreaTop = (220 - gameAreaHeight) >> 1;
            System.out.println("nGameScreenSizeY=="+gameAreaHeight);
        
            
        if (gameAreaTop < 0) {
            gameAreaTop = 0;
        }

        // Caps the game area at 220 pixels, so the map rows shrink to 150 pixels.
        if (gameAreaHeight > 220) {
            gameAreaHeight = 220;
            mapViewHeight = 150;
        }
        
        // (176-240)>>1 is -32 for the 240-wide panel, and the block below resets it to 0 once the
        // width is clamped to 176.
        mapX = (176 - mapViewWidth) >> 1;
        mapY = gameAreaTop + 48;
        
        if (mapViewWidth > 176){
            mapViewWidth = 176;
            mapX = 0;
        }
        
        
      
            dialogX = 10;
            dialogY = 10;
        
        boardX = mapX;
        boardY = 20;
        
    }
    private void loadVariables() {
		try {
			InputStream is = getClass().getResourceAsStream("variables.td");
			byte[] data = new byte[1000];
			readResource(is, data);
			for (int i = 0; i < 10; i++) {
				// Ten 2-byte costs fill bytes 0 to 19, and seven more shorts follow at bytes 20 to
				// 33.
				costs[i] = readShort(data[i << 1], data[(i << 1) + 1]);
			}
			baseHealth = readShort(data[20], data[21]);
			meteorDamage = readShort(data[22], data[23]);
			meteorsPerCast = readShort(data[24], data[25]);
			maxEnergy = readShort(data[26], data[27]);
			maxGold = readShort(data[28], data[29]);
			waveLimit = readShort(data[30], data[31]);
			maxWave = readShort(data[32], data[33]);

			// These overwrite the values just read from the file.
			maxEnergy = 128;
			maxGold = 60000;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void loadTowerData() {
		try {
			InputStream is = getClass().getResourceAsStream("tower.td");
			byte[] data = new byte[1000];
			readResource(is, data);
			for (int i = 0; i < 8; i++)
				for (int j = 0; j < 25; j++)
					towerStats[i][j] = readShort(data[((i * 25) + j) << 1], data[(((i * 25) + j) << 1) + 1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    private void updateEnemyInfo() {
		int level;
		if (mapIndex != 10)
			level = stageIndex;
		else
			level = challengeStageIndex;
		if (stageTable[level - 1][7] == 0)
			enemyTraits = "步兵";
		else
			enemyTraits = "空军";
		// A speed of exactly 4 adds neither the fast nor the slow tag.
		if (stageTable[level - 1][6] > 4)
			enemyTraits = new StringBuffer().append(enemyTraits).append("/ 快速")
					.toString();
		if (stageTable[level - 1][6] < 4)
			enemyTraits = new StringBuffer().append(enemyTraits).append("/ 迟缓")
					.toString();
		if (stageTable[level - 1][3] <= 2)
			enemyTraits = new StringBuffer().append(enemyTraits).append("/ 首领")
					.toString();
		switch (stageTable[level - 1][8]) {
		case 0:
			enemyResistText = "属性 ： 无";
			break;
		case 1:
			// 100 means full immunity. Other values are shown as a percentage.
			if (stageTable[level - 1][9] == 100)
				enemyResistText = "物理攻击无效";
			else
				enemyResistText = new StringBuffer().append("物理攻击")
						.append(stageTable[level - 1][9]).append("%无效")
						.toString();
			break;
		case 2:
			if (stageTable[level - 1][9] == 100)
				enemyResistText = "火魔法攻击无效";
			else
				enemyResistText = new StringBuffer().append("火魔法")
						.append(stageTable[level - 1][9]).append("%无效")
						.toString();
			break;
		case 3:
			if (stageTable[level - 1][9] == 100)
				enemyResistText = "冷冻魔法攻击无效";
			else
				enemyResistText = new StringBuffer().append("冷冻魔法")
						.append(stageTable[level - 1][9]).append("%无效")
						.toString();
			break;
		case 4:
			if (stageTable[level - 1][9] == 100)
				enemyResistText = "大地魔法攻击無効";
			else
				enemyResistText = new StringBuffer().append("大地魔法")
						.append(stageTable[level - 1][9]).append("%无效")
						.toString();
			break;
		case 5:
			if (stageTable[level - 1][9] == 100)
				enemyResistText = "风魔法攻击无效無効";
			else
				enemyResistText = new StringBuffer().append("风魔法")
						.append(stageTable[level - 1][9]).append("%无效")
						.toString();
			break;
		case 6:
			if (stageTable[level - 1][9] == 100)
				enemyResistText = "雷魔法攻击无效";
			else
				enemyResistText = new StringBuffer().append("雷魔法")
						.append(stageTable[level - 1][9]).append("%无效")
						.toString();
			break;
		}
    }
    
    private int readSignedByte(byte b) {
		// For example, 0xFF gives -(256-255) = -1.
		if ((b & 0xff) > 128)
			return -(256 - (b & 0xff));
		return b & 0xff;
    }

    private int readUnsignedByte(byte b) {
		return b & 0xff;
    }

    private int readShort(byte b1, byte b2) {
    	// A high byte above 128 gives a negative value. For example, 0xFF 0xFE becomes
    	// 65534-65536=-2.
    	if ((b1 & 0xff) > 128)
    		return -(65536 - (((b1 & 0xff) << 8) + (b2 & 0xff)));
    	return ((b1 & 0xff) << 8) + (b2 & 0xff);
    }
    
    private int readInt(byte b1, byte b2, byte b3, byte b4) {
        return ((b1 & 0xff) << 24) + ((b2 & 0xff) << 16) + ((b3 & 0xff) << 8)
                + (b4 & 0xff);
    }

    
    private void loadMdFrame(int id) {               
		// Ids from 35 up are reduced once, so 67 loads frame 32.
		if (id >= 35) {
			id -= 35;
		}
	
        enemySprites[0] = loadImage("md_/md_", id, 34, ".png", 0, enemySprites[0]);
        
        ImageTable.setDefaultImage(enemySprites[0]);
        ImageTable.setAltImage(enemySprites[0]);
                
    }
    
    private void loadHeroFrame() {
        switch (currentMode) {
            case 12: {
                loadMdFrame(0);
                return;
            }
            case 14: {
                loadMdFrame(67);
                return;
            }  
            default: {
                loadMdFrame(animTable[currentIndex][0]);
                return;
                
            }
        }
       
    }
    
    
	private void spawnWave() {
		int level;
		if (mapIndex != 10)
			level = stageIndex;
		else
			level = challengeStageIndex;
		waveEnemyCount = stageTable[level - 1][3];
		enemiesLeft = stageTable[level - 1][3];
		int x = 0, y = 0;
		int type = stageTable[level - 1][7];
		int resistType = stageTable[level - 1][8];
		int resistPercent = stageTable[level - 1][9];
		int speed = stageTable[level - 1][6];
		for (int i = 0; i < waveEnemyCount; i++) {
			int jitterX = randomInt(-4, 4);
			int jitterY = randomInt(-4, 4);
			// Enemies queue behind the origin along the entry direction: 0 places them above, 1
			// left, 2 below, 3 right. Enemy i sits about i gaps back. Other values reuse the
			// previous x and y.
			switch (entryDirection) {
			case 0:
				x = originX;
				y = originY - i * randomInt(22, 44);
				break;
			case 1:
				x = originX - i * randomInt(22, 26);
				y = originY;
				break;
			case 2:
				x = originX;
				y = originY + i * randomInt(22, 44);
				break;
			case 3:
				x = originX + i * randomInt(22, 26);
				y = originY;
				break;
			}
			// animTable rows are numbered from stage column 0 minus 2.
			initEnemy(i, stageTable[level - 1][0] - 2, speed,
					animTable[stageTable[level - 1][0] - 2][5], x, y, jitterX,
					jitterY, entryDirection, stageTable[level - 1][1], type,
					resistType, i % 2, resistPercent);
		}
	}

	
	private void addGold(int n) {
		if (gold < 999999) {
			digitIndex = 5;

			// Finds the highest decimal digit that changes, for the blink effect. Gold 95 plus 10
			// stops at digitIndex 2 (105/100 != 95/100). When n is 0 it runs down to -1.
			while ((gold + n) / power(10, digitIndex) == gold
					/ power(10, digitIndex)) {
				digitIndex -= 1;
				if (digitIndex <= -1)
					break;
			}
			blinkPhase = 1;
			gold += n;
			// Gold is held to six digits.
			if (gold > 999999)
				gold = 999999;
		}
	}

	
	private void spendGold(int n) {
		if (gold > 0) {
			digitIndex = 5;

			while ((gold - n) / power(10, digitIndex) == gold
					/ power(10, digitIndex)) {
				digitIndex -= 1;
				if (digitIndex <= -1) {
					break;
				}
			}
			blinkPhase = 1;
			gold -= n;
			// Gold never drops below zero.
			if (gold < 0)
				gold = 0;
		}
	}

	
	public  int power(int base, int exp) {
		int result = base;
		// A negative exp skips the loop and returns base itself. There is no overflow check.
		if (exp == 0)
			return 1;
		for (int i = 1; i < exp; i++)
			result *= base;
		return result;
	}
	 
	private static int readBigEndianInt(byte[] b, int offset) {
		return (b[offset + 0] & 0xFF) << 24 |
			   (b[offset + 1] & 0xFF) << 16 |
			   (b[offset + 2] & 0xFF) << 8 |
			   (b[offset + 3] & 0xFF) << 0;
	}

	// Finds the offset of the PLTE chunk in PNG data.
	public static int findPaletteChunk(byte[] b) {
		int i;
		// Skips the 8-byte PNG signature. Each chunk is a 4-byte length, a 4-byte type, its data
		// and a 4-byte CRC. Without a PLTE chunk the loop runs off the array.
		for (
			i = 8;   // Start at offset of 8
			b[i + 4] != 'P' ||
			b[i + 5] != 'L' ||
			b[i + 6] != 'T' ||
			b[i + 7] != 'E';
			// Move along to the next chunk: length, type, data and CRC.
			i += 8 + readBigEndianInt(b, i) + 4
		);
		// Returns the offset of the chunk's length field, not of its data.
		return i;
	}

	public static int readPaletteSize(byte[] b, int index) {
		// Each palette entry is 3 bytes (RGB).
		return readBigEndianInt(b, index) / 3;
	}

	
	public static void copyPalette(byte[] src, int si, int pi, int count, byte[] dst) {
		// Skips the length and type fields. pi is the first palette entry, and dst must hold
		// count*3 bytes.
		System.arraycopy(src, si + 4 + 4 + pi * 3, dst, 0, count * 3);
	}

	
	public static void writePalette(byte[] dst, int di, int pi, int count, byte[] src) {
		System.arraycopy(src, 0, dst, di + 4 + 4 + pi * 3, count * 3);
	}










    private void updateEnemies(){
        int count;
        for(int i=0; i<waveEnemyCount; i++){
            // state is the enemy's state: 0 waiting at the spawn, 1 to 99 alive, 100 to 119 a
            // dying count that stops at 120, and 120 removed.
            if(enemies[i].state > 99 && enemies[i].state < 120){
                enemies[i].state++;
            }
            if(enemies[i].state < 100){
                //状態に応じて移動回数を変更
                if(enemies[i].slowTimer > 0){
                    // A positive slowTimer slows the enemy to two thirds of its steps, so speed 3
                    // gives 2. slowTimer counts up until it equals slowDuration, then clears.
                    count = (enemies[i].speed<<1)/3;
                    enemies[i].slowTimer++;
                }
                else if(enemies[i].slowTimer<0){
                    // A negative slowTimer holds the enemy still while stunTimer counts down to zero.
                    count = 0;
                    enemies[i].stunTimer--;
                    if(enemies[i].stunTimer <= 0){
                        enemies[i].slowTimer = 0;
                    }
                }
                else{
                    count = enemies[i].speed;
                }
                if(enemies[i].slowTimer == enemies[i].slowDuration){
                    enemies[i].slowTimer=0;
                }

                // x and y are the pixel position, with 16 pixels per board cell.
                // direction is the heading: 0 right, 1 down, 2 left, 3 up.
                for(int j=0; j<count;j++){
                    boolean rightward = false;
                    boolean topward = false;
                    // 1 は下、2 は左、3は上向き、0は右
                    updateEnemy(i);
                    switch(enemies[i].direction){
                        case 0://右に進むとき
                            enemies[i].y++;
                            // Turns are only considered when the enemy lands exactly on a cell
                            // edge. A board value above 11 blocks and one below 12 is open.
                            if((enemies[i].y&15)==0 && enemies[i].state > 0
                                    && enemies[i].x>>4 > 0 && enemies[i].y>>4 >0 && enemies[i].y>>4 < 19){
                                if(board[(enemies[i].x>>4)-1][(enemies[i].y>>4)+1] >11
                                        || board[enemies[i].x>>4][(enemies[i].y>>4)+1] >11){
                                    //前方が塞がっている
                                    //上向きチェック
                                    if(enemies[i].x>>4 > 1 && board[(enemies[i].x>>4)-2][(enemies[i].y>>4)-1] < 12
                                            && board[(enemies[i].x>>4)-2][(enemies[i].y>>4)] < 12){
                                        //上向きへ
                                        enemies[i].direction=3;
                                        topward = true;
                                    }

                                    // This check runs after the upward one, so down wins when both
                                    // are open unless the map rule below applies. rightward here
                                    // only records that down is open.
                                    if(enemies[i].x>>4 < 19 && board[(enemies[i].x>>4)+1][(enemies[i].y>>4)-1] < 12
                                            && board[(enemies[i].x>>4)+1][(enemies[i].y>>4)] < 12){
                                        //下向きへ
                                        enemies[i].direction=1;
                                        rightward = true;
                                    }

                                    if (mapIndex == 2 || mapIndex == 7) {
                                        //上下どちらにも進めるとき
                                        if (topward && rightward) {
                                            // On maps 2 and 7 a fork is settled by forkChoice: 1 goes
                                            // down, anything else goes up.
                                            if (enemies[i].forkChoice == 1) {
                                                //下へ
                                                enemies[i].direction = 1;
                                            } else {
                                                //上へ
                                                enemies[i].direction = 3;
                                            }

                                            //敵が１体の時だけつじつま合わせる
                                            if (waveEnemyCount == 1) {
                                                // With a single enemy the fork becomes a coin flip
                                                // that replaces forkChoice.
                                                enemies[0].direction = randomInt(0, 1) == 0 ? 1 : 3;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 1://下へ進むとき
                            enemies[i].x++;
                            if((enemies[i].x&15)==0 && enemies[i].state > 0
                                    && enemies[i].x>>4 > 1 && enemies[i].y>>4 >0 && enemies[i].x>>4 < 19){
                                //判定は１つ先の枠か、同じ枠かで場合分けは不要
                                if(board[(enemies[i].x>>4)+1][(enemies[i].y>>4)-1] <= 11
                                        && board[(enemies[i].x>>4)+1][(enemies[i].y>>4)] <= 11){
                                    //前方が空いているときは特定モードのみ右向きチェック
                                    if(enemies[i].y>>4 < 19 && board[(enemies[i].x>>4)-1][(enemies[i].y>>4)+1] < 12
                                            && board[(enemies[i].x>>4)][(enemies[i].y>>4)+1] < 12
                                            && (mapIndex == 2 || mapIndex == 7)){
                                        //右向きへ
                                        enemies[i].direction=0;
                                    }
                                    // This break leaves the switch only; the remaining steps of
                                    // this frame still run.
                                    break;
                                }
                                //前方が塞がっている
                                if(enemies[i].y>>4 < 19 && board[(enemies[i].x>>4)-1][(enemies[i].y>>4)+1] < 12
                                        && board[(enemies[i].x>>4)][(enemies[i].y>>4)+1] < 12){
                                    //右向きへ
                                    enemies[i].direction=0;
                                }
                                //左向きチェック
                                if(enemies[i].y>>4 >1 && board[(enemies[i].x>>4)-1][(enemies[i].y>>4)-2] < 12
                                        && board[(enemies[i].x>>4)][(enemies[i].y>>4)-2] < 12){
                                    //左へ
                                    enemies[i].direction=2;
                                }
                            }
                            break;
                        case 2://左へ進むとき
                            enemies[i].y--;
                            if((enemies[i].y&15)==0 && enemies[i].state > 0
                                    && enemies[i].x>>4 > 0 && enemies[i].y>>4 >1 && enemies[i].y>>4 < 20){
                                if(board[(enemies[i].x>>4)-1][(enemies[i].y>>4)-2] > 11
                                        || board[(enemies[i].x>>4)][(enemies[i].y>>4)-2] > 11){
                                    //前方が塞がっている
                                    //上向きチェック
                                    if(enemies[i].x>>4 > 1 && board[(enemies[i].x>>4) - 2][(enemies[i].y>>4)-1] < 12
                                            && board[(enemies[i].x>>4)-2][(enemies[i].y>>4)] < 12){
                                        //上向きへ
                                        enemies[i].direction=3;
                                    }

                                    if(enemies[i].x>>4 < 19 && board[(enemies[i].x>>4)+1][(enemies[i].y>>4)-1] < 12
                                            && board[(enemies[i].x>>4)+1][(enemies[i].y>>4)] < 12){
                                        //下向きへ
                                        enemies[i].direction=1;
                                    }
                                }
                            }
                            break;
                        case 3://上へ進むとき
                            enemies[i].x--;
                            if((enemies[i].x&15)==0 && enemies[i].state > 0
                                    && enemies[i].x>>4 >1 && enemies[i].y>>4 >0 && (enemies[i].x>>4) < 20){
                                //判定は１つ先の枠か、同じ枠かで場合分けは不要
                                if(board[(enemies[i].x>>4)-2][(enemies[i].y>>4)-1] <= 11
                                        && board[(enemies[i].x>>4)-2][(enemies[i].y>>4)] <= 11){
                                    //前方が空いているときは特定モードのみ右向きチェック
                                    if(enemies[i].y>>4 < 19 && board[(enemies[i].x>>4)-1][(enemies[i].y>>4)+1] < 12
                                            && board[(enemies[i].x>>4)][(enemies[i].y>>4)+1] < 12
                                            && (mapIndex == 2 || mapIndex == 7)){
                                        //右向きへ
                                        enemies[i].direction=0;
                                    }
                                    break;
                                }
                                //前方が塞がっている
                                if(enemies[i].y-16>>4 < 18 && board[(enemies[i].x>>4)-1][(enemies[i].y>>4)+1] < 12
                                        && board[(enemies[i].x>>4)][(enemies[i].y>>4)+1] < 12){
                                    //右向きへ
                                    enemies[i].direction=0;
                                }
                                //左向きチェック
                                if(enemies[i].y>>4 >1 && board[(enemies[i].x>>4)-1][(enemies[i].y>>4)-2] < 12
                                        && board[(enemies[i].x>>4)][(enemies[i].y>>4)-2] < 12){
                                    //左へ
                                    enemies[i].direction=2;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    private void updateEnemy(int index){
        int level;
        if(mapIndex != 10){
            // level is a 1-based stage number, since stageTable rows are read at level-1.
            level =stageIndex;
        }
        else{
            level =challengeStageIndex;
        }

        // An enemy activates only when standing exactly on the spawn point, with x compared to
        // originX and width to originY.
        if(enemies[index].x==originX && enemies[index].y==originY && enemies[index].state==0){
            enemies[index].state=1;
        }
        //敵が終点に達したときの処理
        if(enemies[index].x==exitX && enemies[index].y==exitY){
            if(enemies[index].state<100 && currentMode == 16){
                if(!shieldActive){
                    // shieldActive skips the wave and gold loss, but the enemy is still recycled or
                    // removed.
                    townHp -= stageTable[level-1][2];
                    spendGold(stageTable[level-1][4]);
                    // For example, maxTownHp 100 and townHp 70 give repairCost 3.
                    repairCost =(maxTownHp -townHp)/10;
                }
                if(townHp<=0){
                    setMode(16, 4);
                    setSoftKeys(softKeyOk, softKeyBack);
                    return;
                }
                // With autoReturn the enemy stays alive and restarts at the spawn with heading
                // entryDirection. enemiesLeft is unchanged, so the wave cannot end while it loops.
                if(autoReturn){
                    //終点まで進んだら最初に戻す
                    enemies[index].x=originX;
                    enemies[index].y=originY;
                    enemies[index].direction = entryDirection;
                    if(mapIndex != 10){
                        runScore -= stageTable[level-1][5];
                    }
                    else{
                        challengeScore -= stageTable[level-1][5];
                    }
                    escapedCount++;
                    return;
                }
                //敵を死亡リストへ。
                enemies[index].state=120;
                enemiesLeft--;
                if(mapIndex != 10){
                    runScore -= stageTable[level-1][5];
                }
                else{
                    challengeScore -= stageTable[level-1][5];
                }
                escapedCount++;
                return;
            }
            // In state 14, enemies reaching the goal just vanish, with no loss and no score
            // change.
            if(currentMode == 14){
                //敵を死亡リストへ。
                enemies[index].state=120;
                enemiesLeft--;
            }
        }
    }

    /**
     * meteorState below 100 is a delay counting up, 100 is falling, 101 to 112 an exploding count,
     * and 113 finished.
     */
    private void updateMeteors(){
        int count=0;
        for(int i=0; i<meteorCount; i++){
            //弾の移動処理
            if(meteorState[i]<100){
                meteorState[i]++;
            }else if(meteorState[i]  >100 && meteorState[i] < 113){
                meteorState[i]++;
            }
            else{
                if(meteorState[i]  ==113){
                    count++;
                }else{
                    // A falling bullet moves 4 sub-steps of (-2, +6), so 8 pixels left and 24 down
                    // per frame.
                    for(int j = 0; j< 4; j++){
                        //弾を移動させる->終点に達したら爆発に
                        meteorX[i]-=2;
                        meteorY[i]+=6;
                        // Damage is dealt only once: the state leaves 100 on the first hit step,
                        // and the remaining sub-steps only move the bullet.
                        if(meteorY[i]>= meteorTargetRow[i]<<4 && meteorState[i] == 100){
                            int k;
                            for(k = 0; k<waveEnemyCount; k++){
                                if(enemies[k].state < 100 && approxDistance(meteorX[i]+16,
                                        meteorY[i]-16, enemies[k].x+enemies[k].jitterX,
                                        enemies[k].y+enemies[k].jitterY) <= enemies[k].radius+24){
                                    if(enemies[k].state > 0 && enemies[k].state < 100){
                                        if(gameType==0){
                                            enemies[k].hp -= meteorDamage;
                                        }else{
                                            // Any difficulty other than 0 divides damage by three,
                                            // truncated, so meteorDamage 10 deals 3.
                                            enemies[k].hp -= meteorDamage/3;
                                        }

                                    }
                                    if(enemies[k].hp <= 0){
                                        enemies[k].hp = 0;
                                        killEnemy(k);
                                    }else{
                                        //被弾処理
                                        enemies[k].state = ((enemies[k].state>>3) << 3) + 2;
                                    }
                                }
                            }
                            meteorState[i]++;
                        }
                    }
                }
            }
        }
        // With no bullets, count is 0 and meteorShowerActive is cleared at once.
        if(count>= meteorCount) meteorShowerActive =false;
    }

    private void startNextWave(){
        // This runs only in wave state 16 once no enemy and no bullet remain.
        if(currentMode == 16 && enemiesLeft<1 && bulletCount<1){
            //敵も弾も残っていなければ次のウェーブへ進む
            stopSound();
            meteorShowerActive =false;
            petrifyActive = false;
            shieldActive = false;
            angerActive =false;
            greedActive = false;
            damageScale =1;
            goldMultiplier=1;
            buildChoice=0;
            // The reward is computed from gold before it is added, and multiplying first keeps
            // precision. Gold 250 at rewardBonus 20 gives 50 gold and 500 score.
            reward = gold *rewardBonus /100;
            addGold(reward);
            for(int k= 0; k < units.length; k++){
                units[k].fireTick =0;
                units[k].firing = false;
            }
            if(mapIndex != 10){
                runScore += reward*10;
            }
            else{
                challengeScore += reward*10;
            }
            bulletCount =0;
            clearCellEffects();
            dialogState=0;
            confirmOpen=false;
            // モード変更
            setMode(16, 1);
            setSoftKeys(softKeyOk,softKeyNone);
            waveResultShown =true;
            int level;
            if(mapIndex != 10){
                level =stageIndex;
            }
            else{
                level =challengeStageIndex;
            }
            // This saves after every tenth stage while more stages remain, and never at mapIndex 10.
            if(stageTotal > level && level%10==0 && mapIndex != 10){
                setDialogText("セーブ中???",255);
                saveGame(gameType);
            }
            if(soundOff==0){
                playMusic(0,1000);
            }
        }
    }

    /**
     * bullets needs at least 400 entries, units 150 and enemies 100, or these loops throw
     * ArrayIndexOutOfBoundsException.
     */
    private void initBullets(){
        for(int i=0;i<400;i++){
            bullets[i] = new Frame(0,0,0,0,0,0,0,0,0,0,0,0,0,0);
        }
    }

    private void initTowers(){
        for(int i=0;i<150;i++){
            units[i] = new Unit(0,0,0,0,0,0,0,0,0,0,0,0, false);
        }
    }

    private void initEnemies(){
        for(int i=0;i<100;i++){
            enemies[i] = new Props(0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0);
        }
    }

    private void resetCooldowns(){
        for(int i=0;i<5;i++)
            slotIds[i] = -1;
    }

    private void addTower(int index, int row, int col, int width, int height, int speed, int flags, int delay, int loops, int startFrame, int endFrame, int score, int lives){
        // Nothing is written once towerCount reaches 150, the count initTowers fills. This method
        // never changes towerCount, and index must stay within units.
        if(towerCount<150){
            units[index].type = row;
            units[index].x = col;
            units[index].y = width;
            units[index].range = height;
            units[index].damage = speed;
            units[index].splashDamage = flags;
            units[index].bulletSpeed = delay;
            units[index].fireTick = 0;
            units[index].fireInterval = loops;
            units[index].targetKind = startFrame;
            units[index].endFrame= endFrame;
            units[index].level= 1;
            units[index].imageWidth= score;
            units[index].imageHeight= lives;
        }
    }

    private void updateCellEffects(){
        for(int i = 0; i<20; i++){
            for(int j = 0; j<20; j++){
                if(cellEffects[i][j] > 0){
                    // The low three bits are a frame timer. Damage is dealt only while they read 4
                    // to 7, so an effect placed with timer 1 waits three frames and then hits on
                    // four frames.
                    if((cellEffects[i][j]&7)>3){
                        // Bits 13 and up select the effect kind: 1 covers values 8192 to 16383 and
                        // 2 covers 16384 to 24575. Any other kind only advances its timer.
                        if(cellEffects[i][j]>>13==1){

                            for(int k=0; k<waveEnemyCount; k++){
                                //範囲内の全ての敵にダメージ
                                if( enemies[k].state > 0 && enemies[k].state < 100 && enemies[k].flying == 0){
                                    if(approxDistance((i<<4)+8, (j<<4)+8, enemies[k].x+ enemies[k].jitterX,
                                            enemies[k].y+ enemies[k].jitterY) <= enemies[k].radius+8){
                                        // Strength sits from bit 6 up, so the timer bits drop out.
                                        // For 10757, (10757-8192)>>6 is 40, and a normal enemy
                                        // loses (40+10) times damageScale.
                                        int strength = ((cellEffects[i][j]-8192)>>6);
                                        if(enemies[k].resistType != 4){
                                            enemies[k].hp-=(strength+(strength/4))*damageScale;
                                        }
                                        else{
                                            // Enemies with resistType 4 take resistPercent as a percentage
                                            // of the raw strength instead of the adjusted amount.
                                            enemies[k].hp -= ((strength*enemies[k].resistPercent)/100)*damageScale;
                                        }

                                        if(enemies[k].hp <= 0){
                                            enemies[k].hp = 0;
                                            killEnemy(k);
                                        }else{
                                            //被弾処理
                                            enemies[k].state = ((enemies[k].state>>3) << 3) + 2;
                                        }
                                    }
                                }
                            }
                        }
                        else if(cellEffects[i][j]>>13==2){
                            for(int k=0; k<waveEnemyCount; k++){
                                //範囲内の全ての敵にダメージ
                                if(enemies[k].state> 0 && enemies[k].state<100 && enemies[k].flying == 0){
                                    // This kind measures from the enemy's raw position, without
                                    // the jitterX and jitterY offsets that kind 1 adds.
                                    if(approxDistance((i<<4)+8, (j<<4)+8, enemies[k].x, enemies[k].y) <= enemies[k].radius+8){
                                        // Here strength sits from bit 7 up. 16384+40*128+4 gives
                                        // 40, and a normal enemy loses (40-10) times damageScale.
                                        int strength = ((cellEffects[i][j]-16384)>>7);
                                        if(enemies[k].resistType != 4){
                                            enemies[k].hp-=(strength-(strength/4))*damageScale;
                                        }else{
                                            enemies[k].hp -= ((strength*enemies[k].resistPercent)/100)*damageScale;
                                        }

                                        if( enemies[k].hp <= 0){
                                            enemies[k].hp = 0;
                                            killEnemy(k);
                                        }else{
                                            //被弾処理
                                            enemies[k].state = ((enemies[k].state>>3)<<3) + 2;
                                        }
                                    }
                                }
                            }

                        }
                    }
                    // When the timer bits roll from 7 to 0, the carry reaches bit 3. The cell is
                    // then cleared at once, so the carried value never persists.
                    cellEffects[i][j]++;

                    if((cellEffects[i][j]&7) == 0){
                        cellEffects[i][j]=0;
                    }
                }
            }
        }
    }



    /**
     * Runs one round on a 320 by 320 field. Towers in units spawn bullets, bullets damage enemies, and
     * renderGame paints the screen chosen by gameMode.
     */



    private void updateBullets() {
        // mapIndex 10 reads challengeStageIndex; stageTable is indexed at level - 1.
        int level;
        if (mapIndex != 10) {
            level = stageIndex;
        } else {
            level = challengeStageIndex;
        }
        int hitHeight = 0;
        for (int n = 0; n < bulletCount; ++n) {
            // hitHeight is 2 for types 0, 2 and 4, 10 for 1 and 3, and 16 for 6. Other types keep
            // the value left by the previous bullet in this pass, or 0 for the first. It is added
            // to the enemy's radius in the overlap test.
            switch (bullets[n].type) {
                case 0:
                    hitHeight = 2;
                    break;
                case 1:
                    hitHeight = 10;
                    break;
                case 2:
                    hitHeight = 2;
                    break;
                case 3:
                    hitHeight = 10;
                    break;
                case 4:
                    hitHeight = 2;
                    break;
                case 6:
                    hitHeight = 16;
                    break;
            }
            // phase is the bullet's life counter. 0 or 1 means in flight and able to hit. 2 to 6
            // means spent; it rises by one each tick and the bullet is removed once it passes 6. A
            // bullet set to 2 stays visible five more ticks, one set to 6 is gone on the next
            // tick.
            if (bullets[n].phase <= 1) {
                for (int m = 0; m < waveEnemyCount; ++m) {
                    if (enemies[m].state > 0 && enemies[m].state < 100) {
                        // The phase < 2 test is repeated here because a hit below sets phase
                        // to 2 or 6 inside this loop. That stops the same bullet damaging later
                        // enemies in the same tick. Types 9 and up never change phase, so they
                        // skip this stop.
                        if (bullets[n].phase < 2 && lineHitsCircle(bullets[n].posX, bullets[n].posY, bullets[n].posX + bullets[n].stepX, bullets[n].posY + bullets[n].stepY, enemies[m].x + enemies[m].jitterX, enemies[m].y + enemies[m].jitterY, enemies[m].radius + hitHeight)) {
                            // Types 9 and up deal a fifth of damage, not multiplied by damageScale.
                            // resistType 5 takes only resistPercent percent of that: damage 50 with resistPercent
                            // 40 gives 50 * 40 / 100 / 5 = 4.
                            if (bullets[n].type >= 9) {
                                if (enemies[m].resistType != 5) {
                                    enemies[m].hp -= bullets[n].damage / 5;
                                } else {
                                    enemies[m].hp -= bullets[n].damage * enemies[m].resistPercent / 100 / 5;
                                }
                            } else {
                                switch (bullets[n].type) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        if (enemies[m].resistType != 1) {
                                            enemies[m].hp -= bullets[n].damage * damageScale;
                                        } else {
                                            // resistType 1 resists types 0 to 2 by resistPercent percent:
                                            // damage 20 with resistPercent 25 and damageScale 1 removes 20
                                            // * 75 / 100 = 15. Integer division truncates before
                                            // scaling.
                                            enemies[m].hp -= bullets[n].damage * (100 - enemies[m].resistPercent) / 100 * damageScale;
                                        }
                                        break;
                                    case 3:
                                        if (enemies[m].resistType != 2) {
                                            if (enemies[m].resistType == 3) {
                                                // resistType 3 takes extra from type 3 and resistType 2
                                                // resists it; type 4 below is the mirror. damage 20 with
                                                // priority 50 removes 20 + 10 = 30 before
                                                // damageScale.
                                                enemies[m].hp -= (bullets[n].damage + bullets[n].damage * enemies[m].resistPercent / 100) * damageScale;
                                            } else {
                                                enemies[m].hp -= bullets[n].damage * damageScale;
                                            }
                                        } else {
                                            enemies[m].hp -= bullets[n].damage * (100 - enemies[m].resistPercent) / 100 * damageScale;
                                        }
                                        break;
                                    case 4:
                                        if (enemies[m].resistType != 3) {
                                            if (enemies[m].resistType == 2) {
                                                enemies[m].hp -= (bullets[n].damage + bullets[n].damage * enemies[m].resistPercent / 100) * damageScale;
                                            } else {
                                                enemies[m].hp -= bullets[n].damage * damageScale;
                                            }
                                        } else {
                                            enemies[m].hp -= bullets[n].damage * (100 - enemies[m].resistPercent) / 100 * damageScale;
                                        }
                                        break;
                                    case 6:
                                        if (enemies[m].resistType != 5) {
                                            // The && keeps stageTable from being indexed in state
                                            // 14. Otherwise level must be at least 1, since row
                                            // level - 1 is read.
                                            if (currentMode != 14 && stageTable[level - 1][3] > 2) {
                                                enemies[m].slowTimer = -1;
                                                enemies[m].stunTimer = 10;
                                            }
                                            enemies[m].hp -= bullets[n].damage * damageScale;
                                        } else {
                                            enemies[m].hp -= (bullets[n].damage + bullets[n].damage * enemies[m].resistPercent / 100) * damageScale;
                                        }
                                }
                                // Types 1, 3, 4 and 6 linger five ticks after a hit; the rest
                                // vanish on the next tick.
                                if (bullets[n].type == 1 || bullets[n].type == 3 || bullets[n].type == 4 || bullets[n].type == 6) {
                                    bullets[n].phase = 2;
                                } else {
                                    bullets[n].phase = 6;
                                }
                                // The bullet snaps to the enemy it hit, so it is drawn there while
                                // spent.
                                bullets[n].posX = enemies[m].x + enemies[m].jitterX;
                                bullets[n].posY = enemies[m].y + enemies[m].jitterY;
                            }
                            // hp is clamped at 0 before killEnemy so it never goes negative.
                            if (enemies[m].hp <= 0) {
                                enemies[m].hp = 0;
                                killEnemy(m);
                            } else if (bullets[n].type == 4) {
                                // This keeps every bit of state above the low three and sets the
                                // low three to 2, e.g. 13 becomes 10 and 5 becomes 2. The mark of
                                // 8 set by type 7 towers therefore survives hits.
                                enemies[m].state = (enemies[m].state >> 3 << 3) + 2;
                                enemies[m].slowTimer = 1;
                                // A type 4 slow lasts by damage: 15, 20, 25 and 30 give slowDuration 8, 12,
                                // 16 and 20. Any other damage leaves slowDuration as it was. resistType 3
                                // subtracts resistPercent, and a result of 0 or less, or resistPercent 100,
                                // cancels the slow.
                                switch (bullets[n].damage) {
                                    case 15:
                                        enemies[m].slowDuration = 8;
                                        break;
                                    case 20:
                                        enemies[m].slowDuration = 12;
                                        break;
                                    case 25:
                                        enemies[m].slowDuration = 16;
                                        break;
                                    case 30:
                                        enemies[m].slowDuration = 20;
                                        break;
                                }
                                if (enemies[m].resistType == 3) {
                                    enemies[m].slowDuration -= enemies[m].resistPercent;
                                    if (enemies[m].resistPercent == 100) {
                                        enemies[m].slowDuration = 0;
                                        enemies[m].slowTimer = 0;
                                    } else if (enemies[m].slowDuration <= 0) {
                                        enemies[m].slowDuration = 0;
                                        enemies[m].slowTimer = 0;
                                    }
                                }
                            } else {
                                enemies[m].state = (enemies[m].state >> 3 << 3) + 2;
                            }
                            // splash damage to enemies close to the one that was hit
                            if (bullets[n].splashDamage > 0) {
                                for (int k = 0; k < waveEnemyCount; ++k) {
                                    // The splash radius is 32, measured from the enemy that was
                                    // hit, and that enemy itself is excluded.
                                    if (k != m && enemies[k].state > 0 && enemies[k].state < 100 && approxDistance(enemies[k].x, enemies[k].y, enemies[m].x, enemies[m].y) < 32) {
                                        // Types 5 and up have no case here, so their splash deals
                                        // no damage but still resets the neighbour's state low
                                        // bits.
                                        switch (bullets[n].type) {
                                            case 0:
                                            case 1:
                                            case 2:
                                                if (enemies[k].resistType != 1) {
                                                    enemies[k].hp -= bullets[n].splashDamage * damageScale;
                                                } else {
                                                    enemies[k].hp -= bullets[n].splashDamage * (100 - enemies[k].resistPercent) / 100 * damageScale;
                                                }
                                                break;
                                            case 3:
                                                if (enemies[k].resistType != 2) {
                                                    if (enemies[k].resistType == 3) {
                                                        enemies[k].hp -= (bullets[n].splashDamage + bullets[n].splashDamage * enemies[k].resistPercent / 100) * damageScale;
                                                    } else {
                                                        enemies[k].hp -= bullets[n].splashDamage * damageScale;
                                                    }
                                                } else {
                                                    enemies[k].hp -= bullets[n].splashDamage * (100 - enemies[k].resistPercent) / 100 * damageScale;
                                                }
                                                break;
                                            case 4:
                                                if (enemies[k].resistType != 3) {
                                                    if (enemies[k].resistType == 2) {
                                                        enemies[k].hp -= (bullets[n].splashDamage + bullets[n].splashDamage * enemies[k].resistPercent / 100) * damageScale;
                                                    } else {
                                                        enemies[k].hp -= bullets[n].splashDamage * damageScale;
                                                    }
                                                } else {
                                                    enemies[k].hp -= bullets[n].splashDamage * (100 - enemies[k].resistPercent) / 100 * damageScale;
                                                }
                                        }
                                        if (enemies[k].hp <= 0) {
                                            enemies[k].hp = 0;
                                            killEnemy(k);
                                        } else if (bullets[n].type == 4 && enemies[k].resistType != 3) {
                                            enemies[k].slowTimer = 1;
                                            enemies[k].state = (enemies[k].state >> 3 << 3) + 2;
                                            switch (bullets[n].damage) {
                                                case 15:
                                                    enemies[k].slowDuration = 8;
                                                    break;
                                                case 20:
                                                    enemies[k].slowDuration = 12;
                                                    break;
                                                case 25:
                                                    enemies[k].slowDuration = 16;
                                                    break;
                                                case 30:
                                                    enemies[k].slowDuration = 20;
                                            }
                                            if (enemies[k].resistType == 3) {
                                                enemies[k].slowDuration -= enemies[k].resistPercent;
                                                if (enemies[k].resistPercent == 100) {
                                                    enemies[k].slowDuration = 0;
                                                    enemies[k].slowTimer = 0;
                                                } else if (enemies[k].slowDuration <= 0) {
                                                    enemies[k].slowDuration = 0;
                                                    enemies[k].slowTimer = 0;
                                                }
                                            }
                                        } else {
                                            enemies[k].state = (enemies[k].state >> 3 << 3) + 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                bullets[n].phase++;
            }
            if (bullets[n].phase < 2) {
                bullets[n].posX += bullets[n].stepX;
                bullets[n].posY += bullets[n].stepY;
                int hits = 0;
                // An axis counts as arrived when the position has reached or passed its end point
                // in the step's direction. Both axes are needed (hits > 1). A zero step counts its
                // axis at least once, and twice when exactly on the end: stepX 0 with posX 100 and endX
                // 100 ends the bullet at once.
                if (bullets[n].stepX <= 0 && bullets[n].posX <= bullets[n].endX) {
                    ++hits;
                }
                if (bullets[n].stepX >= 0 && bullets[n].posX >= bullets[n].endX) {
                    ++hits;
                }
                if (bullets[n].stepY <= 0 && bullets[n].posY <= bullets[n].endY) {
                    ++hits;
                }
                if (bullets[n].stepY >= 0 && bullets[n].posY >= bullets[n].endY) {
                    ++hits;
                }
                if (hits > 1) {
                    bullets[n].phase = 6;
                }
                // Bullets leaving the 0 to 320 field on either axis are retired.
                if (bullets[n].posX < 0 || bullets[n].posX > 320 || bullets[n].posY < 0 || bullets[n].posY > 320) {
                    bullets[n].phase = 6;
                }
            }
            if (bullets[n].phase > 6) {
                // This copies field values down rather than moving objects, so each Frame stays in
                // its slot. Because n still advances, the bullet moved into slot n is not
                // processed until the next tick.
                for (int j = n; j < bulletCount - 1; ++j) {
                    bullets[j].type = bullets[j + 1].type;
                    bullets[j].stepX = bullets[j + 1].stepX;
                    bullets[j].stepY = bullets[j + 1].stepY;
                    bullets[j].z = bullets[j + 1].z;
                    bullets[j].h = bullets[j + 1].h;
                    bullets[j].posX = bullets[j + 1].posX;
                    bullets[j].posY = bullets[j + 1].posY;
                    bullets[j].endX = bullets[j + 1].endX;
                    bullets[j].endY = bullets[j + 1].endY;
                    bullets[j].damage = bullets[j + 1].damage;
                    bullets[j].splashDamage = bullets[j + 1].splashDamage;
                    bullets[j].bh = bullets[j + 1].bh;
                    bullets[j].ticks = bullets[j + 1].ticks;
                    bullets[j].phase = bullets[j + 1].phase;
                    bullets[j].heading = bullets[j + 1].heading;
                }
                --bulletCount;
            }
        }
    }

    private void startMeteorShower() {
        // The old arrays are dropped first so their memory can be reclaimed while the new ones are
        // allocated. With meteorsPerCast 0 nothing is spawned, but meteorShowerActive is still set.
        meteorState = null;
        meteorX = null;
        meteorY = null;
        meteorTargetRow = null;
        meteorCount = meteorsPerCast;
        meteorState = new int[meteorCount];
        meteorX = new int[meteorCount];
        meteorY = new int[meteorCount];
        meteorTargetRow = new int[meteorCount];
        for (int i1 = 0; i1 < meteorCount; ++i1) {
            meteorState[i1] = randomInt(0, 100);
            int pick = randomInt(0, pathCellCount);
            // Each item starts 48 pixels above the top edge.
            meteorY[i1] = -48;
            meteorTargetRow[i1] = pathCells[pick][1];
            // A pick of {4, 6} gives x = (4 + 1 + 6 / 3) * 16 = 112.
            meteorX[i1] = (pathCells[pick][0] + 1 + meteorTargetRow[i1] / 3) * 16;
        }
        // meteorShowerActive makes renderGame paint shadows in gameMode 2.
        meteorShowerActive = true;
    }

    // Direction in degrees of the vector from (x1, y1) to (x2, y2).
    private int calcAngle(int x1, int y1, int x2, int y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // Dividing by pi and multiplying by 180 turns the arctangent into degrees. dx 0 gives an
        // infinite or NaN quotient, not an exception, since this is double division.
        int base = (int) (MathUtil.atan(dy / dx) / Math.PI * 180.0D);
        int angle;
        // Left-half results add 180 and the lower-right quadrant adds 360: (-1, 1) gives -45 + 180
        // = 135, and (1, -1) gives -45 + 360 = 315. Straight down is 90 and straight left 180.
        if (dx >= 0.0 && dy > 0.0) {
            angle = base;
        } else if (dx < 0.0 && dy >= 0.0) {
            angle = 180 + base;
        } else if (dx < 0.0 && dy < 0.0) {
            angle = 180 + base;
        } else {
            angle = 360 + base;
        }
        return angle;
    }

    /**
     * Each tower acts only on the tick its counter wraps to 0, so fireInterval is its period in ticks.
     * Type 5 marks grid cells, type 7 marks one enemy, and other types fire one bullet. Each tower
     * takes the first match in enemy order, and found and target are reset after every tower.
     */
    private void updateTowers() {
        int found = 0;
        int target = 0;
        for (int t = 0; t < towerCount; ++t) {
            ++units[t].fireTick;
            if (units[t].fireTick >= units[t].fireInterval) {
                units[t].fireTick = 0;
                // firing is cleared when the cycle wraps. A tower that
                // finds nothing waits a full period before trying again.
                if (units[t].firing) {
                    units[t].firing = false;
                }
            }
            if (units[t].fireTick == 0) {
                if (units[t].type == 5) {
                    while (found == 0 && target < waveEnemyCount) {
                        if (enemies[target].x > 0 && enemies[target].x < 320 && enemies[target].y > 0 && enemies[target].y < 320 && enemies[target].state > 0 && enemies[target].state < 100 && enemies[target].flying == 0 && approxDistance(units[t].x, units[t].y, enemies[target].x, enemies[target].y) < units[t].range) {
                            units[t].firing = true;
                            found = 1;
                        }
                        ++target;
                    }
                    if (found != 0) {
                        // (x - 8) >> 4 turns a pixel centre into a 16-pixel cell index, e.g. x
                        // 40 gives cell 2. The outer pass covers 5 by 5 cells and skips cells
                        // outside 0 to 19.
                        for (int cx = (units[t].x - 8 >> 4) - 2; cx < (units[t].x - 8 >> 4) + 3; ++cx) {
                            for (int cy = (units[t].y - 8 >> 4) - 2; cy < (units[t].y - 8 >> 4) + 3; ++cy) {
                                if (cx > -1 && cx < 20 && cy > -1 && cy < 20) {
                                    // speed << 3 leaves the low three bits for the tag, 0 for
                                    // outer and 3 for inner. speed must stay below 1024 so the
                                    // value stays under 8192 and never reaches the ring bits. This
                                    // method never clears these cells except the tower's own.
                                    cellEffects[cx][cy] = 16384 + (units[t].damage << 3) + 0;
                                }
                            }
                        }
                        // The 3 by 3 inner ring is written after the outer one so it overwrites
                        // those cells; swapping the loops would hide it.
                        for (int cx = (units[t].x - 8 >> 4) - 1; cx < (units[t].x - 8 >> 4) + 2; ++cx) {
                            for (int cy = (units[t].y - 8 >> 4) - 1; cy < (units[t].y - 8 >> 4) + 2; ++cy) {
                                if (cx > -1 && cx < 20 && cy > -1 && cy < 20) {
                                    cellEffects[cx][cy] = 8192 + (units[t].damage << 3) + 3;
                                }
                            }
                        }
                    }
                    // The tower's own cell is cleared every cycle, even with no target. There is
                    // no bounds test here, so the tower centre must map inside the grid.
                    cellEffects[units[t].x - 8 >> 4][units[t].y - 8 >> 4] = 0;
                    found = 0;
                    target = 0;
                } else if (units[t].type == 7) {
                    while (found == 0 && target < waveEnemyCount) {
                        // Type 7 towers take only enemies with state 1 to 7 and set it to 8. An
                        // enemy already marked is never picked again, and pendingDamage carries the
                        // tower's speed.
                        if (enemies[target].x > 0 && enemies[target].x < 320 && enemies[target].y > 0 && enemies[target].y < 320 && enemies[target].state > 0 && enemies[target].state < 8 && approxDistance(units[t].x, units[t].y, enemies[target].x, enemies[target].y) < units[t].range) {
                            units[t].firing = true;
                            enemies[target].state = 8;
                            enemies[target].pendingDamage = units[t].damage;
                            units[t].fireTick = 1;
                            found = 1;
                        }
                        ++target;
                    }
                    found = 0;
                    target = 0;
                } else if (bulletCount < 400) {
                    while (found == 0 && target < waveEnemyCount) {
                        // flying 0 is hit by targetKind 0 or 2 and flying 1 by targetKind 1 or
                        // 2, so targetKind 2 reaches both.
                        if (enemies[target].x > 0 && enemies[target].x < 320 && enemies[target].y > 0 && enemies[target].y < 320 && enemies[target].state > 0 && enemies[target].state < 100 && (enemies[target].flying == 0 && (units[t].targetKind == 0 || units[t].targetKind == 2) || enemies[target].flying == 1 && (units[t].targetKind == 1 || units[t].targetKind == 2))) {
                            int dist = approxDistance(units[t].x, units[t].y, enemies[target].x, enemies[target].y);
                            if (dist < units[t].range) {
                                units[t].firing = true;
                                // |dx| * 100 / dist is the angle's cosine in percent: dx 30 at
                                // distance 50 gives 60. cos and sin results are divided by 100, so
                                // bulletSpeed 10 with cos 60 and sin 80 gives steps 6 and 8.
                                int angle = acosDegrees(Math.abs(units[t].x - enemies[target].x) * 100 / dist);
                                int stepX = units[t].bulletSpeed * cos(angle) / 100;
                                int stepY = units[t].bulletSpeed * sin(angle) / 100;
                                int reachX = units[t].range * cos(angle) / 100;
                                int reachY = units[t].range * sin(angle) / 100;
                                // The angle covers one quadrant only, so signs come from comparing
                                // tower and enemy positions.
                                if (units[t].x > enemies[target].x) {
                                    stepX *= -1;
                                    reachX *= -1;
                                }
                                if (units[t].y > enemies[target].y) {
                                    stepY *= -1;
                                    reachY *= -1;
                                }
                                // The end point lies at full range in the target's direction, so a
                                // bullet that misses still flies out to the range edge.
                                int endX = reachX + units[t].x;
                                int endY = reachY + units[t].y;
                                bullets[bulletCount].type = units[t].type;
                                bullets[bulletCount].stepX = stepX;
                                bullets[bulletCount].stepY = stepY;
                                bullets[bulletCount].z = units[t].targetKind;
                                bullets[bulletCount].h = angle;
                                bullets[bulletCount].posX = units[t].x;
                                bullets[bulletCount].posY = units[t].y;
                                bullets[bulletCount].endX = endX;
                                bullets[bulletCount].endY = endY;
                                bullets[bulletCount].damage = units[t].damage;
                                bullets[bulletCount].splashDamage = units[t].splashDamage;
                                bullets[bulletCount].bh = units[t].targetKind;
                                bullets[bulletCount].ticks = units[t].endFrame;
                                bullets[bulletCount].phase = 0;
                                // The arguments run from the enemy to the tower, so the stored
                                // angle points back at the tower.
                                bullets[bulletCount].heading = calcAngle(enemies[target].x, enemies[target].y, units[t].x, units[t].y);
                                // Setting the counter to 1 makes the next wrap one tick sooner:
                                // with fireInterval 10 the next shot comes after 9 ticks.
                                units[t].fireTick = 1;
                                ++bulletCount;
                                found = 1;
                            }
                        }
                        ++target;
                    }
                    found = 0;
                    target = 0;
                }
            }
        }
    }

    /**
     * Each call draws over the ones before it, so dialogs are painted after the map and bars.
     */
    public void renderGame(Graphics graphics) {
        this.drawFullBackground(graphics, 0);
        int level;
        if (this.mapIndex != 10) {
            level = this.stageIndex;
        } else {
            level = this.challengeStageIndex;
        }

        switch (this.gameMode) {
            case 0:
                break;
            case 1:
                this.drawMap(graphics);
                this.drawEnemies(graphics);
                this.drawCell(graphics);
                if (this.buildChoice > 0) {
                    this.drawSelectionCell(graphics, this.buildChoice - 1);
                }

                this.drawOverlay(graphics);
                this.drawTopBar(graphics);
                if (this.buildChoice != 0) {
                    this.drawTowerInfo(graphics);
                }

                if (dialogState == 8) {
                    this.paintUpgradePanel(graphics);
                }

                if (dialogState == 7) {
                    this.drawMenu(graphics);
                }

                if (this.confirmOpen) {
                    this.drawConfirmDialog(graphics);
                }

                if (this.waveResultShown) {
                    this.drawResultPanel(graphics);
                }

                if (this.tutorialPage > 0) {
                    this.drawTutorialPage(graphics);
                }

                if (this.messageShown) {
                    this.drawTextDialog(graphics, this.dialogColor);
                }

                // waveStartTimer advances once per paint, so the panel shows for 20 painted frames after
                // being set to 1 and the pacing follows the repaint rate.
                if (this.waveStartTimer > 0) {
                    this.drawWaveIntro(graphics);
                    ++this.waveStartTimer;
                    if (this.waveStartTimer == 21) {
                        this.waveStartTimer = 0;
                        this.loadHeroFrame();
                        this.spawnWave();
                        this.setSoftKeys(this.softKeyMenu, this.softKeyNone);
                        this.setMode(16, 2);
                        // stageTable is read at level - 1 here, so level must be at least 1 when
                        // the timer expires.
                        if (this.stageTable[level - 1][3] == 1) {
                            if (this.soundOff == 0) {
                                this.playMusic(0, 1000);
                            }
                        } else if (this.stageTable[level - 1][7] == 1) {
                            if (this.soundOff == 0) {
                                this.playMusic(0, 1000);
                            }
                        } else if (this.stageTable[level - 1][6] > 4) {
                            if (this.soundOff == 0) {
                                this.playMusic(0, 1000);
                            }
                        } else if (this.soundOff == 0) {
                            this.playMusic(0, 1000);
                        }
                    }
                }
                break;
            case 2:
                this.drawMap(graphics);
                this.drawEnemies(graphics);
                this.drawProjectiles(graphics);
                if (this.meteorShowerActive) {
                    this.drawMeteors(graphics);
                }

                this.drawCell(graphics);
                if (this.buildChoice > 0) {
                    this.drawSelectionCell(graphics, this.buildChoice - 1);
                }

                this.drawOverlay(graphics);
                this.drawTopBar(graphics);
                if (this.buildChoice != 0) {
                    this.drawTowerInfo(graphics);
                }

                if (dialogState == 8) {
                    this.paintUpgradePanel(graphics);
                }

                // The menu replaces the status line rather than drawing over it.
                if (dialogState == 7) {
                    this.drawMenu(graphics);
                } else {
                    this.drawStatus(graphics);
                }

                if (this.messageShown) {
                    this.drawTextDialog(graphics, this.dialogColor);
                }

                if (this.confirmOpen) {
                    this.drawConfirmDialog(graphics);
                }
                break;
            case 3:
                this.drawFullBackground(graphics, 0);
                switch (this.gameType) {
                    case 0:
                        // Each header keeps its centre at x 88, where the text below is aligned:
                        // 76 + 24 / 2, 28 + 120 / 2 and 8 + 160 / 2.
                        switch (this.animFrame) {
                            case 0:
                                this.drawHeader(graphics, 76, 51, 24);
                                break;
                            case 1:
                                this.drawHeader(graphics, 28, 51, 120);
                                break;
                            default:
                                this.drawHeader(graphics, 8, 51, 160);
                        }

                        // Rows appear one at a time as animFrame passes 2, 5 and 7.
                        if (this.animFrame > 2) {
                            this.setColor(graphics, COLOR_WHITE);
                            if (this.mapIndex != 10) {
                                Text.drawAligned(graphics, new StringBuffer().append(this.chapter - 1).append(" \u7ae0").append(" \u901a\u8fc7!").toString(), 88, 55, 1);
                            } else {
                                Text.drawAligned(graphics, "\u6311\u6218\u6a21\u5f0f\u901a\u5173!", 88, 55, 1);
                            }
                        }

                        if (this.animFrame > 5) {
                            this.setColor(graphics, COLOR_WHITE);
                            Text.drawAligned(graphics, "\u5f97\u5206: ", 88, 90, 8);
                            this.setColor(graphics, 16768512);
                            // mapIndex 10 shows challengeScore instead of runScore.
                            if (this.mapIndex != 10) {
                                Text.drawAligned(graphics, new StringBuffer().append("").append(this.runScore).toString(), 88, 90, 4);
                            } else {
                                Text.drawAligned(graphics, new StringBuffer().append("").append(this.challengeScore).toString(), 88, 90, 4);
                            }
                        }

                        if (this.animFrame > 7) {
                            this.setColor(graphics, COLOR_WHITE);
                            Text.drawAligned(graphics, "\u8d44\u91d1: ", 88, 113, 8);
                            this.setColor(graphics, 16768512);
                            Text.drawAligned(graphics, new StringBuffer().append("").append(this.gold).toString(), 88, 113, 4);
                        }

                        if (this.isShooting && this.animFrame > 10) {
                            this.setColor(graphics, 16768512);
                            this.setColor(graphics, COLOR_WHITE);
                        }
                        break;
                    case 1:
                        switch (this.animFrame) {
                            default:
                                if (this.animFrame > 2) {
                                    this.setColor(graphics, COLOR_WHITE);
                                    switch (this.mapGroup) {
                                        case 0:
                                            Text.drawAligned(graphics, "\u60c5\u666f\u6a21\u5f0f\u5730\u56fe", 88, 80, 1);
                                            break;
                                        case 1:
                                            Text.drawAligned(graphics, "\u6311\u6218\u6a21\u5f0f\u5730\u56fe", 88, 80, 1);
                                            break;
                                        case 2:
                                            Text.drawAligned(graphics, "\u4f7f\u7528\u5730\u56fe", 88, 80, 1);
                                    }
                                }

                                if (this.animFrame > 5) {
                                    if (this.mapIndex != 10) {
                                        Text.drawAligned(graphics, new StringBuffer().append("\u5f97\u5206:").append(this.runScore).toString(), 88, 125, 1);
                                    } else {
                                        Text.drawAligned(graphics, new StringBuffer().append("\u5f97\u5206:").append(this.challengeScore).toString(), 88, 125, 1);
                                    }
                                }

                                if (this.animFrame > 7) {
                                    Text.drawAligned(graphics, new StringBuffer().append("\u91d1 : ").append(this.gold).toString(), 88, 140, 1);
                                }
                        }
                }
                break;
            case 4:
                this.fillBackground(graphics, 9502720);
                this.drawOutlinedText(graphics, "\u6e38\u620f\u7ed3\u675f!", COLOR_WHITE, 0, 88, 95, 1);
                this.drawOutlinedText(graphics, "\u662f\u5426\u91cd\u8bd5?", COLOR_WHITE, 0, 88, 110, 1);
        }

    }


    /**
     * Canvas whose drawing code uses fixed coordinates for a 176x220 screen, so x 88 is the horizontal
     * centre used for most centred text.
     */


	// ====================================================================
	// Screen Drawing Methods
	// ====================================================================

	/** 発動中の効果名を描画 **/
	public void drawStatus(Graphics g)
	{
		// Only one effect label is shown at a time. The first active flag wins, in the order
		// petrify, shield, anger, greed, and each branch returns.
		if (!meteorShowerActive)
		{
			if (petrifyActive)
			{
				g.setColor(0);
				// The black box is 60 wide from x 58, so x 88 centres the label inside it.
				g.fillRect(58, 40 + 8, 60, 24);
				g.setColor(0xFFFFFF);
				g.drawString("石化", 88, 40 + 8, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			if (shieldActive)
			{
				g.setColor(0);
				g.fillRect(58, 40 + 8, 60, 24);
				g.setColor(0xFFFFFF);
				g.drawString("盾牌", 88, 40 + 8, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			if (angerActive)
			{
				g.setColor(0);
				g.fillRect(58, 40 + 8, 60, 24);
				g.setColor(0xFFFFFF);
				g.drawString("愤怒", 88, 40 + 8, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			if (greedActive)
			{
				g.setColor(0);
				g.fillRect(58, 40 + 8, 60, 24);
				g.setColor(0xFFFFFF);
				g.drawString("欲望", 88, 40 + 8, Graphics.TOP | Graphics.HCENTER);
			}
		}

	}

	/**
	 * スコア送信時の画面表示
	 */
	public void drawScoreSend(Graphics g)
	{
		fillBackground(g, 0x910000);
		drawOutlinedText(g, "サーバにスコアを送信します。", 0xFFFFFF, 0x000000, 88, 95, Graphics.HCENTER);
		drawOutlinedText(g, "よろしいですか？", 0xFFFFFF, 0x000000, 88, 110, Graphics.HCENTER);
	}

	/**
	 * 接続中の画面表示
	 */
	public void drawConnecting(Graphics g)
	{
		fillBackground(g, 0x910000);
		fillBackground(g, 0x000000);

		// "接続中..." テキスト
		drawHighlightText(g, "接続中...", 88, 110, Graphics.HCENTER);

		// プログレスバー 外枠
		int barX = 33;
		int barY = 125;
		int barLen = 110;
		setColor(g, 0xFFDB52);
		g.drawLine(barX, barY, barX + barLen, barY);
		g.drawLine(barX, barY + 6, barX + barLen, barY + 6);
		// Side lines start one pixel outside the top and bottom lines and span only y+1 to y+5, so
		// the corners stay open.
		g.drawLine(barX - 1, barY + 1, barX - 1, barY + 5);
		g.drawLine(barX + barLen + 1, barY + 1, barX + barLen + 1, barY + 5);

		// プログレスバー ゲージ部分
		setColor(g, 0xDB0000);
		// Shift the gauge one pixel right and two down so it sits between the lines at y 125 and
		// 131, filling rows 127 to 129.
		barX = barX + 1;
		barY = barY + 2;
		// loadProgress is expected in 0..100. 50 gives 109*50/100 = 54 pixels and 100 gives 109,
		// which still fits between the frame's side lines. Integer division truncates.
		int fillLen = (barLen - 1) * loadProgress / 100;
		g.fillRect(barX, barY, fillLen, 3);
	}

	/**
	 * 画面上部のステータス表示を描画
	 */
	private void drawTopBar(Graphics g)
	{
		// 背景をクリア
		clipRect(g, 0, 0, 176, 220);

		// 上部帯（茶色）
		g.setColor(0x63331C);
		// The brown band is 48 high. The yellow fill below covers y 2 to 45, leaving a 2-pixel
		// brown edge above and below.
		g.fillRect(0, 0, 176, 48);

		// 上部帯（背景色）
		g.setColor(0xF7CC58);
		g.fillRect(0, 2, 176, 44);

		// ステージ番号 / 最大ウェーブ
		if (mapIndex != 10)
		{
			int stageNo = stageIndex;
			// Stage numbers below 10 get a leading zero one digit slot to the left, so stage 7
			// reads "07".
			if (stageNo < 10)
			{
				drawNumber(g, 0, mapX + 24, 24);
			}
			drawNumber(g, stageNo, mapX + 34, 24);
			drawOutlinedLabel(g, "/", mapX + 35, 24, 0, 0xFFFFFF, 0xFFFFFF);
			drawNumber(g, stageTotal, mapX + 64, 24);
		}
		else
		{
			drawNumber(g, challengeStageIndex, mapX + 34, 24);
		}

		setColor(g, 0xFF0000);
		drawOutlinedLabel(g, townHp + " / " + maxTownHp, 6, 3, Graphics.TOP | Graphics.LEFT, 0x63331C, 0x63331C);

		// 資金表示
		drawGoldNumber(g, gold, mapX + 152, 24);
		drawOutlinedLabel(g, "金", mapX + 152, 24, 0, 0xFF7800, 0xFF7800);


	}

	/**
	 * 共通のダイアログボックスを描画
	 */
	private void drawPanel(Graphics g, int x, int y, int width, int height, int startColor)
	{
		// In dialogState 7 the whole screen is cleared instead. Otherwise the box is 4 pixels wider
		// on each side and 5 taller above and below than the given area.
		if (dialogState == 7)
		{
			fillBackground(g, 0x000000);
		}
		else
		{
			drawBox(g, x - 4, y - 5, width + 8, height + 10);
		}
	}

	/**
	 * 不透明なピクセルを指定色で塗り替える
	 */
	private Image tintImage(Image image, int color)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		// Reading pixels[0] requires the image to be at least 1x1.
		firstPixelHex = Integer.toHexString(pixels[0]);
		for (int i = 0; i < pixels.length; i++)
		{
			// Only pixels with non-zero alpha are recoloured, except the exact value 0xFF200000,
			// which keeps its colour. Fully transparent pixels stay as they are.
			if ((pixels[i] & 0xFF000000) != 0 && pixels[i] != 0xFF200000)
			{
				// The new pixel is forced fully opaque, so partly transparent pixels lose their
				// alpha.
				pixels[i] = 0xFF000000 | color;
			}
		}
		return Image.createRGBImage(pixels, width, height, true);
	}

	/**
	 * 数字を右詰めで描画
	 */
	private void drawNumber(Graphics g, int value, int rightX, int y)
	{
		// digitCount is left holding the number of digits drawn.
		digitCount = 0;
		// do-while draws at least one digit, so 0 shows as "0". Digits go right to left: 345 at
		// rightX 100 puts 5 at x 88, 4 at 78 and 3 at 68.
		do
		{
			digitCount++;
			drawOutlinedLabel(g, value % 10 + "", rightX - 12 - (digitCount - 1) * 10, y, 0, 0xFFFFFF, 0xFFFFFF);
			// A negative value stops after one pass and shows only its last digit with a minus
			// sign, e.g. -345 draws "-5".
			value /= 10;
		}
		while (value > 0);
	}

	/**
	 * 金の数字（オレンジ色）で描画
	 */
	private void drawGoldNumber(Graphics g, int value, int rightX, int y)
	{
		digitCount = 0;
		do
		{
			digitCount++;
			drawOutlinedLabel(g, value % 10 + "", rightX - 12 - (digitCount - 1) * 10, y, 0, 0xFF7800, 0xFF7800);
			value /= 10;
		}
		while (value > 0);
	}

	/**
	 * 数字の桁数のみカウント（出力なし）
	 */
	private void measureDigits(Graphics g, int value, int unused1, int unused2)
	{
		// Only sets digitCount. The Graphics and coordinate arguments are ignored and nothing is
		// drawn.
		digitCount = 0;
		do
		{
			digitCount++;
			value /= 10;
		}
		while (value > 0);
	}

	/**
	 * 数字の桁数をカウント（描画なし）
	 */
	private void countDigits(Graphics g, int value, int unused1, int unused2)
	{
		// Same as measureDigits: only digitCount changes and no arguments other than value are
		// read.
		digitCount = 0;
		do
		{
			digitCount++;
			value /= 10;
		}
		while (value > 0);
	}

	/**
	 * 施設情報パネルを描画
	 */
	public void drawTowerInfo(Graphics g)
	{
		// カーソル位置に応じてパネルのY座標を決定
		if (cursorRow < 10)
		{
			infoY = mapY + mapViewHeight - 52;
		}
		else
		{
			infoY = mapY + 2;
		}

		// パネル外枠
		drawPanel(g, 28, infoY, 120, 65, 0x4B4B4B);
		setColor(g, 0x000000);

		// 施設アイコン枠
		drawFrame(g, 33, infoY + 7, 26, 26, 4, 4);
		// buildChoice is 1-based and must be at least 1. The icon is centred on (46, infoY+20),
		// the middle of the 26x26 frame at x 33.
		drawImageAt(g, towerImages[buildChoice - 1], 0, 0, towerImages[buildChoice - 1].getWidth(), towerImages[buildChoice - 1].getHeight(), 46 - towerImages[buildChoice - 1].getWidth() / 2, infoY + 7 + 13 - towerImages[buildChoice - 1].getHeight() / 2);

		// 施設名
		setColor(g, 0xFFFFFF);
		Text.drawAligned(g, towerNames[buildChoice - 1], 62, infoY + 4, Graphics.LEFT);

		countDigits(g, towerStats[buildChoice - 1][7], 123 + Integer.toString(towerStats[buildChoice - 1][7]).length() * 6, infoY + 24);

		// 費用
		measureDigits(g, towerStats[buildChoice - 1][1], 62 + Integer.toString(towerStats[buildChoice - 1][1]).length() * 6, infoY + 24);

		// 攻撃対象（地上/空中/両方）
		setColor(g, 0xFFDB00);
		// Column 23 selects the target label, column 1 is the cost shown after it. Values other
		// than 0, 1 and 2 draw no line.
		switch (towerStats[buildChoice - 1][23])
		{
			case 0:
				Text.drawAligned(g, "只对地 " + towerStats[buildChoice - 1][1] + "金", 55, infoY + 20, Graphics.LEFT);
				break;
			case 1:
				Text.drawAligned(g, "只对空 " + towerStats[buildChoice - 1][1] + "金", 55, infoY + 20, Graphics.LEFT);
				break;
			case 2:
				Text.drawAligned(g, "空+地 " + towerStats[buildChoice - 1][1] + "金", 55, infoY + 20, Graphics.LEFT);
				break;
		}

		// 操作ヘルプ（←1 / 3→）
		g.setColor(0xFFFFFF);
		g.drawString("←1", 35, infoY + 45, 0);
		g.drawString("3→", 108, infoY + 45, 0);
	}

	/**
	 * タブ切り替え型メニューを描画（ステージ情報/研究/修復/スキル/メニュー）
	 */
	public void drawMenu(Graphics g)
	{
		int menuX = dialogX;
		int menuY = dialogY + 10;
		int menuWidth = 156;
		int menuHeight = 190;
		drawPanel(g, menuX, menuY, menuWidth, menuHeight, 0x000000);

		// ステージ番号を取得
		int stageNo;
		// stageNo is 1-based into stageTable.
		if (mapIndex != 10)
		{
			stageNo = stageIndex;
		}
		else
		{
			stageNo = challengeStageIndex;
		}

		g.setColor(0xF7CC58);
		// menuIndex2 must stay in 0..4 to index infoTabs and match the switch cases below.
		g.drawString("← " + infoTabs[menuIndex2] + " →", 88, menuY + 10, Graphics.TOP | Graphics.HCENTER);

		// メニュー項目に応じて処理を分岐
		switch (menuIndex2)
		{

			case 0: // ステージ情報パネル
			{
				setColor(g, 0xFFFFFF);
				int textY = dialogY + 75;
				int lineHeight = 16;
				// Column 0 of the stage row must be at least 2, since labels is indexed by that
				// value minus 2.
				Text.drawAligned(g, labels[stageTable[stageNo - 1][0] - 2], menuX + menuWidth / 2, textY - 12, Graphics.HCENTER);

				setColor(g, 0xB6B6AA);
				Text.drawAligned(g, enemyResistText, menuX + menuWidth / 2, textY + lineHeight * 2 + 8 - 12, Graphics.HCENTER);

				setColor(g, 0xFFDB00);
				// The gold text is centred using 6 pixels per character, shifted by the width
				// difference between columns 1 and 4.
				Text.drawAligned(g, Integer.toString(stageTable[stageNo - 1][4]) + "金", menuX + (menuWidth + Integer.toString(stageTable[stageNo - 1][1]).length() * 6 - Integer.toString(stageTable[stageNo - 1][4]).length() * 6) / 2, textY + lineHeight + 4 - 12, Graphics.LEFT);

				Text.drawAligned(g, enemyTraits, menuX + menuWidth / 2, textY + lineHeight * 3 + 12 - 12, Graphics.HCENTER);
				return;
			}
			case 1: { // 研究（魔法強化）パネル
					int textY = dialogY + 60;
					int lineHeight = 10 * 2;


					for (int i = 0; i < elementNames.length; i++)
					{

						if (i == actionIndex)
						{

							setColor(g, 0xF7CC58);
						}
						else
						{

							setColor(g, 0xFFFFFF);
						}
						// Research rows are 22 pixels apart. The selected row is drawn in the band
						// colour.
						g.drawString(elementNames[i], 0, textY - 15 + i * 11 * 2, 0);

					}

					// 説明枠
					setColor(g, 0xFFFFFF);
					g.drawRect(36, textY - lineHeight - 2, 111, 108);
					switch (actionIndex)
					{
						case 0:
							setColor(g, 0xFFFFFF);
							Text.drawAligned(g, "研究火焰魔法", menuX + 87, textY, Graphics.HCENTER);
							// 研究済みかどうかで表示を分岐
							if (gameType != 0 || chapter >= 3 || mapIndex == 10)
							{
								if (fireResearched)
								{
									setColor(g, 0xFF0000);
									Text.drawAligned(g, "研究完成", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								}
								else
								{
									setColor(g, 0xFFFFFF);
									Text.drawAligned(g, "你可以建造", menuX + 87, textY + lineHeight, Graphics.HCENTER);
									Text.drawAligned(g, "火焰魔法塔", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
								}
							}
							else
							{
								setColor(g, 0xFF0000);
								Text.drawAligned(g, "現在研究条件", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								Text.drawAligned(g, "不足", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
							}
							break;
						case 1:
							setColor(g, 0xFFFFFF);
							Text.drawAligned(g, "研究冷冻魔法", menuX + 87, textY, Graphics.HCENTER);
							// 研究済みかどうかで表示を分岐
							if (gameType != 0 || chapter >= 3 || mapIndex == 10)
							{
								if (iceResearched)
								{
									setColor(g, 0xFF0000);
									Text.drawAligned(g, "研究完成", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								}
								else
								{
									setColor(g, 0xFFFFFF);
									Text.drawAligned(g, "你可以建造", menuX + 87, textY + lineHeight, Graphics.HCENTER);
									Text.drawAligned(g, "冰冻魔法塔", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
								}
							}
							else
							{
								setColor(g, 0xFF0000);
								Text.drawAligned(g, "現在研究条件", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								Text.drawAligned(g, "不足", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
							}
							break;
						case 2:
							setColor(g, 0xFFFFFF);
							Text.drawAligned(g, "研究大地魔法", menuX + 87, textY, Graphics.HCENTER);
							// 研究済みかどうかで表示を分岐
							if (gameType != 0 || chapter >= 3 || mapIndex == 10)
							{
								if (earthResearched)
								{
									setColor(g, 0xFF0000);
									Text.drawAligned(g, "研究完成", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								}
								else
								{
									setColor(g, 0xFFFFFF);
									Text.drawAligned(g, "你可以建造", menuX + 87, textY + lineHeight, Graphics.HCENTER);
									Text.drawAligned(g, "大地之塔", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
								}
							}
							else
							{
								setColor(g, 0xFF0000);
								Text.drawAligned(g, "現在研究条件", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								Text.drawAligned(g, "不足", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
							}
							break;
						case 3:

							setColor(g, 0xFFFFFF);
							Text.drawAligned(g, "提升奖金额度", menuX + 87, textY, Graphics.HCENTER);
							Text.drawAligned(g, "奖金额度提升", menuX + 87, textY + lineHeight, Graphics.HCENTER);

							// Shows the current bonus and the value 5 points higher, e.g.
							// "(10%->15%)".
							Text.drawAligned(g, "(" + rewardBonus + "%" + "->" + (rewardBonus + 5) + "%" + ")", menuX + menuWidth / 2, textY + lineHeight * 3 - 3, Graphics.HCENTER);
							break;
					}

					// The cost line is shown for actionIndex 3 always. Items 0 to 2 show it only
					// when not yet researched and when gameType is 1, or gameType is 0 and
					// chapter is above 2.
					if (((actionIndex == 0)
							 && (!fireResearched)
							 && ((gameType == 1)
									 || ((gameType == 0)
											 && (chapter > 2)))
							 )
							|| ((actionIndex == 1)
									&& (!iceResearched)
									&& ((gameType == 1)
											|| ((gameType == 0)
													&& (chapter > 2)))
							   )
							|| ((actionIndex == 2)
									&& (!earthResearched)
									&& ((gameType == 1)
											|| ((gameType == 0)
													&& (chapter > 2)))
							   )
							|| ((actionIndex == 3)))
					{
						// costs supplies levels 0 to 9. From level 10 the price is costs[9] scaled
						// by power(2, researchIndex - 9), so level 10 passes exponent 1.
						if (researchIndex < 10)
						{
							g.setColor(0xFFFFFF);
							g.drawString("费用：" + costs[researchIndex],
								88, textY - lineHeight - 2 + 108 + 1, Graphics.HCENTER | Graphics.TOP);
						}
						else g.drawString("费用：" + costs[9] * power(2, researchIndex - 9), 88, textY - lineHeight - 2 + 108 + 1, Graphics.HCENTER | Graphics.TOP);
					}
					measureDigits(g, gold, menuX + menuWidth - 25, textY + lineHeight * 4 - 2);
					return;
				}
			case 2: // 城鎮修復
			{
				int textY2 = dialogY + 70;
				int lineHeight2 = 10 * 2;
				setColor(g, 0xFFFFFF);
				Text.drawAligned(g, "修复城镇", menuX + menuWidth / 2, textY2, Graphics.HCENTER);
				Text.drawAligned(g, "(" + townHp + " /" + maxTownHp + ")", menuX + menuWidth / 2, textY2 + lineHeight2, Graphics.HCENTER);
				// Example: maxTownHp 200 and townHp 150 give min(50, 20) / 10 = 2.
				int costMoney = Math.min(maxTownHp - townHp, maxTownHp / 10) / 10;
				int extraX = menuX + (menuWidth - (Integer.toString(costMoney + repairCost).length() * 6 + 1) - 28) / 2 + (Integer.toString(costMoney).length() * 6 + 1) + (6 + (Integer.toString(repairCost).length() * 6 + 1));
				measureDigits(g, repairCost, extraX, textY2 + lineHeight2 * 2 + 4);
				g.drawString("费用：" + repairCost, 88, textY2 - lineHeight2 - 2 + 108 + 1, Graphics.HCENTER | Graphics.TOP);
				measureDigits(g, gold, menuX + menuWidth - 25, textY2 + lineHeight2 * 3 + 5);
				return;
			}
			case 3: // スキル
			{
				int textY = dialogY + 70;
				int lineHeight = 10 * 2;

				for (int i = 0; i < effectNames.length; i++)
				{

					if (i == actionIndex)
					{

						setColor(g, 0xF7CC58);
					}
					else
					{

						setColor(g, 0xFFFFFF);
					}
					// Skill rows are 20 pixels apart.
					g.drawString(effectNames[i], 0, textY - 15 + i * 10 * 2, 0);
				}

				setColor(g, 0xFFFFFF);
				g.drawRect(36, textY - lineHeight - 2, 108, 108);

				switch (actionIndex)
				{
					case 0:

						setColor(g, 0xFFFFFF);
						Text.drawAligned(g, "石化", menuX + menuWidth / 2, textY - lineHeight, Graphics.HCENTER);
						Text.drawAligned(g, "一定时间内封", menuX + menuWidth / 2, textY, Graphics.HCENTER);
						Text.drawAligned(g, "印怪物活动", menuX + menuWidth / 2, textY + lineHeight, Graphics.HCENTER);
						// The first four skills open at chapter 5, and the last at chapter 7,
						// unless gameType is non-zero or mapIndex is 10. All skills show the
						// same itemCost.
						if (gameType != 0 || chapter >= 5 || mapIndex == 10)
						{

							g.drawString("费用：" + itemCost, 88, textY + 8 + lineHeight * 2, Graphics.HCENTER | Graphics.TOP);
						}
						else
						{
							setColor(g, 0xFF0000);
							Text.drawAligned(g, "第5章后可使用", menuX + menuWidth / 2, textY + 8 + lineHeight * 2, Graphics.HCENTER);
						}
						return;
					case 1:
						setColor(g, 0xFFFFFF);
						Text.drawAligned(g, "愤怒", menuX + menuWidth / 2, textY - lineHeight, Graphics.HCENTER);
						Text.drawAligned(g, "一定时间内", menuX + menuWidth / 2, textY, Graphics.HCENTER);
						Text.drawAligned(g, "攻击力加倍", menuX + menuWidth / 2, textY + lineHeight, Graphics.HCENTER);
						if (gameType != 0 || chapter >= 5 || mapIndex == 10)
						{

							g.drawString("费用：" + itemCost, 88, textY + lineHeight * 2 + 12, Graphics.HCENTER | Graphics.TOP);
						}
						else
						{
							setColor(g, 0xFF0000);
							Text.drawAligned(g, "第5章后可使用", menuX + menuWidth / 2, textY + 8 + lineHeight * 2, Graphics.HCENTER);
						}
						return;
					case 2:

						setColor(g, 0xFFFFFF);
						Text.drawAligned(g, "盾牌", menuX + menuWidth / 2, textY - lineHeight, Graphics.HCENTER);
						Text.drawAligned(g, "一定时间内", menuX + menuWidth / 2, textY, Graphics.HCENTER);
						Text.drawAligned(g, "塔不会被攻击", menuX + menuWidth / 2, textY + lineHeight, Graphics.HCENTER);
						if (gameType != 0 || chapter >= 5 || mapIndex == 10)
						{

							g.drawString("费用：" + itemCost, 88, textY + lineHeight * 2 + 12, Graphics.HCENTER | Graphics.TOP);
						}
						else
						{
							setColor(g, 0xFF0000);
							Text.drawAligned(g, "第5章后可使用", menuX + menuWidth / 2, textY + 8 + lineHeight * 2, Graphics.HCENTER);
						}
						return;
					case 3:

						setColor(g, 0xFFFFFF);
						Text.drawAligned(g, "强势欲望", menuX + menuWidth / 2, textY - lineHeight, Graphics.HCENTER);
						Text.drawAligned(g, "一定时间内", menuX + menuWidth / 2, textY, Graphics.HCENTER);
						Text.drawAligned(g, "消灭怪物获得", menuX + menuWidth / 2, textY + lineHeight, Graphics.HCENTER);
						Text.drawAligned(g, "3倍金币", menuX + menuWidth / 2, textY + lineHeight * 2, Graphics.HCENTER);
						if (gameType != 0 || chapter >= 5 || mapIndex == 10)
						{

							g.drawString("费用：" + itemCost, 88, textY + lineHeight * 2 + 18, Graphics.HCENTER | Graphics.TOP);
						}
						else
						{
							setColor(g, 0xFF0000);
							Text.drawAligned(g, "第5章后可使用", menuX + menuWidth / 2, textY + 18 + lineHeight * 2, Graphics.HCENTER);
						}
						return;
					case 4:
					{
						int textY3 = dialogY + 70;
						int lineHeight3 = 10 * 2;
						setColor(g, 0xFFFFFF);
						Text.drawAligned(g, "召唤", menuX + menuWidth / 2, textY3, Graphics.HCENTER);
						Text.drawAligned(g, "流星火雨", menuX + menuWidth / 2, textY3 + lineHeight3, Graphics.HCENTER);
						if (gameType != 0 || chapter >= 7 || mapIndex == 10)
						{
							g.drawString("费用：" + itemCost, 88, textY3 + lineHeight3 * 2 + 12, Graphics.HCENTER | Graphics.TOP);
						}
						else
						{
							setColor(g, 0xFF0000);
							Text.drawAligned(g, "第7章后可使用", menuX + menuWidth / 2, textY3 + 8 + lineHeight3 * 2, Graphics.HCENTER);
						}
						break;
					}
				}
				return;
			}
			case 4: // ポーズメニュー
			{
				int textY4 = dialogY + 50;
				int lineHeight4 = 10 * 2;
				// actionIndex 0..3 picks which pause item is drawn in yellow.
				if (actionIndex == 0)
				{
					setColor(g, 0xFFDB00);
				}
				else
				{
					setColor(g, 0xFFFFFF);
				}

				Text.drawAligned(g, "继续游戏", menuX + menuWidth / 2, textY4, Graphics.HCENTER);
				if (actionIndex == 1)
				{
					setColor(g, 0xFFDB00);
				}
				else
				{
					setColor(g, 0xFFFFFF);
				}

				// menuLabels is the label table of NetworkSession ([13] on, [14] off), and soundOff (0 on, 1 off) offsets from entry 13. trim
				// drops surrounding spaces before the label is joined to the text.
				Text.drawAligned(g, "声音 " + menuLabels[13 + soundOff].trim(), menuX + menuWidth / 2, textY4 + lineHeight4, Graphics.HCENTER);

				if (actionIndex == 2)
				{
					setColor(g, 0xFFDB00);
				}
				else
				{
					setColor(g, 0xFFFFFF);
				}

				Text.drawAligned(g, "帮助", menuX + menuWidth / 2, textY4 + lineHeight4 * 2, Graphics.HCENTER);

				if (actionIndex == 3)
				{
					setColor(g, 0xFFDB00);
				}
				else
				{
					setColor(g, 0xFFFFFF);
				}

				Text.drawAligned(g, "主菜单", menuX + menuWidth / 2, textY4 + lineHeight4 * 3, Graphics.HCENTER);
				break;
			}
		}

	}



    /**
     * <p>
     * The main game canvas: draws the tile map, the towers, the enemies and the
     * info panels.
     * </p>
     */

	
	public void drawResultPanel(Graphics drawGraphics){
	drawPanel(drawGraphics,this.dialogX,dialogY,156,200,0x0);drawHeader(drawGraphics,this.dialogX-1,dialogY,159);
	// Labels use anchor 0x8 at dialogX+54 and values use 0x4 at +74. Rows step 30 pixels from
	// +50.
	setColor(drawGraphics,0xffffff);Text.drawAligned(drawGraphics,"\u7ed3\u679c",this.dialogX+104-26,this.dialogY+4,0x0|0x1);Text.drawAligned(drawGraphics,"\u6d88\u706d:",this.dialogX+104-50,dialogY+50,0x0|0x8);setColor(drawGraphics,0xffdb00);Text.drawAligned(drawGraphics," "+this.killCount,this.dialogX+104-30,dialogY+50,0x0|0x4);setColor(drawGraphics,0xffffff);
	Text.drawAligned(drawGraphics,"\u9003\u8dd1:",this.dialogX+104-50,dialogY+80,0x0|0x8);setColor(drawGraphics,0xffdb00);Text.drawAligned(drawGraphics," "+this.escapedCount,this.dialogX+104-30,dialogY+80,0x0|0x4);setColor(drawGraphics,0xffffff);Text.drawAligned(drawGraphics,
	"\u62a5\u916c:",this.dialogX+104-50,dialogY+110,0x0|0x8);setColor(drawGraphics,0xffdb00);Text.drawAligned(drawGraphics,this.reward+" \u91d1",this.dialogX+104-30,dialogY+110,0x0|0x4);
	}
	private void drawTutorialPage(Graphics drawGraphics){
	drawPanel(drawGraphics,8,this.dialogY,160,200,0x0);
	// Pages 1 to 11 are text only. Pages 12 to 19 add towerImages[tutorialPage-12], so icons 0 to 7
	// and helpPages rows up to 18 must exist. Any other value leaves the panel empty. Text is centred
	// on x 88, half the 176-pixel width. Line i goes at +15+22*i, or at +37+22*i below an icon.
	setColor(drawGraphics,0xffdb00);switch(this.tutorialPage){case 1:case 2:case 3:case 4:case 5:case 6:case 7:case 8:case 9:case 10:case 11:Text.drawAligned(drawGraphics,this.helpPages[this.tutorialPage-1][0],0x58,this.dialogY+5,
	0x0|0x1);setColor(drawGraphics,0xffffff);for(int index=1;index<this.helpPages[this.tutorialPage-1].length;index++){Text.drawAligned(drawGraphics,this.helpPages[this.tutorialPage-1][index],0x58,this.dialogY+15+(this.lineSpacing*index),0x0|0x1);}break;case 12:case 13:case 14:case 15:case 16:case 17:case 18:case 19:Text.drawAligned(drawGraphics,this.helpPages[this.tutorialPage-1][0],0x58,this.dialogY+5,0x0|0x1);drawImageAt(drawGraphics,towerImages[this.tutorialPage-12],0,0,towerImages[this.tutorialPage-12].getWidth(),towerImages[this.tutorialPage-12].getHeight(),0x58-(towerImages[this.tutorialPage-12].getWidth()/2),dialogY+24+8-(towerImages[this.tutorialPage-12].getHeight()/2));setColor(drawGraphics,0xffffff);for(int index=1;index<this.helpPages[this.tutorialPage-1].length;index++){Text.drawAligned(drawGraphics,this.helpPages[this.tutorialPage-1][index],0x58,this.dialogY+37+(this.lineSpacing*index),0x0|0x1);}break;default:break;}
	}
	private void drawWaveIntro(Graphics drawGraphics){
	drawBox(drawGraphics,this.mapX,mapY,this.mapViewWidth,this.mapViewHeight);
	
	// Level 10 takes its wave from challengeStageIndex. Either value must be at least 1, since it indexes
	// stageTable[stageNo-1].
	int stageNo;if(this.mapIndex!=10){stageNo=this.stageIndex;}else{stageNo=this.challengeStageIndex;}
	
	// The band opens over waveStartTimer 1 to 7 with heights 1, 14, 31, 37 and then barWidth, and
	// closes over 18 to 20 through 37, 14 and 1. Each band is centred on mapViewHeight/2.
	switch(this.waveStartTimer){case 1:case 20:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapX,mapY+(this.mapViewHeight/2),this.mapViewWidth,0x0|0x1);
	break;
	case 2:case 19:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapX,mapY+(this.mapViewHeight/2)-7,this.mapViewWidth,14);
	break;
	case 3:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapX,mapY+(this.mapViewHeight/2)-16,this.mapViewWidth,31);
	break;
	case 4:case 18:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapX,mapY+(this.mapViewHeight/2)-19,this.mapViewWidth,37);
	break;
	// Subtracting (barWidth-37)/2 keeps a barWidth band centred where the 37-high band was.
	// barWidth 45 starts 23 above the centre.
	case 5:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapX,mapY+(this.mapViewHeight/2)-19-((this.barWidth-37)/2),this.mapViewWidth,this.barWidth);
	break;
	case 6:case 7:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapX,mapY+(this.mapViewHeight/2)-19-((this.barWidth-37)/2),this.mapViewWidth,this.barWidth);
	break;
	// From 8 to 17 the band is 30 high and holds the stage name. stageTable[stageNo-1][0] must be
	// at least 2 to index labels.
	case 8:case 9:case 10:case 11:case 12:case 13:case 14:case 15:case 16:case 17:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapX,mapY+(this.mapViewHeight/2)-19-((this.barWidth-37)/2),this.mapViewWidth,30);
	setColor(drawGraphics,0xffffff);Text.drawAligned(drawGraphics,this.labels[this.stageTable[stageNo-1][0]-2],0x58,mapY+(this.mapViewHeight/2)-18,0x0|0x1|0x10);
	break;default:break;}}
	public void drawOverlay(Graphics drawGraphics){}
    /**
     * The map is cached by buildMapImage. Scrolling only moves where the cached image is placed,
     * so tile changes show only after a rebuild.
     */
    public void drawMap(Graphics drawGraphics){drawGraphics.setColor(0x63331c);drawGraphics.fillRect(0x0,0,176,220);drawImageAnchored(drawGraphics,this.mapImage,this.mapX+this.offsetX,mapY+this.offsetY,0x0|0x4);}
    
    // Pre-renders the 20x20 tile map into an off-screen image.
    public void buildMapImage(int blockW)
    {
        if (mapImage != null) {
            mapImage = null;
        }
        // The buffer is 20 cells a side, so blockW 12 gives 240 by 240. All positions below use
        // the parameter blockW, not the field cellSize.
        mapImage = Image.createImage(20 * blockW,20 * blockW);
        this.bufferGraphics = mapImage.getGraphics();
        loadTileImages();
        if (blockW != this.cellSize) {
            this.onEmptyEvent(blockW);
        }
        // Rows are painted top to bottom. An overlay that reaches above its cell stays over the
        // row above it. Base tiles of later rows paint over anything that reaches below its cell.
        for (int row = 0; row < 20; ++row) {
            for (int column = 0; column < 20; ++column) {
                if (board[column][row] < 12) {
                    if (board[column][row] == 0 && this.mapIndex != 0 && this.mapIndex != 1 && this.mapIndex != 3) {
                        // Codes below 12 pick a strip of four tiles: tileImages[1 + v/4] at source
                        // x blockW*(v%4). Code 6 gives tileImages[2] at x = 2*blockW.
                        drawImageFullScreen(this.bufferGraphics, this.tileImages[1 + board[column][row] / 4],blockW * (board[column][row] % 4),0,blockW,blockW,blockW * column,blockW * row);
                    } else {
                        drawImageFullScreen(this.bufferGraphics, this.tileImages[1 +                                   board[column][row] /
                                4],blockW * (board[column][row] % 4),0,blockW,blockW,blockW * column,blockW * row);
                    }
                } else {
                    int baseTile;
                    // Codes 33 to 44 repeat the overlays of 21 to 32 on base tile 4 instead of
                    // tile 0. baseTile is that base tile index.
                    if (board[column][row] > 32) {
                        baseTile = 4;
                    } else {
                        baseTile = 0;
                    }
                    switch (board[column][row]) {
                    	case 21:
                    			case 33:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageAnchored(this.bufferGraphics,this.tileImages[7],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 22:
                    			case 34:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageAnchored(this.bufferGraphics,this.tileImages[6],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 23:
                    			case 35:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		// Cases 23, 26, 27, 30 and 31 copy only the right half of their
                    		// overlay, starting at source x width/2.
                    		drawImageFullScreen(this.bufferGraphics,this.tileImages[7],this.tileImages[7].getWidth()/2,0,this.tileImages[7].getWidth()/2,this.tileImages[7].getHeight(),blockW*column,blockW*row);
                    		break;
                    		case 24:
                    			case 36:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		// Anchoring at row+1 with 0x20 puts the overlay's bottom on the cell's
                    		// bottom edge, so a taller image extends upward. Case 27 does the same
                    		// by subtracting the image height.
                    		drawImageAnchored(this.bufferGraphics,this.tileImages[9],blockW*column,blockW*(row+1),0x0|0x20|0x4);
                    		break;
                    		case 25:
                    			case 37:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageAnchored(this.bufferGraphics,this.tileImages[5],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 26:
                    			case 38:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageFullScreen(this.bufferGraphics,this.tileImages[5],this.tileImages[5].getWidth()/2,0,this.tileImages[5].getWidth()/2,this.tileImages[5].getHeight(),blockW*column,blockW*row);
                    		break;
                    		case 27:
                    			case 39:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageFullScreen(this.bufferGraphics,this.tileImages[8],this.tileImages[8].getWidth()/2,0,this.tileImages[8].getWidth()/2,this.tileImages[8].getHeight(),blockW*column,blockW*(row+1)-this.tileImages[8].getHeight());
                    		break;
                    		case 28:
                    			case 40:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageAnchored(this.bufferGraphics,this.tileImages[8],blockW*column,blockW*(row+1),0x0|0x20|0x4);
                    		break;
                    		case 29:
                    			case 41:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageAnchored(this.bufferGraphics,this.tileImages[10],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 30:
                    			case 42:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageFullScreen(this.bufferGraphics,this.tileImages[10],this.tileImages[10].getWidth()/2,0,this.tileImages[10].getWidth()/2,this.tileImages[10].getHeight(),blockW*column,blockW*row);
                    		break;
                    		case 31:
                    			case 43:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageFullScreen(this.bufferGraphics,this.tileImages[11],this.tileImages[11].getWidth()/2,0,this.tileImages[11].getWidth()/2,this.tileImages[11].getHeight(),blockW*column,blockW*row);
                    		break;
                    		case 32:
                    			case 44:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[baseTile],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageAnchored(this.bufferGraphics,this.tileImages[11],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 14:
                    		case 15:
                    			drawImageAnchored(this.bufferGraphics,this.tileImages[0],blockW*column,blockW*row,0x0|0x4);					
                    			// Codes 14 and 15 use tileImages[12] and [13] (code minus 2),
                    			// anchored at the cell's bottom-right corner. Codes 18 and 19 use
                    			// the same images on base tile 4 (code minus 6).
                    			drawImageAnchored(this.bufferGraphics,this.tileImages[board[column][row]-2],blockW*(column+1),blockW*(row+1),0x0|0x20|0x8|0x0|0x0);
                    			break;
                    		case 16:
                    			drawImageAnchored(this.bufferGraphics,this.tileImages[0],blockW*column,blockW*row,0x0|0x4);
                    			drawImageAnchored(this.bufferGraphics,this.tileImages[14],blockW*column,blockW*row,0x0|0x4);					
                    			// Codes 16 and 20 both resolve to tileImages[14] and copy its left
                    			// half. Code 46 copies its right half.
                    			drawImageFullScreen(this.bufferGraphics,this.tileImages[board[column][row]-2],0,
                    					0,tileImages[board[column][row]-2].getWidth()/2,tileImages[board[column][row]-2].getHeight(),blockW*(column+1)-this.tileImages[board[column][row]-2].getWidth()/2,blockW*(row+1));
                    			break;
                    		case 46:
                    			drawImageAnchored(this.bufferGraphics,this.tileImages[0],blockW*column,blockW*row,0x0|0x4);
                    			drawImageFullScreen(this.bufferGraphics,this.tileImages[14],this.tileImages[14].getWidth()/2,
                    					0,tileImages[14].getWidth()/2,tileImages[14].getHeight(),blockW*column,blockW*(row+1)-this.tileImages[14].getHeight());
                    			break;    
                    		case 17:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[4],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 18:
                    		case 19:
                    			drawImageAnchored(this.bufferGraphics,this.tileImages[4],blockW*column,blockW*row,0x0|0x4);
                    			drawImageAnchored(this.bufferGraphics,this.tileImages[board[column][row]-6],blockW*(column+1),blockW*(row+1),0x0|0x20|0x8|0x0|0x0);
                    			break;
                    		case 20:
                    			drawImageAnchored(this.bufferGraphics,this.tileImages[4],blockW*column,blockW*row,0x0|0x4);
                    			drawImageFullScreen(this.bufferGraphics,this.tileImages[board[column][row]-6],0,
                    					0,tileImages[board[column][row]-6].getWidth()/2,tileImages[board[column][row]-6].getHeight(),blockW*(column+1)-this.tileImages[board[column][row]-6].getWidth()/2,blockW*(row+1));
                    			break;    
                    			case 50:
                    				drawImageAnchored(this.bufferGraphics,this.tileImages[0],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageAnchored(this.bufferGraphics,this.bossImage,blockW*(column+1),blockW*(row+1),0x0|0x20|0x8|0x0|0x0);
                    		break;
                    		// Codes 12, 13, 45, 47 to 49 and tower codes above 50 get plain tile
                    		// 0. On levels 6 and 8 hellgateImage is drawn again for each such
                    		// cell, before that cell's tile.
                    		default:
                    			if(this.mapIndex==6){
                    				drawImageAnchored(this.bufferGraphics,this.hellgateImage,blockW<<3,blockW<<3,0x0|0x4);
                    			}if(this.mapIndex==8){
                    				drawImageAnchored(this.bufferGraphics,this.hellgateImage,blockW*16,blockW*1,0x0|0x1);}					
                    		drawImageAnchored(this.bufferGraphics,this.tileImages[0],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    }
                }
            }
        }
    }

    

    public void drawTowers(Graphics drawGraphics) {
        for (int row = 0; row < 20; ++row) {
            for (int column = 0; column < 20; ++column) {
                // grid values above 50 hold a tower; value-51 is its index in units
                if (board[row][column] > 50) {
                	drawImageAt(drawGraphics,towerImages[units[board[row][column]-51].type],0,0,towerImages[units[board[row][column]-51].type].getWidth(), towerImages[units[board[row][column]-51].type].getHeight(),
                			this.mapX + this.offsetX + scaleByThreeQuarters(units[board[row][column]-51].x) - towerImages[units[board[row][column]-51].type].getWidth()/2,mapY+this.offsetY + scaleByThreeQuarters(units[board[row][column]-51].y+8)- towerImages[units[board[row][column]-51].type].getHeight());
                }
            }
        }
    }
    
    public void drawCell(Graphics drawGraphics) {
    	// board is indexed [x][y]: cursorColumn moves the highlight horizontally and cursorRow
    	// vertically. Code 12 and selected towers use row 0 of boardCursorImage, and every other cell
    	// uses row 1. animFrame%3 steps through three columns.
    	if (board[this.cursorColumn][this.cursorRow] == 12) {	
    		drawImageAt(drawGraphics,this.boardCursorImage,this.animFrame%3*this.cellSize,0,this.cellSize,this.cellSize,this.mapX+this.offsetX+this.cursorColumn*this.cellSize,this.mapY+this.offsetY+this.cursorRow*this.cellSize);
    	} else if (this.buildChoice == 0 && board[this.cursorColumn][this.cursorRow] >= 51) {
    		if(this.animFrame%2==0){
    		drawImageAtTinted(drawGraphics,towerImages[units[board[this.cursorColumn][this.cursorRow]-51].type],0,0,towerImages[units[board[this.cursorColumn][this.cursorRow]-51].type].getWidth(), towerImages[units[board[this.cursorColumn][this.cursorRow]-51].type].getHeight(),
    				this.mapX+this.offsetX+this.cursorColumn*this.cellSize+this.cellSize/2-towerImages[units[board[this.cursorColumn][this.cursorRow]-51].type].getWidth()/2,this.mapY+this.offsetY+this.cursorRow*this.cellSize+this.cellSize-towerImages[units[board[this.cursorColumn][this.cursorRow]-51].type].getHeight());}else{
    					drawImageAt(drawGraphics,towerImages[units[board[this.cursorColumn][this.cursorRow]-51].type],0,0,towerImages[units[board[this.cursorColumn][this.cursorRow]-51].type].getWidth(), towerImages[units[board[this.cursorColumn][this.cursorRow]-51].type].getHeight(),
    							this.mapX+this.offsetX+this.cursorColumn*this.cellSize+this.cellSize/2-towerImages[units[board[this.cursorColumn][this.cursorRow]-51].type].getWidth()/2,this.mapY+this.offsetY+this.cursorRow*this.cellSize+this.cellSize-towerImages[units[board[this.cursorColumn][this.cursorRow]-51].type].getHeight());}
    		
    		
    		drawImageAt(drawGraphics,this.boardCursorImage,this.animFrame%3*this.cellSize,0,this.cellSize,this.cellSize,this.mapX+this.offsetX+this.cursorColumn*this.cellSize,this.mapY+this.offsetY+this.cursorRow*this.cellSize);
    		} else {
    		drawImageAt(drawGraphics,this.boardCursorImage,this.animFrame%3*this.cellSize,this.cellSize,this.cellSize,this.cellSize,this.mapX+this.offsetX+this.cursorColumn*this.cellSize,this.mapY+this.offsetY+this.cursorRow*this.cellSize);
    	}
        if (this.buildChoice == 0 && board[this.cursorColumn][this.cursorRow] >= 51) {
        	setColorRgb(drawGraphics,50,50,50);
        	// Type 5 towers get a square of 5 by 5 cells instead of a ring, reaching two cells past
        	// the selected cell on each side. With cellSize 12 that is 60 pixels a side. The return
        	// skips all rings.
        	if(units[board[this.cursorColumn][this.cursorRow]-51].type==5){
        	drawGraphics.drawRect(this.mapX+this.offsetX+this.cursorColumn*this.cellSize-2*this.cellSize,this.mapY+this.offsetY+this.cursorRow*this.cellSize-2*this.cellSize,5*this.cellSize,5*this.cellSize);
        	return;
        	}
        	// The red ring takes its radius from the unit at activeIndex, column level+3, but its
        	// centre from the selected cell. Both must refer to the same tower for the ring to sit
        	// on it. With level 4 both rings are skipped and the growing ring is drawn instead.
        	if(this.units[this.activeIndex].level!=4 && dialogState==8) {
        		setColorRgb(drawGraphics,255,50,50);
            	drawGraphics.drawArc(this.mapX+this.offsetX+this.cursorColumn*this.cellSize+this.cellSize/2-scaleByThreeQuarters(towerStats[this.units[this.activeIndex].type][this.units[this.activeIndex].level+3]),this.mapY+this.offsetY+this.cursorRow*this.cellSize+this.cellSize/2-scaleByThreeQuarters(towerStats[this.units[this.activeIndex].type][this.units[this.activeIndex].level+3]),scaleByThreeQuarters(towerStats[this.units[this.activeIndex].type][this.units[this.activeIndex].level+3])<<1,scaleByThreeQuarters(towerStats[this.units[this.activeIndex].type][this.units[this.activeIndex].level+3])<<1, 0, 360);
        		
            	setColorRgb(drawGraphics,0,0,0);
            	// The black ring uses the selected tower's own height, the value the growing ring
            	// scales.
            	radius=units[board[this.cursorColumn][this.cursorRow]-51].range;
            	drawGraphics.drawArc(this.mapX+this.offsetX+this.cursorColumn*this.cellSize+this.cellSize/2-scaleByThreeQuarters(radius),this.mapY+this.offsetY+this.cursorRow*this.cellSize+this.cellSize/2-scaleByThreeQuarters(radius),scaleByThreeQuarters(radius)<<1,scaleByThreeQuarters(radius)<<1, 0, 360);
        		return;
            	
        	}
                // growing range ring around the selected tower
                this.rangeRingStep = ((this.rangeRingStep>10) ? 0 : ++this.rangeRingStep);
            	// rangeRingStep cycles 0 to 11, so the ring grows to 110% of the tower's height
            	// value. With height 40 the radii run 0, 4, 8 and so on up to 44. Multiplying
            	// before dividing keeps small values growing: 25*3/10 is 7.
            	radius=units[board[this.cursorColumn][this.cursorRow]-51].range*this.rangeRingStep/10;
            	// Arcs at radius, radius-1 and so on down to radius-4 give a band five units thick
            	// before scaling.
            	for(int cir=0;cir<5;cir++){
            		setColorRgb(drawGraphics,74,185,227);
            	drawGraphics.drawArc(this.mapX+this.offsetX+this.cursorColumn*this.cellSize+this.cellSize/2-scaleByThreeQuarters(radius-cir),this.mapY+this.offsetY+this.cursorRow*this.cellSize+this.cellSize/2-scaleByThreeQuarters(radius-cir),scaleByThreeQuarters(radius-cir)<<1,scaleByThreeQuarters(radius-cir)<<1, 0, 360);
            		}
        }
    }


	public void drawSelectionCell(Graphics drawGraphics,int iconId){
	setColorRgb(drawGraphics,50,50,50);
	if(iconId==5){
	drawGraphics.drawRect(this.mapX+this.offsetX+this.cursorColumn*this.cellSize-2*this.cellSize,this.mapY+this.offsetY+this.cursorRow*this.cellSize-2*this.cellSize,5*this.cellSize,5*this.cellSize);
	
	}else{
	// The preview reads column 3 of towerStats, the column a placed tower reads at level 0 in
	// drawCell. Icon 5 gets the same square as a type 5 tower.
	drawGraphics.drawArc(this.mapX+this.offsetX+this.cursorColumn*this.cellSize+this.cellSize/2-scaleByThreeQuarters(towerStats[iconId][3]),this.mapY+this.offsetY+this.cursorRow*this.cellSize+this.cellSize/2-scaleByThreeQuarters(towerStats[iconId][3]),scaleByThreeQuarters(towerStats[iconId][3])<<1,scaleByThreeQuarters(towerStats[iconId][3])<<1, 0, 360);
	}
	// The icon's bottom sits on the cell's centre line, half a cell above where drawCell puts a
	// tower's bottom.
	drawImageAt(drawGraphics,towerImages[iconId],0,0,towerImages[iconId].getWidth(), towerImages[iconId].getHeight(),this.mapX+this.offsetX+this.cursorColumn*this.cellSize+this.cellSize/2-towerImages[iconId].getWidth()/2,this.mapY+this.offsetY+this.cursorRow*this.cellSize+this.cellSize/2- towerImages[iconId].getHeight());
	}
    
	/**
	 * Queues one image per tower under keys index, index+1 and so on, and returns the next free
	 * key. Callers pass the count already queued and get back the total.
	 */
	public int drawUnits(int index)
    {
        int n = 0;
        towerFrame = 0;
        int bobOffset = 2;
        for (int i = 0; i < 20; ++i) {
            for (int j = 0; j < 20; ++j) {
                if (board[i][j] > 50) {
                    // These steps reduce to the unit's own fireTick: d = fireInterval - fireTick, and fireInterval - d
                    // is fireTick again. With fireInterval 10 and fireTick 3, d is 7 and the index is 3. A
                    // frame of 0 or less, a frame of 5 or more, or an invisible unit gives index
                    // 0, so frameOffsets[row] is read only at 0 to 4.
                    towerFrame = units[board[i][j] - 51].fireInterval -units[board[i][j] - 51].fireTick;
                    if (towerFrame < units[board[i][j] -  51].fireInterval && units[board[i][j]-51].firing) {
                        towerFrame =units[board[i][j] - 51].fireInterval -towerFrame;
                        if (towerFrame >=5) {
                            towerFrame = 0;
                        }
                    } else {
                        towerFrame = 0;
                    }
                    // Only type 4 towers get a y offset. At frame 1, level values 1 to 4 add 2, 2,
                    // 3 and 4 pixels. At frame 2 they add 4, 2, 6 and 5. Other frames add 0. Any
                    // other level value keeps the previous tower's offset, which starts at 2.
                    if (units[board[i][j] - 51].type == 4) {
                        if (towerFrame == 1) {
                            if (units[board[i][j] -  51].level == 1) {
                                bobOffset = 2;
                            } else if (units[board[i][j] -   51].level == 2) {
                                bobOffset = 2;
                            } else if (units[board[i][j] -  51].level == 3) {
                                bobOffset = 3;
                            } else if (units[board[i][j] -51].level == 4) {
                                bobOffset = 4;
                            }
                        } else if (towerFrame == 2) {
                            if (units[board[i][j] - 51].level == 1) {
                                bobOffset = 4;
                            } else if (units[board[i][j] - 51].level == 2) {
                                bobOffset = 2;
                            } else if (units[board[i][j] - 51].level == 3) {
                                bobOffset = 6;
                            } else if (units[board[i][j] - 51].level == 4) {
                                bobOffset = 5;
                            }
                        } else {
                            bobOffset = 0;
                        }
                    } else {
                        bobOffset = 0;
                    }
                    
                    // The source x is always 0. The source y is the frame's slot from frameOffsets
                    // times the image height.
                    ImageTable.storeImage(index+n + "", towerImages[units[board[i][j] - 51].type], 0*(towerImages[units[board[i][j] - 51].type].getWidth() >> 2),
                            frameOffsets[units[board[i][j] -   51].type][towerFrame] * towerImages[units[board[i][j] -   51].type].getHeight(),towerImages[units[board[i][j] -   51].type].getWidth(), towerImages[units[board[i][j] -   51].type].getHeight(), this.mapX + this.offsetX + scaleByThreeQuarters(units[board[i][j] -   51].x) -towerImages[units[board[i][j] -   51].type].getWidth() / 2,this.mapY + this.offsetY + scaleByThreeQuarters(units[board[i][j] -   51].y + 8) -towerImages[units[board[i][j] -   51].type].getHeight() + bobOffset);
                    ++n;
                }
            }
        }
        return n + index;
    }


    public void drawEntities(Graphics drawGraphics, int imageCount)
    {	int stageNo;if(this.mapIndex!=10){stageNo=this.stageIndex;}else{stageNo=this.challengeStageIndex;}
        // Queued images are drawn in the order left by sortBounds, not the order they were queued.
        // Enemies are drawn afterwards, on top of them.
        ImageTable.sortBounds(imageCount);
        for (int i = 0; i < imageCount; ++i) {
            ImageTable.isFlagSet(i);
            drawImageAt(drawGraphics,ImageTable.getImage(i),ImageTable.getX(i),ImageTable.getY(i),ImageTable.getWidth(i),ImageTable.getHeight(i),ImageTable.getBoundX(i), ImageTable.getBoundY(i));
            ImageTable.isFlagSet(i);
        }
        for (int i = 0; i < this.waveEnemyCount; ++i) {
            // An enemy is drawn only if x+jitterX and y+jitterY lie within 0 to 320
            // with a radius margin on both sides, before scaling, and state lies in 1 to 119.
            if (this.enemies[i].x + this.enemies[i].jitterX + this.enemies[i].radius > 0 && this.enemies[i].x + this.enemies[i].jitterX- this.enemies[i].radius < 320 && this.enemies[i].y + this.enemies[i].jitterY + this.enemies[i].radius >0 && this.enemies[i].y + this.enemies[i].jitterY -  this.enemies[i].radius < 320 && this.enemies[i].state > 0 && this.enemies[i].state < 120) {
                // The black backing is 14 by 4. The red fill is 1 pixel in, 2 high and
                // cellSize*hp/stageTable[stageNo-1][1] wide: with cellSize 12, hp 50 and 100 in
                // the table it is 6 pixels. That table column must not be 0.
                if (this.enemies[i].state < 100 && this.currentMode==16) {
                    drawGraphics.setColor(0,0,0);
                	drawGraphics.fillRect(this.mapX+this.offsetX +  scaleByThreeQuarters(this.enemies[i].x+this.enemies[i].jitterX)- this.cellSize/2, this.mapY+this.offsetY +  scaleByThreeQuarters(this.enemies[i].y+this.enemies[i].jitterY)-  enemySprites[0].getHeight() / 2 +5 - 1,14,0x0|0x4);
                	drawGraphics.setColor(0xff,0,0);
                	drawGraphics.fillRect(this.mapX+this.offsetX +  scaleByThreeQuarters(this.enemies[i].x+this.enemies[i].jitterX)- this.cellSize/2 +1, this.mapY+this.offsetY +  scaleByThreeQuarters(this.enemies[i].y+this.enemies[i].jitterY)-  enemySprites[0].getHeight() / 2 +5,(this.cellSize*this.enemies[i].hp/stageTable[stageNo-1][1]),2);
                }
                
                // Both ranges use frame (state-8)/4: state 8 gives frame 0 and 48 gives frame
                // 10, so lightningSprite needs 11 frames. state 1 to 7 and 49 to 119 draw no sprite.
                // getWidth()/22 is half of one eleventh of the sheet, which centres one of those
                // frames.
                if(this.enemies[i].state>24&&this.enemies[i].state<49){
                	this.lightningSprite.setFrame((this.enemies[i].state+3-11)/4);
                	this.lightningSprite.setPosition(this.mapX +this.offsetX +  scaleByThreeQuarters(this.enemies[i].x+this.enemies[i].jitterX)-lightningImage.getWidth()/22, this.mapY +this.offsetY +  scaleByThreeQuarters(this.enemies[i].y+this.enemies[i].jitterY)-lightningImage.getHeight()+5);
                	this.lightningSprite.paint(drawGraphics);
                }
                else if(this.enemies[i].state<25&&this.enemies[i].state>7){
                	this.lightningSprite.setFrame((this.enemies[i].state+3-11)/4);
                	this.lightningSprite.setPosition(this.mapX +this.offsetX +  scaleByThreeQuarters(this.enemies[i].x+this.enemies[i].jitterX)-lightningImage.getWidth()/22, this.mapY +this.offsetY +  scaleByThreeQuarters(this.enemies[i].y+this.enemies[i].jitterY)-lightningImage.getHeight()+5);
                	this.lightningSprite.paint(drawGraphics);
                }
                }
        }
    }






    public void drawEnemies(Graphics graphics) {
        // Sprites are queued in ImageTable under their index as a string and drawn together after
        // the loop. Only enemies that actually queue a sprite advance the index.
        int spriteIndex = 0;
        // Record positions while playing, restore them while replaying
        if (!petrifyActive) {
            savedAnimFrame = animFrame;
        } else {
            animFrame = savedAnimFrame;
        }
        clipRect(graphics, mapX, mapY, mapViewWidth, mapViewHeight);
        towerFrame = waveEnemyCount;
        for (int i = 0; i < waveEnemyCount; i++) {
            if (!petrifyActive) {
                frozenX[i] = enemies[i].x;
                frozenY[i] = enemies[i].y;
                frozenDirection[i] = enemies[i].direction;
            } else {
                enemies[i].x = frozenX[i];
                enemies[i].y = frozenY[i];
                enemies[i].direction = frozenDirection[i];
            }
            // Culled unless the enemy's circle, at its offset position, overlaps the 320 by 320
            // area and its state is between 1 and 119.
            if (enemies[i].x + enemies[i].jitterX + enemies[i].radius > 0 && enemies[i].x + enemies[i].jitterX - enemies[i].radius < 320
                    && enemies[i].y + enemies[i].jitterY + enemies[i].radius > 0 && enemies[i].y + enemies[i].jitterY - enemies[i].radius < 320
                    && enemies[i].state > 0 && enemies[i].state < 120) {
                // States 2, 3, 100 and 101 take the "1" layer branch below. Among the other
                // states, 102 to 110 play the death frames, 111 and 112 to 119 draw nothing, and
                // the rest draw the walking sprite.
                if (enemies[i].state != 2 && enemies[i].state != 3 && enemies[i].state != 3 && enemies[i].state != 100 && enemies[i].state != 101) {
                    if (enemies[i].state <= 111) {
                        if (enemies[i].state > 100) {
                            // Death animation, three frames
                            if (enemies[i].state < 104) {
                                drawImageAt(graphics, mobMoneyImage, 0, 0, mobMoneyImage.getWidth() / 3, mobMoneyImage.getHeight(),
                                        offsetX + mapX + scaleByThreeQuarters(enemies[i].x + enemies[i].jitterX) - mobMoneyImage.getWidth() / 6,
                                        offsetY + mapY + scaleByThreeQuarters(enemies[i].y + enemies[i].jitterY) - mobMoneyImage.getHeight() / 2);
                            } else if (enemies[i].state < 107) {
                                drawImageAt(graphics, mobMoneyImage, mobMoneyImage.getWidth() / 3, 0, mobMoneyImage.getWidth() / 3, mobMoneyImage.getHeight(),
                                        offsetX + mapX + scaleByThreeQuarters(enemies[i].x + enemies[i].jitterX) - mobMoneyImage.getWidth() / 6,
                                        offsetY + mapY + scaleByThreeQuarters(enemies[i].y + enemies[i].jitterY) - mobMoneyImage.getHeight() / 2);
                            } else if (enemies[i].state < 111) {
                                drawImageAt(graphics, mobMoneyImage, (mobMoneyImage.getWidth() << 1) / 3, 0, mobMoneyImage.getWidth() / 3, mobMoneyImage.getHeight(),
                                        offsetX + mapX + scaleByThreeQuarters(enemies[i].x + enemies[i].jitterX) - mobMoneyImage.getWidth() / 6,
                                        offsetY + mapY + scaleByThreeQuarters(enemies[i].y + enemies[i].jitterY) - mobMoneyImage.getHeight() / 2);
                            }
                        } else {
                            int facing = -1;
                            // Directions 0 to 3 map to sheet quarters 1, 3, 2, 0. Any other
                            // direction leaves facing at -1, so nothing is queued and spriteIndex
                            // does not advance.
                            switch (enemies[i].direction) {
                                case 0:
                                    facing = 1;
                                    break;
                                case 1:
                                    facing = 3;
                                    break;
                                case 2:
                                    facing = 2;
                                    break;
                                case 3:
                                    facing = 0;
                                    break;
                                default:
                                    break;
                            }
                            int frame;
                            // The walk cycle runs 0, 1, 2, 1, because step 3 maps back to 1. An
                            // odd value in column 4 of the wave row doubles the divisor, which
                            // halves the animation speed. Adding height keeps enemies out of step
                            // with each other.
                            if ((frame = (animFrame + enemies[i].jitterX) / (animTable[currentIndex][4] % 2 + 1) % 4) >= 3) {
                                frame = 1;
                            }
                            if (facing >= 0) {
                                if (petrifyActive) {
                                    if (facing != 0 && facing != 1) {
                                        // The sheet is two rows by six columns. Facings 0 and 1
                                        // use the top row and 2 and 3 the bottom row, each with
                                        // three frames. With a 120 px wide sheet, facing 3 and
                                        // frame 2 start at x = 60 * 1 + 40 = 100. The frame's
                                        // bottom sits 5 px below the enemy point.
                                        ImageTable.storeText(new StringBuffer().append("").append(spriteIndex).toString(), "2",
                                                enemySprites[0].getWidth() * (facing - 2) / 2 + frame * enemySprites[0].getWidth() / 6,
                                                enemySprites[0].getHeight() / 2, enemySprites[0].getWidth() / 6, enemySprites[0].getHeight() / 2,
                                                offsetX + mapX + scaleByThreeQuarters(enemies[i].x + enemies[i].jitterX) - enemySprites[0].getWidth() / 12,
                                                offsetY + mapY + scaleByThreeQuarters(enemies[i].y + enemies[i].jitterY) - enemySprites[0].getHeight() / 2 + 5);
                                    } else {
                                        ImageTable.storeText(new StringBuffer().append("").append(spriteIndex).toString(), "2",
                                                enemySprites[0].getWidth() * facing / 2 + frame * enemySprites[0].getWidth() / 6, 0,
                                                enemySprites[0].getWidth() / 6, enemySprites[0].getHeight() / 2,
                                                offsetX + mapX + scaleByThreeQuarters(enemies[i].x + enemies[i].jitterX) - enemySprites[0].getWidth() / 12,
                                                offsetY + mapY + scaleByThreeQuarters(enemies[i].y + enemies[i].jitterY) - enemySprites[0].getHeight() / 2 + 5);
                                    }
                                } else if (facing != 0 && facing != 1) {
                                    ImageTable.storeText(new StringBuffer().append("").append(spriteIndex).toString(), "0",
                                            enemySprites[0].getWidth() * (facing - 2) / 2 + frame * enemySprites[0].getWidth() / 6,
                                            enemySprites[0].getHeight() / 2, enemySprites[0].getWidth() / 6, enemySprites[0].getHeight() / 2,
                                            offsetX + mapX + scaleByThreeQuarters(enemies[i].x + enemies[i].jitterX) - enemySprites[0].getWidth() / 12,
                                            offsetY + mapY + scaleByThreeQuarters(enemies[i].y + enemies[i].jitterY) - enemySprites[0].getHeight() / 2 + 5);
                                } else {
                                    ImageTable.storeText(new StringBuffer().append("").append(spriteIndex).toString(), "0",
                                            enemySprites[0].getWidth() * facing / 2 + frame * enemySprites[0].getWidth() / 6, 0,
                                            enemySprites[0].getWidth() / 6, enemySprites[0].getHeight() / 2,
                                            offsetX + mapX + scaleByThreeQuarters(enemies[i].x + enemies[i].jitterX) - enemySprites[0].getWidth() / 12,
                                            offsetY + mapY + scaleByThreeQuarters(enemies[i].y + enemies[i].jitterY) - enemySprites[0].getHeight() / 2 + 5);
                                }
                                spriteIndex++;
                            }
                        }
                    }
                } else {
                    // Enemy just hit: drawn with the "1" layer
                    int facing = -1;
                    switch (enemies[i].direction) {
                        case 0:
                            facing = 1;
                            break;
                        case 1:
                            facing = 3;
                            break;
                        case 2:
                            facing = 2;
                            break;
                        case 3:
                            facing = 0;
                            break;
                        default:
                            break;
                    }
                    int frame;
                    if ((frame = (animFrame + enemies[i].jitterX) / (animTable[currentIndex][4] % 2 + 1) % 4) >= 3) {
                        frame = 1;
                    }
                    if (facing >= 0) {
                        if (facing != 0 && facing != 1) {
                            ImageTable.storeText(new StringBuffer().append("").append(spriteIndex).toString(), "1",
                                    enemySprites[0].getWidth() * (facing - 2) / 2 + frame * enemySprites[0].getWidth() / 6, enemySprites[0].getHeight() / 2,
                                    enemySprites[0].getWidth() / 6, enemySprites[0].getHeight() / 2,
                                    offsetX + mapX + scaleByThreeQuarters(enemies[i].x + enemies[i].jitterX) - enemySprites[0].getWidth() / 12,
                                    offsetY + mapY + scaleByThreeQuarters(enemies[i].y + enemies[i].jitterY) - enemySprites[0].getHeight() / 2 + 5);
                        } else {
                            ImageTable.storeText(new StringBuffer().append("").append(spriteIndex).toString(), "1",
                                    enemySprites[0].getWidth() * facing / 2 + frame * enemySprites[0].getWidth() / 6, 0, enemySprites[0].getWidth() / 6,
                                    enemySprites[0].getHeight() / 2, offsetX + mapX + scaleByThreeQuarters(enemies[i].x + enemies[i].jitterX) - enemySprites[0].getWidth() / 12,
                                    offsetY + mapY + scaleByThreeQuarters(enemies[i].y + enemies[i].jitterY) - enemySprites[0].getHeight() / 2 + 5);
                        }
                        spriteIndex++;
                    }
                }
            }
            // This check runs before the increment below, so a hit enemy goes 2, 3, 4, 1 across
            // successive frames. In the other order, 3 would become 4 and then 1 in the same
            // frame, cutting the flash short.
            if (enemies[i].state == 4) {
                enemies[i].state = 1;
            }
            if (enemies[i].state == 2 || enemies[i].state == 3) {
                enemies[i].state++;
            }
            // Pending hits are applied once the hit counter reaches 48
            if (enemies[i].state >> 3 == 6) {
                if (enemies[i].resistType != 6) {
                    enemies[i].hp -= enemies[i].pendingDamage * damageScale;
                } else {
                    enemies[i].hp -= enemies[i].pendingDamage * enemies[i].resistPercent / 100 * damageScale;
                }
                enemies[i].pendingDamage = 0;
                if (enemies[i].hp <= 0) {
                    enemies[i].hp = 0;
                    killEnemy(i);
                } else {
                    enemies[i].state = 2;
                }
            } else if (enemies[i].state >> 3 > 0 && enemies[i].state >> 3 < 6) {
                enemies[i].state += 4;
            }
        }
        drawEntities(graphics, drawUnits(spriteIndex));
    }

    private void killEnemy(int index) {
        int stageNo;
        // mapIndex 10 plays bonus stages and keeps a separate score.
        if (mapIndex != 10) {
            stageNo = this.stageIndex;
        } else {
            stageNo = challengeStageIndex;
        }
        enemiesLeft--;
        enemies[index].state = 100;
        if (currentMode == 16) {
            // Score and money change only while currentMode is 16; outside it, the enemy still dies
            // and enemiesLeft still drops.
            killCount++;
            if (mapIndex != 10) {
                // Stage numbers start at 1. Column 5 of the stage row is the score and column 4
                // the reward. For example, a reward of 10 with goldMultiplier 2 adds 20.
                runScore += stageTable[stageNo - 1][5];
            } else {
                challengeScore += stageTable[stageNo - 1][5];
            }
            addGold(stageTable[stageNo - 1][4] * goldMultiplier);
        }
    }

    private void drawMeteors(Graphics graphics) {
        for (int i = 0; i < meteorCount; i++) {
            if (meteorState[i] == 100) {
                // Markers in state 100 cycle through three 32 px frames, with the bottom-centre
                // placed on the marker point. For example, animFrame 7 selects source x 32.
                drawImageAt(graphics, meteorImage, 0 + 32 * (animFrame % 3), 0, 32, meteorImage.getHeight(), mapX + offsetX + scaleByThreeQuarters(meteorX[i]) - 16,
                        mapY + offsetY + scaleByThreeQuarters(meteorY[i]) - meteorImage.getHeight());
            }
        }
    }

    public void drawProjectiles(Graphics graphics) {
        for (int i = 0; i < bulletCount; i++) {
            // Every case of the inner switch ends in continue, so phases 0 and 1 never fall
            // through into the impact branch below. A phase 0 projectile with negative ticks
            // only moves to phase 1 and is not drawn this frame.
            switch (bullets[i].phase) {
                case 0:
                case 1:
                    if (bullets[i].phase == 0 && bullets[i].ticks < 0) {
                        bullets[i].phase++;
                        break;
                    }
                    if (bullets[i].phase == 0) {
                        bullets[i].phase++;
                    }
                    switch (bullets[i].type) {
                        case 0:
                        case 2:
                            {
                                // 36 directions, mirrored from 9 frames per quarter
                                int frame = bullets[i].heading / 10 % 36;
                                if (bullets[i].type == 0) {
                                    if (frame < 9 && frame >= 0) {
                                        drawRegionImage(graphics, Sprite.TRANS_ROT270, arrowImage, spriteRects[frame % 9][0], spriteRects[frame % 9][1], spriteRects[frame % 9][2], spriteRects[frame % 9][3],
                                                offsetX + mapX + scaleByThreeQuarters(bullets[i].posX), offsetY + mapY + scaleByThreeQuarters(bullets[i].posY) - spriteRects[frame % 9][3]);
                                        continue;
                                    }
                                    if (frame < 18 && frame >= 9) {
                                        drawImageAt(graphics, arrowImage, spriteRects[frame % 9][0], spriteRects[frame % 9][1], spriteRects[frame % 9][2], spriteRects[frame % 9][3],
                                                offsetX + mapX + scaleByThreeQuarters(bullets[i].posX), offsetY + mapY + scaleByThreeQuarters(bullets[i].posY) - spriteRects[frame % 9][3]);
                                        continue;
                                    }
                                    if (frame < 27 && frame >= 18) {
                                        drawRegionImage(graphics, Sprite.TRANS_ROT90, arrowImage, spriteRects[frame % 9][0], spriteRects[frame % 9][1], spriteRects[frame % 9][2], spriteRects[frame % 9][3],
                                                offsetX + mapX + scaleByThreeQuarters(bullets[i].posX), offsetY + mapY + scaleByThreeQuarters(bullets[i].posY));
                                        continue;
                                    }
                                    drawRegionImage(graphics, Sprite.TRANS_ROT180, arrowImage, spriteRects[frame % 9][0], spriteRects[frame % 9][1], spriteRects[frame % 9][2], spriteRects[frame % 9][3],
                                            offsetX + mapX + scaleByThreeQuarters(bullets[i].posX) - spriteRects[frame % 9][2], offsetY + mapY + scaleByThreeQuarters(bullets[i].posY));
                                    continue;
                                }
                                // Type 2 differs from type 0 only in the first quarter, where it
                                // is also shifted left by the frame width.
                                if (frame < 9 && frame >= 0) {
                                    drawRegionImage(graphics, Sprite.TRANS_ROT270, arrowImage, spriteRectsAlt[frame % 9][0], spriteRectsAlt[frame % 9][1], spriteRectsAlt[frame % 9][2], spriteRectsAlt[frame % 9][3],
                                            offsetX + mapX + scaleByThreeQuarters(bullets[i].posX) - spriteRectsAlt[frame % 9][2],
                                            offsetY + mapY + scaleByThreeQuarters(bullets[i].posY) - spriteRectsAlt[frame % 9][3]);
                                    continue;
                                }
                                if (frame < 18 && frame >= 9) {
                                    drawImageAt(graphics, arrowImage, spriteRectsAlt[frame % 9][0], spriteRectsAlt[frame % 9][1], spriteRectsAlt[frame % 9][2], spriteRectsAlt[frame % 9][3],
                                            offsetX + mapX + scaleByThreeQuarters(bullets[i].posX), offsetY + mapY + scaleByThreeQuarters(bullets[i].posY) - spriteRectsAlt[frame % 9][3]);
                                    continue;
                                }
                                if (frame < 27 && frame >= 18) {
                                    drawRegionImage(graphics, Sprite.TRANS_ROT90, arrowImage, spriteRectsAlt[frame % 9][0], spriteRectsAlt[frame % 9][1], spriteRectsAlt[frame % 9][2], spriteRectsAlt[frame % 9][3],
                                            offsetX + mapX + scaleByThreeQuarters(bullets[i].posX), offsetY + mapY + scaleByThreeQuarters(bullets[i].posY));
                                    continue;
                                }
                                drawRegionImage(graphics, Sprite.TRANS_ROT180, arrowImage, spriteRectsAlt[frame % 9][0], spriteRectsAlt[frame % 9][1], spriteRectsAlt[frame % 9][2], spriteRectsAlt[frame % 9][3],
                                        offsetX + mapX + scaleByThreeQuarters(bullets[i].posX) - spriteRectsAlt[frame % 9][2], offsetY + mapY + scaleByThreeQuarters(bullets[i].posY));
                                continue;
                            }
                        case 1:
                            drawImageAligned(graphics, bombImage, offsetX + mapX + scaleByThreeQuarters(bullets[i].posX) - 1, offsetY + mapY + scaleByThreeQuarters(bullets[i].posY) - 1, 4);
                            continue;
                        case 3:
                            drawImageAligned(graphics, flameImage, offsetX + mapX + scaleByThreeQuarters(bullets[i].posX) - 1, offsetY + mapY + scaleByThreeQuarters(bullets[i].posY) - 1, 4);
                            continue;
                        case 4:
                            drawImageAligned(graphics, iceImage, offsetX + mapX + scaleByThreeQuarters(bullets[i].posX) - 1, offsetY + mapY + scaleByThreeQuarters(bullets[i].posY) - 1, 4);
                            continue;
                        case 6:
                            // Six blast frames cycle with animFrame. The strip is centred
                            // horizontally and its bottom sits on the projectile point.
                            drawImageAt(graphics, stormImage, stormImage.getWidth() / 6 * (animFrame % 6), 0, stormImage.getWidth() / 6, stormImage.getHeight(),
                                    offsetX + mapX + scaleByThreeQuarters(bullets[i].posX) - stormImage.getWidth() / 12,
                                    offsetY + mapY + scaleByThreeQuarters(bullets[i].posY) - stormImage.getHeight());
                            continue;
                        default:
                            continue;
                    }
                default:
                    // Impact animation
                    if (bullets[i].phase >= 2 && bullets[i].phase <= 8) {
                        int frames = bullets[i].type == 3 ? 7 : 6;
                        int frame = minOf(bullets[i].phase - 2, frames - 1);
                        switch (bullets[i].type) {
                            case 6:
                                if (frame < 10) {
                                    drawImageAt(graphics, stormImage, stormImage.getWidth() * frame / frames, 0, stormImage.getWidth() / frames,
                                            stormImage.getHeight(), offsetX + mapX + scaleByThreeQuarters(bullets[i].posX) - stormImage.getWidth() / 12,
                                            offsetY + mapY + scaleByThreeQuarters(bullets[i].posY) - stormImage.getHeight() / 2);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    }

    private void paintUpgradePanel(Graphics graphics) {
        // Column 2 of the tower's row is its level cap; below it the panel offers upgrade and
        // sell.
        if (units[activeIndex].level < towerStats[units[activeIndex].type][2]) {
            // Tower can still be upgraded: show upgrade and sell options
            drawPanel(graphics, 38, 55, 100, 100, 4934475);
            graphics.setColor(0, 0, 0);
            drawFrame(graphics, 75, 63, 26, 26, 4, 4);
            drawImageAt(graphics, towerImages[units[activeIndex].type], 0, 0, towerImages[units[activeIndex].type].getWidth(), towerImages[units[activeIndex].type].getHeight(),
                    88 - towerImages[units[activeIndex].type].getWidth() / 2, 76 - towerImages[units[activeIndex].type].getHeight() / 2);
            drawGoldNumber(graphics, units[activeIndex].level, 97, 96);
            drawNumber(graphics, units[activeIndex].damage, 96, 107);
            drawNumber(graphics, towerStats[units[activeIndex].type][units[activeIndex].level + 7], 129, 107);
            graphics.setColor(0, 0, 0);
            // Rows are 21 px apart, so cursor 0 highlights the upgrade text at y 107 and cursor 1
            // the sell text at y 128.
            graphics.drawRect(38, 105 + 21 * menuIndex2, 100, 20);
            graphics.setColor(255, 219, 0);
            graphics.drawRect(39, 106 + 21 * menuIndex2, 98, 18);
            graphics.setColor(145, 0, 0);
            graphics.fillRect(40, 107 + 21 * menuIndex2, 97, 17);
            graphics.setColor(COLOR_WHITE);
            // The upgrade price is read from column level + 14, the same column the sell sum adds
            // once the tower reaches the next level. 0x10 | 1 is TOP | HCENTER, so the text
            // centres on x = 88, the middle of the 38 to 138 panel.
            graphics.drawString(new StringBuffer().append("\u5347\u7ea7 ").append(towerStats[units[activeIndex].type][units[activeIndex].level + 14])
                    .toString(), 88, 107, 0x10 | 1);
            drawNumber(graphics, towerStats[units[activeIndex].type][units[activeIndex].level + 14], 119, 159);
            // Sell price is 75% of everything paid for the tower so far
            switch (units[activeIndex].level) {
                case 1:
                    graphics.drawString(new StringBuffer().append("\u51fa\u552e").append(towerStats[units[activeIndex].type][1] * 75 / 100)
                            .toString(), 88, 128, 0x10 | 1);
                    return;
                case 2:
                    graphics.drawString(new StringBuffer().append("\u51fa\u552e ")
                            .append((towerStats[units[activeIndex].type][1] + towerStats[units[activeIndex].type][15]) * 75 / 100).toString(), 88, 128,
                            0x10 | 1);
                    return;
                case 3:
                    graphics.drawString(new StringBuffer().append("\u51fa\u552e ")
                            .append((towerStats[units[activeIndex].type][1] + towerStats[units[activeIndex].type][15] + towerStats[units[activeIndex].type][16]) * 75 / 100)
                            .toString(), 88, 128, 0x10 | 1);
                    return;
                case 4:
                    graphics.drawString(new StringBuffer().append("\u51fa\u552e ")
                            .append((towerStats[units[activeIndex].type][1] + towerStats[units[activeIndex].type][15] + towerStats[units[activeIndex].type][16]
                            + towerStats[units[activeIndex].type][17]) * 75 / 100).toString(), 88, 128, 0x10 | 1);
                    break;
                default:
                    break;
            }
            return;
        }
        // Fully upgraded: only the sell option remains
        drawPanel(graphics, 38, 55, 100, 90, 4934475);
        graphics.setColor(0, 0, 0);
        drawFrame(graphics, 75, 71, 26, 26, 4, 4);
        drawImageAt(graphics, towerImages[units[activeIndex].type], 0, 0, towerImages[units[activeIndex].type].getWidth(), towerImages[units[activeIndex].type].getHeight(),
                88 - towerImages[units[activeIndex].type].getWidth() / 2, 81 - towerImages[units[activeIndex].type].getHeight() / 2);
        drawGoldNumber(graphics, units[activeIndex].level, 97, 106);
        drawNumber(graphics, units[activeIndex].damage, 106, 122);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(38, 105, 100, 20);
        graphics.setColor(255, 219, 0);
        graphics.drawRect(39, 106, 98, 18);
        graphics.setColor(145, 0, 0);
        graphics.fillRect(40, 107, 97, 17);
        graphics.setColor(COLOR_WHITE);
        // Adds all three upgrade columns, the same total as the level-4 case above.
        graphics.drawString(new StringBuffer().append("\u51fa\u552e ")
                .append((towerStats[units[activeIndex].type][1] + towerStats[units[activeIndex].type][15] + towerStats[units[activeIndex].type][16] + towerStats[units[activeIndex].type][17]) * 75
                / 100).toString(), 88, 107, 0x10 | 1);
    }

    public void loadSettings() {
        saveOffset = 0;
        if (openRecordStore(0)) {
            readRecord(5);
            saveOffset += 4;
            closeStore();
            // Fields are read in the order saveSettings writes them: five options, 20 stage
            // scores, then userMapCount.
            chapter = readInt();
            stageCount = readInt();
            customMapCount = readInt();
            storySaved = readInt();
            mapGameSaved = readInt();
            for (int i = 0; i < 20; i++) {
                scores[i] = readInt();
            }
            // soundOff mirrors slot 11 of the score array.
            soundOff = scores[11];
            userMapCount = readInt();
            saveOffset += 4;
            saveOffset += 4;
            saveOffset += 6;
            brandName = "Examplesoft";
            // A successful load is written straight back.
            saveSettings();
            return;
        }
        // No saved data yet: create the record store with defaults
        createNewSave();
        closeStore();
        saveSettings();
        // The current field values are written first, then the defaults through record 12.
        openRecordStore(12);
        addProgressRecord();
        closeStore();
    }

    public void saveScores() {
        saveOffset = 0;
        // 24 skips the 4-byte header plus the five option ints that saveSettings writes first (4 +
        // 5 * 4), if each int takes 4 bytes. This puts the scores in the same place in both
        // writers.
        saveOffset += 24;
        // Unlike saveSettings, slot 11 is written as it stands and is not refreshed from
        // soundOff.
        for (int i = 0; i < 20; i++) {
            writeInt(scores[i]);
        }
        saveOffset += 12;
        openRecordStore(0);
        saveSettingsRecord();
        closeStore();
    }

    public void saveSettings() {
        saveOffset = 0;
        saveOffset += 4;
        writeInt(chapter);
        writeInt(stageCount);
        writeInt(customMapCount);
        writeInt(storySaved);
        writeInt(mapGameSaved);
        // Slot 11 holds soundOff. It must be copied in before the loop, or the stored value
        // lags one save behind.
        scores[11] = soundOff;
        for (int i = 0; i < 20; i++) {
            writeInt(scores[i]);
        }
        writeInt(userMapCount);
        openRecordStore(0);
        // The change counter is cleared before the commit.
        errorCount = 0;
        saveSettingsRecord();
        closeStore();
    }


	static final short VERSION = 0x13;

	public static final int ERROR_TIMEOUT = 30;

	static final byte MSG_CLV_VERSION = 0;

	static final byte MSG_CLV_SCORE = 1;


	public static final int SPEED_STEP = 4;







	public static final int SCREEN_LINK = 29;

	public static final int ENABLED = 1;

	String inputText;









































































	public void loadGame(int slot) {
		saveOffset = 0;
		if (openRecordStore(11 + slot) == false) {
			closeStore();
			return;
		}
		// Record 6 holds the progress data; the store is closed before parsing because all further
		// reads come from the in-memory buffer.
		readRecord(6);
		closeStore();
		// Fields are read in exactly the order saveGame writes them, so both lists must change
		// together.
		mapGroup = readInt();
		mapIndex = readInt();
		stageIndex = readInt();
		baseHp = readInt();
		townHp = readInt();
		gold = readInt();
		rewardBonus = readInt();
		researchIndex = readInt();
		runScore = readInt();
		repairCost = readInt();
		if (readInt() == 1) {
			fireResearched = true;
		} else {
			fireResearched = false;
		}
		if (readInt() == 1) {
			iceResearched = true;
		} else {
			iceResearched = false;
		}
		if (readInt() == 1) {
			earthResearched = true;
		} else {
			earthResearched = false;
		}
		towerCount = readInt();
		switch (mapGroup) {
		case 0:
			loadMapData(mapGroup, mapIndex);
			loadStoryData(mapGroup, mapIndex);
			break;
		case 1:
			loadMapData(mapGroup, mapIndex);
			loadStoryData(mapGroup, mapIndex);
			break;
		case 2:
			loadUserMap(mapIndex);
			loadStoryData(mapGroup, 0);
			break;
		}
		// each unit is packed: type in bits 0-2, state in bits 3-5, x from bit 6, y from bit 15
		for (int i = 0; i < towerCount; i++) {
			int value = readInt();
			addTower(i, (value & 7), (value >> 6) & 511, value >> 15, towerStats[(value & 7)][3], towerStats[(value & 7)][7], towerStats[(value & 7)][11], towerStats[(value & 7)][18], towerStats[(value & 7)][19], towerStats[(value & 7)][23], towerStats[(value & 7)][24], towerImages[(value & 7)].getWidth(), towerImages[(value & 7)].getHeight());
			units[i].level = (value >> 3) & 7;
			units[i].damage = towerStats[units[i].type][units[i].level + 6];
			units[i].range = towerStats[units[i].type][units[i].level + 2];
			units[i].splashDamage = towerStats[units[i].type][units[i].level + 10];
			units[i].fireInterval = towerStats[units[i].type][units[i].level + 18];
			// Marks the 16-pixel board cell under tower i with 51 + i; x = 40 gives column (40 -
			// 8) >> 4 = 2.
			board[((value >> 6) & 511) - 8 >> 4][(value >> 15) - 8 >> 4] = 51 + i;
		}
		itemCost = readInt();
		// Older or damaged saves never yield a limit below 300.
		if (itemCost < 300) {
			itemCost = 300;
		}
	}
	
	public void saveGame(int slot) {
		saveOffset = 0;
		if (slot == 1) {
			writeInt(mapGroup);
			writeInt(mapIndex);
		} else {
			writeInt(0);
			writeInt(chapter - 1);
		}
		// Stores the stage after the current one, and loadGame reads it back unchanged.
		writeInt(stageIndex + 1);
		writeInt(baseHp);
		writeInt(townHp);
		writeInt(gold);
		writeInt(rewardBonus);
		writeInt(researchIndex);
		writeInt(runScore);
		writeInt(repairCost);
		if (fireResearched == true) {
			writeInt(1);
		} else {
			writeInt(0);
		}
		if (iceResearched == true) {
			writeInt(1);
		} else {
			writeInt(0);
		}
		if (earthResearched == true) {
			writeInt(1);
		} else {
			writeInt(0);
		}
		writeInt(towerCount);
		for (int i = 0; i < towerCount; i++) {
			// Packs one unit into an int using the same layout loadGame unpacks. x must fit in 9
			// bits (0-511) or it spills into y.
			writeInt(units[i].type + (units[i].level << 3) + (units[i].x << 6) + (units[i].y << 15));
		}
		// Only the first 624 bytes reach record 6. The 15 fixed ints plus one int per tower must
		// fit there, which allows at most 141 towers.
		writeInt(itemCost);
		// A false result means the store has fewer than 5 records or could not be opened, so a
		// blank progress record is added before writing.
		if (openRecordStore(11 + slot) == false) {
			try {
				addProgressRecord();
				saveProgressRecord();
				closeStore();
				switch (slot) {
				case 0:
					storySaved = 1;
					break;
				case 1:
					mapGameSaved = 1;

					break;
				}
				saveSettings();
				setDialogText("您已成功保存", 0xFF);
			} catch (Exception e) {
				closeStore();
				setDialogText("保存时发生错误", 0xFF0000);
			}
		} else {
			try {
				saveProgressRecord();
			} catch (Exception e) {
				closeStore();
				setDialogText("保存时发生错误", 0xFF0000);
				return;
			}
			closeStore();
			switch (slot) {
			case 0:
				storySaved = 1;
				break;
			case 1:
				mapGameSaved = 1;

				break;
			}
			saveSettings();
			setDialogText("您已成功保存。", 0xFF);
		}
	}

	/**
	 * Loads user map `level` (list 2 of the map select screen) from its store, in saveMap's layout,
	 * and sets it up as loadMapData sets up a map file. A missing map leaves the board as it is.
	 */
	public void loadUserMap(int level) {
		byte[] map = readMap(level);
		if (map == null) {
			return;
		}
		// loadGame goes on reading its save from buffer after this call, so the map is read from
		// its own bytes and buffer is put back afterwards.
		byte[] save = buffer;
		int offset = saveOffset;
		buffer = map;
		saveOffset = 0;
		tileSetId = readInt();
		autoReturn = readInt() == 0;
		originX = readInt() << 4;
		originY = readInt() << 4;
		exitX = readInt() << 4;
		exitY = readInt() << 4;
		for (int i = 0; i < 20; i++) {
			for (int j = 0; j < 20; j++) {
				board[i][j] = readInt();
			}
		}
		buffer = save;
		saveOffset = offset;
		// The enemies come in from the gate's edge: down from the top, right from the left, up
		// from the bottom (gate row 21), left from the right.
		entryDirection = originY < 0 ? 0 : originX < 0 ? 1 : originY > 320 ? 2 : 3;
		// Back to plain path, so that autoTile records every path cell as a meteor target.
		clearFloor();
		autoTile();
	}

	/** The bytes of user map `slot` as saveMapRecord stored them; null when there is none. */
	private byte[] readMap(int slot) {
		try {
			RecordStore store = RecordStore.openRecordStore(resourceKeys[slot + 1], false);
			byte[] map = store.getRecord(1);
			store.closeRecordStore();
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	public void saveMap(int slot) {
		saveOffset = 0;
		writeInt(tileSetId);
		// The flag is stored inverted: true is written as 0.
		if (autoReturn == true) {
			writeInt(0);
		} else {
			writeInt(1);
		}
		writeInt(originX);
		writeInt(originY);
		writeInt(exitX);
		writeInt(exitY);
		// Writes the full 20 x 20 board after the 6 header ints, 406 ints (1624 bytes) in total.
		for (int i = 0; i < 20; i++) {
			for (int j = 0; j < 20; j++) {
				writeInt(board[i][j]);
			}
		}
		openRecordStore(slot + 1);
		try {
			saveMapRecord();
			closeStore();
			if (menuIndex2 == userMapCount) {
				userMapCount++;
				saveSettings();
			}
			setSoftKeys(softKeyOk, softKeyNone);
			// editorStep 8 reports a successful save and 7 a failed one.
			editorStep = 8;
		} catch (Exception e) {
			setSoftKeys(softKeyOk, softKeyNone);
			editorStep = 7;
		}
	}

	public boolean openRecordStore(int index) {
		loadStep = 0;
		// Indexes of 13 and above are rejected without touching the store.
		if (index < 13) {
			loadStep = index + 1;
		} else {
			return false;
		}
		try {
			recordStore = RecordStore.openRecordStore("TowerDefence", true);
			// Fewer than 5 records counts as no usable save data, but the store is left open for
			// the caller to fill.
			if (recordStore.getNumRecords() < 5) {
				return false;
			}
			return true;
		} catch (RecordStoreFullException rsf) {
			return false;
		} catch (RecordStoreNotFoundException rsn) {
			return false;
		} catch (RecordStoreNotOpenException rsn) {
			return false;
		} catch (RecordStoreException e) {
			return false;
		}
	}
	public void saveSettingsRecord() {
		try {
			recordStore.setRecord(5, buffer, 0, 116);
		} catch (Exception e) {
		}
	}
	/**
	 * Stores the map saveMap wrote into buffer (1624 bytes) as record 1 of its slot's own store,
	 * resourceKeys[slot + 1], the index saveMap opened (loadStep is that index + 1). Only indexes
	 * 1 to 10 are map slots, so an eleventh map, at index 11, finds no room.
	 */
	public void saveMapRecord() throws RecordStoreException {
		if (loadStep > 11) {
			throw new RecordStoreFullException();
		}
		RecordStore store = RecordStore.openRecordStore(resourceKeys[loadStep - 1], true);
		if (store.getNumRecords() == 0) {
			store.addRecord(buffer, 0, 1624);
		} else {
			store.setRecord(1, buffer, 0, 1624);
		}
		store.closeRecordStore();
	}
	public void saveProgressRecord() throws RecordStoreException {
		recordStore.setRecord(6, buffer, 0, 624);
	}
	public void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void readRecord(int slot) {
		try {
			recordStore.getRecord(slot, buffer, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds a zeroed 116-byte settings record and clears the 20 scores even if adding the record
	 * failed.
	 */
	public void createNewSave() {
		byte[] b = new byte[116];
		try {
			recordStore.addRecord(b, 0, 116);
		} catch (Exception e) {
		}
		for (int i = 0; i < 20; i++) {
			scores[i] = 0;
		}
	}

	static long setTimestamp(long millis) {
		return lastInputMillis = millis;
	}
	public void addProgressRecord() {
		byte[] b = new byte[624];
		try {
			recordStore.addRecord(b, 0, 624);
		} catch (Exception e) {
		}
	}
	public void onHide() {
	}
	public void releaseBuffer() {
		buffer = null;
	}
	public boolean isBufferReleased() {
		if (buffer == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes big-endian at saveOffset and advances it by 4. Callers reset saveOffset to 0 before
	 * building a record.
	 */
	public void writeInt(int value) {
		buffer[saveOffset + 0] = (byte) ((value >> 24) & 0xFF);
		buffer[saveOffset + 1] = (byte) ((value >> 16) & 0xFF);
		buffer[saveOffset + 2] = (byte) ((value >> 8) & 0xFF);
		buffer[saveOffset + 3] = (byte) ((value >> 0) & 0xFF);
		saveOffset += 4;
	}
	public int readInt() {
		saveOffset += 4;
		return ((buffer[saveOffset - 4 + 0] & 0xFF) << 24) | ((buffer[saveOffset - 4 + 1] & 0xFF) << 16) | ((buffer[saveOffset - 4 + 2] & 0xFF) << 8) | (buffer[saveOffset - 4 + 3] & 0xFF);
	}
	/**
	 * Writes a 4-byte length and then the raw bytes in the platform default encoding, which
	 * readString must match.
	 */
	public void writeString(String losString) {
		byte[] byteBufferOffset = losString.getBytes();
		int length = losString.getBytes().length;
		writeInt(length);
		for (int i = 0; i < length; i++) {
			buffer[saveOffset] = byteBufferOffset[i];
			saveOffset++;
		}
	}
	public String readString() {
		int length = readInt();
		String string = new String(buffer, saveOffset, length);
		saveOffset += length;
		return string;
	}
	public int readIntAt(byte[] src, int offset) {
		return ((src[offset + 0] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16) | ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
	}

	public void restartScreen() {
		nextScreen = 5;
		menuIndex = 0;
		setMode(2, gameMode);
	}

	public synchronized void showMessage(String message, boolean isMember, String exitUrl, int screen) {
		connecting = false;
		// A null message selects the default failure text; for ERROR_TIMEOUT that text asks
		// whether to retry.
		if (message == null) {
			if (screen == ERROR_TIMEOUT) {
				errorMessage = "サーバとの通信に失敗しました。リトライしますか？";
			} else {
				errorMessage = "サーバとの通信に失敗しました。";
			}
		} else {
			errorMessage = message;
		}
		wrapTextWide(errorMessage);
		this.isMember = isMember;
		this.exitUrl = exitUrl;
		nextScreen = screen;
		setMode(nextScreen, gameMode);
	}

	public void drawAuthScreen() {
		graphics.setColor(0x000000);
		// Clears the whole 176 x 220 screen, and 88 is its horizontal centre.
		graphics.fillRect(0, 0, 176, 220);
		graphics.setColor(0xFFFFFF);
		graphics.drawString("认证中．．．", 88, 90, Graphics.HCENTER | Graphics.TOP);
	}

	public void onRefresh() {
	}

	public void drawLines() {
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 176, 220);
		graphics.setColor(0xFFFFFF);
		for (int i = 0; i < lines.length; i++) {
			// Lines start at y = 70 and are placed 20 pixels apart.
			graphics.drawString(lines[i], 88, 70 + i * 20, Graphics.HCENTER | Graphics.TOP);
		}
		flushGraphics();
	}


	public void putInt(int offset, int value) {
		header[offset + 0] = (byte) ((value & (0xFF << 24)) >> 24);
		header[offset + 1] = (byte) ((value & (0xFF << 16)) >> 16);
		header[offset + 2] = (byte) ((value & (0xFF << 8)) >> 8);
		header[offset + 3] = (byte) ((value & 0xFF));
	}

	public void putShort(int offset, short value) {
		header[offset + 0] = (byte) ((value & (0xFF << 8)) >> 8);
		header[offset + 1] = (byte) ((value & 0xFF));
	}

	/**
	 * Bytes past the end of src are written as 0, so dst always receives exactly width bytes.
	 */
	private void copyBytes(byte[] dst, int offset, byte[] src, int width) {
		for (int i = 0; i < width; i++) {
			if (i >= src.length) {
				dst[i + offset] = 0;
				continue;
			}
			dst[i + offset] = src[i];
		}
	}

	public short getShort(byte[] src, int offset) {
		// Reads a big-endian signed short, so lengths above 32767 come back negative.
		return (short) (((short) src[offset + 0] << 8 & (0xFF << 8)) | (short) src[offset + 1] & 0xFF);

	}

	/**
	 * Never reads out of range: a negative width gives an empty array, and positions outside src
	 * become 0.
	 */
	private byte[] readPadded(byte[] src, int offset, int width) {
		if (width < 0) {
			width = 0;
		}
		byte output[] = new byte[width];
		for (int i = 0; i < width; i++) {
			if (offset < 0 || i + offset >= src.length) {
				output[i] = 0;
				continue;
			}
			output[i] = src[i + offset];
		}
		return output;
	}

	/**
	 * Header layout: bytes 0-1 hold the total length, byte 2 is 0, bytes 3-4 hold VERSION, bytes
	 * 5-12 hold the app version (zero-padded or cut to 8 bytes) and byte 13 holds the message
	 * type. The returned 14 is the payload offset.
	 */
	int writeHeader(int length, int messageType) {
		putShort(0, (short) length);
		header[2] = 0;
		putShort(3, (short) VERSION);
		String version = ((MIDlet) midlet).getAppProperty("MIDlet-Version");
		copyBytes(header, 5, version.getBytes(), 8);
		header[13] = (byte) messageType;
		return 8 + 1 + 2 + 2 + 1;
	}

	private final int buildRequest() {
		int length = 0;
		purchaseStep = 0;
		switch (orderState) {
		case 0:
			length = buildBasicRequest();
			break;
		case 1:
			length = buildExtendedRequest();
			break;
		}
		return length;
	}

	/**
	 * 14 header bytes plus two 4-byte scores make 22 bytes.
	 */
	int buildExtendedRequest() {
		int length = 14;
		length += 4;
		length += 4;
		purchaseStep = writeHeader(length, MSG_CLV_SCORE);
		putInt(purchaseStep, getClassicScore());
		putInt(purchaseStep + 4, getChallengeScore());
		return length;
	}

	int buildBasicRequest() {
		purchaseStep = writeHeader(14, MSG_CLV_VERSION);
		return 14;
	}

	synchronized void handleResponse() {
		lastInputMillis = 0;
		// Byte 2 of the reply selects the response type.
		switch (reply[2]) {
		case 1:
			exitFlag = false;
			int oldId = userId;
			userId = reply[3];
			// Leaving user state 2 shows the home message instead of continuing.
			if (oldId == 2 && userId != 2) {
				showMessage(homeUrl, true, "http://game.example/rpg/", 29);
				break;
			}
			if (userId != 0) {
				saveRecords(getDateString().getBytes(), userId, 0);
				active = false;
				if (purchaseCode < requestBody.length) {
					break;
				}
				restartScreen();
				break;
			}
			if (tickCount == 0) {
				if (active) {
					saveRecords(getDateString().getBytes(), userId, 1);
					active = false;
					restartScreen();
					break;
				}
				showMessage(fallbackUrl, true, "http://game.example/rpg/", 29);
				break;
			}
			tickCount--;
			saveUserCount(tickCount);
			active = false;
			restartScreen();
			break;
		case 2:
			// message text, then an optional length-prefixed link
			short length = getShort(reply, 4);
			// Clamps the text length to the bytes present; a 20-byte reply allows at most 14.
			if (length < 0 || length > reply.length - 6) {
				length = (short) Math.max(0, reply.length - 6);
			}
			isMember = reply[3] == 1;
			body = readPadded(reply, 6, length);
			if (isMember) {
				short length2 = 0;
				// The link length is read only when 2 bytes remain after the text. Otherwise it
				// stays 0 and extra becomes an empty string.
				if (6 + length + 2 <= reply.length) {
					length2 = getShort(reply, 6 + length);
				}
				extra = new String(readPadded(reply, 6 + length + 2, length2)).trim();
			} else {
				extra = null;
			}
			showMessage(new String(body).trim(), isMember, extra, isMember ? 29 : 28);
			break;
		case 3:
			// The URL runs from byte 3 to the total length in bytes 0-1, so a length of 40 gives
			// 37 bytes.
			int length2 = getShort(reply, 0) - 3;
			buyUrl = new String(readPadded(reply, 3, length2)).trim();
			wrapTextWide(buyUrl);
			nextScreen = 26;
			setMode(2, gameMode);
			break;
		case 4:
			nextScreen = 9;
			setMode(2, gameMode);
			break;
		}
	}

	/**
	 * Returns 0-65535; bytes 0xFF 0x01 give 65281.
	 */
	private int readUnsignedShort(byte[] in, int offset) {
		int out = 0;
		for (int i = 0; i < 2; i++) {
			int value = in[offset + i];
			if (value < 0) {
				value += 256;
			}
			out = (out << 8) | value;
		}
		return out;
	}

	public void playMusic(int id, int loopCount) {
		// -1 is treated as 1000 loops, which exceeds 100 and so selects looping playback.
		if (loopCount == -1) {
			loopCount = 1000;
		}
		// The current sound is stopped even when a new one is suppressed for difficulty 0 or soundOff
		// == 1.
		stopSound();
		if (difficulty == 0) {
			return;
		}
		if (soundOff == 1) {
			return;
		}
		playSound(id, (loopCount > 100 ? true : false));
		currentMusic = id;
	}

	public void goBack() {
		reserved(0);
	}
	/**
	 * Gives outside callers access to the private buildRequest.
	 */
	static int buildRequestFor(NetworkSession session) {
		return session.buildRequest();
	}
	static int readUnsignedShortFrom(NetworkSession session, byte[] bytes, int offset) {
		return session.readUnsignedShort(bytes, offset);
	}

}
