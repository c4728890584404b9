/*
 * Parses a control reply of the form "instruction,result", with both fields in hex, and
 * resultString turns the code into text through SRBleResultCode.
 */
package com.jalvera.ble.entity;

import com.jalvera.ble.constants.SRBleResultCode;

public class SRBleControlResult {
	
	private int instruction;
	private int resultCode;

	/**
	 * Example: "1A,03" gives instruction 26 and result code 3. Fewer than two fields, or non-hex
	 * text, throws.
	 */
	public SRBleControlResult(String value) {
		String[] temp = value.split(",");
		this.instruction = Integer.parseInt(temp[0], 16);
		this.resultCode = Integer.parseInt(temp[1], 16);
	}
	
	public int getInstruction() {
		return instruction;
	}

	public void setInstruction(int instruction) {
		this.instruction = instruction;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String resultString() {
		return SRBleResultCode.stringValue(resultCode);
	}
}
