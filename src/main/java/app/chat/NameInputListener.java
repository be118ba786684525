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
        String msgrece = (editText.getText().toString());

        String msgForFiltrate = msgrece;

        // A null or empty result after masking clears the draft. Only non-empty masked text
        // reaches handleCommand, and there is no send interval check here.
        msgForFiltrate = WordFilter.mask(msgForFiltrate);
        if (msgForFiltrate == null)
        {
            owner.inputField.screen.inputField.setDraft("");
        }
        if (msgForFiltrate != null && msgForFiltrate.length() == 0)
        {
            owner.inputField.screen.inputField.setDraft("");
        }

        if (msgForFiltrate != null && !msgForFiltrate.equals(""))
        {
            msgrece = msgForFiltrate; // 過濾器回傳訊息
            owner.handleCommand(msgrece);
        }
    }
}
