import java.io.InputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas for picking a map: the board preview, a row of slots for each of three lists,
 * and marching pieces drawn over the chosen map.
 */
public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants {
    boolean running = false;
    int frameDelay = 50;
    Image backBuffer;
    int selectedIndex = -1;
    String statusText = "";
    public int nextScreen;
    public int gameMode;
    InputStream resourceStream;
    private int itemCount;
    private int bonusFlag;

    private int currentIndex;
    private int mode;
    private int offsetY;
    private int comboCount;
    private boolean autoReturn;
    private int offsetX;
    private int stageCount;
    private int customMapCount;

    public void onKeyAction(int i) {
        // Ignore keys until a few ticks have passed since the last accepted one
        if (this.frameCounter > 5) {
            this.frameCounter = 0;
            switch (i) {
                case -1:
                case 50: {
                    this.setLoadProgress(5);
                    // Hides the pieces while the map reloads. spawnPieces sets the count back to
                    // 10.
                    this.enemyCount2 = 0;
                    if (this.itemCount > 0) {
                        // Steps back one list, wrapping 0 to 2. When customMapCount is 0 the step
                        // is taken twice, e.g. 2 -> 1 -> 0.
                        this.currentIndex = (this.currentIndex + 2) % 3;
                        if (this.customMapCount == 0) {
                            this.currentIndex = (this.currentIndex + 2) % 3;
                        }
                    }
                    else {
                        this.currentIndex = (this.currentIndex + 1) % 2;
                        if (this.customMapCount == 0) {
                            this.currentIndex = (this.currentIndex + 1) % 2;
                        }
                    }
                    // Resets mode to 0 when it is past the end of the newly chosen list, so it
                    // always indexes a real entry.
                    switch (this.currentIndex) {
                        case 0: {
                            if (this.stageCount >= this.mode) {
                                break;
                            }
                            this.mode = 0;
                            break;
                        }
                        case 1: {
                            if (this.customMapCount >= this.mode) {
                                break;
                            }
                            this.mode = 0;
                            break;
                        }
                        case 2: {
                            if (this.itemCount > this.mode) {
                                break;
                            }
                            this.mode = 0;
                            break;
                        }
                    }
                    // Reload order: map data, hero frame, map image at cellSize2, then pieces.
                    // renderScreen shows the loading bar until progress reaches 100.
                    this.setLoadProgress(10);
                    // Lists 0 and 1 are loaded as map data by list and index. List 2 goes through
                    // onEnterLevel.
                    if (this.currentIndex < 2) {
                        this.loadMapData(this.currentIndex, this.mode);
                    }
                    else {
                        this.onEnterLevel(this.mode);
                    }
                    this.setLoadProgress(20);
                    this.loadHeroFrame();
                    this.setLoadProgress(30);
                    this.buildMapImage(this.cellSize2);
                    this.setLoadProgress(95);
                    this.spawnPieces();
                    this.setLoadProgress(100);
                    return;
                }
                case -2:
                case 56: {
                    this.setLoadProgress(5);
                    this.enemyCount2 = 0;
                    if (this.itemCount > 0) {
                        // Steps forward one list, wrapping 2 to 0. It takes a second step when
                        // customMapCount is 0.
                        this.currentIndex = (this.currentIndex + 1) % 3;
                        if (this.customMapCount == 0) {
                            this.currentIndex = (this.currentIndex + 1) % 3;
                        }
                    }
                    else {
                        this.currentIndex = (this.currentIndex + 1) % 2;
                        if (this.customMapCount == 0) {
                            this.currentIndex = (this.currentIndex + 1) % 2;
                        }
                    }
                    switch (this.currentIndex) {
                        case 0: {
                            if (this.stageCount >= this.mode) {
                                break;
                            }
                            this.mode = 0;
                            break;
                        }
                        case 1: {
                            if (this.customMapCount >= this.mode) {
                                break;
                            }
                            this.mode = 0;
                            break;
                        }
                        case 2: {
                            if (this.itemCount > this.mode) {
                                break;
                            }
                            this.mode = 0;
                            break;
                        }
                    }
                    this.setLoadProgress(10);
                    if (this.currentIndex < 2) {
                        this.loadMapData(this.currentIndex, this.mode);
                    }
                    else {
                        this.onEnterLevel(this.mode);
                    }
                    this.setLoadProgress(20);
                    this.loadHeroFrame();
                    this.setLoadProgress(30);
                    this.buildMapImage(this.cellSize2);
                    this.setLoadProgress(95);
                    this.spawnPieces();
                    this.setLoadProgress(100);
                    return;
                }
                case -3:
                case 52: {
                    this.setLoadProgress(5);
                    this.enemyCount2 = 0;
                    switch (this.currentIndex) {
                        case 0: {
                            // Adds count - 1 rather than subtracting 1 because Java's % keeps the
                            // sign of the left operand. With 4 maps and mode 0: (0 + 3) % 4 = 3.
                            // Each list shows at most 10 entries, and a count of 0 here makes %
                            // throw ArithmeticException.
                            this.mode = (this.mode + Math.min(this.stageCount, 10) - 1) % Math.min(this.stageCount, 10);
                            break;
                        }
                        case 1: {
                            this.mode = (this.mode + Math.min(this.customMapCount, 10) - 1) % Math.min(this.customMapCount, 10);
                            break;
                        }
                        case 2: {
                            this.mode = (this.mode + Math.min(this.itemCount, 10) - 1) % Math.min(this.itemCount, 10);
                            break;
                        }
                    }
                    this.setLoadProgress(10);
                    if (this.currentIndex < 2) {
                        this.loadMapData(this.currentIndex, this.mode);
                    }
                    else {
                        this.onEnterLevel(this.mode);
                    }
                    this.setLoadProgress(20);
                    this.loadHeroFrame();
                    this.setLoadProgress(30);
                    this.buildMapImage(this.cellSize2);
                    this.setLoadProgress(95);
                    this.spawnPieces();
                    this.setLoadProgress(100);
                    return;
                }
                case -4:
                case 54: {
                    this.setLoadProgress(5);
                    this.enemyCount2 = 0;
                    switch (this.currentIndex) {
                        case 0: {
                            // Steps forward within the current list, wrapping after the last of at
                            // most 10 entries, e.g. 3 of 4 -> 0.
                            this.mode = (this.mode + 1) % Math.min(this.stageCount, 10);
                            break;
                        }
                        case 1: {
                            this.mode = (this.mode + 1) % Math.min(this.customMapCount, 10);
                            break;
                        }
                        case 2: {
                            this.mode = (this.mode + 1) % Math.min(this.itemCount, 10);
                            break;
                        }
                    }
                    this.setLoadProgress(10);
                    if (this.currentIndex < 2) {
                        this.loadMapData(this.currentIndex, this.mode);
                    }
                    else {
                        this.onEnterLevel(this.mode);
                    }
                    this.setLoadProgress(20);
                    this.loadHeroFrame();
                    this.setLoadProgress(30);
                    this.buildMapImage(this.cellSize2);
                    this.setLoadProgress(95);
                    this.spawnPieces();
                    this.setLoadProgress(100);
                    return;
                }
                case -5:
                case -6:
                case 53: {
                    // Confirms the current list and map and leaves for screen 16.
                    this.bonusFlag = 1;
                    this.currentIndex = this.currentIndex;
                    this.mode = this.mode;
                    this.selectionState = 0;
                    this.nextScreen = 16;
                    this.setMode(2, 0);
                    return;
                }
                case -7:
                case -8: {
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
    public void tick() {
        ++this.frameCounter;
        this.movePieces();
    }

    /**
     * Draws the loading placeholder until both the image and progress are ready, then the board,
     * the captions for the current list and the slot rows.
     */
    public void renderScreen(final Graphics graphics) {
        this.fillBackground(graphics, 9502720);
        if (this.mapImage == null || this.loadProgress < 100) {
            setColor(graphics, 0);
            // The placeholder covers the same 20 x 20 cell area as the map image.
            graphics.fillRect(this.boardX, this.boardY, this.cellSize2 * 20, this.cellSize2 * 20);
            drawHighlightText(graphics, "\u30ed\u30fc\u30c7\u30a3\u30f3\u30b0", this.boardX + this.cellSize2 * 10, this.boardY + this.cellSize2 * 10 - 10, 1);
            setColor(graphics, 16767826);
            graphics.drawLine(33, this.boardY + this.cellSize2 * 10 + 15, 143, this.boardY + this.cellSize2 * 10 + 15);
            graphics.drawLine(33, this.boardY + this.cellSize2 * 10 + 21, 143, this.boardY + this.cellSize2 * 10 + 21);
            graphics.drawLine(32, this.boardY + this.cellSize2 * 10 + 16, 32, this.boardY + this.cellSize2 * 10 + 20);
            graphics.drawLine(144, this.boardY + this.cellSize2 * 10 + 16, 144, this.boardY + this.cellSize2 * 10 + 20);
            setColor(graphics, 14352384);
            // The bar is scaled to 109 pixels inside the frame drawn from x 32 to 144. At 50
            // percent it is 109 * 50 / 100 = 54 pixels wide.
            graphics.fillRect(34, this.boardY + this.cellSize2 * 10 + 17, 109 * this.loadProgress / 100, 3);
        }
        else {
            drawImageTinted(graphics, this.mapImage, this.boardX, this.boardY, 4);
            this.drawPieces(graphics);
        }
        setColor(graphics, 8421504);
        // Two frames: the outer one 2 pixels outside the board and the inner one 1 pixel outside.
        graphics.drawRect(this.boardX - 2, this.boardY - 2, this.cellSize2 * 20 + 3, this.cellSize2 * 20 + 3);
        setColor(graphics, 0);
        graphics.drawRect(this.boardX - 1, this.boardY - 1, this.cellSize2 * 20 + 1, this.cellSize2 * 20 + 1);
        setColor(graphics, 9502720);
        drawTitleBar(graphics, 0, 0, 176, "\u9009\u62e9\u5730\u56fe");
        switch (this.currentIndex) {
            case 0: {
                drawOutlinedText(graphics, "\u6ca1\u6709\u60c5\u666f", 16767744, 0, 40, this.boardY + this.cellSize2 * 20 + 5, 4);
                drawOutlinedText(graphics, new StringBuffer().append("\u5730\u56fe").append(this.mode + 1).toString(), 16777215, 0, 100, this.boardY + this.cellSize2 * 20 + 5, 4);
                break;
            }
            case 1: {
                drawOutlinedText(graphics, "\u6ca1\u6709\u81ea\u5b9a", 16767744, 0, 34, this.boardY + this.cellSize2 * 20 + 5, 4);
                drawOutlinedText(graphics, new StringBuffer().append("\u4e49\u5730\u56fe").append(this.mode + 1).toString(), 16777215, 0, 100, this.boardY + this.cellSize2 * 20 + 5, 4);
                break;
            }
            case 2: {
                drawOutlinedText(graphics, "\u4e0d\u80fd\u4f7f\u7528", 16767744, 0, 46, this.boardY + this.cellSize2 * 20 + 5, 4);
                drawOutlinedText(graphics, new StringBuffer().append("\u5730\u56fe").append(this.mode + 1).toString(), 16777215, 0, 94, this.boardY + this.cellSize2 * 20 + 5, 4);
                break;
            }
        }
        for (int i = 0; i < 10; ++i) {
            if (this.stageCount > i) {
                setColor(graphics, 26112);
                // One 10-pixel square per entry, capped at 10, at x = 20 * i - 8. The rows for the
                // three lists sit 20 pixels apart.
                graphics.fillRect(-12 + 20 * i + 4, this.boardY + (this.cellSize2 << 1) / 3 * 20 + 24, 10, 10);
            }
        }
        for (int j = 0; j < 10; ++j) {
            if (this.customMapCount > j) {
                setColor(graphics, 26112);
                graphics.fillRect(-12 + 20 * j + 4, this.boardY + (this.cellSize2 << 1) / 3 * 20 + 44, 10, 10);
            }
        }
        for (int k = 0; k < 10; ++k) {
            if (this.itemCount > k) {
                setColor(graphics, 26112);
                graphics.fillRect(-12 + 20 * k + 4, this.boardY + (this.cellSize2 << 1) / 3 * 20 + 64, 10, 10);
            }
        }
    }

    private void onEmptyEvent(int n) {
    }

    private int enemyCount2;
    private int enemyLimit;
    Enemy enemies[];
    int eventCode;
    private int loadProgress;
    private int frameCounter;
    private int blockState;
    private int animFrame;
    private Image mapImage;
    private Image buttonImages2[];
    private int cellSize2;
    private int[][] board;
    private int selectionState;
    private int layoutIndex;
    private int styleIndex;
    private int mapX;
    private int mapY;
    private int boardX;
    private int boardY;
    private int cursorCol2;
    private int cursorCol;
    private int goldEarned;
    private int bottomBound;
    private int[][] animTable;
    private int originX;
    private int originY;
    
    private void drawPieces(final Graphics graphics) {
        drawBoardFrame(graphics, this.boardX, this.boardY, this.cellSize2 * 20, this.cellSize2 * 20);
        for (int i = 0; i < this.enemyCount2; ++i) {
            // Draws only pieces whose position stays within 0..320 after the minY margin and whose
            // scaleX shows they are active.
            if (this.enemies[i].maxY + this.enemies[i].height + this.enemies[i].minY > 0 && this.enemies[i].maxY + this.enemies[i].height - this.enemies[i].minY < 320 && this.enemies[i].width + this.enemies[i].depth + this.enemies[i].minY > 0 && this.enemies[i].width + this.enemies[i].depth - this.enemies[i].minY < 320 && this.enemies[i].scaleX > 0) {
                int n = -1;
                // Maps direction to a sprite block: weights 0 and 3 use the top half of the sheet
                // (blocks 1 and 0). Weights 1 and 2 use the bottom half at block n - 2. Each half
                // holds two blocks of three frames, so a block is width/2 and a frame is width/6.
                switch (this.enemies[i].weight) {
                    case 0: {
                        n = 1;
                        break;
                    }
                    case 1: {
                        n = 3;
                        break;
                    }
                    case 2: {
                        n = 2;
                        break;
                    }
                    case 3: {
                        n = 0;
                        break;
                    }
                }
                // Walking frame: cycles 0,1,2,1
                int n3;
                // The divisor is 2 when the style's animation entry is odd, which holds each frame
                // for two ticks. The piece's height value offsets its phase, so pieces are not all
                // on the same frame.
                if ((n3 = (this.animFrame + this.enemies[i].height) / (this.animTable[this.styleIndex][4] % 2 + 1) % 4) >= 3) {
                    n3 = 1;
                }
                switch (this.enemies[i].weight) {
                    case 3: {
                        // width/12 is half a frame, so the sprite is centred on the piece. The
                        // vertical term lifts it so its base sits near the cell.
                        this.drawImageAt(graphics, this.buttonImages2[0], this.buttonImages2[0].getWidth() * n / 2 + n3 * this.buttonImages2[0].getWidth() / 6, 0, this.buttonImages2[0].getWidth() / 6, this.buttonImages2[0].getHeight() / 2, this.mapX + this.offsetX + this.scaleByThreeQuarters(this.enemies[i].maxY + this.enemies[i].height) - this.buttonImages2[0].getWidth() / 12, this.mapY + this.offsetY + this.scaleByThreeQuarters(this.enemies[i].width + this.enemies[i].depth) - this.buttonImages2[0].getHeight() / 2 + 5 - 30);
                        break;
                    }
                    case 1: {
                        this.drawImageAt(graphics, this.buttonImages2[0], this.buttonImages2[0].getWidth() * (n - 2) / 2 + n3 * this.buttonImages2[0].getWidth() / 6, this.buttonImages2[0].getHeight() / 2, this.buttonImages2[0].getWidth() / 6, this.buttonImages2[0].getHeight() / 2, this.mapX + this.offsetX + this.scaleByThreeQuarters(this.enemies[i].maxY + this.enemies[i].height) - this.buttonImages2[0].getWidth() / 12, this.mapY + this.offsetY + this.scaleByThreeQuarters(this.enemies[i].width + this.enemies[i].depth) - this.buttonImages2[0].getHeight() / 2 + 5 - 30);
                        break;
                    }
                    case 2: {
                        this.drawImageAt(graphics, this.buttonImages2[0], this.buttonImages2[0].getWidth() * (n - 2) / 2 + n3 * this.buttonImages2[0].getWidth() / 6, this.buttonImages2[0].getHeight() / 2, this.buttonImages2[0].getWidth() / 6, this.buttonImages2[0].getHeight() / 2, this.mapX + this.offsetX + this.scaleByThreeQuarters(this.enemies[i].maxY + this.enemies[i].height) - this.buttonImages2[0].getWidth() / 12, this.mapY + this.offsetY + this.scaleByThreeQuarters(this.enemies[i].width + this.enemies[i].depth) - this.buttonImages2[0].getHeight() / 2 + 5 - 30);
                        break;
                    }
                    case 0: {
                        this.drawImageAt(graphics, this.buttonImages2[0], this.buttonImages2[0].getWidth() * n / 2 + n3 * this.buttonImages2[0].getWidth() / 6, 0, this.buttonImages2[0].getWidth() / 6, this.buttonImages2[0].getHeight() / 2, this.mapX + this.offsetX + this.scaleByThreeQuarters(this.enemies[i].maxY + this.enemies[i].height) - this.buttonImages2[0].getWidth() / 12, this.mapY + this.offsetY + this.scaleByThreeQuarters(this.enemies[i].width + this.enemies[i].depth) - this.buttonImages2[0].getHeight() / 2 + 5 - 30);
                        break;
                    }
                }
            }
        }
        drawBoardFrame(graphics, 0, 0, 176, 220);
    }
    
    private void spawnPieces() {
        // Lines up 10 pieces from the origin at 24 units apart ((i << 3) * 3), so i = 3 starts 72
        // units out. comboCount picks the axis and side, and i % 2 alternates between neighbours.
        this.enemyCount2 = 10;
        this.enemyLimit = 10;
        int maxX = 0;
        int maxY = 0;
        for (int i = 0; i < this.enemyCount2; ++i) {
            switch (this.comboCount) {
                case 0: {
                    maxX = this.originX;
                    maxY = this.originY - (i << 3) * 3;
                    break;
                }
                case 1: {
                    maxX = this.originX - (i << 3) * 3;
                    maxY = this.originY;
                    break;
                }
                case 2: {
                    maxX = this.originX;
                    maxY = this.originY + (i << 3) * 3;
                    break;
                }
                case 3: {
                    maxX = this.originX + (i << 3) * 3;
                    maxY = this.originY;
                    break;
                }
            }
            this.addShot(i, 0, 10, 10, maxX, maxY, 0, 0, this.comboCount, 100, 0, 0, i % 2, 0);
        }
    }
    
    private void movePieces() {
        this.enemyCount2 = 2;
        for (int i = 0; i < this.enemyCount2; ++i) {
            // Runs maxX unit steps per tick, so maxX sets the piece's speed. Positions use 16
            // units per cell: >> 4 gives the cell, and & 0xF == 0 marks a cell boundary.
            for (int maxX = this.enemies[i].maxX, j = 0; j < maxX; ++j) {
                if (this.enemies[i].scaleX < 2) {
                    this.checkPieceArrival(i);
                    // At each cell boundary, turn when the way ahead is blocked
                    switch (this.enemies[i].weight) {
                        case 0: {
                            ++this.enemies[i].width;
                            // Board cells above 11 block a piece and cells below 12 let it pass.
                            // The bounds tests keep every neighbour index inside the 20 x 20
                            // board. The upward turn is tried first, and an open downward turn
                            // overwrites it.
                            if ((this.enemies[i].width & 0xF) == 0x0 && this.enemies[i].scaleX > 0 && this.enemies[i].maxY >> 4 > 0 && this.enemies[i].width >> 4 > 0 && this.enemies[i].width >> 4 < 19 && (this.board[(this.enemies[i].maxY >> 4) - 1][(this.enemies[i].width >> 4) + 1] > 11 || this.board[this.enemies[i].maxY >> 4][(this.enemies[i].width >> 4) + 1] > 11)) {
                                if (this.enemies[i].maxY >> 4 > 1 && this.board[(this.enemies[i].maxY >> 4) - 2][(this.enemies[i].width >> 4) - 1] < 12 && this.board[(this.enemies[i].maxY >> 4) - 2][this.enemies[i].width >> 4] < 12) {
                                    this.enemies[i].weight = 3;
                                }
                                if (this.enemies[i].maxY >> 4 < 19 && this.board[(this.enemies[i].maxY >> 4) + 1][(this.enemies[i].width >> 4) - 1] < 12 && this.board[(this.enemies[i].maxY >> 4) + 1][this.enemies[i].width >> 4] < 12) {
                                    this.enemies[i].weight = 1;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 1: {
                            ++this.enemies[i].maxY;
                            if ((this.enemies[i].maxY & 0xF) == 0x0 && this.enemies[i].scaleX > 0 && this.enemies[i].maxY >> 4 > 1 && this.enemies[i].width >> 4 > 0 && this.enemies[i].maxY >> 4 < 19 && (this.board[(this.enemies[i].maxY >> 4) + 1][(this.enemies[i].width >> 4) - 1] > 11 || this.board[(this.enemies[i].maxY >> 4) + 1][this.enemies[i].width >> 4] > 11)) {
                                if (this.enemies[i].width >> 4 < 19 && this.board[(this.enemies[i].maxY >> 4) - 1][(this.enemies[i].width >> 4) + 1] < 12 && this.board[this.enemies[i].maxY >> 4][(this.enemies[i].width >> 4) + 1] < 12) {
                                    this.enemies[i].weight = 0;
                                }
                                if (this.enemies[i].width >> 4 > 1 && this.board[(this.enemies[i].maxY >> 4) - 1][(this.enemies[i].width >> 4) - 2] < 12 && this.board[this.enemies[i].maxY >> 4][(this.enemies[i].width >> 4) - 2] < 12) {
                                    this.enemies[i].weight = 2;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 2: {
                            --this.enemies[i].width;
                            if ((this.enemies[i].width & 0xF) == 0x0 && this.enemies[i].scaleX > 0 && this.enemies[i].maxY >> 4 > 0 && this.enemies[i].width >> 4 > 1 && this.enemies[i].width >> 4 < 20 && (this.board[(this.enemies[i].maxY >> 4) - 1][(this.enemies[i].width >> 4) - 2] > 11 || this.board[this.enemies[i].maxY >> 4][(this.enemies[i].width >> 4) - 2] > 11)) {
                                if (this.enemies[i].maxY >> 4 > 1 && this.board[(this.enemies[i].maxY >> 4) - 2][(this.enemies[i].width >> 4) - 1] < 12 && this.board[(this.enemies[i].maxY >> 4) - 2][this.enemies[i].width >> 4] < 12) {
                                    this.enemies[i].weight = 3;
                                }
                                if (this.enemies[i].maxY >> 4 < 19 && this.board[(this.enemies[i].maxY >> 4) + 1][(this.enemies[i].width >> 4) - 1] < 12 && this.board[(this.enemies[i].maxY >> 4) + 1][this.enemies[i].width >> 4] < 12) {
                                    this.enemies[i].weight = 1;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 3: {
                            --this.enemies[i].maxY;
                            if ((this.enemies[i].maxY & 0xF) == 0x0 && this.enemies[i].scaleX > 0 && this.enemies[i].maxY >> 4 > 1 && this.enemies[i].width >> 4 > 0 && this.enemies[i].maxY >> 4 < 20 && (this.board[(this.enemies[i].maxY >> 4) - 2][(this.enemies[i].width >> 4) - 1] > 11 || this.board[(this.enemies[i].maxY >> 4) - 2][this.enemies[i].width >> 4] > 11)) {
                                if (this.enemies[i].width - 16 >> 4 < 19 && this.board[(this.enemies[i].maxY >> 4) - 1][(this.enemies[i].width >> 4) + 1] < 12 && this.board[this.enemies[i].maxY >> 4][(this.enemies[i].width >> 4) + 1] < 12) {
                                    this.enemies[i].weight = 0;
                                }
                                if (this.enemies[i].width >> 4 > 1 && this.board[(this.enemies[i].maxY >> 4) - 1][(this.enemies[i].width >> 4) - 2] < 12 && this.board[this.enemies[i].maxY >> 4][(this.enemies[i].width >> 4) - 2] < 12) {
                                    this.enemies[i].weight = 2;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                    }
                }
            }
            // Once scaleX is 3 after reaching the exit, it counts up one per tick. When piece 0
            // passes 30, which is 28 ticks later, the whole group is respawned.
            if (this.enemies[i].scaleX > 2) {
                ++this.enemies[i].scaleX;
            }
        }
        if (this.enemies[0].scaleX > 30) {
            this.spawnPieces();
        }
    }
    
    private void checkPieceArrival(final int n) {
        // A piece waiting at scaleX 0 becomes active only when it reaches the origin.
        if (this.enemies[n].maxY == this.originX && this.enemies[n].width == this.originY && this.enemies[n].scaleX == 0) {
            this.enemies[n].scaleX = 1;
        }
        if (this.enemies[n].maxY == this.goldEarned && this.enemies[n].width == this.bottomBound) {
            // With autoReturn set, the piece is sent back to the origin, facing the spawn
            // direction, and keeps going. Otherwise it is parked at 3 and starts the countdown in
            // movePieces.
            if (this.autoReturn) {
                this.enemies[n].scaleX = 1;
                this.enemies[n].maxY = this.originX;
                this.enemies[n].width = this.originY;
                this.enemies[n].weight = this.comboCount;
            }
            else {
                this.enemies[n].scaleX = 3;
            }
        }
    }
    
    private void placeBlock() {
        if (this.blockState == 1) {
            // The block is 2 x 2 cells with its top-left at (cursorCol2, cursorCol). blockState 1
            // clears it and any other state fills it.
            this.board[this.cursorCol2][this.cursorCol] = 0;
            this.board[this.cursorCol2 + 1][this.cursorCol] = 0;
            this.board[this.cursorCol2][this.cursorCol + 1] = 0;
            this.board[this.cursorCol2 + 1][this.cursorCol + 1] = 0;
        }
        else {
            this.board[this.cursorCol2][this.cursorCol] = 1;
            this.board[this.cursorCol2 + 1][this.cursorCol] = 1;
            this.board[this.cursorCol2][this.cursorCol + 1] = 1;
            this.board[this.cursorCol2 + 1][this.cursorCol + 1] = 1;
        }
        // The exit cell lies just outside the edge the block touches
        if (this.cursorCol == 0) {
            this.goldEarned = this.cursorCol2 + 1;
            this.bottomBound = this.cursorCol - 1;
        }
        else if (this.cursorCol == 18) {
            this.goldEarned = this.cursorCol2 + 1;
            this.bottomBound = this.cursorCol + 2;
        }
        else if (this.cursorCol2 == 0) {
            this.goldEarned = this.cursorCol2 - 1;
            this.bottomBound = this.cursorCol + 1;
        }
        else if (this.cursorCol2 == 18) {
            this.goldEarned = this.cursorCol2 + 2;
            this.bottomBound = this.cursorCol + 1;
        }
    }
    
}
