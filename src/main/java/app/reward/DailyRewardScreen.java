/*
 * Shows a modal daily-reward list whose content comes from a network reply, and lets the player
 * claim today's reward. The constructor builds a loading popup, a panel with close and claim
 * buttons, and a loader that registers a reply handler and sends a request. When the reply is
 * parsed, the loader turns each entry into a RewardItem, wraps the entries in a scrollable grid of
 * RewardCells, and installs that grid as the panel footer. onPaint keeps the popup on screen and
 * the pointer handlers stay inactive until the loader reports loaded. A successful claim reply
 * swaps today's cell for a claimed one in place.
 */
package app.reward;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import netPack.NetReply;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.io.PrefixedDataInput;
import app.iteminfo.connect.ItemInfoToggleRequest;
import app.loading.GameMain;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.sprite2.ProgressBar;
import app.ui.menu.panel.ItemMenuPanel;
import app.ui.widget.PropBlock;
import game.effect.RectFlashEffect;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;
import ui.frame.GridScrollPanel;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import ui.iteminfo.ItemInfoScreen;
import ui.pager.SelectableItem;
import ui.widget.CountBadge;
import ui.widget.PropIcon;

public class DailyRewardScreen extends Screen2
{
  public RewardPanel panel;
  public RewardLoader loader;
  public LoadingAnimation popup;
  
  public DailyRewardScreen()
  {
    // Input handlers return early while this popup exists, so the panel is inert until loading
    // ends.
    popup=new LoadingAnimation();
    panel=new RewardPanel();
    // The loader is created after the panel because its reply handler writes panel.grid and
    // panel.footerWidget; this order keeps panel assigned whenever the reply is handled.
    loader=new RewardLoader();
  }
  
  /**
   * One reward entry: index is its position in the reply, unlocked marks entries before the
   * current round, and claimable marks only the entry at the round while the list is not closed.
   */
  public class RewardItem
  {
    public int index;
    public byte type;
    public boolean unlocked,claimable;
    public Unit reward;
  }
  
  public class RewardLoader 
  {
    public RewardItem items[];
    
    /**
     * Set on both success and failure, so the loading popup is dropped either way.
     */
    public boolean loaded;
    
    public class RewardListReply implements NetReply
    {
      /**
       * ClaimReply uses this same key.
       */
      public String getKey()
      {
        return "245";
      }
      
