/*
 * A calendar date with an integer value that can be linked to neighbouring dates, decoded from
 * XML, or passed as a Parcel. setPre and setNext keep the Pre and Next links two-way, and datePlus
 * derives a new unlinked date through Calendar. The formatting methods build display strings.
 * Month is 1-based throughout and is converted to Calendar's 0-based month only inside datePlus.
 */
package com.example.entitybase;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DateItem extends DataPacket implements Serializable,Parcelable {
    private static final long serialVersionUID = 1L;
    private int Year;
    private int Month;
    private int Day;
    /**
     * Defaults to 0 when built with the three-argument or empty constructor.
     */
    private int Value;
    private DateItem Pre;
    private DateItem Next;
    
    public DateItem(int year,int month,int day,int value)
    {
        Year=year;
        Month=month;
        Day=day;
        Value=value;
    }
    
    public DateItem(int year,int month,int day)
    {
        Year=year;
        Month=month;
        Day=day;
    }
    public DateItem()
    {
        
    }
    public int getYear()
    {
        return Year;
    }
    public void setYear(int value)
    {
        Year=value;
    }
    public int getMonth()
    {
        return Month;
    }
    public void setMonth(int value)
    {
        Month=value;
    }
    public int getDay()
    {
        return Day;
    }
    public void setDay(int value)
    {
        Day=value;
    }
    public int getValue()
    {
        return Value;
    }
    public void setValue(int value)
    {
        Value=value;
    }
    public DateItem getPre()
    {
        return Pre;
    }
    /**
     * Also points the given item's Next back here, so the argument must not be null; the item's
     * old neighbours are not unlinked.
     */
    public void setPre(DateItem date)
    {
        Pre=date;
        Pre.Next=this;
    }
    public DateItem getNext()
    {
        return Next;
    }
    public void setNext(DateItem date)
    {
        Next=date;
        Next.Pre=this;
    }
    
    public boolean isEqual(int year,int month,int day)
    {
        return Year==year && Month==month && Day==day;
    }
    
    /**
     * No zero padding: 2024, 3, 5 gives 2024-3-5.
     */
    public String getYMD()
    {
        return String.format("%s-%s-%s", Year,Month,Day);
    }
    
    public String getYM()
    {
        // Appends the year and month unit characters, e.g. 2024年3月.
        return String.format("%s年%s月", Year,Month);
    }
    
    /**
     * Negative counts go back in time; for example, 2020-2-28 plus 2 passes 29 February and gives
     * 2020-3-1. The result keeps no Value and no links.
     */
    public DateItem datePlus(int day)
    {
        Calendar cal=Calendar.getInstance();
        // Calendar months start at 0, hence the -1 here and the +1 on the result.
        cal.set(Year, Month-1, Day);
        cal.add(Calendar.DAY_OF_YEAR, day);
        int nYear = cal.get(Calendar.YEAR);
        int nMonth = cal.get(Calendar.MONTH);
        int nDay = cal.get(Calendar.DAY_OF_MONTH);
        return new DateItem(nYear,nMonth+1,nDay);
    }
    
 
    @Override
    public String GetRootName(){
        return "DateItem";
    }
    //负责处理自静数值类型的数据，这些数据可以直接转成字符保存。
    @Override
    public void XMLDecodeProperty(XmlPullParser parser,String name) throws XmlPullParserException, IOException{
        if("Year".equals(name)){
            String strdata=parser.nextText();
            // Blank text leaves the field unchanged; non-numeric text throws
            // NumberFormatException.
            if(strdata!=null && !strdata.trim().isEmpty()){
                Year=Integer.parseInt(strdata);
            }         
        }else if("Month".equals(name)){
            String strdata=parser.nextText();
            if(strdata!=null && !strdata.trim().isEmpty()){
                Month=Integer.parseInt(strdata);
            }         
        }else if("Day".equals(name)){
            String strdata=parser.nextText();
            if(strdata!=null && !strdata.trim().isEmpty()){
                Day=Integer.parseInt(strdata);
            }         
        }else if("Value".equals(name)){
            String strdata=parser.nextText();
            if(strdata!=null && !strdata.trim().isEmpty()){
                Value=Integer.parseInt(strdata);
            }         
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the private Parcel constructor; Pre and Next are not written, so
        // an unparcelled item has no links.
        dest.writeInt(Year);
        dest.writeInt(Month);
        dest.writeInt(Day);
        dest.writeInt(Value);
    }
    public static final Parcelable.Creator<DateItem> CREATOR = new Parcelable.Creator<DateItem>() {
        
        @Override
        public DateItem[] newArray(int size) {            
            return new DateItem[size];
        }
        
        @Override
        public DateItem createFromParcel(Parcel source) {
            return new DateItem(source);
        }
    };
    
    private DateItem(Parcel source){
        Year=source.readInt();
        Month=source.readInt();
        Day=source.readInt();
        Value=source.readInt();
    }
}
