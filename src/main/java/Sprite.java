/*
 * Loads frames from a stream whose first byte picks one of four layouts, or a single image from
 * any path not ending in .lmb, and draws one frame at a time placed by its anchor. Layout 1 keeps
 * one 16-bit pixel per pixel, layouts 2 and 3 keep 4-bit or 2-bit indices into the sprite's own
 * small palette, and layout 4 keeps decoded Image objects. Colours in layouts 1 to 3 come from the
 * static 256-entry ARGB4444 palette. Packed frames are expanded into the shared scratchPixels each
 * time they are drawn and then passed to DirectGraphics.drawPixels.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    /**
     * 1, 2, 3 or 4 as read from the stream; a single image loaded by path also gets 4.
     */
    private int format;
    private Image[] images = null;
    private short[][] pixelFrames = null;
    private byte[][] packedFrames = null;
    private short[] frameWidths = null;
    private short[] frameHeights = null;
    public int frameCount;
    private static final short[] palette;
    /**
     * Shared by every sprite. ensureScratch only grows it, so it fits the largest packed frame
     * loaded so far, and each draw of a packed frame overwrites it.
     */
    private static short[] scratchPixels;
    private short[] paletteCopy = null;
    /**
     * Filled with the same values as paletteCopy in load; draw reads paletteCopy.
     */
    private short[] paletteTable = null;

    // 8-8-4 RGB levels as ARGB4444; entry 192 is fully transparent
    static {
        palette = new short[256];
        // The index is r*32 + g*4 + bl. Example: r 7, g 7, bl 3 gives index 255 and 0xF000 | 15<<8
        // | 15<<4 | 15, opaque white, and r 3 scales to 3*15/7 = 6. Entry 192 is r 6, g 0, bl 0.
        int i = 0;
        for (int r = 0; r < 8; r++) {
            for (int g = 0; g < 8; g++) {
                for (int bl = 0; bl < 4; bl++) {
                    palette[i++] = (r == 6 && g == 0 && bl == 0) ? (short) 0
                            : (short) (61440 | r * 15 / 7 << 8 | g * 15 / 7 << 4 | bl * 15 / 3);
                }
            }
        }
    }

    private static void ensureScratch(int n) {
        if (scratchPixels == null || n > scratchPixels.length) {
            scratchPixels = new short[n];
        }
    }

    public Sprite(String path) throws Exception {
        // null is passed down the constructor chain, so every frame is loaded.
        this(path, 0);
    }

    private Sprite(String path, int unused) throws Exception {
        this(path, null);
    }

    private Sprite(String path, boolean[] wanted) throws Exception {
        try {
            // A .lmb path is parsed by load; any other path is loaded as one image from the
            // resource root, hence the leading slash.
            if (path.endsWith(".lmb")) {
                DataInputStream stream = Platform.openStream(path);
                load(stream, wanted);
                stream.close();
                return;
            }
            // any other file is a single plain image
            format = 4;
            frameCount = 1;
            (images = new Image[1])[0] = Image.createImage("/" + path);
            (frameWidths = new short[1])[0] = (short) images[0].getWidth();
            (frameHeights = new short[1])[0] = (short) images[0].getHeight();
            return;
        } catch (Exception e) {
            // Any failure, including a bad frame in load, is rethrown as a new exception that
            // names only the path.
            throw new Exception("Error loading: " + path);
        }
    }

    public Sprite(DataInputStream stream) throws Exception {
        this(stream, 0);
    }

    private Sprite(DataInputStream stream, int unused) throws Exception {
        this(stream, null);
    }

    private Sprite(DataInputStream stream, boolean[] wanted) throws Exception {
        load(stream, wanted);
    }

    // frames not marked in wanted are skipped; null loads all of them
    private void load(DataInputStream stream, boolean[] wanted) throws Exception {
        // The header is one byte for the layout and a short frame count; the rest depends on the
        // layout. Any other layout value leaves every size at 0 and no frame data.
        format = stream.readByte();
        frameCount = stream.readShort();
        frameWidths = new short[frameCount];
        frameHeights = new short[frameCount];
        switch (format) {
            case 1:
                // one palette index per pixel
                for (int i = 0; i < frameCount; i++) {
                    frameWidths[i] = stream.readShort();
                    frameHeights[i] = stream.readShort();
                }
                pixelFrames = new short[frameCount][];
                for (int i = 0; i < frameCount; i++) {
                    // All widths and heights come first, then each frame's pixels at one byte
                    // each; a skipped frame stays null in pixelFrames.
                    int length = frameWidths[i] * frameHeights[i];
                    if (wanted != null && !wanted[i]) {
                        skipBytes(stream, length);
                    } else {
                        pixelFrames[i] = new short[length];
                        for (int j = 0; j < length; j++) {
                            pixelFrames[i][j] = palette[stream.readByte() & 255];
                        }
                    }
                }
                return;
            case 2:
            case 3:
                {
                    // 4-bit or 2-bit pixels into the sprite's own small palette
                    paletteTable = new short[this.format == 2 ? 16 : 4];
                    paletteCopy = new short[paletteTable.length];
                    for (int i = 0; i < paletteTable.length; i++) {
                        paletteCopy[i] = paletteTable[i] = palette[stream.readByte() & 255];
                    }
                    for (int i = 0; i < frameCount; i++) {
                        frameWidths[i] = stream.readShort();
                        frameHeights[i] = stream.readShort();
                    }
                    packedFrames = new byte[frameCount][];
                    int ppb = this.format == 2 ? 2 : 4;
                    int maxScratch = 0;
                    for (int i = 0; i < frameCount; i++) {
                        int pixels = frameWidths[i] * frameHeights[i];
                        // Frames are padded to whole bytes. Example: a 5 by 3 frame has 15 pixels,
                        // so layout 2 stores 8 bytes and needs 16 scratch slots.
                        int byteCount = pixels / ppb + (pixels % ppb == 0 ? 0 : 1);
                        if (wanted != null && !wanted[i]) {
                            skipBytes(stream, byteCount);
                        } else {
                            if (byteCount * ppb > maxScratch) {
                                maxScratch = byteCount * ppb;
                            }
                            packedFrames[i] = new byte[byteCount];
                            for (int j = 0; j < byteCount; j++) {
                                packedFrames[i][j] = stream.readByte();
                            }
                        }
                    }
                    // Sized at load, so draw never has to allocate.
                    ensureScratch(maxScratch);
                    return;
                }
            case 4:
                {
                    // encoded images, sizes first
                    int[] sizes = new int[frameCount];
                    for (int i = 0; i < frameCount; i++) {
                        // Encoded sizes come first, read as shorts; width and height come from the
                        // decoded image, so a skipped frame keeps 0 for both.
                        sizes[i] = stream.readShort();
                    }
                    images = new Image[frameCount];
                    for (int i = 0; i < frameCount; i++) {
                        int size = sizes[i];
                        if (wanted != null && !wanted[i]) {
                            skipBytes(stream, size);
                        } else {
                            byte[] buf = new byte[size];
                            for (int j = 0; j < size; j++) {
                                buf[j] = stream.readByte();
                            }
                            images[i] = Image.createImage(buf, 0, size);
                            frameWidths[i] = (short) images[i].getWidth();
                            frameHeights[i] = (short) images[i].getHeight();
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    private static void skipBytes(DataInputStream r, int n) throws Exception {
        // Reads and discards n bytes one at a time; a zero or negative n reads nothing.
        while (--n >= 0) {
            r.readByte();
        }
    }

    public final int getFrameWidth(int i) {
        return frameWidths[i];
    }

    public final int getFrameHeight(int i) {
        return frameHeights[i];
    }

    /**
     * Anchor bits follow Graphics; 0 means top-left.
     * trans is a DirectGraphics transform.
     */
    public final void draw(Graphics g, int f, int x, int y, int anchor, int trans) {
        // Layout 4 shifts the point by the anchor, then always draws with TOP plus LEFT (20); a
        // non-zero transform goes through DirectGraphics.
        if (this.format == 4) {
            if (anchor != 0) {
                if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                    x -= frameWidths[f];
                } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                    x -= frameWidths[f] / 2;
                }
                if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                    y -= frameHeights[f];
                } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                    y -= frameHeights[f] / 2;
                }
            }
            if (trans == 0) {
                g.drawImage(images[f], x, y, 20);
                return;
            }
            DirectUtils.getDirectGraphics(g).drawImage(images[f], x, y, 20, trans);
            return;
        }
        short w = frameWidths[f];
        short h = frameHeights[f];
        short[] px;
        if (format == 1) {
            px = pixelFrames[f];
        } else {
            // unpack into the shared scratch buffer, back to front
            byte[] packed = packedFrames[f];
            short[] scratch = scratchPixels;
            if (format == 2) {
                // Unpacking starts at the padded end, byteCount*2 or byteCount*4 slots. Within a
                // byte the high bits are the earlier pixel: in layout 2, byte 0x3A gives index 3
                // and then index 10.
                int i = packed.length;
                int j = i * 2;
                while (--i >= 0) {
                    byte b = packed[i];
                    scratch[--j] = paletteCopy[b & 15];
                    scratch[--j] = paletteCopy[b >> 4 & 15];
                }
            } else {
                int i = packed.length;
                int j = i * 4;
                while (--i >= 0) {
                    byte b = packed[i];
                    scratch[--j] = paletteCopy[b & 3];
                    scratch[--j] = paletteCopy[b >> 2 & 3];
                    scratch[--j] = paletteCopy[b >> 4 & 3];
                    scratch[--j] = paletteCopy[b >> 6 & 3];
                }
            }
            px = scratch;
        }
        if (anchor != 0) {
            // The same shift as in layout 4, with single-bit tests: HCENTER 1, VCENTER 2, RIGHT 8,
            // BOTTOM 32. Example: anchor 3 on a 40 by 20 frame at (120, 160) draws from (100,
            // 150).
            if ((anchor & Graphics.RIGHT) != 0) {
                x -= w;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                x -= w / 2;
            }
            if ((anchor & Graphics.BOTTOM) != 0) {
                y -= h;
            } else if ((anchor & Graphics.VCENTER) != 0) {
                y -= h / 2;
            }
        }
        // With transparency processed, palette entry 192 draws nothing.
        DirectUtils.getDirectGraphics(g).drawPixels(px, true, 0, w, x, y, w, h, trans, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }
}
