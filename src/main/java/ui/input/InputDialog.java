/*
 * Shows a modal AlertDialog holding a single-line EditText capped at i characters, and passes that
 * EditText to an InputAction when the confirm button is pressed. The three constructors differ
 * only in their negative-button and cancel listeners and in optional prefilled text. Titles and
 * button labels go through GameMain.soundBank.map when soundBank is set. The action receives the
 * EditText itself, so reading the text is left to it.
 */
package ui.input;

import AndroidInput.InputAction;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import app.loading.GameMain;
import ysj.main.GameActivity;

public class InputDialog {
	
	public EditText editText;
	
	public InputDialog(String t, int i, InputAction action, DialogInterface.OnCancelListener cancel, DialogInterface.OnClickListener onClickListener) {
		editText = new EditText(GameActivity.instance);
		AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.instance);
		// Without soundBank, the title and labels are shown unmapped.
		if(GameMain.soundBank != null) {
			builder.setTitle(GameMain.soundBank.map(t));
			builder.setPositiveButton(GameMain.soundBank.map("确定"), new ConfirmClickListener(editText, action));
			builder.setNegativeButton(GameMain.soundBank.map("关闭"), onClickListener);
		}else {
			builder.setTitle(t);
			builder.setPositiveButton("确定", new ConfirmClickListener(editText, action));
			builder.setNegativeButton("关闭", onClickListener);
		}	
		editText.setSingleLine();
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(i)});
		// With setCancelable(false), Back and outside taps do not cancel the dialog, so this
		// listener runs only when the dialog is cancelled from code.
		builder.setOnCancelListener(cancel);
		builder.setView(editText);
		builder.setCancelable(false);
		builder.show();
	}
	
	public InputDialog(String t, int i, InputAction action) {
		editText = new EditText(GameActivity.instance);
		AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.instance);
		if(GameMain.soundBank != null) {
			builder.setTitle(GameMain.soundBank.map(t));
			builder.setPositiveButton(GameMain.soundBank.map("确定"), new ConfirmClickListener(editText, action));
			// An empty listener still closes the dialog, because AlertDialog buttons dismiss it
			// after the click callback.
			builder.setNegativeButton(GameMain.soundBank.map("关闭"), new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}else {
			builder.setTitle(t);
			builder.setPositiveButton("确定", new ConfirmClickListener(editText, action));
			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}
		editText.setSingleLine();
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(i)});
		builder.setView(editText);
		builder.setCancelable(false);
		builder.show();
	}
	
	public InputDialog(String p, String t, int i, InputAction action) {
		editText = new EditText(GameActivity.instance);
		// A null p leaves the field empty.
		if(p!=null) {
			editText.setText(p);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.instance);
		if(GameMain.soundBank != null) {
			builder.setTitle(GameMain.soundBank.map(t));
			builder.setPositiveButton(GameMain.soundBank.map("确定"), new ConfirmClickListener(editText, action));
			builder.setNegativeButton(GameMain.soundBank.map("关闭"), new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}else {
			builder.setTitle(t);
			builder.setPositiveButton("确定", new ConfirmClickListener(editText, action));
			builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}
		editText.setSingleLine();
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(i)});
		builder.setView(editText);
		builder.setCancelable(false);
		builder.show();
	}
	
	
	/**
	 * Inner listener bound to one dialog's EditText; dismissal is left to AlertDialog's own button
	 * handling.
	 */
	public class ConfirmClickListener implements DialogInterface.OnClickListener {
		
		public EditText editText;
		public InputAction action;
		
		public ConfirmClickListener(EditText e, InputAction i) {
			editText = e;
			action = i;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			action.action(editText);
		}
		
	}
}
