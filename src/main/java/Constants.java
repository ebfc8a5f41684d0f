/**
 * Shared constants: text anchors, key codes, state, menu and image ids,
 * and source rectangles ({x, y, width, height}) inside the sprite sheets.
 */
public interface Constants {

    // ── Text anchors ───────────────────────────────────────────────────────

    int alignLeft               = 4;
    /**
     * These values equal the MIDP Graphics anchor bits (LEFT 4, RIGHT 8, HCENTER 1, TOP 16, BOTTOM
     * 32, VCENTER 2). One horizontal and one vertical flag can be OR-ed together, e.g.
     * alignHCenter | alignTop = 17, and passed to Graphics or to Text.drawAligned.
     */
    int alignRight              = 8;
    int alignHCenter            = 1;
    int alignTop                = 16;
    int alignBottom             = 32;
    int alignVCenter            = 2;

    // ── Key indices ────────────────────────────────────────────────────────

    int keyNone                 = 0;
    /**
     * Indices run from 0 to 12 with no gaps, so they can index a 13-slot array. keyNone, 0, is the
     * code Midlet.pauseApp passes to keyReleased.
     */
    int keyLeftIdx              = 1;
    int keyAlt                  = 2;
    int keySel                  = 3;
    int keyRightIdx             = 4;
    int keyFire                 = 5;
    int keyWait                 = 6;
    int keyRunStop              = 7;
    int keyUseKey               = 8;
    int keyKeySpeedUp           = 9;
    int keyKeySpeedDown         = 10;
    int keyKeySound             = 11;
    int keyKeyBrightUp          = 12;

    // ── Key codes ──────────────────────────────────────────────────────────

    // Device key codes are negative.
    int softKeyLeft             = -6;
    /**
     * softKeyRight and keyDigit9 share -7, and softKeyLeft and keyMenu share -6. A switch cannot
     * list both names of a pair as separate cases, and a code that matches one name always matches
     * its twin.
     */
    int softKeyRight            = -7;
    int keyDigit9               = -7;
    int keyMenu                 = -6;
    int keyClear                = -8;
    int keySelect               = -5;
    /**
     * The four direction codes are -1 to -4 in the order up, down, left, right. They never clash
     * with digit keys, which MIDP Canvas reports as positive character codes.
     */
    int keyUp                   = -1;
    int keyDown                 = -2;
    int keyLeft                 = -3;
    int keyRight                = -4;

    int fullScale               = 100;

    // ── Game states ────────────────────────────────────────────────────────

    int stateInit               = 0;
    /**
     * States are numbered 0 to 19 without gaps. Values 1 to 9 come before statePlay at 10 and
     * values 11 to 19 follow it, so one comparison against statePlay splits the two numeric
     * groups.
     */
    int stateLoad               = 1;
    int stateSplash             = 2;
    int stateMenu               = 3;
    int stateNewGame            = 4;
    int stateContinue           = 5;
    int stateOptions            = 6;
    int stateHelp               = 7;
    int stateAbout              = 8;
    int stateExit               = 9;
    int statePlay               = 10;
    int stateIdle               = 11;
    int stateRun                = 12;
    int stateJump               = 13;
    int stateFall               = 14;
    int stateHit                = 15;
    int stateDead               = 16;
    int stateWin                = 17;
    int stateGameOver           = 18;
    int statePause              = 19;

    // ── Moves ──────────────────────────────────────────────────────────────

    int moveNone                = 0;
    /**
     * Move codes run from 0 to 5. moveNone shares 0 with keyNone and stateInit, so a zeroed int
     * field reads as the first value in each of these groups.
     */
    int moveUp                  = 1;
    int moveDown                = 2;
    int moveLeft                = 3;
    int moveRight               = 4;
    int moveJump                = 5;

    // Game modes

    int modeOff                 = 0;
    /**
     * modeOff is 0, the default of an int field, so a mode field that was never set reads as off.
     */
    int modeOn                  = 1;

    // ── Menu entries ───────────────────────────────────────────────────────

    int menuPlay                = 0;
    /**
     * Menu entries 0 to 6 are contiguous, with menuScores at 5 between menuAbout and menuExit.
     * Inserting an entry shifts every later value.
     */
    int menuContinue            = 1;
    int menuSound               = 2;
    int menuHelp                = 3;
    int menuAbout               = 4;
    int menuScores              = 5;
    int menuExit                = 6;

    // ── Message ids ────────────────────────────────────────────────────────

    int msg0                    = 0;
    /**
     * Message ids are 21 consecutive values, msg0 to msg20, each equal to its own suffix.
     */
    int msg1                    = 1;
    int msg2                    = 2;
    int msg3                    = 3;
    int msg4                    = 4;
    int msg5                    = 5;
    int msg6                    = 6;
    int msg7                    = 7;
    int msg8                    = 8;
    int msg9                    = 9;
    int msg10                   = 10;
    int msg11                   = 11;
    int msg12                   = 12;
    int msg13                   = 13;
    int msg14                   = 14;
    int msg15                   = 15;
    int msg16                   = 16;
    int msg17                   = 17;
    int msg18                   = 18;
    int msg19                   = 19;
    int msg20                   = 20;

    // Number of frames in each animation strip.
    int animationFrames         = 17;

    /**
     * rangeX and rangeY, 100, are exactly twice spacingX and spacingY, 50.
     */
    int spacingX                = 50;
    int spacingY                = 50;
    int rangeX                  = 100;
    int rangeY                  = 100;

