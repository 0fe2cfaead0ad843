/*
 * Runs a letter-tracing screen. An intro animation builds the letter, then the player drags an
 * insect along the letter's strokes, one Catmull-Rom spline per stroke, while pins mark the way
 * ahead and a fruit waits near the stroke's end. Each stroke has a frame buffer holding a white
 * copy of its shape, drawn over the filled letter; moving the insect erases that buffer along the
 * spline so the filled letter shows through. Touch handlers pick a target spline position and
 * tween current.x toward it, and render draws every frame from current.x, currentPath and the
 * animation state times. Animator's interact state picks the kid, fruit and insect animations and
 * the sounds; the buttons, the back key and the end of the victory video set screenState, which
 * render turns into a screen switch followed by dispose.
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
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSprite;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ShortArray;
import com.zalvatra.letters.LettersGame;
import com.zalvatra.letters.animation.Animator;
import com.zalvatra.letters.animation.Interact;
import com.zalvatra.letters.ui.Letter;
import com.zalvatra.letters.ui.World;
import com.zalvatra.letters.utils.Fruit;
import com.zalvatra.letters.utils.LetterPath;
import com.zalvatra.letters.utils.Utils;
import com.zalvatra.letters.video.VideoPlayer;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * DrawScene class is the screen to draw letters with animated insects and pins
 */
public class DrawScene implements Screen {

    /**
     * Width the ground art is laid out for; grassScale = WORLD_WIDTH / 960, so a 1920-wide world
     * doubles every art size and offset scaled by it.
     */
    private static final int GRASS_WIDTH = 960;
    /**
     * Seconds per pin animation frame; the frame count times this gives dotAnimationTotalDuration,
     * the length of one cycle.
     */
    private static final float DOT_FRAME_DURATION = 0.033f;
    /**
     * Idle seconds before WAIT plays. touchDown pushes waitingTime far negative so a held finger
     * never counts as idle, and touchUp restarts it at 0.
     */
    private static final float WAITING_TERM = 7f;

    /**
     * Spline parameter where the insect starts a stroke; pathCompleted resets current.x to it, and
     * calculatePathPositions may override it per letter.
     */
    private static final float PATH_START_POINT = 0.015f;

    private final LettersGame game;
    /**
     * Holds the current Interact state and builds the kid, fruit and insect animations for it;
     * changeAnimation and updateAnimation advance it.
     */
    private Animator anr = new Animator();
    /**
     * Index of the stroke being traced; it selects the spline in paths, the mask in scratchFBOs
     * and scratchRegions, and the pin count in lp.getDots().
     */
    private int currentPath = 0;
    /**
     * Touch points unprojected into world coordinates; touchDragged also reuses touchPosition to
     * hold the insect's centre.
     */
    private Vector3 touchPosition = new Vector3(), dragPosition = new Vector3();
    /**
     * Only x is used: the insect's spline parameter on the current stroke, animated by the tween
     * manager toward moveTo's result and read by every draw method.
     */
    private Vector2 current = new Vector2(PATH_START_POINT, 0f);
    //spline position the bug starts from on the current path
    private float currentStartPos = PATH_START_POINT;
    /**
     * Elapsed time of each animation; a value is reset to 0 whenever its animation is replaced, so
     * key frames start from the first frame.
     */
    private float stateTime = 0, kidStateTime = 0, fruitStateTime = 0, bugStateTime = 0, startStateTime = 0;
    /**
     * dotsTime drives both the pin animation and the gradual reveal of pins; currentDot counts
     * completed pin animation cycles.
     */
    private float dotsTime = 0f;
    private int currentDot = 0;
    //idle time before the WAIT animation
    private float waitingTime = 0f;

    //reusable temporaries
    private Vector2 temp = new Vector2(), tempAngle = new Vector2();
    /**
     * Latest touch point in world coordinates, tested against the insect's bounding rectangle.
     */
    private Vector2 drag = new Vector2();
    /**
     * False while the intro letter animation plays; drawStart sets it when the intro ends, and
     * isNoTouch blocks input until then.
     */
    private boolean started = false;
    /**
     * Whether the current gesture holds the insect: set on touchDown over it or when a drag slides
     * onto it, cleared by moveTo when the finger strays too far.
     */
    private boolean bugTouch;
    /**
     * Seconds the finger has been down without moving; render adds delta while touched, and every
     * touchDown and touchDragged resets it to 0.
     */
    private float pressedTime = 0f;
    /**
     * Step of the press sound chain: PRESSURE starts at 0, and updateAnimation moves to 1 and 2
     * each time the insect animation loops.
     */
    private int pressCount = 0;
    /**
     * True from the moment a stroke end is reached until pathCompleted runs; it blocks input and
     * the long-press timer meanwhile.
     */
    private boolean showingAnimation = false;
    /**
     * Set once the victory video is playing, buffered and the kid animation has run 0.4 s; it
     * hides the buttons and clears the scene buffer transparent.
     */
    private boolean videoReady = false;
    //0-draw_scene, 1-next_btn, 2-home_btn
    private int screenState = 0;
    // Path 0.9 point to fruit position
    private float fruitPathPosition = 0.90f;
    /**
     * Divisor for fruit size; larger values draw a smaller fruit and place it closer to the stroke
     * end in calculatePathPositions.
     */
    private float fruitScale = 2.85f;

    /**
     * Ground texture stretched across the bottom strip in drawBottom.
     */
    private Texture green;

    //fruit placed on path
    private Sprite bug, fruit;
    /**
     * Rebuilt for every pin drawn, from either the animated frame or the default frame.
     */
    private Sprite dot;
    /**
     * Shows the current intro key frame while the intro runs, then the letter outline image drawn
     * above the masks.
     */
    private Sprite letter;
    /**
     * Filled letter drawn under the masks; its size also fixes the size of each mask buffer and
     * the area eraseMask draws into.
     */
    private final Sprite back;
    // Sprite home, next button
    private Sprite homeBtn, nextBtn;

    private final OrthographicCamera camera;
    private final String name;
    /**
     * Letter enum matching the screen's name; it selects atlases, sounds, paths and the many
     * per-letter adjustments.
     */
    private final Letter l;

    /**
     * Atlases named after the letter and its fruit, insect, kid and bush; dispose unloads most of
     * them with the same free-letter flags they were loaded with.
     */
    private final TextureAtlas
            fruitAtlas,
            dotAtlas,
            bugAtlas,
            kidAtlas,
            letterAtlas,
            grassBackAtlasIn, grassBackAtlasIdle,
            grassFrontAtlasIn, grassFrontAtlasIdle,
            bushAtlas;

    /**
     * grassFront, grassBack and bush start as intro animations and are replaced by looping idle
     * ones in setGrassAnimation; kid, fruit and insect come from anr.
     */
    private Animation<AtlasRegion>
            letterAnimation,
            kidAnimation,
            fruitAnimation,
            bugAnimation,
            dotAnimation,
            grassBackAnimation,
            grassFrontAnimation,
            bushAnimation;

    /**
     * First pin frame, drawn for every pin that is not the animated one.
     */
    private final TextureAtlas.AtlasRegion defaultDot;
    private final float dotAnimationTotalDuration;

    /**
     * Scratch frame shared by the draw methods; each sets it before use.
     */
    private AtlasRegion keyFrame;

    private int WORLD_WIDTH = World.WIDTH, WORLD_HEIGHT = World.HEIGHT;

    /**
     * World width over GRASS_WIDTH; multiplies all art sizes and hand-tuned pixel offsets so they
     * follow the world size.
     */
    private final float grassScale;
    /**
     * clearBrush erases masks in eraseMask; frameTexture holds the last frame captured in game.fb
     * and is handed to the next screen.
     */
    private TextureRegion clearBrush, frameTexture;
    /**
     * Size of the erase brush in world units, chosen per letter in the constructor.
     */
    private int eraseWidth, eraseHeight;
    //for erase smooth lines
    private final float lineStep;

    private float letterH, letterW;
    /**
     * One spline per stroke of the letter, in the same order as the masks and pin counts.
     */
    private Array<CatmullRomSpline<Vector2>> paths;
    /**
     * One mask buffer per stroke; index i belongs to path i, which render, eraseMask and
     * pathCompleted rely on.
     */
    private List<FrameBuffer> scratchFBOs;
    private List<TextureRegion> scratchRegions;
    /**
     * Map path coordinates to the world: x = startX + px * scaleXY and y = startY + WORLD_HEIGHT -
     * py * scaleXY, flipping y because paths run downward.
     */
    private int startX, startY;
    private float scaleXY;

