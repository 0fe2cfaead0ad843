/*
 * Shows a splash image until the main-menu assets are ready and game.started is set, then opens
 * MainScene with "P" and the splash frame. show posts a runnable that draws the splash once into
 * game.fb, keeps that buffer as bufferTexture and starts loading menu atlases and sounds. render
 * draws that region each frame and polls for readiness.
 */
package com.zalvatra.letters.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalvatra.letters.LettersGame;
import com.zalvatra.letters.ui.Letter;
import com.zalvatra.letters.ui.World;

public class SplashScene implements Screen {
    private final LettersGame game;
    private final float SCREEN_WIDTH, SCREEN_HEIGHT;
    private final OrthographicCamera camera;
    private Texture splash;
    private TextureRegion bufferTexture;

    public SplashScene(final LettersGame game) {
        this.game = game;

        SCREEN_WIDTH = World.WIDTH;
        SCREEN_HEIGHT = World.HEIGHT;

        camera = new OrthographicCamera(SCREEN_WIDTH, SCREEN_HEIGHT);
        camera.setToOrtho(false, SCREEN_WIDTH, SCREEN_HEIGHT);

        splash = game.assets.getTexture("splash.jpg", true);

        game.music = game.assets.getMusic("Start_music_L.mp3");
    }

    @Override
    public void show() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Render the splash once into a frame buffer and draw that buffer afterwards instead of the splash texture.
                int height = (int) (splash.getHeight() / (splash.getWidth() / SCREEN_WIDTH));
                float h_start = (SCREEN_HEIGHT - height) / 2;

                // game.fb is the same game-level buffer that later scenes reuse to capture frames.
                game.createFrameBuffer();
                game.fb.begin();

                game.batch.begin();

                // Draw on buffer. Only one time!
                Gdx.gl.glClearColor(1, 1, 1, 1);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                game.batch.draw(splash, 0, (int) h_start, SCREEN_WIDTH, height);
                game.batch.end();

                // Now we load buffer as texture region and draw this image instead of heavy resolution splash
                game.fb.end();
                bufferTexture = new TextureRegion(game.fb.getColorBufferTexture());
                bufferTexture.flip(false, true);

                // Start loading the main menu assets and sounds

                if (game.isPremium)
                    game.assets.loadAtlas("main_menu.txt", true);
                else
                    game.assets.loadAtlas("main_menu_free.txt", true);
                game.assets.preloadSound("Box_Letter.mp3");
                // Preloads sounds "1.mp3" to "15.mp3" and one sound per Letter constant except
                // EMPTY.
                for (int i = 1; i <= 15; i++)
                    game.assets.preloadSound(i + ".mp3");
                for (int i = 0; i < Letter.values().length; i++)
                    if (Letter.values()[i] != Letter.EMPTY) {
                        game.assets.preloadSound(Letter.values()[i].name() + ".mp3");
                    }
            }
        });
    }

    @Override
    public void render(float dt) {
        camera.update();
        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();

        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.batch.draw(bufferTexture, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        game.batch.end();

        // Both conditions must hold, so finishing the asset load alone does not leave the splash.
        if (game.assets.mainScreenReady() && game.started) {
            game.setScreen(new MainScene(game, bufferTexture, "P"));
            dispose();
        }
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

    @Override
    public void dispose() {
    }
}
