/*
 * Plays a sliding transition from the screen being left to a preview of the chosen letter's
 * screen, then hands control to ScratchScene. The constructor draws the preview once into an
 * off-screen frame buffer, picks the letter's sound, and starts a tween that moves a placeholder
 * sprite's x from the scene width down to zero. Each render call advances the shared tween manager
 * and draws both images offset by that x, so the new image pushes the old one off to the left.
 * When the tween completes, the sound plays, the screen switches, and this scene frees its frame
 * buffer.
 */
package com.zalvatra.letters.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Back;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.zalvatra.letters.LettersGame;
import com.zalvatra.letters.ui.Letter;
import com.zalvatra.letters.ui.World;
import com.zalvatra.letters.utils.Utils;

public class TransitionScene implements Screen {

    private final LettersGame game;
    private final OrthographicCamera camera;
    /**
     * Holds only the animated x offset and is never drawn.
     */
    private final Sprite posHolder = new Sprite();
    /**
     * The camera viewport and both drawn images use three quarters of the world size, so the whole
     * slide happens in this reduced coordinate space.
     */
    private final int SCREEN_WIDTH = (int) (World.WIDTH * 0.75f);
    private final int SCREEN_HEIGHT = (int) (World.HEIGHT * 0.75f);
    private final String letter;
    private final TextureRegion previousTexture;
    private final FrameBuffer frameBuffer;
    private TextureRegion nextTexture;
    private final Sound soundLetter;

    public TransitionScene(final LettersGame game, final String letter, TextureRegion previousTexture, int width, int height) {
        this.game = game;
        this.camera = new OrthographicCamera(SCREEN_WIDTH, SCREEN_HEIGHT);
        this.camera.setToOrtho(false, SCREEN_WIDTH, SCREEN_HEIGHT);
        this.letter = letter;
        this.previousTexture = previousTexture;
        // The buffer takes the pixel size of the texture behind previousTexture, not the width and
        // height arguments, and uses a 16-bit RGBA color attachment.
        GLFrameBuffer.FrameBufferBuilder frameBufferBuilder = new GLFrameBuffer.FrameBufferBuilder(previousTexture.getTexture().getWidth(), previousTexture.getTexture().getHeight());
        frameBufferBuilder.addBasicColorTextureAttachment(Pixmap.Format.RGBA4444);
        frameBuffer = frameBufferBuilder.build();
        nextTexture =  createNextTexture(width, height);
        // Frame buffer contents come out upside down relative to the batch's y-up drawing, so the
        // region is flipped vertically to show the right way up.
        nextTexture.flip(false, true);

        // In a British locale the letter Z plays Zed.mp3; every other case loads the upper-cased
        // letter's file, so "b" gives B.mp3.
        if (Utils.isBritish() && Letter.Z.equals(Letter.valueOf(letter.toUpperCase()))) {
            soundLetter = game.assets.getSound("Zed.mp3");
        } else {
            soundLetter = game.assets.getSound(letter.toUpperCase() + ".mp3");
        }

        posHolder.setX(SCREEN_WIDTH);
        // Moves the holder's x from SCREEN_WIDTH to 0 over 1.1 seconds with a back in-out ease,
        // which overshoots slightly at both ends; the callback acts only on the COMPLETE event.
        Tween.to(posHolder, 1, 1.1f).target(0).ease(Back.INOUT).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (type == TweenCallback.COMPLETE) {
                    soundLetter.play(World.volume);
                    ScratchScene scene = new ScratchScene(game, letter);
                    game.setScreen(scene);
                    // release this screen's resources once the screen switch has been processed
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            dispose();
                        }
                    });
                }
            }
        }).start(game.tween);
    }

    @Override
    public void render(float delta) {
        camera.update();
        game.batch.setProjectionMatrix(camera.combined);
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The tween manager is advanced here, so the completion callback and the screen switch run
        // from inside this render call.
        game.tween.update(delta);
        game.batch.begin();
        // The two images sit side by side: with x at half of SCREEN_WIDTH, the previous image
        // covers the left half starting at -SCREEN_WIDTH/2 and the next one fills the right half;
        // at x = 0 only the next image shows.
        game.batch.draw(previousTexture, posHolder.getX() - SCREEN_WIDTH, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        game.batch.draw(nextTexture, posHolder.getX(), 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        game.batch.end();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // Ends the buffer binding before releasing it, then frees the texture wrapped by
        // nextTexture.
        frameBuffer.end();
        frameBuffer.dispose();
        nextTexture.getTexture().dispose();
    }

    private TextureRegion createNextTexture(int width, int height) {
        // Free letters are fetched with the local flag set and the others from the archive
        // manager, as getTexture's second argument selects.
        Sprite letterSprite = new Sprite(game.assets.getTexture(letter.toLowerCase() + "_letter.png", Utils.isFreeLetter(Letter.valueOf(letter.toUpperCase()))));
        // The letter is scaled to the given width, placed at the left edge and centred vertically;
        // the mask is scaled the same way and aligned to the right edge.
        World.scale(letterSprite, width);
        letterSprite.setPosition(0, (height - letterSprite.getHeight()) / 2);

        Sprite maskSprite = new Sprite(game.assets.getTexture(letter.toLowerCase() + "_mask.png", Utils.isFreeLetter(Letter.valueOf(letter.toUpperCase()))));
        World.scale(maskSprite, width);
        maskSprite.setPosition(width - maskSprite.getWidth(), (height - maskSprite.getHeight()) / 2);

        Sprite homeSprite = new Sprite(game.assets.getTexture("home_btn.png", true));
        // Home and next buttons share one size derived from the height and sit the same distance
        // below the top, home near the left edge and next near the right.
        homeSprite.setSize(World.getBtnSize(height), World.getBtnSize(height));
        homeSprite.setOriginCenter();
        homeSprite.setCenter(World.getBtnPos(height), height - World.getBtnPos(height));

        Sprite nextSprite = new Sprite(game.assets.getTexture("next_btn.png", true));
        nextSprite.setSize(World.getBtnSize(height), World.getBtnSize(height));
        nextSprite.setOriginCenter();
        nextSprite.setCenter(width - World.getBtnPos(height), height - World.getBtnPos(height));

        // Everything is drawn into the frame buffer over a white background, and the returned
        // region wraps the buffer's color texture.
        frameBuffer.begin();
        game.batch.begin();
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        letterSprite.draw(game.batch);
        maskSprite.draw(game.batch);
        homeSprite.draw(game.batch);
        nextSprite.draw(game.batch);
        game.batch.end();
        frameBuffer.end();

        return new TextureRegion(frameBuffer.getColorBufferTexture());
    }
}
