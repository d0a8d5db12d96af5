/*
 * Download-success popup whose yes or no answer is broadcast as "UnlockItem" with a
 * don't-show-again flag. The checkbox listener copies the checkbox state into dontShowAgain, and
 * sendResult reads that field when a button or Back closes the dialog. Subclasses change only the
 * two message resource ids, which onCreate reads after setContentView.
 */
package com.welmevan.halloween.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welmevan.halloween.collections.R;

public class DownloadSuccessDialog extends AppCompatActivity {
    private CheckBox dontShowCheckBox;

    /**
     * Read by sendResult; stays false unless the checkbox or its label was clicked.
     */
    protected boolean dontShowAgain;

    private class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The checkbox and its label only update the flag; other buttons send the result
            if (v.getId() == R.id.icon_check_popup || v.getId() == R.id.txt_dont_show_popup) {
                // A click on the label copies the box's current state without toggling it.
                DownloadSuccessDialog.this.dontShowAgain = DownloadSuccessDialog.this.dontShowCheckBox.isChecked();
            } else {
                DownloadSuccessDialog.this.sendResult(v.getId() == R.id.btn_yes);
            }
        }
    }

    public DownloadSuccessDialog() {
        this.dontShowAgain = false;
    }

    protected void sendResult(Boolean result) {
        Intent intent = new Intent("UnlockItem");
        // Uses the runtime class, so a subclass such as DialogDownloadRingSuccess reports its own
        // name.
        intent.putExtra("SendFrom", getClass().getSimpleName());
        intent.putExtra("isApproved", result);
        intent.putExtra("dontShowAgain", this.dontShowAgain);
        intent.setPackage(getPackageName());
        getApplicationContext().sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        sendResult(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_successfull);
        setFinishOnTouchOutside(true);
        // Width is 70 percent of the screen; height wraps the content.
        getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.7), LayoutParams.WRAP_CONTENT);
        findViewById(R.id.btn_no).setOnClickListener(new DownloadClickListener());
        findViewById(R.id.btn_yes).setOnClickListener(new DownloadClickListener());
        this.dontShowCheckBox = (CheckBox) findViewById(R.id.icon_check_popup);
        this.dontShowCheckBox.setOnClickListener(new DownloadClickListener());
        findViewById(R.id.txt_dont_show_popup).setOnClickListener(new DownloadClickListener());
        ((TextView) findViewById(R.id.first_message)).setText(getFirstMessageResId());
        ((TextView) findViewById(R.id.second_message)).setText(getSecondMessageResId());
    }

    /**
     * Defaults for the title and message lines, overridden by subclasses.
     */
    protected int getFirstMessageResId() {
        return R.string.title_down_ringtone_success;
    }

    protected int getSecondMessageResId() {
        return R.string.msg_down_ringtone_success;
    }
}
