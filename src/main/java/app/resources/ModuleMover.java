/*
 * Slides a module from the screen width toward x 0, one step per moveStep call.
 */
package app.resources;

import A.begin.module.BeginModule;

import app.lobby.MainScene;

import game.GameCanvas;
import game.ui.UiTextUtil;

public class ModuleMover {
    public int lastX;
    public BeginModule module;
    public MainScene scene;

    public ModuleMover(MainScene scene, BeginModule module) {
        this.scene = scene;
        this.module = module;
        lastX = GameCanvas.screenWidth;
    }

    public void moveStep() {
        int target = UiTextUtil.approachByShift(0, lastX, 2);
        if (module != null) {
            // moveX receives the change since the last step, not an absolute position.
            module.moveX(target - lastX);
        }
        lastX = target;
        // Once at 0, every later call also calls removeModule.
        if (target == 0) {
            scene.removeModule(module);
        }
    }
}
