package com.amap.api.maps;

/** Stand-in for the AMap map: draws nothing, keeps what it is set to. */
public class AMap {

    private final UiSettings uiSettings = new UiSettings();
    private boolean buildingsShown;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void showBuildings(boolean shown) {
        this.buildingsShown = shown;
    }
}
