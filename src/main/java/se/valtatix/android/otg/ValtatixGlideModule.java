package se.valtatix.android.otg;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: from it glide's annotation processor generates GlideApp and the
 * GlideRequests that the app loads its images with.
 */
@GlideModule
public final class ValtatixGlideModule extends AppGlideModule {
}
