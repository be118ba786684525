package app.menu;

import A.others.Event;

import app.ui.options.SettingsPanel;

import game.ScreenManager;

/**
 * Click action that pushes a new SettingsPanel onto the ScreenManager stack.
 */
public class OpenPanelEvent implements Event {
    @Override
    public void event() {
        ScreenManager.pushScreen(new SettingsPanel());
    }
}
