/*
 * Static state shared by the teleport tutorial screens: current, count and the per-slot completion
 * bytes in blockData. load fills blockData from SettingStore, push shows a screen, and release
 * marks it done.
 */
package app.transfer;

import game.newhand.NewHandState;

import app.data.SettingStore;

import game.Screen2;
import game.ScreenManager;

/** 
 * 管理游戏中传送状态的工具类，主要负责传送屏幕的推送、屏幕传送成功后释放、以及从持久化存储中加载传送状态。
 */
public class TransferState {

   public static Screen2 current;
   public static byte count;
   public static byte[] blockData;

   /** 
    * 将一个屏幕推入传送状态中：
    * 1. 如果传送计数为0或上一个传送屏幕已完成（即值为1），则将传入的屏幕作为当前屏幕并推入屏幕管理器。
    * 2. 每次推入屏幕后，传送计数自增。
    */
   public static void push(Screen2 screen) {
      // When count is above zero, blockData must hold at least count entries. For example, count 2
      // reads blockData[1].
      if(count == 0 || blockData[count - 1] == 1) {
         current = screen;
         ScreenManager.pushScreen(screen);
         ++count;
      }

   }

   /** 
    * 在传送完成后释放屏幕，并清空当前屏幕：
    * 1. 检查传入的屏幕是否是当前的传送屏幕，如果是，则推入空屏幕并清空当前屏幕。
    * 2. 更新传送屏幕的阻塞状态，将阻塞标志设置为1，表示传送已完成。
    */
   public static void release(Screen2 screen) {
      if(current == screen) {
         ScreenManager.pushScreen((Screen2)null);
         current = null;
         // Growth example: count 3 with a blockData of length 1 makes a three-byte array, copies
         // the one byte into it, then sets index 2.
         if(blockData == null || blockData.length < count) {
            byte[] grown = new byte[count];
            if(blockData != null) {
               System.arraycopy(blockData, 0, grown, 0, blockData.length);
            }
            blockData = grown;
         }
         blockData[count - 1] = 1;
      }

   }

   /** 
    * 加载存储的传送状态信息：
    * 1. 检查是否存在与当前新手引导相关的传送屏幕块信息。
    * 2. 如果存在，则读取并加载数据，用于恢复之前的传送状态。
    */
   public static void load() {
      if(SettingStore.hasKey(NewHandState.getSaveKey() + "_TranferBlock")) {
         // The key is the tutorial save key plus a fixed suffix.
         blockData = SettingStore.readRecord(NewHandState.getSaveKey() + "_TranferBlock", 1);
      }

   }
}
