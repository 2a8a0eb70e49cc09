/*
 * Builds a sample-witness form at runtime from a form definition downloaded from the server, then
 * lets the user bind supervision codes, take a photo or confirm the witness, depending on the
 * sample's state. onCreate reads the extras, starts position tracking and runs GetDataThread,
 * which fetches the form, its elements and their options, merges required-field rules from local
 * SQLite and posts message 1. The handler then builds the widgets on the main thread through
 * ConstractionView. Cascading selectors share spList, detList, DependentKey, the tag counters and
 * eManager, so the parent and dependent widgets refill one another. DeserializationData reads
 * every widget back by its tag, checks required fields and produces the XML handed on to the
 * binding screens.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.CalDistanceResult;
import com.example.classes.DropEditTextAdapter;
import com.example.classes.ElementInfo;
import com.example.classes.ElementInfoManager;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;
import com.example.classes.OptionInfo;
import com.example.classes.SpinnerItem;
import com.example.customControls.DropEditText;
import com.example.database.DataBase;
import com.example.gps.GpsData;
import com.example.gps.JzQyWarnInfo;
import com.example.gps.Locator;
import com.example.gps.Position;
import com.example.gps.PositionManager;
import com.example.intf.ICalDistance;
import com.example.map.MapHelper;
import com.example.myThread.WitnessDataThread;
import com.example.mytools.DateTimePickDialogUtil;
import com.example.mytools.UtilTool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 动态布局，按照样品信息
 */

public class WDynamicActivity extends Activity implements ICalDistance{

	private Context cotxt; // 窗体上下文

	/**
	 * Base text size, changed once in onCreate: 15 when the screen width is at most 540, 20 when
	 * it is above 1280, otherwise 18.
	 */
	private int textSize = 18; // 字体
	private int width; // 窗体宽度
	private int height; // 窗体高度
	private LinearLayout linearLayout;
	/**
	 * Replaced wholesale by the downloaded option list in GetDataById; every builder and listener
	 * filters it by element guid.
	 */
	private List<OptionInfo> optionList = new ArrayList<OptionInfo>(); // 所有的选项信息，主要是下拉框的选项
	/**
	 * Holds only cascading spinners (cascade code 1 or 2), whose tags carry a "!@#n" suffix;
	 * FindSpinner searches it by the part before the suffix.
	 */
	private List<Spinner> spList = new ArrayList<Spinner>(); // 下拉框列表
	/**
	 * Only DropEditTexts with cascade code 2 are added here, and detListGuids gets the matching
	 * guid in the same build call, so index i in both lists refers to the same element; the text
	 * watcher relies on this pairing.
	 */
	private List<DropEditText> detList = new ArrayList<DropEditText>(); // 下拉框列表
	private List<String> detListGuids = new ArrayList<String>(); // 下拉框列表对应的Guid
	/**
	 * EditTexts that name a parent field; etListGuids is filled alongside it so the watcher can
	 * pair each box with its element guid by index.
	 */
	private List<EditText> etList = new ArrayList<EditText>(); // 编辑框列表
	private List<String> etListGuids = new ArrayList<String>(); // 编辑框列表对应的Guid
	/**
	 * Running suffix appended to the tags of cascading spinners; detCount is the separate counter
	 * for cascading DropEditTexts, so the two numberings can repeat each other.
	 */
	private int spCount = 0; // 下拉框对应的索引
	private int detCount = 0; // 下拉框对应的索引
	/**
	 * Guids of every cascading element, appended in build order and never cleared.
	 */
	private List<String> elementGuidList = new ArrayList<String>(); // 控件列表
	/**
	 * List of {XmlNodeName, value} pairs appended while widgets are built, plus
	 * {"Default","Default"} for elements with no value. A dependent finds its parent's value by
	 * scanning the whole list, and the last matching pair wins, so a parent must be built before
	 * its dependents.
	 */
	private List<String[]> DependentKey = new ArrayList<String[]>(); // 前置项
	private Button bt_dynamic; // 拍照按钮
	private Button bt_finish; //见证完成
	private Button bt_bindcode; //绑定监管码	
	private TextView title; // 标题
	private ImageButton img_back; // 返回按钮
	private ProgressDialog mDialog = null; // 等待窗体
	private AppData ad;
	private Bundle bd;
	private SQLiteDatabase dbr;
	private DataBase db;
	private ScrollView sv;
	private FormInfo forminfo = new FormInfo(); // 样品实体信息
	/**
	 * Sent to the server as sampleGuid and passed on to every following screen.
	 */
	private String MaterialID =""; // 样品唯一标识，根据此标识去获取数据
	private String projectId=""; // 项目GUID
	private String projectName=""; // 项目名称
	private String workName=""; // 单位工程名称
	private String type=""; //样品类型
	private String uniqueName = ""; //监测单位名称
	private String resultString = ""; // 传递给后续界面的结果
	private String address = ""; //服务器地址
	
	/**
	 * "0" gives the editable form with binding enabled and photo disabled; any other value gives a
	 * read-only list. "1" and "2" disable binding, and only "2" enables the witness-complete
	 * button.
	 */
	private String status = "0"; // 见证状态
	/**
	 * Starts from the "time" extra and is overwritten by the value of the element whose title
	 * equals sampleDateTitle, both when the form is built and when it is read back.
	 */
	private String sampleDate = ""; // 取样时间
	/**
	 * Matched against element titles to find the sample-date field.
	 */
	private String sampleDateTitle = "取样日期(请填写样品实际的取样时间)";
	
	/**
	 * Reference point for distance checks. It starts from the extras and is replaced by
	 * forminfo.getExt() after the download; null or empty means no reference point, which switches
	 * several branches to raw GPS and server messages.
	 */
	private String BaiduPoint; //取样百度点
	private MapHelper map = new MapHelper();
	private PositionManager positionManager;
	/**
	 * Hours-since-sampling text built in the witness click and appended to the success toast in
	 * handler case 31.
	 */
	private String JzQyTimeTs = "";
	/**
	 * Set only when an element named "要求龄期" is built as SpinnerText; the selection listener and
	 * DeserializationData check both fields for null before using them.
	 */
	private DropEditText dpEdtLq; //要求龄期下拉编辑框
	private TextView tvLq; //要求龄期标题
	private ElementInfoManager eManager = new ElementInfoManager(); // manage the elements
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar must be removed before any content view is set, which happens later in
		// ConstractionView.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.i("WDynamicActivity", "WDynamicActivity->onCreate");
		cotxt = this;
		// 获取屏幕分辨率
		Display display = getWindowManager().getDefaultDisplay();
		// Width and height size every generated widget, e.g. a 1080-pixel width gives fields 1040
		// wide with a 20-pixel left margin.
		width = display.getWidth();
		height = display.getHeight();
		if (width <= 540) {
			textSize = 15;
		} else if (width > 1280) {
			textSize = 20;
		}
		ad = ((AppData) this.getApplication());
		db = DataBase.getInstance(this.getApplicationContext());
		dbr = db.getReadableDatabase();

		Intent in = this.getIntent();
		bd = in.getExtras();
		BaiduPoint = bd.getString("BaiduPoint");
		// Without a reference point the server-configured message is shown. If the "xmstop" flag
		// is true the activity closes here, before position tracking or the download has started.
		if(BaiduPoint==null || "".equals(BaiduPoint)){
			Toast.makeText(this.getApplicationContext(), ad.getServerConfig(true).getMessage("xmposts"), Toast.LENGTH_LONG).show();
			if(ad.getServerConfig(true).getMessageAsBool("xmstop",false)){
				this.finish();
				return;
			}
		}
		
		// Point count defaults to 16 and the start frequency to 5000 when the server config lacks
		// them. This activity is passed as the ICalDistance callback, so setDistance is used by
		// the manager.
		positionManager=new PositionManager(this.getApplicationContext(),ad.getServerConfig(true).getMessageAsInt("pointCount",16),this);
		positionManager.start(ad.getServerConfig(true).getMessageAsInt("frequency",5000),null);
		
