/*
 * Shows a horizontal strip of 80-pixel portrait cards: the player's own card first, then one card
 * per figure the server returns. The constructor sends command -128 through GameMain.engineBridge,
 * and the matching reply handler parses the data and calls rebuildList. Until that reply arrives,
 * list stays null, so painting and pointer handling skip it. Selection is confirmed on pointer
 * release, or set by select or by a preselected index; the chosen BustPanel is then passed to
 * listener.
 */
package ui.hud.panel;

import HD.screen.figure.PortraitAreaConnect;

import app.digits.SlashDigitDisplayDefault;
import app.graphics.BitmapGraphics;
import app.hud.BustPanel;
import app.hud.FigureInfo;
import app.io.PrefixedDataInput;
import app.loading.GameMain;

import battle2.BattleScene;

import netPack.NetReply;

import ui.frame.HorizontalList;
import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class PortraitPanel extends Widget
{
	/**
	 * Card to preselect once the list is built; -1 means none, and values above 3 scroll the strip
	 * once in paint.
	 */
	public int selectedIndex;
	public boolean shifted;
	
	public BustPanel selected;
	public HorizontalList list;
	public SlashDigitDisplayDefault label;
	public TransformedImageItem divider;
	
	public PortraitAreaConnect listener;
	
	/**
	 * Denominator of the "n/total" label.
	 */
	public int total;
	/**
	 * Set only after a reply has been parsed and the list rebuilt.
	 */
	public boolean loaded;
	
	public PortraitPanel(int index)
	{
		// height 96
		setBounds(posX, posY, 480, 96, anchor);
		this.selectedIndex = index;
		
		this.divider = new TransformedImageItem(loadImage("line9.png", 5));
		this.label = new SlashDigitDisplayDefault();
		
		// The instance is not kept; its reply handler, an inner object, reaches back to this panel
		// when the data arrives.
		new PortraitData();
	}
	
	public void addItem(final Widget item)
	{
		list.removeChild(item);
		// One is subtracted because the first child is the player's own card, so 5 children with
		// total 10 read "4/10"; Math.max keeps an empty list at "0".
		label.setText(Math.max(0, list.childCount() - 1) + "/" + total);
	}
	
	/**
	 * Does nothing without a listener; -1 picks the first card and an index past the end picks the
	 * last.
	 */
	public void select(int index)
	{
		if (listener != null)
		{
			if (index == -1)
			{
				selected = (BustPanel)list.firstChild();
			}
			else
			{
				if (index < list.childCount())
				{
					selected = (BustPanel)(Widget)list.container.children5.elementAt(index);
				}
				else
				{
					selected = (BustPanel)(Widget)list.container.children5.lastElement();
				}
			}
			
			selected.setSelected(true);
			listener.action(selected);
			list.container.layoutHorizontal();
		}
	}

	@Override
	public void paint(final BitmapGraphics g)
	{
		divider.position(getMiddleX(), getBottom() - 16, 33);
		divider.paint(g);
		
		if (list != null)
		{
			list.position(getLeft(), getBottom(), 36);
			list.paint(g);
		
			// shift the list once so that a preselected portrait beyond the fourth is in view
			if (!shifted && list.childCount() > 4 && selectedIndex > 3)
			{
				shifted = true;
				list.firstChild().position(list.getLeft() - (selectedIndex - 3) * 80, list.getTop(), 20);
			}
			
			// The count label is drawn only while the list is not idle.
			if (!list.isIdle())
			{
				label.setText(Math.max(0, list.childCount() - 1) + "/" + total);
				label.position(getRight(), getBottom() - 18, 36);
				label.paint(g);
			}
		}
	}
	
	@Override
	public void pointerDragged(int x, int y)
	{
		if (list == null) return;
		
		// Once the drag passes the threshold, the pressed highlight is cleared so the gesture is
		// treated as a scroll rather than a tap.
		if (list.exceedsDragThreshold(x) && selected != null)
		{
			selected.pressed = false;
		}
		
		list.container.pointerDragged(x, y);
	}

	@Override
	public void pointerPressed(final int x, final int y)
	{
		if (list != null && list.contains(x, y))
		{
			list.container.pointerPressed(x, y);
			
			// The cast holds because rebuildList only adds BustPanel children.
			BustPanel w = (BustPanel)list.findChildAt(x, y);
			
			// This only marks a candidate; pointerReleased confirms it if the release lands on the
			// same card.
			if (w != null && w != selected)
			{
				selected = w;
				selected.pressed = true;
			}
		}
	}

	@Override
	public void pointerReleased(int x, int y)
	{
		if (list == null) return;
		
		list.container.pointerReleased(x, y);
		list.movementFlag = true;

		if (selected != null && selected.contains(x, y))
		{
			selected.pressed = false;
			
			// An already selected card is not reported to the listener again.
			if (selected.selected) return;

			// Clears every card first so that exactly one stays marked.
			for (int i = 0, len = list.childCount(); i < len; i++)
			{
				BustPanel bp = (BustPanel)list.getChild(i);
				bp.setSelected(false);
			}
			
			selected.setSelected(true);

			if (listener != null)
			{
				listener.action(selected);
			}
		}
	}
	
	public class PortraitData
	{
		/**
		 * Holds one FigureInfo per figure, in the order the reply lists them.
		 */
		public Vector entries;
		public int level;
		
		public PortraitData ()
		{
			entries = new Vector();
			
			try
			{
				NetReply reply = new PortraitDataReply();
				// The handler is registered before sending so the reply can be routed by key
				// "128", which is the unsigned value of the byte -128.
				GameMain.engineBridge.handlers.put(reply.getKey(), reply);
				GameMain.engineBridge.sendCommand((byte) -128);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public class PortraitDataReply implements NetReply
		{
			@Override
			public String getKey() { return String.valueOf(128); }
			
			@Override
			public void readData(ByteArrayInputStream bais)
			{
				// Unregisters itself, so only the first reply is handled.
				GameMain.engineBridge.handlers.remove(getKey());
				
				try
				{
					DataInputStream dis = new PrefixedDataInput(bais);
					
					// Layout: a level byte, then a count byte, then for each entry an int base
					// value, a byte stat count with that many ints, a kind byte and one ignored
					// byte; after all entries comes one count byte per entry.
					level = dis.readByte();
					
					// Read as a signed byte, so a value above 127 turns negative and no entries
					// are read.
					int len = dis.readByte();
					for (int i = 0; i < len; i++)
					{
						FigureInfo fi = new FigureInfo();
						fi.baseValue = dis.readInt();
						
						int slen = dis.readByte();
						int[] stats = new int[slen];
						for (int j = 0; j < slen; j++)
						{
							stats[j] = dis.readInt();
						}
						fi.stats = stats;
						
						fi.kind = dis.readByte();
						
						dis.readByte();
						
						entries.addElement(fi);
					}
					
					for (int i = 0; i < entries.size(); i++)
					{
						byte count = dis.readByte();
						
						((FigureInfo)entries.elementAt(i)).count = count;
					}
					
					dis.close();
					
					// loaded is set only after the list is rebuilt; any read failure leaves it
					// false.
					rebuildList(PortraitPanel.this, PortraitData.this);
					loaded = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void rebuildList(final PortraitPanel panel, final PortraitData data)
	{
		// The width fits at most six cards: 3 entries give 4*80 = 320 px, and 10 entries give 480
		// px, the panel width.
		panel.list = new HorizontalList(Math.min(6, data.entries.size() + 1) * 80, 96);
		
		// the first portrait is the player's own
		FigureInfo playerInfo = new FigureInfo();
		playerInfo.stats = BattleScene.gameData.stats;
		playerInfo.baseValue = BattleScene.gameData.roleCode;
		
		BustPanel bust = new BustPanel(playerInfo, true, 80, 96);
		panel.list.addChild(bust);
		
		for (int i = 0; i < data.entries.size(); i++)
		{
			FigureInfo info = (FigureInfo) data.entries.elementAt(i);
			
			bust = new BustPanel(info, false, 80, 96);
			panel.list.addChild(bust);
		}
		
		int index = panel.selectedIndex;
		// An index outside the card range leaves nothing selected and the listener is not called.
		if (index != -1 && index < panel.list.childCount())
		{
			panel.selected = (BustPanel) panel.list.getChild(panel.selectedIndex);
			panel.selected.setSelected(true);
			
			if (panel.listener != null)
			{
				panel.listener.action(panel.selected);
			}
		}
	}
}
