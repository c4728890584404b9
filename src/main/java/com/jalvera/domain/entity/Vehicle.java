/*
 * Holds one vehicle's record as a mutable bean. The annotated fields map through the xUtils
 * database layer to columns of the Vehicle table, keyed by vehicleID. Other fields hold a
 * supported-command map, Bluetooth key info, an OBD flag, custom content and an SMS control value.
 * Most members are plain accessors. The logic sits in getCommand, which falls back to an empty
 * CommandItem for unknown IDs, and in hasOTU, hasBluetooth and hasTerminal, which use terminalID
 * and the Bluetooth info to decide whether any terminal is present.
 */
package com.jalvera.domain.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.jalvera.domain.event.CommandItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * These name strings are the stored column names; a Java field can be renamed without moving data,
 * but editing a string points the field at another column.
 */
@Table(name = "Vehicle")
public class Vehicle {

    @Column(column = "barcode")
    private String barcode;

    @Column(column = "vin")
    private String vin;

    @Column(column = "plateNumber")
    private String plateNumber;

    @Column(column = "color")
    private String color;

    /**
     * The three module flags are boolean columns and start false for a new Vehicle.
     */
    @Column(column = "hasControlModule")
    private boolean hasControlModule;

    @Column(column = "has4SModule")
    private boolean has4SModule;

    @Column(column = "hasOBDModule")
    private boolean hasOBDModule;

    @Column(column = "serialNumber")
    private String serialNumber;

    @Column(column = "msisdn")
    private String msisdn;

    @Column(column = "terminalID")
    private int terminalID;

    @Column(column = "hardware")
    private String hardware;

    @Column(column = "vehicleModelID")
    private int vehicleModelID;

    /**
     * Stored as a float, so values such as 0.1 are kept only approximately.
     */
    @Column(column = "balance")
    private float balance;

    /**
     * vehicleID is the key column; the customerID column below stores a customer ID as a plain int
     * with no key annotation.
     */
    @Id(column = "vehicleID")
    private int vehicleID;

    @Column(column = "brandID")
    private int brandID;

    @Column(column = "brandName")
    private String brandName;

    @Column(column = "vehicleModelName")
    private String vehicleModelName;

    @Column(column = "saleDateStr")
    private String saleDateStr;

    @Column(column = "insuranceSaleDateStr")
    private String insuranceSaleDateStr;

    @Column(column = "preMaintenMileage")
    private int preMaintenMileage; // 上次保养里程

    @Column(column = "nextMaintenMileage")
    private int nextMaintenMileage; // 下次保养里程

    @Column(column = "serviceCode")
    private String serviceCode;//服务编码

    @Column(column = "customerName")
    private String customerName;

    @Column(column = "customerPhone")
    private String customerPhone;

    @Column(column = "customerID")
    private int customerID;

    /**
     * Null until set, and the getter returns the held Date object itself, so changing that object
     * changes this vehicle's value.
     */
    @Column(column = "balanceDate")
    private Date balanceDate;

    @Column(column = "gotBalance")
    private boolean gotBalance;

    @Column(column = "tripHidden")
    private int tripHidden;
    private int openObd; //是否开启OBD
    private String customized; //定制内容
    //车辆支持的指令及指令类型
    private Map<Integer, CommandItem> commands = new HashMap<>();
    //空命令项
    private CommandItem empty = new CommandItem();
    // 蓝牙钥匙信息
    private BluetoothInfo bluetooth;
    //短信控制
    private int controlSms;

    public int getControlSms() {
        return controlSms;
    }

    public void setControlSms(int controlSms) {
        this.controlSms = controlSms;
    }

    public int getOpenObd() {
        return openObd;
    }

    public void setOpenObd(int openObd) {
        this.openObd = openObd;
    }

    public String getSaleDateStr() {
        return saleDateStr;
    }

    public void setSaleDateStr(String saleDateStr) {
        this.saleDateStr = saleDateStr;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public int getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID) {
        this.vehicleID = vehicleID;
    }

    public int getVehicleModelID() {
        return vehicleModelID;
    }

    public void setVehicleModelID(int vehicleModelID) {
        this.vehicleModelID = vehicleModelID;
    }

