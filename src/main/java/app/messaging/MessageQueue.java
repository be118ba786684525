/*
 * At construction, starts its own thread that, every 50 ms while running is false, sends the first
 * queued id as a byte under code 25 and then removes it. Exceptions are printed.
 */
package app.messaging;

import app.loading.GameMain;

import java.util.Vector;

public class MessageQueue implements Runnable {
	public static boolean running;
	public static MessageQueue instance;
	public Vector<Integer> queue;

	public MessageQueue() {
		this.queue = new Vector<>();
		new Thread(this).start();
	}

	@Override
	public void run() {
		while (!running)
			try {
				Thread.sleep(50L);
				if (!this.queue.isEmpty()) {
					Integer id = this.queue.firstElement();
					// byteValue keeps only the low 8 bits, so id 300 is sent as 44.
					GameMain.engineBridge.sendByteValue((byte) 25, id.byteValue());
					this.queue.remove(id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
