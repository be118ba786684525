/*
 * Hosts one shop sub-screen at a time inside a menu panel, with a tab bar for four shops and exit
 * whose listener is the ShopEvents inner class. Each shop event clears and replaces the current
 * screen unless it is already of the requested type, and it calls reload so that a loading overlay
 * covers it. onUpdate drops the overlay once the sub-screen reports finish() true. While the
 * overlay is up, all pointer input is swallowed; afterwards presses go to the tab buttons or the
 * sub-screen, and releases go to both.
 */
package app.shop;

import javax.microedition.lcdui.Graphics;

import HD.screen.connect.Screen;
import HD.screen.connect.ScreenEventConnect;
import HD.screen.shopcity.ShopCityFunctionBarEventConnect;

import app.craft.MallScreen;
import app.shopcity.bar.ShopCityScreen;
import battle2.BattleScene;
import game.effect2.LoadingAnimation;
import game.effect2.TipManager;
import game.sound.SoundEffects;
import game.ui.UiHelper;
import app.graphics.BitmapGraphics;
import game.Screen2;
import game.ScreenManager;
import ui.panel.LabelPanel;

public class ShopScreen2 extends Screen2 implements ScreenEventConnect {

    /**
     * The active shop sub-screen. It is null until a shop event succeeds.
     */
    public Screen screen;
    public ShopEvents events = new ShopEvents();
    public LabelPanel menu = new LabelPanel();
    public ui.bottombar.BottomPanel functionBar;
    /**
     * A non-null value means input is blocked. reload sets it and onUpdate clears it.
     */
    public LoadingAnimation overlay;

    public ShopScreen2(int shopType) {
        ShopCityScreen shopBar = new ShopCityScreen();
        shopBar.listener = this.events;
        // shopType selects both the highlighted tab and the first sub-screen: 0 MallScreen, 1
        // HonorShopScreen, 2 ExchangeShopScreen, 3 ShopScreen.
        shopBar.selectIndex(shopType);
        this.functionBar = new ui.bottombar.BottomPanel(shopBar);
        // Any other shopType opens nothing, so screen stays null and the overlay is dropped on the
        // first update.
        switch (shopType) {
            case 0:
                this.events.shopCityEvent();
                break;
            case 1:
                this.events.honorShopEvent();
                break;
            case 2:
                this.events.exchangeShopEvent();
                break;
            case 3:
                this.events.mysticShopEvent();
        }


        // The events above may already have set an overlay through reload, and this line replaces
        // it with a fresh one either way.
        this.overlay = new LoadingAnimation();
    }

    @Override
    public void onUpdate() {
        // The overlay is dropped once the sub-screen's finish() returns true, or at once when no
        // sub-screen opened. Only then do the pointer handlers forward input.
        if (overlay != null && (screen == null || screen.finish())) {
            overlay = null;
        }
    }

    @Override
    public void onPaint(BitmapGraphics g) {
        UiHelper.drawDimBackground(g);
        this.menu.paint(g);

        this.functionBar.position(this.menu.getMiddleX(), this.menu.getBottom() - 14, Graphics.HCENTER | Graphics.BOTTOM);
        this.functionBar.paint(g);


        if (this.screen != null) {
            this.screen.paint(g);
        }
        if (this.overlay != null) {
            this.overlay.paint(g);
        }
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public void reload() {

        if (this.overlay == null) {
            this.overlay = new LoadingAnimation();
        }
    }

    @Override
    public void onRemoved() {
        // On removal, the menu and the tab bar get onLoaded and the sub-screen is cleared, but
        // screen itself stays assigned.
        if (this.menu != null) {
            this.menu.onLoaded();
        }

        if (this.functionBar != null) {
            this.functionBar.onLoaded();
        }

        if (this.screen != null) {
            this.screen.clear();
        }

    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (this.overlay == null && this.screen != null) {
            this.screen.pointerDragged(x, y);
        }

    }

    @Override
    public void onPointerPressed(int x, int y) {
        if (this.overlay == null) {
            // Presses inside the tab bar never reach the sub-screen, even when they miss the bar's
            // buttons.
            if (this.functionBar.contains(x, y)) {
                if (this.functionBar.buttons.contains(x, y)) {
                    this.functionBar.buttons.pointerPressed(x, y);
                }
            } else if (this.screen != null) {
                this.screen.pointerPressed(x, y);
            }
        }

    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.overlay == null) {
            if (this.screen != null) {
                this.screen.pointerReleased(x, y);
            }
            // Releases go to both the sub-screen and the tab buttons, regardless of where they
            // land.
            this.functionBar.buttons.pointerReleased(x, y);
        }

    }

    /**
     * 事件响应
     */
    public class ShopEvents implements ShopCityFunctionBarEventConnect {
        /**
         * False until the first shop event. That first event, normally the one the constructor
         * fires, is silent, and later ones play the click sound.
         */
        public boolean entered;

        @Override
        public void shopCityEvent() {

            // With gameData.enabled false, the mall is refused with a tip, and neither entered nor
            // the current screen changes.
            if (BattleScene.gameData.enabled) {
                if (this.entered) {
                    SoundEffects.play((byte) 4, 1);
                } else {
                    this.entered = true;
                }

                // Re-selecting the shop already shown keeps the existing screen. Otherwise the old
                // one is cleared before its replacement is built at the menu panel's bounds.
                if (!(screen instanceof MallScreen)) {
                    reload();
                    if (screen != null) {
                        screen.clear();
                        screen = null;
                    }

                    screen = new MallScreen(ShopScreen2.this, menu.getLeft(), menu.getTop(), menu.width3, menu.height3, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                TipManager.getInstance().showTip(null, "战斗中该功能不可用");
            }

        }

        @Override
        public void honorShopEvent() {

            if (entered) {
                SoundEffects.play((byte) 4, 1);
            } else {
                entered = true;
            }
            if (!(screen instanceof HonorShopScreen)) {
                reload();
                if (screen != null) {
                    screen.clear();
                    screen = null;
                }

                screen = new HonorShopScreen(ShopScreen2.this, menu.getLeft(), menu.getTop(), menu.width3, menu.height3, Graphics.TOP | Graphics.LEFT);
            }
        }


        @Override
        public void exchangeShopEvent() {

            if (entered) {
                SoundEffects.play((byte) 4, 1);
            } else {
                entered = true;
            }
            if (!(screen instanceof ExchangeShopScreen)) {
                reload();
                if (screen != null) {
                    screen.clear();
                    screen = null;
                }

                screen = new ExchangeShopScreen(ShopScreen2.this, menu.getLeft(), menu.getTop(), menu.width3, menu.height3, Graphics.TOP | Graphics.LEFT);
            }
        }

        @Override
        public void mysticShopEvent() {
            // Uses the same gameData.enabled guard as the mall, which the honor and exchange shops
            // do not have.
            if (BattleScene.gameData.enabled) {
                if (this.entered) {
                    SoundEffects.play((byte) 4, 1);
                } else {
                    this.entered = true;
                }

                if (!(screen instanceof ShopScreen)) {
                    reload();
                    if (screen != null) {
                        screen.clear();
                        screen = null;
                    }

                    screen = new ShopScreen(ShopScreen2.this, menu.getLeft(), menu.getTop(), menu.width3, menu.height3, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                TipManager.getInstance().showTip(null, "战斗中该功能不可用");
            }
        }

        @Override
        public void exitEvent() {

            SoundEffects.play((byte) 3, 1);
            ScreenManager.pushScreen(null);
        }
    }
}