    private Sound jumpSnd, noSnd, pressSnd1, pressSnd2, pressSnd3,
            runSnd, moveSnd, yesSnd, wingsSnd,
            eatSnd, inSnd, outSnd, touchSnd,
            victorySnd,
            kidCore;

    private final VideoPlayer videoPlayerAndroid;

    private LetterPath lp;

    /**
     * @param game LettersGame instance
     * @param name letter name
     */
    public DrawScene(LettersGame game, String name) {
        // Setup order matters: calculateLetterSize needs back to exist, and createPath needs the
        // letter size and offsets it computes because masks and fruit positions use them.
        this.game = game;
        this.name = name;
        // At a 16:10 world the factor is 1 and fruitScale stays 2.85; at 16:9 it becomes about
        // 2.85 * 1.778 / 1.6 ≈ 3.17, so the fruit draws smaller.
        fruitScale = fruitScale * ((float) WORLD_WIDTH / WORLD_HEIGHT) / 1.6f;
        // Enum valueOf throws IllegalArgumentException unless the upper-cased name matches a
        // Letter constant.
        l = Letter.valueOf(name.toUpperCase());

        camera = new OrthographicCamera(WORLD_WIDTH, WORLD_HEIGHT);
        camera.setToOrtho(false, WORLD_WIDTH, WORLD_HEIGHT);

        green = game.assets.getTexture("green.png", true);
        green.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        fruitAtlas = game.assets.getAtlas(l.fruit + ".txt", Utils.isFreeLetter(l.fruit));
        dotAtlas = game.assets.getAtlas("pins.txt", true);
        bugAtlas = game.assets.getAtlas(l.bug + ".txt", Utils.isFreeLetter(l.bug));
        kidAtlas = game.assets.getAtlas(l.kid + ".txt", true);
        letterAtlas = game.assets.getAtlas(l.name() + ".txt", Utils.isFreeLetter(l));
        grassBackAtlasIn = game.assets.getAtlas("grass_back_in.txt", true);
        grassBackAtlasIdle = game.assets.getAtlas("grass_back_idle.txt", true);
        grassFrontAtlasIn = game.assets.getAtlas("grass_front_in.txt", true);
        grassFrontAtlasIdle = game.assets.getAtlas("grass_front_idle.txt", true);
        bushAtlas = game.assets.getAtlas(l.bush + ".txt", Utils.isFreeLetter(l.bush));

        // The default NORMAL play mode lets drawStart detect the end of the intro with
        // isAnimationFinished.
        letterAnimation = new Animation<>(0.045f,
                letterAtlas.findRegions(l.name() + "_in" + "/" + l.name() + "_in"));

        // Initial animations for Animator's starting state; changeAnimation and updateAnimation
        // replace them later.
        kidAnimation = anr.kid(kidAtlas, l.kid);
        fruitAnimation = anr.fruit(fruitAtlas, l.fruit);
        bugAnimation = anr.bug(bugAtlas, l.bug);

        final Array<AtlasRegion> dotFrames
                = dotAtlas.findRegions(l.dot + "/" + l.dot);
        defaultDot = dotFrames.get(0);
        // With 10 frames one cycle lasts 0.33 s; applyDelta divides dotsTime by it to count
        // cycles.
        dotAnimationTotalDuration = dotFrames.size * DOT_FRAME_DURATION;
        dotAnimation = new Animation<>(DOT_FRAME_DURATION, dotFrames, Animation.PlayMode.LOOP);

        // The intro grass and bush play once; setGrassAnimation swaps in looping idle versions
        // after they finish.
        grassFrontAnimation = new Animation<>(0.044f,
                grassFrontAtlasIn.findRegions("grass_front_in"), Animation.PlayMode.NORMAL);

        grassBackAnimation = new Animation<>(0.044f,
                grassBackAtlasIn.findRegions("grass_back_in"), Animation.PlayMode.NORMAL);

        bushAnimation = new Animation<>(0.033f,
                bushAtlas.findRegions(l.bush + "_in" + "/" + l.bush + "_in"), Animation.PlayMode.NORMAL);

        grassScale = WORLD_WIDTH / (float) GRASS_WIDTH;
        // Default brush of 100 by 150 base units, kept only for X; e.g. with grassScale 2, X gets
        // 200 by 300 while other letters get 242 by 330.
        eraseWidth = (int) (grassScale * 100);
        eraseHeight = (int) (grassScale * 150);
        //for 'X'
        if (!l.equals(Letter.X)) {
            eraseWidth = (int) (grassScale * 110 * 1.1f);
            eraseHeight = (int) (grassScale * 150 * 1.1f);
        }
        lineStep = 0.00075f;
        // Filled image sized to letterH with its aspect ratio kept, then centred at the letter
        // position.
        back = new Sprite(game.assets.getTexture(name.toUpperCase() + "_filled.png", Utils.isFreeLetter(l)));
        calculateLetterSize();
        back.setSize(back.getWidth() / back.getHeight() *
                letterH, letterH);
        setPositionForLetter(back);

        // Outline image used with the same size and centre as back so the two line up.
        letter = new Sprite(game.assets.getTexture(name.toUpperCase() + ".png", Utils.isFreeLetter(l)));
        letter.setSize(letter.getWidth() / letter.getHeight() *
                letterH, letterH);
        setPositionForLetter(letter);
        // Builds splines and masks and places the first stroke's fruit; the buttons and sounds
        // below do not depend on it.
        createPath();

        createBtns(game);

        initSounds();
        // Music is only assigned here; drawStart starts it when the intro ends.
        game.music = game.assets.getMusic("Level_2_music_L.mp3");

        // Player sized to the world; render draws it beneath the scene while it plays.
        videoPlayerAndroid = game.playerDelegate.createPlayer(WORLD_WIDTH, WORLD_HEIGHT);
        videoPlayerAndroid.setOnCompletionListener(new VideoPlayer.CompletionListener() {
            @Override
            public void onCompletionListener(final FileHandle handler) {
                // When the victory video ends, videoReady is cleared and screenState 1 makes the
                // next render move on to the next letter.
                videoPlayerAndroid.stop();
                videoReady = false;
                screenState = 1;
            }
        });
    }

    /**
     * Moves on to the next letter, or to 'A' after 'Z' or when the next letter is locked
     */
    private void nextLevel() {
        // Input is detached so no touch reaches this screen while the transition runs.
        game.music.stop();
        Gdx.input.setInputProcessor(null);
        if (name.toUpperCase().equals("Z")) {
            game.setScreen(new TransitionScene(game, "A", frameTexture,
                    WORLD_WIDTH, World.HEIGHT));
        } else {
            // Character arithmetic gives the following letter, e.g. 'c' becomes 'd'; Z is handled
            // above so the result stays a letter.
            String next = String.valueOf((char) (name.charAt(0) + 1));
            Letter nextLetter = Letter.valueOf(next.toUpperCase());
            // The next letter is chosen only if its assets are reachable (zip present or letter
            // free) and the player may open it (premium or free); otherwise play restarts at A.
            String toShow = (game.assets.haveZip() ||
                    Utils.isFreeLetter(nextLetter)) &&
                    (game.isPremium || Utils.isFreeLetter(nextLetter)) ?
                    next : "A";
            game.setScreen(new TransitionScene(game, toShow, frameTexture,
                    WORLD_WIDTH, World.HEIGHT));
        }
    }

    private void changeScreen() {
        // Called from render after the frame is drawn, so frameTexture holds the last frame for
        // the next screen; dispose runs after the new screen is set.
        if (screenState == 1) {
            nextLevel();
            dispose();
        } else if (screenState == 2) {
            game.setScreen(new MainScene(game, frameTexture, name));
            dispose();
        }
    }

    private void setPositionForLetter(final Sprite s) {
        // Same centre that drawStart uses for intro key frames (half width, 56% height), so the
        // intro and the outline meet exactly.
        s.setCenter(WORLD_WIDTH / 2, WORLD_HEIGHT * 0.56f);
    }

