/*
 * Wraps a SoundPool that plays short clips at a volume captured once when constructed. Callers
 * load each raw resource under an ID of their choosing, then play by that ID; the map translates
 * those IDs into pool sound handles.
 */
package com.alvoria.sdk.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager
{
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;
 
    private Context mCtx;
    int streamVolume;
 
    public SoundManager(Context ctx)
    {
        mCtx = ctx;
        initSounds();
    }
 
    private void initSounds() 
    {
    	int soundType = AudioManager.STREAM_MUSIC;
    	soundPoolMap = new HashMap<Integer, Integer>(); 
        AudioManager mgr = (AudioManager)mCtx.getSystemService(Context.AUDIO_SERVICE);
        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Fall back to the system stream when the music stream is muted
        if(streamVolume == 0) {
	        streamVolume = mgr.getStreamVolume(AudioManager.STREAM_SYSTEM);
	        soundType = AudioManager.STREAM_SYSTEM;
        }
        soundPool = new SoundPool(100, soundType, 100);
    }
 
    public void loadSfx(int raw, int ID)
    {
        // The caller's ID is also passed as the load priority argument.
        soundPoolMap.put(ID, soundPool.load(mCtx, raw, ID));
    }
 
    public void play(int sound, int uLoop)
    {
        // The sound must be an ID already given to loadSfx; otherwise the lookup yields null and
        // unboxing throws.
        soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, uLoop, 1.0f);
    }
}
