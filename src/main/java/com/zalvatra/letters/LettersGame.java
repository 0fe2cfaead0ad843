/*
 * Runs the libGDX game and holds the resources that its scenes share through public fields: a
 * sprite batch, a tween manager, an asset manager reading the expansion zip, an optional frame
 * buffer, music and a sound. create() registers tween accessors, then starts a DrawScene if
 * loadLevel already stored a level name. Otherwise it loads the main-menu atlas that matches the
 * premium flag and starts a SplashScene. render() calls assets.update() every frame before the
 * current screen draws.
 */
package com.zalvatra.letters;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.ZipResourceFile;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalvatra.letters.event.CoreEventListener;
import com.zalvatra.letters.scene.DrawScene;
import com.zalvatra.letters.scene.MainScene;
import com.zalvatra.letters.scene.SplashScene;
import com.zalvatra.letters.storage.LettersAssetManager;
import com.zalvatra.letters.tween.CardAccessor;
import com.zalvatra.letters.tween.CardsAccessor;
import com.zalvatra.letters.tween.SpriteAccessor;
import com.zalvatra.letters.tween.Vector2Accessor;
import com.zalvatra.letters.ui.Card;
import com.zalvatra.letters.ui.World;
import com.zalvatra.letters.video.VideoPlayerDelegate;

public class LettersGame extends Game {

	public static final int CURRENT_SCREEN = 0;
	public static final int NEXT_SCREEN = 1;
	public static final int HOME_SCREEN = 2;
	public FrameBuffer fb;
	public TweenManager tween;
	public SpriteBatch batch;
	public Music music;
	/**
	 * Receives log messages from this class, such as the premium state at construction.
	 */
	public final CoreEventListener listener;
	public Sound boxBackSound;
	public boolean playDrawScene;
	public boolean started;
	public boolean isPremium;

	public final VideoPlayerDelegate playerDelegate;
	private String name;

	public LettersAssetManager assets;

	/**
	 * Does no GL work here; the batch, tweens and screens are created later in create().
	 */
	public LettersGame(final CoreEventListener listener,
					   final ZipResourceFile expansionFile,
					   final boolean isPremium,
					   final VideoPlayerDelegate playerDelegate) {
		this.listener = listener;
		assets = new LettersAssetManager(expansionFile);
		listener.onLogging("is premium create: " + isPremium);
		this.isPremium = isPremium;
		this.playerDelegate = playerDelegate;
	}
	public boolean fbUse = false;

	@Override
	public void create() {
		World.init(this);
		batch = new SpriteBatch();
		tween = new TweenManager();
		// Caps every tween at three waypoints.
		Tween.setWaypointsLimit(3);
		Tween.registerAccessor(Sprite.class, new SpriteAccessor());
		Tween.registerAccessor(Card.class, new CardAccessor());
		// Every tween whose target is an Array goes through CardsAccessor.
		Tween.registerAccessor(Array.class, new CardsAccessor());
		Tween.registerAccessor(Vector2.class, new Vector2Accessor());
		Gdx.input.setCatchBackKey(true);
		// A name is present only if loadLevel ran before create(), so the game opens straight into
		// that level.
		if (name != null) {
			setScreen(new DrawScene(this, name));
		} else {
			if (isPremium) {
				assets.getAtlas("main_menu.txt", true);
			} else {
				assets.getAtlas("main_menu_free.txt", true);
			}
			setScreen(new SplashScene(this));
		}
		// The two grass atlases go through loadAtlas instead of getAtlas, and render() calls
		// assets.update() on every frame.
		boxBackSound = assets.getSound("Box_Letter_Back.mp3");
		assets.loadAtlas("grass_back_idle.txt", true);
		assets.loadAtlas("grass_front_idle.txt", true);
	}

	public void createFrameBuffer() {
		// The early return keeps a single buffer, so repeated calls do not allocate a new one.
		if (fb != null) {
			return;
		}
		try {
			// Sized to the back buffer in pixels rather than to the logical screen size.
			GLFrameBuffer.FrameBufferBuilder frameBufferBuilder = new GLFrameBuffer.FrameBufferBuilder(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
			frameBufferBuilder.addBasicColorTextureAttachment(Pixmap.Format.RGBA8888);
			fb = frameBufferBuilder.build();
		} catch (IllegalStateException e) {
			// Fall back to a lower-precision format when RGBA8888 is not supported
			GLFrameBuffer.FrameBufferBuilder frameBufferBuilder = new GLFrameBuffer.FrameBufferBuilder(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
			frameBufferBuilder.addBasicColorTextureAttachment(Pixmap.Format.RGBA4444);
			fb = frameBufferBuilder.build();
		}
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}
	
	@Override
	public void render() {
		// Runs before super.render(), so the current screen sees this frame's loading progress.
		assets.update();
		super.render();
		
	}
	
	@Override
	public void dispose() {
		// Lets the current screen react first, then frees the assets, the frame buffer if one was
		// built, and the batch.
		super.dispose();
		assets.dispose();
		if (fb != null) {
			fb.dispose();
		}
		batch.dispose();
	}

	public void playMusic() {
		// When World.playMusic is true, music must already be assigned, because it is used without
		// a null check here.
		if (World.playMusic) {
			music.play();
			music.setLooping(true);
		}
	}

	public void stopMusic() {
		// The null check lets this run before any music has been assigned.
		if (music != null) {
			music.stop();
		}
	}

	/**
	 * Stores the name so that a later create() starts in this same level rather than the splash.
	 */
	public void loadLevel(String name) {
		this.name = name;
		setScreen(new DrawScene(this, name));
	}

	public void setIsPremium(boolean isPremium) {
		// Only a change from non-premium to premium opens the letters, and only while a MainScene
		// is the current screen.
		if (!this.isPremium && isPremium && getScreen() instanceof MainScene) {
			((MainScene) getScreen()).openLetters();
		}
		this.isPremium = isPremium;
	}

	public void startDrawScene() {
		playDrawScene = true;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}
}
