/*
 * Shows the player's rune cards as a scrollable, selectable list and fills it from a server reply.
 * The constructor builds the card list with five idle cards, then a RuneLoader registers a reply
 * handler and sends command 79. When the reply arrives, readData marks enabled attachment slots
 * and opened flags on the shared runes table. On the first load it then lays the cards out sorted
 * by kind; on a reload it rebuilds each card in place. A card is reused whenever its rune is null,
 * which is the state onLoaded leaves it in, and a tap on a card moves the selection and passes its
 * MailEntry to listener.
 */
package app.hud;

import HD.connect.RuneListEventConnect;
import HD.effect.connect.EffectConnect;

import app.digits.DigitDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.sprite2.ProgressBar;
import app.util.TextUtil;
import effect.starfield.EffectGroup;
import effect.starfield.Starflash;
import game.GameCanvas;
import game.mail.MailEntry;
import game.mail.MailSetting;
import game.sound.SoundEffects;
import game.ui.UiTextUtil;
import game.ui.RichText;
import game.ui.UiHelper;
import netPack.NetReply;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import ui.tiles.TiledBar;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/***************************************************************************************************************//**
 * 符文卡列表面板
 */
public class RuneListPanel extends Widget
{
    /** 符文卡列表 */
    public RuneListPanel.RuneCardList list;

    /** 符文表 */
    public Hashtable      runes;
    /**
     * Receives the MailEntry of a tapped card that holds a rune; when null, taps only move the
     * selection.
     */
    public RuneListEventConnect listener;

    /**
     * Set true only after a reply has been parsed and laid out without an exception; nothing in
     * this class resets it.
     */
    public boolean         loaded;

    /**
     * 构造函数
     * @param runes   符文表
     * @param x    x坐标
     * @param y    y坐标
     */
    public RuneListPanel(Hashtable runes, int x, int y, int anchor)
    {
        // The list is built before the loader starts because the reply handler lays cards into
        // list.
        posX            = x;
        posY            = y;
        width3          = 569;
        height3         = 356;
        this.anchor              = anchor;
        list             = new RuneListPanel.RuneCardList(getMiddleX(), getTop(), 569, height3, 17);
        this.runes      = runes;
        // A loader with refresh false, so the reply goes through fillList instead of the in-place
        // update; the loader object is not kept.
        new RuneLoader(runes, false);
    }

