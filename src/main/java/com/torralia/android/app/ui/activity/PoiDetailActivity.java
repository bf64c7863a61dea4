/*
 * Shows one point of interest passed in as a parcelable under the "extra_poi_data" extra. onCreate
 * reads it, initWidgets looks up the views, and setWidgets fills them and wires three buttons. One
 * button opens a fixed website in a browser. One opens PoiDetailImageActivity with the point's
 * full image URL. One hands the point's coordinates to a navigation app, and shows a message
 * instead when no app can take them.
 */
package com.torralia.android.app.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralia.android.app.R;
import com.torralia.android.app.model.EvvivoPOI;
import com.torralia.android.app.utility.ImageUtils;
import com.torralia.android.app.utility.MessageUtils;
import com.torralia.android.app.utility.Utils;

import java.util.Locale;

public class PoiDetailActivity extends BaseActivity {

    //region Private members
    private ImageView mImagePoi;
    private TextView mTextTitle;
    private TextView mTextDescription;
    private TextView mTextDistance;
    private TextView mBtnOpenWebsite;
    private TextView mBtnViewImage;
    private TextView mBtnRoute;
    private EvvivoPOI mPoiData;
    //endregion

    //region Protected methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step reads mPoiData, so the launching intent must carry this extra; without
        // it setWidgets fails on its first dereference.
        mPoiData = getIntent().getParcelableExtra("extra_poi_data");

        // Views are looked up before setWidgets uses them; swapping these two calls would leave
        // every field null when it runs.
        initWidgets();
        setWidgets();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_poi_detail;
    }
    //endregion

    //region Private methods
    private void initWidgets() {
        mImagePoi = (ImageView)findViewById(R.id.image_poi);
        mTextTitle = (TextView)findViewById(R.id.text_title);
        mTextDescription = (TextView)findViewById(R.id.text_description);
        mTextDistance = (TextView)findViewById(R.id.text_distance);
        mBtnOpenWebsite = (TextView)findViewById(R.id.btn_open_website);
        mBtnViewImage = (TextView)findViewById(R.id.btn_view_image);
        mBtnRoute = (TextView)findViewById(R.id.btn_route);
    }

    private void setWidgets() {
        // The thumbnail URL is shown here, while the view-image button passes the separate
        // full-size image URL on.
        ImageUtils.loadImage(mImagePoi, mPoiData.getThumbnailUrl());
        mTextTitle.setText(mPoiData.getTitle());
        mTextDescription.setText(mPoiData.getDescription());
        mTextDistance.setText(mPoiData.getDistance());

        mBtnOpenWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.gohuntpa.org")));
            }
        });

        mBtnViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPoiImage();
            }
        });

        mBtnRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the navigation intent is wrapped because, on a device with no app for
                // the google.navigation scheme, startActivity throws ActivityNotFoundException
                // instead of returning.
                try {
                    // %f prints six decimals with a point in any locale, e.g. 40.5 and -77.25 become
                    // "google.navigation:q=40.500000,-77.250000".
                    Uri naviUri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f",
                            mPoiData.getLatitude(), mPoiData.getLongitude()));
                    Intent naviIntent = new Intent(Intent.ACTION_VIEW, naviUri);
                    startActivity(naviIntent);
                } catch (ActivityNotFoundException ex) {
                    // Shown in place of the route when no navigation app is installed; the screen
                    // stays open.
                    MessageUtils.showMessage(Utils.getString(R.string.msg_you_dont_have_navigation_application));
                }
            }
        });
    }

    private void showPoiImage() {
        Intent i = new Intent(this, PoiDetailImageActivity.class);
        // The "extra_url" key must match the one PoiDetailImageActivity reads, or the image screen
        // gets a null URL.
        i.putExtra("extra_url", mPoiData.getImageUrl());
        startActivity(i);
    }
    //endregion
}
