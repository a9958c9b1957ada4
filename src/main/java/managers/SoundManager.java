package managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

import tools.Params;

public class SoundManager {

	/**
	 * Play a sound in an activity taking in account the preferences
	 * @param context
	 * @param sound
	 * @param delay
	 * 		delay in milliseconds before the sound is played
	 */
	public static void playSound(final Context context, final int sound, int delay)
	{
		 // Sound is on by default when the preference was never saved.
		 SharedPreferences pref = context.getSharedPreferences(Params.GAME_PREFERENCES, Context.MODE_PRIVATE);
		 boolean soundStatus = pref.getBoolean(Params.SOUND_STATUS, true);
		 if (soundStatus)
		 {
			 // Each call makes its own Timer. run executes on that timer's thread after delay
			 // milliseconds, not on the caller's thread, and then ends that thread.
			 final Timer timer = new Timer();
			 TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					timer.cancel();
					MediaPlayer player = MediaPlayer.create(context, sound);
					// create gives null when the sound cannot be played
					if (player == null)
						return;
					player.setLooping(false); // Set looping
					player.setVolume(100,100); 
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					player.start(); 
				}
			};
			timer.schedule(task,delay);
		 }
	}
}
