/**
 * Mutable holder of twenty public int fields, filled by its only constructor, which takes
 * seventeen of them. The arguments follow the field order with state, pendingDamage and slowTimer
 * skipped, so alpha is passed right after resistType. The class has no methods, so every field
 * changes later only through direct writes by other code. The field defaults, such as speed 10,
 * are always replaced during construction.
 */
class Props {

    public int minX = 0,
               speed = 10,
               radius = 0,
               x = 0,
               y = 0,
               jitterX = 0,
               jitterY = 0,
               direction = 0,
               hp = 100,
               flying = 0,
               resistType = 0,
               state = 0,
               pendingDamage = 0,
               slowTimer = 0,
               alpha = 0,
               tint = 0,
               forkChoice = 0,
               resistPercent = 0,
               slowDuration = 0,
               stunTimer = 0;

    /**
     * There are no parameters for state, pendingDamage or slowTimer; they are reset to 0. hp is always
     * overwritten, so its default of 100 only holds for fields never set here.
     */
    public Props(int minX, int speed, int radius, int x, int y, int jitterX,
                 int jitterY, int direction, int hp, int flying, int resistType,
                 int alpha, int tint, int forkChoice, int resistPercent, int slowDuration, int stunTimer) {
        this.minX = minX;
        this.speed = speed;
        this.radius = radius;
        this.x = x;
        this.y = y;
        this.jitterX = jitterX;
        this.jitterY = jitterY;
        this.direction = direction;
        this.hp = hp;
        this.flying = flying;
        this.resistType = resistType;
        this.state = 0;
        this.pendingDamage = 0;
        this.slowTimer = 0;
        this.alpha = alpha;
        this.tint = tint;
        this.forkChoice = forkChoice;
        this.resistPercent = resistPercent;
        this.slowDuration = slowDuration;
        this.stunTimer = stunTimer;
    }
}
