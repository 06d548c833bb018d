/*
 * Reads the device's ringer state from AudioManager and, for vibration, the system settings.
 */
package sound;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

public class AudioUtils
{
    /**
     * True only for the normal ringer mode; silent and vibrate both give false.
     */
    public static boolean isRingerNormal(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        return am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }


    public static boolean isVibrateMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Either the vibrate ringer mode or a VIBRATE_WHEN_RINGING setting of 1 counts; the
        // setting defaults to 0 when absent.
        return (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                || Settings.System.getInt(context.getContentResolver(),
                Settings.System.VIBRATE_WHEN_RINGING, 0) == 1);
    }
}
