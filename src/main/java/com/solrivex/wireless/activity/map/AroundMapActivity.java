/*
 * Hosts the nearby-shops map screen. The activity adds itself to the application's shared activity
 * list and puts an AroundMapFragment into the content container of its layout.
 */
package com.solrivex.wireless.activity.map;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solrivex.wireless.R;
import com.solrivex.wireless.application.MyApplication;

public class AroundMapActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		MyApplication.activityList.add(this);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_layout, new AroundMapFragment())
				.commit();
	}
}
