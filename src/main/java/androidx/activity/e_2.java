/*
 * Returns a value from one of nine branches chosen by the integer code fixed at construction, each
 * casting the stored target to the type that branch needs. Most branches pass the target to one
 * static method and return its result. Code 0 calls reportFullyDrawn() and returns null. The
 * default registers a new observer built from the owner on that owner's lifecycle and returns
 * Unit.INSTANCE.
 */
package androidx.activity;

import android.app.Application;

import androidx.lifecycle.f1_2;
import androidx.lifecycle.v0;

import com.zalvatra.games.assetpack.AssetPackFileHandleResolver;
import com.zalvatra.numbers.scene.CountScene;
import com.zalvatra.player.ui.VideoPlayerViewModel;
import com.zalvatra.player.ui.list.VideoListViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.time.AbstractLongTimeSource;

/**
 * Function that performs one of several actions on {@code target}, chosen by {@code type}.
 */
public final class e_2 implements Function0 {
    /**
     * Codes 0 to 7 have their own branches; any other value, negatives included, takes the
     * default.
     */
    public final int type;
    public final Object target;

    public e_2(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (type) {
            case 0:
                ((p_2) target).reportFullyDrawn();
                break;
            case 1:
                f1_2 source = (f1_2) target;
                return v0.e(source);
            case 2:
                CountScene countScene = (CountScene) target;
                return CountScene.runEndAnimationCallback(countScene);
            case 3:
                VideoPlayerViewModel viewModel = (VideoPlayerViewModel) target;
                return VideoPlayerViewModel.createGameManager(viewModel);
            case 4:
                Application application = (Application) target;
                return VideoListViewModel.getDataManagerFor(application);
            case 5:
                VideoListViewModel videoListViewModel = (VideoListViewModel) target;
                return VideoListViewModel.getPrefsFor(videoListViewModel);
            case 6:
                AbstractLongTimeSource abstractLongTimeSource = (AbstractLongTimeSource) target;
                return AbstractLongTimeSource.a(abstractLongTimeSource);
            case 7:
                AssetPackFileHandleResolver assetPackFileHandleResolver = (AssetPackFileHandleResolver) target;
                return AssetPackFileHandleResolver.assetPackManagerOf(assetPackFileHandleResolver);
            default:
                w1.f_2 owner = (w1.f_2) target;
                owner.getLifecycle().a(new w1.a_2(owner));
                return Unit.INSTANCE;
        }
        // Reached only from case 0, whose break leaves the switch; every other branch returns
        // directly.
        return null;
    }
}
