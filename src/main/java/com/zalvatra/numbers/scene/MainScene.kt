/*
 * Shows a menu grid of cards, one per cell of World.tiles, drawn in 3D through ModelBatch and a
 * perspective camera. Each cell has a coloured back card and a letter card that bobs up and down.
 * The InputAdapter handles two gestures: dragging across cells runs onMove, which gives short
 * scale pulses and jingles, and a tap without a drag runs onTouch. onTouch renders the chosen
 * number's art into game.fb, slices it into back cards, flips the whole grid and then switches to
 * ScratchScene. The secondary constructor runs the reverse flip from a given frame texture, and
 * the finish flag blocks touches while any flip is running.
 */
package com.zalvatra.numbers.scene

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
import com.zalvatra.numbers.NumbersGame
import com.zalvatra.numbers.tween.CardAccessor
import com.zalvatra.numbers.ui.Card
import com.zalvatra.numbers.ui.CardBatch
import com.zalvatra.numbers.ui.Number
import com.zalvatra.numbers.ui.World
import com.zalvatra.numbers.utils.Utils
import aurelienribon.tweenengine.BaseTween
import aurelienribon.tweenengine.Timeline
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.TweenCallback
import aurelienribon.tweenengine.equations.Elastic
import aurelienribon.tweenengine.equations.Quad
import java.util.HashMap
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * When render is false, render draws frameTexture as a flat image instead of the card batches. The
 * primary constructor asks the listener to show its buttons only when render is true.
 */
class MainScene(private val game: NumbersGame, private var render: Boolean) : Screen {

    /**
     * Counter that selects which jingle a drag plays. touchDown resets it to 1, and onMove walks
     * it up and down, reversing direction through soundDir.
     */
    private var letterSoundCounter = 0

    /**
     * render checks this at several points so that it stops drawing once dispose has run.
     */
    @Volatile
    private var disposed = false // Guard against double dispose from scene change

    companion object {
        const val LETTER_SOUND_PAUSE = 0.5f
        /**
         * The alpha-test attribute discards fragments of the front card material whose alpha is
         * below this value.
         */
        private const val ALPHA_TEST = .65f
        /**
         * Card width in world units. Cell positions, CARD_HEIGHT and the camera distance are all
         * derived from it.
         */
        private const val CARD_WIDTH = 1f
    }

    /**
     * True while a flip is running, and from the secondary constructor until its intro flip
     * completes. touchDragged, touchUp and onTouch ignore input while it is set.
     */
    private var finish = false
    /**
     * Drawn flat while render is false.
     */
    private var frameTexture: TextureRegion? = null
    /**
     * Last touch point in the 0.75-scaled screen space that findCellPosition divides into cells.
     * It is also the reference point for the drag distance threshold.
     */
    private val touchPosition = Vector3()

    /**
     * These three lists run in parallel, each indexed by cell as column + row * COLUMNS: the
     * coloured back, the letter above it and the slice of the flip image.
     */
    private val colorCards = Array<Card>(World.TILES_NUM)
    private val letterCards = Array<Card>(World.TILES_NUM)
    private val backCards = Array<Card>(World.TILES_NUM)
    /**
     * Holds letters whose drag pulse is still running, compared by identity, so that a cell is not
     * pulsed again before its pulse ends.
     */
    private val animated = Array<Number>()
    /**
     * Batch for backCards. It is set when a flip is prepared and cleared when the intro flip
     * completes.
     */
    private var cardBackBatch: CardBatch? = null

    /**
     * Set once a drag passes the distance threshold, so the touchUp that follows is not treated as
     * a tap.
     */
    private var moving = true

    private val jingleSounds = Array<Sound>(15)
    private val letterSounds = HashMap<Number, Sound>(20)
    /**
     * Step of +1 or -1 applied to letterSoundCounter after each jingle.
     */
    private var soundDir = 1

    /**
     * The logical screen is 0.75 of the World size. Touch coordinates are scaled by the same
     * factor so that they match it.
     */
    private val SCREEN_WIDTH = (World.WIDTH * 0.75f).toInt()
    private val SCREEN_HEIGHT = (World.HEIGHT * 0.75f).toInt()

