/*
 * Shows a queue of tappable notice strips that scroll upwards and are revealed as they rise into
 * the top maxVisible rows; it also sends one-off tips through TipManager. showAttackResult appends
 * a MessageItem below the last one. paint draws the items each frame and calls advance either
 * every intervalSeconds while the queue fits, or as soon as the head has finished scrolling when
 * the queue overflows. advance turns the head into an image that fades and drifts up as
 * activeItem, and gives every other item one row of upward travel.
 */
package game.ui.notice;

import HD.ui.map.prompt.friendCon;

import app.friend.FriendMenu;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import app.loading.GameMain;

import app.resources.ResourceHelper;

import app.util.TextUtil;

import battle2.StageNames;

import game.effect2.TipManager;

import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;

import game.ScreenManager;

import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Enumeration;
import java.util.Vector;

public class MessageList extends Widget {
	public Vector items;
	/**
	 * At most 3 rows are revealed at a time, and with a short queue the head leaves every 10
	 * seconds.
	 */
	public byte maxVisible = 3;
	public byte intervalSeconds = 10;
	public MessageItem activeItem;
	public long lastShowTime;
	public boolean childPressed;
	public boolean clicked;

	public MessageList(int centerX, int centerY, int align) {
		this.items = new Vector();
		this.posX = centerX;
		this.posY = centerY;
		this.width3 = 1;
		this.height3 = 1;
		this.anchor = align;
	}

	@Override
	public void onLoaded() {
		// Drops the fading snapshot and every queued item, calling each item's onLoaded first.
		// Going backwards keeps the remaining indexes valid during removal.
		this.activeItem = null;
		if (this.items == null) {
			return;
		}
		for (int i = this.items.size() - 1; i >= 0; i--) {
			MessageItem item = (MessageItem) this.items.elementAt(i);
			item.onLoaded();
			this.items.removeElement(item);
		}
	}

	// The head item is rendered into a snapshot that fades out; the others scroll up by one slot.
	public final void advance() {
		// While clicked is true nothing moves, so the list freezes after a tap opens the friend
		// menu.
		if (this.clicked) {
			return;
		}
		// Walks from the tail so that removing index 0 happens last and does not shift the items
		// still to visit. An empty list does nothing.
		for (int i = this.items.size(); --i >= 0;) {
			MessageItem item = (MessageItem) this.items.elementAt(i);
			if (i == 0) {
				this.activeItem = item;
				// The head is drawn once into an offscreen bitmap of its width and full height,
				// using the same layout paint uses, so the fade can draw a single image with
				// alpha.
				GameImage image = GameMain.createBitmapImage(item.width3,
						item.height);
				BitmapGraphics gc = image.onLoaded();
				item.background.position(0, item.height / 2, 6);
				if (item.iconSprite == null) {
					item.textLabel.position(item.background.getRight() - 30,
							item.background.getMiddleY(), 10);
					item.background.paint(gc);
					item.textLabel.paint(gc);
				} else {
					item.iconSprite.position(item.background.getRight() - 30,
							item.background.getMiddleY(), 3);
					item.textLabel.position(item.iconSprite.getLeft() - 15,
							item.background.getMiddleY(), 10);
					item.background.paint(gc);
					item.iconSprite.paint(gc);
					item.textLabel.paint(gc);
				}
				item.fadeSprite = new TransformedImageItem(image, 0, 0, 20);
				item.remaining = ((byte) item.height3);
				this.items.removeElement(item);
			} else {
				// Every remaining item gets height3 of pending upward travel, exactly one row,
				// which MessageItem.paint spends a few pixels per frame.
				item.remaining = ((byte) item.height3);
			}
		}
	}

