package app.beep;

import android.media.MediaPlayer;

/** Rewinds the beep when it has played, so that it can play again. */
final class BeepCompletionListener implements MediaPlayer.OnCompletionListener {

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    mediaPlayer.seekTo(0);
  }

}
