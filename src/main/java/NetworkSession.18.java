import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants {
    boolean running = false;
    int menuIndex = 80;
    int stepMs = 50;
    Image screenBuffer;
    int enemyCount = -1;
    Player audioPlayer;
    int drawCount = 0;
    boolean quitConfirmed = true;
    public int gameState;
    static int menuIndex2;
    /**
     * Highlighted row in the tower panel: 0 is upgrade, 1 is sell.
     */
    private static int menuCursor;
    public static final int FLAG_OFF = 1;
    String message;
    int messageLine;
    private int mapWidth;
    private int mapHeight;
    private int unlockedStage;
    private int frameCount;
    private int selectedTower;
    private Image[] enemyImages;
    private Image deathImage;
    private Image[] towerIcons;
    private Image markerImage;
    private Image blastImage;
    private Image bulletImage;
    private Image shellImage;
    private Image orbImage;

    // Source regions {x, y, width, height} of the arrow frames in arrowImage
    private static final int[][] regionTable = {
            {0, 0, 5, 20},
            {5, 0, 6, 20},
            {11, 1, 9, 19},
            {20, 3, 13, 17},
            {33, 3, 15, 17},
            {48, 4, 15, 16},
            {63, 6, 18, 13},
            {81, 7, 19, 11},
            {100, 10, 22, 9}};

    /**
     * Same values as regionTable. Used only for type 2 projectiles.
     */
    private static final int[][] regionTableA = {
            {0, 0, 5, 20},
            {5, 0, 6, 20},
            {11, 1, 9, 19},
            {20, 3, 13, 17},
            {33, 3, 15, 17},
            {48, 4, 15, 16},
            {63, 6, 18, 13},
            {81, 7, 19, 11},
            {100, 10, 22, 9}};
    private Image arrowImage;
    private int score;
    private int bonusScore;
    private int stage;
    private int bonusStage;
    private int waveIndex;
    private int enemyTotal;
    private int enemiesLeft;
    private int projectileCount;
    private int gameMode;
    private int[][] towerTable;
    private int[][] stageTable;
    private int[][] waveTable;
    private int markerCount;
    int damageScale;
    int rewardScale;
    private boolean replaying;
    private int[] markerStates;
    private int[] markerX;
    private int[] markerY;
    private int mapX;
    private int mapY;
    private int shakeX;
    private int shakeY;
    private int killCount;
    Tower[] towers;
    Enemy[] enemies;
    Projectile[] projectiles;
    int savedEnemyTotal;
    int savedFrame;
    int[] savedX;
    int[] savedY;
    int[] savedDirection;
    private int recordOffset;
    private int stageRecord;
    private int optionSound;
    private int optionVibrate;
    private int optionSpeed;
    private int optionLanguage;
    private int optionHelp;
    private int[] stageScores;
    public static String vendorName = "ExampleSoft";
    private static int unsavedChanges;

    public void drawEnemies(Graphics graphics) {
        // Sprites are queued in SpriteList under their index as a string and drawn together after
        // the loop. Only enemies that actually queue a sprite advance the index.
        int spriteIndex = 0;
        // Record positions while playing, restore them while replaying
        if (!replaying) {
            savedFrame = frameCount;
        } else {
            frameCount = savedFrame;
        }
        drawMap(graphics, mapX, mapY, mapWidth, mapHeight);
        savedEnemyTotal = enemyTotal;
        for (int i = 0; i < enemyTotal; i++) {
            if (!replaying) {
                savedX[i] = enemies[i].x;
                savedY[i] = enemies[i].y;
                savedDirection[i] = enemies[i].direction;
            } else {
                enemies[i].x = savedX[i];
                enemies[i].y = savedY[i];
                enemies[i].direction = savedDirection[i];
            }
            // Culled unless the enemy's circle, at its offset position, overlaps the 320 by 320
            // area and its state is between 1 and 119.
            if (enemies[i].x + enemies[i].offsetX + enemies[i].radius > 0 && enemies[i].x + enemies[i].offsetX - enemies[i].radius < 320
                    && enemies[i].y + enemies[i].offsetY + enemies[i].radius > 0 && enemies[i].y + enemies[i].offsetY - enemies[i].radius < 320
                    && enemies[i].state > 0 && enemies[i].state < 120) {
                // States 2, 3, 100 and 101 take the "1" layer branch below. Among the other
                // states, 102 to 110 play the death frames, 111 and 112 to 119 draw nothing, and
                // the rest draw the walking sprite.
                if (enemies[i].state != 2 && enemies[i].state != 3 && enemies[i].state != 3 && enemies[i].state != 100 && enemies[i].state != 101) {
                    if (enemies[i].state <= 111) {
                        if (enemies[i].state > 100) {
                            // Death animation, three frames
                            if (enemies[i].state < 104) {
                                drawClip(graphics, deathImage, 0, 0, deathImage.getWidth() / 3, deathImage.getHeight(),
                                        shakeX + mapX + toScreen(enemies[i].x + enemies[i].offsetX) - deathImage.getWidth() / 6,
                                        shakeY + mapY + toScreen(enemies[i].y + enemies[i].offsetY) - deathImage.getHeight() / 2);
                            } else if (enemies[i].state < 107) {
                                drawClip(graphics, deathImage, deathImage.getWidth() / 3, 0, deathImage.getWidth() / 3, deathImage.getHeight(),
                                        shakeX + mapX + toScreen(enemies[i].x + enemies[i].offsetX) - deathImage.getWidth() / 6,
                                        shakeY + mapY + toScreen(enemies[i].y + enemies[i].offsetY) - deathImage.getHeight() / 2);
                            } else if (enemies[i].state < 111) {
                                drawClip(graphics, deathImage, (deathImage.getWidth() << 1) / 3, 0, deathImage.getWidth() / 3, deathImage.getHeight(),
                                        shakeX + mapX + toScreen(enemies[i].x + enemies[i].offsetX) - deathImage.getWidth() / 6,
                                        shakeY + mapY + toScreen(enemies[i].y + enemies[i].offsetY) - deathImage.getHeight() / 2);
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
                            // halves the animation speed. Adding offsetX keeps enemies out of step
                            // with each other.
                            if ((frame = (frameCount + enemies[i].offsetX) / (waveTable[waveIndex][4] % 2 + 1) % 4) >= 3) {
                                frame = 1;
                            }
                            if (facing >= 0) {
                                if (replaying) {
                                    if (facing != 0 && facing != 1) {
                                        // The sheet is two rows by six columns. Facings 0 and 1
                                        // use the top row and 2 and 3 the bottom row, each with
                                        // three frames. With a 120 px wide sheet, facing 3 and
                                        // frame 2 start at x = 60 * 1 + 40 = 100. The frame's
                                        // bottom sits 5 px below the enemy point.
                                        SpriteList.add(new StringBuffer().append("").append(spriteIndex).toString(), "2",
                                                enemyImages[0].getWidth() * (facing - 2) / 2 + frame * enemyImages[0].getWidth() / 6,
                                                enemyImages[0].getHeight() / 2, enemyImages[0].getWidth() / 6, enemyImages[0].getHeight() / 2,
                                                shakeX + mapX + toScreen(enemies[i].x + enemies[i].offsetX) - enemyImages[0].getWidth() / 12,
                                                shakeY + mapY + toScreen(enemies[i].y + enemies[i].offsetY) - enemyImages[0].getHeight() / 2 + 5);
                                    } else {
                                        SpriteList.add(new StringBuffer().append("").append(spriteIndex).toString(), "2",
                                                enemyImages[0].getWidth() * facing / 2 + frame * enemyImages[0].getWidth() / 6, 0,
                                                enemyImages[0].getWidth() / 6, enemyImages[0].getHeight() / 2,
                                                shakeX + mapX + toScreen(enemies[i].x + enemies[i].offsetX) - enemyImages[0].getWidth() / 12,
                                                shakeY + mapY + toScreen(enemies[i].y + enemies[i].offsetY) - enemyImages[0].getHeight() / 2 + 5);
                                    }
                                } else if (facing != 0 && facing != 1) {
                                    SpriteList.add(new StringBuffer().append("").append(spriteIndex).toString(), "0",
                                            enemyImages[0].getWidth() * (facing - 2) / 2 + frame * enemyImages[0].getWidth() / 6,
                                            enemyImages[0].getHeight() / 2, enemyImages[0].getWidth() / 6, enemyImages[0].getHeight() / 2,
                                            shakeX + mapX + toScreen(enemies[i].x + enemies[i].offsetX) - enemyImages[0].getWidth() / 12,
                                            shakeY + mapY + toScreen(enemies[i].y + enemies[i].offsetY) - enemyImages[0].getHeight() / 2 + 5);
                                } else {
                                    SpriteList.add(new StringBuffer().append("").append(spriteIndex).toString(), "0",
                                            enemyImages[0].getWidth() * facing / 2 + frame * enemyImages[0].getWidth() / 6, 0,
                                            enemyImages[0].getWidth() / 6, enemyImages[0].getHeight() / 2,
                                            shakeX + mapX + toScreen(enemies[i].x + enemies[i].offsetX) - enemyImages[0].getWidth() / 12,
                                            shakeY + mapY + toScreen(enemies[i].y + enemies[i].offsetY) - enemyImages[0].getHeight() / 2 + 5);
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
                    if ((frame = (frameCount + enemies[i].offsetX) / (waveTable[waveIndex][4] % 2 + 1) % 4) >= 3) {
                        frame = 1;
                    }
                    if (facing >= 0) {
                        if (facing != 0 && facing != 1) {
                            SpriteList.add(new StringBuffer().append("").append(spriteIndex).toString(), "1",
                                    enemyImages[0].getWidth() * (facing - 2) / 2 + frame * enemyImages[0].getWidth() / 6, enemyImages[0].getHeight() / 2,
                                    enemyImages[0].getWidth() / 6, enemyImages[0].getHeight() / 2,
                                    shakeX + mapX + toScreen(enemies[i].x + enemies[i].offsetX) - enemyImages[0].getWidth() / 12,
                                    shakeY + mapY + toScreen(enemies[i].y + enemies[i].offsetY) - enemyImages[0].getHeight() / 2 + 5);
                        } else {
                            SpriteList.add(new StringBuffer().append("").append(spriteIndex).toString(), "1",
                                    enemyImages[0].getWidth() * facing / 2 + frame * enemyImages[0].getWidth() / 6, 0, enemyImages[0].getWidth() / 6,
                                    enemyImages[0].getHeight() / 2, shakeX + mapX + toScreen(enemies[i].x + enemies[i].offsetX) - enemyImages[0].getWidth() / 12,
                                    shakeY + mapY + toScreen(enemies[i].y + enemies[i].offsetY) - enemyImages[0].getHeight() / 2 + 5);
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
                if (enemies[i].kind != 6) {
                    enemies[i].hp -= enemies[i].hits * damageScale;
                } else {
                    enemies[i].hp -= enemies[i].hits * enemies[i].resistPercent / 100 * damageScale;
                }
                enemies[i].hits = 0;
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
        drawSprites(graphics, spriteTotal(spriteIndex));
    }

    private void killEnemy(int index) {
        int stageNo;
        // Mode 10 plays bonus stages and keeps a separate score.
        if (gameMode != 10) {
            stageNo = this.stage;
        } else {
            stageNo = bonusStage;
        }
        enemiesLeft--;
        enemies[index].state = 100;
        if (gameState == 16) {
            // Score and money change only while gameState is 16; outside it, the enemy still dies
            // and enemiesLeft still drops.
            killCount++;
            if (gameMode != 10) {
                // Stage numbers start at 1. Column 5 of the stage row is the score and column 4
                // the reward. For example, a reward of 10 with rewardScale 2 adds 20.
                score += stageTable[stageNo - 1][5];
            } else {
                bonusScore += stageTable[stageNo - 1][5];
            }
            addMoney(stageTable[stageNo - 1][4] * rewardScale);
        }
    }

    private void drawMarkers(Graphics graphics) {
        for (int i = 0; i < markerCount; i++) {
            if (markerStates[i] == 100) {
                // Markers in state 100 cycle through three 32 px frames, with the bottom-centre
                // placed on the marker point. For example, frameCount 7 selects source x 32.
                drawClip(graphics, markerImage, 0 + 32 * (frameCount % 3), 0, 32, markerImage.getHeight(), mapX + shakeX + toScreen(markerX[i]) - 16,
                        mapY + shakeY + toScreen(markerY[i]) - markerImage.getHeight());
            } else if (markerStates[i] > 100) {
                int state = markerStates[i];
            }
        }
    }

    public void drawProjectiles(Graphics graphics) {
        for (int i = 0; i < projectileCount; i++) {
            // Every case of the inner switch ends in continue, so phases 0 and 1 never fall
            // through into the impact branch below. A phase 0 projectile with a negative delay
            // only moves to phase 1 and is not drawn this frame.
            switch (projectiles[i].phase) {
                case 0:
                case 1:
                    if (projectiles[i].phase == 0 && projectiles[i].delay < 0) {
                        projectiles[i].phase++;
                        break;
                    }
                    if (projectiles[i].phase == 0) {
                        projectiles[i].phase++;
                    }
                    switch (projectiles[i].type) {
                        case 0:
                        case 2:
                            {
                                // 36 directions, mirrored from 9 frames per quarter
                                int frame = projectiles[i].angle / 10 % 36;
                                if (projectiles[i].type == 0) {
                                    if (frame < 9 && frame >= 0) {
                                        drawTransformed(graphics, 6, arrowImage, regionTable[frame % 9][0], regionTable[frame % 9][1], regionTable[frame % 9][2], regionTable[frame % 9][3],
                                                shakeX + mapX + toScreen(projectiles[i].x), shakeY + mapY + toScreen(projectiles[i].y) - regionTable[frame % 9][3]);
                                        continue;
                                    }
                                    if (frame < 18 && frame >= 9) {
                                        drawClip(graphics, arrowImage, regionTable[frame % 9][0], regionTable[frame % 9][1], regionTable[frame % 9][2], regionTable[frame % 9][3],
                                                shakeX + mapX + toScreen(projectiles[i].x), shakeY + mapY + toScreen(projectiles[i].y) - regionTable[frame % 9][3]);
                                        continue;
                                    }
                                    if (frame < 27 && frame >= 18) {
                                        drawTransformed(graphics, 5, arrowImage, regionTable[frame % 9][0], regionTable[frame % 9][1], regionTable[frame % 9][2], regionTable[frame % 9][3],
                                                shakeX + mapX + toScreen(projectiles[i].x), shakeY + mapY + toScreen(projectiles[i].y));
                                        continue;
                                    }
                                    drawTransformed(graphics, 3, arrowImage, regionTable[frame % 9][0], regionTable[frame % 9][1], regionTable[frame % 9][2], regionTable[frame % 9][3],
                                            shakeX + mapX + toScreen(projectiles[i].x) - regionTable[frame % 9][2], shakeY + mapY + toScreen(projectiles[i].y));
                                    continue;
                                }
                                // Type 2 differs from type 0 only in the first quarter, where it
                                // is also shifted left by the frame width.
                                if (frame < 9 && frame >= 0) {
                                    drawTransformed(graphics, 6, arrowImage, regionTableA[frame % 9][0], regionTableA[frame % 9][1], regionTableA[frame % 9][2], regionTableA[frame % 9][3],
                                            shakeX + mapX + toScreen(projectiles[i].x) - regionTableA[frame % 9][2],
                                            shakeY + mapY + toScreen(projectiles[i].y) - regionTableA[frame % 9][3]);
                                    continue;
                                }
                                if (frame < 18 && frame >= 9) {
                                    drawClip(graphics, arrowImage, regionTableA[frame % 9][0], regionTableA[frame % 9][1], regionTableA[frame % 9][2], regionTableA[frame % 9][3],
                                            shakeX + mapX + toScreen(projectiles[i].x), shakeY + mapY + toScreen(projectiles[i].y) - regionTableA[frame % 9][3]);
                                    continue;
                                }
                                if (frame < 27 && frame >= 18) {
                                    drawTransformed(graphics, 5, arrowImage, regionTableA[frame % 9][0], regionTableA[frame % 9][1], regionTableA[frame % 9][2], regionTableA[frame % 9][3],
                                            shakeX + mapX + toScreen(projectiles[i].x), shakeY + mapY + toScreen(projectiles[i].y));
                                    continue;
                                }
                                drawTransformed(graphics, 3, arrowImage, regionTableA[frame % 9][0], regionTableA[frame % 9][1], regionTableA[frame % 9][2], regionTableA[frame % 9][3],
                                        shakeX + mapX + toScreen(projectiles[i].x) - regionTableA[frame % 9][2], shakeY + mapY + toScreen(projectiles[i].y));
                                continue;
                            }
                        case 1:
                            drawImage(graphics, bulletImage, shakeX + mapX + toScreen(projectiles[i].x) - 1, shakeY + mapY + toScreen(projectiles[i].y) - 1, 4);
                            continue;
                        case 3:
                            drawImage(graphics, shellImage, shakeX + mapX + toScreen(projectiles[i].x) - 1, shakeY + mapY + toScreen(projectiles[i].y) - 1, 4);
                            continue;
                        case 4:
                            drawImage(graphics, orbImage, shakeX + mapX + toScreen(projectiles[i].x) - 1, shakeY + mapY + toScreen(projectiles[i].y) - 1, 4);
                            continue;
                        case 6:
                            // Six blast frames cycle with frameCount. The strip is centred
                            // horizontally and its bottom sits on the projectile point.
                            drawClip(graphics, blastImage, blastImage.getWidth() / 6 * (frameCount % 6), 0, blastImage.getWidth() / 6, blastImage.getHeight(),
                                    shakeX + mapX + toScreen(projectiles[i].x) - blastImage.getWidth() / 12,
                                    shakeY + mapY + toScreen(projectiles[i].y) - blastImage.getHeight());
                            continue;
                        default:
                            continue;
                    }
                default:
                    // Impact animation
                    if (projectiles[i].phase >= 2 && projectiles[i].phase <= 8) {
                        int frames = projectiles[i].type == 3 ? 7 : 6;
                        int frame = limit(projectiles[i].phase - 2, frames - 1);
                        switch (projectiles[i].type) {
                            case 6:
                                if (frame < 10) {
                                    drawClip(graphics, blastImage, blastImage.getWidth() * frame / frames, 0, blastImage.getWidth() / frames,
                                            blastImage.getHeight(), shakeX + mapX + toScreen(projectiles[i].x) - blastImage.getWidth() / 12,
                                            shakeY + mapY + toScreen(projectiles[i].y) - blastImage.getHeight() / 2);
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

    private void drawTowerInfo(Graphics graphics) {
        // Column 2 of the tower's row is its level cap; below it the panel offers upgrade and
        // sell.
        if (towers[selectedTower].level < towerTable[towers[selectedTower].type][2]) {
            // Tower can still be upgraded: show upgrade and sell options
            drawPanel(graphics, 38, 55, 100, 100, 4934475);
            graphics.setColor(0, 0, 0);
            fillRoundRect(graphics, 75, 63, 26, 26, 4, 4);
            drawClip(graphics, towerIcons[towers[selectedTower].type], 0, 0, towerIcons[towers[selectedTower].type].getWidth(), towerIcons[towers[selectedTower].type].getHeight(),
                    88 - towerIcons[towers[selectedTower].type].getWidth() / 2, 76 - towerIcons[towers[selectedTower].type].getHeight() / 2);
            drawLevel(graphics, towers[selectedTower].level, 97, 96);
            drawNumber(graphics, towers[selectedTower].experience, 96, 107);
            drawNumber(graphics, towerTable[towers[selectedTower].type][towers[selectedTower].level + 7], 129, 107);
            int attack = towerTable[towers[selectedTower].type][towers[selectedTower].level + 3];
            int column = towers[selectedTower].column;
            int nextValue = towerTable[towers[selectedTower].type][towers[selectedTower].level + 19];
            int row = towers[selectedTower].row;
            graphics.setColor(0, 0, 0);
            // Rows are 21 px apart, so cursor 0 highlights the upgrade text at y 107 and cursor 1
            // the sell text at y 128.
            graphics.drawRect(38, 105 + 21 * menuCursor, 100, 20);
            graphics.setColor(255, 219, 0);
            graphics.drawRect(39, 106 + 21 * menuCursor, 98, 18);
            graphics.setColor(145, 0, 0);
            graphics.fillRect(40, 107 + 21 * menuCursor, 97, 17);
            graphics.setColor(16777215);
            // The upgrade price is read from column level + 14, the same column the sell sum adds
            // once the tower reaches the next level. 0x10 | 1 is TOP | HCENTER, so the text
            // centres on x = 88, the middle of the 38 to 138 panel.
            graphics.drawString(new StringBuffer().append("\u5347\u7ea7 ").append(towerTable[towers[selectedTower].type][towers[selectedTower].level + 14])
                    .toString(), 88, 107, 0x10 | 1);
            drawNumber(graphics, towerTable[towers[selectedTower].type][towers[selectedTower].level + 14], 119, 159);
            // Sell price is 75% of everything paid for the tower so far
            switch (towers[selectedTower].level) {
                case 1:
                    graphics.drawString(new StringBuffer().append("\u51fa\u552e").append(towerTable[towers[selectedTower].type][1] * 75 / 100)
                            .toString(), 88, 128, 0x10 | 1);
                    return;
                case 2:
                    graphics.drawString(new StringBuffer().append("\u51fa\u552e ")
                            .append((towerTable[towers[selectedTower].type][1] + towerTable[towers[selectedTower].type][15]) * 75 / 100).toString(), 88, 128,
                            0x10 | 1);
                    return;
                case 3:
                    graphics.drawString(new StringBuffer().append("\u51fa\u552e ")
                            .append((towerTable[towers[selectedTower].type][1] + towerTable[towers[selectedTower].type][15] + towerTable[towers[selectedTower].type][16]) * 75 / 100)
                            .toString(), 88, 128, 0x10 | 1);
                    return;
                case 4:
                    graphics.drawString(new StringBuffer().append("\u51fa\u552e ")
                            .append((towerTable[towers[selectedTower].type][1] + towerTable[towers[selectedTower].type][15] + towerTable[towers[selectedTower].type][16]
                            + towerTable[towers[selectedTower].type][17]) * 75 / 100).toString(), 88, 128, 0x10 | 1);
                    break;
                default:
                    break;
            }
            return;
        }
        // Fully upgraded: only the sell option remains
        drawPanel(graphics, 38, 55, 100, 90, 4934475);
        graphics.setColor(0, 0, 0);
        fillRoundRect(graphics, 75, 71, 26, 26, 4, 4);
        drawClip(graphics, towerIcons[towers[selectedTower].type], 0, 0, towerIcons[towers[selectedTower].type].getWidth(), towerIcons[towers[selectedTower].type].getHeight(),
                88 - towerIcons[towers[selectedTower].type].getWidth() / 2, 81 - towerIcons[towers[selectedTower].type].getHeight() / 2);
        drawLevel(graphics, towers[selectedTower].level, 97, 106);
        drawNumber(graphics, towers[selectedTower].experience, 106, 122);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(38, 105, 100, 20);
        graphics.setColor(255, 219, 0);
        graphics.drawRect(39, 106, 98, 18);
        graphics.setColor(145, 0, 0);
        graphics.fillRect(40, 107, 97, 17);
        graphics.setColor(16777215);
        // Adds all three upgrade columns, the same total as the level-4 case above.
        graphics.drawString(new StringBuffer().append("\u51fa\u552e ")
                .append((towerTable[towers[selectedTower].type][1] + towerTable[towers[selectedTower].type][15] + towerTable[towers[selectedTower].type][16] + towerTable[towers[selectedTower].type][17]) * 75
                / 100).toString(), 88, 107, 0x10 | 1);
    }

    public void loadSettings() {
        recordOffset = 0;
        if (openRecord(0)) {
            skipRecord(5);
            recordOffset += 4;
            closeRecord();
            // Fields are read in the order saveSettings writes them: five options, 20 stage
            // scores, then unlockedStage.
            optionSound = readInt();
            optionVibrate = readInt();
            optionSpeed = readInt();
            optionLanguage = readInt();
            optionHelp = readInt();
            for (int i = 0; i < 20; i++) {
                stageScores[i] = readInt();
            }
            // stageRecord mirrors slot 11 of the score array.
            stageRecord = stageScores[11];
            unlockedStage = readInt();
            recordOffset += 4;
            recordOffset += 4;
            recordOffset += 6;
            vendorName = "Examplesoft";
            // A successful load is written straight back.
            saveSettings();
            return;
        }
        // No saved data yet: create the record store with defaults
        createRecord();
        closeRecord();
        saveSettings();
        // The current field values are written first, then the defaults through record 12.
        openRecord(12);
        writeDefaults();
        closeRecord();
    }

    public void saveScores() {
        recordOffset = 0;
        // 24 skips the 4-byte header plus the five option ints that saveSettings writes first (4 +
        // 5 * 4), if each int takes 4 bytes. This puts the scores in the same place in both
        // writers.
        recordOffset += 24;
        // Unlike saveSettings, slot 11 is written as it stands and is not refreshed from
        // stageRecord.
        for (int i = 0; i < 20; i++) {
            writeInt(stageScores[i]);
        }
        recordOffset += 12;
        openRecord(0);
        commitRecord();
        closeRecord();
    }

    public void saveSettings() {
        recordOffset = 0;
        recordOffset += 4;
        writeInt(optionSound);
        writeInt(optionVibrate);
        writeInt(optionSpeed);
        writeInt(optionLanguage);
        writeInt(optionHelp);
        // Slot 11 holds stageRecord. It must be copied in before the loop, or the stored value
        // lags one save behind.
        stageScores[11] = stageRecord;
        for (int i = 0; i < 20; i++) {
            writeInt(stageScores[i]);
        }
        writeInt(unlockedStage);
        openRecord(0);
        // The change counter is cleared before the commit.
        unsavedChanges = 0;
        commitRecord();
        closeRecord();
    }
}
