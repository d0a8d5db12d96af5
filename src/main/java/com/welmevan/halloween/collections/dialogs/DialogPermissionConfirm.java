/*
 * Storage-permission popup built on ConfirmDialog: it shows one title and description with Allow
 * and Deny labels and broadcasts "CloseDetailActivity" tagged with this class name and the choice.
 */
package com.welmevan.halloween.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.analytics.Analytics;

public class DialogPermissionConfirm extends ConfirmDialog {

    @Override
    protected Intent buildResultIntent(boolean approve) {
        // Only a denial is logged to analytics; approval just broadcasts.
        if (!approve) {
            Analytics.getInstance().logEvent("DeniedPermission", "", "", 1);
        }
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", DialogPermissionConfirm.class.getSimpleName());
        intent.putExtra("isApproved", approve);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which binds the title, description and button views these
        // helpers use.
        showTitleOne(R.string.permission_storage_title);
        showDescriptionOne(R.string.permission_storage);
        setYesButtonText(R.string.allow);
        setNoButtonText(R.string.deny);
    }
}
