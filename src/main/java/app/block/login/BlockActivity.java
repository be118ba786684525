/*
 * Activity that hosts login blocks. It creates its BlockManager in onCreate, then passes activity
 * results and configuration changes to every registered block in list order.
 */
package app.block.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class BlockActivity extends Activity implements BlockHost{
    public BlockManager blockManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor throws unless this activity implements BlockHost. Blocks can only be
        // added after this runs.
        blockManager = new BlockManager(this);
    }

    @Override
    public BlockManager getBlockManager() {
        // Null until onCreate has run.
        return blockManager;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Block block : blockManager.blocks) {
            block.handleLoginResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (Block mBlock : blockManager.blocks) {
            mBlock.onConfigurationChanged(newConfig);
        }
    }

}
