/*
 * Base activity for small yes/no confirmation popups. onCreate inflates a shared layout, sizes the
 * window, fills the two message lines from overridable resource getters and wires both buttons.
 * Subclasses supply the result broadcast through buildResultIntent and may reveal optional titles
 * and descriptions with the helpers, which only work after super.onCreate has bound the views.
 * Buttons and Back both go through sendResultAndFinish, which broadcasts within this app's package
 * and then closes the activity.
 */
package com.welmevan.halloween.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.halloween.collections.R;

public abstract class ConfirmDialog extends AppCompatActivity {
    protected TextView titleOne;
    protected TextView titleTwo;
    protected TextView descriptionOne;
    protected TextView descriptionTwo;
    private TextView yesButton;
    private TextView noButton;

    /**
     * Maps the yes button to true and any other clicked view, here the no button, to false.
     */
    private class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            sendResultAndFinish(v.getId() == R.id.btn_yes);
        }
    }

    /**
     * Returns the broadcast that describes the user's choice; returning null closes the dialog
     * without broadcasting.
     */
    protected abstract Intent buildResultIntent(boolean approved);

    protected void sendResultAndFinish(boolean approved) {
        Intent intent = buildResultIntent(approved);
        if (intent != null) {
            // Limits delivery to receivers inside this app's own package.
            intent.setPackage(getPackageName());
            getApplicationContext().sendBroadcast(intent);
        }
        finish();
    }

    /**
     * The reveal and relabel helpers need super.onCreate to have run first, because the view
     * fields stay null until then.
     */
    protected void showDescriptionOne(int id) {
        this.descriptionOne.setVisibility(View.VISIBLE);
        this.descriptionOne.setText(getString(id));
    }

    protected void showDescriptionTwo(int id) {
        this.descriptionTwo.setVisibility(View.VISIBLE);
        this.descriptionTwo.setText(getString(id));
    }

    protected void setNoButtonText(int id) {
        this.noButton.setText(getString(id));
    }

    protected void setYesButtonText(int id) {
        this.yesButton.setText(getString(id));
    }

    /**
     * Default resource ids for the two message lines; onCreate reads them after setContentView, so
     * overrides may touch views.
     */
    protected int getFirstMessageResId() {
        return R.string.empty;
    }

    protected int getSecondMessageResId() {
        return R.string.permission_require;
    }

    protected void showTitleOne(int id) {
        this.titleOne.setVisibility(View.VISIBLE);
        this.titleOne.setText(getString(id));
    }

    protected void showTitleTwo(int id) {
        this.titleTwo.setVisibility(View.VISIBLE);
        this.titleTwo.setText(getString(id));
    }

    @Override
    public void onBackPressed() {
        sendResultAndFinish(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle is emptied before super.onCreate, so a recreated dialog starts fresh
        // instead of restoring earlier view state.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission_confirmation);
        setFinishOnTouchOutside(true);
        // Width is 70 percent of the screen, e.g. 1080 px gives 756 px; height wraps the content.
        getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.7), LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.first_message)).setText(getFirstMessageResId());
        ((TextView) findViewById(R.id.second_message)).setText(getSecondMessageResId());
        this.titleOne = (TextView) findViewById(R.id.title1);
        this.titleTwo = (TextView) findViewById(R.id.title2);
        this.descriptionOne = (TextView) findViewById(R.id.description1);
        this.descriptionTwo = (TextView) findViewById(R.id.description2);
        this.noButton = (TextView) findViewById(R.id.btn_no);
        this.noButton.setOnClickListener(new ConfirmClickListener());
        this.yesButton = (TextView) findViewById(R.id.btn_yes);
        this.yesButton.setOnClickListener(new ConfirmClickListener());
    }
}
