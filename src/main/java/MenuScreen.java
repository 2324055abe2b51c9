import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen {
    /**
     * 1 while constructing, 2 idle, 4 fading in, 3 taking input, 5 fading out; paint and
     * keyPressed test these values.
     */
    private int state = 1;
    private String[] items;
    private int itemCount;
    private int firstIndex;
    public int selected;
    private String font;
    private boolean showChrome;
    private int title;
    private int leftLabel;
    private int rightLabel;
    private boolean finished;
    private int frame;

    /**
     * Items come from consecutive text ids, so firstTextId 5 with itemCount 6 reads texts 5 to 10.
     * Entries below firstIndex are drawn but cannot be selected.
     */
    public MenuScreen(int firstTextId, int itemCount, int firstIndex, boolean showChrome, String font, int title, int leftLabel, int rightLabel) throws Exception {
        this.itemCount = itemCount;
        this.items = new String[itemCount];
        for (int i = 0; i < this.itemCount; i++) {
            this.items[i] = Text.get(firstTextId + i);
        }
        // Sets the font before any layout. paint sets it again on every frame.
        Text.setFont(font);
        this.showChrome = showChrome;
        this.font = font;
        this.firstIndex = firstIndex;
        this.title = title;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.state = 2;
    }

    public final void reset() {}

    /**
     * Only runs from the idle state, so a second call while the menu is showing does nothing. The
     * menu is left in state 2, so show can be called again.
     */
    public final void run() throws Exception {
        if (state == 2) {
            visible = true;
            state = 4;
            (new Fade(0)).fadeIn();
            state = 3;
            selected = this.firstIndex;
            finished = false;
            do {
                Platform.startFrame();
                redraw();
                frame++;
                // Each pass takes at least 75 ms. frame counts these passes and drives the blink
                // in paint.
                Platform.waitFrame(75);
            } while (!finished);
            state = 5;
            (new Fade(0)).fadeOut();
            state = 2;
        }
    }

    public final void paint(Graphics g) throws Exception {
        if (state == 3 || state == 4) {
            if (showChrome) {
                GameScreen.drawChrome(g, title, leftLabel, rightLabel);
            }
            Text.setFont(font);
            int lineHeight = Text.lineHeight();
            // Centres the whole list vertically. With a line height of 20 and 6 items, the list
            // starts 60 pixels above centerY.
            int y = MainCanvas.centerY - lineHeight * itemCount / 2;
            for (int i = 0; i < items.length; i++) {
                // the selected item blinks
                if (i != selected || frame % 6 < 3) {
                    // Anchor 17 is HCENTER|TOP, so each line is centred horizontally on centerX.
                    Text.drawString(g, MainCanvas.centerX, y + i * lineHeight, 17, items[i]);
                }
            }
        }
    }

    public final void keyPressed(int key) {
        if (state == 3) {
            // move up, wrapping around and skipping empty items
            if (key == 12288 || key == 50) {
                // Selection wraps within firstIndex to the last item and never goes below
                // firstIndex.
                if (--selected < firstIndex) {
                    selected = items.length - 1;
                }
                // Only one empty item is skipped, so two empty items next to each other can still
                // be selected.
                if (items[selected].length() == 0 && --selected < firstIndex) {
                    selected = items.length - 1;
                }
            }
            // move down, wrapping around and skipping empty items
            if (key == 16384 || key == 56) {
                if (++selected >= items.length) {
                    selected = firstIndex;
                }
                if (items[selected].length() == 0 && ++selected >= items.length) {
                    selected = firstIndex;
                }
            }
            // Keys 7, 5 and 53 always confirm. Key 6 confirms only when a left label is set.
            if (leftLabel != -1 && key == 6 || key == 7 || key == 5 || key == 53) {
                finished = true;
            }
        }
    }

    /**
     * Uses the same layout arithmetic as paint, so a tap maps to the row drawn under it.
     */
    public final void pointerPressed(int px, int py) {
        // As in keyPressed, taps count only while the menu takes input.
        if (state != 3) {
            return;
        }
        int lineHeight = Text.lineHeight();
        int y = MainCanvas.centerY - lineHeight * itemCount / 2;
        // The bottom 26 pixels are the soft-key bar drawn by drawChrome.
        if (py > MainCanvas.height - 26) {
            // The left third of the bar confirms only if a left label exists; a tap in the
            // middle third does nothing.
            if (px < MainCanvas.width / 3) {
                if (leftLabel != -1) {
                    finished = true;
                    return;
                }
            } else if (px > MainCanvas.width * 2 / 3) {
                finished = true;
                return;
            }
        } else if (py > y && py < y + lineHeight * itemCount) {
            // a second tap on the selected item confirms it
            int index;
            // With y 100 and line height 20, a tap at py 145 gives index 2. Rows below firstIndex
            // can be chosen this way too.
            if ((index = (py - y) / lineHeight) == selected) {
                finished = true;
                return;
            }
            selected = index;
        }
    }
}
