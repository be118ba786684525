/*
 * Holds the frame-delay options and the current step; a new instance starts at step 1, delay 20.
 */
package battle3;

/**
 * 速度控制
 */
public class GameSpeed {

	public GameSpeed() {
		
		index = 1;
		speed = speeds[index];
	}
	
	/** 速度值 */
	public final short[] speeds = { 36, 20, 5 };
	/** 最大档位 */
	public int maxIndex;

	/** 当前档位 */
	public int index;

	/** 当前速度值 */
	public short speed;
}
