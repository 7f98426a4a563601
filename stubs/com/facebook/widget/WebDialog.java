// Stand-in for the Facebook SDK's WebDialog (app requests): a plain dialog listing the suggested
// friends (parameter "suggestions", comma-separated ids, shown by their StandInGraph name).
// Send (android.R.id.button1) returns their ids as to[0], to[1], ...; Cancel (android.R.id.button2)
// or Back returns a FacebookException.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.StandInGraph;

public class WebDialog extends Dialog
{
	private WebDialog(Context context)
	{
		super(context);
	}

	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder
	{
		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * The session is ignored in this stub, so a null or closed session is accepted, unlike the
		 * Facebook SDK, which rejects a session that is not open.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			this.context = context;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			final WebDialog dialog = new WebDialog(context);
			final String[] ids = parameters.getString("suggestions").split(",");
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView message = new TextView(context);
			message.setText(parameters.getString("message"));
			layout.addView(message);
			LinearLayout list = new LinearLayout(context);
			list.setId(android.R.id.list);
			list.setOrientation(LinearLayout.VERTICAL);
			for (String id : ids)
			{
				TextView friend = new TextView(context);
				friend.setText(StandInGraph.names.get(id));
				list.addView(friend);
			}
			layout.addView(list);
			Button send = new Button(context);
			send.setId(android.R.id.button1);
			send.setText("Send");
			send.setOnClickListener(v -> {
				Bundle values = new Bundle();
				for (int i = 0; i < ids.length; i++)
					values.putString("to[" + i + "]", ids[i]);
				dialog.dismiss();
				listener.onComplete(values, null);
			});
			layout.addView(send);
			Button cancel = new Button(context);
			cancel.setId(android.R.id.button2);
			cancel.setText("Cancel");
			cancel.setOnClickListener(v -> dialog.cancel());
			layout.addView(cancel);
			// Cancel gives a plain FacebookException in this stub, where the Facebook SDK reports
			// it as FacebookOperationCanceledException, a subclass of FacebookException.
			dialog.setOnCancelListener(d -> listener.onComplete(null, new FacebookException("Request canceled")));
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
