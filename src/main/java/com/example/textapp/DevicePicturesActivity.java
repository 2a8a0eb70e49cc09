/*
 * Shows the pictures attached to one device position in a grid, loaded on a background thread.
 * onCreate reads the token and both server addresses from the application object and the
 * SecurityDevicePosition from the intent extras, sets the title, then calls getData once.
 * GetPictureInfosThread reports back through the handler. On success the handler builds a
 * GvPictureAdapter from two parallel lists of bitmaps and attachment infos. Tapping a picture
 * opens LargepictureActivity with that picture's AttachFileInfo.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.AttachFileInfo;
import com.example.classes.SecurityDevicePosition;
import com.example.myThread.GetPictureInfosThread;
import com.example.mytools.UtilTool;

import java.util.ArrayList;

public class DevicePicturesActivity extends Activity {

	private ImageButton imageback;
	private TextView headTitle;
	private GridView gv;
	private SecurityDevicePosition sdp;
	private AppData app;
	private String address="",token,pictrueAddress="";
	private ProgressDialog mDialog;
	
    /**
     * Callers must put a SecurityDevicePosition under this key, because onCreate reads it from the
     * extras unconditionally.
     */
    public static String POSITIONID ="positionId";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_pictures);

	    app = (AppData)this.getApplication();
	    token=app.getLoginUser().getCode();
	    address=app.getAddress();	
	    pictrueAddress=app.getPictrueAddress();
	    
	    Intent in=this.getIntent();
	    Bundle extData=in.getExtras();
	    sdp=(SecurityDevicePosition) extData.getSerializable(POSITIONID);
	    
	    //返回按钮
	    imageback=(ImageButton)findViewById(R.id.btn_devicePiclistback);
	    imageback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	    
	    //标题
	    headTitle=(TextView)findViewById(R.id.devicePiclisttitle);
	    // The title is the position name passed through UtilTool.getBrief with a limit of 14.
	    headTitle.setText(UtilTool.getBrief(sdp.getPositionName(),14));
	    
	    //GridView
	    gv        =(GridView)findViewById(R.id.gvPicture);
	  
	    //获取数据
	    mDialog =new ProgressDialog(this); 	
	    // The dialog must exist before this call, because getData sets its title and shows it.
	    getData();
	}
	
	/**
	 * 获取异步数据
	 */
	private void getData(){
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		
		if (!this.isFinishing()  && !mDialog.isShowing()){
			mDialog.show();
		}  
		 // The position's GUID selects which pictures are fetched; the handler is passed so the
		 // worker can post its result back to the main thread.
		 Thread thread=new Thread(new GetPictureInfosThread(address,pictrueAddress,token,sdp.getGuid(), handler));
		 thread.start();
	}
	
	private Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	      // Both branches read the same Bundle: success carries 'datalist' bitmaps and
	      // 'AttachFileInfo' items, and failure carries a 'result' message and an optional
	      // 'goBack' flag.
	      Bundle b=msg.getData();
	      switch (msg.what) {
	      case 1:   //获取照片成功
	    	  mDialog.cancel();
	    	  ArrayList<Bitmap> lb=b.getParcelableArrayList("datalist");
	    	  ArrayList la=b.getParcelableArrayList("AttachFileInfo");
	    	  gv.setAdapter(new GvPictureAdapter(DevicePicturesActivity.this,lb,la));
	    	  break;
	      case 0: 
	    	  mDialog.cancel();	    		    	
	    	  Toast.makeText(getApplicationContext(), b.getString("result"), Toast.LENGTH_SHORT).show();
	    	  // goBack defaults to false, so a failure without the flag leaves the screen open
	    	  // after the toast.
	    	  if(b.getBoolean("goBack", false)){  //返回
	    		  DevicePicturesActivity.this.finish();  
	    	  }
	    	  break;
	      }
	    }
	};
	
	
	class GvPictureAdapter extends BaseAdapter{
        /**
         * The two lists are matched by index: cell n shows bitmap n and is tagged with attachment
         * n. The bitmap list's size sets the count, so the attachment list must be at least as
         * long.
         */
        public GvPictureAdapter(Context context, ArrayList<Bitmap> d, ArrayList a) {
            _Context = context;
            _Datas=d;
            _Attachs=a;
        }

        public int getCount() {
            return _Datas.size();
        }

        public Object getItem(int item) {
            return _Datas.get(item);
        }

        public long getItemId(int id) {
            return id;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                imageView = new ImageView(_Context);
                // New cells fill their grid slot and are center-cropped with 5px padding. A
                // recycled ImageView already has this setup and skips it.
                imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, GridView.LayoutParams.FILL_PARENT));
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(5, 5, 5, 5);
            } else {
                imageView = (ImageView) convertView;
            }
            Bitmap btmp=_Datas.get(position);
            AttachFileInfo info=(AttachFileInfo)_Attachs.get(position);
            imageView.setImageBitmap(btmp);  
            // The attachment travels on the view's tag, so the click listener opens the picture
            // currently shown in this cell, even after the cell is recycled.
            imageView.setTag(info);
            imageView.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
			    	AttachFileInfo info=(AttachFileInfo)v.getTag();
			    	Bundle bd = new Bundle();
			    	bd.putSerializable("AttachFileInfo", info);
					Intent intent = new Intent();
					intent.putExtras(bd);						
					intent.setClass(DevicePicturesActivity.this, LargepictureActivity.class);
				    startActivity(intent);
				}       	
            });    
            
            return imageView;
        }
        
        private Context _Context;
        private ArrayList<Bitmap> _Datas; 
        private ArrayList _Attachs;
    }
}
