/*
 * Holds one snapshot of a vehicle's reported state as a plain mutable bean: key and engine flags,
 * position, fuel, battery, door, window and light codes. Every field is private and is reached
 * only through a matching getter and setter. These store or return the value unchanged, with no
 * range check, conversion or cross-field update. Most fields start at Java's zero or null
 * defaults. A few have explicit starting values, so a freshly built object already reports a
 * voltage, a battery code, an alarm code, a defence code and a position.
 */
package com.jalvera.domain.entity;

import java.util.Date;

public class VehicleStatus {
	/**
	 * Kept separate from engineStatus, and setting one never changes the other. A key-on,
	 * engine-off vehicle therefore reads ACC 1 and engineStatus 0.
	 */
	private int ACC;	//ACC状态  0:ACC关 1：ACC开 此为车钥匙状态
	private int engineStatus ;//发动机状态  0:关 1：开 此为发动机状态 和ACC是两个状态
	/**
	 * Stored as a float, which keeps only about seven significant digits, unlike the double fields
	 * such as speed and oil.
	 */
	private float mileAge; // 里程数
	private int startNumber; //启动次数
    private int signalStrength;//  0-4 4级 
    private int gpsStatus;//定位状态 0 未 1已
    private float temp; //温度
    private int tempStatus; //TSP安装状态
    /**
     * Starts at 12.0 rather than 0, so an object whose voltage was never set still reads 12.0. It
     * is not linked to electricityStatus, which a caller must set on its own.
     */
    private double electricity = 12.0;		//电瓶电压值 V 12
    /**
     * oil, oilLeft and oilSize are three independent fields in litres, millilitres and percent.
     * None is computed from another, so a caller that updates one must update the others itself.
     */
    private double oil;			//设备通信断开前最后一次上行油量值 L
    private int oilStatus;   //油箱状态
    /**
     * Until a caller sets it, this holds Java's default 0, which is neither of the two listed
     * values.
     */
    private int busyStatus; //繁忙状态 5:繁忙 2:待机
    /**
     * Starts at 1 rather than Java's 0, and is never derived from electricity.
     */
    private int electricityStatus = 1; //电池电压 0：正常 1：不足
    private int tirePressure;//轮胎气压
    private double speed;//车速
    private int direction;// 方向 (0北,90东,180南,270西)
    /**
     * Starts at 2 rather than 0, so a new object does not carry Java's zero default here.
     */
    private int hasNotConfirmAlarm = 2;//是否有未处理告警
    /**
     * The listed codes skip 1, so compare against 0 and 2 rather than treating the field as a
     * boolean.
     */
    private int sleepStatus;//休眠状态 0:未休眠 2:休眠
    /**
     * Kept as a String rather than a Date, so no parsing or format check happens here. The text is
     * whatever the caller stores.
     */
    private String gpsTime;
    /**
     * lat and lng start at fixed non-zero coordinates rather than 0. An object whose position was
     * never set still reports that point, so a test for a missing position cannot rely on zero.
     */
    private double lat = 29.395767;
    private double lng = 106.62377;
	/**
	 * Date is mutable, and the getter returns the stored reference itself. A caller that changes
	 * the returned Date therefore changes this object's value too, and the same holds for
	 * latestMessageTime.
	 */
	private Date deviceStatusRefreshTime; //设备状态刷新时间  
	private Date latestMessageTime;   //设备最新一次上行信息信息时间
	/**
	 * Set independently of latestMessageTime; nothing here derives the online state from the age
	 * of the last message.
	 */
	private int isOnline; // 是否在线   0：不在线   1：在线
	/**
	 * Starts at 2 rather than 0, and no codes for this field are listed in this class.
	 */
	private int defence = 2;
	/**
	 * door is one aggregate value kept alongside doorLF, doorLB, doorRF, doorRB and trunkDoor, and
	 * nothing here keeps them consistent. The door and window fields use 1 for closed, while
	 * doorLock and trunkDoorLock use 1 for unlocked. Mapping codes across these groups by value
	 * alone would mix up closed with unlocked.
	 */
	private int door;	//车门状态(0:未知，1:关闭，2:开)
	private int doorLock;	//车门锁状态(0:未知，1:开锁，2:关锁)
	private int trunkDoorLock;	//尾箱门锁状态(0:未知，1:开锁，2:关锁)
	private int doorLF;		//左前门(0:未知，1:关门，2:开门)
	private int doorLB;		//左后门(0:未知，1:关门，2:开门)
	private int doorRF;		//右前门(0:未知，1:关门，2:开门)
	private int doorRB;		//右后门(0:未知，1:关门，2:开门)
	private int trunkDoor;//尾箱门(0:未知，1:关门，2:开门)
	private int windowLF;  //左前门车窗(0:未知，1:关窗，2:开窗)
	private int windowLB; //左后门车窗(0:未知，1:关窗，2:开窗)
	private int windowRF; //右前门车窗(0:未知，1:关窗，2:开窗)
	private int windowRB; //右后门车窗(0:未知，1:关窗，2:开窗)
	private int windowSky; //天窗(0:未知，1:关天窗，2:开天窗)
	private int lightBig; //前大灯(0:未知，1:关，2:开)
	private int lightSmall; //前小灯(0:未知，1:关，2:开)
	private double oilLeft;	  //剩余油量，单位毫升 
	private double oilSize;   //油量百分比
	
