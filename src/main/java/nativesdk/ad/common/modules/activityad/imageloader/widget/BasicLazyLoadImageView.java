/*
 * An image view that shows a transparent placeholder or a chosen resource when it has no URL. It
 * applies a loaded bitmap only if that bitmap still belongs to the view's current URL, and can
 * swap in a bitmap from a BitmapProcessor.
 */
package nativesdk.ad.common.modules.activityad.imageloader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import nativesdk.ad.common.modules.activityad.imageloader.ImageLoader;

public class BasicLazyLoadImageView extends LazyLoadImageView {
    int mDefaultResource = 0;
    private BitmapProcessor mProcessor;//处理Bitmap的接口

    public BasicLazyLoadImageView(Context context) {
        super(context);
    }

    public BasicLazyLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void showPlaceholder() {
        if (mDefaultResource == 0) {
            this.setPlaceholderDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            this.setImageResource(mDefaultResource);
        }
    }

    public void setIProcessBitmap(BitmapProcessor iProcessBitmap) {
        mProcessor = iProcessBitmap;
    }

    public void setDefaultResource(int defaultResource) {
        mDefaultResource = defaultResource;
    }

    @Override
    public final void loadImage(String url) {
        // The URL is dropped from the loader's mPendingUrls before any check, so a null or empty
        // URL is removed too and then only shows the placeholder.
        ImageLoader.getInstance().mPendingUrls.remove(url);
        if (TextUtils.isEmpty(url)) {
            showPlaceholder();
        } else {
            super.loadImage(url);
        }
    }

    @Override
    public final boolean processBitmap(Bitmap bitmap, String url) {
        boolean result = false;
        // A bitmap for a URL other than mUrl is ignored and false is returned; url must not be
        // null here.
        if (url.equals(mUrl)) {
            if (mProcessor != null) {
                bitmap = mProcessor.process();
            }
            applyBitmap(bitmap, url);
            result = true;
        }
        return result;
    }

    public interface BitmapProcessor {
        Bitmap process();
    }
}
