/*
 * Runs a zero-gravity Box2D world that stands in for the shape sprites. It builds one dynamic body
 * per sprite from fixture templates read from physics.xml, adds pupil circles tied to each body by
 * rope joints, and adds kinematic walls. A contact listener plays hit sounds, and doPhysicsStep
 * advances the world in fixed steps. updatePairs then copies each body's position and angle back
 * onto its sprites. The sound throttle counter is shared between the listener and doPhysicsStep,
 * and createWalls must run before moveWalls or restoreWalls.
 */
package com.zalvatra.shapes.physics

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.BodyDef
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer
import com.badlogic.gdx.physics.box2d.CircleShape
import com.badlogic.gdx.physics.box2d.Contact
import com.badlogic.gdx.physics.box2d.ContactImpulse
import com.badlogic.gdx.physics.box2d.ContactListener
import com.badlogic.gdx.physics.box2d.Fixture
import com.badlogic.gdx.physics.box2d.FixtureDef
import com.badlogic.gdx.physics.box2d.Manifold
import com.badlogic.gdx.physics.box2d.PolygonShape
import com.badlogic.gdx.physics.box2d.Shape
import com.badlogic.gdx.physics.box2d.World
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef
import com.badlogic.gdx.utils.SerializationException
import com.badlogic.gdx.utils.XmlReader
import com.zalvatra.shapes.assets.HitSnd
import com.zalvatra.shapes.holder.Screen
import com.zalvatra.shapes.struct.FaceRect
import com.zalvatra.shapes.struct.PairHolder
import com.zalvatra.shapes.struct.ShapePair
import com.zalvatra.shapes.utils.Randomizer
import com.zalvatra.shapes.utils.World.volume

import java.io.IOException

import kotlin.math.min

import shapeloader.ShapeLibrary
import shapeloader.ShapeXmlParser

class Box2dManager {

    private val TAG = Box2dManager::class.java.canonicalName

    /**
     * Bodies keyed by the caller's key; a repeated key replaces the entry, so clear and
     * updatePairs only see the latest body for it.
     */
    private val bodies = mutableMapOf<Int, Body>()
    /**
     * Pupil fixtures made by createEye, kept so drawEyes can draw them and clear can destroy their
     * bodies.
     */
    private val eyes = mutableListOf<Fixture>()
    /**
     * Set only by createWalls and restoreWalls; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var leftWall: Body
    private lateinit var rightWall: Body

    // Physics system
    val world: World
    private var debugRenderer: Box2DDebugRenderer
    /**
     * Size of each world step, in the scaled time units that doPhysicsStep feeds into accumulator.
     */
    private val TIME_STEP: Float = 0.023f
    /**
     * Sound throttle: beginContact plays only once contactStep exceeds this, then resets it,
     * giving at most one round of sounds per 0.5 of summed deltaTime.
     */
    private  val CONTACT_STEP_MAX:Float = 0.5f
    private var contactStep = 0f
    /**
     * Scaled time not yet consumed by whole steps, carried over to the next frame.
     */
    private var accumulator = 0f
    //init for bodies
    private val physicsBodies: ShapeLibrary

    var playSnds = true

