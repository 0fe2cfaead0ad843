/*
 * Issues one chunk-level request for an asset pack transfer to the connected asset module service,
 * run as a RemoteTask. The constructor captures the session, module, slice and chunk identifiers
 * plus a result completion source. execute packs those four identifiers into a Bundle under fixed
 * keys and, by mode, calls either notifyChunkTransferred or getChunkFileDescriptor with the
 * transfer's package name and shared options bundle. Results arrive later through a
 * TransferCallback that holds the same result source the caller waits on.
 */
package app.oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import app.internal.AssetModuleService;
import app.internal.RemoteTask;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ChunkTransferTask extends RemoteTask {
    public final int chunkNumber;
    public final TaskCompletionSource completionSource;
    public final String moduleName;
    public final AssetPackTransfer transfer;
    public final int sessionId;
    // 0 notifies that a chunk was transferred, any other value requests the chunk's file descriptor
    public final int mode;
    public final String sliceId;

    /**
     * Two completion sources are taken: the first goes to the RemoteTask base, while resultSource
     * is kept as completionSource and handed to the callback that settles the request's result.
     */
    public ChunkTransferTask(AssetPackTransfer assetPackTransfer, TaskCompletionSource taskCompletionSource, int sessionId, String moduleName, String sliceId, int chunkNumber, TaskCompletionSource resultSource, int mode) {
        super(taskCompletionSource);
        this.mode = mode;
        this.transfer = assetPackTransfer;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.completionSource = resultSource;
    }

    @Override
    public final void execute() {
        int mode = this.mode;
        final AssetPackTransfer transfer = this.transfer;
        int sessionId = this.sessionId;
        String moduleName = this.moduleName;
        String sliceId = this.sliceId;
        int chunkNumber = this.chunkNumber;
        TaskCompletionSource completionSource = this.completionSource;
        switch (mode) {
            case 0:
                try {
                    AssetModuleService service = transfer.connection.service;
                    String packageName = transfer.packageName;
                    Bundle bundle = new Bundle();
                    bundle.putInt("session_id", sessionId);
                    bundle.putString("module_name", moduleName);
                    bundle.putString("slice_id", sliceId);
                    bundle.putInt("chunk_number", chunkNumber);
                    // The callback carries completionSource, so success or a service-side error is
                    // reported when the reply arrives, not when this call returns.
                    service.notifyChunkTransferred(packageName, bundle, AssetPackTransfer.optionsBundle(), new TransferCallback(transfer, completionSource, 2));
                    return;
                } catch (RemoteException e) {
                    // In this branch a RemoteException is only logged with its cause;
                    // completionSource is not settled here.
                    AssetPackTransfer.logger.errorWithCause(e, "notifyChunkTransferred");
                    return;
                }
            default:
                try {
                    AssetModuleService service = transfer.connection.service;
                    String packageName2 = transfer.packageName;
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("session_id", sessionId);
                    bundle2.putString("module_name", moduleName);
                    bundle2.putString("slice_id", sliceId);
                    bundle2.putInt("chunk_number", chunkNumber);
                    // Same bundle layout as the notify branch, but a different callback argument
                    // (1 instead of 2) is passed to TransferCallback.
                    service.getChunkFileDescriptor(packageName2, bundle2, AssetPackTransfer.optionsBundle(), new TransferCallback(transfer, completionSource, 1));
                    return;
                } catch (RemoteException e2) {
                    AssetPackTransfer.logger.error("getChunkFileDescriptor(%s, %s, %d, session=%d)", moduleName, sliceId, chunkNumber, sessionId);
                    // Here a failed binder call also fails the caller's task, wrapping the
                    // RemoteException in a RuntimeException.
                    completionSource.trySetException(new RuntimeException(e2));
                    return;
                }
        }
    }
}
