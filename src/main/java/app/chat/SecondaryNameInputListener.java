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
        String msgrece = (editText.getText().toString());

        String msgForFiltrate = msgrece;

        // Same filtering as NameInputListener. A null or empty masked result clears the draft, and
        // only non-empty masked text is passed on to handleCommand.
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
