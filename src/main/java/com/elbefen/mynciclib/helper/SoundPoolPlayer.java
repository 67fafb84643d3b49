/*
 * Loads R.raw.radar into a SoundPool when constructed and plays it once at full volume in both
 * channels each time play_paopao_wait is called.
 */
package com.elbefen.mynciclib.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.elbefen.mynciclib.R;

/**
 * 用于播放短音效
 */
public class SoundPoolPlayer {
	public int paopao_wait_id=0;
	public SoundPool pool=new SoundPool(5,  AudioManager.STREAM_MUSIC,5);//第一参数是可以支持的声音数量，第二个是声音类型，第三个是声音品质
	public SoundPoolPlayer(Context context)
	{
		// SoundPool loads asynchronously, so a play issued right after construction may make no
		// sound.
		paopao_wait_id= pool.load(context,R.raw.radar, 0);
	}
	public void play_paopao_wait()
	{
		pool.play(paopao_wait_id,
                1,//（float leftVolume, float rightVolume）设置左右声道音量
                1,
                0,//(int priority)设置优先级
                0,//（int loop）设置播放的循环次数，值为０播放一次，-1为无限循环，其他为播放loop＋1次
				1);//（float rate）设置播放速率
	}
}
