/*
 * Contract for handling a pushed message inside the receiver, with one handler chosen per mt
 * value. No context is passed in, so handlers use the application instance.
 */
package com.jalvera.ui.notification;

import com.jalvera.domain.entity.NotifacationMessage;

interface MshHandler {
	void handle(NotifacationMessage msg);
}