		type = bd.getString("type","");
		uniqueName = bd.getString("uniqueName","");
		projectId = bd.getString("projectId","");
		projectName = bd.getString("projectName","");
		String formId = bd.getString("formId","");
		// Anything from the first "(" onward is dropped, e.g. "abc(x)" becomes "abc"; the id is
		// replaced anyway once the server's FormInfo arrives.
		if(formId.contains("(")) formId=formId.substring(0, formId.indexOf("("));
		forminfo.setFormId(formId);
		MaterialID = bd.getString("MaterialID","");
		workName = bd.getString("workName","");
		// The sample state defaults to "0", the editable form.
		status = bd.getString("SampleState","0");
		sampleDate = bd.getString("time");
		address = this.ad.getAddress();

		// The progress dialog stays up until the handler cancels it in case 0 or case 1.
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在连接服务器获取数据，请稍候...");
		mDialog.show();
		// The network call runs off the main thread; its outcome reaches the UI only through
		// messages to handler.
		Thread GetData = new Thread(new GetDataThread());
		GetData.start();

	}

	/**
	 * Runs on the main thread and dispatches by msg.what: 0 shows a download error, 1 builds the
	 * form, 2 reports a submit and opens sample management, and 31 and 32 report the witness
	 * result posted by WitnessDataThread. The widget builder methods below are members of this
	 * handler subclass.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b;
			String error;
			Intent intent;
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				b = msg.getData();
				error = b.getString("error");
				// 提示消息
				Toast.makeText(WDynamicActivity.this.getApplicationContext(),error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					// Any exception while building the form is shown as a toast, and finally
					// closes the dialog in both outcomes.
					ConstractionView();
				} catch (Exception ex) {
					Toast.makeText(WDynamicActivity.this.getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
				} finally {
					mDialog.cancel();
				}
				break;
			case 2:
				mDialog.cancel();
				Toast.makeText(WDynamicActivity.this.getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();

				// 延时执行进入下个界面
				try {
					// Waits 500 ms so the success toast is visible before the screen changes.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Bundle bd = new Bundle();
				bd.putString("projectId",projectId);
				bd.putString("projectName",projectName);
				bd.putString("workName",workName);
				bd.putString("MaterialID", MaterialID);
				intent = new Intent();
				intent.putExtras(bd);
				intent.setClass(WDynamicActivity.this, SampleTabActivity.class);
				WDynamicActivity.this.startActivity(intent); // 转入样品管理页面
				// The result is set before finishing so the calling activity receives RESULT_OK.
				WDynamicActivity.this.setResult(RESULT_OK);
				WDynamicActivity.this.finish();
				WDynamicActivity.this.overridePendingTransition(R.drawable.left_in, R.drawable.right_out);
				break;
			case 31: //见证成功
				mDialog.cancel();
				// JzQyTimeTs was filled by the witness click just before the submit thread
				// started.
				Toast.makeText(WDynamicActivity.this.getApplicationContext(),"见证成功!"+ JzQyTimeTs,Toast.LENGTH_LONG).show();				
				Intent win=new Intent();
				Bundle wbd=new Bundle();
				wbd.putString("projectId",projectId);
				wbd.putString("projectName",projectName);
				win.putExtras(wbd);
				//工程见证
				win.setClass(WDynamicActivity.this, WitnessTabActivity.class);
				WDynamicActivity.this.setResult(RESULT_OK);
				WDynamicActivity.this.startActivity(win); // 转入见证页面
				WDynamicActivity.this.finish();
				break;
			case 32:
				mDialog.cancel();
				b = msg.getData();
				error = b.getString("error");
				Toast.makeText(WDynamicActivity.this.getApplicationContext(),"见证失败!"+ error,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}	
		
		// Tags the box with its XmlNodeName so getValue and IsRequired can find it again with
		// findViewWithTag.
		private EditText CreateEditText(ElementInfo data,String fatherSpinner){
			EditText et = new EditText(cotxt);
			et.setPadding(1, 0, 0, 0);
			et.setText(data.getValue());
			et.setTag(data.getXmlNodeName()); // 设置Tag值
			et.setBackgroundResource(R.drawable.edittextstyle);
			// width-40 together with the 20-pixel left margin leaves equal 20-pixel gaps on both
			// sides; the height is one twentieth of the screen, e.g. 96 pixels on a 1920-pixel
			// screen.
			LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(width-40, height/20);
			lp_element.leftMargin = 20;
			et.setLayoutParams(lp_element);

			// Boxes that name a parent field are registered so the text watcher can overwrite
			// them; the box and its guid are added together to keep the two lists aligned.
			if(fatherSpinner!="")
			{
				etList.add(et);
				etListGuids.add(data.getGuid());
			}
			return et;
		}
		
		// Collects the options whose element guid equals dataGuid, scanning the activity's
		// optionList.
		private List<OptionInfo> FindByDataGuid(List<OptionInfo> dataList,String dataGuid){
			List<OptionInfo> resultList = new ArrayList<OptionInfo>();
			for (OptionInfo oi : optionList) {
				if (oi.getElementGuid().equals(dataGuid)) {
					resultList.add(oi);
				}
			}
			return resultList;
		}
		
		// Cascade code 0 is a plain list, 1 is a driver that refreshes its dependents on
		// selection, and 2 is a dependent that shows only the options whose foreign key equals its
		// parent's current value.
		private Spinner CreateSpinner(ElementInfo data,int cascadecode,String fatherSpinner){
			Spinner sp = new Spinner(cotxt);
			String tag=data.getXmlNodeName().trim();
			sp.setTag(tag); // 设置Tag值
			data.setTag(tag);
			List<SpinnerItem> list = new ArrayList<SpinnerItem>();	// 0没有前置条件，1前置条件
			boolean iscascade = false;
			if(cascadecode==0)
			{
				iscascade = false;
			}
			else
			{
				iscascade = true;
			}
			String fatherValue ="";
			for (OptionInfo oi : FindByDataGuid(optionList,data.getGuid())) {
				switch(cascadecode)
				{
				case 1: // 级联
					SpinnerItem spi = new SpinnerItem(oi.getGuid(),oi.getForeignKey(), oi.getName());
					list.add(spi);
					break;
				case 2:	//从属
					// The parent's value is looked up only once, on the first option, and the last
					// DependentKey pair whose key equals fatherSpinner wins.
					if("".equals(fatherValue))
					{
 						for(String[] item : DependentKey)
						{
							if(fatherSpinner.equals(item[0]))
							{
								fatherValue = item[1];
							}
						}
					}
					if(fatherValue.equals(oi.getForeignKey()))
					{
						spi = new SpinnerItem(oi.getGuid(),oi.getForeignKey(), oi.getName());
						list.add(spi);
					}
					break;
				default: // 未级联
					spi = new SpinnerItem(oi.getGuid(),oi.getForeignKey(), oi.getName());
					list.add(spi);
					break;
				}
			}
			
			// When no option matched, the element's options keyed "Default" are used instead.
			if (list.size() == 0) {	//查找默认下拉框
				eManager.lookOptionInfos(data.getGuid(),"Default",new ElementInfoManager.IErgodicOptionHandle(){

					@Override
					public void Handle(OptionInfo data) {
						SpinnerItem spi = new SpinnerItem(data.getGuid(),data.getForeignKey(), data.getName());
						list.add(spi);
					}});				
			}
			
			// An empty placeholder keeps the adapter non-empty, so list.get(0) below and
			// getSelectedItem later always have an item.
			if (list.size() == 0)
			{
				SpinnerItem spi = new SpinnerItem("", "", "");
				list.add(spi);
			}
			
			if(iscascade) { // 有前置条件
				// For a node "X", the first cascading spinner gets tag "X!@#0" and the next
				// "...!@#1". The element's tag is changed too, so getValue can still find the
				// widget while FindSpinner strips the suffix.
				sp.setTag(data.getXmlNodeName()+"!@#"+spCount); // 设置Tag值
				data.setTag(data.getXmlNodeName()+"!@#"+spCount);
				elementGuidList.add(data.getGuid());
				spCount++;
				spList.add(sp);
				ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(
						WDynamicActivity.this,
						android.R.layout.simple_spinner_dropdown_item,
						list);
				sp.setAdapter(adapter);
				String key = data.getXmlNodeName();
				// The first item is recorded as this node's value so dependents built later can
				// filter against it before the user picks anything.
				String value = list.get(0).toString();
				String[] curkey = {key,value};
				DependentKey.add(curkey);
			}
			else // 没有前置条件
			{
				ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(
						WDynamicActivity.this,
						android.R.layout.simple_spinner_dropdown_item,
						list);
				sp.setAdapter(adapter);
			}
			
			// A stored value that matches an item is preselected and recorded again; because the
			// last pair wins in the parent lookup, this overrides the first-item entry.
			if(data.getValue()!=null)
			{
				int count =list.size();
				for(int k = 0;k<count;k++)
				{
					if(data.getValue().equals(list.get(k).toString()))
					{
						sp.setSelection(k, true);
						String[] curkey = {data.getXmlNodeName(),list.get(k).toString()};
						DependentKey.add(curkey);
						break;
					}
				}
			}
			else
			{
				String[] curkey = {"Default","Default"};
				DependentKey.add(curkey);
			}
			
			// Only drivers listen for selections; dependents are refilled by
			// SpinnerSelectedListener through eManager.
			if(cascadecode==1)
			{
				sp.setOnItemSelectedListener(new SpinnerSelectedListener());
			}
			LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
					width - 40, height / 20);
			lp_element.leftMargin = 20;
			sp.setLayoutParams(lp_element);
			return sp;
		}
		
		// Same cascade codes as CreateSpinner, but for an editable drop-down that holds plain
		// option names. prohibitEidt is the parent value that locks the "要求龄期" field, and title is
		// the label whose text may be switched.
		private DropEditText CreateDropEditText(ElementInfo data,int cascadecode,String fatherSpinner,String prohibitEidt,TextView title){
			DropEditText sp = new DropEditText(cotxt); // 创建下拉框
			sp.setTag(data.getXmlNodeName().trim()); // 设置Tag值
			data.setTag(data.getXmlNodeName().trim());
			List<String> list = new ArrayList<String>();	// 0没有前置条件，1前置条件
			List<SpinnerItem> SpinnerItemlist = new ArrayList<SpinnerItem>();	// 0没有前置条件，1前置条件
			boolean iscascade = false;
			if(cascadecode==0)
			{
				iscascade = false;
			}
			else
			{
				iscascade = true;
			}
			String fatherValue ="";
			// The guid is registered before options are read, and detList gets the widget further
			// down under the same code-2 condition, so both lists stay in step.
			if(cascadecode==2){
				detListGuids.add(data.getGuid());
			}
			for (OptionInfo oi : optionList) {
				if (!oi.getElementGuid().equals(data.getGuid())) continue;
				switch(cascadecode)
				{
				case 1: // 级联
					SpinnerItem siImtem = new SpinnerItem(oi.getGuid(),oi.getForeignKey(), oi.getName());
					SpinnerItemlist.add(siImtem);
					String spi = oi.getName();				
					list.add(spi);
					break;
				case 2:	//从属
					// As in CreateSpinner, the parent value comes from the last matching
					// DependentKey pair and is looked up once.
					if("".equals(fatherValue) || fatherValue==null)
					{
 						for(String[] item : DependentKey)
						{
							if(fatherSpinner.equals(item[0]))
							{
								fatherValue = item[1];
							}
						}
					}
					if(fatherValue.equals(oi.getForeignKey())){
						siImtem = new SpinnerItem(oi.getGuid(),oi.getForeignKey(), oi.getName());
						SpinnerItemlist.add(siImtem);
						spi = oi.getName();
						list.add(spi);
					}	
					
					// 前置项为禁止编辑的选项时，要求龄期不能编辑
					if (data.getXmlNodeName().equals("要求龄期") && fatherValue.equals(prohibitEidt))
						sp.prohibitInput();
								
					break;
				default: // 未级联
					siImtem = new SpinnerItem(oi.getGuid(),oi.getForeignKey(), oi.getName());
					SpinnerItemlist.add(siImtem);
					spi = oi.getName();
					list.add(spi);
					break;
				}
			}
			// Falls back to the options keyed "Default"; GetDefaultOptionByGuid returns an empty
			// list rather than null when there are none.
			if (list.size() == 0) {
				SpinnerItemlist = GetDefaultOptionByGuid(data.getGuid());
				if(SpinnerItemlist!=null){
					for (SpinnerItem item: SpinnerItemlist) {
						list.add(item.getValue());
					}
				}
			}
			
			// The suffix comes from detCount, the same "name!@#n" scheme as spinners, which
			// FindSpinner_2 strips when searching detList.
			if(iscascade) { // 有前置条件
				sp.setTag(data.getXmlNodeName()+"!@#"+detCount); // 设置Tag值
				data.setTag(data.getXmlNodeName()+"!@#"+detCount);
				elementGuidList.add(data.getGuid());
				detCount++;
				if(cascadecode==2)
				{
					detList.add(sp);
				}
				if(cascadecode==1)
				{
					// A driver's text changes go to the shared watcher, which refills every
					// dependent DropEditText and registered EditText.
					sp.AddTextChangedListener(watcher);
				}
				DropEditTextAdapter adaper = new DropEditTextAdapter(cotxt,list);
				sp.setAdapter(adaper);
			}
			else // 没有前置条件
			{
				DropEditTextAdapter adapter = new DropEditTextAdapter(cotxt,list);
				sp.setAdapter(adapter);
			}
			
			if(data.getValue()!=null)
			{
				Log.i("sp.SetDefaultValue",data.getValue());
				// The stored value is shown even when it is not one of the options.
				sp.SetDefaultValue(data.getValue());
				if(data.getXmlNodeName().equals("要求龄期") && title!=null)
				{
					// The label reads "要求龄期" only when the value is exactly this option text; any
					// other value gets the "（天.℃）" label.
					if(sp.getText().equals("≥600℃·天，≤14天"))
					{
						title.setText("要求龄期");
					}else{
						title.setText("要求龄期（天.℃）");
					}
				}						
				int count =list.size();
				for(int k = 0;k<count;k++)
				{
					if(data.getValue().equals(list.get(k).toString()))
					{
						Log.i("sp.setSelection",String.valueOf(k));
						sp.setSelection(k);
						String[] curkey = {data.getXmlNodeName(),list.get(k).toString()};
						DependentKey.add(curkey);
						if(iscascade && cascadecode==1)
							sp.AddTextChangedListener(watcher);
						break;
					}
				}
			}
			else
			{
				String[] curkey = {"Default","Default"};
				DependentKey.add(curkey);
			}
			LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(width - 40, height / 20);
			lp_element.leftMargin = 20;
			sp.setLayoutParams(lp_element);
			return sp;
		}
		
		// Same layout as the text box but limited to integer input; getValue reads it back as
		// text.
		private EditText CreateNumber(ElementInfo data){
			EditText et = new EditText(cotxt);// 创建一个文本框
			et.setTag(data.getXmlNodeName());
			et.setBackgroundResource(R.drawable.edittextstyle);

			et.setPadding(1, 0, 0, 0);
			et.setText(data.getValue());
			et.setInputType(InputType.TYPE_CLASS_NUMBER); // 类型为数字类型
			LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
					width - 40, height / 20);
			lp_element.leftMargin = 20;
			et.setLayoutParams(lp_element);
			return et;
		}
		
		// Allows a decimal point in addition to digits.
		private EditText CreateNumberDecimal(ElementInfo data){
			EditText et = new EditText(cotxt);// 创建一个文本框
			et.setTag(data.getXmlNodeName());
			et.setBackgroundResource(R.drawable.edittextstyle);
			et.setPadding(1, 0, 0, 0);
			et.setText(data.getValue());
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); // 小数标志
			LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
					width - 40, height / 20);
			lp_element.leftMargin = 20;
			et.setLayoutParams(lp_element);
			
			return et;
		}
		
		private Switch CreateSwitch(ElementInfo data){
			Switch sw = new Switch(cotxt); // 创建开关控件
			sw.setTextOff("否");
			sw.setTextOn("是");
			sw.setTag(data.getXmlNodeName());
			// Only an exact "是" turns the switch on; getValue writes "是" or "否" back.
			sw.setChecked("是".equals(data.getValue()) ? true : false);
			
			LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
					width - 40, height / 20);
			lp_element.gravity = Gravity.CENTER_HORIZONTAL;
			lp_element.leftMargin = 20;
			sw.setLayoutParams(lp_element);
			return sw;
		}
		
		// A date box that opens a picker on touch instead of accepting typed text; the touch
		// listener returns true, so every touch is consumed.
		private EditText CreateDateTime(ElementInfo data){
			final EditText et = new EditText(cotxt);
			et.setText(data.getValue());
			et.setPadding(1, 0, 0, 0);
			et.setTag(data.getXmlNodeName());
			et.setBackgroundResource(R.drawable.edittextstyle);
			et.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						AlertDialog.Builder builder = new AlertDialog.Builder(cotxt);
						View view = View.inflate(cotxt, R.layout.datetime, null);
						DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
						builder.setView(view);
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(System.currentTimeMillis());
						// The picker opens on today's date, not on the date already in the box.
						datePicker.init(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH), null);
						// Setting the input type to TYPE_NULL while the touch is forwarded places
						// the cursor without raising the soft keyboard; the saved type is restored
						// right after.
						int inType = et.getInputType(); // backup the input type
						et.setInputType(InputType.TYPE_NULL); // disable soft
																	// input
						et.onTouchEvent(event); // call native handler
						et.setInputType(inType); // restore input type
						et.setSelection(et.getText().toString().length()); // 将光标移至文字末尾
						builder.setTitle("选取日期");
						builder
								.setPositiveButton(
										"确  定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												StringBuffer sb = new StringBuffer();
												// The month is incremented because DatePicker months
												// start at 0, so month index 0 is written as "01".
												sb
														.append(String
																.format("%d-%02d-%02d",
																		datePicker
																				.getYear(),
																		datePicker
																				.getMonth() + 1,
																		datePicker
																				.getDayOfMonth()));
												et.setText(sb);
												et.requestFocus();
												dialog.cancel();
												if (dialog != null) {
													dialog.dismiss();
												}
											}
										});
						Dialog dialog = builder.create();
						dialog.show();
					}
					return true;
				}
			});
			LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
					width - 40, height / 20);
			lp_element.leftMargin = 20;
			et.setLayoutParams(lp_element);
			return et;
		}	
		
		// Date and time entry is delegated to DateTimePickDialogUtil, which is seeded with the
		// box's current text and given the box to fill.
		private EditText CreateDateTimeBox(ElementInfo data){
			EditText et = new EditText(cotxt);
			et.setText(data.getValue());
			et.setPadding(1, 0, 0, 0);
			et.setTag(data.getXmlNodeName());
			et.setBackgroundResource(R.drawable.edittextstyle);
			et
					.setOnTouchListener(new OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
										WDynamicActivity.this,
										et
												.getText()
												.toString());

								dateTimePicKDialog
										.dateTimePicKDialog(et);
							}
							return true;
						}
					});
			LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
					width - 40, height / 20);
			lp_element.leftMargin = 20;
			et.setLayoutParams(lp_element);
			return et;
		}
		
		// Builds the whole screen: form fields in a vertical layout inside a ScrollView, a row of
		// three action buttons, and an action bar inserted above.
		private void ConstractionView(){
			//动态生成布局      
			sv = new ScrollView(cotxt);        		      
			linearLayout = new LinearLayout(cotxt); //创建线性布局
			linearLayout.setOrientation(LinearLayout.VERTICAL); // 设置线性布局为垂直布局        		       
			LinearLayout.LayoutParams lp_ele = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			linearLayout.setLayoutParams(lp_ele);       			       
			if(forminfo.getElementList().size()>0)
			{   					
				  //动态添加控件
					if("0".equals(status))
					{   
					  for (int i = 0; i < forminfo.getElementList().size(); i++) {     						  	
						  	ElementInfo data = forminfo.getElementList().get(i);
						  	if(data.getTitle().equals(sampleDateTitle))
						  	{
						  		sampleDate = data.getValue();
						  	}
						  	String wholetype = data.getType();
						  	if(wholetype==null) wholetype="";
						  	// The type string is split on "|", e.g. "Spinner|2|P" gives cascade
						  	// code 2 with parent node "P", "SpinnerText|2|P|V" adds lock value
						  	// "V", and "EditText|P" names a parent for the watcher.
						  	String[] type = wholetype.split("\\|"); // 获取控件的类型
							int cascadecode = 0; // 前置框级联描述，0没有前置条件，1前置条件（级联），2：前置框条件（从属）
							String fatherSpinner = ""; // 前置框的XmlNodeName，
							String prohibitOptValue = ""; //检查禁止编辑框的选项ID:龄期描述
							if ("Spinner".equals(type[0])) { 
								// Spinner and SpinnerText types must carry a numeric second part,
								// otherwise parseInt throws and the handler shows the message as a
								// toast.
								cascadecode = Integer.parseInt(type[1]);
								if (type.length == 3) fatherSpinner = type[2];
								// Drivers are registered with eManager so IterationRelation can
								// find their dependents.
								if(cascadecode == 1) eManager.AddElementInfo(data);
							} else if ("SpinnerText".equals(type[0])) { 
								cascadecode = Integer.parseInt(type[1]);
								if (type.length >=3) fatherSpinner = type[2];
								if (type.length >= 4) prohibitOptValue = type[3];
							} else if ("EditText".equals(type[0]) && type.length == 2) {
								fatherSpinner = type[1];
							}
							// 创建文本框，显示控件名称
							if(type[0]!= null && !"null".equals(type[0]) && !"".equals(type[0]))
							{
							Log.i("data.getTitle",data.getTitle());
							TextView title = new TextView(cotxt);
							title.setText(data.getTitle());
							title.setTextSize(textSize);
							LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							lp_title.topMargin = 20;
							lp_title.leftMargin = 20;
							title.setLayoutParams(lp_title);
							linearLayout.addView(title);
							// 创建编辑框，显示值
							if ("EditText".equals(type[0])) {
								EditText et = CreateEditText(data,fatherSpinner);
								linearLayout.addView(et);
							} else if ("Spinner".equals(type[0])) {
								Spinner sp = CreateSpinner(data,cascadecode,fatherSpinner);	// 创建下拉框	
								linearLayout.addView(sp);
							} else if ("SpinnerText".equals(type[0])) {
								DropEditText sp = CreateDropEditText(data,cascadecode,fatherSpinner,prohibitOptValue,title);
								// Keeps the 要求龄期 widget and its label so the 养护条件 selection and
								// the required check can update them.
								if(data.getXmlNodeName().equals("要求龄期")){
									dpEdtLq = sp;
									tvLq=title;
								}
								linearLayout.addView(sp);
							} else if ("Number".equals(type[0])) { // 创建数量框
								EditText et = CreateNumber(data);
								linearLayout.addView(et);
							} else if ("NumberDecimal".equals(type[0])) { // 创建浮点数框
								EditText et = CreateNumberDecimal(data);
								linearLayout.addView(et);
							} else if ("Switch".equals(type[0])) { // 创建开关控件
								Switch sw = CreateSwitch(data);
								linearLayout.addView(sw);
							} else if ("DateTime".equals(type[0])) { // 创建日期控件
								EditText et = CreateDateTime(data);
								linearLayout.addView(et);
							} else if ("DateTimeBox".equals(type[0])) {
								EditText et = CreateDateTimeBox(data);
								linearLayout.addView(et);
							}
						}
					  } // 新建                
				
					}
					else
					{
						// 见证状态--只读
						for (int i = 0; i < forminfo.getElementList().size(); i++) { 
							ElementInfo data = forminfo.getElementList().get(i);
							// In read-only mode each element is a single "title：value" line, and
							// the sample number is left out.
							if("样品编号".equals(data.getXmlNodeName())) continue;
							TextView title = new TextView(cotxt);
							title.setText(data.getTitle()+"："+data.getValue());
							title.setTextSize(textSize);
							LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							lp_title.topMargin = 20;
							lp_title.leftMargin = 20;
							title.setLayoutParams(lp_title);
							linearLayout.addView(title);
						} // 见证
					}
					bt_bindcode = new Button(cotxt); // 创建绑定法监管码按钮					
					bt_dynamic = new Button(cotxt); // 创建拍照按钮
					bt_finish = new Button(cotxt); // 见证结束
					LinearLayout linearLayout_bt = new LinearLayout(WDynamicActivity.this);				
					linearLayout_bt.setOrientation(LinearLayout.HORIZONTAL);
					// 绑定法监管码按钮				
					bt_bindcode.setBackgroundResource(R.drawable.commitstyle);
					bt_bindcode.setText("绑定监管码");
					bt_bindcode.setTextSize(textSize);
					// 状态为1或2时禁用绑定
					if("1".equals(status) || "2".equals(status))
					{
						bt_bindcode.setEnabled(false);
						bt_bindcode.setBackgroundResource(R.drawable.commitstyle_disable);
					}
					bt_bindcode.setTextColor(getResources().getColor(R.color.white));
					//绑定法监管码按钮事件绑定
					bt_bindcode.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							
							// getTagIntent validates the form and shows its own toast on failure;
							// null means stay on this screen.
							Intent in = getTagIntent(); //获取待扫描二维码信息
							if(in==null) return;
							final String[] items = getResources().getStringArray(R.array.scanitems);
							new AlertDialog.Builder(WDynamicActivity.this)
									.setTitle("选择扫码方式")
									.setItems(items,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
													// The scanner is chosen by the text of the picked
													// item; both scanners are started with request code
													// 0, which onActivityResult handles.
													if("扫描二维码".equals(items[which])){
														in.setClass(WDynamicActivity.this, SupervisionCodeActivity.class);
														WDynamicActivity.this.startActivityForResult(in, 0); // 到绑定流程							
													}
													else{
														in.setClass(WDynamicActivity.this, SupervisionICCodeActivity.class);
														WDynamicActivity.this.startActivityForResult(in, 0); // 到绑定流程																						
													}
												}
											})
									.show();
						}
					});					
					LinearLayout.LayoutParams lp_bindcode = new LinearLayout.LayoutParams(width/3, height/17);
					lp_bindcode.leftMargin = 20;
					bt_bindcode.setLayoutParams(lp_bindcode);	
					linearLayout_bt.addView(bt_bindcode);	
					
					
					// Margins scale with the text size, e.g. 18 gives 9 pixels on each side of the
					// photo button.
					LinearLayout.LayoutParams lp_picture = new LinearLayout.LayoutParams(width/4, height/17);	
					lp_picture.leftMargin = textSize/2;
					lp_picture.rightMargin = textSize/2;
					bt_dynamic.setLayoutParams(lp_picture);		
					bt_dynamic.setBackgroundResource(R.drawable.commitstyle);
					bt_dynamic.setText("拍照");
					bt_dynamic.setTextSize(textSize);
					if("0".equals(status))
					{
						bt_dynamic.setEnabled(false);
						bt_dynamic.setBackgroundResource(R.drawable.commitstyle_disable);
					}
					bt_dynamic.setTextColor(getResources().getColor(R.color.white));
					bt_dynamic.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							GpsData gpsData = Locator.instance(getApplicationContext()).getData();
							try {
								// A photo requires a current location fix; a failed or unparsable
								// fix stops here.
								if(!gpsData.hasGPSData()) {
									Toast.makeText(WDynamicActivity.this.getApplicationContext(), "获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
									return;
								}
							} catch (ParseException e) {
								e.printStackTrace();
								return;
							}					
							Bundle bd = new Bundle();
							bd.putString("projectId",projectId);
							bd.putString("projectName",projectName);
							bd.putString("workName",workName);							
							bd.putString("MaterialID", MaterialID);
							bd.putString("sampleType", type);
							bd.putString("materialType", "见证取样");
							bd.putString("uniqueName", uniqueName);
							bd.putString("result", resultString); 
							bd.putString("BaiduPoint", BaiduPoint); 
							bd.putString("time", sampleDate); 
							Intent intent = new Intent();
							intent.putExtras(bd);
							intent.setClass(WDynamicActivity.this, PictureActivity.class);
							startActivity(intent); 
							// The photo screen continues the flow, so this screen closes with
							// RESULT_OK.
							WDynamicActivity.this.setResult(RESULT_OK);
							WDynamicActivity.this.finish();
						}
					});
					linearLayout_bt.addView(bt_dynamic);					
										
					// Witness completion starts disabled and is enabled only in state "2".
					bt_finish.setEnabled(false);
					bt_finish.setBackgroundResource(R.drawable.commitstyle_disable);	
					bt_finish.setText("见证完成");
					bt_finish.setTextSize(textSize);
					bt_finish.setTextColor(getResources().getColor(R.color.white));
					if("2".equals(status))
					{
						bt_finish.setEnabled(true);
						bt_finish.setBackgroundResource(R.drawable.commitstyle);
					}
					bt_finish.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {	
							// Without a reference point the raw GPS fix is used; otherwise the
							// nearest point kept by positionManager is used, whose distance
							// setDistance has filled.
							Position  p = null;
							 if(BaiduPoint==null || "".equals(BaiduPoint)){
								 GpsData gpsData = Locator.instance(getApplicationContext()).getData();
								 try {
										if(!gpsData.hasGPSData()) {
											Toast.makeText(WDynamicActivity.this.getApplicationContext(), "获取定位数据失败！", Toast.LENGTH_LONG).show();
											return;
										}
									} catch (ParseException e) {
										e.printStackTrace();
										return;
									}										
								 p = new Position();
								 p.setLatitude(gpsData.getLatitude());
								 p.setLongitude(gpsData.getLongitude());
							 }
							 else
							 {
								 p = positionManager.getNearest();
								 if(p==null) {
									 Toast.makeText(WDynamicActivity.this.getApplicationContext(), "获取定位数据失败！", Toast.LENGTH_LONG).show();
									 return;
								 }
							 }	
							 // Distance and time limits come from server config, defaulting to
							 // 1500 and 24.
							 JzQyWarnInfo warnInfo = new JzQyWarnInfo(p,sampleDate,ad.getServerConfig(true).getMessageAsInt("jzqyjl",1500),ad.getServerConfig(true).getMessageAsInt("jzqysj",24));
							 // A negative deltaF means the witness time falls before the recorded
							 // sample time.
							 if(warnInfo.getTimeSpan().deltaF < 0){
								 Toast.makeText(WDynamicActivity.this.getApplicationContext(),"见证取样时间不能小于取样时间", Toast.LENGTH_LONG).show();
								 return;
							 }
							 // The hour difference is shown with two decimals, e.g. 3.456 becomes
							 // "3.46".
							 JzQyTimeTs = "距取样时间："+String.format("%.2f", warnInfo.getTimeSpan().deltaF)+"小时";
							 
							 String ts = "";
							 if(BaiduPoint!=null && !"".equals(BaiduPoint)){
								 ts = "见证取样位置："+p.getAddress()+"，偏离距离："+String.valueOf(p.getDistance())+"米";
								 ts = String.format("%s。%s",ts,ad.getServerConfig(true).getMessage("1"));
							 }else{
								 // With no reference point and "xmstop" set, the click ends
								 // without a dialog.
								 if(ad.getServerConfig(true).getMessageAsBool("xmstop",false)) return;
								 ts = ad.getServerConfig(true).getMessage("xmposts");
							 }	
							 
							AlertDialog.Builder builder = new AlertDialog.Builder(WDynamicActivity.this);	
							builder.setTitle("见证");
							View view = getLayoutInflater().inflate(R.layout.activity_dialogview, null);
							TextView tv = (TextView)view.findViewById(R.id.MessageText);
							// The message turns red when the warning info flags the position.
							if(warnInfo.getWarnPosition()) tv.setTextColor(getResources().getColor(R.color.red));
							else tv.setTextColor(getResources().getColor(R.color.black));
							tv.setText(ts);	
							builder.setView(view); 
							builder.setInverseBackgroundForced(false);
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											mDialog = new ProgressDialog(WDynamicActivity.this);
											mDialog.setTitle("见证");
											mDialog.setMessage("正在提交见证数据，请稍候...");
											mDialog.show();
											// The submit thread receives the handler and reports
											// back through messages 31 and 32.
											Thread saveData = new Thread(new WitnessDataThread(MaterialID,uniqueName,ad.getAddress(),ad.getLoginUser().getCode(),warnInfo,handler));
											saveData.start();
										}
									});
							builder.show();							
						}
					});		
					// Width divided by 3.2, e.g. 1080 gives 337 pixels.
					LinearLayout.LayoutParams lp_finish = new LinearLayout.LayoutParams((int)(width/3.2), height/17);					
					bt_finish.setLayoutParams(lp_finish);				
					linearLayout_bt.addView(bt_finish);								
					LinearLayout.LayoutParams lp_llbt = new LinearLayout.LayoutParams(width, height/15);	
					lp_llbt.gravity = Gravity.CENTER_HORIZONTAL;
					lp_llbt.topMargin = 40;
					lp_llbt.bottomMargin = 40;
					linearLayout_bt.setLayoutParams(lp_llbt);					
					linearLayout.addView(linearLayout_bt);  			
				// The ScrollView gets the form only when the element list is non-empty.
				sv.addView(linearLayout);  //把布局设置给ScrollView        
			}			
					 
			// 设置标题控件
			LayoutInflater inflater = LayoutInflater.from(cotxt);
			View actionbar = inflater.inflate(R.layout.actionbar, null);			
			//将view添加到一个layout  
			LinearLayout elements = new LinearLayout(WDynamicActivity.this);   
			elements.setOrientation(LinearLayout.VERTICAL) ;  
			elements.addView(sv);  
			LinearLayout.LayoutParams actionbarlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100); 
			// The action bar is inserted at index 0 with a fixed height of 100 so it sits above
			// the form.
			elements.addView(actionbar, 0, actionbarlp); 
			setContentView(elements); 
			
			// 设置标题文本
			title = (TextView)findViewById(R.id.tabtitle);
			// Ids longer than 10 characters show their first 9 characters plus "…".
			title.setText(forminfo.getFormId().length()>10?(forminfo.getFormId().substring(0, 9)+"…"):forminfo.getFormId());
			// 设置返回按钮控件
			img_back = (ImageButton)findViewById(R.id.img_tabback);
			img_back.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					WDynamicActivity.this.finish();				
				}
			});
		}
	};
	
	/**
	 * Reads the quantity field tagged "数量": type 0 reads a Spinner's selected item and any other
	 * type reads an EditText. A missing view, a wrong widget type or unparsable text is caught and
	 * leaves the default 1, while "3" gives 3.
	 */
	private int getNumber(int type){
		int num = 1;
		try{
			if(type==0)
				num = Integer.parseInt(((Spinner)sv.findViewWithTag("数量")).getSelectedItem().toString().trim());
			else
				num = Integer.parseInt(((EditText)sv.findViewWithTag("数量")).getText().toString().trim());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Reads the current value of an element's widget. EditText is tested first and SpinnerText
	 * before plain Spinner, because both names contain "Spinner". Spinner kinds are looked up by
	 * data.getTag(), which may carry the "!@#n" suffix, and the others by XmlNodeName. Unknown
	 * types give "".
	 */
	private String getValue(ElementInfo data,ScrollView sv){
		String value = "";
		if(data.getType().contains("EditText"))
			value = ((EditText)sv.findViewWithTag(data.getXmlNodeName())).getText().toString().trim();
		else if(data.getType().contains("Spinner"))
			if(data.getType().contains("SpinnerText"))
				value = ((DropEditText)sv.findViewWithTag(data.getTag().trim())).getText().trim();
			else
				value = ((Spinner)sv.findViewWithTag(data.getTag().trim())).getSelectedItem().toString().trim();
		else if("DateTime".equals(data.getType()))
			value = ((EditText)sv.findViewWithTag(data.getXmlNodeName())).getText().toString().trim();
		else if("Switch".equals(data.getType()))
			if(((Switch)sv.findViewWithTag(data.getXmlNodeName())).isChecked()) value="是";
			else value="否";
		else if("Number".equals(data.getType()))
			value = ((EditText)sv.findViewWithTag(data.getXmlNodeName())).getText().toString().trim();
		else if("NumberDecimal".equals(data.getType()))
			value = ((EditText)sv.findViewWithTag(data.getXmlNodeName())).getText().toString().trim();
		else if("DateTimeBox".equals(data.getType()))
			value = ((EditText)sv.findViewWithTag(data.getXmlNodeName())).getText().toString().trim();
		
		return value;
	}
	
	/**
	 * Writes every widget's value back into its element and returns the title of the first empty
	 * required field. When none is found it returns the element XML with the witness time and user
	 * appended, which getTagIntent recognises by its "<样品>" prefix.
	 */
	private String DeserializationData(){
		String xml = "";
		for (int i = 0; i<forminfo.getElementList().size();i++) {
			ElementInfo data = forminfo.getElementList().get(i);	
			if (data.getType() != null) {
				// Elements without a type are skipped entirely, so they are neither read nor
				// checked.
				data.setValue(getValue(data,sv));

				if(data.getTitle().equals(sampleDateTitle))
				{
					sampleDate = data.getValue();
				}
				if (data.getType().contains("EditText")) {
					if ("".equals(data.getValue())) {
						// An empty Splitchar makes the field required; otherwise IsRequired
						// evaluates the rule it holds.
						String isRequiredTag = data.getSplitchar();
						if(isRequiredTag.length()<=0)
							return data.getTitle();									
						else{							
							if(IsRequired(isRequiredTag))
								return data.getTitle();
						}
					}
				} else if (data.getType().contains("Spinner")) {					
					if ("".equals(data.getValue())) {
						String requiredInfo = data.getSplitchar();
						if(requiredInfo.length()<=0)
							return data.getTitle();
						else{
							if(IsRequired(requiredInfo))
								return data.getXmlNodeName().equals("要求龄期") && tvLq!=null?(String)tvLq.getText():data.getTitle();
						}
					}
				} else if ("DateTime".equals(data.getType())) {
					// Empty date fields are always reported, with no rule lookup.
					if ("".equals(data.getValue())) {
						return data.getTitle();
					}
				} else if ("Number".equals(data.getType())) {
					if ("".equals(data.getValue())) {
						String requiredInfo = data.getSplitchar();
						if(requiredInfo.length()<=0)
							return data.getTitle();
						else{							
							if(IsRequired(requiredInfo))
								return data.getTitle();
						}
					}
				} else if ("NumberDecimal".equals(data.getType())) {
					if ("".equals(data.getValue())) {
						String requiredInfo = data.getSplitchar();
						if(requiredInfo.length()<=0)
							return data.getTitle();
						else{					
							if(IsRequired(requiredInfo))
								return data.getTitle();
						}
					}
				} else if ("DateTimeBox".equals(data.getType())) {
					if ("".equals(data.getValue())) {
						return data.getTitle();
					}
				}				
			}
		}
		// 添加见证信息
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// The witness time is formatted as yyyy-MM-dd HH:mm:ss from the device clock.
		xml = ElementInfo.getXMLText(forminfo.getElementList(),String.format("<见证时间>%s</见证时间><见证员>%s</见证员>", str,ad.getLoginUser().getUserName()));
			
		return xml;
	}
	
	/**
	 * A four-part rule "Kind|Node|Value|NotRequired" makes the field optional while node Node
	 * currently shows Value, e.g. "Spinner|A|x|NotRequired" is optional when spinner A has "x"
	 * selected. A rule that is just "NotRequired" returns false, any other rule returns true, and
	 * lookup errors are swallowed, leaving true.
	 */
	private boolean IsRequired(String tag){
		String[] requiredArr = tag.split("\\|");
		if(requiredArr.length==4)
		{
			try{
				if(requiredArr[0].startsWith("Spinner"))
				{
					
					if(requiredArr[0].contains("SpinnerText"))
					{
						if(requiredArr[2].equals(((DropEditText)sv.findViewWithTag(requiredArr[1])).getText()) && "NotRequired".equals(requiredArr[3]))
							return false;							
					}
					else
					{
						try
						{							
							Log.i("Spinner", requiredArr[1]);
							// Cascading spinners carry a suffixed tag, so a plain-name lookup
							// misses them and FindSpinner is tried next.
							Spinner reqSp = (Spinner)sv.findViewWithTag(requiredArr[1]);
							if(reqSp==null) reqSp = FindSpinner(spList, requiredArr[1]);
							Object obj = reqSp.getSelectedItem(); 
							if(obj!=null)
							{								
								if(requiredArr[2].equals(obj.toString()) && "NotRequired".equals(requiredArr[3]))
									return false;
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				else
				{
					if(requiredArr[2].equals(((EditText)sv.findViewWithTag(requiredArr[1])).getText().toString()) && "NotRequired".equals(requiredArr[3]))
						return false;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			if("NotRequired".equals(tag))
				return false;
		}			
		
		return true;
	}

	private Intent getTagIntent() {
		Intent in = null;
		int ControlType = 0;
		// The quantity field counts as an EditText (type 1) only when its element type is
		// "Number"; otherwise it is read as a Spinner.
		for(ElementInfo e:forminfo.getElementList()){
			if(!"数量".equals(e.getXmlNodeName())) continue;
			if("Number".equals(e.getType())) ControlType=1;
		}
		int codeNum = getNumber(ControlType);
		// At least one code must be bound, so zero or a negative quantity stops here.
		if (codeNum <= 0) {
			Toast.makeText(getApplicationContext(), "监管码数量不能少于1个!", Toast.LENGTH_SHORT).show();
			return in;
		}

		String xmlData = DeserializationData();
		if (xmlData.startsWith("<样品>")) {
			// 必填项存在，检测取样时间是否晚于当前时间
			int ret = UtilTool.compareDate(sampleDate,forminfo.getCurrTime()); //如果是1，表示开始时间在结束时间之后
			if(!"".equals(sampleDate) && ret==1){
				Toast.makeText(getApplicationContext(),"取样时间不能大于当前时间!", Toast.LENGTH_SHORT).show();
				return in;
			}

			in = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("projectId", projectId);
			bundle.putString("projectName", projectName);
			bundle.putString("workName", workName);
			bundle.putString("MaterialID", MaterialID);
			// The bundle carries the validated XML and the number of codes to scan to the binding
			// screen.
			bundle.putString("sampleData", xmlData.toString()); // 要绑定的样品信息和数量
			bundle.putString("sampleType", type);
			bundle.putString("uniqueName", uniqueName);
			bundle.putString("result", resultString);
			bundle.putInt("Number", codeNum); // 扫码数量，需要绑定多少个

			bundle.putString("BaiduPoint", BaiduPoint); 
			bundle.putString("time", sampleDate);
		
			in.putExtras(bundle);
		} else {
			Toast.makeText(getApplicationContext(), xmlData + "不能为空！",Toast.LENGTH_SHORT).show();
			return in;
		}
		
		return in;
	}
	  
	  private void GetDataById(String address,String MaterialID,String token){
		  
		  // The sample guid and the login token go in the query string; the caller has already
		  // URL-encoded a token containing "+".
		  String urlStr = address+"/Service/MobileDeviceWebSvr.assx/GetSampleInfo?token="+token+"&sampleGuid="+MaterialID;
		  
		  Log.i("WDynamicActivity",urlStr);	 

			// The message is obtained up front so every branch, including the exception path,
			// reports through the same object.
			Message msg = handler.obtainMessage();

			try {
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// 判断请求的状态,如果为200就是成功
				if (conn.getResponseCode() ==HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					// By the indexes read here, the result array holds a success flag, then the
					// FormInfo (or the error on failure), the element list and the option list.
					Object[] rst = MyFunction.getData(in);
					if ((Boolean) rst[0]) {
						forminfo = (FormInfo) rst[1];
						forminfo.setElementList((ArrayList<ElementInfo>) rst[2]);
						optionList = (ArrayList<OptionInfo>) rst[3];
						// eManager and the local rules are prepared before message 1 is sent, so
						// the handler finds complete data when it builds the form.
						eManager.SetElementInfos(forminfo.getElementList(),optionList);
						getRuleInSave(forminfo.getElementList());
						// The reference point from the server replaces the one passed in the
						// extras.
						BaiduPoint=forminfo.getExt();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						Bundle bd = new Bundle();
						bd.putString("error", rst[1].toString());
						msg.setData(bd);
						msg.what = 0;
						handler.sendMessage(msg);
					}
				} else {
					Bundle bd = new Bundle();
					bd.putString("error", "连接服务器失败!错误码：" + conn.getResponseCode());
					msg.setData(bd);
					msg.what = 0;
					handler.sendMessage(msg);
				}
				// 释放请求资源
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				Bundle bd = new Bundle();
				bd.putString("error", "连接服务器获取出现异常！"+ e.getMessage());
				msg.setData(bd);
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	  
		/**
		 * Maps a few server form ids to the ids used in the local FormInfo table; any other id is
		 * returned unchanged.
		 */
		private String GetFormId(String formid){
			String ret = formid;
			if("\u7802\u6d46\u7acb\u65b9\u4f53\u6297\u538b".equals(formid))
				ret = "\u7802\u6d46";
			else if("\u94a2\u7b4b\u710a\u63a5\u5934".equals(formid))
				ret = "\u94a2\u7b4b\u710a\u63a5\u63a5\u5934";
			else if("\u780c\u5757".equals(formid))
				ret = "\u780c\u4f53";
			else if("\u94a2\u7ede\u7ebf".equals(formid))
				ret = "\u9884\u5e94\u529b\u94a2\u7ede\u7ebf";
			else if("\u8f66\u7ad9\u53ca\u660e\u6316\u533a\u95f4\u94a2\u677f\u6b62\u6c34\u5e26".equals(formid))
				ret = "\u6b62\u6c34\u5e26";
			else if("\u4e95\u76d6".equals(formid))
				ret = "\u68c0\u67e5\u4e95\u76d6\u627f\u8f7d\u529b";
			return ret;
		}
		
		/**
		 * Copies the Splitchar column of this form's locally stored element rows onto the
		 * downloaded elements with the same XmlNodeName, turning a stored "null" into "". Elements
		 * without a matching row keep their current Splitchar.
		 */
		private void getRuleInSave(ArrayList<ElementInfo> el){
			Cursor c =null;
			String sql = "select * from ElementInfo where FormGuid in (select Guid from FormInfo where FormId=?) order by OrderId";
			if(dbr==null)
				dbr = db.getReadableDatabase();
			String formid = GetFormId(forminfo.getFormId());
			c = dbr.rawQuery(sql, new String[]{formid});
			if(c.getCount()>0)
			{
				c.moveToFirst();
				while(!c.isAfterLast())
				{
					for(int i=0;i<=el.size()-1;i++)
					{
						if(el.get(i).getXmlNodeName().equals(c.getString(c.getColumnIndex("XmlNodeName")))){
							el.get(i).setSplitchar("null".equals(c.getString(c.getColumnIndex("Splitchar")))?"":c.getString(c.getColumnIndex("Splitchar")));
						}
					}
					c.moveToNext();
				}
			}
			c.close();
		}
		
		/**
		 * Returns the first spinner whose tag, cut at "!@#", equals the node name, or null;
		 * FindSpinner_2 does the same over detList.
		 */
		private Spinner FindSpinner(List<Spinner> spList,String xmlNodeName)
		{
			Spinner s = null; 
			for(Spinner item:spList)
			{
				if(item.getTag().toString().split("!@#")[0].equals(xmlNodeName))
				{
					s = item;
					break;
				}
			}
			return s;
		}
		
		private DropEditText FindSpinner_2(List<DropEditText> detList,String xmlNodeName)
		{
			DropEditText s = null; 
			for(DropEditText item:detList)
			{
				if(item.getTag().toString().split("!@#")[0].equals(xmlNodeName))
				{
					s = item;
					break;
				}
			}
			return s;
		}
		
		/**
		 * Returns the element's options whose foreign key is "Default", or an empty list.
		 */
		private List<SpinnerItem> GetDefaultOptionByGuid(String guid)
		{
			List<SpinnerItem> li = new ArrayList<SpinnerItem>();
			for (OptionInfo oi : optionList) {
				if (("Default".equals(oi.getForeignKey())) && (guid.equals(oi.getElementGuid()))) {	
						SpinnerItem spi = new SpinnerItem(oi.getGuid(),oi.getForeignKey(), oi.getName());
						li.add(spi);
				}
			}
			return li;
		}
		
		/**
		 * Attached only to cascade-1 spinners; refreshes the dependent widgets that eManager links
		 * to the selected value.
		 */
		class SpinnerSelectedListener implements OnItemSelectedListener {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				List<String> li = new ArrayList<String>();
				String[] tag = parent.getTag().toString().split("!@#");
				String selectedItem = "";
				// The selected text is read only when the tag carries a "!@#n" suffix, which every
				// spinner using this listener has.
				if(tag.length>1)
				{
					int spcount = Integer.parseInt(tag[1]);
					selectedItem = ((ArrayAdapter<SpinnerItem>)parent.getAdapter()).getItem(position).toString();
				}
				Log.i("selectedItem", selectedItem);
				// 按配置的联动关系刷新从属控件
				eManager.IterationRelation(tag[0],selectedItem,new ElementInfoManager.IOptionHandle(){
					@Override
					public void Handle(String xmlNodeName,List<OptionInfo> opList){
						Spinner spin = FindSpinner(spList,xmlNodeName);
						if(spin!=null){				
							List<SpinnerItem> li = new ArrayList<SpinnerItem>();	
							for (OptionInfo oi : opList) {
								SpinnerItem spi = new SpinnerItem(oi.getGuid(),oi.getForeignKey(), oi.getName());
								li.add(spi);
							}
							// A placeholder keeps an empty dependent selectable, and a single
							// remaining option is selected directly.
							if(li.size()==0) li.add(new SpinnerItem(""," "," "));
							ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(cotxt,
									android.R.layout.simple_spinner_dropdown_item,
									li);
							spin.setAdapter(adapter);
							if(li.size()==1) spin.setSelection(0);
						}
						
						DropEditText dedit = FindSpinner_2(detList,xmlNodeName);
						if(dedit!=null)
						{
							// The dependent's text is cleared first so a value from the previous
							// parent does not remain.
							dedit.SetDefaultValue("");
							List<String> li = new ArrayList<String>();	
							// 联动后若只有一个值则直接选中
							for (OptionInfo oi : opList) {
								li.add(oi.getName());	
							}
							if(li.size()==0) li.add("");
							DropEditTextAdapter dadaper = new DropEditTextAdapter(cotxt, li);
							dedit.setAdapter(dadaper);
							if(li.size()==1) dedit.setSelection(0);
						}						
					}
				});
				
				// Changing 养护条件 clears 要求龄期 and locks it when the selection equals that element's
				// third or fourth sub-type; "同条件养护" also switches the label to the plain title.
				if("养护条件".equals(tag[0])){
					if(dpEdtLq!=null){
						dpEdtLq.setText("");
						ElementInfo e = forminfo.FindByXmlNodeName("要求龄期");
						if(e!=null){
							String v = e.GetSubType(3);
							String v1 = e.GetSubType(4);
							// 选中项不是限定选项时才允许编辑
							if(v.equals(selectedItem) || v1.equals(selectedItem)){
								dpEdtLq.prohibitInput();
							}else{
								dpEdtLq.allowInput();
							}
						 }else{
							dpEdtLq.allowInput();
						}
					}
					
					if(tvLq!=null){ 
						if(selectedItem.equals("同条件养护")){ 
							tvLq.setText("要求龄期");
						}
						else{ 
							tvLq.setText("要求龄期（天.℃）");
						}
					}
				}
			} // 文本选择事件
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		} // 文本选择事件		

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data){
			super.onActivityResult(requestCode, resultCode, data);
			switch(requestCode)
			{
			// Request code 0 is the supervision-code binding flow; a successful binding closes
			// this screen with RESULT_OK as well.
			case 0:
				if(resultCode==RESULT_OK){
					this.setResult(RESULT_OK);
					this.finish();
				}
				break;
			}
		}

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean ret = false;
	    	// Back closes the screen directly without any confirmation.
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		WDynamicActivity.this.finish();
	    		ret = true;
	    	}
	    	else
	    	{
	    		ret = super.onKeyDown(keyCode, event);
	    	}
	    	return ret;
	    }
	    
	    @Override
		protected void onDestroy() {
			// The progress dialog is dismissed and position tracking stopped so neither outlives
			// the activity.
			if(mDialog!=null)
				mDialog.dismiss();   
			
			if(positionManager!=null){
				positionManager.destroy();
			}
			super.onDestroy();
		}		
	    
	    class GetDataThread implements Runnable{
			@Override
			public void run(){
				String token = ad.getLoginUser().getCode();
				// A "+" in a query string is read as a space, so a token containing one is
				// URL-encoded before use.
				if(token.indexOf("+")!=-1)
					token = URLEncoder.encode(token);
				GetDataById(address,MaterialID,token);
			}
		}

		/**
		 * Callback given to PositionManager: stores the smallest distance from the fix to the
		 * reference point on the position and returns whether the calculation reported success, or
		 * false when there is no reference point.
		 */
		@Override
		public boolean setDistance(Position p){
			boolean result = false;
			if(BaiduPoint!=null && !"".equals(BaiduPoint)){
				CalDistanceResult cal = UtilTool.GetMinDistance(map,p.getLongitude(),p.getLatitude(),BaiduPoint);
				p.setDistance(cal.getDistance());
				result =  cal.isOk();
			}		
			return result;
		}	
		
		/**
		 * Fires on each text change of a driver DropEditText. Every dependent DropEditText gets
		 * the options whose foreign key equals the new text, and the list is empty when none
		 * match. Each registered EditText takes the name of the first matching option and is left
		 * unchanged when nothing matches.
		 */
		TextWatcher watcher = new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	            String foreignKey = s.toString();
	            for (int iRow = 0; iRow < detListGuids.size(); iRow++) {
					List<String> li = new ArrayList<String>();
					for (OptionInfo oi : optionList) {
						if ((oi.getElementGuid().equals(detListGuids.get(iRow)))&&(oi.getForeignKey() != null) &&(oi.getForeignKey().equals(foreignKey))){
							String spi = oi.getName();				
							li.add(spi);
						}
					}	
	             // detList and detListGuids share indexes, so row iRow's options go to the widget
	             // at that same position.
	             DropEditText sp = detList.get(iRow);
	             DropEditTextAdapter adaper = new DropEditTextAdapter(cotxt, li);
	             sp.setAdapter(adaper);	
	         }
			 for (int iRow = 0; iRow < etListGuids.size(); iRow++) {
				 for (OptionInfo oi : optionList) {
						if ((oi.getElementGuid().equals(etListGuids.get(iRow)))&&(oi.getForeignKey() != null) &&(oi.getForeignKey().equals(foreignKey))){
							EditText sp = etList.get(iRow);
					         sp.setText(oi.getName());
							break;
						}
				}
			 }
	        }
	 
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }
	 
	        @Override
	        public void afterTextChanged(Editable s) {
	 
	        }
	    };

}