    init {
        // Zero gravity with sleeping allowed, so bodies move only by the velocities this class
        // sets.
        world = World(Vector2.Zero, true)
        debugRenderer = Box2DDebugRenderer()
        val physicsFile: FileHandle = Gdx.files.internal(com.zalvatra.shapes.utils.World.assetsPath + "data/physics.xml")
        physicsBodies = ShapeLibrary()
        // An IOException while parsing is rethrown as SerializationException, so construction
        // fails instead of leaving the parser unset.
        try {
            val rootElement = XmlReader().parse(physicsFile)
            physicsBodies.parser = ShapeXmlParser(rootElement)
        } catch (e: IOException) {
            e.printStackTrace()
            throw SerializationException("failed to load physics shapes XML")
        }

        playSnds = true

        world.setContactListener(object : ContactListener {
            override fun beginContact(contact: Contact?) {
                // костыль  - отфильтровал частые вызовы коллбеков о столкновении
                if (playSnds) {
                    // When the throttle is still closed the contact is ignored and contactStep is
                    // not reset.
                    if (contactStep > CONTACT_STEP_MAX) {

                        // Two dynamic fixtures give the shapes sound; any other pair, including a
                        // null contact, gives the wall sound, since pupils are dynamic too.
                        if (contact?.fixtureA?.body?.type == BodyType.DynamicBody) {
                            if (contact?.fixtureB?.body?.type == BodyType.DynamicBody) {
                                HitSnd.hit_shapes()
                                    .play(volume)
                            } else {
                                HitSnd.hit_wall().play(volume)
                            }
                        } else {
                            HitSnd.hit_wall().play(volume)
                        }


                        // Roughly a 30 percent chance of also playing one random voice on top of
                        // the hit sound.
                        if (Math.random() > 0.7f) {
                            val voices = arrayOf<HitSnd>(
                                HitSnd.hit_B_voice,
                                HitSnd.hit_M_voice,
                                HitSnd.hit_2_voice,
                                HitSnd.hit_S_voice
                            )
                            val voice: HitSnd =
                                Randomizer.oneOf(voices)
                            voice().play(volume)
                        }

                        contactStep = 0f
                    }
                }


            }

            override fun endContact(contact: Contact?) {}

            override fun preSolve(contact: Contact?, oldManifold: Manifold?) {

            }

            override fun postSolve(contact: Contact?, impulse: ContactImpulse?) {

            }

        })
    }

    /**
     * Adds one pupil: a small dynamic circle placed at the parent's position plus the scaled pupil
     * offset, held by a rope joint. Scale is sprite height over template height; for example,
     * height 200 over 100 gives 2, so r = 5 gives a radius of 10. With a pupil area radius of 20,
     * maxLength = 20*2 - 3*10 = 10.
     */
    private

    fun createEye(
        pair: PairHolder,
        pupilPosition: FaceRect.PupilPositions,
        parent: Body,
        r: Float
    ) {
        val scale: Float = pair.shapeSprite.height / pair.pair.shape.type.h
        val circle: Shape = CircleShape()
        circle.radius = r * scale

        val circleBodyDef = BodyDef()
        circleBodyDef.type = BodyType.DynamicBody
        circleBodyDef.position.set(
            parent.position.x + pupilPosition.circle.x * scale,
            parent.position.y + pupilPosition.circle.y * scale
        )

        val circleBody: Body = world.createBody(circleBodyDef)
        circleBody.localCenter.set(circle.radius, circle.radius)

        circleBody.linearDamping = 0.5f
        circleBody.angularDamping = 0.5f

        val circleFixtureDef = FixtureDef()
        circleFixtureDef.shape = circle
        circleFixtureDef.density = 0.5f
        circleFixtureDef.friction = 0.1f
        circleFixtureDef.restitution = 0.1f

        val circleFixture = circleBody.createFixture(circleFixtureDef)
        eyes.add(circleFixture)

        val ropeJoint = RopeJointDef()
        ropeJoint.bodyA = parent
        ropeJoint.bodyB = circleBody
        ropeJoint.localAnchorA.set(pupilPosition.circle.x * scale, pupilPosition.circle.y * scale)
        ropeJoint.localAnchorB.set(circle.radius, circle.radius)
        ropeJoint.maxLength = pupilPosition.circle.radius * scale - 3 * circle.radius
        // Stops the pupil from colliding with the face body it is tied to.
        ropeJoint.collideConnected = false
        world.createJoint(ropeJoint)
        // Box2D copies the shape into the fixture, so the local shape can be freed here.
        circle.dispose()

    }

    /**
     * setAsBox takes half extents, so w and h are half sizes; (0, 0, widthPx, 2) spans from
     * -widthPx to widthPx and is 4 tall. The wall is kinematic, so it only moves by set velocity.
     */
    private fun createWall(x: Float, y: Float, w: Float, h: Float): Body {

        val bodyDef = BodyDef()
        bodyDef.position.set(Vector2(x, y))
        val body = world.createBody(bodyDef)
        body.type = BodyType.KinematicBody
        val shape = PolygonShape()
        shape.setAsBox(w, h)
        body.createFixture(shape, 0.0f)
        shape.dispose()
        return body

    }

