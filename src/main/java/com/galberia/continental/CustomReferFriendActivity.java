/*
 * Customizes the refer-a-friend screen with a toolbar without a title and a search box that
 * filters the friend list as the user types. An empty query restores the suggested users list. The
 * last non-empty query is kept in a static field so that onResume can put it back into the search
 * box if the search is still open.
 */
package com.galberia.continental;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.galberia.ReferFriendActivity;

public class CustomReferFriendActivity extends ReferFriendActivity {

    /**
     * Static, so the query outlives this activity instance; it is written only by the text-change
     * listener and read in onResume.
     */
    private static String searchText;
    MaterialSearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar)findViewById(R.id.refer_friend_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        searchView = (MaterialSearchView) findViewById(R.id.searchView);
        // Voice search is switched off, so the search view offers typed input only.
        searchView.setVoiceSearch(false);

        searchView.setCursorDrawable(R.drawable.cursor);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only drops focus; filtering has already happened on each text change,
                // so there is nothing left to run here.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // A non-empty query filters the current adapter. Clearing the box, for example
                    // deleting "an" back to "", swaps the suggested users back in rather than
                    // filtering on an empty string.
                    if (!TextUtils.isEmpty(newText)) {
                        searchText = newText;
                        mListAdapter.getFilter().filter(newText);
                    } else {
                        searchText = "";
                        setListAdapter(mSuggestedUsers);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Returning true marks the change as handled whether or not filtering threw.
                return true;
            }
        });
    }

    @Override
    protected void searchFbFriends() {
        // Disabling facebook contact list
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (searchView.isSearchOpen() && !TextUtils.isEmpty(searchText)) {
            // The false argument sets the text without submitting it.
            searchView.setQuery(searchText, false);
        }
    }
}
