/*
 * Shows a scrollable message in a centred panel with a close button and, when a confirm action is
 * set, an open button. Pointer events go to the panel, which passes them to an inner ScrollPanel
 * wrapping a VerticalScrollPanel. That inner widget draws a scroll bar and a bobbing arrow when
 * more text lies below. Both buttons play a sound and remove this screen from ScreenManager.
 */
package app.feature.dialog;

import HD.connect.EventConnect;
import app.feature.BobbingArrow;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.prop.ui.FrameButton;
import app.prop.ui.ItemPanel;
import app.sprite2.ProgressBar;
import game.sound.SoundEffects;
import game.ui.RichText;
import game.ui.UiHelper;
import game.GameCanvas;
import game.ScreenManager;
import game.Screen2;
import ui.frame.VerticalScrollPanel;
import ui.frame.Widget;

public class FeatureDialog extends Screen2 {
	public ContentPanel panel;
	public EventConnect onConfirm;

	public FeatureDialog(String info) {
		// The panel is placed at half the screen width and half the screen height.
		this.panel = new ContentPanel(info, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
	}

	/**
	 * The open button is added only for a non-null event, so passing null leaves just the close
	 * button.
	 */
	public void setOnConfirm(EventConnect event) {
		this.onConfirm = event;
		if (event != null)
			this.panel.addButton(new OpenButton());
	}

	@Override
	public void onPointerPressed(int x, int y) {
		// Presses start only inside the panel, but releases and drags are always forwarded, so a
		// gesture begun inside still ends after the pointer leaves it.
		if (this.panel.contains(x, y))
			this.panel.pointerPressed(x, y);
	}

	@Override
	public void onPointerReleased(int x, int y) {
		this.panel.pointerReleased(x, y);
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		this.panel.paint(g);
	}

	@Override
	public void onPointerDragged(int x, int y) {
		this.panel.pointerDragged(x, y);
	}

	public class CloseButton extends FrameButton {
		public CloseButton() {
		}

		@Override
		public void action() {
			SoundEffects.play((byte) 3, 1);
			ScreenManager.removeScreen(FeatureDialog.this);
		}

		@Override
		public GameImage createIcon() {
			return loadImage("word_close.png", 7);
		}
	}

	public class OpenButton extends FrameButton {
		public OpenButton() {
		}

		@Override
		public void action() {
			// The dialog is removed before the stored action runs, so any screen the action pushes
			// goes on after the dialog is gone.
			SoundEffects.play((byte) 3, 1);
			ScreenManager.removeScreen(FeatureDialog.this);
			EventConnect event = FeatureDialog.this.onConfirm;
			if (event != null)
				event.action();
		}

		@Override
		public GameImage createIcon() {
			return loadImage("word_open.png", 7);
		}
	}

	public class ContentPanel extends ItemPanel {
		public ContentPanel(String text, int x, int y, int i) {
			// ScrollPanel sizes itself from this panel's width3 minus 96.
			super(x, y, 416, i);
			RichText richtext1 = new RichText(UiHelper.font28Style3, "· 新手小贴士");
			richtext1.baseColor = 16777215;
			this.sideButton = richtext1;
			this.footerWidget = new ScrollPanel(text);
			RichText richtext2 = new RichText(UiHelper.font18Plain, "《异世界OL》开发团队");
			richtext2.baseColor = 16777215;
			super.setInfoWidget(richtext2);
			// The close button is added here, so every dialog has it and it comes before any open
			// button added later.
			super.addButton(new CloseButton());
		}

		public class ScrollPanel extends Widget {
			public VerticalScrollPanel list;
			public ProgressBar scrollBar;
			public BobbingArrow arrow;

			public ScrollPanel(String text) {
				this.setBounds(this.posX, this.posY, ContentPanel.this.width3 - 96, 256, this.anchor);
				RichText text1 = new RichText(UiHelper.font22Plain, text, this.width3, 8);
				text1.baseColor = 16777215;
				this.list = new VerticalScrollPanel(this.width3, this.height3);
				this.list.addChild(text1);
				// The bar's length is six sevenths of the list height: 256 * 6 / 7 truncates to
				// 219.
				this.scrollBar = new ProgressBar(this.list.height3 * 6 / 7);
				this.arrow = new BobbingArrow();
			}

			@Override
			public void paint(BitmapGraphics g) {
				this.list.position(this.getMiddleX(), this.getTop(), 17);
				this.list.paint(g);
				// The scroll bar and arrow are drawn only when isEmpty() is false.
				if (!this.list.isEmpty()) {
					this.scrollBar.position(this.list.getRight() + 6, this.list.getMiddleY(), 3);
					this.scrollBar.layout(this.list.getTop(), this.list.getFirstChild().getTop(), this.list.contentHeight,
							this.list.height3, this.list.getScrollOffset());
					this.scrollBar.paint(g);
					// show the arrow while more content lies below the visible area
					if (!this.list.children3.isEmpty() && this.list.contentHeight > this.list.height3
							&& this.list.getBottom() < ((Widget) this.list.children3.lastElement()).getBottom()) {
						this.arrow.position(this.list.getMiddleX(), this.list.getBottom() + 4, 17);
						this.arrow.paint(g);
					}
				}
			}

			@Override
			public void pointerDragged(int x, int y) {
				this.list.pointerDragged(x, y);
				// The scroll bar is started only while the list reports that it is being dragged.
				if (this.list.dragging)
					this.scrollBar.start();
			}

			@Override
			public void pointerPressed(int x, int y) {
				if (this.list.contains(x, y))
					this.list.pointerPressed(x, y);
			}

			@Override
			public void pointerReleased(int x, int y) {
				this.list.pointerReleased(x, y);
			}
		}
	}
}
