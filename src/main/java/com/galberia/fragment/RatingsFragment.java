/*
 * Shows a rating bar for one profile field and sends each change to the host activity through
 * OnAnswerUpdated.onAddedTextInInput as a whole-number string. In edit mode it pre-fills the bar
 * with the current user's saved answer for the field at the INDEX argument in the current card's
 * profile fields. The host must implement OnAnswerUpdated, which onAttach enforces.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.ProfileFields;

import java.util.HashMap;

public class RatingsFragment extends Fragment {

    private View viewRoot=null;
    private OnAnswerUpdated onOptionClicked=null;
    private RatingBar ratingBar=null;
    private boolean isInEditMode = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_ratings, container, false);
        ratingBar = (RatingBar) viewRoot.findViewById(R.id.addition_profile_ratings);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates, so a rating of 3.5 is sent as "3".
                String ratings = ""+(int)rating;
                onOptionClicked.onAddedTextInInput(ratings);
            }
        });

        Bundle bundle = getArguments();
        // Arguments are required here, and a missing INDEX means the first profile field.
        int index=bundle.getInt("INDEX",0);
        isInEditMode=bundle.getBoolean(getString(R.string.INTENT_Extra_inEditMode));
        if(isInEditMode){
            HashMap<String,String>savedData = GalberiaApplication.getAppliation().getCurrentUser().getProfileFieldAnswers();
            // Saved answers are keyed by the field's code, which is looked up by its position in
            // the current card's field list.
            String s= savedData.get(((ProfileFields) GalberiaApplication.getAppliation().getCurrentCard().getArrPrfileFields().get(index)).getCode());
            if(s != null){
                // Because the listener is already attached, this programmatic change is also
                // reported to the host with fromUser false. A saved value that is not numeric
                // makes parseFloat throw.
                ratingBar.setRating(Float.parseFloat(s));
            }
        }

        return viewRoot;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time rather than on the first rating change.
            onOptionClicked = (OnAnswerUpdated) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onDataPass");
        }
    }
}
