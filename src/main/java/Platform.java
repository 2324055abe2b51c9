/*
 * Static helpers shared by all screens. A frame loop calls startFrame, does its work, then
 * waitFrame, and the two share frameStart. There is one Random for the whole game. At most one
 * music Player is held at a time, since a new one replaces the last.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Timing, random numbers, resources and music.
 */
public final class Platform {
    private static final Random random = new Random();
    private static long frameStart;
    private static Player music;
    private static boolean musicEnabled;
    private static boolean soundEnabled;

    private Platform() {
    }

    public static void sleep(long ms) {
        try {
            // An interrupt is ignored, so the sleep may end early.
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    public static void startFrame() {
        frameStart = System.currentTimeMillis();
    }

    /** Milliseconds since startFrame. */
    public static long elapsed() {
        return System.currentTimeMillis() - frameStart;
    }

    /** Sleeps out what is left of ms since startFrame. */
    public static void waitFrame(long ms) {
        // For example, ms 75 after a 30 ms frame sleeps 45; a 90 ms frame gives -15 and no sleep,
        // so slow frames are not padded.
        long left = ms - elapsed();
        if (left > 0) {
            sleep(left);
        }
    }

    /** lo <= r < hi */
    public static int random(int lo, int hi) {
        // hi must be greater than lo; random(0, 4) gives 0 to 3.
        return lo + random.nextInt(hi - lo);
    }

    /** The jar resource "/" + name. */
    public static DataInputStream openStream(String name) throws IOException {
        // The leading slash makes the name absolute from the jar's root.
        InputStream in = Platform.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("Missing resource: " + name);
        }
        return new DataInputStream(in);
    }

    /** Plays a MIDI resource in place of the one playing, only while music is enabled. */
    public static void playMusic(String name, boolean loop) throws Exception {
        if (!musicEnabled) {
            return;
        }
        // The old player is closed first, so two tunes never overlap.
        stopMusic();
        music = Manager.createPlayer(openStream(name), "audio/midi");
        if (loop) {
            // A loop count of -1 repeats without end.
            music.setLoopCount(-1);
        }
        music.start();
    }

    public static void stopMusic() {
        if (music != null) {
            music.close();
            // Clearing the field turns a second stopMusic into a no-op.
            music = null;
        }
    }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }
}
