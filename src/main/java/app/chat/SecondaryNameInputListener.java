/*
 * Filters submitted name text through WordFilter.mask; a non-empty result is sent to the owning
 * CommandHandler's handleCommand, while a null or empty result clears the input field's draft.
 */
package app.chat;

import AndroidInput.InputAction;

import android.widget.EditText;

import app.loading.WordFilter;

public class SecondaryNameInputListener implements InputAction
{
    public final ChatScreen.ChatInputField.CommandHandler owner;

    public SecondaryNameInputListener(ChatScreen.ChatInputField.CommandHandler handler)
    {
        this.owner = handler;
    }

    @Override
    public void action(EditText editText)
    {
        String input = (editText.getText().toString());

        String masked = input;

        masked = WordFilter.mask(masked);
        // Null and empty filter results are handled the same way, and neither is passed to
        // handleCommand.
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
