/*
 * Shows a titled text between the chrome bars until the player closes it, and reports through
 * confirmed whether the left label was used. The constructor wraps and places the text once
 * through layoutText, and reset does the same and returns to the top. run moves scrollOffset each
 * frame, on its own in paged mode or by the step set from held keys, while drags change the offset
 * directly and run clamps it. state is 1 while building, 2 when idle, 4 while fading in, 3 while
 * taking input and 5 while fading out; paint draws only in 3 and 4.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollScreen extends Screen {
    private int state;
    private int title;
    private String text;
    private String wrappedText;
    private int textX;
    private int textY;
    private int textAnchor;
    private int textHeight;
    private boolean scrolling;
    private int scrollRange;
    private boolean showScrollbar;
    private int scrollOffset;
    private int scrollStep;
    private Sprite arrowSprite;
    private int arrowFrame;
    private int textWidth;
    private int viewHeight;
    private int leftLabel;
    private int rightLabel;
    /**
     * Read by the caller after show; set only by key 6 or a tap in the left third of the bar, and
     * only when a left label exists.
     */
    public boolean confirmed;
    private boolean pagedMode;
    private int idleTicks;
    private boolean finished;
    private boolean dragging;
    private int dragStartY;

    public ScrollScreen(int title, String text, boolean pagedMode, int leftLabel, int rightLabel) throws Exception {
        this.state = 1;
        this.title = title;
        this.text = text;
        this.pagedMode = pagedMode;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.dragging = false;
        this.arrowSprite = new Sprite("va.lmb");
        this.layoutText();
        this.state = 2;
    }

    // short text is placed statically; longer text scrolls, on its own in paged mode
    private void layoutText() throws Exception {
        Text.setFont("fs");
        // The text area begins at y 30, under the 26-pixel top bar and its rule. Example: a height
        // of 320 gives a view 256 pixels high, and the width leaves 4 pixels on the left and 12
        // for the scrollbar.
        this.viewHeight = MainCanvas.height - 60 - 4;
        this.textWidth = MainCanvas.width - 4 - 12;
        this.wrappedText = Text.wrap(this.text, this.textWidth);
        this.textHeight = Text.textHeight(this.wrappedText);
        if (this.textHeight <= this.viewHeight) {
            // Text under three quarters of the view is centred, and text that nearly fills it
            // starts at the top left, (4, 30). Example: with a 256-pixel view the cut-off is 192.
            if (this.textHeight < this.viewHeight * 3 / 4) {
                this.textX = MainCanvas.centerX;
                this.textY = MainCanvas.centerY;
                this.textAnchor = 3;
            } else {
                this.textX = 4;
                this.textY = 30;
                this.textAnchor = 20;
            }
            this.scrolling = false;
            this.showScrollbar = false;
            return;
        }
        this.textY = 30;
        // Negative, since the offset runs from 0 down to this value. Example: 400 pixels of text
        // in a 256-pixel view gives -144.
        this.scrollRange = this.viewHeight - this.textHeight;
        this.scrolling = true;
        if (this.pagedMode) {
            this.textX = MainCanvas.centerX;
            this.textAnchor = 17;
            this.showScrollbar = false;
            return;
        }
        this.textX = 4;
        this.textAnchor = 20;
        this.showScrollbar = true;
    }

    public final void run() throws Exception {
        visible = true;
        this.state = 4;
        (new Fade(0)).fadeIn();
        this.idleTicks = 0;
        this.scrollOffset = 0;
        this.scrollStep = 0;
        this.confirmed = false;
        this.finished = false;
        this.state = 3;
        do {
            Platform.startFrame();
            if (this.scrolling) {
                if (this.pagedMode) {
                    // after a pause, move one pixel per frame and turn around at either end
                    if (++this.idleTicks > 20) {
                        if (this.scrollStep == 0) {
                            this.scrollStep = -1;
                        }
                        this.scrollOffset += this.scrollStep;
                        // The offset steps one pixel past either end before turning, and the
                        // 20-frame pause starts again at each turn. Example: with a range of -144
                        // it turns at -145 and again at 1.
                        if (this.scrollOffset < this.scrollRange || this.scrollOffset > 0) {
                            this.scrollStep = -this.scrollStep;
                            this.idleTicks = 0;
                        }
                    }
                } else {
                    // Held keys add half a line per frame; the clamp to between scrollRange and 0
                    // also bounds drags made in pointerDragged.
                    if ((this.scrollOffset += this.scrollStep) > 0) {
                        this.scrollOffset = 0;
                    } else if (this.scrollOffset < this.scrollRange) {
                        this.scrollOffset = this.scrollRange;
                    }
                    // Frame 0 at the top, frame 1 at the bottom, frame 2 in between.
                    if (this.scrollOffset == 0) {
                        this.arrowFrame = 0;
                    } else if (this.scrollOffset == this.scrollRange) {
                        this.arrowFrame = 1;
                    } else {
                        this.arrowFrame = 2;
                    }
                }
            }
            redraw();
            Platform.waitFrame(75);
        } while (!this.finished);
        this.state = 5;
        (new Fade(0)).fadeOut();
        this.state = 2;
    }

    public final void reset() throws Exception {
        // Wraps and places the text again and returns to the top; state and confirmed are left as
        // they are.
        this.layoutText();
        this.scrollOffset = 0;
    }

    public final void paint(Graphics g) throws Exception {
        if (this.state == 3 || this.state == 4) {
            GameScreen.drawChrome(g, this.title, this.leftLabel, this.rightLabel);
            Text.setFont("fs");
            if (this.wrappedText != null) {
                if (this.scrolling) {
                    // While scrolling, the text is clipped to the view so it cannot run over the
                    // bars.
                    Text.setClip(0, 30, MainCanvas.width, this.viewHeight);
                }
                Text.drawString(g, this.textX, this.textY + this.scrollOffset, this.textAnchor, this.wrappedText);
                if (this.scrolling) {
                    Text.resetClip();
                }
            }
            if (this.showScrollbar) {
                // The thumb shows the visible share of the text. showScrollbar is set only with
                // scrolling, so scrollRange is negative and nothing divides by zero. Example: view
                // 256 and text 400 give a range of -144 and a thumb of 256 - 92 = 164 pixels, and
                // at offset -144 the thumb sits 92 pixels down.
                int thumbHeight = this.viewHeight - -this.scrollRange * this.viewHeight / this.textHeight;
                int thumbOffset = -this.scrollOffset * (this.viewHeight - thumbHeight) / -this.scrollRange;
                g.setColor(16777215);
                g.drawRect(MainCanvas.width - 8, 30, 3, this.viewHeight);
                g.fillRect(MainCanvas.width - 8, 30 + thumbOffset, 3, thumbHeight);
                // arrow frame shows which way the text can still scroll
                this.arrowSprite.draw(g, this.arrowFrame, MainCanvas.centerX, MainCanvas.height - 1, 33, 0);
            }
        }
    }

    public final void keyPressed(int keyCode) {
        if (this.state == 3) {
            if (this.scrolling && !this.pagedMode) {
                // The keys MenuScreen uses to move up set a positive step, which moves the text
                // back toward its start; the step lasts until keyReleased.
                if (keyCode == 12288 || keyCode == 50) {
                    this.scrollStep = Text.lineHeight() / 2;
                }
                if (keyCode == 16384 || keyCode == 56) {
                    this.scrollStep = -Text.lineHeight() / 2;
                }
            }
            // Key 6 confirms only when a left label is set. Keys 7, 5 and 53 close without
            // confirming.
            if (keyCode == 6) {
                if (this.leftLabel == -1) {
                    return;
                }
                this.confirmed = true;
            } else if (keyCode != 7 && keyCode != 5 && keyCode != 53) {
                return;
            }
            this.finished = true;
        }
    }

    public final void keyReleased() {
        if (this.state == 3 && this.scrolling && !this.pagedMode) {
            // Stops key scrolling; paged mode keeps its own step.
            this.scrollStep = 0;
        }
    }

    public final void pointerPressed(int cx, int cy) {
        // The left third of the bar confirms, the right third closes, and the middle does nothing.
        // A tap above the bar starts a drag and stops any key scrolling. As in keyPressed, taps
        // count only while the screen takes input.
        if (this.state != 3) {
            return;
        }
        if (cy > MainCanvas.height - 26) {
            if (cx < MainCanvas.width / 3) {
                if (this.leftLabel != -1) {
                    this.confirmed = true;
                    this.finished = true;
                    return;
                }
            } else if (cx > MainCanvas.width * 2 / 3) {
                this.finished = true;
                return;
            }
        } else {
            this.dragging = true;
            this.dragStartY = cy;
            this.scrollStep = 0;
        }
    }

    public final void pointerDragged(int cx, int cy) {
        if (this.dragging && this.scrolling && !this.pagedMode) {
            // Moves the text by the finger's travel since the last event. Example: a drag from y
            // 100 to 110 adds 10, and run clamps the result on the next frame.
            this.scrollOffset += cy - this.dragStartY;
            this.dragStartY = cy;
        }
    }
}
