/*
 * A collapsible on-screen panel: collapsed, it draws and hit-tests only a small open button;
 * expanded, it draws a backdrop, a title bar with a close button, and either a scrolling list of
 * unit rows or a detail view for one row. The inner button classes toggle the outer expanded flag
 * through their action methods. The outer detailPanel field decides which view is shown. Pointer
 * input works as press then release: a press marks a button or row as pressed, and the release
 * fires the action only if the pointer is still over that same element. Releasing on a pressed row
 * builds a DetailPanel from that row's text, and pressing the detail title strip clears it again.
 */
package app.minimap;

import HD.ui.map.uiinterface.UIConnect;

import app.resources.ResourceHelper;

import app.graphics.BitmapGraphics;

import app.sprite2.ProgressBar;

import app.util.TextUtil;

import game.battle.data.BattleUnit;

import game.battle.data.UnitStats;

import game.mail.ItemAttribute;

import game.ui.RichText;

import game.ui.UiHelper;

import game.GameCanvas;

import ui.button.ActionButton;

import ui.frame.ShapeWidget;

import ui.frame.VerticalScrollPanel;

import ui.frame.Widget;

import ui.pager.SelectableItem;

import java.util.Vector;

public class MainPanel extends Widget implements UIConnect {
	// 面板标题栏高度
	public static final int TitleBarHeight = 32;
	// 关闭按钮宽
	public static final int buttonWidth = 48;
	// 关闭按钮高
	public static final int buttonHeight = 32;
	// 羁绊面板宽
	public static final int mainWidth = 216;

	// 是否展开
	public boolean expanded;

	// 主界面背景
	public ShapeWidget background;

	// 标题栏背景
	public ShapeWidget frame;

	// 标题
	public RichText title;

	// 单位列表
	public VerticalScrollPanel list;

	// 展开按钮
	public OpenButton openButton;

	// 关闭按钮
	public CloseButton closeButton;

	// 羁绊详情面板
	public DetailPanel detailPanel;

	/**
	 * 构造
	 */
	public MainPanel() {
		// Height follows the screen: on an 800-pixel-high canvas the backdrop is 216 by 536.
		background = new ShapeWidget(mainWidth, GameCanvas.screenHeight - 264,
				0x4C000000);
		frame = new ShapeWidget(background.width3, TitleBarHeight, 0xD8000000);
		title = new RichText(UiHelper.font20Style3, "羁绊一览表");
		title.baseColor = 0xFFFFFF;

		// The list is 48 pixels shorter than the backdrop because paint places it 40 pixels below
		// the backdrop top, under the 32-pixel title bar; with a 536 backdrop it is 488 tall and
		// ends 8 pixels above the bottom.
		list = new VerticalScrollPanel(background.width3,
				background.height3 - 48);
		list.gap = 8;

		openButton = new OpenButton();
		closeButton = new CloseButton();

		// The panel's own bounds copy the backdrop size, so the expanded hit test in contains
		// matches the drawn area.
		setBounds(posX, posY, background.width3, background.height3, anchor);
	}

	@Override
	public boolean contains(int mx, int my) {
		// While collapsed, only the open button's area counts as a hit, so touches over the hidden
		// panel area pass through.
		if (expanded) {
			return super.contains(mx, my);
		}
		return openButton.contains(mx, my);
	}

	@Override
	public void paint(BitmapGraphics g) {
		if (expanded) {
			// 界面背景
			background.position(getMiddleX(), getMiddleY(), 3);
			background.paint(g);

			// 标题栏背景
			frame.position(background.getMiddleX(), background.getTop(), 17);
			frame.paint(g);

			// 标题
			title.position(frame.getMiddleX(), frame.getMiddleY(), 3);
			title.paint(g);

			// 关闭按钮
			closeButton.position(frame.getLeft(), frame.getMiddleY(), 6);
			closeButton.paint(g);

			// 渲染羁绊详细信息
			if (detailPanel == null) {
				list.position(background.getMiddleX(), background.getTop() + 40, 17);
				list.paint(g);
			} else {
				detailPanel.position(background.getMiddleX(), background.getTop() + 40, 17);
				detailPanel.paint(g);
			}
		} else {
			openButton.position(getLeft(), getTop(), 20);
			openButton.paint(g);
		}
	}

