/*
 * Static screen, board and music settings for the letters game. init stores the game, takes the
 * longer screen side as WIDTH and the shorter as HEIGHT, and sets a 4 by 7 board. The scale
 * helpers size sprites and pixel values against a 1920 by 1080 reference. setPlayMusic starts or
 * stops the game's music only after init has stored a game.
 */
package com.zalvatra.letters.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.zalvatra.letters.LettersGame;

public class World {
    public static final int VIDEO_WIDTH = 1920;
    public static final int VIDEO_HEIGHT = 1080;
    public static int WIDTH;
    public static int HEIGHT;
    public static int ROWS;
    public static int COLUMNS;
    public static boolean playMusic;
    public static float volume;
    public static Letter[] tiles;

    public static int TILES_NUM;
    public static int getBtnSize(int w) {
        return scale(170, w);
    }

    public static int getBtnPos(int w) {
        return (int) (scale(170, w) * .58f);
    }

    public static Sprite scale(Sprite sprite, int w) {
        // Used as a divisor, so a 960-wide screen gives 1920 / 960 = 2 and halves the sprite.
        float scale = (float) VIDEO_WIDTH / (float) w;
        sprite.setSize(sprite.getWidth() / scale, sprite.getHeight() / scale);
        return sprite;
    }

    public static Sprite scale(Sprite sprite) {
        return scale(sprite, WIDTH);
    }

    public static int scale(int x, int w) {
        // Scales by the reference height with an extra 0.8 factor; on a 1080 screen getBtnSize
        // gives 170 * 1080 / 1080 * 0.8 = 136.
        return (int) ((float) x * w / (float) VIDEO_HEIGHT * .8f);
    }

    /**
     * 28 entries, which matches ROWS * COLUMNS from init.
     */
    private final static Letter[] HIGH_TILES = {
            Letter.EMPTY, Letter.A, Letter.B, Letter.C, Letter.D, Letter.E,
            Letter.EMPTY, Letter.F, Letter.G, Letter.H, Letter.I, Letter.J, Letter.K, Letter.L, Letter.M,
            Letter.N, Letter.O, Letter.P, Letter.Q, Letter.R, Letter.S, Letter.T, Letter.U, Letter.V,
            Letter.W, Letter.X, Letter.Y, Letter.Z
    };
    private static LettersGame game;

    public static void init(final LettersGame game) {
        World.game = game;

        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();
        // WIDTH is the long side in either orientation.
        WIDTH = (int) Math.max(w, h);
        HEIGHT = (int) Math.min(w, h);

        ROWS =  4;
        COLUMNS =  7;
        tiles = HIGH_TILES;
        TILES_NUM = ROWS * COLUMNS;
    }

    public static void setPlayMusic(boolean p) {
        World.playMusic = p;
        // Volume is either 1 or 0 and follows the flag.
        World.volume = p? 1f : 0f;
        if(game != null) {
            if(!World.playMusic) game.stopMusic();
            else game.playMusic();
        }
    }
}
