import java.io.InputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants {

	boolean running = false;
	public static final int FLAG_ON = 1;
	int frameDelay = 50;
	Image backBuffer;
	Player gameApp;
	int userId = 0;
	String statusText = "";
	int timeLimit = 300;
	protected int cursorX2;
	protected int cursorY;
	public int previousMode;
	public int nextScreen;
	public int gameMode;
	private int maxEnergy = 0;
	private int maxGold = 0;
	private int waveLimit = 0;
	private int maxWave = 0;
	private static int menuIndex2;
	private static Image processImage;
	public static final int MODE_MULTI = 3;
	public static final int GRID_SIZE = 12;
	Image cursorImage;
	Image copyrightImage;
	InputStream resourceStream;
	int barWidth;
	String message;
	int frame;
	public static int r_w[] = new int[8];

	private static int cursor;
	private static int optionCursor;
	private static int lineCount;
	private static int pageCounts[] = new int[8];
	private int panelWidth2;
	private int panelHeight2;
	private int spawnPoints[][];
	private int itemCount;
	private String menuItems2[];
	private String stageNames[];
	private int blockState;
	private Image buttonImages[];
	private Image busyImage;
	private int imageIndex;
	private String chapterTitles[];
	private int animFrame;
	private Image bannerImage;
	private Image effectImages[];
	private int cellSize;
	private int board[][];
	private int difficulty2;
	private int bonusFlag;
	private int actionCode;
	private int towerCount;
	private int enemyCount2;
	private int enemyLimit;
	private int bulletCount;
	private int mode;
	private int pageIndex;
	private int spriteData[][];
	private int originX;
	private int originY;

	private int comboCount;
	private int currentStage;

	private boolean attacking;
	private int projectilePos[][];
	private int projectileCount;

	private int mapX;
	private int mapY;
	private int offsetX;
	private int offsetY;
	private int cursorCol2;
	private int cursorCol;
	Unit units[];
	Enemy enemies[];
	private int chapter;
	private int cityCount;

	public void onHide() {
	}

	private void handleKeyRelease(int i) {
	}

	private void fillWalls() {
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 20; j++)
				board[i][j] = 12;

	}

	// Picks an edge or corner tile for every path cell from its eight neighbours
	// and records the cell's position.
	private void autoTile() {
		projectileCount = 0;
		int ai[] = new int[8];
		// Only cells holding 0 or 1 are retiled, so a cell already given 2 to 11 keeps its tile on
		// a later call.
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 20; j++)
				if (board[i][j] == 0 || board[i][j] == 1) {
					// An off-board neighbour stays -1, which reads as open floor rather than wall.
					ai[0] = -1;
					ai[1] = -1;
					ai[2] = -1;
					ai[3] = -1;
					ai[4] = -1;
					ai[5] = -1;
					ai[6] = -1;
					ai[7] = -1;
					if (i > 0 && j > 0)
						ai[0] = board[i - 1][j - 1];
					if (j > 0)
						ai[1] = board[i][j - 1];
					if (i < 19 && j > 0)
						ai[2] = board[i + 1][j - 1];
					if (i > 0)
						ai[3] = board[i - 1][j];
					if (i < 19)
						ai[4] = board[i + 1][j];
					if (i > 0 && j < 19)
						ai[5] = board[i - 1][j + 1];
					if (j < 19)
						ai[6] = board[i][j + 1];
					if (i < 19 && j < 19)
						ai[7] = board[i + 1][j + 1];
					// Later tests overwrite earlier ones, so outer corners (8 to 11) beat inner
					// corners (4 to 7), which beat straight edges (0 to 3); values above 11 count
					// as wall.
					if (ai[3] > 11)
						board[i][j] = 0;
					if (ai[1] > 11)
						board[i][j] = 1;
					if (ai[4] > 11)
						board[i][j] = 2;
					if (ai[6] > 11)
						board[i][j] = 3;
					// Diagonal tiles are only chosen away from the border, where all eight
					// neighbours are real cells.
					if (i != 0 && i != 19 && j != 0 && j != 19) {
						if (ai[1] < 12 && ai[3] < 12 && ai[7] < 12 && ai[0] > 11)
							board[i][j] = 4;
						if (ai[1] < 12 && ai[4] < 12 && ai[5] < 12 && ai[2] > 11)
							board[i][j] = 5;
						if (ai[0] < 12 && ai[4] < 12 && ai[6] < 12 && ai[7] > 11)
							board[i][j] = 6;
						if (ai[2] < 12 && ai[3] < 12 && ai[6] < 12 && ai[5] > 11)
							board[i][j] = 7;
						if (ai[1] > 11 && ai[3] > 11 && ai[7] < 12)
							board[i][j] = 8;
						if (ai[1] > 11 && ai[4] > 11 && ai[5] < 12)
							board[i][j] = 9;
						if (ai[4] > 11 && ai[6] > 11 && ai[0] < 12)
							board[i][j] = 10;
						if (ai[3] > 11 && ai[6] > 11 && ai[2] < 12)
							board[i][j] = 11;
					}
					// Every retiled cell is recorded here, so projectilePos needs up to 400 rows
					// for a 20 by 20 board.
					projectilePos[projectileCount][0] = i;
					projectilePos[projectileCount][1] = j;
					projectileCount++;
				}

	}

	/**
	 * Everything except wall codes 12 and 13 goes back to plain floor 0, including unit markers.
	 */
	private void clearFloor() {
		for (int i = 0; i < 20; i++)
			for (int j = 0; j < 20; j++)
				if (board[i][j] != 12 && board[i][j] != 13) {
					// row and board[i] are the same array, so both writes set the same cell.
					int row[] = board[i];
					board[i][j] = 0;
					row[j] = 0;
				}

	}

	public void paintMapEditor(Graphics graphics) {
		drawOverlay(graphics);
		drawOutlinedText(graphics, "マップ制作ツール", 0xffffff, 0x000000, (mapX + panelWidth2) - 2, (mapY - 20) - 3, 40);
		setColor(graphics, 0);
		drawFrame(graphics, mapX, (mapY - 20) - 3, panelWidth2 - 1, 22, 6, 6);
		setColor(graphics, 0xb6b6b6);
		drawBorder(graphics, mapX, (mapY - 20) - 3, panelWidth2 - 1, 22, 6, 6);
		drawHighlightText(graphics, menuItems2[blockState], 88, (mapY - 20) - 2, 1);
		setColor(graphics, 0);
		graphics.fillRect(mapX, mapY, panelWidth2, panelHeight2);
		switch (blockState) {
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
			drawImageTinted(graphics, bannerImage, mapX + offsetX, mapY + offsetY, 4);
			break;

		default:
			break;
		}
		switch (blockState) {
		case 0: // '\0'
		case 1: // '\001'
		case 11: // '\013'
		case 12: // '\f'
			setColor(graphics, 0xffdb00);
			// The cursor box spans two by two cells; with cellSize 8 it is a 16 px square.
			graphics.drawRect(mapX + cursorCol2 * cellSize, mapY + cursorCol * cellSize, cellSize << 1, cellSize << 1);
			break;

		case 10: // '\n'
			setColor(graphics, 0xdbff);
			graphics.drawRect(mapX + cursorCol2 * cellSize, mapY + cursorCol * cellSize, cellSize << 1, cellSize << 1);
			break;

		case 2: // '\002'
			break;

		case 3: // '\003'
			drawPanel(graphics, 28, 87, 120, 45, 0x4b4b4b);
			if (menuIndex2 == 0)
				setColor(graphics, 0xffdb00);
			else
				setColor(graphics, 0xffffff);
			TextRenderer.drawAligned(graphics, "\u4FB5\u7565\u6B21\u65701\u6B21", 88, 96, 1);
			if (menuIndex2 == 1)
				setColor(graphics, 0xffdb00);
			else
				setColor(graphics, 0xffffff);
			TextRenderer.drawAligned(graphics, "\u53CD\u590D\u4FB5\u7565", 88, 111, 1);
			break;

		case 4: // '\004'
			drawPanel(graphics, 28, 92, 120, 35, 0x4b4b4b);
			drawImageTinted(graphics, buttonImages[0], 48, 110, 6);
			drawImageAt(graphics, buttonImages[1], 0, 0, cellSize, cellSize, 48 + cellSize, 110 - cellSize / 2);
			setColor(graphics, 0xffdb00);
			TextRenderer.drawAligned(graphics, stageNames[currentStage], 50 + (cellSize << 1), 104, 4);
			TextRenderer.drawAligned(graphics, "<-", 32, 104, 4);
			TextRenderer.drawAligned(graphics, "->", 144, 104, 8);
			break;

		case 5: // '\005'
			break;

		case 6: // '\006'
			drawPanel(graphics, 28, 60, 120, 110, 0x4b4b4b);
			if (menuIndex2 < itemCount)
				drawImageTinted(graphics, busyImage, 48, 68, 4);
			else {
				setColor(graphics, 0xffdb00);
				TextRenderer.drawAligned(graphics, "空闲", 88, 100, 1);
			}
			// Ten slots are drawn, filled for occupied slots (below itemCount) and outlined in
			// yellow at menuIndex2; slot 9 starts at x = 129.
			for (int j = 0; j < 10; j++) {
				if (j < itemCount)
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
			drawSeparator(graphics, 0, 0, 0);
			graphics.drawLine(0, 102, 176, 102);
			graphics.drawLine(0, 118, 176, 118);
			TextRenderer.drawAligned(graphics, "空间容量不足。", 88, 105, 1);
			break;

		default:
			break;
		}
	}

	public void onSoftKeyPressed(int softKey) {
		switch (softKey) {
		case -8: // '\b'
		case -7: // '\007'
			animFrame = bulletCount = towerCount = enemyCount2 = enemyLimit = pageIndex = mode = 0;
			setStates(cursorX2, cursorY);
			nextScreen = 15;
			setMode(2, gameMode);
			break;

		default:
			break;
		}
	}

	public void updateGame() {
		// A new unit appears every fourth frame until 60 exist, so spawnPoints and units need at
		// least 60 entries.
		if (animFrame % 4 == 0 && towerCount < 60) {
			imageIndex = randomInRange(0, 7);
			addShot(towerCount, imageIndex, spawnPoints[towerCount][0], spawnPoints[towerCount][1], spriteData[imageIndex][3], spriteData[imageIndex][7], spriteData[imageIndex][11], spriteData[imageIndex][18], spriteData[imageIndex][19],
					spriteData[imageIndex][23], spriteData[imageIndex][24], effectImages[imageIndex].getWidth(), effectImages[imageIndex].getHeight());
			units[towerCount].active = 1;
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
		} catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
		}
		if (attacking)
			updateBullets2();
		if (animFrame == 100)
			initUnits();
		// At frame 410 this screen resets its counters and leaves for screen 15, the same as the
		// soft-key exit.
		if (animFrame == 410) {
			bulletCount = towerCount = enemyCount2 = enemyLimit = pageIndex = mode = animFrame = 0;
			setStates(cursorX2, cursorY);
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
		paintEnemies(graphics);
		int lineOffset = 0;
		paintEffects(graphics);
		if (attacking)
			paintShadows(graphics);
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
				graphics.fillRect(mapX, 110, panelWidth2, 1);
				break;

			case 1: // '\001'
			case 8: // '\b'
				setColor(graphics, 0);
				graphics.fillRect(mapX, 103, panelWidth2, 14);
				break;

			case 2: // '\002'
			case 7: // '\007'
				setColor(graphics, 0);
				graphics.fillRect(mapX, 94, panelWidth2, 31);
				break;

			case 3: // '\003'
			case 6: // '\006'
				setColor(graphics, 0);
				graphics.fillRect(mapX, 91, panelWidth2, 45);
				break;

			default:
				break;
			}
		if (animFrame > 33 && animFrame < 67) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, panelWidth2, 75);
			// Caption windows last 33 frames, so the argument runs 0 to 32 and never wraps at 43;
			// text brightens to white at offset 21, then dims to about half grey before the window
			// ends.
			setColor(graphics, fadeColor((animFrame - 34) % 43, 43));
			TextRenderer.drawAligned(graphics, "上次入侵，人类顺", 88, 97 + lineOffset, 1);
			TextRenderer.drawAligned(graphics, "利击退魔怪的进攻", 88, 119 + lineOffset, 1);
			TextRenderer.drawAligned(graphics, "王国归于和平", 88, 141 + lineOffset, 1);
		}
		if (animFrame > 83 && animFrame < 117) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, panelWidth2, 50);
			setColor(graphics, fadeColor((animFrame - 84) % 43, 43));
			TextRenderer.drawAligned(graphics, "然而...", 88, 103, 1);
		}
		if (animFrame > 133 && animFrame < 167) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, panelWidth2, 75);
			setColor(graphics, fadeColor((animFrame - 134) % 43, 43));
			TextRenderer.drawAligned(graphics, "人们的和平生活只", 88, 97 + lineOffset, 1);
			TextRenderer.drawAligned(graphics, "过了不足5年时间", 88, 119 + lineOffset, 1);
			TextRenderer.drawAligned(graphics, "魔怪再次展开侵略", 88, 141 + lineOffset, 1);
		}
		if (animFrame > 203 && animFrame < 237) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, panelWidth2, 50);
			setColor(graphics, fadeColor((animFrame - 204) % 43, 43));
			TextRenderer.drawAligned(graphics, "这次魔界为控制魔", 88, 97 + lineOffset, 1);
			TextRenderer.drawAligned(graphics, "王们出动了大魔王", 88, 119 + lineOffset, 1);
		}
		if (animFrame > 273 && animFrame < 307) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, panelWidth2, 50);
			setColor(graphics, fadeColor((animFrame - 274) % 43, 43));
			TextRenderer.drawAligned(graphics, "人类世界将凭借着", 88, 97 + lineOffset, 1);
			TextRenderer.drawAligned(graphics, "魔法塔的超级武力", 88, 119 + lineOffset, 1);
		}
		if (animFrame > 343 && animFrame < 377) {
			setColor(graphics, 0);
			graphics.fillRect(mapX, 91, panelWidth2, 75);
			setColor(graphics, fadeColor((animFrame - 344) % 43, 43));
			TextRenderer.drawAligned(graphics, "反抗来自魔界的入", 88, 97 + lineOffset, 1);
			TextRenderer.drawAligned(graphics, "侵，人类的命运到", 88, 119 + lineOffset, 1);
			TextRenderer.drawAligned(graphics, "底会如何呢？", 88, 141 + lineOffset, 1);
		}
		drawCard(graphics, 0, 0, 176, 220);
		// During the first 10 frames, black edges close in from both sides; the left one starts 88
		// px wide (half the screen) and narrows by about 9 px per frame.
		if (animFrame < 10) {
			setColor(graphics, 0);
			graphics.fillRect(0, 0, ((10 - animFrame) * 88) / 10, 220);
			graphics.fillRect(176 - ((10 - animFrame) * 88) / 10, 0, (10 - animFrame) * 88, 220);
		}
	}

	// Grey level that rises during the first half of the period and falls during the second.
	private int fadeColor(int i, int j) {
		// Example with j = 43: i = 10 gives level 118 (0x767676), i = 21 hits 2i == j - 1 and
		// returns pure white, and i = 32 falls back to 130; levels stay below 256, so the mask
		// never clips.
		if (i << 1 == j - 1)
			return 0xffffff;
		if (i > j / 2)
			return (((j - i) * 510 / j & 0xff) << 16) + (((j - i) * 510 / j & 0xff) << 8) + ((j - i) * 510 / j & 0xff);
		else
			return ((i * 510 / j & 0xff) << 16) + ((i * 510 / j & 0xff) << 8) + (i * 510 / j & 0xff);
	}

	private void spawnEnemies() {
		// Enemy k is placed about 32k to 36k px behind the origin, opposite to comboCount's
		// direction (0 up, 1 left, 2 down, 3 right); for example, k = 10 gives 320 to 360 px.
		enemyCount2 = enemyLimit = 50;
		int i = 0;
		int j = 0;
		for (int k = 0; k < enemyCount2; k++) {
			int kk = randomInRange(-4, 4);
			int kkk = randomInRange(-4, 4);
			switch (comboCount) {
			case 0: // '\0'
				i = originX;
				j = originY - (k * randomInRange(32, 36));
				break;

			case 1: // '\001'
				i = originX - (k * randomInRange(32, 36));
				j = originY;
				break;

			case 2: // '\002'
				i = originX;
				j = originY + (k * randomInRange(32, 36));
				break;

			case 3: // '\003'
				i = originX + (k * randomInRange(32, 36));
				j = originY;
				break;
			}
			// Only screens 14 and 17 set enemy stats here; on any other screen the enemies keep
			// their old values.
			switch (nextScreen) {
			case 14: // '\016'
				setSpriteState(k, maxEnergy, 6, 8, i, j, kk, kkk, comboCount, maxGold, 0, 0, 0, 0);
				break;

			case 17: // '\021'
				setSpriteState(k, waveLimit, 4, 8, i, j, kk, kkk, comboCount, maxWave, 0, 0, 0, 0);
				break;
			}
		}

	}

	/**
	 * The frame, counter and delay values are always reset to 0, whatever is passed in.
	 */
	private void setSpriteState(int i, int j, int k, int l, int i1, int j1, int k1, int l1, int i2, int j2, int k2, int l2, int i3, int j3) {
		enemies[i].kind = j;
		enemies[i].speed = k;
		enemies[i].frameCount = l;
		enemies[i].x = i1;
		enemies[i].y = j1;
		enemies[i].jitterX = k1;
		enemies[i].jitterY = l1;
		enemies[i].direction = i2;
		enemies[i].variant = j2;
		enemies[i].state = k2;
		enemies[i].timer = l2;
		enemies[i].frame = 0;
		enemies[i].counter = 0;
		enemies[i].delay = 0;
		enemies[i].width = i3;
		enemies[i].height = j3;
	}

	public void handleBackKey2(int key) {
		switch (key) {
		case -8: // '\b'
		case -7: // '\007'
			bulletCount = towerCount = enemyCount2 = enemyLimit = pageIndex = mode = 0;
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
			bulletCount = towerCount = enemyCount2 = enemyLimit = pageIndex = mode = 0;
			nextScreen = 5;
			setMode(2, gameMode);
		}
	}

	public void paintVictory(Graphics graphics) {
		if (animFrame > 0) {
			fillBackground(graphics, 0);
			drawCard(graphics, mapX, mapY, panelWidth2, panelHeight2);
			drawHighlightText(graphics, "恭喜您，您已经通关", 88, 95, 1);
		}
	}

	public void handleResultKey(int key) {
		switch (key) {
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
		case 53: // '5'
			if (chapter == 11) {
				nextScreen = 5;
				setMode(2, gameMode);
				return;
			}
			// The two branches differ only in bonusFlag, which is 1 only when cityCount is
			// positive.
			if (cityCount > 0) {
				difficulty2 = 0;
				pageIndex = 0;
				// Chapters are numbered from 1, so mode becomes a 0-based chapter index.
				mode = chapter - 1;
				bonusFlag = 1;
				nextScreen = 16;
				setMode(2, 0);
				return;
			} else {
				difficulty2 = 0;
				pageIndex = 0;
				mode = chapter - 1;
				bonusFlag = 0;
				nextScreen = 16;
				setMode(2, 0);
				return;
			}
		}
	}

	public void onReset() {
	}

	public void paintChapterTitle(Graphics graphics) {
		fillBackground(graphics, 0);
		if (chapter == 11) {
			setColor(graphics, 0xffffff);
			TextRenderer.drawAligned(graphics, "情景模式通关！", 88, 80, 1);
			setColor(graphics, 0xffdb00);
			TextRenderer.drawAligned(graphics, "您获的了塔防君王", 88, 95, 1);
			TextRenderer.drawAligned(graphics, "的称号。", 88, 110, 1);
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
			TextRenderer.drawAligned(graphics, (new StringBuffer()).append(chapter).append(" \u7AE0").toString(), 88, 95, 1);
		}
		if (animFrame > 4) {
			setColor(graphics, 0xffde00);
			TextRenderer.drawAligned(graphics, chapterTitles[chapter - 1], 88, 120, 1);
		}
	}

	public void handlePageKey(int key) {
		switch (key) {
		case -8: // '\b'
		case -7: // '\007'
			cursor = 0;
			nextScreen = previousMode;
			setMode(2, gameMode);
			break;

		// Page flipping wraps around all eight pages, and each flip returns the line cursor to the
		// top.
		case -4: // '\uFFFC'
			if (optionCursor < 7) {
				optionCursor++;
				cursor = 0;
			} else {
				optionCursor = 0;
				cursor = 0;
			}
			break;

		case -3: // '\uFFFD'
			if (optionCursor > 0) {
				optionCursor--;
				cursor = 0;
			} else {
				optionCursor = 7;
				cursor = 0;
			}
			break;

		// Scrolling stops at the last and first lines instead of wrapping, because the guards
		// block the modulo from ever wrapping; the page's count must be above zero.
		case -2: // '\uFFFE'
			if (cursor < pageCounts[optionCursor] - 1)
				cursor = (cursor + 1) % pageCounts[optionCursor];
			break;

		case -1: // '\uFFFF'
			if (cursor > 0)
				cursor = (cursor + pageCounts[optionCursor] - 1) % pageCounts[optionCursor];
			break;
		}
	}

	public void onResume() {
	}

	public void paintPageSelect(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 220);
		drawOutlinedText(graphics, (new StringBuffer()).append("(").append(optionCursor + 1).append("/").append(8).append(")").toString(), 0xffffff, 0x000000, 49, -2, 40);
		if (optionCursor > 0)
			drawOutlinedText(graphics, "←", 0xffffff, 0x000000, 14, -14, 4);
		if (optionCursor < 7)
			drawOutlinedText(graphics, "→", 0xffffff, 0x000000, 59, -14, 8);
		graphics.translate(0, -40);
		for (int i = 0; i < helpPages[optionCursor].length; i++) {
			graphics.setColor(0xffffff);
			// The anchor 17 is Graphics.HCENTER | Graphics.TOP.
			graphics.drawString(helpPages[optionCursor][i], 88, 50 + (i + 1) * 20, 17);
		}

		graphics.translate(0, 40);
	}

	/**
	 * Draws lineCount lines starting at index k, one font height plus 1 apart, but only while y
	 * lies between i and j minus one line height. Lines beginning with "<" are centred in yellow,
	 * and the others use x l and anchor j1.
	 */
	public void paintTextLines(Graphics graphics, int i, int j, String as[], int k, int l, int i1, int j1) {
		int k1 = TextRenderer.getFontHeight() + 1;
		for (int l1 = k; l1 < k + lineCount; l1++) {
			if (i <= i1 && i1 <= j - k1 && l1 < r_w[optionCursor] && as[l1].length() > 0)
				if (as[l1].substring(0, 1).equals("<"))
					drawOutlinedText(graphics, as[l1], 0, 0xffdb00, 88, i1, 1);
				else
					drawOutlinedText(graphics, as[l1], 0xa0a0a0, 0, l, i1, j1);
			// y advances even for a skipped line, so the spacing of the lines after it holds.
			i1 += k1;
		}

	}

	public void handleStartKey(int key) {
		switch (key) {
		case -8: // '\b'
		case -7: // '\007'
			processImage = resetImage(processImage);
			nextScreen = previousMode;
			setMode(2, gameMode);
			break;

		case -6: // '\uFFFA'
			return;
		}
	}

	public void onExit() {
	}

}
