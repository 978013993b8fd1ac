/* Part of the stand-in backend (see MaBaoServer): endpoints of one area of the app. */
package com.welbeno.server;

class ReadingApi {

	static void register(final MaBaoServer s) {
	}
}
