/*
 * Keeps a party as an insertion-ordered Vector of role-code strings (ids) and a Hashtable from
 * those same strings to RoleSprite, so slot lookups go through ids and keyed lookups go straight
 * to party. addMember writes to both collections together, and memberAt relies on them staying in
 * step. removeMember takes a member out of a leader's teamList. It can first walk later followers
 * one place forward and shift their moveMask bits, then deletes the slot and drops the team once
 * only the leader is left. When the leaving member is the leader, every sprite in party loses its
 * teamList instead.
 */
package game.party;

import game.battle2.BattleScene;
import game.battle2.RoleSprite;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MemberRoster {
    /**
     * Read and rewritten bit by bit in removeMember, where bit i belongs to slot i of the team.
     */
    public byte      moveMask;
    /**
     * Gives slot order; each entry is a key of party.
     */
    public Vector    ids     = new Vector();
    public Hashtable party   = new Hashtable();

    /**
     * The key is the decimal string of roleCode; a role code already present is ignored, so ids
     * never holds duplicates.
     */
    public void addMember(RoleSprite member) {
        if (!this.party.containsKey(String.valueOf(member.roleCode))) {
            this.ids.addElement(String.valueOf(member.roleCode));
            this.party.put(String.valueOf(member.roleCode), member);
        }
    }

    public RoleSprite getMember(String id) {
        return (RoleSprite) this.party.get(id);
    }

    public int size() {
        return this.ids.size();
    }

    /**
     * Slot maps to key through ids, so an index outside 0..size()-1 makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException.
     */
    public RoleSprite memberAt(int slot) {
        return (RoleSprite) this.party.get((String) this.ids.elementAt(slot));
    }

    public final RoleSprite findMember(String id) {
        return (RoleSprite) this.party.get(id);
    }

    /**
     * Passing memberId equal to leaderId takes the dissolve branch; clearSelf true skips walking
     * the remaining followers forward.
     */
    public void removeMember(int leaderId, int memberId, BattleScene scene, boolean clearSelf) {
        String leaderIdStr = String.valueOf(leaderId);
        String memberIdStr = String.valueOf(memberId);

        if (memberId != leaderId) {
            byte slot = 0;

            // slot of the leaving member, 0 when not found
            while (true) {
                // The bound is the leader's team size, and falling off the end resets slot to 0,
                // so an unmatched id ends up removing the first slot.
                if (slot >= this.findMember(leaderIdStr).teamList.size()) {
                    slot = 0;
                    break;
                }
                if (memberId == this.memberAt(slot).roleCode) {
                    break;
                }
                slot++;
            }

            if (!clearSelf) {
                int idx = ((RoleSprite)this.party.get(leaderIdStr)).teamList.size() - 1;
                byte oldMask = ((RoleSprite)this.party.get(leaderIdStr)).teamList.moveMask;

                // move each follower behind the leaving member one place forward
                while (idx > slot) {
                    // Runs from the last slot down to slot+1, each member taking the row, col and
                    // dir of the one ahead at speed 3; with size 4 and slot 1, slot 3 moves to
                    // slot 2's place, then slot 2 to slot 1's.
                    String currentId = ((RoleSprite)this.party.get(leaderIdStr)).teamList.memberAt(idx).roleCode + "";
                    String previousId = ((RoleSprite)this.party.get(leaderIdStr)).teamList.memberAt(idx - 1).roleCode + "";
                    RoleSprite current = this.findMember(currentId);
                    RoleSprite previous = this.findMember(previousId);
                    current.beginMove(previous.row, previous.col, previous.dir, 3);

                    // When oldMask has bit idx, the follower's bit idx is cleared only if oldMask
                    // lacks bit idx+1, then bit idx-1 is set; oldMask 0b1000 at idx 3 gives 8, bit
                    // 16 is clear, so bit 3 is flipped off and bit 2 set.
                    int moveMaskCheck = 1 << idx;
                    if ((oldMask & moveMaskCheck) > 0) {
                        RoleSprite follower = this.findMember(currentId);
                        if ((follower.teamList.moveMask & moveMaskCheck) > 0 && (oldMask & moveMaskCheck << 1) == 0) {
                            follower.teamList.moveMask = (byte)(follower.teamList.moveMask ^ moveMaskCheck);
                        }

                        follower = this.findMember(currentId);
                        follower.teamList.moveMask = (byte)(follower.teamList.moveMask | 1 << idx - 1);
                    }

                    idx--;
                }
            }

            this.findMember(leaderIdStr).teamList.findMember(memberIdStr);
            if (scene.teamList != null) {
                scene.teamList.party.containsKey(memberIdStr);
            }

            // Slot index is still valid here because removal from ids and party happens after the
            // sprite at that slot gets spare reset to 0.
            this.findMember(memberIdStr).teamList = null;
            MemberRoster leaderTeam = this.findMember(leaderIdStr).teamList;
            leaderTeam.memberAt(slot).spare = 0;
            leaderTeam.party.remove((String) leaderTeam.ids.elementAt(slot));
            leaderTeam.ids.removeElementAt(slot);

            // A size of 1 means only the leader remains, so the team is emptied and both the
            // leader's and the scene's references are dropped.
            if (this.findMember(leaderIdStr).teamList.size() == 1) {
                RoleSprite leader = this.findMember(leaderIdStr);
                leader.teamList.ids.removeAllElements();
                leader.teamList.party.clear();
                leader.teamList = null;
                scene.teamList = null;
            }
        } else {
            if (scene.teamList != null) {
                scene.teamList.party.containsKey(memberIdStr);
            }

            if (scene.teamList != null) {
                int firstId = scene.teamList.memberAt(0).roleCode;
            }

            // Leader leaving dissolves the whole team: each sprite held in party has its teamList
            // set to null.
            for (Enumeration elements = this.party.elements(); elements.hasMoreElements();) {
                RoleSprite sprite = (RoleSprite) elements.nextElement();
                sprite.teamList = null;
            }
        }
    }
}
