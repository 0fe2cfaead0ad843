/*
 * Loads the atlases for one letter's scene, builds the one-shot and looping animations drawn for
 * it, and keeps a separate clock for each animated element. init must run first, because every
 * atlas and animation here is lateinit. Each frame, applyDelta advances all the clocks.
 * updateAnimations and updateGrassAnimations then swap in new animations when the current ones
 * finish, and changeState passes interaction changes to the shared Animator. That Animator picks
 * the kid, fruit and bug clips, and dispose releases the atlases init loaded.
 */
package com.zalvatra.games.scene.controller

import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.utils.Array
import com.zalvatra.games.animation.Animator
import com.zalvatra.games.animation.Interact
import com.zalvatra.games.fragment.Letter
import com.zalvatra.games.storage.LettersAssetManager
import com.zalvatra.games.utils.Utils

/**
 * letter supplies every asset name used below, so the same letter drives both loading in init and
 * unloading in dispose.
 */
class DrawSceneAnimationController(
    private val assets: LettersAssetManager,
    private val letter: Letter
) {
    /**
     * Reading any of these atlases, or the animations below, before init() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fruitAtlas: TextureAtlas
        private set
    lateinit var dotAtlas: TextureAtlas
        private set
    lateinit var bugAtlas: TextureAtlas
        private set
    lateinit var kidAtlas: TextureAtlas
        private set
    lateinit var letterAtlas: TextureAtlas
        private set
    lateinit var bushAtlas: TextureAtlas
        private set
    lateinit var grassFrontAtlasIn: TextureAtlas
        private set
    lateinit var grassBackAtlasIn: TextureAtlas
        private set
    lateinit var grassFrontAtlasIdle: TextureAtlas
        private set
    lateinit var grassBackAtlasIdle: TextureAtlas
        private set

    /**
     * The Animator holds the interaction state and chooses each kid, fruit and bug clip; this
     * controller only stores the Animation objects it returns and resets their clocks.
     */
    val animator: Animator = Animator()
    lateinit var letterAnimation: Animation<TextureAtlas.AtlasRegion>
        private set
    lateinit var fruitAnimation: Animation<TextureAtlas.AtlasRegion>
        private set
    lateinit var dotAnimation: Animation<TextureAtlas.AtlasRegion>
        private set
    lateinit var defaultDot: TextureAtlas.AtlasRegion
        private set
    lateinit var bushAnimation: Animation<TextureAtlas.AtlasRegion>
        private set
    lateinit var grassFrontAnimation: Animation<TextureAtlas.AtlasRegion>
        private set
    lateinit var grassBackAnimation: Animation<TextureAtlas.AtlasRegion>
        private set
    lateinit var bugAnimation: Animation<TextureAtlas.AtlasRegion>
        private set
    lateinit var kidAnimation: Animation<TextureAtlas.AtlasRegion>
        private set

    /**
     * Each element keeps its own clock so it can restart from zero without disturbing the others;
     * applyDelta advances all of them by the same delta.
     */
    var currentDot: Int = 0
    var dotAnimationTotalDuration: Float = 0f
        private set
    var stateTime: Float = 0f
    var kidStateTime: Float = 0f
    var fruitStateTime: Float = 0f
    var bugStateTime: Float = 0f
    var startStateTime: Float = 0f
    var dotsTime: Float = 0f

    fun init() {
        fruitAtlas = assets.getAtlas("${letter.fruit}.txt", Utils.isFreeLetter(letter.fruit))
        dotAtlas = assets.getAtlas("pins.txt", true)
        bugAtlas = assets.getAtlas("${letter.bug}.txt", Utils.isFreeLetter(letter.bug))
        kidAtlas = assets.getAtlas("${letter.kid}.txt", true)
        letterAtlas = assets.getAtlas("${letter.name}.txt", Utils.isFreeLetter(letter))
        grassBackAtlasIn = assets.getAtlas("grass_back_in.txt", true)
        grassBackAtlasIdle = assets.getAtlas("grass_back_idle.txt", true)
        grassFrontAtlasIn = assets.getAtlas("grass_front_in.txt", true)
        grassFrontAtlasIdle = assets.getAtlas("grass_front_idle.txt", true)
        bushAtlas = assets.getAtlas("${letter.bush}.txt", Utils.isFreeLetter(letter.bush))

        letterAnimation = Animation(0.045f, letterAtlas.findRegions("${letter.name}_in/${letter.name}_in"))
        kidAnimation = animator.kid(kidAtlas, letter.kid)
        fruitAnimation = animator.fruit(fruitAtlas, letter.fruit)
        bugAnimation = animator.bug(bugAtlas, letter.bug)

        // The dot region set must not be empty: its first frame becomes defaultDot, and get(0) on
        // an empty Array throws.
        val dotFrames: Array<TextureAtlas.AtlasRegion> = dotAtlas.findRegions("${letter.dot}/${letter.dot}")
        defaultDot = dotFrames.get(0)
        // One full dot loop lasts the frame duration times the frame count. For example, 10 frames
        // give 0.33 s, so at dotsTime 1.0 applyDelta sets currentDot to 3.
        dotAnimationTotalDuration = DOT_FRAME_DURATION * dotFrames.size
        dotAnimation = Animation(DOT_FRAME_DURATION, dotFrames, Animation.PlayMode.LOOP)

        // Grass and bush start in NORMAL mode; updateGrassAnimations uses that mode to tell an
        // intro apart from the LOOP idle clip that replaces it.
        grassFrontAnimation = Animation(0.044f, grassFrontAtlasIn.findRegions("grass_front_in"), Animation.PlayMode.NORMAL)
        grassBackAnimation = Animation(0.044f, grassBackAtlasIn.findRegions("grass_back_in"), Animation.PlayMode.NORMAL)
        bushAnimation = Animation(0.033f, bushAtlas.findRegions("${letter.bush}_in/${letter.bush}_in"), Animation.PlayMode.NORMAL)
    }

    /**
     * Must run after init, since it reads the grass animations' play modes; each name and flag
     * pair matches the one used to load that atlas in init.
     */
    fun dispose() {
        assets.unloadAtlas("${letter.fruit}.txt", Utils.isFreeLetter(letter.fruit))
        assets.unloadAtlas("pins.txt", true)
        assets.unloadAtlas("${letter.bug}.txt", Utils.isFreeLetter(letter.bug))
        assets.unloadAtlas("${letter.kid}.txt", true)
        assets.unloadAtlas("${letter.bush}.txt", Utils.isFreeLetter(letter.bush))
        assets.unloadAtlas("${letter.name}.txt", Utils.isFreeLetter(letter))
        assets.unloadAtlas("grass_back_idle.txt", true)
        assets.unloadAtlas("grass_front_idle.txt", true)
        // The intro grass atlases are released here only while still in NORMAL mode.
        // updateGrassAnimations has already unloaded them if it switched to the idle loop, so each
        // is unloaded once.
        if (grassFrontAnimation.playMode == Animation.PlayMode.NORMAL) {
            assets.unloadAtlas("grass_front_in.txt", true)
        }
        if (grassBackAnimation.playMode == Animation.PlayMode.NORMAL) {
            assets.unloadAtlas("grass_back_in.txt", true)
        }
    }

    fun applyDelta(delta: Float) {
        stateTime += delta
        kidStateTime += delta
        fruitStateTime += delta
        bugStateTime += delta
        startStateTime += delta
        dotsTime += delta
        // Number of complete dot animation cycles played so far
        currentDot = (dotsTime / dotAnimationTotalDuration).toInt()
    }

    /**
     * A finished kid clip always advances to the next one, while fruit and bug clips advance only
     * outside FINAL. Returns true only when the bug clip has finished while in OUT, and then
     * leaves that clip and its clock untouched; every other path returns false.
     */
    fun updateAnimations(): Boolean {
        if (kidAnimation.isAnimationFinished(kidStateTime)) {
            kidStateTime = 0f
            animator.nextKid()
            kidAnimation = animator.kid(kidAtlas, letter.kid)
        }
        if (fruitAnimation.isAnimationFinished(fruitStateTime) && animator.interact != Interact.FINAL) {
            fruitStateTime = 0f
            animator.nextFruit()
            fruitAnimation = animator.fruit(fruitAtlas, letter.fruit)
        }
        if (bugAnimation.isAnimationFinished(bugStateTime) && animator.interact != Interact.FINAL) {
            return if (animator.interact == Interact.OUT) {
                return true
            } else {
                if (animator.interact != Interact.IDLE) {

                }
                bugStateTime = 0f
                animator.nextBug()
                bugAnimation = animator.bug(bugAtlas, letter.bug)
                false
            }
        }
        return false
    }

    // During the first 10 seconds, swaps finished intro animations for their idle loops
    fun updateGrassAnimations() {
        // Once startStateTime reaches 10 s, no swap happens at all. Any intro still running then
        // keeps its NORMAL mode, and its atlas stays loaded until dispose.
        if (startStateTime >= 10f) {
            return
        }

        // The play-mode test makes this swap and its unload happen once. The grass intros are
        // timed from startStateTime, which nothing in this class resets.
        if (grassFrontAnimation.playMode == Animation.PlayMode.NORMAL && grassFrontAnimation.isAnimationFinished(startStateTime)) {
            grassFrontAnimation = Animation(0.066f, grassFrontAtlasIdle.findRegions("grass_front_idle"), Animation.PlayMode.LOOP)
            assets.unloadAtlas("grass_front_in.txt", true)
        }

        // The bush is timed from stateTime instead, and resetting that clock to zero starts the
        // idle clip from its first frame.
        if (bushAnimation.isAnimationFinished(stateTime)) {
            bushAnimation = Animation(0.066f, bushAtlas.findRegions("${letter.bush}_idle/${letter.bush}_idle"), Animation.PlayMode.LOOP)
            stateTime = 0f
        }

        if (grassBackAnimation.playMode == Animation.PlayMode.NORMAL && grassBackAnimation.isAnimationFinished(startStateTime)) {
            grassBackAnimation = Animation(0.066f, grassBackAtlasIdle.findRegions("grass_back_idle"), Animation.PlayMode.LOOP)
            assets.unloadAtlas("grass_back_in.txt", true)
        }
    }

    /**
     * True once the bug clip for OUT has played through; updateAnimations returns true under the
     * same condition.
     */
    val isOutAnimationComplete: Boolean
        get() = animator.interact == Interact.OUT && bugAnimation.isAnimationFinished(bugStateTime)

    /**
     * Same check as above, but for the PRESSURE state.
     */
    val isPressureAnimationComplete: Boolean
        get() = animator.interact == Interact.PRESSURE && bugAnimation.isAnimationFinished(bugStateTime)

    /**
     * Does nothing when newState equals the current state, so repeated calls do not restart clips.
     * Otherwise, only the elements the Animator reports having are rebuilt, each with its clock
     * reset to zero.
     */
    fun changeState(newState: Interact) {
        if (animator.interact != newState) {
            animator.change(newState)
            if (animator.hasFruit()) {
                fruitStateTime = 0f
                fruitAnimation = animator.fruit(fruitAtlas, letter.fruit)
            }
            if (animator.hasBug()) {
                bugStateTime = 0f
                bugAnimation = animator.bug(bugAtlas, letter.bug)
            }
            if (animator.hasKid()) {
                kidStateTime = 0f
                kidAnimation = animator.kid(kidAtlas, letter.kid)
            }
        }
    }

    companion object {
        /**
         * Used both by the dot Animation and by the cycle length behind currentDot, so the two
         * stay in step.
         */
        private const val DOT_FRAME_DURATION = 0.033f
    }
}
