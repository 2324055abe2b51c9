/*
 * Loads the game's texts into one static array and keeps fonts by name, with one current font that
 * every measurement and drawing call uses. loadStrings must run before get, and loadFont(name)
 * before setFont(name), which in turn must come before lineHeight, wrap, textHeight or drawString.
 * A clip rectangle set with setClip limits every later drawString until resetClip.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's texts by id (tx.stg: a text a line, "\n" a line break) and the fonts they are drawn
 * in: "fs" small, "fb" bold, "fn" numbers.
 */
public final class Text {
    private static String[] strings = new String[0];
    private static final Hashtable fonts = new Hashtable();
    private static Font font;
    private static boolean clipped;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    private Text() {
    }

    public static byte[] readResource(String name) throws Exception {
        DataInputStream in = Platform.openStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Reading stops once read returns -1, at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** One text a line; the two characters \n inside a line stand for a line break. */
    public static void loadStrings(byte[] data) throws Exception {
        // The file is split at real newlines first; only then are escaped ones turned into breaks.
        strings = lines(new String(data, "UTF-8"));
        for (int i = 0; i < strings.length; i++) {
            StringBuffer text = new StringBuffer(strings[i]);
            // The scan runs backwards from the last possible pair, so deleting a character never
            // shifts text not yet scanned; "a\nb" written with a backslash becomes a, a break, b.
            // A line shorter than two characters is skipped.
            for (int j = text.length() - 2; j >= 0; j--) {
                if (text.charAt(j) == '\\' && text.charAt(j + 1) == 'n') {
                    text.deleteCharAt(j + 1);
                    text.setCharAt(j, '\n');
                }
            }
            strings[i] = text.toString();
        }
    }

    /** The lines of a text, split at its line breaks. */
    private static String[] lines(String text) {
        Vector lines = new Vector();
        int start = 0;
        // "a\nb\n" gives "a", "b" and "" because a trailing break leaves an empty last line; text
        // with no break gives one line.
        for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.addElement(text.substring(start, end));
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String get(int id) {
        // Before loadStrings the array is empty, so any id is out of range.
        return strings[id];
    }

    public static void loadFont(String name) {
        // Any name other than "fb" or "fn" gets the small plain proportional font.
        int face = Font.FACE_PROPORTIONAL;
        int style = Font.STYLE_PLAIN;
        int size = Font.SIZE_SMALL;
        if (name.equals("fb")) {
            style = Font.STYLE_BOLD;
            size = Font.SIZE_MEDIUM;
        } else if (name.equals("fn")) {
            face = Font.FACE_MONOSPACE;
            style = Font.STYLE_BOLD;
        }
        fonts.put(name, Font.getFont(face, style, size));
    }

    public static void setFont(String name) {
        // A name never loaded leaves font null.
        font = (Font) fonts.get(name);
    }

    public static int lineHeight() {
        return font.getHeight();
    }

    /** Breaks the text into lines no wider than width, keeping its own line breaks. */
    public static String wrap(String text, int width) {
        StringBuffer out = new StringBuffer();
        int lineStart = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\n') {
                out.append('\n');
                // lineStart is where the current output line begins, so only that line is
                // measured.
                lineStart = out.length();
                i++;
            } else if (c == ' ') {
                // Spaces are dropped and one is put back between words, so runs of spaces
                // collapse.
                i++;
            } else {
                int end = i;
                while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                    end++;
                }
                String word = text.substring(i, end);
                if (out.length() > lineStart) {
                    String line = out.toString().substring(lineStart);
                    // Greedy fill: a word that does not fit starts a new line. A word alone on its
                    // line is never measured, so one wider than width is kept whole.
                    if (font.stringWidth(line + " " + word) > width) {
                        out.append('\n');
                        lineStart = out.length();
                    } else {
                        out.append(' ');
                    }
                }
                out.append(word);
                i = end;
            }
        }
        return out.toString();
    }

    public static int textHeight(String wrapped) {
        // This counts lines, so the text should already be wrapped with the current font.
        return lines(wrapped).length * lineHeight();
    }

    /**
     * Draws one line or several. The anchor's vertical part places the block, its horizontal part
     * each line.
     */
    public static void drawString(Graphics g, int x, int y, int anchor, String text) {
        String[] lines = lines(text);
        int height = lines.length * lineHeight();
        if ((anchor & Graphics.BOTTOM) != 0) {
            // With BOTTOM the whole block rises by its height: 3 lines of 12 px anchored at y 290
            // start at 254.
            y -= height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        }
        // The vertical bits are dropped because each line is drawn TOP-anchored at its own row.
        int horizontal = anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER);
        if (horizontal == 0) {
            horizontal = Graphics.LEFT;
        }
        // The caller's clip is saved here and restored after drawing.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        if (clipped) {
            // clipRect intersects with the current clip, so text never draws outside the caller's
            // area.
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        }
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * lineHeight(), horizontal | Graphics.TOP);
        }
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    }

    public static void drawText(Graphics g, int x, int y, int anchor, int id) {
        drawString(g, x, y, anchor, get(id));
    }

    public static void setClip(int x, int y, int width, int height) {
        clipped = true;
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public static void resetClip() {
        clipped = false;
    }
}
