/*
 * Handles submitted chat text. It runs the text through WordFilter.mask, clears the input draft
 * when the result is null or empty, and otherwise accepts it as the draft only when enough time
 * has passed since the last accepted send. It then removes the last child view from the activity's
 * root layout.
 */
package app.chat;

import AndroidInput.InputAction;

import android.widget.EditText;

import game.effect2.TipManager;

import app.loading.WordFilter;

import ysj.main.GameActivity;

/**
 * Description :发送通道的监听函数
 */

public class ChatSendListener implements InputAction
{
    /**
     * Through this handler the listener reaches the shared chat listener, its screen and its
     * lastTime timestamp.
     */
    public final ChatScreen.ChatListener.InputHandler owner;

    public ChatSendListener(ChatScreen.ChatListener.InputHandler handler)
    {
        this.owner = handler;
    }

    @Override
    public void action(EditText editText)
    {
        String input = editText.getText().toString();

        String masked = input;
        masked = WordFilter.mask(masked);
        // Null and empty filter results both just clear the draft; only non-empty text goes on to
        // the rate check.
        if (masked == null)
        {
            owner.listener.screen.inputField.setDraft("");
        }

        if (masked != null && masked.length() == 0)
        {
            owner.listener.screen.inputField.setDraft("");
        }
        if (masked != null && !masked.equals(""))
        {
            // 两次发言间隔需超过 3 秒
            if (System.currentTimeMillis() - owner.listener.lastTime > 3000)
            {
                // Text is stored both in the static ChatScreen.draftText and in the field's draft.
                // lastTime is updated only when text is accepted, so a rejected attempt does not
                // restart the wait.
                ChatScreen.draftText = masked;
                owner.listener.screen.inputField.setDraft(masked);
                owner.listener.lastTime = System.currentTimeMillis();
            }
            else
            {
                TipManager.getInstance().showTip(null, "您说话太快了，坐下来喝杯茶休息下吧！");
            }
        }
        // This runs on every outcome, including filtered-out and rate-limited input.
        GameActivity.removeChild(GameActivity.rootLayout.getChildCount() - 1);
    }
}
