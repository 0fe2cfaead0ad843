/*
 * Holds a set of cards and rebuilds one shared mesh from all of them each time renderables are
 * requested, so changed card transforms or vertices show on the next frame. The mesh has room for
 * 8 vertices and 6 indices per card, so the set must not hold more than totalCards cards.
 */
package com.zalvatra.games.fragment

import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.VertexAttribute
import com.badlogic.gdx.graphics.g3d.Material
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.RenderableProvider
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder
import com.badlogic.gdx.utils.Array
import com.badlogic.gdx.utils.Disposable
import com.badlogic.gdx.utils.ObjectSet
import com.badlogic.gdx.utils.Pool

class CardBatch(material: Material, totalCards: Int):
    ObjectSet<Card>(), RenderableProvider, Disposable {

    private val mesh = Mesh(false, totalCards * 8, totalCards * 6,
                                      VertexAttribute.Position(),
                                      VertexAttribute.Normal(),
                                      VertexAttribute.TexCoords(0))
    private val renderable = Renderable()
    private val meshBuilder = MeshBuilder()

    init {
        this.renderable.material = material
    }

    override fun dispose() {
        mesh.dispose()
        meshBuilder.clear()
    }

    /**
     * Each card's vertices are transformed by its matrix as they are added, and one renderable
     * carrying the given material covers the whole set; the pool is not used.
     */
    override fun getRenderables(renderables: Array<Renderable>, pool: Pool<Renderable>) {
        meshBuilder.begin(mesh.vertexAttributes)
        meshBuilder.part("cards", GL20.GL_TRIANGLES, renderable.meshPart)
        this.forEach {
            meshBuilder.setVertexTransform(it.transform)
            meshBuilder.addMesh(it.vertices, it.indices)
        }
        meshBuilder.end(mesh)
        renderables.add(renderable)
    }
}
