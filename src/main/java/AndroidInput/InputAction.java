package AndroidInput;

import android.widget.EditText;

/**
 * Callback with the edit text whose input was confirmed.
 */
public interface InputAction {

	public void action(EditText text);
}
