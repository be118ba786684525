/*
 * A full-screen tutorial step that needs no target. init builds a white caption, a tiled frame
 * whose constructor arguments come from the caption's position plus 48, and a mask pixel snapshot.
 * paint draws the snapshot, then centres the frame on screen and the caption inside the frame. Any
 * release removes the step. When the tutorial is active and block 0 is blocked, that release also
 * resets the progress flags and TaskFlow state and saves them. Presses and drags are ignored.
 */
package app.task.intro;

import HD.newhand.connect.NewHandConnect;

import app.graphics.BitmapGraphics;

import ui.frame.TiledFrame;

import game.newhand.NewHandState;
import newhand.state.NewHandProgress;
import d.r.newhand.task.TaskFlow;

import game.ui.ImageCache;
import game.ui.RichText;
import game.ui.UiHelper;

import game.GameCanvas;

/** 
 * 主要功能模块：
 * 1. 资源管理：管理教程界面用到的图片、文字、边框等资源。
 * 2. 作用状态：处理初始化、释放和触摸事件。
 * 3. 游戏流程/交互：该类主要是教程引导的一个步骤，可能涉及与玩家的触摸交互。
 */
public class TaskIntroHint implements NewHandConnect {

   public TiledFrame sprite;
   public RichText caption;
   public int[] snapshot;
   public TaskIntroScene owner;
   public boolean ready;

   public TaskIntroHint(TaskIntroScene owner) {
      this.owner = owner;
   }

   @Override
   public void clear() {
      // sprite is used without a null check, so clear assumes init has already run.
      sprite.onLoaded();
      // Once the snapshot is dropped, paint stops drawing the mask.
      this.snapshot = null;
   }

   @Override
   public void pointerReleased(int x, int y) {
      // Every release ends this step, whatever its position.
      this.owner.removeStep(this);
      
      // 重置任务引导进度并保存
      if(NewHandState.isActive() && NewHandState.isBlocked((byte)0)) {
         // The flags become a zeroed ten-byte array. The block flags are saved before the screen
         // step is saved.
         NewHandProgress.flags = new byte[10];
         TaskFlow.block = null;
         TaskFlow.current = null;
         NewHandState.blockFlags[0] = 2;
         NewHandState.blockFlags[1] = 1;
         NewHandState.saveBlock();
         NewHandState.saveScreen((byte)0, TaskFlow.step);
      }

   }

   @Override
   public void pointerDragged(int x, int y) {}

   @Override
   public void pointerPressed(int x, int y) {}

   @Override
   public boolean initFinish() {
      return this.ready;
   }

   @Override
   public void paint(BitmapGraphics g) {
      if(this.snapshot != null) {
         // The snapshot is drawn from the origin with a scan length equal to the tutorial screen
         // width, so it covers the whole tutorial screen.
         g.drawPixels(this.snapshot, 0, NewHandState.screenWidth, 0, 0, NewHandState.screenWidth, NewHandState.screenHeight, true);
      }

      // The frame is centred using the GameCanvas size, halved by shifting: a width of 960 gives x
      // = 480. The caption is then placed at the frame's middle with the same anchor, 3.
      this.sprite.position(GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
      this.sprite.paint(g);
      this.caption.position(this.sprite.getMiddleX(), this.sprite.getMiddleY(), 3);
      this.caption.paint(g);
   }

   /** 
    * 初始化引导界面和资源：
    * 1. 创建并配置引导文本。
    * 2. 设置引导边框。
    * 3. 获取全屏绘制用的像素数据。
    * 4. 设置准备标志。
    */
   @Override
   public void init() {
      this.caption = new RichText(UiHelper.font24Plain, "    \u201c\u4efb\u52a1\u201d\u662f\u83b7\u5f97\u7269\u54c1\u7684\u4e00\u4e2a\u6709\u6548\u7684\u9014\u5f84\uff0c\u5728\u6e38\u620f\u4e2d\u4efb\u52a1\u5360\u636e\u4e86\u4e0d\u53ef\u53d6\u4ee3\u7684\u5730\u4f4d\uff0c\u4e00\u4e2a\u56f0\u96be\u7684\u4efb\u52a1\uff0c\u5b83\u7684\u5956\u52b1\u4e5f\u5f88\u4e30\u5bcc\uff0c\u6240\u4ee5\u6709\u4efb\u52a1\u5c31\u63a5\u5427\uff0c\u5b83\u662f\u63d0\u5347\u4f60\u81ea\u8eab\u80fd\u529b\u7684\u91cd\u8981\u9014\u5f84\u3002", 480, 8);
      this.caption.baseColor = 16777215;
      // The frame depends on the caption's posX and posY, so the caption has to be created first.
      // 16777215 is 0xFFFFFF, which is white.
      this.sprite = new TiledFrame(ImageCache.acquireImage("rect5.png", 5), this.caption.posX + 48, this.caption.posY + 48);
      this.snapshot = NewHandState.createMaskPixels();
      this.ready = true;
   }
}
