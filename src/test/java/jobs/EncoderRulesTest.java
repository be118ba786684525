package jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

import app.labels.ActionLabels;
import app.packet.ConditionalIntRecord;
import app.packet.IntPairListEncoder;
import app.packet.NameIntEncoder;
import app.packet.ShortArrayEncoder;
import app.packet.TextByteCodec;

/**
 * The GM console's rules: a command's name picks the encoder whose code byte is its index;
 * each encoder turns the typed arguments into its fields, and refuses arguments it can't send.
 */
public class EncoderRulesTest {

	@Test
	public void namesAndCodes() {
		assertEquals("增加金钱", ActionLabels.labels[2]);
		assertEquals("增加人物经验", ActionLabels.labels[new NameIntEncoder().getCode()]);
		assertEquals("查看物品详细信息", ActionLabels.labels[33]);
		assertEquals(55, ActionLabels.labels.length);
	}

	@Test
	public void fieldsFromArguments() throws IOException {
		DataInputStream in = data(new NameIntEncoder().encode("路人 150"));
		assertEquals("路人", in.readUTF());
		assertEquals(150, in.readInt());
		in = data(new ShortArrayEncoder().encode("路人 1,2,3,4,5,6"));
		assertEquals("路人", in.readUTF());
		for (int i = 1; i <= 6; i++) {
			assertEquals(i, in.readShort());
		}
		in = data(new IntPairListEncoder().encode("1,2 3,4"));
		assertEquals(2, in.readByte());
		assertArrayEquals(new int[] {1, 2, 3, 4}, new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()});
		// the int follows the flag only when the flag is 1
		assertEquals(1, new ConditionalIntRecord().encode("0 x").length);
		assertEquals(5, new ConditionalIntRecord().encode("1 9").length);
	}

	@Test
	public void refusedArguments() {
		assertNull(new TextByteCodec().encode("路人 200"));
		assertNull(new NameIntEncoder().encode("路人 many"));
		assertNull(new ShortArrayEncoder().encode("路人 1,2,3"));
	}

	private static DataInputStream data(byte[] bytes) {
		return new DataInputStream(new ByteArrayInputStream(bytes));
	}
}