    private val cam = PerspectiveCamera()

    /**
     * The premium atlas holds every letter. Non-premium users get the free pack until openLetters
     * swaps it.
     */
    private var atlas: TextureAtlas = if (game.isPremium) game.assets.getAtlas(game.assets.menuPack, true) else game.assets.getAtlas(game.assets.menuPackFree, true)
    /**
     * Nullable because dispose sets it to null, and render returns early when it is null.
     */
    private var modelBatch : ModelBatch? = ModelBatch()
    /**
     * Holds both the colour and the letter card of every cell, hence twice TILES_NUM. Blending
     * lets transparent parts of a letter show the card beneath it.
     */
    private var cardBatch =
        CardBatch(Material(TextureAttribute.createDiffuse(atlas.textures.first()),
            BlendingAttribute(true, 1f), FloatAttribute.createAlphaTest(ALPHA_TEST)).apply { set() }
            , World.TILES_NUM * 2)

    /**
     * Gives each card the aspect ratio of a screen cell. For example, a 960x540 area with 6
     * columns and 4 rows has 160x135 px cells, so CARD_HEIGHT is 135 / 160 = 0.84375.
     */
    private val CARD_HEIGHT = SCREEN_HEIGHT.toFloat() / World.ROWS * CARD_WIDTH / (SCREEN_WIDTH.toFloat() / World.COLUMNS)
    private var boxSound: Sound

    /**
     * Kotlin runs property initializers and init blocks in source order, so CARD_HEIGHT and
     * cardBatch already hold their values when initTable runs here.
     */
    init {
        initTable()
        setInputProcessor()
        boxSound = game.assets.getSound("Box_Letter.mp3")
        game.music = game.assets.getMusic("Start_music_L.mp3")
        // Jingle files are numbered from 1, so index `it` loads file it + 1.
        repeat(15) {
            jingleSounds.add(game.assets.getSound("${it + 1}.mp3"))
        }
        preloadLetterSounds()
        // The secondary constructor passes false here and shows the buttons later, from its flip
        // timeline callback.
        if (render) game.listener.onShowBtns(true)
        game.playMusic()
    }

    /**
     * Starts with render set to false, so frameTexture is drawn flat until animateCardsIn runs on
     * a later frame and sets render to true.
     */
    constructor(game: NumbersGame, frameTexture: TextureRegion, n: Number) : this(game, false) {
        finish = true
        this.frameTexture = frameTexture
        // Deferred to the render thread, where GL resources can be created, after construction has
        // finished.
        Gdx.app.postRunnable {
            animateCardsIn(frameTexture.texture, n)
        }
    }

    /**
     * Draws the chosen number's mask and front art into game.fb with game.batch, then cuts the
     * buffer's colour texture into back cards through createBackBatch. It returns without drawing
     * when game.fb is null.
     */
    private fun changeCardsBack(number: Number) {
        val fb = game.fb ?: return

        fb.begin()

        // game.batch still carries cam.combined from the last render, so the draws below use the
        // same world units as the cards.
        game.batch.begin()
        // Clears to white, so areas not covered by the art show white on the card backs.
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        val texture = game.assets.getTexture("${number.number}_mask.png", Utils.isFreeLetter(number))
        // Art is sized for a 1920-wide layout, so with SCREEN_WIDTH 960, artScale is 2. A 1080-tall
        // texture then spans 1080 / 2 / SCREEN_HEIGHT of the grid height, which is the whole grid
        // when SCREEN_HEIGHT is 540.
        val artScale = (World.VIDEO_WIDTH / SCREEN_WIDTH.toFloat())
        val cardHeightMask = CARD_HEIGHT * World.ROWS * (texture.height / artScale / SCREEN_HEIGHT)
        // artScale cancels out, so the width is the texture's aspect ratio times the height.
        val cardWidthMask = (texture.width / artScale / texture.height) * artScale * cardHeightMask
        game.batch.draw(texture, ((World.COLUMNS * CARD_WIDTH) / 2 - cardWidthMask), -cardHeightMask / 2, cardWidthMask, cardHeightMask)

        val frontTexture = game.assets.getTexture("${number.number}.png", Utils.isFreeLetter(number))
        // Clamping stops sampling at the texture borders from wrapping round to the opposite edge.
        frontTexture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge)

