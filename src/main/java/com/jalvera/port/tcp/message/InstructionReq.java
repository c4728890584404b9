/*
 * Request payload naming a vehicle and an instruction to send to it, with the app field preset to
 * "yys" until a setter replaces it.
 */
package com.jalvera.port.tcp.message;

public class InstructionReq {
	
	private String app = "yys";
	private int vehicleID;
	private int instructionID;
	
	public String getApp() {
		return app;
	}
	public void setApp(String app) {
		this.app = app;
	}
	public int getVehicleID() {
		return vehicleID;
	}
	public void setVehicleID(int vehicleID) {
		this.vehicleID = vehicleID;
	}
	public int getInstructionID() {
		return instructionID;
	}
	public void setInstructionID(int instructionID) {
		this.instructionID = instructionID;
	}
	
}
