// Stand-in for the Facebook SDK's FacebookDialog: only the result callback types that
// UiLifecycleHelper.onActivityResult takes; the stand-in never presents such a dialog.
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog
{
	public interface Callback
	{
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall
	{
	}
}
