// Stand-in for the attribution SDK's AdjustEvent: an event token.
package com.adjust.sdk;

public class AdjustEvent {

	public final String token;

	public AdjustEvent(String token) {
		this.token = token;
	}
}
