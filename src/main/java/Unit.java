/**
 * Mutable holder of fourteen public int fields and one boolean, firing, filled by its only
 * constructor. The class has no methods, so fireTick and level change only through direct writes
 * by other code. Every other field is taken as an argument without checks, so range, interval and
 * image size are stored exactly as passed.
 */
class Unit {

    public int type = 0,
               x = 0,
               y = 0,
               range = 0,
               damage = 0,
               bulletSpeed = 0,
               fireTick = 0,
               fireInterval = 0,
               targetKind = 0,
               endFrame = 0,
               splashDamage = 0,
               level = 1,
               imageWidth = 0,
               imageHeight = 0;
    public boolean firing = false;

    /**
     * The parameter order differs from the field order: splashDamage comes before bulletSpeed. fireTick always
     * starts at 0 and level at 1.
     */
    public Unit(int type, int x, int y, int range, int damage,
                int splashDamage, int bulletSpeed, int fireInterval, int targetKind, int endFrame,
                int imageWidth, int imageHeight, boolean firing) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.range = range;
        this.damage = damage;
        this.splashDamage = splashDamage;
        this.bulletSpeed = bulletSpeed;
        this.fireTick = 0;
        this.fireInterval = fireInterval;
        this.targetKind = targetKind;
        this.endFrame = endFrame;
        this.level = 1;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.firing = firing;
    }
}
