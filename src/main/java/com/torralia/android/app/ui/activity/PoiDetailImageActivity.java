/*
 * Shows one image full screen. onCreate takes its URL from the "extra_url" extra set by
 * PoiDetailActivity, looks up the image view, then hands both to ImageUtils for loading.
 */
package com.torralia.android.app.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.torralia.android.app.R;
import com.torralia.android.app.utility.ImageUtils;

public class PoiDetailImageActivity extends BaseActivity {

    //region Private members
    private ImageView mImagePoi;
    private String mImageUrl;
    //endregion

    //region Protected methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageUrl = getIntent().getStringExtra("extra_url");

        initWidgets();
        // Runs after initWidgets, since loading needs the image view already found.
        setWidgets();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_poi_detail_image;
    }
    //endregion

    //region Private methods
    private void initWidgets() {
        mImagePoi = (ImageView)findViewById(R.id.image_poi);
    }

    private void setWidgets() {
        ImageUtils.loadImage(mImagePoi, mImageUrl);
    }
    //endregion
}
