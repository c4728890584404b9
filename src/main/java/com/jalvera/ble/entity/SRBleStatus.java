/*
 * Decodes a vehicle status string of single-character flags into fields and turns them into a TLV
 * body for one vehicle. The constructor reads five comma-separated groups, taking one character
 * per flag. tlvBody writes each flag under its own tag, and also adds summary values for the front
 * and rear door and window pairs from cal and for the four locks from doorLock. The getters and
 * setters only read and write the fields.
 */
package com.jalvera.ble.entity;

import com.jalvera.domain.constant.TagConstants;
import com.jalvera.domain.entity.TLV;
import com.jalvera.domain.entity.TLVBody;

import java.util.ArrayList;
import java.util.List;

public class SRBleStatus {
	/**
	 * Each field holds one character of the status string minus '0', so a digit gives 0 to 9.
	 */
	private int acc;
	private int on;
	private int engine;
	private int run;

	private int doorLF;// 左前
	private int doorRF;// 右前
	private int doorLB;// 左后
	private int doorRB;// 右后

	private int trunkDoor;// 后备箱
	private int doorLockLF;// 左前锁
	private int doorLockRF;// 右前锁
	private int doorLockLB;// 左后锁
	private int doorLockRB;// 右后锁

	private int windowLF;// 左前
	private int windowRF;// 右前
	private int windowLB;// 左后
	private int windowRB;// 右后
	private int windowSky;// 天窗

	private int lightBig;
	private int lightSmall;

	/**
	 * The groups must have at least 4, 5, 4, 5 and 2 characters, in that order; fewer groups or
	 * shorter ones throw. Example: "1010,00001,2222,01000,10" gives acc 1, on 0, engine 1, run 0,
	 * trunkDoor 1, all locks 2, windowRF 1, lightBig 1 and lightSmall 0.
	 */
	public SRBleStatus(String value) {
		String[] temp = value.split(",");
		this.acc = temp[0].charAt(0) - '0';
		this.on = temp[0].charAt(1) - '0';
		this.engine = temp[0].charAt(2) - '0';
		this.run = temp[0].charAt(3) - '0';

		this.doorLF = temp[1].charAt(0) - '0';
		this.doorRF = temp[1].charAt(1) - '0';
		this.doorLB = temp[1].charAt(2) - '0';
		this.doorRB = temp[1].charAt(3) - '0';
		this.trunkDoor = temp[1].charAt(4) - '0';

		this.doorLockLF = temp[2].charAt(0) - '0';
		this.doorLockRF = temp[2].charAt(1) - '0';
		this.doorLockLB = temp[2].charAt(2) - '0';
		this.doorLockRB = temp[2].charAt(3) - '0';

		this.windowLF = temp[3].charAt(0) - '0';
		this.windowRF = temp[3].charAt(1) - '0';
		this.windowLB = temp[3].charAt(2) - '0';
		this.windowRB = temp[3].charAt(3) - '0';
		this.windowSky = temp[3].charAt(4) - '0';

		this.lightBig = temp[4].charAt(0) - '0';
		this.lightSmall = temp[4].charAt(1) - '0';
	}

	/**
	 * leftIndex and rightIndex are the two flag values, not indexes. A 1 on either side wins over
	 * 2, and a 2 wins over anything else, which yields 0. For example, 2 and 1 give 1, 2 and 0
	 * give 2, and 3 and 3 give 0.
	 */
	private void cal(List<TLV> listTLVS, short type, int leftIndex, int rightIndex) {
		int openStatus = 1;
		int closeStatus = 0;
		int oldStatus = 2;
		if (openStatus == leftIndex || openStatus == rightIndex) {
			listTLVS.add(new TLV(type, String.valueOf(openStatus)));
		} else if (oldStatus == leftIndex || oldStatus == rightIndex) {
			listTLVS.add(new TLV(type, String.valueOf(oldStatus)));
		} else {
			listTLVS.add(new TLV(type, String.valueOf(closeStatus)));
		}
	}

