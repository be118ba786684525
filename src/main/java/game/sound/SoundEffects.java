/*
 * Maps the byte sound ids 0 to 16 declared here to audio file names and plays them through
 * SoundManager, passing the caller's counter unchanged. Both play and soundFileName are static, so
 * no instance is needed; callers pass one of these constants to play.
 */
package game.sound;

import app.sound.SoundManager;

public class SoundEffects {
    //错误，移动，
    public static final byte SFX_ERROR = 0;
    public static final byte SFX_MOVE = 1;
    public static final byte SFX_KEYINTO = 2;
    public static final byte SFX_CANCEL = 3;
    public static final byte SFX_OPEN = 4;
    public static final byte SFX_MISSION_SUCCESS = 5;
    //购买成功
    public static final byte SFX_BUY_SUCCESS = 6;
    //升级
    public static final byte SFX_LEVEL_UP = 7;
    //获得战斗胜利
    public static final byte SFX_GET_BATTLE_WIN = 8;
    //新消息
    public static final byte SFX_NEW_MESSAGE = 9;
    public static final byte SFX_DEFIND = 10;
    public static final byte SFX_RUN = 11;
    //  升级
    public static final byte SFX_LV_UP = 12;
    public static final byte SFX_WIN_STOP = 13;
    public static final byte SFX_WIN_LIGHT = 14;
    public static final byte SFX_WIN_YUDI = 15;
    public static final byte SFX_GET_GOLD = 16;

    public static void play(byte effect, int counter) {
        SoundManager.playSound(soundFileName(effect), counter);
    }

    /**
     * Any id outside 0 to 16 falls to the default and yields null, which play then hands to
     * SoundManager as the file name.
     */
    public static String soundFileName(byte id) {
        switch (id) {
            case SFX_KEYINTO:
                return "keyinto.wav";
            case SFX_ERROR:
                return "mistake.wav";
            case SFX_CANCEL:
                return "cancel.wav";
            // SFX_OPEN plays defind.wav, while SFX_DEFIND below plays rong.wav.
            case SFX_OPEN:
                return "defind.wav";
            case SFX_MISSION_SUCCESS:
                return "missionok.wav";
            case SFX_BUY_SUCCESS:
                return "buysuccess.wav";
            // SFX_LEVEL_UP and SFX_LV_UP are separate ids with different files: up.wav here and
            // levelup.mp3 below.
            case SFX_LEVEL_UP:
                return "up.wav";
            case SFX_GET_BATTLE_WIN:
                return "battlewin.wav";
            case SFX_NEW_MESSAGE:
                return "newinfo.wav";
            case SFX_DEFIND:
                return "rong.wav";
            case SFX_RUN:
                // SFX_RUN, SFX_LV_UP and SFX_WIN_YUDI map to .mp3 files; every other id maps to a
                // .wav file.
                return "runrunhappy.mp3";
            case SFX_LV_UP:
                return "levelup.mp3";
            case SFX_WIN_STOP:
                return "mdown.wav";
            case SFX_MOVE:
                return "move.wav";
            case SFX_WIN_LIGHT:
                return "shanguang.wav";
            case SFX_WIN_YUDI:
                return "yudi.mp3";
            case SFX_GET_GOLD:
                return "event_gold.wav";
            default:
                return null;
        }
    }
}
