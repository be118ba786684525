/*
 * Performs a deferred operation on one EffectConnect, chosen by the constructor: each constructor
 * stores only the fields its operation needs and records a mode. end() switches on that mode to
 * reset the effect, reposition it, change its frame or turn, and add it to one or both lists.
 * Lists a constructor does not take stay null, and each mode set by a constructor only touches the
 * lists that constructor supplied.
 */
package app.battle.action.track;

import battle.effect.EffectConnect;
import battle.superaction.cableend.CableEnd;

import java.util.Vector;

public class EffectOpEnd implements CableEnd {
  // set by the constructor used; selects what end() does with the effect
  public byte mode;
  public Vector effectList;
  public Vector effectListB;
  public EffectConnect effect;
  public int x;
  public int y;
  public byte frame;
  public byte turn;

  /**
   * Mode 0: end() resets the effect, moves it to x, y and adds it to effectListB then effectList.
   */
  public EffectOpEnd(Vector effectList, Vector effectListB, EffectConnect effect, int x, int y) {
    this.effectList = effectList;
    this.effectListB = effectListB;
    this.effect = effect;
    this.x = x;
    this.y = y;
    this.mode = 0;
  }

  /**
   * Mode 1: moves the effect without resetting it and adds it to effectListB only.
   */
  public EffectOpEnd(Vector effectListB, EffectConnect effect, int x, int y) {
    this.effectListB = effectListB;
    this.effect = effect;
    this.x = x;
    this.y = y;
    this.mode = 1;
  }

  /**
   * Mode 3: position only; no list is touched.
   */
  public EffectOpEnd(EffectConnect effect, int x, int y) {
    this.effect = effect;
    this.x = x;
    this.y = y;
    this.mode = 3;
  }

  /**
   * Mode 2: only changes the frame; frame is cast to byte, so 300 is stored as 44.
   */
  public EffectOpEnd(EffectConnect effect, int frame) {
    this.effect = effect;
    this.frame = (byte) frame;
    this.mode = 2;
  }

  /**
   * Mode 4: frame and position together, with no list changes.
   */
  public EffectOpEnd(EffectConnect effect, int frame, int x, int y) {
    this.effect = effect;
    this.frame = (byte) frame;
    this.x = x;
    this.y = y;
    this.mode = 4;
  }

  /**
   * Mode 6: adds the effect to both lists without resetting or moving it.
   */
  public EffectOpEnd(Vector effectList, Vector effectListB, EffectConnect effect) {
    this.effectList = effectList;
    this.effectListB = effectListB;
    this.effect = effect;
    this.mode = 6;
  }

  /**
   * Mode 5: frame, then position, then adds to effectListB only.
   */
  public EffectOpEnd(Vector effectListB, EffectConnect effect, int frame, int x, int y) {
    this.effectListB = effectListB;
    this.effect = effect;
    this.frame = (byte) frame;
    this.x = x;
    this.y = y;
    this.mode = 5;
  }

  /**
   * Mode 8: reset, set the turn, then add to both lists.
   */
  public EffectOpEnd(Vector effectList, Vector effectListB, EffectConnect effect, byte turn) {
    this.effectList = effectList;
    this.effectListB = effectListB;
    this.effect = effect;
    this.turn = turn;
    this.mode = 8;
  }

  /**
   * Mode 9 is mode 0 plus a turn: reset, position, turn, then both lists.
   */
  public EffectOpEnd(Vector effectList, Vector effectListB, EffectConnect effect, int x, int y, byte turn) {
    this.effectList = effectList;
    this.effectListB = effectListB;
    this.effect = effect;
    this.x = x;
    this.y = y;
    this.turn = turn;
    this.mode = 9;
  }

  /**
   * Mode 10 is mode 5 plus a turn value, still adding to effectListB only.
   */
  public EffectOpEnd(Vector effectListB, EffectConnect effect, int frame, int x, int y, byte turn) {
    this.effectListB = effectListB;
    this.effect = effect;
    this.frame = (byte) frame;
    this.x = x;
    this.y = y;
    this.turn = turn;
    this.mode = 10;
  }

  @Override
  public void end() {
    switch (this.mode) {
      case 0:
        // In every resetting mode, reset comes before the setters, so the position and turn
        // written afterwards are applied to the freshly reset effect.
        this.effect.reset();
        this.effect.setX(this.x);
        this.effect.setY(this.y);
        // The effect goes into effectListB before effectList; modes 6, 8 and 9 keep the same
        // order.
        this.effectListB.addElement(this.effect);
        this.effectList.addElement(this.effect);
        break;
      case 1:
        this.effect.setX(this.x);
        this.effect.setY(this.y);
        this.effectListB.addElement(this.effect);
        break;
      case 2:
        this.effect.setFrame(this.frame);
        break;
      case 3:
        this.effect.setX(this.x);
        this.effect.setY(this.y);
        break;
      case 4:
        this.effect.setFrame(this.frame);
        this.effect.setX(this.x);
        this.effect.setY(this.y);
        break;
      case 5:
        this.effect.setFrame(this.frame);
        this.effect.setX(this.x);
        this.effect.setY(this.y);
        this.effectListB.addElement(this.effect);
        break;
      case 6:
        this.effectListB.addElement(this.effect);
        this.effectList.addElement(this.effect);
        break;
      case 7:
        this.effect.setAddEffect((byte) 0);
        this.effectList.addElement(this.effect);
        break;
      case 8:
        this.effect.reset();
        this.effect.setTurn(this.turn);
        this.effectListB.addElement(this.effect);
        this.effectList.addElement(this.effect);
        break;
      case 9:
        this.effect.reset();
        this.effect.setX(this.x);
        this.effect.setY(this.y);
        this.effect.setTurn(this.turn);
        this.effectListB.addElement(this.effect);
        this.effectList.addElement(this.effect);
        break;
      case 10:
        this.effect.setFrame(this.frame);
        this.effect.setX(this.x);
        this.effect.setY(this.y);
        this.effect.setTurn(this.turn);
        this.effectListB.addElement(this.effect);
        break;
    }
  }
}
