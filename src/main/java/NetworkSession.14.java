import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class NetworkSession extends GameCanvas implements Runnable, CommandListener, Constants {

    boolean running = false;
    public int[] slotIds = new int[5];
    public static final int ANCHOR_TOP_LEFT = 4;

    public static final int FLAG_ON = 1;
    Graphics graphics;
    int frameDelay = 50;
    Image backBuffer;

    private int baseMana = 0;
    int timeLimit = 300;

    protected int confirmTarget;
    protected int cursorX2;
    protected int cursorY;
    public int currentState2;
    private static int dialogState;
    public static final int  FLAG_OFF     = 1;
    String message;
    private boolean holdFlag;

    private int[][] board;
    private int[][] cellEffects;
    private int difficulty2;
    private int lifeLost;
    private int waveCount;
    private int gold;
    private int bestValue;
    private int bonusScore;
    private int stageIndex;
    private int alternateLevelId;
    private int maxWave2;
    private int rewardBonus;
    private int actionCode;
    private int towerCount;
    private int enemyCount2;
    private int enemyLimit;
    private int bulletCount;
    private int mode;
    private int[][] stageTable;
    private int originX;
    private int originY;
    private int goldEarned;
    private int bottomBound;
    private int comboCount;
    private boolean autoReturn;
    private int bulletCount2;
    int damageScale;
    int blessType;
    private boolean attacking;
    private boolean blessedA;
    private boolean blessedB;
    private boolean angerActive;
    private boolean blessedD;
    private int[] bulletState;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletTarget;
    private int buildChoice;
    private boolean awaitingAction;
    private int actionTimer2;
    private int reward;
    // オブジェクト
    Unit[] units;
    Enemy[] enemies;
    Frame[] frames;

    private int lives;

    private void updateEnemies(){
        int count;
        for(int i=0; i<enemyCount2; i++){
            // scaleX acts as the enemy state: 0 waiting at the spawn, 1 to 99 alive, 100 to 119 a
            // dying count that stops at 120, and 120 removed.
            if(enemies[i].scaleX > 99 && enemies[i].scaleX < 120){
                enemies[i].scaleX++;
            }
            if(enemies[i].scaleX < 100){
                //状態に応じて移動回数を変更
                if(enemies[i].rotation > 0){
                    // A positive rotation slows the enemy to two thirds of its steps, so maxX 3
                    // gives 2. rotation counts up until it equals layer, then clears.
                    count = (enemies[i].maxX<<1)/3;
                    enemies[i].rotation++;
                }
                else if(enemies[i].rotation<0){
                    // A negative rotation holds the enemy still while groupId counts down to zero.
                    count = 0;
                    enemies[i].groupId--;
                    if(enemies[i].groupId <= 0){
                        enemies[i].rotation = 0;
                    }
                }
                else{
                    count = enemies[i].maxX;
                }
                if(enemies[i].rotation == enemies[i].layer){
                    enemies[i].rotation=0;
                }

                // maxY is the pixel row and width the pixel column, with 16 pixels per board cell.
                // weight is the heading: 0 right, 1 down, 2 left, 3 up.
                for(int j=0; j<count;j++){
                    boolean rightward = false;
                    boolean topward = false;
                    // 1 は下、2 は左、3は上向き、0は右
                    updateEnemy(i);
                    switch(enemies[i].weight){
                        case 0://右に進むとき
                            enemies[i].width++;
                            // Turns are only considered when the enemy lands exactly on a cell
                            // edge. A board value above 11 blocks and one below 12 is open.
                            if((enemies[i].width&15)==0 && enemies[i].scaleX > 0
                                    && enemies[i].maxY>>4 > 0 && enemies[i].width>>4 >0 && enemies[i].width>>4 < 19){
                                if(board[(enemies[i].maxY>>4)-1][(enemies[i].width>>4)+1] >11
                                        || board[enemies[i].maxY>>4][(enemies[i].width>>4)+1] >11){
                                    //前方が塞がっている
                                    //上向きチェック
                                    if(enemies[i].maxY>>4 > 1 && board[(enemies[i].maxY>>4)-2][(enemies[i].width>>4)-1] < 12
                                            && board[(enemies[i].maxY>>4)-2][(enemies[i].width>>4)] < 12){
                                        //上向きへ
                                        enemies[i].weight=3;
                                        topward = true;
                                    }

                                    // This check runs after the upward one, so down wins when both
                                    // are open unless the mode rule below applies. rightward here
                                    // only records that down is open.
                                    if(enemies[i].maxY>>4 < 19 && board[(enemies[i].maxY>>4)+1][(enemies[i].width>>4)-1] < 12
                                            && board[(enemies[i].maxY>>4)+1][(enemies[i].width>>4)] < 12){
                                        //下向きへ
                                        enemies[i].weight=1;
                                        rightward = true;
                                    }

                                    if (mode == 2 || mode == 7) {
                                        //上下どちらにも進めるとき
                                        if (topward && rightward) {
                                            // In modes 2 and 7 a fork is settled by zoom: 1 goes
                                            // down, anything else goes up.
                                            if (enemies[i].zoom == 1) {
                                                //下へ
                                                enemies[i].weight = 1;
                                            } else {
                                                //上へ
                                                enemies[i].weight = 3;
                                            }

                                            //敵が１体の時だけつじつま合わせる
                                            if (enemyCount2 == 1) {
                                                // With a single enemy the fork becomes a coin flip
                                                // that replaces the zoom choice.
                                                enemies[0].weight = randomInt(0, 1) == 0 ? 1 : 3;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 1://下へ進むとき
                            enemies[i].maxY++;
                            if((enemies[i].maxY&15)==0 && enemies[i].scaleX > 0
                                    && enemies[i].maxY>>4 > 1 && enemies[i].width>>4 >0 && enemies[i].maxY>>4 < 19){
                                //判定は１つ先の枠か、同じ枠かで場合分けは不要
                                if(board[(enemies[i].maxY>>4)+1][(enemies[i].width>>4)-1] <= 11
                                        && board[(enemies[i].maxY>>4)+1][(enemies[i].width>>4)] <= 11){
                                    //前方が空いているときは特定モードのみ右向きチェック
                                    if(board[(enemies[i].maxY>>4)-1][(enemies[i].width>>4)+1] < 12
                                            && board[(enemies[i].maxY>>4)][(enemies[i].width>>4)+1] < 12
                                            && (mode == 2 || mode == 7) && enemies[i].width>>4 < 19){
                                        //右向きへ
                                        enemies[i].weight=0;
                                    }
                                    // This break leaves the switch only; the remaining steps of
                                    // this frame still run.
                                    break;
                                }
                                //前方が塞がっている
                                if(enemies[i].width>>4 < 19 && board[(enemies[i].maxY>>4)-1][(enemies[i].width>>4)+1] < 12
                                        && board[(enemies[i].maxY>>4)][(enemies[i].width>>4)+1] < 12){
                                    //右向きへ
                                    enemies[i].weight=0;
                                }
                                //左向きチェック
                                if(enemies[i].width>>4 >1 && board[(enemies[i].maxY>>4)-1][(enemies[i].width>>4)-2] < 12
                                        && board[(enemies[i].maxY>>4)][(enemies[i].width>>4)-2] < 12){
                                    //左へ
                                    enemies[i].weight=2;
                                }
                            }
                            break;
                        case 2://左へ進むとき
                            enemies[i].width--;
                            if((enemies[i].width&15)==0 && enemies[i].scaleX > 0
                                    && enemies[i].maxY>>4 > 0 && enemies[i].width>>4 >1 && enemies[i].width>>4 < 20){
                                if(board[(enemies[i].maxY>>4)-1][(enemies[i].width>>4)-2] > 11
                                        || board[(enemies[i].maxY>>4)][(enemies[i].width>>4)-2] > 11){
                                    //前方が塞がっている
                                    //上向きチェック
                                    if(enemies[i].maxY>>4 > 1 && board[(enemies[i].maxY>>4) - 2][(enemies[i].width>>4)-1] < 12
                                            && board[(enemies[i].maxY>>4)-2][(enemies[i].width>>4)] < 12){
                                        //上向きへ
                                        enemies[i].weight=3;
                                    }

                                    if(enemies[i].maxY>>4 < 19 && board[(enemies[i].maxY>>4)+1][(enemies[i].width>>4)-1] < 12
                                            && board[(enemies[i].maxY>>4)+1][(enemies[i].width>>4)] < 12){
                                        //下向きへ
                                        enemies[i].weight=1;
                                    }
                                }
                            }
                            break;
                        case 3://上へ進むとき
                            enemies[i].maxY--;
                            if((enemies[i].maxY&15)==0 && enemies[i].scaleX > 0
                                    && enemies[i].maxY>>4 >1 && enemies[i].width>>4 >0 && (enemies[i].maxY>>4) < 20){
                                //判定は１つ先の枠か、同じ枠かで場合分けは不要
                                if(board[(enemies[i].maxY>>4)-2][(enemies[i].width>>4)-1] <= 11
                                        && board[(enemies[i].maxY>>4)-2][(enemies[i].width>>4)] <= 11){
                                    //前方が空いているときは特定モードのみ右向きチェック
                                    if(board[(enemies[i].maxY>>4)-1][(enemies[i].width>>4)+1] < 12
                                            && board[(enemies[i].maxY>>4)][(enemies[i].width>>4)+1] < 12
                                            && (mode == 2 || mode == 7)){
                                        //右向きへ
                                        enemies[i].weight=0;
                                    }
                                    break;
                                }
                                //前方が塞がっている
                                if(enemies[i].width-16>>4 < 18 && board[(enemies[i].maxY>>4)-1][(enemies[i].width>>4)+1] < 12
                                        && board[(enemies[i].maxY>>4)][(enemies[i].width>>4)+1] < 12){
                                    //右向きへ
                                    enemies[i].weight=0;
                                }
                                //左向きチェック
                                if(enemies[i].width>>4 >1 && board[(enemies[i].maxY>>4)-1][(enemies[i].width>>4)-2] < 12
                                        && board[(enemies[i].maxY>>4)][(enemies[i].width>>4)-2] < 12){
                                    //左へ
                                    enemies[i].weight=2;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    private void updateEnemy(int ptr){
        int loop;
        if(mode != 10){
            // loop is a 1-based stage number, since stageTable rows are read at loop-1.
            loop =stageIndex;
        }
        else{
            loop =alternateLevelId;
        }

        // An enemy activates only when standing exactly on the spawn point, with maxY compared to
        // originX and width to originY.
        if(enemies[ptr].maxY==originX && enemies[ptr].width==originY && enemies[ptr].scaleX==0){
            enemies[ptr].scaleX=1;
        }
        //敵が終点に達したときの処理
        if(enemies[ptr].maxY==goldEarned && enemies[ptr].width==bottomBound){
            if(enemies[ptr].scaleX<100 && currentState2 == 16){
                if(!blessedB){
                    // blessedB skips the wave and gold loss, but the enemy is still recycled or
                    // removed.
                    waveCount -= stageTable[loop-1][2];
                    spendGold(stageTable[loop-1][4]);
                    // For example, lifeLost 100 and waveCount 70 give actionCode 3.
                    actionCode =(lifeLost -waveCount)/10;
                }
                if(waveCount<=0){
                    setMode(16, 4);
                    setStates(cursorX2, confirmTarget);
                    return;
                }
                // With autoReturn the enemy stays alive and restarts at the spawn with heading
                // comboCount. enemyLimit is unchanged, so the wave cannot end while it loops.
                if(autoReturn){
                    //終点まで進んだら最初に戻す
                    enemies[ptr].maxY=originX;
                    enemies[ptr].width=originY;
                    enemies[ptr].weight = comboCount;
                    if(mode != 10){
                        bestValue -= stageTable[loop-1][5];
                    }
                    else{
                        bonusScore -= stageTable[loop-1][5];
                    }
                    actionTimer2++;
                    return;
                }
                //敵を死亡リストへ。
                enemies[ptr].scaleX=120;
                enemyLimit--;
                if(mode != 10){
                    bestValue -= stageTable[loop-1][5];
                }
                else{
                    bonusScore -= stageTable[loop-1][5];
                }
                actionTimer2++;
                return;
            }
            // In state 14, enemies reaching the goal just vanish, with no loss and no score
            // change.
            if(currentState2 == 14){
                //敵を死亡リストへ。
                enemies[ptr].scaleX=120;
                enemyLimit--;
            }
        }
    }

    /**
     * bulletState below 100 is a delay counting up, 100 is falling, 101 to 112 an exploding count,
     * and 113 finished.
     */
    private void updateBullets2(){
        int count=0;
        for(int i=0; i<bulletCount2; i++){
            //弾の移動処理
            if(bulletState[i]<100){
                bulletState[i]++;
            }else if(bulletState[i]  >100 && bulletState[i] < 113){
                bulletState[i]++;
            }
            else{
                if(bulletState[i]  ==113){
                    count++;
                }else{
                    // A falling bullet moves 4 sub-steps of (-2, +6), so 8 pixels left and 24 down
                    // per frame.
                    for(int j = 0; j< 4; j++){
                        //弾を移動させる->終点に達したら爆発に
                        bulletX[i]-=2;
                        bulletY[i]+=6;
                        // Damage is dealt only once: the state leaves 100 on the first hit step,
                        // and the remaining sub-steps only move the bullet.
                        if(bulletY[i]>= bulletTarget[i]<<4 && bulletState[i] == 100){
                            int k;
                            for(k = 0; k<enemyCount2; k++){
                                if(enemies[k].scaleX < 100 && approxDistance(bulletX[i]+16,
                                        bulletY[i]-16, enemies[k].maxY+enemies[k].height,
                                        enemies[k].width+enemies[k].depth) <= enemies[k].minY+24){
                                    if(enemies[k].scaleX > 0 && enemies[k].scaleX < 100){
                                        if(difficulty2==0){
                                            enemies[k].limit -= baseMana;
                                        }else{
                                            // Any difficulty other than 0 divides damage by three,
                                            // truncated, so baseMana 10 deals 3.
                                            enemies[k].limit -= baseMana/3;
                                        }

                                    }
                                    if(enemies[k].limit <= 0){
                                        enemies[k].limit = 0;
                                        killEnemy(k);
                                    }else{
                                        //被弾処理
                                        enemies[k].scaleX = ((enemies[k].scaleX>>3) << 3) + 2;
                                    }
                                }
                            }
                            bulletState[i]++;
                        }
                    }
                }
            }
        }
        // With no bullets, count is 0 and attacking is cleared at once.
        if(count>= bulletCount2) attacking =false;
    }

    private void startNextWave(){
        // This runs only in wave state 16 once no enemy and no bullet remain.
        if(currentState2 == 16 && enemyLimit<1 && bulletCount<1){
            //敵も弾も残っていなければ次のウェーブへ進む
            stopSound();
            attacking =false;
            blessedA = false;
            blessedB = false;
            angerActive =false;
            blessedD = false;
            damageScale =1;
            blessType=1;
            buildChoice=0;
            // The reward is computed from gold before it is added, and multiplying first keeps
            // precision. Gold 250 at rewardBonus 20 gives 50 gold and 500 score.
            reward = gold *rewardBonus /100;
            addGold(reward);
            for(int k= 0; k < units.length; k++){
                units[k].weight =0;
                units[k].visible = false;
            }
            if(mode != 10){
                bestValue += reward*10;
            }
            else{
                bonusScore += reward*10;
            }
            bulletCount =0;
            clearGrid();
            dialogState=0;
            holdFlag=false;
            // モード変更
            setMode(16, 1);
            setStates(cursorX2,cursorY);
            awaitingAction =true;
            int loop;
            if(mode != 10){
                loop =stageIndex;
            }
            else{
                loop =alternateLevelId;
            }
            // This saves after every tenth stage while more stages remain, and never in mode 10.
            if(maxWave2 > loop && loop%10==0 && mode != 10){
                setDialogText("セーブ中???",255);
                saveGame(difficulty2);
            }
            if(lives==0){
                handleKey(0,1000);
            }
        }
    }

    /**
     * frames needs at least 400 entries, units 150 and enemies 100, or these loops throw
     * ArrayIndexOutOfBoundsException.
     */
    private void initEffects(){
        for(int i=0;i<400;i++){
            frames[i] = new Frame(0,0,0,0,0,0,0,0,0,0,0,0,0,0);
        }
    }

    private void initShots(){
        for(int i=0;i<150;i++){
            units[i] = new Unit(0,0,0,0,0,0,0,0,0,0,0,0, false);
        }
    }

    private void initEnemies(){
        for(int i=0;i<100;i++){
            enemies[i] = new Enemy(0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0);
        }
    }

    private void resetCooldowns(){
        for(int i=0;i<5;i++)
            slotIds[i] = -1;
    }

    private void addShot(int index, int row, int col, int width, int height, int speed, int flags, int delay, int loops, int startFrame, int endFrame, int score, int lives){
        // Nothing is written once towerCount reaches 150, the count initShots fills. This method
        // never changes towerCount, and index must stay within units.
        if(towerCount<150){
            units[index].row = row;
            units[index].col = col;
            units[index].width = width;
            units[index].height = height;
            units[index].speed = speed;
            units[index].flags = flags;
            units[index].delay = delay;
            units[index].weight = 0;
            units[index].loops = loops;
            units[index].startFrame = startFrame;
            units[index].endFrame= endFrame;
            units[index].active= 1;
            units[index].score= score;
            units[index].lives= lives;
        }
    }

    private void updateCellEffects(){
        for(int i = 0; i<20; i++){
            for(int j = 0; j<20; j++){
                if(cellEffects[i][j] > 0){
                    // The low three bits are a frame timer. Damage is dealt only while they read 4
                    // to 7, so an effect placed with timer 1 waits three frames and then hits on
                    // four frames.
                    if((cellEffects[i][j]&7)>3){
                        // Bits 13 and up select the effect kind: 1 covers values 8192 to 16383 and
                        // 2 covers 16384 to 24575. Any other kind only advances its timer.
                        if(cellEffects[i][j]>>13==1){

                            for(int k=0; k<enemyCount2; k++){
                                //範囲内の全ての敵にダメージ
                                if( enemies[k].scaleX > 0 && enemies[k].scaleX < 100 && enemies[k].offsetX == 0){
                                    if(approxDistance((i<<4)+8, (j<<4)+8, enemies[k].maxY+ enemies[k].height,
                                            enemies[k].width+ enemies[k].depth) <= enemies[k].minY+8){
                                        // Strength sits from bit 6 up, so the timer bits drop out.
                                        // For 10757, (10757-8192)>>6 is 40, and a normal enemy
                                        // loses (40+10) times damageScale.
                                        int waa2 = ((cellEffects[i][j]-8192)>>6);
                                        if(enemies[k].offsetY != 4){
                                            enemies[k].limit-=(waa2+(waa2/4))*damageScale;
                                        }
                                        else{
                                            // Enemies with offsetY 4 take priority as a percentage
                                            // of the raw strength instead of the adjusted amount.
                                            enemies[k].limit -= ((waa2*enemies[k].priority)/100)*damageScale;
                                        }

                                        if(enemies[k].limit <= 0){
                                            enemies[k].limit = 0;
                                            killEnemy(k);
                                        }else{
                                            //被弾処理
                                            enemies[k].scaleX = ((enemies[k].scaleX>>3) << 3) + 2;
                                        }
                                    }
                                }
                            }
                        }
                        else if(cellEffects[i][j]>>13==2){
                            for(int k=0; k<enemyCount2; k++){
                                //範囲内の全ての敵にダメージ
                                if(enemies[k].scaleX> 0 && enemies[k].scaleX<100 && enemies[k].offsetX == 0){
                                    // This kind measures from the enemy's raw position, without
                                    // the height and depth offsets that kind 1 adds.
                                    if(approxDistance((i<<4)+8, (j<<4)+8, enemies[k].maxY, enemies[k].width) <= enemies[k].minY+8){
                                        // Here strength sits from bit 7 up. 16384+40*128+4 gives
                                        // 40, and a normal enemy loses (40-10) times damageScale.
                                        int waa2 = ((cellEffects[i][j]-16384)>>7);
                                        if(enemies[k].offsetY != 4){
                                            enemies[k].limit-=(waa2-(waa2/4))*damageScale;
                                        }else{
                                            enemies[k].limit -= ((waa2*enemies[k].priority)/100)*damageScale;
                                        }

                                        if( enemies[k].limit <= 0){
                                            enemies[k].limit = 0;
                                            killEnemy(k);
                                        }else{
                                            //被弾処理
                                            enemies[k].scaleX = ((enemies[k].scaleX>>3)<<3) + 2;
                                        }
                                    }
                                }
                            }

                        }
                    }
                    // When the timer bits roll from 7 to 0, the carry reaches bit 3. The cell is
                    // then cleared at once, so the carried value never persists.
                    cellEffects[i][j]++;

                    if((cellEffects[i][j]&7) == 0){
                        cellEffects[i][j]=0;
                    }
                }
            }
        }
    }

}
