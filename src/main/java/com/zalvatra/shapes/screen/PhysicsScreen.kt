/*
 * Runs a play screen where generated shape sprites first show animated faces and then become Box2D
 * bodies the player can drag. show() loads assets and calls createPairs, which places sprites in a
 * coroutine and posts createFaces back to the render thread. render() steps physics, then draws
 * background, shadows, shapes, faces and eyes. When an eye animation ends with no bodies yet,
 * drawFaces calls createBox2d, which builds bodies and joints and schedules one delayed push.
 * Gestures share the selected key: touchDown sets it, pan moves that shape, and tap and panStop
 * clear it.
 */
package com.zalvatra.shapes.screen

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Screen
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.input.GestureDetector
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.Box2D
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.ScreenUtils
import aurelienribon.tweenengine.Tween
import aurelienribon.tweenengine.equations.Quad
import com.zalvatra.shapes.ShapesGame
import com.zalvatra.shapes.assets.ActionSnd
import com.zalvatra.shapes.assets.Atlas
import com.zalvatra.shapes.assets.Background
import com.zalvatra.shapes.assets.HitSnd
import com.zalvatra.shapes.assets.Textures
import com.zalvatra.shapes.generate.LevelFactory
import com.zalvatra.shapes.generate.SpriteFactory
import com.zalvatra.shapes.level.Level
import com.zalvatra.shapes.physics.Box2dManager
import com.zalvatra.shapes.struct.PairHolder
import com.zalvatra.shapes.struct.Quadro
import com.zalvatra.shapes.struct.Size
import com.zalvatra.shapes.tween.SpriteAccessor
import com.zalvatra.shapes.utils.KtxGestureDetector
import com.zalvatra.shapes.utils.PositionUtils
import com.zalvatra.shapes.utils.Randomizer
import com.zalvatra.shapes.utils.World
import ktx.async.KtxAsync
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import kotlinx.coroutines.launch

class PhysicsScreen(private val game: ShapesGame) : KtxGestureDetector(), Screen, Disposable {
  private val camera = OrthographicCamera()
  private val touch = Vector3()
  private val point = Vector2()
  private val box2D: Box2dManager = Box2dManager()
  /**
   * Key of the holder being dragged; 0 means no shape is selected, and render draws the selected
   * one last so it stays on top.
   */
  private var selected = 0
  /**
   * Holders keyed by pair id; passed to SpriteFactory.locateSprites in createPairs and read each
   * frame by render and the gesture handlers.
   */
  private val holders = mutableMapOf<Int, PairHolder>()
  private var background: Sprite? = null
  private var back: Background? = null

  private lateinit var eye: Sprite
  private lateinit var frame: Sprite
  /**
   * Seconds since the faces were created; drives the eye and mouth animations and is reset by
   * createFaces.
   */
  private var stateTime: Float = 0f

  /**
   * True while createPairs is placing sprites; render skips shapes and faces until the posted
   * callback clears it.
   */
  private var changing = true

  /**
   * Pending one-shot force timer, kept so hide and longPress can cancel it.
   */
  private var forceTimer: Timer? = null

  init {
    Box2D.init()
    box2D.createWalls()
  }

  private fun createBox2d() {
    val bodies = mutableMapOf<Int, Body>()
    // One body per holder, built from its shape sprite, figure name and pair; the same map then
    // feeds the joints and the delayed forces.
    holders.forEach { (key, value) ->
      bodies[key] = box2D.createDynamicBody(key, value.shapeSprite, value.pair.shape.type.figure.name, value.pair)
    }
    box2D.createJoints(bodies, holders)

    // One-shot timer that applies forces on the render thread 1.5 s after the bodies exist, then
    // cancels itself so its thread ends.
    val timer = Timer()
    forceTimer = timer
    timer.schedule(object : TimerTask() {
      override fun run() {
        timer.cancel()
        Gdx.app.postRunnable {
          // If hide or longPress nulled or replaced forceTimer before this runs, the identity
          // check fails and no forces reach the new or cleared world.
          if (forceTimer === timer) {
            forceTimer = null
            box2D.applyForces(bodies)
          }
        }
      }
    }, 1500)
  }

