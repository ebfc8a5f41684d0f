class Unit {

    public int row = 0,
               col = 0,
               width = 0,
               height = 0,
               speed = 0,
               delay = 0,
               frame = 0,
               loops = 0,
               startFrame = 0,
               endFrame = 0,
               flags = 0,
               active = 1,
               score = 0,
               lives = 0;
    public boolean visible = false;

    /**
     * The parameter order differs from the field order: flags comes before delay. frame always
     * starts at 0 and active at 1.
     */
    public Unit(int row, int col, int width, int height, int speed,
                int flags, int delay, int loops, int startFrame, int endFrame,
                int score, int lives, boolean visible) {
        this.row = row;
        this.col = col;
        this.width = width;
        this.height = height;
        this.speed = speed;
        this.flags = flags;
        this.delay = delay;
        this.frame = 0;
        this.loops = loops;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.active = 1;
        this.score = score;
        this.lives = lives;
        this.visible = visible;
    }
}
