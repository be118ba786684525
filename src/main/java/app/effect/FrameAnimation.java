package app.effect;

import android.graphics.Matrix;
import app.graphics.BitmapGraphics;
import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import app.util.TextUtil;

/**
 * Steps through frames, each shown for ticksPerFrame calls to nextFrame(). frame is a byte, so
 * frameCount must stay within 127.
 */
public class FrameAnimation {
	public GameImage[] frames;
	public int tick;
	public byte frame;
	public int ticksPerFrame;
	public boolean finished;
	public int frameCount;
	
	public boolean loop;
	public FrameAnimation(ArchiveReader reader, String entryName, int frameCount, int ticksPerFrame){
		this.frameCount = frameCount;
		this.ticksPerFrame = ticksPerFrame;
		
		frames = new GameImage[frameCount];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = TextUtil.loadImageFormatted( entryName, i, ".png", reader);
		}
	}
	public FrameAnimation(ArchiveReader reader, String entryName, int frameCount, int ticksPerFrame, boolean loop){

		this.frameCount = frameCount;
		this.ticksPerFrame = ticksPerFrame;
		
		frames = new GameImage[frameCount];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = TextUtil.loadImageFormatted( entryName, i, ".png", reader);
		}
		this.loop = loop;
	}
	/**
	 * Uses the given array as is, and frameCount follows its length.
	 */
	public FrameAnimation(GameImage[] frames,  int ticksPerFrame){
		this.frames = frames;
		this.frameCount = frames.length;
		this.ticksPerFrame = ticksPerFrame;
	}
	public int getHeight(){
		// Only the first frame is checked. A null first frame reports size 0.
		if (frames[0] != null) {
			return frames[0].height;
		}
		return 0;
	}
	
	public int getWidth(){
		if (frames[0] != null) {
			return frames[0].width;
		}
		return 0;
	}
	/**
	 * With 5 frames at 2 ticks, the 10th call runs past the last frame. With loop, frame
	 * returns to 0 and finished stays true only until the next advance, 2 calls later. Without loop,
	 * frame stays on the last frame and finished stays true.
	 */
	public void nextFrame(){
		tick++;
		if(tick >= ticksPerFrame){
			tick = 0;
			frame++;
			if(frame >= frameCount){
				if(!loop){
					frame = (byte)(frameCount-1);
				}else frame = 0;
				finished = true;
			}else finished = false;
		}
	}
	/**
	 * 在(x,y)处按矩阵变换绘制当前帧
	 */
	public void draw(BitmapGraphics g,Matrix m,int x,int y){

		g.canvas.translate(x,y);
		g.drawImageWithMatrix(frames[frame],m);
		g.translate(-x,-y);
	}
	
}
