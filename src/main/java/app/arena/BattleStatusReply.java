/*
 * Handles a one-time server reply under key 238 for a PlunderScreen: it unregisters itself, skips
 * two leading bytes, reads a remaining-time long, and either sets the screen up at once or gives
 * it a countdown.
 */
package app.arena;

import app.io.PrefixedDataInput;
import app.loading.GameMain;
import app.net.SocketClient;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import netPack.NetReply;

public class BattleStatusReply implements NetReply {
	
	public final PlunderScreen owner;
	
	public BattleStatusReply(PlunderScreen owner) {
		this.owner = owner;
	}
	
	public String getKey() {
		return String.valueOf(238);
	}

	public void readData(ByteArrayInputStream bais) {
		SocketClient engineBridge = GameMain.engineBridge;
		// The handler is removed before parsing, so it runs only once even if parsing throws.
		engineBridge.handlers.remove(String.valueOf(238));
		try {			
			DataInputStream is = new PrefixedDataInput(bais);			
			is.readByte();
			is.readByte();			
			long remainder = is.readLong();
			owner.loaded = remainder <= 0;
			if (owner.loaded) {
				PlunderScreen.setup(owner);
			} else {
				owner.countdownView = owner.new CountdownView(remainder);
				owner.finished = true;
			}			
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
