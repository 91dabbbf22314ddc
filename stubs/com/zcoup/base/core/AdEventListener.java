/* Stand-in for the Zcoup ad SDK's ad listener type. */
package com.zcoup.base.core;

public interface AdEventListener {
	void onReceiveAdSucceed(ZCNative ad);

	void onReceiveAdFailed(ZCNative ad);

	void onAdClicked(ZCNative ad);

	void onAdClosed(ZCNative ad);
}
