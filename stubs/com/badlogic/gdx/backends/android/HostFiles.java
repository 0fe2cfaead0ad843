/*
 * Part of the libGDX Android backend stand-in (see AndroidFragmentApplication): Gdx.files with
 * internal files read from the app's assets through Android's AssetManager (AndroidFileHandle),
 * local files in the app's files folder and external files in its external files folder.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.res.AssetManager;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import java.io.File;

/**
 * Maps each file type to a handle: internal paths to app assets, local and external paths to the
 * app's storage folders.
 */
final class HostFiles implements Files {
    private final AssetManager assets;
    private final String localPath, externalPath;

    HostFiles(Context context) {
        assets = context.getAssets();
        localPath = context.getFilesDir().getAbsolutePath() + "/";
        File external = context.getExternalFilesDir(null);
        externalPath = external == null ? null : external.getAbsolutePath() + "/";
    }

    @Override
    public FileHandle getFileHandle(String path, FileType type) {
        switch (type) {
            case Internal: return new AndroidFileHandle(assets, new File(path), FileType.Internal);
            // These handles report type Absolute, unlike the libGDX Android backend, whose local
            // and external handles keep their own type.
            case Local: return new FileHandle(new File(localPath, path));
            case External: return new FileHandle(new File(externalPath, path));
            case Classpath: return new FileHandle(path, FileType.Classpath) {};
            default: return new FileHandle(path);
        }
    }

    @Override public FileHandle classpath(String path) { return getFileHandle(path, FileType.Classpath); }
    @Override public FileHandle internal(String path) { return getFileHandle(path, FileType.Internal); }
    @Override public FileHandle external(String path) { return getFileHandle(path, FileType.External); }
    @Override public FileHandle absolute(String path) { return new FileHandle(path); }
    @Override public FileHandle local(String path) { return getFileHandle(path, FileType.Local); }
    @Override public String getExternalStoragePath() { return externalPath; }
    @Override public boolean isExternalStorageAvailable() { return externalPath != null; }
    @Override public String getLocalStoragePath() { return localPath; }
    @Override public boolean isLocalStorageAvailable() { return true; }
}
