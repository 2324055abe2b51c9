/*
 * Drives the game's front end from start to exit. run loads strings, sprites and fonts behind a
 * splash, asks about sound, then loops through the title, the main menu and the chosen mode until
 * the quit prompt sets state 5. The state field tells paint what to draw, while the input handlers
 * only set exitRequested, which the title loop polls. Other screens share the static background
 * sprites through drawBackdrop and drawChrome. Any exception ends the loop and shows its text on a
 * blue screen for about two seconds before the music stops.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Screen {
    // what paint draws: 0, 1, 9 loading; 2, 8 title; 6 error; 5 quit requested
    private int state;
    private Sprite menuSprite;
    /**
     * Static so that the static drawBackdrop can reach it from any screen; it is loaded in the
     * first loading step.
     */
    private static Sprite backgroundSprite;
    /**
     * Stays null when bgw.si fails to load, and drawBackdrop then falls back to backgroundSprite.
     */
    private static Sprite wideBackgroundSprite;
    private Sprite loadingSprite;
    /**
     * Loading step in loadAssets, which paint also uses as the splash frame index; the error
     * display reuses it as a tick counter.
     */
    private int loadStep;
    private String errorMessage;
    private boolean exitRequested;
    /**
     * Set from the city picker in runNewGame and runStageRun before any round starts.
     */
    public static int cityIndex;

    public final void run() throws Exception {
        try {
            loadAssets();
            chooseSound();
            do {
                showTitle();
                // Six items from text ids 5 to 10, starting on index 0; the chosen index selects
                // the case below, and any other value just shows the title again.
                MenuScreen mainMenu = new MenuScreen(5, 6, 0, true, "fb", -1, -1, 68);
                mainMenu.show();
                // Hides this screen and sets a state that paint ignores, so nothing of the title
                // is drawn while the chosen mode runs.
                visible = false;
                state = 4;
                switch (mainMenu.selected) {
                    case 0:
                        runNewGame();
                        break;
                    case 1:
                        runStageRun();
                        break;
                    case 2:
                        showHelp();
                        break;
                    case 3:
                        chooseSound();
                        break;
                    case 4:
                        showCredits();
                        break;
                    case 5:
                        runQuitPrompt();
                        break;
                    default:
                        break;
                }
            } while (state != 5);
        } catch (Exception ex) {
            // State 6 makes paint fill the screen blue and draw the message, and visible is turned
            // back on because run clears it before each mode.
            state = 6;
            errorMessage = ex.toString();
            loadStep = 0;
            visible = true;
            ex.printStackTrace();
            // keep the error on screen for a moment
            do {
                // 20 redraws 100 ms apart keep the message up for about two seconds.
                redraw();
                Platform.sleep(100L);
            } while (++loadStep < 20);
        }
        // Reached after a normal quit as well as after an error.
        Platform.stopMusic();
    }

    private void chooseSound() throws Exception {
        state = 4;
        // Two items from text ids 2 and 3; index 0 turns music and sound on, and any other choice
        // turns both off.
        MenuScreen menu = new MenuScreen(2, 2, 0, true, "fs", 75, -1, 68);
        menu.show();
        if (menu.selected == 0) {
            Platform.setMusicEnabled(true);
            Platform.setSoundEnabled(true);
            Platform.playMusic("m0.mid", true);
            return;
        }
        Platform.stopMusic();
        Platform.setMusicEnabled(false);
        Platform.setSoundEnabled(false);
    }

    private void loadAssets() throws Exception {
        pauseBriefly();
        Text.loadStrings(Text.readResource("tx.stg"));
        loadingSprite = new Sprite("cr.lmb");
        visible = true;
        // Built with 16777215, the same white that paint uses to fill the splash.
        Fade fade = new Fade(16777215);
        // one splash frame per loading step, each shown for at least two seconds
        for (loadStep = 0; loadStep < loadingSprite.frameCount; loadStep++) {
            // State 9 while fading in and state 1 while shown both draw the splash; state 7 during
            // the fade out falls to paint's default branch.
            state = 9;
            fade.fadeIn();
            state = 1;
            redraw();
            Platform.startFrame();
            // Steps 0 to 2 each load part of the assets; any further splash frames are only shown
            // for their two seconds.
            switch (loadStep) {
                case 0:
                    pauseBriefly();
                    menuSprite = new Sprite("ts.lmb");
                    backgroundSprite = new Sprite("bg.si");
                    break;
                case 1:
                    // the wide background is optional
                    try {
                        wideBackgroundSprite = new Sprite("bgw.si");
                    } catch (Exception ex) {
                    }
                    Text.loadFont("fs");
                    break;
                case 2:
                    Text.loadFont("fb");
                    Text.loadFont("fn");
                    break;
                default:
                    break;
            }
            // On the last step the fade is rebuilt with 0, the value showTitle uses around its
            // black title.
            if (loadStep == loadingSprite.frameCount - 1) {
                fade = new Fade(0);
            }
            do {
                redraw();
                Platform.sleep(50L);
            } while (Platform.elapsed() < 2000L);
            state = 7;
            fade.fadeOut();
        }
        // The splash frames are dropped once loading ends, and paint skips them if a loading state
        // is drawn again.
        loadingSprite = null;
        pauseBriefly();
    }

    private void showTitle() throws Exception {
        // runNewGame and choosePace drop the title sprite to free memory, so it is reloaded here
        // when needed.
        if (menuSprite == null) {
            // Frees memory before the title sprite is loaded again.
            pauseBriefly();
            menuSprite = new Sprite("ts.lmb");
        }
        visible = true;
        state = 8;
        (new Fade(0)).fadeIn();
        state = 2;
        // Cleared first, so a key or tap from before the title appeared does not skip it.
        exitRequested = false;
        do {
            redraw();
            Platform.sleep(50L);
        } while (!exitRequested);
        state = 7;
        (new Fade(0)).fadeOut();
        // paint draws nothing for state 3, so the title stays gone after the fade out.
        state = 3;
    }

    private void runNewGame() throws Exception {
        // The rival is picked first; cancel, or an index outside 0 to 4, returns to the main menu.
        PickerScreen rivalMenu = new PickerScreen("mm.lmb", 32, 74, 67, 65);
        rivalMenu.show();
        if (rivalMenu.cancelled) {
            return;
        }
        int rival;
        if ((rival = rivalMenu.selectedIndex) < 0 || rival > 4) {
            return;
        }
        PickerScreen cityMenu = new PickerScreen("cm.lmb", 77, 72, 67, 65);
        cityMenu.show();
        if (cityMenu.cancelled) {
            return;
        }
        cityIndex = cityMenu.selectedIndex;
        // Drops the title sprite during play; showTitle reloads it.
        menuSprite = null;
        boolean quit = false;
        do {
            pauseBriefly();
            // Each round gets the rival, 0, 1 and a fresh value from Platform.random(0, 6).
            PlayScreen round = new PlayScreen(rival, 0, 1, Platform.random(0, 6));
            round.show();
            int outcome;
            // Result 2 ends the game at once. After 0 or 1 a menu from text ids 39 and 40 asks,
            // and index 1 ends it. Any other result replays without asking.
            if ((outcome = round.result) == 2) {
                quit = true;
            } else if (outcome == 0 || outcome == 1) {
                MenuScreen afterStage = new MenuScreen(39, 2, 0, true, "fb", -1, -1, 68);
                afterStage.show();
                if (afterStage.selected == 1) {
                    quit = true;
                }
            }
        } while (!quit);
        // Calls playMusic for m0.mid again on leaving, as chooseSound does when sound is on.
        Platform.playMusic("m0.mid", true);
    }

    private void runStageRun() throws Exception {
        // Returns -1 when the notice is confirmed, and that leaves the stage run at once.
        if (confirmContinue() == -1) {
            return;
        }
        PickerScreen cityMenu;
        (cityMenu = new PickerScreen("cm.lmb", 77, 72, 67, 65)).show();
        if (cityMenu.cancelled) {
            return;
        }
        cityIndex = cityMenu.selectedIndex;
        int pace;
        // On success this holds the chosen pace, which is passed to each PlayScreen.
        if ((pace = choosePace()) == -1) {
            Platform.playMusic("m0.mid", true);
            return;
        }
        boolean quit = false;
        // stage runs from 0 to 4, with one more round at stage 5 only after a clean finish;
        // attempt starts at 3, and each retry costs one.
        int stage = 0;
        int attempt = 3;
        do {
            pauseBriefly();
            PlayScreen round;
            (round = new PlayScreen(stage, attempt, 2, pace)).show();
            // Result 0 advances, 1 offers a retry, 3 retries silently while attempts last, and 2
            // quits. Any other value replays the same stage unchanged.
            switch (round.result) {
                case 0:
                    // Before the last stage a menu from text ids 43 and 44 asks; index 0 moves to
                    // the next stage and anything else quits.
                    if (stage < 4) {
                        MenuScreen afterStage;
                        (afterStage = new MenuScreen(43, 2, 0, true, "fb", -1, -1, 68)).show();
                        if (afterStage.selected == 0) {
                            stage++;
                            break;
                        }
                        quit = true;
                        break;
                    }
                    // Clearing stage 4 with all three attempts left shows text 47 and plays one
                    // more round at stage 5; otherwise text 46 is shown and the run ends. Example:
                    // one retry used leaves attempt at 2, so text 46 is shown.
                    if (stage == 4) {
                        String outro;
                        if (attempt == 3) {
                            outro = Text.get(47);
                            stage++;
                        } else {
                            outro = Text.get(46);
                            quit = true;
                        }
                        new ScrollScreen(45, outro, false, -1, 65).show();
                        break;
                    }
                    // Reached only for result 0 at stage 5, which ends the run.
                    quit = true;
                    break;
                case 1:
                    // With attempt at 0 no retry is offered and the run ends.
                    if (attempt > 0) {
                        MenuScreen retryMenu;
                        (retryMenu = new MenuScreen(48, 2, 0, true, "fb", -1, -1, 68)).show();
                        if (retryMenu.selected == 0) {
                            attempt--;
                            break;
                        }
                        quit = true;
                        break;
                    }
                    quit = true;
                    break;
                case 3:
                    // Example: from 3, three silent retries bring attempt to 0, and the fourth
                    // result 3 shows text 50 and falls through to quit.
                    if (attempt > 0) {
                        attempt--;
                        break;
                    }
                    (new ScrollScreen(-1, Text.get(50), false, -1, 65)).show();
                    // fall through
                case 2:
                    quit = true;
                    break;
                default:
                    break;
            }
        } while (!quit);
        Platform.playMusic("m0.mid", true);
    }

    private static void showHelp() throws Exception {
        (new ScrollScreen(30, Text.get(12), false, -1, 66)).show();
    }

    private static void showCredits() throws Exception {
        (new ScrollScreen(11, Text.get(1), true, -1, 68)).show();
    }

    private void runQuitPrompt() throws Exception {
        // Four items from text ids 51 to 54 starting on index 2. MenuScreen never moves below its
        // first index, so only indices 2 and 3 can be chosen, and only 2 ends run's loop.
        MenuScreen quitConfirm = new MenuScreen(51, 4, 2, true, "fs", 76, -1, 68);
        quitConfirm.show();
        if (quitConfirm.selected == 2) {
            state = 5;
        }
    }

    private static int confirmContinue() throws Exception {
        ScrollScreen notice;
        (notice = new ScrollScreen(41, Text.get(42), false, 67, 65)).show();
        if (notice.confirmed) {
            return -1;
        }
        return 0;
    }

    private int choosePace() throws Exception {
        ScrollScreen introScreen;
        (introScreen = new ScrollScreen(37, Text.get(38), false, 67, 65)).show();
        // Confirming the intro backs out, as in confirmContinue.
        if (introScreen.confirmed) {
            return -1;
        }
        // Frees the title sprite before the pace picker loads.
        menuSprite = null;
        pauseBriefly();
        PlayScreen paceMenu;
        (paceMenu = new PlayScreen(0, 0, 0, 0)).show();
        // Result 2 here, or index 1 on the following menu from text ids 43 and 44, means the
        // player backed out.
        if (paceMenu.result == 2) {
            return -1;
        }
        MenuScreen confirmScreen;
        (confirmScreen = new MenuScreen(43, 2, 0, true, "fb", -1, -1, 68)).show();
        if (confirmScreen.selected == 1) {
            return -1;
        }
        // Passed on as the pace in the last argument of each PlayScreen in the stage run.
        return paceMenu.selection;
    }

    private static void pauseBriefly() {
        // Requests a collection, then waits 250 ms before the next large allocation.
        System.gc();
        Platform.sleep(250L);
    }

    public static String resolveResource(String name) {
        // Extensions are matched case-insensitively, but the name keeps its own case. Example:
        // map.ibs becomes map.lmb, icon becomes icon.si, and A.LMB or bg.si come back unchanged.
        if (!name.toLowerCase().endsWith(".lmb") && !name.toLowerCase().endsWith(".si")) {
            if (name.toLowerCase().endsWith(".ibs")) {
                return name.substring(0, name.length() - 4) + ".lmb";
            }
            return name + ".si";
        }
        return name;
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 0:
            case 1:
            case 9:
                // White fill with the current splash frame centred by anchor 3, HCENTER plus
                // VCENTER.
                g.setColor(16777215);
                g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
                if (loadingSprite != null) {
                    loadingSprite.draw(g, loadStep, MainCanvas.centerX, MainCanvas.centerY, 3, 0);
                }
                break;
            case 2:
            case 8:
                g.setColor(0);
                g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
                if (menuSprite != null) {
                    // Frame 2 is used in landscape and frame 0 otherwise, both centred; frame 1 is
                    // pinned to the bottom-right corner by anchor 40, BOTTOM plus RIGHT.
                    if (MainCanvas.width > MainCanvas.height) {
                        menuSprite.draw(g, 2, MainCanvas.centerX, MainCanvas.centerY, 3, 0);
                    } else {
                        menuSprite.draw(g, 0, MainCanvas.centerX, MainCanvas.centerY, 3, 0);
                    }
                    menuSprite.draw(g, 1, MainCanvas.width, MainCanvas.height, 40, 0);
                }
                break;
            case 6:
                // Blue fill; the message is drawn in white with anchor 24, TOP plus RIGHT, so it
                // ends at the right edge at mid height.
                g.setColor(255);
                g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
                if (errorMessage != null) {
                    g.setColor(16777215);
                    g.drawString(errorMessage, MainCanvas.width, MainCanvas.centerY, 24);
                }
                break;
            default:
                break;
        }
    }

    public static void drawBackdrop(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        // The wide background is used only in landscape and only if it loaded; otherwise the
        // normal one is drawn, and with neither the screen stays black.
        if (MainCanvas.width > MainCanvas.height && wideBackgroundSprite != null) {
            wideBackgroundSprite.draw(g, 0, MainCanvas.centerX, MainCanvas.centerY, 3, 0);
            return;
        }
        if (backgroundSprite != null) {
            backgroundSprite.draw(g, 0, MainCanvas.centerX, MainCanvas.centerY, 3, 0);
        }
    }

    public static void drawChrome(Graphics g, int title, int leftLabel, int rightLabel) throws Exception {
        // Both the Graphics clip and Text's clip are reset first, so the chrome covers the whole
        // screen whatever clip a caller left set.
        g.setClip(0, 0, MainCanvas.width, MainCanvas.height);
        Text.resetClip();
        drawBackdrop(g);
        g.setColor(2105376);
        // 26-pixel bars at top and bottom, each with a 2-pixel white rule on its inner edge;
        // MenuScreen and ScrollScreen treat taps below height minus 26 as taps on the bar.
        g.fillRect(0, 0, MainCanvas.width, 26);
        g.fillRect(0, MainCanvas.height - 26, MainCanvas.width, 26);
        g.setColor(16777215);
        g.fillRect(0, 26, MainCanvas.width, 2);
        g.fillRect(0, MainCanvas.height - 26 - 2, MainCanvas.width, 2);
        // -1 means no text. The title sits at top-left in font fb, and the two labels sit at the
        // bottom corners in font fs.
        if (title != -1) {
            Text.setFont("fb");
            Text.drawText(g, 4, 0, 20, title);
        }
        Text.setFont("fs");
        if (leftLabel != -1) {
            Text.drawText(g, 4, MainCanvas.height - 4, 36, leftLabel);
        }
        if (rightLabel != -1) {
            Text.drawText(g, MainCanvas.width - 4, MainCanvas.height - 4, 40, rightLabel);
        }
    }

    public final void keyPressed(int key) {
        // Read only by showTitle's loop, which clears the flag before it starts waiting.
        exitRequested = true;
    }

    public final void pointerPressed(int px, int py) {
        exitRequested = true;
    }
}
