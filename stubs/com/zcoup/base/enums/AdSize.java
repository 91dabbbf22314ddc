/* Stand-in for the Zcoup ad SDK's banner sizes, in dp. */
package com.zcoup.base.enums;

public enum AdSize {
	AD_SIZE_320X50(50);

	public final int height;

	AdSize(int height) {
		this.height = height;
	}
}
