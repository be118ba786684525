/*
 * Holds named int codes, one per field, all as compile-time constants. The 41 values share the
 * upper half 0x7f0a, and their lower halves run from 0x0000 to 0x0028 with no gaps, rising in the
 * ASCII order of the field names.
 */
package app.res;

public final class Drawable {

	/**
	 * Each initializer is a constant expression, so javac copies the number into every class that
	 * reads it, and a changed value reaches callers only once they are recompiled.
	 */
	public static final int absorb = 0x7f0a0000;
	public static final int arrow = 0x7f0a0001;
	public static final int baoguang = 0x7f0a0002;
	public static final int baoji = 0x7f0a0003;
	public static final int battle = 0x7f0a0004;
	public static final int battleboss = 0x7f0a0005;
	public static final int battlewin = 0x7f0a0006;
	public static final int bigmap = 0x7f0a0007;
	public static final int buysuccess = 0x7f0a0008;
	public static final int cancel = 0x7f0a0009;
	public static final int cave = 0x7f0a000a;
	public static final int city = 0x7f0a000b;
	public static final int cover = 0x7f0a000c;
	public static final int debuff = 0x7f0a000d;
	public static final int defind = 0x7f0a000e;
	public static final int event_gold = 0x7f0a000f;
	public static final int fire = 0x7f0a0010;
	public static final int harbour = 0x7f0a0011;
	public static final int hit = 0x7f0a0012;
	public static final int holycity = 0x7f0a0013;
	public static final int home = 0x7f0a0014;
	public static final int ice = 0x7f0a0015;
	public static final int keyinto = 0x7f0a0016;
	public static final int levelup = 0x7f0a0017;
	public static final int maze = 0x7f0a0018;
	public static final int mdown = 0x7f0a0019;
	public static final int mirror = 0x7f0a001a;
	public static final int missionok = 0x7f0a001b;
	public static final int mistake = 0x7f0a001c;
	public static final int move = 0x7f0a001d;
	public static final int newinfo = 0x7f0a001e;
	public static final int rong = 0x7f0a001f;
	public static final int runrunhappy = 0x7f0a0020;
	public static final int selman = 0x7f0a0021;
	public static final int soil = 0x7f0a0022;
	public static final int step = 0x7f0a0023;
	public static final int sword = 0x7f0a0024;
	public static final int temple = 0x7f0a0025;
	public static final int up = 0x7f0a0026;
	public static final int wind = 0x7f0a0027;
	/**
	 * yudi has the highest lower half, 0x0028 (40), and so closes the run. Its full value
	 * 0x7f0a0028 is still a positive int and prints in decimal as 2131361832.
	 */
	public static final int yudi = 0x7f0a0028;
}
