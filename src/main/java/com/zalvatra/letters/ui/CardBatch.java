/*
 * Holds a set of cards and, each time the renderer asks, merges all of them into one mesh drawn
 * with a single material. Each card's vertices are transformed by its own matrix as they are
 * added, so one renderable covers every card.
 */
package com.zalvatra.letters.ui;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;

public class CardBatch extends ObjectSet<Card> implements RenderableProvider, Disposable {

    private Mesh mesh;
    private MeshBuilder meshBuilder;
    private Renderable renderable;

    public CardBatch(Material material, int maxCardCount) {
        // Room for 8 vertices and 6 indices per card, while each card adds 4 vertices and 6
        // indices in the position, normal and uv layout that Card.convert builds.
        mesh = new Mesh(false, maxCardCount * 8, maxCardCount * 6, VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.TexCoords(0));
        meshBuilder = new MeshBuilder();
        renderable = new Renderable();
        renderable.material = material;
    }

    @Override
    public void getRenderables(Array<Renderable> renderables, Pool<Renderable> pool) {
        meshBuilder.begin(mesh.getVertexAttributes());
        // The mesh is rebuilt into the same part on every call and the same renderable is returned
        // each time, so card changes appear on the next frame. The pool is not used.
        meshBuilder.part("cards", GL20.GL_TRIANGLES, renderable.meshPart);
        for (Card card : this) {
            meshBuilder.setVertexTransform(card.transform);
            meshBuilder.addMesh(card.vertices, card.indices);
        }
        meshBuilder.end(mesh);
        renderables.add(renderable);
    }

    @Override
    public void dispose() {
        mesh.dispose();
        // Releases the mesh and builder but not the material.
        meshBuilder.clear();
    }
}
