/*
 * Runs a reincarnation screen that fetches the before and after stats over message 74, waits
 * behind a loading animation until the reply has filled ReincarnationData, then fills the stat
 * cards, cost lines, centre figure and settlement numbers once. The player may pick an element
 * crystal, which is fetched with command 41 and filtered from an item list, and may switch on a
 * gem-paid raise of the rest of the success rate. SettlementPanel keeps successRate,
 * availableAmount and requiredGems, and both refreshSuccessLabel and ReincarnateButton derive the
 * shown rate from them with the same sum. Confirming sends packet 74 with the crystal count and
 * the enhanced flag. ReincarnateResultReply turns the result code into a tip, an
 * insufficient-funds screen, or a popup that resets the game to MainScene. Nested classes reach
 * the shared data and flag through getSettlement, getPanel, getPage and getScreen back to their
 * outer instances.
 */
package app.reward;

import HD.screen.connect.MiniPackEventConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

import app.character.ui.MiniPackDialog;
import app.character.ui.ShadowFigurePanel;
import app.digits.SymbolDisplay;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.hud.ProgressGauge;
import app.hud.RuneStateItem;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.lobby.MainScene;
import app.loading.GameMain;
import app.net.SocketClient;
import app.prop.ui.FrameButton;
import app.prop.ui.IconButton;
import app.prop.ui.ItemPanel;
import app.resources.ResourceHelper;
import app.screen.PanelScreen;
import app.sprite2.GameReset;
import app.util.TextUtil;
import game.effect.ScienceEffect;
import game.effect.WordEffect;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.mail.BaseStats;
import game.net.reply.ItemListReply;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.Screen2;
import game.ScreenManager;
import game.GameCanvas;
import ui.button.ActionButton;
import ui.button.state.SwitchButton;
import ui.dialog.MessageDialog;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.tiles.TiledBox;
import ui.widget.GemLabel;

/**
 * Owns the single ReincarnationData instance and the enhanced flag, which every nested panel and
 * dialog reads through its chain of outer instances. All three pointer handlers drop touches while
 * popup is non-null, so nothing can be pressed before the stats reply has been applied.
 */
public class ReincarnationScreen extends Screen2{

    /**
     * Built as a field initializer, so it exists before the constructor body runs. Its panels
     * therefore hold empty stats until onUpdate fills them.
     */
    public ReincarnationPage page = new ReincarnationPage();
    
    /**
     * Non-null only until onUpdate sees data.loaded. Its nullness is the one flag that decides
     * whether the loading animation is painted, whether input is passed on, and whether the
     * one-time filling in onUpdate still has to run.
     */
    public LoadingAnimation popup = new LoadingAnimation();
    
    /**
     * Created once in the constructor. DetailsScreen keeps this same screen instance, so the
     * object survives a visit to the details page and is not fetched again.
     */
    public ReincarnationData data;
    
    /**
     * Set to true only in RaiseConfirmDialog.confirm after the gem check passes, and set back to
     * false by a second RaiseButton press. It is sent as the last request byte and decides whether
     * the 100 - successRate bonus and the gem cost are counted.
     */
    public boolean enhanced;    //属性提升
    
    public ReincarnationScreen ()
    {
        super();
        // Runs before ReincarnationData is created, so it happens before the stats request goes
        // out.
        ResourceHelper.resetState();
        // The ReincarnationData constructor registers its reply handler and sends the request
        // straight away. Its fields keep their defaults until the reply is read.
        data = new ReincarnationData();
    }
    /**
     * Returns at once until data exists and data.loaded is true. On the first call after that, it
     * clears popup and fills every panel from data. Later calls skip the whole block, so the
     * filling runs exactly once per screen.
     */
    public void onUpdate() {
        if (this.popup != null) {
            if (data == null) {
                return;
            } else if (!data.loaded) {                    
                return;
            }
            // popup is cleared before the panels are filled. This stops the block from running
            // again, and it also hides the loading animation and re-enables input.
            this.popup = null;
            ReincarnationPage.ReincarnationPanel panel = this.page.panel;
            // The left card (laterTitle) shows afterStats and the right card (beforeTitle) shows
            // beforeStats. Their positions are set in ReincarnationPanel.paint, not here.
            panel.laterTitle.showStats(this.data.afterStats);
            panel.beforeTitle.showStats(this.data.beforeStats);
            ReincarnationPage.ReincarnationPanel.TitleBar titleBar = panel.titleBar;
            if (titleBar == null) {
                // throw null raises a NullPointerException. titleBar is assigned in the
                // ReincarnationPanel constructor, so this is reached only if the field was later
                // set to null.
                throw null;
            }
            // Colour runs are marked by a ¤ sign followed by six hex digits, the same form that
            // ReincarnateConfirmDialog's colour notes show. afterStats.grade is written inside a
            // yellow run of the first line.
            StringBuffer buffer = (new StringBuffer()).append("\u661F\u5EA7\u4E4B\u9B42\uFF1A").append("\u00A400ff00").append("\u5341\u4E8C\u661F\u5EA7\u4E4B\u9B42\u5404\u9700").append("\u00A4ffff00").append(this.data.afterStats.grade).append("\u00A400ff00").append("\u4E2A");
            titleBar.firstLine.setText(buffer.toString());
            buffer = new StringBuffer();
            buffer.append("\u6240\u9700\u8D44\u6E90\uFF1A");
            buffer.append("\u00A4FFD700");
            // The second line shows data.gold in one colour run, then a separator, then
            // data.prestige in another. Prestige goes through TextUtil.appendIntToBuffer with a
            // prefix builder rather than a plain append.
            buffer.append(TextUtil.newBuilderFrom("\u91D1\u5E01x").append(this.data.gold).toString());
            buffer.append("\u00A4ffffff");
            buffer.append("\uFF0C");
            buffer.append("\u00A4dda0dd");
            TextUtil.appendIntToBuffer(new StringBuilder().append("\u58F0\u671bx"), this.data.prestige, buffer);
            titleBar.secondLine.setText(buffer.toString());
            // The centre figure gets the min, current and max values of beforeStats.
            // beforeStats.grade becomes its star count.
            panel.centerPiece.setCoordinates(data.beforeStats.getMinValue(), data.beforeStats.getCurrentValue(), data.beforeStats.getMaxValue());
            panel.centerPiece.setStars(data.beforeStats.grade);
            ReincarnationPage.ReincarnationPanel.SettlementPanel settlement = panel.settlement;
            if (settlement == null) {
                throw null;
            }
            // This is the gem price for the part of the rate that crystals cannot cover. For
            // example, progressPercent 40 and costFactor 3 give (100 - 40) * 3 = 180. It is
            // computed only here; RaiseButton, RaiseConfirmDialog, refreshSuccessLabel and
            // ReincarnateButton all read it later.
            settlement.requiredGems = (100 - data.progressPercent) * data.costFactor;
            // successRate holds progressPercent, which caps what crystals alone can give. Both
            // refreshSuccessLabel and ReincarnateButton take min(availableAmount, successRate).
            settlement.successRate = data.progressPercent;
        }
    }
    @Override
    public void onPaint(BitmapGraphics g) {
        // The dimmed background is drawn first and the popup last, so the loading animation sits
        // above the page.
        UiHelper.drawDimBackground(g);
        this.page.paint(g);
        if (this.popup != null) {
            this.popup.paint(g);
        }
    }

    public void onPointerPressed(int x, int y) {
        // Presses are dropped while the stats are still loading. Release and drag do the same, so
        // a button cannot end up half pressed.
        if (popup != null) return;
        this.page.pointerPressed(x, y); 
    }
    
    public void onPointerReleased (int x, int y) {
        if (this.popup != null) {
            return;
        }
        this.page.pointerReleased(x, y);
    }
    
