/*
 * Plays the opening tutorial dialog as a state machine advanced once per paint. Two dark bars,
 * each the screen width and 72 pixels high, slide in from the top and bottom. Queued messages are
 * typed one character at a time into the bottom bar, while the last finished message stays in the
 * top bar. After the final message the bars slide out and the step removes itself from its
 * TaskScreen; taps skip typing or advance.
 */
package d.r.newhand.task.dialog;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.minimap.TeamHud;

import game.ui.RichText;
import game.ui.UiHelper;

import lib.draw.filter.ColorFilter;

import game.GameCanvas;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import java.util.Vector;

public class TaskPanel implements NewHandConnect {
    public RichText input;
    public TransformedImageItem leftPanel;
    /**
     * How far each bar has moved in from its edge, 0 to 72 in steps of 8, so each slide takes 72 /
     * 8 = 9 paints.
     */
    public int offsetY;
    public Vector messages;
    public boolean ready;
    public TransformedImageItem rightPanel;
    public byte state = 0;
    /**
     * Set by a tap or by the end of a fade. The next state 0 paint then advances to the next
     * message or, with none left, starts the slide-out.
     */
    public boolean submitPending;
    public Typewriter typewriter;
    public TaskScreen view;

    /**
     * Reveals one message progressively. cs holds the full text, pos counts the shown characters,
     * askCpuState paces the reveals, and fading, refTimeAnswer and color drive the timed fade.
     */
    public class Typewriter extends Widget {
        public byte askCpuState;
        public RichText ch;
        public int color = 16777215;
        public char[] cs;
        public boolean done;
        public boolean fading;
        public int left;
        public int pos;
        public long refTimeAnswer;

        public Typewriter(int i) {
            this.left = i;
        }

        @Override
        public void paint(BitmapGraphics graphics) {
            if (this.ch != null) {
                this.ch.position(getLeft(), getTop(), 20);
                this.ch.baseColor = this.color;
                this.ch.paint(graphics);
            }
        }

        public void show(String text) {
            this.cs = text.toCharArray();
            // The full text is laid out first so its measured size sets the widget bounds. It is
            // then emptied so typing starts blank.
            this.ch = new RichText(UiHelper.font24Plain, text, this.left, 8);
            setBounds(this.posX, this.posY, this.ch.width3, this.ch.height3, this.anchor);
            this.color = 16777215;
            this.ch.setTextAndWidth("", this.left);
            this.ch.baseColor = this.color;
            this.pos = 0;
            this.done = false;
            this.fading = false;
        }
    }

    public TaskPanel(TaskScreen taskScreen) {
        this.view = taskScreen;
    }

    /**
     * Pops the head of the queue. An empty queue yields an empty string, which becomes a
     * zero-length message.
     */
    public final String nextMessage() {
        if (this.messages.isEmpty()) {
            return "";
        }
        String message = (String) this.messages.firstElement();
        this.messages.remove(message);
        return message;
    }

    @Override
    public void clear() {
    }

    @Override
    public void init() {
        // Both bars share this one black, screen-wide, 72-pixel image after ColorFilter.tint. Text
        // is laid out 80 pixels narrower than the bar.
        GameImage createBlank = GameImage.createBlank(GameCanvas.screenWidth, 72);
        BitmapGraphics onLoaded = createBlank.onLoaded();
        onLoaded.setColor(0);
        onLoaded.fillRect(0, 0, createBlank.width, createBlank.height);
        createBlank = ColorFilter.tint(createBlank, 216, 0, 0, 0);
        this.leftPanel = new TransformedImageItem(createBlank);
        this.rightPanel = new TransformedImageItem(createBlank);
        this.input = new RichText(UiHelper.font24Plain, "", createBlank.width - 80, 8);
        this.input.baseColor = 13421772;
        this.typewriter = new Typewriter(createBlank.width - 80);
        this.messages = new Vector();
        for (Object addElement : new String[]{"欢迎您！穿越时空的冒险者，感谢您跨越遥远的时空来帮助我们抵抗魔物的入侵！这里是整个大陆唯一的天空神殿——众神之殿！", "请根据屏幕上的提示来熟悉我们这个世界的操作！", "如果您想自己摸索，可以点击右上角的“退出新手引导”按钮来跳过此次新手指导。"}) {
            this.messages.addElement(addElement);
        }
        // The team HUD stays hidden until the slide-out in state 2 finishes.
        TeamHud.visible = false;
        this.state = 1;
        this.ready = true;
    }

    @Override
    public boolean initFinish() {
        return this.ready;
    }

