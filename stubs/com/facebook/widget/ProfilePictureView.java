// Stand-in for the Facebook SDK's ProfilePictureView: a plain placeholder square that keeps the
// profile id it shows; no picture is fetched.
package com.facebook.widget;

import android.content.Context;
import android.view.View;

public class ProfilePictureView extends View
{
	private String profileId;

	public ProfilePictureView(Context context)
	{
		super(context);
		setBackgroundColor(0xFF8B9DC3);
	}

	/** The placeholder fills what its parent gives it, as the CUSTOM size (-1) does. */
	public void setPresetSize(int sizeType)
	{
	}

	public void setProfileId(String profileId)
	{
		this.profileId = profileId;
	}

	public String getProfileId()
	{
		return profileId;
	}
}
