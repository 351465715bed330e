/*
 * Shows one text box for a profile question and reports its contents to the host activity.
 * onCreateView takes the question from the application's current card using the INDEX argument,
 * sets the length limit and keyboard type from it, and in edit mode pre-fills the user's saved
 * answer for that question's code. A text watcher then sends each non-empty edit through
 * onAddedTextInInput and an emptied box through onInputTextRemoved. The host is bound in onAttach,
 * and the soft keyboard is shown on creation and hidden on detach.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.ProfileFields;
import com.galberia.utilities.Util;

import java.util.HashMap;

public class InputTextFragment extends Fragment {

	private View viewRoot = null;				// view of input box fragment
	private EditText answerInputBox = null;		// input edit text object
	private ProfileFields questionObj = null;	// keeps question obj
	private OnAnswerUpdated onOptionClicked = null;
	private boolean isInEditMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewRoot = inflater
				.inflate(R.layout.fragment_input_box, container, false);

		// all question obj is stored in arrProfileField in CardObj
		// and index is passed from activity to this fragment
		Bundle bundle = getArguments();
		// INDEX defaults to 0 when absent, which selects the card's first question.
		int index = bundle.getInt("INDEX", 0);
		isInEditMode = bundle.getBoolean(getString(R.string.INTENT_Extra_inEditMode));
		questionObj = ((ProfileFields) (GalberiaApplication.getAppliation()
				.getCurrentCard().getArrPrfileFields().get(index)));

		answerInputBox = (EditText) viewRoot
				.findViewById(R.id.et_answer_input_box);
		
		// restrict the input of input Text box On the basis of given size 
		
		if(questionObj.getSize()>0){
			// Only a positive size adds a LengthFilter, and 0 or below leaves the length open.
			// With size 10, typed or pasted text is cut to 10 characters.
			answerInputBox.setFilters(new InputFilter[] {new InputFilter.LengthFilter(questionObj.getSize()) });
		}

		// set input type according to the question's data type
		if (questionObj.getData_type() == ProfileFields.TypeOfQuestion.EMail)
			answerInputBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		else if (questionObj.getData_type() == ProfileFields.TypeOfQuestion.NU)
			answerInputBox.setInputType(InputType.TYPE_CLASS_NUMBER);
		else if (questionObj.getData_type() == ProfileFields.TypeOfQuestion.PH)
			answerInputBox.setInputType(InputType.TYPE_CLASS_PHONE);
		else if (questionObj.getData_type() == ProfileFields.TypeOfQuestion.ML) {
			// ML turns single-line mode off and adds the multi-line flag. Types matched by no
			// branch keep the layout's input type.
			answerInputBox.setSingleLine(false);
			answerInputBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		} else if (questionObj.getData_type() == ProfileFields.TypeOfQuestion.SL) {
			answerInputBox.setSingleLine(true);
		}
		
		if (isInEditMode) {
			HashMap<String, String> savedData = GalberiaApplication
					.getAppliation().getCurrentUser()
					.getProfileFieldAnswers();
			// Saved answers are keyed by question code; a code with no entry leaves the box empty.
			String response_string = savedData.get(questionObj.getCode());
			
			// The text is set before the watcher is added below, so pre-filling does not notify
			// the host.
			if (response_string != null)
				answerInputBox.setText(response_string);
			
		}

		Util.showKeypad(getActivity(), answerInputBox);

		answerInputBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// A box emptied by deletion reports removal, so the host is never sent an empty
				// string from here.
				if (answerInputBox.getEditableText().toString().length() > 0)
					onOptionClicked.onAddedTextInInput(answerInputBox
							.getEditableText().toString());
				else
					onOptionClicked.onInputTextRemoved();
			}
		});

		return viewRoot;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			onOptionClicked = (OnAnswerUpdated) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onDataPass");
		}
	}

	@Override
	public void onDetach() {
		// The keypad is hidden through getActivity() before super.onDetach() runs.
		Util.hideKeypad(getActivity(), answerInputBox);
		super.onDetach();
	}
}
