/*
 * Wraps one private SharedPreferences file named "jalvera" behind a singleton that stores strings,
 * ints, longs and booleans, and each setter commits synchronously. The preferences and the editor
 * are static and are opened once in the private constructor, which runs when the class is
 * initialized. So the Context returned by JalveraApplication's getInstance() must be available
 * before PrefUtil is first used. Static helpers read fixed keys for the customer id, the device id
 * and the screen size.
 */
package com.jalvera.ui.util;

import android.content.SharedPreferences;

import com.lidroid.xutils.util.LogUtils;
import com.jalvera.ui.core.JalveraApplication;

public class PrefUtil extends JalveraApplication {

  private static final String name = "jalvera";
  static SharedPreferences pref;
  static SharedPreferences.Editor editor;

  private static PrefUtil instance = new PrefUtil();

  private PrefUtil() {
    pref = getInstance().getSharedPreferences(name, MODE_PRIVATE);
    editor = pref.edit();

  }

  public static PrefUtil instance() {
    return instance;
  }


  public void setPref(String key, String val) {
    // commit returns whether the values reached persistent storage, and only this setter logs that
    // result together with the value.
    boolean result =  editor.putString(key, val).commit();
   LogUtils.i(result+" = "+val);
  }

  public String getPref(String key, String defaultValue) {
    return pref.getString(key, defaultValue);
  }

  public String getPref(String key) {
    // A missing key reads as an empty string rather than null.
    return pref.getString(key, "");
  }
  
  public void setIntPref(String key, int val){
	  editor.putInt(key, val).commit();
  }
  
  public int getIntPref(String key) {
		// A missing key reads as 0, and getUid and the screen-size helpers depend on that default.
		return pref.getInt(key, 0);
	}

  public void setLongPref(String key, long val){
	  editor.putLong(key, val).commit();
  }
  
  public long getLongPref(String key) {
		return pref.getLong(key, 0);
	}

  public void setBooleanPref(String key, boolean b) {
	  editor.putBoolean(key, b).commit();
  }

   public Boolean getBooleanPref(String key) {
    return pref.getBoolean(key, false);
  }
   
   public int getIntPref(String key, int defaultValue) {
		return pref.getInt(key, defaultValue);
	}


  
  /**
   * Removes every key in the "jalvera" file, including customerId, so getUid returns 0 afterwards.
   */
  public void removeAll(){
    editor.clear().commit();
  }

  public static int getUid() {

    return instance().getIntPref("customerId");
  }

  public static String getDeveiceID() {
    return instance().getPref("DEVEICE_ID");
  }

  /**
   * True when customerId is absent or was stored as 0.
   */
  public static boolean isYouKe() {
    return getUid() == 0;
  }

  public static int getScreenWidth() {
    // Both screen dimensions read 0 until something stores widthPixels and heightPixels.
    return instance().getIntPref("widthPixels");
  }

  public static int getScreenHeight() {
    return instance().getIntPref("heightPixels");
  }
}
