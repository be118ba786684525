/*
 * Builds the mail compose panel and sends the finished mail. A recipient field, a subject field, a
 * body field and an attachment panel collect the input. Text fields open a bottom input bar whose
 * listener stores word-masked text in a label, and attachments come from an item picker pushed on
 * top of this screen. The send button checks the body and the recipient. A confirm dialog then
 * writes recipient, subject, body and attachment ids into a packet and registers a reply handler
 * under the same key to show the result. Inner classes share the outer recipient, expanded,
 * visible and sendCallback fields.
 */
package app.mail.attach;

import AndroidInput.InputAction;
import HD.connect.EventConnect;
import HD.screen.connect.MiniPackEventConnect;
import android.widget.EditText;
import app.screen.PanelScreen;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.lobby.MainScene;
import app.loading.GameMain;
import app.loading.WordFilter;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.ItemScreen;
import ui.prop.PropCell;
import app.util.TextUtil;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;
import netPack.NetReply;
import game.GameCanvas;
import game.ScreenManager;
import ui.button.ActionButton;
import ui.frame.HorizontalList;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.input.BottomInputBar;
import ui.pager.SelectableItem;

public class ComposeScreen extends ItemPanel {

    /**
     * Run after a reply reports a successful send and when cancel is pressed; both places skip it
     * when null. Cancel does nothing else, so leaving the panel depends on this callback.
     */
    public EventConnect sendCallback;
    public ComposeTitle titleBar;
    public ComposeForm composeForm;
    public RecipientField recipientField;
    /**
     * Cleared while the item picker is open and set again by its exitEvent; while false, paint
     * draws nothing of this panel.
     */
    public boolean visible = true;
    /**
     * Null means no recipient yet, which SendButton rejects. It is set by the constructor or by
     * the recipient input bar with masked text, and it is sent as the first packet field.
     */
    public String recipient;
    /**
     * When true, the body shows seven ruled lines and accepts 180 characters instead of 3 and 75,
     * and the attachment panel is neither painted nor given touches.
     */
    public boolean expanded = false;

    /**
     * A null name leaves the recipient empty and makes the recipient field tappable. A non-null
     * name is fixed and is used as given, without word masking.
     */
    public ComposeScreen(String name) {
        super(480);
        recipient = name;
        titleBar = new ComposeTitle();
        composeForm = new ComposeForm();
        recipientField = new RecipientField(recipient);
        sideButton = titleBar;
        footerWidget = composeForm;
        this.setInfoWidget(recipientField);
        this.addButton(new CancelButton());
        this.addButton(new SendButton());
    }

    @Override
    public void paint(BitmapGraphics bg) {
        if (visible) {
            super.paint(bg);
        }
    }

    public class ComposeTitle extends Widget {

        public TransformedImageItem thumbIcon;
        public RichText titleLabel;

        public ComposeTitle() {
            thumbIcon = new TransformedImageItem(loadImage("thumbtack.png", 6));
            titleLabel = new RichText(UiHelper.font28Style3, "撰写邮件");
            titleLabel.baseColor = 0xffffff;
            // Width is the icon, a 16-pixel gap and the title; height follows the title alone.
            this.setBounds(posX, posY, thumbIcon.width3 + 16 + titleLabel.width3, titleLabel.height3, anchor);
        }

        @Override
        public void paint(BitmapGraphics g) {
            thumbIcon.position(getLeft(), getMiddleY() + 4, 36);
            thumbIcon.paint(g);
            // The title is positioned from the widget's right edge and the icon from its left, so
            // together they span the width set in the constructor.
            titleLabel.position(getRight(), getMiddleY(), 10);
            titleLabel.paint(g);
        }
    }

    public class RecipientField extends Widget {

        public TransformedImageItem toIcon;
        public RichText recipientLabel;
        /**
         * True when built without a name, and only then do presses open the input bar. It stays
         * true after a name is entered, so tapping again can replace the name.
         */
        public boolean empty;

        public RecipientField(String name) {
            this.setBounds(posX, posY, 160, 24, anchor);
            toIcon = new TransformedImageItem(loadImage("word_to.png", 7));
            empty = name == null;
            if (!empty) {
                recipientLabel = new RichText(UiHelper.font20Plain, name);
                recipientLabel.baseColor = 0xffffff;
            } else {
                recipientLabel = new RichText(UiHelper.font15Plain, "点击此处输入");
                recipientLabel.baseColor = 0xC0C0C0;
            }
        }

