/*
 * Builds the request bytes for item-info code 5. writeByteHeader opens a prefixed output on a
 * fresh buffer tagged 5, and TextUtil.toBytes gets the output, host_count and the buffer and
 * returns the result.
 */
package app.iteminfo.connect;

import HD.screen.iteminfo.connect.ItemInfoConnect;

import app.util.TextUtil;

import java.io.ByteArrayOutputStream;
import app.io.PrefixedDataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ItemInfoCode5  implements ItemInfoConnect {
	 public int host_count;
	 
    public ItemInfoCode5(int host_count){
    	this.host_count = host_count;
    }
	
	@Override
	public byte[] getData() throws IOException {		
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		PrefixedDataOutput out = TextUtil.writeByteHeader(pack, 5);		
		return TextUtil.toBytes(out, host_count, pack);
	}

}
