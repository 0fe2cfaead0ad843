/*
 * Gathers cards in a set and merges them into one mesh drawn with a single material.
 * getRenderables rebuilds the whole mesh from each card's current transform and vertices, so cards
 * must call update before rendering.
 */
package com.zalvatra.numbers.ui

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

class CardBatch(material: Material, totalCards: Int) : ObjectSet<Card>(), RenderableProvider,
    Disposable {
    private val mesh: Mesh
    private val renderable: Renderable = Renderable()
    private val meshBuilder: MeshBuilder = MeshBuilder()

    init {
        // Position, normal and texture coordinates give eight floats per vertex, which matches
        // Card's layout. Capacity is totalCards * 8 vertices and totalCards * 6 indices.
        mesh = Mesh(
            false, totalCards * 8, totalCards * 6,
            VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.TexCoords(0)
        )
        renderable.material = material
    }

    override fun dispose() {
        mesh.dispose()
        meshBuilder.clear()
    }

    override fun getRenderables(renderables: Array<Renderable>, pool: Pool<Renderable>) {
        meshBuilder.begin(mesh.vertexAttributes)
        meshBuilder.part("cards", GL20.GL_TRIANGLES, renderable.meshPart)
        val iterator: Iterator<Card> = iterator()
        while (iterator.hasNext()) {
            val card = iterator.next()
            meshBuilder.setVertexTransform(card.transform)
            meshBuilder.addMesh(card.vertices, card.indices)
        }
        meshBuilder.end(mesh)
        // The same renderable is added on every call and points at the rebuilt mesh part.
        renderables.add(renderable)
    }
}
