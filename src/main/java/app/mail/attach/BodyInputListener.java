/*
 * Handles text confirmed in the body input bar. Non-empty text is word-masked and replaces the
 * body field's label, and ComposeForm.getContent later reads that label back.
 */
package app.mail.attach;

import AndroidInput.InputAction;
import android.widget.EditText;
import app.loading.WordFilter;
import game.ui.RichText;
import game.ui.UiHelper;

public class BodyInputListener implements InputAction {

    public final ComposeScreen.ComposeForm.BodyField panel;

    public BodyInputListener(ComposeScreen.ComposeForm.BodyField panel) {
        this.panel = panel;
    }

    @Override
    public void action(EditText editText) {
        String content = editText.getText().toString();
        // Empty input is ignored, so the previous text or the placeholder stays.
        if (content != null && !content.equals("")) {
            content = WordFilter.mask(content);
            // Wraps at the body divider's width minus 32 pixels, and the label's text becomes the
            // mail content.
            panel.placeholderLabel = new RichText(UiHelper.font20Plain, content, panel.divider.width3 - 32, 19);
            panel.placeholderLabel.baseColor = 0xffffff;
        }
    }
}
