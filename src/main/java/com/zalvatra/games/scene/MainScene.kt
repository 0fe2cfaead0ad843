/*
 * Runs a libGDX screen that lays the letter tiles out as a grid of 3D cards, with one color card
 * and one letter card per tile, rendered through a perspective camera with ModelBatch while
 * game.tween animates them. Dragging across tiles pulses each one and steps through a rising and
 * falling run of jingle sounds. Tapping a playable letter draws its mask and letter art into
 * game.fb, slices the result onto back cards, and flips every tile in a ripple out from the tapped
 * cell; it then switches to ScratchScene and disposes this screen. The secondary constructor plays
 * the reverse flip from a supplied frame texture. colorCards, letterCards and backCards share
 * their indices with World.tiles, and the finish flag blocks touch input while either flip runs.
 */
package com.zalvatra.games.scene

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.Screen
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.PerspectiveCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Timer
import com.zalvatra.core.event.BuyPremiumEvent
import com.zalvatra.games.LettersGame
import com.zalvatra.games.fragment.Card
import com.zalvatra.games.fragment.CardBatch
import com.zalvatra.games.fragment.Letter
import com.zalvatra.games.fragment.World
import com.zalvatra.games.tween.CardAccessor
import com.zalvatra.games.tween.CardsAccessor
import com.zalvatra.games.utils.Utils
import aurelienribon.tweenengine.BaseTween
import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.equations.Elastic
import aurelienribon.tweenengine.equations.Quad
import java.util.HashMap
import java.util.Locale
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * When render is false, render() draws frameTexture stretched over the screen instead of the
 * cards; the secondary constructor starts that way until its flip-in is set up.
 */
class MainScene(val game: LettersGame, private var render: Boolean) : Screen {
    /**
     * Holds the back cards only while a flip needs them. createBackBatch builds it, and the
     * flip-in completion disposes it and sets it to null again.
     */
    var cardBackBatch: CardBatch? = null
    /**
     * A 1-based position into jingleSounds. touchDown resets it to 1 and onMove moves it by
     * soundDir after each play.
     */
    private var letterSoundCounter = 0
    /**
     * While true, drags and taps are ignored. It is set during the flip-in and after a successful
     * tap.
     */
    var finish = false
    private var frameTexture: TextureRegion? = null
    /**
     * Direction of the jingle walk: +1 climbs the sound list and -1 descends it.
     */
    private var soundDir = 1

    companion object {
        private const val SCREEN_SCALE = 0.75f
        private const val CARDS_PER_TILE = 3
        private const val FLIP_DELAY_BASE = 1.0f
        private const val FLIP_DELAY_MULTIPLIER = -0.1f
        private const val FLIP_OUT_DELAY_BASE = 0.25f
        private const val FLIP_OUT_DELAY_MULTIPLIER = 0.2f
        private const val FLIP_DURATION = 1.9f
        private const val FLIP_ANGLE = 180.0f
        private const val BOUNCE_OFFSET = -0.07f
        private const val BOUNCE_DURATION = 0.5f
        /**
         * 200000 yoyo repeats of a 0.5 s move keep the letters bobbing for as long as the screen
         * is realistically open.
         */
        private const val BOUNCE_REPEAT = 200000
        private const val BOUNCE_DELAY_MIN = -30.0f
        private const val BOUNCE_DELAY_MAX = 1.0f
        private const val SCALE_TARGET_COLOR = 1.2f
        private const val SCALE_TARGET_LETTER = 1.3f
        private const val SCALE_ANIMATION_DURATION = 0.2f
        private const val SCALE_REPEAT_DELAY = -0.05f
        private const val TOUCH_SCALE_DURATION = 0.4f
        private const val HALF_DIVISOR = 2f
        private const val CARD_CENTER_OFFSET = 0.5f
        private const val TOUCH_THRESHOLD_DIVISOR = 30f
        private const val MAX_CELL_NUM = 27
        private const val MAX_SOUND_COUNTER = 14
        private const val MIN_SOUND_COUNTER = 1
        private const val ALPHA_TEST = 0.65f
        private const val ALPHA_TEST_BACK = 0.5f
        /**
         * Divided by 1000 at its use, so the delay is 0.5 s.
         */
        private const val TIMER_DELAY_MS = 500f
        private const val CARD_WIDTH = 1.0f
        private const val CARD_Z_OFFSET_COLOR = 0.000098f
        private const val CARD_Z_OFFSET_LETTER = 0.001f
        private const val CARD_Z_OFFSET_BACK = -0.005f
        private const val POWER_TWO = 2.0
        private const val MAX_JINGLE_SOUNDS = 15
        const val LETTER_SOUND_PAUSE = 0.5f
        private const val HALF_FOV_MULTIPLIER = 0.5f
        private const val CAMERA_NEAR = 1.0f
        private const val CAMERA_FAR = 30.0f
    }
    private var atlas: TextureAtlas
    private var modelBatch: ModelBatch? = null
    private val cam = PerspectiveCamera()
    private var cardBatch: CardBatch
    private var boxSound: Sound

