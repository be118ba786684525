/*
 * Pop-up menu screen for a map object. It builds one ItemSlot per enabled function bit and places
 * the row above the object's cell, recomputing that place each frame from the map view. A lone
 * slot on a target that is neither type 8 nor type 16 is never drawn; onUpdate runs its action. In
 * every other case, presses and releases go to the row, and a release that fires nothing pushes a
 * null screen. Removing the screen releases the slots' images through the row's onLoaded.
 */
package app.battle.ui2;

import Object.ShowConnect;

import battle2.MapView;
import app.graphics.BitmapGraphics;
import game.Screen2;
import game.ScreenManager;
import game.battle2.SceneController;

public class ObjectMenu extends Screen2
{
	public int mask = 0;
	public int offsetY;
	public ItemRow list = null;
	public byte pressed;
	public ShowConnect target;
	public MapView map;
	public int playerId;
	public SceneController world;
	public boolean tall;

	public ObjectMenu(SceneController world, int playerId, int functionMask, ShowConnect target, MapView map)
	{
		this.mask = functionMask;
		this.target = target;
		this.map = map;
		// Type 16 targets raise the row by 75 instead of 30 and mark the menu tall, which also
		// keeps a lone slot drawn.
		this.offsetY = 30;

		if (target.getType() == 16) {
			this.offsetY = 75;
			this.tall = true;
		}

		// Example: column 10 with viewStartCol 4 gives x = 3*48 + 24 = 168. Row 8 with
		// viewStartRow 2 and offsetY 30 gives y = 3*48 - 30 = 114.
		int x = (target.getObjCol() - map.viewStartCol - 3) * 48 + 24;
		int y = (target.getObjRow() - map.viewStartRow - 3) * 48 - this.offsetY;
		this.list = new ItemRow(x, y, 33);
		this.world = world;
		this.playerId = playerId;
		// Each set bit of the mask enables one function slot; only known function ids get a slot
		for (int i = 0; i < 16; i++)
		{
			// Example: mask 0x1006 sets bits 1, 2 and 12. That yields slots for functions 1, 2 and
			// 12, in that order, with stagger indices 0, 1 and 2. Set bits for any other id are
			// ignored.
			int u = 1 << i & this.mask;
			boolean allow = u > 0;

			if (allow)
			{
				switch (i) {
				case 1:
				case 2:
				case 3:
				case 6:
					allow = true;
					break;
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					allow = true;
					break;
				default:
					allow = false;
				}
			}

			if (allow)
			{
				int count = this.list.count();
				ItemSlot item = new ItemSlot(world, this.playerId, i, 0, 0, 0, count);
				this.list.items.addElement(item);
			}
		}
		ItemRow listw = this.list;
		int w = 0;
		if (!listw.items.isEmpty())
		{
			int realW = 0;
			ItemSlot first = (ItemSlot)listw.items.firstElement();
			// Every slot is sized from the first one: the row is the slot count times the first
			// slot's width less 20.
			realW = first.width3 - 20;
			listw.setBounds(listw.originX, listw.originY, listw.items.size() * realW, first.height3, listw.gap);
			w = realW;
		}
		ItemSlot last = null;
		for (int i = 0; i < listw.items.size(); i++)
		{
			ItemSlot s = (ItemSlot)listw.items.elementAt(i);
			if (i == 0)
			{
				s.widget.position(listw.getLeft(), listw.getTop(), 20);
				s.setPosition(listw.getLeft(), listw.getTop(), 20);
			}
			else
			{
				s.widget.position(last.widget.getLeft() + w, listw.getTop(), 20);

				s.setPosition(last.widget.getLeft() + w, listw.getTop(), 20);
			}

			last = s;
		}

		// A mask with no known function leaves the row empty, so the screen removes itself
		// straight away.
		if ((this.list != null) && (this.list.count() == 0))
		{
			ScreenManager.removeScreen(this);
		}
	}

	@Override
	public void onPaint(BitmapGraphics g)
	{
		if ((this.list.count() == 1) && (this.target.getType() == 8))
		{
			int x = (this.target.getObjCol() - this.map.viewStartCol - 3) * 48 + 24;
			int y = (this.target.getObjRow() - this.map.viewStartRow - 3) * 48 - this.offsetY;
			this.list.position(x, y, 33);
			this.list.paint(g);
		}
		else if ((this.list.count() == 1) && (!this.tall))
		{
		}
		else
		{
			int x = (this.target.getObjCol() - this.map.viewStartCol - 3) * 48 + 24;
			int y = (this.target.getObjRow() - this.map.viewStartRow - 3) * 48 - this.offsetY;
			this.list.position(x, y, 33);
			this.list.paint(g);
		}
	}

	@Override
	public void onPointerPressed(int x, int y)
	{
		this.list.pointerPressed(x, y);
		this.pressed = 1;
	}

	@Override
	public void onUpdate()
	{
		if ((this.list.count() == 1) && (this.target.getType() == 8))
		{
			this.world.stopTouch();
			this.world.clearDialogState();
			if (this.world.fightPanel != null) {
				this.world.fightPanel.pointerReleased(0, 0);
			}
		}
		else if ((this.list.count() == 1) && (!this.tall)) {
			// A single function runs directly without showing the menu
			ScreenManager.pushScreen(null);

			this.world.stopTouch();
			this.world.clearDialogState();
			if (this.world.fightPanel != null) {
				this.world.fightPanel.reset();
			}
			((ItemSlot)this.list.items.firstElement()).connect.action();
		}
		else
		{
			this.world.stopTouch();
			this.world.clearDialogState();
			if (this.world.fightPanel != null)
				this.world.fightPanel.pointerReleased(0, 0);
		}
	}

	@Override
	public void onRemoved()
	{
		this.list.onLoaded();
	}

	@Override
	public void onPointerReleased(int x, int y)
	{
		this.list.pointerReleased(x, y);

		// Any press on this screen sets pressed, so a press whose release fires no slot pushes a
		// null screen.
		if ((!this.list.selected) && (this.pressed == 1))
		{
			ScreenManager.pushScreen(null);
		}
	}
}
