/*
 * Wraps an app icon drawable as a Glide resource so decoded icons can sit in Glide's memory cache.
 * Bitmap icons are sized by their byte count.
 */
package com.cmcm.freevpn.ui.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Resource wrapping a loaded app icon
 */
final class AppIconFetcher extends com.bumptech.glide.load.resource.drawable.DrawableResource<Drawable> {
	final AppIconLoader loader;

	AppIconFetcher(AppIconLoader loader, Drawable data) {
		super(data);
		this.loader = loader;
	}

	@Override
	public final Class<Drawable> getResourceClass() {
		return Drawable.class;
	}

	/**
	 * Leaves the wrapped drawable untouched when Glide releases the resource.
	 */
	@Override
	public final void recycle() {
		//do nothing, just override
	}

	@Override
	public final int getSize() {
		// Bitmap-backed icons report their real byte size for cache accounting, and any other
		// drawable counts as 1 byte.
		return drawable instanceof BitmapDrawable ? com.bumptech.glide.util.Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap()) : 1;
	}
}