    /**
     * Sets velocities directly rather than applying forces, pulling each body toward the screen
     * middle in proportion to its distance. A center at (100,300) with middle (400,300) gives
     * difference (-300,0) and velocity (24,0), plus a fixed spin of 0.1 rad/s.
     */
    fun applyForces(bodies: Map<Int, Body>) {
        val screenMiddle = Vector2(Screen.widthPx / 2f, Screen.heightPx / 2f)
        for (b in bodies.values) {
            val difference = b.worldCenter.sub(screenMiddle)
            val vLin = difference.scl(-0.08f, -0.08f)
            var vAng = 0.1f
            b.angularVelocity = vAng
            b.linearVelocity = vLin
        }
    }

    /**
     * Destroys tracked shape bodies and pupil bodies along with their joints, but leaves the walls
     * in the world.
     */
    fun clear() {
        world.clearForces()
        for ((_, value) in bodies) {
            world.destroyBody(value)
        }
        bodies.clear()
        for (e in eyes) {
            world.destroyBody(e.body)
        }
        eyes.clear()

    }

    /**
     * Builds the body from the template named name, scaling circle offsets, radii and polygons by
     * sprite height over template height. The shared template shapes are overwritten on each call,
     * which works because createFixture copies them. Polygon.setScale is absolute, so scales do
     * not compound across calls.
     */
    fun createDynamicBody(key: Int, s: Sprite, name: String, pair: ShapePair): Body {
        val shapeBodyDef = BodyDef()
        shapeBodyDef.type = BodyType.DynamicBody
        shapeBodyDef.position.set(s.x, s.y)
        val scale: Float = s.height / pair.shape.type.h

        val template = physicsBodies.parser.bodyTemplates[name]
        var body: Body? = null

        //apply scale to shape model
        //first Circle if exist
        //then Polygon
        if (template != null) {
            body = world.createBody(shapeBodyDef)
            for (fixture in template.fixtures) {
                val fixtureDef = fixture.fixtureDef
                val circle = fixture.circle
                if (circle != null) {
                    val position = circle.position
                    position.set(circle.x * scale, circle.y * scale)
                    val circleShape = circle.shape
                    circleShape.radius = circle.r * scale
                    circleShape.position = position
                    fixtureDef.shape = circleShape
                    body.createFixture(fixtureDef)
                }
                val polygons = fixture.polygons
                if (polygons != null) {
                    for (polygonTemplate in polygons) {
                        val polygon = polygonTemplate.polygon
                        polygon.setScale(scale, scale)
                        val polygonShape = polygonTemplate.shape
                        polygonShape.set(polygon.transformedVertices)
                        fixtureDef.shape = polygonShape
                        body.createFixture(fixtureDef)
                    }
                }
            }
        }

        // An unknown name leaves body null and this throws NullPointerException.
        body!!.linearDamping = 0.00001f
        body.localCenter.set(s.originX / 2, s.originY / 2)

        bodies[key] = body
        return body
    }

    /**
     * Bodies whose key has no holder, or whose eyesAnimationNumber has no pupil set, get no eyes.
     */
    fun createJoints(bodies: Map<Int, Body>, holders: Map<Int, PairHolder>) {
        for ((key, value) in bodies) {
            val holder = holders[key]
            if (holder == null) continue
            val r = holder.pair.shape.type.face.r
            Gdx.app.log("createJoints():Box2dManager", holder.pair.shape.type.name+"_"+holder.eyesAnimationNumber)
            val pupils = holder.pair.shape.type.face.pupils[holder.eyesAnimationNumber] ?: continue
            createEye(holder, pupils.rightPupil, value, r)
            createEye(holder, pupils.leftPupil, value, r)
        }
    }
    /**
     * Top and bottom walls are not kept; only the side walls can later be moved or restored.
     */
    fun createWalls() {
        createWall(0f, 0f, Screen.widthPx, 2f)
        createWall(0f, Screen.heightPx, Screen.widthPx, 2f)
        leftWall = createWall(0f, 0f, 2f, Screen.heightPx)
        rightWall = createWall(Screen.widthPx, Screen.heightPx, 2f, Screen.heightPx)
    }

