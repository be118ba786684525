/*
 * Sends the field's EditText to the InputAction on IME done or Enter and then clears the game's
 * added views; Back only clears them.
 */
package ui.input;

import AndroidInput.InputAction;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ysj.main.GameActivity;

public class EditorKeyListener implements TextView.OnEditorActionListener, View.OnKeyListener {

	public EditText editText;
	public InputAction action;
	
	public EditorKeyListener(EditText e, InputAction i) {
		editText = e;
		action = i;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 6 is the IME done action; returning false leaves the event to default handling.
		if(actionId == 6) {
			action.action(editText);
			GameActivity.clearViews();
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_ENTER) {
			action.action(editText);
			GameActivity.clearViews();
		}else if(keyCode == KeyEvent.KEYCODE_BACK) {
			GameActivity.clearViews();
		}
		return false;
	}

}
