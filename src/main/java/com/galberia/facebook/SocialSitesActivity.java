/*
 * Opens a Facebook page or a Twitter profile, chosen by boolean intent extras. For Facebook,
 * onCreate shows a progress dialog and calls redirectToFB, whose asynchronous Graph request
 * resolves the page id and opens it in the Facebook app; if anything in that callback throws,
 * loadWebViewWithContent shows the page address in the embedded WebView instead. For Twitter, the
 * activity closes itself and hands the handle to the Twitter app, or to the web profile. The
 * shared mProgress dialog is created in onCreate, re-shown on WebView navigation and dismissed
 * when a page finishes or the activity leaves.
 */
package com.galberia.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.galberia.R;
import com.galberia.utilities.Util;

import org.json.JSONObject;

public class SocialSitesActivity extends Activity {
    private WebView mWebView;

    private String fbpage;
    private ProgressDialog mProgress;
    private boolean isTwitter=false;
    private boolean isFB=false;
    private String twitterh;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebooklike);

        Intent intent=getIntent();
        isFB=intent.getBooleanExtra("isFB", false);
        isTwitter=intent.getBooleanExtra("isTwitter", false);
        // The dialog is created before branching, so each path below has to dismiss it; when
        // neither extra is true nothing else runs and it stays showing.
        mProgress=ProgressDialog.show(this,null, getResources().getString(R.string.loading_wait_message));
        mWebView = (WebView)findViewById(R.id.webView1);
        CookieManager.getInstance().setAcceptCookie(true);
        if(isFB)
        {
            fbpage=intent.getStringExtra("Facebook_Page");
            redirectToFB();
        }
        else if(isTwitter)
        {
            twitterh=intent.getStringExtra("Twitter_Handle");
            dismissProgressDialog();
            // finish() only marks the activity to close, so the lines below still run and launch
            // the intent from this closing activity.
            finish();
            try {
                // substring(1) drops the first character, so a handle stored as '@name' becomes
                // 'name'. Any exception here, including no app accepting the twitter: scheme,
                // falls through to the https profile.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name="+twitterh.substring(1)));
                startActivity(i);
            } catch(Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"+twitterh.substring(1))));
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private void loadWebViewWithContent() {
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // Each navigation re-shows the shared dialog and loads the URL in this same WebView
            // instead of leaving the app; onPageFinished hides the dialog again.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(mProgress!=null && !mProgress.isShowing()){
                    mProgress.show();
                }
                view.loadUrl(url);
                return false;
            }
            public void onPageFinished(WebView view, String url) {
                if(mProgress!=null && mProgress.isShowing()){
                    mProgress.dismiss();
                }
            }
        });

        // Only the Facebook case loads anything, and this method is reached only from
        // redirectToFB's failure path. Without network a toast is shown (duration 0 is
        // Toast.LENGTH_SHORT) and the activity closes.
        if (Util.hasInternetAccess(this)) {

            if(isFB)
            {
                mWebView.loadUrl(fbpage);
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.no_network_access), 0).show();
            mProgress.dismiss();
            finish();
        }

    }

    public void dismissProgressDialog() {
        // Exceptions from dismissing are printed and not rethrown, so callers need no guard of
        // their own.
        try {
            if (mProgress!=null&&mProgress.isShowing()) {
                mProgress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void showProgressDialog(String title, String message, boolean cancelable) {
        try {



            mProgress = ProgressDialog.show(SocialSitesActivity.this, title, message,true, cancelable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // looks up the page id and opens it in the Facebook app, falling back to the web view
    public void redirectToFB()
    {
        // The Graph path is the text after the last '/': a page value ending in '/SomePage'
        // queries '/SomePage', and with no '/' lastIndexOf gives -1, so the whole string is used.
        Request request = new Request(
                Session.getActiveSession(),
                "/"+fbpage.substring(fbpage.lastIndexOf("/")+1),
                null,
                HttpMethod.GET,
                new Request.Callback(){
                    public void onCompleted(Response response) {
                        try {

                            JSONObject graphResponse = response
                                    .getGraphObject()
                                    .getInnerJSONObject();
                            String pageId = graphResponse.getString("id");
                            Log.v("Facebook ", "FB:"+pageId);
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+pageId));
                            startActivity(i);
                            dismissProgressDialog();
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                            loadWebViewWithContent();
                        }
                    }

                });
        request.executeAsync();
    }
}
