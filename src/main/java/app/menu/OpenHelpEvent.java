package app.menu;

import A.others.Event;

import app.reward.HelpScreen;

import game.ScreenManager;

/**
 * Click action that pushes a new HelpScreen onto the ScreenManager stack.
 */
public class OpenHelpEvent implements Event {
    @Override
    public void event() {
        ScreenManager.pushScreen(new HelpScreen());
    }
}