  private fun createPairs(holdersIn: MutableMap<Int, PairHolder>) {
    changing = true
    val level = Level.PHYSICS_SHAPES
    // Inclusive range, so a round has 3 to 7 shapes; the count is written into the shared level
    // object.
    level.shapes = MathUtils.random(3, 7)
    // Falls back to the first Background constant when show() has not picked one yet.
    val backName = (back?.name) ?: Background.values().first().name

    val shapePairsIn = LevelFactory.levelToPairs(level, backName, listOf())
    val spritesIn = mutableMapOf<Int, Quadro<Sprite, Sprite, Sprite, Sprite>>()
    shapePairsIn.forEach { pairOut ->
      spritesIn[pairOut.id] = Quadro(
        SpriteFactory.getBorderSprite(pairOut.frame),
        SpriteFactory.getShapeSprite(pairOut.shape),
        SpriteFactory.getShadowSprite(pairOut.shape),
        Sprite()
      )
    }

    // The result comes back through postRunnable so that clearing changing and createFaces happen
    // on the render thread.
    KtxAsync.launch {
      SpriteFactory.locateSprites(
        shapePairsIn, spritesIn, holdersIn, game.bestPoints, level, backName, listOf()
      )
      Gdx.app.postRunnable {
        changing = false
        createFaces()
      }
    }
  }

  private fun createFaces() {
    Atlas.faces.load()
    val facesAtlas = Atlas.faces.invoke()
    stateTime = 0f
    holders.forEach { (key, value) ->
      val figure = value.pair.shape.type.figure
      // One of five face variants per holder, selecting both its eye and mouth atlas regions.
      val faceNumber = MathUtils.random(1, 5)
      val pathEyes =
        "${figure.name.lowercase()}/face_${faceNumber}/${value.pair.shape.size.name}/eyes/eyes"
      val pathMouth =
        "${figure.name.lowercase()}/face_${faceNumber}/${value.pair.shape.size.name}/mouth/mouth"
      Gdx.app.log("ANIMATION_EYES", pathEyes)
      Gdx.app.log("ANIMATION_MOUTH", pathMouth)
      // Frames last 0.086 s and NORMAL mode holds the last frame, so an 8-frame eye animation
      // finishes at about 0.69 s.
      val eyesAnimation = Animation<TextureRegion>(0.086f, facesAtlas.findRegions(pathEyes), Animation.PlayMode.NORMAL)
      val mouthAnimation = Animation<TextureRegion>(0.086f, facesAtlas.findRegions(pathMouth), Animation.PlayMode.NORMAL)

      this.holders[key]?.apply {
        this.eyesAnimation = eyesAnimation
        this.mouthAnimation = mouthAnimation
        this.eyesAnimationNumber = faceNumber
      }
    }
    ActionSnd.Waking.invoke()?.play(World.volume)

    stateTime = 0f
  }

  private fun drawFaceAnimation(
    txt: TextureAtlas.AtlasRegion,
    holder: Sprite,
    scale: Float
  ) {
    frame = Sprite(txt).apply {
      setScale(scale)
    }
    // Offsets the anchor by the gap between the packed region's centre and the original image
    // centre; e.g. originalWidth 100, packedWidth 60, offsetX 10 gives 10 - 50 + 30 = -10, times
    // scale.
    val pos = PositionUtils.getPosition(
      holder.x,
      holder.y,
      holder.width / 2 + ((txt.offsetX - txt.originalWidth / 2 + txt.packedWidth / 2) * scale),
      holder.height / 2 + ((txt.offsetY - txt.originalHeight / 2 + txt.packedHeight / 2) * scale),
      PositionUtils.normalAbsoluteAngleDegrees(holder.rotation)
    )
    frame.setOriginCenter()
    frame.setCenter(pos.x, pos.y)
    frame.setOriginCenter()
    frame.rotation = holder.rotation
    frame.draw(game.batch)
  }

