/**
 * Bare holder of seventeen package-private fields; every field starts at zero or null.
 */
class Record {
    int width;
    int height;
    int type;
    String label;
    int count;
    byte[] dataA;
    byte[] dataB;
    int offset;
    int index;
    int x;
    int y;
    int w;
    int h;
    int ttl;
    int speed;
    int tag;
    int code;
}
