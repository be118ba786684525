/*
 * When the reset dialog is confirmed, builds a text command from the panel's owner name, the
 * selected item's levelValue and the typed text, and runs it through GameMenu.
 */
package app.game;

import android.content.DialogInterface;

import app.labels.GameMenu;
import app.util.TextUtil;

public class ResetItemClickListener implements DialogInterface.OnClickListener {
	public final ResetItemAction resetAction;

	public ResetItemClickListener(ResetItemAction resetItemAction) {
		this.resetAction = resetItemAction;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no selected item nothing is sent; the typed text is not checked, so owner "A", item
		// 12 and input "5" give "复制装备 A 12 5", and empty input leaves a trailing space.
		if(resetAction.itemListPanel.selectedItem != null){
			String slot = TextUtil.readText(resetAction.inputField);
			new GameMenu().handleCommand(TextUtil.newBuilderFrom("复制装备 ")
					.append(resetAction.itemListPanel.ownerName)
					.append(" ")
					.append(resetAction.itemListPanel.selectedItem.levelValue)
					.append(" ")
					.append(slot)
					.toString());
		}
	}
}
