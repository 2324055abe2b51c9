/*
 * Screens draw on this full-screen canvas, and its static fields are shared by every screen: the
 * size and centre for layout, the current screen, and the running fade. The game thread sets
 * screen and fade and calls redraw, while the event thread reads them in paint and in the input
 * callbacks, which is why those two fields are volatile. Painting draws the screen and then the
 * fade over it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas every screen draws on. It holds the screen size, draws the current screen
 * and then a running fade, and hands input to the current screen with the device's keys translated.
 */
public final class MainCanvas extends Canvas {
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    static MainCanvas canvas;
    static volatile Screen screen;
    static volatile Fade fade;

    public MainCanvas() {
        setFullScreenMode(true);
        canvas = this;
        // The size is read after full-screen mode is set, so width and height cover the whole
        // display.
        setSize(getWidth(), getHeight());
    }

    private static void setSize(int w, int h) {
        width = w;
        height = h;
        centerX = w / 2;
        centerY = h / 2;
    }

    static void redraw() {
        canvas.repaint();
        // serviceRepaints blocks until the pending paint is done, so redraw returns only after the
        // frame is on screen; each step of a fade relies on this before it sleeps.
        canvas.serviceRepaints();
    }

    protected void sizeChanged(int w, int h) {
        setSize(w, h);
        try {
            if (screen != null) {
                // An exception here is printed, not thrown, so the size-change callback itself
                // never fails.
                screen.reset();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void paint(Graphics g) {
        try {
            if (screen != null && screen.visible) {
                screen.paint(g);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The fade is drawn after the screen, and after any exception from it, so it still covers
        // the frame.
        if (fade != null) {
            fade.paint(g);
        }
    }

    /** Arrows become 12288 / 16384 / 4096 / 8192, select and the soft keys 5, 6 and 7. */
    int translate(int keyCode) {
        // Negation maps these codes to 5, 6 and 7, e.g. -6 becomes 6.
        if (keyCode == -5 || keyCode == -6 || keyCode == -7) {
            return -keyCode;
        }
        if (keyCode < 0) {
            switch (getGameAction(keyCode)) {
                case UP:
                    return 12288;
                case DOWN:
                    return 16384;
                case LEFT:
                    return 4096;
                case RIGHT:
                    return 8192;
                default:
                    break;
            }
        }
        // Positive codes such as '2' (50) and negative codes with no direction come back
        // unchanged.
        return keyCode;
    }

    protected void keyPressed(int keyCode) {
        if (screen != null) {
            screen.keyPressed(translate(keyCode));
        }
    }

    protected void keyReleased(int keyCode) {
        if (screen != null) {
            screen.keyReleased();
        }
    }

    protected void pointerPressed(int x, int y) {
        if (screen != null) {
            screen.pointerPressed(x, y);
        }
    }

    protected void pointerDragged(int x, int y) {
        if (screen != null) {
            screen.pointerDragged(x, y);
        }
    }
}
