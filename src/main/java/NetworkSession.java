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

/**
 * One object serves as the drawing canvas, the Runnable and the CommandListener, so menu, board,
 * save and HTTP state all live as fields here and are shared by those roles.
 */
public class NetworkSession
    extends GameCanvas implements Runnable, CommandListener, Constants
{
    boolean running = false;
    public int[] slotIds = new int[5];
    public static final int ANCHOR_TOP_LEFT = 4;
    public static final int ANCHOR_BOTTOM = 8;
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
    int selectedIndex = -1;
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
    private int baseEnergy = 0;
    private int baseMana = 0;
    int timeLimit = 300;
    public static final int MODE_NORMAL = 1;
    protected int backTarget;
    protected int confirmTarget;
    protected int pageCount;
    protected int cursorX2;
    protected int altMenuId;
    protected int altMenuSub;
    protected int continueTarget;
    protected int continueSubTarget;
    protected int panelLimit;
    protected int endMenuRow;
    protected int cancelTarget;
    protected int state7;
    protected int state29;
    protected int state28;
    protected int cursorY;
    protected int nextTick;
    protected int prevTick;
    protected int nextState;
    protected boolean showPrompt;
    public int previousMode;
    public int currentState2;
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
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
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

    int exitScreen;
    int exitSub;
    int menuRightX;
    int startX;
    int okX;
    int backX;
    
    private int savedMode;

    public byte[] saveBuffer;
    private int panelWidth2;
    private int panelHeight2;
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
    public boolean[] actionIsMethod;
	
    boolean wavePaused;
    boolean exitFlag;

    int waveNumber;
    String firstPixelHex;
    int lastKey;
    int lastKeyPressed;
    int keyAction;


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
    private final int initialCount;
    private long startTime;

    private int idleCounter;
    private final int[] slotTiers;
    private int keyState;
    public static final int MENU_4 = 4;
 
    String[] menuItems;
    private Image highlightImage;
    private Image frameSheet;
    private int itemCount;
    
    
    private int tickCounter;
    private String[] menuItems2;
    private String[] stageNames;
    
    private int blockState;
    private Image[] buttonImages;
    private Image[] enemyImages;          
    private Image busyImage;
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
        private int cursorX;
        private int activeIndex;
        private int highlightIndex;
        private Image bannerImage;
        private Graphics bufferGraphics;
        private Image[] tileImages;
        Image loadingImage;
        private Image[] buttonImages2;
        private Image explosionImage;
        private Image[] effectImages;
        private Image dropShadow;
        private Image shadowImage;
        Sprite  animSprite;
        private Image coinImage;
        private Image arrowImage;
        private Image bombImage;
        private Image targetImage;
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
                private Image tileSheet;
        private Image tilesetImage;
        private Image fontImage;
                private Image barImage;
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
        private int stageStep;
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
        private Image bossImage;
        Image hellgateImage;
        int debugCount;

        private int[][] spriteData;
        private int[][] stageTable;

    private String[] labels;
        private int[][] animTable;
   private int originX;
   	private int originY;
    private int bottomBound;
    private int goldEarned;
        private int comboCount;
        private boolean autoReturn;

        private int mapId;
        private int bulletCount2;
        int  blessTimer;
       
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
        Image pieceImage;
        private int digitCount;
	private int infoY;
    private int homeCol;
	private int dialogY;
	private String description;
	private String detail;

	private String[] infoTabs;
	private String[] elementNames;


        private String[] effectNames;
        private boolean useMagic;
	private int killCount;
        private int actionTimer2;
	private int reward;
	private int bannerTimer;
	private String[][] helpPages;
	private int menuScroll;
        int hoverIndex;
        int radius;
      Unit[] units;
  	Enemy[] enemies;
  	Frame[] bullets;
        int visibleCount;
        int enemyCount;
		int[][] frameOffsets;
                static boolean debugMode              = false;  

                int savedAnimFrame;
                int[] itemCounts;
                int[] itemPrices;                
                int[] itemLevels;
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
                private int lives;
                private int chapter;
                private int stageCount;
                private int customMapCount;
                private int cityCount;
        private int cityType;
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
  			int exitScreenAlt;
		 
       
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

        public static final void drawHighlightText( Graphics g, String text, int x, int y, int flags)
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
		// String passed to drawHighlightText is length + 1 characters long.
		char [] text = new char[ length + 1];
		text[ length ] = 0;
		
		// offset through offset + length - 1 must lie inside v, or this loop throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < length; ++i)
		{
			text[ i + 0 ] = v[ offset + i ];
		}
		
		drawHighlightText(g,new String (text), x, y, flags);
	}
    
        
        public static final void drawImageAligned(Graphics g, Image src, int x, int y, int flags)
        {

         // pos_x and pos_y hold the image's width and height, which alignCoordCopy uses to shift
         // the anchor point.
         int pos_x  = src.getWidth();
         int pos_y = src.getHeight();
          // The flags are applied here through alignCoordCopy, so drawImage always receives a
          // top-left anchor.
          g.drawImage( src, alignCoordCopy( x, flags, pos_x, 0 ),
            alignCoordCopy( y, flags, pos_y, 1 ),  Graphics.LEFT | Graphics.TOP );
        }

}