    /**
     * Set positions and size to home/next buttons
     *
     * @param game LettersGame instance
     */
    private void createBtns(final LettersGame game) {
        homeBtn = new Sprite(game.assets.getTexture("home_btn.png", true));
        // Buttons share one size and inset, both derived from World.HEIGHT; home sits top left and
        // next top right.
        homeBtn.setSize(World.getBtnSize(World.HEIGHT), World.getBtnSize(World.HEIGHT));
        homeBtn.setCenter(World.getBtnPos(World.HEIGHT),
                WORLD_HEIGHT - World.getBtnPos(World.HEIGHT));

        nextBtn = new Sprite(game.assets.getTexture("next_btn.png", true));
        nextBtn.setSize(World.getBtnSize(World.HEIGHT), World.getBtnSize(World.HEIGHT));
        nextBtn.setCenter(WORLD_WIDTH - World.getBtnPos(World.HEIGHT),
                WORLD_HEIGHT - World.getBtnPos(World.HEIGHT));
    }

    /**
     * Loads the sounds used by the scene
     */
    private void initSounds() {
        jumpSnd = game.assets.getSound("Bug_jump_b1.mp3");
        noSnd = game.assets.getSound("Bug_No_1.mp3");

        pressSnd1 = game.assets.getSound("Bug_Press_1.mp3");
        pressSnd2 = game.assets.getSound("Bug_Press_b2.mp3");
        pressSnd3 = game.assets.getSound("Bug_Press_b3.mp3");

        runSnd = game.assets.getSound("Bug_Move_51.mp3");
        moveSnd = game.assets.getSound("Bug_Move_Fld_a1.mp3");

        yesSnd = game.assets.getSound("Bug_Pause_b1.mp3");
        touchSnd = game.assets.getSound("Bug_On_Tch.mp3");
        wingsSnd = game.assets.getSound("Bug_Wings_1.mp3");
        eatSnd = game.assets.getSound("Bug_eat.mp3");
        inSnd = game.assets.getSound("Bug_appear.mp3");
        outSnd = game.assets.getSound("Bug_disappear.mp3");

        // Victory sound by letterToInt % 3: 0 confetti, 1 balloon, anything else cake;
        // changeAnimation picks the video and dispose the sound to unload by the same rule.
        String snd = "win_cake.mp3";
        switch (Utils.letterToInt(l) % 3) {
            case 0:
                snd = "win_confeti.mp3";
                break;
            case 1:
                snd = "win_balloon.mp3";
                break;
        }
        victorySnd = game.assets.getSound(snd);

        // Kid's praise sound, played for the ATTENTION state.
        kidCore = game.assets.getSound(l.kid.toLowerCase() + "_corr.mp3");
    }

    /**
     * Creates the erase brush and one FrameBuffer mask per letter path;
     * eraseMask later erases these masks.
     *
     * @param path current Letter path
     */
    private void createMask(final LetterPath path) {
        // The brush pixmap is eraseHeight tall, but only its first eraseHeight / 2 rows are filled
        // opaque, so half of the brush quad erases.
        int w = eraseWidth, h = eraseHeight / 2;
        final Pixmap p = new Pixmap(w, eraseHeight, Pixmap.Format.RGBA4444);
        p.setColor(1, 1, 1, 1);

        p.fillRectangle(0, 0, w, h);

        // The pixmap is copied into the texture, so it can be disposed at once.
        clearBrush = new TextureRegion(new Texture(p));
        p.dispose();

        // Mask buffers take the filled letter's displayed size, truncated to whole pixels, so
        // render can draw them 1:1 over back.
        int wl = (int) back.getWidth();
        int hl = (int) back.getHeight();

        Pixmap pl = new Pixmap(wl, hl, Pixmap.Format.RGBA4444);
        pl.setColor(1, 1, 1, 1);

        //size of DrawScene texture!!
        pl.fillRectangle(0, 0, wl, hl);
        //white texture for the mask polygons
        final Texture dot = new Texture(pl);
        pl.dispose();

        float multY, multX;

        // Factors that carry mask outline points from path units into the buffer's drawing space.
        multX = scaleXY * (WORLD_WIDTH / back.getWidth());
        multY = scaleXY * (WORLD_HEIGHT / back.getHeight());

        scratchFBOs = new ArrayList<>(path.getMasks().size());
        scratchRegions = new ArrayList<>(path.getMasks().size());
        //create triangles from mask outline for PolygonSprite
        final EarClippingTriangulator triangulator = new EarClippingTriangulator();
        final PolygonSpriteBatch polyBatch = new PolygonSpriteBatch();

        // Each mask outline is a flat x,y array; it is scaled, triangulated and drawn as a white
        // polygon into its own buffer.
        for (int i = 0; i < path.getMasks().size(); i++) {
            float[] vertices = ((LetterPath.Line) path.getMasks().get(i)).getParts();

            for (int j = 0; j < vertices.length; j++) {
                // Even indices are x and only scale; odd indices are y and are also flipped, y' =
                // WORLD_HEIGHT - y * multY, because paths run downward.
                if (j % 2 == 0) {
                    vertices[j] *= multX;
                } else {
                    vertices[j] = WORLD_HEIGHT - vertices[j] * multY;
                }
            }

            // Ear clipping turns the outline into triangles, as PolygonRegion needs triangle
            // indices rather than an outline.
            ShortArray triangles = triangulator.computeTriangles(vertices, 0, vertices.length);
            TextureRegion textureRegion = new TextureRegion(dot);

            PolygonRegion polyReg = new PolygonRegion(textureRegion, vertices, triangles.items);
            PolygonSprite poly = new PolygonSprite(polyReg);

            // One buffer per mask, added in mask order so buffer i matches path i.
            GLFrameBuffer.FrameBufferBuilder frameBufferBuilder = new GLFrameBuffer.FrameBufferBuilder(wl, hl);
            frameBufferBuilder.addBasicColorTextureAttachment(Pixmap.Format.RGBA4444);

            FrameBuffer frameBuffer = frameBufferBuilder.build();

            scratchFBOs.add(frameBuffer);
            //add regions to erase
            TextureRegion r = new TextureRegion(frameBuffer.getColorBufferTexture());
            scratchRegions.add(r);
            // Flipped because a frame buffer's colour texture is upside down relative to
            // TextureRegion drawing.
            r.flip(false, true);

            frameBuffer.begin();
            // The buffer starts fully transparent, so after the polygon is drawn only the stroke
            // shape is covered in white.
            Gdx.gl.glClearColor(1, 1, 1, 0f);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            //draw the mask polygon into the frame buffer
            polyBatch.begin();
            poly.draw(polyBatch);
            polyBatch.end();
            frameBuffer.end();
        }
        // The white texture and polygon batch are needed only while the masks are drawn and are
        // released after the loop.
        dot.dispose();
        polyBatch.dispose();
    }

    /**
     * Get Path from Utils and build the splines and masks
     */
    private void createPath() {
        // Splines are built open (not continuous), one per stroke.
        lp = Utils.getLetterPath(name);
        paths = new Array<>(lp.getPaths().size());

        for (int i = 0; i < lp.getPaths().size(); i++) {
            paths.add(new CatmullRomSpline<>(lp.getPaths().get(i).getPoints(), false));
        }
        // Masks come before calculatePathPositions, which works on stroke 0 because currentPath is
        // still 0.
        createMask(lp);
        calculatePathPositions();
    }

