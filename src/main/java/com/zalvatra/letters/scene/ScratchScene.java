/*
 * Shows a letter beside a picture hidden under an off-screen scratch layer that the player rubs
 * away by dragging. Once sampled pixels show more than 95 percent erased, it sends a VideoEvent to
 * game.listener and switches to DrawScene. The constructor builds the sprites, fills the mask
 * buffer through createMask, installs the input handler and preloads atlases. Drags call
 * eraseMask, and a finger lift queues checkErased on the render thread. The home and next buttons
 * set screenState after a tween, and render then captures a frame into game.fb and calls
 * changeScreen. The shared done flag stops input, erasing and rendering once any transition
 * begins.
 */
package com.zalvatra.letters.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.BufferUtils;
import com.zalvatra.letters.LettersGame;
import com.zalvatra.letters.event.VideoEvent;
import com.zalvatra.letters.tween.ScratchLetterAnimationHolder;
import com.zalvatra.letters.ui.Letter;
import com.zalvatra.letters.ui.World;
import com.zalvatra.letters.utils.Utils;

import java.nio.ByteBuffer;

class ScratchScene implements Screen {
    /**
     * The scene works at three quarters of the World size. For example, if World.WIDTH were 1920,
     * SCREEN_WIDTH would be 1440.
     */
    private final int SCREEN_WIDTH = (int) (World.WIDTH * .75f);
    private final int SCREEN_HEIGHT = (int) (World.HEIGHT * .75f);
    /**
     * Number of random pixels checkErased samples, so each cleared sample adds 0.2 percent.
     */
    private static final int PIXELS_TO_CHECK = 500;
    private final LettersGame game;
    private final String name;
    private final Sprite letter;
    private final float letterPosition, letterPositionStep;
    private final Sprite homeBtn, nextBtn;
    private final OrthographicCamera camera;
    private Sprite image, line;
    private Vector3 touchPosition = new Vector3();
    private FrameBuffer scratchFBO;
    private TextureRegion scratchRegion;
    private boolean done = false;

    /**
     * 0 means playing, 1 means the next button finished its tween, and 2 means the home button or
     * BACK. render reacts to any non-zero value on its next frame.
     */
    private int screenState = 0;
    private final Music scratchSound;
    /**
     * Used only by createMask to shrink the brush. With SCREEN_WIDTH 1440, scale is 1920/1440,
     * about 1.33.
     */
    private float scale = 1920f / SCREEN_WIDTH;
    private TextureRegion clearBrush, frameTexture;
    private float clearSize;
    private final Sound triple1, triple2, triple3;
    /**
     * Counts letter taps; its value modulo 3 picks which of the three triple sounds plays.
     */
    private int letterSound = 0;
    /**
     * Set while the letter timeline runs, so that taps during it are ignored instead of stacking
     * animations.
     */
    private boolean letterAnimating = false;


