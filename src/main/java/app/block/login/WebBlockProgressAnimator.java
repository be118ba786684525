/*
 * Progress listener that moves the bar and, when a frame reports exactly 200, chains a slower
 * second animation.
 */
package app.block.login;

import android.animation.ValueAnimator;

import com.taptap.sdk.ui.WebBlock;

public class WebBlockProgressAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final WebBlock webBlock;

    public WebBlockProgressAnimator(WebBlock webBlock) {
        this.webBlock = webBlock;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int progressValue = (int) animation.getAnimatedValue();
        webBlock.progressBar.setProgress(progressValue);

        if (progressValue == 200) {
            // The second stage starts from the bar's current value and creeps to 800 over ten
            // seconds, replacing webBlock.progressAnimator.
            webBlock.progressAnimator = ValueAnimator.ofInt(webBlock.progressBar.getProgress(), 800).setDuration(10000);
            webBlock.progressAnimator.addUpdateListener(new WebBlockProgressUpdater(webBlock));
            webBlock.progressAnimator.start();
        }
    }
}