        @Override
        public void paint(BitmapGraphics g) {
            toIcon.position(getLeft(), getMiddleY(), 6);
            toIcon.paint(g);
            if (recipientLabel != null) {
                recipientLabel.position(toIcon.getRight() + 24, toIcon.getMiddleY(), 6);
                recipientLabel.paint(g);
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            if (empty) {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                // Limit of 15 characters; no existing text is prefilled.
                new BottomInputBar(null, "输入收件人的名称", 15, new InputAction() {

                    @Override
                    public void action(EditText editText) {
                        String name = TextUtil.readText(editText);
                        // Empty input keeps the previous recipient and label.
                        if (name != null && !name.equals("")) {
                            name = WordFilter.mask(name);
                            // The masked name is what gets sent, and the label is rebuilt so paint
                            // shows it.
                            recipient = name;
                            recipientLabel = new RichText(UiHelper.font20Plain, name);
                            recipientLabel.baseColor = 0xffffff;
                        }
                    }
                });
            }
        }
    }

    public class ComposeForm extends Widget {

        public SubjectField subjectField;
        public BodyField bodyField;
        public AttachmentPanel attachmentPanel;

        public ComposeForm() {
            // Width is the screen width less 64 and height is 312. That fits subject 28, gap 8,
            // body 120, gap 8 and attachments 144, which total 308.
            this.setBounds(posX, posY, ComposeScreen.this.width3 - 64, 312, anchor);
            subjectField = new SubjectField();
            bodyField = new BodyField();
            attachmentPanel = new AttachmentPanel();
        }

        @Override
        public void onLoaded() {
            if (subjectField != null) {
                subjectField.onLoaded();
            }
            if (bodyField != null) {
                bodyField.onLoaded();
            }
            if (attachmentPanel != null) {
                attachmentPanel.onLoaded();
            }
        }

        /**
         * The label starts as the placeholder text, so that text (or no label) means nothing was
         * entered and an empty string is returned. Typed text identical to the placeholder is
         * treated the same way.
         */
        public String getContent() {
            return bodyField.placeholderLabel == null || bodyField.placeholderLabel.text.equals("点击此处输入") ? "" : bodyField.placeholderLabel.text;
        }

        /**
         * Same placeholder rule as getContent, applied to the subject label.
         */
        public String getSubject() {
            return subjectField.placeholderLabel == null || subjectField.placeholderLabel.text.equals("点击此处输入") ? "" : subjectField.placeholderLabel.text;
        }

        @Override
        public void paint(BitmapGraphics g) {
            // Subject sits at the form's top-left, the body 8 pixels below it and attachments 8
            // below the body, matching the heights set in the constructor.
            subjectField.position(getLeft(), getTop(), 20);
            subjectField.paint(g);
            bodyField.position(subjectField.getLeft(), subjectField.getBottom() + 8, 20);
            bodyField.paint(g);
            if (!expanded) {
                attachmentPanel.position(bodyField.getLeft(), bodyField.getBottom() + 8, 20);
                attachmentPanel.paint(g);
            }
        }

        @Override
        public void pointerDragged(int x, int y) {
            // Drags go straight to the list container so the attachments can scroll; no other
            // child reacts to drags.
            if (!expanded && attachmentPanel.attachments != null) {
                attachmentPanel.attachments.container.pointerDragged(x, y);
            }
        }

        @Override
        public void pointerPressed(int x, int y) {
            // Hit tests run in order (attachments, then subject, then body), and the first match
            // wins.
            if (!expanded && attachmentPanel.contains(x, y)) {
                attachmentPanel.pointerPressed(x, y);
            } else if (subjectField.contains(x, y)) {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                // Subject input has a limit of 10 characters, prefills nothing and hands its
                // result to SubjectInputListener.
                new BottomInputBar(null, "输入主题的内容", 10, new SubjectInputListener(subjectField));
            } else if (bodyField.contains(x, y)) {
                SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                // The current body text is handed back so editing continues from it, and expanded
                // mode raises the limit from 75 to 180.
                String content = bodyField.placeholderLabel != null ? bodyField.placeholderLabel.text : "";
                int maxInput = expanded ? 180 : 75;
                // The placeholder text is not handed to the input bar as existing content
                new BottomInputBar(content.equals("点击此处输入") ? "" : content, "输入邮件的内容", maxInput, new BodyInputListener(bodyField));
            }
        }

