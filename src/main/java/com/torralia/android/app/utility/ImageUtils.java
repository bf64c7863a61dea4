package com.torralia.android.app.utility;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torralia.android.app.AppController;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * A collection of utility methods for loading images into {@link ImageView}.
 */
public final class ImageUtils
{
    /* Private constructor prevents this class from being instantiated! */
    private ImageUtils() { }

    public static void loadImage(ImageView imageView, String uri)
    {
        Picasso picasso = AppController.getPicasso();
        picasso.load(uri).into(imageView);
    }


    /**
     * fit() waits until the view has a measured size and scales the image to it. centerCrop fills
     * that size and crops the overflow.
     */
    public static void loadImageFit(ImageView imageView, String uri)
    {
        Picasso picasso = AppController.getPicasso();
        picasso.load(uri).fit().centerCrop().into(imageView);
    }

    /**
     * Uses Picasso, which reads content URIs through the content resolver,
     * to load image from the system gallery or some file manager.
     *
     * @param imageView target view to load image.
     * @param imageUri uri could be downloaded from the gallery of filemanager.
     * @param defaultImageResId target default background resource id in case of an error.
     */
    public static void loadImageFromMedia(final ImageView imageView, String imageUri, final int defaultImageResId)
    {
        if(!TextUtils.isEmpty(imageUri))
        {
            // Decoded off the UI thread and scaled down to the view's size, not at full size.
            Picasso picasso = AppController.getPicasso();
            picasso.load(Uri.parse(imageUri)).fit().centerInside().into(imageView, new Callback()
            {
                @Override
                public void onSuccess() { }

                @Override
                public void onError()
                {
                    imageView.setBackgroundResource(defaultImageResId);
                }
            });
        }
        else
        {
            imageView.setBackgroundResource(defaultImageResId);
        }
    }

}
