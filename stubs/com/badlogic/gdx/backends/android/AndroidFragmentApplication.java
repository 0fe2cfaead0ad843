/*
 * Stand-in for libGDX's Android backend fragment (gdx-backend-android is not served, and its
 * EGL/GLES needs a device). It runs the game's ApplicationListener on the served
 * gdx-backend-headless loop, started once its view is laid out: Gdx.gl is HostGL (draws nothing),
 * Gdx.graphics has the view's size, Gdx.files reads internal files from the app's assets
 * (HostFiles), Gdx.audio plays nothing and logs what it plays (HostAudio), and the view's touches
 * reach the game's InputProcessor, with Gdx.input x/y/isTouched following them, and so do the keys
 * it gets while focused (a key the game catches, such as BACK, stays with the game). The loop stops
 * when the fragment is destroyed.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidFragmentApplication extends Fragment {

    /** The host activity implements this; the backend calls exit() when the game quits. */
    public interface Callbacks {
        void exit();
    }

    protected Callbacks callbacks;
    private HeadlessApplication app;
    private volatile Thread loop;
    private View view;
    private final TouchInput input = new TouchInput();

    @Override
    public void onAttach(Context context) {
        if (!(context instanceof Callbacks)) {
            throw new RuntimeException("Missing AndroidFragmentApplication.Callbacks. Please implement AndroidFragmentApplication.Callbacks on the parent activity.");
        }
        callbacks = (Callbacks) context;
        super.onAttach(context);
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        view = new View(requireContext());
        view.setOnTouchListener((v, event) -> {
            touch(event);
            return true;
        });
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener((v, keyCode, event) -> key(event));
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (app == null && right > left && bottom > top) {
                v.requestFocus();
                start(listener, v.getContext().getApplicationContext());
            }
        });
        return view;
    }

    private void start(ApplicationListener listener, Context context) {
        app = new HeadlessApplication(new ApplicationListener() {
            @Override
            public void create() {
                loop = Thread.currentThread();
                Graphics clock = Gdx.graphics;
                Gdx.gl = Gdx.gl20 = HostGL.create();
                Gdx.graphics = new MockGraphics() {
                    @Override public int getWidth() { return view.getWidth(); }
                    @Override public int getHeight() { return view.getHeight(); }
                    @Override public int getBackBufferWidth() { return view.getWidth(); }
                    @Override public int getBackBufferHeight() { return view.getHeight(); }
                    @Override public float getDeltaTime() { return clock.getDeltaTime(); }
                    @Override public long getFrameId() { return clock.getFrameId(); }
                };
                Gdx.input = input;
                Gdx.files = new HostFiles(context);
                Gdx.audio = new HostAudio();
                listener.create();
                listener.resize(view.getWidth(), view.getHeight());
            }

            @Override public void resize(int width, int height) { listener.resize(width, height); }
            @Override public void render() { listener.render(); }
            @Override public void pause() { listener.pause(); }
            @Override public void resume() { listener.resume(); }
            @Override public void dispose() { listener.dispose(); }
        }, new HeadlessApplicationConfiguration());
    }

    /** Hands a touch to the game loop, which runs it before its next frame. */
    private void touch(MotionEvent event) {
        if (app == null) return;
        int x = (int) event.getX(), y = (int) event.getY(), action = event.getActionMasked();
        app.postRunnable(() -> {
            input.x = x;
            input.y = y;
            input.touched = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            InputProcessor processor = input.getInputProcessor();
            if (processor == null) return;
            if (action == MotionEvent.ACTION_DOWN) processor.touchDown(x, y, 0, Input.Buttons.LEFT);
            else if (action == MotionEvent.ACTION_MOVE) processor.touchDragged(x, y, 0);
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) processor.touchUp(x, y, 0, Input.Buttons.LEFT);
        });
    }

    /**
     * Hands a key to the game loop (libGDX key codes are Android's); as on a device, a key the game
     * catches (setCatchKey) stops here, others go on to the activity.
     */
    private boolean key(KeyEvent event) {
        if (app == null) return false;
        int code = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        app.postRunnable(() -> {
            if (down) input.pressed.add(code); else input.pressed.remove(code);
            InputProcessor processor = input.getInputProcessor();
            if (processor == null) return;
            if (down) processor.keyDown(code); else processor.keyUp(code);
        });
        return input.caught.contains(code);
    }

    @Override
    public void onDestroy() {
        if (app != null) {
            // like the Android backend, wait until the game has been paused and disposed
            app.exit();
            try {
                if (loop != null) loop.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.onDestroy();
    }

    private static final class TouchInput extends MockInput {
        volatile int x, y;
        volatile boolean touched;
        volatile InputProcessor processor;
        final Set<Integer> pressed = ConcurrentHashMap.newKeySet(), caught = ConcurrentHashMap.newKeySet();

        @Override public int getX() { return x; }
        @Override public int getY() { return y; }
        @Override public boolean isTouched() { return touched; }
        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }
        @Override public boolean isKeyPressed(int key) { return key == Input.Keys.ANY_KEY ? !pressed.isEmpty() : pressed.contains(key); }
        @Override public void setCatchKey(int key, boolean catchKey) { if (catchKey) caught.add(key); else caught.remove(key); }
        @Override public boolean isCatchKey(int key) { return caught.contains(key); }
    }
}