        @Override
        public void pointerReleased(int x, int y) {
            // Only the attachment panel needs release handling, and only while it is shown.
            if (!expanded) {
                attachmentPanel.pointerReleased(x, y);
            }
        }

        public class SubjectField extends Widget {

            public TransformedImageItem themeIcon;
            public TransformedImageItem divider;
            /**
             * Starts as the grey placeholder. SubjectInputListener replaces it with the entered
             * text, and getSubject reads its text.
             */
            public RichText placeholderLabel;

            public SubjectField() {
                this.setBounds(posX, posY, ComposeForm.this.width3, 28, anchor);
                themeIcon = new TransformedImageItem(loadImage("word_theme.png", 7));
                divider = new TransformedImageItem(loadImage("line5.png", 5));
                placeholderLabel = new RichText(UiHelper.font15Plain, "点击此处输入");
                placeholderLabel.baseColor = 0xC0C0C0;
            }

            @Override
            public void paint(BitmapGraphics g) {
                themeIcon.position(getLeft() + 24, getMiddleY(), 3);
                themeIcon.paint(g);
                // The divider starts 16 pixels right of the icon along the field's bottom, and the
                // label starts 16 pixels past the divider's left.
                divider.position(themeIcon.getRight() + 16, getBottom(), 36);
                divider.paint(g);
                if (placeholderLabel != null) {
                    placeholderLabel.position(divider.getLeft() + 16, themeIcon.getMiddleY(), 6);
                    placeholderLabel.paint(g);
                }
            }
        }

        public class BodyField extends Widget {

            public TransformedImageItem contextIcon;
            public TransformedImageItem divider;
            /**
             * Holds the placeholder until BodyInputListener replaces it with wrapped text, which
             * getContent reads.
             */
            public RichText placeholderLabel;

            public BodyField() {
                this.setBounds(posX, posY, ComposeForm.this.width3, 120, anchor);
                contextIcon = new TransformedImageItem(loadImage("word_context.png", 7));
                divider = new TransformedImageItem(loadImage("line9.png", 5));
                placeholderLabel = new RichText(UiHelper.font15Plain, "点击此处输入");
                placeholderLabel.baseColor = 0xC0C0C0;
            }

            @Override
            public void paint(BitmapGraphics g) {
                contextIcon.position(getLeft() + 24, getTop() + 8, 17);
                contextIcon.paint(g);
                // Ruled lines are spaced by the field height over the line count: 120/3 = 40
                // pixels normally, and 120/7 = 17 with integer division when expanded.
                int lineCount = expanded ? 7 : 3;
                int yS = height3 / lineCount;
                for (int i = 0; i < lineCount; i++) {
                    // The single divider image is moved and drawn once per ruled line. Its x is
                    // the same every time, so the label can use divider.getLeft() after the loop.
                    divider.position(contextIcon.getRight() + 16, contextIcon.getBottom() + 4 + i * yS, 36);
                    divider.paint(g);
                }
                if (placeholderLabel != null) {
                    // Text starts 10 pixels above the icon's vertical middle, to the right of the
                    // ruled lines' left edge.
                    placeholderLabel.position(divider.getLeft() + 16, contextIcon.getMiddleY() - 10, 20);
                    placeholderLabel.paint(g);
                }
            }
        }

        public class AttachmentPanel extends Widget {

            /**
             * Null until the first item is picked, then rebuilt from attachedList on every
             * accepted pick. Its child count drives the counter, the add button and the packet's
             * id array.
             */
            public HorizontalList attachments;
            /**
             * Item under the last press; cleared when the release turns out to be a drag.
             */
            public AttachmentItem pressedItem;
            /**
             * Per-item width used to size the list, so n items ask for n × 96 pixels.
             */
            public int itemWidth = 96;
            /**
             * Every accepted Unit in pick order, and the source from which the list is rebuilt.
             */
            public Vector attachedList;
            public TransformedImageItem nameStrip;
            public TransformedImageItem attachmentTitle;
            public AddAttachmentButton addButton;

