/*
 * Abstract selectable item whose subclasses define what action() does.
 */
package ui.button;

import ui.pager.SelectableItem;

public abstract class ActionButton extends SelectableItem {
  public abstract void action();
}
