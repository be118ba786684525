/*
 * Maps numeric ids to display names: getName reads the table that MapLoader fills, and getZoneName
 * uses a fixed switch.
 */
package battle2;

import java.util.Hashtable;

public class StageNames {
	public static Hashtable names;
	public static String getName(int i){
		// names must already be filled by MapLoader.createMap, since it is read without a null
		// check; an unknown id yields an empty string.
		if(names.containsKey(String.valueOf(i))){
			return (String)names.get( String.valueOf(i) );
		}
		return "" ;
	}
	public static String getZoneName(int i){
		switch(i){
		case 1:
			return "太阳城";
		case 2:
			return "神恩大陆";
		case 3:
			return "众神之殿";
		case 4:
			return "沙漠要塞";
		case 5:
			return "巨木村";
		case 6:
			return "圣城";
		case 7:
			return "月之海港";
		case 8:
			return "海湾码头";
		case 9:
			return "湖底通道";
		case 10:
			return "山脉通道-北";
		case 11:
			return "山脉通道-南";
		case 12:
			return "海底通道";
		case 13:
			return "蓝镜隧道";
		case 14:
			return "无地图";
		case 15:
			return "异常空间";
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
			return "首领房间";
		case 22:
			return "灵魂祭坛";
		case 25:
			return "叛逃者之监";
		case 26:
			return "地牢";
		
		}
		// Ids with no case, such as 0, 23 or 24, give an empty string.
		return "";
	}
}