    public int getBrandID() {
        return brandID;
    }

    public void setBrandID(int brandID) {
        this.brandID = brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getVehicleModelName() {
        return vehicleModelName;
    }

    public void setVehicleModelName(String vehicleModelName) {
        this.vehicleModelName = vehicleModelName;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public int getNextMaintenMileage() {
        return nextMaintenMileage;
    }

    public void setNextMaintenMileage(int nextMaintenMileage) {
        this.nextMaintenMileage = nextMaintenMileage;
    }

    public int getPreMaintenMileage() {
        return preMaintenMileage;
    }

    public void setPreMaintenMileage(int preMaintenMileage) {
        this.preMaintenMileage = preMaintenMileage;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public boolean isHasControlModule() {
        return hasControlModule;
    }

    public void setHasControlModule(boolean hasControlModule) {
        this.hasControlModule = hasControlModule;
    }

    public boolean isHas4SModule() {
        return has4SModule;
    }

    /**
     * The parameter is spelled has4sModule with a lowercase s, which is why the assignment needs
     * no this prefix; keep the two spellings distinct when editing.
     */
    public void setHas4SModule(boolean has4sModule) {
        has4SModule = has4sModule;
    }

    public boolean isHasOBDModule() {
        return hasOBDModule;
    }

    public void setHasOBDModule(boolean hasOBDModule) {
        this.hasOBDModule = hasOBDModule;
    }

    public String getInsuranceSaleDateStr() {
        return insuranceSaleDateStr;
    }

    public void setInsuranceSaleDateStr(String insuranceSaleDateStr) {
        this.insuranceSaleDateStr = insuranceSaleDateStr;
    }

    public int getCustomerID() {
        return customerID;
    }

    public void setCustomerID(int customerID) {
        this.customerID = customerID;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public int getTerminalID() {
        return terminalID;
    }

    public void setTerminalID(int terminalID) {
        this.terminalID = terminalID;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public Date getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(Date balanceDate) {
        this.balanceDate = balanceDate;
    }

    public boolean isGotBalance() {
        return gotBalance;
    }

    public void setGotBalance(boolean gotBalance) {
        this.gotBalance = gotBalance;
    }

    public int getTripHidden() {
        return tripHidden;
    }

    public void setTripHidden(int tripHidden) {
        this.tripHidden = tripHidden;
    }

    public String getCustomized() {
        return customized;
    }

    public void setCustomized(String customized) {
        this.customized = customized;
    }

    /**
     * Returns the live map rather than a copy, so entries a caller adds become visible through
     * getCommand.
     */
    public Map<Integer, CommandItem> getCommands() {
        return commands;
    }

    /**
     * The map created with each Vehicle lets getCommand work even if this is never called.
     */
    public void setCommands(Map<Integer, CommandItem> commands) {
        this.commands = commands;
    }

    /**
     * Unknown IDs return the empty CommandItem made with this vehicle, and every miss returns that
     * same instance. For a map holding IDs 1 and 2, getCommand(3) returns the empty item and not
     * null.
     */
    public CommandItem getCommand(int commandID) {
        CommandItem r = commands.get(commandID);
        if (r == null) {
            r = empty;
        }
        return r;
    }

    public BluetoothInfo getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(BluetoothInfo bluetooth) {
        this.bluetooth = bluetooth;
    }

    /**
     * A null bluetooth field counts as no Bluetooth instead of throwing; otherwise the result is
     * whatever the Bluetooth info reports.
     */
    public boolean hasBluetooth() {
        return bluetooth != null && bluetooth.isHasBluetooth();
    }

    /**
     * Any terminalID above 0 counts; the default 0 and negative IDs mean none.
     */
    public boolean hasOTU() {
        return terminalID > 0;
    }

    /**
     * 是否有终端(OBDOTU，蓝牙)
     */
    public boolean hasTerminal() {
        // terminalID 12 with no Bluetooth info gives true, and terminalID 0 with Bluetooth info
        // that reports true also gives true. terminalID 0 with bluetooth null gives false.
        return hasOTU() || hasBluetooth();
    }
}