    /**
     * contactStep uses the raw deltaTime. Simulation time is deltaTime capped at 1.25, then times
     * 50: deltaTime 0.016 gives 0.8, which runs 34 steps of 0.023 and carries about 0.018 forward.
     * The cap limits one frame to about 2717 steps.
     */
    fun doPhysicsStep(deltaTime: Float) {
        // fixed time step
        contactStep = contactStep+deltaTime
        val frameTime = min(deltaTime, 1.25f) *50
        accumulator += frameTime
        while (accumulator >= TIME_STEP) {
            world.step(TIME_STEP, 3, 3)
            accumulator -= TIME_STEP
        }
    }

    /**
     * Sets the velocity to the offset from the body center to the touch, so the body would cover
     * it in one time unit; center (10,10) and touch (30,10) give (20,0). Unknown ids are ignored.
     */
    fun dragBodyTo(id: Int, touch: Vector3) {
        bodies[id]?.apply {
            val difference = worldCenter.sub(Vector2(touch.x, touch.y))
            val vLin = difference.scl(-1f, -1f)
            linearVelocity = vLin
        }
    }

    fun drawDebug(camera: Camera) {
        debugRenderer.render(world, camera.combined)
    }

    /**
     * One sprite is reused for every pupil, sized to its diameter and centered on its body
     * position.
     */
    fun drawEyes(eye: Sprite, batch: SpriteBatch) {
        for (fixture in eyes) {
            val angle = Math.toDegrees(fixture.body.angle.toDouble()).toFloat()
            eye.setSize(2 * fixture.shape.radius, 2 * fixture.shape.radius)
            eye.setOriginCenter()
            eye.setCenter(fixture.body.position.x, fixture.body.position.y)
            eye.rotation = angle
            eye.draw(batch)
        }
    }

    fun isBodiesEmpty(): Boolean {
        return bodies.isEmpty()
    }

    /**
     * Both side walls move left, the left one faster: widthPx 640 and changeDuration 2 give -16
     * and -10. They keep that velocity until restoreWalls replaces them.
     */
    fun moveWalls(changeDuration: Float) {
        leftWall.setLinearVelocity(-Screen.widthPx / 20 / changeDuration, 0f)
        rightWall.setLinearVelocity(-Screen.widthPx / 32 / changeDuration, 0f)
    }

    /**
     * Replaces the side walls with new ones at their starting positions, which also clears the
     * velocity set by moveWalls.
     */
    fun restoreWalls() {
        world.destroyBody(leftWall)
        world.destroyBody(rightWall)
        leftWall = createWall(0f, 0f, 2f, Screen.heightPx)
        rightWall = createWall(Screen.widthPx, Screen.heightPx, 2f, Screen.heightPx)
    }

    fun updatePairs(holders: Map<Int, PairHolder>) {
        for ((key, value) in bodies) {
            // retrieve the updated body position into the GameObject
            val holder = holders[key]
            if (holder != null) {
                val rads = value.angle
                val angle = Math.toDegrees(rads.toDouble()).toFloat()
                // The origin is set to (0,0) because the body was created at the sprite's x,y, so
                // rotating about that corner matches the body's angle.
                holder.shapeSprite.setOrigin(0f, 0f)
                holder.shapeSprite.setPosition(value.position.x, value.position.y)
                holder.shapeSprite.rotation = angle
                holder.frameSprite.setOrigin(0f, 0f)
                holder.frameSprite.setPosition(value.position.x, value.position.y)
                holder.frameSprite.rotation = angle
                holder.shadow?.setOrigin(0f, 0f)
                holder.shadow?.setPosition(value.position.x, value.position.y)
                holder.shadow?.rotation = angle
            }
        }
    }
}
