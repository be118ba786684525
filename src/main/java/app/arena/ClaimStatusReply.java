/*
 * Handles the same one-time key-238 reply for an ArenaScreen. A remaining time of zero or less
 * marks the screen ready and builds it; otherwise the screen gets a CountdownPanel and done is
 * set.
 */
package app.arena;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.net.SocketClient;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import netPack.NetReply;

public class ClaimStatusReply implements NetReply {

	public final ArenaScreen owner;
	
	public ClaimStatusReply(ArenaScreen owner) {
		this.owner = owner;
	}
	
	public String getKey() {
		return String.valueOf(238);
	}

	public void readData(ByteArrayInputStream bais) {
		SocketClient engineBridge = GameMain.engineBridge;
		engineBridge.handlers.remove(String.valueOf(238));
		try {			
			DataInputStream is = new PrefixedDataInput(bais);	
			is.readByte();
			is.readByte();
			long remainder = is.readLong();
			// Zero or below counts as ready. For example, a time of 1200 leaves ready false and
			// passes 1200 to the CountdownPanel.
			owner.ready = remainder <= 0;
			if (owner.ready) {
				owner.build();
			} else {
				owner.countdown = owner.new CountdownPanel(remainder);
				owner.done = true;
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	
}
