// Stand-in for the Renvoza vehicle BLE SDK (com.renvoza.vehicle): the keys of StatusItem. They share the app's
// map with the server's TLV tags (0x3001.., 0x4001.., 0x7001..), so they lie in a range of their own (0xE001..).
package com.renvoza.vehicle.constants;

public class StatusConstant {

	public static final int S_WINDOW_LF = 0xE001;
	public static final int S_WINDOW_LB = 0xE002;
	public static final int S_WINDOW_RF = 0xE003;
	public static final int S_WINDOW_RB = 0xE004;
	public static final int S_WINDOW_SKY = 0xE005;
	public static final int S_DOOR_LF = 0xE006;
	public static final int S_DOOR_RF = 0xE007;
	public static final int S_DOOR_LB = 0xE008;
	public static final int S_DOOR_RB = 0xE009;
	public static final int S_DOOR_TRUNCK = 0xE00A;
	public static final int S_ENGINE = 0xE00B;
	public static final int S_LOCK = 0xE00C;
}
