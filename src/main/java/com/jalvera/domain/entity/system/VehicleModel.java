/*
 * Plain data holder for a vehicle model: an int ID and a name, each read and written through a
 * getter and setter, with no checks on either value.
 */
package com.jalvera.domain.entity.system;

/**
 * 车辆型号
 */
public class VehicleModel
{
    //车型ID
    private int vehicleModelID;

    //车辆名称
    private String vehicleName;

    public int getVehicleModelID()
    {
        return vehicleModelID;
    }

    public void setVehicleModelID(int vehicleModelID)
    {
        this.vehicleModelID = vehicleModelID;
    }


    public String getVehicleName()
    {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName)
    {
        this.vehicleName = vehicleName;
    }
}
