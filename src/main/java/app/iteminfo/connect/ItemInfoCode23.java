/*
 * Builds the request bytes for item-info code 23. writeByteHeader opens a prefixed output on a
 * fresh buffer tagged 23, and TextUtil.toBytes gets the output, the stored code and the buffer and
 * returns the result.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import app.util.TextUtil;

import java.io.ByteArrayOutputStream;
import app.io.PrefixedDataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ItemInfoCode23 implements ItemInfoConnect {

	public int code;

	public ItemInfoCode23(int code){
		this.code = code;
	}

	@Override
	public byte[] getData() throws IOException {		
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		// A new buffer is made on each call, so repeated calls never share output.
		PrefixedDataOutput out = TextUtil.writeByteHeader(pack, 23);
		return TextUtil.toBytes(out, code, pack);	
	
	}

}
