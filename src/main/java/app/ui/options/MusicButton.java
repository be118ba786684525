/*
 * A two-state music switch built on an amount selector. Every input snaps the amount to 1 (off) or
 * 100 (on), stores the choice under ConfigMusic and pauses or resumes both MusicPlayer and
 * SoundManager.
 */
package app.ui.options;

import app.prop.ui.AmountSelector;
import app.sound.MusicPlayer;
import app.sound.SoundManager;

import app.data.SettingStore;

public class MusicButton extends AmountSelector {
    public MusicButton(int min, int max) {
        super(min, max);
    }

    @Override
    public void onWheelPressed() {
        // The amount stays on whichever side of 50 it is already on, so 30 snaps to 1 and stays
        // off, while 70 snaps to 100 and playback resumes.
        if (this.amount < 50) {
            setAmount(1);
            // Off is stored as 0; SettingsPanel reads any stored value other than 1 as off.
            SettingStore.putInt("ConfigMusic", (byte) 0, 1);
            MusicPlayer.pause();
            SoundManager.pause();
            return;
        }
        setAmount(100);
        SettingStore.putInt("ConfigMusic", (byte) 1, 1);
        MusicPlayer.resume();
        MusicPlayer.playMusic(-1);
        SoundManager.resume();
    }

    @Override
    public void onIncrement() {
        setAmount(100);
        SettingStore.putInt("ConfigMusic", (byte) 1, 1);
        MusicPlayer.resume();
        MusicPlayer.playMusic(-1);
        SoundManager.resume();
    }

    @Override
    public void onDecrement() {
        setAmount(1);
        SettingStore.putInt("ConfigMusic", (byte) 0, 1);
        MusicPlayer.pause();
        SoundManager.pause();
    }
}
