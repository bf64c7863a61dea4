// Stand-in of the Google Play services map renderer (com.google.android.gms.maps.SupportMapFragment).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment holding a map; its view is a plain view whose size is the size of the map on screen.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap.mView = new View(inflater.getContext());
        return mMap.mView;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