	@Override
	public void pointerDragged(int mx, int my) {
		// While details are shown, a drag is forwarded to the detail list, and it restarts the
		// progress bar if that list is dragging.
		if (detailPanel == null) {
			list.pointerDragged(mx, my);
		} else {
			detailPanel.list.pointerDragged(mx, my);
			if (detailPanel.list.dragging) {
				detailPanel.progressBar.start();
			}
		}
	}

	@Override
	public void pointerPressed(int mx, int my) {
		if (expanded) {
			if (detailPanel == null) {
				if (list.contains(mx, my)) {
					list.pointerPressed(mx, my);
					// The press goes to the list first, then only the first row under the pointer
					// is marked pressed; the break stops later overlapping rows from also being
					// marked.
					for (int i = 0; i < list.childCount(); i++) {
						SelectableItem item = (SelectableItem) list.getChild(i);
						if (item.contains(mx, my)) {
							item.push(true);
							break;
						}
					}
				}
			} else {
				if (detailPanel.contains(mx, my)) {
					detailPanel.pointerPressed(mx, my);
				}
			}
			// The close button is tested in both list and detail mode.
			if (closeButton.contains(mx, my)) {
				closeButton.push(true);
			}
		} else {
			if (openButton.contains(mx, my)) {
				openButton.pressed = true;
			}
		}
	}

	@Override
	public void pointerReleased(int mx, int my) {
		if (expanded) {
			if (detailPanel == null) {
				list.pointerReleased(mx, my);
				// Every child is cast to HeroItem, so the list must hold only HeroItem rows. Each
				// row's pressed flag is cleared on every release, and a row opens details only if
				// it was pressed and the release lands inside its background.
				for (int i = 0; i < list.childCount(); i++) {
					HeroItem item = (HeroItem) list.getChild(i);
					if (item.pressed && item.background.contains(mx, my)) {
						// The detail view reuses the row's already built name and detail text, so
						// both views show identical wording; the unit's race only picks the title
						// colour.
						detailPanel = new DetailPanel(item.nameLabel.text, item.detailLabel.text,
								item.unit.race);
					}
					item.pressed = false;
				}
			} else {
				detailPanel.list.pointerReleased(mx, my);
			}
			// The close action needs both the earlier press and a release inside the button;
			// push(false) always runs afterwards to reset the label effect.
			if (closeButton.pressed && closeButton.contains(mx, my)) {
				closeButton.action();
			}
			closeButton.push(false);
		} else {
			// The open button's pressed flag is written directly instead of through push, so no
			// label effect changes here.
			if (openButton.pressed && openButton.contains(mx, my)) {
				openButton.action();
			}
			openButton.pressed = false;
		}
	}

	// ----------------------------------------------------------------

	// 展开按钮
	public class OpenButton extends ActionButton {
		// 背景色
		public ShapeWidget background;

		public RichText label;

		public OpenButton() {
			// The open button is 80 by 48 pixels, larger than the 48 by 32 close button.
			background = new ShapeWidget(buttonWidth + 32, buttonHeight + 16, 0x7F000000);
			label = new RichText(UiHelper.font18Style1, "羁绊一览");
			label.baseColor = 0xFFFFFF;

			setBounds(posX, posY, background.width3, background.height3, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			// 背景，按下时偏移一个像素
			if (pressed) {
				background.position(getLeft() + 1, getTop() + 1, 20);
			} else {
				background.position(getLeft(), getTop(), 20);
			}
			background.paint(g);

			// 文字
			label.position(background.getMiddleX(), background.getMiddleY(), 3);
			label.paint(g);

			paintBorder(g, 0xCCCCCC);
		}

		@Override
		public void action() {
			// Only the flag changes; detailPanel is left as it was, so reopening shows whichever
			// view was last open.
			expanded = true;
		}
	}

