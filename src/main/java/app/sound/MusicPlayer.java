package app.sound;

import android.media.AudioManager;
import android.media.MediaPlayer;

import app.res.Drawable;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import ysj.main.GameActivity;

public class MusicPlayer {
    public static String musicName = "";
    public static boolean musicOn = true;

    /**
     * Updates musicName before writing, so the in-memory name changes even when the file write
     * fails. The name goes into the private file "musicname" as writeUTF data, and errors are only
     * printed.
     */
    public static final void saveMusicName(String name) {
        musicName = name;
        try {
            OutputStream out = GameActivity.instance.openFileOutput("musicname", 0);
            DataOutputStream dataOutputStream = new DataOutputStream(out);
            dataOutputStream.writeUTF(musicName);
            dataOutputStream.flush();
            out.close();
            dataOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void pause() {
        // Volume drops first. musicOn then turns false, which makes the next playMusic release the
        // player and return without starting anything.
        setVolume(0);
        musicOn = false;
    }

    public static final void resume() {
        // 5 is half the scale. With a stream maximum of 15 this gives 5 * 15 / 10 = 7.
        setVolume(5);
        musicOn = true;
    }

    public static AudioManager audioManager = null;
    /**
     * level is in tenths of the music stream's maximum volume. Returns
     * 0 and changes nothing while there is no player.
     */
    public static int setVolume(int level) {
        if (player == null) {
            return 0;
        }
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (audioManager == null) {
            audioManager = (AudioManager) GameActivity.instance.getSystemService("audio");
        }
        // Integer math rounds down. For example, level = 3 with a maximum of 15 gives 45 / 10 = 4.
        int maxVolume = (level * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 10;
        player.setVolume(level / 10f, level / 10f);
        return maxVolume;
    }

    public static MediaPlayer player;

    /**
     * Any existing player is stopped and released even when music is off, so pausing and then
     * calling this leaves player null. playMode == 1 plays once; any other value loops.
     */
    public static final void playMusic(final int playMode) {
        try {
            if (player != null) {
                player.stop();
                player.reset();
                player.release();
                player = null;
            }
            if (!musicOn) {
                return;
            }
            // The resource field is named after the file name without folder and extension
            Field[] fieldArray = Drawable.class.getFields();
            String mname = MusicPlayer.musicName;
            // The +1 makes the start 0 when the name has no '/'. Only a name with no '.' leaves
            // strPack null, and then no field matches.
            int iLastIndexOf = mname.lastIndexOf('/') + 1;
            int range = mname.lastIndexOf('.');
            String strPack = null;
            if (iLastIndexOf != -1 && range != -1) {
                strPack = mname.substring(iLastIndexOf, range);
            }
            for (int j = 0; j < fieldArray.length; j++) {
                if (fieldArray[j].getName().equals(strPack)) {
                    player = MediaPlayer.create(GameActivity.instance, fieldArray[j].getInt(strPack));

                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Looping is set inside the prepared callback, after start.
                            player.start();
                            if (playMode==1){
                                player.setLooping(false);
                            }else{
                                player.setLooping(true);
                            }
                        }
                    });

                    player.setLooping(playMode != 1);
                    player.start();

                    // Only the first field whose name matches is used.
                    return;
                }
            }
        } catch (IllegalStateException e) {
            // player state errors are ignored
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
