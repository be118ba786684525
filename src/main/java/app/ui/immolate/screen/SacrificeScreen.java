/*
 * Runs the sacrifice screen: the player picks a piece of equipment from the list near the right
 * edge and a mercenary from the list near the left edge, and the middle DetailPanel holds both
 * picks, the money cost and the success rate. Building the screen starts two loads. PendingLoader
 * asks for the item list and fills equipmentList. SkillData asks for the mercenary list, then for
 * each mercenary's details, and fills mercenaryList. Once both slots are filled, each new pick
 * sends a cost query, and SacrificeStateReply writes the answer into the cost label. The sacrifice
 * button opens a confirm dialog, which leads to a progress screen and then the confirm packet;
 * SacrificeResultReply either shows an error tip or removes the mercenary, resets the screen and
 * pushes ImmolateScreen.
 */
package app.ui.immolate.screen;

import HD.connect.EventConnect;
import HD.connect.PropShellConnect;
import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;

import game.effect.ScienceEffect;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.mail.BaseStats;
import game.mail.ItemAttribute;
import game.mail.PlayerStats;
import game.net.reply.BattleSetupReply;
import game.net.reply.ItemListReply;
import game.effect2.TipManager;
import app.screen.PanelScreen;
import ui.iteminfo.ItemInfoScreen;
import app.iteminfo.connect.ItemInfoInspectRequest;
import app.reward.ProgressScreen;
import app.prop.ui.ButtonTray;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.prop.ui.SelectableItemPanel;
import app.character.ui.ItemDetailPanel;
import app.ui.paged.PropSlot;
import app.ui.paged.PropView;
import ui.widget.ItemCard;
import ui.widget.ItemDetailView;
import ui.widget.ItemIconView;
import ui.widget.ItemSlot;
import ui.widget.MoneyLabel;
import ui.button.ActionButton;
import ui.button.state.SwitchButton;
import app.digits.SymbolDisplay;
import ui.tiles.TiledBox;
import battle2.BattleScene;
import app.resources.ResourceHelper;
import app.loading.GameMain;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.sprite2.ProgressBar;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import netPack.NetReply;

/*
 * 献祭界面
 * 选择装备和作为祭品的佣兵，显示献祭花费与成功率
 */
public class SacrificeScreen extends Widget implements Screen
{
    /**
     * Gives getCode(), which goes into the confirm packet and into ImmolateScreen; reset() calls
     * reload() on it.
     */
    public ScreenEventConnect connect;

    /**
     * paint() sets this once both loaders report loaded, reset() clears it, and finish() returns
     * it.
     */
    public boolean finished;

    // ui
    public GameImage titleImage;
    /**
     * Only ExplainButton goes in here; the sacrifice button is drawn inside detailPanel.
     */
    public ButtonTray actionBar;
    public EquipmentListPanel equipmentList;
    public MercenaryListPanel mercenaryList;
    /**
     * Shared selection state: nameBox.item holds the chosen equipment (a Unit) and successBox.item
     * holds the chosen mercenary (a BaseStats). The list panels, ImmolateButton and the reply
     * classes all read or write these slots.
     */
    public DetailPanel detailPanel;
    // data
    public PendingLoader pendingLoader;

    /**
     * Replaced on each reset(); paint() checks its loaded flag alongside pendingLoader's.
     */
    public SkillData skillData;

    public SacrificeScreen(ScreenEventConnect connect, int x, int y, int width, int height, int anchor)
    {
        posX = x;
        posY = y;
        width3 = width;
        height3 = height;
        this.anchor = anchor;
        this.connect = connect;
        titleImage = loadImage("screen_title_immolate_larger.png", 5);

        // The panels are built before the loaders because the loader constructors send their
        // requests at once, and the replies add children to equipmentList and mercenaryList.
        equipmentList = new EquipmentListPanel();
        // 296 by 328 matches the size that DetailPanel and EquipmentListPanel give themselves.
        mercenaryList = new MercenaryListPanel(296, 328);
        detailPanel = new DetailPanel();

        actionBar = new ButtonTray();
        actionBar.addButton(new ExplainButton());

        pendingLoader = new PendingLoader();
        skillData = new SkillData();
    }

