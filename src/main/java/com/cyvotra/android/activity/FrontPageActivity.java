/*
 * Shows the splash layout with no title bar; requestWindowFeature must precede setContentView.
 */
package com.cyvotra.android.activity;

import android.os.Bundle;
import android.view.Window;

import com.cyvotra.android.R;

public class FrontPageActivity extends BaseActivity
{

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);
	}
}
