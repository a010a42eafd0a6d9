/*
 * Full-screen prompt shown when the network is unreachable; tapping it tests connectivity with a
 * login request. On a success response it returns RESULT_OK and closes; on failure it stays open
 * with a toast. The prompt bitmap is decoded at reduced size once and kept in
 * MyApplication.memoryCache under the resource id as text, so later launches reuse it.
 */
package com.solrivex.wireless.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.R;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.util.imageload_2.ImageUtils;

public class NetErrorActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allowed after super.onCreate because it still comes before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView imageView = new ImageView(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(imageView);
		int id=R.drawable.connect_prompt;
		Bitmap bitmap = MyApplication.memoryCache.getBitmapFromCache(id
				+ "");
		
		// Two-pass decode on a cache miss. The first decode fills options from the resource, and
		// resetOptions adjusts them against the screen pixel count. On a 1080 by 1920 screen that
		// count is 2,073,600. The second decode then builds the cached bitmap.
		if (bitmap == null) {
			BitmapFactory.Options options = ImageUtils.getOptions();
			BitmapFactory.decodeResource(getResources(), id, options);
			ImageUtils.resetOptions(options, MyApplication.phoneheight
					* MyApplication.phonewidth);
			bitmap = BitmapFactory.decodeResource(getResources(), id, options);
			MyApplication.memoryCache.addBitmapToCache(
					id + "", bitmap);
		}
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				testConnect();
			}
		});
	}
	private void testConnect() {
		final ProgressDialog dialog = ProgressDialog.show(
				NetErrorActivity.this, null,
				getString(R.string.re_connect_ing));
		// Back can dismiss the dialog but an outside touch cannot; dismissing it does not cancel
		// the request, whose callbacks still run.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		AsyncHttpClient client = new AsyncHttpClient();
		// A five-second timeout makes the failure toast appear soon when the server cannot be
		// reached.
		client.setTimeout(5 * 1000);// 连接超时
		client.get("http://server.example:8080/Solrivex/User/UserLogin"
				+ "?phone=1&password=1",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String response) {
						close(dialog);
						Toast.makeText(NetErrorActivity.this,
								R.string.connect_no,Toast.LENGTH_SHORT).show();
						super.onFailure(error, response);
					}
					@Override
					public void onSuccess(int statusCode, String response) {
						close(dialog);
						Toast.makeText(NetErrorActivity.this,
								R.string.connect_ok, Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the launching activity that the connection test passed
						// before this screen closes.
						setResult(RESULT_OK);
						finish();
						super.onSuccess(statusCode, response);
					}
				});
	}
}