    public void onPointerDragged (int x, int y)
    {
        if (popup != null) return;
        this.page.pointerDragged(x, y);
    }
    //发送转生的请求
    public static void sendReincarnateRequest (ReincarnationScreen screen)
    {
        // The method is static but takes the screen, because the reply is an inner class of that
        // screen. throw null raises a NullPointerException for a null argument before anything is
        // shown or registered.
        if (screen == null) {
            throw null;
            }
            // The loading overlay shown here is closed by ReincarnateResultReply.readData, or by
            // the catch below if building or sending the packet throws.
            UiHelper.showLoading();
            SocketClient client = GameMain.engineBridge;
            // screen.new binds the reply to this screen instance. It is registered before the
            // packet is sent, so a fast reply already finds its handler.
            NetReply reply = screen.new ReincarnateResultReply();
            client.handlers.put(reply.getKey(), reply);
            try {
                
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The payload is written in this order: a byte 1, an int crystal count, and a byte
                // that is 1 when enhanced is on and 0 when it is off.
                DataOutputStream out = new PrefixedDataOutput(baos);

                //1为转生
                out.writeByte(1);
                
                // The count is the chosen unit's levelValue, or 0 when no crystal was chosen. The
                // int field is therefore always present.
                final int count;
                Unit material = screen.page.panel.settlement.materialSlot.material;
                if(material!=null){
                    count = material.levelValue;
                }else{
                    count =0 ;
                }
                //元素水晶的个数和是否提升元素属性
                out.writeInt(count);
                out.writeByte(screen.enhanced?1:0);
                // The bytes are taken before the streams are closed. The packet id 74 is the same
                // number used by the stats request and by both reply keys.
                byte[] data = baos.toByteArray();
                baos.close();
                out.close();
                GameMain.engineBridge.sendPacket((byte) 74, data);
                
            } catch (Exception e) {
                e.printStackTrace();
                // Removing the handler after a failed send keeps a later message with key 74 from
                // reaching this reply.
                client.handlers.remove(reply.getKey());
                UiHelper.closeLoading();
            }
    
    }
    
    /**
     * An 880 by 520 panel centred on the screen. It holds the close and details buttons and a side
     * label, and uses ReincarnationPanel as its footerWidget. The screen calls ItemPanel's own
     * paint and pointer methods on it.
     */
    public class ReincarnationPage extends ItemPanel{
        public ReincarnationPanel panel = new ReincarnationPanel();
        
        public ReincarnationPage ()
        {
            // screenWidth >> 1 and screenHeight >> 1 are half the screen size, which puts the
            // panel at the screen centre.
            super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 880, 520, 3);
            this.addButton(new CloseButton());
            this.addButton(new DetailsButton());
            // The side label uses the 28-point style and is drawn white.
            RichText sideButton = new RichText(UiHelper.font28Style3, " \u25cf \u8f6c\u4e16\u91cd\u751f");
            sideButton.baseColor = 0xFFFFFF;
            this.sideButton = sideButton;
            this.footerWidget = this.panel;
        }

        
        /**
         * Gives deeper nested classes access to the outer screen. They reach data and enhanced
         * through getPage().getScreen().
         */
        private final ReincarnationScreen getScreen ()
        {
            return ReincarnationScreen.this;
        }
         /**
          * An 800 by 408 widget that holds every part of the reincarnation view. Every paint call
          * lays the parts out afresh from its own edges and their sizes. Touches go to its two
          * icon buttons and always to the settlement panel.
          */
         public class ReincarnationPanel extends Widget{
            
            public AttributePanel laterTitle;
            
            public AttributePanel beforeTitle;
            
            public TitleBar titleBar;
            
            public ShadowFigurePanel centerPiece;
            
            public ScienceEffect connector;
            
            public ReincarnateButton detailButton;
            
            public ArtifactButton backButton;
            
            public SettlementPanel settlement;
             public ReincarnationPanel ()
             {
                 // Only the size is new here; posX, posY and anchor are passed back unchanged. The
                 // two stat cards differ only in their title image.
                 this.setBounds(this.posX, this.posY, 800, 408, this.anchor);
                 this.laterTitle = new AttributePanel (
                         this.loadImage("word_title_reincarnation_later_glance.png", 7));
                 this.beforeTitle = new AttributePanel (
                         this.loadImage("word_title_reincarnation_before_glance.png", 7));
                 this.titleBar = new TitleBar();
                 this.centerPiece = new ShadowFigurePanel ();
                 this.connector = new ScienceEffect ();
                 this.detailButton = new ReincarnateButton ();
                 this.backButton = new ArtifactButton ();
                 this.settlement = new SettlementPanel ();
             }
            /**
             * Each part is positioned right before it is painted. connector is painted before
             * centerPiece, so the figure covers it. detailButton is placed after beforeTitle and
             * centerPiece in the same call, because its position is read from them.
             */
            public void paint(BitmapGraphics g) {
                this.laterTitle.position(this.getLeft(), this.getTop(), 20);
                this.laterTitle.paint(g);
                this.beforeTitle.position(this.getRight(), this.getTop(), 24);
                this.beforeTitle.paint(g);
                this.titleBar.position(this.getLeft(), this.getBottom(), 36);
                this.titleBar.paint(g);
                this.settlement.position(this.getRight(), this.getBottom(), 40);
                this.settlement.paint(g);
                this.centerPiece.position(this.getMiddleX(), this.getTop() + 32, 17);
                this.connector.position(this.centerPiece.getMiddleX(), this.centerPiece.getMiddleY(), 3);
                this.connector.paint(g);
                this.centerPiece.paint(g);
                this.detailButton.position(this.centerPiece.getMiddleX(), this.beforeTitle.getBottom() - 24, 33);
                this.detailButton.paint(g);
                // backButton is placed at detailButton's top edge, so it moves with detailButton.
                this.backButton.position(this.centerPiece.getMiddleX(), this.detailButton.getTop(), 33);
                this.backButton.paint(g);
            }

             /**
              * Only the settlement panel receives drags. Its handler is empty, so drags have no
              * effect anywhere in this view.
              */
             @Override
             public void pointerDragged(int x, int y) {
                 this.settlement.pointerDragged(x, y);
             }
            /**
             * At most one icon button is marked pressed per touch, and detailButton is tested
             * first. The settlement panel always sees the touch as well.
             */
            public void pointerPressed(int x, int y) {
                if (this.detailButton.contains(x, y)) {
                    this.detailButton.pressed = true;
                } else if (this.backButton.contains(x, y)) {
                    this.backButton.pressed = true;
                }
                this.settlement.pointerPressed(x, y);
            }

            /**
             * An action fires only when the same button was pressed and the release is still
             * inside it. Both flags are cleared afterwards in every case, so sliding off a button
             * before releasing cancels it.
             */
            public void pointerReleased(int x, int y) {
                if (this.detailButton.pressed && this.detailButton.contains(x, y)) {
                    this.detailButton.action();
                } else if (this.backButton.pressed && this.backButton.contains(x, y)) {
                    this.backButton.action();
                }
                this.detailButton.pressed = false;
                this.backButton.pressed = false;
                this.settlement.pointerReleased(x,y);
            }
            
