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
  public LoadingAnimation dialog;
  public ItemPanelMain panel = new ItemPanelMain();
  public PositionList positionList;
  public GuildPanel.EditButton editButton = new GuildPanel.EditButton();
  public GuildPanel.ConfirmButton confirmButton = new GuildPanel.ConfirmButton();
  public boolean editMode;
  public GuildPanel.AddPositionButton addButton = new GuildPanel.AddPositionButton();
  
  public GuildPanel(GuildInfo paramGuildInfo)
  {
    this.panel.parseBattleInfo(new GuildPanel.ReturnButton());
    MemberInfo localMemberInfo = paramGuildInfo.getSlot(BattleScene.gameData.name);
    // Only a member whose score has bit 0x10 set gets the edit button. Every member gets the
    // return button.
    if ((localMemberInfo != null) && ((localMemberInfo.score & 0x10) != 0)) {
      this.panel.parseBattleInfo(this.editButton);
    }
    this.dialog = new LoadingAnimation();
    this.positionList = new PositionList();
  }
  
  @Override
  public void onPaint(BitmapGraphics paramBitmapGraphics)
  {
    this.panel.paint(paramBitmapGraphics);
    if (this.dialog != null) {
      this.dialog.paint(paramBitmapGraphics);
    }
    // The overlay is painted one last time and dropped only after the list has loaded. Every
    // pointer handler returns early while it is still set.
    if ((this.dialog != null) && (this.positionList != null) && (this.positionList.loaded)) {
      this.dialog = null;
    }
  }
  
  @Override
  public void onPointerPressed(int paramInt1, int paramInt2)
  {
    if (this.dialog != null) {
      return;
    }
    // A press is forwarded only when it is inside the panel. Release and drag are always forwarded
    // so that a gesture which leaves the panel still finishes.
    if (this.panel.collideWish(paramInt1, paramInt2)) {
      this.panel.pointerPressed(paramInt1, paramInt2);
    }
  }
  
  @Override
  public void onPointerReleased(int paramInt1, int paramInt2)
  {
    if (this.dialog != null) {
      return;
    }
    this.panel.pointerReleased(paramInt1, paramInt2);
  }
  
  @Override
  public void onPointerDragged(int paramInt1, int paramInt2)
  {
    if (this.dialog != null) {
      return;
    }
    this.panel.pointerDragged(paramInt1, paramInt2);
  }
  
  public class AddPositionButton
    extends FrameButton
  {
    public AddPositionButton() {}
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      // Adding is offered only while the list has fewer than 20 rows.
      if (GuildPanel.this.panel.positionView.list.childCount() < 20) {
        new InputDialog("输入职位名称", 5, new InputAction()
        {
          @Override
          public void action(EditText paramAnonymousEditText)
          {
            String str = TextUtil.readText(paramAnonymousEditText);
            // Blocked words are rejected on the client before any request is sent.
            if (WordFilter.containsBlocked(str)) {
              TipManager.getInstance().showTip(null, "输入内容不可包含非法词汇");
            } else {
              ItemSlot localItemSlot = new ItemSlot();
              localItemSlot.caption = str;
              UiHelper.showLoading();
              try
              {
                NetReply localNetReply = GuildPanel.AddPositionButton.this.new AddPositionReply(localItemSlot);
                GameMain.engineBridge.handlers.put(localNetReply.getKey(), localNetReply);
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream localPrefixedDataOutput = new PrefixedDataOutput(localByteArrayOutputStream);
                localPrefixedDataOutput.writeByte(7);
                localPrefixedDataOutput.writeByte(1);
                localPrefixedDataOutput.writeUTF(localItemSlot.caption);
                localPrefixedDataOutput.writeInt(localItemSlot.scale);
                localPrefixedDataOutput.writeInt(localItemSlot.height);
                // The bytes are taken before the streams are closed. The payload is the
                // sub-command byte, then a field byte, then caption, scale and mask.
                byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
                localByteArrayOutputStream.close();
                localPrefixedDataOutput.close();
                GameMain.engineBridge.sendPacket((byte)-75, arrayOfByte);
              }
              catch (Exception localException)
              {
                localException.printStackTrace();
              }
            }
          }
        });
      } else {
        TipManager.getInstance().showTip(null, "职位数量已达上限");
      }
    }
    
    @Override
    public GameImage onUpdate()
    {
      return loadImage("word_add.png", 7);
    }
    
    public class AddPositionReply
      implements NetReply
    {
      public ItemSlot position;
      
      public AddPositionReply(ItemSlot paramItemSlot)
      {
        this.position = paramItemSlot;
      }
      
      @Override
      public String getKey()
      {
        // All four reply handlers register under this same key, so only one guild-position request
        // can be pending at a time, and a newer request replaces the older handler in the map. 181
        // is the sent opcode byte -75 read as unsigned (256 - 75).
        return String.valueOf(181);
      }
      
      @Override
      public void readData(ByteArrayInputStream paramByteArrayInputStream)
      {
        // The handler unregisters itself first, so a second reply under this key is not routed
        // here.
        GameMain.engineBridge.handlers.remove(getKey());
        try
        {
          PrefixedDataInput localPrefixedDataInput = new PrefixedDataInput(paramByteArrayInputStream);
          int i = localPrefixedDataInput.readByte();
          int j = localPrefixedDataInput.readByte();
          // The reply echoes the sub-command byte, then a status byte. Replies for any other
          // sub-command are ignored, but the loading overlay is still closed below.
          if (i == 7) {
            switch (j)
            {
            case 0: 
              // The position is inserted locally only on status 0. Every other status leaves the
              // list as it was.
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
          localPrefixedDataInput.close();
        }
        catch (Exception localException2)
        {
          localException2.printStackTrace();
        }
        // Loading is closed after the try, so it closes whether or not parsing succeeds.
        UiHelper.closeLoading();
      }
    }
  }
  
  public class ConfirmButton
    extends FrameButton
  {
    public ConfirmButton() {}
    
    @Override
    public void action()
    {
      SoundEffects.play((byte)4, 1);
      // Edit mode ends and the buttons swap back before the request is sent, whatever the server
      // answers.
      GuildPanel.this.editMode = false;
      GuildPanel.this.panel.removeItem(GuildPanel.this.confirmButton);
      GuildPanel.this.panel.removeItem(GuildPanel.this.addButton);
      GuildPanel.this.panel.parseBattleInfo(GuildPanel.this.editButton);
      // Only rows with a non-null slot and a non-zero scale are sent. Scale-0 rows are left out of
      // the edit request.
      Vector localVector = new Vector();
      Vector localVector1 = GuildPanel.this.panel.positionView.list.children3;
      for (int i = 0; i < localVector1.size(); i++)
      {
        ItemSlot localItemSlot = ((GuildPanel.PositionRow)localVector1.elementAt(i)).position;
        if ((localItemSlot != null) && (localItemSlot.scale != 0)) {
          localVector.addElement(localItemSlot);
        }
      }
      UiHelper.showLoading();
      try
      {
        NetReply localNetReply = new GuildPanel.ConfirmButton.ConfirmReply();
        GameMain.engineBridge.handlers.put(localNetReply.getKey(), localNetReply);
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream localPrefixedDataOutput = new PrefixedDataOutput(localByteArrayOutputStream);
        localPrefixedDataOutput.writeByte(10);
        // The count is written as a single byte. The add button refuses once the list reaches 20
        // rows.
        localPrefixedDataOutput.writeByte(localVector.size());
        for (int j = 0; j < localVector.size(); j++)
        {
          ItemSlot localItemSlot = (ItemSlot)localVector.elementAt(j);
          localPrefixedDataOutput.writeUTF(localItemSlot.caption);
          localPrefixedDataOutput.writeInt(localItemSlot.scale);
          localPrefixedDataOutput.writeInt(localItemSlot.height);
        }
        byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
        localByteArrayOutputStream.close();
        localPrefixedDataOutput.close();
        GameMain.engineBridge.sendPacket((byte)-75, arrayOfByte);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    
    @Override
    public GameImage onUpdate()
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
      public void readData(ByteArrayInputStream paramByteArrayInputStream)
      {
        GameMain.engineBridge.handlers.remove(getKey());
        // Loading is closed before parsing, so the overlay goes away even if parsing fails.
        UiHelper.closeLoading();
        try
        {
          PrefixedDataInput localPrefixedDataInput = new PrefixedDataInput(paramByteArrayInputStream);
          int i = localPrefixedDataInput.readByte();
          int j = localPrefixedDataInput.readByte();
          if (i == 10) {
            switch (j)
            {
            case 0: 
              TipManager.getInstance().showTip(null, "职位编辑成功！");
              // On success the list is reloaded from the server. The new dialog blocks input until
              // that load finishes, and the rows are rebuilt with the saved masks.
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
          localPrefixedDataInput.close();
        }
        catch (Exception localException2)
        {
          localException2.printStackTrace();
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
      SoundEffects.play((byte)4, 1);
      GuildPanel.this.editMode = true;
      GuildPanel.this.panel.removeItem(GuildPanel.this.editButton);
      GuildPanel.this.panel.parseBattleInfo(GuildPanel.this.confirmButton);
      GuildPanel.this.panel.parseBattleInfo(GuildPanel.this.addButton);
    }
    
    @Override
    public GameImage onUpdate()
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
      // The panel is centred on the canvas, since width >> 1 is half the screen width.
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
      // 16777215 is 0xFFFFFF, plain white.
      this.label.baseColor = 16777215;
      setBounds(posX, posY, 240, 32, anchor);
    }
    
    @Override
    public void paint(BitmapGraphics paramBitmapGraphics)
    {
      this.label.position(getLeft(), getMiddleY(), 6);
      this.label.paint(paramBitmapGraphics);
    }
  }
  
  public class PositionList
  {
    public boolean loaded;
    public Vector positions = new Vector();
    
    public PositionList()
    {
      try
      {
        NetReply localNetReply = new GuildPanel.PositionList.PositionListReply();
        GameMain.engineBridge.handlers.put(localNetReply.getKey(), localNetReply);
        GameMain.engineBridge.sendByteValue((byte)-75, (byte)6);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    
    // Binary insertion sort by rank; equal ranks keep their arrival order.
    public Vector sortByRank(Vector paramVector)
    {
      Vector localVector = new Vector();
      if (!paramVector.isEmpty()) {
        localVector.addElement(paramVector.firstElement());
      }
      // Each later element is placed by binary search into the already sorted result. The result
      // is ascending by scale and uses only scale.
      for (int i = 1; i < paramVector.size(); i++)
      {
        ItemSlot localItemSlot1 = (ItemSlot)paramVector.elementAt(i);
        boolean bool1 = false;
        int j = 0;
        int k = 0;
        int m = localVector.size() - 1;
        while (k <= m)
        {
          j = k + m >> 1;
          ItemSlot localItemSlot2 = (ItemSlot)localVector.elementAt(j);
          if (localItemSlot1.scale < localItemSlot2.scale)
          {
            m = j - 1;
            bool1 = true;
          }
          else
          {
            k = j + 1;
            bool1 = false;
          }
        }
        // j is the last probed index. If the last probe moved left, the new slot belongs at j,
        // otherwise just after it. For example, inserting scale 3 into [1,3,3,5] probes 1, 2 and 3
        // and lands at index 3, after both existing 3s.
        if (bool1) {
          localVector.insertElementAt(paramVector.elementAt(i), j);
        } else {
          localVector.insertElementAt(paramVector.elementAt(i), j + 1);
        }
      }
      return localVector;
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
      public void readData(ByteArrayInputStream paramByteArrayInputStream)
      {
        GameMain.engineBridge.handlers.remove(getKey());
        try
        {
          PrefixedDataInput localPrefixedDataInput = new PrefixedDataInput(paramByteArrayInputStream);
          int i = localPrefixedDataInput.readByte();
          int j = localPrefixedDataInput.readByte();
          if (i == 6) {
            switch (j)
            {
            case 0: 
              int k = localPrefixedDataInput.readInt();
              for (int m = 0; m < k; m++)
              {
                ItemSlot localItemSlot = new ItemSlot();
                localItemSlot.caption = localPrefixedDataInput.readUTF();
                localItemSlot.scale = localPrefixedDataInput.readInt();
                localItemSlot.height = localPrefixedDataInput.readInt();
                GuildPanel.PositionList.this.positions.addElement(localItemSlot);
              }
              // Sorting happens once, after all rows are read. A new PositionList starts with an
              // empty vector, so nothing from an earlier load is mixed in.
              GuildPanel.PositionList.this.positions = GuildPanel.PositionList.this.sortByRank(GuildPanel.PositionList.this.positions);
              break;
            case 1: 
              TipManager.getInstance().showTip(null, "你还没有公会");
              break;
            case 2: 
              TipManager.getInstance().showTip(null, "你的权限不足");
            }
          }
          localPrefixedDataInput.close();
          GuildPanel.PositionListView localPositionListView = GuildPanel.this.panel.positionView;
          Vector localVector = GuildPanel.PositionList.this.positions;
          // The list is rebuilt on every reply, including error statuses, so a failed load shows
          // whatever positions holds, which is empty for a fresh PositionList.
          localPositionListView.list.removeAllChildren();
          for (int n = 0; n < localVector.size(); n++)
          {
            ItemSlot localItemSlot = (ItemSlot)localVector.elementAt(n);
            localPositionListView.list.addChild(GuildPanel.this.new PositionRow(localItemSlot, localPositionListView.columnOffsets, localPositionListView.list.width3));
          }
          // loaded is set only when the whole reply parses without an exception. Until then
          // onPaint keeps the loading overlay and GuildPanel ignores pointer input.
          GuildPanel.PositionList.this.loaded = true;
        }
        catch (Exception localException2)
        {
          localException2.printStackTrace();
        }
      }
    }
  }
  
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
     * These are x offsets from the background's left edge and run parallel to titles. Row columns
     * use the same array, so headers and cells line up.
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
      // 40 pixels of the view's height are left for the header bar above the list.
      this.list = new VerticalScrollPanel(width3, height3 - 40);
      this.list.gap = 4;
      // The scroll bar spans six sevenths of the list height.
      this.scrollBar = new ProgressBar(this.list.height3 * 6 / 7);
    }
    
    public void insertPosition(ItemSlot paramItemSlot)
    {
      int i = -1;
      for (int j = 0; j < this.list.childCount(); j++)
      {
        ItemSlot localItemSlot = ((GuildPanel.PositionRow)this.list.getChild(j)).position;
        // Captions must be unique in the list. A duplicate only shows a tip, even though the
        // server already accepted the add.
        if ((localItemSlot != null) && (localItemSlot.caption.equals(paramItemSlot.caption)))
        {
          TipManager.getInstance().showTip(null, "已存在相同名称的职位");
          return;
        }
      }
      // The new row goes before the first row whose scale is greater than or equal to its own. An
      // equal rank therefore comes ahead of existing ones, unlike sortByRank, which places it
      // after them.
      for (int j = 0; j < this.list.childCount(); j++)
      {
        ItemSlot localItemSlot = ((GuildPanel.PositionRow)this.list.getChild(j)).position;
        if ((localItemSlot != null) && (paramItemSlot.scale <= localItemSlot.scale))
        {
          i = j;
          this.list.insertChild(GuildPanel.this.new PositionRow(paramItemSlot, this.columnOffsets, this.list.width3), j);
          break;
        }
      }
      if (i == -1) {
        this.list.addChild(GuildPanel.this.new PositionRow(paramItemSlot, this.columnOffsets, this.list.width3));
      }
    }
    
    @Override
    public void paint(BitmapGraphics paramBitmapGraphics)
    {
      this.background.position(getMiddleX(), getTop(), 17);
      TiledBar localTiledBar = this.background;
      GameImage localGameImage = localTiledBar.image;
      if (localGameImage != null) {
        paramBitmapGraphics.drawImageAnchored(localGameImage, localTiledBar.posX, localTiledBar.posY, localTiledBar.anchor);
      }
      this.divider.position(this.background.getMiddleX(), this.background.getBottom(), 33);
      this.divider.paint(paramBitmapGraphics);
      for (int i = 0; i < this.titleIcons.length; i++)
      {
        this.titleIcons[i].position(this.background.getLeft() + this.columnOffsets[i], this.background.getMiddleY(), 3);
        this.titleIcons[i].paint(paramBitmapGraphics);
      }
      this.list.position(getMiddleX(), this.background.getBottom() + 8, 17);
      this.list.paint(paramBitmapGraphics);
      // The scroll bar is drawn only when okIcon reports false.
      if (!this.list.okIcon())
      {
        this.scrollBar.position(this.list.getRight() + 8, this.list.getMiddleY(), 6);
        this.scrollBar.layout(this.list.getTop(), this.list.sortBuckets().getTop(), this.list.contentHeight, this.list.height3, this.list.onUpdate());
        this.scrollBar.paint(paramBitmapGraphics);
      }
    }
    
    @Override
    public void pointerPressed(int paramInt1, int paramInt2)
    {
      if (this.list.collideWish(paramInt1, paramInt2)) {
        this.list.pointerPressed(paramInt1, paramInt2);
      }
    }
    
    @Override
    public void pointerDragged(int paramInt1, int paramInt2)
    {
      this.list.pointerDragged(paramInt1, paramInt2);
      // The scroll bar is started only while the list reports an active drag.
      if (this.list.dragging) {
        this.scrollBar.start();
      }
    }
    
    @Override
    public void pointerReleased(int paramInt1, int paramInt2)
    {
      this.list.pointerReleased(paramInt1, paramInt2);
    }
  }
  
  public class PositionRow
    extends Widget
  {
    public HitArea[] toggles;
    public TransformedImageItem[] iconButtons;
    public RichText label;
    public GuildPanel.PositionRow.DeletePositionButton deleteIcon;
    public ItemSlot position;
    public int[] columnX;
    
    public PositionRow(ItemSlot paramItemSlot, int[] paramArrayOfInt, int paramInt)
    {
      setBounds(posX, posY, paramInt, 32, anchor);
      this.columnX = paramArrayOfInt;
      // Column 0 holds the name, so there is one toggle per remaining column. With nine offsets
      // that makes eight toggles, and toggle i sits in column i+1.
      this.toggles = new HitArea[paramArrayOfInt.length - 1];
      for (int i = 0; i < this.toggles.length; i++) {
        this.toggles[i] = new HitArea(40, 40);
      }
      this.deleteIcon = new GuildPanel.PositionRow.DeletePositionButton();
      this.position = paramItemSlot;
      this.label = new RichText(UiHelper.font20Plain, paramItemSlot.caption);
      this.label.baseColor = 16777215;
      
      // Icons are built once, from the mask at construction. Edits made with the toggles appear as
      // icons only after the list is reloaded from the server.
      this.iconButtons = new TransformedImageItem[this.columnX.length - 1];
      for (int i = 0; i < this.iconButtons.length; i++)
      {
        // Bit i of the permission mask marks column i as granted.
        if ((paramItemSlot.height & 1 << i) != 0)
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
    public void paint(BitmapGraphics paramBitmapGraphics)
    {
      if (this.label != null)
      {
        this.label.position(getLeft() + this.columnX[0], getMiddleY(), 3);
        this.label.paint(paramBitmapGraphics);
      }
      int i;
      // Outside edit mode, and for scale-0 rows even in edit mode, the row is read-only. It shows
      // a tick for each granted bit and "--" for each bit not granted.
      if (!GuildPanel.this.editMode)
      {
        for (i = 0; i < this.iconButtons.length; i++) {
          if (this.iconButtons[i] != null)
          {
            this.iconButtons[i].position(getLeft() + this.columnX[(i + 1)], getMiddleY(), 3);
            this.iconButtons[i].paint(paramBitmapGraphics);
          }
          else
          {
            paramBitmapGraphics.setFont(UiHelper.font20Plain);
            paramBitmapGraphics.setColor(16777215);
            paramBitmapGraphics.drawString("--", getLeft() + this.columnX[(i + 1)], getMiddleY() - (UiHelper.font20Plain.c >> 1), 17);
            // The shared graphics font is put back after drawing so later painters are not left
            // with font20Plain.
            paramBitmapGraphics.setFont(GameCanvas.font);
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
            this.iconButtons[i].paint(paramBitmapGraphics);
          }
          else
          {
            paramBitmapGraphics.setFont(UiHelper.font20Plain);
            paramBitmapGraphics.setColor(16777215);
            paramBitmapGraphics.drawString("--", getLeft() + this.columnX[(i + 1)], getMiddleY() - (UiHelper.font20Plain.c >> 1), 17);
            paramBitmapGraphics.setFont(GameCanvas.font);
          }
        }
      }
      else
      {
        for (i = 0; i < this.toggles.length; i++)
        {
          this.toggles[i].position(getLeft() + this.columnX[(i + 1)], getMiddleY(), 3);
          this.toggles[i].paint(paramBitmapGraphics);
        }
      }
      // Rows with scale 0 or 99 never get a delete icon. pointerPressed applies the same rule
      // before it arms the icon.
      if ((this.position.scale != 99) && (this.position.scale != 0))
      {
        this.deleteIcon.position(getRight(), getMiddleY(), 10);
        this.deleteIcon.paint(paramBitmapGraphics);
      }
    }
    
    @Override
    public void pointerPressed(int paramInt1, int paramInt2)
    {
      if (GuildPanel.this.editMode) {
        if (!this.deleteIcon.collideWish(paramInt1, paramInt2))
        {
          for (int i = 0; i < this.toggles.length; i++) {
            if (this.toggles[i].collideWish(paramInt1, paramInt2))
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
    public void pointerReleased(int paramInt1, int paramInt2)
    {
      if (GuildPanel.this.editMode) {
        if ((this.deleteIcon.pressed) && (this.deleteIcon.collideWish(paramInt1, paramInt2)))
        {
          this.deleteIcon.action();
        }
        else
        {
          for (int i = 0; i < this.toggles.length; i++)
          {
            // A toggle flips only when the press started on it and the release is also on it.
            // Every toggle's pressed flag is cleared either way.
            if ((this.toggles[i].pressed) && (this.toggles[i].collideWish(paramInt1, paramInt2)))
            {
              this.toggles[i].checked = (!this.toggles[i].checked);
              // This flips the matching permission bit. For example, a mask of 5 grants columns 1
              // and 3, and releasing on toggle 1 makes it 7.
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
        ScreenManager.pushScreen(new GuildPanel.PositionRow.DeletePositionDialog());
      }
      
      @Override
      public GameImage onUpdate()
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
      public String getTitleY()
      {
        return TextUtil.concatToBuffer("删除职位", "¤D2B48C").append(TextUtil.newBuilderFrom("【").append(GuildPanel.PositionRow.this.position.caption).append("】").toString()).append("¤ffffff").append("，确定吗？").toString();
      }
      
      @Override
      public void okIcon()
      {
        // The confirmation dialog is removed before the request is sent, so it does not wait for
        // the reply.
        ScreenManager.removeScreen(this);
        UiHelper.showLoading();
        try
        {
          NetReply localNetReply = new GuildPanel.PositionRow.DeletePositionDialog.DeletePositionReply();
          GameMain.engineBridge.handlers.put(localNetReply.getKey(), localNetReply);
          ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
          PrefixedDataOutput localPrefixedDataOutput = new PrefixedDataOutput(localByteArrayOutputStream);
          localPrefixedDataOutput.writeByte(8);
          localPrefixedDataOutput.writeByte(1);
          // Positions are identified by caption alone in the delete request.
          localPrefixedDataOutput.writeUTF(GuildPanel.PositionRow.this.position.caption);
          byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
          localByteArrayOutputStream.close();
          localPrefixedDataOutput.close();
          GameMain.engineBridge.sendPacket((byte)-75, arrayOfByte);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
      
      @Override
      public void closeIcon()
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
        public void readData(ByteArrayInputStream paramByteArrayInputStream)
        {
          GameMain.engineBridge.handlers.remove(getKey());
          UiHelper.closeLoading();
          try
          {
            PrefixedDataInput localPrefixedDataInput = new PrefixedDataInput(paramByteArrayInputStream);
            int i = localPrefixedDataInput.readByte();
            int j = localPrefixedDataInput.readByte();
            if (i == 8) {
              switch (j)
              {
              case 0: 
                // The row is removed locally only on status 0.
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
            localPrefixedDataInput.close();
          }
          catch (Exception localException2)
          {
            localException2.printStackTrace();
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
      // This screen is replaced rather than stacked, so going back does not leave it underneath
      // the new screen.
      ScreenManager.removeScreen(GuildPanel.this);
      ScreenManager.pushScreen(new GuildWindow());
    }
    
    @Override
    public GameImage onUpdate()
    {
      return loadImage("word_return.png", 7);
    }
  }
}
