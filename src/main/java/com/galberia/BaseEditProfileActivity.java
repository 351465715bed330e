/*
 * Base for profile-editing screens: onCreate prepares a dialog helper, the current user as of
 * onCreate, and a validator for subclasses. It asks to finish on auth failure, reduces a
 * JSON-array error message to its first entry, and closes the screen after an info dialog's OK
 * unless the title contains "error".
 */
package com.galberia;

import android.os.Bundle;

import com.galberia.application.GalberiaApplication;
import com.galberia.models.User;
import com.galberia.services.Dialogs;
import com.galberia.services.Validator;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseEditProfileActivity extends ConfigCheckActivity
{
	protected Dialogs mDialog = null;
	protected User user = null;
	protected Validator mValidator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mDialog = new Dialogs(this);
		user = GalberiaApplication.getAppliation().getCurrentUser();
		mValidator = new Validator();
	}

	@Override
	protected boolean finishOnAuthFail()
	{
		return true;
	}

	@Override
	protected String getErrorMsg(String msg)
	{
		try
		{
			// Text that is not a JSON array throws JSONException and is returned unchanged, as is
			// an empty array.
			JSONArray errorArr = new JSONArray(msg);

			if (errorArr != null)
			{
				if (errorArr.length() > 0)
					msg = errorArr.get(0).toString();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return msg;
	}

	@Override
	protected void showInfoDialog(final String title, String messsage)
	{
		mDialog.showDialog(title, messsage, false, new Dialogs.DialogListner()
		{
			@Override
			public void onOkListner(String inputValue)
			{
				// Close the screen unless the dialog reports an error
				if (!title.toLowerCase().contains("error"))
					finish();
			}

			@Override
			public void onCancelListner()
			{
			}
		});
	}
}
