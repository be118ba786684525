/*
 * Integer resource id constants; one is assigned in the static initializer, the rest inline.
 */
package app.resid;

public final class CompatIds
{
    public static final int abc_action_bar_embed_tabs;
    public static final int abc_allow_stacked_button_bar = 2130903041;
    public static final int abc_config_actionMenuItemAllCaps = 2130903042;
    
    static {
        abc_action_bar_embed_tabs = 2130903040;
    }
}