	public TLVBody tlvBody(int vehicleID) {
		TLVBody tlvBody = new TLVBody();
		// cid is the given vehicle ID and ct is 0. The TLVs are added in the order below.
		tlvBody.setCid(vehicleID);
		tlvBody.setCt(0);

		List<TLV> listTLVS = new ArrayList<TLV>();
		// Written as 1 whatever the parsed flags are.
		listTLVS.add(new TLV(TagConstants.SISONLINE, String.valueOf(1)));
		listTLVS.add(new TLV(TagConstants.S_ACC, String.valueOf(acc)));
		listTLVS.add(new TLV(TagConstants.SENGINE, String.valueOf(engine)));
		listTLVS.add(new TLV(TagConstants.SRUNNING, String.valueOf(run)));
		listTLVS.add(new TLV(TagConstants.SLOCK, String.valueOf(doorLock())));
		listTLVS.add(new TLV(TagConstants.SDOOR_LF, String.valueOf(doorLF)));
		listTLVS.add(new TLV(TagConstants.SDOOR_LB, String.valueOf(doorLB)));
		listTLVS.add(new TLV(TagConstants.SDOOR_RF, String.valueOf(doorRF)));
		listTLVS.add(new TLV(TagConstants.SDOOR_RB, String.valueOf(doorRB)));
		// These pair summaries are added alongside the per-door and per-window tags.
		cal(listTLVS, TagConstants.SDOOR_F, doorLF, doorRF);
		cal(listTLVS, TagConstants.SDOOR_B, doorLB, doorRB);
		cal(listTLVS, TagConstants.SWINDOW_F, windowLF, windowRF);
		cal(listTLVS, TagConstants.SWINDOW_B, windowLB, windowRB);
		listTLVS.add(new TLV(TagConstants.SDOOR_TRUNCK, String.valueOf(trunkDoor)));
		listTLVS.add(new TLV(TagConstants.SWINDOW_LF, String.valueOf(windowLF)));
		listTLVS.add(new TLV(TagConstants.SWINDOW_LB, String.valueOf(windowLB)));
		listTLVS.add(new TLV(TagConstants.SWINDOW_RF, String.valueOf(windowRF)));
		listTLVS.add(new TLV(TagConstants.SWINDOW_RB, String.valueOf(windowRB)));
		listTLVS.add(new TLV(TagConstants.SWINDOW_SKY, String.valueOf(windowSky)));
		listTLVS.add(new TLV(TagConstants.SLIGHT_BIG, String.valueOf(lightBig)));
		listTLVS.add(new TLV(TagConstants.SLIGHT_LITTLE, String.valueOf(lightSmall)));
		tlvBody.setListTLVS(listTLVS);

		return tlvBody;
	}

	/**
	 * Returns 2 only if all four locks are 2, and 0 only if all four are 0; any mix gives 1. For
	 * example, locks 0, 0, 0, 2 give 1.
	 */
	public int doorLock() {
		if (doorLockLB == 2 && doorLockLF == 2 && doorLockRB == 2 && doorLockRF == 2) {
			return 2;
		} else if (doorLockLB == 0 && doorLockLF == 0 && doorLockRB == 0 && doorLockRF == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	public int getAcc() {
		return acc;
	}

	public void setAcc(int acc) {
		this.acc = acc;
	}

	public int getOn() {
		return on;
	}

	public void setOn(int on) {
		this.on = on;
	}

	public int getEngine() {
		return engine;
	}

	public void setEngine(int engine) {
		this.engine = engine;
	}

	public int getRun() {
		return run;
	}

	public void setRun(int run) {
		this.run = run;
	}

	public int getDoorLF() {
		return doorLF;
	}

	public void setDoorLF(int doorLF) {
		this.doorLF = doorLF;
	}

	public int getDoorRF() {
		return doorRF;
	}

	public void setDoorRF(int doorRF) {
		this.doorRF = doorRF;
	}

	public int getDoorLB() {
		return doorLB;
	}

	public void setDoorLB(int doorLB) {
		this.doorLB = doorLB;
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

	public int getDoorLockLF() {
		return doorLockLF;
	}

	public void setDoorLockLF(int doorLockLF) {
		this.doorLockLF = doorLockLF;
	}

	public int getDoorLockRF() {
		return doorLockRF;
	}

	public void setDoorLockRF(int doorLockRF) {
		this.doorLockRF = doorLockRF;
	}

	public int getDoorLockLB() {
		return doorLockLB;
	}

	public void setDoorLockLB(int doorLockLB) {
		this.doorLockLB = doorLockLB;
	}

	public int getDoorLockRB() {
		return doorLockRB;
	}

	public void setDoorLockRB(int doorLockRB) {
		this.doorLockRB = doorLockRB;
	}

	public int getWindowLF() {
		return windowLF;
	}

	public void setWindowLF(int windowLF) {
		this.windowLF = windowLF;
	}

	public int getWindowRF() {
		return windowRF;
	}

	public void setWindowRF(int windowRF) {
		this.windowRF = windowRF;
	}

	public int getWindowLB() {
		return windowLB;
	}

	public void setWindowLB(int windowLB) {
		this.windowLB = windowLB;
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
}
