/*
 * One emulator is started for the whole class. The tests run in name order and each begins where
 * the last one left the game, so renaming or reordering them breaks the sequence.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the title and every entry of the main menu, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * The start time lets the first test check how long the splash lasted.
     */
    private static long started;

    @BeforeClass
    public static void start() throws Exception {
        started = System.currentTimeMillis();
        Emulator.start();
    }

    @Test
    public void a_splashThenTheSoundQuestionStartsTheMusic() throws Exception {
        Thread.sleep(1000);
        // One second in, the splash paints its top-left pixel white.
        assertEquals(0xFFFFFF, Emulator.snapshot()[0] & 0xFFFFFF);
        MenuScreen sound = Emulator.await(MenuScreen.class);
        // three splash frames, each shown for at least two seconds
        assertTrue(System.currentTimeMillis() - started >= 6000);
        Emulator.press(Emulator.SELECT);
        Emulator.await(GameScreen.class);
        // After the answer the music Player exists, so music is playing.
        assertNotNull(Emulator.field(Platform.class, "music"));
    }

    @Test
    public void b_anyKeyLeavesTheBlackTitle() throws Exception {
        Emulator.await(GameScreen.class);
        // The title's top-left pixel is black.
        assertEquals(0, Emulator.snapshot()[0] & 0xFFFFFF);
        Emulator.press('1');
        // The main menu opens on entry 0.
        assertEquals(0, Emulator.await(MenuScreen.class).selected);
    }

    @Test
    public void c_mainMenuWrapsAndHelpScrollsWithinItsText() throws Exception {
        MenuScreen menu = Emulator.await(MenuScreen.class);
        Emulator.press(Emulator.UP);
        // Up from entry 0 wraps to 5, the last entry.
        assertEquals(5, menu.selected);
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
        // Going down from 5 wraps to 0, then 1, then 2.
        assertEquals(2, menu.selected);
        Emulator.press(Emulator.SOFT_RIGHT);
        ScrollScreen help = Emulator.await(ScrollScreen.class);
        int[] top = Emulator.snapshot();
        // The key is held for half a second here, not tapped, so the text scrolls while it is
        // held.
        MainCanvas.canvas.keyPressed(Emulator.DOWN);
        Thread.sleep(500);
        MainCanvas.canvas.keyReleased(Emulator.DOWN);
        assertFalse(Arrays.equals(top, Emulator.snapshot()));
        // a drag far past the top is held at the top
        help.pointerPressed(80, 100);
        // The drag moves 1900 px down, far more than the scroll range.
        help.pointerDragged(80, 2000);
        Thread.sleep(300);
        assertArrayEquals(top, Emulator.snapshot());
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.awaitEnd(help);
    }

    @Test
    public void d_creditsScrollOnTheirOwn() throws Exception {
        Emulator.mainMenu(4);
        ScrollScreen credits = Emulator.await(ScrollScreen.class);
        int[] first = Emulator.snapshot();
        Thread.sleep(2500);
        // Credits change after 2.5 s with no input at all.
        assertFalse(Arrays.equals(first, Emulator.snapshot()));
        Emulator.press(Emulator.SELECT);
        Emulator.awaitEnd(credits);
    }

    @Test
    public void e_soundEntryAsksAgainAndOffStopsTheMusic() throws Exception {
        Emulator.mainMenu(3);
        MenuScreen sound = Emulator.await(MenuScreen.class);
        // The second answer leaves the music Player null.
        Emulator.press(Emulator.DOWN, Emulator.SELECT);
        Emulator.await(GameScreen.class);
        assertNull(Emulator.field(Platform.class, "music"));
    }

    @Test
    public void f_quitPromptsNoGoesBackAndYesEndsTheGame() throws Exception {
        Emulator.mainMenu(5);
        MenuScreen quit = Emulator.await(MenuScreen.class);
        // The quit prompt opens on entry 2.
        assertEquals(2, quit.selected);
        Emulator.press(Emulator.DOWN);
        // a tap on the 'yes' row after 'no' is chosen changes nothing
        Emulator.tapWhileFading(Emulator.SELECT, MainCanvas.centerX, MainCanvas.centerY + Text.lineHeight() / 2);
        // The tap is made during the fade-out, and the selection stays 3.
        assertEquals(3, quit.selected);
        Emulator.mainMenu(5);
        Emulator.await(MenuScreen.class);
        // Selecting the prompt's default entry, 2, ends the game, so no screen is current
        // afterwards.
        Emulator.press(Emulator.SELECT);
        Thread.sleep(1500);
        assertNull(MainCanvas.screen);
    }
}
