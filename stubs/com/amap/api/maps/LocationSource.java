package com.amap.api.maps;

/** Stand-in for the AMap location source the map asks for positions. */
public interface LocationSource {

    /** Receives positions from a source; the stand-in map never asks for any. */
    interface OnLocationChangedListener {
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
