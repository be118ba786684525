package game.core.ui.control;

import game.battle2.RoleSprite;

/**
 * One pending talk with an NPC. The scene sends it (opcode 28) once ticks reaches 4, stamps
 * startTime, and marks it timedOut when no reply came within 2 s.
 */
public class TalkRequest {
  public RoleSprite hero;
  public RoleSprite npc;
  public int npcId;
  public byte ticks;
  public long startTime;
  public boolean timedOut;

  public TalkRequest(RoleSprite hero, RoleSprite npc) {
    this.hero = hero;
    this.npc = npc;
    this.npcId = npc.roleCode;
  }
}
