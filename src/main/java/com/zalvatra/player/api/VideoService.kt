/*
 * Retrofit interface whose methods each build a GET Call that returns the raw ResponseBody and
 * leave parsing to the caller. Episode requests are marked @Streaming, so the body is read from
 * the connection instead of being buffered whole, and they send a token header. List and image
 * requests send an x header instead. Every request also has a variant that adds a language path
 * segment.
 */
package com.zalvatra.player.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Streaming

interface VideoService {

    @GET("v2/episodes/{episode_id}")
    @Streaming
    fun getEpisode(@Path("episode_id") episodeId: String, @Header("token") token: String): Call<ResponseBody>

    /**
     * Same request with a Range header added, sent as given. A standard value such as
     * bytes=1048576- asks for the body from byte 1048576 onward, for example to resume a partial
     * download.
     */
    @GET("v2/episodes/{episode_id}")
    @Streaming
    fun getEpisode(
        @Path("episode_id") episodeId: String,
        @Header("token") token: String,
        @Header("Range") range: String
    ): Call<ResponseBody>

    @GET("v2/episodes/{lang}/{episode_id}")
    @Streaming
    fun getEpisodeWithLang(@Path("lang") lang: String, @Path("episode_id") episodeId: String, @Header("token") token: String): Call<ResponseBody>

    @GET("v2/episodes/{lang}/{episode_id}")
    @Streaming
    fun getEpisodeWithLang(
        @Path("lang") lang: String,
        @Path("episode_id") episodeId: String,
        @Header("token") token: String,
        @Header("Range") range: String
    ): Call<ResponseBody>

    @GET("list/{endpoint}")
    fun getObjects(@Path("endpoint") endpoint: String, @Header("x") x: String): Call<ResponseBody>

    @GET("list/{lang}/{endpoint}")
    fun getObjectsWithLang(@Path("lang") lang: String, @Path("endpoint") endpoint: String, @Header("x") x: String): Call<ResponseBody>

    /**
     * The path appends .png, so imageName is the bare name. For example, cover requests
     * list/pic/object/video/cover.png.
     */
    @GET("list/pic/object/video/{imageName}.png")
    fun getObjectImage(@Header("x") x: String, @Path("imageName") imageName: String): Call<ResponseBody>

    @GET("list/{lang}/pic/object/video/{imageName}.png")
    fun getObjectImageWithLang(@Path("lang") lang: String, @Header("x") x: String, @Path("imageName") imageName: String): Call<ResponseBody>

    @GET("list/pic/object/icon/{imageName}.png")
    fun getObjectIcon(@Header("x") x: String, @Path("imageName") imageName: String): Call<ResponseBody>

    @GET("list/{lang}/pic/object/icon/{imageName}.png")
    fun getObjectIconWithLang(@Path("lang") lang: String, @Header("x") x: String, @Path("imageName") imageName: String): Call<ResponseBody>

    /**
     * Unlike the object image and icon paths, this one adds no extension, so imageName must
     * already include one.
     */
    @GET("list/pic/bg/{imageName}")
    fun getEpisodeImage(@Header("x") x: String, @Path("imageName") imageName: String): Call<ResponseBody>

    @GET("list/{lang}/pic/bg/{imageName}")
    fun getEpisodeImageWithLang(@Path("lang") lang: String, @Header("x") x: String, @Path("imageName") imageName: String): Call<ResponseBody>

}
