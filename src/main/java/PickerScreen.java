import javax.microedition.lcdui.Graphics;

/**
 * Picks one frame of a sprite, such as a rival or a city. Left and right step through the frames;
 * the bottom-left key backs out and the bottom-right key chooses.
 */
public final class PickerScreen extends Screen {
    // Same state values as MenuScreen: 1 building, 2 idle, 4 fading in, 3 taking input, 5 fading out.
    private int state = 1;
    private Sprite sprite;
    private int title;
    private int prompt;
    private int backLabel;
    private int chooseLabel;
    private boolean finished;
    public boolean cancelled;
    public int selectedIndex;

    public PickerScreen(String spriteName, int title, int prompt, int backLabel, int chooseLabel) throws Exception {
        this.sprite = new Sprite(spriteName);
        this.title = title;
        this.prompt = prompt;
        this.backLabel = backLabel;
        this.chooseLabel = chooseLabel;
        this.state = 2;
    }

    public final void run() throws Exception {
        visible = true;
        selectedIndex = 0;
        cancelled = false;
        finished = false;
        state = 4;
        (new Fade(0)).fadeIn();
        state = 3;
        do {
            Platform.startFrame();
            redraw();
            Platform.waitFrame(75);
        } while (!finished);
        state = 5;
        (new Fade(0)).fadeOut();
        state = 2;
    }

    public final void paint(Graphics g) throws Exception {
        if (state == 3 || state == 4) {
            GameScreen.drawChrome(g, title, backLabel, chooseLabel);
            sprite.draw(g, selectedIndex, MainCanvas.centerX, MainCanvas.centerY, 3, 0);
            Text.setFont("fs");
            // Anchor 17 is HCENTER|TOP: the prompt starts just under the frame.
            Text.drawText(g, MainCanvas.centerX, MainCanvas.centerY + sprite.getFrameHeight(selectedIndex) / 2 + 4, 17, prompt);
        }
    }

    public final void keyPressed(int key) {
        if (state == 3) {
            // left and right wrap around the frames
            if (key == 4096 || key == 52) {
                selectedIndex = (selectedIndex + sprite.frameCount - 1) % sprite.frameCount;
            } else if (key == 8192 || key == 54) {
                selectedIndex = (selectedIndex + 1) % sprite.frameCount;
            } else if (key == 6 || key == 7 || key == 5 || key == 53) {
                cancelled = key == 6;
                finished = true;
            }
        }
    }

    /**
     * The bar's left third backs out and its right third chooses; a tap above the bar steps back
     * on the left half and forward on the right half.
     */
    public final void pointerPressed(int px, int py) {
        if (py > MainCanvas.height - 26) {
            if (px < MainCanvas.width / 3) {
                keyPressed(6);
            } else if (px > MainCanvas.width * 2 / 3) {
                keyPressed(7);
            }
        } else {
            keyPressed(px < MainCanvas.centerX ? 4096 : 8192);
        }
    }
}
