import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * <p>
 * The main game canvas: draws the tile map, the towers, the enemies and the
 * info panels.
 * </p>
 */
public class NetworkSession extends GameCanvas implements Runnable, CommandListener,Constants{
	boolean running=false;int lineSpacing=22;int frameDelay=50;Image backBuffer;int selectedIndex=-1;int tickCount=0x0;public int currentState2;static int gradientStep;private static int state;InputStream inProx;int barWidth;Command backCommand;
    private int panelWidth2;private int panelHeight2;private int animFrame;private int activeIndex;private Image bgNoMusic;private Graphics cachedGraphics;private Image[] tileImages;private Image[] enemyImages;private Image[] iconImages;private Image spriteSheet;Sprite animSprite;
    private Image tileImage;
    private int blockW;private int[][] unitGrid;private int currentWave;private int endlessWave;private int enemyCount2;
    private int levelId;
    private Image bulletImage;
    Image backgroundImage;private int[][] spriteData;private int[][] stageTable;private String[] strData;private int mapOffsetX;
    private int mapOffsetY;private int scrollX;private int scrollY;private int selectedRow;private int selectedCol;private int currentUnitId;private int iconStartX;private int panelBottomY;private int creditReward;private int autoSpawnTimer;private int levelBgId;private int pulseTimer;private String[][]stages;private int statusTimer;int hoverIndex,radius;Unit[] unitPool;Enemy[] enemyList;int currentEnemyIndex;int[][] iconAnchors;
	
