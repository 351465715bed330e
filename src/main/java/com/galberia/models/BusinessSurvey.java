package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galberia.requests.BusinessSurveyRequest;

import java.util.ArrayList;

/**
 * A survey of the business, parsed by Gson from the survey list: its texts and its questions,
 * each question with its type and answer options.
 */
public class BusinessSurvey {

	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String name;

	@SerializedName("welcome_message")
	private String welcomeMessage;

	@SerializedName("thank_you_message")
	private String thankYouMessage;

	@SerializedName("survey_questions")
	private ArrayList<SurveyQuestion> surveyQuestions;

	/**
	 * Builds the request for the survey list. The caller adds it to the queue.
	 */
	public static BusinessSurveyRequest<ArrayList<BusinessSurvey>> getBusinessSurvey(Context context, String authToken,
			Response.Listener<ArrayList<BusinessSurvey>> listener, Response.ErrorListener errorListener) {
		return new BusinessSurveyRequest<ArrayList<BusinessSurvey>>(context, authToken,
				new TypeToken<ArrayList<BusinessSurvey>>() {
				}.getType(), listener, errorListener, Request.Priority.HIGH);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getWelcomeMessage() {
		return welcomeMessage;
	}

	public String getThankYouMessage() {
		return thankYouMessage;
	}

	public ArrayList<SurveyQuestion> getSurveyQuestions() {
		return surveyQuestions;
	}

	/**
	 * Question types, the same set as ProfileFields.TypeOfQuestion.
	 */
	public enum TypeOfQuestion {
		MCSA,		//	Multiple choice single answer
		MCMA,		//	Multiple choice multiple answer
		SL,			//  Single Line
		ML,			//  Multi line
		RT,			// Rating
		DT,			// Date
		EMail,		// Email
		PH,			// Phone
		NU;			// Number
	}

	public static class SurveyQuestion {

		@SerializedName("id")
		private int id;

		@SerializedName("question")
		private String question;

		@SerializedName("question_type")
		private String questionType;

		@SerializedName("question_options")
		private ArrayList<QuestionOption> questionOptions;

		public int getId() {
			return id;
		}

		public String getQuestion() {
			return question;
		}

		/**
		 * Matches the server's type ignoring case, "RATING" meaning RT as in ProfileFields. An
		 * unknown or missing type is a multi line question.
		 */
		public TypeOfQuestion getQuestionType() {
			if ("RATING".equalsIgnoreCase(questionType))
				return TypeOfQuestion.RT;
			for (TypeOfQuestion type : TypeOfQuestion.values()) {
				if (type.name().equalsIgnoreCase(questionType))
					return type;
			}
			return TypeOfQuestion.ML;
		}

		public ArrayList<QuestionOption> getQuestionOptions() {
			return questionOptions;
		}
	}

	public static class QuestionOption {

		@SerializedName("id")
		private int id;

		@SerializedName("value")
		private String value;

		public int getId() {
			return id;
		}

		public String getValue() {
			return value;
		}
	}
}
