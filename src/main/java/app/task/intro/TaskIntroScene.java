/*
 * Tutorial screen for the task introduction. It registers one TaskIntroHint as its only step and
 * hands itself to TaskFlow.finish on completion.
 */
package app.task.intro;

import d.r.newhand.NewHandScreen;
import d.r.newhand.task.TaskFlow;

public class TaskIntroScene extends NewHandScreen {

   /** 
    * 初始化新手引导流程：
    * 添加教程介绍步骤
    */
   public TaskIntroScene() {
      TaskIntroHint hintView = new TaskIntroHint(this);
      this.steps.addElement(hintView);
   }

   /** 
    * 教程流程结束时的回调方法：
    * 通过任务流处理类完成当前教程步骤的流程。
    */
   @Override
   public void onComplete() {
      TaskFlow.finish(this);
   }
}
