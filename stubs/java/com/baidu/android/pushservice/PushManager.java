// Stand-in for the Baidu push SDK (com.baidu.android.pushservice, not served by any registry): startWork binds at
// once and answers the app's own push receiver (a broadcast with the package set) with ids derived from the device
// (ANDROID_ID) and the api key.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, id(apiKey));
		intent.putExtra(PushConstants.EXTRA_USER_ID, id(device + "/" + apiKey));
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, id(device));
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}

	/** A stable decimal id for a seed. */
	private static String id(String seed) {
		return String.valueOf(UUID.nameUUIDFromBytes(String.valueOf(seed).getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
	}
}
