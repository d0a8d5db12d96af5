/*
 * Callback that receives the clicked Android View.
 */
package com.welmevan.halloween.collections.listeners;

import android.view.View;

public interface ViewListener {
    void onClick(View view);
}
