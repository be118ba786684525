/*
 * Season-finals variant of the battle record screen: it reuses WarScreen's layout, reply handling
 * and paging, but sends its requests without a team tag and goes back to the rank screen. init
 * runs from the WarScreen constructor, so the frame and the first page request exist before this
 * class's own constructor body runs.
 */
package game.team;

import HD.connect.EventConnect;
import app.io.PrefixedDataOutput;
import app.loading.GameMain;
import game.ui.ImageCache;
import game.ui.UiHelper;
import netPack.NetReply;
import game.ScreenManager;
import ui.frame.TransformedImageItem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SeasonWarScreen extends WarScreen {

	public SeasonWarScreen(TeamData team) {
		super(team);

	}

	@Override
	public void requestRecords(int offset) {
		// Stores the page offset immediately, before any reply arrives.
		this.offset = offset;

		NetReply reply = new RecordReply();
		GameMain.engineBridge.handlers.put(reply.getKey(), reply);

		try {
			NetReply innerReply = new RecordReply();
			GameMain.engineBridge.handlers.put(innerReply.getKey(), innerReply);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new PrefixedDataOutput(baos);
			// Opcode 12 asks for a page without a team tag; the reply comes back under the same
			// flag, which RecordReply handles like 8.
			dos.writeByte(12);

			dos.writeInt(offset);
			dos.writeInt(offset + 3);
			try {
				byte[] _v = baos.toByteArray();
				GameMain.engineBridge.sendPacket((byte) (153 + 33), _v);

				baos.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init() {
		frame = new WarFrame();
		frame.setEventConnect(new EventConnect() {

			@Override
			public void action() {
				ScreenManager.removeScreen(SeasonWarScreen.this);
				ScreenManager.pushScreen(new RankScreen());
				UiHelper.savedData = null;
			}
		});

		// The finals title replaces the team-name label that WarFrame sets as its side widget.
		TransformedImageItem title = new TransformedImageItem(ImageCache.acquireImage("title_finals.png",
				5));
		frame.sideButton = title;

		requestRecords(0);
	}

	@Override
	public void requestDetail(int idx) {
		UiHelper.showLoading();
		try {
			NetReply reply = new RecordReply();
			GameMain.engineBridge.handlers.put(reply.getKey(), reply);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final PrefixedDataOutput dos = new PrefixedDataOutput(baos);
			// Detail request 13 carries only the absolute record index.
			dos.writeByte(13);

			dos.writeInt(idx);

			try {
				byte[] _v = baos.toByteArray();
				GameMain.engineBridge.sendPacket((byte) (153 + 33), _v);

				baos.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

}
