/*
 * Combines an EditText and a drop image, inflated from edit_layout, with a ListView shown in a
 * PopupWindow below the view. Clicking the image toggles the popup, and picking a row copies that
 * item's toString into the edit text and closes the popup. The list and its item listener are set
 * up in the constructor, while the PopupWindow is built on the first click.
 */
package com.example.customControls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.textapp.R;

/**
 * 可输入的下拉框：左边是编辑框，点右边的图标弹出选项列表，选中的项填入编辑框。
 * The children are inflated in the constructor, because the forms build it in code.
 */
public class DropEditText extends FrameLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// dropMode: 0 = flow_parent (list as wide as this view), 1 = wrap_content
	private static final int FLOW_PARENT = 0;
	private EditText mEditText;
	private ImageView mDropImage;
	private ListView mPopView;
	private PopupWindow mPopup;
	private int mDrawableRight = R.drawable.drop;
	/**
	 * Read once in the constructor and used only when the popup is first built.
	 */
	private int mDropMode = FLOW_PARENT;
	private String mHint = "";

	public DropEditText(Context context) {
		this(context, null);
	}

	public DropEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			// Attributes absent from the XML fall back to the defaults given here. The TypedArray
			// must be recycled once read.
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DropEditText, defStyle, 0);
			mDrawableRight = ta.getResourceId(R.styleable.DropEditText_drawableRight, R.drawable.drop);
			mDropMode = ta.getInt(R.styleable.DropEditText_dropMode, FLOW_PARENT);
			String hint = ta.getString(R.styleable.DropEditText_hint);
			if (hint != null) {
				mHint = hint;
			}
			ta.recycle();
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.edit_layout, this);
		mEditText = (EditText) findViewById(R.id.dropview_edit);
		mDropImage = (ImageView) findViewById(R.id.dropview_image);
		mEditText.setHint(mHint);
		mDropImage.setImageResource(mDrawableRight);
		mDropImage.setOnClickListener(this);

		// Inflated with no parent, so the list lives only inside the popup and is not a child of
		// this layout.
		mPopView = (ListView) inflater.inflate(R.layout.pop_view, null);
		mPopView.setOnItemClickListener(this);
	}

	public void setAdapter(BaseAdapter adapter) {
		mPopView.setAdapter(adapter);
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	/**
	 * Shows a stored value (or "" to clear the field) as the current text.
	 */
	public void SetDefaultValue(String value) {
		mEditText.setText(value);
	}

	/**
	 * Puts item position of the adapter into the edit box; text watchers see the change.
	 */
	public void setSelection(int position) {
		// Needs an adapter to be set and a position inside its range; the text is
		// getItem(position).toString().
		mEditText.setText(mPopView.getAdapter().getItem(position).toString());
	}

	/**
	 * 禁止手工输入，只能从下拉列表选择。
	 */
	public void prohibitInput() {
		// The field cannot take focus, so typing is blocked, while setText and list choices still
		// change its content.
		mEditText.setFocusable(false);
		mEditText.setFocusableInTouchMode(false);
	}

	/**
	 * 允许手工输入。
	 */
	public void allowInput() {
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
	}

	public void AddTextChangedListener(TextWatcher watcher) {
		mEditText.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		if (mPopup == null) {
			// The width is fixed when the popup is first built. FLOW_PARENT takes this view's
			// width at that moment, and later size changes are not followed.
			int width = mDropMode == FLOW_PARENT ? getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
			// A focusable popup receives key events, so the back key can close it.
			mPopup = new PopupWindow(mPopView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background is needed for a touch outside the list to close it.
			mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopup.setOutsideTouchable(true);
		}
		// A second click on the image closes an open popup instead of reopening it.
		if (mPopup.isShowing()) {
			mPopup.dismiss();
		} else {
			mPopup.showAsDropDown(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mEditText.setText(parent.getAdapter().getItem(position).toString());
		// mPopup exists here because rows can only be clicked while the popup built in onClick is
		// showing.
		mPopup.dismiss();
	}
}
