/*
 * Helpers for the soft keyboard and the EditText cursor, each acting only on the views passed in,
 * with no shared state.
 */
package com.solrivex.wireless.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ViewUtils {
	
	/**
	 * 软键盘是否显示
	 * @param activity
	 * @return
	 */
	public static boolean keyBoardIsShow(Activity activity){
		View root = activity.getWindow().getDecorView();
		Rect frame = new Rect();
		root.getWindowVisibleDisplayFrame(frame);// 软键盘挡住的部分不在可见区域内
		// The keyboard counts as shown when more than a quarter of the root height lies below the
		// visible frame. On a 2000px root, a frame.bottom under 1500 gives true.
		return root.getHeight() - frame.bottom > root.getHeight() / 4;
	}
	
	public static void showSoftKeyBoard(Activity activity,EditText editText){
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested first so the input method has a focused view to attach to.
		editText.requestFocus();
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}
	
	public static void hideSoftKeyboard(Activity activity){
		View view = activity.getCurrentFocus();
		// Does nothing when no view has focus or the focused view has no window token.
		if (view != null && view.getWindowToken()!=null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					0);// 强制隐藏键盘
		}
	}
	
	
	/**
	 * 插入一个值
	 * @param edittext
	 * @param value
	 */
	public static void insertValue(EditText edittext,String value) {
		 
			int index = edittext.getSelectionStart();
			Editable edit = edittext.getEditableText();
			// A cursor at the end, or -1 when there is no selection, falls through to append,
			// which matches inserting at the end.
			if (index >= 0 && index < edit.length()) {
				edit.insert(index, value);
			} else {
				edit.append(value);
			}
	}
	
	/**
	 * 设置输入的文字为最后一个
	 * @param text
	 */
	public static void setEdittextSection(EditText text){
		if(text!=null){
			String str=text.getText().toString();
			// Blank or whitespace-only text leaves the cursor where it is.
			if(!"".equals(str.trim())){
				text.setSelection(str.length());	
			}
		}
	}
}
