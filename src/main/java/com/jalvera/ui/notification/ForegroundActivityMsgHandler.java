/*
 * Callback that ForegroundActivityUtil uses to act on a message while a screen is showing, given
 * that screen's context.
 */
package com.jalvera.ui.notification;

import android.content.Context;

import com.jalvera.domain.entity.NotifacationMessage;

interface ForegroundActivityMsgHandler {
	void handle(Context context, NotifacationMessage msg);
}