    private val screenWidth = (World.WIDTH * SCREEN_SCALE).toInt()
    private val screenHeight = (World.HEIGHT * SCREEN_SCALE).toInt()
    /**
     * Height of one grid cell, measured in units where a card is CARD_WIDTH (1.0) wide. For
     * example, cells of 100 x 150 pixels give 1.5.
     */
    private val cardHeight = screenHeight.toFloat() / World.ROWS * CARD_WIDTH / (screenWidth.toFloat() / World.COLUMNS)
    private val canvasWidth = Math.round(screenWidth.toFloat() / World.COLUMNS) * World.COLUMNS

    private val touchPosition = Vector3()
    /**
     * Indexed like World.tiles, so entry i of each array belongs to tile i.
     */
    private val colorCards = Array<Card>(World.TILES_NUM)
    private val letterCards = Array<Card>(World.TILES_NUM)
    val backCards = Array<Card>(World.TILES_NUM)
    /**
     * Set to false on touchDown and to true once a drag passes the threshold, so touchUp only
     * counts a tap that never moved.
     */
    private var moving = true
    /**
     * Letters whose drag pulse is still running; onMove skips them so the same tween is not
     * restarted.
     */
    private val animated = Array<Letter>()

    /**
     * name must match a Letter constant once upper-cased, or valueOf throws. By the time this body
     * runs, the primary constructor and init have already filled colorCards and letterCards.
     */
    constructor(game: LettersGame, frameTexture: TextureRegion, name: String) : this(game, false) {
        this.finish = true
        this.frameTexture = frameTexture
        // The flip-in animation is set up on the render thread.
        Gdx.app.postRunnable {
            // Back cards are cut from the supplied frame, so the grid first shows that image
            // before it flips to the tiles.
            cardBackBatch = createBackBatch(frameTexture.texture)
            val seq = Timeline.createSequence()
            seq.beginParallel()
            for (i in 0 until colorCards.size) {
                val tileCards = Array<Card>(CARDS_PER_TILE)
                val colorCard = colorCards[i]
                // Cards start turned by 180° and tween back to 0, revealing the front faces.
                colorCard.angle = FLIP_ANGLE
                colorCard.update()
                tileCards.add(colorCard)

                val letterCard = letterCards[i]
                letterCard.angle = FLIP_ANGLE
                letterCard.update()
                tileCards.add(letterCard)

                val backCard = backCards[i]
                backCard.angle = FLIP_ANGLE
                tileCards.add(backCard)

                backCard.update()
                val tempTween = Tween.to(tileCards, CardsAccessor.ANGLE_X, FLIP_DURATION)
                tempTween.ease(Elastic.IN)
                tempTween.target(0.0f)
                // Delay is 1.0 − 0.1 × distance from the named letter's tile. A tile 5 cells away
                // starts at 0.5 s, and the named tile itself starts last at 1.0 s.
                tempTween.delay(FLIP_DELAY_BASE + FLIP_DELAY_MULTIPLIER * Utils.findTilesDistance(Letter.valueOf(name.uppercase()).tile, i, World.COLUMNS))
                seq.push(tempTween)
            }
            seq.end()

            seq.setCallback(object : TweenCallback {
                override fun onEvent(type: Int, source: BaseTween<*>) {
                    if (type == TweenCallback.COMPLETE) {
                        // Once all tiles have flipped, the back cards are no longer needed;
                        // clearing finish re-enables input.
                        backCards.clear()
                        cardBackBatch?.dispose()
                        cardBackBatch = null
                        finish = false
                    }
                    // Buttons are shown again on every callback type. Only COMPLETE drops the back
                    // cards and re-enables touches.
                    game.listener.onShowBtns(true)
                }
            })
            seq.start(game.tween)

            // Plays the box sound and restarts music 0.5 s after the flip-in is queued.
            Timer().scheduleTask(object : Timer.Task() {
                override fun run() {
                    game.boxBackSound?.play(1.0f)
                    game.playMusic()
                }
            }, TIMER_DELAY_MS / 1000f)

            // From this point render() draws the cards rather than the static frame.
            render = true
        }
    }

