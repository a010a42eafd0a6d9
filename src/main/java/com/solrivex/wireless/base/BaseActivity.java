/*
 * Base activity that runs three setup hooks in a fixed order during onCreate: views, then
 * listeners, then data. It keeps one static count of activities that are between onStart and
 * onStop, shared by every subclass. It plays a fade-in and slide-out animation when Back is
 * pressed, and gives subclasses an empty onClick to override.
 */
package com.solrivex.wireless.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solrivex.wireless.R;

/**
 * ClassName: BaseActivity
 */
public class BaseActivity extends Activity implements View.OnClickListener{
	private static int startedActivityCount = 0;

    @Override
    protected void onStart() {
        super.onStart();
        // Incremented here and decremented in onStop, so two started activities give a count of 2,
        // and stopping one gives 1.
        startedActivityCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedActivityCount--;
    }

    /**
     * 获取当前处于onStart和onStop中间的Activity的个数<br>
     * <br>启动一个Activity： startedActivityCount = 1<br>
     * <br>启动第二个Activity（没有finish上一个Activity）： startedActivityCount = 2<br>
     * <br>因为onStart和onStop是在主线程上执行（因为这两个都是Activity的回调么），所以不用考虑线程安全问题
     * 
     * @return Activity的个数
     */
    public static int getStartedActivityCount() {
        return startedActivityCount;
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The animation is set after super.onBackPressed finishes the activity, so it replaces the
		// default exit transition.
		overridePendingTransition(R.anim.fadein_2, R.anim.right_slide_out_2);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These hooks run inside super.onCreate, so a subclass that sets its layout after calling
		// super must do so in initViews, or getView calls made there will find nothing.
		initViews();
		initListener();
		initData();
	}
		
	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id) {
		// The cast is unchecked, so asking for the wrong view type throws ClassCastException where
		// the result is assigned.
		return (T) findViewById(id);
	}
	
	protected void initViews() {
	}

	protected void initListener() {
	}

	protected void initData() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	protected void close(Dialog dialog) {
		if (dialog != null) {
			dialog.cancel();
		}
	}
	protected int getColor(Context context, int id) {
		return context.getResources().getColor(id);
	}
}
