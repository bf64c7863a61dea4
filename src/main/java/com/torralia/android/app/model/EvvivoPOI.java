/*
 * Carries one tapped POI between activities through a Parcel. writeToParcel writes five strings
 * and then latitude and longitude. The private Parcel constructor reads them back in that same
 * order and hands them to the public constructor. CREATOR is the static field Android looks up to
 * rebuild the object from an Intent extra. All seven fields are final, so a POI does not change
 * after it is created.
 */
package com.torralia.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A POI tapped in the AR world, passed to PoiDetailActivity. The distance is already formatted text.
 */
public class EvvivoPOI implements Parcelable {

    private final String mTitle;
    private final String mDescription;
    private final String mDistance;
    private final String mThumbnailUrl;
    private final String mImageUrl;
    private final double mLatitude;
    private final double mLongitude;

    public EvvivoPOI(String title, String description, String distance, String thumbnailUrl,
                     String imageUrl, double latitude, double longitude) {
        mTitle = title;
        mDescription = description;
        mDistance = distance;
        mThumbnailUrl = thumbnailUrl;
        mImageUrl = imageUrl;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * Java evaluates arguments left to right, so the reads follow the write order: title,
     * description, distance, thumbnail, image, latitude, longitude.
     */
    private EvvivoPOI(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readDouble(), in.readDouble());
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDistance() {
        return mDistance;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; swapping two string writes would quietly
        // exchange those fields on the receiving side.
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mDistance);
        dest.writeString(mThumbnailUrl);
        dest.writeString(mImageUrl);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
    }

    public static final Creator<EvvivoPOI> CREATOR = new Creator<EvvivoPOI>() {
        @Override
        public EvvivoPOI createFromParcel(Parcel in) {
            return new EvvivoPOI(in);
        }

        @Override
        public EvvivoPOI[] newArray(int size) {
            // Used when an array of POIs is unparceled; the slots start out null and are filled by
            // the caller.
            return new EvvivoPOI[size];
        }
    };
}