  private fun drawFaces(p: PairHolder) {
    if (stateTime < 0) return
    p.eyesAnimation?.let {
      it.getKeyFrame(stateTime, false)?.let { txtEyes ->
        val sizeWAlpha =
          p.pair.shape.type.sizes[Size.L]
            ?: 1f

        val currentSizeAlpha =
          p.pair.shape.type.sizes[p.pair.shape.size]
            ?: 1f

        // Sizes the face to the sprite relative to size L; e.g. height 200, type height 100, L
        // factor 1.2 and current factor 0.8 give 200 / 100 * 1.2 / 0.8 = 3.
        val scale = p.shapeSprite.height / p.pair.shape.type.h * sizeWAlpha / currentSizeAlpha
        drawFaceAnimation(txtEyes as TextureAtlas.AtlasRegion, p.shapeSprite, scale)
        // The mouth starts after 0.7 s but samples 0.6 s behind, so at stateTime 0.9 it shows
        // frame 3 (0.3 / 0.086).
        if (stateTime > 0.7f) {
          // without a mouth frame the physics bodies are not created yet
          p.mouthAnimation
            ?.let {
              it.getKeyFrame(
                stateTime - 0.6f,
                false
              )?.let { txtMouth ->
                drawFaceAnimation(
                  txtMouth as TextureAtlas.AtlasRegion,
                  p.shapeSprite,
                  scale
                )
              }
            } ?: return
        }
        p.eyesAnimation?.let {
          // Checked for every holder each frame; bodies for all holders are built on the first
          // frame where a finished eye animation meets isBodiesEmpty() returning true.
          if (it.isAnimationFinished(stateTime) && box2D.isBodiesEmpty()) {
            createBox2d()
          }
        }
      }
    }
  }

  override fun render(delta: Float) {
    ScreenUtils.clear(0.3f, 0.3f, 0.5f, 1f, true)
    camera.update()
    game.batch.projectionMatrix = camera.combined
    stateTime += delta
    // step the physics simulation forward
    box2D.doPhysicsStep(delta)
    box2D.updatePairs(holders)

    game.batch.begin()
    background?.let {
      it.draw(game.batch)
    }
    if (background != null && !changing) {
      holders.forEach { (key, value) ->
        if (selected != key) {
          // Shadow centre comes from the sprite's origin plus the origin-to-centre offset, passed
          // with the normalised rotation; the shadow then copies the sprite's rotation.
          val shPos = PositionUtils.getPosition(
            value.shapeSprite.x + value.shapeSprite.originX,
            value.shapeSprite.y + value.shapeSprite.originY,
            value.shapeSprite.width / 2 - value.shapeSprite.originX,
            value.shapeSprite.height / 2 - value.shapeSprite.originY,
            PositionUtils.normalAbsoluteAngleDegrees(value.shapeSprite.rotation)
          )
          value.shadow?.let { shadow ->
            shadow.setOriginCenter()
            shadow.setCenter(
              shPos.x,
              shPos.y
            )
            shadow.rotation = value.shapeSprite.rotation
            shadow.draw(game.batch)
          }
          value.shapeSprite.draw(game.batch)
        }
      }
      // Drawn after all others so the dragged shape appears above them.
      holders[selected]?.apply {
        val shPos = PositionUtils.getPosition(
          shapeSprite.x + shapeSprite.originX,
          shapeSprite.y + shapeSprite.originY,
          shapeSprite.width / 2 - shapeSprite.originX,
          shapeSprite.height / 2 - shapeSprite.originY,
          PositionUtils.normalAbsoluteAngleDegrees(shapeSprite.rotation)
        )
        shadow?.let {
          it.setOriginCenter()
          it.setCenter(
            shPos.x,
            shPos.y
          )
          it.rotation = shapeSprite.rotation
          it.draw(game.batch)
        }
        shapeSprite.draw(game.batch)
      }
      holders.forEach { (_, value) ->
        drawFaces(value)
      }
      box2D.drawEyes(eye, game.batch)
    }

    game.batch.end()

    if (Gdx.input.isKeyPressed(Input.Keys.BACK)) game.changeScreenToMenu()
  }

