/*
 * Shows the battlers on the other side from the own role, skipping any whose state is 1, as rows
 * in a scrollable vertical list, and records the tapped one in selected. UiHelper.flagH is shared
 * visibility state: the constructor sets it true, the toggle button flips it, and paint draws the
 * list only while it is false. A row sets refreshPending when its role reaches state 1. The next
 * paint with the list shown then rebuilds the list, or drops it once no battler qualifies.
 */
package app.battle.hud;

import app.sprite2.ProgressBar;
import app3.BattleRoleSprite;
import app.battle.BattleScene;
import game.ui.RichText;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;
import ui.frame.TransformedImageItem;
import ui.frame.VerticalList;
import ui.frame.Widget;
import ui.pager.SelectableItem;
import app.util.TextUtil;
import ysj.main.GameActivity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BattleNameList extends Widget
{
  /**
   * Set by a row's release and cleared by every press, so it holds the role tapped in the current
   * gesture, or null.
   */
  public BattleRoleSprite selected;
  public int pressY;
  public boolean pressed;
  public boolean refreshPending;
  public boolean active;
  /**
   * Number of rows that fit in half the screen height; more rows than this make the list scroll.
   */
  public byte maxVisible = 5;
  public Hashtable roles;
  public GameImage linearImage;
  public BattleScene battle;
  public VerticalList list;
  public ProgressBar scrollBar;

  public GameImage arrowLeft;
  public GameImage arrowRight;

  public TransformedImageItem toggleButton;

  public BattleNameList(BattleScene battle,Hashtable roles,int x,int y,int height, int ac) {
    this.roles=roles;
    this.linearImage = loadImage("battle_name_linear.png", 12);
    int w = this.linearImage.width;
    this.posX = x;
    this.posY = y;
    this.width3 = w;
    this.height3 = height;
    this.anchor = ac;
    this.battle=battle;
    // roles must hold the own role under gameData's key, otherwise the site comparison below
    // dereferences null.
    BattleRoleSprite me=(BattleRoleSprite)roles.get(battle2.BattleScene.gameData.getKey());
    Vector battlerList = new Vector();
      for (Enumeration e = roles.elements(); e.hasMoreElements(); )
    {
      BattleRoleSprite r = (BattleRoleSprite)e.nextElement();
      if (r.getSiteDirect()!= me.getSiteDirect()&&r.getState()!=1 )
         battlerList.addElement(new BattlerItem( this.linearImage,r));
    }
    // With no qualifying battler, list stays null, and paint and every pointer handler return at
    // once.
    if (!battlerList.isEmpty())
    {
      // Example: screenHeight 720 and rows 45 px high give 360 / 45 = 8 visible rows; twelve
      // battlers then get a 360 px list, three get 135 px.
      this.maxVisible = (byte)(GameActivity.screenHeight/2 / ((BattlerItem)battlerList.firstElement()).height3);
      int listH;

    if (battlerList.size()>this.maxVisible)
            listH = ((BattlerItem)battlerList.firstElement()).height3 * this.maxVisible;
    else
      listH = ((BattlerItem)battlerList.firstElement()).height3 * battlerList.size();

     this.list = new VerticalList(this.posX, GameCanvas.screenHeight-25, this.width3,listH,36);

      this.scrollBar = new ProgressBar(this.list.getRight() + 8, this.list.getMiddleY(), this.list.height3, 6);
      this.scrollBar.updateFill(this.list.height3, this.list.content.contentHeight);
      for (Enumeration e = battlerList.elements(); e.hasMoreElements(); )
      {
        BattlerItem item = (BattlerItem) e.nextElement();
        this.list.addChild(item);
      }
    }
    // Starts hidden, and the toggle arrow below is picked to match.
    UiHelper.flagH =true;

    this.arrowLeft = new GameImage(GameImage.rotateBitmap(loadImage("income_arrow.png",5).pixels, 270F));
    this.arrowRight = new GameImage(GameImage.rotateBitmap(loadImage("income_arrow.png",5).pixels, 90F));

    this.toggleButton = new TransformedImageItem( UiHelper.flagH ? this.arrowRight : this.arrowLeft, 48, 48);
  }

  /**
   * Returns whether the touch hit the toggle; a hit flips flagH and rebuilds the button with the
   * matching arrow.
   */
  public boolean handleToggleClick(int touchX, int touchY)
  {
    if (this.toggleButton != null)
    {
      boolean hit = this.toggleButton.contains(touchX, touchY);
      if (hit)
      {
        UiHelper.flagH =(UiHelper.flagH ^=true);
        GameImage arrowImg = UiHelper.flagH ? this.arrowRight : this.arrowLeft;
        this.toggleButton = new TransformedImageItem(arrowImg, 48, 48);
      }
      return hit;
    }
    return false;
  }
  public boolean collideList(int x, int y)
  {
    if (this.list != null) {
      return this.list.contains(x,y);
    }
     return false;
  }

  @Override
  public void paint(BitmapGraphics g)
  {
    // Returning here also skips the toggle button, so once the list is dropped the toggle is no
    // longer drawn.
    if (list ==null)
      return;
    if (UiHelper.flagH ==false)
    {
    this.list.paint(g);

    if (!this.list.isEmpty() && this.scrollBar != null) {
      this.scrollBar.layout(this.list.getTop(), this.list.getFirstChild().getTop(), this.list.content.contentHeight, this.list.height3, this.list.getScrollOffset());
      this.scrollBar.paint(g);
    }

    // The rebuild runs inside paint and only while the list is shown, so a pending refresh waits
    // while flagH is true.
    if (refreshPending) {
      refreshPending = false;
      BattleRoleSprite me=(BattleRoleSprite)roles.get(battle2.BattleScene.gameData.getKey());
      Vector battlerList = new Vector();
      for (Enumeration e = roles.elements(); e.hasMoreElements(); )
      {
        BattleRoleSprite r = (BattleRoleSprite)e.nextElement();
        if (r.getSiteDirect()!= me.getSiteDirect()&&r.getState()!=1)

         battlerList.addElement(new BattlerItem( this.linearImage,r));
      }
      if (battlerList.isEmpty() && this.list != null) {
        this.list.content.clear();
        this.list = null;
        this.scrollBar = null;
      } else {
        if (this.list != null && this.list.contentHeight() != battlerList.size()) {
          this.list.content.clear();
        }
        this.maxVisible = (byte)(GameActivity.screenHeight/2 / ((BattlerItem)battlerList.firstElement()).height3);

        int listH;
        if (battlerList.size()>this.maxVisible)
          listH = ((BattlerItem)battlerList.firstElement()).height3 * this.maxVisible;
        else
        listH = ((BattlerItem)battlerList.firstElement()).height3 * battlerList.size();

        // The rebuilt list sits at screenHeight - 20, 5 px lower than the one built in the
        // constructor.
        this.list = new VerticalList(this.posX, GameCanvas.screenHeight-20, width3, listH, 36);
        // Unlike in the constructor, a scroll bar exists here only when rows exceed maxVisible.
        if (battlerList.size()>this.maxVisible){
         this.scrollBar = new ProgressBar(this.list.getRight() + 8, this.list.getMiddleY(), this.list.height3, 6);
         this.scrollBar.updateFill(this.list.height3, this.list.content.contentHeight);

      }else{
        this.scrollBar = null;
      }
      for (Enumeration e = battlerList.elements(); e.hasMoreElements(); ) {
        BattlerItem item = (BattlerItem) e.nextElement();
        this.list.addChild(item);
      }
    }
  }

   }
    // Drawn whatever flagH is, so the button stays reachable while the list is hidden.
    this.toggleButton.position(-8, GameCanvas.screenHeight+8, 36);
    this.toggleButton.paint(g);

   }

  @Override
  public void pointerDragged(int x, int y)
  {
    if (this.list == null)
      return;
    // Drags reach the list only once y has moved past the content's drag threshold.
    if (this.list.content.isBeyondDragThreshold(y)) {
      this.list.pointerDragged(x, y);
    }

  }
  @Override
  public void pointerPressed(int x, int y)
   {
     if (this.list == null)
       return;
    // Each press restarts the scroll bar and clears selected, so the following release decides the
    // selection afresh.
    this.pressed = true;
    this.list.pointerPressed(x, y);
     if (this.scrollBar != null) {
      this.scrollBar.start();
    }
    this.selected = null;
  }

  @Override
  public void pointerReleased(int x, int y)
   {
     if (list ==null)
       return;

     list.pointerReleased(x,y);
   }

 /**
  * Inner class: rows write the enclosing list's pressY, refreshPending and selected, and read its
  * battle.
  */
 public class BattlerItem extends SelectableItem
{
  public boolean touched;
  public boolean dragged;
  public TransformedImageItem icon;
  public BattleRoleSprite role;
  public TransformedImageItem background;
  public RichText label;
  public BattlerItem(GameImage loadImage, BattleRoleSprite role)
  {
    this.role = role;
    this.background = new TransformedImageItem(loadImage,0, 0, 20);
    // Label reads Lv, the level and a space, then the tooltip and name run together.
    this.label = new RichText(UiHelper.font18Plain, TextUtil.newBuilderFrom("Lv").append(role.getLevel()).append(" ").append(role.getTooltip()).append(role.getName()).toString());
    this.label.baseColor = 16777215;
    // The extra 5 px make up the row height that the list sizing divides by.
    this.setBounds( 0,0, this.background.width3,this.background.height3+5, 20);
  }
    @Override
    public void paint(BitmapGraphics g)
    {
      // A pressed or touched row draws its background 1 px right and 1 px lower than the resting
      // position and uses a different active label colour.
      if (this.pressed||touched==true)
      {
        this.background.position(this.getLeft(), this.getTop()+1, 20);
        this.background.paint(g);
        // Without an icon the label starts 10 px in; with one it starts after the icon's width
        // plus 2 px.
        if (icon==null)
        {
          this.label.position(this.background.getLeft() +10, this.background.getMiddleY(), 6);
        }
        else
        {
          this.icon.position(this.background.getLeft() + 10, this.background.getMiddleY(), 6);
          this.label.position(this.background.getLeft() + 10+icon.width3+2, this.background.getMiddleY(), 6);
        }
        // Inactive roles get the same label colour in both looks.
        if (this.role.isInactive())
          this.label.baseColor = 13421772;
        else
          this.label.baseColor = 16763955;
      }
      else
      {
        this.background.position(this.getLeft() -1, this.getTop(), 20);
        this.background.paint(g);
        if (icon==null)
        {
          this.label.position(this.background.getLeft() +10, this.background.getMiddleY(), 6);
        }
        else
        {
          this.icon.position(this.background.getLeft() + 10, this.background.getMiddleY(), 6);
          this.label.position(this.background.getLeft() + 10+icon.width3+2, this.background.getMiddleY(), 6);
        }
        if (this.role.isInactive())
          this.label.baseColor = 13421772;
        else
          this.label.baseColor = 16777215;
      }

      if (icon!=null)
        icon.paint(g);

      this.label.paint(g);
      // State 1 removes the role from the next rebuild, so the row asks the list to refresh.
      if (role.getState()==1)
      {
        refreshPending = true;
      }
      else if (this.role.isInactive()){
        // The death icon is loaded once while the role is inactive; when the role is active again
        // its onLoaded is called and the icon is dropped.
        if (role.getState() != 1 && this.icon == null) {
          this.icon = new TransformedImageItem(loadImage("battledie.png",12));
        }
      }else if (this.icon != null) {
        this.icon.onLoaded();
        this.icon = null;
      }
    }

    @Override
    public void pointerDragged(int x, int y)
  {
    System.out.println("battler Pressed  fffff ");
    // A drag cancels the press and marks the row, so the following release selects nothing.
    this.pressed = false;
    this.dragged = true;
  }

    @Override
    public void pointerPressed(int x, int y)
    {
      pressY=y;
      this.touched =true;
      this.dragged = false;
      System.out.println(  "battle.canselect() pointerPressed"+ battle.canselect());
      // pressed is set only when the battle allows selecting, while touched alone still drives the
      // pressed look.
      if (battle.canselect())
      this.pressed = true;
    }

    @Override
    public void pointerReleased(int x, int y)
    {
      System.out.println(this.pressed+ " battleNameList pointerReleased"+ this.contains(x, y));
      // Selects only on an undragged, pressed release inside the row for an active role; the flags
      // reset either way.
      if ((this.pressed) && (this.contains(x, y)) && (!this.role.isInactive()) && (this.dragged == false))
      {
        BattleNameList.this.selected=role;
      }
      this.pressed = false;
      touched = false;
      System.out.println(this.role.isInactive() + " dead "+ this.dragged);
      this.dragged = false;
    }
  }
}
