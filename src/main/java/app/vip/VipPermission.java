/*
 * Holds a player's VIP level and expiry time and announces them. sendExpiryNotice shows an expiry
 * notice for level 0, or an activation notice naming the tier with a highlighted expiry date. Each
 * notice appears as an on-screen tip and as a team HUD chat message, so set the level and expiry
 * before calling it.
 */
package app.vip;

import game.effect2.TipManager;
import game.ui.UiTextUtil;
import app.chat.ChatMessage;
import app.minimap.TeamHud;
import app.util.TextUtil;

public class VipPermission {
    public long expireTime;
    public byte level;

    public void setLevel(final byte level) {
        this.level = level;
    }

    public boolean isActive() {
        // Any positive level counts as active, including levels that have no title below.
        return this.level > 0;
    }

    public void sendExpiryNotice() {
        if (this.level == 0) {
            final String tip = "很抱歉，您的权限已到期";
            TipManager.getInstance().showTip(null, tip);
            // Chat type 64 with an empty sender, the same as the activation notice.
            final ChatMessage msg = new ChatMessage(64, "", tip);
            TeamHud.sharedBadge.addChatMessage(msg);
        }
        else if (this.level == 1 || this.level == 2 || this.level == 3 || this.level == 99) {
            final StringBuilder builder = TextUtil.newBuilderFrom("您的");
            String title = null;
            switch (this.level) {
                case 1: {
                    title = "白金";
                    break;
                }
                case 2: {
                    title = "黄金";
                    break;
                }
                case 3: {
                    title = "钻石";
                    break;
                }
                case 99: {
                    title = "贵宾体验";
                    break;
                }
            }
            // '¤' followed by a hex colour marks the date as highlighted text
            final String tip = builder.append(title).append("权限已激活，到期日为").append('¤').append("FFFF00").append(UiTextUtil.formatDateTime(this.expireTime)).toString();
            TipManager.getInstance().showTip(null, tip);
            final ChatMessage msg = new ChatMessage(64, "", tip);
            TeamHud.sharedBadge.addChatMessage(msg);
        }
    }

    public void setExpireTime(final long expireTime) {
        this.expireTime = expireTime;
    }

    public byte getLevel() {
        return this.level;
    }
}
