/*
 * Moves the web block's progress bar from an animator and hides the bar once a frame reports
 * exactly 1000.
 */
package app.block.login;

import android.animation.ValueAnimator;
import android.view.View;

import com.taptap.sdk.ui.WebBlock;

public class WebBlockHideListener implements ValueAnimator.AnimatorUpdateListener{
    public final WebBlock webBlock;

    public WebBlockHideListener(WebBlock webBlock) {
        this.webBlock = webBlock;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Assumes an integer animator, as ValueAnimator.ofInt creates.
        int progressValue = (int) animation.getAnimatedValue();
        webBlock.progressBar.setProgress(progressValue);
        if (progressValue == 1000) {
            webBlock.progressBar.setVisibility(View.GONE);
        }
    }
}
