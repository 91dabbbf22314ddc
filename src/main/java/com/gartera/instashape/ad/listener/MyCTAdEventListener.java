package com.gartera.instashape.ad.listener;

import android.util.Log;

import com.zcoup.base.core.AdEventListener;
import com.zcoup.base.core.ZCNative;

/**
 * The app's base ad listener: it logs each ad event, and the screens that show ads extend it.
 */
public class MyCTAdEventListener implements AdEventListener {
	private static final String TAG = "MyCTAdEventListener";

	@Override
	public void onReceiveAdSucceed(ZCNative ad) {
		Log.d(TAG, "onReceiveAdSucceed");
	}

	@Override
	public void onReceiveAdFailed(ZCNative ad) {
		Log.d(TAG, "onReceiveAdFailed" + ad);
	}

	@Override
	public void onAdClicked(ZCNative ad) {
		Log.d(TAG, "onAdClicked");
	}

	@Override
	public void onAdClosed(ZCNative ad) {
		Log.d(TAG, "onAdClosed");
	}
}
