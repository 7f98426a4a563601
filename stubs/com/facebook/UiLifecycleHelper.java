// Stand-in for the Facebook SDK's UiLifecycleHelper. The stand-in Session lives in memory and no
// FacebookDialog is ever presented, so there is nothing to restore, save, watch or complete
// across the activity's lifecycle: every call is accepted and does nothing.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper
{
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
	}

	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback)
	{
	}
}
