// Stand-in for ShareSDK's OnekeyShare module (cn.sharesdk.onekeyshare): hands the share to Android's share chooser
// (Intent.ACTION_SEND with the title, the text and url, and the image file if one is given) and reports onComplete
// once the chooser is started, or onError if it cannot be.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private final Platform.ShareParams params = new Platform.ShareParams();
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
		params.setTitle(title);
	}

	/**
	 * The title link is ignored here, as are the site link, silent mode and the SSO switch below,
	 * whereas ShareSDK's OnekeyShare uses them when it shares.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setSilent(boolean silent) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(Context context) {
		Platform platform = new Platform(0, "Android");
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		try {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
			String text = params.getText() == null ? "" : params.getText();
			send.putExtra(Intent.EXTRA_TEXT, params.getUrl() == null ? text : text + " " + params.getUrl());
			if (params.getImagePath() != null) {
				send.setType("image/*");
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.getImagePath())));
			} else {
				send.setType("text/plain");
			}
			Intent chooser = Intent.createChooser(send, params.getTitle());
			if (!(context instanceof Activity)) {
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(chooser);
		} catch (RuntimeException e) {
			if (callback != null) {
				callback.onError(platform, Platform.ACTION_SHARE, e);
			}
			return;
		}
		if (callback != null) {
			callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
