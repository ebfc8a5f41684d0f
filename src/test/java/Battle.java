
/** Brings the started game to a story battle with keys, and reads and sets the canvas's private fields. */
class Battle {

    final NetworkSession game;

    /** From the title to chapter 1's build phase: new game, intro skipped, chapter title, tutorial stepped through. */
    static Battle newGame() {
        return start(0);
    }

    /** The same through "continue" with the progress of a player who has reached the given chapter. */
    static Battle continueAt(int chapter) {
        return start(chapter);
    }

    private static Battle start(int chapter) {
        NetworkSession game = Phone.toMainMenu();
        Battle b = new Battle(game);
        Phone.press('5');                   // 情节模式
        Phone.waitForScreen(game, 10);
        if (chapter == 0) {
            Phone.press('5');               // new game
            Phone.waitForScreen(game, 14);
            Phone.press(-7);                // skip the intro
        } else {
            b.set("chapter", chapter);
            Phone.press('2');               // continue
            Phone.press('5');
        }
        Phone.waitForScreen(game, 15);
        Phone.press('5');
        return buildPhase(game);
    }

    /** On the battle screen (16), on to its build phase with the banners and the opening dialog passed. */
    static Battle buildPhase(final NetworkSession game) {
        Battle b = new Battle(game);
        Phone.waitForScreen(game, 16);
        Phone.waitFor("the build phase", new Phone.Check() {
            public boolean done() {
                return game.gameMode == 1;
            }
        });
        while (b.get("tutorialPage") > 0) {
            Phone.press(-6);
        }
        if (b.get("dialogState") != 0) {
            Phone.press(-7);
        }
        return b;
    }

    Battle(NetworkSession game) {
        this.game = game;
    }

    void moveTo(int x, int y) {
        for (int n = 0; get("cursorColumn") != x; n++) {
            bound(n, "column " + x);
            Phone.press(x > get("cursorColumn") ? '6' : '4');
        }
        for (int n = 0; get("cursorRow") != y; n++) {
            bound(n, "row " + y);
            Phone.press(y > get("cursorRow") ? '8' : '2');
        }
    }

    /** Fails a key loop that the board does not follow, as with a menu left open. */
    private static void bound(int presses, String what) {
        if (presses > 40) {
            throw new AssertionError("the cursor does not reach " + what);
        }
    }

    /** Builds a tower of the 1-based build choice on cell (x, y): 5 enters build mode, 3 steps the type, 5 builds. */
    void build(int x, int y, int choice) {
        moveTo(x, y);
        Phone.press('5');
        for (int n = 0; get("buildChoice") != choice; n++) {
            bound(n, "build choice " + choice);
            Phone.press('3');
        }
        Phone.press('5');
    }

    int cell(int x, int y) {
        return ((int[][]) value("board"))[x][y];
    }

    int get(String name) {
        Object v = value(name);
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Integer) v).intValue();
    }

    void set(String name, int v) {
        Phone.set(game, name, Integer.valueOf(v));
    }

    Object value(String name) {
        return Phone.get(game, name);
    }

    void waitUntil(String what, final String name, final int value) {
        Phone.waitFor(what, new Phone.Check() {
            public boolean done() {
                return get(name) == value;
            }
        });
    }
}
