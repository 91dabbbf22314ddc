/* Stand-in for the Zcoup ad SDK's ad view: a plain grey banner that says "Ad". */
package com.zcoup.base.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.zcoup.base.enums.AdSize;

public class ZCNative extends TextView {
	public ZCNative(Context context, AdSize size) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setHeight(Math.round(size.height * getResources().getDisplayMetrics().density));
	}
}