            public AttachmentPanel() {
                this.setBounds(posX, posY, ComposeForm.this.width3, 144, anchor);
                attachedList = new Vector();
                nameStrip = new TransformedImageItem(loadImage("name_strip.png", 5));
                attachmentTitle = new TransformedImageItem(loadImage("word_title_attachment.png", 7));
                addButton = new AddAttachmentButton();
            }

            @Override
            public void onLoaded() {
                if (attachments != null) {
                    attachments.onLoaded();
                }
                if (addButton != null) {
                    addButton.onLoaded();
                }
            }

            @Override
            public void paint(BitmapGraphics g) {
                nameStrip.position(getLeft() - 24, getTop(), 20);
                nameStrip.paint(g);
                attachmentTitle.position(nameStrip.getLeft() + 24, nameStrip.getMiddleY(), 6);
                attachmentTitle.paint(g);
                if (attachments != null) {
                    g.setFont(UiHelper.font16Plain);
                    g.setColor(0xffffff);
                    // Draws a counter such as (2/4). The y is raised by half the font height to
                    // centre the text on the title, and the shared font is restored afterwards.
                    g.drawString("(" + attachments.childCount() + "/4)", attachmentTitle.getRight() + 16, attachmentTitle.getMiddleY() - (UiHelper.font16Plain.height >> 1), 20);
                    g.setFont(GameCanvas.font);
                    attachments.position(nameStrip.getLeft() + 24, nameStrip.getBottom() + 8, 20);
                    attachments.paint(g);
                    // The add button follows the last item only while fewer than four are
                    // attached; with no list yet it takes the list's place.
                    if (attachments.childCount() < 4) {
                        addButton.position(attachments.getRight() + 3, attachments.getMiddleY(), 6);
                        addButton.paint(g);
                    }
                } else {
                    addButton.position(nameStrip.getLeft() + 24, nameStrip.getBottom() + 8, 20);
                    addButton.paint(g);
                }
            }

            @Override
            public void pointerDragged(int x, int y) {
                if (attachments != null) {
                    attachments.container.pointerDragged(x, y);
                }
            }

            @Override
            public void pointerPressed(int x, int y) {
                // A press inside the list is forwarded for scrolling and also marks the item under
                // it as pressed, remembering it for the release.
                if (attachments != null && attachments.contains(x, y)) {
                    attachments.container.pointerPressed(x, y);
                    AttachmentItem item = (AttachmentItem) attachments.findChildAt(x, y);
                    if (item != null) {
                        item.mailItem.push(true);
                        pressedItem = item;
                    }
                }
                if (addButton.contains(x, y)) {
                    // The add button only arms while fewer than four items are attached.
                    if ((attachments == null) || (attachments != null && attachments.childCount() < 4)) {
                        addButton.pressed = true;
                    }
                }
            }

            @Override
            public void pointerReleased(int x, int y) {
                if (attachments != null) {
                    attachments.container.pointerReleased(x, y);
                    // If the pointer moved past the drag threshold the gesture was a scroll, so no
                    // item is opened.
                    if (attachments.exceedsDragThreshold(x)) {
                        pressedItem = null;
                    }
                }
                if (pressedItem != null) {
                    // An item opens its info screen only if it is still pressed and the release
                    // lands on it; either way it is unpressed afterwards.
                    if (pressedItem.mailItem.pressed && pressedItem.contains(x, y)) {
                        SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                        // prop.levelValue identifies the item here and is also the id sent with
                        // the mail.
                        ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(pressedItem.mailItem.prop.levelValue)));
                    }
                    pressedItem.mailItem.push(false);
                }
                // Adding runs only if the press started on the button and also ends on it; the
                // armed flag is cleared on every release.
                if (addButton.pressed && addButton.contains(x, y)) {
                    addButton.action();
                }
                addButton.pressed = false;
            }

            public class AddAttachmentButton extends ActionButton {

                /**
                 * Every accepted unit is also appended here, and the vector is handed to the next
                 * ItemScreen so the picker gets the earlier picks.
                 */
                public Vector pickedItems;
                public TransformedImageItem propBlock;
                public GameImage addIcon;
                public RichText addLabel;

                public AddAttachmentButton() {
                    propBlock = new TransformedImageItem(loadImage("prop_block.png", 5));
                    addIcon = loadImage("icon_addprop.png", 6);
                    addLabel = new RichText(UiHelper.font16Plain, "添加道具");
                    addLabel.baseColor = 0xffffff;
                    setBounds(posX, posY, 96, propBlock.height3 + 8, anchor);
                }

