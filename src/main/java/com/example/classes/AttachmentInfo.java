/*
 * Holds one captured photo or attachment: identifiers, owning sample, coordinates, cell data,
 * capture time, status and selection flags. It serves three uses: index-based KvmSerializable
 * access through getProperty, setProperty and getPropertyCount for ksoap2, a Parcelable
 * declaration, and GetParams, which turns the fields into a key/value map for an upload request.
 * Some getters fill in defaults on first read (a random GUID, the current time, the text "null"),
 * so reading a field can change the object's state.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;

/**
 * @ClassName: AttachmentInfo
 */
public class AttachmentInfo extends BaseObject implements Parcelable {
	private static final long serialVersionUID = -6289220922443L;
	public static final Parcelable.Creator<AttachmentInfo> CREATOR = new Creator<AttachmentInfo>() {
		@Override
		public AttachmentInfo createFromParcel(Parcel source) {
			return new AttachmentInfo();
		}

		@Override
		public AttachmentInfo[] newArray(int size) {
			return new AttachmentInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * Key strings; GetParams uses several of them as parameter names, and SAMPLEGUID maps to the
	 * key "dataGuid" rather than to its constant's name.
	 */
	public static final String MODELNAME = "AttachmentInfo";

	public static final String ID = "Id";
	public static final String IMAGEID = "ImageId";
	public static final String THUMBNAILID = "ThumbnailId";
	public static final String THUMBNAIL = "Thumbnail";
	public static final String INDEX = "Index";
	public static final String FID = "Fid";
	public static final String FILENAME = "FileName";
	public static final String GUID = "Guid";
	public static final String LONGITUDE = "Longitude";
	public static final String LATITUDE = "Latitude";
	public static final String STATUS = "Status";
	public static final String PHOTODATE = "PhotoDate";
	public static final String DESCRIPTION = "Description";
	public static final String SAMPLEGUID = "dataGuid";
	public static final String REMARK = "Remark";
	public static final String VMGUID = "vmGuid";
	public static final String CELLINFO = "CellInfo";
	public static final String CID = "cid";
	public static final String LAC = "lac";
	public static final String MCC = "mcc";
	public static final String MNC = "mnc";
	public static final String PICPOS = "PicPos";
	public static final String TOKEN = "Token";
	public static final String GTYPE = "GType";
	public static final String POSADDRESS = "PosAddress";
	public static final String POSTIME = "PosTime";
	public static final String SELECTED = "Selected";

	public String getPosAddress() {
		return _PosAddress;
	}

	public void setPosAddress(String posAddress) {
		_PosAddress = posAddress;
	}

	public String getPosTime() {
		return _PosTime;
	}

	public void setPosTime(String posTime) {
		_PosTime = posTime;
	}

	public String getMaterialType() {
		return _MaterialType;
	}

	public void setMaterialType(String materialType) {
		_MaterialType = materialType;
	}

	private String _PosAddress;

	private String _PosTime;

	private String _MaterialType;

	public AttachmentInfo() {

	}

	/**
	 * 状态
	 */
	private int _Status;

	/**
	 * Status codes as CamearGridAdapter reads them: 0 unsent, 1 queued, 2 sending; other values
	 * are shown like 0.
	 */
	public int getStatus() {
		return _Status;
	}

	public void setStatus(int status) {
		_Status = status;
	}

	/**
	 * 数据库id
	 */
	private String _Id;

	public String getId() {
		return _Id;
	}

	public void setId(String id) {
		_Id = id;
	}

	/**
	 * 逻辑id
	 */
	private int _Index;

	public int getIndex() {
		return _Index;
	}

	public void setIndex(int index) {
		_Index = index;
	}

	/**
	 * 本地文件id
	 */
	private String _Fid;

	public String getFid() {
		return _Fid;
	}

	public void setFid(String fid) {
		_Fid = fid;
	}

	/**
	 * 文件名
	 */
	private String _FileName;

	public String getFileName() {
		return _FileName;
	}

	public void setFileName(String fileName) {
		_FileName = fileName;
	}

	/**
	 * 文件id
	 */
	private String _Guid;

	public String getGuid() {
		// A GUID is created only when none is set and is then kept, so repeated calls return the
		// same value; setGuid(null) makes the next call generate a new one.
		if (_Guid == null) {
			UUID uuid = UUID.randomUUID();
			_Guid = uuid.toString();
		}
		return _Guid;
	}

	public void setGuid(String guid) {
		_Guid = guid;
	}

	/**
	 * 经度
	 */
	private double _Longitude = 0;

	public double getLongitude() {
		return _Longitude;
	}

	public void setLongitude(double longitude) {
		_Longitude = longitude;
	}

	/**
	 * 纬度
	 */
	private double _Latitude = 0;

	public double getLatitude() {
		return _Latitude;
	}

	public void setLatitude(double latitude) {
		_Latitude = latitude;
	}

	/**
	 * 照相时间/ 签约时间
	 */
	private String _PhotoDate;

	public String getPhotoDate() {
		// When no date is set, stores the current local time as formatted by
		// android.text.format.Time.toString, so the value is fixed at the moment of the first
		// read.
		if (_PhotoDate == null) {
			Time t = new Time();
			t.setToNow();
			_PhotoDate = t.toString();
		}
		return _PhotoDate;
	}

	public void setPhotoDate(String photoDate) {
		_PhotoDate = photoDate;
	}

	/**
	 * 描述
	 */
	private String _Description;

	public String getDescription() {
		// An unset description becomes the four-letter string "null" and is stored, so callers
		// never get a Java null here; getRemark follows the same rule.
		if (_Description == null) {
			_Description = "null";
		}
		return _Description;
	}

	public void setDescription(String description) {
		_Description = description;
	}

	/**
	 * 所属样品
	 */
	private String _SampleGuid;

	public String getSampleGuid() {
		return _SampleGuid;
	}

	public void setSampleGuid(String dataGuid) {
		_SampleGuid = dataGuid;
	}

	/**
	 * 所属样品部位
	 */
	private String _SampleWorkPart;

	public String getSampleWorkPart() {
		return _SampleWorkPart;
	}

	public void setSampleWorkPart(String value) {
		_SampleWorkPart = value;
	}

	/**
	 * 备注
	 */
	private String _Remark;

	public String getRemark() {
		if (_Remark == null) {
			_Remark = "null";
		}
		return _Remark;
	}

	public void setRemark(String remark) {
		_Remark = remark;
	}

	@Override
	public Object getProperty(int i) {
		Object res = null;
		// Index order for KvmSerializable: 0 GUID, 1 file name, 2 latitude, 3 longitude, 4 photo
		// date, 5 description, 6 sample GUID, 7 remark; any other index returns null. Because
		// these go through the getters, reading 0, 4, 5 or 7 can fill in defaults.
		switch (i) {
		case 0:
			res = getGuid();
			break;
		case 1:
			res = getFileName();
			break;
		case 2:
			res = getLatitude();
			break;
		case 3:
			res = getLongitude();
			break;
		case 4:
			res = getPhotoDate();
			break;
		case 5:
			res = getDescription();
			break;
		case 6:
			res = getSampleGuid();
			break;
		case 7:
			res = getRemark();
			break;

		}
		return res;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases handled in getProperty and setProperty; raising it
		// without adding cases yields null properties.
		return 8;
	}

	@Override
	public void getPropertyInfo(int i, Hashtable ht, PropertyInfo propertyInfo) {
	}

	@Override
	public void setProperty(int i, Object value) {
		// A null value is ignored, so a field cannot be cleared through this method.
		if (value == null)
			return;
		switch (i) {
		case 0:
			setGuid(value.toString());
			break;
		case 1:
			setFileName(value.toString());
			break;
		case 2:
			// The value is parsed from its string form, e.g. "22.54" becomes 22.54; text that is
			// not a number makes Double.valueOf throw NumberFormatException.
			setLatitude(Double.valueOf(value.toString()));
			break;
		case 3:
			setLongitude(Double.valueOf(value.toString()));
			break;
		case 4:
			setPhotoDate(value.toString());
			break;
		case 5:
			setDescription(value.toString());
			break;
		case 6:
			setSampleGuid(value.toString());
			break;
		case 7:
			setRemark(value.toString());
			break;

		}
	}

	/*
	 * 现场移动采样唯一标识
	 */
	private String vmGuid;

	public String getVmGuid() {
		return vmGuid;
	}

	public void setVmGuid(String vmGuid) {
		this.vmGuid = vmGuid;
	}

	private int cid;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	private int lac;

	public int getLac() {
		return lac;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	private int mcc;

	public int getMcc() {
		return mcc;
	}

	public void setMcc(int mcc) {
		this.mcc = mcc;
	}

	private int mnc;

	public int getMnc() {
		return mnc;
	}

	public void setMnc(int mnc) {
		this.mnc = mnc;
	}

	private int GType;

	public int getGType() {
		return this.GType;
	}

	public void setGType(int GType) {
		this.GType = GType;
	}

	/**
	 * 排序
	 */
	private int Sequence;

	public int getSequence() {
		return this.Sequence;
	}

	public void setSequence(int Sequence) {
		this.Sequence = Sequence;
	}

	private String CellInfo;

	public String getCellInfo() {
		return this.CellInfo;
	}

	public void setCellInfo(String CellInfo) {
		this.CellInfo = CellInfo;
	}

	private String Thumbnail;

	public String getThumbnail() {
		return this.Thumbnail;
	}

	public void setThumbnail(String Thumbnail) {
		this.Thumbnail = Thumbnail;
	}

	private int ImageId;

	public int getImageId() {
		return this.ImageId;
	}

	public void setImageId(int ImageId) {
		this.ImageId = ImageId;
	}

	private int ThumbnailId;

	public int getThumbnailId() {
		return this.ThumbnailId;
	}

	public void setThumbnailId(int ThumbnailId) {
		this.ThumbnailId = ThumbnailId;
	}

	private String picPos;

	public String getPicPos() {
		return this.picPos;
	}

	public void setPicPos(String pos) {
		this.picPos = pos;
	}

	/**
	 * 是否选中了gridview图片
	 */
	private boolean Selected;

	/**
	 * 获取是否选中
	 * 
	 * @return
	 */
	public boolean getSelected() {
		return Selected;
	}

	/**
	 * 设置是否选中
	 */
	public void setSelected(boolean selected) {
		Selected = selected;
	}

	/**
	 * 是否已经在服务器(已经上传到服务器)
	 */
	private boolean Saved;

	/**
	 * 获取是否已经上传到服务器
	 * 
	 * @return
	 */
	public boolean getSaved() {
		return Saved;
	}

	/**
	 * 设置是否已经上传到服务器
	 */
	public void setSaved(boolean saved) {
		Saved = saved;
	}

	/**
	 * Builds the request parameters for one attachment: token, sample GUID, index, file name,
	 * coordinates, GType, position address and time, photo date, plus the caller's oper and
	 * personGuid. Numbers are sent as strings, e.g. index 3 becomes "3" and latitude 0 becomes
	 * "0.0", while "thumb" is the Boolean true.
	 */
	public Map<String, Object> GetParams(String token, String oper,
			String personGuid) {
		Map<String, Object> spt_params = new HashMap<String, Object>();

		spt_params.put(TOKEN, token);
		spt_params.put(SAMPLEGUID, getSampleGuid());
		spt_params.put(INDEX, String.valueOf(getIndex()));
		// VMGUID, CELLINFO, REMARK, DESCRIPTION and PICPOS are sent as empty strings here,
		// whatever the object holds.
		spt_params.put(VMGUID, "");
		spt_params.put(FILENAME, getFileName());
		spt_params.put(CELLINFO, "");
		spt_params.put(LATITUDE, Double.toString(getLatitude()));
		spt_params.put(LONGITUDE, Double.toString(getLongitude()));
		spt_params.put(GTYPE, Integer.toString(getGType()));
		spt_params.put(POSADDRESS, getPosAddress());
		spt_params.put(POSTIME, getPosTime());
		// Calling getPhotoDate here stamps the current time into the object if no date was set
		// before.
		spt_params.put(PHOTODATE, getPhotoDate());
		spt_params.put(REMARK, "");
		spt_params.put(DESCRIPTION, "");
		spt_params.put("oper", oper);
		spt_params.put("PersonGuid", personGuid);
		spt_params.put("AttachmentsCategories", "手机");
		spt_params.put(PICPOS, "");
		spt_params.put("thumb", true);
		// MaterialType is null if never set; HashMap stores the null value under this key.
		spt_params.put("MaterialType", getMaterialType());

		return spt_params;
	}

}
