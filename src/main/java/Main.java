import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the canvas and runs the game on a thread of its own until it returns.
 */
public final class Main extends MIDlet implements Runnable {
    private boolean started;

    protected void startApp() {
        if (!started) {
            started = true;
            Display.getDisplay(this).setCurrent(new MainCanvas());
            new Thread(this).start();
        }
    }

    public void run() {
        try {
            new GameScreen().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Platform.stopMusic();
    }
}
