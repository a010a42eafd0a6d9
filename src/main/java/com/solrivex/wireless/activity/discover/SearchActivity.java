/*
 * Reads a base URL, a title and a search label from the intent and lets the user type a query. It
 * then opens DiscoverWebviewActivity with the encoded query appended to that base URL and closes
 * itself.
 */
package com.solrivex.wireless.activity.discover;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivex.wireless.R;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.view.StatelistTextView;

public class SearchActivity extends BaseActivity {

	View back_button;
	TextView title_textview;// 界面名称
	TextView search_name_textview;
	EditText search_condition_editext;
	StatelistTextView searchbutton;
	private String title;
	private String url;
	private String searchname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		
		back_button=getView(R.id.back_button);
		title_textview=getView(R.id.title_textview);
		search_name_textview=getView(R.id.search_name_textview);
		search_condition_editext=getView(R.id.search_condition_editext);
		searchbutton=getView(R.id.searchbutton);
	}

	@Override
	protected void initListener() {
		// Sets the normal and pressed background colors, and setStateDrawable applies them to the
		// button.
		searchbutton.setDefaultBgStype(Color.rgb(68, 170, 200), 4, 0, 0).setPressedBgStype(Color.rgb(47, 150, 180), 0, 0, 0).setStateDrawable();
		back_button.setOnClickListener(this);
		searchbutton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		title_textview.setText(title);
		url=intent.getStringExtra("url");
		searchname=intent.getStringExtra("searchname");
		// The same label is used both as the field's caption and as its hint.
		search_name_textview.setText(searchname);
		search_condition_editext.setHint(searchname);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.searchbutton:
			String searCondition=search_condition_editext.getText().toString();
			// A query that is empty or only whitespace is rejected with a toast.
			if("".equals(searCondition.trim())){
				Toast.makeText(this, R.string.empty_search_condition, Toast.LENGTH_SHORT).show();
				
			}else{
				// The encoded query is appended directly, so the base URL must already end where
				// the value belongs, e.g. "...?q=" plus "a b" gives "...?q=a%20b". finish removes
				// this screen, so Back from the results skips it.
				startActivity(new Intent(this, DiscoverWebviewActivity.class)
				.putExtra("url", url+Uri.encode(searCondition))
				.putExtra("title", title));
				finish();
			}
			break;
		}
	}

}
