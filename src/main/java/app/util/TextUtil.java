/*
 * Static, stateless helpers that fold short sequences of arithmetic, string building, placement
 * and drawing into single calls, each taking every operand as an argument. Sprite helpers add
 * offsets to a BattleRoleConnect's coordinates or size. Image helpers build an entry name and look
 * it up in an ArchiveReader. Builder-taking methods change the StringBuilder or StringBuffer the
 * caller passes in, so repeated calls pile up, and any returned string is a snapshot of the whole
 * builder.
 */
package app.util;

import android.widget.EditText;

import battle.action2.TrailAction;

import app.resources.ResourceHelper;

import app.ui2.ArchiveReader;

import battle.effect.EffectConnect;
import battle.superaction.BattleRoleConnect;

import app.graphics.BitmapGraphics;
import app.graphics.GameImage;

import ui.frame.TransformedImageItem;
import ui.frame.Widget;

import app.io.PrefixedDataOutput;

import math.trig.Trig;

import game.sprite.ParticleEmitter;

import ui.view.category.tabs.CategoryMenu.CategoryButton;
import ui.view.category.tabs.CategoryMenu.CategoryTabs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class TextUtil {


	public static void placeAtMiddleY(TransformedImageItem ref, int yOffset,
			TransformedImageItem target, int x, int anchor) {
		// Only posY depends on ref; x is used as given, so the target lines up with ref's vertical
		// middle but not horizontally.
		int targetY = ref.getMiddleY() + yOffset;
		target.posX = x;
		target.posY = targetY;
		target.anchor = anchor;
	}


	public static void placeAtTop(TransformedImageItem ref, int yOffset,
			TransformedImageItem target, int x, int anchor) {
		// Like placeAtMiddleY, but measured from ref's top edge.
		int targetY = ref.getTop() + yOffset;
		target.posX = x;
		target.posY = targetY;
		target.anchor = anchor;
	}

	// Update pagination and return selected item from list
	public static Widget selectElement(Vector list, CategoryButton paginator,
			int pageSize, CategoryTabs panel, int index) {
		// The paginator is sized from list, but the widget comes from panel's entries at index;
		// that index must exist there or elementAt throws.
		paginator.update(list.size(), pageSize);
		return (Widget) panel.entries.items.elementAt(index);
	}

	public static int distanceOffset(int a, int b, int offset) {
		// e.g. a=3, b=10, offset=2 gives |3-10|+2 = 9.
		return Math.abs(a - b) + offset;
	}

	public static int sumOffsets(int a, int b, int c, int d) {
		return a + b + c + d;
	}

	// Return min(sum, minVal - multiplier * base) + offset
	public static int clampedOffset(int multiplier, int base, int minVal, int sum, int offset) {
		// e.g. multiplier 2, base 10, minVal 50, sum 40, offset 5: min(40, 50-20) + 5 = 35.
		return Math.min(sum, minVal - multiplier * base) + offset;
	}

	public static int heightOffset(BattleRoleConnect sprite, int a, int b) {
		return sprite.getHeight() + a + b;
	}

	public static int yOffset(BattleRoleConnect sprite, int a, int b, int c) {
		return sprite.getY() + a + b + c;
	}

	public static int angleTo(BattleRoleConnect sprite, int yOffset, int height1, int base, int height2) {
		// The sprite supplies only the second argument to angleBetween; the other three pass
		// straight through in this order.
		return Trig.angleBetween(height1, sprite.getY() + yOffset, base, height2);
	}

	public static long hashMix(long a, long b, int shift, long mul) {
		// Both the multiply and the rotate wrap in 64 bits, and rotateLeft uses only the low six
		// bits of shift, so a shift of 65 acts as 1.
		return Long.rotateLeft(a * b, shift) * mul;
	}


	public static String concatWithInts(int prefix, String mid, int suffix) {
		// String.valueOf makes the first + a string join, so 1, "-", 2 gives "1-2" and not an int
		// sum.
		return String.valueOf(prefix) + mid + suffix;
	}

	// Read text from an editor box and trim whitespace
	public static String readText(EditText box) {
		return box.getText().toString().trim();
	}


	public static String concatInt(String str, int val) {
		// String.valueOf turns a null str into "null", so concatInt(null, 5) gives "null5".
		return String.valueOf(str) + val;
	}


	public static String appendCharAt(String str, int idx, StringBuilder sb) {
		// charAt throws if idx is outside str. The returned text is everything in sb, not just the
		// added character.
		sb.append(str.charAt(idx));
		return sb.toString();
	}


	public static String concat(String a, String b) {
		return a + b;
	}


	public static String appendIntString(StringBuilder sb, int val, String str) {
		sb.append(val);
		sb.append(str);
		return sb.toString();
	}


	public static String appendStrings(StringBuilder sb, String a, String b) {
		sb.append(a);
		sb.append(b);
		return sb.toString();
	}


	public static String appendPositionDescription(XmlPullParser parser, StringBuilder sb, String str) {
		// getPositionDescription describes where the parser currently is, so the text depends on
		// when this is called during parsing.
		sb.append(parser.getPositionDescription());
		sb.append(str);
		return sb.toString();
	}


	public static StringBuffer newStringBuffer(String str) {
		return new StringBuffer().append(str);
	}


	public static StringBuilder newStringBuilder(char ch) {
		return new StringBuilder().append(ch);
	}


	public static StringBuilder buildString(String a, int b, String c) {
		return new StringBuilder().append(a).append(b).append(c);
	}


	public static PrefixedDataOutput writeByteHeader(ByteArrayOutputStream baos, int data) throws IOException {
		// Returns the wrapping stream so the caller can keep writing after the header; writeByte
		// keeps only the low eight bits of data.
		PrefixedDataOutput pdo = new PrefixedDataOutput(baos);
		pdo.writeByte(data);
		return pdo;
	}


	public static GameImage loadImage(int id, String suffix, ArchiveReader entry) {
		// The int is joined as text, so id 12 with suffix "_a" looks up entry "12_a".
		return entry.getEntry(id + suffix);
	}


	public static GameImage loadImageFormatted(String prefix, int id, String suffix, ArchiveReader entry) {
		return entry.getEntry(prefix + id + suffix);
	}


	public static void drawAt(int y, int yOffset, int extra, ParticleEmitter manager, BitmapGraphics g, int x) {
		// Only the y coordinate is adjusted (y + yOffset + extra); x passes through.
		manager.paint(g, x, y + yOffset + extra);
	}


	public static void drawWithOffset(int y, int yOffset, int extra, BitmapGraphics g, GameImage img, int anchor, int x) {
		// Here extra is subtracted, and the adjusted y goes before x in drawImageAnchored's
		// argument order.
		g.drawImageAnchored(img, anchor, y + yOffset - extra, x);
	}


	public static void appendFormatted(int id, StringBuilder sb, String mid, StringBuffer buf, char ch, String str) {
		// sb gains the zodiac name and mid. Its whole contents, including anything already in it,
		// are then copied into buf, followed by ch and str.
		sb.append(ResourceHelper.getZodiacName(id));
		sb.append(mid);
		buf.append(sb.toString());
		buf.append(ch);
		buf.append(str);
	}


	public static void addIntegerElement(int val, Vector vec) {
		// Boxed because a Vector holds only objects.
		vec.addElement(new Integer(val));
	}


	public static void setEffectSortY(BattleRoleConnect sprite, int offset, int base, EffectConnect effect) {
		effect.setSortY(sprite.getHeight() + offset + base);
	}


	public static void setEffectSortYFromY(BattleRoleConnect sprite, int offset, EffectConnect effect) {
		// Unlike setEffectSortY, this subtracts offset from the sprite's y rather than adding to
		// its height.
		effect.setSortY(sprite.getY() - offset);
	}


	public static void printClassName(Class cls, String suffix, PrintStream ps) {
		// Joining with a Class uses Class.toString, so the output starts with "class " or
		// "interface " before the name and suffix.
		ps.println(cls + suffix);
	}


	public static void printException(Exception e, StringBuilder sb, PrintStream ps) {
		// Appends to the caller's sb, so any earlier contents print ahead of the exception text.
		sb.append(e.toString());
		ps.println(sb.toString());
	}


	public static void appendAll(StringBuffer sb, String a, char ch, String b, String c) {
		sb.append(a);
		sb.append(ch);
		sb.append(b);
		sb.append(c);
	}


	public static void appendFour(StringBuffer sb, String a, String b, String c, String d) {
		sb.append(a);
		sb.append(b);
		sb.append(c);
		sb.append(d);
	}


	public static void appendToBuffer(StringBuilder sb, int val, String str, StringBuffer buf) {
		sb.append(val);
		sb.append(str);
		// buf receives the whole of sb, not only the part just added.
		buf.append(sb.toString());
	}


	public static void appendIntToBuffer(StringBuilder sb, int val, StringBuffer buf) {
		sb.append(val);
		buf.append(sb.toString());
	}


	public static void appendWithChar(StringBuilder sb, String a, char ch, String b) {
		sb.append(a);
		sb.append(ch);
		sb.append(b);
	}


	public static void addStringAndInt(Vector names, String name, int id, Vector ids) {
		names.addElement(name);
		// Keeps the two vectors index-aligned: name and the text form of id land at the same
		// position in each.
		ids.addElement(String.valueOf(id));
	}


	public static void addActionTask(Vector actions, Vector facts, BattleRoleConnect sprite, ArchiveReader entry) {
		// The new TrailAction is also handed the actions vector it is being added to.
		actions.addElement(new TrailAction(actions, facts, sprite, entry));
	}


	public static byte[] toBytes(PrefixedDataOutput pdo, int val, ByteArrayOutputStream baos) throws IOException {
		// The int goes straight into baos before the snapshot is taken. Both streams are then
		// closed, so pdo is unusable afterwards, but the returned bytes are unaffected.
		pdo.writeInt(val);
		byte[] bytes = baos.toByteArray();
		baos.close();
		pdo.close();
		return bytes;
	}

	public static int combineOffsets(int a, int b, int c, int d) {
		// Only c is subtracted; e.g. 5, 3, 2, 1 gives 5+3-2+1 = 7.
		return a + b - c + d;
	}

	public static int widthOffset(BattleRoleConnect sprite, int width, int extra) {
		return sprite.getWidth() + width + extra;
	}

	public static int xOffset(BattleRoleConnect sprite, int offset, int extra1, int extra2) {
		return sprite.getX() + offset + extra1 + extra2;
	}


	public static StringBuffer concatToBuffer(String a, String b) {
		return new StringBuffer().append(a).append(b);
	}


	public static StringBuilder newBuilderFrom(String str) {
		// Appending a null str gives a builder holding "null".
		return new StringBuilder().append(str);
	}

	// Returns (c % a) * b + d
	public static int cyclicOffset(int c, int a, int b, int d) {
		// % and * share precedence and run left to right; e.g. c 7, a 3, b 10, d 2 gives 1*10+2 =
		// 12. A negative c gives a negative remainder, and an a of 0 throws ArithmeticException.
		return c % a * b + d;
	}

	public static int xPlusOffset(BattleRoleConnect sprite, int offset, int extra) {
		return sprite.getX() + offset + extra;
	}

	public static int yPlusOffset(BattleRoleConnect sprite, int offset, int extra) {
		return sprite.getY() + offset + extra;
	}
}
