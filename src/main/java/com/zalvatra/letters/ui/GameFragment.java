/*
 * Hosts the libGDX game inside an Android fragment. onCreateView opens the expansion archive and
 * reads the premium flag. It builds a LettersGame the first time, or, on later calls, loads the
 * level named in the arguments, and then hands the game to the backend to get a view. The public
 * methods forward start, premium and started requests to that game, so onCreateView must have run
 * before them.
 */
package com.zalvatra.letters.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.APKExpansionSupport;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.ZipResourceFile;
import com.zalvatra.letters.AndroidLauncher;
import com.zalvatra.letters.LettersGame;
import com.zalvatra.letters.event.CoreEventListener;
import com.zalvatra.letters.game.VideoPlayerDelegateAndroid;
import com.zalvatra.letters.settings.UserPreferences;

import java.io.IOException;
import java.util.Objects;

public class GameFragment extends AndroidFragmentApplication {

    private LettersGame lettersGame;
    private ZipResourceFile apkExpansionZipFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useImmersiveMode = true;
        // Two samples per pixel turn on multisample antialiasing.
        cfg.numSamples = 2;

        try {
            // On failure the error is printed and the field keeps its earlier value, which is null
            // on first creation and is then passed to the game.
            apkExpansionZipFile = APKExpansionSupport.getAPKExpansionZipFile(getContext(), AndroidLauncher.Companion.getMAIN(), 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean isPremium = UserPreferences.isPremiumEnabled(Objects.requireNonNull(getContext()));

        // The host activity is cast to CoreEventListener, so it must implement it or the cast
        // throws.
        if (lettersGame == null) {
            VideoPlayerDelegateAndroid videoPlayer = new VideoPlayerDelegateAndroid();
            lettersGame = new LettersGame((CoreEventListener) getActivity(), apkExpansionZipFile, isPremium, videoPlayer);
        } else {
            // Getting here requires arguments holding the level name, because getArguments returns
            // null when none were set and the next line would throw.
            Bundle args = getArguments();
            lettersGame.loadLevel(args.getString(AndroidLauncher.Companion.getNAME()));
        }

        return initializeForView(lettersGame, cfg);
    }

    public void startScene() {
        lettersGame.startDrawScene();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A zero-duration animation makes fragment transitions instant.
        Animation animation = new Animation() {
        };

        animation.setDuration(0);
        return animation;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Graphics getGraphics() {
        return super.getGraphics();
    }

    public void updateIsPremium(boolean isPremium) {
        lettersGame.setIsPremium(isPremium);
    }

    /**
     * Only marks the game as started.
     */
    public void playSnd() {
        lettersGame.setStarted(true);
    }
}
