/*
 * Builds the battle TileLayer for map id 0 or 1 and, on first use, fills the shared
 * StageNames.names table. Both ids use the same 2-by-4 index grid of 48-pixel tiles and differ
 * only in the image file; any other id returns null.
 */
package battle2;

import app.tilemap.TileLayer;
import game.ui.ImageCache;
import app.util.TextUtil;

import java.util.Hashtable;

public class MapLoader {
	public MapLoader() {

	}

	public TileLayer createMap(int id) {
		String[] names;
		int[][] ms;
		String fileName;
		switch (id) {
		case 0:
			names =new String[]{"","妖精平原","暮光旷野","迷雾原野","阳光平原","幻之森林","巨木谷地","远古海岸","吸血鬼城堡","神谕林地","梦境之森","利剑峡谷","幻湖森林","草海平原","魔术矿山","远古海滩","巨龙平台","黑暗之地","太阳海湾","巨石旷野","月光林地","金银岛","暮光山脉","翡翠之林","血色之境","死亡海岸","死亡荒漠","沙之绿地","蓝镜海滩","霞光魔境","灵魂岛","元素高原","湖底通道","山脉通道北","山脉通道南","海底通道","蓝镜隧道","太阳城","海湾码头","巨木村","沙漠要塞","月之海港","圣城","众神之殿","灵魂祭坛","叛逃者之监","叛逃者迷宫","地牢"};
			ms =new int[][]{{222,239,222,194},{239,222,194,222}};
			fileName ="map.png";
			// Filled only while still null; keys are decimal id strings, matching the lookup in
			// StageNames.getName. Ids 1–36 map to the same index, 49–57 to indexes 37–45 and 59–60
			// to 46–47, so 49 gives 太阳城 and 60 gives 地牢; ids 37–48 and 58 get no entry.
			if(StageNames.names ==null){
				StageNames.names =new Hashtable();
				for(byte i=1;i<=36;i++){
					StageNames.names.put( TextUtil.concatInt("",i),names[i]);
				}
				for(byte i=49;i<=57;i++){
					StageNames.names.put( TextUtil.concatInt("",i),names[i -12]);
				}
				for(byte i=59;i<=60;i++){
					StageNames.names.put( TextUtil.concatInt("",i),names[i -13]);
				}
			}
			break;
		case 1:
			names =new String[]{"","妖精平原","暮光旷野","迷雾原野","阳光平原","幻之森林","巨木谷地","远古海岸","吸血鬼城堡","神谕林地","梦境之森","利剑峡谷","幻湖森林","草海平原","魔术矿山","远古海滩","巨龙平台","黑暗之地","太阳海湾","巨石旷野","月光林地","金银岛","暮光山脉","翡翠之林","血色之境","死亡海岸","死亡荒漠","沙之绿地","蓝镜海滩","霞光魔境","灵魂岛","元素高原","湖底通道","山脉通道北","山脉通道南","海底通道","蓝镜隧道","太阳城","海湾码头","巨木村","沙漠要塞","月之海港","圣城","众神之殿","灵魂祭坛","叛逃者之监","叛逃者迷宫","地牢"};
			ms =new int[][]{{222,239,222,194},{239,222,194,222}};
			fileName ="mapb.png";
			if(StageNames.names ==null){
				StageNames.names =new Hashtable();
				for(byte i=1;i<=36;i++){
					StageNames.names.put( TextUtil.concatInt("",i),names[i]);
				}
				for(byte i=49;i<=57;i++){
					StageNames.names.put( TextUtil.concatInt("",i),names[i -12]);
				}
				for(byte i=59;i<=60;i++){
					StageNames.names.put( TextUtil.concatInt("",i),names[i -13]);
				}
			}
			break;
		default:
			return null;
		}
		
	
		
		TileLayer tl = new TileLayer(ms, ImageCache.acquireImage(fileName, 21), 48, 48);
		
		ImageCache.releaseImage(fileName, 21);
		
		return tl;
	}
}
