/*
 * Fetches the current user's surveys from a server, lists them by name, then walks through one
 * chosen survey a question at a time, posting each answer as it goes. onCreate sets the layout,
 * binds views, wires the Submit and Next buttons and then queues the survey request; its success
 * callback fills the list, a tapped name opens a welcome screen, and its Start button shows the
 * first question. createViewForSurveyQuestions renders a question by its type and raises a type
 * flag, which the Submit handler reads to pick the answer kind and then clears. Option rows
 * collect their selected ids in surveyOptionIdList. After the last question an end screen appears
 * whose button finishes the activity.
 */
package com.galberia.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.ConfigCheckActivity;
import com.galberia.R;
import com.galberia.application.MyVolley;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessSurvey;
import com.galberia.models.BusinessSurvey.TypeOfQuestion;
import com.galberia.requests.BusinessSurveyRequest;
import com.galberia.requests.CustomVolleyError;
import com.galberia.requests.SurveyResponseRequest;
import com.galberia.services.Validator;
import com.galberia.utilities.Util;

import java.util.ArrayList;
import java.util.List;

public class GalberiaSurveyActivity extends ConfigCheckActivity {
	
	protected int surveyId;
	protected View view;
	protected ImageView imageViewRedeemable;
	protected LinearLayout llSurveyList;
	protected TextView tvNumberOfSurvey;
	protected TextView tvSurveyEndDate;
	protected ListView lView;
	protected LinearLayout llRecordsContainer;
	/**
	 * Index into businessSurveyDetails of the survey being answered; set when a question is shown,
	 * read by the Submit handler and the end screen.
	 */
	protected int surveyIndex = 0;
	/**
	 * Position in the current survey's question list; advanced by Submit and Next, reset to 0 by
	 * finishServeyAndMoveOn.
	 */
	protected int questionIndex = 0;
	protected TextView tvSurveyName;
	protected int numberOfSurvey = 0;
	/**
	 * Question count of the chosen survey; it bounds how far Submit and Next advance and is the
	 * denominator of the progress percentage.
	 */
	protected int numberOfSurveyQues = 0;
	protected boolean isShowDialog = true;
	protected ProgressBar progressbar;

	protected ProgressDialog mProgressDialog = null;