	// 关闭按钮
	public class CloseButton extends ActionButton {
		// 背景色
		public ShapeWidget background;

		public RichText label;

		public CloseButton() {
			background = new ShapeWidget(buttonWidth, buttonHeight, 0x33FFFFFF);
			label = new RichText(UiHelper.font16Plain, "关闭");
			label.baseColor = 0xFFFFFF;
			label.textColor = 0xCCCCCC;

			setBounds(posX, posY, background.width3, background.height3, anchor);
		}

		@Override
		public void paint(BitmapGraphics g) {
			background.position(getLeft(), getTop(), 20);
			background.paint(g);
			label.position(background.getMiddleX(), background.getMiddleY(), 3);
			label.paint(g);
		}

		@Override
		public void action() {
			expanded = false;
		}

		@Override
		public void push(boolean pressed) {
			// The label's effectMode is switched to 1 while pressed and back to 0 on release,
			// alongside the pressed flag.
			this.pressed = pressed;
			if (pressed) {
				label.effectMode = 1;
			} else {
				label.effectMode = 0;
			}
		}
	}

	// 单位列表项
	public class HeroItem extends SelectableItem {
		// 单位
		public BattleUnit unit;

		// 背景
		public ShapeWidget background;

		// 名字
		public RichText nameLabel;

		// 详细信息
		public RichText detailLabel;

