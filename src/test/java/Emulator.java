import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs the game once in this JVM in MicroEmulator's Headless, and presses keys through MainCanvas
 * as the device sends them.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Emulator() {
    }

    static void start(String... options) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("--quiet", "--usesystemclassloader"));
        args.addAll(Arrays.asList(options));
        args.add("Main");
        Headless.main(args.toArray(new String[0]));
    }

    /** Waits until a screen of the type is current and takes input: the title, or state 3. */
    static <T extends Screen> T await(Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!(type.isInstance(MainCanvas.screen) && state() == (type == GameScreen.class ? 2 : 3))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + type.getName() + ", but " + MainCanvas.screen);
            }
            Thread.sleep(20);
        }
        return type.cast(MainCanvas.screen);
    }

    /** Waits until the screen is no longer current. */
    static void awaitEnd(Screen screen) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (MainCanvas.screen == screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(screen + " did not end");
            }
            Thread.sleep(20);
        }
    }

    /** The private state every screen keeps, as MenuScreen's comment lists them. */
    static int state() throws Exception {
        Screen screen = MainCanvas.screen;
        return screen == null ? 0 : (Integer) field(screen, "state");
    }

    /** A field of an object, or a static one of a class. */
    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static void press(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            MainCanvas.canvas.keyPressed(keyCode);
            MainCanvas.canvas.keyReleased(keyCode);
            Thread.sleep(100);
        }
    }

    /** Presses the key, then taps the point while the screen fades out. */
    static void tapWhileFading(int keyCode, int x, int y) throws Exception {
        MainCanvas.canvas.keyPressed(keyCode);
        long end = System.currentTimeMillis() + 30000;
        while (state() != 5) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(MainCanvas.screen + " did not fade out");
            }
            Thread.sleep(1);
        }
        MainCanvas.canvas.pointerPressed(x, y);
    }

    /** Goes from the title to the main menu and picks its entry. */
    static void mainMenu(int entry) throws Exception {
        await(GameScreen.class);
        press('1');
        MenuScreen menu = await(MenuScreen.class);
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(SELECT);
        awaitEnd(menu);
    }

    /** Answers the next beats of a round: with the shown direction when right, else with another. */
    static void answer(PlayScreen round, int beats, boolean right) throws Exception {
        int[] keys = {UP, DOWN, LEFT, RIGHT};
        for (int i = 0; i < beats; i++) {
            while (MainCanvas.screen == round && (Boolean) field(round, "answered")) {
                Thread.sleep(5);
            }
            if (MainCanvas.screen != round) {
                return;
            }
            int direction = (Integer) field(round, "direction");
            press(keys[right ? direction : (direction + 1) % 4]);
        }
    }

    /** What the current screen draws now. */
    static int[] snapshot() throws Exception {
        Image image = Image.createImage(MainCanvas.width, MainCanvas.height);
        MainCanvas.screen.paint(image.getGraphics());
        int[] rgb = new int[MainCanvas.width * MainCanvas.height];
        image.getRGB(rgb, 0, MainCanvas.width, 0, 0, MainCanvas.width, MainCanvas.height);
        return rgb;
    }
}
