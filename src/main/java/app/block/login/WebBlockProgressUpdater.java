/*
 * Listener for the second progress stage. It copies each animated integer onto the web block's
 * progress bar, with no end handling.
 */
package app.block.login;

import android.animation.ValueAnimator;

import com.taptap.sdk.ui.WebBlock;

public class WebBlockProgressUpdater implements ValueAnimator.AnimatorUpdateListener{
    public final WebBlock webBlock;

    public WebBlockProgressUpdater(WebBlock webBlock) {
        this.webBlock = webBlock;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int progressValue = (int) animation.getAnimatedValue();
        webBlock.progressBar.setProgress(progressValue);
    }
}
