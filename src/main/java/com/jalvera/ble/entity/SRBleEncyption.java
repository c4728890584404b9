/*
 * Holds an ID and a checksum parsed from "id,crc" text, checks an ID and key against that
 * checksum, and reports whether either part is unset or zero.
 */
package com.jalvera.ble.entity;

import org.apache.commons.lang3.StringUtils;

public class SRBleEncyption {
	
	private String idStr;
	private String keyCRC;

	/**
	 * With fewer than two fields both stay null, which needConfig reports as true.
	 */
	public SRBleEncyption(String value) {
		String[] temp = value.split(",");
		if(temp.length < 2) {
			return;
		}
		this.idStr = temp[0];
		this.keyCRC = temp[1];
	}

	/**
	 * Sums the hex byte pairs of the given idStr and keyStr modulo 256, first padding any odd
	 * length with a leading zero, and compares the total with keyCRC. Example: "123" becomes
	 * "0123", so 0x01 + 0x23 + key "0A" = 0x2E, which matches keyCRC "2E".
	 */
	public boolean isIDKeyCorrect(String idStr, String keyStr) {
		boolean correct = false;
		if (StringUtils.isEmpty(idStr) || StringUtils.isEmpty(keyCRC)) {
			correct = false;
		} else {
			if (idStr.length() % 2 != 0) {
				idStr = "0" + idStr;
			}
			if (keyStr.length() % 2 != 0) {
				keyStr = "0" + keyStr;
			}

			int crc = 0;
			for (int i = 0; i + 2 <= idStr.length(); i += 2) {
				crc = (crc + Integer.parseInt(idStr.substring(i, i + 2), 16)) & 0xff;
			}
			for (int i = 0; i + 2 <= keyStr.length(); i += 2) {
				crc = (crc + Integer.parseInt(keyStr.substring(i, i + 2), 16)) & 0xff;
			}
			crc = crc & 0xff;

			if (crc == Integer.parseInt(keyCRC, 16)) {
				correct = true;
			} else {
				correct = false;
			}
		}

		return correct;
	}

	public String getIdStr() {
		return idStr;
	}

	public void setIdStr(String idStr) {
		this.idStr = idStr;
	}

	public String getKeyCRC() {
		return keyCRC;
	}
	
	/**
	 * A value of "00" in either field counts as unset, the same as null.
	 */
	public boolean needConfig() {
		return idStr == null 
				|| keyCRC == null 
				|| Integer.parseInt(idStr, 16) == 0
				|| Integer.parseInt(keyCRC, 16) == 0 ;
	}

	public void setKeyCRC(String keyCRC) {
		this.keyCRC = keyCRC;
	}
}
