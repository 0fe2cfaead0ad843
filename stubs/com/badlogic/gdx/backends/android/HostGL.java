/*
 * Part of the libGDX Android backend stand-in (see AndroidFragmentApplication): this host has no
 * OpenGL ES, so Gdx.gl is a GL20 that draws nothing. It hands out ids, reports shaders compiled,
 * programs linked and framebuffers complete. glReadPixels reads opaque white, except where sprites
 * were drawn with the erasing blend (GL_ZERO, GL_ONE_MINUS_SRC_ALPHA) into the bound framebuffer
 * since its last clear: those pixels read transparent.
 */
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers every GL20 call through a dynamic proxy, keeping only the state that the erase tracking
 * needs: bound framebuffer, viewport, blend function, projection and vertex positions.
 */
final class HostGL implements InvocationHandler {
    private int ids, framebuffer, blendSrc = GL20.GL_ONE, blendDst = GL20.GL_ZERO, stride;
    private boolean blend;
    private final int[] viewport = new int[4];
    private final Matrix4 projection = new Matrix4();
    private FloatBuffer positions;
    /** Erased rectangles (x0, y0, x1, y1 in pixels) of each framebuffer. */
    private final Map<Integer, List<float[]>> erased = new HashMap<>();

    static GL20 create() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, new HostGL());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] a) {
        switch (method.getName()) {
            case "glGenTexture": case "glGenBuffer": case "glGenFramebuffer": case "glGenRenderbuffer":
            case "glCreateShader": case "glCreateProgram":
                return ++ids;
            case "glGetShaderiv": case "glGetProgramiv":
                ((IntBuffer) a[2]).put(0, (int) a[1] == GL20.GL_COMPILE_STATUS || (int) a[1] == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            case "glGetIntegerv":
                ((IntBuffer) a[1]).put(0, (int) a[0] == GL20.GL_FRAMEBUFFER_BINDING ? 0 : 4096);
                return null;
            case "glCheckFramebufferStatus":
                return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glBindFramebuffer":
                framebuffer = (int) a[1];
                return null;
            case "glViewport":
                for (int i = 0; i < 4; i++) viewport[i] = (int) a[i];
                return null;
            case "glEnable": case "glDisable":
                if ((int) a[0] == GL20.GL_BLEND) blend = method.getName().equals("glEnable");
                return null;
            case "glBlendFunc": case "glBlendFuncSeparate":
                blendSrc = (int) a[0];
                blendDst = (int) a[1];
                return null;
            case "glUniformMatrix4fv":
                if (a[3] instanceof float[]) projection.set(java.util.Arrays.copyOfRange((float[]) a[3], (int) a[4], (int) a[4] + 16));
                return null;
            case "glVertexAttribPointer":
                // the first attribute of a vertex is its position
                if (a[5] instanceof FloatBuffer && ((Buffer) a[5]).position() == 0) {
                    positions = (FloatBuffer) a[5];
                    stride = (int) a[4] / 4;
                }
                return null;
            case "glDrawElements":
                // Only the erasing blend is tracked; the index count over six gives quads, so 12
                // indices erase 2 sprites.
                if (blend && blendSrc == GL20.GL_ZERO && blendDst == GL20.GL_ONE_MINUS_SRC_ALPHA && positions != null) erase((int) a[1] / 6);
                return null;
            case "glClear":
                erased.remove(framebuffer);
                return null;
            case "glReadPixels":
                readPixels((int) a[0], (int) a[1], (int) a[2], (int) a[3], (ByteBuffer) a[6]);
                return null;
            case "glGetString": case "glGetShaderInfoLog": case "glGetProgramInfoLog":
                // Real GL returns driver strings and compile or link logs here; this host returns
                // empty ones.
                return "";
        }
        // Any other call does nothing and returns zero, false or null, where GL would act on it.
        Class<?> type = method.getReturnType();
        if (type == int.class) return 0;
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        return null;
    }

    /** Records the pixel bounds of each drawn quad (4 vertices) as erased. */
    private void erase(int quads) {
        List<float[]> rects = erased.computeIfAbsent(framebuffer, k -> new ArrayList<>());
        Vector3 v = new Vector3();
        for (int q = 0; q < quads; q++) {
            float[] r = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int i = q * 4; i < q * 4 + 4; i++) {
                v.set(positions.get(i * stride), positions.get(i * stride + 1), 0).prj(projection);
                float x = viewport[0] + (v.x + 1) / 2 * viewport[2], y = viewport[1] + (v.y + 1) / 2 * viewport[3];
                r[0] = Math.min(r[0], x);
                r[1] = Math.min(r[1], y);
                r[2] = Math.max(r[2], x);
                r[3] = Math.max(r[3], y);
            }
            rects.add(r);
        }
    }

    private void readPixels(int x, int y, int width, int height, ByteBuffer pixels) {
        List<float[]> rects = erased.get(framebuffer);
        for (int py = y; py < y + height; py++) {
            for (int px = x; px < x + width; px++) {
                boolean clear = false;
                if (rects != null) {
                    for (float[] r : rects) clear |= px + 0.5f >= r[0] && px + 0.5f < r[2] && py + 0.5f >= r[1] && py + 0.5f < r[3];
                }
                int i = ((py - y) * width + px - x) * 4;
                pixels.put(i, (byte) 255).put(i + 1, (byte) 255).put(i + 2, (byte) 255).put(i + 3, clear ? 0 : (byte) 255);
            }
        }
    }
}
