class Frame {

    public int x = 0,
               y = 0,
               w = 0,
               h = 0,
               z = 0,
               id2 = 0,
               vx = 0,
               vy = 0,
               ax = 0,
               ay = 0,
               bw = 0,
               bh = 0,
               ticks = 0,
               flipped = 0,
               state = 0;

    /**
     * The parameter order is w, z, h, which differs from the field order. flipped always starts at
     * 0.
     */
    public Frame(int x, int y, int w, int z, int h, int id2, int vx, int vy,
                 int ax, int ay, int bw, int bh, int ticks, int state) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.z = z;
        this.h = h;
        this.id2 = id2;
        this.vx = vx;
        this.vy = vy;
        this.ax = ax;
        this.ay = ay;
        this.bw = bw;
        this.bh = bh;
        this.ticks = ticks;
        this.flipped = 0;
        this.state = state;
    }
}
