/*
 * Shows a five-page swipeable tutorial inside an untitled dialog with a transparent window.
 * onCreateView inflates the layout and caches the close button, the pager and five page-indicator
 * images, then init wires up the pager adapter, the fade transformer and the listeners. As the
 * user swipes, the pager's listener calls setPageIndicator to highlight one indicator and switches
 * the close button's label to DONE on the last page and SKIP on the others. Pressing the close
 * button dismisses the dialog.
 */
package com.galberia.continental;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.continental.adapter.TutorialPagerAdapter;

public class TutorialDialogFragment extends DialogFragment {

    private static final String TAG = TutorialDialogFragment.class.getName();
    /**
     * Kept in a field so the page listener can look up the close button by id after onCreateView
     * has returned.
     */
    View view;
    private Button closeImageView;
    private ViewPager viewPager;
    /**
     * Fixed at five slots, one per tutorial page; setPageIndicator walks the whole array, so every
     * slot must be filled in onCreateView before it runs.
     */
    private ImageView[] pageIndicators = new ImageView[5];
    private String[] titles;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_tutorial, container);
        closeImageView = (Button) view.findViewById(R.id.dialog_tutorial_close_image_view);
        viewPager = (ViewPager) view.findViewById(R.id.dialog_tutorial_view_pager);
        pageIndicators[0] = (ImageView) view.findViewById(R.id.dialog_tutorial_page_indicator_one_image_view);
        pageIndicators[1] = (ImageView) view.findViewById(R.id.dialog_tutorial_page_indicator_two_image_view);
        pageIndicators[2] = (ImageView) view.findViewById(R.id.dialog_tutorial_page_indicator_three_image_view);
        pageIndicators[3] = (ImageView) view.findViewById(R.id.dialog_tutorial_page_indicator_four_image_view);
        pageIndicators[4] = (ImageView) view.findViewById(R.id.dialog_tutorial_page_indicator_five_image_view);
        // init uses the pager, button and indicators found above, so it must run after these
        // lookups.
        init();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature must be called before setContentView, otherwise the window rejects the
        // title change.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_tutorial);
        // A transparent window background lets the layout's own drawing show instead of the
        // default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private void init() {
        // Uses the child fragment manager because the pages are fragments nested inside this
        // dialog fragment.
        viewPager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));
        viewPager.setPageTransformer(false, new FadePageTransformer());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Fires repeatedly during a drag; position is the page at the left edge, so while
            // swiping from page 3 toward 4 it stays 3, and DONE appears only once page 4 is fully
            // reached.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Last page shows "DONE", earlier pages show "SKIP"
                if (position == 4) {
                    ((TextView) (TutorialDialogFragment.this.view.findViewById(R.id.dialog_tutorial_close_image_view))).setText("DONE");
                } else {
                    ((TextView) (TutorialDialogFragment.this.view.findViewById(R.id.dialog_tutorial_close_image_view))).setText("SKIP");
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.v(TAG, "onPageSelected position = " + position);
                // Position 2, for example, highlights the third indicator and dims the other four.
                setPageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same dismissal happens whether the label reads SKIP or DONE.
                TutorialDialogFragment.this.dismiss();
            }
        });
        titles = getResources().getStringArray(R.array.tutorial_title_array);
        // The pager opens at page 0 without calling onPageSelected for it, so the first indicator
        // is highlighted here.
        setPageIndicator(0);
    }

    /**
     * Scales and fades each page by its distance from the centre: at 0, abs(0)-1 is -1 and its abs
     * is 1, giving scale and alpha 0.75*1+0.25 = 1; at ±1 the result is 0, giving 0.25; at ±0.5 it
     * is 0.5, giving 0.625.
     */
    public static class FadePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            position = Math.abs(position) - 1;
            position = Math.abs(position);
            page.setScaleX(0.75f * position + 0.25f);
            page.setScaleY(0.75f * position + 0.25f);
            page.setAlpha(0.75f * position + .25f);
        }
    }

    /**
     * Highlights exactly one indicator with ellipse_2 and draws the rest with eclipse; a position
     * outside 0–4 leaves none highlighted.
     */
    private void setPageIndicator(int position) {
        for (int index = 0; index < pageIndicators.length; index++) {
            if (index == position) {
                pageIndicators[index].setImageResource(R.drawable.ellipse_2);
            } else {
                pageIndicators[index].setImageResource(R.drawable.eclipse);
            }
        }
    }
}
