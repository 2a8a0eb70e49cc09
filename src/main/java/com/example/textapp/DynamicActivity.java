/*
 * Builds a data-entry form at runtime from element and option definitions and submits the
 * filled-in values as XML. onCreate picks the source: with no MaterialID it reads definitions from
 * the local SQLite tables and builds the view at once; otherwise GetDataThread fetches them from
 * the web service and posts to handler, which builds the view on the main thread. ConstractionView
 * reads each element's Type string ("Kind|cascade|parent|…") and hands it to a Create* builder.
 * The builders register cascading controls in spList, detList and etList, and record current
 * values in DependentKey, so the listeners can refill child options. The submit button reads the
 * values back by view tag in DeserializationData, checks required rules with IsRequired, and
 * saveDataThread reports the outcome to handler as code 2 or 3.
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
import android.view.ViewGroup.LayoutParams;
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
import com.example.classes.DropEditTextAdapter;
import com.example.classes.ElementInfo;
import com.example.classes.ElementInfoManager;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;
import com.example.classes.OptionInfo;
import com.example.classes.SpinnerItem;
import com.example.customControls.DropEditText;
import com.example.database.DataBase;
import com.example.mytools.DateTimePickDialogUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Holds one form's definitions and widgets for its whole lifetime; several lists below are filled
 * only while ConstractionView runs and are read later by the listeners.
 */
