/* Stand-in for the Zcoup ad SDK's request callback. */
package com.zcoup.base.utils;

public class HttpRequester {
	public interface Listener {
		void onGetDataSucceed(byte[] response);

		void onGetDataFailed(String message);
	}
}
