/*
 * Part of the libGDX Android backend stand-in (see README): the backend's file handle for a file
 * in the app's assets, read through Android's AssetManager. getAssetFileDescriptor opens it for
 * Android's media players, as the backend's own handle does.
 */
package com.badlogic.gdx.backends.android;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AndroidFileHandle extends FileHandle {
    private final AssetManager assets;

    public AndroidFileHandle(AssetManager assets, String path, FileType type) {
        this(assets, new File(path), type);
    }

    AndroidFileHandle(AssetManager assets, File file, FileType type) {
        super(file, type);
        this.assets = assets;
    }

    public AssetFileDescriptor getAssetFileDescriptor() throws IOException {
        return assets.openFd(path());
    }

    @Override
    public InputStream read() {
        try {
            return assets.open(path());
        } catch (IOException e) {
            throw new GdxRuntimeException("Error reading file: " + path() + " (" + type + ")", e);
        }
    }

    @Override
    public boolean exists() {
        try (InputStream in = assets.open(path())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override public FileHandle child(String name) { return new AndroidFileHandle(assets, new File(file, name), type); }
    @Override public FileHandle sibling(String name) { return new AndroidFileHandle(assets, new File(file.getParentFile(), name), type); }
    @Override public FileHandle parent() { return new AndroidFileHandle(assets, file.getParentFile() == null ? new File("") : file.getParentFile(), type); }
}
