/*
 * Shows an input bar at the bottom of the game screen and passes its EditText to an InputAction on
 * confirm. The button, the Enter key and the IME done action all call the action, and a tap on the
 * bar's root view clears the added views.
 */
package ui.input;

import AndroidInput.InputAction;

import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.res.LayoutIds;
import app.res.ViewIds;
import ysj.main.GameActivity;

/**
 * Input bar shown at the bottom of the screen.
 */
public class BottomInputBar {
	
	
	public BottomInputBar(String d, String h, int len, final InputAction a) {
		View view = LayoutInflater.from(GameActivity.instance).inflate(LayoutIds.bottom_edit, null);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameActivity.clearViews();
			}
		});
		
		final EditText editText = (EditText) view.findViewById(ViewIds.normal_input_edittext);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.setHint(h);
		if(d != null) {
			editText.setText(d);
		}
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
		Button button = (Button) view.findViewById(ViewIds.normal_input_button);
		EditorKeyListener listener = new EditorKeyListener(editText, a);
		GameActivity.addView(view);
		
		editText.setOnEditorActionListener(listener);
		editText.setOnKeyListener(listener);
		
		button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				a.action(editText);
				// Removes the last child of the root layout, which is the bar itself only while no
				// other view has been added after it.
				GameActivity.removeChild(GameActivity.rootLayout.getChildCount() - 1);
			}
		});

	}
}
