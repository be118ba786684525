/*
 * Reset button on ItemListPanel: pressing it opens a native Android dialog with one text field,
 * and its confirm button is a ResetItemClickListener. The listener reads inputField from this
 * button and selectedItem and ownerName from the panel, so the field must be set before the dialog
 * is shown.
 */
package app.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.graphics.GameImage;
import app.prop.ui.FrameButton;

import game.sound.SoundEffects;

import ysj.main.GameActivity;

public class ResetItemAction extends FrameButton {
	/**
	 * Replaced on each press, so the listener always reads the field of the newest dialog.
	 */
	public EditText inputField;
	public final NetHandlerRegistry.ItemListHandler.ItemListPanel itemListPanel;

	public ResetItemAction(NetHandlerRegistry.ItemListHandler.ItemListPanel p, NetHandlerRegistry.ItemListHandler listHandler) {
		this.itemListPanel = p;
	}

	@Override
	public GameImage createIcon() {
		return loadImage("word_reset.png", 7);
	}

	@Override
	public void action() {
		SoundEffects.play(SoundEffects.SFX_OPEN,1);
		LinearLayout ll = new LinearLayout(GameActivity.instance);
		ll.setOrientation(LinearLayout.VERTICAL);
		this.inputField = new EditText(GameActivity.instance);
		inputField.setHint("被动技能编号");
		inputField.setSingleLine();
		ll.addView(inputField);
		AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.instance );
		builder.setPositiveButton("确定", new ResetItemClickListener(this));
		// The back button does nothing extra; the dialog just closes.
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setView(ll);
		builder.show();
	}
}
