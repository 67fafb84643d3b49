/*
 * Plays one sound at a time through a single static MediaPlayer that both play methods share. Each
 * play stops any player still running, builds a new one from a raw resource or a file path, and
 * releases it again through stopPlay when it finishes. Errors are printed and swallowed.
 */
package com.elbefen.mynciclib.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

/**
 * 用于播放声音
 */
public class PlayVoice {
	/**
	 * Shared by all callers and null when nothing is loaded; nothing guards it across threads.
	 */
	static MediaPlayer mp = null;
	
	/*
	 * 播放res中声音资源
	 */
	@SuppressWarnings("deprecation")
	public static void playVoice_Res(Context context, int res){
		try{
			// Only a playing player is stopped here; one that finished has already released itself
			// through its completion listener.
			if(mp!=null&&mp.isPlaying()){
				stopPlay();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			mp = MediaPlayer.create(context, res);
			mp.setLooping(false);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		           @Override
		           public void onCompletion(MediaPlayer arg0) {
		             stopPlay();
				   }
		    });
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void playVoice_Path(final Context context, String path){
		try{
			if(mp!=null&&mp.isPlaying()){
				stopPlay();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			mp = new MediaPlayer();
			try {
				// MediaPlayer reads from the descriptor during setDataSource, so the stream can be
				// closed once that call returns.
				mp.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		           @Override
		           public void onCompletion(MediaPlayer arg0) {
		        	 AudioManager audioManager  = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		        	 // Audio mode is set back to normal only when file playback finishes; resource
		        	 // playback does not do this.
		        	 audioManager.setMode(AudioManager.MODE_NORMAL);
		             stopPlay();
				   }
		    });
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void stopPlay(){
		try {
			// With no player, the NullPointerException is swallowed and mp stays null.
			mp.stop();
			mp.release();
			mp = null;
		} catch (Exception e) {
		}
	}
}
