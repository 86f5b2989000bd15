// Stand-in for the GCM client library's registrar; Google's push service can't be reached here.
// register() makes a registration id, keeps it and hands it to the app's GCMIntentService as a
// registration, as the push service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCIAS = "com.google.android.gcm";
	private static final String REGISTRO = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	/** Throws IllegalStateException when the manifest lacks the app's C2D_MESSAGE permission. */
	public static void checkManifest(Context context) {
		String permiso = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permiso, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permiso);
		}
	}

	/** The kept registration id, or "" before the first register(). */
	public static String getRegistrationId(Context context) {
		return preferencias(context).getString(REGISTRO, "");
	}

	public static void register(Context context, String... senderIds) {
		String id = getRegistrationId(context);
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			preferencias(context).edit().putString(REGISTRO, id).commit();
		}
		context.startService(new Intent(GCMBaseIntentService.REGISTRATION)
				.setClassName(context, context.getPackageName() + ".GCMIntentService")
				.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, id));
	}

	private static SharedPreferences preferencias(Context context) {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}
}