    /**
     * These initializers run before the init block below because Kotlin runs them in declaration
     * order; init fills them, so they must stay above it.
     */
    private val jingleSounds = Array<Sound>()
    private val letterSounds = HashMap<Letter, Sound>(MAX_JINGLE_SOUNDS)

    init {
        // Premium users get the full atlas; others get the free atlas. dispose unloads whichever
        // one matches isPremium.
        atlas = if (game.isPremium) {
            game.assets.getAtlas("main_menu.txt", true)
        } else {
            game.assets.getAtlas("main_menu_free.txt", true)
        }
        modelBatch = ModelBatch()
        val material = Material(
            TextureAttribute.createDiffuse(atlas.textures.first()),
            BlendingAttribute(true, 1f),
            FloatAttribute.createAlphaTest(ALPHA_TEST)
        )
        material.set()
        // Capacity covers the two cards per tile, color and letter.
        cardBatch = CardBatch(material, World.TILES_NUM * 2)

        initTable()
        setInputProcessor()

        boxSound = game.assets.getSound("Box_Letter.mp3")
        game.music = game.assets.getMusic("Start_music_L.mp3")

        // Loads 1.mp3 through 15.mp3. onMove indexes this list with letterSoundCounter − 1.
        for (i in 1..MAX_JINGLE_SOUNDS) {
            jingleSounds.add(game.assets.getSound("$i.mp3"))
        }
        preloadLetterSounds()

        // Buttons appear right away only when cards are drawn immediately; otherwise the flip-in
        // callback shows them.
        if (render) {
            game.listener.onShowBtns(true)
        }
        game.playMusic()
    }

    /**
     * Cuts texture into a COLUMNS × ROWS grid and places one back card behind each color card,
     * copying its position and angle. The cards are added to backCards and to the returned batch,
     * which the caller assigns to cardBackBatch.
     */
    private fun createBackBatch(texture: Texture): CardBatch {
        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat)
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        val material = Material(
            TextureAttribute.createDiffuse(texture),
            BlendingAttribute(false, 1f),
            FloatAttribute.createAlphaTest(ALPHA_TEST_BACK)
        )
        val cardBackBatch = CardBatch(material, World.TILES_NUM)
        // Repeat wrap and linear filtering are set before splitting. Each frame is one cell's
        // share of the texture.
        val frames = TextureRegion.split(texture, texture.width / World.COLUMNS, texture.height / World.ROWS)