	public void drawResultPanel(Graphics drawGraphics){
	drawPanel(drawGraphics,this.iconStartX,panelBottomY,156,200,0x0);drawHeader(drawGraphics,this.iconStartX-1,panelBottomY,159);
	// Labels use anchor 0x8 at iconStartX+54 and values use 0x4 at +74. Rows step 30 pixels from
	// +50.
	setColor(drawGraphics,0xffffff);TextRenderer.drawText(drawGraphics,"\u7ed3\u679c",this.iconStartX+104-26,this.panelBottomY+4,0x0|0x1);TextRenderer.drawText(drawGraphics,"\u6d88\u706d:",this.iconStartX+104-50,panelBottomY+50,0x0|0x8);setColor(drawGraphics,0xffdb00);TextRenderer.drawText(drawGraphics," "+this.creditReward,this.iconStartX+104-30,panelBottomY+50,0x0|0x4);setColor(drawGraphics,0xffffff);
	TextRenderer.drawText(drawGraphics,"\u9003\u8dd1:",this.iconStartX+104-50,panelBottomY+80,0x0|0x8);setColor(drawGraphics,0xffdb00);TextRenderer.drawText(drawGraphics," "+this.autoSpawnTimer,this.iconStartX+104-30,panelBottomY+80,0x0|0x4);setColor(drawGraphics,0xffffff);TextRenderer.drawText(drawGraphics,
	"\u62a5\u916c:",this.iconStartX+104-50,panelBottomY+110,0x0|0x8);setColor(drawGraphics,0xffdb00);TextRenderer.drawText(drawGraphics,this.levelBgId+" \u91d1",this.iconStartX+104-30,panelBottomY+110,0x0|0x4);
	}
	private void drawResultPage(Graphics drawGraphics){
	drawPanel(drawGraphics,8,this.panelBottomY,160,200,0x0);
	// Pages 1 to 11 are text only. Pages 12 to 19 add iconImages[pulseTimer-12], so icons 0 to 7
	// and stages rows up to 18 must exist. Any other value leaves the panel empty. Text is centred
	// on x 88, half the 176-pixel width. Line i goes at +15+22*i, or at +37+22*i below an icon.
	setColor(drawGraphics,0xffdb00);switch(this.pulseTimer){case 1:case 2:case 3:case 4:case 5:case 6:case 7:case 8:case 9:case 10:case 11:TextRenderer.drawText(drawGraphics,this.stages[this.pulseTimer-1][0],0x58,this.panelBottomY+5,
	0x0|0x1);setColor(drawGraphics,0xffffff);for(int index=1;index<this.stages[this.pulseTimer-1].length;index++){TextRenderer.drawText(drawGraphics,this.stages[this.pulseTimer-1][index],0x58,this.panelBottomY+15+(this.lineSpacing*index),0x0|0x1);}break;case 12:case 13:case 14:case 15:case 16:case 17:case 18:case 19:TextRenderer.drawText(drawGraphics,this.stages[this.pulseTimer-1][0],0x58,this.panelBottomY+5,0x0|0x1);drawImageAt(drawGraphics,iconImages[this.pulseTimer-12],0,0,iconImages[this.pulseTimer-12].getWidth(),iconImages[this.pulseTimer-12].getHeight(),0x58-(iconImages[this.pulseTimer-12].getWidth()/2),panelBottomY+24+8-(iconImages[this.pulseTimer-12].getHeight()/2));setColor(drawGraphics,0xffffff);for(int index=1;index<this.stages[this.pulseTimer-1].length;index++){TextRenderer.drawText(drawGraphics,this.stages[this.pulseTimer-1][index],0x58,this.panelBottomY+37+(this.lineSpacing*index),0x0|0x1);}break;default:break;}
	}
	private void drawPanelBar(Graphics drawGraphics){
	drawBox(drawGraphics,this.mapOffsetX,mapOffsetY,this.panelWidth2,this.panelHeight2);
	
	// Level 10 takes its wave from endlessWave. Either value must be at least 1, since it indexes
	// stageTable[maxWave-1].
	int maxWave;if(this.levelId!=10){maxWave=this.currentWave;}else{maxWave=this.endlessWave;}
	
	// The band opens over statusTimer 1 to 7 with heights 1, 14, 31, 37 and then barWidth, and
	// closes over 18 to 20 through 37, 14 and 1. Each band is centred on panelHeight2/2.
	switch(this.statusTimer){case 1:case 20:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapOffsetX,mapOffsetY+(this.panelHeight2/2),this.panelWidth2,0x0|0x1);
	break;
	case 2:case 19:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapOffsetX,mapOffsetY+(this.panelHeight2/2)-7,this.panelWidth2,14);
	break;
	case 3:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapOffsetX,mapOffsetY+(this.panelHeight2/2)-16,this.panelWidth2,31);
	break;
	case 4:case 18:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapOffsetX,mapOffsetY+(this.panelHeight2/2)-19,this.panelWidth2,37);
	break;
	// Subtracting (barWidth-37)/2 keeps a barWidth band centred where the 37-high band was.
	// barWidth 45 starts 23 above the centre.
	case 5:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapOffsetX,mapOffsetY+(this.panelHeight2/2)-19-((this.barWidth-37)/2),this.panelWidth2,this.barWidth);
	break;
	case 6:case 7:setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapOffsetX,mapOffsetY+(this.panelHeight2/2)-19-((this.barWidth-37)/2),this.panelWidth2,this.barWidth);
	break;
	// From 8 to 17 the band is 30 high and holds the stage name. stageTable[maxWave-1][0] must be
	// at least 2 to index strData.
	case 8:case 9:case 10:case 11:case 12:case 13:case 14:case 15:case 16:case 17:int card=0;setColor(drawGraphics,0x0);drawGraphics.fillRect(this.mapOffsetX,mapOffsetY+(this.panelHeight2/2)-19-((this.barWidth-37)/2),this.panelWidth2,30);
	setColor(drawGraphics,0xffffff);TextRenderer.drawText(drawGraphics,this.strData[this.stageTable[maxWave-1][0]-2],0x58,mapOffsetY+(this.panelHeight2/2)-18,0x0|0x1|0x10);if(this.stageTable[maxWave-1][7]==0){card=card+30;} else {card=card+30;}
	if(this.stageTable[maxWave-1][6]>4){card=card+30;}
	if(this.stageTable[maxWave-1][6]<4){card=card+30;}
	int waveParam=this.stageTable[maxWave-1][3];break;default:break;}}
	public void drawOverlay(Graphics drawGraphics){}
    /**
     * The map is cached by buildMapImage. Scrolling only moves where the cached image is placed,
     * so tile changes show only after a rebuild.
     */
    public void drawMap(Graphics drawGraphics){drawGraphics.setColor(0x63331c);drawGraphics.fillRect(0x0,0,176,220);drawAnchored(drawGraphics,this.bgNoMusic,this.mapOffsetX+this.scrollX,mapOffsetY+this.scrollY,0x0|0x4);}
    
    // Pre-renders the 20x20 tile map into an off-screen image.
    public void buildMapImage(int blockW)
    {
        if (bgNoMusic != null) {
            bgNoMusic = null;
        }
        // The buffer is 20 cells a side, so blockW 12 gives 240 by 240. All positions below use
        // the parameter blockW, not the field.
        bgNoMusic = Image.createImage(20 * blockW,20 * blockW);
        this.cachedGraphics = bgNoMusic.getGraphics();
        loadTileImages();
        if (blockW != this.blockW) {
            this.onEmptyEvent(blockW);
        }
        // Rows are painted top to bottom. An overlay that reaches above its cell stays over the
        // row above it. Base tiles of later rows paint over anything that reaches below its cell.
        for (int row = 0; row < 20; ++row) {
            for (int column = 0; column < 20; ++column) {
                if (unitGrid[column][row] < 12) {
                    if (unitGrid[column][row] == 0 && this.levelId != 0 && this.levelId != 1 && this.levelId != 3) {
                        // Codes below 12 pick a strip of four tiles: tileImages[1 + v/4] at source
                        // x blockW*(v%4). Code 6 gives tileImages[2] at x = 2*blockW.
                        drawImageFullScreen(this.cachedGraphics, this.tileImages[1 + unitGrid[column][row] / 4],blockW * (unitGrid[column][row] % 4),0,blockW,blockW,blockW * column,blockW * row);
                    } else {
                        drawImageFullScreen(this.cachedGraphics, this.tileImages[1 +                                   unitGrid[column][row] /
                                4],blockW * (unitGrid[column][row] % 4),0,blockW,blockW,blockW * column,blockW * row);
                    }
                } else {
                    int yOffset;
                    // Codes 33 to 44 repeat the overlays of 21 to 32 on base tile 4 instead of
                    // tile 0. yOffset is that base tile index.
                    if (unitGrid[column][row] > 32) {
                        yOffset = 4;
                    } else {
                        yOffset = 0;
                    }
                    switch (unitGrid[column][row]) {
                    	case 21:
                    			case 33:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		drawAnchored(this.cachedGraphics,this.tileImages[7],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 22:
                    			case 34:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		drawAnchored(this.cachedGraphics,this.tileImages[6],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 23:
                    			case 35:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		// Cases 23, 26, 27, 30 and 31 copy only the right half of their
                    		// overlay, starting at source x width/2.
                    		drawImageFullScreen(this.cachedGraphics,this.tileImages[7],this.tileImages[7].getWidth()/2,0,this.tileImages[7].getWidth()/2,this.tileImages[7].getHeight(),blockW*column,blockW*row);
                    		break;
                    		case 24:
                    			case 36:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		// Anchoring at row+1 with 0x20 puts the overlay's bottom on the cell's
                    		// bottom edge, so a taller image extends upward. Case 27 does the same
                    		// by subtracting the image height.
                    		drawAnchored(this.cachedGraphics,this.tileImages[9],blockW*column,blockW*(row+1),0x0|0x20|0x4);
                    		break;
                    		case 25:
                    			case 37:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		drawAnchored(this.cachedGraphics,this.tileImages[5],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 26:
                    			case 38:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageFullScreen(this.cachedGraphics,this.tileImages[5],this.tileImages[5].getWidth()/2,0,this.tileImages[5].getWidth()/2,this.tileImages[5].getHeight(),blockW*column,blockW*row);
                    		break;
                    		case 27:
                    			case 39:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageFullScreen(this.cachedGraphics,this.tileImages[8],this.tileImages[8].getWidth()/2,0,this.tileImages[8].getWidth()/2,this.tileImages[8].getHeight(),blockW*column,blockW*(row+1)-this.tileImages[8].getHeight());
                    		break;
                    		case 28:
                    			case 40:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		drawAnchored(this.cachedGraphics,this.tileImages[8],blockW*column,blockW*(row+1),0x0|0x20|0x4);
                    		break;
                    		case 29:
                    			case 41:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		drawAnchored(this.cachedGraphics,this.tileImages[10],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 30:
                    			case 42:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageFullScreen(this.cachedGraphics,this.tileImages[10],this.tileImages[10].getWidth()/2,0,this.tileImages[10].getWidth()/2,this.tileImages[10].getHeight(),blockW*column,blockW*row);
                    		break;
                    		case 31:
                    			case 43:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		drawImageFullScreen(this.cachedGraphics,this.tileImages[11],this.tileImages[11].getWidth()/2,0,this.tileImages[11].getWidth()/2,this.tileImages[11].getHeight(),blockW*column,blockW*row);
                    		break;
                    		case 32:
                    			case 44:
                    				drawAnchored(this.cachedGraphics,this.tileImages[yOffset],blockW*column,blockW*row,0x0|0x4);					
                    		drawAnchored(this.cachedGraphics,this.tileImages[11],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 14:
                    		case 15:
                    			drawAnchored(this.cachedGraphics,this.tileImages[0],blockW*column,blockW*row,0x0|0x4);					
                    			// Codes 14 and 15 use tileImages[12] and [13] (code minus 2),
                    			// anchored at the cell's bottom-right corner. Codes 18 and 19 use
                    			// the same images on base tile 4 (code minus 6).
                    			drawAnchored(this.cachedGraphics,this.tileImages[unitGrid[column][row]-2],blockW*(column+1),blockW*(row+1),0x0|0x20|0x8|0x0|0x0);
                    			break;
                    		case 16:
                    			drawAnchored(this.cachedGraphics,this.tileImages[0],blockW*column,blockW*row,0x0|0x4);
                    			drawAnchored(this.cachedGraphics,this.tileImages[14],blockW*column,blockW*row,0x0|0x4);					
                    			// Codes 16 and 20 both resolve to tileImages[14] and copy its left
                    			// half. Code 46 copies its right half.
                    			drawImageFullScreen(this.cachedGraphics,this.tileImages[unitGrid[column][row]-2],0,
                    					0,tileImages[unitGrid[column][row]-2].getWidth()/2,tileImages[unitGrid[column][row]-2].getHeight(),blockW*(column+1)-this.tileImages[unitGrid[column][row]-2].getWidth()/2,blockW*(row+1));
                    			break;
                    		case 46:
                    			drawAnchored(this.cachedGraphics,this.tileImages[0],blockW*column,blockW*row,0x0|0x4);
                    			drawImageFullScreen(this.cachedGraphics,this.tileImages[14],this.tileImages[14].getWidth()/2,
                    					0,tileImages[14].getWidth()/2,tileImages[14].getHeight(),blockW*column,blockW*(row+1)-this.tileImages[14].getHeight());
                    			break;    
                    		case 17:
                    				drawAnchored(this.cachedGraphics,this.tileImages[4],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    		case 18:
                    		case 19:
                    			drawAnchored(this.cachedGraphics,this.tileImages[4],blockW*column,blockW*row,0x0|0x4);
                    			drawAnchored(this.cachedGraphics,this.tileImages[unitGrid[column][row]-6],blockW*(column+1),blockW*(row+1),0x0|0x20|0x8|0x0|0x0);
                    			break;
                    		case 20:
                    			drawAnchored(this.cachedGraphics,this.tileImages[4],blockW*column,blockW*row,0x0|0x4);
                    			drawImageFullScreen(this.cachedGraphics,this.tileImages[unitGrid[column][row]-6],0,
                    					0,tileImages[unitGrid[column][row]-6].getWidth()/2,tileImages[unitGrid[column][row]-6].getHeight(),blockW*(column+1)-this.tileImages[unitGrid[column][row]-6].getWidth()/2,blockW*(row+1));
                    			break;    
                    			case 50:
                    				drawAnchored(this.cachedGraphics,this.tileImages[0],blockW*column,blockW*row,0x0|0x4);					
                    		drawAnchored(this.cachedGraphics,this.bulletImage,blockW*(column+1),blockW*(row+1),0x0|0x20|0x8|0x0|0x0);
                    		break;
                    		// Codes 12, 13, 45, 47 to 49 and tower codes above 50 get plain tile
                    		// 0. On levels 6 and 8 backgroundImage is drawn again for each such
                    		// cell, before that cell's tile.
                    		default:
                    			if(this.levelId==6){
                    				drawAnchored(this.cachedGraphics,this.backgroundImage,blockW<<3,blockW<<3,0x0|0x4);
                    			}if(this.levelId==8){
                    				drawAnchored(this.cachedGraphics,this.backgroundImage,blockW*16,blockW*1,0x0|0x1);}					
                    		drawAnchored(this.cachedGraphics,this.tileImages[0],blockW*column,blockW*row,0x0|0x4);
                    		break;
                    }
                }
            }
        }
    }

    

    public void drawTowers(Graphics drawGraphics) {
        for (int row = 0; row < 20; ++row) {
            for (int column = 0; column < 20; ++column) {
                // grid values above 50 hold a tower; value-51 is its index in unitPool
                if (unitGrid[row][column] > 50) {
                	drawImageAt(drawGraphics,iconImages[unitPool[unitGrid[row][column]-51].row],0,0,iconImages[unitPool[unitGrid[row][column]-51].row].getWidth(), iconImages[unitPool[unitGrid[row][column]-51].row].getHeight(),
                			this.mapOffsetX + this.scrollX + scaleByThreeQuarters(unitPool[unitGrid[row][column]-51].col) - iconImages[unitPool[unitGrid[row][column]-51].row].getWidth()/2,mapOffsetY+this.scrollY + scaleByThreeQuarters(unitPool[unitGrid[row][column]-51].width+8)- iconImages[unitPool[unitGrid[row][column]-51].row].getHeight());
                }
            }
        }
    }
    
    public void drawCell(Graphics drawGraphics) {
    	// unitGrid is indexed [x][y]: selectedRow moves the highlight horizontally and selectedCol
    	// vertically. Code 12 and selected towers use row 0 of tileImage, and every other cell
    	// uses row 1. animFrame%3 steps through three columns.
    	if (unitGrid[this.selectedRow][this.selectedCol] == 12) {	
    		drawImageAt(drawGraphics,this.tileImage,this.animFrame%3*this.blockW,0,this.blockW,this.blockW,this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW,this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW);
    	} else if (this.currentUnitId == 0 && unitGrid[this.selectedRow][this.selectedCol] >= 51) {
    		if(this.animFrame%2==0){
    		drawImageCentered(drawGraphics,iconImages[unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].row],0,0,iconImages[unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].row].getWidth(), iconImages[unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].row].getHeight(),
    				this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW+this.blockW/2-iconImages[unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].row].getWidth()/2,this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW+this.blockW-iconImages[unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].row].getHeight());}else{
    					drawImageAt(drawGraphics,iconImages[unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].row],0,0,iconImages[unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].row].getWidth(), iconImages[unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].row].getHeight(),
    							this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW+this.blockW/2-iconImages[unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].row].getWidth()/2,this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW+this.blockW-iconImages[unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].row].getHeight());}
    		
    		
    		drawImageAt(drawGraphics,this.tileImage,this.animFrame%3*this.blockW,0,this.blockW,this.blockW,this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW,this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW);
    		} else {
    		drawImageAt(drawGraphics,this.tileImage,this.animFrame%3*this.blockW,this.blockW,this.blockW,this.blockW,this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW,this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW);
    	}
        if (this.currentUnitId == 0 && unitGrid[this.selectedRow][this.selectedCol] >= 51) {
        	setColorRgb(drawGraphics,50,50,50);
        	// Row 5 towers get a square of 5 by 5 cells instead of a ring, reaching two cells past
        	// the selected cell on each side. With blockW 12 that is 60 pixels a side. The return
        	// skips all rings.
        	if(unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].row==5){
        	drawGraphics.drawRect(this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW-2*this.blockW,this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW-2*this.blockW,5*this.blockW,5*this.blockW);
        	return;
        	}
        	// The red ring takes its radius from the unit at activeIndex, column active+3, but its
        	// centre from the selected cell. Both must refer to the same tower for the ring to sit
        	// on it. With active 4 both rings are skipped and the growing ring is drawn instead.
        	if(this.unitPool[this.activeIndex].active!=4 && state==8) {
        		setColorRgb(drawGraphics,255,50,50);
            	drawGraphics.drawArc(this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW+this.blockW/2-scaleByThreeQuarters(spriteData[this.unitPool[this.activeIndex].row][this.unitPool[this.activeIndex].active+3]),this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW+this.blockW/2-scaleByThreeQuarters(spriteData[this.unitPool[this.activeIndex].row][this.unitPool[this.activeIndex].active+3]),scaleByThreeQuarters(spriteData[this.unitPool[this.activeIndex].row][this.unitPool[this.activeIndex].active+3])<<1,scaleByThreeQuarters(spriteData[this.unitPool[this.activeIndex].row][this.unitPool[this.activeIndex].active+3])<<1, 0, 360);
        		
            	setColorRgb(drawGraphics,0,0,0);
            	// The black ring uses the selected tower's own height, the value the growing ring
            	// scales.
            	radius=unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].height;
            	drawGraphics.drawArc(this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW+this.blockW/2-scaleByThreeQuarters(radius),this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW+this.blockW/2-scaleByThreeQuarters(radius),scaleByThreeQuarters(radius)<<1,scaleByThreeQuarters(radius)<<1, 0, 360);
        		return;
            	
        	}
                // growing range ring around the selected tower
                this.hoverIndex = ((this.hoverIndex>10) ? 0 : ++this.hoverIndex);
            	// hoverIndex cycles 0 to 11, so the ring grows to 110% of the tower's height
            	// value. With height 40 the radii run 0, 4, 8 and so on up to 44. Multiplying
            	// before dividing keeps small values growing: 25*3/10 is 7.
            	radius=unitPool[unitGrid[this.selectedRow][this.selectedCol]-51].height*this.hoverIndex/10;
            	// Arcs at radius, radius-1 and so on down to radius-4 give a band five units thick
            	// before scaling.
            	for(int cir=0;cir<5;cir++){
            		setColorRgb(drawGraphics,74,185,227);
            	drawGraphics.drawArc(this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW+this.blockW/2-scaleByThreeQuarters(radius-cir),this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW+this.blockW/2-scaleByThreeQuarters(radius-cir),scaleByThreeQuarters(radius-cir)<<1,scaleByThreeQuarters(radius-cir)<<1, 0, 360);
            		}
        }
    }


	public void drawSelectionCell(Graphics drawGraphics,int iconId){
	setColorRgb(drawGraphics,50,50,50);
	if(iconId==5){
	drawGraphics.drawRect(this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW-2*this.blockW,this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW-2*this.blockW,5*this.blockW,5*this.blockW);
	
	}else{
	// The preview reads column 3 of spriteData, the column a placed tower reads at active 0 in
	// drawCell. Icon 5 gets the same square as a row 5 tower.
	drawGraphics.drawArc(this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW+this.blockW/2-scaleByThreeQuarters(spriteData[iconId][3]),this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW+this.blockW/2-scaleByThreeQuarters(spriteData[iconId][3]),scaleByThreeQuarters(spriteData[iconId][3])<<1,scaleByThreeQuarters(spriteData[iconId][3])<<1, 0, 360);
	}
	// The icon's bottom sits on the cell's centre line, half a cell above where drawCell puts a
	// tower's bottom.
	drawImageAt(drawGraphics,iconImages[iconId],0,0,iconImages[iconId].getWidth(), iconImages[iconId].getHeight(),this.mapOffsetX+this.scrollX+this.selectedRow*this.blockW+this.blockW/2-iconImages[iconId].getWidth()/2,this.mapOffsetY+this.scrollY+this.selectedCol*this.blockW+this.blockW/2- iconImages[iconId].getHeight());
	}
    
	/**
	 * Queues one image per tower under keys index, index+1 and so on, and returns the next free
	 * key. Callers pass the count already queued and get back the total.
	 */
	public int drawUnits(int index)
    {
        int n = 0;
        currentEnemyIndex = 0;
        int width = 2;
        for (int i = 0; i < 20; ++i) {
            for (int j = 0; j < 20; ++j) {
                if (unitGrid[i][j] > 50) {
                    // These steps reduce to the unit's own frame: d = loops - frame, and loops - d
                    // is frame again. With loops 10 and frame 3, d is 7 and the index is 3. A
                    // frame of 0 or less, a frame of 5 or more, or an invisible unit gives index
                    // 0, so iconAnchors[row] is read only at 0 to 4.
                    currentEnemyIndex = unitPool[unitGrid[i][j] - 51].loops -unitPool[unitGrid[i][j] - 51].frame;
                    if (currentEnemyIndex < unitPool[unitGrid[i][j] -  51].loops && unitPool[unitGrid[i][j]-51].visible) {
                        currentEnemyIndex =unitPool[unitGrid[i][j] - 51].loops -currentEnemyIndex;
                        if (currentEnemyIndex >=5) {
                            currentEnemyIndex = 0;
                        }
                    } else {
                        currentEnemyIndex = 0;
                    }
                    // Only row 4 towers get a y offset. At frame 1, active values 1 to 4 add 2, 2,
                    // 3 and 4 pixels. At frame 2 they add 4, 2, 6 and 5. Other frames add 0. Any
                    // other active value keeps the previous tower's offset, which starts at 2.
                    if (unitPool[unitGrid[i][j] - 51].row == 4) {
                        if (currentEnemyIndex == 1) {
                            if (unitPool[unitGrid[i][j] -  51].active == 1) {
                                width = 2;
                            } else if (unitPool[unitGrid[i][j] -   51].active == 2) {
                                width = 2;
                            } else if (unitPool[unitGrid[i][j] -  51].active == 3) {
                                width = 3;
                            } else if (unitPool[unitGrid[i][j] -51].active == 4) {
                                width = 4;
                            }
                        } else if (currentEnemyIndex == 2) {
                            if (unitPool[unitGrid[i][j] - 51].active == 1) {
                                width = 4;
                            } else if (unitPool[unitGrid[i][j] - 51].active == 2) {
                                width = 2;
                            } else if (unitPool[unitGrid[i][j] - 51].active == 3) {
                                width = 6;
                            } else if (unitPool[unitGrid[i][j] - 51].active == 4) {
                                width = 5;
                            }
                        } else {
                            width = 0;
                        }
                    } else {
                        width = 0;
                    }
                    
                    // The source x is always 0. The source y is the frame's slot from iconAnchors
                    // times the image height.
                    RenderQueue.storeImage(index+n + "", iconImages[unitPool[unitGrid[i][j] - 51].row], 0*(iconImages[unitPool[unitGrid[i][j] - 51].row].getWidth() >> 2),
                            iconAnchors[unitPool[unitGrid[i][j] -   51].row][currentEnemyIndex] * iconImages[unitPool[unitGrid[i][j] -   51].row].getHeight(),iconImages[unitPool[unitGrid[i][j] -   51].row].getWidth(), iconImages[unitPool[unitGrid[i][j] -   51].row].getHeight(), this.mapOffsetX + this.scrollX + scaleByThreeQuarters(unitPool[unitGrid[i][j] -   51].col) -iconImages[unitPool[unitGrid[i][j] -   51].row].getWidth() / 2,this.mapOffsetY + this.scrollY + scaleByThreeQuarters(unitPool[unitGrid[i][j] -   51].width + 8) -iconImages[unitPool[unitGrid[i][j] -   51].row].getHeight() + width);
                    ++n;
                }
            }
        }
        return n + index;
    }


    public void drawEntities(Graphics drawGraphics, int imageCount)
    {	int maxWave;if(this.levelId!=10){maxWave=this.currentWave;}else{maxWave=this.endlessWave;}
        // Queued images are drawn in the order left by sortBounds, not the order they were queued.
        // Enemies are drawn afterwards, on top of them.
        RenderQueue.sortBounds(imageCount);
        for (int i = 0; i < imageCount; ++i) {
            RenderQueue.isFlagSet(i);
            drawImageAt(drawGraphics,RenderQueue.getImage(i),RenderQueue.getX(i),RenderQueue.getY(i),RenderQueue.getWidth(i),RenderQueue.getHeight(i),RenderQueue.getBoundX(i), RenderQueue.getBoundY(i));
            RenderQueue.isFlagSet(i);
        }
        for (int i = 0; i < this.enemyCount2; ++i) {
            // An enemy is drawn only if x = maxY+height and y = width+depth lie within 0 to 320
            // with a minY margin on both sides, before scaling, and scaleX lies in 1 to 119.
            if (this.enemyList[i].maxY + this.enemyList[i].height + this.enemyList[i].minY > 0 && this.enemyList[i].maxY + this.enemyList[i].height- this.enemyList[i].minY < 320 && this.enemyList[i].width + this.enemyList[i].depth + this.enemyList[i].minY >0 && this.enemyList[i].width + this.enemyList[i].depth -  this.enemyList[i].minY < 320 && this.enemyList[i].scaleX > 0 && this.enemyList[i].scaleX < 120) {
                // The black backing is 14 by 4. The red fill is 1 pixel in, 2 high and
                // blockW*limit/stageTable[maxWave-1][1] wide: with blockW 12, limit 50 and 100 in
                // the table it is 6 pixels. That table column must not be 0.
                if (this.enemyList[i].scaleX < 100 && this.currentState2==16) {
                    drawGraphics.setColor(0,0,0);
                	drawGraphics.fillRect(this.mapOffsetX+this.scrollX +  scaleByThreeQuarters(this.enemyList[i].maxY+this.enemyList[i].height)- this.blockW/2, this.mapOffsetY+this.scrollY +  scaleByThreeQuarters(this.enemyList[i].width+this.enemyList[i].depth)-  enemyImages[0].getHeight() / 2 +5 - 1,14,0x0|0x4);
                	drawGraphics.setColor(0xff,0,0);
                	drawGraphics.fillRect(this.mapOffsetX+this.scrollX +  scaleByThreeQuarters(this.enemyList[i].maxY+this.enemyList[i].height)- this.blockW/2 +1, this.mapOffsetY+this.scrollY +  scaleByThreeQuarters(this.enemyList[i].width+this.enemyList[i].depth)-  enemyImages[0].getHeight() / 2 +5,(this.blockW*this.enemyList[i].limit/stageTable[maxWave-1][1]),2);
                }
                
                // Both ranges use frame (scaleX-8)/4: scaleX 8 gives frame 0 and 48 gives frame
                // 10, so animSprite needs 11 frames. scaleX 1 to 7 and 49 to 119 draw no sprite.
                // getWidth()/22 is half of one eleventh of the sheet, which centres one of those
                // frames.
                if(this.enemyList[i].scaleX>24&&this.enemyList[i].scaleX<49){
                	this.animSprite.setFrame((this.enemyList[i].scaleX+3-11)/4);
                	this.animSprite.setPosition(this.mapOffsetX +this.scrollX +  scaleByThreeQuarters(this.enemyList[i].maxY+this.enemyList[i].height)-spriteSheet.getWidth()/22, this.mapOffsetY +this.scrollY +  scaleByThreeQuarters(this.enemyList[i].width+this.enemyList[i].depth)-spriteSheet.getHeight()+5);
                	this.animSprite.paint(drawGraphics);
                }
                else if(this.enemyList[i].scaleX<25&&this.enemyList[i].scaleX>7){
                	this.animSprite.setFrame((this.enemyList[i].scaleX+3-11)/4);
                	this.animSprite.setPosition(this.mapOffsetX +this.scrollX +  scaleByThreeQuarters(this.enemyList[i].maxY+this.enemyList[i].height)-spriteSheet.getWidth()/22, this.mapOffsetY +this.scrollY +  scaleByThreeQuarters(this.enemyList[i].width+this.enemyList[i].depth)-spriteSheet.getHeight()+5);
                	this.animSprite.paint(drawGraphics);
                }
                }
        }
    }

}
