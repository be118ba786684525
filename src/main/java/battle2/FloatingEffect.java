/*
 * Plays a looping eight-frame sprite with a bobbing shadow image, fades it out and removes it from
 * the shared effects vector it was built with. run steps the frame, bob and fade counters, and
 * paint draws the current state at the set position plus the offsets given through setsx and
 * setsy.
 */
package battle2;

import Object.ShowConnect;

import android.graphics.Matrix;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import game.ui.ImageCache;

import java.util.Vector;

public class FloatingEffect implements ShowConnect {

	public Vector effects;
	public byte[] waveOffsets = new byte[] {
			-1, -4, -7, -10, -13, -16, -16, -16, -13, -10, -7, -4
	};
	public int posX;
	public int posY;

	public int alpha = 255;
	public byte frame;
	public byte frameCount = 8;
	public byte frameTick;
	public byte alphaTick;
	public byte waveTick;
	public byte waveIndex;

	public boolean visible = true;
	
	public GameImage[] frames = new GameImage[frameCount];
	public GameImage shadow;
	public byte bobOffset;
	public byte shadowHalfWidth;
	public Matrix scaleMatrix;
	public int halfWidth;
	public int halfHeight;
	
	
	public int maxY;
	public byte shadowOffsetX;

	public FloatingEffect(Vector effects) {
		// frames are stored in reverse order of their file numbers
		for(int i = 0; i < frameCount; i++) {
			// File 1.png lands in the last slot and 8.png in slot 0, so frames play from 8.png
			// down to 1.png.
			frames[frameCount - i - 1] = ImageCache.acquireImage(i + 1 + ".png", 37);
		}
		shadow = ImageCache.acquireImage("fudong.png", 37);
		shadowHalfWidth =(byte)(shadow.width / 2);
		scaleMatrix =new Matrix();
		scaleMatrix.setScale(0.54f,0.54f);
		// Half of the frame size after the 0.54 scale, used to center the scaled frame on the
		// position.
		halfWidth =(int)(frames[0].width *0.54f  /2);
		halfHeight =(int)(frames[0].height*0.54f  /2);
		bobOffset =-3;
		this.effects = effects;
		shadowOffsetX =9;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
		// Integer division by 48, so for example y = 200 gives 4.
		maxY =y / 48;
	}

	@Override
	public int getmaxy() {
		return maxY;
	}
	
	@Override
	public void setsx(int x) {
		offsetX =x;
	}

	@Override
	public void setsy(int y) {
		offsetY =y;
	}
	public int offsetX;
	public int offsetY;

	@Override
	public void paint(BitmapGraphics g) {
		int x =offsetX, y =offsetY;
		byte f =frame;
		
		if (visible) {
			g.paint.setAlpha(alpha);
			if(f <= frameCount - 1) {
				// Each translate is undone right after drawing, and alpha is reset to 255 at the
				// end, so the shared graphics state is left as it was found.
				g.translate(posX + x -halfWidth,posY + y +bobOffset -halfHeight);
				g.drawImageWithMatrix(frames[f] , scaleMatrix);
				g.translate( - (posX + x - halfWidth), -(posY + y +bobOffset -halfHeight));
			}
			
			// The shadow's top edge sits 11 to 26 pixels above the frame's top edge, following
			// waveOffsets.
			g.translate(posX + x -shadowHalfWidth + shadowOffsetX,posY + y +bobOffset -halfHeight + waveOffsets[waveIndex] - 10);
			g.drawImageWithMatrix(shadow , scaleMatrix);
			g.translate( - (posX + x - shadowHalfWidth + shadowOffsetX), -(posY + y +bobOffset -halfHeight + waveOffsets[waveIndex]  - 10));
			g.paint.setAlpha(255);
			
		}
	}

	@Override
	public void run() {
		
		// Each counter acts on every third call: values 0 and 1 only count up, and 2 resets the
		// counter and steps its value.
		if(frameTick < 2) {
			frameTick++;
		}else {
			frameTick = 0;
			if(frame < frameCount - 1) {
				frame++;
			}else {
				frame = 0;
			}
		}
		
		if(waveTick < 2) {
			waveTick++;
		}else {
			waveTick = 0;
			if(waveIndex < (waveOffsets.length - 1)) {
				waveIndex++;
			}else {
				waveIndex = 0;
			}
		}
		
		
		if(alphaTick < 2) {
			alphaTick++;
		}else {
			alphaTick = 0;
			// At 255 neither branch changes alpha, so fading begins only once alpha is below 255;
			// from 220 it goes 132, 107, 82, 57, 32 and 7, and the drop to 7 triggers removal.
			if(alpha < 200) {
				alpha -= 25;
			}else if(alpha < 255){
				alpha = alpha * 3 / 5;
			}
			
			if(alpha < 20) {
				effects.removeElement(this);
			}
		}
		
		
	}

	/**
	 * The remaining interface accessors return fixed zero or null values.
	 */
	@Override
	public short getCldCol() {
		return 0;
	}

	@Override
	public short getCldRow() {
		return 0;
	}

	@Override
	public String getKey() {
		return null;
	}

	@Override
	public int getObjCol() {
		return 0;
	}

	@Override
	public int getObjRow() {
		return 0;
	}

	@Override
	public byte getOffcol() {
		return 0;
	}

	@Override
	public byte getOffrow() {
		return 0;
	}

	@Override
	public byte getType() {
		return 0;
	}

}
