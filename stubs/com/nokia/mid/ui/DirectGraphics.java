// A stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only what Sprite calls,
// drawn through MIDP's Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Draws ARGB 4444 pixels; without transparency every pixel is opaque. */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
        // Any other format throws in this stub, while the Nokia API also defines other pixel
        // formats, such as TYPE_USHORT_565_RGB.
        if (format != TYPE_USHORT_4444_ARGB) {
            throw new IllegalArgumentException("format " + format);
        }
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col];
                int c = (p >> 12 & 15) << 24 | (p >> 8 & 15) << 16 | (p >> 4 & 15) << 8 | (p & 15);
                argb[row * width + col] = (transparency ? c * 17 : c * 17 | 0xFF000000);
            }
        }
        draw(argb, x, y, width, height, 20, manipulation);
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] argb = new int[w * h];
        img.getRGB(argb, 0, w, 0, 0, w, h);
        draw(argb, x, y, w, h, anchor, manipulation);
    }

    // Flips first, then turns counter-clockwise by the manipulation's degrees (0, 90, 180, 270).
    private void draw(int[] argb, int x, int y, int w, int h, int anchor, int manipulation) {
        int turns = (manipulation & 4095) / 90 % 4;
        int outW = turns % 2 == 0 ? w : h;
        int outH = turns % 2 == 0 ? h : w;
        int[] out = new int[argb.length];
        for (int sy = 0; sy < h; sy++) {
            for (int sx = 0; sx < w; sx++) {
                int fx = (manipulation & FLIP_HORIZONTAL) != 0 ? w - 1 - sx : sx;
                int fy = (manipulation & FLIP_VERTICAL) != 0 ? h - 1 - sy : sy;
                int dx = fx;
                int dy = fy;
                for (int t = 0; t < turns; t++) {
                    int tmp = dx;
                    dx = dy;
                    dy = (t % 2 == 0 ? w : h) - 1 - tmp;
                }
                out[dy * outW + dx] = argb[sy * w + sx];
            }
        }
        // an RGB image, since MicroEmulator's drawRGB writes alpha into the display instead of blending it
        g.drawImage(Image.createRGBImage(out, outW, outH, true), x, y, anchor);
    }
}