	protected EditText editText;
	protected Validator validator;
	/**
	 * Counts up by one on each advance to a new question and starts at 0.0; setSurveyIndicator
	 * turns it into the progress percentage.
	 */
	protected double numberOFSurveyQuesRemain;
	/**
	 * Set for SL, ML, EMail, PH and NU questions; it gates the empty-text check in the Submit
	 * handler.
	 */
	protected boolean isInputTypeEditText;
	protected boolean isInputTypeEmail;
	protected TextView tvQuestion;
	/**
	 * Type flags raised by createViewForSurveyQuestions; the Submit handler tests them in the
	 * order MCSA, MCMA, RT, DT, then text, and clears the one it used.
	 */
	protected boolean isMCMA, isMCSA, isSelect, isRT, isDT;
	/**
	 * Option ids, as strings, of the currently checked option rows; rows add and remove their own
	 * id, and advancing to another question empties the list.
	 */
	protected List<String> surveyOptionIdList = new ArrayList<String>();
	/**
	 * Null until the survey request succeeds; the button handlers and adapter index into it.
	 */
	protected ArrayList<BusinessSurvey> businessSurveyDetails;
	protected LinearLayout linearLayoutSurvey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		performDefaultAction();
	}
	
	/**
	 * setContentView must run before any findViewById; the button handlers are wired before the
	 * survey data arrives, so they rely on businessSurveyDetails being loaded by the time a survey
	 * is opened.
	 */
	protected void performDefaultAction(){
		setContentView(R.layout.activity_survey);
		progressbar = (ProgressBar)findViewById(R.id.progress_survey);
		setDefaultInitialization();
		getNextQuestion();
		getSurveyDetails(isShowDialog);
	}

	   /**
     * Get the list of survey
     */

	protected void getSurveyDetails(boolean showDialog) {
		// The dialog is shown here and dismissed in both the success and the error callback, so it
		// never outlives the request.
		showProgressDialog("", getString(R.string.loading_wait_message), true);
		Response.Listener<ArrayList<BusinessSurvey>> onSucess = new Response.Listener<ArrayList<BusinessSurvey>>() {

			@Override
			public void onResponse(ArrayList<BusinessSurvey> response) {
				// On success the response becomes the shared survey list; a null or empty response
				// leaves the list view blank.
				dismissProgressDialog();
				businessSurveyDetails = response;
				Log.e("onResponse businessSurveyDetails :- ", "" + businessSurveyDetails);

				if (businessSurveyDetails != null && businessSurveyDetails.size() != 0) {
					// The first survey's id and counts act as defaults until the user taps a
					// survey in the list, which overwrites them.
					setDefaultValue(businessSurveyDetails.get(0).getId(), businessSurveyDetails.size(),
							businessSurveyDetails.get(0).getSurveyQuestions().size());
					createViewForSurveyList(businessSurveyDetails);

				}
			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				Log.e("onErrorResponse :- ", "" + error, error);
				// CustomVolleyError turns the Volley error into the text shown in the alert.
				Util.showAlert(GalberiaSurveyActivity.this, getString(R.string.str_Error), new CustomVolleyError(error).getErrorMessage());
			}
		};

		RequestQueue queue = MyVolley.getRequestQueue();

		// The request carries the current user's auth token; the callbacks run only after the
		// queue completes it.
		BusinessSurveyRequest<ArrayList<BusinessSurvey>> bRequest = BusinessSurvey.getBusinessSurvey(this,
				GalberiaApplication.getAppliation().getCurrentUser().getAuthToken(), onSucess, onError);
		queue.add(bRequest);
	}
	
	/**
	 * Binds the shared views and clears the type flags so that no answer kind is chosen before a
	 * question is shown.
	 */
	protected void setDefaultInitialization(){
		linearLayoutSurvey = (LinearLayout) findViewById(R.id.ll_survey_layout);
		llRecordsContainer = (LinearLayout) findViewById(R.id.survey_ll_questionContainer);
		tvQuestion = (TextView) findViewById(R.id.tv_survey_question);
		lView = (ListView) findViewById(R.id.lvSurvey);
		validator = new Validator();
		isInputTypeEditText = false;
		isInputTypeEmail = false;
		isMCMA = false;
		isMCSA = false;
		isRT = false;
		isDT = false;
	}
	/**
	 * Records the chosen survey; survey is the number of surveys and surveyQuestion is that
	 * survey's question count, used later as the bound for advancing.
	 */
	protected void setDefaultValue(int surveyId, int survey, int surveyQuestion) {
		this.surveyId = surveyId;
		this.numberOfSurvey = survey;
		this.numberOfSurveyQues = surveyQuestion;
	}

	/**
	 * Sets only the survey id and leaves the counts as they were.
	 */
	protected void setDefaultValue(int surveyId) {
		this.surveyId = surveyId;
	}

	/**
     * Create the views of survey questions
     */

	protected void createViewForSurveyQuestions(int surveyIndex, int questionIndex) {
		// Switches from the welcome screen to the question screen, then dispatches on the
		// question's type; the first matching type wins. Flags are only raised here, never
		// cleared, so the Submit and Next handlers must clear them. If no type matches, no flag is
		// set and Submit sends nothing but still advances.
		this.surveyIndex = surveyIndex;
		findViewById(R.id.survey_top).setVisibility(View.VISIBLE);
		findViewById(R.id.survey_bottom).setVisibility(View.VISIBLE);
		tvQuestion.setVisibility(View.VISIBLE);
		llRecordsContainer.setVisibility(View.VISIBLE);
		findViewById(R.id.question_scroll_view).setVisibility(View.VISIBLE);
		findViewById(R.id.survey_welcome).setVisibility(View.GONE);

		if (businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestionType()
				.equals(TypeOfQuestion.MCSA)) {
			createViewForMCSA(surveyIndex, questionIndex,
					businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getId());
			isMCSA = true;
		} else if (businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestionType()
				.equals(TypeOfQuestion.MCMA)) {
			createViewForMCMA(surveyIndex, questionIndex);
			isMCMA = true;
		} else if (businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestionType()
				.equals(TypeOfQuestion.SL)) {
			createViewForSL(surveyIndex, questionIndex);
			isInputTypeEditText = true;

		} else if (businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestionType()
				.equals(TypeOfQuestion.ML)) {
			createViewForML(surveyIndex, questionIndex);
			isInputTypeEditText = true;

		} else if (businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestionType()
				.equals(TypeOfQuestion.RT)) {
			createViewForRT(surveyIndex, questionIndex);
			isRT = true;

		} else if (businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestionType()
				.equals(TypeOfQuestion.DT)) {
			createViewForDT(surveyIndex, questionIndex);
			// Clearing this stops a leftover true from an earlier question making the hidden,
			// empty text field fail Submit's empty check.
			isInputTypeEditText = false;
			isDT = true;

		} else if (businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestionType()
				.equals(TypeOfQuestion.EMail)) {
			createViewForEmail(surveyIndex, questionIndex);
			// Both flags are set so that Submit first rejects empty text and then checks the email
			// format.
			isInputTypeEmail = true;
			isInputTypeEditText = true;

		} else if (businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestionType()
				.equals(TypeOfQuestion.PH)) {
			createViewForPH(surveyIndex, questionIndex);
			isInputTypeEditText = true;

		} else if (businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestionType()
				.equals(TypeOfQuestion.NU)) {
			createViewForNU(surveyIndex, questionIndex);
			isInputTypeEditText = true;
		}
	}

	/**
     * Create the views for question type Number
     */

	protected void createViewForNU(int surveyIndex, int questionIndex) {
		// Number question: shows the shared text field with a numeric keypad and hides the date
		// and rating inputs.
		tvQuestion.setText(
				businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestion());
		findViewById(R.id.survey_editText).setVisibility(View.VISIBLE);
		((EditText) findViewById(R.id.editText_survey)).setInputType(InputType.TYPE_CLASS_NUMBER);
		findViewById(R.id.survey_date).setVisibility(View.GONE);
		findViewById(R.id.survey_rating).setVisibility(View.GONE);
	}

	/**
     * Create the views for question type phone
     */

	protected void createViewForPH(int surveyIndex, int questionIndex) {
		// Phone question: the same shared text field, switched to phone input.
		tvQuestion.setText(
				businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestion());
		findViewById(R.id.survey_editText).setVisibility(View.VISIBLE);
		((EditText) findViewById(R.id.editText_survey)).setInputType(InputType.TYPE_CLASS_PHONE);
		findViewById(R.id.survey_date).setVisibility(View.GONE);
		findViewById(R.id.survey_rating).setVisibility(View.GONE);
	}

	/**
     * Create the views for question type date
     */

	protected void createViewForDT(int surveyIndex, int questionIndex) {
		// Date question: shows only the date picker; Submit reads it as day-month-year.
		tvQuestion.setText(
				businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestion());
		findViewById(R.id.survey_date).setVisibility(View.VISIBLE);
		findViewById(R.id.survey_rating).setVisibility(View.GONE);
		findViewById(R.id.survey_editText).setVisibility(View.GONE);
	}

	/**
     * Create the views for question type rating
     */

	protected void createViewForRT(int surveyIndex, int questionIndex) {
		// Rating question: shows only the rating bar; Submit sends its getRating() value as text.
		tvQuestion.setText(
				businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestion());
		findViewById(R.id.survey_rating).setVisibility(View.VISIBLE);
		findViewById(R.id.survey_date).setVisibility(View.GONE);
		findViewById(R.id.survey_editText).setVisibility(View.GONE);
	}

	/**
     * Create the views for question type MULTI LINE TEXT
     */
	protected void createViewForML(int surveyIndex, int questionIndex) {
		// Multi-line text: the shared field allows line breaks.
		tvQuestion.setText(
				businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestion());
		findViewById(R.id.survey_editText).setVisibility(View.VISIBLE);
		((EditText) findViewById(R.id.editText_survey)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		findViewById(R.id.survey_date).setVisibility(View.GONE);
		findViewById(R.id.survey_rating).setVisibility(View.GONE);
		// Hides the area createViewForSurveyQuestions just made visible, leaving only the text
		// field under the question.
		findViewById(R.id.question_scroll_view).setVisibility(View.GONE);
	}

	/**
     * Create the views for question type SINGLE LINE TEXT
     */

	protected void createViewForSL(int surveyIndex, int questionIndex) {
		// Single-line text: same layout as multi-line but with plain text input.
		tvQuestion.setText(
				businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestion());
		findViewById(R.id.survey_editText).setVisibility(View.VISIBLE);
		((EditText) findViewById(R.id.editText_survey)).setInputType(InputType.TYPE_CLASS_TEXT);
		findViewById(R.id.survey_date).setVisibility(View.GONE);
		findViewById(R.id.survey_rating).setVisibility(View.GONE);
		findViewById(R.id.question_scroll_view).setVisibility(View.GONE);
	}

	/**
     * Create the views for question type MULTI CHOICE MULTI ANSWERS
     */

	protected void createViewForMCMA(int surveyIndex, int questionIndex) {
		// Hides the typed inputs so that only the option rows answer this question.
		findViewById(R.id.survey_date).setVisibility(View.GONE);
		findViewById(R.id.survey_rating).setVisibility(View.GONE);
		findViewById(R.id.survey_editText).setVisibility(View.GONE);
		tvQuestion.setText(
				businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestion());
		// Clears rows left from a previous question before adding this one's options, numbered
		// from 1.
		llRecordsContainer.removeAllViews();
		for (int i = 0; i < businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex)
				.getQuestionOptions().size(); i++) {
			llRecordsContainer.addView(createViewForQuestionOptions(i + 1,
					businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getId(),
					businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex)
							.getQuestionOptions().get(i).getValue(),
					businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex)
							.getQuestionOptions().get(i).getId(),
					QuestionType.MCMA));
		}
	}

	/**
     * Create the views for question type EMail
     */
	protected void createViewForEmail(int surveyIndex, int questionIndex) {
		tvQuestion.setText(
				businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestion());
		findViewById(R.id.survey_editText).setVisibility(View.VISIBLE);
		((EditText) findViewById(R.id.editText_survey)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		findViewById(R.id.survey_date).setVisibility(View.GONE);
		findViewById(R.id.survey_rating).setVisibility(View.GONE);
	}

	/**
     * Create the views for question type MULTI CHOICE SINGLE ANSWER
     */

	protected void createViewForMCSA(int surveyIndex, int questionIndex, final int surveyQuestionId) {
		// Options are appended; the Submit and Next handlers clear llRecordsContainer before
		// moving to another question.
		findViewById(R.id.survey_date).setVisibility(View.GONE);
		findViewById(R.id.survey_rating).setVisibility(View.GONE);
		findViewById(R.id.survey_editText).setVisibility(View.GONE);
		tvQuestion.setText(
				businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getQuestion());
		for (int i = 0; i < businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex)
				.getQuestionOptions().size(); i++) {
			llRecordsContainer.addView(createViewForQuestionOptions(i + 1,
					businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex).getId(),
					businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex)
							.getQuestionOptions().get(i).getValue(),
					businessSurveyDetails.get(surveyIndex).getSurveyQuestions().get(questionIndex)
							.getQuestionOptions().get(i).getId(),
					QuestionType.MCSA));
		}
	}

	/**
     * Create the views for survey welcome
     */

	protected void createViewSurveyWelcome(int position, int questionIndexPos) {
		// Hides the survey list and shows the chosen survey's name and welcome message; the Start
		// button opens question questionIndexPos of survey position.
		Log.e("createViewSurveyWelcome", "createViewSurveyWelcome");
		findViewById(R.id.lvSurvey).setVisibility(View.GONE);
		findViewById(R.id.survey_welcome).setVisibility(View.VISIBLE);

		// Final copies let the anonymous click listener capture the arguments.
		final int questionIndexPosi = questionIndexPos;
		final int posi = position;
		((TextView) findViewById(R.id.tvSurveyName)).setText(businessSurveyDetails.get(position).getName().toString());
		((TextView) findViewById(R.id.tvSurveyWelcome))
				.setText(businessSurveyDetails.get(position).getWelcomeMessage().toString());
		((Button) findViewById(R.id.btn_surveyStart)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Next (skip) button becomes visible only once a survey is started.
				findViewById(R.id.btnNext_survey).setVisibility(View.VISIBLE);
				createViewForSurveyQuestions(posi, questionIndexPosi);
			}
		});

	}

	/**
     * Create the views for survey end
     */

	protected void createViewSurveyEnd() {
		// Hides every question input and shows the end screen with the current survey's name and
		// thank-you message.
		findViewById(R.id.survey_end).setVisibility(View.VISIBLE);
		findViewById(R.id.survey_top).setVisibility(View.GONE);
		findViewById(R.id.survey_bottom).setVisibility(View.GONE);
		findViewById(R.id.survey_date).setVisibility(View.GONE);
		findViewById(R.id.survey_rating).setVisibility(View.GONE);
		findViewById(R.id.survey_editText).setVisibility(View.GONE);
		tvQuestion.setVisibility(View.GONE);
		llRecordsContainer.setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvSurveyNameEnd)).setText(businessSurveyDetails.get(surveyIndex).getName());
		((TextView) findViewById(R.id.tvSurveyThankyouMessage))
				.setText(businessSurveyDetails.get(surveyIndex).getThankYouMessage());
		((Button) findViewById(R.id.btn_surveyEnd)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishServeyAndMoveOn();
			}
		});

	}

	/**
     * to finish the survey
     */
	
	protected void finishServeyAndMoveOn(){
		// Resets both indexes before closing, so a reused instance would start from the first
		// survey and question.
		questionIndex = 0;
		surveyIndex = 0;
		finish();
	}
	
	/**
     * Create the views checkbox and its text of question options
     */

	protected View createViewForQuestionOptions(final int pos, final int surveyQuestionId, final String QuestionOptionValue,
			final int surveyOptionId, QuestionType type) {

		// Builds one option row of two toggles: one shows the option number pos, the other shows
		// the option text, and its checked state drives the row. The row is stored in the view
		// field, which each call overwrites, and is also returned.
		view = getLayoutInflater().inflate(R.layout.view_survey_toggle, llRecordsContainer, false);
		final ToggleButton textViewQuestion = (ToggleButton) view.findViewById(R.id.survey_toggleButton_txt);
		final ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.survey_toggleButton);

		isSelect = true;

		toggleButton.setText("" + pos);
		textViewQuestion.setText(QuestionOptionValue);
		// For example, with pos 2 and option id 57, checking adds "57" to surveyOptionIdList and
		// colours the number toggle as pressed; unchecking restores its background and removes
		// matching "57" entries.
		textViewQuestion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					toggleButton.setBackgroundResource(R.drawable.default_toggle_bg_pressed);
					// A ToggleButton shows textOn or textOff after a state change, so both are set
					// to the option text to keep the label the same.
					textViewQuestion.setTextOn(QuestionOptionValue);
					toggleButton.setText("" + pos);
					surveyOptionIdList.add("" + surveyOptionId);

				} else {
					toggleButton.setBackgroundResource(R.drawable.default_toggle_bg_unpressed);
					textViewQuestion.setTextOff(QuestionOptionValue);
					toggleButton.setText("" + pos);
					for (int k = 0; k < surveyOptionIdList.size(); k++) {
						if (surveyOptionIdList.get(k).equalsIgnoreCase("" + surveyOptionId)) {
							surveyOptionIdList.remove(k);
						}
					}
					Log.e(" unselect ", QuestionOptionValue);
				}
			}
		});

		Log.e("surveyOptionIdList :- ", "" + surveyOptionIdList);

		return view;
	}

	/**
     * Create the views for surveylist adapter
     */

	protected void createViewForSurveyList(ArrayList<BusinessSurvey> businessSurveyDetails) {

		lView.setClickable(true);
		// One list row per survey; the adapter shares the same list object stored in
		// businessSurveyDetails.
		lView.setAdapter(new SurveyListBaseAdapter(businessSurveyDetails));
	}

	/**
     * Create the views for question next
     */
    protected void getNextQuestion() {

		((Button) findViewById(R.id.btnSubmit_survey)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ids go to the request as strings; Value stays empty for choice questions, where
				// the selected option ids carry the answer.
				String SurveId = "" + businessSurveyDetails.get(surveyIndex).getId();
				String QuestionId = "" + businessSurveyDetails.get(surveyIndex).getSurveyQuestions()
						.get(questionIndex).getId();
				String Value = "";

				// Validation runs in order: empty text, but only for text-type questions, then
				// email format, and only then the answer is sent.
				if ((validator.isEditTextEmpty((EditText) findViewById(R.id.editText_survey))
						&& isInputTypeEditText)) {
					Util.showAlert(GalberiaSurveyActivity.this,
							getString(R.string.str_Error), getString(R.string.str_error_empty_default));
				} else if (isInputTypeEmail
						&& isInputTypeEditText
						&& !Validator
								.isValidEmail(((EditText) findViewById(R.id.editText_survey)).getText().toString())) {
					Util.showAlert(GalberiaSurveyActivity.this,
							getString(R.string.str_Error), getString(R.string.str_error_email));
				} else {

					if (isMCSA == true) {
						// A single-answer question with more than one checked option alerts and
						// returns without sending or advancing; for example, toggling options 3
						// and 5 gives size 2. No checked option still sends an empty list.
						if(surveyOptionIdList.size() > 1){
							Util.showAlert(GalberiaSurveyActivity.this,
									getString(R.string.str_Error), getString(R.string.str_error_MCSA));
							return;
						}
						sendSurveyResponse(SurveId, QuestionId, surveyOptionIdList, Value);
						isMCSA = false;
					} else if (isMCMA == true) {
						sendSurveyResponse(SurveId, QuestionId, surveyOptionIdList, Value);
						isMCMA = false;
					} else if (isRT == true) {
						// The float rating becomes text, such as "3.5".
						Value = "" + ((RatingBar) findViewById(R.id.ratingBar_survey)).getRating();
						sendSurveyResponse(SurveId, QuestionId, surveyOptionIdList, Value);
						isRT = false;
					} else if (isDT == true) {
						// DatePicker months start at 0, so 1 is added; day 5 with getMonth() 2
						// gives "5-3-" followed by the year.
						String myDate = ((DatePicker) findViewById(R.id.datePicker_survey)).getDayOfMonth()
								+ "-"
								+ (((DatePicker) findViewById(R.id.datePicker_survey)).getMonth() + 1)
								+ "-"
								+ ((DatePicker) findViewById(R.id.datePicker_survey)).getYear();
						Value = myDate;
						sendSurveyResponse(SurveId, QuestionId, surveyOptionIdList, Value);
						isDT = false;
					} else if (isInputTypeEditText == true || isInputTypeEmail == true) {
						Log.w("",
								"My Surve Values..."
										+ ((EditText) findViewById(R.id.editText_survey)).getText()
										+ "--qid=="
										+ businessSurveyDetails.get(surveyIndex).getSurveyQuestions()
												.get(questionIndex).getId());
						Value = ""
								+ ((EditText) findViewById(R.id.editText_survey)).getText();
						// Each branch clears its own flag after sending, so the next question
						// starts with no stale answer kind; the send is not awaited before
						// advancing.
						sendSurveyResponse(SurveId, QuestionId, surveyOptionIdList, Value);
						isInputTypeEditText = false;
						isInputTypeEmail = false;
					}

					Log.e("questionIndex :- ", "" + questionIndex);
					Log.e("numberOfSurveyQues :- ", "" + numberOfSurveyQues);

					// Advances while another question remains; with 4 questions and questionIndex
					// 3, 4 < 4 fails and the end screen is shown instead.
					if ((questionIndex + 1) < numberOfSurveyQues) {
						// Empties the selected option ids so the next question starts with no
						// selection.
						surveyOptionIdList.removeAll(surveyOptionIdList);
						questionIndex = questionIndex + 1;
						llRecordsContainer.removeAllViews();
						createViewForSurveyQuestions(surveyIndex, questionIndex);
						setSurveyIndicator(true);
						((EditText) findViewById(R.id.editText_survey)).setText("");

					} else {
						createViewSurveyEnd();
					}
				}

			}
		});

		((Button) findViewById(R.id.btnNext_survey)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Skips the question without sending, doing the same advance as Submit. It also
				// clears every type flag, since no send branch did, and a stale flag would
				// otherwise pick the wrong answer kind on the next Submit.
				if ((questionIndex + 1) < numberOfSurveyQues) {
					surveyOptionIdList.removeAll(surveyOptionIdList);
					questionIndex = questionIndex + 1;
					llRecordsContainer.removeAllViews();
					isInputTypeEditText = false;
					isInputTypeEmail = false;
					isMCMA = false;
					isMCSA = false;
					isRT = false;
					isDT = false;
					createViewForSurveyQuestions(surveyIndex, questionIndex);
					setSurveyIndicator(true);
					((EditText) findViewById(R.id.editText_survey)).setText("");
				} else {
					createViewSurveyEnd();
				}

			}
		});

	}

	/**
     * Create the views for question Indicator
     */

	protected void setSurveyIndicator(boolean indicatorType) {
		// true adds one to the counter and false takes one away.
		if (indicatorType) {
			numberOFSurveyQuesRemain = numberOFSurveyQuesRemain + 1.00;

		} else {
			numberOFSurveyQuesRemain = numberOFSurveyQuesRemain - 1.00;
		}

		// Truncated percentage; with 4 questions, the first advance gives 1 / 4 × 100 = 25. It is
		// only reached after an advance, which needs numberOfSurveyQues of at least 2, so the
		// divisor is never zero here.
		int percent = (int) ((numberOFSurveyQuesRemain / numberOfSurveyQues) * 100);

		Resources res = getResources();
		// The old drawable's bounds are saved and put on the new progress drawable so it draws in
		// the same area.
		Rect bounds = progressbar.getProgressDrawable().getBounds();

		progressbar.setProgressDrawable(res.getDrawable(R.drawable.survey_progressbar));
		progressbar.getProgressDrawable().setBounds(bounds);

		progressbar.setProgress(percent);

	}

	/**
	 * Row kind passed to createViewForQuestionOptions, separate from
	 * BusinessSurvey.TypeOfQuestion.
	 */
	protected enum QuestionType {
		MCSA, MCMA;
	}

	@Override
	protected void dismissProgressDialog() {
		try {
			// Dismisses only a dialog that exists and is showing; any exception while dismissing
			// is printed and ignored.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	protected void showProgressDialog(String title, String message, boolean cancelable) {

		try {
			// Shows an indeterminate dialog and keeps it in mQuestionDialog's field so
			// dismissProgressDialog can close it.
			mProgressDialog = ProgressDialog.show(this, title, message, true, cancelable);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Shows one row per survey with its name; tapping a name selects that survey and opens its
	 * welcome screen at question 0.
	 */
	class SurveyListBaseAdapter extends BaseAdapter {
		ArrayList<BusinessSurvey> surveyData;

		public SurveyListBaseAdapter(ArrayList<BusinessSurvey> businessSurveyDetails) {
			this.surveyData = businessSurveyDetails;
		}

		@Override
		public int getCount() {

			return surveyData.size();
		}

		@Override
		public Object getItem(int item) {

			// Returns the position itself, not the BusinessSurvey.
			return item;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = getLayoutInflater().inflate(R.layout.view_survey_data, null);
			TextView tvSurveyName = (TextView) view.findViewById(R.id.tv_surveyName);
			tvSurveyName.setText(surveyData.get(position).getName());

			tvSurveyName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Log.e(" servey Data", surveyData.get(position).getName());
					// Overwrites the default survey id and counts from getSurveyDetails with those
					// of the tapped survey.
					setDefaultValue(businessSurveyDetails.get(position).getId(), businessSurveyDetails.size(),
							businessSurveyDetails.get(position).getSurveyQuestions().size());
					createViewSurveyWelcome(position, 0);

				}
			});
			 
		
			return view;
		}

	}

	/**
     * Request to send survey response to server
     */

	public void sendSurveyResponse(String surveyId, String surveyQuestionId, List<String> surveyOptionId, String value) {
		// The success response is only logged; an error shows an alert, but the question has
		// already advanced by then.
		Response.Listener<String> onSucListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e(" onResponse :-", "" + response);

			}
		};

		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("onErrorResponse :- ", "" + error);
				Util.showAlert(GalberiaSurveyActivity.this, getString(R.string.str_Error), new CustomVolleyError(error).getErrorMessage());
			}
		};

		RequestQueue queue = MyVolley.getRequestQueue();

		// The option id list is the shared surveyOptionIdList, passed straight into the request.
		SurveyResponseRequest sRequest = new SurveyResponseRequest(this, surveyId, surveyQuestionId, surveyOptionId,
				value, onSucListener, onError);
		queue.add(sRequest);

	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing; only "yes" closes, through
		// finishServeyAndMoveOn, and closing the dialog any other way keeps the activity open.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(getString(R.string.str_Message));
		alertBuilder.setMessage(getString(R.string.str_exit_survey_message));
		alertBuilder.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finishServeyAndMoveOn();
			}
		});
		alertBuilder.create().show();
	}

	@Override
	protected boolean finishOnAuthFail(){
		// Answers true to the base class's finishOnAuthFail query.
		return true;
	}

}
