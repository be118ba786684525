/*
 * A map object that draws a sprite at the screen position last set through setsx and setsy, and
 * can carry a pulsing name banner. Its getters expose grid column and row, sprite offsets, type
 * and maxy, which is the row plus the sprite's type field; the cell getters return 0 here. The
 * five-argument constructor installs a fade overlay on the sprite, the seven-argument one builds a
 * banner instead, and the empty one leaves every field at its default.
 */
package app.cellobj;

import Object.AlphaPaintConnect;
import Object.ShowConnect;
import battle2.BattleScene;
import game.battle2.NameBanner;
import game.battle2.RoleSprite;
import game.sprite.SpriteObject;
import app.graphics.BitmapGraphics;

public class BaseSprite implements ShowConnect {
	public int screenX;
	public int screenY;
	public SpriteObject sprite;
	public int objCol;
	public int objRow;
	public int maxy;
	public byte type;
	public byte offCol;
	public byte offRow;
	public boolean selected;
	public String key;
	public NameBanner banner;
	public NameBanner nameBanner;

	public byte getType() {
		return this.type;
	}

	public int getmaxy() {
		return this.maxy;
	}

	public String getKey() {
		return this.key;
	}

	public int getObjCol() {
		return this.objCol;
	}

	public int getObjRow() {
		return this.objRow;
	}

	public byte getOffcol() {
		return this.offCol;
	}

	public byte getOffrow() {
		return this.offRow;
	}

	public short getCldCol() {
		return 0;
	}

	public short getCldRow() {
		return 0;
	}
	public void paint(BitmapGraphics g) {
		this.sprite.draw(g, this.screenX, this.screenY);

		// The banner pulses. padding counts 0 to 2, so every third paint the colour moves by
		// 402653184 (0x18000000, 24 in the top byte), up while visible and down otherwise. anchor3
		// counts these steps and flips visible after six of them, so each direction lasts six
		// steps or 18 paints.
		if (this.banner != null) {
			this.banner.highlighted = true;

			if (this.banner.padding < 2) {
				this.banner.padding += 1;
			}
			else
			{
				this.banner.padding = 0;

				if (this.banner.visible) {
					this.banner.color += 402653184;
				}
				else {
					this.banner.color -= 402653184;
				}

				this.banner.anchor3 += 1;
				if (this.banner.anchor3 == 6) {
					this.banner.anchor3 = 0;

					this.banner.visible = (!this.banner.visible);
				}
			}

			this.banner.position(this.sprite.getCenterX() + 53, this.sprite.getDrawY() + 60, 33);

			this.banner.paint(g);
		}
	}

			public void run () { }

			public BaseSprite (SpriteObject sprite, int objCol, int objRow, String key, int type){
		this.sprite = sprite;
		this.objCol = objCol;
		this.objRow = objRow;
		this.key = key;
		if (sprite != null) {
			// With a null sprite, maxy and the offsets stay 0 and no overlay is installed.
			this.maxy = (objRow + sprite.type);
			this.offCol = sprite.offsetCol;
			this.offRow = sprite.offsetRow;
		}
		this.type = ((byte)type);

		// fade this sprite when it covers the player's character
		if (sprite != null) {
	// Alpha drops to 70 only when several conditions all hold. This sprite must be type 1 with
	// originX equal to 2, and over 40 pixels taller than the avatar frame width. It must also
	// overlap the 80-pixel box around the player.
	this.sprite	.overlay = new AlphaPaintConnect(){
				public void paint(BitmapGraphics g)
				{
					if ((BaseSprite.this.type == 1) && (BattleScene.gameData.originX == 2)) {
						int spriteHeight = BaseSprite.this.sprite.getHeight();
						int h = BattleScene.gameData.avatar.getFrameWidth();
						if (spriteHeight > h + 40) {
							int playerIndex = battle2.BattleScene.formationStore.items.indexOf(BattleScene.gameData);
							int spriteIndex = battle2.BattleScene.formationStore.items.indexOf(BaseSprite.this);
							boolean playerAfter = false;
							// If either index is missing, playerAfter stays false and the fade check still
							// runs. A player index at or after this sprite's skips the fade.
							if ((playerIndex != -1) && (spriteIndex != -1)) {
								playerAfter = playerIndex >= spriteIndex;
							}
							if (!playerAfter) {
								// For example, pixelX 100 with a frame height of 60 gives wx = 100
								// + 30 - 40 = 90, so the box spans x 90 to 170; touching edges
								// count as overlap.
								int wx = ((RoleSprite) BattleScene.gameData).pixelX + (((RoleSprite) BattleScene.gameData).avatar.getFrameHeight() >> 1) - 40;
								int wy = ((RoleSprite) BattleScene.gameData).pixelY + (((RoleSprite) BattleScene.gameData).avatar.getFrameWidth() >> 1) + 8;
								if ((BaseSprite.this.sprite.getDrawX() + BaseSprite.this.sprite.getWidth() >= wx) && (BaseSprite.this.sprite.getDrawY() + BaseSprite.this.sprite.getHeight() >= wy) && (BaseSprite.this.sprite.getDrawX() <= wx + 80) && (BaseSprite.this.sprite.getDrawY() <= wy + 80))
									g.paint.setAlpha(70);
								}
							}
						}
					}
				};
		}
	}

	public void setsx(int x) {
		this.screenX = x;
	}

	public void setsy(int y) {
		this.screenY = y;
	}

	/**
	 * This constructor also builds a name banner whose colour and label colour are both color.
	 * It installs no overlay.
	 */
	public BaseSprite(SpriteObject sprite, int objCol, int objRow, String key, int type, String name, int color) {
		this.sprite = sprite;
		this.objCol = objCol;
		this.objRow = objRow;
		this.key = key;
		if (sprite != null) {
			this.maxy = (objRow + sprite.type);
			this.offCol = sprite.offsetCol;
			this.offRow = sprite.offsetRow;
		}
		this.type = ((byte)type);
		if (this.banner == null) {
			this.banner = new NameBanner(name);
			this.banner.color = color;
			// When the banner has no label, only the banner colour is set.
			if (this.banner.label != null) {
				this.banner.label.baseColor = color;
			}
		}
	}

	/**
	 * BlankSprite relies on this constructor and assigns its own fields afterwards.
	 */
	public BaseSprite()
	{
	}
}
