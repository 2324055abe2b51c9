/*
 * Hides the texts file from the compiled classes, starts the game and checks that it shows a blue
 * screen, then ends by itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Test;

/** A resource missing from the game's classpath. */
public class ErrorTest {
    private static final File TEXTS = new File("target/classes/tx.stg");
    private static final File HIDDEN = new File("target/classes/tx.stg.hidden");

    @Test
    public void aFailedLoadShowsTheBlueErrorScreenThenEnds() throws Exception {
        TEXTS.renameTo(HIDDEN);
        Emulator.start();
        long end = System.currentTimeMillis() + 10000;
        // The loop also ends after 10 s, so the asserts check whatever is showing then.
        while (Emulator.state() != 6 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0x0000FF, Emulator.snapshot()[0] & 0xFFFFFF);
        Thread.sleep(3000);
        assertNull(MainCanvas.screen);
    }

    @AfterClass
    public static void restore() {
        // The file is put back so other tests find the texts.
        HIDDEN.renameTo(TEXTS);
    }
}
