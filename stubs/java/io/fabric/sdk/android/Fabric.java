/*
 * Stand-in for the crash-reporting service's start call: the service can't be had here, so this
 * keeps and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static Fabric with(Context context, Object... kits) {
		return new Fabric();
	}
}
