/*
 * Satisfaction survey popup that switches panels inside one layout instead of opening new screens.
 * One listener class handles every button: Yes and each problem reason show a thank-you panel and
 * log their own analytics event, No swaps to a list of reasons, and OK closes. Back is ignored, so
 * OK or a touch outside the window are the ways out.
 */
package com.welmevan.halloween.collections.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.analytics.Analytics;

public class DialogSatisfy extends AppCompatActivity {
    /**
     * Two header lines reused by every panel; bound in onCreate.
     */
    private TextView firstTitleView;
    private TextView secondTitleView;

    private class SatisfyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int clickedId = v.getId();
            if (clickedId == R.id.btn_yes_satisfy) {
                showThankYouPanel();
                Analytics.getInstance().logEvent("UserSastify", 1);
            } else if (clickedId == R.id.btn_no_satisfy) {
                // No logs nothing; only the reason chosen next is recorded.
                showNoAnswerPrompt();
            } else if (clickedId == R.id.btn_ok) {
                finish();
            } else if (clickedId == R.id.btn_try_other) {
                showThankYouPanel();
                Analytics.getInstance().logEvent("TryOtherRing", 1);
            } else if (clickedId == R.id.icon_two_sim || clickedId == R.id.txt_two_sim) {
                showThankYouPanel();
                Analytics.getInstance().logEvent("UserHas2SIM", 1);
            } else if (clickedId == R.id.icon_quality_internet || clickedId == R.id.txt_quality_internet) {
                showThankYouPanel();
                Analytics.getInstance().logEvent("InternetUnstable", 1);
            } else if (clickedId == R.id.icon_install_problem || clickedId == R.id.txt_install_problem) {
                showThankYouPanel();
                Analytics.getInstance().logEvent("ProblemInstall", 1);
            }
        }
    }

    private void showFirstTitle(int id) {
        this.firstTitleView.setText(getString(id));
        this.firstTitleView.setVisibility(View.VISIBLE);
    }

    private void showSecondTitle(int id) {
        this.secondTitleView.setText(getString(id));
        this.secondTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the first header, asks the follow-up question and replaces the yes/no row with the
     * reasons panel.
     */
    private void showNoAnswerPrompt() {
        this.firstTitleView.setVisibility(View.GONE);
        showSecondTitle(R.string.title_popup_ask_check);
        findViewById(R.id.layout_ask_answer).setVisibility(View.GONE);
        findViewById(R.id.layout_answer_no).setVisibility(View.VISIBLE);
    }

    /**
     * Final panel: both headers show thanks, the question and reasons panels are hidden, and OK is
     * shown to close.
     */
    private void showThankYouPanel() {
        showFirstTitle(R.string.title_popup_thank);
        showSecondTitle(R.string.msg_popup_thank);
        findViewById(R.id.layout_ask_answer).setVisibility(View.GONE);
        findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_answer_no).setVisibility(View.GONE);
    }

    /**
     * Left empty so the Back key cannot dismiss the survey.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_satisfy);
        // Touching outside the window still finishes it, without logging anything.
        setFinishOnTouchOutside(true);
        // Width is 70 percent of the screen, e.g. 720 px becomes 504 px.
        getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.7), LayoutParams.WRAP_CONTENT);
        this.firstTitleView = (TextView) findViewById(R.id.txt_title_first_satisfy);
        this.secondTitleView = (TextView) findViewById(R.id.txt_title_second_satisfy);
        // Ten views each get a listener; ids not matched in onClick fall through with no effect.
        findViewById(R.id.btn_no_satisfy).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.btn_yes_satisfy).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.btn_try_other).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.btn_ok).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.icon_two_sim).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.txt_two_sim).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.icon_quality_internet).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.txt_quality_internet).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.icon_install_problem).setOnClickListener(new SatisfyClickListener());
        findViewById(R.id.txt_install_problem).setOnClickListener(new SatisfyClickListener());
    }
}
