/*
 * Part of the libGDX Android backend stand-in (see AndroidFragmentApplication): this host has no
 * audio device, so sounds and music play nothing; each play or loop is logged (tag "GdxAudio",
 * "play <file>"; a playing music's stop is logged too) and music keeps its playing state.
 */
package com.badlogic.gdx.backends.android;

import android.util.Log;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.files.FileHandle;

final class HostAudio extends MockAudio {

    static long played(FileHandle file) {
        Log.i("GdxAudio", "play " + file.path());
        return 1;
    }

    @Override
    public Sound newSound(FileHandle file) {
        return new MockSound() {
            @Override public long play() { return played(file); }
            @Override public long play(float volume) { return played(file); }
            @Override public long play(float volume, float pitch, float pan) { return played(file); }
            @Override public long loop() { return played(file); }
            @Override public long loop(float volume) { return played(file); }
            @Override public long loop(float volume, float pitch, float pan) { return played(file); }
        };
    }

    @Override
    public Music newMusic(FileHandle file) {
        return new MockMusic() {
            private volatile boolean playing;

            @Override public void play() { if (!playing) played(file); playing = true; }
            @Override public void pause() { playing = false; }
            @Override public void stop() { if (playing) Log.i("GdxAudio", "stop " + file.path()); playing = false; }
            @Override public boolean isPlaying() { return playing; }
        };
    }
}
