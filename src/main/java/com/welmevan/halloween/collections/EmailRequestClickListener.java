/*
 * Launches a chooser to compose a plain-text email to the address shown in a text view, with a
 * fixed subject and greeting, and shows a toast when starting the chooser throws.
 */
package com.welmevan.halloween.collections;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

class EmailRequestClickListener implements View.OnClickListener {
    final BaseNavigationActivity activity;
    final TextView emailView;

    EmailRequestClickListener(BaseNavigationActivity activity, TextView emailView) {
        this.activity = activity;
        this.emailView = emailView;
    }

    @Override
    public void onClick(View view) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        // The label is removed and whitespace trimmed, so a view reading "Email:  x " gives the
        // single recipient "x".
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailView.getText().toString().replace("Email:", "").trim()});
        email.putExtra(Intent.EXTRA_SUBJECT, "Send request email");
        email.putExtra(Intent.EXTRA_TEXT, "Hello, ");
        try {
            activity.startActivity(Intent.createChooser(email, "Send mail..."));
        } catch (Exception ex) {
            Toast.makeText(activity.getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