        for (i in 0 until letterCards.size) {
            // Rows are read from the bottom of the split grid upward, so tile 0 (top-left on the
            // table) takes frames[ROWS − 1][0].
            val row = (World.ROWS - 1) - i / World.COLUMNS
            val col = i % World.COLUMNS
            val sprite = Sprite(frames[row][col])
            sprite.flip(false, false)
            val orig = colorCards[i]
            val cardBack = Card(sprite, CARD_WIDTH, cardHeight,  true)
            // A negative z keeps the back card just behind its color card (z 0.000098) and letter
            // card (z 0.001).
            cardBack.initPos(orig.position.x, orig.position.y, CARD_Z_OFFSET_BACK)
            cardBack.angle = orig.angle
            cardBack.update()
            cardBackBatch.add(cardBack)
            backCards.add(cardBack)
        }
        return cardBackBatch
    }

    /**
     * Maps a scaled, y-down touch point to a tile index. Row 0 is the top row, matching initTable.
     * Any index above 27 falls back to tile 0.
     */
    private fun findCellPosition(vector: Vector3): Int {
        val cellX = (vector.x / (screenWidth / World.COLUMNS)).toInt()
        val cellY = (vector.y / (screenHeight / World.ROWS)).toInt()
        val cellPos = cellY * World.COLUMNS + cellX
        return if (cellPos > MAX_CELL_NUM) 0 else cellPos
    }

    /**
     * Rebuilds the color and letter cards for every tile and starts their endless bobbing. It is
     * called from init and again from openLetters after the atlas changes.
     */
    private fun initTable() {
        colorCards.clear()
        letterCards.clear()
        val seq = Timeline.createSequence()
        seq.beginParallel()
        for (i in 0 until World.ROWS) {
            for (j in 0 until World.COLUMNS) {
                val cellNum = i * World.COLUMNS + j
                val letter = World.tiles[cellNum]
                // Centers the grid on the origin. With 4 columns, for example, j = 0 gives x =
                // −1.5 and j = 3 gives x = 1.5. y uses the same rule, with row 0 at the top.
                val x = (j - World.COLUMNS / HALF_DIVISOR + CARD_CENTER_OFFSET) * CARD_WIDTH
                val y = (World.ROWS / HALF_DIVISOR - i - CARD_CENTER_OFFSET) * cardHeight

                val colorSprite = atlas.createSprite("_Back/${letter.name}")
                val colorCard = Card(colorSprite, CARD_WIDTH, cardHeight, false)
                colorCard.initPos(x, y, CARD_Z_OFFSET_COLOR)
                cardBatch.add(colorCard)
                colorCards.add(colorCard)
                colorCard.update()

                // An empty tile gets a blank sprite and is kept out of cardBatch. Its card is
                // still stored in letterCards so indices stay aligned with World.tiles.
                val sprite = if (letter == Letter.EMPTY) Sprite() else atlas.createSprite(letter.name).apply {
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
                }
                // The letter card keeps the sprite's aspect ratio at card width.
                val letterCard = Card(sprite, CARD_WIDTH, CARD_WIDTH * sprite.height / sprite.width, false)
                letterCard.initPos(x, y, CARD_Z_OFFSET_LETTER)

                val tempTween = Tween.to(letterCard, CardAccessor.POS_Y, BOUNCE_DURATION)
                tempTween.targetRelative(BOUNCE_OFFSET)
                tempTween.repeatYoyo(BOUNCE_REPEAT, 0f)
                // A random start delay between −30 and 1 s keeps the cards from bobbing in unison.
                tempTween.delay(MathUtils.random(BOUNCE_DELAY_MIN, BOUNCE_DELAY_MAX))
                seq.push(tempTween)

                letterCard.update()
                if (letter != Letter.EMPTY) {
                    cardBatch.add(letterCard)
                }
                letterCards.add(letterCard)
            }
        }
        seq.end()
        seq.start(game.tween)
    }

    /**
     * Called each time a drag passes the distance threshold. For a non-empty tile that is not
     * already pulsing, it scales the color card to 1.2× and the letter card to 1.3× and back, then
     * plays the next jingle sound.
     */
    private fun onMove() {
        val letter = World.tiles[findCellPosition(touchPosition)]
        // The letter tween's COMPLETE callback removes the letter from animated, allowing another
        // pulse.
        if (letter != Letter.EMPTY && !animated.contains(letter, true)) {
            animated.add(letter)
            val colorTween = Tween.to(colorCards[findCellPosition(touchPosition)], CardAccessor.SCALE_XY, SCALE_ANIMATION_DURATION)
            colorTween.target(SCALE_TARGET_COLOR)
            colorTween.ease(Quad.INOUT)
            colorTween.repeatYoyo(1, SCALE_REPEAT_DELAY)
            colorTween.start(game.tween)

            val letterTween = Tween.to(letterCards[findCellPosition(touchPosition)], CardAccessor.SCALE_XY, SCALE_ANIMATION_DURATION)
            letterTween.target(SCALE_TARGET_LETTER)
            letterTween.ease(Quad.INOUT)
            letterTween.repeatYoyo(1, SCALE_REPEAT_DELAY)
            letterTween.setCallback(object : TweenCallback {
                override fun onEvent(type: Int, source: BaseTween<*>) {
                    if (type == TweenCallback.COMPLETE) {
                        animated.removeValue(letter, true)
                    }
                }
            })
            letterTween.start(game.tween)

            // Pulls the counter back into the range 0..size before it is used as an index.
            if (letterSoundCounter > jingleSounds.size) {
                letterSoundCounter--
            }
            if (letterSoundCounter < 0) {
                letterSoundCounter = 0
            }
            if (letterSoundCounter > jingleSounds.size) {
                letterSoundCounter = 1
            }
            // The counter is 1-based, so a counter of 1 plays jingleSounds[0] and a counter of 15
            // plays jingleSounds[14].
            jingleSounds[(max(0, letterSoundCounter - 1)).coerceAtMost(jingleSounds.size - 1)].play(1f)
            letterSoundCounter += soundDir
            // Makes a ping-pong walk. After playing counter 15, it moves to 16, is set to 14 and
            // turns downward. After playing 1, it moves to 0, is set to 2 and turns upward.
            if (letterSoundCounter > MAX_JINGLE_SOUNDS) {
                letterSoundCounter = MAX_JINGLE_SOUNDS - 1
                soundDir = -1
            } else if (letterSoundCounter < MIN_SOUND_COUNTER) {
                letterSoundCounter = 2
                soundDir = 1
            }
        }
    }

    /**
     * Handles a tap that never turned into a drag. On a playable letter it pulses the tile, plays
     * the letter's sound, builds back cards from that letter's art, and flips the whole grid
     * before leaving for ScratchScene.
     */
    private fun onTouch() {
        val letter = World.tiles[findCellPosition(touchPosition)]
        if (letter != Letter.EMPTY && !finish) {
            // A non-free letter without premium only raises the purchase event; no animation
            // starts and finish stays false.
            if (!Utils.isFreeLetter(letter) && !game.isPremium) {
                game.listener.onBuyPremium(BuyPremiumEvent())
                return
            }
            val colorTween = Tween.to(colorCards[findCellPosition(touchPosition)], CardAccessor.SCALE_XY, TOUCH_SCALE_DURATION)
            colorTween.target(SCALE_TARGET_COLOR)
            colorTween.ease(Quad.INOUT)
            colorTween.repeatYoyo(1, SCALE_REPEAT_DELAY)
            colorTween.start(game.tween)

            val letterTween = Tween.to(letterCards[findCellPosition(touchPosition)], CardAccessor.SCALE_XY, TOUCH_SCALE_DURATION)
            letterTween.target(SCALE_TARGET_LETTER)
            letterTween.ease(Quad.INOUT)
            letterTween.repeatYoyo(1, SCALE_REPEAT_DELAY)
            letterTween.start(game.tween)

            // Set before the flip starts so further touches are ignored until this screen is gone.
            finish = true
            letterSounds[letter]?.play(1f)
            val pos = findCellPosition(touchPosition)
            // Must run before the flip loop, because that loop reads backCards[i] for every tile.
            changeCardsBack(letter)

            val seq = Timeline.createSequence()
            seq.beginParallel()
            for (i in 0 until colorCards.size) {
                val tileCards = Array<Card>(CARDS_PER_TILE)
                tileCards.add(colorCards[i])
                tileCards.add(letterCards[i])
                tileCards.add(backCards[i])
                val tempTween = Tween.to(tileCards, CardsAccessor.ANGLE_X, FLIP_DURATION)
                tempTween.ease(Elastic.OUT)
                // Turns every card 180° further from its current angle, so the back card faces the
                // camera.
                tempTween.target(FLIP_ANGLE + tileCards[0].angle)
                // Delay is 0.75 + 0.2 × distance from the tapped cell. A tile 3 cells away starts
                // at 1.35 s, so the flip spreads outward from the tap.
                tempTween.delay(0.75f + FLIP_OUT_DELAY_MULTIPLIER * Utils.findTilesDistance(pos, i, World.COLUMNS))
                seq.push(tempTween)
            }
            seq.end()

            seq.setCallback(object : TweenCallback {
                override fun onEvent(type: Int, source: BaseTween<*>) {
                    if (type == TweenCallback.COMPLETE) {
                        // The scene switch is posted to the render thread rather than run inside
                        // the tween update.
                        Gdx.app.postRunnable {
                            seq.kill()
                            // Input is detached before the new screen is set and this one
                            // disposed, so no handler reaches the disposed screen.
                            Gdx.input.inputProcessor = null
                            game.screen = ScratchScene(game, letter.name)
                            this@MainScene.dispose()
                        }
                    }
                }
            })

            seq.start(game.tween)

            // An empty 0.5 s timeline acts as a timer, letting the letter sound play before the
            // box sound.
            val timer = Timeline.createSequence()
            timer.beginSequence()
            timer.pushPause(LETTER_SOUND_PAUSE)
            timer.end()
            timer.setCallback(object : TweenCallback {
                override fun onEvent(type: Int, source: BaseTween<*>) {
                    if (type == TweenCallback.COMPLETE) {
                        boxSound.play(1f)
                    }
                }
            })
            timer.start(game.tween)

            // Music stops and buttons hide for the length of the flip.
            game.stopMusic()
            game.listener.onShowBtns(false)
        }
    }

    /**
     * Does nothing when game.fb is null. Otherwise it draws the letter's mask and letter image
     * side by side into the frame buffer, then turns the frame buffer's color texture into the
     * back-card batch.
     */
    private fun changeCardsBack(letter: Letter) {
        val fb = game.fb
        if (fb != null) {
            fb.begin()
            game.batch.begin()
            // White fills whatever the two images leave uncovered.
            Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
            var material = game.assets.getTexture("${letter.name.lowercase(Locale.ROOT)}_mask.png", Utils.isFreeLetter(letter))
            // maskScale converts texture pixels into screen pixels. maskScaleY is the mask's
            // height as a fraction of the screen height.
            val maskScale = World.VIDEO_WIDTH.toFloat() / screenWidth
            val maskScaleY = material.height / maskScale / screenHeight
            val setHeight = cardHeight * World.ROWS * maskScaleY
            // maskScale cancels out, so setWidth equals the mask's width/height ratio × setHeight,
            // which keeps the aspect ratio.
            val setWidth = material.width / maskScale / material.height * maskScale * setHeight
            var setX = World.COLUMNS * CARD_WIDTH / -2f
            // The mask is drawn flush with the grid's right edge, vertically centered. The
            // projection is the cam.combined that render() assigned, so units are card widths.
            game.batch.draw(material, World.COLUMNS * CARD_WIDTH / 2f - setWidth, -setHeight / 2f, setWidth, setHeight)
            material = game.assets.getTexture("${letter.name.lowercase(Locale.ROOT)}_letter.png", Utils.isFreeLetter(letter))
            material.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge)
            // The letter image is drawn flush with the grid's left edge (setX is minus half the
            // grid width).
            game.batch.draw(material, setX, -setHeight / 2f, setWidth, setHeight)
            game.batch.end()
            cam.update()
            game.batch.projectionMatrix = cam.combined
            fb.end()

            // After ending the render to the frame buffer we extract the color buffer texture and generate CardBatch for flip animation
            val cardBackTex = TextureRegion(fb.colorBufferTexture)
            // Every tile's back card takes its cell of this rendered image.
            cardBackBatch = createBackBatch(cardBackTex.texture)
        }
    }

    /**
     * On the render thread, swaps the free atlas for the full one, stops the old letter-card
     * tweens, and rebuilds the model batch, card batch and table.
     */
    fun openLetters() {
        Gdx.app.postRunnable {
            atlas = game.assets.getAtlas("main_menu.txt", true)
            game.assets.unloadAtlas("main_menu_free.txt", true)
            // Killing the old cards' tweens stops them from animating after initTable replaces the
            // cards.
            letterCards.forEach { game.tween.killTarget(it) }
            modelBatch?.dispose()
            modelBatch = ModelBatch()
            val material = Material(
                TextureAttribute.createDiffuse(atlas.textures.first()),
                BlendingAttribute(true, 1f),
                FloatAttribute.createAlphaTest(ALPHA_TEST)
            )
            material.set()
            cardBatch.dispose()
            cardBatch = CardBatch(material, World.TILES_NUM * 2)
            initTable()
        }
    }

    /**
     * Every letter except EMPTY gets a sound named after the letter.
     */
    private fun preloadLetterSounds() {
        for (letter in Letter.entries) {
            if (letter != Letter.EMPTY) {
                letterSounds[letter] = game.assets.getSound("${letter.name}.mp3")
            }
        }
        // The British Z sound replaces the default one.
        if (Utils.isBritish()) {
            letterSounds[Letter.Z] = game.assets.getSound("Zed.mp3")
        }
    }

    /**
     * Input flow: touchDown records the start point, touchDragged fires onMove each time the
     * finger moves past a threshold, and touchUp calls onTouch only if no such move happened.
     */
    private fun setInputProcessor() {
        Gdx.input.inputProcessor = object : InputAdapter() {
            override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
                // Each new touch restarts the jingle walk at the first sound.
                letterSoundCounter = 1
                moving = false
                // Touch points are scaled by 0.75, matching screenWidth and screenHeight, which
                // findCellPosition divides by.
                touchPosition[Gdx.input.x * SCREEN_SCALE, Gdx.input.y * SCREEN_SCALE] = 0f
                return super.touchDown(screenX, screenY, pointer, button)
            }

            override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
                // Returning true consumes drags while a flip runs.
                if (finish) {
                    return true
                }
                val distance =
                    sqrt(
                        (touchPosition.x - screenX * SCREEN_SCALE).toDouble().pow(POWER_TWO)
                            + (touchPosition.y - screenY * SCREEN_SCALE).toDouble().pow(POWER_TWO)
                    )
                // The threshold is screenWidth / 22.5 in scaled units; for a screenWidth of 720,
                // for example, that is 32. Distance is measured from the last recorded point, not
                // the first touch.
                if (distance > screenWidth / (TOUCH_THRESHOLD_DIVISOR * SCREEN_SCALE)) {
                    moving = true
                    // Moving the reference point means the next pulse needs another full threshold
                    // of travel.
                    touchPosition[Gdx.input.x * SCREEN_SCALE, Gdx.input.y * SCREEN_SCALE] = 0f
                    onMove()
                }
                return super.touchDragged(screenX, screenY, pointer)
            }

            override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
                // Only a touch that never passed the drag threshold, made while no flip is
                // running, counts as a tap.
                if (!moving && !finish) {
                    touchPosition[Gdx.input.x * SCREEN_SCALE, Gdx.input.y * SCREEN_SCALE] = 0f
                    onTouch()
                }
                return super.touchUp(screenX, screenY, pointer, button)
            }
        }
    }

    override fun show() {

    }

    /**
     * Advances tweens before drawing so cards are drawn at their updated angles and positions,
     * then draws either the card batches or the static frame.
     */
    override fun render(delta: Float) {
        if (modelBatch != null) {
            game.tween.update(delta)
            Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
            Gdx.gl.glEnable(GL20.GL_BLEND)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)

            // Wrap rendering with null check and error handling
            if (render) {
                val batch = modelBatch
                if (batch == null) return
                // The card batch is drawn first; the back-card batch follows when present.
                try {
                    batch.begin(cam)
                    batch.render(cardBatch)
                    val tempCardBackBatch = cardBackBatch
                    if (tempCardBackBatch != null) {
                        batch.render(tempCardBackBatch)
                    }
                    batch.end()
                } catch (e: NullPointerException) {
                    // Recreate the ModelBatch
                    Gdx.app.error("MainScene", "ModelBatch shader was null, recreating")
                    // A fresh ModelBatch replaces the failed one, and that frame's cards are not
                    // drawn.
                    modelBatch?.dispose()
                    modelBatch = ModelBatch()
                } catch (e: IllegalStateException) {
                    // Log and skip this frame
                    Gdx.app.error("MainScene", "ModelBatch state error: ${e.message}")
                }
            } else {
                // Until the flip-in is set up, only the frame texture is drawn.
                game.batch.begin()
                game.batch.draw(frameTexture, 0f, 0f, screenWidth.toFloat(), screenHeight.toFloat())
                game.batch.end()
            }

            // Sets game.batch to the card camera's projection, which the frame-buffer drawing in
            // changeCardsBack relies on.
            cam.update()
            game.batch.projectionMatrix = cam.combined
            // BACK is polled every frame, so a held key fires the event repeatedly.
            if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
                game.listener.onBackPressedEvent()
            }
        }
    }

    /**
     * Sets the camera distance so the grid fills the view. sy is twice the cell height-to-width
     * ratio, and on portrait screens it is also multiplied by h/w.
     */
    override fun resize(width: Int, height: Int) {
        val w = (width * SCREEN_SCALE).toInt()
        val h = (height * SCREEN_SCALE).toInt()
        var sy = h.toFloat() / World.ROWS / (w.toFloat() / World.COLUMNS) * 2
        if (h > w) {
            sy *= h.toFloat() / w
        }
        // Distance at which half the vertical field of view spans sy. For example, at the default
        // 67° field of view, sy = 3 gives about 3 / 0.662 ≈ 4.5.
        val cameraZ = sy / tan((cam.fieldOfView * MathUtils.degreesToRadians * HALF_FOV_MULTIPLIER).toDouble())
            .toFloat()
        cam.viewportWidth = w.toFloat()
        cam.viewportHeight = h.toFloat()
        // The camera sits on the z axis looking at the origin, where initTable centers the grid.
        cam.position[0f, 0f] = cameraZ * CARD_WIDTH
        cam.lookAt(0f, 0f, 0f)
        cam.near = CAMERA_NEAR
        // The camera distance must stay between near 1 and far 30 or the cards are clipped.
        cam.far = CAMERA_FAR
        cam.update()
    }

    override fun hide() {}
    override fun pause() {

    }

    override fun resume() {}

    /**
     * Releases batches and card arrays, then unloads this screen's sounds, the atlas matching the
     * premium state, and the splash texture.
     */
    override fun dispose() {
        game.batch.flush()
        // Ending first means a batch left open by an interrupted frame is not disposed mid-draw.
        modelBatch?.end()
        modelBatch?.dispose()
        cardBatch.dispose()
        cardBackBatch?.dispose()
        frameTexture = null

        animated.clear()
        colorCards.clear()
        backCards.clear()
        letterCards.clear()

        with(game.assets){
            unloadSound("Start_music_L.mp3")
            unloadSound("Box_Letter.mp3")
            for(i in 1 .. jingleSounds.size){
                unloadSound("$i.mp3")
            }
            for (letter in Letter.entries) {
                if (letter != Letter.EMPTY) {
                    unloadSound("${letter.name}.mp3")
                }
            }
            if(game.isPremium)
                unloadAtlas("main_menu.txt", true)
            else {
                unloadAtlas("main_menu_free.txt", true)
            }
            unloadTexture("splash.jpg", true)
        }
    }
}