    ScratchScene(LettersGame game, String name) {
        this.game = game;
        this.name = name;

        // Letter.valueOf throws IllegalArgumentException if the upper-cased name is not a Letter
        // constant. The same lookup repeats for every asset below.
        letter = new Sprite(game.assets.getTexture(name.toLowerCase() + "_letter.png", Utils.isFreeLetter(Letter.valueOf(name.toUpperCase()))));
        World.scale(letter, SCREEN_WIDTH);
        letter.setPosition(0, (SCREEN_HEIGHT - letter.getHeight()) / 2);
        // Bottom-centre origin, so the animation started in onLetterTouch pivots around the
        // letter's base.
        letter.setOrigin(letter.getWidth() / 2, 0);
        letterPosition = letter.getY();
        // 160 units per 1080 of letter height. For example, a letter 540 high gives a step of 80,
        // so onLetterTouch passes 40 and about -5.71.
        letterPositionStep = letter.getHeight() / 1080.f * 160;


        homeBtn = new Sprite(game.assets.getTexture("home_btn.png", true));
        homeBtn.setSize(World.getBtnSize(SCREEN_HEIGHT), World.getBtnSize(SCREEN_HEIGHT));
        homeBtn.setOriginCenter();
        homeBtn.setCenter(World.getBtnPos(SCREEN_HEIGHT), SCREEN_HEIGHT - World.getBtnPos(SCREEN_HEIGHT));

        nextBtn = new Sprite(game.assets.getTexture("next_btn.png", true));
        nextBtn.setSize(World.getBtnSize(SCREEN_HEIGHT), World.getBtnSize(SCREEN_HEIGHT));
        nextBtn.setOriginCenter();
        nextBtn.setCenter(SCREEN_WIDTH - World.getBtnPos(SCREEN_HEIGHT), SCREEN_HEIGHT - World.getBtnPos(SCREEN_HEIGHT));

        camera = new OrthographicCamera(SCREEN_WIDTH, SCREEN_HEIGHT);
        camera.setToOrtho(false, SCREEN_WIDTH, SCREEN_HEIGHT);
        setInputProcessor(game);

        image = new Sprite(game.assets.getTexture(name.toLowerCase() + "_image.png", Utils.isFreeLetter(Letter.valueOf(name.toUpperCase()))));
        World.scale(image, SCREEN_WIDTH);
        // The image is right-aligned and vertically centred. The line sprite takes the same
        // position because the scratch layer is drawn at the line's coordinates and must cover the
        // image exactly.
        float xPos = SCREEN_WIDTH - image.getWidth();
        float yPos = (SCREEN_HEIGHT - image.getHeight()) / 2;
        image.setPosition(xPos, yPos);

        line = new Sprite(game.assets.getTexture(name.toLowerCase() + "_line.png", Utils.isFreeLetter(Letter.valueOf(name.toUpperCase()))));
        World.scale(line, SCREEN_WIDTH);
        line.setPosition(xPos, yPos);

        createMask();

        scratchSound = game.assets.getMusic("Erase_a3.mp3");

        game.music = game.assets.getMusic("Level_1_music_L.mp3");
        game.playMusic();

        // Sound names repeat the letter three times, so name "b" loads "bbb_1.mp3" to "bbb_3.mp3".
        String s = name.toLowerCase() + name.toLowerCase() + name.toLowerCase();
        triple1 = game.assets.getSound(s + "_1.mp3");
        triple2 = game.assets.getSound(s + "_2.mp3");
        triple3 = game.assets.getSound(s + "_3.mp3");

        game.assets.loadAtlas(Letter.valueOf(name.toUpperCase()).bush + ".txt", Utils.isFreeLetter(Letter.valueOf(name.toUpperCase()).bush));
        game.assets.loadAtlas("grass_back_idle.txt", true);
        game.assets.loadAtlas("grass_front_idle.txt", true);
        game.assets.loadAtlas("grass_back_in.txt", true);
        game.assets.loadAtlas("grass_front_in.txt", true);

        // preload next scene atlases
        prepareNextScene();
    }

    /**
     * Loads the fruit and letter-name atlases ahead of time. Only changeScreen unloads them,
     * through disposeNextScene; next() leaves them loaded.
     */
    private void prepareNextScene() {
        Letter l = Letter.valueOf(name.toUpperCase());
        game.assets.loadAtlas(l.fruit + ".txt", Utils.isFreeLetter(l.fruit));
        game.assets.loadAtlas(l.name() + ".txt", Utils.isFreeLetter(l));
    }

    private void disposeNextScene() {
        Letter l = Letter.valueOf(name.toUpperCase());
        game.assets.unloadAtlas(l.fruit + ".txt", Utils.isFreeLetter(l.fruit));
        game.assets.unloadAtlas(l.name() + ".txt", Utils.isFreeLetter(l));
    }