                @Override
                public void action() {
                    SoundEffects.play(SoundEffects.SFX_OPEN, 1);
                    ItemScreen savePanel;
                    if (pickedItems != null) {
                        savePanel = new ItemScreen(pickedItems);
                    } else {
                        savePanel = new ItemScreen();
                    }
                    savePanel.eventConnect = new AttachmentPickListener();
                    // The compose panel stays hidden until the picker's exitEvent sets visible
                    // back.
                    ComposeScreen.this.visible = false;
                    ScreenManager.pushScreen(savePanel);
                }

                @Override
                public void paint(BitmapGraphics g) {
                    // The pressed state nudges the block one pixel right and one pixel down.
                    if (pressed == true) {
                        propBlock.position(getMiddleX() + 1, getMiddleY() + 3 + 1, 3);
                    } else {
                        propBlock.position(getMiddleX(), getMiddleY() + 3, 3);
                    }
                    propBlock.paint(g);
                    g.drawImageAnchored(addIcon, propBlock.getMiddleX() - 2, propBlock.getMiddleY() - 8, 3);
                    addLabel.position(propBlock.getMiddleX() - 2, propBlock.getBottom() - 10, 33);
                    addLabel.paint(g);
                }

                public class AttachmentPickListener implements MiniPackEventConnect {

                    public AttachmentPickListener() {
                    }

                    @Override
                    public void confirmEvent(Unit u) {
                        // Bound items can only be mailed from the staff account
                        if (u.isActive() && !MainScene.statusText.equals("sample_admin1")) {
                            TipManager.getInstance().showTip(null, "不能邮寄绑定的物品");
                        } else {
                            // At most four attachments: a fifth pick shows a tip and returns
                            // before pickedItems is touched.
                            if (attachedList.size() < 4) {
                                attachedList.addElement(u);
                                // List width grows with the count but stays 48 short of the panel.
                                // Three items ask for 288 pixels, which is kept unless the panel
                                // is under 336 wide.
                                int containerWidth = Math.min(AttachmentPanel.this.width3 - 48, attachedList.size() * itemWidth);
                                // The whole list is rebuilt, so every item, old and new, gets a
                                // fresh AttachmentItem in pick order.
                                attachments = new HorizontalList(containerWidth, 120);
                                for (int i = 0; i < attachedList.size(); i++) {
                                    AttachmentItem item = new AttachmentItem((Unit) attachedList.elementAt(i));
                                    attachments.addChild(item);
                                }
                            } else {
                                TipManager.getInstance().showTip(null, "不能再增加附件了！");
                                return;
                            }
                            if (pickedItems == null) {
                                pickedItems = new Vector();
                            }
                            pickedItems.addElement(u);
                        }
                    }

                    @Override
                    public void exitEvent() {
                        // Leaving the picker shows the compose panel again.
                        ComposeScreen.this.visible = true;
                    }
                }
            }

            /**
             * List cell wrapping a PropCell. The press state lives in the PropCell, so ispush and
             * push both go through it.
             */
            public class AttachmentItem extends SelectableItem {

                public PropCell mailItem;

                public AttachmentItem(Unit u) {
                    mailItem = new PropCell();
                    mailItem.bindProp(u);
                    // Same 96-pixel width the panel uses when sizing the list.
                    setBounds(posX, posY, 96, mailItem.height3 + 8, anchor);
                }

                @Override
                public boolean ispush() {
                    return mailItem.pressed;
                }

                @Override
                public void paint(BitmapGraphics g) {
                    mailItem.position(getMiddleX(), getMiddleY(), 3);
                    mailItem.paint(g);
                }

