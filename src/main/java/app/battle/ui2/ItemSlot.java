/*
 * Represents one button in an object's pop-up menu. Its icon, caption image and click behaviour
 * come from a helper chosen by function id. The constructor picks the helper, and the helper
 * acquires the images from the image cache; onLoaded hands them back through the helper's clear,
 * so those two calls pair up over the slot's life. paint advances an idle bob and moves both the
 * slot and its widget before drawing. action forwards to the helper, which plays a sound and,
 * depending on the helper, pushes screens or sends a packet about targetId.
 */
package app.battle.ui2;

import app.battle.menu.MenuItem;
import game.ui.ImageCache;
import app.guild.GuardMenu;
import app.guild.GuildDepotScreen;
import app.guild.WarDeclarePanel;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import menu.list.ItemFunctionConnect;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.battle3.BattleScene;
import farm.plant.PlantScreen;
import game.sound.SoundEffects;
import game.ScreenManager;
import game.battle2.SceneController;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ItemSlot extends MenuItem
{
	/**
	 * Id that the helpers act on; it is written into packets or passed to the screens they open.
	 */
	public int targetId;
	public SceneController world;
	// Vertical offsets of the idle bobbing animation
	public byte[] bobOffsets = { 0, 1, 2, 3, 4, 4, 3, 2, 1 };
	public byte bobIndex;
	public byte bobTick;
	public ItemFunctionConnect connect;
	public int posX;
	public int posY;
	public int posZ;
	/**
	 * Frames paint waits before bobbing starts, set to three times the slot's index in the row. In
	 * ObjectMenu, slot 0 bobs at once and slot 2 starts 6 frames later, which gives a staggered
	 * wave.
	 */
	public int maxTicks;
	public byte tick;
	/**
	 * Function id the slot was built for; paint centres the icon differently when it is 3.
	 */
	public byte type;

	public ItemSlot(SceneController world, int playerId, int funcId, int iconRes, int labelRes, int codeRes, int animIndex) { super(iconRes, labelRes, codeRes);
		ItemFunctionConnect c = null;

		// connect is set only for the ids listed here, and the lines below dereference it, so
		// funcId must be one of them. ObjectMenu filters its mask to exactly this set.
		switch (funcId)
		{
		case 10:
			c = new HealConnect();
			break;
		case 1:
			c = new TeamConnect();
			break;
		case 2:
			c = new LearnConnect();
			break;
		case 6:
			c = new SkillConnect();
			break;
		case 3:
			c = new TradeConnect();
			break;
		case 14:
			c = new BattleConnect();
			break;
		case 15:
			c = new BuildConnect();
			break;
		case 13:
			c = new ShopConnect();
			break;
		case 12:
			c = new ChallengeConnect();
			break;
		case 11:
			c = new DefendConnect();
		}

		this.connect = c;
		this.icon = this.connect.getIcon();
		this.word = this.connect.getWord();
		this.maxTicks = (3 * animIndex);
		this.targetId = playerId;
		this.world = world;
		this.type = (byte)funcId;
	}

	public void setPosition(int x, int y, int z)
	{
		this.posX = x;
		this.posY = y;
		this.posZ = z;
	}

	@Override
	public void action()
	{
		this.connect.action();
	}

	@Override
	public void paint(BitmapGraphics g)
	{
		// Wait maxTicks frames before starting to bob, then advance the bob every third frame
		if (this.tick < this.maxTicks)
		{
			// tick stops growing at maxTicks, so it stays in byte range as long as maxTicks does.
			// ObjectMenu creates at most ten slots, which keeps maxTicks at 27 or less.
			this.tick = (byte)(this.tick + 1);
		} else {
			// bobTick starts at 0, so the first bobbing frame advances bobIndex at once. bobTick
			// then counts 1 and 2, and on 3 it is reset and the index advances again. That gives
			// one step every three frames and a full pass over the nine offsets every 27 frames,
			// wrapping from index 8 back to 0.
			if (this.bobTick % 3 == 0)
			{
				this.bobTick = 0;
				if (this.bobIndex < this.bobOffsets.length - 1) {
					this.bobIndex = (byte)(this.bobIndex + 1);
				}
				else {
					this.bobIndex = 0;
				}
			}
			this.bobTick = (byte)(this.bobTick + 1);
		}
		// The slot's own position is set to the same bobbed point as its widget, so the two stay
		// in step every frame.
		this.widget.position(this.posX, this.posY + this.bobOffsets[this.bobIndex], this.posZ);
		position(this.posX, this.posY + this.bobOffsets[this.bobIndex], this.posZ);
		this.widget.paint(g);
		if (this.icon != null) {
			// The trade icon (id 3) is centred on the widget. Other icons sit 2 pixels left of
			// centre and 46 pixels below the top, and the caption sits 78 pixels below the top.
			if (this.type != 3)
				g.drawImageAnchored(this.icon, this.widget.getMiddleX() - 2, this.widget.getTop() + 46, 3);
			else {
				g.drawImageAnchored(this.icon, this.widget.getMiddleX(), this.widget.getMiddleY(), 3);
			}
		}
		if (this.word != null)
			g.drawImageAnchored(this.word, this.widget.getMiddleX(), this.widget.getTop() + 78, 3);
	}

	@Override
	public void onLoaded()
	{
		// ItemRow.onLoaded calls this for every slot when ObjectMenu is removed, releasing the
		// helper's images before the widget's own handling.
		if (this.connect != null) {
			this.connect.clear();
		}
		this.widget.onLoaded();
	}

	/**
	 * Each helper's clear releases the same image names that its getIcon and getWord acquire. This
	 * icon name is also acquired by the learn, skill and heal helpers.
	 */
	private class TeamConnect
	  implements ItemFunctionConnect
	{
		private TeamConnect()
		{
		}

		public void clear()
		{
			ImageCache.releaseImage("d_icon_jineng.png", 35);
			ImageCache.releaseImage("d_zudui.png", 35);
		}

		public void action()
		{
			SoundEffects.play((byte)4, 1);

			ScreenManager.pushScreen(null);
			try
			{
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DataOutputStream out = new PrefixedDataOutput(bo);
				// A failed write is swallowed, so the packet is still sent with whatever bytes
				// reached the buffer. An IOException from building the stream or from sending is
				// printed instead.
				try
				{
					out.writeInt(ItemSlot.this.targetId);
				}
				catch (Exception e)
				{
				}
				GameMain.engineBridge.sendPacket((byte)93, bo.toByteArray());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		public GameImage getIcon()
		{
			return ImageCache.acquireImage("d_icon_jineng.png", 35);
		}

		public GameImage getWord()
		{
			return ImageCache.acquireImage("d_zudui.png", 35);
		}
	}

	private class TradeConnect
	  implements ItemFunctionConnect
	{
		private TradeConnect()
		{
		}

		/**
		 * Only the icon is released because getWord returns no image. Unlike most helpers, its
		 * action sends the packet without pushing a null screen first.
		 */
		public void clear()
		{
			ImageCache.releaseImage("cs1.png", 29);
		}

		public void action()
		{
			SoundEffects.play((byte)4, 1);
			try
			{
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DataOutputStream out = new PrefixedDataOutput(bo);
				try
				{
					out.writeInt(ItemSlot.this.targetId);
				}
				catch (Exception e)
				{
				}
				GameMain.engineBridge.sendPacket((byte)-80, bo.toByteArray());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		public GameImage getIcon()
		{
			return ImageCache.acquireImage("cs1.png", 29);
		}

		public GameImage getWord()
		{
			return null;
		}
	}

	private class SkillConnect
	  implements ItemFunctionConnect
	{
		private SkillConnect()
		{
		}

		public void clear()
		{
			ImageCache.releaseImage("d_icon_jineng.png", 35);
			ImageCache.releaseImage("d_siliao.png", 35);
		}

		/**
		 * Only plays the sound and pushes a null screen; the build helper's action does the same.
		 */
		public void action()
		{
			SoundEffects.play((byte)4, 1);

			ScreenManager.pushScreen(null);
		}

		public GameImage getIcon()
		{
			return ImageCache.acquireImage("d_icon_jineng.png", 35);
		}

		public GameImage getWord()
		{
			return ImageCache.acquireImage("d_siliao.png", 35);
		}
	}

	private class LearnConnect
	  implements ItemFunctionConnect
	{
		private LearnConnect()
		{
		}

		public void clear()
		{
			ImageCache.releaseImage("d_icon_jineng.png", 35);
			ImageCache.releaseImage("d_xuexi.png", 35);
		}

		public void action()
		{
			SoundEffects.play((byte)4, 1);
			ScreenManager.pushScreen(null);
			ScreenManager.pushScreen(new PlantScreen(targetId, world));
		}

		public GameImage getIcon()
		{
			return ImageCache.acquireImage("d_icon_jineng.png", 35);
		}

		public GameImage getWord()
		{
			return ImageCache.acquireImage("d_xuexi.png", 35);
		}
	}

	/**
	 * Uses the same images as the skill helper, but its action opens a BattleScene for targetId.
	 */
	private class HealConnect
	  implements ItemFunctionConnect
	{
		private HealConnect()
		{
		}

		public void clear() {
			ImageCache.releaseImage("d_icon_jineng.png", 35);
			ImageCache.releaseImage("d_siliao.png", 35);
		}

		public void action()
		{
			SoundEffects.play((byte)4, 1);

			ScreenManager.pushScreen(null);
			ScreenManager.pushScreen(new BattleScene(ItemSlot.this.targetId, world));
		}

		public GameImage getIcon()
		{
			return ImageCache.acquireImage("d_icon_jineng.png", 35);
		}

		public GameImage getWord()
		{
			return ImageCache.acquireImage("d_siliao.png", 35);
		}
	}

	private class DefendConnect
	  implements ItemFunctionConnect
	{
		private DefendConnect()
		{
		}

		public void clear() {
			ImageCache.releaseImage("d_icon_bufang.png", 35);
			ImageCache.releaseImage("d_bufang.png", 35);
		}

		public void action()
		{
			SoundEffects.play((byte)4, 1);

			ScreenManager.pushScreen(null);
			System.out.println(" BuFang implements ItemFun");
			ScreenManager.pushScreen(new GuardMenu(targetId));
		}

		public GameImage getIcon()
		{
			return ImageCache.acquireImage("d_icon_bufang.png", 35);
		}

		public GameImage getWord()
		{
			return ImageCache.acquireImage("d_bufang.png", 35);
		}
	}

	private class ShopConnect
	  implements ItemFunctionConnect
	{
		private ShopConnect()
		{
		}

		public void clear()
		{
			ImageCache.releaseImage("d_icon_shangdian.png", 35);
			ImageCache.releaseImage("d_cangku.png", 35);
		}

		public void action()
		{
			SoundEffects.play((byte)4, 1);

			// The depot screen gets the static originX from battle2.BattleScene.gameData rather
			// than targetId.
			ScreenManager.pushScreen(null);
			ScreenManager.pushScreen(new GuildDepotScreen(battle2.BattleScene.gameData.originX));
		}

		public GameImage getIcon()
		{
			return ImageCache.acquireImage("d_icon_shangdian.png", 35);
		}

		public GameImage getWord()
		{
			return ImageCache.acquireImage("d_cangku.png", 35);
		}
	}

	private class BuildConnect
	  implements ItemFunctionConnect
	{
		private BuildConnect()
		{
		}

		public void clear()
		{
			ImageCache.releaseImage("d_icon_jianzao.png", 35);
			ImageCache.releaseImage("d_jianzao.png", 35);
		}

		public void action()
		{
			SoundEffects.play((byte)4, 1);
			ScreenManager.pushScreen(null);
		}

		public GameImage getIcon()
		{
			return ImageCache.acquireImage("d_icon_jianzao.png", 35);
		}

		public GameImage getWord()
		{
			return ImageCache.acquireImage("d_jianzao.png", 35);
		}
	}

	private class ChallengeConnect
	  implements ItemFunctionConnect
	{
		private ChallengeConnect()
		{
		}

		public void clear()
		{
			ImageCache.releaseImage("d_icon_tiaozhan.png", 35);
			ImageCache.releaseImage("d_gongji.png", 35);
		}

		public void action()
		{
			SoundEffects.play((byte)4, 1);

			ScreenManager.pushScreen(null);
			try
			{
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DataOutputStream out = new PrefixedDataOutput(bo);

				// The payload is the byte 12, which equals this helper's function id, followed by
				// targetId. The bytes are copied out before the streams close. Any exception skips
				// the send and is printed.
				out.writeByte(12);
				out.writeInt(ItemSlot.this.targetId);

				byte[] b = bo.toByteArray();

				bo.close();
				out.close();

				GameMain.engineBridge.sendPacket((byte)-24, b);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public GameImage getIcon()
		{
			return ImageCache.acquireImage("d_icon_tiaozhan.png", 35);
		}

		public GameImage getWord()
		{
			return ImageCache.acquireImage("d_gongji.png", 35);
		}
	}

	private class BattleConnect
	  implements ItemFunctionConnect
	{
		private BattleConnect()
		{
		}

		public void clear()
		{
			ImageCache.releaseImage("d_icon_xuanzhan.png", 35);
			ImageCache.releaseImage("d_xuanzhan.png", 35);
		}

		public void action()
		{
			SoundEffects.play((byte)4, 1);
			ScreenManager.pushScreen(null);
			ScreenManager.pushScreen(new WarDeclarePanel(ItemSlot.this.targetId));
		}

		public GameImage getIcon()
		{
			return ImageCache.acquireImage("d_icon_xuanzhan.png", 35);
		}

		public GameImage getWord()
		{
			return ImageCache.acquireImage("d_xuanzhan.png", 35);
		}
	}
}
