/*
 * Handles text confirmed in the subject input bar by replacing the subject field's label with the
 * word-masked text, which getSubject later returns.
 */
package app.mail.attach;

import AndroidInput.InputAction;
import android.widget.EditText;
import app.loading.WordFilter;
import game.ui.RichText;
import game.ui.UiHelper;

public class SubjectInputListener implements InputAction {

    public final ComposeScreen.ComposeForm.SubjectField subjectField;

    public SubjectInputListener(ComposeScreen.ComposeForm.SubjectField subjectField) {
        this.subjectField = subjectField;
    }

    @Override
    public void action(EditText editText) {
        String content = editText.getText().toString();
        // Empty input keeps the current label, so the placeholder stays and getSubject returns an
        // empty string.
        if (content != null && !content.equals("")) {
            content = WordFilter.mask(content);
            // Unlike the body label, no wrap width is given.
            subjectField.placeholderLabel = new RichText(UiHelper.font20Plain, content);
            subjectField.placeholderLabel.baseColor = 0xffffff;
        }
    }
}
