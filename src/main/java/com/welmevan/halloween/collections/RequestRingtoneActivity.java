/*
 * Runs the screen where the user requests a new ringtone or an update to one. Two tabs, each an
 * icon plus a label, switch updateRequest. Focusing a field makes that field semibold. clickSubmit
 * checks the network, then the email and name, then saves the email to AppPrefs and builds the
 * request URL through ApiConfig. It fires the URL on a RequestTask and clears the form. The stored
 * email is prefilled the next time the form opens. Leaving the screen pauses the shared
 * RingtonePlayer.
 */
package com.welmevan.halloween.collections;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.api.EncodedParams;
import com.welmevan.halloween.collections.api.HttpLoader;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.lang.ref.WeakReference;

import com.welmevan.halloween.collections.config.NetworkUtils;

public class RequestRingtoneActivity extends BaseAdActivity implements View.OnFocusChangeListener {
    /**
     * False selects the "new" tab and true the "update" tab; updateTabs and getRequestType both
     * read it.
     */
    private boolean updateRequest = false;
    private EditText nameInput;
    private EditText singerInput;
    private EditText mailInput;

    /**
     * Holds the activity through a WeakReference so a pending request does not keep a finished
     * activity in memory. The response is ignored, and failures are only printed.
     */
    private static class RequestTask extends AsyncTask<String, Integer, Void> {
        private WeakReference<RequestRingtoneActivity> activityRef;

