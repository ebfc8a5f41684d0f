import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas whose drawing code uses fixed coordinates for a 176x220 screen, so x 88 is the horizontal
 * centre used for most centred text.
 */
public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants
{
	boolean alive = false;
	Graphics g;
	int tickInterval = 50;
	Image backBuffer;
	int elapsed = 0;
	int actionCost = 300;
	private static int gamePhase;
	private static int menuIndex2;
	private static int effectIndex;
	private int screenHeight;
	String firstPixelHex;
	private int netProgress;
	private int blinkPhase;
	private int[] costs;
	private Image[] effectImages;
	private String[] towerNames;
	private int difficulty;
	private int lifeLost;
	private int waveCount;
	private int gold;
	private int stageIndex;
	private int topScreenTitle;
	private int maxWave2;
	private int rewardBonus;
	private int repairCost;
	private int effectLevel;
	private boolean fire;
	private boolean ice;
	private boolean earth;
	private int dispMode;
	private int[][] spriteData;
	private int[][] stageTable;
	private String[] LABEL_STR;
	int blessTimer;
	private boolean effectLabelHidden;
	private boolean petrifyActive;
	private boolean shieldActive;
	private boolean angerActive;
	private boolean greedActive;
	private int mapX;
	private int mapY;
	private int cursorCol;
	private int buildChoice;
	private int digitCount;
	private int panelY;
	private int homeCol;
	private int dialogY;
	private String stageInfoText;
	private String strBuf;
	private String[] tabNames;
	private String[] researchNames;
	private String[] skillNames;
	private int soundMode;
	private int chapter;

	// ====================================================================
	// Screen Drawing Methods
	// ====================================================================

	/** 発動中の効果名を描画 **/
	public void drawStatus(Graphics g)
	{
		int dy = blessTimer % 6;

		// Only one effect label is shown at a time. The first active flag wins, in the order
		// petrify, shield, anger, greed, and each branch returns.
		if (!effectLabelHidden)
		{
			if (petrifyActive)
			{
				String str = "石化";
				g.setColor(0);
				// The black box is 60 wide from x 58, so x 88 centres the label inside it.
				g.fillRect(58, 40 + 8, 60, 24);
				g.setColor(0xFFFFFF);
				g.drawString(str, 88, 40 + 8, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			if (shieldActive)
			{
				String str = "盾牌";
				dy = dy + 6 * 2;
				g.setColor(0);
				g.fillRect(58, 40 + 8, 60, 24);
				g.setColor(0xFFFFFF);
				g.drawString(str, 88, 40 + 8, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			if (angerActive)
			{
				String str = "愤怒";
				dy = dy + 6 * 1;
				g.setColor(0);
				g.fillRect(58, 40 + 8, 60, 24);
				g.setColor(0xFFFFFF);
				g.drawString(str, 88, 40 + 8, Graphics.TOP | Graphics.HCENTER);
				return;
			}
			if (greedActive)
			{
				String str = "欲望";
				dy = dy + 6 * 3;
				g.setColor(0);
				g.fillRect(58, 40 + 8, 60, 24);
				g.setColor(0xFFFFFF);
				g.drawString(str, 88, 40 + 8, Graphics.TOP | Graphics.HCENTER);
			}
		}

	}

	/**
	 * スコア送信時の画面表示
	 */
	public void drawScoreSend(Graphics g)
	{
		fillBackground(g, 0x910000);
		drawColoredText(g, "サーバにスコアを送信します。", 0xFFFFFF, 0x000000, 88, 95, Graphics.HCENTER);
		drawColoredText(g, "よろしいですか？", 0xFFFFFF, 0x000000, 88, 110, Graphics.HCENTER);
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
		setDrawColor(g, 0xFFDB52);
		g.drawLine(barX, barY, barX + barLen, barY);
		g.drawLine(barX, barY + 6, barX + barLen, barY + 6);
		// Side lines start one pixel outside the top and bottom lines and span only y+1 to y+5, so
		// the corners stay open.
		g.drawLine(barX - 1, barY + 1, barX - 1, barY + 5);
		g.drawLine(barX + barLen + 1, barY + 1, barX + barLen + 1, barY + 5);

		// プログレスバー ゲージ部分
		setDrawColor(g, 0xDB0000);
		int fillLen = 0;
		// Shift the gauge one pixel right and two down so it sits between the lines at y 125 and
		// 131, filling rows 127 to 129.
		barX = barX + 1;
		barY = barY + 2;
		// netProgress is expected in 0..100. 50 gives 109*50/100 = 54 pixels and 100 gives 109,
		// which still fits between the frame's side lines. Integer division truncates.
		fillLen = (barLen - 1) * netProgress / 100;
		g.fillRect(barX, barY, fillLen, 3);
	}

	/**
	 * 画面上部のステータス表示を描画
	 */
	private void drawTopBar(Graphics g)
	{
		// 背景をクリア
		fillArea(g, 0, 0, 176, 220);

		// 上部帯（茶色）
		g.setColor(0x63331C);
		// The brown band is 48 high. The yellow fill below covers y 2 to 45, leaving a 2-pixel
		// brown edge above and below.
		g.fillRect(0, 0, 176, 48);

		// 上部帯（背景色）
		g.setColor(0xF7CC58);
		g.fillRect(0, 2, 176, 44);

		// ステージ番号 / 最大ウェーブ
		if (dispMode != 10)
		{
			int stageNo = stageIndex;
			// Stage numbers below 10 get a leading zero one digit slot to the left, so stage 7
			// reads "07".
			if (stageNo < 10)
			{
				drawNumber(g, 0, mapX + 24, 24);
			}
			drawNumber(g, stageNo, mapX + 34, 24);
			drawOutlinedText(g, "/", mapX + 35, 24, 0, 0xFFFFFF, 0xFFFFFF);
			drawNumber(g, maxWave2, mapX + 64, 24);
		}
		else
		{
			drawNumber(g, topScreenTitle, mapX + 34, 24);
		}

		setDrawColor(g, 0xFF0000);
		drawOutlinedText(g, waveCount + " / " + lifeLost, 6, 3, Graphics.TOP | Graphics.LEFT, 0x63331C, 0x63331C);

		// 資金表示
		drawGoldNumber(g, gold, mapX + 152, 24);
		drawOutlinedText(g, "金", mapX + 152, 24, 0, 0xFF7800, 0xFF7800);

		int luck = blinkPhase;

	}

	/**
	 * 共通のダイアログボックスを描画
	 */
	private void drawPanel(Graphics g, int x, int y, int width, int height, int startColor)
	{
		// In gamePhase 7 the whole screen is cleared instead. Otherwise the box is 4 pixels wider
		// on each side and 5 taller above and below than the given area.
		if (gamePhase == 7)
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
			drawOutlinedText(g, value % 10 + "", rightX - 12 - (digitCount - 1) * 10, y, 0, 0xFFFFFF, 0xFFFFFF);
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
			drawOutlinedText(g, value % 10 + "", rightX - 12 - (digitCount - 1) * 10, y, 0, 0xFF7800, 0xFF7800);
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
		if (cursorCol < 10)
		{
			panelY = mapY + screenHeight - 52;
		}
		else
		{
			panelY = mapY + 2;
		}

		// パネル外枠
		drawPanel(g, 28, panelY, 120, 65, 0x4B4B4B);
		setDrawColor(g, 0x000000);

		// 施設アイコン枠
		drawFrame(g, 33, panelY + 7, 26, 26, 4, 4);
		// buildChoice is 1-based and must be at least 1. The icon is centred on (46, panelY+20),
		// the middle of the 26x26 frame at x 33.
		drawImageAt(g, effectImages[buildChoice - 1], 0, 0, effectImages[buildChoice - 1].getWidth(), effectImages[buildChoice - 1].getHeight(), 46 - effectImages[buildChoice - 1].getWidth() / 2, panelY + 7 + 13 - effectImages[buildChoice - 1].getHeight() / 2);

		// 施設名
		setDrawColor(g, 0xFFFFFF);
		TextRenderer.drawAligned(g, towerNames[buildChoice - 1], 62, panelY + 4, Graphics.LEFT);

		countDigits(g, spriteData[buildChoice - 1][7], 123 + Integer.toString(spriteData[buildChoice - 1][7]).length() * 6, panelY + 24);

		// 費用
		measureDigits(g, spriteData[buildChoice - 1][1], 62 + Integer.toString(spriteData[buildChoice - 1][1]).length() * 6, panelY + 24);

		// 攻撃対象（地上/空中/両方）
		setDrawColor(g, 0xFFDB00);
		// Column 23 selects the target label, column 1 is the cost shown after it. Values other
		// than 0, 1 and 2 draw no line.
		switch (spriteData[buildChoice - 1][23])
		{
			case 0:
				TextRenderer.drawAligned(g, "只对地 " + spriteData[buildChoice - 1][1] + "金", 55, panelY + 20, Graphics.LEFT);
				break;
			case 1:
				TextRenderer.drawAligned(g, "只对空 " + spriteData[buildChoice - 1][1] + "金", 55, panelY + 20, Graphics.LEFT);
				break;
			case 2:
				TextRenderer.drawAligned(g, "空+地 " + spriteData[buildChoice - 1][1] + "金", 55, panelY + 20, Graphics.LEFT);
				break;
		}

		// 操作ヘルプ（←1 / 3→）
		g.setColor(0xFFFFFF);
		g.drawString("←1", 35, panelY + 45, 0);
		g.drawString("3→", 108, panelY + 45, 0);
	}

	/**
	 * タブ切り替え型メニューを描画（ステージ情報/研究/修復/スキル/メニュー）
	 */
	public void drawMenu(Graphics g)
	{
		int menuX = homeCol;
		int menuY = dialogY + 10;
		int menuWidth = 156;
		int menuHeight = 190;
		drawPanel(g, menuX, menuY, menuWidth, menuHeight, 0x000000);

		for (int i = 0; i < 5; i++)
		{
			int tab = menuIndex2;
		}

		// ステージ番号を取得
		int stageNo;
		// stageNo is 1-based into stageTable.
		if (dispMode != 10)
		{
			stageNo = stageIndex;
		}
		else
		{
			stageNo = topScreenTitle;
		}

		g.setColor(0xF7CC58);
		// menuIndex2 must stay in 0..4 to index tabNames and match the switch cases below.
		g.drawString("← " + tabNames[menuIndex2] + " →", 88, menuY + 10, Graphics.TOP | Graphics.HCENTER);

		// メニュー項目に応じて処理を分岐
		switch (menuIndex2)
		{

			case 0: // ステージ情報パネル
			{
				setDrawColor(g, 0xFFFFFF);
				int textY = dialogY + 75;
				int lineHeight = 16;
				// Column 0 of the stage row must be at least 2, since LABEL_STR is indexed by that
				// value minus 2.
				TextRenderer.drawAligned(g, LABEL_STR[stageTable[stageNo - 1][0] - 2], menuX + menuWidth / 2, textY - 12, Graphics.HCENTER);

				setDrawColor(g, 0xB6B6AA);
				TextRenderer.drawAligned(g, strBuf, menuX + menuWidth / 2, textY + lineHeight * 2 + 8 - 12, Graphics.HCENTER);

				setDrawColor(g, 0xFFDB00);
				// The gold text is centred using 6 pixels per character, shifted by the width
				// difference between columns 1 and 4.
				TextRenderer.drawAligned(g, Integer.toString(stageTable[stageNo - 1][4]) + "金", menuX + (menuWidth + Integer.toString(stageTable[stageNo - 1][1]).length() * 6 - Integer.toString(stageTable[stageNo - 1][4]).length() * 6) / 2, textY + lineHeight + 4 - 12, Graphics.LEFT);

				TextRenderer.drawAligned(g, stageInfoText, menuX + menuWidth / 2, textY + lineHeight * 3 + 12 - 12, Graphics.HCENTER);
				return;
			}
			case 1: { // 研究（魔法強化）パネル
					for (int i = 0; i < 4; i++)
					{
						int selected = effectIndex;
					}

					int textY = dialogY + 60;
					int lineHeight = 10 * 2;


					for (int i = 0; i < researchNames.length; i++)
					{

						if (i == effectIndex)
						{

							setDrawColor(g, 0xF7CC58);
						}
						else
						{

							setDrawColor(g, 0xFFFFFF);
						}
						// Research rows are 22 pixels apart. The selected row is drawn in the band
						// colour.
						g.drawString(researchNames[i], 0, textY - 15 + i * 11 * 2, 0);

					}

					// 説明枠
					setDrawColor(g, 0xFFFFFF);
					g.drawRect(36, textY - lineHeight - 2, 111, 108);
					switch (effectIndex)
					{
						case 0:
							setDrawColor(g, 0xFFFFFF);
							TextRenderer.drawAligned(g, "研究火焰魔法", menuX + 87, textY, Graphics.HCENTER);
							// 研究済みかどうかで表示を分岐
							if (difficulty != 0 || chapter >= 3 || dispMode == 10)
							{
								if (fire)
								{
									setDrawColor(g, 0xFF0000);
									TextRenderer.drawAligned(g, "研究完成", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								}
								else
								{
									setDrawColor(g, 0xFFFFFF);
									TextRenderer.drawAligned(g, "你可以建造", menuX + 87, textY + lineHeight, Graphics.HCENTER);
									TextRenderer.drawAligned(g, "火焰魔法塔", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
								}
							}
							else
							{
								setDrawColor(g, 0xFF0000);
								TextRenderer.drawAligned(g, "現在研究条件", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								TextRenderer.drawAligned(g, "不足", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
							}
							break;
						case 1:
							setDrawColor(g, 0xFFFFFF);
							TextRenderer.drawAligned(g, "研究冷冻魔法", menuX + 87, textY, Graphics.HCENTER);
							// 研究済みかどうかで表示を分岐
							if (difficulty != 0 || chapter >= 3 || dispMode == 10)
							{
								if (ice)
								{
									setDrawColor(g, 0xFF0000);
									TextRenderer.drawAligned(g, "研究完成", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								}
								else
								{
									setDrawColor(g, 0xFFFFFF);
									TextRenderer.drawAligned(g, "你可以建造", menuX + 87, textY + lineHeight, Graphics.HCENTER);
									TextRenderer.drawAligned(g, "冰冻魔法塔", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
								}
							}
							else
							{
								setDrawColor(g, 0xFF0000);
								TextRenderer.drawAligned(g, "現在研究条件", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								TextRenderer.drawAligned(g, "不足", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
							}
							break;
						case 2:
							setDrawColor(g, 0xFFFFFF);
							TextRenderer.drawAligned(g, "研究大地魔法", menuX + 87, textY, Graphics.HCENTER);
							// 研究済みかどうかで表示を分岐
							if (difficulty != 0 || chapter >= 3 || dispMode == 10)
							{
								if (earth)
								{
									setDrawColor(g, 0xFF0000);
									TextRenderer.drawAligned(g, "研究完成", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								}
								else
								{
									setDrawColor(g, 0xFFFFFF);
									TextRenderer.drawAligned(g, "你可以建造", menuX + 87, textY + lineHeight, Graphics.HCENTER);
									TextRenderer.drawAligned(g, "大地之塔", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
								}
							}
							else
							{
								setDrawColor(g, 0xFF0000);
								TextRenderer.drawAligned(g, "現在研究条件", menuX + 87, textY + lineHeight, Graphics.HCENTER);
								TextRenderer.drawAligned(g, "不足", menuX + 87, textY + lineHeight * 2, Graphics.HCENTER);
							}
							break;
						case 3:

							setDrawColor(g, 0xFFFFFF);
							TextRenderer.drawAligned(g, "提升奖金额度", menuX + 87, textY, Graphics.HCENTER);
							TextRenderer.drawAligned(g, "奖金额度提升", menuX + 87, textY + lineHeight, Graphics.HCENTER);

							// Shows the current bonus and the value 5 points higher, e.g.
							// "(10%->15%)".
							TextRenderer.drawAligned(g, "(" + rewardBonus + "%" + "->" + (rewardBonus + 5) + "%" + ")", menuX + menuWidth / 2, textY + lineHeight * 3 - 3, Graphics.HCENTER);
							break;
					}

					// The cost line is shown for effectIndex 3 always. Items 0 to 2 show it only
					// when not yet researched and when difficulty is 1, or difficulty is 0 and
					// chapter is above 2.
					if (((effectIndex == 0)
							 && (!fire)
							 && ((difficulty == 1)
									 || ((difficulty == 0)
											 && (chapter > 2)))
							 )
							|| ((effectIndex == 1)
									&& (!ice)
									&& ((difficulty == 1)
											|| ((difficulty == 0)
													&& (chapter > 2)))
							   )
							|| ((effectIndex == 2)
									&& (!earth)
									&& ((difficulty == 1)
											|| ((difficulty == 0)
													&& (chapter > 2)))
							   )
							|| ((effectIndex == 3)))
					{
						// costs supplies levels 0 to 9. From level 10 the price is costs[9] scaled
						// by power(2, effectLevel - 9), so level 10 passes exponent 1.
						if (effectLevel < 10)
						{
							g.setColor(0xFFFFFF);
							g.drawString("费用：" + costs[effectLevel],
								88, textY - lineHeight - 2 + 108 + 1, Graphics.HCENTER | Graphics.TOP);
						}
						else g.drawString("费用：" + costs[9] * power(2, effectLevel - 9), 88, textY - lineHeight - 2 + 108 + 1, Graphics.HCENTER | Graphics.TOP);
					}
					measureDigits(g, gold, menuX + menuWidth - 25, textY + lineHeight * 4 - 2);
					return;
				}
			case 2: // 城鎮修復
			{
				int textY2 = dialogY + 70;
				int lineHeight2 = 10 * 2;
				setDrawColor(g, 0xFFFFFF);
				TextRenderer.drawAligned(g, "修复城镇", menuX + menuWidth / 2, textY2, Graphics.HCENTER);
				TextRenderer.drawAligned(g, "(" + waveCount + " /" + lifeLost + ")", menuX + menuWidth / 2, textY2 + lineHeight2, Graphics.HCENTER);
				// Example: lifeLost 200 and waveCount 150 give min(50, 20) / 10 = 2.
				int costMoney = Math.min(lifeLost - waveCount, lifeLost / 10) / 10;
				int extraX = menuX + (menuWidth - (Integer.toString(costMoney + repairCost).length() * 6 + 1) - 28) / 2 + (Integer.toString(costMoney).length() * 6 + 1) + (6 + (Integer.toString(repairCost).length() * 6 + 1));
				measureDigits(g, repairCost, extraX, textY2 + lineHeight2 * 2 + 4);
				g.drawString("费用：" + repairCost, 88, textY2 - lineHeight2 - 2 + 108 + 1, Graphics.HCENTER | Graphics.TOP);
				extraX = extraX + 10;
				measureDigits(g, gold, menuX + menuWidth - 25, textY2 + lineHeight2 * 3 + 5);
				return;
			}
			case 3: // スキル
			{
				for (int i = 0; i < 5; i++)
				{
					int selected = effectIndex;
				}

				int textY = dialogY + 70;
				int lineHeight = 10 * 2;

				for (int i = 0; i < skillNames.length; i++)
				{

					if (i == effectIndex)
					{

						setDrawColor(g, 0xF7CC58);
					}
					else
					{

						setDrawColor(g, 0xFFFFFF);
					}
					// Skill rows are 20 pixels apart.
					g.drawString(skillNames[i], 0, textY - 15 + i * 10 * 2, 0);
				}

				setDrawColor(g, 0xFFFFFF);
				g.drawRect(36, textY - lineHeight - 2, 108, 108);

				switch (effectIndex)
				{
					case 0:

						setDrawColor(g, 0xFFFFFF);
						TextRenderer.drawAligned(g, "石化", menuX + menuWidth / 2, textY - lineHeight, Graphics.HCENTER);
						TextRenderer.drawAligned(g, "一定时间内封", menuX + menuWidth / 2, textY, Graphics.HCENTER);
						TextRenderer.drawAligned(g, "印怪物活动", menuX + menuWidth / 2, textY + lineHeight, Graphics.HCENTER);
						// The first four skills open at chapter 5, and the last at chapter 7,
						// unless difficulty is non-zero or dispMode is 10. All skills show the
						// same actionCost.
						if (difficulty != 0 || chapter >= 5 || dispMode == 10)
						{

							g.drawString("费用：" + actionCost, 88, textY + 8 + lineHeight * 2, Graphics.HCENTER | Graphics.TOP);
						}
						else
						{
							setDrawColor(g, 0xFF0000);
							TextRenderer.drawAligned(g, "第5章后可使用", menuX + menuWidth / 2, textY + 8 + lineHeight * 2, Graphics.HCENTER);
						}
						return;
					case 1:
						setDrawColor(g, 0xFFFFFF);
						TextRenderer.drawAligned(g, "愤怒", menuX + menuWidth / 2, textY - lineHeight, Graphics.HCENTER);
						TextRenderer.drawAligned(g, "一定时间内", menuX + menuWidth / 2, textY, Graphics.HCENTER);
						TextRenderer.drawAligned(g, "攻击力加倍", menuX + menuWidth / 2, textY + lineHeight, Graphics.HCENTER);
						if (difficulty != 0 || chapter >= 5 || dispMode == 10)
						{

							g.drawString("费用：" + actionCost, 88, textY + lineHeight * 2 + 12, Graphics.HCENTER | Graphics.TOP);
						}
						else
						{
							setDrawColor(g, 0xFF0000);
							TextRenderer.drawAligned(g, "第5章后可使用", menuX + menuWidth / 2, textY + 8 + lineHeight * 2, Graphics.HCENTER);
						}
						return;
					case 2:

						setDrawColor(g, 0xFFFFFF);
						TextRenderer.drawAligned(g, "盾牌", menuX + menuWidth / 2, textY - lineHeight, Graphics.HCENTER);
						TextRenderer.drawAligned(g, "一定时间内", menuX + menuWidth / 2, textY, Graphics.HCENTER);
						TextRenderer.drawAligned(g, "塔不会被攻击", menuX + menuWidth / 2, textY + lineHeight, Graphics.HCENTER);
						if (difficulty != 0 || chapter >= 5 || dispMode == 10)
						{

							g.drawString("费用：" + actionCost, 88, textY + lineHeight * 2 + 12, Graphics.HCENTER | Graphics.TOP);
						}
						else
						{
							setDrawColor(g, 0xFF0000);
							TextRenderer.drawAligned(g, "第5章后可使用", menuX + menuWidth / 2, textY + 8 + lineHeight * 2, Graphics.HCENTER);
						}
						return;
					case 3:

						setDrawColor(g, 0xFFFFFF);
						TextRenderer.drawAligned(g, "强势欲望", menuX + menuWidth / 2, textY - lineHeight, Graphics.HCENTER);
						TextRenderer.drawAligned(g, "一定时间内", menuX + menuWidth / 2, textY, Graphics.HCENTER);
						TextRenderer.drawAligned(g, "消灭怪物获得", menuX + menuWidth / 2, textY + lineHeight, Graphics.HCENTER);
						TextRenderer.drawAligned(g, "3倍金币", menuX + menuWidth / 2, textY + lineHeight * 2, Graphics.HCENTER);
						if (difficulty != 0 || chapter >= 5 || dispMode == 10)
						{

							g.drawString("费用：" + actionCost, 88, textY + lineHeight * 2 + 18, Graphics.HCENTER | Graphics.TOP);
						}
						else
						{
							setDrawColor(g, 0xFF0000);
							TextRenderer.drawAligned(g, "第5章后可使用", menuX + menuWidth / 2, textY + 18 + lineHeight * 2, Graphics.HCENTER);
						}
						return;
					case 4:
					{
						int textY3 = dialogY + 70;
						int lineHeight3 = 10 * 2;
						setDrawColor(g, 0xFFFFFF);
						TextRenderer.drawAligned(g, "召唤", menuX + menuWidth / 2, textY3, Graphics.HCENTER);
						TextRenderer.drawAligned(g, "流星火雨", menuX + menuWidth / 2, textY3 + lineHeight3, Graphics.HCENTER);
						if (difficulty != 0 || chapter >= 7 || dispMode == 10)
						{
							g.drawString("费用：" + actionCost, 88, textY3 + lineHeight3 * 2 + 12, Graphics.HCENTER | Graphics.TOP);
						}
						else
						{
							setDrawColor(g, 0xFF0000);
							TextRenderer.drawAligned(g, "第7章后可使用", menuX + menuWidth / 2, textY3 + 8 + lineHeight3 * 2, Graphics.HCENTER);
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
				// effectIndex 0..3 picks which pause item is drawn in yellow.
				if (effectIndex == 0)
				{
					setDrawColor(g, 0xFFDB00);
				}
				else
				{
					setDrawColor(g, 0xFFFFFF);
				}

				TextRenderer.drawAligned(g, "继续游戏", menuX + menuWidth / 2, textY4, Graphics.HCENTER);
				if (effectIndex == 1)
				{
					setDrawColor(g, 0xFFDB00);
				}
				else
				{
					setDrawColor(g, 0xFFFFFF);
				}

				// SOUND_LABELS comes from Constants, and soundMode offsets from entry 13. trim
				// drops surrounding spaces before the label is joined to the text.
				TextRenderer.drawAligned(g, "声音 " + SOUND_LABELS[13 + soundMode].trim(), menuX + menuWidth / 2, textY4 + lineHeight4, Graphics.HCENTER);

				if (effectIndex == 2)
				{
					setDrawColor(g, 0xFFDB00);
				}
				else
				{
					setDrawColor(g, 0xFFFFFF);
				}

				TextRenderer.drawAligned(g, "帮助", menuX + menuWidth / 2, textY4 + lineHeight4 * 2, Graphics.HCENTER);

				if (effectIndex == 3)
				{
					setDrawColor(g, 0xFFDB00);
				}
				else
				{
					setDrawColor(g, 0xFFFFFF);
				}

				TextRenderer.drawAligned(g, "主菜单", menuX + menuWidth / 2, textY4 + lineHeight4 * 3, Graphics.HCENTER);
				break;
			}
		}

	}

}
