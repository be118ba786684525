package app.screen.furnace.events;

import HD.screen.connect.MiniPackEventConnect;
import app.loading.GameMain;
import app.io.PrefixedDataOutput;
import game.ui.UiHelper;
import game.unit.Unit;
import game.unit.UnitData;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Handles an item chosen from a mini pack for the enhance screen. A chosen UnitData becomes the
 * material in owner's makeMaterial slot, and a packet of type 124 is sent holding a 0x05 byte, the
 * levelValue of the item selected in equipPanel, and then the material's levelValue. The loading
 * indicator it shows is not closed in this class.
 */
public class PackItemListener implements MiniPackEventConnect {

	public final EnhanceScreen screen;
	public final EnhanceScreen.EnhanceLayout.MaterialPanel owner;
	
	public PackItemListener(final EnhanceScreen screen,
			final EnhanceScreen.EnhanceLayout.MaterialPanel owner) {
		this.screen = screen;
		this.owner = owner;
	}
	
	@Override
	public void confirmEvent(Unit prop) {
		
		// Items of any other type are ignored, with no slot change and no packet.
		if ( !(prop instanceof UnitData) )
			return;
		
		UnitData unitData = (UnitData) prop;
		
		this.owner.makeMaterial.setProp(unitData);
		
		// Requires equipPanel to have a selected item.
		int fromType = this.screen.layout.equipPanel.selectedProp().levelValue;
		int toType = unitData.levelValue;
		
		UiHelper.showLoading();
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new PrefixedDataOutput(byteArrayOutputStream);
			dataOutputStream.writeByte(0x05);
			dataOutputStream.writeInt(fromType);
			dataOutputStream.writeInt(toType);
			try {
				byte[] bb = byteArrayOutputStream.toByteArray();
				GameMain.engineBridge.sendPacket((byte) 124, bb);
				byteArrayOutputStream.close();
				dataOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaving the pack does nothing here.
	 */
	@Override
	public void exitEvent() {
		
	}
}