            private final ReincarnationPage getPage ()
            {
                return ReincarnationPage.this;
            }
            /**
             * A 304 by 304 stat card with a title image, a separator line, a tiled frame, a level
             * gauge and twelve RuneStateItem rows. showStats writes the values and paint lays the
             * rows out in two columns.
             */
            public class AttributePanel extends Widget{
                public TransformedImageItem frame;
                public TransformedImageItem titleImage;
                public TransformedImageItem separator;
                public ProgressGauge statusBar;
                public Vector statRows;
                public WordEffect rankBadge;
                public AttributePanel(GameImage image) {
                    this.setBounds(this.posX, this.posY, 304, 304, this.anchor);
                    GameImage background = this.loadImage("rect13.png", 5);
                    // The frame is rect13 tiled to the card's width and to 24 pixels less than its
                    // height. paint places the frame at the card's bottom edge, which leaves that
                    // strip at the top for the title and separator.
                    background = new TiledBox(background, this.width3, this.height3 - 24).image;
                    this.frame = new TransformedImageItem(background);
                    this.titleImage = new TransformedImageItem(image, 0, 0, 20);
                    this.separator = new TransformedImageItem(this.loadImage("line5.png", 5));
                    background = this.loadImage("status_lv.png", 5);
                    GameImage foreground = this.loadImage("status_level_strip.png", 5);
                    this.statusBar = new ProgressGauge(background, foreground);
                    this.statRows = new Vector();
                    // The first two rows have no icon and an offset of -26; the other ten each
                    // pair an icon with a word image. The order in which rows are added here fixes
                    // which value showStats writes into each row.
                    RuneStateItem stateImage = new RuneStateItem(null, this.loadImage("word_state_maxhp.png", 7));
                    stateImage.offset = -26;
                    RuneStateItem stateImage2 = new RuneStateItem(null, this.loadImage("word_state_maxmp.png", 7));
                    stateImage2.offset = -26;
                    this.statRows.addElement(stateImage);
                    this.statRows.addElement(stateImage2);
                    stateImage = new RuneStateItem(this.loadImage("icon_state_wind.png", 6), this.loadImage("word_state_wind.png", 7));
                    this.statRows.addElement(stateImage);
                    stateImage = new RuneStateItem(this.loadImage("icon_state_fire.png", 6), this.loadImage("word_state_fire.png", 7));
                    this.statRows.addElement(stateImage);
                    stateImage = new RuneStateItem(this.loadImage("icon_state_water.png", 6), this.loadImage("word_state_water.png", 7));
                    this.statRows.addElement(stateImage);
                    stateImage = new RuneStateItem(this.loadImage("icon_state_soil.png", 6), this.loadImage("word_state_soil.png", 7));
                    this.statRows.addElement(stateImage);
                    stateImage = new RuneStateItem(this.loadImage("icon_state_str.png", 6), this.loadImage("word_state_str.png", 7));
                    this.statRows.addElement(stateImage);
                    stateImage = new RuneStateItem(this.loadImage("icon_state_con.png", 6), this.loadImage("word_state_con.png", 7));
                    this.statRows.addElement(stateImage);
                    stateImage = new RuneStateItem(this.loadImage("icon_state_spi.png", 6), this.loadImage("word_state_spi.png", 7));
                    this.statRows.addElement(stateImage);
                    stateImage = new RuneStateItem(this.loadImage("icon_state_wis.png", 6), this.loadImage("word_state_wis.png", 7));
                    this.statRows.addElement(stateImage);
                    stateImage = new RuneStateItem(this.loadImage("icon_state_agi.png", 6), this.loadImage("word_state_agi.png", 7));
                    this.statRows.addElement(stateImage);
                    stateImage = new RuneStateItem(this.loadImage("icon_state_luk.png", 6), this.loadImage("word_state_luk.png", 7));
                    this.statRows.addElement(stateImage);
                }
                public void showStats(BaseStats stats) {
                    // statusBar gets stats.count. Rows 0 to 11 are filled by position, so each
                    // elementAt index must keep matching the order the constructor added the rows
                    // in.
                    this.statusBar.setValue(stats.count);
                    ((RuneStateItem)this.statRows.elementAt(0)).setValue(String.valueOf(stats.getDefense()));
                    ((RuneStateItem)this.statRows.elementAt(1)).setValue(String.valueOf(stats.getAccuracy()));
                    ((RuneStateItem)this.statRows.elementAt(2)).setValue(String.valueOf(stats.reqIntellect));
                    ((RuneStateItem)this.statRows.elementAt(3)).setValue(String.valueOf(stats.reqAgility));
                    ((RuneStateItem)this.statRows.elementAt(4)).setValue(String.valueOf(stats.reqStrength));
                    ((RuneStateItem)this.statRows.elementAt(5)).setValue(String.valueOf(stats.reqLevel));
                    ((RuneStateItem)this.statRows.elementAt(6)).setValue(String.valueOf(stats.minAtk));
                    ((RuneStateItem)this.statRows.elementAt(7)).setValue(String.valueOf(stats.maxAtk));
                    ((RuneStateItem)this.statRows.elementAt(8)).setValue(String.valueOf(stats.minDef));
                    ((RuneStateItem)this.statRows.elementAt(9)).setValue(String.valueOf(stats.maxDef));
                    ((RuneStateItem)this.statRows.elementAt(10)).setValue(String.valueOf(stats.minMag));
                    ((RuneStateItem)this.statRows.elementAt(11)).setValue(String.valueOf(stats.maxMag));
                    // The badge is built only for grades above zero, and its argument is grade -
                    // 1: grade 3 gives 2. A later call with grade 0 keeps the badge that was
                    // already made.
                    if (stats.grade > 0) {
                        this.rankBadge = new WordEffect(stats.grade - 1);
                    }
                    
                }
                public void paint(BitmapGraphics g) {
                    this.titleImage.position(this.getLeft() + 8, this.getTop(), 20);
                    this.titleImage.paint(g);
                    this.separator.position(this.getLeft(), this.titleImage.getBottom() + 2, 20);
                    this.separator.paint(g);
                    this.frame.position(this.getMiddleX(), this.getBottom(), 33);
                    this.frame.paint(g);
                    this.statusBar.position(this.getLeft() + 24, this.frame.getTop() + 8, 20);
                    this.statusBar.paint(g);
                    // Rows 0 to 5 form a left column at frame.getLeft() + 16 and rows 6 to 11 a
                    // right column at frame.getRight() - 20. Rows in each column are 36 pixels
                    // apart, starting at frame.getTop() + 48: row 7 sits at frame top + 48 + (7 -
                    // 6) * 36 = frame top + 84.
                    final int size = statRows.size();
                    for (int i = 0; i < size; ++i) {
                        final RuneStateItem item = (RuneStateItem)statRows.elementAt(i);
                        if (i < 6) {
                           item.position(frame.getLeft() + 16, frame.getTop() + 48 + i * 36, 20);
                        }
                        else {
                           item.position(frame.getRight() - 20, frame.getTop() + 48 + (i - 6) * 36, 24);
                        }
                        item.paint(g);
                    }
                    
                    // The badge is drawn only once a grade above zero has been shown, just under
                    // the level gauge at the card's right edge.
                    if (rankBadge != null) {
                        rankBadge.position(this.getRight() - 8, statusBar.getBottom(), 40);
                        rankBadge.paint(g);
                    }
                }
                
            }
            /**
             * A 480 by 96 box holding a heading, a separator and the two text lines that onUpdate
             * writes. Its background is built the same way as AttributePanel's frame.
             */
            public class TitleBar extends Widget{


                public TransformedImageItem background;
                
                public TransformedImageItem heading;
                
                public TransformedImageItem separator;
                
                public RichText firstLine;
                
                public RichText secondLine;
                public TitleBar ()
                {
                    super();
                    this.setBounds(this.posX, this.posY, 480, 96, this.anchor);
                    GameImage image = this.loadImage("rect13.png", 5);
                    image = new TiledBox (image, this.width3, this.height3 - 24).image;
                    this.background = new TransformedImageItem(image);
                    this.heading = new TransformedImageItem (this.loadImage("word_title_reincarnation_glance.png", 7));
                    this.separator = new TransformedImageItem (this.loadImage("line5.png", 5));
                    // Both lines start empty and yellow, and onUpdate fills them once the data
                    // arrives. Only the first line is built with the extra 640 argument.
                    this.firstLine = new RichText(UiHelper.font20Plain, "", 640);
                    this.firstLine.baseColor = 0xFFFF00;
                    this.secondLine = new RichText(UiHelper.font20Plain, "");
                    this.secondLine.baseColor = 0xFFFF00;
                }

                /**
                 * Each line is placed below the bottom of the widget before it, so a taller first
                 * line pushes the second line down.
                 */
                public void paint(BitmapGraphics g) {
                    this.background.position(this.getMiddleX(), this.getBottom(), 33);
                    this.background.paint(g);
                    this.heading.position(this.getLeft() + 12, this.getTop() + 4, 20);
                    this.heading.paint(g);
                    this.separator.position(this.getLeft() + 4, this.heading.getBottom() + 2, 20);
                    this.separator.paint(g);
                    this.firstLine.position(this.getLeft() + 8, this.separator.getBottom() + 12, 20);
                    this.firstLine.paint(g);
                    this.secondLine.position(this.getLeft() + 8, this.firstLine.getBottom() + 8, 20);
                    this.secondLine.paint(g);
                }
                
            }
            
            /**
             * A 300 by 96 area with the crystal slot, the raise button, a gem gauge and the
             * percentage label. Its three ints are the inputs to the success rate: successRate is
             * the cap, availableAmount is what the chosen crystals give, and requiredGems is the
             * gem price for the rest.
             */
            public class SettlementPanel extends Widget{
                /**
                 * Zero until a crystal is chosen. confirmEvent then sets it to xpValue *
                 * itemsPerPage.
                 */
                public int availableAmount;
                
                /**
                 * Set once in onUpdate. RaiseButton passes it to RaiseConfirmDialog, and
                 * refreshSuccessLabel shows it on the gauge while enhanced is on.
                 */
                public int requiredGems;
                
                /**
                 * Set once in onUpdate to progressPercent. It is the cap for crystals and the base
                 * of the 100 - successRate bonus.
                 */
                public int successRate;
                
                public  MaterialSlot materialSlot;
                
                public  RaiseButton raiseButton;
                
                public TransformedImageItem settlementImage;
                
                public GemLabel gauge;
                
                public TransformedImageItem successImage;
                
