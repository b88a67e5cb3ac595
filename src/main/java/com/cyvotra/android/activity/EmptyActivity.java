/*
 * Shows the layout_nothing layout with no other behaviour.
 */
package com.cyvotra.android.activity;

import android.os.Bundle;

import com.cyvotra.android.R;

public class EmptyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_nothing);
    }
}
