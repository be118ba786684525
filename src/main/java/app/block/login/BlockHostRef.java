/*
 * Handle through which login helpers reach the current block's activity. The block reference can
 * be repointed, and both methods do nothing when the block or its activity is null.
 */
package app.block.login;

import android.app.Activity;
import android.content.Intent;

/**
 * 相互持有，在Block调用Host操作
 */
public class BlockHostRef {
    public Block block;

    public BlockHostRef(Block block) {
        this.block = block;
    }

    public void finishWithResult(int resultCode, Intent data) {
        if (block == null) return;
        Activity activity = block.activity;
        if (activity == null) {
            return;
        }
        // Only records the result; finishHost must follow to close the activity.
        activity.setResult(resultCode, data);
    }

    public void finishHost() {
        if (block == null) return;
        Activity activity = block.activity;
        if (activity == null) return;
        activity.finish();
    }
}
