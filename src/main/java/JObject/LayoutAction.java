/*
 * Contract for an action that runs against a given SuitPart.
 */
package JObject;

import frame.SuitPart;

public abstract interface LayoutAction {
  /**
   * 执行动作
   */
  abstract void action(SuitPart suitPart);
}
