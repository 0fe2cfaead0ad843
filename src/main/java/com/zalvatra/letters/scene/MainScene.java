/*
 * Shows the letter grid as a 3D card wall and turns touches into animations, sounds and a hand-off
 * to ScratchScene. Each grid cell owns three cards at the same index: a colour card, a letter card
 * drawn in front of it, and, during a transition, a back card cut from a rendered picture. A drag
 * over cells makes them pulse and plays a rising-then-falling run of jingles. A tap on an allowed
 * letter plays its sound, renders that letter's mask and artwork into the shared framebuffer, and
 * flips every cell 180 degrees in a ripple before the screen switches. The package-private
 * constructor runs the reverse flip when returning to this screen.
 */
package com.zalvatra.letters.scene;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Elastic;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.zalvatra.letters.LettersGame;
import com.zalvatra.letters.event.BuyPremiumEvent;
import com.zalvatra.letters.ui.Card;
import com.zalvatra.letters.ui.CardBatch;
import com.zalvatra.letters.ui.Letter;
import com.zalvatra.letters.ui.World;
import com.zalvatra.letters.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class MainScene implements Screen {

    /**
     * Alpha threshold for the grid material, so transparent sprite pixels are discarded rather
     * than blended over neighbours.
     */
    private static final float ALPHA_TEST = 0.65f;

    /**
     * Cards are one world unit wide; every other grid size in world space is scaled from this.
     */
    private static final float CARD_WIDTH = 1;
    /**
     * Seconds between the tapped letter's own sound and the box sound in onTouch.
     */
    public static final float LETTER_SOUND_PAUSE = 0.5f;

    /**
     * The three card arrays are parallel: index i in each matches World.tiles[i] and the cell
     * found by findCellPosition.
     */
    private final Array<Card> colorCards;
    private final Array<Card> letterCards;
    private final Array<Card> backCards;
    private Array<Letter> animated;
    /**
     * Flat picture drawn while render is false, and the source of the back cards in the
     * returning-transition constructor.
     */
    private TextureRegion frameTexture;
    /**
     * Holds the back cards during a flip; it is null outside a transition, so render checks it
     * before drawing.
     */
    private CardBatch cardBackBatch;
    /**
     * Last touch point in the 0.75-scaled screen space that SCREEN_WIDTH and SCREEN_HEIGHT use.
     */
    private Vector3 touchPosition;


    /**
     * True once a drag has moved past the threshold, so the following touchUp is not treated as a
     * tap; touchDown resets it.
     */
    private boolean moving;
    private Array<Sound> jingleSounds;
    /**
     * One-based position in jingleSounds for the next drag sound, stepped by soundDir, which is +1
     * or -1.
     */
    private int letterSoundCounter;
    private Map<Letter, Sound> letterSounds;
    private int soundDir;
    /**
     * Logical screen size at three quarters of the World size; touch coordinates are scaled by the
     * same 0.75 so they match.
     */
    private final int SCREEN_WIDTH;
    private final int SCREEN_HEIGHT;
    /**
     * Set while a flip transition runs; drags and taps are ignored until it is cleared.
     */
    private boolean finish;

    /**
     * Chooses between drawing the 3D cards and drawing frameTexture as a flat image.
     */
    private boolean render;

    private PerspectiveCamera cam;
    private LettersGame game;
    private TextureAtlas atlas;
    private ModelBatch modelBatch;
    private CardBatch cardBatch;
    /**
     * Card height in world units, chosen so a card has the same aspect ratio as one screen cell.
     */
    private final float CARD_HEIGHT;
    private final int canvasWidth;
    private Sound boxSound;

    /**
     * Builds the grid, loads sounds and music, and installs the touch handler; passing render as
     * false leaves the screen showing frameTexture until something sets render.
     */
    public MainScene(final LettersGame game, boolean render) {
        touchPosition = new Vector3();
        colorCards = new Array<Card>(World.TILES_NUM);
        letterCards = new Array<Card>(World.TILES_NUM);
        backCards = new Array<Card>(World.TILES_NUM);
        animated = new Array<Letter>();
        moving = true;
        finish = false;
        jingleSounds = new Array<Sound>();
        letterSounds = new HashMap<Letter, Sound>(15);
        soundDir = 1;
        SCREEN_WIDTH = (int) (World.WIDTH * 0.75f);
        SCREEN_HEIGHT = (int) (World.HEIGHT * 0.75f);

        this.game = game;
        this.render = render;
        cam = new PerspectiveCamera();

        // Premium players get the full atlas; dispose unloads whichever atlas the same flag
        // selects here.
        if (game.isPremium) {
            atlas = game.assets.getAtlas("main_menu.txt", true);
        } else {
            atlas = game.assets.getAtlas("main_menu_free.txt", true);
        }

        modelBatch = new ModelBatch();

        // Every grid card shares the first atlas page as its texture, with blending on and the
        // alpha test above.
        Material defaultMaterial = new Material(TextureAttribute.createDiffuse(atlas.getTextures().first()), new BlendingAttribute(true, 1f), FloatAttribute.createAlphaTest(ALPHA_TEST));
        defaultMaterial.set();
        cardBatch = new CardBatch(defaultMaterial, World.TILES_NUM * 2);

        // Example: if a screen cell is 100 pixels wide and 150 tall, CARD_HEIGHT is 1 * 150 / 100
        // = 1.5 units.
        CARD_HEIGHT = CARD_WIDTH * ((float) SCREEN_HEIGHT / World.ROWS) / ((float) SCREEN_WIDTH / World.COLUMNS);

        // initTable reads CARD_HEIGHT, so the height must be assigned before this call.
        initTable();
        // Cell width rounded to whole pixels, times the column count.
        canvasWidth = Math.round((float) SCREEN_WIDTH / World.COLUMNS) * World.COLUMNS;
        setInputProcessor();

        boxSound = game.assets.getSound("Box_Letter.mp3");
        game.music = game.assets.getMusic("Start_music_L.mp3");

        // Jingles are named 1.mp3 to 15.mp3 and stored at indices 0 to 14; onMove relies on this
        // order.
        for (int i = 1; i <= 15; i++) {
            jingleSounds.add(game.assets.getSound(i + ".mp3"));
        }

        preloadLetterSounds();

        if (render) {
            game.listener.onShowBtns(true);
        }
    }

    /**
     * Maps every non-empty Letter to a sound named after the constant, so onTouch can look up any
     * tappable letter directly.
     */
    private void preloadLetterSounds() {
        for (int i = 0; i < Letter.values().length; i++) {
            Letter letter = Letter.values()[i];
            if (letter != Letter.EMPTY) {
                letterSounds.put(Letter.valueOf(letter.name()), game.assets.getSound(letter.name() + ".mp3"));
            }
        }
        // The British locale replaces the Z sound loaded above with its own file.
        if (Utils.isBritish()) {
            letterSounds.put(Letter.Z, game.assets.getSound("Zed.mp3"));
        }
    }

    private void setInputProcessor() {
        InputProcessor ip = new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Each new touch restarts the jingle run at the first sound.
                letterSoundCounter = 1;
                moving = false;
                // Coordinates are scaled by 0.75 to land in the same space as SCREEN_WIDTH and
                // SCREEN_HEIGHT.
                touchPosition.set(Gdx.input.getX() * 0.75f, Gdx.input.getY() * 0.75f, 0);
                return super.touchDown(screenX, screenY, pointer, button);
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                // During a transition drags are consumed without animating any cell.
                if (finish) return true;

                // A drag counts only after it covers 1/22.5 of the logical width since the last
                // recorded point; for a width of 810 that is 36 units, so small finger jitter does
                // not trigger cells.
                if (Math.sqrt(Math.pow((touchPosition.x - screenX * 0.75f), 2) + Math.pow((touchPosition.y - screenY * 0.75f), 2)) > (float) SCREEN_WIDTH / 22.5f) {
                    moving = true;
                    touchPosition.set(Gdx.input.getX() * 0.75f, Gdx.input.getY() * 0.75f, 0);
                    // The recorded point is updated before onMove, so the next threshold check is
                    // measured from this cell.
                    onMove();
                }

                return super.touchDragged(screenX, screenY, pointer);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {

                // Only a touch that never passed the drag threshold, outside a transition, is
                // treated as a tap.
                if (!moving && !finish) {
                    touchPosition.set(Gdx.input.getX() * 0.75f, Gdx.input.getY() * 0.75f, 0);
                    onTouch();
                    return super.touchUp(screenX, screenY, pointer, button);
                }

                return super.touchUp(screenX, screenY, pointer, button);
            }
        };

        Gdx.input.setInputProcessor(ip);
    }

    /**
     * Used when coming back to this screen: the grid starts flipped to show frameTexture cut into
     * back cards, then turns face-up. finish blocks input until the turn ends.
     */
    MainScene(final LettersGame game, final TextureRegion frameTexture, final String name) {
        this(game, false);
        finish = true;
        this.frameTexture = frameTexture;
        // Work is posted to the render thread because it creates GL textures and batches; until it
        // runs, render stays false and frameTexture is drawn flat.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Back cards are built from the same picture that is drawn flat, so the switch to
                // 3D shows no visible change.
                cardBackBatch = createBackBatch(frameTexture.getTexture(), false);
                Timeline sequence = Timeline.createSequence();
                sequence.beginParallel();
                for (int i = 0; i < colorCards.size; i++) {
                    Array<Card> group = new Array<Card>(3);
                    Card colorCard = colorCards.get(i);
                    // All three cards of a cell start at 180 degrees, the back facing the camera.
                    colorCard.angle = 180;
                    colorCard.update();
                    group.add(colorCard);

                    Card letterCard = letterCards.get(i);
                    letterCard.angle = 180;
                    letterCard.update();
                    group.add(letterCard);

                    Card backCard = backCards.get(i);
                    backCard.angle = 180;
                    group.add(backCard);
                    backCard.update();

                    // Delay is 1 - 0.1 * distance from the named letter's tile, so distant cells
                    // turn first and the wave closes in on that letter; a cell two tiles away
                    // waits 0.8 seconds.
                    sequence.push(Tween.to(group, 1, 1.9f).ease(Elastic.IN).target(0f)

                            .delay(1f - (Utils.findTilesDistance(Letter.valueOf(name.toUpperCase()).tile, i, World.COLUMNS) * 0.1f)));
                }
                sequence.end();
                // After the last cell turns, the back cards and their batch are released and input
                // is re-enabled; render checks for null, so clearing the field is enough to stop
                // drawing them.
                sequence.setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        if (type == COMPLETE) {
                            backCards.clear();
                            cardBackBatch.dispose();
                            cardBackBatch = null;
                            finish = false;
                        }
                        game.listener.onShowBtns(true);
                    }
                });

                sequence.start(game.tween);

                // Box sound and music start half a second after the flip begins.
                new Timer().scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        game.boxBackSound.play(World.volume);
                        game.playMusic();
                    }
                }, 0.5f);

                render = true;
            }
        });
    }

    /**
     * Rebuilds the colour and letter cards for every cell from World.tiles and starts their
     * bobbing tweens; openLetters calls it again after swapping the atlas.
     */
    private void initTable() {
        colorCards.clear();
        letterCards.clear();
        Timeline cardSequence = Timeline.createSequence();
        cardSequence.beginParallel();
        for (int row = 0; row < World.ROWS; row++) {
            for (int col = 0; col < World.COLUMNS; col++) {
                // Row-major index, matching findCellPosition and the tile array.
                int index = World.COLUMNS * row + col;
                Letter letter = World.tiles[index];

                // Centres the grid on the origin: with 4 columns, column 0 sits at -1.5 and column
                // 3 at 1.5. Rows are negated so row 0 is at the top.
                float x = (col - World.COLUMNS / 2f + 0.5f) * CARD_WIDTH;
                float y = (World.ROWS / 2f - row - 0.5f) * CARD_HEIGHT;

                // Colour backgrounds are looked up under a _Back/ prefix plus the letter name,
                // including EMPTY.
                Sprite colorSprite = atlas.createSprite("_Back/" + letter.name());

                Card colorCard = new Card(colorSprite, CARD_WIDTH, CARD_HEIGHT, false);
                // Colour cards sit just behind the letter cards (0.001), and back cards use a
                // negative depth, so the three layers never overlap in depth.
                colorCard.initPos(x, y, 98f * 1e-6f);
                cardBatch.add(colorCard);

                colorCards.add(colorCard);
                colorCard.update();

                Sprite sprite;
                // Empty cells get a blank sprite and are not added to the batch, but they still
                // fill a slot in letterCards to keep indices aligned.
                if (letter == Letter.EMPTY) {
                    sprite = new Sprite();
                } else {
                    sprite = atlas.createSprite(letter.name());

                    sprite.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                }
                // The letter card keeps its sprite's aspect ratio instead of the cell's.
                Card card = new Card(sprite, CARD_WIDTH, CARD_WIDTH * (float) sprite.getHeight() / (float) sprite.getWidth(), false);
                card.initPos(x, y, 0.001f);

                // Each letter card gets a repeating yoyo tween of -0.07 relative to its start,
                // with a random delay between -30 and 1 seconds.
                cardSequence.push(Tween.to(card, 2, 0.5f).targetRelative(-0.07f)

                        .repeatYoyo(200000, 0.f).delay(MathUtils.random(-30f, 1f)));
                card.update();
                if (letter != Letter.EMPTY) {
                    cardBatch.add(card);
                }
                letterCards.add(card);
            }
        }
        cardSequence.end();

        // The bobbing tweens live in game.tween, which render advances each frame; openLetters
        // kills them per card before rebuilding.
        cardSequence.start(game.tween);
    }

    @Override
    public void render(float delta) {
        // Tweens advance before drawing, so each frame shows the current positions.
        game.tween.update(delta);

        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // The back batch is drawn after the grid batch only while a transition holds it.
        if (render) {
            modelBatch.begin(cam);
            modelBatch.render(cardBatch);
            if (cardBackBatch != null) {
                modelBatch.render(cardBackBatch);
            }
            modelBatch.end();
        } else {
            game.batch.begin();
            game.batch.draw(frameTexture, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            game.batch.end();
        }

        cam.update();

        // changeCardsBack draws with game.batch, so the camera matrix set here is what maps its
        // world-unit coordinates.
        game.batch.setProjectionMatrix(cam.combined);
    }

    /**
     * Handles a drag entering a cell: pulses its colour and letter cards and plays the next
     * jingle. A letter already pulsing is skipped until its letter-card tween completes.
     */
    private void onMove() {
        final Letter letter = World.tiles[findCellPosition(touchPosition)];
        if (letter == Letter.EMPTY) {
            return;
        }

        // The animated list is keyed by Letter, and the completion callback below removes the
        // entry.
        if (!animated.contains(letter, true)) {
            animated.add(letter);

            Tween.to(colorCards.get(findCellPosition(touchPosition)),

                    3, 0.2f).target(1.2f)

                    .ease(Quad.INOUT)
                    .repeatYoyo(1, -0.05f).start(game.tween);

            Tween.to(letterCards.get(findCellPosition(touchPosition)),

                    3, 0.2f).target(1.3f)

                    .ease(Quad.INOUT)
                    .repeatYoyo(1, -0.05f).
                    setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            if (type == COMPLETE) {
                                animated.removeValue(letter, true);
                            }
                        }
                    }).
                    start(game.tween);

            // Keeps the counter within 0 and the jingle count before it is used as a one-based
            // index.
            if (letterSoundCounter > jingleSounds.size) {
                letterSoundCounter = jingleSounds.size;
            }
            if (letterSoundCounter < 0) {
                letterSoundCounter = 0;
            }

            // The counter ping-pongs through the jingles: with counter 15 the sound at index 14
            // plays, it becomes 16 and is reset to 14 with the direction reversed; at the bottom
            // it goes from 0 back to 2 with the direction forward, so the end sounds are not
            // repeated.
            jingleSounds.get(letterSoundCounter - 1).play(World.volume);
            letterSoundCounter += soundDir;

            if (letterSoundCounter > 15) {
                letterSoundCounter = 14;
                soundDir = -1; //decrement
            } else if (letterSoundCounter < 1) {
                letterSoundCounter = 2;
                soundDir = 1; //increment
            }
        }
    }

    /**
     * Switches to the full atlas once premium is unlocked and rebuilds the grid from it; posted to
     * the render thread because it disposes and creates GL resources.
     */
    public void openLetters() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                atlas = game.assets.getAtlas("main_menu.txt", true);
                game.assets.unloadAtlas("main_menu_free.txt", true);
                // Letter cards are about to be replaced, so their repeating tweens are removed
                // first.
                for (Card card : letterCards) game.tween.killTarget(card);

                modelBatch.dispose();
                modelBatch = new ModelBatch();

                Material defaultMaterial = new Material(TextureAttribute.createDiffuse(atlas.getTextures().first()), new BlendingAttribute(true, 1f), FloatAttribute.createAlphaTest(ALPHA_TEST));
                defaultMaterial.set();
                cardBatch.dispose();
                cardBatch = new CardBatch(defaultMaterial, World.TILES_NUM * 2);
                // The old card batch was disposed above; initTable fills the new one and clears
                // the card arrays.
                initTable();
            }
        });
    }

    /**
     * Handles a tap: gates premium and downloaded letters, then plays the letter, builds the back
     * picture, and runs the flip that leads to ScratchScene.
     */
    private void onTouch() {
        final Letter letter = World.tiles[findCellPosition(touchPosition)];
        game.listener.onLogging("is premium: " + game.isPremium);
        game.listener.onLogging("show buy premium");

        if (letter != Letter.EMPTY && !finish) {
            boolean isFreeLetter = Utils.isFreeLetter(letter);
            // A non-free letter without premium stops at the purchase prompt.
            if (!isFreeLetter && !game.isPremium) {
                game.listener.onLogging("show buy premium");
                game.listener.onBuyPremium(new BuyPremiumEvent());
                return;
            }

            // A non-free letter also needs the downloaded archive; free letters go ahead without
            // it.
            if (!game.assets.haveZip() && !isFreeLetter) {
                game.listener.onLogging("show missing zip");
                game.listener.onMissingZip();
                return;
            }
            Tween.to(colorCards.get(findCellPosition(touchPosition)),

                    3, 0.4f).target(1.2f)

                    .ease(Quad.INOUT)
                    .repeatYoyo(1, -0.05f).start(game.tween);

            Tween.to(letterCards.get(findCellPosition(touchPosition)),

                    3, 0.4f).target(1.3f)

                    .ease(Quad.INOUT)
                    .repeatYoyo(1, -0.05f).start(game.tween);


            // Set before the flip so further taps and drags are ignored for the rest of this
            // screen.
            finish = true;
            letterSounds.get(letter).play(World.volume);
            final int cellPosition = findCellPosition(touchPosition);
            // Fills cardBackBatch and backCards, which the loop below needs at every index.
            changeCardsBack(letter);

            final Timeline sequence = Timeline.createSequence();
            sequence.beginParallel();
            game.listener.onLogging("before creating animation");
            for (int i = 0; i < colorCards.size; i++) {
                Array<Card> group = new Array<Card>(3);
                group.add(colorCards.get(i));
                group.add(letterCards.get(i));
                group.add(backCards.get(i));

                // Every cell turns 180 degrees from its current angle, starting 0.75 seconds in
                // and 0.2 seconds later per tile of distance, so the flip ripples out from the
                // tapped cell.
                sequence.push(Tween.to(group, 1, 1.9f).ease(Elastic.OUT).target(group.get(0).angle + 180).delay(0.75f + Utils.findTilesDistance(cellPosition, i, World.COLUMNS) * 0.2f));
            }
            sequence.end();
            sequence.setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    if (type == COMPLETE) {
                        // Screen switching and disposal are posted so they run outside the tween
                        // update that fired this callback.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                sequence.kill();
                                Gdx.input.setInputProcessor(null);
                                game.listener.onLogging("setScreen ScratchScene ");
                                game.setScreen(new ScratchScene(game, letter.name()));
                                dispose();
                            }
                        });

                    }
                }
            });
            sequence.start(game.tween);

            game.listener.onLogging("after creating animation");

            // A sequence holding only a pause, used as a timer for the box sound.
            final Timeline timeline3 = Timeline.createSequence();
            timeline3.beginSequence();
            timeline3.pushPause(LETTER_SOUND_PAUSE);
            timeline3.end();
            timeline3.setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    if (type == COMPLETE) {
                        boxSound.play(World.volume);
                    }
                }
            });
            timeline3.start(game.tween);

            game.stopMusic();
            // Buttons are hidden for the transition; the returning constructor shows them again.
            game.listener.onShowBtns(false);
        } else {
            game.listener.onLogging("empty");
        }
    }

    /**
     * Renders the tapped letter's mask and letter artwork into game.fb with a white background, in
     * world units through the camera, then cuts the result into back cards.
     */
    private void changeCardsBack(Letter letter) {
        game.fb.begin();

        game.batch.begin();
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Texture mask = game.assets.getTexture(letter.name().toLowerCase() + "_mask.png", Utils.isFreeLetter(letter));

        // ppi is the number of 1920-wide reference pixels per logical screen pixel; mask sizes are
        // divided by it.
        float ppi = 1920f / SCREEN_WIDTH;

        // h is the mask's share of the screen height, and fullH is that share of the grid's height
        // in world units.
        float h = (mask.getHeight() / ppi) / SCREEN_HEIGHT;
        float w = (mask.getWidth() / ppi);
        float fullH = (CARD_HEIGHT * World.ROWS) * h;
        // Since w = maskWidth / ppi, fullW reduces to fullH * maskWidth / maskHeight, keeping the
        // mask's aspect ratio; a 960 by 1080 mask gives fullW = 0.889 * fullH.
        float fullW = (w / mask.getHeight() * ppi) * fullH;
        // The mask's right edge is placed on the grid's right edge, while the letter below starts
        // at the grid's left edge.
        float start = (CARD_WIDTH * World.COLUMNS / 2f) - fullW;

        game.batch.draw(mask,
                start,
                -fullH / 2f,
                fullW,
                fullH);

        Texture letterTexture = game.assets.getTexture(letter.name().toLowerCase() + "_letter.png", Utils.isFreeLetter(letter));
        letterTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        game.batch.draw(letterTexture,
                (CARD_WIDTH * World.COLUMNS / 2f) * -1f,
                -fullH / 2f, fullW, fullH);

        game.batch.end();

        cam.update();
        game.batch.setProjectionMatrix(cam.combined);

        game.fb.end();

        // The framebuffer colour texture is reused for every transition; its content is what the
        // back cards show.
        cardBackBatch = createBackBatch(new TextureRegion(game.fb.getColorBufferTexture()).getTexture(), false);
    }

    /**
     * Cuts backTexture into a COLUMNS by ROWS grid of pieces and makes one card per cell, matching
     * each colour card's position and angle.
     */
    private CardBatch createBackBatch(Texture backTexture, boolean flipX) {
        backTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Blending is off for back cards, so they are drawn opaque apart from the 0.5 alpha test.
        Material defaultMaterial = new Material(TextureAttribute.createDiffuse(backTexture), new BlendingAttribute(false, 1f), FloatAttribute.createAlphaTest(0.5f));

        CardBatch batch = new CardBatch(defaultMaterial, World.TILES_NUM);

        // Piece size uses integer division of the texture size, so any leftover pixels at the
        // right or bottom are dropped.
        TextureRegion[][] pieces = Sprite.split(backTexture, backTexture.getWidth() / World.COLUMNS, backTexture.getHeight() / World.ROWS);

        for (int i = 0; i < letterCards.size; i++) {

            int row = i / World.COLUMNS;

            // With flipX false, piece rows are taken in reverse order, so the texture's last piece
            // row lands on grid row 0.
            if (!flipX) {
                row = World.ROWS - 1 - row;
            }

            int column = i % World.COLUMNS;
            Sprite sprite = new Sprite(pieces[row][column]);
            sprite.flip(false, flipX);

            Card oldCard = colorCards.get(i);
            Card card = new Card(sprite, CARD_WIDTH, CARD_HEIGHT, true);
            // Back cards sit at -0.005 depth, behind the colour cards, and copy their current
            // angle so they turn together.
            card.initPos(oldCard.position.x, oldCard.position.y, -5f * 1e-3f);
            card.angle = oldCard.angle;
            card.update();

            batch.add(card);

            backCards.add(card);
        }

        return batch;
    }

    /**
     * Maps a scaled touch point to a row-major cell index. Example: with cells 90 wide, x = 200
     * gives column 2.
     */
    private int findCellPosition(Vector3 touchPosition) {
        int col = (int) (touchPosition.x / (SCREEN_WIDTH / World.COLUMNS));
        int row = (int) (touchPosition.y / (SCREEN_HEIGHT / World.ROWS));

        int pos = col + World.COLUMNS * row;

        // Indices above 27 fall back to cell 0.
        if (pos > 27) {
            return 0;
        } else {
            return pos;
        }
    }

    @Override
    public void resize(int width, int height) {
        int w = (int) (width * 0.75f);
        int h = (int) (height * 0.75f);

        float cardPixelWidth = (float) w / World.COLUMNS;
        // distance starts as twice the cell's pixel height over its width, in card widths.
        float distance = (float) h / World.ROWS / cardPixelWidth * 2f;
        float slope = (float) Math.tan(cam.fieldOfView * MathUtils.degRad * 0.5f);
        distance = ((h > w) ? distance * ((float) h / (float) w) : distance) / slope;
        cam.viewportWidth = w;
        cam.viewportHeight = h;
        // The camera looks down the z axis at the grid centre, within near 1 and far 30.
        cam.position.set(0, 0, CARD_WIDTH * distance);
        cam.lookAt(0, 0, 0);
        cam.near = 1f;
        cam.far = 30;
        cam.update();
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

    /**
     * Releases the batches and cards, then unloads every sound and atlas this screen loaded, using
     * the same names as the loading code.
     */
    @Override
    public void dispose() {
        game.batch.flush();
        modelBatch.end();
        modelBatch.dispose();
        cardBatch.dispose();
        cardBackBatch.dispose();
        frameTexture = null;

        animated.clear();

        colorCards.clear();
        backCards.clear();
        letterCards.clear();
        
        game.assets.unloadSound("Start_music_L.mp3");
        game.assets.unloadSound("Box_Letter.mp3");

        // Jingle names are rebuilt from the index as 1.mp3 onward, matching the constructor.
        for (int i = 0; i < jingleSounds.size; i++) {
            game.assets.unloadSound((i + 1) + ".mp3");
        }

        for (int i = 0; i < Letter.values().length; i++) {
            Letter letter = Letter.values()[i];
            if (letter != Letter.EMPTY) {
                String letterName = letter.name();
                game.assets.unloadSound(letterName + ".mp3");
            }
        }
        
        // The atlas to unload follows the premium flag, as in the constructor.
        if (game.isPremium) {
            game.assets.unloadAtlas("main_menu.txt", true);
        } else {
            game.assets.unloadAtlas("main_menu_free.txt", true);
        }

        game.assets.unloadTexture("splash.jpg", true);
    }
}
