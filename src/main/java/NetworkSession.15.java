import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Runs one round on a 320 by 320 field. Towers in units spawn bullets, bullets damage enemies, and
 * renderGame paints the screen chosen by gameMode.
 */
public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants {

    boolean running = false;
    int frameDelay = 50;
    Image backBuffer;
    private int baseEnergy = 0;
    int timeLimit = 300;
    protected int backTarget;
    protected int continueTarget;
    protected int cursorY;
    public int currentState2;
    public int gameMode;
    private static int dialogState;
    public static final int MODE_MULTI = 3;
    public static final int GRID_SIZE = 12;
    Image copyrightImage;
    InputStream resourceStream;
    int frame;
    Command backCommand;
    private int animFrame;
    private boolean messageShown;
    private int alertIndex;
    private boolean holdFlag;
    private int[][] cellEffects;
    private int difficulty2;
    private int gold;
    private int bestValue;
    private int bonusScore;
    private int stageIndex;
    private int alternateLevelId;
    private int actionCode;
    private int towerCount;
    private int enemyCount2;
    private int bulletCount;
    private int mode;
    private int pageIndex;
    private int[][] stageTable;
    private int bulletCount2;
    int damageScale;
    private boolean attacking;
    private int[] bulletState;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletTarget;
    private int[][] projectilePos;
    private int projectileCount;
    private boolean isShooting;
    private int buildChoice;
    private boolean awaitingAction;
    private int bannerTimer;
    private int endTimer;
    Unit[] units;
    Enemy[] enemies;
    Frame[] bullets;
    private int lives;
    private int chapter;

    private void updateBullets() {
        // Mode 10 reads alternateLevelId; stageTable is indexed at level - 1.
        int level;
        if (mode != 10) {
            level = stageIndex;
        } else {
            level = alternateLevelId;
        }
        int hitHeight = 0;
        for (int n = 0; n < bulletCount; ++n) {
            // hitHeight is 2 for types 0, 2 and 4, 10 for 1 and 3, and 16 for 6. Other types keep
            // the value left by the previous bullet in this pass, or 0 for the first. It is added
            // to the enemy's minY in the overlap test.
            switch (bullets[n].x) {
                case 0:
                    hitHeight = 2;
                    break;
                case 1:
                    hitHeight = 10;
                    break;
                case 2:
                    hitHeight = 2;
                    break;
                case 3:
                    hitHeight = 10;
                    break;
                case 4:
                    hitHeight = 2;
                    break;
                case 6:
                    hitHeight = 16;
                    break;
            }
            // flipped is the bullet's life counter. 0 or 1 means in flight and able to hit. 2 to 6
            // means spent; it rises by one each tick and the bullet is removed once it passes 6. A
            // bullet set to 2 stays visible five more ticks, one set to 6 is gone on the next
            // tick.
            if (bullets[n].flipped <= 1) {
                for (int m = 0; m < enemyCount2; ++m) {
                    if (enemies[m].scaleX > 0 && enemies[m].scaleX < 100) {
                        // The flipped < 2 test is repeated here because a hit below sets flipped
                        // to 2 or 6 inside this loop. That stops the same bullet damaging later
                        // enemies in the same tick. Types 9 and up never change flipped, so they
                        // skip this stop.
                        if (bullets[n].flipped < 2 && circleIntersects(bullets[n].id2, bullets[n].vx, bullets[n].id2 + bullets[n].y, bullets[n].vx + bullets[n].w, enemies[m].maxY + enemies[m].height, enemies[m].width + enemies[m].depth, enemies[m].minY + hitHeight)) {
                            // Types 9 and up deal a fifth of ay, not multiplied by damageScale.
                            // offsetY 5 takes only priority percent of that: ay 50 with priority
                            // 40 gives 50 * 40 / 100 / 5 = 4.
                            if (bullets[n].x >= 9) {
                                if (enemies[m].offsetY != 5) {
                                    enemies[m].limit -= bullets[n].ay / 5;
                                } else {
                                    enemies[m].limit -= bullets[n].ay * enemies[m].priority / 100 / 5;
                                }
                            } else {
                                switch (bullets[n].x) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        if (enemies[m].offsetY != 1) {
                                            enemies[m].limit -= bullets[n].ay * damageScale;
                                        } else {
                                            // offsetY 1 resists types 0 to 2 by priority percent:
                                            // ay 20 with priority 25 and damageScale 1 removes 20
                                            // * 75 / 100 = 15. Integer division truncates before
                                            // scaling.
                                            enemies[m].limit -= bullets[n].ay * (100 - enemies[m].priority) / 100 * damageScale;
                                        }
                                        break;
                                    case 3:
                                        if (enemies[m].offsetY != 2) {
                                            if (enemies[m].offsetY == 3) {
                                                // offsetY 3 takes extra from type 3 and offsetY 2
                                                // resists it; type 4 below is the mirror. ay 20 with
                                                // priority 50 removes 20 + 10 = 30 before
                                                // damageScale.
                                                enemies[m].limit -= (bullets[n].ay + bullets[n].ay * enemies[m].priority / 100) * damageScale;
                                            } else {
                                                enemies[m].limit -= bullets[n].ay * damageScale;
                                            }
                                        } else {
                                            enemies[m].limit -= bullets[n].ay * (100 - enemies[m].priority) / 100 * damageScale;
                                        }
                                        break;
                                    case 4:
                                        if (enemies[m].offsetY != 3) {
                                            if (enemies[m].offsetY == 2) {
                                                enemies[m].limit -= (bullets[n].ay + bullets[n].ay * enemies[m].priority / 100) * damageScale;
                                            } else {
                                                enemies[m].limit -= bullets[n].ay * damageScale;
                                            }
                                        } else {
                                            enemies[m].limit -= bullets[n].ay * (100 - enemies[m].priority) / 100 * damageScale;
                                        }
                                        break;
                                    case 6:
                                        if (enemies[m].offsetY != 5) {
                                            // The && keeps stageTable from being indexed in state
                                            // 14. Otherwise level must be at least 1, since row
                                            // level - 1 is read.
                                            if (currentState2 != 14 && stageTable[level - 1][3] > 2) {
                                                enemies[m].rotation = -1;
                                                enemies[m].status = 10;
                                            }
                                            enemies[m].limit -= bullets[n].ay * damageScale;
                                        } else {
                                            enemies[m].limit -= (bullets[n].ay + bullets[n].ay * enemies[m].priority / 100) * damageScale;
                                        }
                                }
                                // Types 1, 3, 4 and 6 linger five ticks after a hit; the rest
                                // vanish on the next tick.
                                if (bullets[n].x == 1 || bullets[n].x == 3 || bullets[n].x == 4 || bullets[n].x == 6) {
                                    bullets[n].flipped = 2;
                                } else {
                                    bullets[n].flipped = 6;
                                }
                                // The bullet snaps to the enemy it hit, so it is drawn there while
                                // spent.
                                bullets[n].id2 = enemies[m].maxY + enemies[m].height;
                                bullets[n].vx = enemies[m].width + enemies[m].depth;
                            }
                            // limit is clamped at 0 before killEnemy so it never goes negative.
                            if (enemies[m].limit <= 0) {
                                enemies[m].limit = 0;
                                killEnemy(m);
                            } else if (bullets[n].x == 4) {
                                // This keeps every bit of scaleX above the low three and sets the
                                // low three to 2, e.g. 13 becomes 10 and 5 becomes 2. The mark of
                                // 8 set by row 7 towers therefore survives hits.
                                enemies[m].scaleX = (enemies[m].scaleX >> 3 << 3) + 2;
                                enemies[m].rotation = 1;
                                // A type 4 slow lasts by ay: 15, 20, 25 and 30 give layer 8, 12,
                                // 16 and 20. Any other ay leaves layer as it was. offsetY 3
                                // subtracts priority, and a result of 0 or less, or priority 100,
                                // cancels the slow.
                                switch (bullets[n].ay) {
                                    case 15:
                                        enemies[m].layer = 8;
                                        break;
                                    case 20:
                                        enemies[m].layer = 12;
                                        break;
                                    case 25:
                                        enemies[m].layer = 16;
                                        break;
                                    case 30:
                                        enemies[m].layer = 20;
                                        break;
                                }
                                if (enemies[m].offsetY == 3) {
                                    enemies[m].layer -= enemies[m].priority;
                                    if (enemies[m].priority == 100) {
                                        enemies[m].layer = 0;
                                        enemies[m].rotation = 0;
                                    } else if (enemies[m].layer <= 0) {
                                        enemies[m].layer = 0;
                                        enemies[m].rotation = 0;
                                    }
                                }
                            } else {
                                enemies[m].scaleX = (enemies[m].scaleX >> 3 << 3) + 2;
                            }
                            // splash damage to enemies close to the one that was hit
                            if (bullets[n].bw > 0) {
                                for (int k = 0; k < enemyCount2; ++k) {
                                    // The splash radius is 32, measured from the enemy that was
                                    // hit, and that enemy itself is excluded.
                                    if (k != m && enemies[k].scaleX > 0 && enemies[k].scaleX < 100 && approxDistance(enemies[k].maxY, enemies[k].width, enemies[m].maxY, enemies[m].width) < 32) {
                                        // Types 5 and up have no case here, so their splash deals
                                        // no damage but still resets the neighbour's scaleX low
                                        // bits.
                                        switch (bullets[n].x) {
                                            case 0:
                                            case 1:
                                            case 2:
                                                if (enemies[k].offsetY != 1) {
                                                    enemies[k].limit -= bullets[n].bw * damageScale;
                                                } else {
                                                    enemies[k].limit -= bullets[n].bw * (100 - enemies[k].priority) / 100 * damageScale;
                                                }
                                                break;
                                            case 3:
                                                if (enemies[k].offsetY != 2) {
                                                    if (enemies[k].offsetY == 3) {
                                                        enemies[k].limit -= (bullets[n].bw + bullets[n].bw * enemies[k].priority / 100) * damageScale;
                                                    } else {
                                                        enemies[k].limit -= bullets[n].bw * damageScale;
                                                    }
                                                } else {
                                                    enemies[k].limit -= bullets[n].bw * (100 - enemies[k].priority) / 100 * damageScale;
                                                }
                                                break;
                                            case 4:
                                                if (enemies[k].offsetY != 3) {
                                                    if (enemies[k].offsetY == 2) {
                                                        enemies[k].limit -= (bullets[n].bw + bullets[n].bw * enemies[k].priority / 100) * damageScale;
                                                    } else {
                                                        enemies[k].limit -= bullets[n].bw * damageScale;
                                                    }
                                                } else {
                                                    enemies[k].limit -= bullets[n].bw * (100 - enemies[k].priority) / 100 * damageScale;
                                                }
                                        }
                                        if (enemies[k].limit <= 0) {
                                            enemies[k].limit = 0;
                                            killEnemy(k);
                                        } else if (bullets[n].x == 4 && enemies[k].offsetY != 3) {
                                            enemies[k].rotation = 1;
                                            enemies[k].scaleX = (enemies[k].scaleX >> 3 << 3) + 2;
                                            switch (bullets[n].ay) {
                                                case 15:
                                                    enemies[k].layer = 8;
                                                    break;
                                                case 20:
                                                    enemies[k].layer = 12;
                                                    break;
                                                case 25:
                                                    enemies[k].layer = 16;
                                                    break;
                                                case 30:
                                                    enemies[k].layer = 20;
                                            }
                                            if (enemies[k].offsetY == 3) {
                                                enemies[k].layer -= enemies[k].priority;
                                                if (enemies[k].priority == 100) {
                                                    enemies[k].layer = 0;
                                                    enemies[k].rotation = 0;
                                                } else if (enemies[k].layer <= 0) {
                                                    enemies[k].layer = 0;
                                                    enemies[k].rotation = 0;
                                                }
                                            }
                                        } else {
                                            enemies[k].scaleX = (enemies[k].scaleX >> 3 << 3) + 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                bullets[n].flipped++;
            }
            if (bullets[n].flipped < 2) {
                bullets[n].id2 += bullets[n].y;
                bullets[n].vx += bullets[n].w;
                int hits = 0;
                // An axis counts as arrived when the position has reached or passed its end point
                // in the step's direction. Both axes are needed (hits > 1). A zero step counts its
                // axis at least once, and twice when exactly on the end: y 0 with id2 100 and vy
                // 100 ends the bullet at once.
                if (bullets[n].y <= 0 && bullets[n].id2 <= bullets[n].vy) {
                    ++hits;
                }
                if (bullets[n].y >= 0 && bullets[n].id2 >= bullets[n].vy) {
                    ++hits;
                }
                if (bullets[n].w <= 0 && bullets[n].vx <= bullets[n].ax) {
                    ++hits;
                }
                if (bullets[n].w >= 0 && bullets[n].vx >= bullets[n].ax) {
                    ++hits;
                }
                if (hits > 1) {
                    bullets[n].flipped = 6;
                }
                // Bullets leaving the 0 to 320 field on either axis are retired.
                if (bullets[n].id2 < 0 || bullets[n].id2 > 320 || bullets[n].vx < 0 || bullets[n].vx > 320) {
                    bullets[n].flipped = 6;
                }
            }
            if (bullets[n].flipped > 6) {
                // This copies field values down rather than moving objects, so each Frame stays in
                // its slot. Because n still advances, the bullet moved into slot n is not
                // processed until the next tick.
                for (int j = n; j < bulletCount - 1; ++j) {
                    bullets[j].x = bullets[j + 1].x;
                    bullets[j].y = bullets[j + 1].y;
                    bullets[j].w = bullets[j + 1].w;
                    bullets[j].z = bullets[j + 1].z;
                    bullets[j].h = bullets[j + 1].h;
                    bullets[j].id2 = bullets[j + 1].id2;
                    bullets[j].vx = bullets[j + 1].vx;
                    bullets[j].vy = bullets[j + 1].vy;
                    bullets[j].ax = bullets[j + 1].ax;
                    bullets[j].ay = bullets[j + 1].ay;
                    bullets[j].bw = bullets[j + 1].bw;
                    bullets[j].bh = bullets[j + 1].bh;
                    bullets[j].ticks = bullets[j + 1].ticks;
                    bullets[j].flipped = bullets[j + 1].flipped;
                    bullets[j].state = bullets[j + 1].state;
                }
                --bulletCount;
            }
        }
    }

    private void initUnits() {
        // The old arrays are dropped first so their memory can be reclaimed while the new ones are
        // allocated. With baseEnergy 0 nothing is spawned, but attacking is still set.
        bulletState = null;
        bulletX = null;
        bulletY = null;
        bulletTarget = null;
        bulletCount2 = baseEnergy;
        bulletState = new int[bulletCount2];
        bulletX = new int[bulletCount2];
        bulletY = new int[bulletCount2];
        bulletTarget = new int[bulletCount2];
        for (int i1 = 0; i1 < bulletCount2; ++i1) {
            bulletState[i1] = randomInRange(0, 100);
            int pick = randomInRange(0, projectileCount);
            // Each item starts 48 pixels above the top edge.
            bulletY[i1] = -48;
            bulletTarget[i1] = projectilePos[pick][1];
            // A pick of {4, 6} gives x = (4 + 1 + 6 / 3) * 16 = 112.
            bulletX[i1] = (projectilePos[pick][0] + 1 + bulletTarget[i1] / 3) * 16;
        }
        // attacking makes renderGame paint shadows in gameMode 2.
        attacking = true;
    }

    // Direction in degrees of the vector from (x1, y1) to (x2, y2).
    private int calcAngle(int x1, int y1, int x2, int y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // Dividing by pi and multiplying by 180 turns the arctangent into degrees. dx 0 gives an
        // infinite or NaN quotient, not an exception, since this is double division.
        int base = (int) (MathUtil.atan(dy / dx) / 3.141592653589793D * 180.0D);
        int angle;
        // Left-half results add 180 and the lower-right quadrant adds 360: (-1, 1) gives -45 + 180
        // = 135, and (1, -1) gives -45 + 360 = 315.
        if (dx > 0.0 && dy > 0.0) {
            angle = base;
        } else if (dx < 0.0 && dy > 0.0) {
            angle = 180 + base;
        } else if (dx < 0.0 && dy < 0.0) {
            angle = 180 + base;
        } else {
            angle = 360 + base;
        }
        return angle;
    }

    /**
     * Each tower acts only on the tick its counter wraps to 0, so loops is its period in ticks.
     * Row 5 marks grid cells, row 7 marks one enemy, and other rows fire one bullet. Each tower
     * takes the first match in enemy order, and found and target are reset after every tower.
     */
    private void updateTowers() {
        int found = 0;
        int target = 0;
        for (int t = 0; t < towerCount; ++t) {
            ++units[t].frame;
            if (units[t].frame >= units[t].loops) {
                units[t].frame = 0;
                // visible is the firing flag and is cleared when the cycle wraps. A tower that
                // finds nothing waits a full period before trying again.
                if (units[t].visible) {
                    units[t].visible = false;
                }
            }
            if (units[t].frame == 0) {
                if (units[t].row == 5) {
                    while (found == 0 && target < enemyCount2) {
                        if (enemies[target].maxY > 0 && enemies[target].maxY < 320 && enemies[target].width > 0 && enemies[target].width < 320 && enemies[target].scaleX > 0 && enemies[target].scaleX < 100 && enemies[target].groupId == 0 && approxDistance(units[t].col, units[t].width, enemies[target].maxY, enemies[target].width) < units[t].height) {
                            units[t].visible = true;
                            found = 1;
                        }
                        ++target;
                    }
                    if (found != 0) {
                        // (col - 8) >> 4 turns a pixel centre into a 16-pixel cell index, e.g. col
                        // 40 gives cell 2. The outer pass covers 5 by 5 cells and skips cells
                        // outside 0 to 19.
                        for (int cx = (units[t].col - 8 >> 4) - 2; cx < (units[t].col - 8 >> 4) + 3; ++cx) {
                            for (int cy = (units[t].width - 8 >> 4) - 2; cy < (units[t].width - 8 >> 4) + 3; ++cy) {
                                if (cx > -1 && cx < 20 && cy > -1 && cy < 20) {
                                    // speed << 3 leaves the low three bits for the tag, 0 for
                                    // outer and 3 for inner. speed must stay below 1024 so the
                                    // value stays under 8192 and never reaches the ring bits. This
                                    // method never clears these cells except the tower's own.
                                    cellEffects[cx][cy] = 16384 + (units[t].speed << 3) + 0;
                                }
                            }
                        }
                        // The 3 by 3 inner ring is written after the outer one so it overwrites
                        // those cells; swapping the loops would hide it.
                        for (int cx = (units[t].col - 8 >> 4) - 1; cx < (units[t].col - 8 >> 4) + 2; ++cx) {
                            for (int cy = (units[t].width - 8 >> 4) - 1; cy < (units[t].width - 8 >> 4) + 2; ++cy) {
                                if (cx > -1 && cx < 20 && cy > -1 && cy < 20) {
                                    cellEffects[cx][cy] = 8192 + (units[t].speed << 3) + 3;
                                }
                            }
                        }
                    }
                    // The tower's own cell is cleared every cycle, even with no target. There is
                    // no bounds test here, so the tower centre must map inside the grid.
                    cellEffects[units[t].col - 8 >> 4][units[t].width - 8 >> 4] = 0;
                    found = 0;
                    target = 0;
                } else if (units[t].row == 7) {
                    while (found == 0 && target < enemyCount2) {
                        // Row 7 towers take only enemies with scaleX 1 to 7 and set it to 8. An
                        // enemy already marked is never picked again, and scaleY carries the
                        // tower's speed.
                        if (enemies[target].maxY > 0 && enemies[target].maxY < 320 && enemies[target].width > 0 && enemies[target].width < 320 && enemies[target].scaleX > 0 && enemies[target].scaleX < 8 && approxDistance(units[t].col, units[t].width, enemies[target].maxY, enemies[target].width) < units[t].height) {
                            units[t].visible = true;
                            enemies[target].scaleX = 8;
                            enemies[target].scaleY = units[t].speed;
                            units[t].frame = 1;
                            found = 1;
                        }
                        ++target;
                    }
                    found = 0;
                    target = 0;
                } else if (bulletCount < 400) {
                    while (found == 0 && target < enemyCount2) {
                        // groupId 0 is hit by startFrame 0 or 2 and groupId 1 by startFrame 1 or
                        // 2, so startFrame 2 reaches both.
                        if (enemies[target].maxY > 0 && enemies[target].maxY < 320 && enemies[target].width > 0 && enemies[target].width < 320 && enemies[target].scaleX > 0 && enemies[target].scaleX < 100 && (enemies[target].groupId == 0 && (units[t].startFrame == 0 || units[t].startFrame == 2) || enemies[target].groupId == 1 && (units[t].startFrame == 1 || units[t].startFrame == 2))) {
                            int dist = approxDistance(units[t].col, units[t].width, enemies[target].maxY, enemies[target].width);
                            if (dist < units[t].height) {
                                units[t].visible = true;
                                // |dx| * 100 / dist is the angle's cosine in percent: dx 30 at
                                // distance 50 gives 60. cos and sin results are divided by 100, so
                                // delay 10 with cos 60 and sin 80 gives steps 6 and 8.
                                int angle = lookupTable(Math.abs(units[t].col - enemies[target].maxY) * 100 / dist);
                                int stepX = units[t].delay * cos(angle) / 100;
                                int stepY = units[t].delay * sin(angle) / 100;
                                int reachX = units[t].height * cos(angle) / 100;
                                int reachY = units[t].height * sin(angle) / 100;
                                // The angle covers one quadrant only, so signs come from comparing
                                // tower and enemy positions.
                                if (units[t].col > enemies[target].maxY) {
                                    stepX *= -1;
                                    reachX *= -1;
                                }
                                if (units[t].width > enemies[target].width) {
                                    stepY *= -1;
                                    reachY *= -1;
                                }
                                // The end point lies at full range in the target's direction, so a
                                // bullet that misses still flies out to the range edge.
                                int endX = reachX + units[t].col;
                                int endY = reachY + units[t].width;
                                bullets[bulletCount].x = units[t].row;
                                bullets[bulletCount].y = stepX;
                                bullets[bulletCount].w = stepY;
                                bullets[bulletCount].z = units[t].startFrame;
                                bullets[bulletCount].h = angle;
                                bullets[bulletCount].id2 = units[t].col;
                                bullets[bulletCount].vx = units[t].width;
                                bullets[bulletCount].vy = endX;
                                bullets[bulletCount].ax = endY;
                                bullets[bulletCount].ay = units[t].speed;
                                bullets[bulletCount].bw = units[t].flags;
                                bullets[bulletCount].bh = units[t].startFrame;
                                bullets[bulletCount].ticks = units[t].endFrame;
                                bullets[bulletCount].flipped = 0;
                                // The arguments run from the enemy to the tower, so the stored
                                // angle points back at the tower.
                                bullets[bulletCount].state = calcAngle(enemies[target].maxY, enemies[target].width, units[t].col, units[t].width);
                                // Setting the counter to 1 makes the next wrap one tick sooner:
                                // with loops 10 the next shot comes after 9 ticks.
                                units[t].frame = 1;
                                ++bulletCount;
                                found = 1;
                            }
                        }
                        ++target;
                    }
                    found = 0;
                    target = 0;
                }
            }
        }
    }

    /**
     * Each call draws over the ones before it, so dialogs are painted after the map and bars.
     */
    public void renderGame(Graphics graphics) {
        this.drawFullBackground(graphics, 0);
        int level;
        if (this.mode != 10) {
            level = this.stageIndex;
        } else {
            level = this.alternateLevelId;
        }

        switch (this.gameMode) {
            case 0:
                break;
            case 1:
                this.drawMap(graphics);
                this.paintEnemies(graphics);
                this.drawCell(graphics);
                if (this.buildChoice > 0) {
                    this.drawSelectionCell(graphics, this.buildChoice - 1);
                }

                this.drawOverlay(graphics);
                this.drawTopBar(graphics);
                if (this.buildChoice != 0) {
                    this.drawTowerInfo(graphics);
                }

                if (dialogState == 8) {
                    this.paintUpgradePanel(graphics);
                }

                if (dialogState == 7) {
                    this.drawMenu(graphics);
                }

                if (this.holdFlag) {
                    this.drawConfirmDialog(graphics);
                }

                if (this.awaitingAction) {
                    this.drawResultPanel(graphics);
                }

                if (this.bannerTimer > 0) {
                    this.drawResultPage(graphics);
                }

                if (this.messageShown) {
                    this.drawTextDialog(graphics, this.alertIndex);
                }

                // endTimer advances once per paint, so the panel shows for 20 painted frames after
                // being set to 1 and the pacing follows the repaint rate.
                if (this.endTimer > 0) {
                    this.drawPanelBar(graphics);
                    ++this.endTimer;
                    if (this.endTimer == 21) {
                        this.endTimer = 0;
                        this.loadHeroFrame();
                        this.spawnWave();
                        this.setStates(this.continueTarget, this.cursorY);
                        this.setMode(16, 2);
                        // stageTable is read at level - 1 here, so level must be at least 1 when
                        // the timer expires.
                        if (this.stageTable[level - 1][3] == 1) {
                            if (this.lives == 0) {
                                this.handleKey(0, 1000);
                            }
                        } else if (this.stageTable[level - 1][7] == 1) {
                            if (this.lives == 0) {
                                this.handleKey(0, 1000);
                            }
                        } else if (this.stageTable[level - 1][6] > 4) {
                            if (this.lives == 0) {
                                this.handleKey(0, 1000);
                            }
                        } else if (this.lives == 0) {
                            this.handleKey(0, 1000);
                        }
                    }
                }
                break;
            case 2:
                this.drawMap(graphics);
                this.paintEnemies(graphics);
                this.paintEffects(graphics);
                if (this.attacking) {
                    this.paintShadows(graphics);
                }

                this.drawCell(graphics);
                if (this.buildChoice > 0) {
                    this.drawSelectionCell(graphics, this.buildChoice - 1);
                }

                this.drawOverlay(graphics);
                this.drawTopBar(graphics);
                if (this.buildChoice != 0) {
                    this.drawTowerInfo(graphics);
                }

                if (dialogState == 8) {
                    this.paintUpgradePanel(graphics);
                }

                // The menu replaces the status line rather than drawing over it.
                if (dialogState == 7) {
                    this.drawMenu(graphics);
                } else {
                    this.drawStatus(graphics);
                }

                if (this.messageShown) {
                    this.drawTextDialog(graphics, this.alertIndex);
                }

                if (this.holdFlag) {
                    this.drawConfirmDialog(graphics);
                }
                break;
            case 3:
                this.drawFullBackground(graphics, 0);
                switch (this.difficulty2) {
                    case 0:
                        // Each header keeps its centre at x 88, where the text below is aligned:
                        // 76 + 24 / 2, 28 + 120 / 2 and 8 + 160 / 2.
                        switch (this.animFrame) {
                            case 0:
                                this.drawHeader(graphics, 76, 51, 24);
                                break;
                            case 1:
                                this.drawHeader(graphics, 28, 51, 120);
                                break;
                            default:
                                this.drawHeader(graphics, 8, 51, 160);
                        }

                        // Rows appear one at a time as animFrame passes 2, 5 and 7.
                        if (this.animFrame > 2) {
                            this.setColor(graphics, 16777215);
                            if (this.mode != 10) {
                                TextRenderer.drawAligned(graphics, new StringBuffer().append(this.chapter - 1).append(" \u7ae0").append(" \u901a\u8fc7!").toString(), 88, 55, 1);
                            } else {
                                TextRenderer.drawAligned(graphics, "\u6311\u6218\u6a21\u5f0f\u901a\u5173!", 88, 55, 1);
                            }
                        }

                        if (this.animFrame > 5) {
                            this.setColor(graphics, 16777215);
                            TextRenderer.drawAligned(graphics, "\u5f97\u5206: ", 88, 90, 8);
                            this.setColor(graphics, 16768512);
                            // Mode 10 shows bonusScore instead of bestValue.
                            if (this.mode != 10) {
                                TextRenderer.drawAligned(graphics, new StringBuffer().append("").append(this.bestValue).toString(), 88, 90, 4);
                            } else {
                                TextRenderer.drawAligned(graphics, new StringBuffer().append("").append(this.bonusScore).toString(), 88, 90, 4);
                            }
                        }

                        if (this.animFrame > 7) {
                            this.setColor(graphics, 16777215);
                            TextRenderer.drawAligned(graphics, "\u8d44\u91d1: ", 88, 113, 8);
                            this.setColor(graphics, 16768512);
                            TextRenderer.drawAligned(graphics, new StringBuffer().append("").append(this.gold).toString(), 88, 113, 4);
                        }

                        if (this.isShooting && this.animFrame > 10) {
                            this.setColor(graphics, 16768512);
                            this.setColor(graphics, 16777215);
                        }
                        break;
                    case 1:
                        switch (this.animFrame) {
                            default:
                                if (this.animFrame > 2) {
                                    this.setColor(graphics, 16777215);
                                    switch (this.pageIndex) {
                                        case 0:
                                            TextRenderer.drawAligned(graphics, "\u60c5\u666f\u6a21\u5f0f\u5730\u56fe", 88, 80, 1);
                                            break;
                                        case 1:
                                            TextRenderer.drawAligned(graphics, "\u6311\u6218\u6a21\u5f0f\u5730\u56fe", 88, 80, 1);
                                            break;
                                        case 2:
                                            TextRenderer.drawAligned(graphics, "\u4f7f\u7528\u5730\u56fe", 88, 80, 1);
                                    }
                                }

                                if (this.animFrame > 5) {
                                    if (this.mode != 10) {
                                        TextRenderer.drawAligned(graphics, new StringBuffer().append("\u5f97\u5206:").append(this.bestValue).toString(), 88, 125, 1);
                                    } else {
                                        TextRenderer.drawAligned(graphics, new StringBuffer().append("\u5f97\u5206:").append(this.bonusScore).toString(), 88, 125, 1);
                                    }
                                }

                                if (this.animFrame > 7) {
                                    TextRenderer.drawAligned(graphics, new StringBuffer().append("\u91d1 : ").append(this.gold).toString(), 88, 140, 1);
                                }
                        }
                }
                break;
            case 4:
                this.fillBackground(graphics, 9502720);
                this.drawOutlinedText(graphics, "\u6e38\u620f\u7ed3\u675f!", 16777215, 0, 88, 95, 1);
                this.drawOutlinedText(graphics, "\u662f\u5426\u91cd\u8bd5?", 16777215, 0, 88, 110, 1);
        }

    }
}
