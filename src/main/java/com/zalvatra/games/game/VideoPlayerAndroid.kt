/*
 * Plays a video asset through MediaPlayer into a SurfaceTexture backed by a GL external texture,
 * and draws the newest frame over a width by height rectangle. play tears down any earlier
 * playback and then prepares asynchronously. The prepared callback marks the player buffered and
 * starts it, and the frame callback sets a flag that render checks. render calls updateTexImage
 * only when a new frame has arrived, then draws with the texture's transform matrix. Completion is
 * posted to the GL thread, and stop releases the player, surface, SurfaceTexture and GL texture.
 */
package com.zalvatra.games.game

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.opengl.GLES11Ext
import android.view.Surface
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidFileHandle
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.VertexAttribute
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.math.Matrix4
import com.zalvatra.core.video.VideoPlayer

/**
 * Plays a video asset over a game scene: Android's MediaPlayer decodes it onto a SurfaceTexture
 * that feeds a GL external texture, and render() draws the newest frame over the whole width x
 * height world. It is used on the GL thread; the media player's completion is posted back to it.
 */
class VideoPlayerAndroid(width: Float, height: Float) : VideoPlayer {
    /**
     * Maps world units from (0, 0) at bottom-left to (width, height) at top-right.
     */
    private val projection = Matrix4().setToOrtho2D(0f, 0f, width, height)
    /**
     * The shader and mesh are built in the constructor, so a GL context must be current when the
     * object is created.
     */
    private val shader = ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER)
    /**
     * Each vertex holds x, y, z, u and v: (0,0) maps to uv (0,0), (width,0) to (1,0),
     * (width,height) to (1,1) and (0,height) to (0,1). The indices split this quad into two
     * triangles.
     */
    private val mesh = Mesh(true, 4, 6, VertexAttribute.Position(), VertexAttribute.TexCoords(0)).apply {
        setVertices(floatArrayOf(0f, 0f, 0f, 0f, 0f, width, 0f, 0f, 1f, 0f, width, height, 0f, 1f, 1f, 0f, height, 0f, 0f, 1f))
        setIndices(shortArrayOf(0, 1, 2, 2, 3, 0))
    }
    /**
     * getTransformMatrix refills this matrix on every render, so the flip or crop of the current
     * frame is applied in the vertex shader.
     */
    private val textureMatrix = FloatArray(16)
    /**
     * Zero means no texture has been generated; stop checks this before deleting.
     */
    private var textureId = 0
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var player: MediaPlayer? = null
    private var listener: VideoPlayer.CompletionListener? = null

    /**
     * The SurfaceTexture callback sets this flag on its own thread and render clears it on the GL
     * thread, hence volatile.
     */
    @Volatile
    private var frameAvailable = false

    /** True once the media player is prepared and has started. */
    @Volatile
    override var isBuffered = false
        private set

    /**
     * This reads false when no player exists.
     */
    override val isPlaying: Boolean
        get() = player?.isPlaying == true

    override fun play(file: FileHandle) {
        val afd = (file as AndroidFileHandle).assetFileDescriptor
        // Any earlier player and its texture are released before the new ones are made.
        stop()
        textureId = Gdx.gl.glGenTexture()
        val texture = SurfaceTexture(textureId)
        // Only a flag is set here, because updateTexImage must run on the thread that owns the GL
        // context.
        texture.setOnFrameAvailableListener { frameAvailable = true }
        surfaceTexture = texture
        surface = Surface(texture)
        player = MediaPlayer().apply {
            setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            // MediaPlayer keeps its own copy of the descriptor after setDataSource, so the asset
            // descriptor can be closed at once.
            afd.close()
            setSurface(surface)
            setOnPreparedListener {
                isBuffered = true
                it.start()
            }
            // The listener is reached through the field when completion fires, so a listener set
            // after play is still called, on the GL thread.
            setOnCompletionListener { Gdx.app.postRunnable { listener?.onCompletionListener(file) } }
            // prepareAsync returns at once; isBuffered stays false until the prepared callback
            // runs.
            prepareAsync()
        }
    }

    override fun render() {
        // Nothing is drawn until play has created a texture.
        val texture = surfaceTexture ?: return
        if (frameAvailable) {
            frameAvailable = false
            texture.updateTexImage()
        }
        texture.getTransformMatrix(textureMatrix)
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0)
        Gdx.gl.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        shader.bind()
        shader.setUniformMatrix("u_projTrans", projection)
        shader.setUniformMatrix4fv("u_texMatrix", textureMatrix, 0, 16)
        shader.setUniformi("u_texture", 0)
        mesh.render(shader, GL20.GL_TRIANGLES)
    }

    /**
     * The player is released before the surface it renders into. A second call finds everything
     * null and only clears isBuffered.
     */
    override fun stop() {
        player?.release()
        player = null
        surface?.release()
        surface = null
        surfaceTexture?.release()
        surfaceTexture = null
        if (textureId != 0) Gdx.gl.glDeleteTexture(textureId)
        textureId = 0
        isBuffered = false
    }

    /**
     * The shader and mesh live for the whole object, so only dispose frees them; stop frees the
     * per-video resources.
     */
    override fun dispose() {
        stop()
        shader.dispose()
        mesh.dispose()
    }

    override fun setOnCompletionListener(listener: VideoPlayer.CompletionListener) {
        this.listener = listener
    }

    companion object {
        private const val VERTEX_SHADER = """
            attribute vec4 a_position;
            attribute vec4 a_texCoord0;
            uniform mat4 u_projTrans;
            uniform mat4 u_texMatrix;
            varying vec2 v_texCoords;
            void main() {
                v_texCoords = (u_texMatrix * a_texCoord0).xy;
                gl_Position = u_projTrans * a_position;
            }"""
        /**
         * samplerExternalOES needs the OES external image extension, which matches the
         * GL_TEXTURE_EXTERNAL_OES binding used in render.
         */
        private const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            uniform samplerExternalOES u_texture;
            varying vec2 v_texCoords;
            void main() {
                gl_FragColor = texture2D(u_texture, v_texCoords);
            }"""
    }
}
