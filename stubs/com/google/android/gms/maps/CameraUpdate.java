// Stand-in for Google Maps (not served; a renderer): a plain replacement, members the app calls only.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera framing the given bounds in a width x height area with an edge padding.
 */
public class CameraUpdate {
    final LatLngBounds bounds;
    final int width;
    final int height;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }
}
