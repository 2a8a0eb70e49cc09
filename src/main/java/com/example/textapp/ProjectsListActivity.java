/*
 * Shows the user's projects as an expandable list, with each project as a group and its bid
 * projects as children. On every resume it shows a progress dialog and starts
 * GetProjectInfoChildThread with the stored address and login token. That thread reports back
 * through the handler. A success message sets the Witnesser flag from the first project's roles,
 * builds the adapter and expands every group. Tapping a child row, or a row's next-step button,
 * opens SampleTabActivity or WitnessTabActivity according to the role text held by that row's
 * data.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.ChildProjectInfo;
import com.example.classes.ProjectInfo;
import com.example.classes.ProjectInfoList;
import com.example.myThread.GetProjectInfoChildThread;

public class ProjectsListActivity extends Activity {
	private ExpandableListView listView;	
	private MyExpandableListAdapter adap;
	private ImageButton back;	  
	private Button sendLocalImage;
	private AppData ad;
	private String token;
	/**
	 * Becomes true in the handler when the first project's roles contain "|见证员|" and is never set
	 * back to false. It must be set before the adapter is built, because both row views read it to
	 * pick their button icon.
	 */
	private boolean Witnesser=false;//判断是否为见证员
	private ProgressDialog mDialog;
	/**
	 * These defaults apply to screen widths from 641 to 1280 pixels; onCreate overrides them for
	 * narrower or wider screens.
	 */
	private int textSize=20;
	private int listheight=120;
	private int screenWidth;
	private int screenHeight;
	private String address="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_projectslist);
		Log.i("ProjectsListActivity","ProjectsListActivity->onCreate");
		ad=(AppData)this.getApplication();
		// The login code serves as the request token; onResume loads data only when it is
		// non-null.
		token=ad.getLoginUser().getCode();
		address=ad.getAddress();
		back=(ImageButton)this.findViewById(R.id.btn_projectlistback);
		sendLocalImage=(Button)findViewById(R.id.btn_sendImage);
		sendLocalImage.setVisibility(View.GONE);
		listView=(ExpandableListView)this.findViewById(R.id.projectslist);
		listView.setEmptyView(findViewById(R.id.empty));	//向ExpandableListView中添加一个默认的空状态显示组件
		// 获得当前分辨率下屏幕的宽度和高度  
		Display display=getWindowManager().getDefaultDisplay();
		screenWidth=display.getWidth();
		screenHeight=display.getHeight();
		
		// For example, a width of 600 gives text size 18 and row height 100, a width of 1440 gives
		// 22 and 140, and a width of 720 keeps 20 and 120.
		if (screenWidth<=640) {
			textSize=18;
			listheight=100;
		}
		else if (screenWidth>1280) {
			textSize=22;
			listheight=140;
		}
		// Stores the chosen size on the shared application object, where other screens can read
		// it.
		ad.setTextSize(textSize);
		mDialog = new ProgressDialog(this);
		// 回上一页
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProjectsListActivity.this.finish();
			}
		});
		// 发送本地图像
		sendLocalImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putBoolean("IsOnlySend", true);
				Intent intent=new Intent();
				intent.putExtras(bundle);
				intent.setClass(ProjectsListActivity.this, PictureActivity.class);
				startActivity(intent);
			}
		});

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {	
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {				
			// This relies on getChildView having tagged the row with its ChildViewHolder and the
			// holder's button with the current ChildProjectInfo. The 试验员 check runs first, so a
			// child whose roles hold both roles opens SampleTabActivity.
			ChildViewHolder childview=(ChildViewHolder) v.getTag();
			ChildProjectInfo tagInfo=(ChildProjectInfo) childview.nextStep.getTag();
			Bundle bundle = new Bundle();	
			bundle.putString("projectId", tagInfo.getChildCode());	
			bundle.putString("projectName", tagInfo.getChildName());
			bundle.putString("BaiduPoint", tagInfo.getChildPoints());	
			//如果角色是试验员，则需要进入下一步到SampleTabActivity，否则跳转到WitnessTabActivity
			if(tagInfo.getChildRoles().contains("试验员")){
				Intent intent = new Intent();	
				intent.putExtras(bundle);	
				intent.setClass(ProjectsListActivity.this, SampleTabActivity.class);
				startActivity(intent);
			}
			//如果角色是见证员，则跳转到WitnessTabActivity
			else if(tagInfo.getChildRoles().contains("见证员")){
				Intent intent = new Intent();	
				intent.putExtras(bundle);	
				intent.setClass(ProjectsListActivity.this, WitnessTabActivity.class);
				startActivity(intent);
			}
			//都不是则提示
			else
				Toast.makeText(getApplicationContext(), "您不是此工程的试验员或者见证员！", Toast.LENGTH_SHORT).show();
			// Returning false reports the click as unhandled to the list view.
			return false;
		}
	});

		// Removes the built-in group arrow; getGroupView draws its own expanded or collapsed
		// indicator instead.
		listView.setGroupIndicator(null);
	}	
	
	@Override
	protected void onResume(){
		super.onResume();
		 // A new dialog is made on each resume, and getData runs each time the screen returns to
		 // the front, so counts refresh after coming back from a detail screen.
		 mDialog = new ProgressDialog(this);
		if (token!=null) {
			getData();
		}
	}
	
	private void getData() {
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// The dialog is not shown while the activity is finishing or when it is already visible.
		if(!isFinishing()&&!mDialog.isShowing())
			mDialog.show();
		// The worker thread does the network request off the UI thread and posts its result to
		// handler, which runs on the main thread.
		Thread myThread=new Thread(new GetProjectInfoChildThread(address, token, handler));
		myThread.start();
	}

	/**
	 * Message what 1 carries a ProjectInfoList under "result"; what 0 carries an error text under
	 * the same key; any other code is ignored.
	 */
	Handler handler=new Handler(){
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 成功拿到数据
			mDialog.cancel();
			Bundle bundle=msg.getData();
			ProjectInfoList pList = (ProjectInfoList)bundle.getSerializable("result");
		// An empty list only changes the empty view's text; the adapter is still set below, so the
		// empty view becomes visible.
		if (pList.GetDats().size()==0) {
			((TextView)findViewById(R.id.empty)).setText("没有相关数据");
		}
		else {
			ProjectInfo project = (ProjectInfo)pList.GetDats().get(0);
			if (project.getRoles().contains("|见证员|")) {
					//标记当前用户为见证员
				Witnesser=true;
				}
			}
			adap =new MyExpandableListAdapter(pList);
			listView.setAdapter(adap);                          
			//展开所有组
			int groupCount=listView.getCount();
			for(int i=0;i<groupCount;i++){
				listView.expandGroup(i);  
			}			              
			break;
			case 0:// 没有拿到数据
				mDialog.cancel();
				bundle=msg.getData();
				Toast.makeText(getApplicationContext(), bundle.getString("result"),Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		mDialog.dismiss();
		super.onDestroy();
	}

	class GroupViewHolder{		
		TextView text;	
		ImageButton nextStep;
		ImageView indicate;
	}	

	class ChildViewHolder{
		TextView text;	
		ImageButton nextStep;
	}
	
 	/**
 	 * Groups are the ProjectInfo entries of the list, and a group's children are its
 	 * getBidProjects entries. Both row types inflate the same projectlistitem layout.
 	 */
 	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private ProjectInfoList Datas;
		private LayoutInflater mLayoutInflater=LayoutInflater.from(ProjectsListActivity.this);//初始化布局加载器
		
		public MyExpandableListAdapter(ProjectInfoList pi) {
			Datas=pi;
		}

		public Object getChild(int groupPosition, int childPosition) {				
			// Returns the child's name string, not the ChildProjectInfo itself.
			return Datas.get(groupPosition).getBidProjects().get(childPosition).getChildName();
		}

		public long getChildId(int groupPosition, int childPosition) {	
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {			
			return Datas.get(groupPosition).getBidProjects().size();
		}
		
		/**
		 * Builds a plain TextView row of height listheight with the current text size and a
		 * 45-pixel left padding.
		 */
		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listheight);
			TextView textView = new TextView(ProjectsListActivity.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setTextSize(textSize);
			textView.setPadding(45, 0, 0, 0);
			return textView;
		}
				
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder childViewHolder;
			if(convertView==null){
				convertView=mLayoutInflater.inflate(R.layout.projectlistitem, null);
				// The background and holder are set only when a new row is inflated; recycled rows
				// keep them.
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				childViewHolder=new ChildViewHolder();
				childViewHolder.text=(TextView)convertView.findViewById(R.id.tv_projectsname);
				childViewHolder.nextStep=(ImageButton)convertView.findViewById(R.id.imgbt_next);
				convertView.setTag(childViewHolder);
			}else{
				childViewHolder=(ChildViewHolder)convertView.getTag();
			}
			ProjectInfo pInfo=Datas.get(groupPosition);
			ChildProjectInfo cpi=pInfo.getBidProjects().get(childPosition);
			// Copies the group's map point onto the child, so the child's click handlers can pass
			// it on as BaiduPoint.
			cpi.setChildPoints(pInfo.getBaiduPoint());
			String title=cpi.getChildName();
			// Titles longer than 30 characters show the first 18 characters, an ellipsis and the
			// last 10. For example, a 40-character title shows characters 0 to 17, then "……", then
			// characters 30 to 39.
			childViewHolder.text.setText(title.length()>30?title.substring(0, 18)+"……"+title.substring(title.length()-10, title.length()):title);
			childViewHolder.text.setTextSize(textSize-1);             
			childViewHolder.nextStep.setTag(cpi);                         
			// A witness sees a badge with the child's count when it is above zero and a plain
			// witness icon otherwise. Other users always see the sampling icon.
			if(Witnesser){//判断是否为见证，如果为见证员，则显示未见证取样的数量
				if (cpi.getChildCounts()>0) {
					Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.drawable.jianzheng2);
					Bitmap backGround=DrawNumber(bmp,cpi.getChildCounts());
					childViewHolder.nextStep.setBackground(new BitmapDrawable(backGround));
				}
				else
					childViewHolder.nextStep.setBackgroundResource(R.drawable.jianzheng1);
			}
			else 
				childViewHolder.nextStep.setBackgroundResource(R.drawable.quyang);
			
			// The listener is set again on every bind. It reads the ChildProjectInfo from the
			// button's tag, so a recycled row always opens its current child.
			childViewHolder.nextStep.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					ChildProjectInfo tagInfo=(ChildProjectInfo) v.getTag();
					Bundle bundle = new Bundle();	
			        bundle.putString("projectId", tagInfo.getChildCode());	
			        bundle.putString("projectName", tagInfo.getChildName());
			        bundle.putString("BaiduPoint", tagInfo.getChildPoints());	
			        //如果角色是试验员，则需要进入下一步到SampleTabActivity，否则跳转到WitnessTabActivity
					if(tagInfo.getChildRoles().contains("试验员")){
						Intent intent = new Intent();	
						intent.putExtras(bundle);	
						intent.setClass(ProjectsListActivity.this, SampleTabActivity.class);
						startActivity(intent);
					}
					//如果角色是见证员，则跳转到WitnessTabActivity
					else if(tagInfo.getChildRoles().contains("见证员")){
						Intent intent = new Intent();	
						intent.putExtras(bundle);	
						intent.setClass(ProjectsListActivity.this, WitnessTabActivity.class);
						startActivity(intent);
					}
					//都不是则提示
					else
						Toast.makeText(getApplicationContext(), "您不是此工程的试验员或者见证员！", Toast.LENGTH_SHORT).show();
				}
			});					
			return convertView;
		}
		
		/**
		 * Scales bmp to a square of the platform app-icon size, then draws the count in white bold
		 * text near the top right. Counts above 99 draw "…", and single digits start further right
		 * than two digits. With iconSize 48, a single digit starts at x 39 with its baseline at y
		 * 14 (48×0.29=13.92 rounded).
		 */
		private Bitmap DrawNumber(Bitmap bmp,int number) {
			//将图标绘制到ARGB格式位图上，并在右上角绘制数量
			int iconSize=(int) getResources().getDimension(android.R.dimen.app_icon_size);
			Bitmap contactIcon=Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas(contactIcon);
			Paint iconPaint=new Paint();
			iconPaint.setDither(true);
			iconPaint.setFilterBitmap(true);
			Rect src =new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			Rect dst =new Rect(0,0,iconSize,iconSize);
			canvas.drawBitmap(bmp, src, dst, iconPaint);
			
			Paint countPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
			countPaint.setColor(Color.WHITE);
			countPaint.setTextSize(CaculateSuitableSize());
			countPaint.setTypeface(Typeface.DEFAULT_BOLD);
			if (number>9) {
				if (number>99) {
					canvas.drawText("…", (int)Math.round(iconSize*0.75), (int)Math.round(iconSize*0.27), countPaint);
				}
				else
					canvas.drawText(String.valueOf(number), (int)Math.round(iconSize*0.75), (int)Math.round(iconSize*0.29), countPaint);
			}
			else
				canvas.drawText(String.valueOf(number),(int)Math.round(iconSize*0.8125), (int)Math.round(iconSize*0.29), countPaint);
			return contactIcon;
		}
		
		/**
		 * Scales a base size of 22 by the smaller ratio against a 720×1080 reference. For example,
		 * 1080×1920 gives min(1.5, 1.78)×22 = 33, and 720×1280 gives 22.
		 */
		private float CaculateSuitableSize() {
			float ratioWidth=screenWidth/720.0f;
			float ratioHeight=screenHeight/1080.0f;
			return Math.min(ratioWidth, ratioHeight)*22;
		}

		public Object getGroup(int groupPosition) {			
			return Datas.get(groupPosition).getProjectName();
		}

		public int getGroupCount() {			
			return Datas.size();
		}

		public long getGroupId(int groupPosition) {									
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ProjectInfo pInfo=Datas.get(groupPosition);
			GroupViewHolder groupViewHolder;
			String title=pInfo.getProjectName();
			// The group's own button is offered only when the project has more than one child
			// project.
			boolean showImage=pInfo.getChildProjectCount()>1?true:false;
			if (convertView==null) {
				groupViewHolder=new GroupViewHolder();
				convertView=mLayoutInflater.inflate(R.layout.projectlistitem, null);
				groupViewHolder.indicate=(ImageView)convertView.findViewById(R.id.img_indicate);
				groupViewHolder.text=(TextView)convertView.findViewById(R.id.tv_projectsname);
				groupViewHolder.nextStep=(ImageButton)convertView.findViewById(R.id.imgbt_next);
				convertView.setTag(groupViewHolder);
			}else {
				groupViewHolder=(GroupViewHolder)convertView.getTag();
			}
			// Group titles longer than 24 characters keep the first 15 characters, an ellipsis and
			// the last 7.
			groupViewHolder.text.setText(title.length()>24?title.substring(0, 15)+"……"+title.substring(title.length()-7, title.length()):title);
			groupViewHolder.text.setTextSize(textSize);//封装listItem中title的字体大小
			groupViewHolder.nextStep.setTag(pInfo);
			if(Witnesser){
				if (pInfo.getUnWitnessedSamplsCount()>0) {
					Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.drawable.jianzheng2);
					Bitmap backGround=DrawNumber(bmp,pInfo.getUnWitnessedSamplsCount());
					groupViewHolder.nextStep.setBackground(new BitmapDrawable(backGround));
				}
				else
					groupViewHolder.nextStep.setBackgroundResource(R.drawable.jianzheng1);
			}
			else
				groupViewHolder.nextStep.setBackgroundResource(R.drawable.quyang);
			// The group's button passes the project's id rather than a child code, and it uses the
			// same role order as the child handlers.
			groupViewHolder.nextStep.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {		
					ProjectInfo tagInfo = (ProjectInfo)v.getTag();
					Bundle bundle = new Bundle();	
			        bundle.putString("projectId", tagInfo.getId());	
			        bundle.putString("projectName", tagInfo.getProjectName());	
			        bundle.putString("BaiduPoint", tagInfo.getBaiduPoint());
			        //如果角色是试验员，则需要进入下一步到SampleTabActivity，否则跳转到WitnessTabActivity
					if(tagInfo.getRoles().contains("试验员")){
						Intent intent = new Intent();	
						intent.putExtras(bundle);	
						intent.setClass(ProjectsListActivity.this, SampleTabActivity.class);
						startActivity(intent);
					}
					//如果是见证员则跳到见证员的activity
					else if(tagInfo.getRoles().contains("见证员")){
						Intent intent = new Intent();	
						intent.putExtras(bundle);	
						intent.setClass(ProjectsListActivity.this, WitnessTabActivity.class);
						startActivity(intent);
					}
					else
						Toast.makeText(getApplicationContext(), "您不是此工程的试验员或者见证员！", Toast.LENGTH_LONG).show();
				}
			});
			// Both branches set enabled and visibility explicitly, because a recycled row may
			// carry the opposite state from another group.
			if (!showImage) {
				groupViewHolder.nextStep.setEnabled(false);
				groupViewHolder.nextStep.setVisibility(View.GONE);
			}
			else {
				groupViewHolder.nextStep.setEnabled(true);
				groupViewHolder.nextStep.setVisibility(View.VISIBLE);
			}
			if (isExpanded) {
				groupViewHolder.indicate.setBackgroundResource(R.drawable.dow);
			}
			else {
				groupViewHolder.indicate.setBackgroundResource(R.drawable.nor);
			}
			return convertView;
		}

		/**
		 * Children must be selectable for the list's OnChildClickListener to receive row taps.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {			
			return true;
		}

		public boolean hasStableIds() {			
			return true;
		}
		
	}

}