    // ── Image ids ──────────────────────────────────────────────────────────

    int image0                  = 0;
    /**
     * Image ids mostly equal their suffix, except that imageTitle takes value 13 in place of an
     * image13.
     */
    int image1                  = 1;
    int image2                  = 2;
    int image3                  = 3;
    int image4                  = 4;
    int image5                  = 5;
    int image6                  = 6;
    int image7                  = 7;
    int image8                  = 8;
    int image9                  = 9;
    int image10                 = 10;
    int image11                 = 11;
    int image12                 = 12;
    int imageTitle              = 13;
    int image14                 = 14;
    int image15                 = 15;
    int image16                 = 16;
    int image17                 = 17;
    int image18                 = 18;
    int image19                 = 19;
    int image20                 = 20;
    /**
     * The four strLabel ids, 21 to 24, sit inside the image numbering, so they cannot be reused as
     * image ids.
     */
    int strLabel1               = 21;
    int strLabel2               = 22;
    int strLabel3               = 23;
    int strLabel4               = 24;
    int image25                 = 25;
    /**
     * The sequence skips 26 and 27, jumping from image25 to image28, so no image id names those
     * two values.
     */
    int image28                 = 28;
    int image29                 = 29;
    int image30                 = 30;
    int image31                 = 31;
    int image32                 = 32;
    int image33                 = 33;
    int image34                 = 34;
    int image35                 = 35;

    // ── Sprite ids ─────────────────────────────────────────────────────────

    int sprite0                 = 0;
    /**
     * Sprite ids 0 to 12 overlap the image ids numerically; for example, sprite5 and image5 are
     * both 5. The two kinds cannot be told apart by value in one shared lookup.
     */
    int sprite1                 = 1;
    int sprite2                 = 2;
    int sprite3                 = 3;
    int sprite4                 = 4;
    int sprite5                 = 5;
    int sprite6                 = 6;
    int sprite7                 = 7;
    int sprite8                 = 8;
    int sprite9                 = 9;
    int sprite10                = 10;
    int sprite11                = 11;
    int sprite12                = 12;

    // ── Initial values ─────────────────────────────────────────────────────

    int roundsInit              = 0;
    /**
     * All eight initial values are 0, so resetting a field to its named initial value gives the
     * same result as a fresh int field.
     */
    int progress                = 0;
    int keysInit                = 0;
    int animationIdx            = 0;
    int imageSprite             = 0;
    int rowRecord               = 0;
    int parseInit               = 0;
    int emptyStr                = 0;

    // ── Source rectangles {x, y, width, height} ────────────────────────────

    int[][] textRects = {{0, 0, 88, 15}, {0, 114, 96, 14}, {0, 15, 63, 16}, {0, 31, 38, 16}, {0, 50, 33, 15}, {0, 64, 33, 17},
            {0, 79, 70, 17}, {0, 96, 74, 17}, {0, 130, 74, 14}, {0, 147, 73, 14}, {34, 33, 30, 14}, {34, 49, 30, 14}};

    /**
     * frameRects holds 24 rectangles in four groups of six, and each group restarts at (0, 0). The
     * first group uses two 60-wide columns and the second is a 2-by-3 grid of 58 by 55 cells. The
     * last two groups are single-row strips whose x grows by the cell width, e.g. entry 14 is {48,
     * 0, 24, 32} because 2 × 24 = 48.
     */
    int[][] frameRects = {{0, 0, 60, 25}, {60, 0, 60, 25}, {0, 25, 60, 25}, {60, 25, 60, 25}, {0, 55, 60, 26}, {60, 55, 60, 25},
            {0, 0, 58, 55}, {58, 0, 58, 55}, {0, 55, 58, 55}, {58, 55, 58, 55}, {0, 110, 58, 55}, {58, 110, 58, 55},
            {0, 0, 24, 32}, {24, 0, 24, 32}, {48, 0, 24, 32}, {72, 0, 24, 32}, {96, 0, 24, 32}, {120, 0, 24, 32},
            {0, 0, 37, 48}, {37, 0, 37, 48}, {74, 0, 37, 48}, {111, 0, 37, 48}, {148, 0, 37, 48}, {185, 0, 37, 48}};

    // ── Label ids (indices into labelRects) ────────────────────────────────

    int label0                  = 0;
    /**
     * Each labelN equals its index into labelRects, which has exactly 13 entries, for label0 to
     * label12.
     */
    int label1                  = 1;
    int label2                  = 2;
    int label3                  = 3;
    int label4                  = 4;
    int label5                  = 5;
    int label6                  = 6;
    int label7                  = 7;
    int label8                  = 8;
    int label9                  = 9;
    int label10                 = 10;
    int label11                 = 11;
    int label12                 = 12;

    /**
     * Rectangles are packed left to right in three rows near y 0, 13 and 25. Within a row each x
     * is the previous x plus the previous width, e.g. 0 + 25 = 25, then 25 + 30 = 55, then 55 + 22
     * = 77.
     */
    int[][] labelRects = {{0, 0, 25, 13}, {25, 0, 30, 13}, {55, 0, 22, 11}, {77, 0, 33, 11}, {110, 0, 62, 13}, {172, 0, 62, 13},
            {0, 13, 60, 12}, {60, 11, 42, 12}, {102, 13, 36, 11}, {138, 13, 54, 12}, {192, 13, 39, 12}, {0, 25, 36, 11},
            {36, 25, 89, 13}};
}
