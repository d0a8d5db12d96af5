/*
 * Popup asking for storage and contact permission on ConfirmDialog's base: it reveals both title
 * and description pairs, relabels the buttons Allow and Deny, and broadcasts "CloseDetailActivity"
 * tagged with this class name and the choice.
 */
package com.welmevan.halloween.collections.dialogs;

import android.content.Intent;
import android.os.Bundle;

import com.welmevan.halloween.collections.R;

public class DialogContactPermissionConfirm extends ConfirmDialog {

    @Override
    protected Intent buildResultIntent(boolean approve) {
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", DialogContactPermissionConfirm.class.getSimpleName());
        intent.putExtra("isApproved", approve);

        return intent;
    }

    @Override
    public int getSecondMessageResId() {
        return R.string.permission_require;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which binds these title, description and button views.
        showTitleOne(R.string.permission_storage_title);
        showDescriptionOne(R.string.permission_storage);
        showTitleTwo(R.string.permission_contact_title);
        showDescriptionTwo(R.string.permission_contact);
        setYesButtonText(R.string.allow);
        setNoButtonText(R.string.deny);
    }
}
