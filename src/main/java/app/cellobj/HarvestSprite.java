/*
 * A BaseSprite that can carry a GateObject, drawn above it on each paint. Once the gate is done
 * and pending is set, a three-stage sequence runs across successive paints. The smoke plays until
 * it finishes, then the gate's link moves into its attributes. Finally the level and "caijinzhi"
 * entries are removed and the gate is released. If pending is not set, a triggered gate is
 * released at once.
 */
package app.cellobj;

import app.util.TextUtil;
import game.sprite.SmokeEffect;
import game.sprite.SpriteObject;
import app.graphics.BitmapGraphics;

public class HarvestSprite extends BaseSprite
{
	public HarvestSprite(SpriteObject sprite, int objCol, int objRow, String key, int type)
	{
		super(sprite, objCol, objRow, key, type);
	}

	public GateObject gate;
	public SmokeEffect smoke;
	public boolean pending;
	public byte pendingState;
	public void paint(BitmapGraphics g)
	{
		super.paint(g);
		if (this.gate != null)
		{
			this.gate.position(this.screenX + 24, this.screenY - 75, 33);
			this.gate.drawGate(g);
		}
		if ((this.gate != null) && (this.gate.done)) {
			if (this.pending) {
				this.gate.active = false;
				switch (pendingState) {
				case 0: 
					// There is no else branch, so with null smoke stage 0 never advances and the
					// gate stays.
					if (this.smoke != null)
					{
						this.smoke.paint(g, this.screenX, this.screenY + 15);
						if (this.smoke.finished)
						{
						this.smoke.onLoaded();
						this.smoke = null;
							this.pendingState = 1;
						}
					}
					break;
				case 1: 
					this.pendingState = 2;
					if (this.gate.link != null){
		gate.attributes.put(gate.	link.getKey(), gate.link);
	this.gate.	link = null;}
					break;
				case 2: 
					if (this.gate.ready) {
						String levelKey = TextUtil.appendIntString(new StringBuilder(), this.gate.cellLevel, "");
						this.gate.	attributes.remove(levelKey);
					}
					this.gate.attributes.remove("caijinzhi");
					this.gate.onLoaded();
					this.gate = null;
					this.pending = false;
					this.pendingState = 0;
				}
			} else if (this.gate.triggered) {
				this.gate.attributes.remove("caijinzhi");
				this.gate.onLoaded();
				this.gate = null;
			}
		}
	}
}
