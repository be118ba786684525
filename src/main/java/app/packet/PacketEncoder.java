package app.packet;

/**
 * Base of the GM command encoders: encode turns the argument text into the payload (null when the
 * arguments are refused) and getCode gives the code byte sent in front of it.
 */
public abstract class PacketEncoder {

	public abstract byte[] encode(String command);

	public abstract byte getCode();

	/**
	 * Splits the arguments on spaces into count fields: "a b 5" with 3 gives {a, b, 5}. Missing
	 * fields stay null, and more fields than count throw.
	 */
	public String[] splitFields(String input, int count) {
		String[] tokens = new String[count];
		int index = 0;
		StringBuffer buffer = new StringBuffer();
		char[] chars = input.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == ' ') {
				tokens[index] = buffer.toString();
				buffer = new StringBuffer();
				index++;
			} else {
				buffer.append(chars[i]);
				if (i == chars.length - 1)
					tokens[index] = buffer.toString();
			}
		}
		return tokens;
	}
}