        private RequestTask(RequestRingtoneActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                HttpLoader.loadDefault(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = activityRef.get();

            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.msg_after_request), Toast.LENGTH_LONG).show();
                activity.finish();
            }
        }
    }

    /**
     * The selected tab gets the checked icon, white text and a semibold face; the other tab gets
     * image resource 0 (none), colorInput text and a regular face.
     */
    private void updateTabs() {
        TextView view;
        Typeface typeface;
        if (updateRequest) {
            ((ImageView) findViewById(R.id.img_request_new)).setImageResource(0);
            ((TextView) findViewById(R.id.txt_request_new)).setTextColor(getResources().getColor(R.color.colorInput));
            ((TextView) findViewById(R.id.txt_request_new)).setTypeface(RingtoneCacheUtils.getRegularTypeface(this));

            ((ImageView) findViewById(R.id.img_request_update)).setImageResource(R.drawable.icon_checked);
            ((TextView) findViewById(R.id.txt_request_update)).setTextColor(getResources().getColor(R.color.white));
            view = (TextView) findViewById(R.id.txt_request_update);
            typeface = RingtoneCacheUtils.getSemiboldTypeface(this);
        } else {
            ((ImageView) findViewById(R.id.img_request_new)).setImageResource(R.drawable.icon_checked);
            ((TextView) findViewById(R.id.txt_request_new)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.txt_request_new)).setTypeface(RingtoneCacheUtils.getSemiboldTypeface(this));

            ((ImageView) findViewById(R.id.img_request_update)).setImageResource(0);
            ((TextView) findViewById(R.id.txt_request_update)).setTextColor(getResources().getColor(R.color.colorInput));
            view = (TextView) findViewById(R.id.txt_request_update);
            typeface = RingtoneCacheUtils.getRegularTypeface(this);
        }
        // The update label's typeface is set here for both branches, while the new label's
        // typeface is set inline in each branch.
        view.setTypeface(typeface);
    }

    /**
     * Runs after setContentView, because every findViewById here depends on that layout. This
     * activity is both the focus listener of the three fields and the click listener of both tabs'
     * icon and label, so those events reach onFocusChange and onClick.
     */
    private void initViews() {
        nameInput = (EditText) findViewById(R.id.edt_name);
        singerInput = (EditText) findViewById(R.id.edt_singger);
        mailInput = (EditText) findViewById(R.id.edt_mail);

        nameInput.setOnFocusChangeListener(this);
        singerInput.setOnFocusChangeListener(this);
        mailInput.setOnFocusChangeListener(this);

        findViewById(R.id.img_request_new).setOnClickListener(this);
        findViewById(R.id.txt_request_new).setOnClickListener(this);
        findViewById(R.id.img_request_update).setOnClickListener(this);
        findViewById(R.id.txt_request_update).setOnClickListener(this);

        updateTabs();

        String email = AppPrefs.getInstance().getUserEmail();
        if (!TextUtils.isEmpty(email)) {
            mailInput.setText(email);
        }
    }

    /**
     * Sent as the first value of EncodedParams, so it must match the tab the user last chose.
     */
    private String getRequestType() {
        if (updateRequest) {
            return "update";
        } else {
            return "new";
        }
    }

    /**
     * The email is left in place, so consecutive requests reuse it; only the name and singer
     * fields are cleared.
     */
    private void resetForm() {
        nameInput.setText("");
        nameInput.requestFocus();

        clearInput(singerInput);
    }

    private void clearInput(EditText input) {
        input.setText("");
        input.setTypeface(RingtoneCacheUtils.getRegularTypeface(getApplicationContext()));
    }

    /**
     * Resets all three fields to regular first, so that afterwards only the given field is
     * semibold.
     */
    private void applyTypeface(EditText input) {
        nameInput.setTypeface(RingtoneCacheUtils.getRegularTypeface(getApplicationContext()));
        singerInput.setTypeface(RingtoneCacheUtils.getRegularTypeface(getApplicationContext()));
        mailInput.setTypeface(RingtoneCacheUtils.getRegularTypeface(getApplicationContext()));
        input.setTypeface(RingtoneCacheUtils.getSemiboldTypeface(getApplicationContext()));
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_request_new_ring);
        getSupportActionBar().hide();
        initViews();
        bindViews();
    }

    public void clickBack(View view) {
        super.onBackPressed();
    }

    /**
     * All four error views are hidden first, then shown again only for checks that fail. Both
     * checks always run, so both errors can appear together. The name check runs second, so with
     * an empty name and a bad email the focus ends on the name field.
     */
    public void clickSubmit(View view) {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_toast_connect_network),
                    Toast.LENGTH_LONG).show();
            return;
        }

        findViewById(R.id.tv_name_error).setVisibility(View.GONE);
        findViewById(R.id.img_name_error).setVisibility(View.GONE);
        findViewById(R.id.tv_email_error).setVisibility(View.GONE);
        findViewById(R.id.img_email_error).setVisibility(View.GONE);

        boolean validEmail = RingtoneCacheUtils.isValidEmail(mailInput.getText().toString());
        if (!validEmail) {
            findViewById(R.id.tv_email_error).setVisibility(View.VISIBLE);
            findViewById(R.id.img_email_error).setVisibility(View.VISIBLE);
            mailInput.requestFocus();
        }

        boolean validName = !RingtoneCacheUtils.isBlank(nameInput.getText().toString());
        if (!validName) {
            findViewById(R.id.tv_name_error).setVisibility(View.VISIBLE);
            findViewById(R.id.img_name_error).setVisibility(View.VISIBLE);
            nameInput.requestFocus();
        }

        // The email is saved before the URL is built, so initViews can prefill it on the next
        // visit.
        if (validName && validEmail) {
            AppPrefs.getInstance().setUserEmail(mailInput.getText().toString());
            EncodedParams params = new EncodedParams(getRequestType(),
                    nameInput.getText(), singerInput.getText(), mailInput.getText());
            String url = ApiConfig.getInstance().createRequest(params).getUrl();
            new RequestTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            resetForm();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_request_new:
            case R.id.txt_request_new:
                updateRequest = false;
                break;
            case R.id.img_request_update:
            case R.id.txt_request_update:
                updateRequest = true;
                break;
            default:
                break;
        }

        updateTabs();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText input;
        switch (view.getId()) {
            case R.id.edt_singger:
                input = findViewById(R.id.edt_singger);
                applyTypeface(input);
                break;
            case R.id.edt_mail:
                input = findViewById(R.id.edt_mail);
                applyTypeface(input);
                break;
            case R.id.edt_name:
                input = findViewById(R.id.edt_name);
                applyTypeface(input);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        RingtonePlayer.getInstance().pause();
    }
}
