/*
 * Keeps a static registry of image archives, each opened from a resource path and keyed by its
 * type number as a decimal string. loadImageFiles must run first because it creates the tables
 * that every other method reads. getImage is a plain lookup. acquireImage also counts references
 * per type@name and never returns null. releaseImage lowers that count and recycles the image once
 * it reaches zero. releaseAll and closeImageFile empty the reader caches in bulk.
 */
package game.ui;

import app.graphics.GameImage;
import app.ui2.ArchiveReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class ImageCache {

	/**
	 * A type that failed to open has no entry here, so lookups for it find no reader.
	 */
	public static Hashtable imageFiles;
	// reference counts keyed by "type@name"
	public static Hashtable refCounts;
	public static Hashtable frameCache;
	public static GameImage fallbackImage;
	/**
	 * Lookups go by key, not by row order, so the rows need not be sorted. For example, key "5"
	 * maps to /res/source/ui.img.
	 */
	public static final String[][] imageTable = new String[][]{{String.valueOf(1), "/res/source/battlemap.img"}, {String.valueOf(2), "/res/source/itemicon.img"}, {String.valueOf(4), "/res/source/effect.img"}, {String.valueOf(5), "/res/source/ui.img"}, {String.valueOf(6), "/res/source/icon.img"}, {String.valueOf(7), "/res/source/word.img"}, {String.valueOf(8), "/res/source/number.img"}, {String.valueOf(10), "/res/source/headstate.img"}, {String.valueOf(12), "/res/source/battle.img"}, {String.valueOf(13), "/res/source/state.img"}, {String.valueOf(14), "/res/source/buff.img"}, {String.valueOf(15), "/res/source/mapname.img"}, {String.valueOf(3), "/res/source/skillicon.img"}, {String.valueOf(16), "/res/source/jobicon.img"}, {String.valueOf(17), "/res/source/bust.img"}, {String.valueOf(18), "/res/source/scenario.img"}, {String.valueOf(19), "/res/source/cover.img"}, {String.valueOf(20), "/res/source/config.img"}, {String.valueOf(21), "/res/source/map.img"}, {String.valueOf(22), "/res/source/battleeffect.img"}, {String.valueOf(23), "/res/source/battleskillicon.img"}, {String.valueOf(24), "/res/source/licon.img"}, {String.valueOf(25), "/res/source/cloud.png"}, {String.valueOf(26), "/res/source/npcpart.png"}, {String.valueOf(28), "/res/source/jobicon.png"}, {String.valueOf(31), "/res/source/stone.png"}, {String.valueOf(32), "/res/source/status.png"}, {String.valueOf(33), "/res/source/face.png"}, {String.valueOf(35), "/res/source/npcfunction.img"}, {String.valueOf(30), "/res/source/chatscreenui.img"}, {String.valueOf(29), "/res/source/collectshow.img"}, {String.valueOf(34), "/res/source/itemprompt.img"}, {String.valueOf(36), "/res/source/a_begin.img"}, {String.valueOf(37), "/res/source/paim.img"}, {String.valueOf(9), "/res/source/competitive.img"}, {String.valueOf(11), "/res/source/leg.img"}, {String.valueOf(38), "/res/source/eateffect.img"}, {String.valueOf(39), "/res/source/missionline.img"}, {String.valueOf(40), "/res/source/misnpceffect.img"}, {String.valueOf(41), "/res/source/coverbegin.img"}, {String.valueOf(42), "/res/source/cpv.img"}, {String.valueOf(27), "/res/source/help.img"}, {String.valueOf(43), "/res/source/npcaim.img"}, {String.valueOf(44), "/res/source/calculator.img"}, {String.valueOf(46), "/res/source/bigmap.img"}, {String.valueOf(47), "/res/source/evlavia.img"}, {String.valueOf(48), "/res/source/expeditionskill.img"}, {String.valueOf(49), "/res/source/chatui.img"}, {String.valueOf(50), "/res/source/autowalk.img"}, {String.valueOf(51), "/res/source/smallmap.img"}, {String.valueOf(52), "/res/source/inherenteffect.img"}, {String.valueOf(53), "/res/source/topbutton.img"}, {String.valueOf(45), "/res/source/object.png"}};

	public static void loadImageFiles() {
		// Creates all three tables anew. Calling it again discards the earlier readers and counts
		// without closing those readers.
		refCounts = new Hashtable();
		imageFiles = new Hashtable();
		frameCache = new Hashtable();

		for(int index = 0; index < imageTable.length; ++index) {
			ArchiveReader reader = null;
			// Takes the text after the last '/' (char code 47), so /res/source/ui.img gives
			// ui.img. The name is used only in the failure message.
			String fileName = imageTable[index][1].substring(imageTable[index][1].lastIndexOf(47) + 1);

			try {
				reader = new ArchiveReader(imageTable[index][1]);
			} catch (Exception e) {
				System.out.println("未找到图片流文件<" + fileName + ">");
				e.printStackTrace();
			}

			// A failed open only skips that type. Later, getImage returns null for it and
			// acquireImage returns the placeholder.
			if(reader != null) {
				imageFiles.put(imageTable[index][0], reader);
			}
		}

	}

	/**
	 * This lookup is not counted and never touches refCounts, so releaseImage has nothing to lower
	 * for an image fetched this way. It can return null.
	 */
	public static GameImage getImage(String name, int type) {
		GameImage image = null;

		try {
			ArchiveReader reader = (ArchiveReader) imageFiles.get(String.valueOf(type));
			if(reader != null) {
				image = reader.getEntry(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(image == null) {
			System.out.println("未找到图片<" + name + ">类型" + type);
		}

		return image;
	}

	public static void releaseImage(String name, int type) {
		String key = type + "@" + name;
		// The image is freed when the count would drop to zero or below. With a count of 2, the
		// first call stores 1. The second call computes 1-1=0, removes the key and recycles the
		// image from both reader maps. A key that is not present is ignored.
		if(refCounts.containsKey(key) && ((Integer) refCounts.get(key)).intValue() - 1 <= 0) {
			refCounts.remove(key);
			ArchiveReader reader = (ArchiveReader) imageFiles.get(String.valueOf(type));
			if(reader != null) {
				if(reader.cache.containsKey(name)) {
					GameImage image = (GameImage) reader.cache.get(name);
					if(image != null) {
						image.recycle();
					}

					reader.cache.remove(name);
				}

				if(reader.refs.containsKey(name)) {
					GameImage image = (GameImage) reader.refs.get(name);
					if(image != null) {
						image.recycle();
					}

					reader.refs.remove(name);
				}
			}

		} else if(refCounts.containsKey(key)) {
			// still referenced elsewhere: drop one reference only
			refCounts.put(key, new Integer(((Integer) refCounts.get(key)).intValue() - 1));
		}
	}

	/**
	 * Readers stay open and registered. If one reader fails, the error is printed and the loop
	 * goes on to the next.
	 */
	public static void releaseAll() {
		Enumeration readers = imageFiles.elements();

		while(readers.hasMoreElements()) {
			try {
				((ArchiveReader) readers.nextElement()).clearCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Once the counts are cleared, every releaseImage call does nothing until images are
		// acquired again.
		refCounts.clear();
		System.gc();
	}

	/**
	 * Closes the reader's stream and empties its cache. The reader stays in imageFiles, and
	 * refCounts is left unchanged.
	 */
	public static void closeImageFile(int type) {
		try {
			ArchiveReader reader = (ArchiveReader) imageFiles.get(String.valueOf(type));
			if(reader != null) {
				if(reader.reader != null) {
					reader.reader.close();
					reader.reader = null;
					System.gc();
				}

				reader.clearCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();
	}

	/**
	 * A counted lookup. Only images that are found are counted, under the key type@name; for
	 * example, three calls for "btn" of type 5 leave 5@btn at 3. A missing name adds no count, so
	 * releasing it later does nothing.
	 */
	public static GameImage acquireImage(String name, int type) {
		GameImage image = null;

		try {
			ArchiveReader reader = (ArchiveReader) imageFiles.get(String.valueOf(type));
			if(reader != null) {
				image = reader.getEntry(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(image == null) {
			System.out.println("未找到图片<" + name + ">类型" + type);
		} else {
			String key = type + "@" + name;
			if(!refCounts.containsKey(key)) {
				refCounts.put(key, new Integer(1));
			} else {
				int count = ((Integer) refCounts.get(key)).intValue() + 1;
				refCounts.put(key, new Integer(count));
			}
		}

		if(image == null) {
			// missing images are replaced by a shared 1x1 placeholder
			if(fallbackImage == null) {
				fallbackImage = GameImage.createBlank(1, 1);
			}

			image = fallbackImage;
		}

		return image;
	}

	/**
	 * The byte is turned into the same decimal string as an int type, so 5 finds the reader stored
	 * under "5".
	 */
	public static ArchiveReader getImageFile(byte type) {
		return (ArchiveReader) imageFiles.get(String.valueOf(type));
	}
}