		/**
		 * 构造器
		 * 
		 * @param unit 羁绊所属单位
		 */
		public HeroItem(BattleUnit unit) {
			this.unit = unit;
			// The row strip is 216 wide, the same as mainWidth, so rows fill the list width.
			background = new ShapeWidget(216, 24, 0x4CCCCCCC);
			nameLabel = new RichText(UiHelper.font18Style1, unit.name + "¤FFFFFF    lv."
					+ unit.level);
			nameLabel.baseColor = ResourceHelper.getColorById(unit.race);

			// Every extras entry except the last becomes a numbered line holding only its name;
			// the last entry supplies the heading name, its non-zero stat bonuses and its skills.
			// With three entries, entries 0 and 1 become "1." and "2."; with one entry the loop
			// does not run.
			Vector<UnitStats> list = unit.extras;
			if (!list.isEmpty()) {
				StringBuffer b = new StringBuffer();
				for (int j = 0; j < list.size() - 1; j++) {
					UnitStats ex = (UnitStats) list.elementAt(j);
					b.append("¤F5F5F5");
					b.append(j + 1 + ". ");
					b.append("¤87CEEB");
					b.append(ex.name);
					b.append('$');
				}
				UnitStats r = (UnitStats) list.lastElement();
				b.append(" $");
				b.append("¤F5F5F5");
				b.append(r.name + "：");
				// Each stat is written only when non-zero, so zero bonuses leave no text.
				if (r.strength != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("力量+"), r.strength, "、", b);
				}
				if (r.vitality != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("体质+"), r.vitality, "、", b);
				}
				if (r.intellect != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("精神+"), r.intellect, "、", b);
				}
				if (r.wisdom != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("睿智+"), r.wisdom, "、", b);
				}
				if (r.agility != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("敏捷+"), r.agility, "、", b);
				}
				if (r.luck != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("幸运+"), r.luck, "、", b);
				}
				if (r.hpMax != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("最大体力+"), r.hpMax, "、", b);
				}
				if (r.mpMax != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("最大魔力+"), r.mpMax, "、", b);
				}
				if (r.attack != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("攻击+"), r.attack, "、", b);
				}
				if (r.defense != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("防御+"), r.defense, "、", b);
				}
				if (r.magic != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("魔攻+"), r.magic, "、", b);
				}
				if (r.magicDefense != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("魔防+"), r.magicDefense, "、", b);
				}
				if (r.evasion != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("闪避+"), r.evasion, "、", b);
				}
				if (r.accuracy != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("命中+"), r.accuracy, "、", b);
				}
				if (r.critical != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("暴击+"), r.critical, "、", b);
				}
				if (r.level != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("绝闪+"), r.level, "、", b);
				}
				if (r.speed != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("行动+"), r.speed, "、", b);
				}
				if (r.earthRes != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("土+"), r.earthRes, "、", b);
				}
				if (r.waterRes != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("水+"), r.waterRes, "、", b);
				}
				if (r.fireRes != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("火+"), r.fireRes, "、", b);
				}
				if (r.windRes != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("风+"), r.windRes, "、", b);
				}
				if (r.exp != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("格挡+"), r.exp, "、", b);
				}
				if (r.hp != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("反击+"), r.hp, "、", b);
				}
				if (r.mp != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("迅捷+"), r.mp, "、", b);
				}
				if (r.dexterity != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("专注+"), r.dexterity, "、", b);
				}
				if (r.holyRes != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("冥想+"), r.holyRes, "、", b);
				}
				if (r.darkRes != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("强运+"), r.darkRes, "、", b);
				}
				if (r.poisonRes != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("统率+"), r.poisonRes, "、", b);
				}
				if (r.stunRes != 0) {
					TextUtil.appendToBuffer(TextUtil.newBuilderFrom("连携+"), r.stunRes, "、", b);
				}
				// Rate fields are scaled to whole percentages: a rate of 0.125 gives
				// Math.round(12.5) = 13, written as 13%.
				if (r.critRate != 0) {
					b.append(TextUtil.newBuilderFrom("最大体力+")
							.append(Math.round(r.critRate * 100))
							.append("%")
							.append("、").toString());
				}
				if (r.dodgeRate != 0) {
					b.append(TextUtil.newBuilderFrom("最大魔力+")
							.append(Math.round(r.dodgeRate * 100))
							.append("%")
							.append("、").toString());
				}
				if (r.blockRate != 0) {
					b.append(TextUtil.newBuilderFrom("攻击+")
							.append(Math.round(r.blockRate * 100))
							.append("%")
							.append("、").toString());
				}
				if (r.hitRate != 0) {
					b.append(TextUtil.newBuilderFrom("防御+")
							.append(Math.round(r.hitRate * 100))
							.append("%")
							.append("、").toString());
				}
				if (r.rageRate != 0) {
					b.append(TextUtil.newBuilderFrom("魔攻+")
							.append(Math.round(r.rageRate * 100))
							.append("%")
							.append("、").toString());
				}
				if (r.expRate != 0) {
					b.append(TextUtil.newBuilderFrom("魔防+")
							.append(Math.round(r.expRate * 100))
							.append("%")
							.toString());
				}
				// Skills come after a gap and are joined with a separator that is written between
				// entries only, never after the last one.
				if (!r.skills.isEmpty()) {
					b.append("$ $");
					b.append("¤FFFF00");
					b.append("特质：");
					for (int i = 0; i < r.skills.size(); i++) {
						ItemAttribute tp = (ItemAttribute) r.skills.elementAt(i);
						b.append("¤FF6103");
						b.append(tp.value);
						if (i < r.skills.size() - 1) {
							b.append("¤F5F5F5");
							b.append("、");
						}
					}
				}
				// The text wraps to 160 pixels, which is the 216-pixel strip minus 56.
				detailLabel = new RichText(UiHelper.font14Plain, b.toString(), background.width3
						- 56, 3);
				detailLabel.baseColor = 0x87CEEB;
			} else {
				// With no extras, a fixed placeholder text in grey is used instead.
				detailLabel = new RichText(UiHelper.font14Plain, "未激活羁绊", background.width3 - 56);
				detailLabel.baseColor = 0xCCCCCC;
			}

			// A new row starts collapsed at the strip's 24-pixel height.
			setBounds(posX, posY, background.width3, background.height3, anchor);
		}

		@Override
		public void setSelected(boolean selected) {
			this.selected = selected;
			// 选中时展开详细信息
			if (selected) {
				// The extra height matches paint, which draws the detail 6 pixels below the strip:
				// a 40-pixel detail gives 24 + 40 + 6 = 70.
				setBounds(posX, posY, background.width3,
						background.height3 + detailLabel.height3 + 6, anchor);
			} else {
				setBounds(posX, posY, background.width3, background.height3, anchor);
			}
		}

		/**
		 * Hit testing uses only the 24-pixel strip, so touches on an expanded row's detail text do
		 * not count as hits on the row.
		 */
		@Override
		public boolean contains(int mx, int my) {
			return background.contains(mx, my);
		}

		@Override
		public void paint(BitmapGraphics g) {
			if (nameLabel != null) {
				background.position(getMiddleX(), getTop(), 17);
				// The strip is drawn only as a highlight while the row is pressed or selected;
				// otherwise only the text appears.
				if (pressed || selected) {
					background.paint(g);
				}

				nameLabel.position(background.getLeft() + 24, background.getMiddleY(), 6);
				nameLabel.paint(g);
				if (detailLabel != null && selected) {
					detailLabel.position(nameLabel.getLeft() + 8, background.getBottom() + 6,
							20);
					detailLabel.paint(g);
				}
			}
		}
	}

	// 羁绊详情面板类
	public class DetailPanel extends Widget {
		// 背景
		public ShapeWidget background;

		// 标签
		public RichText title;

		// 滚动面板
		public VerticalScrollPanel list;

		// 进度条
		public ProgressBar progressBar;

		public DetailPanel(String name, String detail, int colorId) {
			// Bounds must be set first because the list height below reads height3; the panel
			// takes the outer width and the outer height minus 48.
			setBounds(posX, posY, MainPanel.this.width3, MainPanel.this.height3 - 48, anchor);

			background = new ShapeWidget(216, 24, 0x4CCCCCCC);
			title = new RichText(UiHelper.font18Style1, name);
			title.baseColor = ResourceHelper.getColorById(colorId);

			// The list is 16 narrower than the 216 strip and 32 shorter than this panel, leaving
			// room for the title strip.
			list = new VerticalScrollPanel(background.width3 - 16, height3 - 16 - 16);
			// The bar length is six sevenths of the list height with integer division: a 456 list
			// gives 2736 / 7 = 390.
			progressBar = new ProgressBar(list.height3 * 6 / 7);

			// The whole detail text is one wrapped child sized to the list width, so scrolling
			// moves that single block.
			RichText text = new RichText(UiHelper.font14Plain, detail, this.list.width3, 3);
			text.baseColor = 0xF5F5F5;
			this.list.addChild(text);
		}

		@Override
		public void paint(BitmapGraphics g) {
			// 背景
			background.position(getMiddleX(), getTop(), 17);
			background.paint(g);

			// 标题
			title.position(background.getMiddleX(), background.getMiddleY(), 3);
			title.paint(g);

			// 羁绊详情
			list.position(background.getLeft() + 8, background.getBottom() + 6, 20);
			list.paint(g);

			// The bar is laid out and drawn only when the list has a child, because layout reads
			// the first child's top along with the list's content height, visible height and
			// scroll offset.
			if (!list.isEmpty()) {
				// 进度条
				progressBar.position(list.getRight() - 6, list.getMiddleY(), 3);
				progressBar.layout(list.getTop(), list.getFirstChild().getTop(),
						list.contentHeight, list.height3, list.getScrollOffset());
				progressBar.paint(g);
			}
		}

		@Override
		public void pointerReleased(int mx, int my) {
			list.pointerReleased(mx, my);
		}

		/**
		 * A press inside the list scrolls it, while a press on the title strip outside the list
		 * clears the outer detailPanel so the next paint shows the unit list again. MainPanel only
		 * calls this method when the press falls within this panel.
		 */
		@Override
		public void pointerPressed(int mx, int my) {
			if (list.contains(mx, my)) {
				list.pointerPressed(mx, my);
			} else if (background.contains(mx, my)) {
				detailPanel = null;
			}
		}

		@Override
		public void pointerDragged(int mx, int my) {
			// The bar restarts only while the list reports an active drag.
			if (list.dragging) {
				progressBar.start();
			}
		}
	}
}
