/*
 * Replaces the top block with a web login block carrying the request. It then points the shared
 * host ref at that block, so its response sets RESULT_OK with the response intent and closes the
 * activity.
 */
package app.block.login;

import android.app.Activity;
import android.os.Bundle;

import com.taptap.sdk.LoginRequest;
import com.taptap.sdk.LoginResponse;
import com.taptap.sdk.tracker.TapTapLoginTrackerHelper;
import com.taptap.sdk.ui.WebBlock;

import java.util.List;

import app.login.ViewIds;

public class LoginWebBlockLauncher extends BaseBlock {
    public BlockHostRef hostRef;
    public LoginWebBlockLauncher(BlockHostRef reference) {
        this.hostRef = reference;
    }

    public void launchWebLogin(LoginRequest request) {
        WebBlock webBlock = new WebBlock();
        Bundle arguments = new Bundle();
        arguments.putParcelable("request", request);
        webBlock.arguments = arguments;
        webBlock.loginCallback = new WebBlock.IWebLoginCallback() {
            @Override
            public void onResponse(LoginResponse response) {
                hostRef.finishWithResult(Activity.RESULT_OK, response.toIntent());
                hostRef.finishHost();
            }
        };
        TapTapLoginTrackerHelper.authorizationOpen("webview");

        // Looked up before the ref is repointed, so the current block must still have its
        // activity.
        BlockManager blockManager = ((BlockHost) hostRef.block.activity).getBlockManager();

        // 容器视图的id
        int containerId = ViewIds.taptap_sdk_container;

        if (!blockManager.blocks.isEmpty()) {
            List<Block> blocks = blockManager.blocks;
            // The old top block is taken out of the list and its cloud service unbound before the
            // web block is added.
            Block removeBlock = blocks.remove(blocks.size() - 1);
            removeBlock.unbindCloudService();
        }
        blockManager
                .addBlock(containerId, webBlock);
        // Every helper sharing this ref now acts through the web block.
        hostRef.block = webBlock;
    }
}
