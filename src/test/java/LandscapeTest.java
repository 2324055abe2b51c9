import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A landscape screen, and the layout done again when the size changes. */
public class LandscapeTest {
    /** Whether anything white is drawn in the columns, between the two bars. */
    private static boolean drawsIn(int[] rgb, int fromX, int toX) {
        for (int y = 30; y < MainCanvas.height - 30; y++) {
            for (int x = fromX; x <= toX; x++) {
                if ((rgb[y * MainCanvas.width + x] & 0xFFFFFF) == 0xFFFFFF) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void helpIsLaidOutForTheWideScreenAndAgainWhenItTurns() throws Exception {
        Emulator.start("--resizableDevice", "220", "176");
        Emulator.await(MenuScreen.class);
        assertEquals(220, MainCanvas.width);
        assertEquals(176, MainCanvas.height);
        Emulator.press(Emulator.SELECT);
        Emulator.mainMenu(2);
        Emulator.await(ScrollScreen.class);
        // the text runs past where a portrait screen would wrap it
        assertTrue(drawsIn(Emulator.snapshot(), 165, 200));
        MainCanvas.canvas.sizeChanged(176, 220);
        assertFalse(drawsIn(Emulator.snapshot(), 165, 167));
    }
}
