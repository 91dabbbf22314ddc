/* Stand-in for the Zcoup ad SDK, which can't be had here: it sends nothing anywhere, and its one
 * banner is a plain local view. */
package com.zcoup.base.core;

import android.content.Context;

import com.zcoup.base.enums.AdSize;
import com.zcoup.base.utils.HttpRequester;

public class ZcoupSDK {
	public static void uploadConsent(Context context, boolean consent, String type,
			HttpRequester.Listener listener) {
		listener.onGetDataSucceed(new byte[0]);
	}

	public static void getBannerAd(Context context, String slotId, AdSize size,
			AdEventListener listener) {
		listener.onReceiveAdSucceed(new ZCNative(context, size));
	}
}