    /** 布局 */
    public static void fillList( RuneListPanel listPanel, Hashtable runes)
    {
        // Copies the table's values, in Hashtable enumeration order, into tempRunes, then builds
        // sortedRunes by binary insertion on kind; the first element seeds the sorted vector, so
        // the loop starts at index 1.
        Vector tempRunes    = new Vector(),
               sortedRunes  = new Vector();
        Enumeration enums   = runes.elements();
        while(enums.hasMoreElements())
            tempRunes.addElement((MailEntry) enums.nextElement());
        // An empty table adds nothing and leaves the list's cards as they are.
        if(!tempRunes.isEmpty())
            sortedRunes.addElement(tempRunes.firstElement());
        for(int i=1; i < tempRunes.size(); i++)
        {
            // Records which way the last probe went; only its final value is used after the loop.
            boolean firstMatched    = false;
            MailEntry toPlus        = (MailEntry) tempRunes.elementAt(i),
                              current;
            int                               low = 0, mid = 0, high = sortedRunes.size() - 1;
            // 二分查找插入位置，按种类升序
            while(low <= high)
            {
                // The loop ends with mid on the last probe. The entry goes before it when the last
                // step went left and after it otherwise. Equal kinds go after existing ones, so
                // ties keep table order. Example: sorted kinds 2, 5 and a new kind 4 probe 2, then
                // 5, and insert at index 1.
                mid = low + high >> 1;
                current = (MailEntry) sortedRunes.elementAt(mid);
                if(toPlus.kind < current.kind)
                {
                    high = mid - 1;
                    firstMatched = true;
                }else
                {
                    low = mid + 1;
                    firstMatched = false;
                }
            }

            // Inserting before the first element works too: with sorted kinds 2, 5 and a new kind
            // 1, the single probe at index 0 goes left, so the entry is inserted at 0.
            if(firstMatched)
                sortedRunes.insertElementAt((MailEntry) tempRunes.elementAt(i), mid);
            else
                sortedRunes.insertElementAt((MailEntry) tempRunes.elementAt(i), mid + 1);
        }

        // Each sorted entry takes the first card in child order whose rune is null, so idle cards
        // are filled before any new card is appended.
        for(Enumeration iter = sortedRunes.elements();iter.hasMoreElements();)
        {
            MailEntry e = (MailEntry) iter.nextElement();
            RuneListPanel.RuneCard card = null;
            RuneCardList cardList  = listPanel.list;
            int                                     cardCount = cardList.childCount();
            // Stays false when every card already holds a rune, including when the list has no
            // children.
            boolean                                 notFull       = false;

            // 检查是否有闲置的符文卡
            for(int c=0; c < cardCount; c++)
            {
                card  = (RuneCard) cardList.getChild(c);
                if(card.rune == null)
                {
                    notFull = true;
                    break;
                }
            }

            // 如果还有闲置的符文卡，则直接使用，否则Add一个
            if(notFull)
            {
                card.setRune(e);
            }else
            {
                // RuneCard is an inner class and fillList is static, so listPanel.new binds the
                // new card to the given panel.
                card = listPanel.new RuneCard(cardList.cardImage);
                card.setRune(e);
                cardList.addChild(card);
                // Auto-selection is tried only when a card is appended, so when five or fewer
                // entries fit the five preset cards nothing is selected here; once it runs, the
                // first child is selected if it holds a rune.
                if(cardList.selected == null && ((RuneCard)cardList.getFirstChild()).rune != null)
                {
                    cardList.selected = (RuneCard)cardList.getFirstChild();
                    cardList.selected.selected7 = true;
                }
            }
        }
    }

    /** 重新加载符印，将会刷新所有存储的符印状态 */
    public void reload()
    {
        // A refreshing loader: readData updates the same MailEntry objects and rebuilds each card
        // in place instead of laying the list out again.
        new RuneLoader(runes, true);
    }

    @Override
    public void paint(BitmapGraphics g)
    {
        // Skipped when the list has no children, which keeps RuneCardList.paint from reaching
        // getFirstChild with an empty list.
        if(!list.isEmpty())
            list.paint(g);
    }

    @Override
    public void pointerDragged(int x, int y)
    {
        list.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y)
    {
        // Only presses inside the list start a gesture there; drags and releases are forwarded
        // unconditionally, so a gesture that leaves the list still finishes.
        if(list.contains(x, y))
            list.pointerPressed(x, y);
    }

    @Override
    public void pointerReleased(int x, int y)
    {
        list.pointerReleased(x, y);
    }

    @Override
    public void onLoaded()
    {
        // Clears the table passed to the constructor, which is the same object the caller holds,
        // then releases the list and its cards.
        if(runes != null)
            runes.clear();

        if(list != null)
            list.onLoaded();
    }

    /** 向服务端申请符文数据 */
    public class RuneLoader
    {
        /**
         * Table that the reply is parsed into; entries are looked up by the string form of a short
         * id, so keys must be stored as strings such as "12".
         */
        public Hashtable runes;
        /**
         * true updates existing cards by kind; false does the first layout through fillList.
         */
        public boolean   refresh;

