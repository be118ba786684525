/*
 * Requests the stat data for one role and shows a RestoreDialog for it once the server replies.
 * The constructor builds the dialog, creates the loading overlay, registers a StatusReply and
 * sends the role's code. While the overlay is set, pointer input is dropped and only the overlay
 * is painted. StatusReply fills the dialog's stats and maxCost, shows the summed cost, and then
 * clears the overlay to hand control to the dialog.
 */
package app.screen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import netPack.NetReply;

import game.effect2.LoadingAnimation;
import ui.restore.RestoreDialog;
import ui.restore.StatsPanel;
import app.graphics.BitmapGraphics;
import app.loading.GameMain;
import app.io.PrefixedDataInput;
import app.io.PrefixedDataOutput;
import app.net.SocketClient;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import game.Screen2;

public class StatusScreen extends Screen2 {

	public LoadingAnimation overlay;

	public RestoreDialog panel;

	public StatusScreen(SceneController s, RoleSprite menu) {
		panel = new RestoreDialog(s, menu);
		// Until the reply clears this, input is ignored and the overlay is painted instead of the
		// panel. Set before the request goes out: the reply may be handled before the screen is
		// attached.
		overlay = new LoadingAnimation();

		// The request body is just this role code, written as one int.
		int id = menu.roleCode;
		try {
			SocketClient client = GameMain.engineBridge;
			NetReply netReply = new StatusReply();
			client.handlers.put(netReply.getKey(), netReply);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dos = new PrefixedDataOutput(out);

			dos.writeInt(id);

			// The bytes are taken before the streams are closed.
			byte[] bs = out.toByteArray();
			out.close();
			dos.close();

			client.sendPacket((byte) -92, bs);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onRemoved() {
		// Removing the screen is passed on to the dialog's onLoaded.
		panel.onLoaded();
	}

	@Override
	public void onPointerPressed(int x, int y) {
		if (overlay != null)
			return;

		panel.panel.pointerPressed(x, y);
	}

	@Override
	public void onPointerReleased(int x, int y) {
		if (overlay != null)
			return;

		panel.panel.pointerReleased(x, y);
	}

	@Override
	public void onPaint(BitmapGraphics g) {
		if (overlay == null)
			panel.paint(g);
		else
			overlay.paint(g);
	}

	public class StatusReply implements NetReply {
		@Override
		public String getKey() {
			return String.valueOf(164);
		}

		@Override
		public void readData(ByteArrayInputStream is) {
			try {
				PrefixedDataInput in = new PrefixedDataInput(is);

				// These reads share one stream, so the order is fixed: stats, then magic stats,
				// then maxCost.
				panel.applyStats(in);
				panel.applyMagicStats(in);

				// If reading maxCost fails, the previous maxCost is kept and the cost total is
				// still shown.
				try {
					panel.maxCost = in.readInt();
				} catch (IOException e) {
					e.printStackTrace();
				}

				StatsPanel restore = panel.statsPanel;

				// The total is the sum of the two panel costs. For example, 30 and 12 give "42" in
				// the money label.
				int sum = restore.strengthPanel.cost
						+ restore.magicPanel.cost;

				panel.moneyBar.moneyLabel.setText("" + sum);

				// Reached only when nothing above threw. Any exception leaves the overlay in
				// place, so the screen keeps ignoring input.
				overlay = null;

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Removed whether or not parsing succeeded, so this handler serves one reply only.
			GameMain.engineBridge.handlers.remove(StatusReply.this.getKey());
		}
	}
}
