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
        byte[] data = new byte[0];
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            byte[] grown = new byte[data.length + n];
            System.arraycopy(data, 0, grown, 0, data.length);
            System.arraycopy(buf, 0, grown, data.length, n);
            data = grown;
        }
        in.close();
        return data;
    }

    public static void loadStrings(byte[] data) throws Exception {
        String all = new String(data, "UTF-8");
        Vector lines = new Vector();
        int start = 0;
        while (start <= all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            String line = all.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < line.length(); i++) {
                if (line.charAt(i) == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
                    text.append('\n');
                    i++;
                } else {
                    text.append(line.charAt(i));
                }
            }
            lines.addElement(text.toString());
            start = end + 1;
        }
        strings = new String[lines.size()];
        lines.copyInto(strings);
    }

    public static String get(int id) {
        return strings[id];
    }

    public static void loadFont(String name) {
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
                lineStart = out.length();
                i++;
            } else if (c == ' ') {
                i++;
            } else {
                int end = i;
                while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                    end++;
                }
                String word = text.substring(i, end);
                if (out.length() > lineStart) {
                    String line = out.toString().substring(lineStart);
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
        int lines = 1;
        for (int i = wrapped.indexOf('\n'); i >= 0; i = wrapped.indexOf('\n', i + 1)) {
            lines++;
        }
        return lines * lineHeight();
    }

    /**
     * Draws one line or several. The anchor's vertical part places the block, its horizontal part
     * each line.
     */
    public static void drawString(Graphics g, int x, int y, int anchor, String text) {
        int height = textHeight(text);
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        }
        int horizontal = anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER);
        if (horizontal == 0) {
            horizontal = Graphics.LEFT;
        }
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        if (clipped) {
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        }
        g.setFont(font);
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            g.drawString(text.substring(start, end), x, y, horizontal | Graphics.TOP);
            y += lineHeight();
            start = end + 1;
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
