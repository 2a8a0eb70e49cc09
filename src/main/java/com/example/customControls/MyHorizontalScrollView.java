/*
 * Shows date items in a horizontal strip. initDatas stores the adapter and measures one item;
 * loadItem then rebuilds the first child LinearLayout with one view per item and records each view
 * with its DateItem in mViewPos. After loading, the last entry is selected as if clicked. A click
 * is mapped back through mViewPos, becomes selectedView, recolours all rows (red for the selected
 * one, black for the others) and is passed on to the listener.
 */
package com.example.customControls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.example.entitybase.DateItem;

import java.util.ArrayList;
import java.util.List;

public class MyHorizontalScrollView extends HorizontalScrollView implements
		View.OnClickListener{
	private static final String TAG = "MyHorizontalScrollView";

	// 点击item时的回调接口
	public interface OnItemClickListener {
		void onClick(View view, DateItem pos);
	}

	private OnItemClickListener mOnClickListener;

	// 每个item的宽和高
	private int mChildWidth;
	private int mChildHeight;
	/**
	 * Set by every click, including the automatic selection after loading.
	 */
	private ViewData selectedView;
    
	public class ViewData{
		public View view;
		public DateItem Data;
		
		public ViewData(View v,DateItem d) {
			this.view = v;
			this.Data = d;
		}
	}
	
	// 每屏最多显示的个数
	private int mCountOneScreen;
	// 总屏幕宽度
	private int mScreenWitdh;
	// 控件集合
	private List<ViewData> mViewPos = new ArrayList<ViewData>();

	// 数据适配器
	private HorizontalScrollViewAdapter mAdapter;

	// 容器
	private LinearLayout mContainer;

	/**
	 * The screen width in pixels is read once, when the view is created.
	 */
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenWitdh = outMetrics.widthPixels;

	}
	
	/**
	 * Linear search by equals; returns null when v was not added by loadItem.
	 */
	private ViewData find(View v)
	{
		ViewData vd = null;
		for(ViewData entry : mViewPos)
		{
			if(entry.view.equals(v))
			{
				vd = entry;
				break;
			}
		}
		return vd;
	}
	
	private DisplayMetrics outMetrics;
	// 获得显示的个数
	public int getmCountOneScreen(int w) {
		this.mChildWidth = w;
		// Treats w as dp. For example, a 1080 px screen, w=40 and density 3 give 1080/120 = 9,
		// minus 2 = 7.
		mCountOneScreen = (int) (mScreenWitdh / (mChildWidth*outMetrics.density)) - 2;
		return mCountOneScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The container is read again on every measure, so it must be this view's first child.
		mContainer = (LinearLayout) getChildAt(0);
	}

	// 设置点击接口
	public void setOnItemClickListener(OnItemClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}



	@Override
	public void onClick(View v) {
		ViewData vd = find(v);
		onClick(vd);
	}
	
	/**
	 * vd must not be null, because vd.Data is read at once.
	 */
	public void onClick(ViewData vd) {
		Log.i("onClick", vd.Data.getYMD());	
		selectedView = vd;
		resetColor();
		
		if (mOnClickListener != null) 
		{
			mOnClickListener.onClick(vd.view,vd.Data);
			
		}
	}

	// 加载View进行展示
	public void loadItem() {
		mContainer = (LinearLayout) getChildAt(0);
		// Clearing both the views and mViewPos keeps them index-aligned and stops repeated loads
		// from adding duplicates.
		mContainer.removeAllViews();
		mViewPos.clear();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View view = mAdapter.getView(i, null, mContainer);
			view.setOnClickListener(this);
			mContainer.addView(view);
			mViewPos.add(new ViewData(view,mAdapter.getItem(i)));
		}
		setLastSelected();
	}
	
	//重置字体颜色
	public void resetColor() {
		// Every child gets a white background; only the child that is selectedView.view gets red
		// text.
		for (int i = 0; i < mContainer.getChildCount(); i++) {
				View itemView = mContainer.getChildAt(i);
				itemView.setBackgroundColor(Color.WHITE);
				if(selectedView != null && selectedView.view == itemView)
					mAdapter.setSelectedTextColor(itemView, Color.RED);
				else	
					mAdapter.setSelectedTextColor(itemView, Color.BLACK);
		}
	}

	/**
	 * 初始化数据，设置适配器
	 */
	public void initDatas(HorizontalScrollViewAdapter mAdapter) {
		this.mAdapter = mAdapter;
		// An empty adapter returns early, leaving the current views and mViewPos as they were.
		if (this.mAdapter.getCount() == 0) {
			return;
		}
		mContainer = (LinearLayout) getChildAt(0);
		// This view is added only so its height can be measured once; loadItem removes it again.
		final View view = mAdapter.getView(0, null, mContainer);
		mContainer.addView(view);
		if (mChildHeight == 0) {
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			mChildHeight = view.getMeasuredHeight();
		}

		loadItem();
	}

	/**
	 * 默认选中最后一个
	 */
	private void setLastSelected() {
		//当前固定选中最后一个
		if (mViewPos.size() != 0) 
		{
			// The last entry, for example index 4 of 5, goes through the same path as a user
			// click, so the listener fires too.
			ViewData v = mViewPos.get(mViewPos.size() - 1);
			onClick(v);
		}
	}

}