	public int getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}
	public int getDefence() {
		return defence;
	}
	public void setDefence(int defence) {
		this.defence = defence;
	}
	public int getDoor() {
		return door;
	}
	public void setDoor(int door) {
		this.door = door;
	}
	public int getDoorLock() {
		return doorLock;
	}
	public void setDoorLock(int doorLock) {
		this.doorLock = doorLock;
	}
	public int getTrunkDoorLock() {
		return trunkDoorLock;
	}
	public void setTrunkDoorLock(int trunkDoorLock) {
		this.trunkDoorLock = trunkDoorLock;
	}
	public int getEngineStatus() {
		return engineStatus;
	}
	public void setEngineStatus(int engineStatus) {
		this.engineStatus = engineStatus;
	}
	public int getGpsStatus() {
		return gpsStatus;
	}
	public void setGpsStatus(int gpsStatus) {
		this.gpsStatus = gpsStatus;
	}
	public int getOilStatus() {
		return oilStatus;
	}
	public void setOilStatus(int oilStatus) {
		this.oilStatus = oilStatus;
	}
	public double getOil() {
		return oil;
	}
	public void setOil(double oil) {
		this.oil = oil;
	}
	public double getElectricity() {
		return electricity;
	}
	public void setElectricity(double electricity) {
		this.electricity = electricity;
	}
	public int getTirePressure() {
		return tirePressure;
	}
	public void setTirePressure(int tirePressure) {
		this.tirePressure = tirePressure;
	}
	public float getMileAge() {
		return mileAge;
	}
	public void setMileAge(float mileAge) {
		this.mileAge = mileAge;
	}
	public int getBusyStatus() {
		return busyStatus;
	}
	public void setBusyStatus(int busyStatus) {
		this.busyStatus = busyStatus;
	}
	public int getACC() {
		return ACC;
	}
	/**
	 * The parameter differs from the field only in case, so the assignment reaches the field
	 * without needing this.
	 */
	public void setACC(int aCC) {
		ACC = aCC;
	}
	public float getTemp() {
		return temp;
	}
	public void setTemp(float temp) {
		this.temp = temp;
	}
	public int getTempStatus() {
		return tempStatus;
	}
	public void setTempStatus(int tempStatus) {
		this.tempStatus = tempStatus;
	}
	public Date getDeviceStatusRefreshTime() {
		return deviceStatusRefreshTime;
	}
	public void setDeviceStatusRefreshTime(Date deviceStatusRefreshTime) {
		this.deviceStatusRefreshTime = deviceStatusRefreshTime;
	}
	public int getStartNumber() {
		return startNumber;
	}
	public void setStartNumber(int startNumber) {
		this.startNumber = startNumber;
	}
	public int getSignalStrength() {
		return signalStrength;
	}
	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}
	public String getGpsTime() {
		return gpsTime;
	}
	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public int getElectricityStatus() {
		return electricityStatus;
	}
	public void setElectricityStatus(int electricityStatus) {
		this.electricityStatus = electricityStatus;
	}
	public Date getLatestMessageTime() {
		return latestMessageTime;
	}
	public void setLatestMessageTime(Date latestMessageTime) {
		this.latestMessageTime = latestMessageTime;
	}
	public double getSpeed() {
		return speed;
	}
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public int getHasNotConfirmAlarm() {
		return hasNotConfirmAlarm;
	}
	public void setHasNotConfirmAlarm(int hasNotConfirmAlarm) {
		this.hasNotConfirmAlarm = hasNotConfirmAlarm;
	}
	public int getSleepStatus() {
		return sleepStatus;
	}
	public void setSleepStatus(int sleepStatus) {
		this.sleepStatus = sleepStatus;
	}
	public int getDoorLF() {
		return doorLF;
	}
	public void setDoorLF(int doorLF) {
		this.doorLF = doorLF;
	}
	public int getDoorLB() {
		return doorLB;
	}
	public void setDoorLB(int doorLB) {
		this.doorLB = doorLB;
	}
	public int getDoorRF() {
		return doorRF;
	}
	public void setDoorRF(int doorRF) {
		this.doorRF = doorRF;
	}
	public int getDoorRB() {
		return doorRB;
	}
	public void setDoorRB(int doorRB) {
		this.doorRB = doorRB;
	}
	public int getTrunkDoor() {
		return trunkDoor;
	}
	public void setTrunkDoor(int trunkDoor) {
		this.trunkDoor = trunkDoor;
	}
	public int getWindowLF() {
		return windowLF;
	}
	public void setWindowLF(int windowLF) {
		this.windowLF = windowLF;
	}
	public int getWindowLB() {
		return windowLB;
	}
	public void setWindowLB(int windowLB) {
		this.windowLB = windowLB;
	}
	public int getWindowRF() {
		return windowRF;
	}
	public void setWindowRF(int windowRF) {
		this.windowRF = windowRF;
	}
	public int getWindowRB() {
		return windowRB;
	}
	public void setWindowRB(int windowRB) {
		this.windowRB = windowRB;
	}
	public int getWindowSky() {
		return windowSky;
	}
	public void setWindowSky(int windowSky) {
		this.windowSky = windowSky;
	}
	public int getLightBig() {
		return lightBig;
	}
	public void setLightBig(int lightBig) {
		this.lightBig = lightBig;
	}
	public int getLightSmall() {
		return lightSmall;
	}
	public void setLightSmall(int lightSmall) {
		this.lightSmall = lightSmall;
	}
	public double getOilLeft() {
		return oilLeft;
	}
	public void setOilLeft(double oilLeft) {
		this.oilLeft = oilLeft;
	}
	public double getOilSize() {
		return oilSize;
	}
	public void setOilSize(double oilSize) {
		this.oilSize = oilSize;
	}
	
	
	
}
