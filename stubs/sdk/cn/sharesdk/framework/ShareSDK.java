// Stand-in for ShareSDK (cn.sharesdk, Mob): sharing goes through Android's own share chooser, so there is nothing
// to initialise.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