    // 查询献祭花费
    public static void sendSacrifice(SacrificeScreen screen, int sacrifice)
    {
        // Registers a fresh SacrificeStateReply under its key before sending, so the answer has a
        // handler when it comes back. The payload is the function byte 3 and then one int.
        // Example: with equipment whose levelValue is 1234 selected, the packet body is byte 3
        // followed by int 1234, sent as packet type -4.
        try
        {
            NetReply reply = screen.new SacrificeStateReply();
            GameMain.engineBridge.handlers.put(reply.getKey(), reply);

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream outputStream = new PrefixedDataOutput(buffer);

            int function = 3;     // 3, 获取需要花费的金钱
            outputStream.writeByte(function); // 功能
            outputStream.writeInt(sacrifice);

            // The bytes are copied out of the buffer before the streams are closed.
            byte[] stream = buffer.toByteArray();
            buffer.close();
            outputStream.close();

            // Uses the same packet type as SacrificeConfirmAction; the first byte of the body
            // tells the two requests apart.
            GameMain.engineBridge.sendPacket((byte) -4, stream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaded()
    {
    }

    public void reset()
    {
        finished = false;
        // Called first so the connection is reloaded before the new loaders below send their
        // requests.
        connect.reload();

        // Both lists are emptied here because the new loaders add their results to the existing
        // children; skipping this would show every entry twice.
        this.equipmentList.equipList.children2.removeAllElements();

        this.mercenaryList.mercList.removeAll();

        // The equipment slot is cleared field by field, whereas the mercenary slot has its own
        // clean().
        ItemSlot slot = detailPanel.nameBox;
        slot.item = null;
        slot.portrait = null;
        slot.nameplate = null;
        slot.levelLabel = null;
        slot.frame = null;
        slot.countLabel = null;
        slot.lockIcon = null;
        detailPanel.successBox.clean();
        // The cost goes back to 0 and the rate back to the text the probability panel starts with.
        detailPanel.needBox.moneyLabel.setValue(0);
        detailPanel.stateBox.probability.setText("100%");

        // The new loaders send their requests again, and their loaded flags start out false, so
        // finished only turns true after both lists have been answered again.
        pendingLoader = new PendingLoader();
        skillData = new SkillData();
    }

    @Override
    public boolean finish()
    {
        return finished;
    }

    @Override
    public void paint(BitmapGraphics g)
    {
        g.drawImageAnchored(titleImage, getLeft() + 128, getTop() + 54, 3);

        // Children are placed again every frame from the screen's current bounds, so they follow
        // any change to posX, posY or the size.
        equipmentList.position(getRight() - 16, getTop() + 112, 24);
        equipmentList.paint(g);

        mercenaryList.position(getLeft() + 16, getTop() + 112, 20);
        mercenaryList.paint(g);

        detailPanel.position(getMiddleX(), getTop() + 112, 17);
        detailPanel.paint(g);

        actionBar.position(getRight() - 16, getTop() + 96, 40);
        actionBar.paint(g);

        // Both loads must be done. Mercenaries count as loaded after the last detail reply
        // arrives, or right away when the list is empty.
        if (skillData != null && skillData.loaded)
        {
            if (pendingLoader != null && pendingLoader.loadTask.loaded)
            {
                finished = true;
            }
        }
    }

    @Override
    public void pointerDragged(int x, int y)
    {
        // Drags go to both lists with no hit test, so a drag that started in one list keeps
        // scrolling it when the pointer leaves.
        equipmentList.equipList.pointerDragged(x, y);
        mercenaryList.pointerDragged(x, y);
    }

    @Override
    public void pointerPressed(int x, int y)
    {
        // Only the first matching region gets the press. Inside the equipment panel, a press only
        // counts if it falls in the inner list; the title strip below it is ignored.
        if (actionBar.contains(x, y))
            actionBar.pointerPressed(x, y);
        else if (equipmentList.contains(x, y))
        {
            if (equipmentList.equipList.contains(x, y))
                equipmentList.equipList.pointerPressed(x, y);
        }
        else if (mercenaryList.contains(x, y))
            mercenaryList.pointerPressed(x, y);
        else if (detailPanel.contains(x, y))
            detailPanel.pointerPressed(x, y);
    }

    @Override
    public void pointerReleased(int x, int y)
    {
        // Every release goes to all four parts. Each one acts only if it recorded a matching
        // press, and DetailPanel also clears its pressed flags here.
        actionBar.pointerReleased(x, y);

        // 装备道具列表
        equipmentList.equipList.pointerReleased(x, y);
        // 佣兵列表
        mercenaryList.pointerReleased(x, y);
        // 祭祀清单
        detailPanel.pointerReleased(x, y);
    }

    // 献祭花费
    public class SacrificeStateReply implements NetReply
    {
        @Override
        public String getKey()
        {
            // SacrificeResultReply uses the same key, 252.
            final int SACRIFICE_ANWSER = 252;

            return String.valueOf(SACRIFICE_ANWSER);
        }

        @Override
        public void readData(ByteArrayInputStream inputStream)
        {
            // This reply handles one answer only: it removes itself and closes the loading
            // indicator before it parses anything.
            GameMain.engineBridge.handlers.remove(this.getKey());
            UiHelper.closeLoading();

            try
            {
                // Body layout: a function byte, a status byte, and an int cost only when the
                // status is 0.
                DataInputStream dis = new PrefixedDataInput(inputStream);

                int id = (int) dis.readByte();
                byte error = dis.readByte();

                // Status 0 shows the cost, status 1 is only logged, and any other status leaves
                // the previous cost on screen.
                switch (error)
                {
                    case 0:
                        int money = dis.readInt();
                        detailPanel.needBox.moneyLabel.setValue(money);
                        break;
                    case 1:
                        System.out.println("献祭时，物品键值错误");
                        break;
                }

                dis.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // 献祭结果
    public class SacrificeResultReply implements NetReply
    {
        /**
         * The mercenary that was offered; on success its id is used to remove it from the game
         * data.
         */
        public BaseStats stats;

        public SacrificeResultReply(BaseStats stats)
        {
            this.stats = stats;
        }

        @Override
        public String getKey()
        {
            final int SACRIFICE_ANWSER = 252;

            return String.valueOf(SACRIFICE_ANWSER);
        }

        @Override
        public void readData(ByteArrayInputStream dis)
        {
            // Removes itself first, like SacrificeStateReply; the function-3 branch below
            // registers it again.
            GameMain.engineBridge.handlers.remove(getKey());
            UiHelper.closeLoading();

            try
            {
                DataInputStream dataInput = new PrefixedDataInput(dis);

                int functionId = dataInput.readByte();
                // Function 3 is the byte that sendSacrifice writes for cost queries. Because both
                // replies use key 252, a late cost answer can land here, and the handler then goes
                // back to waiting.
                if (functionId == 3)
                {
                    // A cost answer arrived here; keep waiting for the confirmation result.
                    GameMain.engineBridge.handlers.put(getKey(), this);
                    UiHelper.showLoading();
                    return;
                }
                // The status bytes follow a fixed table: 0 is success, 1 to 12 each show a
                // specific tip, and any other value shows a general failure tip.
                byte error = dataInput.readByte();

                switch (error)
                {
                    case 0:
                        // 丢弃佣兵
                        BattleScene.gameData.removeUnit(stats.id);

                        // reset() clears both slots and requests both lists again, so the
                        // sacrificed mercenary and the changed equipment are fetched fresh.
                        // reset() does not touch dataInput, so the records below are still read
                        // from the same reply.
                        reset();

                        // 重置状态
                        ResourceHelper.resetState();

                        // 播放音效
                        SoundEffects.play((byte) 10, 1);

                        // Each item record is an int levelValue, a UTF name, an int spriteOffset
                        // and a byte rank2. updateImage() runs only after all four fields are set.
                        Unit beforeProp = new UnitData();

                        beforeProp.levelValue = dataInput.readInt();
                        beforeProp.name = dataInput.readUTF();
                        beforeProp.spriteOffset = dataInput.readInt();
                        beforeProp.rank2 = (byte) dataInput.readByte();
                        beforeProp.updateImage();

                        Unit afterProp = new Unit();

                        afterProp.levelValue = dataInput.readInt();
                        afterProp.name = dataInput.readUTF();
                        afterProp.spriteOffset = dataInput.readInt();
                        afterProp.rank2 = (byte) dataInput.readByte();
                        afterProp.updateImage();

                        // One int follows the two item records; it is handed to ImmolateScreen as
                        // its third argument.
                        int hp = dataInput.readInt();

                        // 前后道具
                        Vector properties = new Vector();
                        // ImmolateScreen gets the items in this order: the item before the
                        // sacrifice first, then the item after it.
                        properties.addElement(beforeProp);
                        properties.addElement(afterProp);

                        // 转接到献祭成功界面
                        ImmolateScreen immolateScreen = new ImmolateScreen(connect.getCode(), properties, hp);
                        ScreenManager.pushScreen(immolateScreen);
                        break;

                    case 1:
                        TipManager.getInstance().showTip(null, "NPC不存在");
                        break;
                    case 2:
                        TipManager.getInstance().showTip(null, "你离的太远了");
                        break;
                    case 3:
                        TipManager.getInstance().showTip(null, "没有献祭功能");
                        break;

                    case 4:
                        TipManager.getInstance().showTip(null, "道具键值错误");
                        break;
                    case 5:
                        TipManager.getInstance().showTip(null, "道具类型不是装备");
                        break;

                    case 6:
                        TipManager.getInstance().showTip(null, "佣兵键值错误");
                        break;
                    case 7:
                        TipManager.getInstance().showTip(null, "您的背包满了，快去扩充背包吧！");
                        break;
                    case 8:
                        TipManager.getInstance().showTip(null, "祭品佣兵等级不能小于装备等级");
                        break;
                    case 9:
                        TipManager.getInstance().showTip(null, "您的金币不足");
                        break;
                    case 10:
                        TipManager.getInstance().showTip(null, "您的等级不足");
                        break;
                    case 11:
                        TipManager.getInstance().showTip(null, "该佣兵无法献祭");
                        break;
                    case 12:
                        TipManager.getInstance().showTip(null, "请先卸载佣兵装备");
                        break;
                    default:
                        TipManager.getInstance().showTip(null, "献祭失败");
                        break;
                }

                dataInput.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // 献祭action
    public class SacrificeConfirmAction implements EventConnect
    {
        /**
         * The selection captured when the dialog was confirmed; later changes to the slots do not
         * affect this action.
         */
        public BaseStats player;
        public Unit prop;

        public SacrificeConfirmAction(BaseStats tempMercenary, Unit tempProp)
        {
            player = tempMercenary;
            prop = tempProp;
        }

        @Override
        public void action()
        {
            // The loading indicator stays up until SacrificeResultReply closes it.
            UiHelper.showLoading();
            try
            {
                // The handler is registered before the packet is sent, so the result always finds
                // it.
                NetReply reply = new SacrificeResultReply(player);
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream stream = new PrefixedDataOutput(buffer);

                // write(0) puts out a single byte, the same width as the function byte in
                // sendSacrifice. Body layout: byte 0, int connection code, int equipment
                // levelValue, int mercenary id. Example: code 7, equipment 1234, mercenary 56
                // gives 0, 7, 1234, 56.
                stream.write(0); // 0, 确认献祭
                stream.writeInt(connect.getCode());
                stream.writeInt(prop.levelValue); // 装备id
                stream.writeInt(player.id); // 佣兵id

                byte[] bb = buffer.toByteArray();
                buffer.close();
                stream.close();

                GameMain.engineBridge.sendPacket((byte) -4, bb);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    // 献祭确认
    public class SacrificeConfirmDialog extends PanelScreen
    {
        public BaseStats player; // message data

        public Unit prop; // message data

        public SacrificeConfirmDialog(BaseStats mercenary, Unit prop)
        {
            super();
            player = mercenary;
            this.prop = prop;
            // The shift by one halves the screen size, so the dialog is laid out around the
            // screen's center.
            int center = GameCanvas.screenWidth >> 1;
            int middle = GameCanvas.screenHeight >> 1;
            layoutFirstAt(center, middle, 3);
        }

        @Override
        public void cancel()
        {
            // Closing the dialog sends nothing and leaves both slots as they were.
            ScreenManager.removeScreen(this);
        }

        @Override
        public void confirm()
        {
            // 移除当前页面
            ScreenManager.removeScreen(this);

            // 显示转接界面
            ProgressScreen progress = new ProgressScreen("献祭仪式进行中...",
                    GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight >> 1, 3);
            // The confirm packet is not sent here. It is sent by the action set as the progress
            // screen's onFinish.
            progress.onFinish = new SacrificeConfirmAction(player, prop);
            ScreenManager.pushScreen(progress);
        }

        @Override
        public String getMessage()
        {
            // Builds the question with inline color runs: the ¤ sign followed by a hex color code
            // switches the color, and ¤ffffff switches back to white before the plain text.
            StringBuffer message = new StringBuffer("是否将");

            // The mercenary's name is colored by its type; the equipment's name, below, is colored
            // by its mode and rank2.
            message.append(new StringBuilder().append('\u00a4')
                    .append(ResourceHelper.getHexColorById(player.type)).toString())
                    .append(player.name)
                    .append("\u00a4ffffff")
                    .append("作为祭品，献祭给");

            message.append("\u00a4" + ResourceHelper.getColorHexByQuality(prop.mode, prop.rank2))
                    .append(prop.name)
                    .append("\u00a4ffffff").append("？");

            return message.toString();
        }
    }

    public class ImmolateButton extends ActionButton
    {
        /**
         * The hit area is always the normal image, whether or not the button is pressed.
         */
        public TransformedImageItem normalImage = new TransformedImageItem(loadImage("black_button_on.png", 5));
        public TransformedImageItem pressedImage = new TransformedImageItem(loadImage("black_button_off.png", 5));
        public TransformedImageItem label = new TransformedImageItem(loadImage("word_immolate.png", 7));

        public ImmolateButton()
        {
            // Sized to the normal image, so the sacrifice button takes its size from that bitmap.
            setBounds(posX, posY, normalImage.width3, normalImage.height3, anchor);
        }

        @Override
        public void onLoaded()
        {
            normalImage.onLoaded();
            pressedImage.onLoaded();
            label.onLoaded();
        }

        @Override
        public void action()
        {
            SoundEffects.play((byte) 4, 1);

            // The slots are read at click time. The mercenary is checked first, so when both slots
            // are empty only the mercenary tip appears.
            BaseStats player = detailPanel.successBox.item;

            Unit prop = detailPanel.nameBox.item;

            // 检查祭品佣兵
            if (player == null)
            {
                TipManager.getInstance().showTip(null, "请先选择用于祭品的佣兵");
                return;
            }

            // 检查装备
            if (prop == null)
            {
                TipManager.getInstance().showTip(null, "请先选择需强化的装备");
                return;
            }

            // The dialog gets its own references to both picks; clearing the slots later does not
            // change it.
            ScreenManager.pushScreen(new SacrificeConfirmDialog(player, prop));
        }

        @Override
        public boolean contains(int x, int y)
        {
            return normalImage.contains(x, y);
        }

        @Override
        public void paint(BitmapGraphics graphics)
        {
            if (pressed)
            {
                // When pressed, the image moves 1 pixel right and down. In both states the label
                // sits 8 pixels right of the image's center.
                pressedImage.position(getMiddleX() + 1, getMiddleY() + 1, 3);
                pressedImage.paint(graphics);

                label.position(8 + pressedImage.getMiddleX(), pressedImage.getMiddleY(), 3);
            }
            else
            {
                normalImage.position(getMiddleX(), getMiddleY(), 3);
                normalImage.paint(graphics);

                label.position(8 + normalImage.getMiddleX(), normalImage.getMiddleY(), 3);
            }

            label.paint(graphics);
        }
    }

    public class RoleStatePanel extends Screen2
    {
        public ItemPanel roleView;

        public RoleStatePanel(BaseStats stats)
        {
            // An overlay, 480 wide, that shows one mercenary's details in a 345-high view; it adds
            // its own close button.
            roleView = new ItemPanel(480);
            roleView.sideButton = new TransformedImageItem(SacrificeScreen.this.loadImage("word_role_state.png", 7));
            roleView.footerWidget = new ItemDetailView(stats, roleView.width3, 345);
            roleView.addButton(new CloseButton());
        }

        @Override
        public void onPaint(BitmapGraphics graphics)
        {
            roleView.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            roleView.paint(graphics);
        }

        @Override
        public void onPointerPressed(int x, int y)
        {
            // Presses outside the panel are ignored, but releases and drags are always passed on.
            if (roleView.contains(x, y))
                roleView.pointerPressed(x, y);
        }

        @Override
        public void onPointerReleased(int x, int y)
        {
            roleView.pointerReleased(x, y);
        }

        @Override
        public void onPointerDragged(int x, int y)
        {
            roleView.pointerDragged(x, y);
        }

        @Override
        public void onRemoved()
        {
            roleView.onLoaded();
        }

        public class CloseButton extends FrameButton
        {
            @Override
            public void action()
            {
                SoundEffects.play((byte) 3, 1);

                // Removes only this overlay; the sacrifice screen under it stays as it was.
                ScreenManager.removeScreen(RoleStatePanel.this);
            }

            @Override
            public GameImage createIcon()
            {
                return loadImage("word_close.png", 7);
            }
        }
    }

    // 详细信息面板
    public class DetailPanel extends Widget
    {
        public ScienceEffect titleLabel;
        public ItemSlot nameBox;
        public ItemCard successBox;
        public ImmolateNeedPanel needBox;
        public SuccessProbabilityPanel stateBox;
        public ImmolateButton immolateButton;

        public DetailPanel()
        {
            // The same 296 by 328 size as the two list panels.
            setBounds(posX, posY, 296, 328, anchor);

            // Both slots share one tiled frame of 89 by 112.
            GameImage tiledImage = new TiledBox(loadImage("r.png", 5), 89, 112).image;

            titleLabel = new ScienceEffect();
            nameBox = new ItemSlot(tiledImage);
            successBox = new ItemCard(tiledImage);
            needBox = new ImmolateNeedPanel();
            stateBox = new SuccessProbabilityPanel();
            immolateButton = new ImmolateButton();
        }

        // 能否进行献祭
        public boolean canSacrifice()
        {
            // Both slots must be filled. Both list panels use this check to decide whether to send
            // a cost query.
            if (nameBox.item == null)
                return false;

            if (successBox.item == null)
                return false;

            return true;
        }

        @Override
        public void paint(BitmapGraphics graphics)
        {
            titleLabel.position(getMiddleX(), getTop() + 64, 3);
            titleLabel.paint(graphics);

            // The equipment slot sits at the right and the mercenary slot at the left. The cost
            // panel hangs below the mercenary slot, the rate panel below the cost panel, and the
            // button near the bottom edge.
            nameBox.position(getRight() - 32, getTop(), 24);
            nameBox.paint(graphics);

            successBox.position(getLeft() + 32, getTop(), 20);
            successBox.paint(graphics);

            needBox.position(getMiddleX(), successBox.getBottom() + 24, 17);
            needBox.paint(graphics);

            stateBox.position(getMiddleX(), needBox.getBottom() + 8, 17);
            stateBox.paint(graphics);

            immolateButton.position(getMiddleX(), getBottom() - 16, 33);
            immolateButton.paint(graphics);
        }

        @Override
        public void pointerPressed(int x, int y)
        {
            // At most one element is marked pressed. The button wins, then the mercenary slot,
            // then the equipment slot.
            if (immolateButton.normalImage.contains(x, y))
                immolateButton.pressed = true;
            else if (successBox.contains(x, y))
                successBox.pressed = true;
            else if (nameBox.contains(x, y))
                nameBox.pressed = true;
        }

        @Override
        public void pointerReleased(int x, int y)
        {
            // An element acts only when the press and the release both fall on it; sliding off
            // before release cancels the tap.
            if (immolateButton.pressed && immolateButton.normalImage.contains(x, y))
                immolateButton.action();
            else if (successBox.pressed && successBox.contains(x, y))
            {
                SoundEffects.play((byte) 4, 1);
                BaseStats baseStats = successBox.item;
                // Tapping a filled mercenary slot opens its details; an empty slot only plays the
                // sound.
                if (baseStats != null)
                    ScreenManager.pushScreen(new RoleStatePanel(baseStats));
            }
            else if (nameBox.pressed && nameBox.contains(x, y))
            {
                SoundEffects.play((byte) 4, 1);
                Unit unit = nameBox.item;
                if (unit != null)
                    ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoInspectRequest(unit.levelValue)));
            }

            // All flags are cleared after every release, so a stale press can never fire on a
            // later tap.
            immolateButton.pressed = false;
            successBox.pressed = false;
            nameBox.pressed = false;
        }

        @Override
        public void pointerDragged(int x, int y)
        {
        }

        public class SuccessProbabilityPanel extends Widget
        {
            public ItemIconView icon = new ItemIconView(loadImage("line7.png", 5), 56);
            public SymbolDisplay probability;

            public SuccessProbabilityPanel()
            {
                probability = new SymbolDisplay();
                // Starts as 100%, and reset() puts back the same text.
                probability.setTextAt("100%", probability.posX, probability.posY, probability.anchor);

                icon.topBadge = new TransformedImageItem(loadImage("word_title_success_probability.png", 7));
                icon.bottomBadge = probability;
                setBounds(posX, posY, icon.width3, icon.height3, anchor);
            }

            @Override
            public void paint(BitmapGraphics graphics)
            {
                icon.position(getMiddleX(), getMiddleY(), 3);
                icon.paint(graphics);
            }
        }

        public class ImmolateNeedPanel extends Widget
        {
            public ItemIconView icon = new ItemIconView(loadImage("line7.png", 5), 56);
            /**
             * Holds the cost from SacrificeStateReply; reset() sets it back to 0.
             */
            public MoneyLabel moneyLabel = new MoneyLabel(0);

            public ImmolateNeedPanel()
            {
                icon.topBadge = new TransformedImageItem(loadImage("word_title_immolate_need.png", 7));
                icon.bottomBadge = moneyLabel;
                setBounds(posX, posY, icon.width3, icon.height3, anchor);
            }

            @Override
            public void paint(BitmapGraphics graphics)
            {
                icon.position(getMiddleX(), getMiddleY(), 3);
                icon.paint(graphics);
            }
        }
    }

    public class MercenaryListPanel extends Widget
    {
        /**
         * The mercenary panel under the last press. A release selects only when it lands on this
         * same panel.
         */
        public app.character.ui.ItemPanel selectedItem; // selected item
        public VerticalList mercList;
        public TransformedImageItem divider;
        public TransformedImageItem listTitle;
        public ProgressBar mercDetail;
        public GameImage mercFrame;

        public MercenaryListPanel(int width, int height)
        {
            setBounds(posX, posY, width, height, anchor);
            // 28 pixels at the bottom are kept for the list title and the divider above it.
            mercList = new VerticalList(width3, height3 - 28);
            divider = new TransformedImageItem(loadImage("line7.png", 5));
            listTitle = new TransformedImageItem(loadImage("word_mercenary_list.png", 7));
            // A scroll indicator, 24 pixels shorter than the list, that is drawn to the right of
            // it.
            mercDetail = new ProgressBar(mercList.height3 - 24);

            // One frame image, 4 pixels narrower than the list and 72 pixels high, is shared by
            // every app.character.ui.ItemPanel built in SkillCallback.
            TiledBox roleTiledBox = new TiledBox(loadImage("r.png", 5), mercList.width3 - 4, 72);
            mercFrame = roleTiledBox.image;
        }

        @Override
        public void paint(BitmapGraphics graphics)
        {
            mercList.position(getMiddleX(), getTop(), 17);
            mercList.paint(graphics);

            listTitle.position(getLeft() + 24, getBottom(), 36);
            listTitle.paint(graphics);

            divider.position(getMiddleX(), listTitle.getTop() - 4, 33);
            divider.paint(graphics);

            // It is drawn only when the list has children, because the layout call needs the first
            // child's top.
            if (!mercList.isEmpty())
            {
                mercDetail.position(mercList.getRight() + 16, mercList.getMiddleY(), 3);
                // The indicator's thumb comes from the list top, the first child's top, the total
                // content height, the visible height and the scroll offset.
                mercDetail.layout(mercList.getTop(), mercList.getFirstChild().getTop(), mercList.contentHeight(),
                                  mercList.height3, mercList.getScrollOffset());
                mercDetail.paint(graphics);
            }
        }

        @Override
        public void pointerDragged(int x, int y)
        {
            mercList.pointerDragged(x, y);

            // A drag that scrolls the content starts the indicator.
            if (mercList.content.dragging)
                mercDetail.start();

            // Once the drag passes the list's threshold, the press highlight on the remembered
            // panel is dropped.
            if (mercList.exceedsDragThreshold(y) && selectedItem != null)
                selectedItem.pressed = false;
        }

        @Override
        public void pointerPressed(int x, int y)
        {
            if (mercList.contains(x, y))
            {
                mercList.pointerPressed(x, y);

                // The cast holds because SkillCallback adds only app.character.ui.ItemPanel
                // children to this list.
                app.character.ui.ItemPanel item = (app.character.ui.ItemPanel) mercList.content.findChildAt(x, y);
                if (item != null)
                {
                    selectedItem = item;
                    item.pressed = true;
                }
            }
        }

        @Override
        public void pointerReleased(int x, int y)
        {
            mercList.pointerReleased(x, y);

            app.character.ui.ItemPanel item = (app.character.ui.ItemPanel) mercList.content.findChildAt(x, y);

            // Selection needs the release to land on the same panel that was pressed.
            if (item != null && item == selectedItem)
            {
                item.pressed = false;

                SoundEffects.play((byte) 4, 1);
                // 选择佣兵
                BaseStats stats = item.info;

                if (stats != null)
                {
                    // The mercenary goes into the slot. The cost query that may follow sends the
                    // equipment's levelValue, not the mercenary's id.
                    detailPanel.successBox.setItem(stats);

                    // 如果具备献祭条件
                    if (detailPanel.canSacrifice())
                        // 查询献祭花费
                        sendSacrifice(SacrificeScreen.this, detailPanel.nameBox.item.levelValue);
                }
            }
        }
    }

    // 装备列表
    public class EquipmentListPanel extends Widget
    {
        public EquipmentListItem equipList;
        public TransformedImageItem equipTitle;
        public TransformedImageItem equipHeader;

        public EquipmentListPanel()
        {
            setBounds(posX, posY, 296, 328, anchor);

            // The list gets the panel's full width and 28 pixels less height, leaving room for the
            // header and line at the bottom.
            equipList = new EquipmentListItem(getMiddleX(), getTop(), width3, height3 - 28, 17);
            equipTitle = new TransformedImageItem(loadImage("line7.png", 5));
            equipHeader = new TransformedImageItem(loadImage("word_equipment_list.png", 7));
        }

        @Override
        public void paint(BitmapGraphics graphics)
        {
            equipList.position(getMiddleX(), getTop(), 17);
            equipList.paint(graphics);

            // The header sits at the bottom right and the line just above it; this mirrors the
            // mercenary panel, whose title is at the left.
            equipHeader.position(getRight() - 24, getBottom(), 40);
            equipHeader.paint(graphics);

            equipTitle.position(getMiddleX(), equipHeader.getTop() - 4, 33);
            equipTitle.paint(graphics);
        }

        @Override
        public void pointerDragged(int x, int y)
        {
            equipList.pointerDragged(x, y);
        }

        @Override
        public void pointerPressed(int x, int y)
        {
            if (equipList.contains(x, y))
                equipList.pointerPressed(x, y);
        }

        @Override
        public void pointerReleased(int x, int y)
        {
            equipList.pointerReleased(x, y);
        }

        // 装备道具列表
        public class EquipmentListItem extends SelectableItemPanel
        {
            public EquipmentListItem(int x, int y, int width, int height, int anchor)
            {
                super(x, y, width, height, anchor);

                // Spacing for the item grid: 8 pixels between columns and 12 between rows.
                columnGap = 8;
                rowGap = 12;
            }

            @Override
            public void onItemSelected(PropShellConnect prop)
            {
                SoundEffects.play((byte) 4, 1);

                // A selected slot with no prop is ignored, and the equipment slot keeps its
                // earlier value.
                if (prop.getProp() != null)
                {
                    detailPanel.nameBox.setItem(prop.getProp());

                    // 如果具备献祭条件
                    if (detailPanel.canSacrifice())
                        // 查询献祭花费
                        sendSacrifice(SacrificeScreen.this, prop.getProp().levelValue);
                }
            }
        }
    }

    // 技能表与佣兵列表
    public class SkillData
    {
        /**
         * Set by SkillListReply when the count is not positive, otherwise by SkillCallback after
         * the last detail reply.
         */
        public boolean loaded;
        /**
         * The number of detail replies still expected; SkillListReply sets it and SkillCallback
         * counts it down.
         */
        public int pendingCount;
        /**
         * Mercenaries in the order their detail replies arrive, which may differ from the list
         * order.
         */
        public Vector skills = new Vector();    // element: PlayerStats

        public SkillData()
        {
            // Skill records from skill.dat, keyed by the id as a string.
            Hashtable skillTable = new Hashtable();

            // 读取技能信息
            try
            {
                InputStream inputStream = GameMain.openInputFile("skill.dat");
                DataInputStream dis = new PrefixedDataInput(inputStream);
                // The leading int is skipped; a short record count follows it.
                dis.readInt();

                // Each record is a short id, bytes for rank, tier and group, a UTF value, a short
                // cost, a UTF text and a boolean enabled flag.
                int skillCount = dis.readShort();
                for (int i = 0; i < skillCount; i++)
                {
                    ItemAttribute skill = new ItemAttribute();
                    skill.id = dis.readShort();
                    skill.rank = dis.readByte();
                    skill.tier = dis.readByte();
                    skill.group = dis.readByte();
                    skill.value = dis.readUTF();
                    skill.cost = dis.readShort();
                    skill.text = dis.readUTF();
                    // The weight is not read from the file; every record gets 1.
                    skill.weight = 1;
                    skill.enabled = dis.readBoolean();
                    skillTable.put(String.valueOf(skill.id), skill);
                }

                dis.close();
            }
            catch (Exception e)
            {
                // A read error only prints a stack trace. The records read so far stay in the
                // table, and the mercenary request below is still sent.
                e.printStackTrace();
            }

            // 佣兵详细信息回复
            NetReply callback = new SkillCallback();
            // The detail callback is registered before the list request, because SkillListReply
            // sends the detail requests as soon as the list arrives.
            GameMain.engineBridge.handlers.put(callback.getKey(), callback);
            // 请求佣兵列表
            try
            {
                NetReply listReply = new SkillListReply();
                GameMain.engineBridge.handlers.put(listReply.getKey(), listReply);

                GameMain.engineBridge.sendCommand((byte) -105);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // 佣兵详细信息回复，全部收到后填充佣兵列表
        public class SkillCallback extends BattleSetupReply
        {
            @Override
            public void onBattleInfo(PlayerStats temp)
            {
                // Example: with pendingCount 3, the third call brings it to 0 and builds three
                // panels, in arrival order.
                SkillData.this.skills.addElement(temp);

                SkillData.this.pendingCount--;
                if (SkillData.this.pendingCount <= 0)
                {
                    MercenaryListPanel panel = mercenaryList;
                    Vector stats = SkillData.this.skills;
                    for (int index = 0; index < stats.size(); index++)
                    {
                        PlayerStats entry = (PlayerStats) stats.elementAt(index);

                        app.character.ui.ItemPanel item = new app.character.ui.ItemPanel(panel.mercFrame);
                        item.bindItem(entry);
                        panel.mercList.addChild(item);
                    }
                    SkillData.this.loaded = true;
                    // The callback unregisters itself only after the last expected reply.
                    GameMain.engineBridge.handlers.remove(getKey());
                }
            }
        }

        // 佣兵列表回复
        public class SkillListReply implements NetReply
        {
            @Override
            public String getKey()
            {
                final int GET_SKILL_LIST = 151;

                return String.valueOf(GET_SKILL_LIST);
            }

            @Override
            public void readData(ByteArrayInputStream inputStream)
            {
                try
                {
                    DataInputStream dis = new PrefixedDataInput(inputStream);

                    Vector stats = new Vector();

                    // Header: a byte, then the count. readByte is signed, so counts above 127 come
                    // out negative; the loop then reads no records and the branch below marks the
                    // list loaded.
                    int note = dis.readByte();
                    pendingCount = dis.readByte(); // 数量

                    for (int index = 0; index < pendingCount; index++)
                    {
                        PlayerStats player = new PlayerStats();
                        // Each record: a locked byte (1 means locked), int id, int maxHp, UTF
                        // name, byte count, byte refine level, UTF profession name (turned into a
                        // type id), byte quality, a byte perk count followed by that many ints,
                        // and then shorts for attack, defense, evasion and accuracy.
                        player.locked = dis.readByte() == 1;
                        player.id = dis.readInt();
                        player.maxHp = dis.readInt();
                        player.name = dis.readUTF();
                        player.count = dis.readByte();
                        player.refineLevel = dis.readByte();
                        String professionName = dis.readUTF();
                        player.type = ResourceHelper.professionNameToId(professionName);
                        player.quality = dis.readByte();
                        int levelTimes = dis.readByte();
                        int[] perks = new int[levelTimes];
                        for (int i = 0; i < perks.length; i++)
                            perks[i] = dis.readInt();
                        player.values = perks;
                        player.attack = dis.readShort();
                        player.defense = dis.readShort();
                        player.evasion = dis.readShort();
                        player.accuracy = dis.readShort();

                        stats.addElement(player);
                    }

                    dis.close();

                    // One detail request goes out per mercenary. With a count of zero no callback
                    // will ever come, so the list is marked loaded here.
                    if (pendingCount > 0)
                    {
                        for (int i = 0; i < stats.size(); i++)
                        {
                            BaseStats temp = (PlayerStats) stats.elementAt(i);

                            BattleSetupReply.sendRequest(temp.id);
                        }
                    }
                    else
                    {
                        loaded = true;
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // The handler is removed even when parsing threw, so a broken reply is not handled
                // twice.
                GameMain.engineBridge.handlers.remove(String.valueOf(151));
            }
        }
    }

    public class PendingLoader
    {
        public LoaderTask loadTask;

        public PendingLoader()
        {
            // The reply is registered before command 41 is sent, so the item list answer has a
            // handler.
            loadTask = new LoaderTask();
            GameMain.engineBridge.registerReply(loadTask);
            try
            {
                // 请求道具列表
                GameMain.engineBridge.sendCommand((byte) 41);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        public class LoaderTask extends ItemListReply
        {
            @Override
            public void onLoaded()
            {
                Vector itemList = new Vector();

                // Only the first two buckets are shown, merged in order: all of bucket 0, then all
                // of bucket 1.
                Vector<Unit>[] lists = buckets;
                Vector equipmentByType = lists[0];
                Vector animalByType = lists[1];
                // 合并两个列表
                for (int i = 0; i < equipmentByType.size(); i++)
                    itemList.addElement(equipmentByType.elementAt(i));
                for (int i = 0; i < animalByType.size(); i++)
                    itemList.addElement(animalByType.elementAt(i));

                EquipmentListPanel panel = SacrificeScreen.this.equipmentList;
                for (int i = 0; i < itemList.size(); i++)
                {
                    // Each element must be a UnitData; a different type would throw here.
                    UnitData item = (UnitData) itemList.elementAt(i);
                    PropSlot shell = new PropSlot();
                    PropView icon = new PropView(item);
                    // Every view is created with the value true before it goes into its slot.
                    icon.setValue(true);
                    shell.propView = icon;
                    panel.equipList.addChild((Widget) shell);
                }
            }
        }
    }

    // 献祭说明按钮
    public class ExplainButton extends SwitchButton
    {
        public ExplainButton()
        {
            // The button shows the word for "explanation".
            label.setText("说明");
        }

        @Override
        public void action()
        {
            SoundEffects.play((byte) 4, 1);
            // "$" 为换段落
            String text = "每件装备最高可献祭3个技能至装备上。"
                    + "$每个技能最高能+3技能等级。"
                    + "$装备等级的献祭技能规则如下："
                    + "$01-19级：只可献祭1个技能，最高+1技能等级。"
                    + "$20-29级：只可献祭2个技能，每个技能最高+1技能等级。"
                    + "$31-39级：可以献祭3个技能，每个技能最高+1技能等级。"
                    + "$41-49级：只可献祭1个技能至最高+2技能等级，另外2个技能最高+1技能等级。"
                    + "$51-59级：只可献祭2个技能至最高+2技能等级，另外1个技能最高+1技能等级。"
                    + "$61-69级：可以献祭3个技能，每个技能最高+2技能等级。"
                    + "$71-79级：只可献祭1个技能至最高+3技能等级，另外2个技能最高+2技能等级。"
                    + "$81-89级：只可献祭2个技能至最高+3技能等级，另外1个技能最高+2技能等级。"
                    + "$90+级：可以献祭3个技能，每个技能最高+3技能等级。";

            // Shows the rules text in a 400 by 240 detail panel on top of this screen.
            ScreenManager.pushScreen(new ItemDetailPanel(text, 400, 240));
        }
    }
}
