/*
 * Builds a modal panel around a MainMenu: an ItemPanel with a settings entry at its side, a close
 * button and the MainMenu as footer widget, plus a name strip, a title label and an optional
 * avatar image. Presses and releases go to the current view of both MainMenu side panels and to
 * the ItemPanel, while drags go only to the side panels. The close button either has the MainMenu
 * request state 1, when its flags differ from savedFlags, or reloads both side panels.
 */
package app.screen;

import android.graphics.BitmapFactory;

import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import game.ui.RichText;
import game.ui.UiHelper;
import app.ui.mainmenu.MainMenu;
import app.map.gear.GearButton;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import ui.frame.Widget;
import game.sound.SoundEffects;
import game.GameCanvas;
import game.Screen2;
import game.ScreenManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ysj.main.GameActivity;

public class MainScene extends Screen2 {
	public ItemPanel panel;
	public MainPanel menu;
	public MainMenu battleState;
	public GameImage nameStrip;
	public GameImage avatar;

	@Override
	public void onPaint(BitmapGraphics g) {
		menu.paint(g);
	}

	@Override
	public void onPointerPressed(int x, int y) {
		battleState.leftPanel.current.pointerPressed(x, y);
		battleState.rightPanel.current.pointerPressed(x, y);
		panel.pointerPressed(x, y);
	}

	@Override
	public void onPointerReleased(int x, int y) {
		battleState.leftPanel.current.pointerReleased(x, y);
		battleState.rightPanel.current.pointerReleased(x, y);
		panel.pointerReleased(x, y);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		battleState.leftPanel.pointerDragged(x, y);
		battleState.rightPanel.pointerDragged(x, y);
	}

	@Override
	public void onLoaded() {
	}

	public MainScene(MainMenu battleState) {
		// Assigned before MainPanel is built, because that constructor stores battleState as the
		// panel's footer widget.
		this.battleState = battleState;
		menu = this.new MainPanel();
	}

	public class MainPanel extends Widget {
		public SettingsButton settingsEntry;
		public RichText titleLabel;

		@Override
		public void onLoaded() {
			panel.onLoaded();
		}

		public MainPanel() {
			// This sets the outer scene's panel field, which onPointerPressed and
			// onPointerReleased use.
			panel = new ItemPanel(loadImage("rect13.png", 5), 440);
			settingsEntry = this.new SettingsButton();
			panel.sideButton = settingsEntry;
			panel.addButton(this.new CloseAction());
			panel.footerWidget = battleState;

			titleLabel = new RichText(UiHelper.font22Style3, "游戏设置");
			titleLabel.baseColor = 0xFFFFFF;

			nameStrip = loadImage("name_strip.png", 5);
			try {
				// Reads a file from the app's private storage through Context.openFileInput; if
				// the file is missing, avatar stays null and paint skips it.
				FileInputStream stream = GameActivity.instance.openFileInput("a.png");
				avatar = new GameImage(BitmapFactory.decodeStream(stream));
				stream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void paint(BitmapGraphics g) {
			panel.position(GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight >> 1, 3);
			panel.paint(g);

			g.drawImageAnchored(nameStrip, panel.getLeft(),
					panel.getMiddleY() + 38, 6);
			// The title's x comes from the MainMenu's left edge rather than the panel's, while its
			// y matches the name strip, 38 px below the panel's middle.
			titleLabel.position(battleState.getLeft() + 15, 
					panel.getMiddleY() + 38, 6);
			titleLabel.paint(g);
			if (avatar != null) {
				g.drawImageAnchored(avatar, panel.getRight() - 21, panel.getBottom() - 30, 40);
			}
		}

		public class CloseAction extends FrameButton {
			@Override
			public GameImage createIcon() {
				return loadImage("word_close.png", 7);
			}

			@Override
			public void action() {
				SoundEffects.play((byte) 3, 1);

				// The sound plays first, so an inactive menu still gives click feedback before the
				// early return.
				if (!battleState.active) {
					return;
				}

				// Changed flags go through requestState(1) behind a loading indicator; unchanged
				// flags only reload both side panels.
				if (battleState.flags != battleState.savedFlags) {
					UiHelper.showLoading();
					battleState.requestState((byte) 1);
				} else {
					battleState.leftPanel.onLoaded();
					battleState.rightPanel.onLoaded();
					ScreenManager.pushScreen(null);
				}
			}
		}

		public class SettingsButton extends Widget {
			public RichText label;
			public GearButton icon;

			public SettingsButton() {
				label = new RichText(UiHelper.font24Style3, "系统选项");
				label.baseColor = 0xFFFFFF;
				icon = new GearButton();

				// Width is the label width plus the icon width, and height is the icon's height.
				this.setBounds(posX, posY, label.width3 + icon.width3,
						icon.height3, anchor);
			}

			@Override
			public void onLoaded() {
				icon.onLoaded();
			}

			@Override
			public void paint(BitmapGraphics g) {
				icon.position(getLeft(), getMiddleY(), 6);
				label.position(icon.getRight() + 15, getMiddleY(), 6);
				icon.paint(g);
				label.paint(g);
			}
		}
	}

	@Override
	public void onRemoved() {
		// Removal reuses onLoaded, which passes through MainPanel to ItemPanel.onLoaded.
		menu.onLoaded();
	}

	@Override
	public void onUpdate() {
	}
}