        public RuneLoader(Hashtable runes, boolean refresh)
        {
            this.runes      = runes;
            this.refresh    = refresh;
            try
            {
                // The handler is registered under its key, the string "79", before the command
                // byte 79 is sent; readData removes that key again after it finishes, whether
                // parsing succeeded or not.
                NetReply reply = new RuneReplyHandler();
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendCommand((byte)79);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        public class RuneReplyHandler implements NetReply
        {
            @Override
            public String getKey()
            {
                return String.valueOf((byte)79);
            }

            /** 解析服务端传过来的数据 */
            @Override
            public void readData(ByteArrayInputStream stream)
            {
                try
                {
                    // Reply layout, read in order: a byte count of entries; then for each entry a
                    // short id, a byte count followed by that many short slot numbers, and a byte
                    // count followed by that many booleans. For example, count 1, id 12, slots 3
                    // and 5, and one boolean true enable the attachments with slots 3 and 5 on
                    // entry "12" and mark it opened. Counts are signed bytes, so a value of 128 or
                    // more reads as negative and its loop does not run.
                    DataInputStream in  = new PrefixedDataInput(stream);
                    int count           = in.readByte();
                    MailEntry entry = null;
                    for(int a=0; a < count; a++)
                    {
                        entry           = (MailEntry) runes.get(String.valueOf(in.readShort()));
                        for(int enableCount=in.readByte(), b=0; b < enableCount; b++)
                        {
                            short   slot = in.readShort();
                            // Each slot number enables the first attachment with that slot and
                            // ignores a number with no match; flags are only ever set here, never
                            // cleared.
                            Vector attachCache  = entry.attachments;
                            for(int c=0; c < attachCache.size(); c++)
                            {
                                MailSetting attach = (MailSetting)attachCache.elementAt(c);
                                if(attach.slot != slot)
                                    continue;
                                attach.enabled = true;
                                break;
                            }
                        }

                        // Each boolean overwrites opened, so only the last one read counts; a
                        // count of zero leaves opened as it was.
                        for(int openCount=in.readByte(), d=0; d < openCount; d++)
                            entry.opened = in.readBoolean();

                    }

                    in.close();
                    if(refresh)
                    {
                        // 刷新显示
                        Enumeration iter = runes.elements();
                        // The card index is kind - 1, so this path needs the card for kind k at
                        // child k - 1, as when kinds run 1, 2, 3 … without gaps and the list was
                        // built by fillList; table order does not matter because each entry goes
                        // to its own card.
                        while(iter.hasMoreElements())
                        {
                            MailEntry e = (MailEntry) iter.nextElement();
                            ((RuneCard) list.getChild(e.kind - 1)).setRune(e);
                        }
                    }else
                    {
                        // 初始加载时布局显示
                        RuneListPanel.fillList(RuneListPanel.this, runes);
                    }

                    // Reached only when parsing and the display update finished without an
                    // exception.
                    loaded = true;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

                GameMain.engineBridge.handlers.remove(String.valueOf(79));
            }
        }
    }

    /** 列表 */
    public class RuneCardList extends VerticalScrollPanel
    {
        /**
         * Shared bar image for every card, built once from rect5.png tiled to width 545; each card
         * sizes itself from it.
         */
        public GameImage       cardImage;
        /**
         * Card currently highlighted; its selected7 flag stays true while it is selected and is
         * cleared when another card takes its place.
         */
        public RuneCard  selected;
        /**
         * Card that paint highlights and covers with the star effect while effectPanel is set, so
         * it must be non-null whenever effectPanel is.
         */
        public RuneCard  card;
        /**
         * Star effect group; paint seeds it, runs it and, once finished, releases it and sets this
         * field back to null.
         */
        public EffectGroup       effectPanel;
        public ProgressBar      scrollBar;

        public RuneCardList(int x, int y, int w, int h, int anchor)
        {
            super(x, y, w, h, anchor);
            cardImage   = (new TiledBar(loadImage("rect5.png", 5), 545)).image;
            scrollBar   = new ProgressBar(height3 - 24);
            // Five idle cards with a null rune are created up front, and fillList fills these
            // before it appends more.
            for(int i=0; i < 5; i++)
                super.addChild(new RuneCard(cardImage));

        }

        @Override
        public void onLoaded()
        {
            // Releases every card and then removes them all, so afterwards the list has no
            // children and selected is null; a later fillList would append new cards.
            if(children3 != null)
            {
                for(int c=0; c < children3.size(); c++)
                {
                    RuneCard item = (RuneCard)children3.elementAt(c);
                    if(item != null)
                        item.onLoaded();
                }

                children3.removeAllElements();
                selected = null;
            }

            if(selected != null)
                selected.onLoaded();

            if(scrollBar != null)
                scrollBar.onLoaded();
        }

        @Override
        public void paint(BitmapGraphics g)
        {
            super.paint(g);
            if(effectPanel != null)
            {
                if(selected != null)
                    selected.selected7 = false;

                selected = card;
                card.selected7 = true;
                // Seeding runs only while the group is inactive: 20 Starflash objects, each built
                // with a random value between 0 and 1500, are placed at random points inside
                // card's bounds, and then the group is started.
                if(!effectPanel.active)
                {
                    effectPanel.setBounds(card.getLeft(), card.getTop(), card.width3, card.height3, 20);
                    // 在卡片范围内随机撒放星光特效
                    Vector flashes = new Vector();
                    for(int a=0; a < 20; a++)
                        flashes.add(new Starflash(UiTextUtil.randomInRange(0, 1500)));
                    for(int a=0; a < flashes.size(); a++)
                    {
                        EffectConnect connect = (EffectConnect) flashes.elementAt(a);
                        int flashX = UiTextUtil.randomInRange(0, effectPanel.width3) + effectPanel.getLeft();
                        connect.position(flashX, UiTextUtil.randomInRange(0, effectPanel.height3) + effectPanel.getTop(), 3);
                        effectPanel.effects.addElement(connect);
                    }
                    effectPanel.start();
                }

                effectPanel.paint(g);
                // A finished group is released and dropped, so later frames skip this block until
                // a new effectPanel is assigned.
                if(effectPanel.finished)
                {
                    effectPanel.onLoaded();
                    effectPanel = null;
                }
            }

            // The scroll bar sits 4 in from the right edge and is laid out from the list top, the
            // first card's top, the content height, the visible height and the scroll offset.
            scrollBar.position(getRight() - 4, getMiddleY(), 6);
            scrollBar.layout(getTop(), getFirstChild().getTop(), contentHeight, height3, getScrollOffset());
            scrollBar.paint(g);
        }

        @Override
        public void pointerPressed(int x, int y)
        {
            super.pointerPressed(x, y);
            // The card under the pointer is marked pressed only when super left the list in the
            // dragging state; pointerReleased needs that mark to treat the gesture as a tap.
            if(dragging)
            {
                SelectableItem item = (RuneCard) findChildAt(x, y);
                if(item != null)
                    item.pressed = true;
            }
        }

        @Override
        public void pointerDragged(int x, int y)
        {
            super.pointerDragged(x, y);
            // Past the drag threshold the gesture counts as a scroll, so the selected card loses
            // its pressed look; while dragging, the scroll bar is started.
            if(isBeyondDragThreshold(y) && selected != null)
                selected.pressed = false;

            if(dragging)
                scrollBar.start();
        }

        @Override
        public void pointerReleased(int x, int y)
        {
            super.pointerReleased(x, y);
            // A release within the drag threshold counts as a tap, and it acts only on a card that
            // is under the pointer and was marked pressed.
            if(!(RuneListPanel.this.list).isBeyondDragThreshold(y))
            {
                RuneCard item = (RuneCard) findChildAt(x, y);
                if(item != null && item.pressed)
                {
                    // Plays a sound and, when both exist, sends the card's rune to listener, then
                    // moves the highlight from the old selection to this card; a card without a
                    // rune is still selected.
                    SoundEffects.play((byte)4, 1);
                    MailEntry e = item.rune;
                    if(e != null && listener != null)
                        listener.action(e);

                    if(selected != null)
                    {
                        selected.pressed    = false;
                        selected.selected7  = false;
                    }

                    item.selected7  = true;
                    selected        = item;
                }
            }

            // Every card's pressed flag is cleared after each release, tap or not, so no press
            // state carries into the next gesture.
            for(int a=0, n=children3.size(); a < n; a++)
                ((RuneCard)children3.elementAt(a)).pressed = false;

        }

    }

    /** 卡片 */
    public class RuneCard extends SelectableItem
    {
        /**
         * Null marks the card as idle so that fillList can reuse it; setRune sets it and onLoaded
         * clears it.
         */
        public MailEntry        rune;

        /** 序号 */
        public RuneCard.RuneCardIndex    header;

        /** 条 */
        public RuneCard.RuneCardStrip    strip;

        /** 标题 */
        public RichText       title;

        /** 符文槽 */
        public RuneCard.RuneSlot[]       slots;

        /**
         * Highlight flag read by paint and by setSelected and isSelected; RuneCardList keeps it in
         * step with its selected field.
         */
        public boolean         selected7;
        public TransformedImageItem      background;

        public RuneCard(GameImage image)
        {
            super();
            background = new TransformedImageItem(image, 0, 0, 20);
            // The card is 24 wider and 8 taller than the shared bar image.
            setBounds(posX, posY, image.width + 24, image.height + 8, anchor);
        }

        @Override
        public void onLoaded()
        {
            // Releases the parts that setRune built and clears rune, which makes the card idle for
            // fillList; header and slots keep their objects until the next setRune replaces them.
            if(background != null)
                background.onLoaded();

            if(strip != null)
            {
                strip.onLoaded();
                strip = null;
            }

            rune     = null;
            if(header != null)
                header.onLoaded();

            if(strip != null)
                strip.onLoaded();

            title = null;
            if(slots != null)
            {
                for(int s=0; s < slots.length; s++)
                    if(slots[s] != null)
                        slots[s].onLoaded();

            }
        }

        /** 显示loader中读到的内容 */
        public void setRune(MailEntry rune)
        {
            // Rebuilds every part from the entry, so rune must be non-null and must have an
            // attachments vector.
            this.rune = rune;
            header     = new RuneCard.RuneCardIndex(rune.kind);
            strip      = new RuneCard.RuneCardStrip(rune.name, rune.opened);
            title      = new RichText(UiHelper.font18Plain, TextUtil.newBuilderFrom("\u25CF ").append(rune.title).toString());
            // The title uses one color value when the rune is opened and another otherwise; the
            // strip and the slots use the same pair.
            title.baseColor = rune.opened ? 16777215 : 8750469;
            // slots holds the attachments in reverse: with attachments A, B and C, slots[0] is C
            // and slots[2] is A. Because paint puts slot a at right - 20 - 60·a, C ends up
            // rightmost and A leftmost, so the attachments read left to right in list order.
            // setting.kind is passed both as the image id and as the name code.
            slots = new RuneCard.RuneSlot[rune.attachments.size()];
            for(int a=0; a < rune.attachments.size(); a++)
            {
                MailSetting setting = (MailSetting)rune.attachments.elementAt(rune.attachments.size() - 1 - a);
                slots[a] = new RuneCard.RuneSlot(setting.kind, setting.kind, setting.count, setting.enabled);
            }
        }

        @Override
        public void setSelected(boolean selected)
        {
            this.selected7 = selected;
        }

        @Override
        public boolean isSelected()
        {
            return selected7;
        }

        @Override
        public void paint(BitmapGraphics g)
        {
            // A pressed card draws its bar shifted one unit right and one unit down as press
            // feedback.
            if(pressed)
                background.position(getMiddleX() + 1, getBottom() + 1, 33);
            else
                background.position(getMiddleX(), getBottom(), 33);
            background.paint(g);
            if(strip != null)
            {
                boolean selected8   = selected7;
                // A selected card overrides the strip label color with a fixed highlight value;
                // otherwise the color chosen from opened is restored on every frame.
                strip.label.baseColor = selected8 ? 16763955 : strip.color;
                strip.position(background.getLeft() + 152, background.getTop() + 24, 3);
                strip.paint(g);
            }

            if(title != null)
            {
                title.position(background.getLeft() + 24, background.getBottom() - 10, 36);
                title.paint(g);
            }

            if(slots != null)
            {
                for(int a=slots.length - 1; a >= 0; a--)
                {
                    if(slots[a] == null)
                        continue;
                    slots[a].position(background.getRight() - 20 - 60 * a, background.getMiddleY(), 10);
                    slots[a].paint(g);
                }

            }

            if(header != null)
            {
                // The index badge is drawn last so that it sits over the bar near its top-left
                // corner.
                header.position(background.getLeft() + 12, background.getTop() + 8, 6);
                header.paint(g);
            }
        }

        /** 卡片上的符文槽，包含本槽的文字与图片 */
        public class RuneSlot extends Widget
        {
            public GameImage        image;
            public TransformedImageItem background;
            public String  name;
            public String  value;
            public int     color;

            public RuneSlot(int slotResId, int slot, int value, boolean enabled)
            {
                background = new TransformedImageItem(loadImage("small_block.png", 5));
                boolean enableUnlock = enabled;
                String  slotName    = "";
                // Codes 38 to 41 reuse the names of codes 1 to 4; code 22 and any code not listed
                // leave the name empty.
                switch(slot)
                {
                case 1:
                case 38:
                    slotName = "\u653B\u51FB";
                    break;

                case 2:
                case 39:
                    slotName = "\u9632\u5FA1";
                    break;

                case 3:
                case 40:
                    slotName = "\u9B54\u653B";
                    break;

                case 4:
                case 41:
                    slotName = "\u9B54\u9632";
                    break;

                case 5:
                    slotName = "\u95EA\u907F";
                    break;

                case 6:
                    slotName = "\u547D\u4E2D";
                    break;

                case 7:
                    slotName = "\u751F\u547D";
                    break;

                case 8:
                    slotName = "\u9B54\u529B";
                    break;

                case 9:
                    slotName = "\u66B4\u51FB";
                    break;

                case 10:
                    slotName = "\u7EDD\u95EA";
                    break;

                case 11:
                    slotName = "\u529B\u91CF";
                    break;

                case 12:
                    slotName = "\u4F53\u8D28";
                    break;

                case 13:
                    slotName = "\u7CBE\u795E";
                    break;

                case 14:
                    slotName = "\u777F\u667A";
                    break;

                case 15:
                    slotName = "\u654F\u6377";
                    break;

                case 16:
                    slotName = "\u5E78\u8FD0";
                    break;

                case 17:
                    slotName = "\u6C34";
                    break;

                case 18:
                    slotName = "\u706B";
                    break;

                case 19:
                    slotName = "\u98CE";
                    break;

                case 20:
                    slotName = "\u571F";
                    break;

                case 21:
                    slotName = "\u884C\u52A8";
                    break;

                case 23:
                    slotName = "\u4F63\u5175";
                    break;

                case 24:
                    slotName = "\u56DE\u8840";
                    break;

                case 25:
                    slotName = "\u56DE\u84DD";
                    break;

                case 26:
                    slotName = "\u9632\u53CD";
                    break;

                case 27:
                    slotName = "\u6D6E\u80BF";
                    break;

                case 28:
                    slotName = "\u683C\u6321";
                    break;

                case 29:
                    slotName = "\u53CD\u51FB";
                    break;

                case 30:
                    slotName = "\u8FC5\u6377";
                    break;

                case 31:
                    slotName = "\u4E13\u6CE8";
                    break;

                case 32:
                    slotName = "\u51A5\u60F3";
                    break;

                case 33:
                    slotName = "\u5F3A\u8FD0";
                    break;

                case 34:
                    slotName = "\u7EDF\u7387";
                    break;

                case 35:
                    slotName = "\u8FDE\u643A";
                    break;

                case 36:
                    slotName = "\u9700\u6C42";
                    break;

                case 37:
                    slotName = "\u88AB\u52A8";
                    break;

                }
                name    = slotName;
                // Positive values get a plus sign through TextUtil.concatInt, while zero and
                // negatives are shown plain, so 0 shows as "0" and -3 as "-3".
                if(value > 0)
                    this.value    = TextUtil.concatInt("+", value);
                else
                    this.value    = String.valueOf(value);

                // Enabled slots load rune_<id>.png and use one color value; the others load
                // rune_gray_<id>.png and use the other, so id 7 gives rune_7.png or
                // rune_gray_7.png.
                if(enableUnlock)
                {
                    color = 16777215;
                    image = loadImage((new StringBuilder()).append("rune_").append(slotResId).append(".png").toString(), 6);
                } else
                {
                    color = 8750469;
                    image = loadImage((new StringBuilder()).append("rune_gray_").append(slotResId).append(".png").toString(), 6);
                }
                // Slot bounds come from the block image, so every slot has its size.
                setBounds(posX, posY, background.width3, background.height3, anchor);
            }

            @Override
            public void onLoaded()
            {
                if(background != null)
                {
                    background.onLoaded();
                    // background is dropped here, so paint must not run after onLoaded.
                    background = null;
                }
            }

            @Override
            public void paint(BitmapGraphics g)
            {
                background.position(getMiddleX(), getMiddleY(), 3);
                background.paint(g);
                if(image != null)
                    g.drawImageAnchored(image, background.getLeft() + 20, background.getTop() + 23, 40);
                g.setColor(color);
                g.setFont(UiHelper.font16Plain);
                g.drawString(name, getRight() - 3, getTop() + 6, 24);
                g.drawString(value, getRight() - 3, getBottom() - 5, 40);
                // Restores the canvas font so that later drawing does not inherit font16Plain.
                g.setFont(GameCanvas.font);
            }
        }

        /** 显示卡片的条，包含颜色与块图 */
        public class RuneCardStrip extends Widget
        {
            public TransformedImageItem background;
            public RichText label;
            public int     color;

            public RuneCardStrip(String labelName, boolean enabled)
            {
                super();
                // color is set from enabled below and passed to the label; RuneCard.paint may
                // override the label color while the card is selected.
                color   = 8750469;
                background = new TransformedImageItem(loadImage("strip5.png", 5));
                label      = new RichText(Font.getFont(2, 24), labelName);
                if(enabled)
                    color = 16777215;
                else
                    color = 8750469;
                label.baseColor = color;
                setBounds(posX, posY, background.width3, background.height3, anchor);
            }

            @Override
            public void onLoaded()
            {
                if(background != null)
                    background.onLoaded();
            }

            @Override
            public void paint(BitmapGraphics g)
            {
                background.position(getMiddleX(), getMiddleY(), 3);
                background.paint(g);
                // The label is placed 64 left of the bar's centre.
                label.position(background.getMiddleX() - 64, background.getMiddleY(), 6);
                label.paint(g);
            }
        }

        /** 卡片上显示的序号 */
        public class RuneCardIndex extends Widget
        {
            public GameImage image;
            public DigitDisplay timer;

            public RuneCardIndex(int index)
            {
                // The badge is the no1.png image followed by the index digits, with 2 extra added
                // to the width between them.
                image = loadImage("no1.png", 8);
                timer = new DigitDisplay(String.valueOf(index));
                setBounds(posX, posY, image.width + timer.width3 + 2, image.height, anchor);
            }

            @Override
            public void onLoaded()
            {
                if(timer != null)
                    timer.onLoaded();
            }

            @Override
            public void paint(BitmapGraphics g)
            {
                // The image goes at the left edge and the digits at the right edge of the bounds,
                // both on the bottom line.
                g.drawImageAnchored(image, getLeft(), getBottom(), 36);
                timer.position((int)getRight(), (int)getBottom(), 40);
                timer.paint(g);
            }
        }

    }

}
