/*
 * Only stores what it is given; only the car number can be read back.
 */
package com.amap.api.navi.model;

/** Stand-in for the AMap vehicle info: keeps what it is given. */
public class AMapCarInfo {

    private String carType;
    private String carNumber;
    private boolean vehicleLoadSwitch;
    private boolean restriction;

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setVehicleLoadSwitch(boolean vehicleLoadSwitch) {
        this.vehicleLoadSwitch = vehicleLoadSwitch;
    }

    public void setRestriction(boolean restriction) {
        this.restriction = restriction;
    }
}
