package com.torralia.android.app.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torralia.android.app.AppController;
import com.squareup.picasso.Picasso;

import java.io.IOException;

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
     * Uses the content resolver and {@link MediaStore}
     * to load image from the system gallery or some file manager.
     *
     * @param imageView target view to load image.
     * @param imageUri uri could be downloaded from the gallery of filemanager.
     * @param defaultImageResId target default background resource id in case of an error.
     */
    public static void loadImageFromMedia(ImageView imageView, String imageUri, int defaultImageResId)
    {
        if(!TextUtils.isEmpty(imageUri))
        {
            Context context = AppController.getContext();
            try
            {
                Uri uri = Uri.parse(imageUri);
                // Decodes the full-size bitmap synchronously on the calling thread.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                imageView.setImageBitmap(bitmap);
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
                imageView.setBackgroundResource(defaultImageResId);
            }
        }
        else
        {
            imageView.setBackgroundResource(defaultImageResId);
        }
    }

}