                public  RichText percentLabel;

                public SettlementPanel ()
                {
                    super ();
                    this.setBounds(this.posX, this.posY, 300, 96, this.anchor);
                    this.materialSlot = new MaterialSlot ();
                    this.raiseButton = new RaiseButton ();
                    this.settlementImage = new TransformedImageItem(this.loadImage("word_settlement.png", 7));
                    this.gauge = new GemLabel (0);
                    this.successImage = new TransformedImageItem (this.loadImage("word_title_success.png", 7));
                    // The percentage starts as 0. Only refreshSuccessLabel changes it after that.
                    this.percentLabel = new RichText (UiHelper.font20Style2, String.valueOf(0));
                    this.percentLabel.baseColor = 0xFFFFFF;
                }
                
                /**
                 * The raise button and the word images are placed from the slot's edges. The gauge
                 * and the percentage label sit at the right edge, each centred vertically on its
                 * own word image.
                 */
                public void paint(BitmapGraphics g) {
                    this.materialSlot.position(this.getLeft(), this.getTop(), 20);
                    this.materialSlot.paint(g);
                    this.raiseButton.position(this.materialSlot.getRight() + 16,this.materialSlot.getTop(), 20);
                    this.raiseButton.paint(g);
                    this.settlementImage.position(this.raiseButton.getLeft() + 16, this.raiseButton.getBottom() + 12, 20);
                    this.settlementImage.paint(g);
                    this.gauge.position(this.getRight() - 24, this.settlementImage.getMiddleY(), 10);
                    this.gauge.paint(g);
                    this.successImage.position(this.settlementImage.getRight(), this.getBottom() - 2, 40);
                    this.successImage.paint(g);
                    this.percentLabel.position(this.getRight() - 24, this.successImage.getMiddleY(), 10);
                    this.percentLabel.paint(g);
                }

                /**
                 * raiseButton is tested first, so a touch marks at most one of the two.
                 */
                public void pointerPressed(int x , int y)
                {
                    if (this.raiseButton.contains(x, y)) {
                        this.raiseButton .pressed = true;
                    } else if(this.materialSlot.contains(x, y)){
                        this.materialSlot.pressed = true;
                    }
                }
                /**
                 * Same rule as ReincarnationPanel: an action fires only on a release inside the
                 * widget that was pressed, and both flags are always cleared.
                 */
                public void pointerReleased(int x, int y)
                {
                    if (this.raiseButton.pressed && this.raiseButton.contains(x, y)) {
                        this.raiseButton.action();
                    } else if (this.materialSlot.pressed && this.materialSlot.contains(x, y)) {
                        this.materialSlot.action();
                    }
                    this.materialSlot.pressed = false;
                    this.raiseButton.pressed = false;
                }

                /**
                 * Drags are ignored. A pressed flag stays set until release, where the contains
                 * check decides whether the action fires.
                 */
                public void pointerDragged(int x, int y) {
                    
                }
                
                /**
                 * 选择用于提升元素属性的元素水晶
                 *
                 */
                public class MaterialSlot extends ActionButton{
                    /**
                     * The chosen crystal, or null until confirmEvent runs. Nothing in this code
                     * sets it back to null, so once chosen it stays for the life of the screen.
                     * RaiseButton requires it, and sendReincarnateRequest reads its levelValue.
                     */
                    public Unit material;
                    
                    /**
                     * Non-null only when the chosen unit's xpValue is above 1. A single crystal
                     * gets no count label.
                     */
                    public SymbolDisplay stackLabel;
                    
                    /**
                     * Null until a crystal is chosen. It then shows the chosen count over the
                     * count needed to reach the cap.
                     */
                    public SymbolDisplay indexLabel;
                    
                    public TransformedImageItem itemImage;
                    
                    public TransformedImageItem blockImage;
                    
                    public TransformedImageItem shadowImage;
                    
                    public TransformedImageItem hintImage;
                    public MaterialSlot()
                    {
                        super();
                        
                        GameImage image;
                        // A placeholder icon, loaded and turned grey. confirmEvent replaces
                        // itemImage with the chosen unit's own image.
                        image = this.loadImage("252.png", 2);     //灰色的物品
                        image =  GameImage.grayscale(image);
                        this.itemImage = new TransformedImageItem(image,0,0,20);
                        this.blockImage = new TransformedImageItem(this.loadImage("block.png", 5));
                        this.shadowImage = new TransformedImageItem(this.loadImage("shadow.png", 5));
                        this.hintImage = new TransformedImageItem(this.loadImage("make_word_material.png", 7));
                        // The bounds take the block image's size, so contains tests the touch
                        // against the visible tile.
                        this.setBounds(this.posX, this.posY, this.blockImage.width3, this.blockImage.height3, this.anchor);
                        
                    }
                    
                    public void paint(BitmapGraphics g) {
                      // While pressed, the tile is drawn one pixel right and down. The item image
                      // and both labels follow, because they are placed from blockImage.
                      if(this.pressed){
                         this.blockImage.position(this.getLeft() + 1, this.getTop() + 1, 20);
                      } else{
                         this.blockImage.position(this.getLeft(), this.getTop(), 20);
                      }
                         this.blockImage.paint(g);
                         this.itemImage.position(blockImage.getMiddleX(),blockImage.getMiddleY(), 3);
                         this.itemImage.paint(g);
                         this.shadowImage.position(this.blockImage.getMiddleX(),this.blockImage.getBottom() - 16, 3);
                         this.shadowImage.paint(g);
                         if (this.stackLabel != null) {
                             this.stackLabel.position(blockImage.getRight() - 2, blockImage.getBottom() - 8, 40);
                             this.stackLabel.paint(g);
                         }
                         if (this.indexLabel != null) {
                             this.indexLabel.position(blockImage.getMiddleX(), blockImage.getBottom() + 12, 17);
                             this.indexLabel.paint(g);
                         }
                         this.hintImage.position(this.blockImage.getMiddleX(), blockImage.getBottom(), 3);
                         this.hintImage.paint(g);
                    }

                    /**
                     * Sends command 41 and lets MaterialListLoader build the choice dialog. The
                     * loading overlay is closed in onLoaded, or in the catch if sending throws.
                     */
                    @Override
                    public void action() {
                        UiHelper.showLoading();
                        SocketClient client = GameMain.engineBridge;
                        NetReply reply = new MaterialListLoader ();
                        client.handlers.put(reply.getKey(), reply);
                        try {
                            GameMain.engineBridge.sendCommand((byte) 41);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiHelper.closeLoading();
                        }
                    }
                    private final SettlementPanel getSettlement ()
                    {
                        return SettlementPanel.this;
                    }
                    
                    /**
                     * The reply for command 41, built on ItemListReply. onLoaded runs once the
                     * item lists are in buckets.
                     */
                    public class MaterialListLoader extends ItemListReply{


