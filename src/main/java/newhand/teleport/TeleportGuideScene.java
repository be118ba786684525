/*
 * Holds the battle scene for the teleport tutorial so its single TeleportGuide can read the map;
 * on completion it passes itself to TransferState.release rather than NewHandProgress.
 */
package newhand.teleport;

import battle2.BattleScene;

import d.r.newhand.NewHandScreen;
import app.transfer.TransferState;

public class TeleportGuideScene extends NewHandScreen {

    public BattleScene game;

    public TeleportGuideScene(BattleScene game) {
        this.game = game;

        // 添加传送点引导步骤
        TeleportGuide teleportGuide = new TeleportGuide(this);
        steps.addElement(teleportGuide);
    }

    @Override
    public void onComplete() {
        // 释放传输状态
        TransferState.release(this);
    }
}
