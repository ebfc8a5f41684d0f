/**
 * Plain data holder with fifteen public int fields, all zero by default, set in one step by the
 * constructor. The constructor takes every field except phase. The class has no methods, so phase
 * and every other field change only through direct writes by other code.
 */
class Frame {

    public int type = 0,
               stepX = 0,
               stepY = 0,
               h = 0,
               z = 0,
               posX = 0,
               posY = 0,
               endX = 0,
               endY = 0,
               damage = 0,
               splashDamage = 0,
               bh = 0,
               ticks = 0,
               phase = 0,
               heading = 0;

    /**
     * The parameter order is stepY, z, h, which differs from the field order. phase always starts at
     * 0.
     */
    public Frame(int type, int stepX, int stepY, int z, int h, int posX, int posY, int endX,
                 int endY, int damage, int splashDamage, int bh, int ticks, int heading) {
        this.type = type;
        this.stepX = stepX;
        this.stepY = stepY;
        this.z = z;
        this.h = h;
        this.posX = posX;
        this.posY = posY;
        this.endX = endX;
        this.endY = endY;
        this.damage = damage;
        this.splashDamage = splashDamage;
        this.bh = bh;
        this.ticks = ticks;
        this.phase = 0;
        this.heading = heading;
    }
}
