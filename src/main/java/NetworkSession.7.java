import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants {
    boolean running = false;
    int lineSpacing = 22;
    int frameDelay = 50;
    Image backBuffer;
    int selectedIndex = -1;
    protected int backTarget;
    protected int confirmTarget;
    protected int cursorX2;
    protected int altMenuId;
    protected int altMenuSub;
    protected int cursorY;
    public int nextScreen;
    public int gameMode;
    /**
     * These are static, so the cursor and open dialog are shared by every instance and kept when
     * the screen is rebuilt.
     */
    private static int menuIndex;
    private static int subMenuIndex;
    private static int dialogState;
    String message;
    String[] menuItems;
    private Image highlightImage;
    private Image frameSheet;
    private Image barImage;
    private int difficulty2;
    private int bonusFlag;
    private int actionCode;
    private int mode;
    private int pageIndex;
    private int dialogY;
    private int lives;
    private int chapter;
    private int stageCount;
    private int cityCount;
    private int cityType;

    public void paintStatus(final Graphics graphics) {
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
                    this.drawImageTile(graphics, this.highlightImage, 19 + j * 5, 52 + 21 * i, 4);
                }
            }
            if (i < 3) {
                this.drawLabel(graphics, this.menuItems[i], 88, 52 + 21 * i, 17, 0, 14405256);
            }
            else if (i == 3) {
                if (this.lives == 1) {
                    this.drawLabel(graphics, this.menuItems[i], 88, 52 + 21 * i, 17, 0, 14405256);
                }
                else {
                    // Row 3 shows menuItems[3] when lives is 1 and menuItems[4] otherwise. Rows 4
                    // to 6 skip over that pair and read menuItems[5] to [7], so menuItems needs at
                    // least 8 entries.
                    this.drawLabel(graphics, this.menuItems[i + 1], 88, 52 + 21 * i, 17, 0, 14405256);
                }
            }
            else if (i > 3) {
                this.drawLabel(graphics, this.menuItems[i + 1], 88, 52 + 21 * i, 17, 0, 14405256);
            }
        }
        if (NetworkSession.dialogState == 1) {
            this.drawPanel(graphics, 18, this.dialogY, 140, 200, 0);
            this.setDrawColor(graphics, 16767744);
            TextRenderer.drawAligned(graphics, "＜失敗＞", 88, this.dialogY + 5, 1);
            this.setDrawColor(graphics, 16777215);
        }
        if (NetworkSession.dialogState == 5) {
            // An extra 30-pixel shift for this dialog only, undone at the end of the block so the
            // closing translate still restores the origin.
            graphics.translate(0, -30);
            this.drawPanel(graphics, 18, this.dialogY + 45, 140, 170, 0);
            this.setDrawColor(graphics, 16767744);
            this.setDrawColor(graphics, 16777215);
            TextRenderer.drawAligned(graphics, "尚不能使用，", 88, this.dialogY + 67, 1);
            TextRenderer.drawAligned(graphics, "＜情节模式＞", 88, this.dialogY + 67 + this.lineSpacing, 1);
            TextRenderer.drawAligned(graphics, "通关后才可", 88, this.dialogY + 67 + 2 * this.lineSpacing, 1);
            TextRenderer.drawAligned(graphics, "以进行游戏", 88, this.dialogY + 67 + 3 * this.lineSpacing, 1);
            TextRenderer.drawAligned(graphics, "", 88, this.dialogY + 75, 1);
            graphics.translate(0, 30);
        }
        if (NetworkSession.dialogState == 9) {
            this.drawPanel(graphics, 28, this.dialogY, 120, 200, 0);
            this.setDrawColor(graphics, 16767744);
            TextRenderer.drawAligned(graphics, "＜サイト接続＞", 88, this.dialogY + 5, 1);
            this.setDrawColor(graphics, 16777215);
            TextRenderer.drawAligned(graphics, "アプリを終了して", 88, this.dialogY + 27, 1);
            TextRenderer.drawAligned(graphics, "サイトに接続します。", 88, this.dialogY + 39, 1);
            TextRenderer.drawAligned(graphics, "www.studio.example", 88, this.dialogY + 51, 1);
            TextRenderer.drawAligned(graphics, "Studio GameZone.", 88, this.dialogY + 63, 1);
            TextRenderer.drawAligned(graphics, "", 88, this.dialogY + 75, 1);
        }
        if (NetworkSession.dialogState == 10) {
            this.drawPanel(graphics, 18, this.dialogY + 40, 140, 160, 0);
            this.setDrawColor(graphics, 16767744);
            TextRenderer.drawAligned(graphics, "＜结束＞", 88, this.dialogY + 45, 1);
            this.setDrawColor(graphics, 16777215);
            TextRenderer.drawAligned(graphics, "是否退出应用", 88, this.dialogY + 51 + 30, 1);
            TextRenderer.drawAligned(graphics, "程序？", 88, this.dialogY + 51 + 30 + this.lineSpacing, 1);
        }
        if (NetworkSession.dialogState == 11) {
            this.drawPanel(graphics, 18, this.dialogY, 140, 200, 0);
            this.setDrawColor(graphics, 16767744);
            TextRenderer.drawAligned(graphics, "＜地图编辑＞", 88, this.dialogY + 5, 1);
            this.setDrawColor(graphics, 16777215);
            TextRenderer.drawAligned(graphics, "玩家可以自由", 88, this.dialogY + 27, 1);
            TextRenderer.drawAligned(graphics, "编辑地图", 88, this.dialogY + 27 + this.lineSpacing, 1);
        }
        graphics.translate(0, 10);
    }

    void drawBox(final Graphics graphics, int x, int y, final int width, int h) {
        this.setDrawColor(graphics, 14793007);
        graphics.drawRect(x, y, width - 1, h);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(x + 1, y + 1, width - 2, h - 2);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(x + 1 + 7, y + 1 + 7, width - 2 - 14, h - 2 - 14);
        this.setDrawColor(graphics, 5251858);
        // The lines just past the right and bottom edges form an offset shadow. They start 5 and
        // 10 pixels in, so the corners stay open.
        graphics.drawLine(x + width, y + 5, x + width, y + h - 5);
        graphics.drawLine(x + 10, y + h + 1, x + width - 5, y + h + 1);
        this.setDrawColor(graphics, 16777215);
        graphics.drawRect(x + 1 + 7, y + 1 + 7, width - 2 - 14, h - 2 - 14);
    }

    private void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final String s) {
        int n5;
        // Wide frames (over 220) get 12 top and bottom tiles and others get 9. Frames taller than
        // 200 get 11 side rows plus the tail. For example, 176 by 212 gives 9 tiles and 11 rows.
        if (n3 > 220) {
            n5 = 12;
        }
        else {
            n5 = 9;
        }
        for (int i = 0; i < n5; ++i) {
            if (i == 8) {
                // Tile 8 steps 7 pixels left of its slot. With width 176 and n 0 it sits at x 136
                // and ends at 151, under the top-right corner drawn at 149, instead of running to
                // 158.
                drawImageAt(graphics, this.frameSheet, 24, 0, 15, 22, n + 16 + i * 15, n2);
                drawImageAt(graphics, this.frameSheet, 24, 49, 15, 21, n + 16 + i * 15, n2 + n4 - 27 + 4);
            }
            else {
                drawImageAt(graphics, this.frameSheet, 24, 0, 15, 22, n + 23 + i * 15, n2);
                drawImageAt(graphics, this.frameSheet, 24, 49, 15, 21, n + 23 + i * 15, n2 + n4 - 27 + 4);
            }
        }
        int n6;
        if (n4 > 200) {
            n6 = 11;
        }
        else {
            n6 = 9;
        }
        int n7;
        for (n7 = 0; n7 < n6; ++n7) {
            // Row 10 is pulled up 6 pixels. With n2 20, rows 0 to 9 sit at y 47 to 182 and row 10
            // at 191.
            if (n7 == 10) {
                drawImageAt(graphics, this.frameSheet, 0, 28, 17, 15, n, n2 + 21 + 15 * n7);
                drawImageAt(graphics, this.frameSheet, 46, 28, 21, 15, n + n3 - 22 + 1, n2 + 21 + 15 * n7);
            }
            else {
                drawImageAt(graphics, this.frameSheet, 0, 28, 17, 15, n, n2 + 27 + 15 * n7);
                drawImageAt(graphics, this.frameSheet, 46, 28, 21, 15, n + n3 - 22 + 1, n2 + 27 + 15 * n7);
            }
        }
        // After the loop n7 equals n6, so this 5-pixel tail starts just past the last full row.
        // For height 212 and n2 20 that is y 20 + 27 + 165 = 212.
        if (n4 > 200) {
            drawImageAt(graphics, this.frameSheet, 0, 28, 17, 5, n, n2 + 27 + 15 * n7);
            drawImageAt(graphics, this.frameSheet, 46, 28, 21, 5, n + n3 - 22 + 1, n2 + 27 + 15 * n7);
        }
        // The corners are drawn last so they cover the ragged ends of the edge strips. Drawing
        // them first would let the strips show over them.
        drawImageAt(graphics, this.frameSheet, 0, 0, 23, 27, n, n2);
        drawImageAt(graphics, this.frameSheet, 40, 0, 27, 27, n + n3 - 27, n2);
        drawImageAt(graphics, this.frameSheet, 0, 44, 23, 25, n, n2 + n4 - 28);
        drawImageAt(graphics, this.frameSheet, 40, 44, 27, 25, n + n3 - 27, n2 + n4 - 28);
    }

    /**
     * The bar is 23 pixels tall, with three outlines inset by 1, 2 and 3 pixels. The bar must be
     * at least 6 pixels wide for the innermost outline to have a non-negative size.
     */
    private void drawHeader(final Graphics graphics, final int n, final int n2, final int n3) {
        this.setDrawColor(graphics, 6515638);
        graphics.fillRect(n, n2, n3, 23);
        this.setDrawColor(graphics, 0);
        graphics.drawRect(n + 1, n2, n3 - 2, 23);
        this.setDrawColor(graphics, 14079702);
        graphics.drawRect(n + 2, n2 + 1, n3 - 4, 21);
        this.setDrawColor(graphics, 0);
        graphics.drawRect(n + 3, n2 + 2, n3 - 6, 19);
    }

    private void drawTitleBar(final Graphics graphics, final int n, final int n2, final int n3, final String s) {
        this.setDrawColor(graphics, 0);
        graphics.drawRect(n + 1, n2, n3 - 2, 18);
        this.setDrawColor(graphics, 14079702);
        graphics.drawRect(n + 2, n2 + 1, n3 - 4, 16);
        this.setDrawColor(graphics, 0);
        graphics.drawRect(n + 3, n2 + 2, n3 - 6, 14);
        this.drawBackdrop(graphics, n + 4, n2 + 3, n3 - 8, 13);
        // Enough 20-pixel tiles are drawn to cover the inner width, rounding up. For example, n3
        // 100 gives 92 / 20 + 1 = 5 tiles, which is 100 pixels.
        for (int i = 0; i < (n3 - 8) / 20 + 1; ++i) {
            for (int j = 0; j < 1; ++j) {
                this.drawImageTile(graphics, this.barImage, n + 4 + i * 20, n2 + 3 + j * 17, 4);
            }
        }
        this.drawBackdrop(graphics, 0, 0, 176, 220);
        // The title is centred by subtracting its measured width from the bar width, then drawn
        // with a black outline.
        this.drawOutlinedText(graphics, s, 16776960, 0, n + (n3 - TextRenderer.measureWidth(s)) / 2, n2 + 3, 4);
    }

    // Draws the text four times offset by one pixel in the outline colour, then once on top in the fill colour.
    private void drawOutlinedText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        this.setDrawColor(graphics, n2);
        TextRenderer.drawAligned(graphics, s, n3 - 1, n4, n5);
        TextRenderer.drawAligned(graphics, s, n3 + 1, n4, n5);
        TextRenderer.drawAligned(graphics, s, n3, n4 - 1, n5);
        TextRenderer.drawAligned(graphics, s, n3, n4 + 1, n5);
        this.setDrawColor(graphics, n);
        TextRenderer.drawAligned(graphics, s, n3, n4, n5);
    }

    public void handleKeyEvent(final int n) {
        switch (n) {
            case -8: {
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
            case -7: {
                if (NetworkSession.dialogState == 3) {
                    NetworkSession.dialogState = 0;
                    this.setStates(this.backTarget, this.confirmTarget);
                    return;
                }
                // Resuming is declined, so bonusFlag and cityCount are cleared and saved before
                // screen 15 starts.
                if (NetworkSession.dialogState == 4) {
                    this.bonusFlag = 0;
                    this.cityCount = 0;
                    this.saveGame();
                    this.setStates(this.cursorX2, this.cursorY);
                    this.nextScreen = 15;
                    this.setMode(2, this.gameMode);
                    return;
                }
                NetworkSession.menuIndex = 0;
                this.nextScreen = 5;
                this.setMode(2, this.gameMode);
                return;
            }
            case -6:
            case -5:
            case 53: {
                switch (NetworkSession.subMenuIndex) {
                    case 0: {
                        if (NetworkSession.dialogState == 2) {
                            NetworkSession.dialogState = 0;
                            this.setStates(this.backTarget, this.confirmTarget);
                            return;
                        }
                        // This check runs before the dialog 4 and cityCount checks. When chapter
                        // is above 10, continuing always shows dialog 2 and never resumes.
                        if (this.chapter > 10) {
                            NetworkSession.dialogState = 2;
                            this.setStates(this.cursorX2, this.cursorY);
                            return;
                        }
                        // In dialog 4, selecting keeps the saved progress (bonusFlag 1), while the
                        // -7 key discards it. Both paths go on to screen 15.
                        if (NetworkSession.dialogState == 4) {
                            this.bonusFlag = 1;
                            this.setStates(this.cursorX2, this.cursorY);
                            this.nextScreen = 15;
                            this.setMode(2, this.gameMode);
                            return;
                        }
                        // If cityCount is above zero, the player is first asked whether to resume
                        // before screen 15 is entered.
                        if (this.cityCount > 0) {
                            NetworkSession.dialogState = 4;
                            this.setStates(this.cursorX2, this.confirmTarget);
                            return;
                        }
                        this.bonusFlag = 0;
                        this.setStates(this.cursorX2, this.cursorY);
                        this.nextScreen = 15;
                        this.setMode(2, this.gameMode);
                        return;
                    }
                    case 1: {
                        // Any chapter past 1 means a new game would overwrite progress, so dialog
                        // 3 asks first. A second select in dialog 3 does the reset.
                        if (this.chapter > 1 && NetworkSession.dialogState == 0) {
                            NetworkSession.dialogState = 3;
                            this.setStates(this.cursorX2, this.confirmTarget);
                            return;
                        }
                        if (NetworkSession.dialogState == 3) {
                            NetworkSession.dialogState = 0;
                            this.chapter = 1;
                            this.bonusFlag = 0;
                            this.cityCount = 0;
                            // The reset values are saved before leaving, so the cleared progress
                            // persists even if screen 14 is never finished.
                            this.saveGame();
                            this.nextScreen = 14;
                            this.setMode(2, this.gameMode);
                            return;
                        }
                        this.bonusFlag = 0;
                        this.pageIndex = 0;
                        this.chapter = 1;
                        this.cityCount = 0;
                        this.saveGame();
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
            case -2:
            case 56: {
                if (this.chapter > 0 && NetworkSession.dialogState == 0) {
                    // Adding 1 and masking with 1 flips the index between 0 and 1. With only two
                    // entries, up and down have the same effect.
                    NetworkSession.subMenuIndex = (NetworkSession.subMenuIndex + 1 & 0x1);
                    System.out.println(new StringBuffer().append("g_nSubMenuIndex").append(NetworkSession.subMenuIndex).toString());
                    return;
                }
                break;
            }
            case -1:
            case 50: {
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

    public void onShow() {
    }

    public void paintMainMenu(final Graphics graphics) {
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
                        this.drawImageTile(graphics, this.highlightImage, 19 + j * 5, 75 + 40 * i, 4);
                    }
                }
                if (i == 0) {
                    this.drawLabel(graphics, "继续游戏", 88, 75, 17, 0, 14405256);
                }
                else {
                    this.drawLabel(graphics, "新游戏", 88, 115, 17, 0, 14405256);
                }
            }
        }
        else {
            for (int k = 0; k < 27; ++k) {
                this.drawImageTile(graphics, this.highlightImage, 19 + k * 5, 105, 4);
            }
            this.drawLabel(graphics, "新游戏", 88, 105, 17, 0, 14405256);
        }
        if (NetworkSession.dialogState == 2) {
            this.fillBackground(graphics, 0);
            this.setDrawColor(graphics, 16767744);
            TextRenderer.drawAligned(graphics, "＜通关＞", 88, this.dialogY + 5, 1);
            this.setDrawColor(graphics, 16777215);
            TextRenderer.drawAligned(graphics, "＜情景模式＞已", 88, this.dialogY + 27, 1);
            TextRenderer.drawAligned(graphics, "通关。请尝试", 88, this.dialogY + 49, 1);
            TextRenderer.drawAligned(graphics, "＜挑战模式＞", 88, this.dialogY + 71, 1);
        }
        if (NetworkSession.dialogState == 3) {
            this.fillBackground(graphics, 0);
            this.setDrawColor(graphics, 16767744);
            TextRenderer.drawAligned(graphics, "＜注意＞", 88, this.dialogY + 5, 1);
            this.setDrawColor(graphics, 16777215);
            TextRenderer.drawAligned(graphics, "选择＜新游戏", 88, this.dialogY + 39, 1);
            TextRenderer.drawAligned(graphics, "＞后将覆盖您", 88, this.dialogY + 61, 1);
            TextRenderer.drawAligned(graphics, "以前的游戏进", 88, this.dialogY + 83, 1);
            TextRenderer.drawAligned(graphics, "度", 88, this.dialogY + 105, 1);
        }
        if (NetworkSession.dialogState == 4) {
            this.fillBackground(graphics, 0);
            this.setDrawColor(graphics, 16767744);
            TextRenderer.drawAligned(graphics, "＜更新记录＞", 88, this.dialogY + 5, 1);
            this.setDrawColor(graphics, 16777215);
            TextRenderer.drawAligned(graphics, "从上一轮怪开", 88, this.dialogY + 27, 1);
            TextRenderer.drawAligned(graphics, "始吗？选择返", 88, this.dialogY + 49, 1);
            TextRenderer.drawAligned(graphics, "回从初始状态", 88, this.dialogY + 71, 1);
            TextRenderer.drawAligned(graphics, "开始游戏", 88, this.dialogY + 93, 1);
        }
        graphics.translate(0, 10);
    }

    public void handleMenuKey(final int n) {
        switch (n) {
            case -8: {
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
            case -7: {
                // Any open dialog is closed and the saved states restored before the check below,
                // which then sends the player to screen 5.
                if (NetworkSession.dialogState != 0) {
                    NetworkSession.dialogState = 0;
                    this.setStates(this.backTarget, this.confirmTarget);
                }
                if (NetworkSession.dialogState == 0) {
                    NetworkSession.menuIndex = 0;
                    this.nextScreen = 5;
                    this.setMode(2, this.gameMode);
                    return;
                }
                if (NetworkSession.dialogState == 6) {
                    NetworkSession.dialogState = 0;
                    this.cityType = 0;
                    this.saveGame();
                    this.pageIndex = 0;
                    this.mode = 0;
                    this.nextScreen = 12;
                    this.setMode(2, this.gameMode);
                    return;
                }
                break;
            }
            case -6:
            case -5:
            case 53: {
                if (NetworkSession.dialogState == 0) {
                    switch (NetworkSession.subMenuIndex) {
                        case 0: {
                            // Entry 0 does nothing unless cityType is above zero, matching the
                            // greyed label drawn by paintSubMenu.
                            if (this.cityType > 0) {
                                this.bonusFlag = 1;
                                this.difficulty2 = 1;
                                this.nextScreen = 16;
                                this.setMode(2, this.gameMode);
                                return;
                            }
                            break;
                        }
                        case 1: {
                            // Entry 1 needs chapter above 10. Otherwise dialog 5 explains that no
                            // map is available.
                            if (this.chapter > 10) {
                                // When cityType is 1, dialog 6 asks before overwriting the record.
                                // Other values start screen 16 directly in mode 10.
                                if (this.cityType == 1) {
                                    NetworkSession.dialogState = 6;
                                    this.setStates(this.altMenuId, this.altMenuSub);
                                    return;
                                }
                                this.pageIndex = 0;
                                this.mode = 10;
                                this.nextScreen = 16;
                                this.setMode(2, this.gameMode);
                                return;
                            }
                            NetworkSession.dialogState = 5;
                            this.setStates(this.cursorX2, this.cursorY);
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
            case -2:
            case 56: {
                // The cursor only moves when cityType is 1. Otherwise entry 0 stays selected.
                if (NetworkSession.dialogState == 0 && this.cityType == 1) {
                    NetworkSession.subMenuIndex = (NetworkSession.subMenuIndex + 1 & 0x1);
                    return;
                }
                break;
            }
            case -1:
            case 50: {
                if (NetworkSession.dialogState == 0 && this.cityType == 1) {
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

    public void onHide2() {
    }

    public void paintSubMenu(final Graphics graphics) {
        this.fillBackground(graphics, 9502720);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        // The frame starts at x -18 with width 212, so its edges run 18 pixels past both sides of
        // the 176-pixel screen. No vertical translate is applied here.
        this.drawFrame(graphics, -18, 20, 212, 212, "");
        this.drawOutlinedText(graphics, "", 16777215, 0, 193, 20, 40);
        for (int i = 0; i < 2; ++i) {
            if (NetworkSession.subMenuIndex == i) {
                this.setDrawColor(graphics, 0);
                graphics.fillRect(-15, 75 + 40 * i, 206, 12);
                // An entry is greyed (6710886) when unavailable: entry 0 when cityType is 0, entry
                // 1 when stageCount is below 1. Greying takes priority over the selected colour,
                // but the black selection band is still drawn.
                if ((i == 0 && this.cityType == 0) || (i == 1 && this.stageCount < 1)) {
                    // Labels come from menuLabels[9] and [10], so that array needs at least 11
                    // entries.
                    this.drawOutlinedText(graphics, this.menuLabels[9 + i].trim(), 6710886, 0, 88, 75 + 40 * i, 1);
                }
                else {
                    this.drawOutlinedText(graphics, this.menuLabels[9 + i].trim(), 16767744, 0, 88, 75 + 40 * i, 1);
                }
            }
            else if ((i == 0 && this.cityType == 0) || (i == 1 && this.stageCount < 1)) {
                this.drawOutlinedText(graphics, this.menuLabels[9 + i].trim(), 6710886, 0, 88, 75 + 40 * i, 1);
            }
            else {
                this.drawOutlinedText(graphics, this.menuLabels[9 + i].trim(), 16777215, 0, 88, 75 + 40 * i, 1);
            }
        }
        if (NetworkSession.dialogState == 5) {
            this.drawPanel(graphics, 8, this.dialogY, 160, 200, 0);
            this.setDrawColor(graphics, 16767744);
            TextRenderer.drawAligned(graphics, "＜没有地图＞", 88, this.dialogY + 5, 1);
            this.setDrawColor(graphics, 16777215);
            TextRenderer.drawAligned(graphics, "没有可以使用", 88, this.dialogY + 27, 1);
            TextRenderer.drawAligned(graphics, "的地图。完成", 88, this.dialogY + 39, 1);
            TextRenderer.drawAligned(graphics, "＜情节模式＞来", 88, this.dialogY + 51, 1);
            TextRenderer.drawAligned(graphics, "开启地图。", 88, this.dialogY + 63, 1);
            TextRenderer.drawAligned(graphics, "", 88, this.dialogY + 75, 1);
        }
        if (NetworkSession.dialogState == 6) {
            this.drawPanel(graphics, 28, this.dialogY, 120, 200, 0);
            this.setDrawColor(graphics, 16767744);
            TextRenderer.drawAligned(graphics, "＜记录更新＞", 88, this.dialogY + 15, 1);
            this.setDrawColor(graphics, 16777215);
            TextRenderer.drawAligned(graphics, "选择新游戏", 88, this.dialogY + 27, 1);
            TextRenderer.drawAligned(graphics, "将会覆盖你", 88, this.dialogY + 39, 1);
            TextRenderer.drawAligned(graphics, "的记录", 88, this.dialogY + 51, 1);
        }
    }
}
