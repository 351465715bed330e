/*
 * Shows a question's options as a checkable list and reports the user's choices to the host
 * activity as one '|'-joined string. Two pieces of state are kept in step: selctedResult holds the
 * chosen option texts in click order, and arrChoiceFlag holds one boolean per option, which the
 * adapter shares by reference to draw each row's checkbox. onCreateView builds both from the
 * question taken from the current card by INDEX and restores a saved answer in edit mode. The item
 * click listener then updates both and calls OnAnswerUpdated after each change. onAttach binds the
 * host before onCreateView runs.
 */
package com.galberia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.ProfileFields;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiChoiceFragment extends Fragment {

	private View viewRoot = null;				// view of multi choice fragment
	private ArrayList<String> selctedResult = null; 
	private ListView mChoicesList;
	private ArrayList<Boolean> arrChoiceFlag;
	private ChoicesListAdapter listAdaptor;
	private ProfileFields questionObject = null;
	private OnAnswerUpdated onOptionClicked = null;
	private boolean isInEditMode = false;

	// keep the user response in arraylist selctedResult
	// items are updated from listview's onclicklistener
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		String response_string = null;		
		selctedResult = null;
		// A new list for each view creation, so rebuilding the view starts from an empty selection
		// before any restore.
		selctedResult = new ArrayList<String>();

		viewRoot = inflater.inflate(R.layout.fragment_multi_choice, container,
				false);
		mChoicesList = (ListView) viewRoot.findViewById(R.id.lv_multi_choice);

		Bundle bundle = getArguments();
		int index = bundle.getInt("INDEX", 0);
		isInEditMode = bundle.getBoolean(getString(R.string.INTENT_Extra_inEditMode));
		questionObject = ((ProfileFields) (GalberiaApplication.getAppliation()
				.getCurrentCard().getArrPrfileFields().get(index)));

		// One false flag per option. Its positions must match getArrOptions(), because clicks and
		// rows index both by position.
		arrChoiceFlag = new ArrayList<Boolean>();

		for (int i = 0; i < questionObject.getArrOptions().size(); i++)
			arrChoiceFlag.add(false);
		
		if (isInEditMode) {
			final HashMap<String, String> savedData = GalberiaApplication
					.getAppliation().getCurrentUser()
					.getProfileFieldAnswers();
			if((savedData.get(questionObject.getCode())!=null))
			response_string = savedData.get(questionObject.getCode());
			if (response_string != null) {
				// The saved string goes to the host unchanged before parsing, so the host holds
				// the restored answer even if no click follows.
				onOptionClicked.onListTimeSelected(response_string);
				// split takes a regex, so the bar is escaped. Each part joins the selection even
				// if it matches no option; only a part equal to an option sets that option's flag.
				// Example: 'Red|Blue' with options Red, Green, Blue flags positions 0 and 2.
				String[] parts_str = response_string.split("\\|");
				selctedResult.clear();
				for (int i = 0; i < parts_str.length; i++) {
					selctedResult.add(parts_str[i]);
					
					for (int j = 0; j < questionObject.getArrOptions().size(); j++) {
						if(parts_str[i].equals(questionObject.getArrOptions().get(j))){
							arrChoiceFlag.set(j, true);
							break;
						}
					}
				}
			}
		}

		listAdaptor = new ChoicesListAdapter(getActivity(),
				questionObject.getArrOptions(), arrChoiceFlag);
		mChoicesList.setAdapter(listAdaptor);

		mChoicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's checkbox was set by the adapter from arrChoiceFlag for this position.
				CheckBox cb = (CheckBox) view
						.findViewById(R.id.MultipleChoice_cb_Select);
				// The row's checkbox decides whether this click selects or unselects. Unselecting
				// removes the first matching entry. The host is told when nothing is left
				// selected, otherwise it is sent the new joined string.
				if (cb.isChecked()) {
					cb.setChecked(false);
					// If no entry equals the option, the loop ends with the checkbox cleared but
					// the flag and the host left as they were.
					for (int i = 0; i < selctedResult.size(); i++) {
						if (selctedResult.get(i).equals(
								questionObject.getArrOptions().get(position))) {
							selctedResult.remove(i);
							arrChoiceFlag.set(position, false);

							if (selctedResult.size() == 0)
								onOptionClicked.onListItemUnselected();
							else
								onOptionClicked.onListTimeSelected(TextUtils.join("|", selctedResult));
							return;
						}
					}
				} else {
					// A size of 0 means no limit. Otherwise a click that would go past the limit
					// only shows a toast and changes nothing: with size 2 and two options chosen a
					// third is refused, while tapping a chosen row still unselects it.
					if ((questionObject.getSize() != 0)
							&& (selctedResult.size() >= questionObject
									.getSize())) {
						Toast.makeText(
								getActivity(),
								"You can select at most "
										+ selctedResult.size() + " options",
								Toast.LENGTH_SHORT).show();
					} else {
						selctedResult.add(questionObject.getArrOptions().get(
								position));
						cb.setChecked(true);
						arrChoiceFlag.set(position, true);String str = "";
						// Builds the same '|'-joined string as TextUtils.join in the unselect
						// branch, in click order: choosing Blue then Red sends 'Blue|Red'.
						for (int i = 0; i < selctedResult.size(); i++) {
							if(i==0){
								str = selctedResult.get(i);
							}else{
								str = str+"|"+selctedResult.get(i);
							}
								
							
						}
						onOptionClicked.onListTimeSelected(str);
					}
				}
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

	/**
	 * Draws one row per option. arrChoiceFlag is the fragment's own list, so flag changes made by
	 * the click listener show when rows are redrawn.
	 */
	public class ChoicesListAdapter extends BaseAdapter {

		private ArrayList<String> arrChoices = null;
		private LayoutInflater mInflater;
		private ArrayList<Boolean> arrChoiceFlag;

		public ChoicesListAdapter(Context mContext,
				ArrayList<String> arrChoices, ArrayList<Boolean> arrChoiceFlag) {
			setArray(arrChoices);
			mInflater = LayoutInflater.from(mContext);
			this.arrChoiceFlag = arrChoiceFlag;
		}

		public void setArray(ArrayList<String> arrChoices) {
			this.arrChoices = arrChoices;
		}

		@Override
		public int getCount() {
			return arrChoices.size();
		}

		@Override
		public String getItem(int position) {
			return arrChoices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			try {
				// Recycled rows carry their ViewHolder as a tag, so their views are not looked up
				// again.
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.item_multi_choice_profile_info, null);
					holder = new ViewHolder(convertView);
				}

				holder.title.setText(arrChoices.get(position));
				// The checkbox is reset from the flag on every draw, because a recycled row still
				// shows the check state of the option it last drew.
				holder.selected.setChecked(arrChoiceFlag.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {

			private TextView title;
			private CheckBox selected;

			public ViewHolder(View view) {
				title = (TextView) view
						.findViewById(R.id.MultipleChoice_tv_Title);
				selected = (CheckBox) view
						.findViewById(R.id.MultipleChoice_cb_Select);
				selected.setChecked(false);
				view.setTag(this);
			}
		}
	}
}
