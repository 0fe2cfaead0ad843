/*
 * Wraps three libGDX asset managers: one for bundled assets, one reading from an expansion
 * archive, and one for sounds and music. Getters prefix paths with "atlas/" or "snd/", load on
 * demand and block until the asset is ready, while loadAtlas and preloadSound only queue work that
 * update() advances. Atlas unloads are deferred: unloadAtlas records them in an ordered map that
 * update() drains one entry per call once loading is idle, and a later request for the same atlas
 * removes its pending entry so it stays loaded.
 */
package com.zalvatra.letters.storage;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.ZipResourceFile;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.OrderedMap;
import com.zalvatra.letters.file.ArchiveFileHandleResolver;
import com.zalvatra.letters.utils.Pair;

import java.io.IOException;
import java.util.zip.ZipFile;

public class LettersAssetManager {

    public static final String MENU_PACK = "main_menu.txt";
    public static final String MENU_PACK_FREE = "main_menu_free.txt";

    public static final String PINS = "pins.txt";
    public static final String BLUE_DOT = "pin_blue";
    public static final String GREEN_DOT = "pin_green";
    public static final String RED_DOT = "pin_red";
    public static final String ORANGE_DOT = "pin_orange";
    public static final String BLUE_DARK_DOT = "pin_darkblue";

    public static final String BUG_BLUE = "bug_blue";
    public static final String BUG_ORANGE = "bug_orange";
    public static final String BUG_LADYBUG = "bug_ladybug";
    public static final String BUG_VIOLET = "bug_violet";
    public static final String BUG_GREEN = "bug_green";

    public static final String LIANA = "flowers";


    public static final String DAVE = "dave";
    public static final String AVA = "ava";
    public static final String TXT = ".txt";

    public static final String CLOVER = "clover";
    public static final String PEAR = "pear";
    public static final String APPLE = "apple";
    public static final String STRAWBERRY = "strawberry";
    public static final String ORANGE = "orange";
    /**
     * Same value as LIANA.
     */
    public static final String FLOWERS = "flowers";
    public static final String BLUEBERRY = "blueberry";
    public static final String GARNET = "garnet";
    public static final String BERRY = "berry";

    private AssetManager localManager = new AssetManager();
    private AssetManager zipManager;
    private AssetManager soundManager = new AssetManager();
    /**
     * Linear min and mag filtering for textures; it stays null when no archive is given, so
     * textures then load with the loader's defaults.
     */
    private TextureLoader.TextureParameter param;

    /**
     * Keyed by the prefixed atlas path; the pair repeats that path with the manager flag, and
     * insertion order decides which atlas is unloaded first.
     */
    private OrderedMap<String, Pair<String, Boolean>> unloadTasks = new OrderedMap<>();

    public LettersAssetManager(ZipResourceFile resourceFile) {
        // Without an archive zipManager stays null and haveZip() reports false; the same happens
        // if opening the archive throws, since the exception is only printed.
        if (resourceFile == null) {
            return;
        }

        try {
            zipManager = new AssetManager(
                    new ArchiveFileHandleResolver(new ZipFile(resourceFile.getAllEntries()[0].getZipFile())));
        } catch (IOException e) {
            e.printStackTrace();
        }

        param = new TextureLoader.TextureParameter();
        param.magFilter = Texture.TextureFilter.Linear;
        param.minFilter = Texture.TextureFilter.Linear;
    }

    public TextureAtlas getAtlas(String atlasName, boolean local) {
        String fileName = "atlas/" + atlasName;
        unloadTasks.remove(fileName);
        AssetManager manager = local ? localManager : zipManager;
        if (!manager.isLoaded(fileName)) {
            manager.load(fileName, TextureAtlas.class);
            // Blocks until this atlas finishes loading, so callers get a ready atlas even if it
            // had only been queued before.
            manager.finishLoadingAsset(fileName);
        }
        return manager.get(fileName, TextureAtlas.class);
    }

