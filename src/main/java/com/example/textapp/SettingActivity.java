/*
 * Lets the user enter the service address and the picture-server address, pre-filling them from
 * AppData, else from the ConfigInfo table, else from built-in defaults. The save button writes
 * both values to ConfigInfo, stores them in AppData, returns them to the caller as result extras
 * and closes the screen. The update button needs a saved address and a logged-in user. It then
 * starts UpdateDB, which downloads form metadata XML and replaces the contents of the FormInfo,
 * ElementInfo and OptionInfo tables, showing progress in a dialog. The static dbr handle is opened
 * in onCreate and shared by the click handlers and the task.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.ElementInfo;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;
import com.example.classes.OptionInfo;
import com.example.database.DataBase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * @description :设置页面
 * 
 */
public class SettingActivity extends Activity {
	private EditText address;
	private EditText pictrueAddress;
	/**
	 * Static so that UpdateDB can read it as SettingActivity.dbr; it is first set in onCreate
	 * before any button can be pressed.
	 */
	private static SQLiteDatabase dbr;
	private AppData ad;
	/**
	 * Filled by getAddressFromDB from the row whose ConfigName is Address; it stays "" when no
	 * such row exists, and onCreate relies on that.
	 */
	private String str_Address="";
	private String str_PicAddress="";
	private DataBase db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.setting);
		ad= ( AppData) getApplication(); // 获取AppData
		address = (EditText) findViewById(R.id.et_address);
		pictrueAddress=(EditText) findViewById(R.id.et_pictrueaddress);
		db=DataBase.getInstance(getApplicationContext());
		dbr= db.getReadableDatabase();
		// An address held in AppData takes priority over the copy stored in ConfigInfo.
		if(ad.getAddress()!=""){
			address.setText(ad.getAddress());
			pictrueAddress.setText(ad.getPictrueAddress());
		}
		else{//如果上次没设置，就从数据库取最后一次设置的数据
			getAddressFromDB();
			// Only the service address is checked: if it is empty, both fields get defaults, even
			// when a picture address was stored.
			if("".equals(str_Address))//最后一次没设置
			   {
				    address.setText("http://203.0.113.1:8015");
				    pictrueAddress.setText("http://203.0.113.1:8013");
				}
			else{
				address.setText(str_Address);
			    pictrueAddress.setText(str_PicAddress);
			}
		}
		findViewById(R.id.bt_setting).setOnClickListener(
				new View.OnClickListener() {// “设置”按钮点击事件
					@Override
					public void onClick(View v) {
						address.getText().toString().trim();
						pictrueAddress.getText().toString().trim();
						// Both fields must be non-blank after trimming; otherwise only a toast is
						// shown and nothing is saved or returned.
						if (("".equals(address.getText().toString().trim()))
								||("".equals(pictrueAddress.getText().toString().trim()))) {
							Toast.makeText(getApplicationContext(), "输入不能为空！",
									Toast.LENGTH_SHORT).show();
						} else {
							// A failed write only shows a toast; the handler still updates
							// AppData, sets the result and finishes.
							saveAddressToDB();
							ad.setAddress(address.getText().toString().trim());// 在AppData中保存地址信息							
							ad.setPictrueAddress(pictrueAddress.getText().toString().trim());// 在AppData中保存图片服务地址信息
							Intent resultIntent = new Intent();// 创建Intent对象
							Bundle bundle = new Bundle();
							// The trimmed values go to the starting activity under the keys
							// loginAddress and pictrueAddress.
							bundle.putString("loginAddress", address.getText()
									.toString().trim());
							bundle.putString("pictrueAddress", pictrueAddress.getText()
									.toString().trim());
							resultIntent.putExtras(bundle);
							setResult(RESULT_OK, resultIntent);
							overridePendingTransition(R.drawable.left_in,
									R.drawable.right_out);
							SettingActivity.this.finish();
						}
					}
					// Both statements only update existing rows; if a ConfigInfo row is missing,
					// SQLite changes nothing and raises no error, so the value is not stored.
					private void saveAddressToDB() {
						// 将地址写入数据库：
						// 0FE253B3-FD5C-4A1A-AC60-CEA46FE67270:服务地址
						// B1A63452-671B-47F9-A250-4E103CE415E6：PicServer服务地址（存储路径）
						String sql1 = "update ConfigInfo set ConfigValue=?"
								+ " where id='0FE253B3-FD5C-4A1A-AC60-CEA46FE67270'";
					    String sql2 = "update ConfigInfo set ConfigValue=?"
							+ " where id='B1A63452-671B-47F9-A250-4E103CE415E6'";
						if (dbr==null)
							dbr = db.getReadableDatabase();
						try {
							dbr.execSQL(sql1, new Object[]{address.getText().toString().trim()});
							dbr.execSQL(sql2, new Object[]{pictrueAddress.getText().toString().trim()});
						} catch (Exception ex) {
							ex.printStackTrace();
							Toast.makeText(getApplicationContext(), "保存地址失败！",
									Toast.LENGTH_SHORT).show();
						}						
					}
				});
		findViewById(R.id.bt_updatdb).setOnClickListener(
				new View.OnClickListener() {// “更新数据库”按钮点击事件
					@Override
					public void onClick(View v) {	
						// Uses the address saved in AppData by the save button, so text typed into
						// the fields but not saved is ignored here.
						if("".equals(ad.getAddress())){
						   Toast.makeText(getApplicationContext(), "请先设置地址！",
									Toast.LENGTH_SHORT).show();
						}
						else{
							if("".equals(ad.getLoginUser().getCode())||ad.getLoginUser().getCode()==null){
								 Toast.makeText(getApplicationContext(), "请先登录！",
											Toast.LENGTH_SHORT).show();
							}
							else{
								// Address, token and version are copied into the task now, so
								// later changes to AppData do not affect a running update.
								UpdateDB task=new UpdateDB(ad.getAddress(),ad.getLoginUser().getCode(),ad.getVersion());
								task.execute(new String[]{});
							}
						}
					}
					private void saveAddressToDB() {
						// 将地址写入数据库：
						// 0FE253B3-FD5C-4A1A-AC60-CEA46FE67270:服务地址
						// B1A63452-671B-47F9-A250-4E103CE415E6：PicServer服务地址（存储路径）
						String sql1 = "update ConfigInfo set ConfigValue=?"
								+ " where id='0FE253B3-FD5C-4A1A-AC60-CEA46FE67270'";
					    String sql2 = "update ConfigInfo set ConfigValue=?"
							+ " where id='B1A63452-671B-47F9-A250-4E103CE415E6'";
		
						try {
							dbr.execSQL(sql1, new Object[]{address.getText().toString().trim()});
							dbr.execSQL(sql2, new Object[]{pictrueAddress.getText().toString().trim()});
						} catch (Exception ex) {
							ex.printStackTrace();
							Toast.makeText(getApplicationContext(), "保存地址失败！",
									Toast.LENGTH_SHORT).show();
						}						
					}
				});
	}
	private void getAddressFromDB()
	{
		//从数据库配置表中取地址 ：
		// 0FE253B3-FD5C-4A1A-AC60-CEA46FE67270:服务地址
		// B1A63452-671B-47F9-A250-4E103CE415E6：PicServer服务地址
		String sql="select ConfigName,ConfigValue from ConfigInfo where id in ('0FE253B3-FD5C-4A1A-AC60-CEA46FE67270','B1A63452-671B-47F9-A250-4E103CE415E6')";
		// Rows are told apart by ConfigName rather than by id, so their order in the cursor does
		// not matter.
		Cursor c=dbr.rawQuery(sql, null);
		  // With no matching rows the loop is skipped and both strings stay "".
		  if(c.getCount()>0)
		  {
			   c.moveToFirst(); 
			    while(!c.isAfterLast())
			    {				    
			    	if("Address".equals(c.getString(0)))
			    		{str_Address=c.getString(1);}
			    	else if("PicAddress".equals(c.getString(0)))
						{str_PicAddress=c.getString(1);}			    	
					c.moveToNext();
			    }			    
			}
		  c.close();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaves with the same animation as the save path but sets no result, so the caller gets
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			overridePendingTransition(R.drawable.left_in, R.drawable.right_out);
			SettingActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Its return value is the error text, and "" means success; onPostExecute decides on that text
	 * alone, not on isSuccess.
	 */
	class UpdateDB extends AsyncTask<String, Integer, String> {
		ProgressDialog dg=null;		
		boolean isSuccess=true;
		List<FormInfo> FormInfoList = new ArrayList<FormInfo>();
		List<ElementInfo> ElementInfoList = new ArrayList<ElementInfo>();
		List<OptionInfo> OptionInfoList = new ArrayList<OptionInfo>();
		String error="";
		String Token;
		String Add;//地址
		String Version;		
		public UpdateDB(String add,String token,String ver){
			Add=add;
			Version=ver;
			Token=token;
		}
		protected void onPreExecute(){		
			dg=new ProgressDialog(SettingActivity.this);
            dg.setMessage("正在更新数据库...");  
			dg.setIndeterminate(false);  
			dg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
			dg.setProgress(0);  
			dg.setCancelable(false);  
			dg.show();
		}
		protected String doInBackground(String... params)
		{	
			//访问接口GetFormMetadatas，获取电子表单元数据
			if (Token.indexOf("+") != -1)
				Token = URLEncoder.encode(Token);
			String urlStr=Add+"/Service/MobileDeviceWebSvr.assx/GetFormMetadatas?token="+Token+"&appId=YOUR_APP_ID&version="+Version;
			try{
				URL url=new URL(urlStr);
				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
				// A connect timeout of 5000 ms; a timeout or any other I/O exception falls to the
				// outer catch and becomes the error text.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
					InputStream in=conn.getInputStream(); 
					// As used here, rst[0] is the success flag, rst[1] to rst[3] are the form,
					// element and option lists, and rst[4] is the parse error message.
					Object[] rst=MyFunction.readXmlWhenUpdateDB(in);
					if(!(Boolean)rst[0])
					{
						isSuccess=false;
						error=(String)rst[4];//解析失败
					}
					else
					{
						//XML解析成功，取结果集（结点集合）	
						FormInfoList=(List<FormInfo>)rst[1];
						ElementInfoList=(List<ElementInfo>)rst[2];
						OptionInfoList=(List<OptionInfo>)rst[3];
						//对数据库进行清空-写入操作：
						try
						{   
							 // Each table is emptied and then refilled in turn, with no
							 // transaction. An exception stops the sequence where it is, so
							 // earlier tables keep the new data, the current one may be partly
							 // filled, and later ones keep the old rows.
							 if(SettingActivity.dbr==null)
								dbr = db.getReadableDatabase();
						    String sql="delete from FormInfo";//清空
						    dbr.execSQL(sql);								    
						  for(FormInfo f:FormInfoList)
						   { 
							   String insertsql="insert into FormInfo(Guid,FormId,Title,Ver,XmlNodeName,AppId) "+
	                                            "values(?,?,?,?,?,?)";
							    // String.valueOf turns a null field into the text "null" rather
							    // than SQL NULL.
							    dbr.execSQL(insertsql, new Object[]{String.valueOf(f.getGuid()),String.valueOf(f.getFormId()),
							    		String.valueOf(f.getTitle()),String.valueOf(f.getVer()),
							    		String.valueOf(f.getXmlNodeName()),String.valueOf(f.getAppId())});							   
						   } 
						  FormInfoList.clear();
						  // Progress goes 33, 66 and then 100 as each of the three tables is
						  // finished.
						  publishProgress(33);
						  //入库ElementInfo表
						  sql="delete from ElementInfo";//清空
					      dbr.execSQL(sql);								    
					      for(ElementInfo e:ElementInfoList)
						   { 
							    String insertsql="insert into ElementInfo(Guid,ElementId,Title,XmlNodeName,Type,Description,Splitchar,FormGuid,OrderId) "+
  	                                "values(?,?,?,?,?,?,?,?,?)";													    					    
							    dbr.execSQL(insertsql, new Object[]{String.valueOf(e.getGuid()),String.valueOf(e.getElementId()),
							    		String.valueOf(e.getTitle()),String.valueOf(e.getXmlNodeName()),
							    		String.valueOf(e.getType()),String.valueOf(e.getDescription()),
							    		String.valueOf(e.getSplitchar()),String.valueOf(e.getFormGuid()),
							    		String.valueOf(e.getOrderId())});							   
						   } 
					      // The lists are cleared once their rows are written, so the parsed data
					      // is not kept after the update.
					      ElementInfoList.clear();
					      publishProgress(66);
						  //入库OptionInfo表
					      sql="delete from OptionInfo";//清空
					      dbr.execSQL(sql);	
					      for(OptionInfo o:OptionInfoList)
						   { 
							   String insertsql="insert into OptionInfo(Guid,OptionName,OrderId,ElementGuid,ForeignKey) "+
		                                        "values(?,?,?,?,?)";			    
						       dbr.execSQL(insertsql, new Object[]{String.valueOf(o.getGuid()),String.valueOf(o.getName()),
						    		   String.valueOf(o.getOederId()),String.valueOf(o.getElementGuid()),
						    		   String.valueOf(o.getForeignKey())});	
						   } 
						  OptionInfoList.clear();
						  publishProgress(100);
						}catch(Exception e)
						{
							e.printStackTrace();
							isSuccess=false;
							// If the exception has no message, error becomes null, and
							// onPostExecute then shows the failure toast ending in "null".
							error=e.getMessage();
						}				
					}
				}
				else{
					//连接服务器出错 负责返回错误代码
					isSuccess=false;
					// Any status other than 200 is reported with its code; the body is not read.
					error="连接服务器出错，错误码："+conn.getResponseCode();
				}		
			}catch(Exception e)
			{
				e.printStackTrace();
				isSuccess=false;
			    error=e.getMessage();
			}			
			// This stays "" only when the request, the parsing and every insert all succeeded.
			return error;
		}
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			// values[0] is 33, 66 or 100, matching the dialog's default maximum of 100.
			dg.setProgress(values[0]);
		}
		protected void onPostExecute(String result)
		{
			// The dialog was made non-cancelable, so it closes only here, after the background
			// work has ended.
			dg.dismiss();	
			if("".equals(result))
				Toast.makeText(getApplicationContext(), "更新数据库成功！", Toast.LENGTH_SHORT)
				.show();
			else
				Toast.makeText(getApplicationContext(), "更新数据库失败！"+ result, Toast.LENGTH_SHORT)
				.show();
		}
	}
}
