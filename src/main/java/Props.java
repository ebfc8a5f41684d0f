class Props {

    public int minX = 0,
               maxX = 10,
               minY = 0,
               maxY = 0,
               width = 0,
               height = 0,
               depth = 0,
               weight = 0,
               limit = 100,
               offsetX = 0,
               offsetY = 0,
               scaleX = 0,
               scaleY = 0,
               rotation = 0,
               alpha = 0,
               tint = 0,
               zoom = 0,
               priority = 0,
               layer = 0,
               groupId = 0;

    /**
     * There are no parameters for scaleX, scaleY or rotation; they are reset to 0. limit is always
     * overwritten, so its default of 100 only holds for fields never set here.
     */
    public Props(int minX, int maxX, int minY, int maxY, int width, int height,
                 int depth, int weight, int limit, int offsetX, int offsetY,
                 int alpha, int tint, int zoom, int priority, int layer, int groupId) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.weight = weight;
        this.limit = limit;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scaleX = 0;
        this.scaleY = 0;
        this.rotation = 0;
        this.alpha = alpha;
        this.tint = tint;
        this.zoom = zoom;
        this.priority = priority;
        this.layer = layer;
        this.groupId = groupId;
    }
}
