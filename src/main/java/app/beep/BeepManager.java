/*
 * Reads the "preferences_play_beep" default preference and the ringer mode, and when both allow a
 * beep, builds a MediaPlayer for the raw beep resource on the music stream at low volume and
 * prepares it. The constructor runs this check once. Later calls to playBeep re-read both settings
 * but only build a player while none exists.
 */
package app.beep;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.qualara.sglottery.R;

import java.io.IOException;

/**
 * Prepares a beep sound when it is enabled in the preferences and the ringer is in normal mode.
 */
public final class BeepManager {

  public static final String TAG = "b";

  public final Activity activity;
  public MediaPlayer mediaPlayer;
  /**
   * Combined result of the last check: true only when the preference is on and the ringer mode is
   * normal.
   */
  public boolean beepEnabled;

  public BeepManager(Activity activity) {
    this.activity = activity;
    this.mediaPlayer = null;
    this.playBeep();
  }

  public void playBeep() {
    // Pre-check if beep has been enabled
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    beepEnabled = preferences.getBoolean("preferences_play_beep", false);
    boolean shouldPlayBeep = beepEnabled;
    if (shouldPlayBeep) {
      // See if sound settings overrides this
      AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      // Silent or vibrate ringer mode turns the beep off even when the preference is on.
      if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
        shouldPlayBeep = false;
      }
    }
    beepEnabled = shouldPlayBeep;
    // The null check keeps one player per manager; once built, it is kept even if a later check
    // turns the beep off.
    if (beepEnabled && mediaPlayer == null) {
      // Play on the music stream
      activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      mediaPlayer = createMediaPlayer(activity, R.raw.beep);
    }
  }

  private static MediaPlayer createMediaPlayer(Context context, int resource) {
    MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnCompletionListener(new BeepCompletionListener());
    AssetFileDescriptor file = context.getResources().openRawResourceFd(resource);
    try {
      mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
      file.close();
      // 0.10f on both channels plays the beep at one tenth of full player volume.
      mediaPlayer.setVolume(0.10f, 0.10f);
      mediaPlayer.prepare();
    } catch (IOException e) {
      Log.w(TAG, e);
      // Returning null leaves the caller's player unset, so the next playBeep call with the beep
      // enabled tries to build it again.
      mediaPlayer = null;
    }
    return mediaPlayer;
  }

}