        val height = CARD_HEIGHT * World.ROWS * (frontTexture.height / artScale / SCREEN_HEIGHT)
        val width = (frontTexture.width / artScale / frontTexture.height) * artScale * height
        // The left edge is placed at the grid's left edge, -(COLUMNS * CARD_WIDTH) / 2, and the
        // art is centred vertically.
        game.batch.draw(frontTexture, (CARD_WIDTH * World.COLUMNS) / -2, -height / 2, width, height)

        game.batch.end()

        cam.update()
        game.batch.projectionMatrix = cam.combined
        fb.end()

        val resultTexture = TextureRegion(fb.colorBufferTexture)
        cardBackBatch = createBackBatch(resultTexture.texture, false)
    }

    /**
     * Splits the texture into a COLUMNS x ROWS grid of regions. It places one back card behind
     * each colour card, at z -0.005 and at the same angle. After a half turn these cards face the
     * camera and together show the whole image. The new cards are appended to backCards, and the
     * returned batch belongs to the caller.
     */
    private fun createBackBatch(texture: Texture, flip : Boolean): CardBatch {
        texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat)
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
        // Blending is off, so the cards draw opaque, but alpha test 0.5 still drops nearly
        // transparent texels.
        val material = Material(TextureAttribute.createDiffuse(texture), BlendingAttribute(false, 1f), FloatAttribute.createAlphaTest(0.5f))
        val batch = CardBatch(material, World.TILES_NUM)
        // Region size uses integer division, so pixels left over at the right or top edge are not
        // used. A 1000 px wide texture split into 6 columns gives 166 px regions.
        val regions = TextureRegion.split(texture, texture.width/World.COLUMNS, texture.height/World.ROWS)
        letterCards.forEachIndexed { index, _ ->
            // Unflipped textures are split bottom-up, so the row order is reversed
            val rowIdx = if (flip) index / World.COLUMNS else (World.ROWS - 1) - index / World.COLUMNS
            val colIdx = index % World.COLUMNS
            val region = regions[rowIdx][colIdx]
            val sprite = Sprite(region)
            sprite.flip(false, flip)
            val color = colorCards[index]
            val back = Card(sprite, CARD_WIDTH, CARD_HEIGHT, true)
            // Sits just behind its colour card, so it is hidden until the cell turns over.
            back.initPos(color.position.x, color.position.y, -0.005f)
            back.angle = color.angle
            back.update()
            batch.add(back)
            backCards.add(back)
        }
        return batch
    }

    /**
     * Reverses the onTouch flip. It turns every card of each cell to 180 degrees so that the
     * slices of texture face the camera, then tweens all three cards back to 0 with Elastic.IN.
     * Cells farther from number.tile start first: a distance of 3 gives a 0.7 s delay, while the
     * tile itself waits 1 s.
     */
    private fun animateCardsIn(texture: Texture, number: Number) {
        cardBackBatch = createBackBatch(texture, false)
        val timeline = Timeline.createSequence()
        timeline.beginParallel()
        colorCards.forEachIndexed { index, _ ->
            val cards = Array<Card>(3)
            colorCards[index].angle = 180f
            colorCards[index].update()
            cards.add(colorCards[index])
            letterCards[index].angle = 180f
            letterCards[index].update()
            cards.add(letterCards[index])
            backCards[index].angle = 180f
            cards.add(backCards[index])
            backCards[index].update()
            // A single tween drives the three cards of a cell together through
            // CardAccessor.ANGLE_X.
            val tween = Tween.to(cards, CardAccessor.ANGLE_X, 1.9f)
            tween.ease(Elastic.IN)
            tween.target(0f)
            tween.delay(Utils.findTilesDistance(number.tile, index, World.COLUMNS) * -0.1f + 1f)
            timeline.push(tween)
        }
        timeline.end()
        timeline.setCallback(object : TweenCallback {
            override fun onEvent(type: Int, source: BaseTween<*>?) {
                if (type == TweenCallback.COMPLETE) {
                    // Once COMPLETE arrives, the back cards are dropped and finish is cleared, which
                    // lets touches through again.
                    backCards.clear()
                    cardBackBatch?.dispose()
                    cardBackBatch = null
                    finish = false
                }
                game.listener.onShowBtns(true)
            }
        })
        timeline.start(game.tween)

        // Uses the libGDX Timer to play the box sound and restart music 0.5 s after the flip
        // starts.
        Timer().scheduleTask(object : Timer.Task() {
            override fun run() {
                game.boxBackSound?.play(1f)
                game.playMusic()
            }
        }, 0.5f)
        render = true
    }

    /**
     * Maps a point in the scaled screen space to a cell index. The column comes from x and the row
     * from y, with y counted downward from the top as touch input is. The cell size is truncated
     * by integer division, so with 160 px cells an x of 350 gives column 2.
     */
    private fun findCellPosition(touchPoint: Vector3) : Int {
        val x = (touchPoint.x / (SCREEN_WIDTH / World.COLUMNS)).toInt()
        val y = (touchPoint.y / (SCREEN_HEIGHT / World.ROWS)).toInt()
        var cellPosition = x + (y * World.COLUMNS)
        // Positions past the last cell fall back to the first one
        if (cellPosition > 23) cellPosition = 0
        return cellPosition
    }

    /**
     * Builds the grid row by row from the top, appending to colorCards and letterCards, so list
     * index equals k + j * COLUMNS. It also starts a bob tween on each letter. openLetters calls
     * it again after replacing cardBatch, which is why the lists are cleared first.
     */
    private fun initTable() {
        val begin = Timeline.createSequence()
        colorCards.clear(); letterCards.clear()
        begin.beginParallel()
        for (j in 0 until World.ROWS) {
            for (k in 0 until World.COLUMNS) {
                val pos = k + j * World.COLUMNS
                val number = World.tiles[pos]

                // Cell centres are measured from the grid centre. With 6 columns, k 0 gives x -2.5
                // and k 5 gives 2.5 card widths, and y falls as j grows so row 0 is on top.
                val x = (k - World.COLUMNS / 2f + 0.5f) * CARD_WIDTH
                val y = (World.ROWS / 2f - j - 0.5f) * CARD_HEIGHT

                var drawable: Sprite = atlas.createSprite("back/${number.number}") //back
                val color = Card(drawable, CARD_WIDTH, CARD_HEIGHT, false)
                // Small z offsets keep the layers in order: letter at 0.001, colour at 9.8e-5 and
                // back slice at -0.005.
                color.initPos(x, y, 9.8e-5f)
                cardBatch.add(color)
                colorCards.add(color)
                color.update()

                // An empty cell gets a blank Sprite and is left out of cardBatch. It still takes a
                // slot in letterCards so that indices stay aligned with World.tiles.
                drawable = if (isEmpty(number)) Sprite() else atlas.createSprite("${number.number}").apply {
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
                }
                val letter = Card(drawable, CARD_WIDTH, (drawable.height / drawable.width) * CARD_HEIGHT, false)
                letter.initPos(x, y, 0.001f)

                val tween = Tween.to(letter, CardAccessor.POS_Y, 0.5f)
                tween.targetRelative(-0.06f)
                // A 0.5 s tween repeated 200000 times keeps bobbing for about 28 hours, which in
                // practice lasts the life of the scene.
                tween.repeatYoyo(200000, 0.0f)
                // The random delay staggers the letters so they do not bob in step.
                tween.delay(MathUtils.random(-30f, 1f))
                begin.push(tween)
                letter.update()
                if (!isEmpty(number)) { cardBatch.add(letter) }
                letterCards.add(letter)
            }
        }
        begin.end()
        begin.start(game.tween)
    }

    /**
     * Returns true for the three placeholder tiles that have no letter; these cells are never
     * pulsed, tapped or given a voice clip.
     */
    private fun isEmpty(letter : Number) = (letter == Number.EMPTY_TOP || letter == Number.EMPTY_BTM_LEFT || letter == Number.EMPTY_BTM_RIGHT)

    /**
     * Starts scale tweens on the dragged-over cell. The animated list holds the letter until its
     * letter tween reports COMPLETE, so the same cell is not retriggered meanwhile.
     */
    private fun onMove() {
        val cellPos = findCellPosition(touchPosition)
        if (cellPos < 0 || cellPos > World.tiles.size - 1) return
        val letter = World.tiles[cellPos]
        // An empty cell, or a letter that is still pulsing, gets no new pulse.
        if (isEmpty(letter) || animated.contains(letter, true)) return
        animated.add(letter)
        val card = colorCards[cellPos]
        Tween.to(card, CardAccessor.SCALE_XY, 0.2f).apply {
            target(1.2f)
            ease(Quad.INOUT)
            // Plays forward to the target and back once, so the card grows and returns to its
            // size.
            repeatYoyo(1, -0.05f)
            start(game.tween)
        }
        Tween.to(letterCards[cellPos], CardAccessor.SCALE_XY, 0.2f).apply {
            target(1.3f)
            ease(Quad.INOUT)
            repeatYoyo(1, -0.05f)
            setCallback(object : TweenCallback {
                override fun onEvent(type: Int, source: BaseTween<*>?) {
                    if (type == TweenCallback.COMPLETE) animated.removeValue(letter, true)
                }
            })
            start(game.tween)
        }
        // Clamps the counter into range, then plays the jingle one below it. For example, a
        // counter of 1 plays jingle 0.
        jingleSounds.apply {
            if (letterSoundCounter == size) letterSoundCounter = size - 1
            if (letterSoundCounter < 0) letterSoundCounter = 0
            get(min(max(0, letterSoundCounter - 1), jingleSounds.size-1)).play(1f)
        }
        letterSoundCounter += soundDir
        // Bounces the counter between the ends so that a long drag climbs and then descends
        // through the jingles.
        if (letterSoundCounter > 15) { letterSoundCounter = 14; soundDir = -1 }
        else if (letterSoundCounter < 1) { letterSoundCounter = 2; soundDir = 1 }
    }

    /**
     * Handles a tap. A non-premium user tapping a locked letter gets the purchase prompt.
     * Otherwise onTouch pulses the cell, plays the letter's voice, renders that number's art onto
     * back cards and flips every cell half a turn before switching to ScratchScene.
     */
    private fun onTouch() {
        val letter = World.tiles[findCellPosition(touchPosition)]
        if (isEmpty(letter) || finish) return
        if (!Utils.isFreeLetter(letter) && !game.isPremium) { game.listener.onBuyPremium(BuyPremiumEvent()); return }

        val card = colorCards[findCellPosition(touchPosition)]
        Tween.to(card, CardAccessor.SCALE_XY, 0.4f).apply {
            target(1.2f)
            ease(Quad.INOUT)
            repeatYoyo(1, -0.05f)
            start(game.tween)
        }
        Tween.to(letterCards[findCellPosition(touchPosition)], CardAccessor.SCALE_XY, 0.4f).apply {
            target(1.3f)
            ease(Quad.INOUT)
            repeatYoyo(1, -0.05f)
            start(game.tween)
        }

        // Set before the flip starts so that touches during the animation are ignored.
        finish = true
        letterSounds[letter]?.play(1f)
        val cellPosition = findCellPosition(touchPosition) //card to flip
        // Must run before the timeline is built, because the loop below reads backCards.
        changeCardsBack(letter)

        val timeline = Timeline.createSequence()
        timeline.beginParallel()
        colorCards.forEachIndexed { idx, _ ->
            val cards = Array<Card>(3)
            cards.apply {
                add(colorCards[idx]); add(letterCards[idx]); add(backCards[idx])
            }
            val tween = Tween.to(cards, CardAccessor.ANGLE_X, 1.9f)
            tween.ease(Elastic.OUT)
            // The target is relative to the current angle, so each cell turns a further 180
            // degrees.
            tween.target(cards[0].angle + 180f)
            // The ripple spreads out from the tapped cell: it starts at 0.75 s, and a cell 2 away
            // starts at 1.15 s.
            tween.delay(Utils.findTilesDistance(cellPosition, idx, World.COLUMNS) * 0.2f + .75f)
            timeline.push(tween)
        }
        timeline.end()
        timeline.setCallback(object : TweenCallback {
            override fun onEvent(type: Int, source: BaseTween<*>?) {
                // Deferred to the next frame so that the screen switch and dispose do not happen
                // inside game.tween.update, which render is still running.
                if (type == TweenCallback.COMPLETE) Gdx.app.postRunnable {
                    // Hand over to the scratch scene for the chosen number
                    timeline.kill()
                    // Detaches this scene's adapter before the new screen takes over.
                    Gdx.input.inputProcessor = null
                    game.setScreen(ScratchScene(game, letter))
                    dispose()
                }
            }
        })
        timeline.start(game.tween)
        // An empty timeline that only pauses acts as a 0.5 s timer for the box sound.
        Timeline.createSequence().apply {
            beginSequence(); pushPause(0.5f); end()
            setCallback(object : TweenCallback { override fun onEvent(type: Int, source: BaseTween<*>?) { if (type == TweenCallback.COMPLETE) boxSound.play(1f) } })
            start(game.tween)
        }
        game.stopMusic()
        game.listener.onShowBtns(false)
    }

    /**
     * Switches to the full atlas on the render thread. It loads menuPack and unloads the free
     * pack, rebuilds modelBatch and cardBatch around the new atlas texture, then rebuilds the
     * grid.
     */
    fun openLetters() {
        Gdx.app.postRunnable {
            atlas = game.assets.getAtlas(game.assets.menuPack, true)
            game.assets.unloadAtlas(game.assets.menuPackFree, true)
            modelBatch?.dispose()
            modelBatch = ModelBatch()
            cardBatch.dispose()
            cardBatch = CardBatch(Material(TextureAttribute.createDiffuse(atlas.textures.first()),
                BlendingAttribute(true, 1f), FloatAttribute.createAlphaTest(ALPHA_TEST)).apply { set() }
                , World.TILES_NUM * 2)
            initTable()
        }
    }

    private fun preloadLetterSounds() {
        // Loads one voice clip per non-empty number, keyed by Number. dispose unloads the same
        // paths.
        Number.entries.forEach { number -> if (!isEmpty(number)) { letterSounds[number] = game.assets.getSound("main_menu/${number.number}_main.mp3") }}
    }

    private fun setInputProcessor() {
        Gdx.input.inputProcessor = object : InputAdapter() {
            // Starting a new touch clears drag state and records the starting point, scaled by
            // 0.75.
            override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean { letterSoundCounter = 1; moving = false
                touchPosition.set(Gdx.input.x * 0.75f, Gdx.input.y * 0.75f, 0f); return super.touchDown(screenX, screenY, pointer, button) }

            override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
                if (finish) return true
                // The point must move more than SCREEN_WIDTH / 22.5 (about 42.7 for 960) from the
                // last recorded point. Because the point is then reset, onMove fires at most once
                // per such step.
                if ((sqrt((touchPosition.y - screenY * 0.75f).toDouble().pow(2.0) +
                            (touchPosition.x - screenX * 0.75f).toDouble().pow(2.0)) > SCREEN_WIDTH / 22.5f)) { moving = true
                    touchPosition.set(Gdx.input.x * 0.75f, Gdx.input.y * 0.75f, 0f); onMove() }
                return super.touchDragged(screenX, screenY, pointer)
            }

            override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
                // If the touch became a drag, or a flip is running, releasing it is not a tap.
                if (moving || finish) return super.touchUp(screenX, screenY, pointer, button)
                touchPosition.set(Gdx.input.x * 0.75f, Gdx.input.y * 0.75f, 0f); onTouch()
                return super.touchUp(screenX, screenY, pointer, button)
            }
        }
    }

    override fun show() {}
    /**
     * Advances all tweens by delta before drawing, so tween callbacks, including the hand-over
     * queued by onTouch, are triggered from inside this call.
     */
    override fun render(delta: Float) {
        // Guard against rendering after dispose/null batches
        if (disposed || modelBatch == null) return

        game.tween.update(delta)
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)

        if (render) {
            // Local null check - මාර්ගයෙහි නැතිවුවහොත් Render ඉවත් කරයි
            val batch = modelBatch ?: return
            if (disposed) return

            try {
                batch.begin(cam)

                // Crash වීමට පෙර එක් වරක් Disposed දැයි බැලීම
                if (disposed) {
                    batch.end()
                    return
                }

                batch.render(cardBatch)
                cardBackBatch?.let {
                    batch.render(it)
                }

                batch.end()
            } catch (e: NullPointerException) {
                // Shader එක මැකීගියහොත් Crash වීම වැළැක්වීමට Batch එක නැවත සැකසීම
                Gdx.app.error("MainScene", "ModelBatch shader was null, recreating")
                modelBatch?.dispose()
                modelBatch = ModelBatch()
            } catch (e: IllegalStateException) {
                // Batch එක State එකෙන් පිට වී ඇත්නම්
                Gdx.app.error("MainScene", "ModelBatch state error: ${e.message}")
            }
        } else {
            // Before the intro flip starts, the frame image is drawn flat across the logical
            // screen.
            game.batch.begin()
            game.batch.draw(frameTexture, 0f, 0f,
                SCREEN_WIDTH.toFloat(), SCREEN_HEIGHT.toFloat())
            game.batch.end()
        }

        cam.update()
        // changeCardsBack depends on game.batch carrying this projection.
        game.batch.projectionMatrix = cam.combined

        // Polled every frame, so the event repeats for as long as the key is held.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) game.listener.onBackPressedEvent()
    }

    /**
     * Places the camera on the z axis so that the grid fills the view. The distance starts at
     * twice the cell aspect, grows by height / width on portrait screens, and is divided by
     * tan(fov / 2). For example, 1920x1080 with 6x4 cells gives 1.6875 / tan(33.5°), about 2.55 at
     * the default 67 degree field of view.
     */
    override fun resize(width: Int, height: Int) {
        val screenWidth = (width * 0.75f).toInt()
        val screenHeight = (height * 0.75f).toInt()
        var distance = screenHeight.toFloat() / World.ROWS / (screenWidth.toFloat() / World.COLUMNS) * 2
        if (screenHeight > screenWidth) distance *= (screenHeight.toFloat() / screenWidth)
        distance /= tan(0.5f * (cam.fieldOfView * MathUtils.degRad))
        cam.viewportWidth = screenWidth.toFloat()
        cam.viewportHeight = screenHeight.toFloat()
        cam.position.set(0f, 0f, distance * CARD_WIDTH)
        cam.lookAt(0f,0f,0f)
        // The grid sits at z 0, well inside these clip planes.
        cam.near = 1f
        cam.far = 30f
        cam.update()
    }
    override fun hide() {}
    override fun pause() {}
    override fun resume() {}

    /**
     * Runs once, guarded by disposed. It frees the batches and unloads by path the audio, atlas
     * and splash texture.
     */
    override fun dispose() {
        // Guard against double dispose from scene transitions
        if (disposed) return
        disposed = true

        // Submits any pending draws of the shared batch before resources are released.
        game.batch.flush()

        // end is wrapped in try because the batch may not be inside begin, and any error there is
        // ignored.
        try { modelBatch?.end() } catch (_: Exception) {}
        try { modelBatch?.dispose() } catch (_: Exception) {}
        modelBatch = null

        cardBatch.dispose()
        cardBackBatch?.dispose()
        frameTexture = null

        animated.clear()
        colorCards.clear()
        backCards.clear()
        letterCards.clear()

        // Dispose audio assets
        game.assets.unloadSound("Start_music_L.mp3")
        game.assets.unloadSound("Box_Letter.mp3")
        // Dispose jingle sounds individually
        jingleSounds.forEachIndexed { idx, _ -> game.assets.unloadSound("${idx + 1}.mp3") }
        // Dispose letter sounds
        Number.entries.forEach { letter -> if (!isEmpty(letter)) game.assets.unloadSound("main_menu/${letter.number}_main.mp3") }

        // Dispose texture atlases
        if (game.isPremium) game.assets.unloadAtlas(game.assets.menuPack, true)
        else game.assets.unloadAtlas(game.assets.menuPackFree, true)
        game.assets.unloadTexture("splash.jpg", true)
    }
}
