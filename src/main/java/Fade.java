import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A colour laid over the screen, drawn last by MainCanvas. fadeIn goes from the colour to the
 * screen and fadeOut from the screen to the colour, in a few redraws.
 */
public final class Fade {
    private static final int STEPS = 5;
    private final int rgb;
    private Image overlay;

    public Fade(int rgb) {
        this.rgb = rgb;
    }

    public void fadeIn() {
        run(255, 0);
    }

    public void fadeOut() {
        run(0, 255);
    }

    private void run(int from, int to) {
        int[] pixels = new int[MainCanvas.width * MainCanvas.height];
        for (int step = 1; step <= STEPS; step++) {
            int argb = (from + (to - from) * step / STEPS) << 24 | rgb;
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = argb;
            }
            // an image with alpha, since MicroEmulator's drawRGB writes alpha into the display
            // instead of blending it
            overlay = Image.createRGBImage(pixels, MainCanvas.width, MainCanvas.height, true);
            MainCanvas.fade = this;
            MainCanvas.redraw();
            Platform.sleep(40L);
        }
        MainCanvas.fade = null;
    }

    void paint(Graphics g) {
        g.drawImage(overlay, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
