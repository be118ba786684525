/*
 * Maps an item type to a new ItemSprite with the matching art kind. Most types pass kind,
 * offsets[kind] and durations[kind] to the four-argument constructor, while types 7, 15, 8, 22 and
 * 18 use the two-argument one. Several types share a kind, such as 3, 5, 19 and 20, which all use
 * kind 11.
 */
package app.sprites;

// 对象工厂 - 创建不同类型的游戏道具实例
public class ObjectFactory {
	// 按编号索引，作为 ItemSprite 的 positions 参数
	public static byte[][] offsets = {
			/*0*/		{6 , 6, 6 	 								},
			/*1*/		{17, 3, 2   								},
			/*2*/		{10, 10, 10 								},
			/*3*/		{6 , 7, 7 	 								},
			/*4*/		{8 , 8, 8 	 								},
			/*5*/		{8 , 8, 8, 8, 8, 8, 8 						},
			/*6*/		{15, 6, 4 	 								},
			/*7*/		{7 										    },
			/*8*/		{10 										},
			/*9*/		{8 										    },
			/*10*/		{4 										    },
			/*11*/		{17 										},
			/*12*/		{9										    },
			/*13*/		{9										    },
			/*14*/		{20									        }};

	// 按编号索引，作为 ItemSprite 的 timings 参数
	public static byte[][] durations = {
			/*0*/		{5, 3, 1									},
			/*1*/		{1, 6, 6									},
			/*2*/		{2, 3, 2									},
			/*3*/		{1, 1, 1									},
			/*4*/		{3, 3, 3									},
			/*5*/		{5, 5, 5, 5, 5, 5, 5						},
			/*6*/		{2, 6, 5									},
			/*7*/		{7											},
			/*8*/		{4											},
			/*9*/		{4											},
			/*10*/		{4											},
			/*11*/		{8											},
			/*12*/		{4											},
			/*13*/		{4											},
			/*14*/		{7											}};

	/**
	 * 创建指定类型的道具实例
	 * @param type 道具类型
	 * @return 对应类型的道具实例，如果类型无效则返回null
	 */
	public static ItemSprite create(int type) {
		switch (type) {
		case 2:
			return new ItemSprite((byte) 9, offsets[9], durations[9], type);
		case 3:
		case 5:
		case 20:
			return new ItemSprite((byte) 11, offsets[11], durations[11], type);
		case 4:
			// Each offsets and durations row has as many entries as frameLimits gives frames for
			// that kind; kind 5 has 7 of each, so row index and frame index line up.
			return new ItemSprite((byte) 5, offsets[5], durations[5], type);

		case 9:
		case 10:
		case 11:
			return new ItemSprite((byte) 9, offsets[9], durations[9], type);

		case 13:
		case 14:
			return new ItemSprite((byte) 8, offsets[8], durations[8], type);

		case 8:
		case 22:
			// Kind 10 through this constructor loads its single frame, 10-0.png.
			return new ItemSprite(10, type);

		case 17:
			return new ItemSprite((byte) 6, offsets[6], durations[6], type);

		case 19:
			return new ItemSprite((byte) 11, offsets[11], durations[11], type);

		case 21:
			return new ItemSprite((byte) 0, offsets[0], durations[0], type);

		case 6:
			return new ItemSprite((byte) 10, offsets[10], durations[10], type);

		case 16:
			return new ItemSprite((byte) 13, offsets[13], durations[13], type);

		case 12:
			return new ItemSprite((byte) 14, offsets[14], durations[14], type);

		case 100:
			return new ItemSprite((byte) 7, offsets[7], durations[7], type);

		case 7:
			return new ItemSprite(1, type);
		case 15:
			return new ItemSprite(1, type);

		case 18:
			// Type 18 builds a GearView, so kind 15 loads no frames.
			return new ItemSprite(15, type);
		}

		// Unlisted types, such as 0 and 1, give null, so callers must check the result.
		return null;
	}
}
