// Stand-in for appcompat-v7's AppCompatActivity: a support-v4 FragmentActivity whose "support"
// window-feature and action-bar calls hand on to the framework Window and Activity.setActionBar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    /**
     * Like the framework call it hands on to, this throws IllegalStateException when the window
     * decor already supplies an action bar, so such screens need a theme without one.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        mSupportActionBar = null;
    }

    /**
     * Null when the window has no action bar (e.g. after FEATURE_NO_TITLE and no Toolbar set).
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar frameworkBar = getActionBar();
        if (frameworkBar == null) {
            return null;
        }
        if (mSupportActionBar == null || mSupportActionBar.mFrameworkBar != frameworkBar) {
            mSupportActionBar = new ActionBar(frameworkBar);
        }
        return mSupportActionBar;
    }
}
