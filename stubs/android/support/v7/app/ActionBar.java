// Stand-in for appcompat-v7's ActionBar: a thin wrapper that hands each call on to the framework
// android.app.ActionBar of the activity (which wraps the Toolbar set by setSupportActionBar).
package android.support.v7.app;

public class ActionBar {

    final android.app.ActionBar mFrameworkBar;

    ActionBar(android.app.ActionBar frameworkBar) {
        mFrameworkBar = frameworkBar;
    }

    public void setTitle(CharSequence title) {
        mFrameworkBar.setTitle(title);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        mFrameworkBar.setDisplayShowTitleEnabled(showTitle);
    }
}
