/*
 * Holds a squad as a Vector of role-code keys plus a Hashtable of RoleSprite entries filled from a
 * shared roster table passed in by the caller. relocateMembers moves the first non-null member to
 * a target tile. Each later member that has drifted more than one tile from the one ahead is sent
 * to that member's last position, and its slot is flagged in moveMask. removeMember takes a member
 * out of the leader's squad and keeps the screen in step: it shifts followers, writes HUD system
 * text, removes entries from a TeamPanel and sends a command through GameMain.engineBridge. When
 * the squad shrinks to one or the leader leaves, the squad is dissolved and the scene's moveTarget
 * is bound back to leaderPath.
 */
package game.party;

import app.minimap.TeamHud;
import app.minimap.TeamPanel;
import game.battle2.ActorPath;
import game.battle2.BattleScene;
import game.battle2.RoleSprite;
import game.battle2.SceneController;
import app.loading.GameMain;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PartyRoster {
    /**
     * relocateMembers sets bit i here when the member in slot i was sent a move; removeMember
     * reads and shifts these bits.
     */
    public byte      moveMask;
    public Vector    keys    = new Vector();
    public Hashtable entries = new Hashtable();

    /**
     * Checks both entries and keys, so a key already in keys but not in entries only gets its
     * entry stored; Hashtable.put throws NullPointerException if roster has no sprite for the key.
     */
    public void addMember(int roleCode, Hashtable roster) {
        if (!this.entries.containsKey(String.valueOf(roleCode))) {
            String key = String.valueOf(roleCode);
            boolean found = false;

            if (this.keys != null) {
                for (int i = 0; i < this.size(); i++) {
                    if (this.keyAt(i).equals(key)) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                this.keys.addElement(String.valueOf(roleCode));
            }

            this.entries.put(String.valueOf(roleCode),
                roster.get(String.valueOf(roleCode)));
        }
    }

    public int size() {
        return this.keys.size();
    }

    /**
     * The sprite's spare is zeroed before both collections drop it; the key must be read before
     * keys.removeElementAt shifts later slots down.
     */
    public synchronized void removeAt(int index) {
        RoleSprite member = (RoleSprite) this.entries.get(this.keyAt(index));
        member.spare = 0;
        this.entries.remove(this.keyAt(index));
        this.keys.removeElementAt(index);
    }

    public RoleSprite getMember(int index) {
        return (RoleSprite) this.entries.get(this.keyAt(index));
    }

    public RoleSprite getMemberByKey(String key) {
        return (RoleSprite) this.entries.get(key);
    }

    /**
     * Vector.firstElement throws NoSuchElementException on an empty squad.
     */
    public int firstId() {
        return Integer.parseInt((String)this.keys.firstElement());
    }

    /**
     * Unlike addMember it checks only entries, so a key present in keys without an entry is
     * appended a second time.
     */
    public void addMemberKey(String key, Hashtable roster) {
        if (!this.entries.containsKey(key)) {
            this.keys.addElement(key);
            this.entries.put(key, roster.get(key));
        }
    }

    public final RoleSprite findMember(String key) {
        return (RoleSprite) this.entries.get(key);
    }

    public synchronized String keyAt(int index) {
        return (String) this.keys.elementAt(index);
    }

    public Hashtable getEntries() {
        return this.entries;
    }

    /**
     * The first non-null member is the head and goes straight to (row, col); each later member is
     * measured against the member just before it in the chain.
     */
    public synchronized void relocateMembers(int row, int col, int direction, int speed) {
        RoleSprite leader = null;

        for (byte i = 0; i < this.size(); i++) {
            if (leader == null) {
                leader = this.getMember(i);
                if (leader != null) {
                    leader.beginMove(row, col, direction, speed);
                }
                continue;
            }

            RoleSprite follower = this.getMember(i);
            if (follower == null) {
                // a member is missing: detach every member from the party
                if (this.getMember(0) != null) {
                    int firstKey = Integer.parseInt(this.keyAt(0));
                    for (int j = 0; j < this.size(); j++) {
                        RoleSprite member = this.getMember(j);
                        if (member != null) {
                            member.squad = null;
                            SceneController.playersById.remove(member.getKey());
                        }
                    }
                    this.getMember(0).requestRoleInfo(firstKey);
                }
                return;
            }

            // Moves only when the Manhattan distance exceeds 1. dir compares the leader's last
            // tile with the follower's current tile, rows first: 4, 1, 2, 3, or 5 when they are
            // equal. For example, a leader last at row 5 and a follower at row 7 gives 4.
            if (Math.abs(leader.col - follower.col) + Math.abs(leader.row - follower.row) > 1) {
                int dir;
                if (leader.lastRow < follower.row) {
                    dir = 4;
                } else if (leader.lastRow > follower.row) {
                    dir = 1;
                } else if (leader.lastCol < follower.col) {
                    dir = 2;
                } else if (leader.lastCol > follower.col) {
                    dir = 3;
                } else {
                    dir = 5;
                }

                follower.beginMove(leader.lastRow, leader.lastCol, dir, speed);
                // The byte cast keeps slots 0 to 7 only; slot 7 gives -128 and slot 8 gives 0, so
                // no bit is recorded there.
                byte bitMask = (byte)(1 << i);
                this.moveMask |= bitMask;
            }

            // The next follower is compared with this one, not with the head.
            leader = follower;
        }
    }

    /**
     * leaderPath becomes the scene's moveTarget when the scene's own role leaves or the squad
     * dissolves; teamUI may be null, which skips panel updates.
     */
    public void removeMember(int leaderId, int memberId, BattleScene scene, ActorPath leaderPath, boolean clearMembers, TeamPanel teamUI) {
        String leaderKey = String.valueOf(leaderId);
        String memberKey = String.valueOf(memberId);

        if (memberId != leaderId) {
            byte slot = 0;

            // slot of the leaving member, 0 when not found
            while (true) {
                // The bound is the leader's squad size, and no match falls back to slot 0.
                if (slot >= this.findMember(leaderKey).squad.size()) {
                    slot = 0;
                    break;
                }
                if (memberId == this.getMember(slot).roleCode) {
                    break;
                }
                slot++;
            }

            if (!clearMembers) {
                int idx = ((RoleSprite)this.entries.get(leaderKey)).squad.size() - 1;
                byte oldMask = ((RoleSprite)this.entries.get(leaderKey)).squad.moveMask;

                // move each follower behind the leaving member one place forward
                while (idx > slot) {
                    // Same forward walk and moveMask shift as the follower loop in
                    // MemberRoster.removeMember: each member from the last slot down to slot+1
                    // takes the place of the one ahead.
                    String currentKey = ((RoleSprite)this.entries.get(leaderKey)).squad.getMember(idx).roleCode + "";
                    String previousKey = ((RoleSprite)this.entries.get(leaderKey)).squad.getMember(idx - 1).roleCode + "";
                    RoleSprite current = this.findMember(currentKey);
                    RoleSprite previous = this.findMember(previousKey);
                    current.beginMove(previous.row, previous.col, previous.dir, 3);

                    int moveMaskCheck = 1 << idx;
                    if ((oldMask & moveMaskCheck) > 0) {
                        RoleSprite follower = this.findMember(currentKey);
                        if ((follower.squad.moveMask & moveMaskCheck) > 0 && (oldMask & moveMaskCheck << 1) == 0) {
                            follower.squad.moveMask = (byte)(follower.squad.moveMask ^ moveMaskCheck);
                        }

                        follower = this.findMember(currentKey);
                        follower.squad.moveMask = (byte)(follower.squad.moveMask | 1 << idx - 1);
                    }

                    idx--;
                }
            }

            this.findMember(leaderKey).squad.findMember(memberKey);
            // HUD and panel updates happen only when the scene's squad holds the leaver. No text
            // is shown when gameData's role is the one leaving. If the leaver is the scene's own
            // role, every member is removed from the panel, otherwise only the leaver.
            if (scene.squad != null && scene.squad.entries.containsKey(memberKey)) {
                if (battle2.BattleScene.gameData.roleCode != memberId) {
                    TeamHud.sharedBadge.addSystemText("", new StringBuilder("\u00a4FFFFFF").append(this.findMember(memberKey).name).append(" \u00a4FFCC33\u9000\u51fa\u961f\u4f0d!").toString());
                }

                if (memberId == scene.roleCode) {
                    if (teamUI != null) {
                        for (int i = 0; i < scene.squad.size(); i++) {
                            teamUI.removeMember(scene.squad.getMember(i).roleCode);
                        }
                    }
                } else if (teamUI != null) {
                    teamUI.removeMember(this.findMember(memberKey).roleCode);
                }
            }

            // The leaver's squad is cleared first; removeAt then zeroes spare and deletes the slot
            // from the leader's squad.
            this.findMember(memberKey).squad = null;
            this.findMember(leaderKey).squad.removeAt(slot);

            // The command goes out when only the leader remains or the scene's own role left; an
            // IOException is printed, not rethrown, so cleanup continues.
            if (this.findMember(leaderKey).squad.size() == 1 || memberId == scene.roleCode) {
                try {
                    GameMain.engineBridge.sendCommand((byte)-69);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // One member left dissolves the squad. The leader's bubble is cleared and its squad
            // emptied and nulled, and the scene is rebound and told through the HUD only when it
            // is that leader.
            if (this.findMember(leaderKey).squad.size() == 1) {
                System.out.println(new StringBuilder().append(scene.roleCode).append(" role.key\u961f\u4f0d\u53ea\u67091\u4eba").append(leaderId).toString());
                RoleSprite leader = this.findMember(leaderKey);
                leader.setChatBubble(null);
                leader.squad.keys.removeAllElements();
                leader.squad.entries.clear();
                leader.squad = null;

                if (scene.roleCode == leaderId) {
                    scene.setChatBubble(null);
                    leaderPath.hero = scene;
                    scene.moveTarget = leaderPath;
                    TeamHud.sharedBadge.resetScroll();
                    TeamHud.sharedBadge.addSystemText("", "\u961f\u4f0d\u5df2\u89e3\u6563\uff01");
                    scene.squad = null;
                }
            }

            // The local role leaving the squad goes back to steering itself through leaderPath.
            if (memberId == scene.roleCode) {
                leaderPath.hero = scene;
                scene.moveTarget = leaderPath;
            }
        } else {
            // Leader leaving: the panel and HUD are updated only when the scene's squad holds that
            // leader.
            if (scene.squad != null && scene.squad.entries.containsKey(memberKey)) {
                if (teamUI != null) {
                    for (int i = 0; i < scene.squad.size(); i++) {
                        teamUI.removeMember(scene.squad.getMember(i).roleCode);
                    }
                }

                TeamHud.sharedBadge.resetScroll();
                TeamHud.sharedBadge.addSystemText("", "\u961f\u4f0d\u5df2\u89e3\u6563\uff01");
            }

            this.findMember(leaderKey).setChatBubble(null);
            // The path is rebound and the command sent only when the scene's squad is headed by
            // the leaving leader.
            if (scene.squad != null && scene.squad.getMember(0).roleCode == memberId) {
                leaderPath.hero = scene;
                scene.moveTarget = leaderPath;
                scene.setChatBubble(null);
                try {
                    GameMain.engineBridge.sendCommand((byte)-69);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // Finally every sprite in entries loses its squad, including the leader.
            for (Enumeration elements = this.entries.elements(); elements.hasMoreElements();) {
                RoleSprite sprite = (RoleSprite) elements.nextElement();
                sprite.squad = null;
            }
        }
    }
}
