/*
 * Holds the samples submitted for one test unit, with an error flag. It joins sample guids into a
 * list, finds the first guid, and builds a warning text from the overdue samples. Only the unit
 * guid and the sample list are written to a Parcel.
 */
package com.example.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.entitybase.DataPacket;

import java.io.Serializable;

/** 点位送样信息 */
public class TestUnitSampleCheck extends DataPacket implements Serializable, Parcelable {

	private static final long serialVersionUID = 347634765544551L;
	
	public TestUnitSampleCheck(){
		samples = new SampleTokenList();
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public String getTestUnitGuid() {
		return testUnitGuid;
	}

	public void setTestUnitGuid(String testUnitGuid) {
		this.testUnitGuid = testUnitGuid;
	}

	public SampleTokenList getSamples() {
		return samples;
	}

	public void setSamples(SampleTokenList samples) {
		this.samples = samples;
	}

	/**
	 * Joins the sample guids with commas and no trailing comma. For guids A and B the result is
	 * "A,B". An empty list gives "".
	 */
	public String getSampleGuids() {
		StringBuffer sb = new StringBuffer();
		for (SampleToken item : samples.GetDats()) {
			if(sb.length() > 0) {
				sb.append(",");
			}
			sb.append(item.getGuid());
		}
		return sb.toString();
	}
	
	
	/**
	 * Returns "" when there are no samples, so getFirst is never called on an empty list.
	 */
	public String getFirstSampleGuid(){
		String result = "";
		if(samples.GetDats().size() > 0){
			result = samples.getFirst().getGuid();
		}
		return result;
	}
	
	public void add(SampleToken data){
		samples.GetDats().add(data);
	}
	
	/** 验证结果 */
	private boolean isError;
	
	/** 点位GUID */
	private String testUnitGuid;
	
	/** 验证样品 */
	private SampleTokenList samples;

	public String GetRootName() {
		return "TestUnitSampleCheck";
	};
	
	 public int describeContents() {
	        return 0;
	    }

    /**
     * isError is not written, so an object read back from a Parcel always has isError false.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(testUnitGuid);
        dest.writeParcelable(samples, flags);
    }

    /**
     * The sample list is read with SampleTokenList's class loader. Its read order must match
     * writeToParcel.
     */
    private TestUnitSampleCheck(Parcel source){
    	testUnitGuid = source.readString();
    	samples = source.readParcelable(SampleTokenList.class.getClassLoader());
	}
    
    public static final Parcelable.Creator<TestUnitSampleCheck> CREATOR= new Parcelable.Creator<TestUnitSampleCheck>(){
        
        public TestUnitSampleCheck createFromParcel(Parcel source){
            return new TestUnitSampleCheck(source);
        }
        
        public TestUnitSampleCheck[] newArray(int size){   
            return new TestUnitSampleCheck[size];
        }
    };

	/**
	 * Only samples whose overdue flag equals 1 add an entry. Each entry is formatted from the
	 * sample's title and getOverdueDay, and entries are joined with semicolons. If no sample is
	 * overdue, the result is "".
	 */
	public String getWarning() {
		StringBuffer sb = new StringBuffer();
		for (SampleToken item : samples.GetDats()) {
			if(item.getIsOverdue()==1) {
				if(sb.length() > 0) {
					sb.append(";");
				}
				
				sb.append(String.format("%s超期送样%s分钟", item.getTitle(), String.valueOf(item.getOverdueDay())));
			}
		}
		return sb.toString();
	}
}