    /**
     * Texture paths take no prefix and, unlike atlases, are unloaded at once by unloadTexture
     * instead of being deferred.
     */
    public Texture getTexture(String fileName, boolean local) {
        AssetManager manager = local ? localManager : zipManager;
        if (!manager.isLoaded(fileName)) {
            manager.load(fileName, Texture.class, param);
            manager.finishLoadingAsset(fileName);
        }
        return manager.get(fileName, Texture.class);
    }

    public Sound getSound(String fileName) {
        fileName = "snd/" + fileName;
        if (!soundManager.isLoaded(fileName)) {
            soundManager.load(fileName, Sound.class);
            soundManager.finishLoadingAsset(fileName);
        }
        return soundManager.get(fileName, Sound.class);
    }

    public void preloadSound(String fileName) {
        fileName = "snd/" + fileName;
        if (!soundManager.isLoaded(fileName)) {
            // Only queues the load; the sound becomes available after later update() calls, or at
            // once through getSound.
            soundManager.load(fileName, Sound.class);
        }
    }

    public Music getMusic(String fileName) {
        fileName = "snd/" + fileName;
        if (!soundManager.isLoaded(fileName)) {
            soundManager.load(fileName, Music.class);
            soundManager.finishLoadingAsset(fileName);
        }
        return soundManager.get(fileName, Music.class);
    }

    public void unloadTexture(String fileName, boolean local) {
        AssetManager manager = local ? localManager : zipManager;
        if (manager.isLoaded(fileName)) {
            manager.unload(fileName);
        }
    }

    public void update() {
        boolean completed = localManager.update();
        if (zipManager != null) {
            // The && short-circuits, so the archive manager is stepped only in calls where the
            // local manager reports everything loaded.
            completed = completed && zipManager.update();
        }
        // once nothing is loading, unload one queued atlas per update
        if (completed && unloadTasks.size != 0) {
            String label = unloadTasks.orderedKeys().first();
            Pair<String, Boolean> pair = unloadTasks.remove(label);
            unloadAtlasInternal(pair.first, pair.second);
        }
        // Sounds advance on every call, whatever the state of atlas loading or pending unloads.
        soundManager.update();
    }

    public void dispose() {
        if (zipManager != null) {
            zipManager.dispose();
        }
        localManager.dispose();
        soundManager.dispose();
    }

    public void loadAtlas(String fileName, boolean global) {
        // Cancels a pending unload so a quickly re-requested atlas is not thrown away, then queues
        // an asynchronous load.
        unloadTasks.remove("atlas/" + fileName);
        loadAtlasInternal(fileName, global);
    }

    public void unloadAtlas(String fileName, boolean global) {
        AssetManager manager = global ? localManager : zipManager;
        fileName = "atlas/" + fileName;
        // An atlas is queued once and only if already loaded, so one still loading is ignored; the
        // flag is true for the local manager, matching unloadAtlasInternal's parameter.
        if (!unloadTasks.containsKey(fileName) && manager.isLoaded(fileName)) {
            unloadTasks.put(fileName, new Pair<>(fileName, global));
        }
    }

    public void unloadSound(String fileName) {
        fileName = "snd/" + fileName;
        if (soundManager.isLoaded(fileName)) {
            soundManager.unload(fileName);
        }
    }

    private void loadAtlasInternal(String fileName, boolean local) {
        fileName = "atlas/" + fileName;
        AssetManager manager = local ? localManager : zipManager;
        if (!manager.isLoaded(fileName)) {
            manager.load(fileName, TextureAtlas.class);
        }
    }

    private void unloadAtlasInternal(String fileName, boolean local) {
        AssetManager manager = local ? localManager : zipManager;
        manager.unload(fileName);
    }

    public boolean haveZip() {
        return zipManager != null;
    }

    public boolean mainScreenReady() {
        // Each call also advances local loading by one step, so polling this drives the load; it
        // returns true once everything queued locally is loaded.
        return localManager.update();
    }
}
