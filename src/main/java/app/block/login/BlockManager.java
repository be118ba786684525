/*
 * Keeps the ordered block list for one host activity and attaches each block by inflating its view
 * into a container of that activity. The last block added is the top one.
 */
package app.block.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public class BlockManager {
    public List<Block> blocks = new LinkedList<>();
    public Activity host;

    /**
     * Only BlockHost activities are accepted, because helpers cast the activity to BlockHost to
     * find this manager.
     */
    public BlockManager(Activity host) {
        if (!(host instanceof BlockHost)) {
            throw new IllegalArgumentException("Activity must be implements IBlockHost");
        }
        this.host = host;
    }

    public BlockManager addBlock(int resId, Block block) {
        // Uses the list's contains check, so adding an equal block twice throws.
        if (blocks.contains(block)) {
            throw new IllegalArgumentException("this Block has been added");
        }
        blocks.add(block);
        ViewGroup viewGroup = (ViewGroup) host.findViewById(resId);
        // The activity and attached flag are set before createBlockView so the block can use them
        // while inflating. The container id must exist in the current layout, or addView fails.
        block.activity = host;
        block.attached = true;
        block.view = block.createBlockView(LayoutInflater.from(host), viewGroup);
        viewGroup.addView(block.view);
        block.initLoginView(block.view);
        return this;
    }

    public Block getTopBlock() {
        if (!blocks.isEmpty()) {
            return blocks.get(blocks.size() - 1);
        }
        return null;
    }
}
