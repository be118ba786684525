/*
 * Filters submitted name text with WordFilter.mask and passes a non-empty result to the owning
 * CommandHandler's handleCommand; a null or empty result clears the input field's draft instead.
 */
package app.chat;

import AndroidInput.InputAction;

import android.widget.EditText;

import app.loading.WordFilter;

public class NameInputListener implements InputAction
{
    public final ChatScreen.ChatInputField.CommandHandler owner;

    public NameInputListener(ChatScreen.ChatInputField.CommandHandler handler)
    {
        this.owner = handler;
    }

    @Override
    public void action(EditText editText)
    {
        String input = (editText.getText().toString());

        String masked = input;

        masked = WordFilter.mask(masked);
        // Null and empty results are treated alike, and neither reaches handleCommand.
        if (masked == null)
        {
            owner.inputField.screen.inputField.setDraft("");
        }
        if (masked != null && masked.length() == 0)
        {
            owner.inputField.screen.inputField.setDraft("");
        }

        if (masked != null && !masked.equals(""))
        {
            input = masked; // 過濾器回傳訊息
            owner.handleCommand(input);
        }
    }
}
