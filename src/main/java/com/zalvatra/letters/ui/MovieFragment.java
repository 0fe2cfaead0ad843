/*
 * Plays a named video on a TextureView together with a voice clip and looping music. Once the
 * view's surface texture is available, play builds a MoviePlayer on a new Surface and runs it as a
 * PlayTask. The first frame update starts the sound and tells the activity that playback began.
 * When the task reports playbackStopped, the sound is released and the activity is told the video
 * ended. Pausing requests a stop and then waits for the task, and the host activity must be an
 * AndroidLauncher for the casts to hold.
 */
package com.zalvatra.letters.ui;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.zalvatra.letters.AndroidLauncher;
import com.zalvatra.letters.R;
import com.zalvatra.letters.movie.MoviePlayer;
import com.zalvatra.letters.movie.SpeedControlCallback;
import com.zalvatra.letters.utils.StorageUtils;
import com.zalvatra.letters.utils.Utils;

import java.io.IOException;

public class MovieFragment extends Fragment implements TextureView.SurfaceTextureListener, MoviePlayer.PlayerFeedback {

    private TextureView mTextureView;
    private MoviePlayer.PlayTask mPlayTask;

    private MediaPlayer mMediaPlayer;
    private MediaPlayer mMediaPlayerMusic;

    private String name;
    /**
     * Argument key for the video name: "splash" or a letter name in either case.
     */
    public static final String NAME = "name";
    /**
     * Set on the first frame after each play so the sound starts once per playback.
     */
    private boolean playing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // Arguments with a name are required here, since a null bundle throws.
        name = bundle.getString(NAME);

        // Inflate the layout for this fragment
        View fragment = inflater.inflate(R.layout.fragment_play_movie, container, false);

        mTextureView = (TextureView) fragment.findViewById(R.id.movie_texture_view);
        mTextureView.setSurfaceTextureListener(this);

        // Always hides the status bar. On KitKat or later it also hides navigation in sticky
        // immersive mode.
        setFullscreen(getActivity());
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setFullscreen(Activity activity) {

        int screenHideFlag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (isImmersiveAvailable()) {
            screenHideFlag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(screenHideFlag);
    }

    public static boolean isImmersiveAvailable() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The stop request comes before the wait, and the whole step is skipped when no task is
        // running.
        if (mPlayTask != null) {

            stopPlayback();
            mPlayTask.waitForStop();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the system release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        // Only the first frame after play triggers the activity callback and the sound.
        if (!playing) {

            playing = true;
            ((AndroidLauncher) getActivity()).playing();
            playSound();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        play();
    }

    private void playSound() {

        // When music is switched off, neither the voice clip nor the music plays.
        if (!World.playMusic) return;

        // Releases any players left from an earlier run before creating new ones.
        stopSound();

        // When isBritish holds, the name z uses the zed_voice clip instead of z_voice.
        if (Utils.isBritish() && name.toLowerCase().equals("z")) {
            mMediaPlayer = MediaPlayer.create(getActivity(), StorageUtils.getResId("zed_voice", R.raw.class));
        } else {
            mMediaPlayer = MediaPlayer.create(getActivity(), StorageUtils.getResId(name + "_voice", R.raw.class));
        }

        mMediaPlayer.setLooping(false);
        mMediaPlayer.start();

        // The splash video gets its voice clip but no background music.
        if (!name.equals("splash")) {
            mMediaPlayerMusic = MediaPlayer.create(getActivity(), StorageUtils.getResId("letters_music", R.raw.class));
            mMediaPlayerMusic.setLooping(true);
            mMediaPlayerMusic.start();
        }
    }

    private void stopSound() {

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mMediaPlayerMusic != null) {
            mMediaPlayerMusic.stop();
            mMediaPlayerMusic.release();
            mMediaPlayerMusic = null;
        }
    }

    public void play() {

        // The reset comes before the guard, so a call made while a task exists only rearms the
        // first-frame sound.
        playing = false;

        if (mPlayTask != null) return;

        SpeedControlCallback callback = new SpeedControlCallback();
        SurfaceTexture st = mTextureView.getSurfaceTexture();
        Surface surface = new Surface(st);
        MoviePlayer player = null;

        // If the file cannot be opened, the new Surface is released, nothing plays and mPlayTask
        // stays null.
        try {
            player = new MoviePlayer(surface, callback, getVideoFile(name));
        } catch (IOException ioe) {
            surface.release();
            return;
        }

        adjustAspectRatio(player.getVideoWidth(), player.getVideoHeight());
        mPlayTask = new MoviePlayer.PlayTask(player, this);
        mPlayTask.execute();
    }

    private AssetFileDescriptor getVideoFile(String name) {

        AssetFileDescriptor afd = null;

        // Splash and free letters come from raw resources, while other letters are read from the
        // expansion archive as video/<name>.m4v. If that lookup throws NullPointerException, the
        // error is printed and null is returned.
        if (name.equals("splash")) {
            afd = getResources().openRawResourceFd(StorageUtils.getResId(name, R.raw.class));
        } else if (Utils.isFreeLetter(Letter.valueOf(name.toUpperCase()))) {
            afd = getResources().openRawResourceFd(StorageUtils.getResId(name, R.raw.class));
        } else {
            try {
                afd = ((AndroidLauncher) getActivity()).getExpansionFile().getAssetFileDescriptor("video/" + name + ".m4v");
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }

        return afd;
    }

    public void stopPlayback() {
        if (mPlayTask != null) {
            mPlayTask.requestStop();
        }
    }

    @Override
    public void playbackStopped() {

        // Clearing the task lets a later play start a new one.
        mPlayTask = null;
        stopSound();
        ((AndroidLauncher) getActivity()).onVideoEnded();
    }

    /**
     * Fits the video to the view's width and centres it vertically. A 1920×1080 video in a
     * 1080×1920 view gives a height of (int)(1080 × 0.5625) = 607 and a yOffset of 656, while
     * xOffset is always 0.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = mTextureView.getWidth();
        int viewHeight = mTextureView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        newWidth = viewWidth;
        newHeight = (int) (viewWidth * aspectRatio);

        int xOffset = (viewWidth - newWidth) / 2;
        int yOffset = (viewHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        mTextureView.getTransform(txform);
        // The scale factors are relative to the view size, because the view already stretches the
        // frame to fill itself.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xOffset, yOffset);
        mTextureView.setTransform(txform);
    }
}