                @Override
                public void push(boolean selected) {
                    mailItem.push(selected);
                }
            }
        }
    }

    public class ComposeTitleSpacer {
    }

    public class SendButton extends FrameButton {

        @Override
        public void action() {
            SoundEffects.play(SoundEffects.SFX_OPEN, 1);
            // The body is checked before the recipient. The subject may be empty because confirm
            // substitutes a default.
            if (composeForm.getContent() == null || composeForm.getContent().equals("")) {
                TipManager.getInstance().showTip(null, "邮件内容不能为空");
            } else if (recipient == null) {
                TipManager.getInstance().showTip(null, "收件人不能为空");
            } else {
                // Sending happens only after the confirm dialog's confirm.
                ScreenManager.pushScreen(new SendConfirmDialog());
            }
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_send.png", 7);
        }

        public class SendResultHandler implements NetReply {

            public SendResultHandler() {
            }

            @Override
            public String getKey() {
                // The key must equal the byte passed to sendPacket, since the handler is
                // registered and removed under it.
                return String.valueOf(134);
            }

            @Override
            public void readData(ByteArrayInputStream in) {
                // The loading indicator is closed before parsing, so it clears even when reading
                // fails.
                UiHelper.closeLoading();
                try {
                    DataInputStream dis = new PrefixedDataInput(in);
                    // Status byte: 0 shows success and runs the callback, 1 shows send failed, 2
                    // shows that attachments need membership and 3 shows too many attachments. Any
                    // other value shows nothing.
                    byte b = dis.readByte();
                    switch (b) {
                        case 0:
                            TipManager.getInstance().showTip(null, "发送成功");
                            if (sendCallback != null) {
                                sendCallback.action();
                            }
                            break;
                        case 1:
                            TipManager.getInstance().showTip(null, "发送邮件失败");
                            break;
                        case 2:
                            TipManager.getInstance().showTip(null, "您不是会员不能发送附件");
                            break;
                        case 3:
                            TipManager.getInstance().showTip(null, "附件数量超出上限");
                            break;
                    }
                    dis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removal runs after the try/catch, so the handler is dropped even when the reply
                // cannot be read; each send registers a fresh one.
                GameMain.engineBridge.handlers.remove(this.getKey());
            }
        }

        public class SendConfirmDialog extends PanelScreen {

            public SendConfirmDialog() {
                super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }

            @Override
            public void cancel() {
                ScreenManager.removeScreen(this);
            }

            @Override
            public void confirm() {
                // The dialog closes before the packet is built, whatever the outcome.
                ScreenManager.removeScreen(this);
                try {
                    NetReply reply = new SendResultHandler();
                    // Registered before sending so that the reply finds its handler.
                    GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    PrefixedDataOutput dout = new PrefixedDataOutput(bout);
                    // Field order is recipient, subject, body, then the attachment id array.
                    dout.writeUTF(recipient);
                    if (composeForm.getSubject() == null || composeForm.getSubject().equals("")) {
                        // An empty subject is replaced by a default subject string.
                        dout.writeUTF("无主题");
                    } else {
                        dout.writeUTF(composeForm.getSubject());
                    }
                    dout.writeUTF(composeForm.getContent());
                    ComposeForm.AttachmentPanel attach = composeForm.attachmentPanel;
                    int[] ids = null;
                    // No attachments gives an empty array rather than null, so the id field is
                    // always written.
                    if (attach.attachments == null) {
                        ids = new int[0];
                    } else {
                        ids = new int[attach.attachments.childCount()];
                        for (int i = 0; i < attach.attachments.childCount(); i++) {
                            ComposeForm.AttachmentPanel.AttachmentItem child = (ComposeForm.AttachmentPanel.AttachmentItem) attach.attachments.getChild(i);
                            // Each id is the attached item's prop.levelValue, in list order.
                            ids[i] = child.mailItem.prop.levelValue;
                        }
                    }
                    dout.writeIntArray(ids);
                    byte[] sendData = bout.toByteArray();
                    // Sent with the same value that the reply handler uses as its key.
                    GameMain.engineBridge.sendPacket((byte) 134, sendData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getMessage() {
                // Confirmation text with the recipient name set between two inline markup tokens,
                // followed by the closing question.
                return TextUtil.concatToBuffer("发送邮件给『", "¤FAFFF0").append(recipient).append("¤FFFFFF").append("』，确定吗？").toString();
            }
        }
    }

    public class CancelButton extends FrameButton {

        @Override
        public void action() {
            // Plays the cancel sound and leaves everything else to sendCallback; with no callback
            // nothing else happens.
            SoundEffects.play(SoundEffects.SFX_CANCEL, 1);
            if (sendCallback != null) {
                sendCallback.action();
            }
        }

        @Override
        public GameImage createIcon() {
            return loadImage("word_close.png", 7);
        }
    }
}