    private void setInputProcessor(final LettersGame game) {
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // Once a transition has started, finger lifts are swallowed.
                if (done) return true;

                if (scratchSound.isPlaying())
                    scratchSound.pause();

                // unproject converts window pixels, with y pointing down, into camera units, with
                // y pointing up, so the bounds checks below compare like with like.
                touchPosition.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                camera.unproject(touchPosition);

                // Input is switched off so that no second tap can start another transition. The
                // tween's callback sets screenState to 2 only after the yoyo finishes, and render
                // then builds the MainScene.
                if (homeBtn.getBoundingRectangle().contains(touchPosition.x, touchPosition.y)) {
                    Gdx.input.setInputProcessor(null);
                    Tween.to(homeBtn, 5, .15f).
                            targetRelative(.1f, .1f).
                            repeatYoyo(1, 0).
                            ease(Quad.INOUT).
                            setCallback(new TweenCallback() {
                                @Override
                                public void onEvent(int i, BaseTween<?> baseTween) {
                                    screenState = 2;
                                }
                            }).start(game.tween);
                    return super.touchUp(screenX, screenY, pointer, button);
                } else if (nextBtn.getBoundingRectangle().contains(touchPosition.x, touchPosition.y)) {
                    Gdx.input.setInputProcessor(null);
                    Tween.to(nextBtn, 5, .15f).
                            targetRelative(.1f, .1f).
                            repeatYoyo(1, 0).
                            ease(Quad.INOUT).
                            setCallback(new TweenCallback() {
                                @Override
                                public void onEvent(int i, BaseTween<?> baseTween) {
                                    screenState = 1;
                                }
                            }).start(game.tween);
                    return true;
                } else if (letter.getBoundingRectangle().contains(touchPosition.x, touchPosition.y)) {
                    onLetterTouch();
                    return super.touchUp(screenX, screenY, pointer, button);
                }

                if (done) return true;

                // The pixel read is deferred to the render thread. run re-checks done because
                // several finger lifts can queue runnables before the first one completes, and
                // only one may call next().
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (!done && checkErased()) {
                            done = true;
                            next();
                        }
                    }
                });
                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                if (!done) {
                    touchPosition.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                    camera.unproject(touchPosition);
                    eraseMask(touchPosition);

                    if (image.getBoundingRectangle().contains(touchPosition.x, touchPosition.y)) {
                        if (!scratchSound.isPlaying() && World.playMusic)
                            scratchSound.play();
                    } else if (scratchSound.isPlaying())
                        scratchSound.pause();

                    return true;
                } else
                    return super.touchDragged(screenX, screenY, pointer);
            }

            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                return super.touchDown(screenX, screenY, pointer, button);
            }
        });
    }

    /**
     * Taps cycle through the sounds: the 1st, 2nd, 3rd and 4th taps play triple1, triple2, triple3
     * and then triple1 again.
     */
    private void onLetterTouch() {
        if (letterAnimating) return;

        switch (letterSound % 3) {
            case 0:
                triple1.play(World.volume);
                break;
            case 1:
                triple2.play(World.volume);
                break;
            case 2:
                triple3.play(World.volume);
                break;
        }

        letterSound++;
        Timeline rotation = new ScratchLetterAnimationHolder().createSequance(letter, letterPositionStep / 2, -letterPositionStep / 14, 90);

        // Clears letterAnimating when the timeline completes, which re-enables letter taps.
        rotation.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> baseTween) {
                if (i == TweenCallback.COMPLETE) {
                    letterAnimating = false;
                }
            }
        });

        rotation.start(game.tween);
        letterAnimating = true;
    }

    /**
     * Ends the scratch step after checkErased succeeds. The clear uses alpha 0, and dispose runs
     * after setScreen, so this scene's resources are released once DrawScene has taken over.
     */
    private void next() {
        game.music.stop();
        scratchSound.stop();
        done = true;
        game.listener.onPlay(new VideoEvent(name.toLowerCase()));
        Gdx.gl.glClearColor(1, 1, 1, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        game.playDrawScene = false;
        game.setScreen(new DrawScene(game, name));
        dispose();
    }

    /**
     * Runs from render after the captured frame is drawn. That frame is handed on as frameTexture,
     * so the next scene can start from the current picture.
     */
    private void changeScreen() {
        done = true;

        if (screenState == 1) {
            // Adds one to the first character, so "C" becomes "D". For "Z" or "z" the result is
            // not a letter, so the check below wraps to Letter.A.
            String nextLetter = String.valueOf((char) (name.charAt(0) + 1));
            Letter l;
            if (name.toUpperCase().equals("Z")) {
                l = Letter.A;
                nextLetter = "A";
            } else
                l = Letter.valueOf(nextLetter.toUpperCase());

            // && binds tighter than ||, so this means "not free and (no zip or not premium)". For
            // example, a non-free letter without premium becomes "A", while a free letter is
            // always kept.
            nextLetter = !game.assets.haveZip() && !Utils.isFreeLetter(l) || !game.isPremium && !Utils.isFreeLetter(l) ? "A" : nextLetter;
            game.setScreen(new TransitionScene(game, nextLetter, frameTexture, SCREEN_WIDTH, SCREEN_HEIGHT));
            disposeNextScene();
            dispose();
        } else if (screenState == 2) {
            game.setScreen(new MainScene(game, frameTexture, name));
            disposeNextScene();
            dispose();
        }
    }

    /**
     * Builds the scratch layer: an RGBA4444 frame buffer the size of the line sprite, cleared to
     * transparent white, with the mask texture drawn into it once.
     */
    private void createMask() {
        clearBrush = new TextureRegion(game.assets.getTexture("clear.png", true));
        // Brush size in scene units; for example, a brush 200 pixels wide with scale 1.33 gives
        // about 150.
        clearSize = clearBrush.getRegionWidth() / scale;

        GLFrameBuffer.FrameBufferBuilder frameBufferBuilder = new GLFrameBuffer.FrameBufferBuilder((int) line.getWidth(), (int) line.getHeight());
        frameBufferBuilder.addBasicColorTextureAttachment(Pixmap.Format.RGBA4444);
        scratchFBO = frameBufferBuilder.build();

        camera.update();
        game.batch.setProjectionMatrix(camera.combined);

        Texture mask = game.assets.getTexture(name.toLowerCase() + "_mask.png", Utils.isFreeLetter(Letter.valueOf(name.toUpperCase())));

        scratchFBO.begin();

        game.batch.begin();
        // Set default clear color
        Gdx.gl.glClearColor(1, 1, 1, 0);
        // Clear GL_COLOR_BUFFER_BIT
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Draw the mask into the scratch-off buffer
        game.batch.draw(mask, 0, 0, scratchFBO.getWidth() * ((float) SCREEN_WIDTH / scratchFBO.getWidth()), SCREEN_HEIGHT);
        game.batch.end();

        scratchFBO.end();

        // Our FBO texture is upside down
        scratchRegion = new TextureRegion(scratchFBO.getColorBufferTexture());
        scratchRegion.flip(false, true);
    }

    /**
     * The blend makes destination = destination × (1 − brush alpha), so opaque brush pixels zero
     * both colour and alpha, and soft edges only fade the mask. The touch point is offset by the
     * line origin to buffer pixels, then scaled by SCREEN_WIDTH / buffer width. For example, with
     * a 720-wide buffer and SCREEN_WIDTH 1440, a point 100 into the line becomes 200 camera units,
     * which lands on buffer pixel 100.
     */
    private void eraseMask(Vector3 position) {
        if (done) return;

        scratchFBO.begin();
        // This blend function stays set on the batch, which is why render sets the normal alpha
        // blend again every frame.
        game.batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA);
        game.batch.enableBlending();
        game.batch.begin();
        game.batch.draw(clearBrush,
                (position.x - line.getX() - clearSize / 2) * SCREEN_WIDTH / scratchFBO.getWidth(),
                (position.y - line.getY() - clearSize / 2) * SCREEN_HEIGHT / scratchFBO.getHeight(),
                clearSize * SCREEN_WIDTH / scratchFBO.getWidth(),
                clearSize * SCREEN_HEIGHT / scratchFBO.getHeight());
        game.batch.end();
        scratchFBO.end();
    }

    /**
     * Samples random pixels from the bound buffer with glReadPixels and counts those whose alpha
     * byte is zero. The result needs more than 95 percent, that is at least 476 of 500, because
     * exactly 475 gives 95.0. Since the samples are random, repeated calls on the same mask can
     * disagree near the threshold.
     */
    private boolean checkErased() {
        scratchFBO.begin();

        int cleared = 0, compared = PIXELS_TO_CHECK;
        ByteBuffer data = BufferUtils.newByteBuffer(4); /* size of RGBA information, ie: 4 bytes */
        for (int i = 0; i < PIXELS_TO_CHECK; i++) {
            int x = MathUtils.random(0, scratchFBO.getWidth() - 1);
            int y = MathUtils.random(0, scratchFBO.getHeight() - 1);
            Gdx.gl.glReadPixels(x, y, 1, 1, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, data);
            // get(3) uses an absolute index, so the buffer's position never moves and the same 4
            // bytes are reused for every read.
            if (data.get(3) == 0)
                cleared++;
        }

        scratchFBO.end();

        // how many pixels are cleared out of 100
        float percent = (float) cleared / PIXELS_TO_CHECK * 100;

        Gdx.app.log("Cleared: ", percent + " compared: " + compared);
        boolean result = percent > 95;
        return result;
    }

    @Override
    public void show() {
    }

    @Override
    public void render(float dt) {
        // After next() or changeScreen, the scene draws nothing more.
        if (done) return;

        // Advances the button and letter tweens; without this, their callbacks would never fire.
        game.tween.update(dt);

        // On the frame after a button tween completes, everything is drawn into game.fb so the
        // finished picture can be kept as frameTexture.
        if (screenState != 0) {
            game.fb.begin();
            game.fbUse = true;
        }

        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        game.batch.setProjectionMatrix(camera.combined);
        game.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        game.batch.enableBlending();
        game.batch.begin();

        game.batch.setColor(Color.WHITE);

        letter.draw(game.batch);
        image.draw(game.batch);
        line.draw(game.batch);
        // Draw the scratch-off image
        game.batch.draw(scratchRegion, line.getX(), line.getY());

        homeBtn.draw(game.batch);
        nextBtn.draw(game.batch);

        game.batch.end();

        // Shows the captured frame on screen for this final frame before changeScreen hands it to
        // the next scene.
        if (game.fbUse) {
            game.fbUse = false;
            game.fb.end();

            frameTexture = new TextureRegion(game.fb.getColorBufferTexture());
            frameTexture.flip(false, true);
            game.batch.begin();
            game.batch.draw(frameTexture, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            game.batch.end();

            changeScreen();
        }

        // BACK takes the same route as the home button, but it skips the tween and takes effect on
        // the next frame.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && !done)
            screenState = 2;
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    /**
     * scratchRegion's texture is the frame buffer's colour attachment, so it is disposed together
     * with scratchFBO here. The letter's image and mask textures and its sound are unloaded here
     * as well.
     */
    @Override
    public void dispose() {
        game.stopMusic();
        game.assets.unloadSound("Level_1_music_L.mp3");
        scratchSound.stop();
        game.assets.unloadSound("Erase_a3.mp3");
        scratchRegion.getTexture().dispose();
        scratchFBO.end();
        scratchFBO.dispose();
        game.batch.flush();
        game.assets.unloadTexture(name.toLowerCase() + "_image.png", Utils.isFreeLetter(Letter.valueOf(name.toUpperCase())));
        game.assets.unloadTexture(name.toLowerCase() + "_mask.png", Utils.isFreeLetter(Letter.valueOf(name.toUpperCase())));
        game.assets.unloadSound(name.toUpperCase() + ".mp3");
    }
}
