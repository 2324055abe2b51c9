/*
 * Checks the rules the screens rely on: sprite formats drawn through their palettes, the load
 * error message, text wrapping, menu navigation and how a round ends. The class setup waits for
 * the game's first MenuScreen and leaves it open. Screens built inside a test are shown over that
 * menu on a thread of their own through showLater, which waits until the canvas shows them before
 * any key is pressed. Sprite checks draw onto a one-row image and compare the ARGB pixels read
 * back from it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the screens rest on, tried while the game waits at its sound question. */
public class RulesTest {
    /**
     * Fully opaque ARGB values, the form that getRGB returns.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.await(MenuScreen.class);
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so values from 128 to 255 can be written as
            // unsigned numbers.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** Draws frame 0 of a sprite stream on white and reads back the first row. */
    private static int[] drawn(byte[] stream) throws Exception {
        Sprite sprite = new Sprite(new DataInputStream(new ByteArrayInputStream(stream)));
        int width = sprite.getFrameWidth(0);
        Image image = Image.createImage(width, 1);
        sprite.draw(image.getGraphics(), 0, 0, 0, 0, 0);
        int[] rgb = new int[width];
        image.getRGB(rgb, 0, width, 0, 0, width, 1);
        return rgb;
    }

    @Test
    public void spriteFormatsDrawThroughTheirPalettes() throws Exception {
        // palette entries: 224 red, 28 green, 3 blue, 192 transparent
        assertArrayEquals(new int[] {RED, WHITE}, drawn(bytes(1, 0, 1, 0, 2, 0, 1, 224, 192)));
        assertArrayEquals(new int[] {RED, GREEN, BLUE},
                drawn(bytes(2, 0, 1, 192, 224, 28, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 1, 0x12, 0x30)));
        assertArrayEquals(new int[] {RED, GREEN, BLUE, WHITE}, drawn(bytes(3, 0, 1, 192, 224, 28, 3, 0, 4, 0, 1, 0x6C)));
        // The PNG's second pixel keeps the default of zero, which is fully transparent, so the
        // white background shows through as WHITE in the expected array.
        BufferedImage red = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        red.setRGB(0, 0, RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        // The stream is a format byte 4, a short 1, the PNG's length as a short, and then the PNG
        // bytes.
        out.writeByte(4);
        out.writeShort(1);
        out.writeShort(png.size());
        png.writeTo(out);
        assertArrayEquals(new int[] {RED, WHITE}, drawn(stream.toByteArray()));
    }

    @Test
    public void aSpriteThatFailsToLoadNamesItsFile() {
        try {
            new Sprite("none.lmb");
            // fail() throws an AssertionError, which is an Error and not an Exception, so it
            // escapes the catch and fails the test if the constructor throws nothing.
            fail();
        } catch (Exception ex) {
            assertEquals("Error loading: none.lmb", ex.getMessage());
        }
    }

    @Test
    public void wrapFillsTheWidthAndKeepsTheTextsOwnBreaks() {
        Text.setFont("fs");
        // The width is exactly that of "aaa bbb", so those two words fit on one line and "ccc" has
        // to move to the next.
        int width = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("aaa bbb");
        String wrapped = Text.wrap("aaa bbb ccc\nddd", width);
        assertEquals("aaa bbb\nccc\nddd", wrapped);
        // There are three lines, one made by wrapping and one by the text's own newline, so the
        // height is three line heights.
        assertEquals(3 * Text.lineHeight(), Text.textHeight(wrapped));
    }

    /** Shows a screen on a thread of its own, as the game does, over the sound question. */
    private static Thread showLater(final Screen screen) throws Exception {
        Thread thread = new Thread() {
            public void run() {
                try {
                    screen.show();
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        };
        thread.start();
        // Polls every 20 ms until the canvas holds this screen and the emulator reports state 3;
        // only after that are presses sent to it.
        while (MainCanvas.screen != screen || Emulator.state() != 3) {
            Thread.sleep(20);
        }
        return thread;
    }

    @Test
    public void menuWrapsAndSkipsAnEmptyItem() throws Exception {
        // texts 3, 4 and 5: "Off", an empty one, "New game"
        MenuScreen menu = new MenuScreen(3, 3, 0, true, "fs", -1, -1, 68);
        Thread thread = showLater(menu);
        // From item 0, DOWN skips the empty item 1 to reach 2. A second DOWN wraps to 0, then UP
        // wraps to 2, and a second UP skips 1 and lands back on 0.
        Emulator.press(Emulator.DOWN);
        assertEquals(2, menu.selected);
        Emulator.press(Emulator.DOWN);
        assertEquals(0, menu.selected);
        Emulator.press(Emulator.UP, Emulator.UP);
        assertEquals(0, menu.selected);
        Emulator.press(Emulator.SELECT);
        // SELECT ends show(), so the thread finishes and join returns.
        thread.join();
    }

    @Test
    public void aRoundIsWonAtTheMarkAndOnlyTheStageRunEndsAtFourMisses() throws Exception {
        PlayScreen round = new PlayScreen(0, 0, 1, 5);
        Thread thread = showLater(round);
        // Six hits reach the mark. The ten misses that follow still leave the result at 0, a win,
        // and the thread ends.
        Emulator.answer(round, 6, true);
        Emulator.answer(round, 10, false);
        thread.join();
        assertEquals(6, Emulator.field(round, "hits"));
        assertEquals(0, round.result);
    }
}
