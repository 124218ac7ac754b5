/*
 * Plays one media path with MediaPlayer while driving a ProgressBar and a play button. start
 * prepares a player if none exists, then launches a thread that reads the position once a second
 * and posts it to a Handler. stop and the completion listener release the player under the same
 * lock the thread uses. The thread ends once isRun is false or the player is gone.
 */
package net.belrirel.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.IOException;

import net.belrirel.R;

public class StreamingMediaPlayer {
	private ProgressBar progressbar;
	private Button button;
	private MediaPlayer mPlayer;
	private String path;
	private MediaPlayer.OnCompletionListener listener; 
	/**
	 * Milliseconds from MediaPlayer; getDuration returns whole seconds, e.g. 95400 becomes 95.
	 */
	private int duration;
	/**
	 * Polling loop condition; cleared by stop and on completion.
	 */
	public boolean isRun;
	
	public int getDuration(){
		return duration/1000;
	}
   public StreamingMediaPlayer(String path, ProgressBar progressbar,Button button){
	  this.path = path;
	  this.progressbar = progressbar;
	  this.button = button;
	  
	  listener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			isRun = false;
			// Shares the lock with stop and the polling thread, so the thread never reads the
			// position of a released player.
			synchronized (StreamingMediaPlayer.this) {
				mPlayer.release(); 
				progressbar.setProgress(0);
				button.setBackgroundResource(R.drawable.btn_play);
				mPlayer = null;
			}
		}
	  };
	  
   }
   
   public void start() throws IOException {
	   Log.i("TAG", "Start");
	   // A new player is created only on the first call or after stop or completion; otherwise the
	   // existing player resumes. prepare blocks until the source is ready.
	   if (mPlayer == null) {
		   mPlayer = new MediaPlayer();
		   mPlayer.setDataSource(path);
		   mPlayer.prepare();
		   duration = mPlayer.getDuration();
		   this.progressbar.setProgress(0);
	   }
		mPlayer.setOnCompletionListener(listener); 
	    mPlayer.start();
	    isRun = true;
	   	// Every call starts another polling thread.
	   	new Thread(mRunnable).start();
    }

   
   public void stop() throws InterruptedException {
	   Log.i("TAG", "Stop");
	   // Cleared before taking the lock, so the polling loop ends at its next check.
	   isRun = false;
	   
	   synchronized (this) {
	   if (mPlayer != null) {
	      Log.i("TAG", "mPlayer is not null");
	      mPlayer.stop();
	      mPlayer.release();
	      mPlayer = null;
	      progressbar.setProgress(0);
	   }
	   }
   }
   
   private Runnable mRunnable = new Runnable() {
	   
		@Override
		public void run() {

			while(isRun){
				int pos;
				synchronized (StreamingMediaPlayer.this) {
					// The player was released by stop or completion, so polling ends.
					if (mPlayer == null) break;
					pos = mPlayer.getCurrentPosition()/1000;
				}
				Message msg = mHandler.obtainMessage();
				msg.arg1 = pos;
				mHandler.sendMessage(msg);
				progressbar.setProgress(pos);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A final message resets the bar to 0 once polling ends.
			Message msg = mHandler.obtainMessage();
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		}
   };

   /**
    * Handler() binds to the looper of the thread that builds this object, so construct it on a
    * looper thread, normally the UI thread.
    */
   private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			progressbar.setProgress(msg.arg1);
			// Both values are whole seconds: with a 95 s track, position 95 restores the play
			// icon.
			if(msg.arg1 == getDuration()){
				button.setBackgroundResource(R.drawable.btn_play);
			}
		}
	   
   };
   public boolean isPlaying(){
	   return (mPlayer == null ? false : mPlayer.isPlaying());
   }

}
