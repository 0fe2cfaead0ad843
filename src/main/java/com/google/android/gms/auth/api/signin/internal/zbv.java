/*
 * Loader callbacks that let SignInHubActivity wait on a background load and then close.
 * onCreateLoader builds a zbc from the activity and the clients returned by
 * GoogleApiClient.getAllClients(). When that load completes, onLoadFinished copies the activity's
 * own result code and data into setResult and finishes it.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Objects;

import n1.a_2;

import o1.e_2;

final class zbv implements a_2 {
    final SignInHubActivity zba;

    public zbv(SignInHubActivity signInHubActivity, byte[] ignored) {
        Objects.requireNonNull(signInHubActivity);
        this.zba = signInHubActivity;
    }

    @Override
    public final e_2 onCreateLoader(int i, Bundle bundle) {
        return new zbc(this.zba, GoogleApiClient.getAllClients());
    }

    @Override
    public final void onLoadFinished(e_2 loader, Object data) {
        // The loaded value is typed Void, so it carries nothing; only the fact that loading
        // finished matters here.
        Void result = (Void) data;
        SignInHubActivity signInHubActivity = this.zba;
        // The result has to be set before finish() so that it is delivered to the caller.
        signInHubActivity.setResult(signInHubActivity.zba(), signInHubActivity.zbb());
        signInHubActivity.finish();
    }


    @Override
    public final void onLoaderReset(e_2 loader) {
    }
}
