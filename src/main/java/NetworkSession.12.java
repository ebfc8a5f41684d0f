import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game screen that draws to a back buffer and turns key presses into state changes. gameMode picks
 * the phase: 1 and 2 are the map (only 2 allows blessings), 3 is the stage result and 4 is the
 * defeat screen. dialogState 7 is the main menu and 8 is the tower menu. Board cells hold 12 for
 * an empty buildable spot and 51 + index for a built tower.
 */
public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants {
	boolean running = false;
	int frameDelay = 50;
	Image backBuffer;
	int userId = 0;
	int timeLimit = 300;
	protected int backTarget, confirmTarget, cursorX2, continueTarget,
			continueSubTarget, endMenuRow, cursorY;
	public int nextScreen, gameMode;
	public static final int KEY_SELECT = 1;
	private static int menuIndex, dialogState, menuIndex2, actionIndex;
	public static final int MODE_MULTI = 3;
	String menuText;
	private static int cursor, optionCursor;
	Command backCommand;
	private int animFrame, lastDirection, cursorDirty;
	private int[] costs;
	private boolean messageShown, holdFlag;
	private int confirmed, cursorX, activeIndex;
	private Image[] effectImages;
	private int[][] board;
	private int difficulty2, bonusFlag;
	private int lifeLost, waveCount, gold, bestValue, bonusScore;
	private int stageIndex, alternateLevelId, maxWave2, rewardBonus;
	private int actionCode, researchIndex;
	private boolean fireResearched, iceResearched, earthResearched;
	private int towerCount, currentIndex, mode, pageIndex;
	private int[][] spriteData;
	private int[][] stageTable;
	int blessTimer, damageScale, blessType;
	private boolean blessedA, blessedB, angerActive, blessedD, isShooting;
	private int cursorCol2, cursorCol, baseHp, buildChoice, lastBuild;
	private boolean awaitingAction;
	private int killCount, actionTimer2, bannerTimer, endTimer;
	Unit[] units;
	private int lives, chapter, stageCount;
	private int customMapCount, cityCount, cityType;
	private int[] scores;

	/**
	 * Handles one key press. Key codes 35, 42 and 48 to 56 are the MIDP codes for '#', '*' and '0'
	 * to '8'. The negative codes are handled here as direction, fire and soft keys. Every path
	 * returns after at most one state change, so a single press never runs two menu actions.
	 */
	public void handleKey2(int key) {
		this.cursorX = 0;
		switch (key) {
		// The '0' key and -8 are taken before any mode switch. They close an open message first,
		// then any open menu or build choice, and then return. Later cases for these keys
		// therefore only ever see the other key codes.
		case -8:
		case 48:
			if (!this.messageShown) {
				if (dialogState == 7) {
					dialogState = 0;
					if (this.gameMode == 1) {
						setStates(continueTarget, continueSubTarget);
					} else {
						setStates(continueTarget, cursorY);
					}

					menuIndex2 = 0;
				} else if (dialogState == 8) {
					dialogState = 0;

					if (this.gameMode == 1)
						setStates(continueTarget, continueSubTarget);
					else
						setStates(continueTarget, cursorY);

					menuIndex2 = 0;

					this.activeIndex = 0;
				} else if (this.buildChoice > 0) {
					this.buildChoice = 0;

					if (this.gameMode == 1)
						setStates(continueTarget, continueSubTarget);
					else
						setStates(continueTarget, cursorY);
				}
			} else {
				this.messageShown = false;
			}
			this.holdFlag = false;
			return;
		}

		switch (this.gameMode) {
		case 1:
		case 2:
			// While the end countdown runs, all map input is ignored. Soft key -6 on map mode 1
			// starts that countdown.
			if (this.endTimer > 0) {
				return;
			}

			// tutorial banners are stepped through with the soft and fire keys
			if (this.bannerTimer > 0) {
				switch (key) {
				case -6:
				case -5:
					switch (this.bannerTimer) {
					case 1:
						this.bannerTimer = 2;
						break;
					case 2:
						this.bannerTimer = 12;
						break;
					case 3:
						this.bannerTimer = 0;

						dialogState = 7;
						setStates(cursorX2, confirmTarget);
						break;
					case 4:
						this.bannerTimer = 0;

						dialogState = 7;
						setStates(cursorX2, confirmTarget);
						break;
					case 5:
						this.bannerTimer = 0;

						dialogState = 7;
						setStates(cursorX2, confirmTarget);
						break;
					case 6:
						this.bannerTimer = 7;
						break;
					case 7:
						this.bannerTimer = 0;

						dialogState = 7;
						setStates(cursorX2, confirmTarget);
						break;
					case 8:
						this.bannerTimer = 15;
						break;
					case 9:
						this.bannerTimer = 18;
						break;
					case 10:
						this.bannerTimer = 0;

						dialogState = 7;
						setStates(cursorX2, confirmTarget);
						break;
					case 11:
						this.bannerTimer = 0;

						dialogState = 7;
						setStates(cursorX2, confirmTarget);
						break;
					case 12:
						this.bannerTimer += 1;
						break;
					case 13:
						this.bannerTimer += 1;
						break;
					case 14:
						this.bannerTimer = 0;

						dialogState = 7;
						setStates(cursorX2, confirmTarget);
						break;
					case 15:
						this.bannerTimer += 1;
						break;
					case 16:
						this.bannerTimer += 1;
						break;
					case 17:
						this.bannerTimer = 0;

						dialogState = 7;
						setStates(cursorX2, confirmTarget);
						break;
					case 18:
						this.bannerTimer += 1;
						break;
					case 19:
						this.bannerTimer = 0;

						dialogState = 7;
						setStates(cursorX2, confirmTarget);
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

			if (this.awaitingAction) {
				switch (key) {
				case -8:
				case -6:
				case -5:
					this.awaitingAction = false;

					this.killCount = 0;
					this.actionTimer2 = 0;

					// Stages are 1-based. Mode 10 keeps its own stage counter, so every stage
					// lookup must choose the counter the same way.
					int stage = this.mode == 10 ? this.alternateLevelId : this.stageIndex;
					if (stage == this.maxWave2) {
						this.buildChoice = 0;
						this.messageShown = false;
						this.holdFlag = false;
						menuIndex2 = 0;
						dialogState = 0;
						switch (this.difficulty2) {
						case 0:
							if (this.mode != 10) {
								// scores[chapter - 1] holds the best result for chapters 1 to 10.
								// It is only raised, never lowered.
								if (this.scores[(this.chapter - 1)] < this.bestValue) {
									this.scores[(this.chapter - 1)] = this.bestValue;
								}
								this.chapter += 1;
								this.stageCount += 1;
								this.cityCount = 0;
							}
							// The save happens after the chapter advances, so a reload starts at
							// the unlocked chapter.
							saveGame();

							this.animFrame = 0;
							setMode(16, 3);

							setStates(cursorX2, cursorY);
							return;
						case 1:
							// The slot is pageIndex * 10 + mode. For example, page 1, mode 3
							// writes scores[13]. Pages 2 and above keep no record.
							if ((this.pageIndex < 2) && (this.scores[(this.pageIndex * 10 + this.mode)] < this.bestValue)) {
								this.scores[(this.pageIndex * 10 + this.mode)] = this.bestValue;
							}
							this.cityType = 0;
							saveGame();

							this.animFrame = 0;
							setMode(16, 3);

							setStates(cursorX2, cursorY);
							return;
						}
						return;
					}
					if (this.mode != 10) {
						this.stageIndex += 1;
						// currentIndex is read from the row of the stage just entered, so
						// stageIndex must be incremented first.
						this.currentIndex = (this.stageTable[(this.stageIndex - 1)][0] - 2);
					} else {
						this.alternateLevelId += 1;
						this.currentIndex = (this.stageTable[(this.alternateLevelId - 1)][0] - 2);
					}
					updateUnitInfo();
					if (this.mode != 10) {
						if ((this.difficulty2 == 0) && (this.chapter == 1) && (this.stageIndex == 6)) {
							this.bannerTimer = 3;
						}
						if ((this.difficulty2 == 0) && (this.chapter == 1) && (this.stageIndex == 8)) {
							this.bannerTimer = 4;
						}
						if ((this.difficulty2 == 0) && (this.chapter == 2) && (this.stageIndex == 10)) {
							this.bannerTimer = 6;
						}
						// On chapter 3 this banner shows only before any research has been bought,
						// and only when the first research is affordable.
						if ((this.difficulty2 == 0) && (this.chapter == 3) && (this.researchIndex < 1) && (this.gold >= this.costs[this.researchIndex])) {
							this.bannerTimer = 11;
						}
					}
					// A queued banner takes over input. The menu opens when the banner chain ends,
					// not here.
					if (this.bannerTimer > 0) {
						setStates(cursorX2, cursorY);
						return;
					}
					menuIndex2 = 0;
					dialogState = 7;
					setStates(cursorX2, confirmTarget);
					break;
				}

				return;
			}
			// Main menu. menuIndex2 picks the column (0 to 4) and actionIndex picks the entry
			// inside it. holdFlag means the yes/no prompt from entry 3 of column 4 is open.
			if (dialogState == 7) {
				if (this.holdFlag) {
					switch (key) {
					case -8:
					case -7:
					case 48:
						this.holdFlag = false;
						break;
					case -6:
					case -5:
						this.holdFlag = false;
						if (this.confirmed == 1) {
							this.nextScreen = 5;
							setMode(2, 0);
							dialogState = 0;
							menuIndex2 = 0;
						}
						this.confirmed = 0;
						break;
					case -4:
					case 54:
						// Left and right both flip confirmed between 0 and 1, so the two buttons
						// wrap in either direction.
						this.confirmed = ((this.confirmed + 1) & 0x1);
						break;
					case -3:
					case 52:
						this.confirmed = ((this.confirmed + 1) & 0x1);
						break;
					}

					return;
				}

				switch (key) {
				case -8:
				case -7:
				case 48:
					menuIndex2 = 0;
					actionIndex = 0;
					dialogState = 0;
					if (this.gameMode == 1)
						setStates(continueTarget, continueSubTarget);
					else {
						setStates(continueTarget, cursorY);
					}

					break;
				case -6:
				case -5:
					switch (menuIndex2) {
					case 0:
						menuIndex2 = 0;
						actionIndex = 0;
						dialogState = 0;
						if (this.gameMode == 1) {
							setStates(continueTarget, continueSubTarget);
						} else {
							setStates(continueTarget, cursorY);
						}

						break;
					case 1:
						switch (actionIndex) {
						// researchIndex counts every purchase in this column, so buying any item
						// raises the price of the rest. Up to index 9 the price is
						// costs[researchIndex]. After that it doubles each step, e.g. index 11
						// costs costs[9] * 4.
						case 0:
							if ((this.difficulty2 == 0) && (this.chapter < 3) && (this.mode != 10)) {
								setDialogText("现在研究无法进行", 16711680);
							} else {
								if (this.fireResearched) {
									setDialogText("研究已完成", 16711680);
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
											setDialogText("资金不足。", 16711680);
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
										setDialogText("资金不足。", 16711680);
									}
								}
							}
							break;
						case 1:
							if ((this.difficulty2 == 0) && (this.chapter < 3) && (this.mode != 10)) {
								setDialogText("现在研究无法进行", 16711680);
							} else {
								if (this.iceResearched) {
									setDialogText("研究已完成", 16711680);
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
											setDialogText("资金不足。", 16711680);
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
										setDialogText("资金不足。", 16711680);
									}
								}
							}
							break;
						case 2:
							if ((this.difficulty2 == 0) && (this.chapter < 3) && (this.mode != 10)) {
								setDialogText("现在研究无法进行", 16711680);
							} else {
								if (this.earthResearched) {
									setDialogText("研究已完成", 16711680);
								} else {
									if (this.researchIndex >= 7) {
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
											setDialogText("资金不足。", 16711680);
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
										setDialogText("资金不足。", 16711680);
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
									setDialogText("资金不足。", 16711680);
								}
							} else {
								if (this.gold >= this.costs[9] * power(2, this.researchIndex - 9)) {
									spendGold(this.costs[9] * power(2, this.researchIndex - 9));
									this.rewardBonus += 5;

									this.researchIndex += 1;
									setDialogText("奖金额度提升", 255);
								} else {
									setDialogText("资金不足。", 16711680);
								}
							}
							break;
						}

						break;
					case 2:
						// The repair step is min(missing, lifeLost / 10) and it costs a tenth of
						// that. For example, lifeLost 500 and waveCount 300 give a step of 50 for
						// 5 gold, so a full repair takes several presses.
						if (this.waveCount == this.lifeLost)
							setDialogText("城镇不需要维护", 16711680);
						else if (this.gold >= Math.min(this.lifeLost - this.waveCount, this.lifeLost / 10) / 10) {
							spendGold(Math.min(this.lifeLost - this.waveCount, this.lifeLost / 10) / 10);
							// actionCode drops by the same amount as the gold paid, so it changes
							// in step with gold.
							this.actionCode -= Math.min(this.lifeLost - this.waveCount, this.lifeLost / 10) / 10;

							this.waveCount += Math.min(this.lifeLost - this.waveCount, this.lifeLost / 10);
							setDialogText("城镇维护完成", 255);
						} else {
							setDialogText("资金不足", 16711680);
						}

						break;
					case 3:
						switch (actionIndex) {
						case 0:
							// Blessings cost timeLimit, which rises by 100 per use across all five
							// and is capped at 999999. In difficulty2 0 they unlock at chapter 5,
							// and the last one at chapter 7.
							if ((this.difficulty2 == 0) && (this.chapter < 5)) {
								setDialogText("现在不能使用.", 16711680);
							} else if (this.gameMode == 2) {
								if (isBusy()) {
									setDialogText("现在不能使用", 16711680);
								} else if (this.gold >= this.timeLimit) {
									spendGold(this.timeLimit);
									this.timeLimit += 100;
									if (this.timeLimit > 999999) {
										this.timeLimit = 999999;
									}
									this.blessTimer = 0;
									this.blessedA = true;

									dialogState = 0;
									// gameMode is always 2 inside this branch, so the else call is
									// the one that runs.
									if (this.gameMode == 1) {
										setStates(continueTarget, continueSubTarget);
									} else
										setStates(continueTarget, cursorY);

									menuIndex2 = 0;
									return;
								} else {
									setDialogText("资金不足", 16711680);
								}
							} else {
								setDialogText("没有怪物在进攻。", 16711680);
							}
							break;
						case 1:
							if ((this.difficulty2 == 0) && (this.chapter < 5)) {
								setDialogText("现在不能使用", 16711680);
							} else if (this.gameMode == 2) {
								if (isBusy()) {
									setDialogText("现在不能使用", 16711680);
								} else {
									if (this.gold >= this.timeLimit) {
										spendGold(this.timeLimit);
										this.timeLimit += 100;
										if (this.timeLimit > 999999) {
											this.timeLimit = 999999;
										}
										this.angerActive = true;
										this.damageScale = 2;
										this.blessTimer = 0;

										dialogState = 0;
										if (this.gameMode == 1) {
											setStates(continueTarget, continueSubTarget);
										} else
											setStates(continueTarget, cursorY);

										menuIndex2 = 0;
										return;
									}
									setDialogText("资金不足。", 16711680);
								}
							} else
								setDialogText("没有怪物在进攻。", 16711680);
							break;
						case 2:
							if ((this.difficulty2 == 0) && (this.chapter < 5)) {
								setDialogText("现在不能使用", 16711680);
							} else if (this.gameMode == 2) {
								if (isBusy()) {
									setDialogText("现在不能使用", 16711680);
								} else if (this.gold >= this.timeLimit) {
									spendGold(this.timeLimit);
									this.timeLimit += 100;
									if (this.timeLimit > 999999) {
										this.timeLimit = 999999;
									}
									this.blessedB = true;
									this.blessTimer = 0;

									dialogState = 0;
									if (this.gameMode == 1) {
										setStates(continueTarget, continueSubTarget);
									} else
										setStates(continueTarget, cursorY);

									menuIndex2 = 0;
									return;
								} else {
									setDialogText("资金不足", 16711680);
								}
							} else {
								setDialogText("没有怪物在进攻。", 16711680);
							}
							break;
						case 3:
							if ((this.difficulty2 == 0) && (this.chapter < 5)) {
								setDialogText("现在不能使用", 16711680);
							} else if (this.gameMode == 2) {
								if (isBusy()) {
									setDialogText("现在不能使用", 16711680);
								} else if (this.gold >= this.timeLimit) {
									spendGold(this.timeLimit);
									this.timeLimit += 100;
									if (this.timeLimit > 999999) {
										this.timeLimit = 999999;
									}
									this.blessedD = true;
									this.blessTimer = 0;
									this.blessType = 3;

									dialogState = 0;
									if (this.gameMode == 1) {
										setStates(continueTarget, continueSubTarget);
									} else
										setStates(continueTarget, cursorY);

									menuIndex2 = 0;
									return;
								} else {
									setDialogText("资金不足", 16711680);
								}
							} else {
								setDialogText("没有怪物在进攻。", 16711680);
							}
							break;
						case 4:
							if ((this.difficulty2 == 0) && (this.chapter < 7)) {
								setDialogText("现在不能使用", 16711680);
							} else if (this.gameMode == 2) {
								if (isBusy()) {
									setDialogText("现在不能使用", 16711680);
								} else if (this.gold >= this.timeLimit) {
									spendGold(this.timeLimit);
									this.timeLimit += 100;
									if (this.timeLimit > 999999) {
										this.timeLimit = 999999;
									}
									initUnits();
									dialogState = 0;
									if (this.gameMode == 1) {
										setStates(continueTarget, continueSubTarget);
									} else
										setStates(continueTarget, cursorY);

									menuIndex2 = 0;
									return;
								} else {
									setDialogText("资金不足", 16711680);
								}
							} else {
								setDialogText("没有怪物在进攻。", 16711680);
							}

							break;
						}

						break;
					case 4: {
						int stage = this.mode == 10 ? this.alternateLevelId : this.stageIndex;
						switch (actionIndex) {
						case 0:
							if (this.gameMode == 1)
								setStates(continueTarget, continueSubTarget);
							else {
								setStates(continueTarget, cursorY);
							}

							dialogState = 0;
							actionIndex = 0;
							menuIndex2 = 0;
							break;
						case 1:
							// lives toggles between 0 and 1 here. At 1 the sound stops, and at 0
							// it starts again through handleKey(0, 1000). The setting is saved at
							// once.
							this.lives = (this.lives + 1) % 2;
							if (this.lives == 1) {
								stopSound();
							} else if (this.gameMode == 2) {
								if (this.stageTable[(stage - 1)][3] == 1) {
									if (this.lives == 0)
										handleKey(0, 1000);
								} else if (this.stageTable[(stage - 1)][7] == 1) {
									if (this.lives == 0)
										handleKey(0, 1000);
								} else if (this.stageTable[(stage - 1)][6] > 4) {
									if (this.lives == 0)
										handleKey(0, 1000);
								} else {
									if (this.lives == 0) {
										handleKey(0, 1000);
									}
								}
							} else if (this.lives == 0)
								handleKey(0, 1000);

							saveGame();
							break;
						case 2:
							dialogState = 0;
							menuIndex2 = 0;
							actionIndex = 0;
							optionCursor = 0;
							cursor = 0;
							this.nextScreen = 6;
							setMode(2, this.gameMode);
							break;
						case 3:
							// Opens the yes/no prompt. Confirming with confirmed == 1 leaves for
							// screen 5 without saving.
							this.holdFlag = true;
						}

						break;
					}
					}

					break;
				case -4:
				case 54:
					actionIndex = 0;
					// Right and left wrap menuIndex2 over 0 to 4. Adding 4 mod 5 steps back one
					// without going negative. actionIndex resets so an entry index never carries
					// over to another column.
					menuIndex2 = ((menuIndex2 + 1) % 5);
					if (menuIndex2 == 0) {
						if (this.gameMode == 1)
							setStates(cursorX2, confirmTarget);
						else
							setStates(cursorX2, confirmTarget);
					} else {
						setStates(backTarget, confirmTarget);
					}

					break;
				case -3:
				case 52:
					actionIndex = 0;
					menuIndex2 = ((menuIndex2 + 4) % 5);
					if (menuIndex2 == 0) {
						if (this.gameMode == 1)
							setStates(cursorX2, confirmTarget);
						else
							setStates(cursorX2, confirmTarget);
					} else {
						setStates(backTarget, confirmTarget);
					}

					break;
				case -2:
					// Columns 1 and 4 have four entries (mask 0x3). Column 3 has five. Other
					// columns ignore up and down.
					if ((menuIndex2 == 1) || (menuIndex2 == 4))
						actionIndex = ((actionIndex + 1) & 0x3);
					else if (menuIndex2 == 3)
						actionIndex = ((actionIndex + 1) % 5);
					break;
				case -1:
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
			// holdFlag means the sell prompt is open.
			if (dialogState == 8) {
				if (this.holdFlag) {
					switch (key) {
					case -8:
					case -7:
					case 48:
						this.holdFlag = false;
						break;
					case -6:
					case -5:
						this.holdFlag = false;
						if (this.confirmed == 1) {
							// selling refunds 75% of what the tower cost so far
							switch (this.units[this.activeIndex].active) {
							case 1:
								// The refund is 75% of the build price in column 1 plus the
								// upgrade prices in columns 15 to 17 for each level reached.
								// Integer division rounds down: 100 + 60 at level 2 gives 160 * 75
								// / 100 = 120.
								addGold(this.spriteData[this.units[this.activeIndex].row][1] * 75 / 100);
								break;
							case 2:
								addGold((this.spriteData[this.units[this.activeIndex].row][1] + this.spriteData[this.units[this.activeIndex].row][15]) * 75
										/ 100);
								break;
							case 3:
								addGold((this.spriteData[this.units[this.activeIndex].row][1] + this.spriteData[this.units[this.activeIndex].row][15]
										+ this.spriteData[this.units[this.activeIndex].row][16]) * 75 / 100);
								break;
							case 4:
								addGold((this.spriteData[this.units[this.activeIndex].row][1] + this.spriteData[this.units[this.activeIndex].row][15]
										+ this.spriteData[this.units[this.activeIndex].row][16] + this.spriteData[this.units[this.activeIndex].row][17])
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
								this.board[this.units[(j + 1)].col - 8 >> 4][this.units[(j + 1)].width - 8 >> 4] = (51 + j);
								this.units[j].row = this.units[(j + 1)].row;
								this.units[j].col = this.units[(j + 1)].col;
								this.units[j].width = this.units[(j + 1)].width;
								this.units[j].height = this.units[(j + 1)].height;
								this.units[j].speed = this.units[(j + 1)].speed;
								this.units[j].flags = this.units[(j + 1)].flags;
								this.units[j].delay = this.units[(j + 1)].delay;
								this.units[j].frame = this.units[(j + 1)].frame;
								this.units[j].loops = this.units[(j + 1)].loops;
								this.units[j].startFrame = this.units[(j + 1)].startFrame;
								this.units[j].endFrame = this.units[(j + 1)].endFrame;
								this.units[j].active = this.units[(j + 1)].active;
								this.units[j].score = this.units[(j + 1)].score;
								this.units[j].lives = this.units[(j + 1)].lives;
							}
							this.activeIndex = 0;
							// The cursor cell is the sold tower's own cell, since activeIndex came
							// from it. Setting it to 12 makes it buildable again.
							this.board[this.cursorCol2][this.cursorCol] = 12;
							this.towerCount -= 1;
							dialogState = 0;
							if (this.gameMode == 1)
								setStates(continueTarget, continueSubTarget);
							else {
								setStates(continueTarget, cursorY);
							}

						}

						this.confirmed = 0;
						break;
					case -4:
					case 54:
						this.confirmed = ((this.confirmed + 1) & 0x1);
						break;
					case -3:
					case 52:
						this.confirmed = ((this.confirmed + 1) & 0x1);
						break;
					}

					return;
				}

				switch (key) {
				case -8:
				case -7:
				case 48:
					dialogState = 0;
					if (this.gameMode == 1)
						setStates(continueTarget, continueSubTarget);
					else {
						setStates(continueTarget, cursorY);
					}

					break;
				case -6:
				case -5:
				case 53:
					// active is the tower level, from 1 up to the maximum in column 2 of its row.
					// The next level's price is in column active + 14, so level 1 to 2 reads
					// column 15, which matches the columns counted in the refund.
					if ((this.units[this.activeIndex].active < this.spriteData[this.units[this.activeIndex].row][2]) && (menuIndex2 == 0)) {
						if (this.gold >= this.spriteData[this.units[this.activeIndex].row][(this.units[this.activeIndex].active + 14)]) {
							spendGold(this.spriteData[this.units[this.activeIndex].row][(this.units[this.activeIndex].active + 14)]);
							// The level must rise before the stats are read, so the new level's
							// columns are used. At level 2, loops comes from column 20, speed from
							// 8, height from 4 and flags from 12.
							this.units[this.activeIndex].active += 1;
							this.units[this.activeIndex].loops = this.spriteData[this.units[this.activeIndex].row][(this.units[this.activeIndex].active + 18)];
							this.units[this.activeIndex].speed = this.spriteData[this.units[this.activeIndex].row][(this.units[this.activeIndex].active + 6)];
							this.units[this.activeIndex].height = this.spriteData[this.units[this.activeIndex].row][(this.units[this.activeIndex].active + 2)];
							this.units[this.activeIndex].flags = this.spriteData[this.units[this.activeIndex].row][(this.units[this.activeIndex].active + 10)];
							dialogState = 0;
							if (this.gameMode == 1)
								setStates(continueTarget, continueSubTarget);
							else {
								setStates(continueTarget, cursorY);
							}
						} else {
							setDialogText("金币不足", 16711680);
						}
					} else {
						// At maximum level, or with sell selected, fire opens the sell prompt
						// instead.
						this.holdFlag = true;
					}
					break;
				case -2:
				case -1:
				case 50:
				case 56:
					if (this.units[this.activeIndex].active < this.spriteData[this.units[this.activeIndex].row][2])
						menuIndex2 = ((menuIndex2 + 1) & 0x1);
					break;
				}

				return;
			}
			int found = 0;
			switch (key) {
			case -8:
				if (this.buildChoice == 0) {
					switch (this.gameMode) {
					case 1:
						setStates(cursorX2, confirmTarget);
						menuIndex2 = 0;
						break;
					case 2:
						setStates(cursorY, confirmTarget);
						menuIndex2 = 0;
						break;
					}
					dialogState = 7;
					return;
				}
				this.buildChoice = 0;
				if (this.gameMode == 1) {
					setStates(continueTarget, continueSubTarget);
					return;
				}
				setStates(continueTarget, cursorY);
				break;
			case -7:
				if (this.buildChoice == 0) {
					switch (this.gameMode) {
					case 1:
						setStates(cursorX2, confirmTarget);
						menuIndex2 = 0;
						break;
					case 2:
						setStates(cursorX2, confirmTarget);
						menuIndex2 = 0;
						break;
					}
					dialogState = 7;
					return;
				}
				this.buildChoice = 0;
				if (this.gameMode == 1) {
					setStates(continueTarget, continueSubTarget);
					return;
				}
				setStates(continueTarget, cursorY);
				return;
			case -6:
				if ((this.buildChoice == 0) && (key == -6) && (this.gameMode == 1) && (this.endTimer == 0)) {
					stopSound();
					this.endTimer = 1;
					setStates(continueTarget, cursorY);
					return;
				}

				break;
			case -5:
			case 53:
				// A tower can only go on a cell holding 12. Once built, the cell holds 51 + the
				// new tower's index, and the index is taken before towerCount rises.
				if ((this.buildChoice > 0) && (this.board[this.cursorCol2][this.cursorCol] == 12)) {
					if (this.gold >= this.spriteData[(this.buildChoice - 1)][1]) {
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
							spendGold(this.spriteData[(this.buildChoice - 1)][1]);
							this.board[this.cursorCol2][this.cursorCol] = (51 + this.towerCount);
							addShot(this.towerCount, this.buildChoice - 1, (this.cursorCol2 << 4) + 8, (this.cursorCol << 4) + 8, this.spriteData[(this.buildChoice - 1)][3],
									this.spriteData[(this.buildChoice - 1)][7], this.spriteData[(this.buildChoice - 1)][11], this.spriteData[(this.buildChoice - 1)][18],
									this.spriteData[(this.buildChoice - 1)][19], this.spriteData[(this.buildChoice - 1)][23], this.spriteData[(this.buildChoice - 1)][24],
									this.effectImages[(this.buildChoice - 1)].getWidth(), this.effectImages[(this.buildChoice - 1)].getHeight());
							this.towerCount += 1;
							this.lastBuild = this.buildChoice;
							this.buildChoice = 0;
							if (this.gameMode == 1) {
								setStates(continueTarget, continueSubTarget);
								return;
							}
							setStates(continueTarget, cursorY);
							return;
						}
						setDialogText("最多可以建150座塔。", 16711680);
						return;
					}
					setDialogText("没有足够的钱", 16711680);
					return;
				}
				if ((this.buildChoice > 0) && (this.board[this.cursorCol2][this.cursorCol] != 12)) {
					setDialogText("该位置不能建塔", 16711680);
					return;
				}
				// With no build choice, fire on a tower cell opens that tower's menu. On any other
				// cell it enters build mode with the last type built, or type 1 the first time.
				if ((this.buildChoice == 0) && (this.board[this.cursorCol2][this.cursorCol] >= 51)) {
					menuIndex2 = 0;
					this.activeIndex = (this.board[this.cursorCol2][this.cursorCol] - 51);
					dialogState = 8;
					setStates(cursorY, confirmTarget);
					return;
				}
				if (this.lastBuild == 0)
					this.buildChoice = 1;
				else {
					this.buildChoice = this.lastBuild;
				}
				this.cursorX = 10;
				setStates(cursorY, confirmTarget);
				return;
			case -4:
				if (this.lastDirection != 2) {
					this.cursorDirty = 1;
					this.lastDirection = 2;
				}
				// The cursor wraps on a 20 x 20 board. Adding 20 - 1 steps back without going
				// negative. cursorDirty is set only when the direction changes.
				this.cursorCol2 = ((this.cursorCol2 + 1) % 20);
				clampCamera();
				return;
			case -3:
				if (this.lastDirection != 1) {
					this.cursorDirty = 1;
					this.lastDirection = 1;
				}
				this.cursorCol2 = ((this.cursorCol2 + 20 - 1) % 20);
				clampCamera();
				return;
			case -2:
				if (this.lastDirection != 4) {
					this.cursorDirty = 1;
					this.lastDirection = 4;
				}
				this.cursorCol = ((this.cursorCol + 1) % 20);
				clampCamera();
				return;
			case -1:
				if (this.lastDirection != 3) {
					this.cursorDirty = 1;
					this.lastDirection = 3;
				}
				this.cursorCol = ((this.cursorCol + 20 - 1) % 20);
				clampCamera();
				return;
			case 35:
				// cheat: unlock the next chapter
				if (this.running) {
					if (this.chapter < 10) {
						this.chapter += 1;
					}
					if (this.stageCount < 10) {
						this.stageCount += 1;
					}
					if (this.customMapCount < 10) {
						this.customMapCount += 1;
					}
					saveGame();

					this.nextScreen = 5;
					setMode(2, 0);
					dialogState = 0;
					menuIndex2 = 0;
					return;
				}
				break;
			case 42:
				// cheat: extra gold
				if (this.running) {
					this.gold += 1000;
					return;
				}
				break;
			case 49:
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
						if ((this.difficulty2 == 0) && (this.chapter < 6)) {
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
			case 51:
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
						if ((this.difficulty2 == 0) && (this.chapter < 6)) {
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
			case -8:
			case -6:
			case -5:
				// Input is ignored until the result animation passes frame 10.
				if (this.animFrame <= 10)
					break;
				switch (this.difficulty2) {
				case 0:
					// Chapter 11 means the last chapter has been cleared. Mode 10 then banks a
					// 100000 bonus into scores[10] and saves.
					if (this.chapter == 11) {
						this.isShooting = false;
						if (this.mode != 10) {
							this.nextScreen = 17;
							setMode(2, 0);
							setStates(cursorY, this.endMenuRow);
						} else {
							this.bonusScore += 100000;
							if (this.scores[10] < this.bonusScore) {
								this.scores[10] = this.bonusScore;
							}
							dialogState = 0;
							menuIndex2 = 0;
							this.nextScreen = 5;
							menuIndex = 0;
							saveGame();
							setMode(2, 0);
						}
					} else {
						this.isShooting = false;
						this.nextScreen = 15;
						setMode(2, 0);
						setStates(cursorX2, cursorY);
					}
					break;
				case 1:
					this.isShooting = false;
					this.nextScreen = 12;
					setMode(2, 0);
					setStates(backTarget, cursorY);
				}

				break;
			}

			break;
		case 4:
			switch (key) {
			case -7:
			case 51:
				dialogState = 0;
				menuIndex2 = 0;
				this.nextScreen = 5;
				if (this.mode != 10) {
					// The best result is recorded before the save, so leaving after a defeat keeps
					// it.
					if (this.scores[(this.chapter - 1)] < this.bestValue) {
						this.scores[(this.chapter - 1)] = this.bestValue;
					}
				} else if (this.scores[10] < this.bonusScore) {
					this.scores[10] = this.bonusScore;
				}

				saveGame();
				setMode(2, 0);
				break;
			case -6:
			case 49:
				switch (this.difficulty2) {
				case 0:
					// Retrying sets bonusFlag only if the run had progress, with cityCount
					// counting in difficulty2 0 and cityType in difficulty2 1.
					if (this.cityCount > 0)
						this.bonusFlag = 1;
					break;
				case 1:
					if (this.cityType > 0) {
						this.bonusFlag = 1;
					}
					break;
				}

				this.nextScreen = 16;
				setMode(2, 0);
			}

			break;
		}
	}
}