    @Override
    public void paint(BitmapGraphics graphics) {
        // leftPanel sits at y = offsetY and rightPanel at screenHeight − offsetY, so a growing
        // offsetY brings them in from the top and bottom.
        this.leftPanel.position(GameCanvas.screenWidth >> 1, this.offsetY, 33);
        this.leftPanel.paint(graphics);
        this.rightPanel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - this.offsetY, 17);
        this.rightPanel.paint(graphics);
        // Drawing comes before the state update, so changes made below show on the next paint. The
        // null checks matter because state 0 drops both texts before the slide-out.
        if (this.typewriter != null) {
            this.typewriter.position(this.rightPanel.getMiddleX(), this.rightPanel.getMiddleY(), 3);
            this.typewriter.paint(graphics);
        }
        if (this.input != null) {
            this.input.position(this.leftPanel.getMiddleX(), this.leftPanel.getMiddleY(), 3);
            this.input.paint(graphics);
        }
        // state 1: panels slide in, 0: messages are typed and faded, 2: panels slide out
        switch (this.state) {
            case 0:
                // With the last message done, only submitPending is checked here and no fade runs.
                // A tap that skipped the typing of the last message therefore needs a second tap
                // to close the dialog.
                if (this.typewriter.done && this.messages.isEmpty()) {
                    if (this.submitPending) {
                        this.input = null;
                        this.typewriter = null;
                        this.state = 2;
                    }
                } else {
                    if (this.typewriter.done) {
                        if (this.submitPending) {
                            // The finished message moves into the top bar before the next one
                            // starts typing below.
                            this.input.setTextAndWidth(new String(this.typewriter.cs), this.input.width3);
                            this.typewriter.show(nextMessage());
                            this.submitPending = false;
                        }
                    } else if (!this.typewriter.done) {
                        // askCpuState cycles 0, 1, 2 and acts only on the third paint. A
                        // three-character message shows its last character on paint 9 and starts
                        // the fade timer on paint 12.
                        if (this.typewriter.askCpuState < (byte) 2) {
                            this.typewriter.askCpuState = (byte) (this.typewriter.askCpuState + 1);
                        } else {
                            this.typewriter.askCpuState = 0;
                            if (this.typewriter.pos < this.typewriter.cs.length) {
                                char[] cArr = new char[(this.typewriter.pos + 1)];
                                System.arraycopy(this.typewriter.cs, 0, cArr, 0, this.typewriter.pos + 1);
                                this.typewriter.ch.setTextAndWidth(new String(cArr), this.typewriter.left);
                                this.typewriter.pos++;
                            } else if (!this.typewriter.fading) {
                                this.typewriter.fading = true;
                                this.typewriter.refTimeAnswer = System.currentTimeMillis();
                            }
                        }
                    }
                    // After the text has been shown for a while it darkens step by step, then the next message follows.
                    if (this.typewriter.fading && System.currentTimeMillis() - this.typewriter.refTimeAnswer > 3000L) {
                        // The colour starts at white, 0xFFFFFF, and drops by 0x101010 per paint.
                        // It reaches 0x1F1F1F after 14 steps (0xFF − 14 × 0x10 = 0x1F). The exact
                        // equality depends on show resetting the colour to white.
                        if (this.typewriter.color == 2039583) {
                            this.typewriter.done = true;
                            this.typewriter.fading = false;
                            this.submitPending = true;
                        } else {
                            this.typewriter.color -= 1052688;
                        }
                    }
                }
                break;
            case 1:
                // offsetY starts at 0, so the first message appears on the ninth paint, when it
                // reaches 72.
                this.offsetY += 8;
                if (this.offsetY < 72) {
                    return;
                }
                this.typewriter.show(nextMessage());
                this.offsetY = 72;
                this.state = 0;
                return;
            case 2:
                this.offsetY -= 8;
                if (this.offsetY <= 0) {
                    this.offsetY = 0;
                    TeamHud.visible = true;
                    this.view.removeStep(this);
                    return;
                }
                return;
        }
    }

    @Override
    public void pointerDragged(int x, int y) {
    }

    /**
     * A tap while typing shows the whole message at once and starts the fade timer; a tap once
     * typing is done requests the next message. During the slide-in, cs is still null, so taps do
     * nothing.
     */
    @Override
    public void pointerPressed(int x, int y) {
        if (this.typewriter != null) {
            if (this.typewriter.done) {
                this.submitPending = true;
            } else if (this.typewriter.cs != null) {
                this.typewriter.ch.setTextAndWidth(new String(this.typewriter.cs), this.typewriter.left);
                this.typewriter.done = true;
                this.typewriter.fading = true;
                this.typewriter.refTimeAnswer = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
    }
}
