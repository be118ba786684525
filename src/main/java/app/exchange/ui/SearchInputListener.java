package app.exchange.ui;

import AndroidInput.InputAction;

import android.widget.EditText;

/**
 * Receives the text typed into the search dialog opened by SearchButton.
 */
public class SearchInputListener implements InputAction {
	public SearchInputListener(ExchangeScreen.SearchButton btn) {

	}

	@Override
	public void action(EditText editText) {
		String s = editText.getText().toString();
		// The keyword is only checked, it is not used for a search.
		if (s != null) {
			s.trim().equals("");
		}
	}
}
