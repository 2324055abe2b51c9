import javax.microedition.lcdui.Graphics;

/**
 * The contest. Mode 0 is the pace choice; modes 1 and 2 play a round of 16 beats against the
 * rival's mark, and mode 2 (the stage run) also ends a round at four misses in a row. result is 0
 * when the pace is chosen or the round won, 1 when it is lost, 2 when backed out, 3 after four
 * misses in a row.
 */
public final class PlayScreen extends Screen {
    private static final int BEATS = 16;
    // the direction keys, in the order of texts 21 to 24: up, down, left, right
    private static final int[] ARROW_KEYS = {12288, 16384, 4096, 8192};
    private static final int[] NUMBER_KEYS = {50, 56, 52, 54};
    // Same state values as MenuScreen: 1 building, 2 idle, 4 fading in, 3 taking input, 5 fading out.
    private int state = 1;
    private int rival;
    private int attempts;
    private int mode;
    private int pace;
    private Sprite rivalSprite;
    private Sprite citySprite;
    private boolean finished;
    private int beat;
    private long beatStart;
    private int direction;
    private boolean answered;
    private int hits;
    private int missesInRow;
    public int result;
    public int selection;

    public PlayScreen(int rival, int attempts, int mode, int pace) throws Exception {
        this.rival = rival;
        this.attempts = attempts;
        this.mode = mode;
        this.pace = pace;
        this.rivalSprite = new Sprite("mm.lmb");
        this.citySprite = new Sprite("cm.lmb");
        this.state = 2;
    }

    public final void run() throws Exception {
        visible = true;
        selection = pace;
        finished = false;
        hits = 0;
        missesInRow = 0;
        beat = 0;
        startBeat();
        state = 4;
        (new Fade(0)).fadeIn();
        state = 3;
        beatStart = System.currentTimeMillis();
        do {
            Platform.startFrame();
            if (mode != 0) {
                tick();
            }
            redraw();
            Platform.waitFrame(75);
        } while (!finished);
        state = 5;
        (new Fade(0)).fadeOut();
        state = 2;
    }

    private void startBeat() {
        direction = Platform.random(0, 4);
        answered = false;
        beatStart = System.currentTimeMillis();
    }

    /** Ends the beat when its time is up; after the last one the hits are held against the mark. */
    private synchronized void tick() {
        if (System.currentTimeMillis() - beatStart < 1000 - 100 * pace) {
            return;
        }
        if (!answered) {
            answer(false);
        }
        if (finished) {
            return;
        }
        if (beat == BEATS - 1) {
            end(hits >= mark() ? 0 : 1);
        } else {
            beat++;
            startBeat();
        }
    }

    /** The hits a round needs: stronger rivals set higher marks. */
    private int mark() {
        return 6 + 2 * rival;
    }

    private void answer(boolean hit) {
        answered = true;
        if (hit) {
            hits++;
            missesInRow = 0;
        } else if (++missesInRow == 4 && mode == 2) {
            end(3);
        }
    }

    private void end(int result) {
        this.result = result;
        finished = true;
    }

    public final void paint(Graphics g) throws Exception {
        if (state == 3 || state == 4) {
            GameScreen.drawChrome(g, mode == 0 ? 13 : 14, 67, mode == 0 ? 68 : -1);
            // Anchor 20 is TOP|LEFT and 24 TOP|RIGHT: the city and the rival face each other.
            citySprite.draw(g, GameScreen.cityIndex, 4, 30, 20, 0);
            rivalSprite.draw(g, rival, MainCanvas.width - 4, 30, 24, 0);
            if (mode == 0) {
                // the six paces, the chosen one in bold
                Text.setFont("fb");
                int lineHeight = Text.lineHeight();
                for (int i = 0; i < 6; i++) {
                    Text.setFont(i == selection ? "fb" : "fs");
                    Text.drawText(g, MainCanvas.centerX, MainCanvas.centerY + (i - 3) * lineHeight, 17, 15 + i);
                }
                return;
            }
            if (!answered) {
                Text.setFont("fb");
                Text.drawText(g, MainCanvas.centerX, MainCanvas.centerY, 3, 21 + direction);
            }
            String score = Text.get(25) + " " + hits + "/" + mark() + "\n" + Text.get(26) + " " + (beat + 1) + "/" + BEATS;
            if (mode == 2) {
                score += "\n" + Text.get(27) + " " + attempts;
            }
            Text.setFont("fn");
            // Anchor 33 is HCENTER|BOTTOM: the lines end just above the bottom bar.
            Text.drawString(g, MainCanvas.centerX, MainCanvas.height - 30, 33, score);
        }
    }

    public final synchronized void keyPressed(int key) {
        if (state != 3) {
            return;
        }
        if (key == 6) {
            end(2);
        } else if (mode == 0) {
            // up and down wrap around the six paces
            if (key == 12288 || key == 50) {
                selection = (selection + 5) % 6;
            } else if (key == 16384 || key == 56) {
                selection = (selection + 1) % 6;
            } else if (key == 7 || key == 5 || key == 53) {
                end(0);
            }
        } else if (!answered) {
            for (int d = 0; d < 4; d++) {
                if (key == ARROW_KEYS[d] || key == NUMBER_KEYS[d]) {
                    answer(d == direction);
                }
            }
        }
    }

    /**
     * The bar's left third backs out, its right third chooses the pace. In a round the field's
     * diagonals cut it into the four directions' quarters.
     */
    public final void pointerPressed(int px, int py) {
        if (py > MainCanvas.height - 26) {
            if (px < MainCanvas.width / 3) {
                keyPressed(6);
            } else if (px > MainCanvas.width * 2 / 3) {
                keyPressed(7);
            }
        } else if (mode != 0) {
            int dx = px - MainCanvas.centerX;
            int dy = py - MainCanvas.centerY;
            if (Math.abs(dx) * (MainCanvas.height - 56) > Math.abs(dy) * MainCanvas.width) {
                keyPressed(dx < 0 ? 4096 : 8192);
            } else {
                keyPressed(dy < 0 ? 12288 : 16384);
            }
        }
    }
}
