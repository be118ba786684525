/*
 * Static helpers shared by the game UI. The static block creates the shared fonts once at class
 * load. Loading and popup screens are tracked in static fields, so show and close calls pair up
 * and at most one loading screen is pushed at a time. The colour helpers replace the low byte of a
 * colour through ActionMapping. The rest format a membership expiry notice, open a shop prompt
 * screen, classify sprite ids by range, and pick level colour strings relative to the player's
 * level.
 */
package game.ui;

import app.craft.FunctionBarPanel;
import app.game.RoleWidget;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.graphics.UnusedStub;
import app.minimap.TeamHud;
import app.prop.ui.Divider;
import app.prop.ui.FrameButton;
import app.screen.BlankScene;
import app.util.TextUtil;
import battle2.BattleScene;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;
import game.sound.SoundEffects;
import ui.button.ActionButton;
import ui.frame.ShapeWidget;
import ysj.main.GameActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public class UiHelper {
    
    public static final Font font10Plain, font12Plain, font12Style3, font14Plain, font14Style2, font14Style3, font15Plain, font15Style3, font16Plain, font18Plain, font18Style1, font18Style2, font18Style3, font20Style2, font20Plain, font20Style1, font20Style3, font22Plain, font22Style2, font22Style3, font24Plain, font24Style3, font26Plain, font28Plain, font28Style3, font30Plain, font16Style3, titleFont;
    
    public static Hashtable cache = new Hashtable();
    
    public static boolean flagG, flagH;
    
    public static RoleWidget savedData;
    
    static {
        // The fonts are built here once when the class loads, and every caller shares these same
        // instances.
        font10Plain = Font.getFont(0, 10);
        
        font12Plain = Font.getFont(0, 12);
        font12Style3 = Font.getFont(3, 12);
        
        font14Plain = Font.getFont(0, 14);
        font14Style2 = Font.getFont(2, 14);
        font14Style3 = Font.getFont(3, 14);
        
        font15Plain = Font.getFont(0, 15);
        font15Style3 = Font.getFont(3, 15);
        
        font16Plain = Font.getFont(0, 16);
        
        font18Plain = Font.getFont(0, 18);
        font18Style1 = Font.getFont(1, 18);
        font18Style2 = Font.getFont(2, 18);
        font18Style3 = Font.getFont(3, 18);
        
        font20Style2 = Font.getFont(2, 20);
        font20Plain = Font.getFont(0, 20);
        font20Style3 = Font.getFont(3, 20);
        font20Style1 = Font.getFont(1, 20);
        
        titleFont = Font.getFont(0, 21);
        font22Plain = Font.getFont(0, 22);
        font22Style2 = Font.getFont(2, 22);
        font22Style3 = Font.getFont(3, 22);
        
        font24Plain = Font.getFont(0, 24);
        font24Style3 = Font.getFont(3, 24);
        
        font26Plain = Font.getFont(0, 26);
        
        font28Plain = Font.getFont(0, 28);
        font28Style3 = Font.getFont(3, 28);
        
        font30Plain = Font.getFont(0, 30);
        
        font16Style3 = Font.getFont(3, 16);
        
        // 类加载时创建一次，实例不保留
        new UnusedStub();
    }
    
    public static void drawDimBackground(BitmapGraphics g) {
        g.paint.setColor(0x99000000);
        // Covers the screen plus 100 pixels on every side in partly transparent black, then leaves
        // the paint opaque white for whatever draws next.
        g.fillRect(-100, -100, GameCanvas.screenWidth + 200, GameCanvas.screenHeight + 200);
        g.paint.setColor(0xffffffff);
    }
    
    // GameActivity.game 为空时抛出 NullPointerException
    public static boolean isReady() {
        if (GameActivity.game == null) {
            throw new NullPointerException();
        }
        return true;
    }
    
    public static boolean initialized = true;
    
    public static void fillScreen(BitmapGraphics g) {
        // Sets the clip from the origin to 200 pixels past the screen size in each direction.
        g.setClip(0, 0, GameCanvas.screenWidth + 200, GameCanvas.screenHeight + 200);
    }
    
    public static void showLoading() {
        // While loadingScreen is set, further calls to this method or showLoadingWith do nothing
        // until closeLoading clears it.
        if (loadingScreen == null) {
            ScreenManager.pushScreen(loadingScreen = new BlankScene());
        }
    }
    
    public static void showLoadingWith(String text) {
        if (loadingScreen == null) {
            ScreenManager.pushScreen(loadingScreen = new BlankScene(text));
        }
    }
    
    public static Screen2 loadingScreen;
    
    public static void closeLoading() {
        // Clearing the field lets the next show call push a fresh loading screen.
        if (loadingScreen != null) {
            ScreenManager.removeScreen(loadingScreen);
            loadingScreen = null;
        }
    }
    
    public static void showMemberExpiry() {
        Calendar cal = Calendar.getInstance();
        // expireTime is read as milliseconds for java.util.Date. Calendar months start at 0, hence
        // the +1, and fields below 10 get a leading 0, so month index 2 and day 5 print as 03-05.
        // The leading ¤ and six digits are in the colour-marker form RichText parses.
        cal.setTime(new Date(BattleScene.gameData.reportBuffer.expireTime));
        TeamHud.sharedBadge.addSystemText("", new StringBuffer().append("¤ffff00").append("会员使用权限至").append(cal.get(Calendar.YEAR)).append("-").append((cal.get(Calendar.MONTH) + 1) < 10 ? TextUtil.concatInt("0", (cal.get(Calendar.MONTH) + 1)) : (cal.get(Calendar.MONTH) + 1)).append("-").append(cal.get(Calendar.DAY_OF_MONTH) < 10 ? TextUtil.concatInt("0", cal.get(Calendar.DAY_OF_MONTH)) : cal.get(Calendar.DAY_OF_MONTH)).append(" ").append(cal.get(cal.HOUR_OF_DAY) < 10 ? TextUtil.concatInt("0", cal.get(cal.HOUR_OF_DAY)) : cal.get(cal.HOUR_OF_DAY)).append(":").append(cal.get(cal.MINUTE) < 10 ? TextUtil.concatInt("0", cal.get(cal.MINUTE)) : cal.get(cal.MINUTE)).append("止").toString());
    }
    
    public static Screen2 popupScreen;
    public static String statusText;
    
    public static void closePopup() {
        // Clearing popupScreen after removal makes a second call do nothing.
        if (popupScreen != null) {
            ScreenManager.removeScreen(popupScreen);
            popupScreen = null;
        }
    }
    
    public static int mapBodyColor(int color) {
        // Keeps the upper 24 bits and swaps the low byte through category 0, mapping column 0 to
        // column 1. If an entry maps 5 to 12, 0x01020305 becomes 0x0102030C; an unmatched index
        // comes back unchanged.
        int colorIndex = color & 255;
        return (color & -256) | ActionMapping.getInstance().lookupMapping(0, 1, colorIndex);
    }
    
    public static int mapClothesColor(int color) {
        // The same scheme with category 1; the helpers below use 2, 4, 6 and 5, as in
        // ActionMapping's load order.
        int colorIndex = color & 255;
        return (color & -256) | ActionMapping.getInstance().lookupMapping(1, 1, colorIndex);
    }
    
    public static int mapHairColor(int color) {
        int colorIndex = color & 255;
        return (color & -256) | ActionMapping.getInstance().lookupMapping(2, 1, colorIndex);
    }
    
    public static int mapWingsColor(int color) {
        int colorIndex = color & 255;
        return (color & -256) | ActionMapping.getInstance().lookupMapping(4, 1, colorIndex);
    }
    
    public static int mapHelmetColor(int color) {
        int colorIndex = color & 255;
        return (color & -256) | ActionMapping.getInstance().lookupMapping(6, 1, colorIndex);
    }
    
    public static int mapAccessoryColor(int color) {
        int colorIndex = color & 255;
        return (color & -256) | ActionMapping.getInstance().lookupMapping(5, 1, colorIndex);
    }
    
    /**
     * A screen saying the named item has run out, with a mall button and a cancel button. The
     * message shows the event between two colour markers, and titleLabel is a dark box as wide as
     * the panel and 24 pixels taller than the message.
     */
    public static class NotEnoughPopup extends Screen2 {
        public Divider panel;
        public ActionButton[] buttons;
        public RichText messageText;
        public ShapeWidget titleLabel;
        
        public NotEnoughPopup(String event) {
            this.panel = new Divider(168);
            this.buttons = new ActionButton[2];
            buttons[0] = new MallButton();
            buttons[1] = new CancelButton();
            StringBuffer sb = new StringBuffer();
            sb.append("『").append("¤ba55d8").append(event).append("¤ffffff").append("』不足了，快去商城购买吧！");
            // The message wraps at 14/16 of the panel width, so 336 gives 294; onPaint uses the
            // same 1/16 as the left inset.
            this.messageText = new RichText(UiHelper.font22Plain, sb.toString(), panel.width3 * 14 / 16, 4);
            this.messageText.baseColor = 0xffffff;
            this.titleLabel = new ShapeWidget(panel.width3, messageText.height3 + 24, 0xe5000000);
        }
        
        @Override
        public void onPaint(BitmapGraphics g) {
            
            panel.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            panel.paint(g);
            for (int i = 0; i < buttons.length; i++) {
                // Buttons sit in 96-pixel slots centred on the panel, 8 pixels above its bottom;
                // with two buttons the centres fall 48 pixels left and right of the middle.
                buttons[i].position(panel.getMiddleX() - (buttons.length * 96 >> 1) + 96 * i + 48, panel.getBottom() - 8, 33);
                buttons[i].paint(g);
            }
            // Placed after the buttons, because getMessageTop reads where buttons[0] was put
            // during this paint.
            titleLabel.position(panel.getMiddleX(), getMessageTop(), 3);
            titleLabel.paint(g);
            messageText.position(panel.getLeft() + (panel.width3 >> 4), getMessageTop() + 8, 6);
            messageText.paint(g);
        }
        
        public int getMessageTop() {
            // The midpoint between the panel top and the first button's top: a panel top of 100
            // and a button top of 260 give 180.
            return panel.getTop() + ((buttons[0].getTop() - panel.getTop()) >> 1);
        }
        
        @Override
        public void onPointerPressed(int x, int y) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].contains(x, y)) {
                    buttons[i].push(true);
                    break;
                }
            }
        }
        
        @Override
        public void onPointerReleased(int x, int y) {
            // Unlike a press, a release fires the action of any button under the point even if it
            // was not pressed; then every button is unpressed.
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].contains(x, y)) {
                    buttons[i].action();
                }
                buttons[i].push(false);
            }
        }
        
        @Override
        public void onRemoved() {
            // Calls onLoaded on each owned widget when the screen is removed.
            if (panel != null) {
                panel.onLoaded();
            }
            if (titleLabel != null) {
                titleLabel.onLoaded();
            }
            if (buttons != null) {
                for (int i = 0; i < buttons.length; i++) {
                    buttons[i].onLoaded();
                }
            }
        }
        public class CancelButton extends FrameButton {

            public CancelButton() {
                super();
            }
            
            @Override
            public GameImage createIcon() {
                return loadImage("word_cancel.png", 0x7);
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 3, 1);
                // NotEnoughPopup.this names the enclosing popup, so this button closes the very
                // screen that holds it.
                ScreenManager.removeScreen(NotEnoughPopup.this);
            }
        }
        public class MallButton extends FrameButton {
            
            @Override
            public GameImage createIcon() {
                return loadImage("word_mall.png", 0x7);
            }

            @Override
            public void action() {
                SoundEffects.play((byte) 4, 1);
                for (int i = 0; i < 4; i++) {
                    ScreenManager.pushScreen(null);
                }
                ScreenManager.pushScreen(new FunctionBarPanel(3));
            }
        }
    }
    
    public static void showShopPrompt(String title) {
        ScreenManager.pushScreen(new  NotEnoughPopup(title));
    }
    
    public static int levelOf(int spriteId) {
        // From 16100, 100-wide bands give levels 1 to 4, then 16500 to 16549 give 5 and 16550 to
        // 16599 give 6. So 16250 gives 2 and 16560 gives 6. Outside the bands, 15050 gives 1,
        // 15051 gives 2, 16600 gives 5 and any other id gives 0.
        if (spriteId >= 16100 && spriteId < 16200) {
            return 1;
        } else if (spriteId >= 16200 && spriteId < 16300) {
            return 2;
        } else if (spriteId >= 16300 && spriteId < 16400) {
            return 3;
        } else if (spriteId >= 16400 && spriteId < 16500) {
            return 4;
        } else if (spriteId >= 16500 && spriteId < 16550) {
            return 5;
        } else if (spriteId >= 16550 && spriteId < 16600) {
            return 6;
        } else {
            return (spriteId == 15050) ? 1 : (spriteId == 16600 ? 5 : (spriteId == 15051 ? 2 : 0));
        }
    }
    
    public static boolean isSpecialId(int spriteId) {
        // The first range excludes both ends, so 14300 is false and 14301 true. The 16100 range
        // stops before 16600, and the other ranges include both ends.
        return (spriteId > 14300 && spriteId < 14307) || (spriteId >= 10000 && spriteId <= 10050) || (spriteId >= 14000 && spriteId <= 14100) || (spriteId >= 14500 && spriteId <= 14550) || (spriteId >= 16100 && spriteId < 16600) || spriteId == 14512 || spriteId == 14498;
    }
    
    public static String levelColor(int level) {
        // Picks by d, the given level minus BattleScene.gameData.level: -2 to 2, -9 to -3, 3 to 4,
        // 5 or more, and below -9 each have their own string. With the player at 30, level 24
        // gives d = -6 and so 1eff00. The result is six hex digits without a ¤ prefix.
        if (level >= BattleScene.gameData.level - 2 && level <= BattleScene.gameData.level + 2) {
            return "ffd100";
        } else if (level >= BattleScene.gameData.level - 9 && level <= BattleScene.gameData.level - 3) {
            return "1eff00";
        } else if (level >= BattleScene.gameData.level + 3 && level <= BattleScene.gameData.level + 4) {
            return "f58cba";
        } else if (BattleScene.gameData.level + 5 <= level) {
            return "c41e3b";
        } else {
            return level < BattleScene.gameData.level - 9 ? "9d9d9d" : "ffffff";
        }
    }
}
