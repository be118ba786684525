/*
 * Lists the guild's positions and lets a member whose score has bit 0x10 set add, edit and delete
 * them through server requests. On creation a PositionList sends the list request, and a
 * LoadingAnimation blocks pointer input until PositionListReply fills the scroll list with
 * PositionRow widgets and marks itself loaded. EditButton and ConfirmButton swap themselves in the
 * panel and flip the shared editMode flag, which decides whether rows draw fixed icons or toggles.
 * Each request registers a NetReply under one shared key before sending; each reply removes that
 * key and acts only on its own command byte.
 */
package app.guild;

import AndroidInput.InputAction;

import android.widget.EditText;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import app.loading.WordFilter;
import app.prop.ui.FrameButton;
import app.prop.ui.FrameButton3;
import app.prop.ui.ItemPanel;
import app.screen.PanelScreen;
import app.sprite2.ProgressBar;
import app.ui.widget.HitArea;
import app.util.TextUtil;

import battle2.BattleScene;

import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;

import guild.depot.ui.GuildInfo;
import guild.depot.ui.ItemSlot;
import guild.depot.ui.MemberInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import netPack.NetReply;

import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;
import ui.input.InputDialog;
import ui.tiles.TiledBar;

public class GuildPanel
  extends Screen2
{
  /**
   * Non-null while a list load is pending. onPaint draws it and drops it once positionList reports
   * loaded, and every pointer handler returns early while it is set.
   */
  public LoadingAnimation dialog;
  public ItemPanelMain panel = new ItemPanelMain();
  /**
   * Replaced by a fresh instance after a successful confirm, which fetches the list from the
   * server again.
   */
  public PositionList positionList;
  public GuildPanel.EditButton editButton = new GuildPanel.EditButton();
  public GuildPanel.ConfirmButton confirmButton = new GuildPanel.ConfirmButton();
  /**
   * Read by every PositionRow to decide how it paints and whether presses and releases do
   * anything.
   */
  public boolean editMode;
  public GuildPanel.AddPositionButton addButton = new GuildPanel.AddPositionButton();
  
  /**
   * Builds the panel with a return button. The edit button is added only when the player's own
   * member entry, looked up by name, exists and has bit 0x10 of its score set. Creating the
   * PositionList sends the list request at once.
   */
  public GuildPanel(GuildInfo guildInfo)
  {
    this.panel.addButton(new GuildPanel.ReturnButton());
    MemberInfo member = guildInfo.getSlot(BattleScene.gameData.name);
    if ((member != null) && ((member.score & 0x10) != 0)) {
      this.panel.addButton(this.editButton);
    }
    this.dialog = new LoadingAnimation();
    this.positionList = new PositionList();
  }
  
  @Override
  public void onPaint(BitmapGraphics g)
  {
    this.panel.paint(g);
    if (this.dialog != null) {
      this.dialog.paint(g);
    }
    // Clearing the dialog here, after it has been painted this frame, is what re-enables input
    // once the rows are in place.
    if ((this.dialog != null) && (this.positionList != null) && (this.positionList.loaded)) {
      this.dialog = null;
    }
  }
  
  @Override
  public void onPointerPressed(int x, int y)
  {
    if (this.dialog != null) {
      return;
    }
    // Presses outside the panel are dropped, but release and drag are always forwarded, so a
    // gesture that leaves the panel still ends.
    if (this.panel.contains(x, y)) {
      this.panel.pointerPressed(x, y);
    }
  }
  
  @Override
  public void onPointerReleased(int x, int y)
  {
    if (this.dialog != null) {
      return;
    }
    this.panel.pointerReleased(x, y);
  }
  
  @Override
  public void onPointerDragged(int x, int y)
  {
    if (this.dialog != null) {
      return;
    }
    this.panel.pointerDragged(x, y);
  }
  
  /**
   * Shown only in edit mode. It asks for a name and sends an add request. The row is inserted
   * locally only after the server answers with status 0.
   */
  public class AddPositionButton
    extends FrameButton
  {
    public AddPositionButton() {}
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      // The list is capped at 20 rows. The name dialog opens only while there are fewer; otherwise
      // a tip says the limit is reached.
      if (GuildPanel.this.panel.positionView.list.childCount() < 20) {
        new InputDialog("输入职位名称", 5, new InputAction()
        {
          @Override
          public void action(EditText editText)
          {
            String text = TextUtil.readText(editText);
            // A name containing a blocked word is rejected with a tip, and nothing is sent.
            if (WordFilter.containsBlocked(text)) {
              TipManager.getInstance().showTip(null, "输入内容不可包含非法词汇");
            } else {
              // Only the caption is set here. Rank and mask keep whatever a new ItemSlot starts
              // with, and those values are both sent and later inserted.
              ItemSlot slot = new ItemSlot();
              slot.caption = text;
              UiHelper.showLoading();
              try
              {
                // The handler is registered before the packet goes out. It keeps the slot, so the
                // reply inserts exactly what was sent.
                NetReply reply = GuildPanel.AddPositionButton.this.new AddPositionReply(slot);
                GameMain.engineBridge.handlers.put(reply.getKey(), reply);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new PrefixedDataOutput(bytes);
                // The request body is command 7, a byte 1, the caption as UTF, then rank and mask
                // as ints.
                out.writeByte(7);
                out.writeByte(1);
                out.writeUTF(slot.caption);
                out.writeInt(slot.scale);
                out.writeInt(slot.height);
                byte[] data = bytes.toByteArray();
                bytes.close();
                out.close();
                GameMain.engineBridge.sendPacket((byte)-75, data);
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
          }
        });
      } else {
        TipManager.getInstance().showTip(null, "职位数量已达上限");
      }
    }
    
    @Override
    public GameImage createIcon()
    {
      return loadImage("word_add.png", 7);
    }
    
    public class AddPositionReply
      implements NetReply
    {
      public ItemSlot position;
      
      public AddPositionReply(ItemSlot position)
      {
        this.position = position;
      }
      
      @Override
      public String getKey()
      {
        return String.valueOf(181);
      }
      
      @Override
      public void readData(ByteArrayInputStream stream)
      {
        // Removing its own key first lets the next request register a handler under the same
        // shared key.
        GameMain.engineBridge.handlers.remove(getKey());
        try
        {
          PrefixedDataInput in = new PrefixedDataInput(stream);
          int command = in.readByte();
          int status = in.readByte();
          // Replies for another command are read but ignored. Status 0 inserts the row, the other
          // listed statuses show a tip, and unlisted statuses do nothing.
          if (command == 7) {
            switch (status)
            {
            case 0: 
              GuildPanel.this.panel.positionView.insertPosition(this.position);
              break;
            case 2: 
              TipManager.getInstance().showTip(null, "你的权限不足");
              break;
            case 1: 
              TipManager.getInstance().showTip(null, "你还没有公会");
              break;
            case 3: 
              TipManager.getInstance().showTip(null, "职位等级超出范围");
              break;
            case 4: 
              TipManager.getInstance().showTip(null, "无法添加该职位");
              break;
            case 5: 
              TipManager.getInstance().showTip(null, "该职位等级无法变动");
            }
          }
          in.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        // This runs after the try/catch, so the loading overlay closes even when parsing throws.
        UiHelper.closeLoading();
      }
    }
  }
  
  /**
   * Leaves edit mode, restores the edit button and sends every editable row's caption, rank and
   * permission mask in one request.
   */
  public class ConfirmButton
    extends FrameButton
  {
    public ConfirmButton() {}
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      GuildPanel.this.editMode = false;
      GuildPanel.this.panel.removeItem(GuildPanel.this.confirmButton);
      GuildPanel.this.panel.removeItem(GuildPanel.this.addButton);
      GuildPanel.this.panel.addButton(GuildPanel.this.editButton);
      // Rows with a null slot or rank 0 are left out. Rank-0 rows also cannot be toggled in
      // PositionRow, so their mask never changes anyway.
      Vector edited = new Vector();
      Vector rows = GuildPanel.this.panel.positionView.list.children3;
      for (int i = 0; i < rows.size(); i++)
      {
        ItemSlot slot = ((GuildPanel.PositionRow)rows.elementAt(i)).position;
        if ((slot != null) && (slot.scale != 0)) {
          edited.addElement(slot);
        }
      }
      UiHelper.showLoading();
      try
      {
        NetReply reply = new GuildPanel.ConfirmButton.ConfirmReply();
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new PrefixedDataOutput(bytes);
        // The body is command 10, a count byte, then each slot's caption as UTF with rank and mask
        // as ints. The mask sent is the one PositionRow.pointerReleased has been flipping bit by
        // bit.
        out.writeByte(10);
        out.writeByte(edited.size());
        for (int j = 0; j < edited.size(); j++)
        {
          ItemSlot slot = (ItemSlot)edited.elementAt(j);
          out.writeUTF(slot.caption);
          out.writeInt(slot.scale);
          out.writeInt(slot.height);
        }
        byte[] data = bytes.toByteArray();
        bytes.close();
        out.close();
        GameMain.engineBridge.sendPacket((byte)-75, data);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    @Override
    public GameImage createIcon()
    {
      return loadImage("word_confirm.png", 7);
    }
    
    public class ConfirmReply
      implements NetReply
    {
      public ConfirmReply() {}
      
      @Override
      public String getKey()
      {
        return String.valueOf(181);
      }
      
      @Override
      public void readData(ByteArrayInputStream stream)
      {
        GameMain.engineBridge.handlers.remove(getKey());
        // Closes the overlay before parsing, whereas AddPositionReply closes it at the end.
        UiHelper.closeLoading();
        try
        {
          PrefixedDataInput in = new PrefixedDataInput(stream);
          int command = in.readByte();
          int status = in.readByte();
          if (command == 10) {
            switch (status)
            {
            case 0: 
              TipManager.getInstance().showTip(null, "职位编辑成功！");
              // On success the list is reloaded. A new dialog blocks input and the new
              // PositionList sends its request, so rows and their icons are rebuilt from the saved
              // data.
              GuildPanel.this.dialog = new LoadingAnimation();
              GuildPanel.this.positionList = GuildPanel.this.new PositionList();
              break;
            case 1: 
              TipManager.getInstance().showTip(null, "你还没有公会");
              break;
            case 2: 
              TipManager.getInstance().showTip(null, "你的权限不足");
              break;
            case 3: 
              TipManager.getInstance().showTip(null, "职位等级超出范围");
              break;
            case 4: 
              TipManager.getInstance().showTip(null, "职位不存在");
              break;
            case 5: 
              TipManager.getInstance().showTip(null, "职位无法编辑");
              break;
            case 6: 
              TipManager.getInstance().showTip(null, "职位等级无法变动");
            }
          }
          in.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  public class EditButton
    extends FrameButton
  {
    public EditButton() {}
    
    @Override
    public void action()
    {
      // Enters edit mode and replaces itself with the confirm and add buttons.
      // ConfirmButton.action undoes this swap.
      SoundEffects.play((byte)4, 1);
      GuildPanel.this.editMode = true;
      GuildPanel.this.panel.removeItem(GuildPanel.this.editButton);
      GuildPanel.this.panel.addButton(GuildPanel.this.confirmButton);
      GuildPanel.this.panel.addButton(GuildPanel.this.addButton);
    }
    
    @Override
    public GameImage createIcon()
    {
      return loadImage("word_editor.png", 7);
    }
  }
  
  public class ItemPanelMain
    extends ItemPanel
  {
    public GuildPanel.PositionListView positionView = new GuildPanel.PositionListView();
    
    public ItemPanelMain()
    {
      // Centred on the screen and 480 wide. The position view is its footer widget and the
      // permission label is its side widget.
      super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 480, 3);
      this.footerWidget = this.positionView;
      this.sideButton = new GuildPanel.PermissionLabel();
    }
  }
  
  public class PermissionLabel
    extends Widget
  {
    public RichText label = new RichText(UiHelper.font28Plain, " ● 公会权限");
    
    public PermissionLabel()
    {
      this.label.baseColor = 16777215;
      setBounds(posX, posY, 240, 32, anchor);
    }
    
    @Override
    public void paint(BitmapGraphics g)
    {
      // The label is drawn at the left edge and vertical middle of the 240 by 32 bounds set in the
      // constructor.
      this.label.position(getLeft(), getMiddleY(), 6);
      this.label.paint(g);
    }
  }
  
  /**
   * Owns the fetch of the position list. Its loaded flag is what GuildPanel.onPaint polls to drop
   * the loading dialog.
   */
  public class PositionList
  {
    public boolean loaded;
    public Vector positions = new Vector();
    
    public PositionList()
    {
      try
      {
        NetReply reply = new GuildPanel.PositionList.PositionListReply();
        GameMain.engineBridge.handlers.put(reply.getKey(), reply);
        // Sends command 6 as a single byte. The answer arrives later through PositionListReply.
        GameMain.engineBridge.sendByteValue((byte)-75, (byte)6);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    // Binary insertion sort by rank; equal ranks keep their arrival order.
    public Vector sortByRank(Vector unsorted)
    {
      // An empty input yields an empty vector. Otherwise the first element seeds the result, and
      // each later one is placed by binary search, so the result ascends by rank.
      Vector sorted = new Vector();
      if (!unsorted.isEmpty()) {
        sorted.addElement(unsorted.firstElement());
      }
      // For example, ranks [5,1,5] become [1,5,5]. The first 5 is inserted at index 0 of [5] is
      // wrong; rather 1 goes to index 0, and the second 5 lands at index 2, behind the first.
      for (int i = 1; i < unsorted.size(); i++)
      {
        ItemSlot slot = (ItemSlot)unsorted.elementAt(i);
        boolean movedLeft = false;
        int mid = 0;
        int low = 0;
        int high = sorted.size() - 1;
        while (low <= high)
        {
          mid = low + high >> 1;
          ItemSlot probe = (ItemSlot)sorted.elementAt(mid);
          // Equal ranks go right through low = mid + 1, which is what keeps arrival order for
          // ties.
          if (slot.scale < probe.scale)
          {
            high = mid - 1;
            movedLeft = true;
          }
          else
          {
            low = mid + 1;
            movedLeft = false;
          }
        }
        // mid is the last probed index. If the last probe moved left, the new slot belongs at mid,
        // otherwise just after it. For example, inserting scale 3 into [1,3,3,5] probes 1, 2 and 3
        // and lands at index 3, after both existing 3s.
        if (movedLeft) {
          sorted.insertElementAt(unsorted.elementAt(i), mid);
        } else {
          sorted.insertElementAt(unsorted.elementAt(i), mid + 1);
        }
      }
      return sorted;
    }
    
    public class PositionListReply
      implements NetReply
    {
      public PositionListReply() {}
      
      @Override
      public String getKey()
      {
        return String.valueOf(181);
      }
      
      @Override
      public void readData(ByteArrayInputStream stream)
      {
        GameMain.engineBridge.handlers.remove(getKey());
        try
        {
          PrefixedDataInput in = new PrefixedDataInput(stream);
          int command = in.readByte();
          int status = in.readByte();
          // Status 0 carries an int count followed by that many caption, rank and mask records.
          // These are appended and then reordered by rank.
          if (command == 6) {
            switch (status)
            {
            case 0: 
              int count = in.readInt();
              for (int m = 0; m < count; m++)
              {
                ItemSlot slot = new ItemSlot();
                slot.caption = in.readUTF();
                slot.scale = in.readInt();
                slot.height = in.readInt();
                GuildPanel.PositionList.this.positions.addElement(slot);
              }
              // The vector is replaced, so positions holds ascending ranks after a successful
              // load.
              GuildPanel.PositionList.this.positions = GuildPanel.PositionList.this.sortByRank(GuildPanel.PositionList.this.positions);
              break;
            case 1: 
              TipManager.getInstance().showTip(null, "你还没有公会");
              break;
            case 2: 
              TipManager.getInstance().showTip(null, "你的权限不足");
            }
          }
          in.close();
          // The view is rebuilt whatever the status. On an error status, positions is still the
          // empty vector this PositionList started with, so the list ends up empty.
          GuildPanel.PositionListView view = GuildPanel.this.panel.positionView;
          Vector slots = GuildPanel.PositionList.this.positions;
          view.list.removeAllChildren();
          for (int n = 0; n < slots.size(); n++)
          {
            ItemSlot slot = (ItemSlot)slots.elementAt(n);
            view.list.addChild(GuildPanel.this.new PositionRow(slot, view.columnOffsets, view.list.width3));
          }
          // Set whenever parsing finishes without an exception, whatever the status, so the
          // loading dialog also goes away on error replies.
          GuildPanel.PositionList.this.loaded = true;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * A 600 by 368 widget. A header bar carries one title image per column, and below it sits a
   * scroll list of PositionRow widgets, 40 pixels shorter than the widget.
   */
  public class PositionListView
    extends Widget
  {
    public TiledBar background;
    public TransformedImageItem divider;
    public TransformedImageItem[] titleIcons;
    public VerticalScrollPanel list;
    public ProgressBar scrollBar;
    public final String[] titles = { "word_title_name.png", "word_title_invite.png", "word_title_kick.png", "word_title_announcement.png", "word_title_introduction.png", "word_title_authorize.png", "word_title_appoint.png", "word_title_guard.png", "word_title_depot.png" };
    /**
     * Horizontal offsets from the left of the header and of each row. Entry 0 is the name column
     * and entries 1 to 8 are permission columns, so each row has eight toggles for mask bits 0 to
     * 7.
     */
    public final int[] columnOffsets = { 68, 164, 212, 260, 308, 356, 404, 452, 500 };
    
    public PositionListView()
    {
      setBounds(posX, posY, 600, 368, anchor);
      this.background = new TiledBar(loadImage("rect9.png", 5), width3);
      this.divider = new TransformedImageItem(loadImage("line9.png", 5));
      this.titleIcons = new TransformedImageItem[this.titles.length];
      for (int i = 0; i < this.titleIcons.length; i++) {
        this.titleIcons[i] = new TransformedImageItem(loadImage(this.titles[i], 7));
      }
      this.list = new VerticalScrollPanel(width3, height3 - 40);
      this.list.gap = 4;
      // The scroll bar spans six sevenths of the list height.
      this.scrollBar = new ProgressBar(this.list.height3 * 6 / 7);
    }
    
    /**
     * Rejects a caption that is already present. Otherwise it puts the new row before the first
     * row of equal or higher rank, or appends it. For ranks [1,3,5], a new rank 3 lands at index
     * 1, ahead of the existing 3, whereas sortByRank places ties after.
     */
    public void insertPosition(ItemSlot position)
    {
      int insertedAt = -1;
      for (int j = 0; j < this.list.childCount(); j++)
      {
        ItemSlot slot = ((GuildPanel.PositionRow)this.list.getChild(j)).position;
        if ((slot != null) && (slot.caption.equals(position.caption)))
        {
          TipManager.getInstance().showTip(null, "已存在相同名称的职位");
          return;
        }
      }
      for (int j = 0; j < this.list.childCount(); j++)
      {
        ItemSlot slot = ((GuildPanel.PositionRow)this.list.getChild(j)).position;
        if ((slot != null) && (position.scale <= slot.scale))
        {
          insertedAt = j;
          this.list.insertChild(GuildPanel.this.new PositionRow(position, this.columnOffsets, this.list.width3), j);
          break;
        }
      }
      if (insertedAt == -1) {
        this.list.addChild(GuildPanel.this.new PositionRow(position, this.columnOffsets, this.list.width3));
      }
    }
    
    @Override
    public void paint(BitmapGraphics g)
    {
      // Layout is recomputed every frame: the header at top centre, the divider under it, titles
      // at the column offsets, and the list 8 pixels below the header.
      this.background.position(getMiddleX(), getTop(), 17);
      TiledBar bar = this.background;
      GameImage image = bar.image;
      if (image != null) {
        g.drawImageAnchored(image, bar.posX, bar.posY, bar.anchor);
      }
      this.divider.position(this.background.getMiddleX(), this.background.getBottom(), 33);
      this.divider.paint(g);
      for (int i = 0; i < this.titleIcons.length; i++)
      {
        this.titleIcons[i].position(this.background.getLeft() + this.columnOffsets[i], this.background.getMiddleY(), 3);
        this.titleIcons[i].paint(g);
      }
      this.list.position(getMiddleX(), this.background.getBottom() + 8, 17);
      this.list.paint(g);
      // The scroll bar is drawn only when isEmpty reports false.
      if (!this.list.isEmpty())
      {
        this.scrollBar.position(this.list.getRight() + 8, this.list.getMiddleY(), 6);
        // The bar is laid out from the list top against the first child's top, the content height,
        // the visible height and the scroll offset.
        this.scrollBar.layout(this.list.getTop(), this.list.getFirstChild().getTop(), this.list.contentHeight, this.list.height3, this.list.getScrollOffset());
        this.scrollBar.paint(g);
      }
    }
    
    @Override
    public void pointerPressed(int x, int y)
    {
      if (this.list.contains(x, y)) {
        this.list.pointerPressed(x, y);
      }
    }
    
    @Override
    public void pointerDragged(int x, int y)
    {
      // The bar is started only while the list reports that it is dragging.
      this.list.pointerDragged(x, y);
      if (this.list.dragging) {
        this.scrollBar.start();
      }
    }
    
    @Override
    public void pointerReleased(int x, int y)
    {
      this.list.pointerReleased(x, y);
    }
  }
  
  /**
   * One 32-pixel-high row for an ItemSlot. It holds a name label, then for each permission column
   * either a fixed icon or a toggle, plus a delete button for ranks other than 0 and 99.
   */
  public class PositionRow
    extends Widget
  {
    public HitArea[] toggles;
    public TransformedImageItem[] iconButtons;
    public RichText label;
    public GuildPanel.PositionRow.DeletePositionButton deleteIcon;
    public ItemSlot position;
    public int[] columnX;
    
    public PositionRow(ItemSlot position, int[] offsets, int width)
    {
      setBounds(posX, posY, width, 32, anchor);
      this.columnX = offsets;
      // There is one toggle and one icon slot per permission column. That is one fewer than the
      // offsets, because offset 0 belongs to the label.
      this.toggles = new HitArea[offsets.length - 1];
      for (int i = 0; i < this.toggles.length; i++) {
        this.toggles[i] = new HitArea(40, 40);
      }
      this.deleteIcon = new GuildPanel.PositionRow.DeletePositionButton();
      this.position = position;
      this.label = new RichText(UiHelper.font20Plain, position.caption);
      this.label.baseColor = 16777215;
      
      // Icons are created only for set bits, and a null entry is drawn as "--". For example, mask
      // 5 sets bits 0 and 2, so the columns at offsets 164 and 260 get icons and their toggles
      // start checked. Icons are built once here and are not updated when a toggle flips.
      this.iconButtons = new TransformedImageItem[this.columnX.length - 1];
      for (int i = 0; i < this.iconButtons.length; i++)
      {
        // Bit i of the permission mask marks column i as granted.
        if ((position.height & 1 << i) != 0)
        {
          this.iconButtons[i] = new TransformedImageItem(loadImage("icon_right.png", 6));
          this.toggles[i].checked = true;
        }
        else
        {
          this.toggles[i].checked = false;
        }
      }
    }
    
    @Override
    public void paint(BitmapGraphics g)
    {
      if (this.label != null)
      {
        this.label.position(getLeft() + this.columnX[0], getMiddleY(), 3);
        this.label.paint(g);
      }
      int i;
      // Outside edit mode, and for rank-0 rows in edit mode, the fixed icons are drawn. Only other
      // rows in edit mode show toggles. The early return also skips the delete button, so it
      // appears only in edit mode.
      if (!GuildPanel.this.editMode)
      {
        for (i = 0; i < this.iconButtons.length; i++) {
          if (this.iconButtons[i] != null)
          {
            this.iconButtons[i].position(getLeft() + this.columnX[(i + 1)], getMiddleY(), 3);
            this.iconButtons[i].paint(g);
          }
          else
          {
            g.setFont(UiHelper.font20Plain);
            g.setColor(16777215);
            g.drawString("--", getLeft() + this.columnX[(i + 1)], getMiddleY() - (UiHelper.font20Plain.height >> 1), 17);
            g.setFont(GameCanvas.font);
          }
        }
        return;
      }
      else if (this.position.scale == 0)
      {
        for (i = 0; i < this.iconButtons.length; i++) {
          if (this.iconButtons[i] != null)
          {
            this.iconButtons[i].position(getLeft() + this.columnX[(i + 1)], getMiddleY(), 3);
            this.iconButtons[i].paint(g);
          }
          else
          {
            g.setFont(UiHelper.font20Plain);
            g.setColor(16777215);
            g.drawString("--", getLeft() + this.columnX[(i + 1)], getMiddleY() - (UiHelper.font20Plain.height >> 1), 17);
            g.setFont(GameCanvas.font);
          }
        }
      }
      else
      {
        for (i = 0; i < this.toggles.length; i++)
        {
          this.toggles[i].position(getLeft() + this.columnX[(i + 1)], getMiddleY(), 3);
          this.toggles[i].paint(g);
        }
      }
      // Ranks 0 and 99 never show a delete button, which matches the press check in
      // pointerPressed.
      if ((this.position.scale != 99) && (this.position.scale != 0))
      {
        this.deleteIcon.position(getRight(), getMiddleY(), 10);
        this.deleteIcon.paint(g);
      }
    }
    
    @Override
    public void pointerPressed(int x, int y)
    {
      // A press on the delete area arms the delete button. Any other press arms the first toggle
      // under the pointer, and only for rows whose rank is not 0.
      if (GuildPanel.this.editMode) {
        if (!this.deleteIcon.contains(x, y))
        {
          for (int i = 0; i < this.toggles.length; i++) {
            if (this.toggles[i].contains(x, y))
            {
              if (this.position.scale != 0) {
                this.toggles[i].pressed = true;
              }
              break;
            }
          }
        }
        else if ((this.position.scale != 99) && (this.position.scale != 0)) {
          this.deleteIcon.pressed = true;
        }
      }
    }
    
    @Override
    public void pointerReleased(int x, int y)
    {
      if (GuildPanel.this.editMode) {
        // Delete fires only if it was armed by the press and the release is still inside it.
        // Otherwise each armed toggle still under the pointer flips.
        if ((this.deleteIcon.pressed) && (this.deleteIcon.contains(x, y)))
        {
          this.deleteIcon.action();
        }
        else
        {
          for (int i = 0; i < this.toggles.length; i++)
          {
            if ((this.toggles[i].pressed) && (this.toggles[i].contains(x, y)))
            {
              this.toggles[i].checked = (!this.toggles[i].checked);
              // XOR flips just bit i of the mask. For example, releasing on toggle 1 of mask 5
              // gives 7. Every toggle is disarmed afterwards, hit or not.
              this.position.height ^= 1 << i;
            }
            this.toggles[i].pressed = false;
          }
        }
        this.deleteIcon.pressed = false;
      }
    }
    
    public class DeletePositionButton
      extends FrameButton3
    {
      public DeletePositionButton() {}
      
      @Override
      public void action()
      {
        SoundEffects.play((byte)4, 1);
        // Opens a confirmation screen on top. Nothing is sent until the player confirms.
        ScreenManager.pushScreen(new GuildPanel.PositionRow.DeletePositionDialog());
      }
      
      @Override
      public GameImage createIcon()
      {
        return loadImage("word_little_delete.png", 7);
      }
    }
    
    public class DeletePositionDialog
      extends PanelScreen
    {
      public DeletePositionDialog()
      {
        super(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      }
      
      @Override
      public String getMessage()
      {
        // The prompt asks to delete the position. It wraps the row's caption in 【】 between two
        // ¤-prefixed markers and ends by asking for confirmation.
        return TextUtil.concatToBuffer("删除职位", "¤D2B48C").append(TextUtil.newBuilderFrom("【").append(GuildPanel.PositionRow.this.position.caption).append("】").toString()).append("¤ffffff").append("，确定吗？").toString();
      }
      
      @Override
      public void confirm()
      {
        // Removes itself first, then shows loading and sends command 8, a byte 1 and the caption.
        // The caption is the only field naming the position, and insertPosition keeps captions
        // unique in the list.
        ScreenManager.removeScreen(this);
        UiHelper.showLoading();
        try
        {
          NetReply reply = new GuildPanel.PositionRow.DeletePositionDialog.DeletePositionReply();
          GameMain.engineBridge.handlers.put(reply.getKey(), reply);
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          PrefixedDataOutput out = new PrefixedDataOutput(bytes);
          out.writeByte(8);
          out.writeByte(1);
          out.writeUTF(GuildPanel.PositionRow.this.position.caption);
          byte[] data = bytes.toByteArray();
          bytes.close();
          out.close();
          GameMain.engineBridge.sendPacket((byte)-75, data);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      
      @Override
      public void cancel()
      {
        ScreenManager.removeScreen(this);
      }
      
      public class DeletePositionReply
        implements NetReply
      {
        public DeletePositionReply() {}
        
        @Override
        public String getKey()
        {
          return String.valueOf(181);
        }
        
        @Override
        public void readData(ByteArrayInputStream stream)
        {
          GameMain.engineBridge.handlers.remove(getKey());
          UiHelper.closeLoading();
          try
          {
            PrefixedDataInput in = new PrefixedDataInput(stream);
            int command = in.readByte();
            int status = in.readByte();
            if (command == 8) {
              switch (status)
              {
              case 0: 
                // Success removes this very row without fetching the list again. The remaining
                // rows keep their order.
                GuildPanel.this.panel.positionView.list.removeChild(GuildPanel.PositionRow.this);
                break;
              case 2: 
                TipManager.getInstance().showTip(null, "你的权限不足");
                break;
              case 1: 
                TipManager.getInstance().showTip(null, "你还没有公会");
                break;
              case 3: 
                TipManager.getInstance().showTip(null, "不能删除该职位");
              }
            }
            in.close();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }
  
  public class ReturnButton
    extends FrameButton
  {
    public ReturnButton() {}
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)3, 1);
      // Closes this panel and pushes a new GuildWindow in its place.
      ScreenManager.removeScreen(GuildPanel.this);
      ScreenManager.pushScreen(new GuildWindow());
    }
    
    @Override
    public GameImage createIcon()
    {
      return loadImage("word_return.png", 7);
    }
  }
}
