/*
 * Exit popup that asks for a store rating and can switch to a free-text feedback form. Each button
 * gets a RateClickListener holding a label string, and onClick compares that label to pick a
 * branch, records the "dontshowagain" preference, shows a thank-you toast and then closes the task
 * with finishAffinity. No is the exception: it swaps the rating buttons for Send and Cancel and
 * keeps the dialog open. onDestroy tells MainActivity the exit dialog has closed.
 */
package com.welmevan.halloween.collections.dialogs;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.halloween.collections.MainActivity;
import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.analytics.Analytics;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import rating.store.helper.StoreLauncher;

public class DialogExitActivity extends AppCompatActivity {

    private TextView rateNoButton;
    private TextView rateYesButton;
    private TextView laterButton;
    private TextView sendButton;
    private TextView cancelButton;
    private EditText feedbackForm;

    /**
     * These labels are keys matched by equals in RateClickListener, not text shown on screen.
     */
    private final String laterLabel = "Later";
    private final String yesLabel = "Yes";
    private final String noLabel = "No";
    private final String sendLabel = "Send";
    private final String cancelLabel = "Cancel";

    private void bindViews() {
        this.feedbackForm = (EditText) findViewById(R.id.feedbackForm);
        this.rateNoButton = (TextView) findViewById(R.id.btn_rate_no);
        this.rateNoButton.setOnClickListener(new RateClickListener(noLabel));
        this.rateYesButton = (TextView) findViewById(R.id.btn_rate_yes);
        this.rateYesButton.setOnClickListener(new RateClickListener(yesLabel));
        this.laterButton = (TextView) findViewById(R.id.btn_rate_later);
        this.laterButton.setOnClickListener(new RateClickListener(laterLabel));
        this.sendButton = (TextView) findViewById(R.id.btn_rate_send);
        this.sendButton.setOnClickListener(new RateClickListener(sendLabel));
        this.cancelButton = (TextView) findViewById(R.id.btn_rate_cancel);
        this.cancelButton.setOnClickListener(new RateClickListener(cancelLabel));
    }

    /**
     * Hides the three rating buttons, shows the feedback field with Send and Cancel, and retitles
     * the first message.
     */
    private void showFeedbackForm() {
        this.sendButton.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.VISIBLE);
        this.laterButton.setVisibility(View.GONE);
        this.rateYesButton.setVisibility(View.GONE);
        this.rateNoButton.setVisibility(View.GONE);
        this.feedbackForm.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.first_message)).setText(getString(R.string.rate_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_exit);

        // Width is 70 percent of the screen; bindViews needs setContentView to have run first.
        getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.7), LayoutParams.WRAP_CONTENT);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, whichever button closed the dialog.
        MainActivity.setExitDialogClosed(true);
        super.onDestroy();
    }

    /**
     * Static, so it keeps no reference to the activity; it sends only the first parameter to
     * DataRepository on a background thread.
     */
    private static class FeedbackTask extends AsyncTask<String, Void, Void> {
        private FeedbackTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            DataRepository.sendFeedback(params[0]);
            return null;
        }
    }

    private class RateClickListener implements View.OnClickListener {
        private String action = "";

        private RateClickListener(String action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            Activity activity = DialogExitActivity.this;
            // Later leaves the prompt eligible to show again, while Yes and No set the flag to
            // true.
            if (this.action.equals(laterLabel)) {
                AppPrefs.getInstance().put("dontshowagain", false);
                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
            } else if (this.action.equals(yesLabel)) {
                AppPrefs.getInstance().put("dontshowagain", true);
                Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
                // Opens the store page for this app's own package name and logs the click.
                StoreLauncher.openAppPage(activity, activity.getPackageName());
                Analytics.getInstance().logEvent("ClickRateApp", 1);
            } else {
                if (this.action.equals(noLabel)) {
                    // Switch to the feedback form and keep the dialog open
                    showFeedbackForm();
                    AppPrefs.getInstance().put("dontshowagain", true);
                    return;
                } else if (this.action.equals(sendLabel)) {
                    String feedBackContent = feedbackForm.getText().toString();
                    // Whitespace-only text such as "   " trims to length 0 and is not sent; the
                    // toast and close happen either way.
                    if (!(TextUtils.isEmpty(feedBackContent) || feedBackContent.trim().length() <= 0)) {
                        new FeedbackTask().execute(feedBackContent);
                    }
                    Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
                } else if (this.action.equals(cancelLabel)) {
                    Toast.makeText(activity, R.string.thanks_for_use, Toast.LENGTH_LONG).show();
                } else {
                    // An unmatched label does nothing and leaves the dialog open.
                    return;
                }
            }
            // Finishes this activity and the ones below it in the task that share its affinity, so
            // leaving here exits the app's screens.
            finishAffinity();
        }
    }
}
