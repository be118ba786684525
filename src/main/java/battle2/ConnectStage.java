/*
 * Darkens the screen with a fading black overlay made of half-width, sixteenth-height strips, then
 * runs an optional callback once the overlay is fully opaque. onPaint advances the fade on each
 * frame and always paints the LoadingAnimation last, and onRemoved jumps straight to full cover.
 */
package battle2;

import HD.connect.EventConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.GameCanvas;
import game.Screen2;
import lib.draw.filter.ColorFilter;
import game.effect2.LoadingAnimation;
import app.render.PlayerPainter;

public class ConnectStage extends Screen2 {
	
	public GameImage bitmap;
	public short fadeProgress;
	public boolean enabled;

	public LoadingAnimation painter;
	public byte rows;
	
	
	public byte mode;
	
	public boolean showEffect = true;
	
	public ConnectStage(int mode) {
		// In mode 1 the strip is filled black and tinted with a first argument of 1, so the fade
		// starts from level 1.
		bitmap = GameImage.createBlank(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 4);
		if (mode == 1) {
			BitmapGraphics g = bitmap.onLoaded();
			g.setColor(0x000000);
			g.fillRect(0, 0, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 4);
			bitmap = ColorFilter.tint(bitmap, 1, 0, 0, 0);
		}
		this.mode =(byte) mode;
		
		// number of strips needed to cover the whole screen height
		rows =(byte)(GameCanvas.screenHeight  / (GameCanvas.screenHeight >>4));
		// Rounds up: a 500-pixel screen gives 31-pixel strips, 16 whole strips and a 4-pixel
		// remainder, so rows becomes 17.
		if(GameCanvas.screenHeight % (GameCanvas.screenHeight >>4)>0){
			rows+=1;
		}
		painter = new  LoadingAnimation();
	}
	public EventConnect callback;
	public ConnectStage(){
		this(1);
	}
	public ConnectStage(EventConnect l){
		this(1);
		this.callback=l;
	}
	
	@Override
	public void onPaint(BitmapGraphics g) {
		if(bitmap !=null){
			// the overlay gets more opaque on every frame until it is fully covered
			fadeProgress += 80;
			GameImage faded;
			// Steps of 80 give 80, 160 and 240, then clamp to 255 on the fourth frame; the tint is
			// rebuilt from the untinted strip on every frame.
			if (fadeProgress >= 255) {
				fadeProgress = 255;
				faded = ColorFilter.tint(bitmap, 255, 0, 0, 0);
			} else
				faded = ColorFilter.tint(bitmap, fadeProgress, 0, 0, 0);
			int dy = (GameCanvas.screenHeight  >>4)  ;
			for(byte i=0;i<rows;i++){
				g.drawImageAnchored(faded, 0, dy*i, 20);
				g.drawImageAnchored(faded, GameCanvas.screenWidth >> 1, dy*i, 20);
			}
			
			if(showEffect){
				PlayerPainter.paintSprite(g);
			}
			// Cleared after the call, so the callback runs once even though fadeProgress stays at
			// 255 on later frames.
			if(fadeProgress == 255 && callback!=null){
				callback.action();
				callback=null;
			}

		}
		painter.paint(g);
	}

	
	public short getFadeProgress() {
		return fadeProgress;
	}
	
	@Override
	public void onRemoved() {
		
		if(mode == 1) {
			// jump straight to the fully covered state
			fadeProgress = 255;
			bitmap = ColorFilter.tint(bitmap, 255, 0, 0, 0);
		}
		
		
	}
	@Override
	public void onUpdate( ) {
	}
}
