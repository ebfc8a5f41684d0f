/*
 * Keeps static per-index data: a Hashtable from decimal index strings to either an Image or a
 * String code, plus parallel position, size and bounds arrays of 200 rows each. storeImage and
 * storeText fill a slot, the getters read it back, and getImage turns String codes into
 * defaultImage or altImage. Those two images must first be set through setDefaultImage and
 * setAltImage, or getImage returns null for String slots. sortBounds orders the first numTiles
 * slots by bounds column 1, and swap moves the arrays and table entries together so each index's
 * data stays together.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

class ImageTable {

    private static Hashtable table = new Hashtable();
    private static Image tempImage;
    private static Image defaultImage;
    private static Image altImage;
    private static int[][] positions = new int[200][2];
    private static int[][] sizes = new int[200][2];
    private static int[][] bounds = new int[200][2];

    // Add/change an image to the table

    public static void storeImage(String key, Image image, int posX,
                                  int posY, int w, int h, int boundX,
                                  int boundY) {

        try {
            table.put(key, image);

            // The key must be a decimal string from 0 to 199. Otherwise parseInt or the array
            // index throws and the catch swallows it; the table keeps the entry but the arrays
            // stay unchanged.
            positions[Integer.parseInt(key)][0] = posX;
            positions[Integer.parseInt(key)][1] = posY;
            sizes[Integer.parseInt(key)][0] = w;
            sizes[Integer.parseInt(key)][1] = h;
            bounds[Integer.parseInt(key)][0] = boundX;
            bounds[Integer.parseInt(key)][1] = boundY;
        } catch (Exception e) {
        }
    }

    public static void storeText(String key, String text, int posX,
                                 int posY, int w, int h, int boundX, int boundY) {

        try {
            table.put(key, text);

            positions[Integer.parseInt(key)][0] = posX;
            positions[Integer.parseInt(key)][1] = posY;
            sizes[Integer.parseInt(key)][0] = w;
            sizes[Integer.parseInt(key)][1] = h;
            bounds[Integer.parseInt(key)][0] = boundX;
            bounds[Integer.parseInt(key)][1] = boundY;
        } catch (Exception e) {
        }
    }

    // Quick sort on column 1 of boundsArray; swap() keeps the other tables
    // and the stored entries in step.
    public static void quickSort(int[][] boundsArray, int l, int r) {

        int i = l;
        int j = r;
        int v;

        if (r > l) {
            // Hoare-style partition around the middle row's column-1 value. For example, values 5,
            // 1, 3 take pivot 1 and swap rows 0 and 1; the right part 5, 3 then sorts, giving 1,
            // 3, 5.
            v = boundsArray[(l + r) / 2][1];
            while (i <= j) {
                while ((i < r) && (boundsArray[i][1] < v)) i++;
                while ((j > l) && (boundsArray[j][1] > v)) j--;
                if (i <= j) {
                    swap(boundsArray, i, j);
                    i++;
                    j--;
                }
            }
            if (l < j) quickSort(boundsArray, l, j);
            if (i < r) quickSort(boundsArray, i, r);
        }
    }

    /**
     * sortBounds passes the static bounds array here, so column 1 is swapped through boundsArray
     * and column 0 directly, and whole rows move. The table entries stored under keys a and b are
     * exchanged as well.
     */
    private static void swap(int[][] boundsArray, int a, int b)  {

        int boundsTemp1 = 0;
        int sizeTemp2 = 0;
        int xSrcTemp = 0;
        int ySrcTemp = 0;

        boundsTemp1 = boundsArray[a][1];
        boundsArray[a][1] = boundsArray[b][1];
        boundsArray[b][1] = boundsTemp1;

        boundsTemp1 = bounds[a][0];
        bounds[a][0] = bounds[b][0];
        bounds[b][0] = boundsTemp1;

        sizeTemp2 = sizes[a][0];
        sizes[a][0] = sizes[b][0];
        sizes[b][0] = sizeTemp2;

        sizeTemp2 = sizes[a][1];
        sizes[a][1] = sizes[b][1];
        sizes[b][1] = sizeTemp2;

        xSrcTemp = positions[a][0];
        positions[a][0] = positions[b][0];
        positions[b][0] = xSrcTemp;

        ySrcTemp = positions[a][1];
        positions[a][1] = positions[b][1];
        positions[b][1] = ySrcTemp;

        if (table.get("" + (a)) instanceof Image) {
            tempImage = (Image)table.get("" + (a));

            if (table.get("" + (b)) instanceof Image) {
                table.put("" + (a), table.get("" + (b)));
                table.put("" + (b), tempImage);
            } else {
                table.put("" + (a), table.get("" + (b)));
                table.put("" + (b), tempImage);
            }
        } else {
            // A String entry must parse as an int. If it does not, the NumberFormatException ends
            // the sort in sortBounds's catch, leaving rows partly reordered. The value is stored
            // back as its decimal string.
            int tempInt1 = (Integer.parseInt((table.get("" + (a)).toString())));
            table.put("" + (a), table.get("" + b));
            table.put("" + (b), "" + (tempInt1));
        }
    }

    public static void sortBounds(int numTiles) {

        try {
            // When numTiles is 1 or less, r <= l, so quickSort does nothing.
            quickSort(bounds, 0, numTiles - 1);
        } catch (Exception e) { }
    }

    public static void setDefaultImage(Image image) {
        defaultImage = image;
    }

    public static void setAltImage(Image image) {
        altImage = image;
    }

    public static Image getImage(int position) {
        Image image = null;

        // The position must already hold an entry: an absent key makes table.get return null, and
        // the equals call then throws NullPointerException. Any String other than "2" gives
        // defaultImage.
        if (table.get("" + (position)) instanceof Image) {
            image = (Image)table.get("" + (position));
        } else if (table.get("" + (position)).equals("0")) {
            image = defaultImage;
        } else if (table.get("" + (position)).equals("2")) {
            image = altImage;
        } else {
            image = defaultImage;
        }
        return image;
    }

    public static int isFlagSet(int position) {
        int flag = 0;

        if (table.get("" + (position)) instanceof Image) {
        } else {
            // Only a String entry exactly equal to "1" yields 1; Image entries and other codes
            // yield 0.
            if (table.get("" + (position)).equals("1")) flag = 1;
        }

        return flag;
    }

    public static int getX(int position) {
        return positions[position][0];
    }

    public static int getY(int position) {
        return positions[position][1];
    }

    public static int getWidth(int position) {
        return sizes[position][0];
    }

    public static int getHeight(int position) {
        return sizes[position][1];
    }

    public static int getBoundX(int position) {
        return bounds[position][0];
    }

    public static int getBoundY(int position) {
        return bounds[position][1];
    }

    public static int[] getBoundYs(int numTiles) {
        int[] boundYs = new int[numTiles];

        // A numTiles above 200 runs past the bounds rows and throws
        // ArrayIndexOutOfBoundsException.
        for (int idx = 0; idx < numTiles; idx++) {
            boundYs[idx] = bounds[idx][1];
        }
        return boundYs;
    }
}