      public void readData(ByteArrayInputStream bai)
      {
        try{
        PrefixedDataInput dis=new PrefixedDataInput(bai);
       
          // The leading byte is read only to skip it.
          dis.readByte();
          boolean close=dis.readBoolean();
          byte round=dis.readByte();
          int itemCount=dis.readInt();
          // A negative count aborts parsing. Then the panel content is not replaced.
          if (itemCount<0)
          {
            throw new java.io.IOException("item count "+itemCount);
          }
          Vector itemList=new Vector();
          // Each entry starts with a type byte; only types 1, 2 and 3 carry further fields, and
          // for any other type reward stays null and no more bytes are read for that entry.
          for (int i=0;i<itemCount;i++)
          {
            byte rewardType=dis.readByte();
            Unit reward=null;
            switch (rewardType)
            {
              case 1:
              {
                // Type 1 layout: mode, cost, UTF label, unsigned capacity, int icon value,
                // penalty, unsigned max level; masking with 0xFF turns a stored byte of -1 into
                // 255.
                byte mode=dis.readByte();
                byte cost=dis.readByte();
                String label=dis.readUTF();
                int capacity=dis.readByte()&0xFF;
                int iconLabel=dis.readInt();
                byte penalty=dis.readByte();
                int maxLevel=dis.readByte()&0xFF;
              
                UnitData ui=null;
                // Mode 7 appends a stats block (two bytes, fourteen shorts, a byte, two shorts)
                // that must be read in exactly this order, or every later entry would be
                // misaligned.
                if (mode==7)
                {
                  ui=new UnitData();
                  ui.team=dis.readByte();
                  ui.rank=dis.readByte();
                  ui.hp=dis.readShort();
                  ui.maxHp=dis.readShort();
                  ui.attack=dis.readShort();
                  ui.defense=dis.readShort();
                  ui.speed=dis.readShort();
                  ui.range=dis.readShort();
                  ui.cost2=dis.readShort();
                  ui.cooldown=dis.readShort();
                  ui.radius=dis.readShort();
                  ui.width=dis.readShort();
                  ui.height=dis.readShort();
                  ui.offsetX=dis.readShort();
                  ui.offsetY=dis.readShort();
                  ui.spawnDelay=dis.readShort();
                  ui.kind=dis.readByte();
                  ui.damage=dis.readShort();
                  ui.healing=dis.readShort();
                  reward=ui;
                }
                // Other modes get a plain Unit; the shared fields below are then set on whichever
                // object was built.
                if (reward==null)
                {
                  reward=new Unit();
                }
                reward.name=label;
                reward.cost=cost;
                reward.mode=mode;
                // RewardCell shows a count badge when this value is above 1 and mode is not 7.
                reward.xpValue=capacity;
                reward.spriteOffset=iconLabel;
                reward.rank2=penalty;
                reward.maxLevel=maxLevel;
              }
              break;
              case 3:
              {
                // Types 2 and 3 share a layout (amount, then sprite id) and differ only in the
                // suffix appended to the amount in the name.
                int coin=dis.readInt();
                int spriteId=dis.readInt();
                reward=new Unit();
                reward.name=coin+"金币";
                reward.spriteOffset=spriteId;
              }
              break;
              case 2:
              {
                int diamond=dis.readInt();
                int spriteId=dis.readInt();
                reward=new Unit();
                reward.name=diamond+"宝石";
                reward.spriteOffset=spriteId;
              }
              break;
            }
            RewardItem rewardItem=new RewardItem();
            rewardItem.index=i;
            rewardItem.type=rewardType;
            rewardItem.reward=reward;
            // With round 2 and close false, entries 0 and 1 are unlocked, entry 2 is claimable and
            // the rest are locked; with close true no entry is claimable.
            rewardItem.unlocked=i<round;
            rewardItem.claimable=!close&&round==i;
            itemList.addElement(rewardItem);
            
            
          }
          items=new RewardItem[itemList.size()];
          itemList.copyInto(items);
          dis.close();
          // The same grid is stored as panel.grid so ClaimReply can later call refreshToday on it.
          panel.footerWidget=panel.grid=panel.new RewardGrid(items,panel.width3-72,336);
          loaded=true;
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          // Failures still mark loading done; the panel then has no reward grid.
          loaded=true;
        }
        // The handler unregisters itself after every reply, whether parsing succeeded or not.
        GameMain.engineBridge.handlers.remove(getKey());
      }
    }
    public RewardLoader()
    {
      try{
      NetReply reply=new RewardListReply();
      // The handler is registered before the request goes out so the reply finds it; the second
      // byte 0 asks for the list, while ClaimButton sends 1.
      GameMain.engineBridge.handlers.put(reply.getKey(),reply);
      GameMain.engineBridge.sendByteValue((byte)-11,(byte)0);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Visual tile for one RewardItem; all parts are chosen once from the item's state, so a state
   * change needs a new cell, as refreshToday does.
   */
  public class RewardCell extends SelectableItem
  {
    public RewardItem item;
    
    public PropBlock frame;
    public RichText nameLabel;
    public CountBadge badge;
    public RichText statusLabel;
    public PropIcon icon;
    public TransformedImageItem newMark;
    public RectFlashEffect dot;
    
    public RewardCell(RewardItem item)
    {
      this.item=item;
      frame=new PropBlock();
      nameLabel=new RichText(pickFont(item.reward.name),item.reward.name);
      nameLabel.baseColor=0xFFffFF;
      if (item.reward.mode!=7&&item.reward.xpValue>1)
      {
        badge=new CountBadge(item.reward);
      }
      if (item.unlocked)
      {
        // Claimed entries get icon level 0xFF and a green status text.
        icon=new PropIcon(item.reward);
        icon.level=0xFF;
        statusLabel=new RichText(pickFont("已领取"),"已领取");
        statusLabel.baseColor=0x00FF00;
      }
      else
      {
        icon=new PropIcon(item.reward);
        // Locked entries show a one-based day label, so index 0 shows day 1.
        String label=(item.index+1)+"日奖励";
        statusLabel=new RichText(pickFont(label),label);
        statusLabel.baseColor=0xFFffFF;
        // Only the claimable entry gets the new mark and a flashing rectangle sized like the cell.
        if (item.claimable)
        {
          newMark=new TransformedImageItem(loadImage("label_new.png",6));
          dot=new RectFlashEffect(frame.width3+2, frame.height3+8);
        }
      }
      // Size is the frame size plus 2 wide and 8 tall; position and anchor keep their current
      // values.
      setBounds(posX,posY,frame.width3+2, frame.height3+8,anchor);
    }
    // wide (non-Latin) characters count double towards the length limit
    public final Font pickFont(String txt)
    {
      char charSeq[]=txt.toCharArray();
      int len=0;
      for (int i=0;i<charSeq.length;i++)
      {
        if (charSeq[i]<0xFF)
        {
          len++;
        }
        else
        {
          len+=2;
        }
      }
      // "100金币" counts 3 + 2 + 2 = 7 and gets the 16-point font; a label of six wide characters
      // counts 12 and gets the 12-point font.
      if (len>10)
      {
        return UiHelper.font12Plain;
      }
      else
      {
        return UiHelper.font16Plain;
      }
    }
    public void paint(BitmapGraphics g)
    {
      // Pressing offsets the frame by one pixel; icon, labels and marks are placed from the frame
      // so they follow, while the badge is placed from the cell bounds and does not move.
      if (pressed)
      {
        frame.position(getMiddleX()+1, getMiddleY()+1,3);  
      }
      else
      {
        frame.position(getMiddleX(), getMiddleY(),3);
      }
      frame.paint(g);
      icon.position(frame.getMiddleX(),frame.getMiddleY(),3);
      icon.paint(g);
      nameLabel.position(frame.getMiddleX(), frame.getBottom()-4,33);
      nameLabel.paint(g);
      if (badge!=null)
      {
        badge.position(getRight(), getBottom()-28,40);
        badge.paint(g);
      }
      statusLabel.position(frame.getMiddleX(),frame.getTop()+18, 3);
      statusLabel.paint(g);
      if (newMark!=null)
      {
        newMark.position(frame.getRight(),frame.getTop(),24);
        newMark.paint(g);
      }
      if (dot!=null)
      {
        dot.position(frame.getMiddleX()+1,frame.getMiddleY(),3);
        dot.paint(g);
      }
    }
  }
  public class RewardPanel extends ItemPanel
  {
    public RewardGrid grid;
    
    public class CloseButton extends FrameButton
    {
      public GameImage createIcon()
      {
        return loadImage("word_close.png",7);
      }
      public void action()
      {
        // Plays a sound, removes this screen and opens the item menu panel.
        try{
        SoundEffects.play((byte)3,1);
        ScreenManager.removeScreen(DailyRewardScreen.this);
        ScreenManager.pushScreen(new ItemMenuPanel());
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }
    public class ClaimButton extends FrameButton
    {
      public GameImage createIcon()
      {
        return loadImage("word_include.png",7);
      }
      public void action()
      {
        try{
        SoundEffects.play((byte)4,1);
        // ClaimReply is registered before the claim request is sent, mirroring RewardLoader.
        NetReply reply=new ClaimReply();
        GameMain.engineBridge.handlers.put(reply.getKey(),reply);
        GameMain.engineBridge.sendByteValue((byte)-11,(byte)1);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      
      public class ClaimReply implements NetReply
      {
        public String getKey()
        {
          return "245";
        }
        public void readData(ByteArrayInputStream bai)
        {
          try {
            PrefixedDataInput dis=new PrefixedDataInput(bai);
            dis.readByte();
            // Flag 0 means claimed, 1 failed, 2 already claimed today; any other value shows no
            // tip.
            byte flag=dis.readByte();
            if (flag==0)
            {
              // The cell is refreshed before the tip so the list shows the claimed state at once.
              grid.refreshToday();
              TipManager.getInstance().showTip(null,"领取成功");
            }
            else if (flag==1)
            {
              TipManager.getInstance().showTip(null,"领取失败");
            }
            else if (flag==2)
            {
              TipManager.getInstance().showTip(null,"今天已经领过了！");
            }
            
          }catch (Exception ex)
          {
            ex.printStackTrace();
          }
          // Removed after every reply so a later claim or list request registers afresh.
          GameMain.engineBridge.handlers.remove(getKey());
        }
      }
    }
    public class RewardGrid extends Widget
    {
      public RewardScroll scroll;
      public boolean positioned;
      /**
       * Rebuilds today's cell at the same child index so ordering is kept; it relies on todayCell
       * having been set when the grid was built.
       */
      public void refreshToday()
      {
        int offset=scroll.children2.indexOf(scroll.todayCell);
        scroll.removeChild(scroll.todayCell);
        
        RewardItem updated=scroll.todayCell.item;
        // The item object is shared, so marking it here also changes the entry in the loader's
        // items array.
        updated.unlocked=true;
        updated.claimable=false;
        
        RewardCell notToday=new RewardCell(updated);
        scroll.insertChild(notToday, offset);
        scroll.todayCell=notToday;
      }
      public RewardGrid(RewardItem items[],int width,int height)
      {
        scroll=new RewardScroll(width,height);
        for (int i=0;i<items.length;i++)
        {
          RewardItem item=items[i];
          RewardCell cell=new RewardCell(item);
          // Parsing marks at most one entry claimable, since round equals i for one index only.
          if (cell.item.claimable)
          {
            scroll.todayCell=cell;
          }
          scroll.addChild(cell);
        }
        setBounds(posX,posY,width,height,anchor);
      }
      public void pointerPressed(int x, int y)
      {
        if (scroll.contains(x, y))
        {
          scroll.pointerPressed(x, y);
        }
      }
      public void pointerDragged(int x, int y)
      {
        scroll.pointerDragged(x, y);
      }
      public void pointerReleased(int x, int y)
      {
        scroll.pointerReleased(x, y);
      }
      public void paint(BitmapGraphics g)
      {
        scroll.position(getMiddleX(), getMiddleY(),3);
        scroll.paint(g);
        // on first paint, shift the scroll content relative to today's cell
        if (!positioned)
        {
          positioned=true;
          // Runs after scroll.paint so the cell coordinates read below are the ones just drawn.
          // With the first cell at top 100 and today's at 412, the first cell is placed at 100 -
          // 312 = -212, lifting today's row to where the list began.
          if (scroll.todayCell!=null)
          {
            Widget firstCell=scroll.getFirstChild();
            scroll.layoutFirstAt(firstCell.getLeft(),firstCell.getTop()-(scroll.todayCell.getTop()-firstCell.getTop()),20);
          }
        }
      }
      public class RewardScroll extends GridScrollPanel
      {
        public RewardCell selected;
        public RewardCell todayCell;
        public ProgressBar indicator;
        
        public RewardScroll(int width,int height)
        {
          super(width,height);
          // Gaps are 6 pixels between columns and 16 between rows; the indicator is 24 pixels
          // shorter than the view.
          this.columnGap=6;
          this.rowGap=16;
          indicator=new ProgressBar(this.height3-24);
        }
        public void paint(BitmapGraphics g)
        {
          super.paint(g);
          // The indicator is drawn only when there are cells, because it reads the first child's
          // top.
          if (!isEmpty())
          {
            indicator.position(getRight(), getMiddleY(), 3);
            indicator.layout(getTop(),getFirstChild().getTop(),getContentHeight(),height3,getScrollOffset());
            indicator.paint(g);
          }
        }
        public void pointerPressed(int x, int y)
        {
          super.pointerPressed(x, y);
          // A cell is marked pressed only when the base class has started a drag on this press.
          if (dragging)
          {
            selected=(RewardCell)findChildAt(x, y);
            if (selected!=null)
            {
              selected.pressed=true;
            }
          }
        }
        public void pointerDragged(int x, int y)
        {
          super.pointerDragged(x, y);
          // Once movement passes the drag threshold the press is cancelled, so scrolling does not
          // also open an item.
          if (isBeyondDragThreshold(y))
          {
            if (selected!=null)
            {
              selected.pressed=false;
              selected=null;
            }
          }
          if (dragging)
          {
            indicator.start();
          }
        }
        public void pointerReleased(int x, int y)
        {
          super.pointerReleased(x, y);
          // An item opens only if it is still pressed and the release lands inside the same cell.
          if (selected!=null&&selected.pressed)
          {
            if (selected.contains(x, y))
            {
              SoundEffects.play((byte)4,1);
              
              selected.pressed=false;
              
              RewardItem item=selected.item;
              // Only type 1 rewards open the item info screen, keyed by the entry's index; other
              // types just play the sound.
              if (item.type==1)
              {
                ScreenManager.pushScreen(new ItemInfoScreen(new ItemInfoToggleRequest(item.index)));
              }
              selected=null;
            }
          }
        }
      }
    }
    public RewardPanel()
    {
      super(480);
      
      // The header shows today's date from the device clock, each part zero-padded below 10, so
      // March 9 gives month "03" and day "09" between the year, month and day characters.
      Font scoreFont=UiHelper.font20Plain;
      Calendar c=Calendar.getInstance();
      c.setTime(new Date(System.currentTimeMillis()));
      int pieces[]=new int[3];
      String texts[]=new String[3];
      pieces[0]=c.get(Calendar.YEAR);
      pieces[1]=(c.get(Calendar.MONTH)+1);
      pieces[2]=c.get(Calendar.DAY_OF_MONTH);
      for (int i=0;i<3;i++)
      {
        if (pieces[i]<10)
        {
          texts[i]=new StringBuilder("0").append(pieces[i]).toString();
        }
        else
        {
          texts[i]=String.valueOf(pieces[i]);
        }
      }
      StringBuilder topicSeq=new StringBuilder();
      topicSeq.append(texts[0]).append("年");
      topicSeq.append(texts[1]).append("月");
      topicSeq.append(texts[2]).append("日");
      RichText topicLabel=new RichText(scoreFont,topicSeq.toString());
      topicLabel.baseColor=0xFFffFF;
      super.setInfoWidget(topicLabel);
      
      GameImage titleImage=loadImage("title_everydayreward.png",5);
      sideButton=new TransformedImageItem(titleImage);
      
      // Close is added before Claim, which sets their order in the panel.
      super.addButton(new CloseButton());
      super.addButton(new ClaimButton());
    }
  }
  public void onPaint(BitmapGraphics g)
  {
    UiHelper.drawDimBackground(g);
    panel.position(GameCanvas.screenWidth>>1, GameCanvas.screenHeight>>1, 3);
    panel.paint(g);
    // The popup is painted over the panel; it is dropped only after this frame, so one frame with
    // it still follows loading.
    if (popup!=null)
    {
      popup.paint(g);
    }
    if (popup!=null&&loader!=null&&loader.loaded)
    {
      popup=null;
    }
  }
  public void onPointerPressed(int x, int y)
  {
    // Input is ignored while the loading popup is present.
    if (popup!=null)return;
    
    if (panel.contains(x, y))
    {
      panel.pointerPressed(x, y);
    }
  }
  
  public void onPointerDragged(int x, int y)
  {
    if (popup!=null)return;
    panel.pointerDragged(x, y);
  }
  
  public void onPointerReleased(int x, int y)
  {
    if (popup!=null)return;
    panel.pointerReleased(x, y);
  }
  
  public void onRemoved()
  {
    if (panel!=null)
    {
      // Removal is forwarded to the panel through onLoaded.
      panel.onLoaded();
    }
  }
}