  override fun resize(width: Int, height: Int) {}
  override fun show() {
    changing = false
    Textures.z_pupil.load()
    eye = Sprite(Textures.z_pupil.invoke());
    frame = Sprite(Textures.z_pupil.invoke());
    back = Randomizer.oneOf(Background.values())
    val screen = com.zalvatra.shapes.holder.Screen
    back!!.load().let {
      background = Sprite(it).apply {
        setPosition(0f, 0f)
        // Fits the background to the screen width keeping its aspect; e.g. a 2048-wide texture on
        // a 1024 px screen gives ratio 2 and size 1024 by height / 2.
        val ratio = width / screen.widthPx
        setSize(width / ratio, height / ratio)
      }
    }

    Box2D.init()
    // Set InputProcessor
    Gdx.input.inputProcessor = GestureDetector(this)

    camera.setToOrtho(
      false,
      screen.widthPx.toFloat(),
      screen.heightPx.toFloat()
    )
    camera.update()
    createPairs(holders)
    holders.forEach { (_, value) ->
      value.startBounce(game.tween)
    }

    HitSnd.values().forEach {
      it.load()
    }

    ActionSnd.values().forEach {
      it.load()
    }

    playMusic()
  }

  override fun hide() {
    holders.clear()
    selected = 0
    // Cancelling and nulling the timer stops the delayed push from applying forces after
    // box2D.clear().
    forceTimer?.cancel()
    forceTimer = null
    box2D.clear()
    background?.texture?.let { texture ->
      texture.dispose()
    }

    game.tween.killAll()
    Atlas.values().forEach { it.unload() }

  }

  private fun onPanStop() {
    selected = 0
  }

  private fun playMusic() {
    game.playMusic()
  }

  override fun pause() {}
  override fun resume() {}
  override fun dispose() {}
  override fun touchDown(x: Float, y: Float, pointer: Int, button: Int): Boolean {

    // Selects the first holder, in map insertion order, whose bounding rectangle holds the
    // world-space point; a miss keeps the previous selection.
    touch.set(x, y, 0f)
    // transform from screen to GL coordinates
    camera.unproject(touch)
    point.set(touch.x, touch.y)
    for ((k, v) in holders) {
      if (v.shapeSprite.boundingRectangle.contains(point)) {
        selected = k
        break
      }
    }

    return true
  }

  override fun tap(x: Float, y: Float, count: Int, button: Int): Boolean {
    selected = 0;
    return super.tap(x, y, count, button)
  }

  override fun longPress(x: Float, y: Float): Boolean {
    // Regenerates a round with the same background; faces and bodies are rebuilt later through
    // createPairs, createFaces and drawFaces.
    game.tween.killAll()
    forceTimer?.cancel()
    forceTimer = null
    box2D.clear()
    holders.clear()
    createPairs(holders)
    return true
  }

  override fun pan(x: Float, y: Float, deltaX: Float, deltaY: Float): Boolean {
    if (selected != 0) {
      // get the touch position in world coordinates
      touch.set(x, y, 0f)
      // transform from screen to GL coordinates
      camera.unproject(touch)
      // Before bodies exist the sprite is tweened toward the finger; afterwards the physics body
      // is dragged instead.
      if (box2D.isBodiesEmpty()) {
        holders[selected]?.apply {
          val moveTween = Tween.to(shapeSprite, SpriteAccessor.CENTER_XY, 0.05f)
          moveTween.target(touch.x, touch.y)
          moveTween.ease(Quad.OUT)
          moveTween.start(game.tween)
          if (pair.shape.rotation != 0f) {
            val distPointToBorderCenterAbs =
              abs(
                Vector2.dst(
                  frameSprite.x,
                  frameSprite.y,
                  shapeSprite.x,
                  shapeSprite.y
                )
              )
            // Rotation eases toward zero as the shape nears its frame; e.g. rotation 90 and frame
            // width 200 give a 150 threshold, and distance 75 sets 45 degrees; beyond it rotation
            // stays unchanged.
            if (distPointToBorderCenterAbs < frameSprite.width * 0.75) {
              shapeSprite.rotation =
                pair.shape.rotation / (frameSprite.width * 0.75f) * distPointToBorderCenterAbs
            }
          }
        }
      } else {
        box2D.dragBodyTo(selected, touch)
      }
    }
    return true
  }

  override fun panStop(x: Float, y: Float, pointer: Int, button: Int): Boolean {
    onPanStop()
    selected = 0
    return true
  }
}
