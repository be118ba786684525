/*
 * A full-screen map guide. A GuideDialog shows the player's coordinates, a zone title, close and
 * optional detail buttons, and a ScrollPager that pans a map image chosen by roleKind. Markers
 * built from LookupCache entries, plus the player's role icon, are placed on that image by
 * multiplying grid coordinates by speed and scale. onUpdate flips blinkOn every four updates, and
 * the markers draw their icons only while it is on. Opening the screen also sends one packet, and
 * pointer events are passed through to the dialog.
 */
package app.guide;

import android.graphics.Matrix;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import battle2.BattleScene;
import battle2.StageNames;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;
import app.minimap.Bounds;
import app.minimap.LookupCache;
import app.reward.GuildInfoDialog;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;
import app.loading.GameMain;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import game.sound.SoundEffects;
import app.io.PrefixedDataOutput;
import game.Screen2;
import game.GameCanvas;
import game.ScreenManager;
import app.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class GuidePanel extends Screen2 {
          public    GuideDialog panel;
          public    LookupCache data;
          public    int roleKind;
          public    Vector markers;
          /**
           * Pixels per grid unit on the map image: 1 by default, 4 for roleKind 1 and 3 for
           * roleKind 2.
           */
          public    byte speed = 1;
          /**
           * Shared by every marker, so all marker icons blink together.
           */
          public    boolean blinkOn;
          public    GameImage roleImage;
          public    byte blinkTimer;

          public GuidePanel(int roleKind, LookupCache data) {
                    this.roleKind = roleKind;
                    this.panel = new GuideDialog();
                    this.data = data;
                    this.markers = new Vector();
                    this.roleImage = ImageCache.acquireImage("role.png", 51);

                    if (roleKind == 1) {
                              this.speed = 4;
                    } else if (roleKind == 2) {
                              this.speed = 3;
                    }

                    if (data != null) {
                              // Each entry's left value is tried as a player id. A known player
                              // gets a marker at its own col and row, and only if it has an
                              // effectPlayer. Otherwise the entry itself is used, with width as
                              // the column and top as the row.
                              Enumeration entries = data.entries.elements();

                              while (entries.hasMoreElements()) {
                                        Bounds e = (Bounds) entries.nextElement();
                                        if (SceneController.playersById.containsKey(String.valueOf(e.left))) {
                                                  RoleSprite role = (RoleSprite) SceneController.playersById.get(String.valueOf(e.left));
                                                  if (role.effectPlayer != null) {
                                                            // MarkerSprite is an inner class, so it is created
                                                            // through this enclosing instance.
                                                            this.markers.addElement(this.new MarkerSprite(1, role.col, role.row, 33, role));
                                                  }
                                        } else {
                                                  this.markers.addElement(this.new MarkerSprite(1, e.width, e.top, 33, e));
                                        }
                              }
                    }

                    // Writes a byte 1 and a short 9 and sends the bytes with command -52 through
                    // GameMain.engineBridge; any exception is only printed, so the screen still
                    // opens.
                    try {
                              ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                              DataOutputStream os = new PrefixedDataOutput(bytes);
                              os.writeByte(1);
                              os.writeShort(9);

                              try {
                                        byte[] data1 = bytes.toByteArray();
                                        GameMain.engineBridge.sendPacket((byte) -52, data1);
                                        bytes.close();
                                        os.close();
                              } catch (IOException ioException) {
                                        ioException.printStackTrace();
                              }
                    } catch (Exception exception) {
                              exception.printStackTrace();
                    }

          }

          @Override
          public void onPaint(BitmapGraphics g) {
                    // The dialog is re-centred on the screen every frame; >> 1 halves the screen
                    // size.
                    this.panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
                    this.panel.paint(g);
          }

          @Override
          public void onPointerPressed(int x, int y) {
                    // Presses reach the dialog only inside its bounds, while drags and releases
                    // are always forwarded.
                    if (this.panel.contains(x, y)) {
                              this.panel.pointerPressed(x, y);
                    }

          }

          @Override
          public void onPointerDragged(int x, int y) {
                    this.panel.pointerDragged(x, y);
          }

          @Override
          public void onRemoved() {
                    // Releases the dialog's resources when the screen is removed.
                    if (this.panel != null) {
                              this.panel.onLoaded();
                    }

          }

          @Override
          public void onPointerReleased(int x, int y) {
                    this.panel.pointerReleased(x, y);
          }

          @Override
          public void onUpdate() {
                    // The timer counts 1 to 4, then flips blinkOn and resets, so icons are shown
                    // for four updates and hidden for four.
                    ++this.blinkTimer;
                    if (this.blinkTimer >= 4) {
                              this.blinkOn = !this.blinkOn;
                              this.blinkTimer = 0;
                    }

          }

          /**
           * Map marker whose offsetX and offsetY are grid coordinates, not pixels; ScrollPager
           * converts them when it lays out the page.
           */
          public class MarkerSprite extends Widget {
                    public RoleSprite npcInfo;
                    public GameImage iconImage;
                    public Bounds entry;
                    public int offsetX;
                    public int offsetY;
                    public GameImage yellowWenImage;
                    public GameImage yellowGanImage;
                    public GameImage redWenImage;

                    public MarkerSprite(int iconType, int offsetX, int offsetY, int aligin, RoleSprite npcInfo) {
                              this(iconType, offsetX, offsetY, aligin);
                              this.npcInfo = npcInfo;
                    }

                    public MarkerSprite(int iconType, int offsetX, int offsetY, int aligin, Bounds entry) {
                              this(iconType, offsetX, offsetY, aligin);
                              this.entry = entry;
                    }

                    /**
                     * iconType must be 0, 1 or 2, otherwise iconImage stays null and setBounds has
                     * no image to measure; every marker here is built with 1.
                     */
                    public MarkerSprite(int iconType, int offsetX, int offsetY, int anchor) {
                              if (iconType == 0) {
                                        this.iconImage = this.loadImage("role.png", 51);
                              } else if (iconType == 1) {
                                        this.iconImage = this.loadImage("npc.png", 51);
                              } else if (iconType == 2) {
                                        this.iconImage = this.loadImage("chuan.png", 51);
                              }

                              this.offsetX = offsetX;
                              this.offsetY = offsetY;
                              this.setBounds(this.posX, this.posY, this.iconImage.width, this.iconImage.height, anchor);
                    }

                    // draws the blinking state icon above the marker
                    public final void drawMarkerIcon(BitmapGraphics g, int type) {
                              // Types 1, 2 and 3 each load their image once and cache it in a
                              // field; any other type draws nothing.
                              if (GuidePanel.this.blinkOn) {
                                        if (type == 1) {
                                                  if (this.yellowGanImage == null) {
                                                            this.yellowGanImage = this.loadImage("yellowgan.png", 51);
                                                  }

                                                  g.drawImageAnchored(this.yellowGanImage, this.getMiddleX(), this.getBottom(), 33);
                                        } else if (type == 2) {
                                                  if (this.redWenImage == null) {
                                                            this.redWenImage = this.loadImage("redwen.png", 51);
                                                  }

                                                  g.drawImageAnchored(this.redWenImage, this.getMiddleX(), this.getBottom(), 33);
                                        } else if (type == 3) {
                                                  if (this.yellowWenImage == null) {
                                                            this.yellowWenImage = this.loadImage("yellowwen.png", 51);
                                                  }

                                                  g.drawImageAnchored(this.yellowWenImage, this.getMiddleX(), this.getBottom(), 33);
                                        }

                              }
                    }

                    @Override
                    public void paint(BitmapGraphics graphics) {
                              // The icon type comes from the role's effect sprite level, or from
                              // the entry's height when the marker was built from an entry.
                              if (this.npcInfo != null) {
                                        if (this.npcInfo.effectPlayer != null) {
                                                  this.drawMarkerIcon(graphics, this.npcInfo.effectPlayer.sprite.level);
                                        }
                              } else if (this.entry != null) {
                                        this.drawMarkerIcon(graphics, this.entry.height);
                              }
                    }
          }

          /**
           * Full-screen panel that assembles the title, the side tag, the buttons and the map
           * pager.
           */
          public class GuideDialog extends ItemPanel {
                    public ScrollPager scrollPager;

                    public GuideDialog() {
                              super(GameCanvas.screenWidth, GameCanvas.screenHeight);
                              RichText title = new RichText(UiHelper.font20Plain, TextUtil.appendIntString(TextUtil.newBuilderFrom("当前坐标(").append(BattleScene.gameData.col).append(","), BattleScene.gameData.row, ")"));
                              title.baseColor = 16777215;
                              super.setInfoWidget(title);
                              super.sideButton = new TitleTag(GuidePanel.this.roleKind);
                              super.addButton(new CloseButton());
                              // originX is narrowed to a byte before the range check, so for
                              // example 257 becomes 1 and passes.
                              byte originX = (byte) BattleScene.gameData.originX;
                              // The detail button exists only while originX is in the range 1 to 31.
                              if (originX >= 1 && originX <= 31) {
                                        DetailButton detailButton = new DetailButton();
                                        super.addButton(detailButton);
                              }

                              // The pager's image is named by roleKind, its width is the panel
                              // width minus 32, and its third argument sets the height to 410.
                              this.scrollPager = new ScrollPager(GuidePanel.this.roleKind, this.width3 - 72 + 40, 410);
                              super.footerWidget = this.scrollPager;
                    }

                    /**
                     * Holds the map image for ScrollPager; its own paint draws nothing, so
                     * ScrollPager draws pageImage directly.
                     */
                    public class PageImage extends TransformedImageItem {
                              public GameImage pageImage;

                              public PageImage(GameImage gameImage, float scaleFactor) {
                                        super(gameImage, gameImage.width, gameImage.height);
                                        this.pageImage = gameImage;
                                        new Matrix();
                              }

                              @Override
                              public void paint(BitmapGraphics g) {
                              }
                    }

                    /**
                     * Viewport over the map page. offsetX and offsetY shift the page from the
                     * pager's centre, and the dragLast fields record the previous pointer
                     * position.
                     */
                    public class ScrollPager extends Widget {
                              public PageImage page;
                              public float scale;
                              public int dragLastX;
                              public byte marginX;
                              public int dragLastY;
                              public byte marginY;
                              public int offsetX;
                              public int offsetY;

                              public ScrollPager(int imageId, int width, int textIsPhysicalString) {
                                        this.marginX = 5;
                                        this.marginY = -3;
                                        // For roleKind 2 the map comes from "2.png"; scale stays
                                        // 1.
                                        GameImage preview = this.loadImage(imageId + ".png", 46);
                                        this.scale = 1.0F;
                                        int previewHeight = preview.height;
                                        this.page = new PageImage(this.loadImage(imageId + ".png", 46), this.scale);
                                        this.setBounds(this.posX, this.posY, width, textIsPhysicalString, this.anchor);
                              }

                              @Override
                              public void onLoaded() {
                                        if (this.page != null) {
                                                  this.page.onLoaded();
                                        }

                              }

                              @Override
                              public void paint(BitmapGraphics g) {
                                        if (this.page != null) {
                                                  // once the page reaches an edge, keep it within its vertical scroll range
                                                  if (this.page.getLeft() <= this.getLeft() + (int) this.marginX || this.page.getTop() <= this.getTop() + this.marginY || this.page.getRight() >= this.getRight() - (int) this.marginX || this.page.getBottom() >= this.getBottom() - 0) {
                                                            // Horizontal panning is cancelled here. overflow is
                                                            // half the height difference: a 600-pixel page in a
                                                            // 410-pixel pager gives 95, so offsetY 120 is
                                                            // clamped to 95, and a page no taller than the pager
                                                            // is re-centred.
                                                            int overflow = (this.page.height3 - this.height3) / 2;
                                                            this.offsetX = 0;
                                                            if (overflow > 0) {
                                                                      if (this.offsetY > overflow) {
                                                                                this.offsetY = overflow;
                                                                      } else if (this.offsetY < -overflow) {
                                                                                this.offsetY = -overflow;
                                                                      }
                                                            } else {
                                                                      this.offsetY = 0;
                                                            }
                                                  }

                                                  // The page is centred on the pager plus the pan
                                                  // offsets, raised 2 pixels.
                                                  this.page.position(this.getMiddleX() + this.offsetX, this.getMiddleY() + this.offsetY - 2, 3);
                                                  // The map is clipped to the pager and drawn at alpha
                                                  // 204 (80% opacity); alpha returns to 255 so that
                                                  // markers and the role icon are opaque.
                                                  g.setClip(this.getLeft(), this.getTop(), (int) this.width3, (int) this.height3);
                                                  g.paint.setAlpha(204);
                                                  PageImage page = this.page;
                                                  int middleX = page.getMiddleX();
                                                  int middleY = this.page.getMiddleY();
                                                  if (page.pageImage != null) {
                                                            g.drawImageAnchored(page.pageImage, middleX, middleY, 3);
                                                  }

                                                  g.paint.setAlpha(255);
                                                  Enumeration markerEnum = GuidePanel.this.markers.elements();

                                                  while (markerEnum.hasMoreElements()) {
                                                            MarkerSprite marker = (MarkerSprite) markerEnum.nextElement();
                                                            // A marker at grid (20, 15) with speed 4 and scale 1
                                                            // lands 80 pixels right of and 60 pixels below the
                                                            // page's top-left corner.
                                                            marker.position((int) ((float) this.page.getLeft() + (float) marker.offsetX * (float) GuidePanel.this.speed * this.scale), (int) ((float) this.page.getTop() + (float) marker.offsetY * (float) GuidePanel.this.speed * this.scale), 33);
                                                            marker.paint(g);
                                                  }

                                                  GameImage roleImage = GuidePanel.this.roleImage;
                                                  // The player's own position uses the same transform
                                                  // as the markers, so it lines up with them on the
                                                  // map.
                                                  int roleX = (int) ((float) this.page.getLeft() + (float) BattleScene.gameData.col * (float) GuidePanel.this.speed * this.scale);
                                                  int roleY = (int) ((float) this.page.getTop() + (float) BattleScene.gameData.row * (float) GuidePanel.this.speed * this.scale);
                                                  g.drawImageAnchored(roleImage, roleX, roleY, 33);
                                                  UiHelper.fillScreen(g);
                                        }
                              }

                              @Override
                              public void pointerDragged(int x, int y) {
                                        if (this.contains(x, y)) {
                                                  // A drag pans only while the page crosses at least
                                                  // one edge of the pager; the offset moves by the
                                                  // pointer delta since the last recorded position,
                                                  // and paint then clamps it.
                                                  if (this.page.getTop() < this.getTop() + this.marginY || this.page.getBottom() > this.getBottom() + 0 || this.page.getLeft() < this.getLeft() + this.marginX || this.page.getRight() > this.getRight() - (int) this.marginX) {
                                                            int deltaX = x - this.dragLastX;
                                                            int deltaY = y - this.dragLastY;
                                                            this.offsetX += deltaX;
                                                            this.offsetY += deltaY;
                                                            this.dragLastX = x;
                                                            this.dragLastY = y;
                                                  }

                                        }
                              }

                              @Override
                              public void pointerPressed(int x, int y) {
                                        // A press inside the pager sets the starting point for the
                                        // deltas computed in pointerDragged.
                                        if (this.contains(x, y)) {
                                                  this.dragLastX = x;
                                                  this.dragLastY = y;
                                        }
                              }

                              @Override
                              public void pointerReleased(int x, int y) {
                              }
                    }

                    public class CloseButton extends FrameButton {
                              public CloseButton() {
                              }

                              @Override
                              public void action() {
                                        // Plays sound 3, then calls ScreenManager.pushScreen with
                                        // null.
                                        SoundEffects.play((byte) 3, 1);
                                        ScreenManager.pushScreen(null);
                              }

                              @Override
                              public GameImage createIcon() {
                                        return this.loadImage("word_close.png", 7);
                              }
                    }

                    public class TitleTag extends Widget {
                              public TransformedImageItem pin = new TransformedImageItem(this.loadImage("thumbtack.png", 6));
                              public RichText label;

                              public TitleTag(int zoneIndex) {
                                        // The label shows the zone name that StageNames gives for
                                        // roleKind.
                                        RichText text = new RichText(UiHelper.font28Style3, StageNames.getZoneName(zoneIndex));
                                        this.label = text;
                                        text.baseColor = 16777215;
                                        // Width is the pin, a 16-pixel gap and the zone label; the
                                        // pin is drawn at the left edge and the label at the right
                                        // edge.
                                        this.setBounds(this.posX, this.posY, this.pin.width3 + 16 + text.width3, text.height3, this.anchor);
                              }

                              @Override
                              public void paint(BitmapGraphics g) {
                                        this.pin.position(this.getLeft(), this.getMiddleY() + 4, 36);
                                        this.pin.paint(g);
                                        this.label.position(this.getRight(), this.getMiddleY() - 3, 10);
                                        this.label.paint(g);
                              }
                    }

                    public class DetailButton extends FrameButton {
                              public DetailButton() {
                              }

                              @Override
                              public void action() {
                                        SoundEffects.play((byte) 3, 1);
                                        // Opens a GuildInfoDialog centred on the middle of the
                                        // scroll pager.
                                        ScreenManager.pushScreen(new GuildInfoDialog(GuidePanel.this.panel.scrollPager.getMiddleX(), GuidePanel.this.panel.scrollPager.getMiddleY(), 3));
                              }

                              @Override
                              public GameImage createIcon() {
                                        return this.loadImage("word_detailed.png", 7);
                              }
                    }
          }
}
