/*
 * Represents one card as a flat quad in 3D space. The sprite supplies corner positions and texture
 * coordinates, which convert repacks into a position, normal and uv layout, while position and
 * angle build the transform. Callers set the resting spot with initPos, then change angle, y or
 * scale. Each change must be followed by update, which resize calls itself, so that the transform
 * stays current.
 */
package com.zalvatra.letters.ui;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

public class Card extends Renderable {

    public Matrix4 transform = new Matrix4();
    private final boolean back;
    public Vector3 position = new Vector3();
    public float defaultY;
    private float defaultZ;
    public float scale = 1.0f;
    public float angle;
    public float[] vertices;
    public short[] indices;
    private final Sprite sprite;
    private final float w;
    private final float h;

    public Card(Sprite sprite, float w, float h, boolean back) {
        this.sprite = sprite;
        this.w = w;
        this.h = h;

        this.back = back;

        init(sprite);
    }

    public void init(Sprite sprite) {
        sprite.setSize(w, h);
        // Centring the quad on the origin makes the rotation about X turn it around its middle.
        sprite.setPosition(-sprite.getWidth() * 0.5f, -sprite.getHeight() * 0.5f);
        sprite.setOriginCenter();
        vertices = convert(sprite.getVertices());
        indices = new short[] {0, 1, 2, 2, 3, 0};
    }

    public void resize(float scale) {
        this.scale = scale;
        sprite.setSize(w * scale, h * scale);
        // A larger scale moves the card toward higher z: scale 1.5 gives defaultZ + 0.0025.
        position.z = defaultZ + (scale - 1f) * 0.005f;
        update();
        vertices = convert(sprite.getVertices());
    }

    /**
     * Each of the four corners becomes x, y, z=0, a normal of 0,0,±1 and u,v, and the colour float
     * is dropped. Back cards face -z and keep the sprite's corner order, while front cards face +z
     * and list corners as 1,0,3,2.
     */
    private float[] convert(float[] vs) {
        return back ?
                new float[] {vs[0], vs[1], 0, 0, 0, -1, vs[3], vs[4], vs[5], vs[6], 0, 0, 0, -1, vs[8], vs[9], vs[10], vs[11], 0, 0, 0, -1, vs[13], vs[14], vs[15], vs[16], 0, 0, 0, -1, vs[18], vs[19]} :
                new float[] {vs[5], vs[6], 0, 0, 0, 1, vs[8], vs[9], vs[0], vs[1], 0, 0, 0, 1, vs[3], vs[4], vs[15], vs[16], 0, 0, 0, 1, vs[18], vs[19], vs[10], vs[11], 0, 0, 0, 1, vs[13], vs[14]};
    }

    public void update() {
        float z = position.z;
        // The angle is in degrees about the X axis.
        transform.setToRotation(Vector3.X, angle);
        // Past 85 degrees y snaps back to defaultY. For a back card the z used in the transform is
        // negated, but position.z itself stays unchanged.
        if (angle > 85f) {
            restoreY();
            if (back) z *= -1f;
        }
        transform.trn(position.x, position.y, z);
        // Re-centres the sprite after any size change made by resize.
        sprite.setPosition(-sprite.getWidth() * 0.5f, -sprite.getHeight() * 0.5f);
    }

    private void restoreY() {
        position.y = defaultY;
    }

    /**
     * Stores the resting y and z that update and resize fall back to.
     */
    public void initPos(float x, float y, float z) {
        defaultY = y;
        defaultZ = z;
        position.set(x, y, z);
    }

    public void dispose() {
        sprite.getTexture().dispose();
    }
}
