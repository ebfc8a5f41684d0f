import java.io.InputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants {

	boolean running = false;
	public static final int FLAG_ON = 1;
	
	Graphics graphics;
	int frameDelay = 50;
	Image backBuffer;
	Player player;
	int userId = 0;
 
	private int baseHealth = 0; 
    private int baseEnergy = 0; 
    private int baseMana = 0; 
    int timeLimit = 300;
	
	protected int confirmTarget;
	protected int cursorX2;
	protected int cursorY;
	public int currentState2;
	public int nextScreen;
	public int gameMode;
	public static final int KEY_CANCEL = 27;
	public static final int KEY_SELECT = 1;
	private int maxEnergy = 0; 
    private int maxGold = 0; 
    private int waveLimit = 0;
    private int maxWave = 0;
    private static int dialogState;
    public static final int GRID_SIZE = 12;
    Image cursorImage;
    String statusText;
    
    private int panelWidth2;
    private int panelHeight2;
    private Image cachedImage2;
    private int animFrame;
    private int blinkPhase;
    private int digitIndex;
    private int lastDirection;
    private int cursorDirty;
    private int[] costs;
    private boolean messageShown;
    private String dialogText;
    private int alertIndex;
    
    private int confirmed;
    private int cursorX;
    private Image[] tileImages;
    private Image[] buttonImages2;
    
    private int cellSize;
    private int cellSize2;
    private int[][] board;
    private int[][] cellEffects;
    
    private int loadState;
    private int headerValue;
    private int startingValue;
    private int gold;
    private int stageIndex;
    private int alternateLevelId;
    private int waveCount;
    private int menuState;
    private int towerCount;

    private int currentIndex;
    private int enemyCount2;
    private int enemyLimit;
    private int mode;
    private int[][] tileNames;
    private Image bossImage;
    Image hellgateImage;
    int debugCount;
    private int[][] spriteData;
    private int[][] stageTable;
    private int[][] animTable;
    
    
    private int originX;
    private int originY;
    private int goalX;
    private int goalY;

    private int comboCount;
    private boolean autoReturn;
    private int mapId;

   
    int blessTimer;
    int damageScale;
    int blessType;
    private boolean attacking;
    private boolean blessedA;
    private boolean blessedB;
    private boolean angerActive;
    private boolean blessedD;
    
    private int mapX;
    private int mapY;
    private int dropValue;
    private int fireRate;
    private int boardX;
    private int boardY;

   private int drawOffsetX;
   private int drawOffsetY;
    
    private int cursorCol2;
    private int cursorCol;
    private int homeCol;
    private int dialogY;
    private String description;
    private String detail;
    private int bannerTimer;
    Tower[] towers;
    Enemy[] enemies;
	
	
	public void resetMovement(int code) {
		
		switch(gameMode) {
		case 1:
		case 2:
			lastDirection = 0;
			cursorDirty = 0;
			clampCamera();
			break;
		default:
			break;
		} 
	}
	
	private void drawTextDialog(Graphics graphics, int color) {
		
		setColor(graphics, color);
		graphics.fillRect(0, 103, 176, 22);
		setRgb(graphics, 0, 0, 0);
		graphics.drawLine(0, 102, 176, 102);
		graphics.drawLine(0, 124, 176, 124);
		TextRenderer.drawAligned(graphics, dialogText, 88, 102, 1);
	}
	
	private void drawConfirmDialog(Graphics graphics) {
		setColor(graphics, 0);
		graphics.fillRect(0, 90, 176, 50);
		setColor(graphics, 0xffffff);
		// 7 asks whether to quit to the main menu, and 8 asks whether to sell.
		switch (dialogState) {
		case 7: 

			TextRenderer.drawAligned(graphics, "结束游戏回到主菜单吗?", 88, 95, 1);
			break;
			
			
					case 8:
						TextRenderer.drawAligned(graphics, "是否进行出售?", 88, 95, 1);
						break;
						
		}
		// 1 highlights yes and 0 highlights no. Any other value highlights neither.
		if(confirmed == 1) {
			setColor(graphics, 0xFFDB00);
		}else {
			setColor(graphics, 0xffffff);
		}
		TextRenderer.drawAligned(graphics, "是", 58, 115, 1);

		if(confirmed == 0){
			setColor(graphics, 0xFFDB00);
		}else{
			setColor(graphics, 0xffffff);
		}
		
		TextRenderer.drawAligned(graphics, "否", 118, 115, 1);
	
		
		
	}
	
 
	
	
	private void setDialogText(String text, int alert) {
		dialogText = text;
		alertIndex = alert;
		messageShown = true;
	}
	

	
	private void clearGrid() {
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 20; x++)
				cellEffects[y][x] = 0;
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
			is.read(data);
			int count = readShort(data[0], data[1]);
			idx += 2;
			waveCount = count;
			headerValue = readInt(data[2], data[3], data[4],
					data[5]);
			// startingValue takes the header value only while loadState is 0.
			if (loadState == 0)
				startingValue = headerValue;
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
			is.read(data);
			mapId = readSignedByte(data[0]);
			if (readSignedByte(data[1]) == 0)
				autoReturn = true;
			else
				autoReturn = false;
			originX = readSignedByte(data[2]);
			originY = readSignedByte(data[3]);
			goalX = readSignedByte(data[4]);
			goalY = readSignedByte(data[5]);
			comboCount = readSignedByte(data[6]);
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
		goalX <<= 4;
		goalY <<= 4;
		this.autoTile();
	}
	
	
	//地形图片加载
	private void loadTileImages() {
		for (int i = 0; i < 15; i++)
			if (nextScreen == 17)
				tileImages[i] = loadImage(
						"tile_",
						tileNames[mapId][i],
						115, ".png", 0,
						tileImages[i]);
			else
				tileImages[i] = loadImage("tile_", tileNames[mapId][i], 115,
						".png", 0, tileImages[i]);
		// Map ids outside 0 to 10 keep the previous boss image. Only maps 6 and 8 load the
		// hellgate image.
		switch (mapId) {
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
			setState(16, 1);
			if (bannerTimer > 0) {
				openMenu(cursorX2, cursorY);
			} else {
				// With no banner showing, opens the quit confirmation.
				dialogState = 7;
				openMenu(cursorX2, confirmTarget);
			}
			for (int i = 0; i < towerCount; i++) {
				towers[i].selected = false;
				towers[i].timer = 0;
			}
			break;
		case 1:
			// Auto-repeat: a held direction starts the counter, and from the fourth frame on the
			// cursor moves every frame. resetMovement zeroes it.
			if (cursorDirty > 0)
				cursorDirty++;
			if (cursorDirty > 3)
				moveCursor();
			for (int i = 0; i < enemyCount2; i++) {
				// Enemies in states 100 to 119 advance by one state per frame and stop at 120.
				if (enemies[i].state > 99 && enemies[i].state < 120)
					enemies[i].state++;
			}
			break;
		case 2:
			try {
				if (cursorDirty > 0)
					cursorDirty++;
				if (cursorDirty > 3)
					moveCursor();
				// With the quit dialog open, the battle is frozen and none of the updates below
				// run.
				if (dialogState == 7) {
					animFrame = 0;
					return;
				}
				if (cursorX < 30)
					cursorX++;
				updateWave();
				updateEnemies();
				updateTowers();
				updateBullets();
				if (attacking)
					updateAttack();
				// Only one timed effect counts down per frame, in this order. All of them share
				// blessTimer: A and B last 50 frames, anger and D last 100.
				if (blessedB) {
					if (blessTimer >= 50)
						blessedB = false;
					blessTimer++;
				} else if (blessedA) {
					if (blessTimer >= 50)
						blessedA = false;
					blessTimer++;
				} else if (angerActive) {
					if (blessTimer >= 100) {
						angerActive = false;
						damageScale = 1;
					}
					blessTimer++;
				} else if (blessedD) {
					if (blessTimer >= 100) {
						blessedD = false;
						blessType = 1;
					}
					blessTimer++;
				}
				updateEffects();
			} catch (Exception e) {
				System.out.println("debugCnt=" + debugCount);
			}
			break;
		default:
			break;
		}
	}
	
	 
    
	private boolean isBusy() {
		boolean attack = false;
		if (attacking)
			attack = true;
		if (blessedB)
			attack = true;
		if (blessedA)
			attack = true;
		if (angerActive)
			attack = true;
		if (blessedD)
			attack = true;
		if (mode != 10) {
			// stageIndex is 1-based. A stage of two or fewer enemies counts as busy, matching the
			// boss label in updateUnitInfo.
			if (stageTable[stageIndex - 1][3] <= 2) {
				attack = true;
			}
		} else {
			if (stageTable[alternateLevelId - 1][3] <= 2) {
				attack = true;
			}
		}
		return attack;
	}

	// 按方向在20x20的格子里循环移动光标
	private void moveCursor() {
		switch (lastDirection) {
		case 1:
			// Adding 20 before % keeps the result non-negative, so column 0 wraps to 19.
			// cursorCol2 moves horizontally and cursorCol moves vertically.
			cursorCol2 = (cursorCol2 + 20 - 1) % 20;
			break;
		case 2:
			cursorCol2 = (cursorCol2 + 1) % 20;
			break;
		case 3:
			cursorCol = (cursorCol + 20 - 1) % 20;
			break;
		case 4:
			cursorCol = (cursorCol + 1) % 20;
			break;
		default:
			break;
		}
	}

	// 以光标为中心，并限制在地图范围内
	private void clampCamera() {
		// Centres the cursor cell and then clamps the view to the map. With panelWidth2 176 and
		// cellSize 12, column 19 gives 88-228=-140, which is clamped to 176-240=-64.
		drawOffsetX = panelWidth2 / 2 - cursorCol2 * cellSize;
		drawOffsetY = panelHeight2 / 2 - cursorCol * cellSize;
		if (drawOffsetX > 0)
			drawOffsetX = 0;
		if (drawOffsetY > 0)
			drawOffsetY = 0;
		if (drawOffsetX < panelWidth2 - 20 * cellSize)
			drawOffsetX = panelWidth2 - 20 * cellSize;
		if (drawOffsetY < panelHeight2 - 20 * cellSize)
			drawOffsetY = panelHeight2 - 20 * cellSize;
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
        
            panelWidth2 = 20*GRID_SIZE;
            panelHeight2 = 20*GRID_SIZE;
        
       
            cellSize = GRID_SIZE;
            cellSize2 = GRID_SIZE;
        
        if (panelWidth2 > 20 * cellSize) {
            panelWidth2 = 20 * cellSize;
        }
        if (panelHeight2 > 20 * cellSize) {
            panelHeight2 = 20 * cellSize;
        }

     
            // With a 240-pixel panel this is 48+240+22=310, so fireRate becomes (220-310)>>1=-45
            // and is raised to 0.
            dropValue = 48 + panelHeight2 +22;
            fireRate = (220 - dropValue) >> 1;
            System.out.println("nGameScreenSizeY=="+dropValue);
        
            
        if (fireRate < 0) {
            fireRate = 0;
        }

        // Caps the game area at 220 pixels, so the map rows shrink to 150 pixels.
        if (dropValue > 220) {
            dropValue = 220;
            panelHeight2 = 150;
        }
        
        // (176-240)>>1 is -32 for the 240-wide panel, and the block below resets it to 0 once the
        // width is clamped to 176.
        mapX = (176 - panelWidth2) >> 1;
        mapY = fireRate + 48;
        
        if (panelWidth2 > 176){
            panelWidth2 = 176;
            mapX = 0;
        }
        
        
      
            homeCol = 10;
            dialogY = 10;
        
        boardX = mapX;
        boardY = 20;
        
    }
    private void loadVariables() {
		try {
			InputStream is = getClass().getResourceAsStream("variables.td");
			byte[] data = new byte[1000];
			is.read(data);
			for (int i = 0; i < 10; i++) {
				// Ten 2-byte costs fill bytes 0 to 19, and seven more shorts follow at bytes 20 to
				// 33.
				costs[i] = readShort(data[i << 1], data[(i << 1) + 1]);
			}
			baseHealth = readShort(data[20], data[21]);
			baseMana = readShort(data[22], data[23]);
			baseEnergy = readShort(data[24], data[25]);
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
			is.read(data);
			for (int i = 0; i < 8; i++)
				for (int j = 0; j < 25; j++)
					spriteData[i][j] = readShort(data[((i * 25) + j) << 1], data[(((i * 25) + j) << 1) + 1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    private void updateUnitInfo() {
		int level;
		if (mode != 10)
			level = stageIndex;
		else
			level = alternateLevelId;
		if (stageTable[level - 1][7] == 0)
			description = "步兵";
		else
			description = "空军";
		// A speed of exactly 4 adds neither the fast nor the slow tag.
		if (stageTable[level - 1][6] > 4)
			description = new StringBuffer().append(description).append("/ 快速")
					.toString();
		if (stageTable[level - 1][6] < 4)
			description = new StringBuffer().append(description).append("/ 迟缓")
					.toString();
		if (stageTable[level - 1][3] <= 2)
			description = new StringBuffer().append(description).append("/ 首领")
					.toString();
		switch (stageTable[level - 1][8]) {
		case 0:
			detail = "属性 ： 无";
			break;
		case 1:
			// 100 means full immunity. Other values are shown as a percentage.
			if (stageTable[level - 1][9] == 100)
				detail = "物理攻击无效";
			else
				detail = new StringBuffer().append("物理攻击")
						.append(stageTable[level - 1][9]).append("%无效")
						.toString();
			break;
		case 2:
			if (stageTable[level - 1][9] == 100)
				detail = "火魔法攻击无效";
			else
				detail = new StringBuffer().append("火魔法")
						.append(stageTable[level - 1][9]).append("%无效")
						.toString();
			break;
		case 3:
			if (stageTable[level - 1][9] == 100)
				detail = "冷冻魔法攻击无效";
			else
				detail = new StringBuffer().append("冷冻魔法")
						.append(stageTable[level - 1][9]).append("%无效")
						.toString();
			break;
		case 4:
			if (stageTable[level - 1][9] == 100)
				detail = "大地魔法攻击無効";
			else
				detail = new StringBuffer().append("大地魔法")
						.append(stageTable[level - 1][9]).append("%无效")
						.toString();
			break;
		case 5:
			if (stageTable[level - 1][9] == 100)
				detail = "风魔法攻击无效無効";
			else
				detail = new StringBuffer().append("风魔法")
						.append(stageTable[level - 1][9]).append("%无效")
						.toString();
			break;
		case 6:
			if (stageTable[level - 1][9] == 100)
				detail = "雷魔法攻击无效";
			else
				detail = new StringBuffer().append("雷魔法")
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
	
        buttonImages2[0] = loadImage("md_/md_", id, 34, ".png", 0, buttonImages2[0]);

			if (id >= 35) {
				int rest = id - 35;
			}
        
        ImageTable.setDefaultImage(buttonImages2[0]);
        ImageTable.setAltImage(buttonImages2[0]);
                
    }
    
    private void loadHeroFrame() {
        switch (currentState2) {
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
		int gate;
		if (mode != 10)
			gate = stageIndex;
		else
			gate = alternateLevelId;
		enemyCount2 = stageTable[gate - 1][3];
		enemyLimit = stageTable[gate - 1][3];
		int x = 0, y = 0;
		int type = stageTable[gate - 1][7];
		int attribute = stageTable[gate - 1][8];
		int attr = stageTable[gate - 1][9];
		int speed = stageTable[gate - 1][6];
		for (int i = 0; i < enemyCount2; i++) {
			int attack = randomInRange(-4, 4);
			int defense = randomInRange(-4, 4);
			// Enemies queue behind the origin along the entry direction: 0 places them above, 1
			// left, 2 below, 3 right. Enemy i sits about i gaps back. Other values reuse the
			// previous x and y.
			switch (comboCount) {
			case 0:
				x = originX;
				y = originY - i * randomInRange(22, 44);
				break;
			case 1:
				x = originX - i * randomInRange(22, 26);
				y = originY;
				break;
			case 2:
				x = originX;
				y = originY + i * randomInRange(22, 44);
				break;
			case 3:
				x = originX + i * randomInRange(22, 26);
				y = originY;
				break;
			}
			// animTable rows are numbered from stage column 0 minus 2.
			setSpriteState(i, stageTable[gate - 1][0] - 2, speed,
					animTable[stageTable[gate - 1][0] - 2][5], x, y, attack,
					defense, comboCount, stageTable[gate - 1][1], type,
					attribute, i % 2, attr);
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

}
