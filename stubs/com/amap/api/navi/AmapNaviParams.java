package com.amap.api.navi;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.AMapCarInfo;

import java.util.List;

/** Stand-in for the AMap navigation page parameters: keeps what it is given. */
public class AmapNaviParams {

    private final Poi startPoi;
    private final List<Poi> wayPois;
    private final Poi endPoi;
    private final AmapNaviType naviType;
    private boolean useInnerVoice;
    private boolean needDestroyDriveManagerInstanceWhenNaviExit;
    private AMapCarInfo carInfo;
    private boolean showExitNaviDialog;

    public AmapNaviParams(Poi startPoi, List<Poi> wayPois, Poi endPoi, AmapNaviType naviType) {
        this.startPoi = startPoi;
        this.wayPois = wayPois;
        this.endPoi = endPoi;
        this.naviType = naviType;
    }

    public Poi getStartPoi() {
        return startPoi;
    }

    public Poi getEndPoi() {
        return endPoi;
    }

    public AmapNaviParams setUseInnerVoice(boolean useInnerVoice) {
        this.useInnerVoice = useInnerVoice;
        return this;
    }

    public boolean isUseInnerVoice() {
        return useInnerVoice;
    }

    /**
     * Only stored, with no getter. The AMap page drops its navigation instance on exit when this
     * is set, but nothing here acts on the flag.
     */
    public AmapNaviParams setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean need) {
        this.needDestroyDriveManagerInstanceWhenNaviExit = need;
        return this;
    }

    public AmapNaviParams setCarInfo(AMapCarInfo carInfo) {
        this.carInfo = carInfo;
        return this;
    }

    public AMapCarInfo getCarInfo() {
        return carInfo;
    }

    public AmapNaviParams setShowExitNaviDialog(boolean show) {
        this.showExitNaviDialog = show;
        return this;
    }

    public boolean isShowExitNaviDialog() {
        return showExitNaviDialog;
    }
}
