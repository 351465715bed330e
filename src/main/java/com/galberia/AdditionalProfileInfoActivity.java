/*
 * Walks the user through the profile questions of the current card one at a time and shows, for
 * each, a fragment chosen by the question's data type. It then sends all collected answers to the
 * server in a single PUT. The fragments report answer changes through the OnAnswerUpdated
 * callbacks, which store the answer on the ProfileFields at currentIndex. The same callbacks
 * switch the button between Skip, Next and Done, and between enabled and disabled.
 * moveAheadWithNextQuestion is the only way forward: it advances currentIndex, skips non-updatable
 * questions in edit mode and starts the upload once the list runs out. The index survives
 * recreation through the INDEX bundle key.
 */
package com.galberia;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.AppSpecificConstatnts;
import com.galberia.fragment.DateTimeFragment;
import com.galberia.fragment.InputTextFragment;
import com.galberia.fragment.MultiChoiceFragment;
import com.galberia.fragment.OnAnswerUpdated;
import com.galberia.fragment.RatingsFragment;
import com.galberia.models.ProfileFields;
import com.galberia.models.ProfileFields.TypeOfQuestion;
import com.galberia.models.User;
import com.galberia.requests.CustomVolleyError;
import com.galberia.services.Validator;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalProfileInfoActivity extends BaseActivity implements OnAnswerUpdated
{

	protected TextView				tvQuestionText;
	protected Button				btnNext;
	/**
	 * Position in arrProfileList of the question on screen, passed to each fragment as INDEX;
	 * after the last question it is stepped back to the last position before the upload.
	 */
	protected int					currentIndex		= 0;
	protected FragmentTransaction	mFragmentTransaction;
	/**
	 * Answers set on these entries by the callbacks are exactly what updateUserProfile uploads.
	 */
	protected ArrayList<ProfileFields>	arrProfileList		= null;
	protected Validator				mValidator			= null;
	/**
	 * Read from the launching intent; when it is true, only questions whose isUpdatable returns
	 * true are shown and the rest are skipped.
	 */
	protected boolean				isInEditMode		= false;

	@Override
	protected void
			onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_additional_profile_info);
		loadFragment(savedInstanceState);
		mValidator = new Validator();
	}

	protected void
			loadFragment(Bundle savedInstanceState)
	{
		// When the layout has no fragment container, nothing is set up and the button gets no
		// click listener.
		if (findViewById(R.id.fragment_container) != null)
		{
			// On recreation, the question that was showing is set up again.
			if (savedInstanceState != null)
			{
				currentIndex = savedInstanceState.getInt("INDEX");
			}

			isInEditMode = getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_inEditMode), false);

			arrProfileList = GalberiaApplication.getAppliation().getCurrentCard().getArrPrfileFields();
			tvQuestionText = (TextView) findViewById(R.id.question);
			btnNext = (Button) findViewById(R.id.btnNext_additional_profile);
			// Steps onto this question as Next does, so edit mode skips it when it can't be updated.
			currentIndex--;
			// On a fresh start, 0 becomes -1 and this call brings it back to 0. With an empty
			// list, the call steps past the end at once and uploads an empty answer set.
			moveAheadWithNextQuestion();

			btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView)
				{
					NextButtonAction();
				}
			});
		}
	}

	protected void
			NextButtonAction()
	{
		// A null answer means the question is being skipped. Mandatory questions keep the button
		// disabled until an answer arrives, so only optional ones can be skipped, and validation
		// runs only for answered questions.
		if (arrProfileList.get(currentIndex).getAnswers() != null)
		{
			if (validateAnswerFirst())
			{
				moveAheadWithNextQuestion();
			}
		}
		else
		{
			moveAheadWithNextQuestion();
		}
	}

	protected boolean
			validateAnswerFirst()
	{
		// Phone answers need at least 10 characters, with no format check: "555-1234" (8) fails
		// and any ten-character string passes. Email answers go through Validator.isValidEmail,
		// and every other type is accepted as it is.
		if (arrProfileList.get(currentIndex).getData_type() == TypeOfQuestion.PH)
		{
			if (arrProfileList.get(currentIndex).getAnswers().length() < 10)
			{
				showInfoDialog("Error", "Please enter a valid phone number.");
				return false;

			}
		}
		else if (arrProfileList.get(currentIndex).getData_type() == TypeOfQuestion.EMail)
		{
			if (Validator.isValidEmail(arrProfileList.get(currentIndex).getAnswers()))
			{
				return true;
			}

			else
			{
				showInfoDialog("Error", getString(R.string.str_login_valid_email));
				return false;
			}
		}
		return true;

	}

	protected void
			moveAheadWithNextQuestion()
	{
		// Recurses once for each question skipped in edit mode. Past the end, the index is stepped
		// back to the last question before the upload: with three questions, 2 becomes 3, fails
		// the bound and returns to 2.
		currentIndex++;
		if (currentIndex < arrProfileList.size())
		{
			if (!isInEditMode)
			{
				setUpQuestionPart();
			}
			else
			if (isInEditMode && arrProfileList.get(currentIndex).isUpdatable())
			{
				setUpQuestionPart();
			}
			else
			{
				moveAheadWithNextQuestion();
			}
		}
		else
		{
			currentIndex--;
			sendResponseToServer();

		}
	}

	protected void
			sendResponseToServer()
	{
		updateUserProfile();
	}

	private void
			setUpQuestionPart()
	{

		// The last question shows Done and the others start at Skip; mandatory questions start
		// disabled, and only an answer callback enables them.
		if (currentIndex == arrProfileList.size() - 1)
		{
			btnNext.setText("Done");
		}
		else
		{
			btnNext.setText("Skip");
		}

		tvQuestionText.setText(arrProfileList.get(currentIndex).getName());
		if (arrProfileList.get(currentIndex).isMandatory())
		{
			btnNext.setEnabled(false);
		}
		else
		{
			btnNext.setEnabled(true);
		}

		// Each fragment receives the question's position under INDEX and the edit flag under the
		// same intent key that the activity itself reads.
		Bundle bundle = new Bundle();
		bundle.putInt("INDEX", currentIndex);
		bundle.putBoolean(getString(R.string.INTENT_Extra_inEditMode), isInEditMode);
		// Both multiple-choice types share MultiChoiceFragment, DT uses DateTimeFragment, RT uses
		// RatingsFragment, and EMail, ML, SL, NU and PH share InputTextFragment. Any other type
		// leaves the container showing the previous fragment.
		if (arrProfileList.get(currentIndex).getData_type() == TypeOfQuestion.MCMA)
		{
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			MultiChoiceFragment mainFragment = new MultiChoiceFragment();
			mainFragment.setArguments(bundle);
			mFragmentTransaction.replace(R.id.fragment_container, mainFragment);
			mFragmentTransaction.commit();

		}
		else
		if (arrProfileList.get(currentIndex).getData_type() == TypeOfQuestion.MCSA)
		{
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			MultiChoiceFragment mainFragment = new MultiChoiceFragment();
			mainFragment.setArguments(bundle);
			mFragmentTransaction.replace(R.id.fragment_container, mainFragment);
			mFragmentTransaction.commit();
		}
		else
		if (arrProfileList.get(currentIndex).getData_type() == TypeOfQuestion.DT)
		{
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			DateTimeFragment mainFragment = new DateTimeFragment();
			mainFragment.setArguments(bundle);
			mFragmentTransaction.replace(R.id.fragment_container, mainFragment);
			mFragmentTransaction.commit();

		}
		else
		if (arrProfileList.get(currentIndex).getData_type() == TypeOfQuestion.RT)
		{
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			RatingsFragment mainFragment = new RatingsFragment();
			mainFragment.setArguments(bundle);
			mFragmentTransaction.replace(R.id.fragment_container, mainFragment);
			mFragmentTransaction.commit();
		}
		else
		if (arrProfileList.get(currentIndex).getData_type() == TypeOfQuestion.EMail)
		{
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			InputTextFragment mainFragment = new InputTextFragment();
			mainFragment.setArguments(bundle);
			mFragmentTransaction.replace(R.id.fragment_container, mainFragment);
			mFragmentTransaction.commit();

		}
		else
		if (arrProfileList.get(currentIndex).getData_type() == TypeOfQuestion.ML)
		{
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			InputTextFragment mainFragment = new InputTextFragment();
			mainFragment.setArguments(bundle);
			mFragmentTransaction.replace(R.id.fragment_container, mainFragment);
			mFragmentTransaction.commit();
		}
		else
		if (arrProfileList.get(currentIndex).getData_type() == TypeOfQuestion.SL)
		{
			mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			InputTextFragment mainFragment = new InputTextFragment();
			mainFragment.setArguments(bundle);
			mFragmentTransaction.replace(R.id.fragment_container, mainFragment);
			mFragmentTransaction.commit();

		}
		else
			if (arrProfileList.get(currentIndex).getData_type() == TypeOfQuestion.NU)
			{
				mFragmentTransaction = getSupportFragmentManager().beginTransaction();
				InputTextFragment mainFragment = new InputTextFragment();
				mainFragment.setArguments(bundle);
				mFragmentTransaction.replace(R.id.fragment_container, mainFragment);
				mFragmentTransaction.commit();

			}
			else
				if (arrProfileList.get(currentIndex).getData_type() == TypeOfQuestion.PH)
				{
					mFragmentTransaction = getSupportFragmentManager().beginTransaction();
					InputTextFragment mainFragment = new InputTextFragment();
					mainFragment.setArguments(bundle);
					mFragmentTransaction.replace(R.id.fragment_container, mainFragment);
					mFragmentTransaction.commit();

				}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Written under the same INDEX key that loadFragment reads back when the activity is
		// recreated.
		outState.putInt("INDEX", currentIndex);
	}

	@Override
	protected View
			addBottomBar()
	{
		// No bottom bar view is supplied for this screen.
		return null;
	}

	@Override
	public void onListTimeSelected(String answer)
	{
		// Any answer enables the button and turns Skip into Next; on the last question the label
		// stays Done.
		if (!btnNext.isEnabled())
		{
			btnNext.setEnabled(true);
		}
		if (currentIndex != arrProfileList.size() - 1)
		{
			btnNext.setText("Next");
		}
		arrProfileList.get(currentIndex).setAnswers(answer);
	}

	@Override
	public void onListItemUnselected()
	{

		// Clearing an answer disables the button again for a mandatory question and restores Skip
		// for an optional one, though Done stays on the last question. The stored answer becomes
		// null, so the question counts as skipped and is left out of the upload.
		if (arrProfileList.get(currentIndex).isMandatory())
		{
			btnNext.setEnabled(false);
		}

		else
		{// if Question is not mandatory
			if (currentIndex != arrProfileList.size() - 1)
			{
				btnNext.setText("Skip");
			}
		}
		arrProfileList.get(currentIndex).setAnswers(null);
	}

	@Override
	public void onAddedTextInInput(String answer)
	{
		if (!btnNext.isEnabled())
		{
			btnNext.setEnabled(true);
		}
		if (currentIndex != arrProfileList.size() - 1)
		{
			btnNext.setText("Next");
		}
		arrProfileList.get(currentIndex).setAnswers(answer);
	}

	@Override
	public void onInputTextRemoved()
	{

		// Follows the same rules as onListItemUnselected, for text input.
		if (arrProfileList.get(currentIndex).isMandatory())
		{
			btnNext.setEnabled(false);
		}

		else
		{// if Question is not mandatory
			if (currentIndex != arrProfileList.size() - 1)
			{
				btnNext.setText("Skip");
			}
		}
		arrProfileList.get(currentIndex).setAnswers(null);
	}

	protected void
			updateUserProfile()
	{

		showProgressDialog("", getString(R.string.updating_profile), false);
		JSONObject obj = new JSONObject();

		// Only answered questions are sent, keyed by field code: a field coded city answered Paris
		// plus one left null give {"profile_field_answers":{"city":"Paris"}}. JSONObject.put
		// replaces an existing key, so a repeated code keeps the later answer.
		for (int i = 0; i < arrProfileList.size(); i++)
		{

			if (arrProfileList.get(i).getAnswers() != null)
			{
				try
				{
					obj.put(arrProfileList.get(i).getCode(), arrProfileList.get(i).getAnswers());
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		JSONObject final_json = new JSONObject();

		try
		{
			final_json.put("profile_field_answers", obj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		RequestQueue queue = MyVolley.getRequestQueue();
		// All answers go in one PUT to the base API URL joined with the user path.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.PUT, AppSpecificConstatnts.getBaseApi()
				+ getString(R.string.API_User), final_json, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response)
			{
				System.out.println(response);
				User user;
				try
				{

					// If Gson cannot parse the reply, the user is not saved, but the dialog is
					// still dismissed and performFurtherAction still runs, so the flow goes on
					// either way.
					Gson mGson = new Gson();
					user = mGson.fromJson(response.toString(), User.class);
					User.saveUpdatedUser(user);

				}
				catch (JsonSyntaxException e)
				{
					e.printStackTrace();
				}

				dismissProgressDialog();
				performFurtherAction();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error)
			{
				dismissProgressDialog();
				CustomVolleyError mError;
				try
				{
					// The server's message goes through getErrorMsg; if building or showing it
					// throws, a generic technical-issue message is shown instead.
					mError = new CustomVolleyError(error);
					String errorMsg = mError.getErrorMessage();
					showInfoDialog("Error", getErrorMsg(errorMsg));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showInfoDialog("Error", getString(R.string.str_TechnicalIssue));

				}
			}
		}) {

			@Override
			public Map<String, String>
					getHeaders() throws AuthFailureError
			{
				// The headers start from the analytics set, then add the JSON content type and,
				// only when a token exists, the Authorization token.
				Map<String, String> header = Util.addAnalyticHeader(null);
				header.put("Content-Type", "application/json");

				if (GalberiaApplication.getAppliation().getAuthToken() != null)
				{
					header.put("Authorization", GalberiaApplication.getAppliation().getAuthToken());
				}

				return header;
			}

		};

		queue.add(jsObjRequest);
	}

	/**
	 * An empty hook called after a successful upload; a subclass can override it to carry the flow
	 * on.
	 */
	protected void
			performFurtherAction()
	{

	}

}