public class DynamicActivity extends Activity {
	private AppData ad;
	private Bundle bd;
	private Context cotxt;
	/**
	 * Screen size in pixels; each input control is built (width - 40) wide and height / 20 tall.
	 */
	private int width, height;
	/**
	 * Default size, changed in onCreate: width 540 gives 15, width 720 keeps 18, width 1440 gives
	 * 20.
	 */
	private int textSize = 18;
	/**
	 * Replaced as a whole, either by GetElement for a new record or by GetDataById for an existing
	 * one.
	 */
	private List<ElementInfo> elementList = new ArrayList<ElementInfo>();
	private List<OptionInfo> optionList = new ArrayList<OptionInfo>();
	private ScrollView sv;
	private LinearLayout linearLayout;
	/**
	 * Cascading spinners only; FindSpinner finds them by the part of the tag before "!@#".
	 */
	private List<Spinner> spList = new ArrayList<Spinner>();
	/**
	 * detList and detListGuids both grow only for cascade code 2, so index i in one matches index
	 * i in the other; the watcher depends on that pairing.
	 */
	private List<DropEditText> detList = new ArrayList<DropEditText>();
	private List<String> detListGuids = new ArrayList<String>();
	/**
	 * Parallel lists: an EditText and its element guid are added together, so the watcher can pair
	 * them by index.
	 */
	private List<EditText> etList = new ArrayList<EditText>();
	private List<String> etListGuids = new ArrayList<String>();
	/**
	 * Counters that give cascading controls a unique tag suffix, e.g. "name!@#0", "name!@#1";
	 * spinners and drop edits count separately.
	 */
	private int spCount = 0;
	private int detCount = 0;
	private List<String> elementGuidList = new ArrayList<String>();
	/**
	 * Pairs of {xmlNodeName, value} that child controls read to filter their options; entries are
	 * only appended, so a later pair for the same name overrides an earlier one when scanned.
	 */
	private List<String[]> DependentKey = new ArrayList<String[]>();
	private ProgressDialog mDialog = null;
	private DataBase db;
	private SQLiteDatabase dbr;
	private FormInfo forminfo = new FormInfo();
	/**
	 * Filled by GetElement from the local FormInfo.Ver column and stamped onto forminfo only when
	 * saving a new record.
	 */
	private String currentFormVersion = "0";
	/**
	 * A non-empty value switches onCreate to edit mode; saveDataThread clears it in copy mode
	 * before sending.
	 */
	private String MaterialID = "";
	private String projectId = "";
	private String projectName = "";
	private String workName = "";
	private String address = "";
	private boolean isEdit = false;
	private boolean isCopyData = false;
	/**
	 * The "要求龄期" control and its title label, captured in ConstractionView so the "养护条件" spinner
	 * listener can lock that control and relabel it.
	 */
	private DropEditText dpEdtLq;
	private TextView tvLq;
	private ImageButton img_back;
	private TextView title;
	/**
	 * Maps HTML entities to characters for unescapeHtml.
	 */
	static Map<String, String> ESCAPES=new Hashtable<String, String>();
	static {
		ESCAPES.put("&lt;", "<");
		ESCAPES.put("&gt;", ">");
		ESCAPES.put("&amp;", "&");
	}
	private ElementInfoManager eManager = new ElementInfoManager();
	/**
	 * Created on the main thread, so worker threads post here to touch the UI: 0 means fetch
	 * failed, 1 means fetch succeeded, 2 means submit succeeded, 3 means submit failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// Every case closes the progress dialog that was shown before the worker thread
				// started.
				mDialog.cancel();
				String error = msg.getData().getString("error");
				Toast.makeText(DynamicActivity.this.getApplicationContext(), "获取数据失败！"
						+ error, Toast.LENGTH_SHORT).show();
				break;
			}

			case 1:
				try {
					// Views must be built on the main thread; GetDataById only filled the lists
					// before posting code 1.
					ConstractionView();
				} catch (Exception e) {
					Toast.makeText(DynamicActivity.this.getApplicationContext(),
							e.getMessage(), Toast.LENGTH_SHORT).show();
				} finally {
					mDialog.cancel();
				}
				break;
			case 2: {
				mDialog.cancel();
				Toast.makeText(DynamicActivity.this.getApplicationContext(), "提交成功！",
						Toast.LENGTH_SHORT).show();
				try {
					// Blocks the main thread for 500 ms before moving to the next screen.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// In copy mode MaterialID was already cleared by saveDataThread, so an empty id is
				// passed on here.
				Bundle bundle = new Bundle();
				bundle.putString("projectId", projectId);
				bundle.putString("projectName", projectName);
				bundle.putString("workName", workName);
				bundle.putString("MaterialID", MaterialID);
				Intent it2 = new Intent();

				it2.putExtras(bundle);
				it2.setClass(DynamicActivity.this, SampleTabActivity.class);

				DynamicActivity.this.startActivity(it2);
				DynamicActivity.this.setResult(RESULT_OK);
				DynamicActivity.this.finish();
				DynamicActivity.this.overridePendingTransition(
						R.drawable.left_in, R.drawable.right_out);// 在Activity之间跳转时添加动画
				break;
			}
			case 3: {
				mDialog.cancel();
				String error = msg.getData().getString("error");
				Toast.makeText(DynamicActivity.this.getApplicationContext(),
						"提交失败！" + error, Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉默认标题栏
		setContentView(R.layout.actionbar);
		Log.i("DynamicActivity", "DynamicActivity->onCreate");

		// This action bar layout is only a placeholder; ConstractionView later replaces the
		// content with its own inflated copy.
		findViewById(R.id.btnListRefresh).setVisibility(View.GONE);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		// Thresholds checked in order, so a width of exactly 540 takes 15 and a width of exactly
		// 1280 keeps 18.
		if (width <= 540) {
			textSize = 15;
		} else if (width > 1280) {
			textSize = 20;
		}
		cotxt = this;

		db = DataBase.getInstance(getApplicationContext());
		dbr = db.getReadableDatabase();

		Intent in = this.getIntent();
		bd = in.getExtras();
		projectId = bd.getString("projectId", "");
		projectName = bd.getString("projectName", "");
		String formId = bd.getString("formId", "");
		// Drops everything from the first "(" on, e.g. "Abc(2)" becomes "Abc".
		if (formId.contains("(")) {
			formId = formId.substring(0, formId.indexOf("("));
		}
		forminfo.setFormId(formId);
		MaterialID = bd.getString("MaterialID", "");
		workName= bd.getString("workName", "");
		isCopyData = bd.getBoolean("copy", false);
		ad = (AppData) this.getApplication();
		address = ad.getAddress();
		// Edit mode shows an empty layout and a progress dialog while GetDataThread runs; handler
		// code 1 later builds the real view.
		if (!"".equals(MaterialID)) {
			isEdit = true;
			sv = new ScrollView(cotxt);
			linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp_ele = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			linearLayout.setLayoutParams(lp_ele);
			this.setContentView(linearLayout);

			mDialog = new ProgressDialog(this);
			mDialog.setTitle("获取数据");
			mDialog.setMessage("正在连接服务器获取数据，请稍候...");
			mDialog.show();
			Thread GetData = new Thread(new GetDataThread());
			GetData.start();
		} else {
			// New record path: a synchronous local read on the main thread; GetElement also maps
			// the id through GetFormId and sets currentFormVersion.
			elementList = GetElement();
			optionList = GetOptionListByFromId(GetFormId(forminfo.getFormId()));
			// eManager must hold the lists before ConstractionView, because CreateSpinner's
			// fallback and the spinner listener both query it.
			eManager.SetElementInfos(elementList, optionList);
			try {
				ConstractionView();
			} catch (Exception e) {
				Toast.makeText(DynamicActivity.this.getApplicationContext(),
						e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The tag is the XmlNodeName, so DeserializationData and IsRequired can find the field with
	 * findViewWithTag.
	 */
	private EditText CreateEditText(ElementInfo data, String fatherSpinner) {
		EditText et = new EditText(cotxt);
		et.setPadding(1, 0, 0, 0);
		et.setText(data.getValue());
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);

		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				(width - 40), height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);
		// Fields whose Type names a parent ("EditText|parent") are registered so the watcher can
		// fill them from the option whose ForeignKey matches the parent's text.
		if (fatherSpinner != "") {
			etList.add(et);
			etListGuids.add(data.getGuid());
		}
		return et;
	}

	/**
	 * Returns the options from the activity's optionList whose ElementGuid equals dataGuid, in
	 * list order; the result is empty when none match.
	 */
	private List<OptionInfo> FindByDataGuid(List<OptionInfo> dataList,
			String dataGuid) {

		List<OptionInfo> resultList = new ArrayList<OptionInfo>();
		for (OptionInfo oi : optionList) {
			if (oi.getElementGuid().equals(dataGuid)) {
				resultList.add(oi);
			}
		}
		return resultList;

	}

	/**
	 * Returns the first element with that XmlNodeName, or null.
	 */
	private ElementInfo FindByXmlNodeName(List<ElementInfo> dataList,
			String xmlNodeName) {

		ElementInfo r = null;
		for (ElementInfo e : dataList) {
			if (e.getXmlNodeName().equals(xmlNodeName)) {
				r = e;
				break;
			}
		}

		return r;

	}

	/**
	 * cascadeType 0 is a plain list, 1 a parent that lists all its options, and 2 a child that
	 * keeps only options whose ForeignKey equals the parent's current value.
	 */
	private Spinner CreateSpinner(ElementInfo data, int cascadeType,
			String fatherSpinner) {
		Spinner sp = new Spinner(cotxt);

		String tag = data.getXmlNodeName().trim();
		sp.setTag(tag);
		data.setTag(tag);

		List<SpinnerItem> list = new ArrayList<SpinnerItem>();

		boolean iscascade = true;

		if (cascadeType == 0) {
			iscascade = false;
		} else {
			iscascade = true;
		}
		String fatherValue = "";
		for (OptionInfo o : FindByDataGuid(optionList, data.getGuid())) {

			switch (cascadeType) {
			case 1:
				SpinnerItem spi = new SpinnerItem(o.getGuid(),
						o.getForeignKey(), o.getName());
				list.add(spi);
				break;
			case 2:

				// The parent value is looked up while still empty and the scan never breaks, so
				// the last matching pair wins: with [{"A","x"},{"A","y"}] a child of "A" keeps
				// only ForeignKey "y".
				if ("".equals(fatherValue)) {
					for (String[] item : DependentKey) {
						if (fatherSpinner.equals(item[0])) {
							fatherValue = item[1];
						}
					}
				}
				if (fatherValue.equals(o.getForeignKey())) {
					SpinnerItem spi2 = new SpinnerItem(o.getGuid(),
							o.getForeignKey(), o.getName());
					list.add(spi2);
				}
				break;
			default:
				SpinnerItem spi3 = new SpinnerItem(o.getGuid(),
						o.getForeignKey(), o.getName());
				list.add(spi3);
				break;
			}

		}

		// When filtering leaves nothing, eManager is asked for this element's options under the
		// "Default" key, and each one it reports is added.
		if (list.size() == 0) {
			eManager.lookOptionInfos(data.getGuid(), "Default",
					new ElementInfoManager.IErgodicOptionHandle() {

						@Override
						public void Handle(OptionInfo data) {

							SpinnerItem spi = new SpinnerItem(data.getGuid(),
									data.getForeignKey(), data.getName());
							list.add(spi);

						}
					});
		}
		// Guarantees one blank item, so list.get(0) below and the adapter never work on an empty
		// list.
		if (list.size() == 0) {
			SpinnerItem spi = new SpinnerItem("", "", "");
			list.add(spi);
		}

		// Cascading spinners get a numbered tag such as "品种!@#2", and the ElementInfo tag is
		// updated to match, because DeserializationData looks the spinner up by data.getTag().
		if (iscascade) {
			sp.setTag(data.getXmlNodeName() + "!@#" + spCount);
			data.setTag(data.getXmlNodeName() + "!@#" + spCount);
			elementGuidList.add(data.getGuid());
			spCount++;

			spList.add(sp);
			// New forms listen at once; edit mode attaches the listener only after the stored
			// value has been selected below.
			if (!isEdit) {
				sp.setOnItemSelectedListener(new SpinnerSelectedListener());
			}

			ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(
					this, android.R.layout.simple_spinner_dropdown_item, list);
			sp.setAdapter(adapter);

			// Records the first item as this spinner's current value, for children built after it.
			String key = data.getXmlNodeName();
			String value = list.get(0).toString();

			String[] curkey = { key, value };
			DependentKey.add(curkey);
		} else {

			ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(
					this, android.R.layout.simple_spinner_dropdown_item, list);
			sp.setAdapter(adapter);
		}

		// Edit mode selects the item whose text equals the stored value and records that pair;
		// when nothing matches, no pair is recorded and no listener is attached, and a null value
		// records {"Default","Default"}.
		if (isEdit) {
			if (data.getValue() != null) {
				int count = list.size();
				for (int k = 0; k < count; k++) {

					if (data.getValue().equals(list.get(k).toString())) {
						sp.setSelection(k, true);
						String key = data.getXmlNodeName();
						String value = list.get(k).toString();

						String[] curkey = { key, value };
						DependentKey.add(curkey);
						if (iscascade) {
							sp.setOnItemSelectedListener(new SpinnerSelectedListener());
						}

						break;
					}
				}
			} else {
				String key = "Default";
				String value = "Default";

				String[] curkey = { key, value };
				DependentKey.add(curkey);
			}
		}

		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				(width - 40), height / 20);
		lp_element.leftMargin = 20;
		sp.setLayoutParams(lp_element);

		return sp;
	}

	/**
	 * Like CreateSpinner, but options are plain names for a free-text dropdown; prohibitEidt is
	 * the parent value that locks "要求龄期".
	 */
	private DropEditText CreateDropEditText(ElementInfo data, int cascadecode,
			String fatherSpinner, String prohibitEidt) {
		DropEditText sp = new DropEditText(cotxt);

		sp.setTag(data.getXmlNodeName().trim());
		data.setTag(data.getXmlNodeName().trim());

		List<String> list = new ArrayList<String>();
		List<SpinnerItem> SpinnerItemlist = new ArrayList<SpinnerItem>();
		boolean iscascade = true;
		if (cascadecode == 0) {
			iscascade = false;
		} else {
			iscascade = true;
		}
		String fatherValue = "";
		// Registered before the options loop and matched by the detList add below (also only for
		// code 2), which keeps the two lists aligned by index.
		if (cascadecode == 2) {
			detListGuids.add(data.getGuid());
		}
		for (OptionInfo o : optionList) {
			if (o.getElementGuid().equals(data.getGuid())) {
				switch (cascadecode) {
				case 1:

					SpinnerItem siImtem = new SpinnerItem(o.getGuid(),
							o.getForeignKey(), o.getName());
					SpinnerItemlist.add(siImtem);
					String spi = o.getName();
					list.add(spi);
					break;
				case 2:
					// fatherValue is resolved once, from the last DependentKey pair whose name
					// equals fatherSpinner.
					if ("".equals(fatherValue) || fatherValue == null) {
						for (String[] item : DependentKey) {
							if (fatherSpinner.equals(item[0])) {
								fatherValue = item[1];
							}
						}
					}
					if (fatherValue.equals(o.getForeignKey())) {
						SpinnerItem siImtem2 = new SpinnerItem(o.getGuid(),
								o.getForeignKey(), o.getName());
						SpinnerItemlist.add(siImtem2);
						String spi2 = o.getName();
						list.add(spi2);
					}
					// Runs once per option of this element, so the lock is applied only when the
					// element has options and its parent value equals the prohibit value.
					if (data.getXmlNodeName().equals("要求龄期")
							&& fatherValue.equals(prohibitEidt)) {
						sp.prohibitInput();
					}
					break;
				default:
					SpinnerItem siImtem3 = new SpinnerItem(o.getGuid(),
							o.getForeignKey(), o.getName());
					SpinnerItemlist.add(siImtem3);
					String spi3 = o.getName();
					list.add(spi3);
					break;
				}
			}
		}
		// Fallback to this element's options whose ForeignKey is "Default".
		if (list.size() == 0) {
			SpinnerItemlist = GetDefaultOptionByGuid(data.getGuid());
			if (SpinnerItemlist != null) {
				for (SpinnerItem item : SpinnerItemlist) {
					list.add(item.getValue());
				}
			}
		}
		// Uses detCount, so a drop edit may share a suffix number with a spinner; FindSpinner_2
		// searches only detList.
		if (iscascade) {
			sp.setTag(data.getXmlNodeName() + "!@#" + detCount);
			data.setTag(data.getXmlNodeName() + "!@#" + detCount);
			elementGuidList.add(data.getGuid());
			detCount++;

			if(cascadecode ==2){
					detList.add(sp);
			}
			
			// Only parents (code 1) drive the watcher; in edit mode it is attached later, once the
			// stored value matches a list item.
			if (!isEdit && cascadecode == 1) {
				sp.AddTextChangedListener(watcher);
			}

			DropEditTextAdapter adaper = new DropEditTextAdapter(cotxt, list);
			sp.setAdapter(adaper);

		} else {
			DropEditTextAdapter adapter = new DropEditTextAdapter(cotxt, list);
			sp.setAdapter(adapter);
		}

		if (isEdit) {
			if (data.getValue() != null) {
				// The stored text is shown even when it is not one of the options.
				sp.SetDefaultValue(data.getValue());
				// Value "≥600℃·天，≤14天" keeps the plain label; any other value adds the "（天.℃）"
				// unit, provided the activity's title field is already set.
				if (data.getXmlNodeName().equals("要求龄期")) {
					if (title != null) {
						if (sp.getText().equals("≥600℃·天，≤14天")) {
							title.setText("要求龄期");
						} else {
							title.setText("要求龄期（天.℃）");
						}
					}
				}
				int count = list.size();
				for (int k = 0; k < count; k++) {

					if (data.getValue().equals(list.get(k).toString())) {
						sp.setSelection(k);

						String key = data.getXmlNodeName();
						String value = list.get(k).toString();

						String[] curkey = { key, value };
						DependentKey.add(curkey);

						if (iscascade) {
							if (cascadecode == 1) {
								sp.AddTextChangedListener(watcher);
							}
						}
						break;
					}
				}
			} else {
				String key = "Default";
				String value = "Default";

				String[] curkey = { key, value };
				DependentKey.add(curkey);
			}
		}

		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				(width - 40), height / 20);
		lp_element.leftMargin = 20;
		sp.setLayoutParams(lp_element);
		return sp;
	}

	/**
	 * Digits-only keyboard; the value is read back by XmlNodeName tag.
	 */
	private EditText CreateNumber(ElementInfo data) {
		EditText et = new EditText(cotxt);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		et.setPadding(1, 0, 0, 0);
		et.setText(data.getValue());

		et.setInputType(InputType.TYPE_CLASS_NUMBER );
		
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				(width - 40), height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);

		return et;
	}

	/**
	 * Numeric keyboard that also allows a decimal point.
	 */
	private EditText CreateNumberDecimal(ElementInfo data) {
		EditText et = new EditText(cotxt);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		et.setPadding(1, 0, 0, 0);
		et.setText(data.getValue());
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				(width - 40), height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);
		return et;
	}

	/**
	 * Checked only when the stored value is exactly "是"; DeserializationData writes back "是" or
	 * "否".
	 */
	private Switch CreateSwitch(ElementInfo data) {
		Switch sw = new Switch(cotxt);
		sw.setTextOff("否");
		sw.setTextOn("是");
		sw.setTag(data.getXmlNodeName());
		sw.setChecked("是".equals(data.getValue()));
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				(width - 40), height / 20);
		lp_element.gravity = Gravity.CENTER_HORIZONTAL;
		lp_element.leftMargin = 20;
		sw.setLayoutParams(lp_element);
		return sw;
	}

	/**
	 * Tapping opens a DatePicker that starts on today rather than on the current text; confirming
	 * writes the date as yyyy-MM-dd.
	 */
	private EditText CreateDateTime(ElementInfo data) {

		final EditText et = new EditText(cotxt);
		et.setText(data.getValue());
		et.setPadding(1, 0, 0, 0);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(cotxt);
					View view = View.inflate(cotxt,
							R.layout.datetime, null);

					final DatePicker datePicker = (DatePicker) view
							.findViewById(R.id.date_picker);
					builder.setView(view);

					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					datePicker.init(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH), null);

					// Input is briefly set to TYPE_NULL so the forwarded touch moves focus without
					// opening the soft keyboard; the original type is restored afterwards.
					int inType = et.getInputType();
					et.setInputType(InputType.TYPE_NULL);
					et.onTouchEvent(event);
					et.setInputType(inType);
					et.setSelection(et.getText().toString().length());
					builder.setTitle("选取日期");
					builder.setPositiveButton("确  定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									StringBuffer sb = new StringBuffer();
									// getMonth() is zero-based, so index 2 is written as "03".
									sb.append(String
											.format("%d-%02d-%02d", datePicker
													.getYear(), datePicker
													.getMonth() + 1,
													datePicker
															.getDayOfMonth()));
									et.setText(sb);
									et.requestFocus();
									dialog.cancel();
									if (dialog != null) dialog.dismiss();
								}

							});
					Dialog dialog = builder.create();
					dialog.show();
				}
				// Every touch is consumed, so the field is never edited by typing, only through
				// the dialog.
				return true;
			}
		});

		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				(width - 40), height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);

		return et;
	}

	/**
	 * Hands the current text and the field to DateTimePickDialogUtil, which opens the picker for
	 * that field.
	 */
	private EditText CreateDateTimeBox(ElementInfo data) {
		final EditText et = new EditText(cotxt);
		et.setText(data.getValue());
		et.setPadding(1, 0, 0, 0);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
							DynamicActivity.this, et.getText().toString());
					dateTimePicKDialog.dateTimePicKDialog(et);
				}

				return true;
			}
		});
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				(width - 40), height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);
		return et;
	}

	/**
	 * Fixed layout: a third of the screen wide and height / 17 tall, centred, with margins above
	 * and below.
	 */
	private Button CreateSubmit() {
		Button btcommit = new Button(cotxt);

		LinearLayout.LayoutParams lp_commit = new LinearLayout.LayoutParams(
				width / 3, height / 17);
		lp_commit.gravity = Gravity.CENTER_HORIZONTAL;
		lp_commit.topMargin = 60;
		lp_commit.bottomMargin = 45;
		btcommit.setLayoutParams(lp_commit);
		btcommit.setBackgroundResource(R.drawable.commitstyle);
		btcommit.setText("提交");
		btcommit.setTextSize(textSize);
		btcommit.setTextColor(getResources().getColor(R.color.white));

		btcommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getNumber falls back to 1, so this check fails only when a "数量" spinner shows a
				// number below 1.
				if (getNumber() < 1) {
					Toast.makeText(DynamicActivity.this.getApplicationContext(),
							"监管码数量不能少于1个!", Toast.LENGTH_SHORT).show();
				} else {
					// DeserializationData returns XML starting with "<样品>" on success, or the
					// title of the first missing field, which is shown with "不能为空！".
					String xmlData = DeserializationData();
					if (xmlData.startsWith("<样品>")) {
						Log.i("DynamicActivity-样品", xmlData);
						mDialog = new ProgressDialog(DynamicActivity.this);
						mDialog.setTitle("保存");
						mDialog.setMessage("正在提交数据，请稍候...");
						mDialog.show();
						Thread saveData = new Thread(new saveDataThread(xmlData));
						saveData.start();
					} else {
						Toast.makeText(getApplicationContext(),
								xmlData + "不能为空！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		return btcommit;
	}

	/**
	 * Rebuilds the whole content view from elementList. The Type string is split on "|":
	 * "Spinner|1" gives cascade 1 and registers the element with eManager, and
	 * "SpinnerText|2|养护条件|X" gives cascade 2, parent "养护条件" and prohibit value X.
	 */
	private void ConstractionView() {
		sv = new ScrollView(cotxt);
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp_ele = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(lp_ele);
		if (elementList.size() > 0) {
			for (int i = 0; i < elementList.size(); i++) {
				ElementInfo data = elementList.get(i);

				String wholetype = data.getType();
				// A null Type becomes "", which splits to [""], so the element gets no title and
				// no control.
				if (wholetype == null) {
					wholetype = "";
				}
				String[] type = wholetype.split("\\|");
				int cascadeType = 0;
				String cascadeElementName = "";
				String prohibitOptValue = "";

				if ("Spinner".equals(type[0])) {
					// A Spinner or SpinnerText type without a numeric second part throws here;
					// both callers catch it and show the message.
					cascadeType = Integer.parseInt(type[1]);
					if (type.length == 3) {
						cascadeElementName = type[2];
					}
					if (cascadeType == 1) {
						eManager.AddElementInfo(data);
					}
				} else if ("SpinnerText".equals(type[0])) {
					cascadeType = Integer.parseInt(type[1]);
					if (type.length >= 3) {
						cascadeElementName = type[2];
					}
					if (type.length >= 4) {
						prohibitOptValue = type[3];
					}
				} else if ("EditText".equals(type[0])) {
					if (type.length == 2) {
						cascadeElementName = type[1];
					}
				}

				if (type[0] != null && !"null".equals(type[0])
						&& !"".equals(type[0])) {
					TextView title = new TextView(cotxt);
					title.setText(data.getTitle());
					title.setTextSize(textSize);
					LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp_title.topMargin = 20;
					lp_title.leftMargin = 20;
					title.setLayoutParams(lp_title);
					linearLayout.addView(title);

					if ("EditText".equals(type[0])) {
						EditText et = CreateEditText(data, cascadeElementName);
						linearLayout.addView(et);
					} else if ("Spinner".equals(type[0])) {
						Spinner sp = CreateSpinner(data, cascadeType,
								cascadeElementName);
						linearLayout.addView(sp);
					} else if ("SpinnerText".equals(type[0])) {
						DropEditText sp = CreateDropEditText(data, cascadeType,
								cascadeElementName, prohibitOptValue);
						// Keeps the shared label in tvLq rather than the local title, which goes
						// out of scope after each loop step.
						if (data.getXmlNodeName().equals("要求龄期")) {
							dpEdtLq = sp;
							tvLq = title;
						}
						linearLayout.addView(sp);
					} else if ("Number".equals(type[0])) {
						EditText et = CreateNumber(data);
						linearLayout.addView(et);
					} else if ("NumberDecimal".equals(type[0])) {
						EditText et = CreateNumberDecimal(data);
						linearLayout.addView(et);
					} else if ("Switch".equals(type[0])) {
						Switch sw = CreateSwitch(data);
						linearLayout.addView(sw);
					} else if ("DateTime".equals(type[0])) {
						EditText et = CreateDateTime(data);
						linearLayout.addView(et);
					} else if ("DateTimeBox".equals(type[0])) {
						EditText et = CreateDateTimeBox(data);
						linearLayout.addView(et);
					}
				}
			}

			// The submit button is added only when there are elements; otherwise the scroll view
			// stays empty.
			Button btcommit = CreateSubmit();
			linearLayout.addView(btcommit);

			sv.addView(linearLayout);
		}
		// A fresh action bar is inflated and placed above the form at index 0, 100 px high.
		LayoutInflater inflater = LayoutInflater.from(cotxt);
		View actionbar = inflater.inflate(R.layout.actionbar, null);
		LinearLayout elements = new LinearLayout(this);
		elements.setOrientation(LinearLayout.VERTICAL);
		elements.addView(sv);
		LinearLayout.LayoutParams actionbarlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 100);
		elements.addView(actionbar, 0, actionbarlp);
		
		this.setContentView(elements);

		// Ids longer than 10 characters show only their first 9 characters followed by "…", e.g. a
		// 12-character id shows 9 characters plus "…".
		title = (TextView) findViewById(R.id.tabtitle);
		title.setText(forminfo.getFormId().length() > 10 ? forminfo.getFormId()
				.substring(0, 9) + "…" : forminfo.getFormId());

		img_back = (ImageButton) findViewById(R.id.img_tabback);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DynamicActivity.this.finish();
			}

		});
	}

	/**
	 * Runs GetDataById off the main thread; the result comes back through handler.
	 */
	class GetDataThread implements Runnable {

		@Override
		public void run() {
			String token = ad.getLoginUser().getCode();
			// A "+" in a query string would be read as a space, so tokens containing one are
			// URL-encoded.
			if (token.indexOf("+") != -1) {
				token = URLEncoder.encode(token);
			}
			GetDataById(address, MaterialID, token);
		}

	}

	/**
	 * Sends the serialized XML on a worker thread and posts code 2 on success or 3 with the error
	 * text.
	 */
	class saveDataThread implements Runnable {
		String xmldata;

		public saveDataThread(String data) {
			xmldata = data;
		}

		@Override
		public void run() {
			String token = ad.getLoginUser().getCode();
			String fdata = "";
			String ftype = "";
			String fformId = "";
			try {
				// Both values are encoded as gb2312; if the encoding fails they stay "". The
				// encoded form id is sent both as the type and as the form id.
				fdata = URLEncoder.encode(xmldata, "gb2312");
				fformId = URLEncoder.encode(forminfo.getFormId(), "gb2312");
				ftype = fformId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Edit mode keeps the version that came from the server's forminfo; a new record takes
			// the local FormInfo version.
			if (!isEdit) {
				forminfo.setVer(currentFormVersion);
			}
			// Clearing the field also changes what handler forwards to the next screen.
			if(isCopyData){
				MaterialID = "";
			}
			String[] rst = MyFunction.SavaDataServer(address, token, projectId,
					MaterialID, ftype, fformId, forminfo.getVer(), false, fdata);
			Message msg = handler.obtainMessage();
			// rst[0] is the text "true" on success; otherwise rst[1] holds the error shown by
			// handler.
			if ("true".equals(rst[0])) {
				msg.what = 2;
			} else {
				Bundle bd = new Bundle();
				bd.putSerializable("error", rst[1]);
				msg.setData(bd);
				msg.what = 3;
			}
			handler.sendMessage(msg);
		}

	}

	/**
	 * Reads the spinner tagged exactly "数量". Any failure (no such view, a numbered cascade tag, or
	 * non-numeric text) leaves the default 1.
	 */
	private int getNumber() {
		int num = 1;
		try {

			num = Integer.parseInt(((Spinner) sv.findViewWithTag("数量"))
					.getSelectedItem().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return num;
	}

	/**
	 * Loads options only for elements whose Type starts with Spinner (which includes SpinnerText)
	 * or EditText, for the given form id.
	 */
	private List<OptionInfo> GetOptionListByFromId(String formId) {
		List<OptionInfo> list = new ArrayList<OptionInfo>();
		String sql = "select * from OptionInfo where ElementGuid in (select Guid from ElementInfo where ( Type like 'Spinner%' or Type like 'EditText%' ) and FormGuid in (select Guid from FormInfo where FormId =?))";
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}

		Cursor c = dbr.rawQuery(sql, new String[] { formId });
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				OptionInfo oi = new OptionInfo();
				oi.setElementGuid(c.getString(c.getColumnIndex("ElementGuid")));
				oi.setGuid(c.getString(c.getColumnIndex("Guid")));
				oi.setForeignKey(c.getString(c.getColumnIndex("ForeignKey")));
				oi.setName(c.getString(c.getColumnIndex("OptionName")));
				list.add(oi);

				c.moveToNext();
			}
		}
		c.close();
		return list;
	}

	/**
	 * Copies each control's value into its ElementInfo, then serializes the list. It returns the
	 * title of the first empty field that counts as required, and elements with a null Type are
	 * skipped.
	 */
	private String DeserializationData() {
		String value = null;
		for (int i = 0; i < elementList.size(); i++) {
			String requiredInfo;
			ElementInfo data = elementList.get(i);

			if (data.getType() != null) {

				// Checked in order: any type containing "EditText", then any containing "Spinner"
				// (SpinnerText included); the remaining kinds must match exactly.
				if (data.getType().contains("EditText")) {
					value = ((EditText) sv.findViewWithTag(data.getXmlNodeName()))
							.getText().toString().trim();
					if ("".equals(value)) {

						// An empty Splitchar means the field is required; otherwise IsRequired
						// decides from the rule text.
						requiredInfo = data.getSplitchar();
						if (requiredInfo.length() <= 0) {
							return data.getTitle();
						} else if (IsRequired(requiredInfo)) {
							return data.getTitle();
						} else {
							data.setValue(value);
						}
					} else {
						data.setValue(value);
					}
				} else if (data.getType().contains("Spinner")) {
					if (data.getType().contains("SpinnerText")) {
						// Spinners and drop edits are found by data.getTag(), which carries the
						// "!@#n" suffix for cascading ones.
						value = ((DropEditText) sv.findViewWithTag(data.getTag()
								.trim())).getText().trim();
					} else {

						value = ((Spinner) sv.findViewWithTag(data.getTag()
								.trim())).getSelectedItem().toString().trim();
					}

					if ("".equals(value)) {

						requiredInfo = data.getSplitchar();
						if (requiredInfo.length() <= 0) {
							return data.getTitle();
						} else if (IsRequired(requiredInfo)) {
							return data.getTitle();
						} else {
							data.setValue(value);
						}
					} else {
						data.setValue(value);
					}
				} else if ("DateTime".equals(data.getType())) {
					// Date fields are always required.
					value = ((EditText) sv.findViewWithTag(data.getXmlNodeName()))
							.getText().toString().trim();
					if ("".equals(value)) {
						return data.getTitle();
					}
					data.setValue(value);
				} else if ("Switch".equals(data.getType())) {
					if (((Switch) sv.findViewWithTag(data.getXmlNodeName()))
							.isChecked()) {
						value = "是";
					} else {
						value = "否";
					}
					data.setValue(value);
				} else if ("Number".equals(data.getType())) {
					value = ((EditText) sv.findViewWithTag(data.getXmlNodeName()))
							.getText().toString().trim();
					if ("".equals(value)) {
						requiredInfo = data.getSplitchar();
						if (requiredInfo.length() <= 0) {
							return data.getTitle();
						} else if (IsRequired(requiredInfo)) {
							return data.getTitle();
						} else {
							data.setValue(value);
						}
					} else {
						data.setValue(value);
					}
				} else if ("NumberDecimal".equals(data.getType())) {
					value = ((EditText) sv.findViewWithTag(data.getXmlNodeName()))
							.getText().toString().trim();
					if ("".equals(value)) {
						requiredInfo = data.getSplitchar();
						if (requiredInfo.length() <= 0) {
							return data.getTitle();
						} else if (IsRequired(requiredInfo)) {
							return data.getTitle();
						} else {
							data.setValue(value);
						}
					} else {
						data.setValue(value);
					}
				}
				else if ("DateTimeBox".equals(data.getType())) {
					value = ((EditText) sv.findViewWithTag(data.getXmlNodeName()))
							.getText().toString().trim();
					if ("".equals(value)) {
						return data.getTitle();
					}
					data.setValue(value);
				}
			}

		}
		return ElementInfo.getXMLText(elementList);
	}

	/**
	 * A rule like "Spinner|养护条件|同条件养护|NotRequired" makes the field optional when the control
	 * tagged 养护条件 shows 同条件养护. A bare "NotRequired" is always optional, and every other rule means
	 * required.
	 */
	private boolean IsRequired(String tag) {
		boolean rvalue = true;

		Log.i("IsRequired", tag);
		String[] requiredArr = tag.split("\\|");

		if (requiredArr.length == 4) {
			if (requiredArr[0].contains("Spinner")) {
				if (requiredArr[0].contains("SpinnerText")) {
					if (requiredArr[2]
							.equals(((DropEditText) sv
									.findViewWithTag(requiredArr[1])).getText())
							&& "NotRequired".equals(requiredArr[3])) {
						rvalue = false;
					}
				} else {
					try {
						Log.i("Spinner", requiredArr[1]);
						// Cascading spinners carry "!@#n" tags, so the exact-tag lookup can miss
						// and FindSpinner matches by the name before the suffix.
						Spinner reqSp = (Spinner) sv.findViewWithTag(requiredArr[1]);
						if (reqSp == null)
							reqSp = FindSpinner(spList, requiredArr[1]);
						Object obj = reqSp.getSelectedItem();
						// With nothing selected the field stays required; any exception also
						// leaves it required.
						if (obj == null) {
							return rvalue;
						}
						if (requiredArr[2].equals(obj.toString())
								&& "NotRequired".equals(requiredArr[3])) {
							rvalue = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (requiredArr[2]
						.equals(((EditText) sv.findViewWithTag(requiredArr[1]))
								.getText().toString())
						&& "NotRequired".equals(requiredArr[3])) {
					rvalue = false;
				}
			}
		} else if ("NotRequired".equals(tag)) {
			rvalue = false;
		}

		return rvalue;
	}

	/**
	 * Maps some form names to the FormId used in the local tables; any other name passes through
	 * unchanged.
	 */
	private String GetFormId(String formid) {
		String ret = formid;
		if ("砂浆立方体抗压".equals(formid)) {
			ret = "砂浆";
		} else if ("钢筋焊接头".equals(formid)) {
			ret = "钢筋焊接接头";
		} else if ("砌块".equals(formid)) {
			ret = "砌体";
		} else if ("钢绞线".equals(formid)) {
			ret = "预应力钢绞线";
		} else if ("车站及明挖区间钢板止水带".equals(formid)) {
			ret = "止水带";
		} else if ("井盖".equals(formid)) {
			ret = "检查井盖承载力";
		}
		return ret;
	}

	/**
	 * Reads the form's elements in OrderId order, turning the text "null" in Splitchar and
	 * Description into "", and uses Description as the initial value.
	 */
	private List<ElementInfo> GetElement() {
		List<ElementInfo> li = new ArrayList<ElementInfo>();
		String sql = "select * from ElementInfo where FormGuid in (select Guid from FormInfo where FormId=?) order by OrderId";
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}
		String formid = GetFormId(forminfo.getFormId());
		Log.i("forminfo->getFormId", forminfo.getFormId());
		Log.i("formid", formid);
		Cursor c = dbr.rawQuery(sql, new String[] { formid });
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ElementInfo m = new ElementInfo();
				m.setGuid(c.getString(c.getColumnIndex("Guid")));
				m.setElementId(c.getString(c.getColumnIndex("ElementId")));
				m.setTitle(c.getString(c.getColumnIndex("Title")));
				m.setXmlNodeName(c.getString(c.getColumnIndex("XmlNodeName")));
				m.setType(c.getString(c.getColumnIndex("Type")));
				String splitchar = "null".equals(c.getString(c
						.getColumnIndex("Splitchar"))) ? "" : c.getString(c
						.getColumnIndex("Splitchar"));
				m.setSplitchar(splitchar);
				m.setValue("null".equals(c.getString(c
						.getColumnIndex("Description"))) ? "" : c.getString(c
						.getColumnIndex("Description")));
				li.add(m);
				c.moveToNext();
			}
		}
		// The version read here is used by saveDataThread for new records.
		sql = "select Ver from FormInfo where FormId=?";
		c = dbr.rawQuery(sql, new String[] { formid });
		if (c.getCount() > 0) {
			c.moveToFirst();
			currentFormVersion = c.getString(0);
		}
		c.close();
		return li;
	}

	/**
	 * Replaces each entity key in ESCAPES with its character, in the map's iteration order.
	 */
	static String unescapeHtml(String s) {
		for (String key : ESCAPES.keySet()) {
			String val = ESCAPES.get(key);
			s = s.replaceAll(key, val);
		}
		return s;
	}

	/**
	 * Attached to parent drop edits (code 1). Each text change refills every child drop edit with
	 * the option names whose ForeignKey exactly equals the new text, and sets every dependent
	 * EditText to the first such name.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			String foreignKey = arg0.toString();
			for (int iRow = 0; iRow < detListGuids.size(); iRow++) {
				List<String> list = new ArrayList<String>();
				for (OptionInfo oi : optionList) {
					if (oi.getElementGuid().equals(detListGuids.get(iRow))) {
						if (oi.getForeignKey() != null
								&& oi.getForeignKey().equals(foreignKey)) {
							String spi = oi.getName();
							list.add(spi);
						}
					}
				}
				DropEditText sp = detList.get(iRow);
				DropEditTextAdapter adaper = new DropEditTextAdapter(cotxt,
						list);
				sp.setAdapter(adaper);
			}
			for (int iRow = 0; iRow < etListGuids.size(); iRow++) {
				for (OptionInfo oi : optionList) {
					if (oi.getElementGuid().equals(etListGuids.get(iRow))) {
						if (oi.getForeignKey() != null
								&& oi.getForeignKey().equals(foreignKey)) {
							EditText sp = etList.get(iRow);
							sp.setText(oi.getName());
							break;
						}
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * Attached only to cascading spinners. It asks eManager for the children of the selected value
	 * and refills the spinners or drop edits whose names eManager reports.
	 */
	class SpinnerSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			String selectedItem = "";
			String[] tag = parent.getTag().toString().split("!@#");
			// Without an "!@#" suffix selectedItem stays "".
			if (tag.length > 1) {
				int index = Integer.parseInt(tag[1]);

				selectedItem = ((SpinnerItem) ((ArrayAdapter) parent.getAdapter()).getItem(
						position)).toString();
			}
			Log.i("selectedItem", selectedItem);
			eManager.IterationRelation(tag[0], selectedItem,
					new ElementInfoManager.IOptionHandle() {

						@Override
						public void Handle(String xmlNodeName,
								List<OptionInfo> opList) {

							Spinner spin = FindSpinner(spList, xmlNodeName);
							if (spin != null) {
								List<SpinnerItem> li = new ArrayList<SpinnerItem>();
								for (OptionInfo oi : opList) {
									SpinnerItem spi = new SpinnerItem(
											oi.getGuid(), oi.getForeignKey(),
											oi.getName());
									li.add(spi);
								}
								// An empty child list gets one blank item; a single item is then
								// selected directly.
								if (li.size() == 0 && li.size() == 0) {
									li.add(new SpinnerItem("", "", " "));
								}
								ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(
										cotxt,
										android.R.layout.simple_spinner_dropdown_item,
										li);
								spin.setAdapter(adapter);
								if (li.size() == 1) {
									spin.setSelection(0);
								}
							}

							DropEditText dedit = FindSpinner_2(detList,
									xmlNodeName);
							if (dedit != null) {
								// Clears the old text before the options change.
								dedit.SetDefaultValue("");
								List<String> li = new ArrayList<String>();
								for (OptionInfo oi : opList) {
									li.add(oi.getName());
								}
								if (li.size() == 0) {
									li.add("");
								}
								DropEditTextAdapter dadaper = new DropEditTextAdapter(
										cotxt, li);
								dedit.setAdapter(dadaper);
								if (li.size() == 1) {
									dedit.setSelection(0);
								}
							}
						}
					});
			
			// Changing "养护条件" clears "要求龄期" and locks its input when the choice equals either
			// value from the element's sub-types 3 and 4; any other choice, or a missing element,
			// unlocks it.
			if("养护条件".equals(tag[0])){
				if(dpEdtLq != null){
					dpEdtLq.setText("");
					ElementInfo e = FindByXmlNodeName(elementList, "要求龄期");
					if(e != null){
						String v = e.GetSubType(3);
						String v1 = e.GetSubType(4);
						if(!v.equals(selectedItem)
								&& !v1.equals(selectedItem)){
							dpEdtLq.allowInput();
						} else {
							dpEdtLq.prohibitInput();
						}
					}else{
						dpEdtLq.allowInput();;
					}
				}
				if(tvLq != null){
					// "同条件养护" shows the plain label; any other choice adds the "（天.℃）" unit.
					if(selectedItem.equals("同条件养护")){
						tvLq.setText("要求龄期");
					}else{
						tvLq.setText("要求龄期（天.℃）");
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Returns the first spinner whose tag before "!@#" equals the name, or null; a tag without a
	 * suffix is compared whole.
	 */
	private Spinner FindSpinner(List<Spinner> spList, String xmlNodeName) {
		Spinner s = null;
		for (Spinner item : spList) {
			if (item.getTag().toString().split("!@#")[0].equals(xmlNodeName)) {
				s = item;
				break;
			}
		}
		return s;
	}

	/**
	 * Same lookup as FindSpinner, over the cascading drop edits.
	 */
	private DropEditText FindSpinner_2(List<DropEditText> detList,
			String xmlNodeName) {
		DropEditText s = null;
		for (DropEditText item : detList) {
			if (item.getTag().toString().split("!@#")[0].equals(xmlNodeName)) {
				s = item;
				break;
			}
		}
		return s;
	}

	/**
	 * Returns this element's options whose ForeignKey is "Default", as spinner items.
	 */
	private List<SpinnerItem> GetDefaultOptionByGuid(String guid) {
		List<SpinnerItem> li = new ArrayList<SpinnerItem>();
		for (OptionInfo oi : optionList) {
			if ("Default".equals(oi.getForeignKey())
					&& guid.equals(oi.getElementGuid())) {
				SpinnerItem spi = new SpinnerItem(oi.getGuid(),
						oi.getForeignKey(), oi.getName());
				li.add(spi);
			}
		}
		return li;
	}

	/**
	 * When the screen started with request code 0 returns OK, this one also finishes with OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				this.finish();
			}
			break;
		}
	}

	/**
	 * Fetches the record with a GET request and a 5-second connect timeout, and the token is left
	 * out of the logged URL. MyFunction.getData returns a success flag followed by FormInfo,
	 * elements and options, or by an error. The lists are set on this worker thread before code 1
	 * is posted.
	 */
	private void GetDataById(String address, String MaterialID, String token) {

		String urlStr = address
				+ "/Service/MobileDeviceWebSvr.assx/GetSampleInfo?token=" + token
				+ "&sampleGuid=" + MaterialID;

		Log.i("urlStr", address
				+ "/Service/MobileDeviceWebSvr.assx/GetSampleInfo?sampleGuid=" + MaterialID);
		Message msg = handler.obtainMessage();
		try {
			// 创建url资源
			URL url = new URL(urlStr);
			// 建立http连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 设置传递方式
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				Object[] rst = MyFunction.getData(in);
				if ((Boolean) rst[0]) {
					forminfo = (FormInfo) rst[1];
					elementList = (List<ElementInfo>) rst[2];
					optionList = (List<OptionInfo>) rst[3];
					eManager.SetElementInfos(elementList, optionList);
					// Required rules come from the local tables rather than from the server copy.
					elementList = getRuleInSave(elementList);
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
				bd.putString("error", "连接服务器失败!错误码："
						+ conn.getResponseCode());
				msg.setData(bd);
				msg.what = 0;
				handler.sendMessage(msg);
			}
			conn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			Bundle bd = new Bundle();
			bd.putString("error", "连接服务器获取出现异常！");
			msg.setData(bd);
			msg.what = 0;
			handler.sendMessage(msg);
		}

	}

	/**
	 * For each local row of this form, overwrites Splitchar on every element with the same
	 * XmlNodeName ("null" becomes ""); elements with no local row keep their rule.
	 */
	private List<ElementInfo> getRuleInSave(List<ElementInfo> el) {
		String sql = "select * from ElementInfo where FormGuid in (select Guid from FormInfo where FormId=?) order by OrderId";
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}
		String formid = GetFormId(forminfo.getFormId());
		Cursor c = dbr.rawQuery(sql, new String[] { formid });
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				for (int i = 0; i <= el.size() - 1; i++) {

					if (el.get(i).getXmlNodeName()
							.equals(c.getString(c.getColumnIndex("XmlNodeName")))) {
						String s = "null".equals(c.getString(c
								.getColumnIndex("Splitchar"))) ? "" : c
								.getString(c.getColumnIndex("Splitchar"));
						el.get(i).setSplitchar(s); // 验收规则
					}
				}
				c.moveToNext();
			}
		}

		c.close();
		return el;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z = false;
		// Back finishes without setting a result, so the caller receives RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DynamicActivity.this.finish();
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	@Override
	protected void onDestroy() {
		// Dismisses any dialog still showing, so the window does not outlive the activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
}
