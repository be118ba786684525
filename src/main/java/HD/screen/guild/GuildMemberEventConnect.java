/*
 * Callbacks to remove a member by name or edit a member's info.
 */
package HD.screen.guild;

import guild.depot.ui.MemberInfo;

public interface GuildMemberEventConnect {

	public void removeMember(String name);

	public void editorMember(MemberInfo member);

}