                        /**
                         * Keeps only items from bucket 3 with mode 9 and cost 66 to 69, which are
                         * the crystal ids listed in ReincarnateConfirmDialog. If no item matches,
                         * the dialog still opens with an empty list.
                         */
                        @Override
                        public void onLoaded() {
                             //筛选出背包中的元素水晶
                            final Vector<Unit> vector = new Vector<>();
                            Vector<Unit> items = this.buckets[3];
                            for(int i = 0;i<items.size();i++){
                                Unit unit = items.elementAt(i);
                                if(unit.mode == 9 && unit.cost>=66 && unit.cost <= 69){
                                    vector.addElement(unit);
                                }
                            }
                            UiHelper.closeLoading();
                            final MiniPackDialog dialog = new MiniPackDialog("\u9009\u62e9\u76f8\u5e94\u7684\u5143\u7d20\u6c34\u6676", vector);
                            // The listener writes straight into this slot and its SettlementPanel.
                            // The dialog itself holds no result.
                            dialog.listener = new MiniPackEventConnect() {
                                @Override
                                public void confirmEvent(final Unit unit) {
                                    // Each choice replaces the previous one entirely: material,
                                    // image, both labels and availableAmount are rebuilt from the
                                    // new unit.
                                    MaterialSlot.this.material = unit;
                                    final GameImage image = unit.image;
                                    MaterialSlot.this.itemImage = new TransformedImageItem(image);
                                    if (unit.xpValue > 1) {
                                        final String text = String.valueOf(unit.xpValue);
                                        MaterialSlot.this.stackLabel = new SymbolDisplay(text);
                                    } else {
                                        MaterialSlot.this.stackLabel = null;
                                    }
                                    final StringBuilder sb = new StringBuilder().append(unit.xpValue).append("/"); 
                                    ReincarnationData data = getSettlement().getPanel().getPage().getScreen().data;
                                    // The needed count is ceil(progressPercent / itemsPerPage).
                                    // With 45 and 10, the remainder 5 turns 4 into 5, so choosing
                                    // 3 crystals shows 3/5. An itemsPerPage of 0 makes % throw
                                    // ArithmeticException.
                                    int remainder = data.progressPercent % data.itemsPerPage;
                                    int quotient = data.progressPercent / data.itemsPerPage;
                                    final String text = String.valueOf(sb.append(remainder != 0 ? (quotient + 1) : quotient).toString());
                                    MaterialSlot.this.indexLabel = new SymbolDisplay(text, 0, 0, 20);
                                    SettlementPanel settlement = getSettlement();
                                    // availableAmount is the rate the chosen stack gives before
                                    // the cap: 3 crystals at 10 points each give 30.
                                    // refreshSuccessLabel then limits it to successRate.
                                    settlement.availableAmount = unit.xpValue * settlement.getPanel().getPage().getScreen().data.itemsPerPage;
                                    // The label is refreshed at once, so it shows the new crystal
                                    // and, if enhanced is already on, the bonus as well.
                                    refreshSuccessLabel(SettlementPanel.this);
                                }
                                
                                // Leaving the dialog keeps whatever crystal was chosen before.
                                @Override
                                public void exitEvent() {
                                    //do nothing
                                }
                            };
                            ScreenManager.pushScreen(dialog);
                            
                        }
                        
                        
                    }
                    
                }
                /**
                 * A two-state button. The first press, once a crystal is chosen, only opens a
                 * confirmation, and enhanced is switched on only in RaiseConfirmDialog.confirm. A
                 * press while enhanced is on switches it off without a dialog.
                 */
                public class RaiseButton extends SwitchButton{
                    
                    public RaiseButton()
                    {
                        super ();
                        this.label.setText("\u63d0\u5347");
                    }
                    public void action() {
                        // The sound plays before the checks, so it is heard even when the press is
                        // refused.
                        SoundEffects.play((byte) 4, 1);
                        // Without a crystal the press only shows a tip, and enhanced and the label
                        // stay as they are.
                        if(materialSlot.material == null){
                            final TipManager manager = TipManager.getInstance();
                            manager.showTip(null, "\u63d0\u5347\u5143\u7d20\u9700\u6dfb\u52a0\u76f8\u5e94\u7684\u6c34\u6676");
                            return;
                         }
                        ReincarnationScreen screen = getPage().getScreen();
                        if(!screen.enhanced){
                           // The dialog gets the requiredGems of this moment for its text. confirm
                           // compares the gem count against requiredGems again when the player
                           // confirms.
                           ScreenManager.pushScreen(new RaiseConfirmDialog(SettlementPanel.this.requiredGems));
                       } else{
                           // Switching off resets the label text. The refresh then sets the gem
                           // gauge back to 0 and drops the bonus from the percentage.
                           screen.enhanced = false;
                           label.setText("\u63d0\u5347");
                           refreshSuccessLabel(SettlementPanel.this);
                       }
                    }
                    /**
                     * A PanelScreen confirmation. getMessage builds its text from gemCost, and
                     * confirm or cancel remove it from the screen stack.
                     */
                    public  class RaiseConfirmDialog extends PanelScreen 
                    {
                        public int gemCost;

                        
                        public RaiseConfirmDialog(int gemCost) 
                        {
                            this.gemCost = gemCost;
                            super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                        }

                        public void cancel() {
                            ScreenManager.removeScreen(this);
                        }

                        public void confirm() {
                            // 检查玩家的宝石数量是否足够
                            ScreenManager.removeScreen(this);
                            // ResourceHelper.count is used as the gem total. Falling short opens
                            // InsufficientFundsScreen(1), the same screen ReincarnateResultReply
                            // opens for result code 4, and enhanced stays false.
                            int gems = ResourceHelper.count;
                            if (gems < SettlementPanel.this.requiredGems) {
                                ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                            } else {
                                
                                // enhanced becomes true only here. Nothing is sent at this point;
                                // the later request carries only the enhanced flag.
                                SettlementPanel.this.getPanel().getPage().getScreen().enhanced = true;
                                refreshSuccessLabel(SettlementPanel.this);
                                RaiseButton.this.label.setText("\u63d0\u5347\uff08\u5DF2\u786E\u8BA4\uFF09");
                            }
                            
                        }

                        public String getMessage() {
                            // The gem count goes inside one colour run, and a '$' separates it
                            // from the second part of the message, which has its own colour.
                            final StringBuffer sb = TextUtil.concatToBuffer("\u63d0\u5347\u5143\u7d20\u6210\u529f\u7387\u9700\u8981\u6d88\u8017", "\u00A46666cc").append(this.gemCost + "\u5B9D\u77F3");
                            sb.append('$').append("\u00A4FFFF00").append("\u63d0\u793a\uff1a\u5b9d\u77f3\u4f1a\u4e8e\u8f6c\u751f\u5b8c\u6210\u4e4b\u540e\u6263\u9664");
                            
                            return sb.toString();
                        }
                        
                    }
                }
                
                /**
                 * Recomputes the gauge and the percentage from SettlementPanel's three ints and
                 * the screen's enhanced flag. It is static, so it takes the panel it should
                 * update.
                 */
                public static void refreshSuccessLabel(final SettlementPanel p) {
                    // Despite its name, gemCost here holds the bonus points, 100 - successRate,
                    // not a gem count.
                    int gemCost = 100 - p.successRate;
                    if(p.getPanel().getPage().getScreen().enhanced){
                        p.gauge.setValue(p.requiredGems);
                        // With availableAmount 30 and successRate 40 this gives min(30, 40) + 60 =
                        // 90. The text is "90", then "(+60)" in green, then "%" in white, and the
                        // gauge shows requiredGems.
                        StringBuffer buffer = new StringBuffer().append(Math.min(p.availableAmount, p.successRate) + gemCost).append("\u00A400ff00").append("(+" + gemCost + ")").append("\u00A4ffffff").append("%");
                        p.percentLabel.setText(buffer.toString());
                    } else{
                        // With enhanced off, the gauge shows 0 and the label shows just the capped
                        // crystal rate, for example "30%".
                        p.gauge.setValue(0);
                        p.percentLabel.setText(Math.min(p.availableAmount, p.successRate) + "%");
                    }
                }
                
                
                private ReincarnationPanel getPanel ()
                {
                    return ReincarnationPanel.this;
                }
                
            }
            /**
             * Swaps this screen for a RewardPage that is given this screen. The new page is pushed
             * before this screen is removed.
             */
            public class ArtifactButton extends IconButton{
                    public ArtifactButton ()
                    {
                        
                    }
                   
                    public void action() {
                        SoundEffects.play((byte) 4, 1);
                        ScreenManager.pushScreen(new RewardPage(ReincarnationScreen.this));
                        ScreenManager.removeScreen(ReincarnationScreen.this);
                    }  
                    @Override
                public GameImage createIcon() {
                    return this.loadImage("function_icon_artifact.png", 5);
                }
            }
            /**
             * Opens the final confirmation with the rate and gem cost worked out here. Nothing is
             * sent until that dialog is confirmed.
             */
            public class ReincarnateButton extends IconButton{
                    public ReincarnateButton ()
                    {
                        super ();
                    }
                    public void action() {
                        SoundEffects.play((byte) 4, 1);
                        ReincarnationPanel panel = ReincarnationPanel.this;
                        ReincarnationScreen screen = panel.getPage().getScreen();
                        ReincarnationData data = screen.data;
                        // Only beforeStats.grade below 5 reaches the dialog. A grade of 5 or more
                        // shows a tip instead.
                        final int grade= data.beforeStats.grade;
                        //把现在的信息传到对话框之中
                        if (grade < 5) {
                            int gemCost = 0;        //宝石的价格
                            int i = 0;              //成功率
                            Unit cemeteryWater = null;    //元素水晶
                            SettlementPanel settlement = panel.settlement;
                            if (panel.getPage().getScreen().enhanced) {
                                gemCost = settlement.requiredGems;
                            }
                            // This is the same sum as refreshSuccessLabel. With successRate 40,
                            // availableAmount 30 and enhanced on it gives 30 + 60 = 90 and 180
                            // gems. With enhanced off it gives 30 and 0 gems.
                            i = Math.min(settlement.successRate, settlement.availableAmount);
                            if (panel.getPage().getScreen().enhanced) {
                                i += 100 - settlement.successRate;
                            }
                            // May be null when no crystal was chosen. The dialog reads it only
                            // when the rate is positive.
                            cemeteryWater = settlement.materialSlot.material;
                            // screen.new makes the dialog an inner instance of this screen, so its
                            // confirm can call sendReincarnateRequest with that screen.
                            ScreenManager.pushScreen(screen.new ReincarnateConfirmDialog(data, gemCost, i,cemeteryWater));
                        } else{
                            final TipManager manager = TipManager.getInstance();
                            manager.showTip(null, "\u8f6c\u751f\u6b21\u6570\u5df2\u8fbe\u4e0a\u9650");
                        }
                    }
                    @Override
                    public GameImage createIcon() {
                        return this.loadImage("function_icon_reincarnation.png", 5);
                    }       
            }
                           
        }
        
