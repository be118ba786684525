/*
 * Outline provider for web block views: a rounded rectangle covering the whole view with the
 * block's corner radius when SdkConfig.roundCorner is set, otherwise an empty outline.
 */
package app.block.login;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.taptap.sdk.ui.WebBlock;

import app.login.SdkConfig;

public class WebBlockRoundedOutline extends ViewOutlineProvider {
    public final WebBlock webBlock;

    public WebBlockRoundedOutline(WebBlock webBlock) {
        this.webBlock = webBlock;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (SdkConfig.roundCorner) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), webBlock.cornerRadius);
        } else {
            outline.setEmpty();
        }
    }
}
