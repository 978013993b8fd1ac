/* Part of the stand-in backend (see MaBaoServer): endpoints of one area of the app. */
package com.welbeno.server;

class HomeApi {

	static void register(final MaBaoServer s) {
	}
}
