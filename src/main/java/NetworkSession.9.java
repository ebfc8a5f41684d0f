import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas whose editor key handler is a state machine over editState. It leaves the editor by
 * setting nextMode to 5 and calling changeMode(2, modeParam).
 */
public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants {
    boolean running = false;
    int interval = 50;
    Image imageBuffer;
    protected int softKeySelect;
    protected int softKeyBack;
    protected int softKeyOk;
    protected int softKeyExit;
    protected int softKeyDone;
    public int nextMode;
    public int modeParam;
    /**
     * Static, so the value is shared by every instance and outlives one canvas. The editor resets
     * choiceIndex to 0 on most state changes.
     */
    private static int menuCursor;
    private static int choiceIndex;
    private int slotCount;
    private int editState;
    private Image[] tileImages;
    private Image previewImage;
    private int saveSlot;
    /**
     * Indexed as board[x][y]. The editor reads and writes columns and rows 0 to 19, so both
     * dimensions need at least 20 entries. Values used here are 0 and 1 (the cells each drawing
     * mode may extend into), 12 (path) and 13 (the two cells flanking the gate).
     */
    private int[][] board;
    private int editValue;
    /**
     * Indexed by tileSetIndex 0 to 9, and every row needs entries [0] and [1] for the two tile
     * images.
     */
    private int[][] tileSets;
    /**
     * The gate coordinate lies off the board: -1 for the top and left edges, 21 for the bottom and
     * right. The other coordinate is the second cell of the cursor block, e.g. cursor (5,0) gives
     * gate (6,-1).
     */
    private int gateX;
    private int gateY;
    private boolean optionFlag;
    private int tileSetIndex;
    /**
     * Top-left cell of the 2x2 cursor block, which covers cursorX..cursorX+1 and
     * cursorY..cursorY+1. On the edge, one axis is 0 or 18 and the other 1 to 17; the edge moves
     * never reach a corner such as (0,0).
     */
    private int cursorX;
    private int cursorY;

    // Key handling for the board editor; editState selects the current editing step.
    private void handleEditorKey(int keyCode) {
        // 50, 52, 53, 54 and 56 are the MIDP codes for keys 2, 4, 5, 6 and 8. Each negative code
        // is handled like one of them: -1 as 2, -2 as 8, -3 as 4, -4 as 6 and -5 as 5. -7 and -8
        // go back wherever they are handled, and -6 selects in most states. Flow: 0 gate, 1 path,
        // 2 done, 3 option, 4 tile set, 5 saved, 6 slots. Fire in 1 leads to 12, then 10, then 11,
        // then back to 1; in 12 and 10 the path runs through cells of value 1.
        switch (editState) {
            case 0:
                // Choosing the gate position on the board edge.
                switch (keyCode) {
                    // Back from gate choice leaves the editor the same way states 7 and 8 do, and
                    // also resets the menu cursor.
                    case -8:
                    case -7:
                        menuCursor = 0;
                        nextMode = 5;
                        changeMode(2, modeParam);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // At most one branch matches, since the cursor is never on a corner.
                        // Bottom example: cursor (5,18) gives gate (6,21) and puts 13 at (4,19)
                        // and (7,19).
                        if (cursorY == 0) {
                            gateX = cursorX + 1;
                            gateY = cursorY - 1;
                            board[cursorX - 1][cursorY] = 13;
                            board[cursorX + 2][cursorY] = 13;
                        } else if (cursorY == 18) {
                            gateX = cursorX + 1;
                            gateY = cursorY + 3;
                            board[cursorX - 1][cursorY + 1] = 13;
                            board[cursorX + 2][cursorY + 1] = 13;
                        } else if (cursorX == 0) {
                            gateX = cursorX - 1;
                            gateY = cursorY + 1;
                            board[cursorX][cursorY - 1] = 13;
                            board[cursorX][cursorY + 2] = 13;
                        } else if (cursorX == 18) {
                            gateX = cursorX + 3;
                            gateY = cursorY + 1;
                            board[cursorX + 1][cursorY - 1] = 13;
                            board[cursorX + 1][cursorY + 2] = 13;
                        }
                        // The block is cleared to 0 because 0 is the value state 1 extends the
                        // path into, so drawing can start from the gate.
                        board[cursorX][cursorY] = 0;
                        board[cursorX + 1][cursorY] = 0;
                        board[cursorX][cursorY + 1] = 0;
                        board[cursorX + 1][cursorY + 1] = 0;
                        setSoftKeys(softKeyDone, softKeyBack);
                        editState = 1;
                        return;
                    // Moves along the top and bottom edges and turns corners at the ends: (17,0)
                    // to (18,1), (17,18) to (18,17), (0,1) to (1,0), (0,17) to (1,18). Other
                    // positions on the side edges ignore the key.
                    case -4:
                    case 54:
                        if (cursorX == 0) {
                            if (cursorY == 1) {
                                cursorY = 0;
                                cursorX = 1;
                                return;
                            }
                            if (cursorY == 17) {
                                cursorY = 18;
                                cursorX = 1;
                                return;
                            }
                            break;
                        }
                        if (cursorX == 17) {
                            if (cursorY == 0) {
                                cursorY = 1;
                                cursorX = 18;
                                return;
                            }
                            if (cursorY == 18) {
                                cursorY = 17;
                                cursorX = 18;
                                return;
                            }
                            break;
                        }
                        if (cursorX > 0 && cursorX < 17) {
                            cursorX++;
                            return;
                        }
                        break;
                    // Mirror of the right move: (1,0) to (0,1), (1,18) to (0,17), (18,1) to
                    // (17,0), (18,17) to (17,18).
                    case -3:
                    case 52:
                        if (cursorX == 1) {
                            if (cursorY == 0) {
                                cursorY = 1;
                                cursorX = 0;
                                return;
                            }
                            if (cursorY == 18) {
                                cursorY = 17;
                                cursorX = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorX == 18) {
                            if (cursorY == 1) {
                                cursorY = 0;
                                cursorX = 17;
                                return;
                            }
                            if (cursorY == 17) {
                                cursorY = 18;
                                cursorX = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorX > 1 && cursorX < 18) {
                            cursorX--;
                            return;
                        }
                        break;
                    // Moves along the side edges. Corners turn (1,0) to (0,1), (17,0) to (18,1),
                    // (0,17) to (1,18) and (18,17) to (17,18).
                    case -2:
                    case 56:
                        if (cursorY == 0) {
                            if (cursorX == 1) {
                                cursorX = 0;
                                cursorY = 1;
                                return;
                            }
                            if (cursorX == 17) {
                                cursorX = 18;
                                cursorY = 1;
                                return;
                            }
                            break;
                        }
                        if (cursorY == 17) {
                            if (cursorX == 0) {
                                cursorX = 1;
                                cursorY = 18;
                                return;
                            }
                            if (cursorX == 18) {
                                cursorX = 17;
                                cursorY = 18;
                                return;
                            }
                            break;
                        }
                        if (cursorY > 0 && cursorY < 17) {
                            cursorY++;
                            return;
                        }
                        break;
                    // Mirror of the down move, so each corner turn can be undone by the opposite
                    // key.
                    case -1:
                    case 50:
                        if (cursorY == 1) {
                            if (cursorX == 0) {
                                cursorX = 1;
                                cursorY = 0;
                                return;
                            }
                            if (cursorX == 18) {
                                cursorX = 17;
                                cursorY = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorY == 18) {
                            if (cursorX == 1) {
                                cursorX = 0;
                                cursorY = 17;
                                return;
                            }
                            if (cursorX == 17) {
                                cursorX = 18;
                                cursorY = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorY > 0 && cursorY < 18) {
                            cursorY--;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                // Drawing the path (12) through empty cells (0).
                switch (keyCode) {
                    // Back throws away the gate and path, puts the cursor on the first top-edge
                    // position (1,0) and returns to state 0.
                    case -8:
                    case -7:
                        resetBoard();
                        cursorX = 1;
                        cursorY = 0;
                        editState--;
                        setSoftKeys(softKeySelect, softKeyExit);
                        return;
                    // Fire switches to state 12 without placing anything; -6 is not handled in
                    // this state.
                    case -5:
                    case 53:
                        setSoftKeys(softKeyOk, softKeyBack);
                        editState = 12;
                        break;
                    case -4:
                    case 54:
                        // The guards keep every index in 0 to 19: cursorX < 17 bounds column
                        // cursorX+3 at 19, and cursorY 1 to 17 keeps rows cursorY-1 to cursorY+2
                        // in range.
                        if (cursorY > 0 && cursorX < 17 && cursorY < 18) {
                            // If the two columns ahead are all path over four rows, the cursor
                            // steps onto an existing path and markCrossing runs; nothing is
                            // stamped. Example: cursor (5,8) checks columns 7 and 8, rows 7 to 10.
                            if (board[cursorX + 2][cursorY - 1] == 12 && board[cursorX + 2][cursorY] == 12 && board[cursorX + 2][cursorY + 1] == 12
                                    && board[cursorX + 2][cursorY + 2] == 12 && board[cursorX + 3][cursorY - 1] == 12 && board[cursorX + 3][cursorY] == 12
                                    && board[cursorX + 3][cursorY + 1] == 12 && board[cursorX + 3][cursorY + 2] == 12) {
                                cursorX++;
                                markCrossing();
                                return;
                            }
                            // Otherwise it advances only into two cells of 0, and writes 12 into
                            // the column it leaves. The trail therefore lags the block, which is
                            // stamped only once it moves on. A 1, a 13 or a partial path ahead
                            // blocks the move.
                            if (board[cursorX + 2][cursorY] == 0 && board[cursorX + 2][cursorY + 1] == 0) {
                                board[cursorX][cursorY] = 12;
                                board[cursorX][cursorY + 1] = 12;
                                cursorX++;
                                return;
                            }
                            break;
                        }
                        // At cursorX 17 the next column is 19, the last one. If its four cells
                        // beside the block are all 12, the cursor moves onto the edge and the path
                        // is finished in state 2.
                        if (cursorY > 0 && cursorX == 17 && cursorY < 18 && board[cursorX + 2][cursorY - 1] == 12 && board[cursorX + 2][cursorY] == 12
                                && board[cursorX + 2][cursorY + 1] == 12 && board[cursorX + 2][cursorY + 2] == 12) {
                            cursorX++;
                            markCrossing();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editState = 2;
                            return;
                        }
                        break;
                    case -3:
                    case 52:
                        // Mirror of the right move: cursorX > 1 keeps column cursorX-2 at 0 or
                        // more, and the trail goes into column cursorX+1.
                        if (cursorX > 1 && cursorY > 0 && cursorY < 18) {
                            if (board[cursorX - 1][cursorY - 1] == 12 && board[cursorX - 1][cursorY] == 12 && board[cursorX - 1][cursorY + 1] == 12
                                    && board[cursorX - 1][cursorY + 2] == 12 && board[cursorX - 2][cursorY - 1] == 12 && board[cursorX - 2][cursorY] == 12
                                    && board[cursorX - 2][cursorY + 1] == 12 && board[cursorX - 2][cursorY + 2] == 12) {
                                cursorX--;
                                markCrossing();
                                return;
                            }
                            if (board[cursorX - 1][cursorY] == 0 && board[cursorX - 1][cursorY + 1] == 0) {
                                board[cursorX + 1][cursorY] = 12;
                                board[cursorX + 1][cursorY + 1] = 12;
                                cursorX--;
                                return;
                            }
                            break;
                        }
                        // At cursorX 1 the check is against column 0, the board's first.
                        if (cursorX == 1 && cursorY > 0 && cursorY < 18 && board[cursorX - 1][cursorY - 1] == 12 && board[cursorX - 1][cursorY] == 12
                                && board[cursorX - 1][cursorY + 1] == 12 && board[cursorX - 1][cursorY + 2] == 12) {
                            cursorX--;
                            markCrossing();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editState = 2;
                            return;
                        }
                        break;
                    case -2:
                    case 56:
                        // The & over two 0/1 values equals cursorX < 18 && cursorY < 17, with both
                        // sides evaluated. Together with cursorX > 0 it keeps columns cursorX-1 to
                        // cursorX+2 and row cursorY+3 within 0 to 19.
                        if (cursorX > 0 && ((cursorX < 18 ? 1 : 0) & (cursorY < 17 ? 1 : 0)) != 0) {
                            if (board[cursorX - 1][cursorY + 2] == 12 && board[cursorX][cursorY + 2] == 12 && board[cursorX + 1][cursorY + 2] == 12
                                    && board[cursorX + 2][cursorY + 2] == 12 && board[cursorX - 1][cursorY + 3] == 12 && board[cursorX][cursorY + 3] == 12
                                    && board[cursorX + 1][cursorY + 3] == 12 && board[cursorX + 2][cursorY + 3] == 12) {
                                cursorY++;
                                markCrossing();
                                return;
                            }
                            // The trail is written into row cursorY, the row the block leaves.
                            if (board[cursorX][cursorY + 2] == 0 && board[cursorX + 1][cursorY + 2] == 0) {
                                board[cursorX][cursorY] = 12;
                                board[cursorX + 1][cursorY] = 12;
                                cursorY++;
                                return;
                            }
                            break;
                        }
                        // At cursorY 17 the check is against row 19, the board's last.
                        if (cursorX > 0 && ((cursorX < 18 ? 1 : 0) & (cursorY == 17 ? 1 : 0)) != 0 && board[cursorX - 1][cursorY + 2] == 12
                                && board[cursorX][cursorY + 2] == 12 && board[cursorX + 1][cursorY + 2] == 12 && board[cursorX + 2][cursorY + 2] == 12) {
                            cursorY++;
                            markCrossing();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editState = 2;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        // cursorY > 1 keeps row cursorY-2 at 0 or more; the trail goes into row
                        // cursorY+1.
                        if (cursorX > 0 && cursorY > 1 && cursorX < 18) {
                            if (board[cursorX - 1][cursorY - 1] == 12 && board[cursorX][cursorY - 1] == 12 && board[cursorX + 1][cursorY - 1] == 12
                                    && board[cursorX + 2][cursorY - 1] == 12 && board[cursorX - 1][cursorY - 2] == 12 && board[cursorX][cursorY - 2] == 12
                                    && board[cursorX + 1][cursorY - 2] == 12 && board[cursorX + 2][cursorY - 2] == 12) {
                                cursorY--;
                                markCrossing();
                                return;
                            }
                            if (board[cursorX][cursorY - 1] == 0 && board[cursorX + 1][cursorY - 1] == 0) {
                                board[cursorX][cursorY + 1] = 12;
                                board[cursorX + 1][cursorY + 1] = 12;
                                cursorY--;
                                return;
                            }
                            break;
                        }
                        // At cursorY 1 the check is against row 0.
                        if (cursorX > 0 && cursorY == 1 && cursorX < 18 && board[cursorX - 1][cursorY - 1] == 12 && board[cursorX][cursorY - 1] == 12
                                && board[cursorX + 1][cursorY - 1] == 12 && board[cursorX + 2][cursorY - 1] == 12) {
                            cursorY--;
                            markCrossing();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editState = 2;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (keyCode) {
                    // From 2, subtracting 2 returns to gate choice with the board reset.
                    case -8:
                    case -7:
                        resetBoard();
                        cursorX = 1;
                        cursorY = 0;
                        editState -= 2;
                        setSoftKeys(softKeySelect, softKeyExit);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Select moves on to the two-way option.
                        setSoftKeys(softKeySelect, softKeyBack);
                        editState = 3;
                        return;
                    default:
                        break;
                }
                return;
            case 3:
                // Two-way option toggle.
                switch (keyCode) {
                    case -8:
                    case -7:
                        // Back returns to the finished-path state.
                        choiceIndex = 0;
                        editState--;
                        setSoftKeys(softKeyOk, softKeyBack);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Choice 0 clears the flag and choice 1 sets it.
                        if (choiceIndex == 0) {
                            optionFlag = false;
                        } else {
                            optionFlag = true;
                        }
                        choiceIndex = 0;
                        // The tile set restarts at 0, and both of its images are loaded before
                        // state 4 shows them.
                        tileSetIndex = 0;
                        tileImages[0] = loadImage("tile_", tileSets[tileSetIndex][0], 115, ".png", 0, tileImages[0]);
                        tileImages[1] = loadImage("tile_", tileSets[tileSetIndex][1], 115, ".png", 0, tileImages[1]);
                        setSoftKeys(softKeySelect, softKeyBack);
                        editState = 4;
                        return;
                    case -2:
                    case -1:
                    case 50:
                    case 56:
                        // Parsed as (choiceIndex + 1) & 1, since + binds tighter than &, so the
                        // value flips 0 to 1 and 1 to 0.
                        choiceIndex = choiceIndex + 1 & 1;
                        return;
                    default:
                        break;
                }
                return;
            case 4:
                // Choosing the tile set; index 1 is skipped.
                switch (keyCode) {
                    case -8:
                    case -7:
                        choiceIndex = 0;
                        editState--;
                        setSoftKeys(softKeySelect, softKeyBack);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // prepareSave runs before saveBoard writes slot saveSlot.
                        prepareSave();
                        saveBoard(saveSlot);
                        setSoftKeys(softKeyOk, softKeyBack);
                        editState = 5;
                        return;
                    case -4:
                    case 54:
                        // Wraps over ten sets and skips 1: 0 goes to 2, and 9 goes to 0.
                        tileSetIndex = (tileSetIndex + 1) % 10;
                        if (tileSetIndex == 1) {
                            tileSetIndex++;
                        }
                        // Both images are reloaded whenever the index changes.
                        tileImages[0] = loadImage("tile_", tileSets[tileSetIndex][0], 115, ".png", 0, tileImages[0]);
                        tileImages[1] = loadImage("tile_", tileSets[tileSetIndex][1], 115, ".png", 0, tileImages[1]);
                        return;
                    case -3:
                    case 52:
                        // Adding 9 mod 10 steps back one without going negative: 0 goes to 9, and
                        // 2 goes to 1, then 0.
                        tileSetIndex = (tileSetIndex + 9) % 10;
                        if (tileSetIndex == 1) {
                            tileSetIndex--;
                        }
                        tileImages[0] = loadImage("tile_", tileSets[tileSetIndex][0], 115, ".png", 0, tileImages[0]);
                        tileImages[1] = loadImage("tile_", tileSets[tileSetIndex][1], 115, ".png", 0, tileImages[1]);
                        return;
                    default:
                        break;
                }
                return;
            case 5:
                switch (keyCode) {
                    case -8:
                    case -7:
                        // Back restores the board, returns to tile set 0 and reloads its images
                        // for state 4. previewImage is replaced by the processImage result only
                        // when it is present.
                        choiceIndex = 0;
                        tileSetIndex = 0;
                        if (previewImage != null) {
                            previewImage = processImage(previewImage);
                        }
                        restoreBoard();
                        editState--;
                        tileImages[0] = loadImage("tile_", tileSets[tileSetIndex][0], 115, ".png", 0, tileImages[0]);
                        tileImages[1] = loadImage("tile_", tileSets[tileSetIndex][1], 115, ".png", 0, tileImages[1]);
                        setSoftKeys(softKeySelect, softKeyBack);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // The first slot is shown only when there is one; state 6 starts at index
                        // 0 either way.
                        if (slotCount > 0) {
                            showSlot(0);
                        }
                        choiceIndex = 0;
                        setSoftKeys(softKeySelect, softKeyBack);
                        editState = 6;
                        return;
                    default:
                        break;
                }
                return;
            case 6:
                // Browsing the saved slots.
                switch (keyCode) {
                    case -8:
                    case -7:
                        choiceIndex = 0;
                        editState--;
                        setSoftKeys(softKeyOk, softKeyBack);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Select stays in state 6 and moves back to the first entry.
                        selectSlot(choiceIndex);
                        choiceIndex = 0;
                        return;
                    case -4:
                    case 54:
                        // choiceIndex can reach slotCount, one past the last slot, where nothing
                        // is shown. Example: with slotCount 3 the steps show 1 and 2, then go to 3
                        // without a display, then stop.
                        if (choiceIndex < slotCount) {
                            choiceIndex++;
                            if (choiceIndex < slotCount) {
                                showSlot(choiceIndex);
                                return;
                            }
                        }
                        break;
                    case -3:
                    case 52:
                        // From 0, left wraps to 9 only when slotCount is 10, and does not call
                        // showSlot; otherwise it stays at 0.
                        if (choiceIndex == 0) {
                            if (slotCount == 10) {
                                choiceIndex = 9;
                                return;
                            }
                            break;
                        }
                        // Stepping back from slotCount lands on the last slot and shows it.
                        choiceIndex--;
                        showSlot(choiceIndex);
                        return;
                    default:
                        break;
                }
                return;
            case 7:
            case 8:
                switch (keyCode) {
                    // Only select acts here. It resets the editor to state 0 and leaves with next
                    // mode 5; every other key is ignored.
                    case -6:
                    case -5:
                    case 53:
                        editState = 0;
                        nextMode = 5;
                        changeMode(2, modeParam);
                        return;
                    default:
                        return;
                }
            case 10:
                // Drawing the path (12) through cells of value 1.
                switch (keyCode) {
                    case -8:
                    case -7:
                        // Back throws away the drawing and puts the cursor on (1,0).
                        resetBoard();
                        cursorX = 1;
                        cursorY = 0;
                        editState--;
                        setSoftKeys(softKeySelect, softKeyExit);
                        return;
                    case -5:
                    case 53:
                        // Fire moves on to state 11, the gate choice that clears the block to 0.
                        setSoftKeys(softKeyOk, softKeyBack);
                        editState = 11;
                        break;
                    case -4:
                    case 54:
                        if (cursorY > 0 && cursorX < 17 && cursorY < 18) {
                            // Unlike state 1, the crossing test checks only the single column
                            // ahead. Example: cursor (5,8) checks column 7, rows 7 to 10.
                            if (board[cursorX + 2][cursorY - 1] == 12 && board[cursorX + 2][cursorY] == 12 && board[cursorX + 2][cursorY + 1] == 12
                                    && board[cursorX + 2][cursorY + 2] == 12) {
                                cursorX++;
                                markCrossing();
                                return;
                            }
                            // The path advances only into two cells of value 1, and the column
                            // left behind gets 12.
                            if (board[cursorX + 2][cursorY] == 1 && board[cursorX + 2][cursorY + 1] == 1) {
                                board[cursorX][cursorY] = 12;
                                board[cursorX][cursorY + 1] = 12;
                                cursorX++;
                                return;
                            }
                            break;
                        }
                        // Reaching column 19 with four path cells beside the block finishes the
                        // path in state 2, the same as in state 1.
                        if (cursorY > 0 && cursorX == 17 && cursorY < 18 && board[cursorX + 2][cursorY - 1] == 12 && board[cursorX + 2][cursorY] == 12
                                && board[cursorX + 2][cursorY + 1] == 12 && board[cursorX + 2][cursorY + 2] == 12) {
                            cursorX++;
                            markCrossing();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editState = 2;
                            return;
                        }
                        break;
                    case -3:
                    case 52:
                        if (cursorX > 1 && cursorY > 0 && cursorY < 18) {
                            // Single-column crossing test mirrored to the left; cursorX > 1 keeps
                            // column cursorX-1 at 1 or more.
                            if (board[cursorX - 1][cursorY - 1] == 12 && board[cursorX - 1][cursorY] == 12 && board[cursorX - 1][cursorY + 1] == 12
                                    && board[cursorX - 1][cursorY + 2] == 12) {
                                cursorX--;
                                markCrossing();
                                return;
                            }
                            if (board[cursorX - 1][cursorY] == 1 && board[cursorX - 1][cursorY + 1] == 1) {
                                board[cursorX + 1][cursorY] = 12;
                                board[cursorX + 1][cursorY + 1] = 12;
                                cursorX--;
                                return;
                            }
                            break;
                        }
                        if (cursorX == 1 && cursorY > 0 && cursorY < 18 && board[cursorX - 1][cursorY - 1] == 12 && board[cursorX - 1][cursorY] == 12
                                && board[cursorX - 1][cursorY + 1] == 12 && board[cursorX - 1][cursorY + 2] == 12) {
                            cursorX--;
                            markCrossing();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editState = 2;
                            return;
                        }
                        break;
                    case -2:
                    case 56:
                        if (cursorX > 0 && ((cursorX < 18 ? 1 : 0) & (cursorY < 17 ? 1 : 0)) != 0) {
                            // Single-row crossing test below the block, rows cursorY+2 only.
                            if (board[cursorX - 1][cursorY + 2] == 12 && board[cursorX][cursorY + 2] == 12 && board[cursorX + 1][cursorY + 2] == 12
                                    && board[cursorX + 2][cursorY + 2] == 12) {
                                cursorY++;
                                markCrossing();
                                return;
                            }
                            if (board[cursorX][cursorY + 2] == 1 && board[cursorX + 1][cursorY + 2] == 1) {
                                board[cursorX][cursorY] = 12;
                                board[cursorX + 1][cursorY] = 12;
                                cursorY++;
                                return;
                            }
                            break;
                        }
                        if (cursorX > 0 && ((cursorX < 18 ? 1 : 0) & (cursorY == 17 ? 1 : 0)) != 0 && board[cursorX - 1][cursorY + 2] == 12
                                && board[cursorX][cursorY + 2] == 12 && board[cursorX + 1][cursorY + 2] == 12 && board[cursorX + 2][cursorY + 2] == 12) {
                            cursorY++;
                            markCrossing();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editState = 2;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        if (cursorX > 0 && cursorY > 1 && cursorX < 18) {
                            // Single-row crossing test above the block, at row cursorY-1.
                            if (board[cursorX - 1][cursorY - 1] == 12 && board[cursorX][cursorY - 1] == 12 && board[cursorX + 1][cursorY - 1] == 12
                                    && board[cursorX + 2][cursorY - 1] == 12) {
                                cursorY--;
                                markCrossing();
                                return;
                            }
                            if (board[cursorX][cursorY - 1] == 1 && board[cursorX + 1][cursorY - 1] == 1) {
                                board[cursorX][cursorY + 1] = 12;
                                board[cursorX + 1][cursorY + 1] = 12;
                                cursorY--;
                                return;
                            }
                            break;
                        }
                        if (cursorX > 0 && cursorY == 1 && cursorX < 18 && board[cursorX - 1][cursorY - 1] == 12 && board[cursorX][cursorY - 1] == 12
                                && board[cursorX + 1][cursorY - 1] == 12 && board[cursorX + 2][cursorY - 1] == 12) {
                            cursorY--;
                            markCrossing();
                            setSoftKeys(softKeyOk, softKeyBack);
                            editState = 2;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 11:
                switch (keyCode) {
                    case -8:
                    case -7:
                        resetBoard();
                        cursorX = 1;
                        cursorY = 0;
                        editState--;
                        setSoftKeys(softKeySelect, softKeyExit);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Same gate placement as state 0, including clearing the block to 0, then
                        // drawing continues in state 1.
                        if (cursorY == 0) {
                            gateX = cursorX + 1;
                            gateY = cursorY - 1;
                            board[cursorX - 1][cursorY] = 13;
                            board[cursorX + 2][cursorY] = 13;
                        } else if (cursorY == 18) {
                            gateX = cursorX + 1;
                            gateY = cursorY + 3;
                            board[cursorX - 1][cursorY + 1] = 13;
                            board[cursorX + 2][cursorY + 1] = 13;
                        } else if (cursorX == 0) {
                            gateX = cursorX - 1;
                            gateY = cursorY + 1;
                            board[cursorX][cursorY - 1] = 13;
                            board[cursorX][cursorY + 2] = 13;
                        } else if (cursorX == 18) {
                            gateX = cursorX + 3;
                            gateY = cursorY + 1;
                            board[cursorX + 1][cursorY - 1] = 13;
                            board[cursorX + 1][cursorY + 2] = 13;
                        }
                        board[cursorX][cursorY] = 0;
                        board[cursorX + 1][cursorY] = 0;
                        board[cursorX][cursorY + 1] = 0;
                        board[cursorX + 1][cursorY + 1] = 0;
                        setSoftKeys(softKeyDone, softKeyBack);
                        editState = 1;
                        return;
                    case -4:
                    case 54:
                        if (cursorX == 0) {
                            if (cursorY == 1) {
                                cursorY = 0;
                                cursorX = 1;
                                return;
                            }
                            if (cursorY == 17) {
                                cursorY = 18;
                                cursorX = 1;
                                return;
                            }
                            break;
                        }
                        if (cursorX == 17) {
                            if (cursorY == 0) {
                                cursorY = 1;
                                cursorX = 18;
                                return;
                            }
                            if (cursorY == 18) {
                                cursorY = 17;
                                cursorX = 18;
                                return;
                            }
                            break;
                        }
                        if (cursorX > 0 && cursorX < 17) {
                            cursorX++;
                            return;
                        }
                        break;
                    case -3:
                    case 52:
                        if (cursorX == 1) {
                            if (cursorY == 0) {
                                cursorY = 1;
                                cursorX = 0;
                                return;
                            }
                            if (cursorY == 18) {
                                cursorY = 17;
                                cursorX = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorX == 18) {
                            if (cursorY == 1) {
                                cursorY = 0;
                                cursorX = 17;
                                return;
                            }
                            if (cursorY == 17) {
                                cursorY = 18;
                                cursorX = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorX > 1 && cursorX < 18) {
                            cursorX--;
                            return;
                        }
                        break;
                    case -2:
                    case 56:
                        System.out.println(new StringBuffer().append("nCursorX::").append(cursorX).append("  nCursorY::")
                                .append(cursorY).toString());
                        cursorY++;
                        return;
                    case -1:
                    case 50:
                        if (cursorY == 1) {
                            if (cursorX == 0) {
                                cursorX = 1;
                                cursorY = 0;
                                return;
                            }
                            if (cursorX == 18) {
                                cursorX = 17;
                                cursorY = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorY == 18) {
                            if (cursorX == 1) {
                                cursorX = 0;
                                cursorY = 17;
                                return;
                            }
                            if (cursorX == 17) {
                                cursorX = 18;
                                cursorY = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorY > 0 && cursorY < 18) {
                            cursorY--;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 12:
                switch (keyCode) {
                    case -8:
                    case -7:
                        resetBoard();
                        cursorX = 1;
                        cursorY = 0;
                        editState--;
                        setSoftKeys(softKeySelect, softKeyExit);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Same gate placement as state 0, but the block is set to 1 below.
                        if (cursorY == 0) {
                            gateX = cursorX + 1;
                            gateY = cursorY - 1;
                            board[cursorX - 1][cursorY] = 13;
                            board[cursorX + 2][cursorY] = 13;
                        } else if (cursorY == 18) {
                            gateX = cursorX + 1;
                            gateY = cursorY + 3;
                            board[cursorX - 1][cursorY + 1] = 13;
                            board[cursorX + 2][cursorY + 1] = 13;
                        } else if (cursorX == 0) {
                            gateX = cursorX - 1;
                            gateY = cursorY + 1;
                            board[cursorX][cursorY - 1] = 13;
                            board[cursorX][cursorY + 2] = 13;
                        } else if (cursorX == 18) {
                            gateX = cursorX + 3;
                            gateY = cursorY + 1;
                            board[cursorX + 1][cursorY - 1] = 13;
                            board[cursorX + 1][cursorY + 2] = 13;
                        }
                        // The block is filled with 1 because state 10 extends the path only into
                        // cells of value 1.
                        board[cursorX][cursorY] = 1;
                        board[cursorX + 1][cursorY] = 1;
                        board[cursorX][cursorY + 1] = 1;
                        board[cursorX + 1][cursorY + 1] = 1;
                        setSoftKeys(softKeyDone, softKeyBack);
                        editState = 10;
                        return;
                    case -4:
                    case 54:
                        if (cursorX == 0) {
                            if (cursorY == 1) {
                                cursorY = 0;
                                cursorX = 1;
                                return;
                            }
                            if (cursorY == 17) {
                                cursorY = 18;
                                cursorX = 1;
                                return;
                            }
                            break;
                        }
                        if (cursorX == 17) {
                            if (cursorY == 0) {
                                cursorY = 1;
                                cursorX = 18;
                                return;
                            }
                            if (cursorY == 18) {
                                cursorY = 17;
                                cursorX = 18;
                                return;
                            }
                            break;
                        }
                        if (cursorX > 0 && cursorX < 17) {
                            cursorX++;
                            return;
                        }
                        break;
                    case -3:
                    case 52:
                        if (cursorX == 1) {
                            if (cursorY == 0) {
                                cursorY = 1;
                                cursorX = 0;
                                return;
                            }
                            if (cursorY == 18) {
                                cursorY = 17;
                                cursorX = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorX == 18) {
                            if (cursorY == 1) {
                                cursorY = 0;
                                cursorX = 17;
                                return;
                            }
                            if (cursorY == 17) {
                                cursorY = 18;
                                cursorX = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorX > 1 && cursorX < 18) {
                            cursorX--;
                            return;
                        }
                        break;
                    case -2:
                    case 56:
                        cursorY++;
                        return;
                    case -1:
                    case 50:
                        if (cursorY == 1) {
                            if (cursorX == 0) {
                                cursorX = 1;
                                cursorY = 0;
                                return;
                            }
                            if (cursorX == 18) {
                                cursorX = 17;
                                cursorY = 0;
                                return;
                            }
                            break;
                        }
                        if (cursorY == 18) {
                            if (cursorX == 1) {
                                cursorX = 0;
                                cursorY = 17;
                                return;
                            }
                            if (cursorX == 17) {
                                cursorX = 18;
                                cursorY = 17;
                                return;
                            }
                            break;
                        }
                        if (cursorY > 0 && cursorY < 18) {
                            cursorY--;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }
}
