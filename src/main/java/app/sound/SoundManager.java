/*
 * Loads short sound resources into one shared SoundPool and plays them by a caller-chosen key.
 * loadSound maps a file path to the Drawable field named after the bare file name, loads it, and
 * stores the pool's id as a string in soundIds. playSound looks that id up by key. pause and
 * resume flip enabled and change the volume of the last stream played.
 */
package app.sound;

import android.media.AudioManager;
import android.media.SoundPool;

import app.res.Drawable;

import java.lang.reflect.Field;
import java.util.Hashtable;

import ysj.main.GameActivity;

public class SoundManager {

    public static Hashtable soundIds;

    public static SoundPool pool;

    /**
     * This is the stream from the most recent playSound. setVolume affects only this stream.
     */
    public static int streamId;

    public static boolean enabled = true;

    static {
        soundIds = new Hashtable();
    }

    public static final void playSound(String sound, int looping) {
        if (null != pool && enabled) {
            int volume = ((AudioManager) GameActivity.instance.getSystemService("audio")).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The key must have been loaded, or get returns null and parseInt throws. looping -1
            // repeats forever. Any other value n repeats n - 1 times, so 3 plays the sound three
            // times in all.
            streamId = pool.play(Integer.parseInt((String) soundIds.get(sound)),
                    volume, volume, 1, looping == -1 ? -1 : looping - 1, 1.0F);
        }
    }

    public static final void pause() {
        setVolume(0);
        enabled = false;
    }

    public static final void resume() {
        setVolume(50);
        enabled = true;
    }

    public static final void loadSound(String sound, String soundId) {

        // A key already present returns at once, so a second load under the same key is ignored.
        if (soundIds.containsKey(soundId)) {
            return;
        }

        if (null == pool) {
            // The pool is made on first load and allows up to 5 sounds at once.
            pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        // The resource field is named after the file name without folder and extension
        Field[] fields = Drawable.class.getFields();
        // The +1 turns a missing '/' into 0, so for example "snd/hit.ogg" and "hit.ogg" both yield
        // "hit".
        int iLastIndexOf = sound.lastIndexOf('/') + 1;
        int range = sound.lastIndexOf('.');
        String strPack = null;
        if (iLastIndexOf != (-1) && range != (-1)) {
            strPack = sound.substring(iLastIndexOf, range);
        }

        try {
            for (int index = 0; index < fields.length; index++) {
                if (fields[index].getName().equals(strPack)) {
                    int loadId = pool.load(GameActivity.instance, fields[index].getInt(strPack), 1);
                    // Only a positive id is stored. If no field matches, nothing is stored and
                    // playSound cannot find the key.
                    if (loadId > 0) {
                        soundIds.put(soundId, String.valueOf(loadId));
                    }
                    return;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static final void setVolume(int level) {

        AudioManager manager = (AudioManager) GameActivity.instance.getSystemService("audio");

        int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (null != pool) {
            // level is multiplied by the maximum and divided by 10 with integer math. For example,
            // a maximum of 15 with resume's level 50 gives 75.
            pool.setVolume(streamId, (maxVolume * level) / 10, (maxVolume * level) / 10);
        }
    }

}
