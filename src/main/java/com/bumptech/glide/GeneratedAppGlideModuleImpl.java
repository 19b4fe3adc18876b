/*
 * Glide calls applyOptions before it builds itself and registerComponents after. Both are passed
 * straight to one FreeVPNGlideModule instance, as is the manifest-parsing flag. Whenever Glide
 * needs a RequestManager for a Context's lifecycle, it asks the factory returned below.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.cmcm.freevpn.FreeVPNGlideModule;
import com.cmcm.freevpn.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for the app's module (the build runs no
 * processor): Glide finds this class by name, applies FreeVPNGlideModule and hands out
 * GlideRequestManager from Glide.with.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * The single module instance that all three delegating callbacks share; it is created when
     * Glide instantiates this class.
     */
    private final FreeVPNGlideModule appGlideModule = new FreeVPNGlideModule();

    GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No other modules are excluded; with manifest parsing off, there are no manifest modules
        // to exclude.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                // Each call builds a fresh manager bound to the lifecycle and tree node that Glide
                // passes in; the factory itself keeps no state.
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