        /**
         * Replaces this screen with a DetailsScreen that keeps a reference to it. The close button
         * there pushes the same instance back, so data, the chosen crystal and enhanced are kept.
         * Because popup is already null, no new request is made.
         */
        public class DetailsButton extends FrameButton{
 
            public GameImage createIcon() {
                return this.loadImage("word_detailed.png", 7);
            }
            public void action() {
                SoundEffects.play((byte) 3, 1);
                ScreenManager.pushScreen(new DetailsScreen(ReincarnationScreen.this));
                ScreenManager.removeScreen(ReincarnationScreen.this);
            }
            /**
             * Forwards paint and every pointer event straight to its page, with no loading gate.
             */
            public class DetailsScreen extends Screen2 {

                public DetailsPage detailsPage;
                
                /**
                 * The screen to restore when the details are closed. It is the ReincarnationScreen
                 * that opened this one.
                 */
                public Screen2 previous;
                
                public DetailsScreen(Screen2 screen)
                {
                    super();
                    this.previous = screen;
                    this.detailsPage = new DetailsPage ();
                }
                public void onPaint(BitmapGraphics g) {
                    this.detailsPage.paint(g);
                }
                public void onPointerDragged(int x, int y) {
                    this.detailsPage.pointerDragged(x, y);
                }
                public void onPointerPressed(int x, int y) {
                    this.detailsPage.pointerPressed(x, y);
                }
                public void onPointerReleased(int x, int y) {
                    this.detailsPage.pointerReleased(x, y);
                }

                
                /**
                 * A 640 by 360 centred panel. Its footer is a scroll panel holding one RichText
                 * built from introText.
                 */
                public class DetailsPage extends ItemPanel{
                    
                    public VerticalScrollPanel intro;

                    public DetailsPage ()
                    {
                        super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 640, 360, 3);
                        Font font = UiHelper.font28Style3;
                        RichText sideButton = new RichText(font, " \u25cf \u8f6c\u751f\u8bf4\u660e\u7b80\u4ecb");
                        sideButton.baseColor = 0xFFFFFF;
                        this.sideButton = sideButton;
                        // The scroll area is 80 pixels narrower and 104 shorter than the panel,
                        // and the RichText is wrapped to the scroll panel's width.
                        this.intro = new VerticalScrollPanel(this.width3 - 80, this.height3 - 104);
                        font = UiHelper.font18Plain;
                        
                        
                        //转生说明
                        StringBuffer introText = new StringBuffer();
                        // The text is a series of colour runs, each a ¤ sign and six hex digits,
                        // with '$' separators between them.
                        introText.append("\u00a40000ff");
                        introText.append(" \u00b7 \u8f6c\u751f\u8bf4\u660e");
                        introText.append('$');
                        introText.append("\u00a4ffffff");
                        introText.append("\u4eba\u7269\u8fbe\u523099\u7ea7\u4e4b\u540e\u5c31\u53ef\u8fdb\u884c\u8f6c\u751f\u3002");
                        introText.append('$');
                        introText.append("\u00a4ffffff");
                        introText.append("\u8f6c\u751f\u4e4b\u540e\u4f1a\u5c06\u4eba\u7269\u8eab\u4e0a\u7684\u6240\u6709\u88c5\u5907\u5378\u4e0b\uff0c\u8bf7\u9884\u7559\u8db3\u591f\u7684\u80cc\u5305\u7a7a\u95f4\u3002");
                        introText.append('$');
                        TextUtil.appendFour(introText, "\u8f6c\u751f\u9700\u8981\u6536\u53d6\u4e00\u5b9a\u7684", "\u00a4ffff00", "\u91d1\u5e01\u548c\u58f0\u671b", "\u00a4ffffff");
                        TextUtil.appendFour(introText, "\uff0c\u5982\u679c\u60f3\u8981\u63d0\u5347\u5143\u7d20\u5c5e\u6027\u8fd8\u5fc5\u987b\u653e\u5165\u76f8\u5e94\u7684", "\u00a4ffff00", "\u5143\u7d20\u6c34\u6676", "\u00a4ffffff");
                        TextUtil.appendFour(introText, "\u3002\u6bcf\u6b21\u8f6c\u751f\u53ea\u53ef\u63d0\u5347\u4e00\u6b21\u5143\u7d20\u5c5e\u6027\uff0c\u63d0\u5347\u6210\u529f\u540e\uff0c\u76f8\u5e94\u7684\u5143\u7d20\u5c5e\u6027\u4f1a", "\u00a4ffff00", "\u589e\u52a010\u70b9", "\u00a4ffffff");
                        TextUtil.appendAll(introText, "\u3002", '$', "\u6bcf\u6b21\u8f6c\u751f\u6210\u529f\u4e4b\u540e\u90fd\u4f1a", "\u00a4ffff00");
                        introText.append("\u5956\u52b1\u989d\u5916\u768420\u70b9\u5c5e\u6027\u70b9");
                        introText.append("\u00a4ffffff");
                        introText.append("\u3002");
                        introText.append('$');
                        TextUtil.appendFour(introText, "\u8f6c\u751f\u5b8c\u6210\u4e4b\u540e\u5c06", "\u00a4ffff00", "\u53ea\u4fdd\u7559\u5f53\u524d\u804c\u4e1a\uff0c\u5176\u4ed6\u804c\u4e1a\u5168\u90e8\u91cd\u7f6e", "\u00a4ffffff");
                        TextUtil.appendAll(introText, "\u3002", '$', " $", "\u00a47FFF00");
                        TextUtil.appendAll(introText, "\u6ce8\u610f\uff1a\u8f6c\u751f\u65f6\uff0c\u516d\u5c5e\u6027\u4e2a\u4f4d\u6570\u4e4b\u548c\u8d8a\u5c0f\u8d8a\u8d8b\u8fd1\u4e8e\u5b8c\u7f8e\u8f6c\u751f\u3002", '$', " $", "\u00a40000ff");
                        
                        //提升元素说明
                        TextUtil.appendFour(introText, " \u00b7 \u63d0\u5347\u5143\u7d20\u8bf4\u660e", " $", "\u00a4ffffff", "\u63d0\u5347\u5143\u7d20\u5c5e\u6027\u9700\u8981\u653e\u5165\u76f8\u5e94\u7684\u5143\u7d20\u6c34\u6676\uff1a");
                        introText.append('$');
                        // Each of the four crystal lines uses the same colour as that element in
                        // ReincarnateConfirmDialog's switch: 873324, 32CD32, E3170D and 87CEEB.
                        introText.append("\u00a4873324");
                        introText.append("\u571f\u4e4b\u6c34\u6676 -> \u571f");
                        introText.append('$');
                        introText.append("\u00a432CD32");
                        introText.append("\u98ce\u4e4b\u6c34\u6676 -> \u98ce");
                        introText.append('$');
                        introText.append("\u00a4E3170D");
                        TextUtil.appendAll(introText, "\u706b\u4e4b\u6c34\u6676 -> \u706b", '$', "\u00a487CEEB", "\u6c34\u4e4b\u6c34\u6676 -> \u6c34");
                        //解释
                        introText.append('$');
                        introText.append("\u00a4ffff00");
                        introText.append("\u6bcf\u4e2a\u5143\u7d20\u6c34\u6676\u90fd\u4f1a\u63d0\u5347\u4e00\u4e9b\u6210\u529f\u7387\uff0c\u4f7f\u7528\u5143\u7d20\u6c34\u6676\u63d0\u5347\u6210\u529f\u7387\u5e76\u4e0d\u80fd\u8fbe\u5230100%\u7684\u6210\u529f\u7387\uff0c\u800c\u4e14\u8f6c\u751f\u7684\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u5143\u7d20\u6c34\u6676\u63d0\u5347\u7684\u6210\u529f\u7387\u8d8a\u4f4e\u3002");
                        RichText intro = new RichText(font, introText.toString(), this.intro.width3, 2);
                        intro.baseColor = 0xFFFFFF;
                        this.intro.addChild(intro);
                        this.footerWidget = this.intro;
                        this.addButton(new DetailsCloseButton ());
                    }
                    
