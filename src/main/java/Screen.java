import javax.microedition.lcdui.Graphics;

/**
 * The base of every screen. show() makes it the one MainCanvas draws and sends input to, runs it
 * on the calling thread and then gives the canvas back to the screen that was current before.
 */
public abstract class Screen {
    public boolean visible;

    public final void show() throws Exception {
        Screen previous = MainCanvas.screen;
        MainCanvas.screen = this;
        try {
            run();
        } finally {
            MainCanvas.screen = previous;
        }
    }

    /** Repaints now. */
    public final void redraw() {
        MainCanvas.redraw();
    }

    public abstract void run() throws Exception;

    public abstract void paint(Graphics g) throws Exception;

    /** Called when the screen size changes. */
    public void reset() throws Exception {
    }

    public void keyPressed(int key) {
    }

    public void keyReleased() {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }
}
