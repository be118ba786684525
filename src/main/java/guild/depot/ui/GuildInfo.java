package guild.depot.ui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A guild as the server describes it: its figures and texts, the names in members and applicants,
 * and the member records keyed by name.
 */
public class GuildInfo {
    public int code;
    public String name = "";
    public String title = "";
    public String motto = "";
    public String notice = "";
    public int count;
    public int max;
    public int capacity;
    public byte level;
    public Vector members = new Vector();
    public Vector applicants = new Vector();
    public Hashtable<String, MemberInfo> slots = new Hashtable<String, MemberInfo>();

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public void addMember(String name) {
        this.members.addElement(name);
    }

    public void addApplicant(String name) {
        this.applicants.addElement(name);
    }

    /** The member record of that name, or null. */
    public MemberInfo getSlot(String name) {
        return this.slots.get(name);
    }
}