	@Override
	public void paint(BitmapGraphics gc) {
		// The snapshot is painted before the list and dropped once its alpha falls below 20.
		// Starting at 255 and lowered by 20 per frame, that happens on the 12th frame, at alpha
		// 15.
		if (this.activeItem != null) {
			this.activeItem.paint(gc);
			if (this.activeItem.alpha < 20) {
				this.activeItem = null;
			}
		}
		for (int i = 0; i < this.items.size(); i++) {
			MessageItem item = (MessageItem) this.items.elementAt(i);
			if (i < this.maxVisible) {
				// An item in the first maxVisible positions becomes visible once its top has risen
				// to within maxVisible - 1 rows of the list top. With a row height of 40, that is
				// 80 pixels below the top.
				if (item.getTop() <= getTop()
						+ (this.maxVisible - 1) * item.height3) {
					item.revealed = true;
				}
			}
			item.paint(gc);
		}
		// With a short queue, advance runs on the timer. With a long queue, advance runs as soon
		// as the head's scroll ends, and the timer restarts when this brings the size down to
		// maxVisible, so the last rows then wait a full interval.
		if (this.items.size() <= this.maxVisible) {
			if ((System.currentTimeMillis() - this.lastShowTime) / 1000L >= this.intervalSeconds) {
				advance();
				this.lastShowTime = System.currentTimeMillis();
			}
		} else if (((MessageItem) this.items.firstElement()).remaining == 0) {
			advance();
			if (this.items.size() == this.maxVisible) {
				this.lastShowTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void pointerPressed(int x, int y) {
		if (this.items.isEmpty()) {
			return;
		}
		Enumeration en = this.items.elements();
		while (en.hasMoreElements()) {
			MessageItem child = (MessageItem) en.nextElement();
			if (child.contains(x, y)) {
				child.pointerPressed(x, y);
				return;
			}
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		// The release goes to every pressed item still under the pointer; childPressed is cleared
		// either way.
		if (!this.items.isEmpty()) {
			Enumeration en = this.items.elements();
			while (en.hasMoreElements()) {
				MessageItem child = (MessageItem) en.nextElement();
				if ((child.pressed) && (child.contains(x, y))) {
					child.pointerReleased(x, y);
				}
			}
		}
		this.childPressed = false;
	}

	public void showEvent(String icon, String name, int type, int value, int quality) {
		String text;
		// Types 2 to 8 each build text from name, with value added for type 5, and show it as a
		// tip with the icon loaded under a per-case image type. Types not listed show nothing and
		// add no item.
		switch (type) {
		case 4:
			text = "¤FFCC33" + name + "¤FFFFFF技能等级提升";
			TipManager.getInstance().showTip(ImageCache.acquireImage(icon, 29),
					text);
			break;
		case 6:
			text = "¤FFCC33" + name + "<雇佣兵> ¤FFFFFF加入队伍";
			TipManager.getInstance().showTip(ImageCache.acquireImage(icon, 29),
					text);
			break;
		case 7:
			text = TextUtil.concat("习得技能 " + "¤FFCC33", name);
			TipManager.getInstance().showTip(ImageCache.acquireImage(icon, 29),
					text);
			break;
		case 3:
			text = "人物等级提升为" + name + "级";
			TipManager.getInstance().showTip(ImageCache.acquireImage(icon, 29),
					text);
			break;
		case 2:
			text = "职业等级提升为" + name + "级";
			TipManager.getInstance().showTip(ImageCache.acquireImage(icon, 29),
					text);
			break;
		case 5:
			text = TextUtil.newStringBuilder('¤').append(ResourceHelper.getColorHexByQuality(0, quality)).append(" ").append(name).append(" ").append('¤')
					.append("FFFFFF").append("x").append(value).toString();
			TipManager.getInstance().showTip(ImageCache.acquireImage(icon, 2),
					text);
			break;
		case 8:
			text = "您的好友 " + "¤FFCC33" + name + "¤FFFFFF 上线了";
			TipManager.getInstance().showTip(ImageCache.acquireImage(icon, 24),
					text);
			break;
		case 9:
			StringBuffer sb = new StringBuffer();
			switch (type) {
			case 0:
				sb.append(TextUtil.newStringBuilder('¤').append(
						ResourceHelper.getHexColorById(quality)).toString());
				sb.append(name);
				sb.append("¤FFFFFF");
				sb.append("正在");
				sb.append("¤D2B48C");
				sb.append(StageNames.getName(value));
				sb.append("¤FFFFFF");
				sb.append("偷取资源！");
				break;
			case 1:
				sb.append("¤D2B48C");
				sb.append(StageNames.getName(value));
				sb.append("¤FFFFFF");
				sb.append("正遭受");
				sb.append("¤" + ResourceHelper.getHexColorById(quality));
				sb.append(name);
				sb.append("¤FFFFFF");
				sb.append("的袭击！");
			}
			TipManager.getInstance().showTip(ImageCache.acquireImage(icon, 6),
					sb.toString());
		}
	}

	public void showAttackResult(String icon, String name, byte direction,
			byte zoneIndex) {
		StringBuffer sb = new StringBuffer();
		// Direction 0 or 1 picks the phrase that follows the zone name from StageNames; any other
		// direction leaves the text empty.
		switch (direction) {
		case 0:
			sb.append("¤1E90FF");
			sb.append(StageNames.getName(zoneIndex));
			sb.append("¤FFFFFF");
			sb.append("资源流失");
			break;
		case 1:
			sb.append("¤1E90FF");
			sb.append(StageNames.getName(zoneIndex));
			sb.append("¤FFFFFF");
			sb.append("遭到袭击");
		}
		String text = sb.toString();

		ClickCallback handler = new ClickCallback(name);

		MessageItem item = new MessageItem(icon, text, 6, 1.0F, 1.0F, handler);

		// The first item starts at the list's top-left and restarts the interval timer. Later
		// items stack one row below the last item and copy its pending travel, so the whole column
		// scrolls together.
		if (this.items.isEmpty()) {
			item.position(getLeft(), getTop(), this.anchor);
			this.items.addElement(item);
			this.lastShowTime = System.currentTimeMillis();
		} else {
			MessageItem prevItem = (MessageItem) this.items.lastElement();
			item.position(prevItem.getLeft(), prevItem.getTop()
					+ prevItem.height3, 20);
			item.remaining = prevItem.remaining;
			this.items.addElement(item);
		}
	}

	/**
	 * One notice strip made of a background image, an optional scaled icon and text. paint scrolls
	 * it until remaining is used up; once advance gives it fadeSprite, paint fades it and drifts
	 * it upwards instead.
	 */
	public class MessageItem extends Widget {
		public RichText textLabel;
		public TransformedImageItem iconSprite;
		public TransformedImageItem background;
		public TransformedImageItem fadeSprite;
		public byte remaining;
		public int height;
		public int alpha = 255;

		public byte speed = 3;

		public boolean revealed;

		public boolean pressed;

		public friendCon onClick;
		public Matrix transform;

		public MessageItem(String iconName, String text, int imageType, float scaleX,
				float scaleY, friendCon callback) {
			this.textLabel = new RichText(UiHelper.font20Plain, text);
			this.textLabel.baseColor = 16777215;
			GameImage stripImage = loadImage("strip7.png", 34);
			this.background = new TransformedImageItem(stripImage);
			GameImage iconImage = loadImage(iconName, imageType);
			setBounds(this.posX, this.posY,
					this.background.width3, this.background.height3 + 2,
					this.anchor);
			// Without an icon image, the 1 by 1 bitmap goes unused and iconSprite stays null, so
			// paint uses the text-only layout.
			int newWidth = 1;
			int newHeight = 1;
			if (iconImage != null) {
				newWidth = (int) (iconImage.width * scaleX);
				newHeight = (int) (iconImage.height * scaleY);
			}
			// height is the larger of the scaled icon height and the widget height, and it sizes
			// the snapshot made in advance.
			this.height = (newHeight > this.height3 ? newHeight : this.height3);
			GameImage newImage = GameMain.createBitmapImage(newWidth, newHeight);
			this.transform = new Matrix();
			this.transform.postScale(scaleX, scaleY);
			BitmapGraphics gc = newImage.onLoaded();
			if (iconImage != null) {
				gc.drawImageWithMatrix(iconImage, this.transform);
				this.iconSprite = new TransformedImageItem(newImage, 0, 0, 20);
			}
			this.onClick = callback;
		}

		@Override
		public void paint(BitmapGraphics gc) {
			if (this.fadeSprite == null) {
				// Scroll up by speed until the pending offset is used up.
				if (this.remaining > 0) {
					// The item moves speed pixels per frame, and on the last step only what is
					// left, so the total travel equals the original remaining. For example, 40
					// takes 13 steps of 3 and a final step of 1.
					this.remaining = ((byte) (this.remaining - this.speed));
					if (this.remaining < 0) {
						this.remaining = ((byte) (this.remaining + this.speed));
						setTop(getTop() - this.remaining);
						this.remaining = 0;
					} else {
						setTop(getTop() - this.speed);
					}
				}
				this.background.position(getLeft(), getMiddleY(), 6);
				if (this.iconSprite == null) {
					this.textLabel.position(this.background.getRight() - 30,
							this.background.getMiddleY(), 10);
					// Items are laid out every frame but drawn only after the list has set
					// revealed.
					if (this.revealed) {
						this.background.paint(gc);
						this.textLabel.paint(gc);
					}
				} else {
					this.iconSprite.position(this.background.getRight() - 30,
							this.background.getMiddleY(), 3);
					this.textLabel.position(this.iconSprite.getLeft() - 15,
							this.background.getMiddleY(), 10);
					if (this.revealed) {
						this.background.paint(gc);
						this.iconSprite.paint(gc);
						this.textLabel.paint(gc);
					}
				}
			} else {
				// While fading, alpha drops 20 per frame (floored at 10) and the strip rises speed
				// + 2 pixels per frame. The shared Paint alpha is reset to 255 afterwards so that
				// later drawing is opaque.
				this.alpha -= 20;
				if (this.alpha <= 10) {
					this.alpha = 10;
				}
				Paint paint = gc.paint;
				paint.setAlpha(this.alpha);
				setTop(getTop() - (this.speed + 2));
				this.fadeSprite.position(getLeft(), getMiddleY(), 6);
				this.fadeSprite.paint(gc);
				paint.setAlpha(255);
			}
		}

		@Override
		public void pointerPressed(int x, int y) {
			// Items without a callback never take a press, so they never act on release.
			if ((contains(x, y)) && (this.onClick != null)) {
				this.pressed = true;
				MessageList.this.childPressed = true;
			}
		}

		@Override
		public void pointerReleased(int x, int y) {
			if ((this.pressed) && (contains(x, y))) {
				if (this.onClick != null) {
					this.onClick.action(x, y);
				}
			}
			this.pressed = false;
		}
	}

	public class ClickCallback implements friendCon {
		public String text;

		public ClickCallback(String string) {
			this.text = "";
			this.text = string;
		}

		@Override
		public void action(int x, int y) {
			// Setting clicked stops advance, and then a friend menu for the stored name opens,
			// offset from the tap point.
			MessageList.this.clicked = true;
			ScreenManager.pushScreen(new FriendMenu(null, this.text, x + 96, y
					+ 20, 24, 0, true));
		}
	}
}