                    /**
                     * Removes the details screen and pushes the stored previous screen. This
                     * brings back the same ReincarnationScreen instance with its state kept.
                     */
                    public class DetailsCloseButton extends FrameButton{
                        
                        public void action() {
                            SoundEffects.play((byte) 3, 1);
                            ScreenManager.removeScreen(DetailsScreen.this);
                            ScreenManager.pushScreen(DetailsScreen.this.previous);
                        }
                        
                        public GameImage createIcon() {
                            return this.loadImage("word_close.png", 7);
                        }
                        
                    }
                }
                
            }
        }
        public class CloseButton extends FrameButton{
            public GameImage createIcon() {
                return this.loadImage("word_close.png", 7);
            }
            
            /**
             * Only removes the screen; no message is sent.
             */
            public void action() {
                SoundEffects.play((byte) 3, 1);
                ScreenManager.removeScreen(ReincarnationScreen.this);
            }
            
        }
        
    }
    /**
     * Holds the server's numbers for one screen. The constructor sends the request, and readData
     * fills the fields and then sets loaded, which onUpdate checks.
     */
    public class ReincarnationData{
        public BaseStats beforeStats;
        public BaseStats afterStats;
        public int gold; //需要多少钱
        public int prestige; //需要多少声望
        public int costFactor;  //每个百分点需要的宝石数
        public int itemsPerPage;    //每个元素水晶提升的成功率
        public int progressPercent; //当前的百分比
        /**
         * Set at the end of readData, after the fields are read or after a read error is caught. A
         * reply whose first byte is not 0 returns before setting it.
         */
        public boolean loaded;
        public ReincarnationData ()
        {
            this.beforeStats = new BaseStats();
            this.afterStats = new BaseStats();
            try {
                // The handler is registered before the bytes 74 and 0 are sent. An IOException is
                // only printed; no reply then comes, and onUpdate keeps waiting.
                SocketClient client = GameMain.engineBridge;
                NetReply reply = this.new ReincarnationDataReply();
                client.handlers.put(reply.getKey(), reply);
                GameMain.engineBridge.sendByteValue((byte) 74, (byte) 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        /**
         * Registered under "74", the same key as ReincarnateResultReply. The first byte tells the
         * two replies apart.
         */
        public class ReincarnationDataReply implements NetReply{
            public String getKey() {
                return String.valueOf(74);
            }
            public void readData(ByteArrayInputStream bais) {
                // It removes itself first, which frees the key for the ReincarnateResultReply that
                // a later sendReincarnateRequest registers.
                GameMain.engineBridge.handlers.remove(String.valueOf(74));
                try{
                    DataInputStream dis = new PrefixedDataInput (bais);
                    // A first byte of 0 marks the stats reply; the result reply checks for 1
                    // instead.
                    int cmd = dis.readByte ();
                    if (cmd != 0) {
                        return;
                    }
                    // A length byte is followed by that many ints, which go into
                    // beforeStats.values. readByte is signed, so a length byte of 0x80 or more
                    // gives a negative size, and the exception is caught below.
                    int[] abs = new int[dis.readByte()];
                    for(int i = 0; i<abs.length;++i){
                        abs[i] = dis.readInt();
                    }
                    ReincarnationData.this.beforeStats.values = abs;
                    // The wire order is: count and grade as bytes, defense and accuracy as ints,
                    // six shorts for the atk, def and mag min/max pairs, then four ints for
                    // reqLevel, reqStrength, reqAgility and reqIntellect.
                    ReincarnationData.this.beforeStats.count = dis.readByte();     
                    ReincarnationData.this.beforeStats.grade = dis.readByte();
                    ReincarnationData.this.beforeStats.defense = dis.readInt();  
                    ReincarnationData.this.beforeStats.accuracy = dis.readInt();
                    ReincarnationData.this.beforeStats.minAtk = dis.readShort();
                    ReincarnationData.this.beforeStats.maxAtk = dis.readShort();
                    ReincarnationData.this.beforeStats.minDef = dis.readShort();
                    ReincarnationData.this.beforeStats.maxDef = dis.readShort();
                    ReincarnationData.this.beforeStats.minMag = dis.readShort();
                    ReincarnationData.this.beforeStats.maxMag = dis.readShort();
                    ReincarnationData.this.beforeStats.reqLevel = dis.readInt();    
                    ReincarnationData.this.beforeStats.reqStrength = dis.readInt();
                    ReincarnationData.this.beforeStats.reqAgility = dis.readInt();   
                    ReincarnationData.this.beforeStats.reqIntellect = dis.readInt();
                    // afterStats follows with the same layout, except that it has no values array.
                    ReincarnationData.this.afterStats.count = dis.readByte();      
                    ReincarnationData.this.afterStats.grade = dis.readByte();
                    ReincarnationData.this.afterStats.defense = dis.readInt();  
                    ReincarnationData.this.afterStats.accuracy = dis.readInt();
                    ReincarnationData.this.afterStats.minAtk = dis.readShort();
                    ReincarnationData.this.afterStats.maxAtk = dis.readShort();
                    ReincarnationData.this.afterStats.minDef = dis.readShort();
                    ReincarnationData.this.afterStats.maxDef = dis.readShort();
                    ReincarnationData.this.afterStats.minMag = dis.readShort();
                    ReincarnationData.this.afterStats.maxMag = dis.readShort();
                    ReincarnationData.this.afterStats.reqLevel = dis.readInt();    
                    ReincarnationData.this.afterStats.reqStrength = dis.readInt();
                    ReincarnationData.this.afterStats.reqAgility = dis.readInt();   
                    ReincarnationData.this.afterStats.reqIntellect = dis.readInt();
                    // The reply ends with gold and prestige as ints, then costFactor, itemsPerPage
                    // and progressPercent as single signed bytes.
                    ReincarnationData.this.gold = dis.readInt();
                    ReincarnationData.this.prestige = dis.readInt();
                    ReincarnationData.this.costFactor = dis.readByte();
                    ReincarnationData.this.itemsPerPage = dis.readByte();
                    ReincarnationData.this.progressPercent = dis.readByte();
                    dis.close();
                    
                }catch (final Exception e) {
                    e.printStackTrace();
                }
                // This is also reached after an exception partway through the read. In that case
                // onUpdate shows whatever fields were filled before the error.
                ReincarnationData.this.loaded = true; 
            }
        }

    }
    /**
     * The final confirmation. It holds the data, gem cost, rate and crystal that ReincarnateButton
     * passed in, and uses them only for its text and for the choice in confirm.
     */
    public class ReincarnateConfirmDialog extends PanelScreen{

        public ReincarnationData reincarnationData;
        
        public int gemCost;
        
        public int successRate;
        
        public Unit material;  //元素水晶
        
        public ReincarnateConfirmDialog (ReincarnationData data, int gemCost, int successRate,Unit material)
        {
            super();
            this.reincarnationData = data;
            this.gemCost = gemCost;
            this.successRate = successRate;
            this.material = material;
            super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
        }

        public void cancel() {
            ScreenManager.removeScreen(this);
        }

        /**
         * The dialog removes itself before anything else. A positive rate sends the request at
         * once. A rate of 0 or less asks once more through ContinueWithoutElementsDialog.
         */
        public void confirm() {
            ScreenManager.removeScreen(this);
            if (successRate > 0) {
                sendReincarnateRequest(ReincarnationScreen.this);
            } else{
                ScreenManager.pushScreen(new ContinueWithoutElementsDialog());
            }
            
        }

        public String getMessage() {
            // beforeStats.grade, afterStats.grade, gold and prestige are written in colour runs.
            // The crystal part is added only when the rate is positive.
            StringBuffer sb =TextUtil.concatToBuffer("\u5f53\u524d\u8f6c\u751f\u6b21\u6570\u4e3a", "\u00A4ffff00");
            sb.append(this.reincarnationData.beforeStats.grade);
            sb.append("\u00A4ffffff");
            sb.append("\u6b21");
            sb.append("\u00A4ffff00");
            TextUtil.appendAll(sb, "\uff08\u8f6c\u751f\u5c06\u91cd\u7f6e\u804c\u4e1a\uff0c\u8be6\u89c1\u8bf4\u660e\uff09", '$', "\u00A4ffff00", "\u6D88\u8017\uFF1A");
            sb.append("\u00A400ff00");
            sb.append ("\u5341\u4E8C\u661F\u5ea7\u4e4b\u9b42x" + (int) reincarnationData.afterStats.grade);
            sb.append("\u00A4ffff00");
            sb.append("\uFF0C");
            sb.append("\u00A4FFD700");
            sb.append("\u91D1\u5E01x" + reincarnationData.gold);
            sb.append("\u00A4ffff00");
            sb.append("\uFF0C");
            sb.append("\u00A4dda0dd");
            TextUtil.appendIntToBuffer(new StringBuilder().append("\u58F0\u671bx"), reincarnationData.prestige, sb);
            //材料 66土水晶 67风水晶 68火水晶 69水水晶
            if (successRate > 0) {
                sb.append('$');
                sb.append("\u00A4ffff00");
                sb.append("\u5143\u7d20\u63d0\u5347\u51e0\u7387\uff1a");
                sb.append("\u00A4ffffff");
                sb.append(successRate + "%");
                sb.append("\u00A4ffff00");
                String materialText;
                // A positive rate needs either availableAmount above 0 or enhanced, and both are
                // reached only after a crystal is chosen, so material is set here. Each case
                // starts the element's own colour run, and any other cost falls to the grey
                // default.
                switch (material.cost) {
                    case 69:                                      //水->87ceeb
                        materialText = "\u00A487CEEB\u6c34";
                        break;
                    case 67:                                      //风->32cd32
                        materialText = "\u00A432CD32\u98ce";
                        break;
                    case 66:                                      //土->873324
                        materialText = "\u00A4873324\u571f";
                        break;
                    case 68:                                      //火->e3170d
                        materialText = "\u00A4E3170D\u706b";
                        break;
                    default:
                        materialText = "\u00A4c0c0c0\u65e0";
                        break;
                }
                sb.append("\uff0c\u63d0\u5347\u5c5e\u6027\uff1a" + materialText);
                // The gem part appears only when enhanced was on and requiredGems was above 0.
                if(gemCost > 0){
                    sb.append("\u00A4ffff00");
                    sb.append("\uFF0C\u4EF7\u683C\uFF1A");
                    sb.append("\u00A46666cc");
                    TextUtil.appendIntToBuffer(new StringBuilder().append("\u5B9D\u77F3x"), gemCost, sb);
                }
                
            }
            return sb.toString();
        }
        
        /**
         * A second confirmation for a rate of 0 or less. Confirming sends the same request as the
         * main dialog; cancelling sends nothing.
         */
        public class ContinueWithoutElementsDialog extends PanelScreen {
            public ContinueWithoutElementsDialog()
            {
                super();
                super.layoutFirstAt(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            }
            public String getMessage() {
                String message = "\u672c\u6b21\u8f6c\u751f\u672a\u9009\u62e9\u63d0\u5347\u5143\u7d20\u5c5e\u6027\uff0c\u662f\u5426\u7ee7\u7eed\u8f6c\u751f\uff1f$\u00a4ffff00\u63d0\u793a\uff1a\u63d0\u5347\u5143\u7d20\u5c5e\u6027\uff0c\u6bcf\u6b21\u8f6c\u751f\u53ea\u53ef\u8fdb\u884c\u4e00\u6b21";
                return message;
            }

            public void cancel() {
                ScreenManager.removeScreen(this);
            }

            public void confirm() {
                ScreenManager.removeScreen(this);
                sendReincarnateRequest(ReincarnationScreen.this);
            }
            
       }
    }
    /**
     * Handles the answer to sendReincarnateRequest under key "74". It acts only on a first byte of
     * 1 and then reads a result code.
     */
    public class ReincarnateResultReply implements NetReply{
    
         
        public String getKey() {
            return String.valueOf(74);
        }

        public void readData(ByteArrayInputStream in) {
            // It removes itself before reading, so no later message 74 reaches it.
            GameMain.engineBridge.handlers.remove(String.valueOf(74));
            try {
                DataInputStream dis = new PrefixedDataInput(in);
                byte cmd = dis.readByte();
                if (cmd == 1) {
                    byte result = dis.readByte(); 
                    switch (result) 
                    {
                    // Code 0 is followed by one more byte. An elementStatus of 0 adds an extra
                    // line to the success text, which ResultPopup then shows.
                    case  0:
                        StringBuffer text = new StringBuffer();
                        byte elementStatus = dis.readByte();
                        text.append("\u00A4ffff00");
                        text.append("\u8f6c\u751f\u6210\u529f\uff01\uff01\uff01");
                        if (elementStatus == 0) {
                            text.append('$').append("\u00A4A020F0").append("\u5143\u7d20\u5c5e\u6027\u63d0\u5347\u6210\u529f\uff01\uff01\uff01");
                        }
                        text.append('$').append("\u00A4ffffff").append("\u8bf7\u91cd\u65b0\u767b\u5f55\u6e38\u620f\u4ee5\u5b8c\u6210\u8f6c\u751f\u3002"); 
                        ScreenManager.pushScreen(new ResultPopup(text.toString()));
                        break;
                    case 1:
                        final TipManager manager9 = TipManager.getInstance();
                        manager9.showTip(null, "\u8f6c\u751f\u6b21\u6570\u5df2\u8fbe\u4e0a\u9650");
                        break;
                    case 2:
                        // Code 2 opens InsufficientFundsScreen(0) and code 4 opens
                        // InsufficientFundsScreen(1). The 1 is the same argument
                        // RaiseConfirmDialog uses when gems fall short.
                        ScreenManager.pushScreen(new InsufficientFundsScreen(0));
                        break;
                    case 3:
                        final TipManager manager11 = TipManager.getInstance();
                        manager11.showTip(null, "\u60A8\u7684\u58F0\u671B\u4E0D\u8DB3");
                        break;
                    case 4:
                        ScreenManager.pushScreen(new InsufficientFundsScreen(1));
                        break;
                    case 5:
                        final TipManager manager13 = TipManager.getInstance();
                        manager13.showTip(null, "\u661F\u5EA7\u4E4B\u9B42\u4E0D\u8DB3\uFF0C\u8BF7\u68C0\u67E5\u80CC\u5305\u662F\u5426\u6709\u8DB3\u591F\u7684\u661F\u5EA7\u4E4B\u9B42");
                        break;
                    case 6:
                        final TipManager manager14 = TipManager.getInstance();
                        manager14.showTip(null, "\u60A8\u7684\u80CC\u5305\u5269\u4F59\u7A7A\u95F4\u4E0D\u8DB3,\u65E0\u6CD5\u5378\u4E0B\u8EAB\u4E0A\u7684\u88C5\u5907");
                        break;
                    // Unknown codes show nothing, but the loading overlay is still closed below.
                    default:
                        break;
                    }
                }
                dis.close();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
            // This runs after every path: any result code, a first byte other than 1, or a caught
            // exception. It closes the overlay that sendReincarnateRequest opened.
            UiHelper.closeLoading();
           
        }
        /**
         * A Screen2 that only shows a MessageDialog with the result text and forwards input to it.
         */
        public class ResultPopup extends Screen2 {
            
            public ResultConfirmButton button;
             public ResultPopup(String str)
             {
                 super();
                 this.button = new ResultConfirmButton(str);
             }
            public void onPaint(BitmapGraphics g) {
                this.button.paint(g);
            }
            public void onPointerDragged(int x, int y) {
                this.button.pointerDragged(x, y);
            }
            public void onPointerPressed(int x, int y) {
                this.button.pointerPressed(x, y);
            }
            public void onPointerReleased(int x, int y) {
                this.button.pointerReleased(x, y);
            }
            
            public class ResultConfirmButton extends MessageDialog{

                public ResultConfirmButton(String str)
                {
                    super(str, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                }
                /**
                 * resetGame runs first, then introShown is cleared before the new MainScene is
                 * built. replaceTop swaps only the top screen for it.
                 */
                public void action() {
                    SoundEffects.play((byte) 4, 1);
                    GameReset.resetGame();
                    MainScene.introShown = false;
                    ScreenManager.replaceTop(new MainScene());
                }
            } 
            
        }
        
    }
}
