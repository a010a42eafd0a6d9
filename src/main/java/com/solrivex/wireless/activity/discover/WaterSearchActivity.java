/*
 * Lets the user choose water, electricity or gas, enter an account number, and see the lookup
 * result in an embedded WebView. The chosen category is kept in type, which the tab taps set, and
 * a search builds the query URL from the account and type. initData selects water by calling
 * onClick directly. Share builds its own link from the user id and the stored coordinates rather
 * than the last search.
 */
package com.solrivex.wireless.activity.discover;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivex.wireless.R;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.share.ShareUils;
import com.solrivex.wireless.util.ViewUtils;
import com.solrivex.wireless.view.StatelistTextView;

/**
 * 水电气搜索
 */
public class WaterSearchActivity extends BaseActivity {

	private ImageButton share_textview;
	private ImageButton back_button;
	private TextView water_textview;
	private TextView electricity_textview;
	private TextView gas_textview;
	private EditText account_edittext;
	private StatelistTextView search_button;
	private WebView webview;
	private ProgressBar progressbar;
	/**
	 * 1 means water, 2 electricity and 3 gas, as set in onClick. The default of 1 matches the tab
	 * selected at startup.
	 */
	private int type = 1;
	/**
	 * Set only by a search. The share branch builds its own local url instead of using this one.
	 */
	private String url;
	ShareUils shareUils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search2_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		share_textview = getView(R.id.share_textview);
		back_button = getView(R.id.back_button);
		water_textview = getView(R.id.water_textview);
		electricity_textview = getView(R.id.electricity_textview);
		gas_textview = getView(R.id.gas_textview);
		account_edittext = getView(R.id.account_edittext);
		search_button = getView(R.id.search_button);
		webview = getView(R.id.webview);
		progressbar = getView(R.id.progressbar);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initListener() {
		share_textview.setOnClickListener(this);
		back_button.setOnClickListener(this);
		water_textview.setOnClickListener(this);
		electricity_textview.setOnClickListener(this);
		gas_textview.setOnClickListener(this);
		search_button.setDefaultBgStype(Color.rgb(68, 170, 200), 4, 0, 0)
				.setPressedBgStype(Color.rgb(47, 150, 180), 0, 0, 0)
				.setStateDrawable();
		search_button.setOnClickListener(this);

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// Replaces the whole user agent with the token instead of appending it to the default.
		settings.setUserAgentString("SolriVexFree");
		webview.setWebViewClient(new WebViewClient() {
			// Keeps followed links inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressbar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressbar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	protected void initData() {
		// A simulated tap sets type to 1 and highlights the water tab when the screen opens.
		onClick(water_textview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.share_textview:
			if (shareUils == null) {
				shareUils = new ShareUils(this);
			}
			String title = getString(R.string.discover_item_4);
			// The base address goes through MyApplication.getUid, and then latitude, longitude and
			// fixed share parameters are appended.
			String url = MyApplication.getUid("http://portal.example:8080/Service/Api/Water?")
					+ "&lat=" + MyApplication.lat
					+ "&long=" + MyApplication.lng
					+ "&from=singlemessage&isappinstalled=1";
			shareUils.showShare(null, title, title, url, null, null);
			break;
		case R.id.water_textview:
			// Tab taps only change type and the colors; nothing reloads until search is pressed.
			type = 1;
			changeTextViewBg(R.id.water_textview);
			break;
		case R.id.electricity_textview:
			type = 2;
			changeTextViewBg(R.id.electricity_textview);
			break;
		case R.id.gas_textview:
			type = 3;
			changeTextViewBg(R.id.gas_textview);
			break;
		case R.id.search_button:
			String account = account_edittext.getText().toString();
			if ("".equals(account.trim())) {
				Toast.makeText(this, R.string.empty_account, Toast.LENGTH_SHORT)
						.show();

			} else {
				// The keyboard is hidden before the load, so the result is not covered.
				ViewUtils.hideSoftKeyboard(this);
				// For example, account "123" with the gas tab selected gives
				// "...username=123&type=3". The account is URI-encoded.
				url = "http://portal.example:8080/Service/Api/SeachAll?username=" + Uri.encode(account) + "&type="
						+ type;
				webview.loadUrl(url);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 改变三个TextView的背景色
	 * 
	 * @param selectId
	 */
	private void changeTextViewBg(int selectId) {

		// The selected tab is white text on black, and the others are black on white. Each view
		// compares its own id, so an id matching none of the three turns all of them black on
		// white.
		water_textview.setTextColor(selectId == R.id.water_textview ? Color.WHITE
				: Color.BLACK);
		water_textview
				.setBackgroundColor(selectId == R.id.water_textview ? Color.BLACK
						: Color.WHITE);

		electricity_textview
				.setTextColor(selectId == R.id.electricity_textview ? Color.WHITE
						: Color.BLACK);
		electricity_textview
				.setBackgroundColor(selectId == R.id.electricity_textview ? Color.BLACK
						: Color.WHITE);

		gas_textview.setTextColor(selectId == R.id.gas_textview ? Color.WHITE
				: Color.BLACK);
		gas_textview
				.setBackgroundColor(selectId == R.id.gas_textview ? Color.BLACK
						: Color.WHITE);
	}
}
