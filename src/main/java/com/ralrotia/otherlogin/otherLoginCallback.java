package com.ralrotia.otherlogin;

import android.os.Bundle;

/**
 * Result of a sign-in through another platform: the user's bundle on success, or a code and
 * message on failure.
 */
public interface otherLoginCallback {

	void onSuccess(Bundle bundle);

	/**
	 * code and message say why the sign-in through the other platform failed.
	 */
	void onFailture(int code, String message);
}