    /**
     * On touch action InputAdapter for move the insect
     */
    private void setInputProcessor() {
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
                // Touches are ignored while the scene is off, during the intro, while a stroke-end
                // animation plays, or before the insect has been drawn once.
                if (isNoTouch())
                    return true;

                pressedTime = 0f;
                // Keeps the idle timer far below WAITING_TERM while the finger is down; touchUp
                // puts it back to 0.
                waitingTime = -8000f;

                touchPosition.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                camera.unproject(touchPosition);
                drag.set(touchPosition.x, touchPosition.y);

                // The insect sprite is rebuilt each frame in drawBug, so its bounding rectangle
                // follows the drawn pose.
                bugTouch = bug.getBoundingRectangle().contains(drag);
                if (bugTouch) {
                    touchSnd.play(World.volume);
                }

                return super.touchDown(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
                if (isNoTouch())
                    return true;

                pressedTime = 0f;
                dragPosition.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                camera.unproject(dragPosition);
                drag.set(dragPosition.x, dragPosition.y);
                //ignore drags too close to the bug's center
                touchPosition.set(bug.getX() + bug.getWidth() / 2, bug.getY() +
                        bug.getHeight() / 2, 0);
                float len = Vector2.dst(touchPosition.x, touchPosition.y,
                        dragPosition.x, dragPosition.y);

                if (len < grassScale * 12) {
                    return true;
                }

                // Tangent direction at the insect and direction from insect to finger, both
                // measured with y pointing down as in path space.
                temp = (Vector2) paths.get(currentPath).derivativeAt(temp, current.x);
                double catmullDegree = bearing(touchPosition.x, touchPosition.y, drag.x, drag.y);
                double diff = Math.abs(temp.angle() - catmullDegree);

                // Accepts the drag when it points within 89 degrees of the stroke direction; the
                // diff > 271 test covers wrap-around, e.g. a tangent of 10 and a bearing of 350
                // give 340, which passes.
                if (diff < 89 || diff > 271) {
                    if (bugTouch) {
                        // Reference point one lineStep behind the insect; moveTo walks forward
                        // from the insect while the finger keeps getting closer than this.
                        temp = (Vector2) paths.get(currentPath).valueAt(temp, current.x - lineStep);
                        temp.set(startX + temp.x * scaleXY, startY + WORLD_HEIGHT - temp.y * scaleXY);

                        final float dstBerry = Vector2.dst(drag.x, drag.y, temp.x, temp.y);
                        final float targetX = moveTo(drag, current.x, dstBerry);

                        // Tween length is 100 / dstBerry * 0.05 s, so a finger 50 units away gives
                        // 0.1 s; the completion callback makes sure x ends at least at targetX.
                        final Tween c =
                                Tween.to(current, 1, 100 / dstBerry * 0.05f)
                                        .target(targetX)
                                        .setCallback(new TweenCallback() {

                                            @Override
                                            public void onEvent(final int eventType,
                                                                final BaseTween<?> weenSource) {
                                                if (eventType == TweenCallback.COMPLETE) {
                                                    if (current.x < targetX) {
                                                        current.set(targetX, current.y);
                                                    }
                                                }
                                            }
                                        });

                        c.start(game.tween);

                        // Tested against the position earlier tweens have already reached, since
                        // the tween started here only advances in render.
                        if (current.x > 0.85f) {
                            // Clears the rest of the stroke's mask before the stroke-end animation
                            // plays.
                            eraseEndOfCurrent();
                            showingAnimation = true;
                            // Strokes before the last play OUT, and updateAnimation calls
                            // pathCompleted when OUT finishes; the last stroke completes at once
                            // and goes to FINAL.
                            if (currentPath != paths.size - 1) {
                                //set animation and remove texture region
                                changeAnimation(Interact.OUT);
                            } else {
                                pathCompleted();
                            }

                            return true;
                        }
                    }
                } else if (!bug.getBoundingRectangle().contains(drag) && bugTouch) {
                    changeAnimation(Interact.NO);
                }

                // A finger that slides onto the insect during a drag picks it up.
                if (!bugTouch)
                    bugTouch = bug.getBoundingRectangle().contains(drag);

                return true;
            }

            @Override
            public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
                if (isNoTouch())
                    return true;

                // Restarts the idle count, letting WAIT play after WAITING_TERM seconds without
                // touches.
                waitingTime = 0f;

                touchPosition.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                camera.unproject(touchPosition);
                // A button hit only starts its pulse tween; the tween callback sets screenState,
                // and render switches screens afterwards.
                if (homeBtn.getBoundingRectangle().contains(touchPosition.x, touchPosition.y)) {
                    homeClick();
                } else if (nextBtn.getBoundingRectangle().contains(touchPosition.x, touchPosition.y)) {
                    nextClick();
                }

                // a short tap makes the touched bug jump, otherwise the kid reacts
                if (pressedTime < 0.3f && anr.interact != Interact.NO) {
                    changeAnimation(bugTouch ? Interact.JUMP : Interact.ATTENTION);

                    return true;
                }

                // After moving (YES) or a long press (PRESSURE), releasing returns the insect to
                // IDLE or, if it was not held, calls the kid's attention.
                if (anr.interact == Interact.YES ||
                        anr.interact == Interact.PRESSURE) {
                    changeAnimation(bugTouch ? Interact.IDLE : Interact.ATTENTION);
                }

                return super.touchUp(screenX, screenY, pointer, button);
            }
        });
    }

    private boolean isNoTouch() {
        return !game.playDrawScene ||
                showingAnimation ||
                !started ||
                bug == null;
    }

    private void eraseEndOfCurrent() {
        // Steps t from 0.92 to 1.05 by 0.01, about fourteen erase calls, so the tip of the stroke
        // is cleared up to and slightly past t = 1.
        float t = 0.92f;
        while (t <= 1.05f) {
            erase(t);
            t += 0.01f;
        }
    }

    private double bearing(double x1, double y1, double x2, double y2) {
        // Returns the angle in [0, 360) degrees of (x2 - x1, y1 - y2), the direction from the
        // first point to the second with y pointing down; e.g. a second point straight above the
        // first in the world gives 270.
        double dx = x1 - x2;
        double dy = y1 - y2;
        double degree = Math.atan2(dy, -dx);
        if (degree < 0) {
            degree += Math.PI * 2.0;
        }

        // Convert to degrees
        degree = (degree * 180 / Math.PI);
        return degree;
    }

    @Override
    public void render(float delta) {
        // After dispose the flag is false, so any further render only clears the screen white.
        if (!game.playDrawScene) {
            Gdx.gl.glClearColor(1, 1, 1, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            return;
        }

        // During the intro only the letter animation and intro grass are drawn; applyDelta, tweens
        // and input do not run yet.
        if (!started) {
            drawStart(delta);

            return;
        }

        //switch the intro grass and bush animations to idle
        if (startStateTime < 10f) {
            // startStateTime keeps growing after the intro, so these swap checks run only in the
            // first ten seconds.
            setGrassAnimation();
        }

        // Tweens advance before drawing so current.x moved this frame is used for the insect, pins
        // and erasing.
        game.tween.update(delta);
        updateAnimation();

        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (videoReady) {
            // The video is drawn to the screen first; while it plays the scene goes into game.fb
            // and is composited over it.
            videoPlayerAndroid.render();
        }

        // The scene is drawn into game.fb when leaving the screen or while the video plays, so the
        // frame can be kept in frameTexture and composited.
        if (screenState != 0 || (videoPlayerAndroid.isPlaying() && videoPlayerAndroid.isBuffered())) {
            game.fb.begin();
            game.fbUse = true;
        }

        game.batch.begin();
        // A transparent clear once the video is ready lets the video show around the scene when
        // the buffer is drawn over it.
        if (!videoReady) {
            Gdx.gl.glClearColor(1, 1, 1, 1);
        } else {
            Gdx.gl.glClearColor(0, 0, 0, 0);
        }
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // Waits until the kid animation has run 0.4 s so the video is not revealed the moment it
        // starts.
        if (videoPlayerAndroid.isPlaying() && videoPlayerAndroid.isBuffered() && kidStateTime > 0.4f) {
            videoReady = true;
        }

        camera.update();
        // Restored each frame because eraseMask replaces the batch projection with one fitted to
        // the letter.
        game.batch.setProjectionMatrix(camera.combined);

        // Standard alpha blending is restored because eraseMask leaves the batch in its erasing
        // blend mode.
        game.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        game.batch.enableBlending();
        game.batch.setColor(Color.WHITE);
        back.draw(game.batch);

        // Masks of strokes already completed are skipped, as pathCompleted has released them; each
        // remaining mask is drawn at back's position at its buffer's own size.
        for (int i = 0; i < scratchRegions.size(); i++) {
            if (i >= currentPath) {
                TextureRegion t = scratchRegions.get(i);
                t.getTexture().setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
                t.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                float w = t.getTexture().getWidth();
                float h = t.getTexture().getHeight();
                float x = back.getX();
                float y = back.getY();

                game.batch.draw(t, x, y, w, h);
            }
        }

        // Draw order from back to front: ground and kid, pins, outline, fruit, insect, then the
        // buttons.
        drawBottom();
        drawDots();
        letter.draw(game.batch);
        drawFruit();
        drawBug();
        if (!videoReady) {
            homeBtn.draw(game.batch);
            nextBtn.draw(game.batch);
        }

        game.batch.end();
        // The captured buffer is kept as frameTexture, flipped for drawing, and then drawn over
        // the whole world.
        if (game.fbUse) {
            game.fb.end();
            game.fbUse = false;
            frameTexture = new TextureRegion(game.fb.getColorBufferTexture());
            frameTexture.flip(false, true);

            game.batch.begin();
            game.batch.draw(frameTexture, 0, 0, WORLD_WIDTH, WORLD_HEIGHT);
            game.batch.end();
        }

        // Runs after the frame is drawn; dispose inside it turns playDrawScene off, so
        // changeAnimation calls later in this frame return at once.
        if (screenState != 0) {
            changeScreen();
        }

        applyDelta(delta);

        // After WAIT the timer goes to -WAITING_TERM, so without touches the next WAIT comes after
        // twice the term, 14 s.
        if (waitingTime > WAITING_TERM && anr.interact != Interact.FINAL) {
            changeAnimation(Interact.WAIT);
            //do not remove!!!
            waitingTime = -WAITING_TERM;
        }

        // Holding the insect still for over 0.6 s starts PRESSURE, unless it is in NO; repeated
        // calls with the same state change nothing.
        if (Gdx.input.isTouched() && !showingAnimation) {
            pressedTime += delta;
            if (pressedTime > 0.6f && bugTouch) {
                if (anr.interact != Interact.NO)
                    changeAnimation(Interact.PRESSURE);
            }
        }

        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            // Back key leads to the home screen through changeScreen.
            screenState = 2;
        }
    }

    private void drawStart(final float delta) {
        // When the intro ends, its atlas is unloaded, input is installed, the insect appears, the
        // outline image replaces the key frames and music starts.
        if (letterAnimation.isAnimationFinished(startStateTime)) {
            game.assets.unloadAtlas(l.name() + ".txt",
                    Utils.isFreeLetter(l));
            started = true;
            setInputProcessor();
            changeAnimation(Interact.APPEAR);
            letter = new Sprite(game.assets.getTexture(name.toUpperCase() + ".png",
                    Utils.isFreeLetter(l)));
            letter.setSize(letter.getWidth() / letter.getHeight() *
                    letterH, letterH);
            setPositionForLetter(letter);
            game.playMusic();

            return;
        }

        keyFrame = letterAnimation.getKeyFrame(startStateTime, false);
        // m scales the packed frame height to letterH; the same factor sizes the width and the
        // origin offsets.
        float m = letterH / keyFrame.getRotatedPackedHeight();
        letter = new Sprite(keyFrame);
        float w = keyFrame.getRotatedPackedWidth() * m;
        letter.setSize(w, letterH);
        float x = WORLD_WIDTH / 2;
        float y = WORLD_HEIGHT * 0.56f;
        // Origin measured from the trimmed frame corner to the centre of the untrimmed frame, so
        // that centre lands on the letter position despite the trimming.
        float ox = (keyFrame.originalWidth / 2 - keyFrame.offsetX) * m;
        float oy = (keyFrame.originalHeight / 2 - keyFrame.offsetY) * m;
        letter.setBounds(x - ox, y - oy, w, letterH);
        letter.setOrigin(ox, oy);

        if (keyFrame.rotate) {
            letter.rotate90(true);
        }
        camera.update();
        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();

        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        letter.draw(game.batch);
        // Intro grass is drawn over the letter, both advancing with startStateTime.
        drawKeyFrame(grassBackAnimation.getKeyFrame(startStateTime), 0f, grassScale * -10, 0, grassScale);
        drawKeyFrame(grassFrontAnimation.getKeyFrame(startStateTime), 0f, grassScale * -10, 0, grassScale);
        game.batch.end();

        // Only this line advances startStateTime during the intro, as applyDelta runs after
        // started is set.
        startStateTime += delta;
    }

    private void applyDelta(final float delta) {
        waitingTime += delta;
        stateTime += delta;
        kidStateTime += delta;
        fruitStateTime += delta;
        bugStateTime += delta;
        startStateTime += delta;
        dotsTime += delta;
        // E.g. a 0.33 s cycle and dotsTime 1.0 give currentDot 3; drawDots uses it modulo the pin
        // count, so the animated pin changes once per cycle.
        currentDot = (int) (dotsTime / dotAnimationTotalDuration);
    }

    private void setGrassAnimation() {
        // When the intro front grass has played through, it becomes the looping idle animation and
        // the intro atlas is unloaded; the back grass below works the same way.
        if (grassFrontAnimation.isAnimationFinished(startStateTime)) {
            grassFrontAnimation = new Animation<>(0.066f,
                    grassFrontAtlasIdle.findRegions("grass_front_idle"),
                    Animation.PlayMode.LOOP);

            game.assets.unloadAtlas("grass_front_in.txt", true);
        }

        // The bush measures its intro with stateTime and resets it when the idle loop is swapped
        // in.
        if (bushAnimation.isAnimationFinished(stateTime)) {
            bushAnimation =
                    new Animation<>(0.066f, bushAtlas
                            .findRegions(l.bush + "_idle" + "/" + l.bush + "_idle"), Animation.PlayMode.LOOP);
            stateTime = 0f;
        }

        if (grassBackAnimation.isAnimationFinished(startStateTime)) {
            grassBackAnimation = new Animation<>(0.066f,
                    grassBackAtlasIdle.findRegions("grass_back_idle"),
                    Animation.PlayMode.LOOP);

            game.assets.unloadAtlas("grass_back_in.txt", true);
        }
    }

    private void drawDots() {
        // Pin count for the current stroke; a stroke with none draws no pins.
        int length = lp.getDots().get(currentPath);
        if (length == 0) {
            return;
        }

        int index = currentDot % length;
        // Pins already passed, by proportion of current.x; the modulo turns a full stroke (x = 1)
        // into 0.
        int reached = (int) (length * current.x);
        reached = reached % length;

        // An animated pin already passed is moved into the unreached range, e.g. 8 pins, 3
        // reached, index 1 becomes 1 % 5 + 3 = 4; YES keeps the original index.
        if (index < reached && anr.interact != Interact.YES) {
            index = (index % (length - reached)) + reached;
        }

        // Step for pins
        float step =
                (1 - (1 - fruitPathPosition) *
                        (fruitPathPosition * 3) - currentStartPos) / (length + 1);

        float middlePinPosition = 1 - fruitPathPosition;
        //fix for the first two paths of 'Y'
        if (l.equals(Letter.Y) && (currentPath == 0 || currentPath == 1)) {
            step *= 1.1f;
            middlePinPosition -= 0.06f;
        }

        for (int i = length - 1; i >= 0; i--) {
            // Reveals pins at 4.5 per second since dotsTime began, pin 0 first.
            if (i < 4.5 * dotsTime) {
                // With the example values pin i sits at 0.1305 + (i + 1) * 0.065 + 0.015, so pin 0
                // is near 0.21 and pin 9 near 0.80, before moveCloserToBug's shift.
                float drawAt = moveCloserToBug(fruitPathPosition * 1.45f * middlePinPosition + (i + 1) *
                        step + currentStartPos);

                // Only pins still ahead of the insect, by more than two lineSteps, are drawn.
                if (drawAt - lineStep * 2 > current.x) {
                    temp = (Vector2) paths.get(currentPath).valueAt(temp, drawAt);

                    if (i == index) {
                        dot = new Sprite(dotAnimation.getKeyFrame(dotsTime, true));
                    } else {
                        dot = new Sprite(defaultDot);
                    }

                    dot.setCenter(startX + temp.x * scaleXY, startY + WORLD_HEIGHT -
                            temp.y * scaleXY);
                    dot.setOriginCenter();
                    dot.setScale(grassScale);
                    dot.draw(game.batch);
                }
            }
        }
    }

    private float moveCloserToBug(float p) {
        // Hand-tuned per letter and stroke: shifts pin positions back along the spline by a few
        // hundredths; all other cases keep p.
        if (Letter.B.equals(l) && currentPath == 0) {
            return p - 0.03f;
        }
        if (Letter.D.equals(l) && currentPath == 0) {
            return p - 0.03f;
        }
        if (Letter.I.equals(l) && currentPath == 0) {
            return p - 0.03f;
        }
        if (Letter.N.equals(l) && currentPath == 0) {
            return p - 0.03f;
        }
        if (Letter.N.equals(l) && currentPath == 2) {
            return p - 0.03f;
        }
        if (Letter.U.equals(l)) {
            return p - 0.015f;
        }
        if (Letter.V.equals(l)) {
            return p - 0.02f;
        }
        if (Letter.O.equals(l)) {
            return p - 0.025f;
        }
        if (Letter.Q.equals(l)) {
            return p - 0.025f;
        }
        if (Letter.K.equals(l) && currentPath == 0) {
            return p - 0.02f;
        }

        return p;
    }

    private void drawFruit() {
        // Drawn unless FINAL has played the fruit animation to its end; updateAnimation no longer
        // restarts it in FINAL, so it then disappears.
        if (anr.interact != Interact.FINAL ||
                !fruitAnimation.isAnimationFinished(fruitStateTime)) {
            temp = (Vector2) paths.get(currentPath).valueAt(temp, fruitPathPosition);
            // With fruitScale 2.85 the normal factor is about 0.72 * grassScale; during OUT and
            // FINAL it is about 1.21 * grassScale, so the fruit grows while eaten.
            float m = grassScale * 2.0625f;
            if (anr.interact != Interact.OUT && anr.interact != Interact.FINAL) {
                m /= fruitScale;
            } else {
                //scale fruit when it disappear from insect mouse
                m /= 1.7f;
            }

            //smaller fruit on these paths
            if ((l.equals(Letter.T) && currentPath == 0) || (l.equals(Letter.G) && currentPath == 1)) {
                // T's first stroke and G's second stroke draw the fruit at 83% size.
                m *= 0.83f;
            }

            keyFrame = fruitAnimation.getKeyFrame(fruitStateTime, false);
            fruit = new Sprite(keyFrame);
            float w = keyFrame.getRotatedPackedWidth() * m;
            float h = keyFrame.getRotatedPackedHeight() * m;

            fruit.setSize(w, h);
            float x = startX + temp.x * scaleXY;
            if (Letter.V.equals(l) && currentPath == 0) {
                x += grassScale * 6;
            }
            float y = startY + WORLD_HEIGHT - temp.y * scaleXY;
            float ox = (keyFrame.originalWidth / 2 - keyFrame.offsetX) * m;
            float oy = (keyFrame.originalHeight / 2 - keyFrame.offsetY) * m;

            // Blueberry and strawberry are centred by their packed size; other fruits use the
            // trimmed origin offsets like the insect.
            if (l.fruit.equals("blueberry") || l.fruit.equals("strawberry")) {
                fruit.setBounds(x - w / 2, y - h / 2, w, h);
                //for 'J' & 'S'
                if (l.fruit.equals("blueberry") && l.equals(Letter.J) || l.equals(Letter.S)) {
                    y += m * 20f;
                    fruit.setBounds(x - w / 2f, y - h / 2f, w, h);
                }
            } else {
                fruit.setBounds(x - ox, y - oy, w, h);
            }
            fruit.setOrigin(ox, oy);

            if (keyFrame.rotate) {
                fruit.rotate90(true);
            }

            fruit.draw(game.batch);
        }
    }

    private void drawBug() {
        if (anr.interact != Interact.FINAL ||
                !bugAnimation.isAnimationFinished(bugStateTime)) {
            // The sprite is rebuilt every frame, and the touch handlers test its bounding
            // rectangle, which is why isNoTouch waits until bug is set.
            keyFrame = bugAnimation.getKeyFrame(bugStateTime, false);
            bug = new Sprite(keyFrame);
            float w = keyFrame.getRotatedPackedWidth() * grassScale;
            float h = keyFrame.getRotatedPackedHeight() * grassScale;

            bug.setSize(w, h);
            // Drawn three lineSteps ahead of current.x, slightly ahead of the erased point.
            temp = (Vector2) paths.get(currentPath).valueAt(temp, current.x + lineStep * 3f);
            float x = startX + temp.x * scaleXY;
            float y = startY + WORLD_HEIGHT - temp.y * scaleXY;
            float ox = (keyFrame.originalWidth / 2 - keyFrame.offsetX) * grassScale;
            float oy = (keyFrame.originalHeight / 2 - keyFrame.offsetY) * grassScale;

            bug.setBounds(x - ox, y - oy, w, h);
            bug.setOrigin(ox, oy);

            // rotate90 only turns the texture coordinates of a rotated packed frame; the rotation
            // below turns the insect along the stroke.
            if (keyFrame.rotate) {
                bug.rotate90(true);
            }

            tempAngle = (Vector2) paths.get(currentPath).derivativeAt(tempAngle, current.x + lineStep * 4f);
            // The tangent is measured in path space with y down, so 90 - angle points the insect
            // along the stroke in the world.
            bug.setRotation(bug.getRotation() + 90 - tempAngle.angle());
            bug.draw(game.batch);
        }
    }

    private void drawBottom() {
        // Ground strip 95 base units tall across the full width.
        game.batch.draw(green, 0, 0, WORLD_WIDTH, grassScale * 95);

        drawKeyFrame(grassBackAnimation.getKeyFrame(startStateTime), 0f, grassScale * -10, 0, grassScale);

        keyFrame = kidAnimation.getKeyFrame(kidStateTime, false);
        // The kid is placed at the right edge for ava and at the left otherwise; the bush takes
        // the opposite side.
        float kidX = l.kid.equals("ava") ? (WORLD_WIDTH - keyFrame.originalWidth * grassScale) : 0f;
        drawKeyFrame(keyFrame, kidX, 0f, 0, grassScale);

        keyFrame = bushAnimation.getKeyFrame(stateTime, false);
        float bushX = !l.kid.equals("ava") ?
                (WORLD_WIDTH - keyFrame.originalWidth * grassScale) : 0f;
        float bushY = 0f;

        // berry and flowers bushes get their own vertical offsets.
        if (l.bush.equals("berry")) {
            bushY = grassScale * 13f;
        }
        if (l.bush.equals("flowers")) {
            bushY = grassScale * -10;
        }
        drawKeyFrame(keyFrame, bushX, bushY, 0, grassScale);

        //highest level ground
        drawKeyFrame(grassFrontAnimation.getKeyFrame(startStateTime), 0f, grassScale * -10, 0, grassScale);
    }

    private void drawKeyFrame(final AtlasRegion kf,
                              final float startX, final float startY, final int originalW,
                              final float m) {
        // Adds the trimmed offsets scaled by m so the frame lands where its untrimmed art would
        // be.
        float yy = startY + kf.offsetY * m;
        float xx = startX + kf.offsetX * m;
        float w = kf.getRotatedPackedWidth();
        float h = kf.getRotatedPackedHeight();

        // The int passed as originalW is the rotation in degrees; every call here passes 0.
        int r = originalW;

        // A frame packed rotated gets width and height swapped, is raised by its scaled packed
        // height and is turned -90 degrees back upright.
        if (kf.rotate) {
            yy += kf.getRotatedPackedHeight() * m;
            w = kf.getRotatedPackedHeight();
            h = kf.getRotatedPackedWidth();
            r += -90f;
        }

        game.batch.draw(kf, xx, yy, 0, 0, w, h, m, m, r);
    }

    private void changeAnimation(final Interact interact) {
        // Nothing changes once the screen is disposed or FINAL is reached, so FINAL is the last
        // state.
        if (!game.playDrawScene ||
                anr.interact == Interact.FINAL) {
            return;
        }
        if (interact == Interact.FINAL) {
            // Video chosen by the same letterToInt % 3 rule as the victory sound; a missing file
            // is only printed and the state still changes.
            String video = "winCake.m4v";
            switch (Utils.letterToInt(l) % 3) {
                case 0:
                    video = "winConfetti.m4v";
                    break;
                case 1:
                    video = "winBaloon.m4v";
                    break;
            }

            FileHandle path = Gdx.files.internal(video);
            try {
                videoPlayerAndroid.play(path);
                victorySnd.play(World.volume);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // A repeated request is ignored; otherwise Animator reports which of fruit, insect and kid
        // change, and only those restart from time 0.
        if (anr.interact != interact) {
            anr.change(interact);
            if (anr.hasFruit()) {
                fruitStateTime = 0f;
                fruitAnimation = anr.fruit(fruitAtlas, l.fruit);
            }
            if (anr.hasBug()) {
                bugStateTime = 0f;
                bugAnimation = anr.bug(bugAtlas, l.bug);
            }
            if (anr.hasKid()) {
                kidStateTime = 0f;
                kidAnimation = anr.kid(kidAtlas, l.kid);
            }
            changeSound(interact);
        }
    }

    private void changeSound(final Interact interact) {
        // All stoppable sounds end first, including the looped run and move sounds started for
        // YES.
        stopSnds();

        switch (interact) {
            case JUMP:
                jumpSnd.play(World.volume);
                break;
            case NO:
                noSnd.play(World.volume);
                break;
            case OUT:
                eatSnd.play(World.volume);
                // The disappear sound follows the eat sound after a 0.5 s pause run on the tween
                // manager; the device vibrates for 500 ms.
                Timeline timeline = Timeline.createSequence();
                timeline.beginSequence();
                timeline.pushPause(0.5f);
                timeline.end();
                timeline.setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(final int i, final BaseTween<?> baseTween) {
                        if (i == TweenCallback.COMPLETE) {
                            outSnd.play(World.volume);
                        }
                    }
                });
                timeline.start(game.tween);
                Gdx.input.vibrate(500);
                break;
            case IN:
                inSnd.play(World.volume);
                break;
            case FINAL:
                eatSnd.play(World.volume);
                Gdx.input.vibrate(500);
                break;
            case PRESSURE:
                pressSnd1.play(World.volume);
                // Starts the press chain; updateAnimation plays the second and third press sounds
                // as the insect loops.
                pressCount = 0;
                break;
            case YES:
                runSnd.loop(World.volume);
                moveSnd.loop(World.volume);
                break;
            case WAIT:
                yesSnd.play(World.volume);
                break;
            case ATTENTION:
                kidCore.play(World.volume);
                break;
            default:
                break;
        }
    }

    private void stopSnds() {
        jumpSnd.stop();
        noSnd.stop();

        pressSnd1.stop();
        pressSnd2.stop();
        pressSnd3.stop();

        runSnd.stop();
        moveSnd.stop();

        yesSnd.stop();
        wingsSnd.stop();

        inSnd.stop();
        outSnd.stop();
        kidCore.stop();
    }

    private void updateAnimation() {
        // Each finished animation advances Animator to its next phase and loads the new one from
        // time 0.
        if (kidAnimation.isAnimationFinished(kidStateTime)) {
            kidStateTime = 0f;
            anr.nextKid();
            kidAnimation = anr.kid(kidAtlas, l.kid);
        }
        // In FINAL the fruit and insect are left finished so drawFruit and drawBug stop drawing
        // them.
        if (fruitAnimation.isAnimationFinished(fruitStateTime) &&
                anr.interact != Interact.FINAL) {
            fruitStateTime = 0f;
            anr.nextFruit();
            fruitAnimation = anr.fruit(fruitAtlas, l.fruit);
        }
        if (bugAnimation.isAnimationFinished(bugStateTime) &&
                anr.interact != Interact.FINAL) {
            // A finished OUT ends the stroke; pathCompleted moves to the next stroke or to FINAL.
            if (anr.interact == Interact.OUT) {
                pathCompleted();
            } else {
                if (anr.interact == Interact.PRESSURE) {
                    // The press sound goes 1, 2, 3 on successive loops; after the third no case
                    // matches and pressCount stays 2.
                    switch (pressCount) {
                        case 0:
                            pressSnd1.stop();
                            pressSnd2.play(World.volume);
                            pressCount = 1;
                            break;
                        case 1:
                            pressSnd2.stop();
                            pressSnd3.play(World.volume);
                            pressCount = 2;
                            break;
                    }
                }
                bugStateTime = 0f;
                anr.nextBug();
                bugAnimation = anr.bug(bugAtlas, l.bug);
            }
        }
    }

    /**
     * Erase the mask of the current path with the clear brush at the given spline position
     *
     * @param t current SplineCatmull position
     */
    private void erase(final float t) {
        // Point and tangent in path space; eraseMask converts the point to world coordinates in
        // place.
        temp = (Vector2) paths.get(currentPath).valueAt(temp, t);
        tempAngle = (Vector2) paths.get(currentPath).derivativeAt(tempAngle, t);
        eraseMask(temp, tempAngle);
    }

    /**
     * Walks along the current path towards the dragged point and erases the mask where it stops
     *
     * @param p       dragged point
     * @param current current position
     * @param dstBerr distance from the dragged point to the path just behind the bug
     * @return new point on spline
     */
    private float moveTo(final Vector2 p, float current, float dstBerr) {
        // Walks forward one lineStep at a time while the finger keeps getting closer; the first
        // step where the distance grows marks the closest point.
        while (true) {
            temp = (Vector2) paths.get(currentPath).valueAt(temp, current);
            temp.set(startX + temp.x * scaleXY, startY + WORLD_HEIGHT - temp.y * scaleXY);

            final float dst = Vector2.dst(p.x, p.y, temp.x, temp.y);
            // Distance grew: the mask is erased at this point, YES plays, and the result never
            // goes below the current position, so the insect cannot move back.
            if (dst > dstBerr) {
                temp = (Vector2) paths.get(currentPath).valueAt(temp, current);
                tempAngle = (Vector2) paths.get(currentPath).derivativeAt(tempAngle, current);

                final float r = Math.max(current, this.current.x);
                //erase the mask at the reached position
                eraseMask(temp, tempAngle);
                changeAnimation(Interact.YES);

                return r;
            } else {
                // Still approaching but over 70 base units from the finger: the finger is off the
                // stroke, NO plays if it was held, the insect is let go and its position stays.
                if (dst > grassScale * 70) {
                    if (bugTouch) {
                        changeAnimation(Interact.NO);
                    }
                    bugTouch = false;

                    return this.current.x;
                } else {
                    current += lineStep;
                }

                // Each step compares with the previous distance, starting from the point one
                // lineStep behind the insect.
                dstBerr = dst;
            }
        }
    }

    private void pathCompleted() {
        currentPath++;
        current.x = PATH_START_POINT;
        showingAnimation = false;

        // After the last stroke FINAL plays, input is removed, and the index and x are pinned to
        // the end of the last stroke so no pins are ahead.
        if (currentPath == paths.size) {
            changeAnimation(Interact.FINAL);
            Gdx.input.setInputProcessor(null);
            currentPath--;
            current.x = 1;
        } else {
            // The next stroke gets its fruit and start positions before the IN animation.
            calculatePathPositions();
            changeAnimation(Interact.IN);
        }

        // Releases the mask buffer and texture at index currentPath - 1; render draws no masks
        // below currentPath, and dispose releases those from currentPath on.
        final int m = currentPath - 1;
        if (m >= 0 && m < paths.size) {
            scratchRegions.get(m).getTexture().dispose();
            scratchFBOs.get(m).end();
            scratchFBOs.get(m).dispose();
        }
    }

    private void calculatePathPositions() {
        final CatmullRomSpline<Vector2> path = paths.get(currentPath);
        // Points at t = 0.9 and t = 1 in world units; tempAngle holds a point here, not a tangent.
        temp = path.valueAt(temp, 0.9f);
        tempAngle = path.valueAt(tempAngle, 1f);
        float x1 = startX + temp.x * scaleXY;
        float y1 = startY + WORLD_HEIGHT - temp.y * scaleXY;

        float x2 = startX + tempAngle.x * scaleXY;
        float y2 = startY + WORLD_HEIGHT - tempAngle.y * scaleXY;

        final float distance = Vector2.dst(x1, y1, x2, y2);
        final double bearing = bearing(x1, y1, x2, y2);

        // Fruit radius in the final segment's direction, divided by that segment's length, pulls
        // the fruit back from the end; e.g. grassScale 1, radius 40, fruitScale 2.85 and distance
        // 60 give 1 - 0.0234 ≈ 0.977.
        fruitPathPosition = 1f - grassScale *
                Fruit.valueOf(l.fruit.toUpperCase())
                        .getRadius(bearing) / fruitScale / distance * 0.1f;

        // Hand-tuned per letter and stroke: some fruits move back along the spline and some
        // strokes start at another x.
        if (l.equals(Letter.A)) {
            if (currentPath == 2) {
                fruitPathPosition -= 0.03f;
            }
        } else if (l.equals(Letter.Y)) {
            if (currentPath == 0 || currentPath == 1) {
                fruitPathPosition -= 0.07f;
            }
        } else if (l.equals(Letter.K)) {
            if (currentPath == 1) {
                fruitPathPosition -= 0.02f;
            }
        } else if (l.equals(Letter.D)) {
            if (currentPath == 1) {
                current.x = 0f;
            }
        } else if (l.equals(Letter.B)) {
            if (currentPath == 1 || currentPath == 2) {
                current.x = 0f;
            } else {
                current.x = -0.01f;
            }
        } else if (l.equals(Letter.F)) {
            if (currentPath == 1 || currentPath == 2) {
                current.x = 0f;
            }
        } else if (l.equals(Letter.Q)) {
            if (currentPath == 0) {
                current.x = 0.065f;
                fruitPathPosition -= 0.03f;
            }
        } else if (l.equals(Letter.O)) {
            if (currentPath == 0) {
                current.x = 0.065f;
                fruitPathPosition -= 0.04f;
            }
        } else if (l.equals(Letter.N)) {
            if (currentPath == 2) {
                current.x = 0.13f;
            }
        } else if (l.equals(Letter.V)) {
            if (currentPath == 1) {
                current.x = 0.13f;
            }
        } else if (l.equals(Letter.W)) {
            if (currentPath == 1 || currentPath == 3) {
                current.x = 0.13f;
            }
        }
        // Remembered as the stroke's start so drawDots spaces the pins from it.
        currentStartPos = current.x;
    }

    private void eraseMask(final Vector2 p,
                           final Vector2 tangent) {
        // p is overwritten with world coordinates, so callers must not reuse it as a path point.
        p.set(startX + p.x * scaleXY, startY + WORLD_HEIGHT - p.y * scaleXY);

        // Maps the letter's rectangle onto the buffer, which has the letter's size; render later
        // restores the camera projection.
        game.batch.getProjectionMatrix().setToOrtho2D(back.getX(), back.getY(), back.getWidth(), back.getHeight());

        //erase with TextureRegion clearBrush
        scratchFBOs.get(currentPath).begin();

        // Blend (ZERO, ONE_MINUS_SRC_ALPHA) multiplies the mask by one minus the brush alpha, so
        // opaque brush pixels leave transparent holes that show the filled letter.
        game.batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA);
        game.batch.enableBlending();
        game.batch.begin();

        // Brush centred on p and turned to 90 - tangent angle so it lies across the stroke.
        game.batch.draw(clearBrush, p.x - eraseWidth / 2,
                p.y - eraseHeight / 2, eraseWidth / 2,
                eraseHeight / 2, eraseWidth, eraseHeight, 1, 1,
                90 - tangent.angle());

        game.batch.end();

        scratchFBOs.get(currentPath).end();

        // X's first stroke erases the second mask as well at the same spot.
        if (Letter.X.equals(l) && currentPath == 0) {

            scratchFBOs.get(1).begin();
            game.batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_ALPHA);
            game.batch.enableBlending();
            game.batch.begin();
            game.batch.draw(clearBrush, p.x - eraseWidth / 2,
                    p.y - eraseHeight / 2, eraseWidth / 2,
                    eraseHeight / 2, eraseWidth, eraseHeight, 1, 1,
                    90 - tangent.angle());

            game.batch.end();

            scratchFBOs.get(1).end();

        }
    }

    private void calculateLetterSize() {
        // Letter height is 65% of the world; paths are in units where the letter is 100 tall, so
        // scaleXY turns one unit into letterH / 100.
        letterH = WORLD_HEIGHT * 0.65f;
        letterW = back.getWidth() / back.getHeight() * letterH;
        scaleXY = letterH / 100;

        // E.g. with height 1080: letterH 702, startY = (int) -124.2 = -124, so path y 0 maps to
        // 956 and y 100 to 254, centred near 0.56 * 1080 like the sprites.
        startX = (int) (WORLD_WIDTH - letterW) / 2;
        startY = (int) ((letterH - (WORLD_HEIGHT * 0.88f)) / 2);
    }

    private void nextClick() {
        // A 0.15 s relative pulse that plays back once; its callback sets screenState 1 and render
        // moves to the next letter.
        final Tween t = Tween.to(nextBtn, 5, 0.15f).targetRelative(0.1f, 0.1f)
                .repeatYoyo(1, 0f).ease(Quad.INOUT)
                .setCallback(new TweenCallback() {

                    @Override
                    public void onEvent(final int eventType, final BaseTween<?> weenSource) {
                        screenState = 1;
                    }
                });

        t.start(game.tween);
    }

    private void homeClick() {
        // Same pulse as nextClick; its callback sets screenState 2, which leads to the main
        // screen.
        final Tween t = Tween.to(homeBtn, 5, 0.15f).targetRelative(0.1f, 0.1f)
                .repeatYoyo(1, 0f).ease(Quad.INOUT).setCallback(new TweenCallback() {

                    @Override
                    public void onEvent(final int eventType, final BaseTween<?> weenSource) {
                        screenState = 2;
                    }
                });

        t.start(game.tween);
    }

    @Override
    public void show() {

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
     * After this, render and changeAnimation return at once because playDrawScene is false. The
     * sound unloads mirror initSounds. Mask buffers from currentPath on are released here; the
     * earlier ones go in pathCompleted.
     */
    @Override
    public void dispose() {
        // Turns render and changeAnimation into no-ops for any call still arriving.
        game.playDrawScene = false;

        game.batch.flush();

        // Each unload uses the name and free-letter flag used when loading; the letter atlas was
        // already unloaded when the intro ended.
        game.assets.unloadAtlas(l.fruit + ".txt",
                Utils.isFreeLetter(l.fruit));
        game.assets.unloadAtlas("pins.txt", true);
        game.assets.unloadAtlas(l.bug + ".txt",
                Utils.isFreeLetter(l.bug));
        game.assets.unloadAtlas(l.kid + ".txt", true);
        game.assets.unloadAtlas(l.bush + ".txt",
                Utils.isFreeLetter(l.bush));

        game.assets.unloadTexture(name.toUpperCase() + ".png",
                Utils.isFreeLetter(l));
        game.assets.unloadTexture(name.toUpperCase() + "_filled.png",
                Utils.isFreeLetter(l));

        game.music.stop();
        game.assets.unloadSound("Level_2_music_L.mp3");
        game.assets.unloadSound("Bug_jump_b1.mp3");
        game.assets.unloadSound("Bug_No_1.mp3");

        game.assets.unloadSound("Bug_Press_1.mp3");
        game.assets.unloadSound("Bug_Press_b2.mp3");
        game.assets.unloadSound("Bug_Press_b3.mp3");

        game.assets.unloadSound("Bug_Move_51.mp3");
        game.assets.unloadSound("Bug_Move_Fld_a1.mp3");

        game.assets.unloadSound("Bug_Pause_b1.mp3");
        game.assets.unloadSound("Bug_Wings_1.mp3");
        game.assets.unloadSound("Bug_eat.mp3");
        game.assets.unloadSound("Bug_appear.mp3");
        game.assets.unloadSound("Bug_disappear.mp3");
        game.assets.unloadSound("Bug_On_Tch.mp3");

        game.assets.unloadSound(l.kid.toLowerCase() + "_corr.mp3");

        // Same letterToInt % 3 rule as initSounds, so the victory sound loaded there is unloaded
        // here.
        String snd = "win_cake.mp3";

        switch (Utils.letterToInt(l) % 3) {
            case 0:
                snd = "win_confeti.mp3";
                break;
            case 1:
                snd = "win_balloon.mp3";
                break;
        }
        game.assets.unloadSound(snd);

        videoPlayerAndroid.dispose();

        paths.clear();

        // Masks from currentPath on are still held here; earlier ones were released in
        // pathCompleted.
        for (int i = currentPath; i < scratchFBOs.size(); i++) {
            scratchFBOs.get(i).end();
            scratchFBOs.get(i).dispose();
            scratchRegions.get(i).getTexture().dispose();
        }
        clearBrush.getTexture().dispose();
        scratchFBOs.clear();
        scratchRegions.clear();
    }
}
