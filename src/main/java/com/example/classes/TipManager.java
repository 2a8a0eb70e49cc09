/*
 * Keeps tip messages as key-to-value pairs. The pairs come from a "Tips" XML element decoded into
 * a tip list, from key=value lines in the first file of the external storage "Tip" folder, or from
 * saveFile, which writes the tip list to a file and rebuilds the map from it. The getMessage
 * methods look keys up in the map and read the folder only when the map is still empty. Only the
 * tip list and file name go through a Parcel, so folder and the map do not survive parcelling.
 */
package com.example.classes;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.example.entitybase.DataItemList;
import com.example.entitybase.DataPacket;
import com.example.entitybase.Tip;
import com.example.entitybase.TipList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TipManager extends DataPacket implements Serializable, Parcelable {
	private static final long serialVersionUID = -6223222410198922447L;
	
	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public TipList getTips() {
		return tips;
	}

	public TipManager(){
		tips = new TipList();
		maps = new HashMap<String, String>();
	}
	
	private String folder;
	
	private String fileName;
	
	private TipList tips;
	
    private HashMap<String, String> maps ;

    @Override
    public String GetRootName() {
        return "TipManager";
    }

    @Override
    public void XMLDecodeProperty(XmlPullParser parser, String nodeName) throws XmlPullParserException, IOException {
        // Passes the "Tips" element to the tip list. Other elements are ignored.
        if ("Tips".equals(nodeName)) {
            tips.XMLDecode(parser, "Tips");
        }
    }

    @Override
    public int describeContents() {
    	return 0;
    }

    /**
     * Writes tips and then fileName. The Parcel constructor reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tips, flags);
        dest.writeString(fileName);
    }

    public static final Creator<TipManager> CREATOR = new Creator<TipManager>() {
        public TipManager createFromParcel(Parcel source) {
            return new TipManager(source);
        }

        @Override
        public TipManager[] newArray(int size) {
            return new TipManager[size];
        }
    };

    /**
     * maps is not parcelled, so an unparcelled instance starts with an empty map.
     */
    private TipManager(Parcel source) {
        tips = source.readParcelable(DataItemList.class.getClassLoader());
        fileName = source.readString();
        maps = new HashMap<String, String>();
    }
    
    /** 读取提示目录下第一个文件中的 key=value 行 */
    public void readFile(){
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tip";
  		File file=new File(path);
  		if(file.isDirectory()){
  			File[] files=file.listFiles();
  			if(files.length != 0){
  	  			try{
  	  				file=files[0];
  	  				InputStreamReader read = new InputStreamReader(new FileInputStream(file),"utf-8");
  	  				BufferedReader bufferedReader = new BufferedReader(read);
  	  				String lineTxt = null;
  	  				while((lineTxt = bufferedReader.readLine()) != null){
  	  					int pos = lineTxt.indexOf("=");
  	  					if(pos > 0){
	  	  					String k = lineTxt.substring(0,pos);
	  	  					String v = lineTxt.substring(pos+1,lineTxt.length());
	  	  					maps.put(k,v);
  	  					}
  	  				}
  	  				read.close();
				}catch(Exception e){
					Log.e("TipManager", "读取文件内容错误");
					e.printStackTrace();
				}
  	  		}
  		}
  		
    }
    
	/**
	 * Removes only the direct entries of a directory. File.delete does not remove a directory that
	 * still has content. A path that is not a directory is left alone.
	 */
	public void deleteAllFile(File file){
		if(file.isDirectory()){
			for(File f :file.listFiles()){
				f.delete();
			}
		}
	}
	
	/**
	 * Replaces the file with one "k=m" line per tip and refreshes maps to match; afterwards the
	 * tip list is cleared. If the writer cannot be created, nothing is written and maps and the
	 * tip list are left as they were.
	 */
	public void saveFile(File file){
	
        FileWriter fw = null;
		try {
			// The old file is deleted first, so opening in append mode still starts an empty file.
			if(file.isFile() && file.exists()){
				file.delete();
			}
			fw = new FileWriter(file, true);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
        // The map is cleared only after the writer opened, so it then holds exactly the pairs
        // written. With duplicate keys, every line is written but the last value wins in the map.
        maps.clear();
        PrintWriter pw = new PrintWriter(fw);
        for (Tip tip : tips.GetDats()) {
        	pw.println(String.format("%s=%s", tip.getK(), tip.getM()));
			maps.put(tip.getK(), tip.getM());
		}
        pw.flush();
        try {
			fw.flush();
			pw.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Clearing the tip list means a second call without new tips writes an empty file and
		// empties the map.
		tips.GetDats().clear();
	}
	
	public boolean isEmpty() {
		return maps.isEmpty();
	}
	
	/**
	 * The file is read only when the map is empty. A missing key in a non-empty map returns ""
	 * without touching the disk.
	 */
	public String getMessage(String key){
		String s;
		if(maps.containsKey(key)){
			s = maps.get(key);
		}else
		{
			if(maps.isEmpty()){
				readFile();
				if(maps.containsKey(key)){
					return maps.get(key);
				}
			}
			
			s = "";
		}
		return s;
	}
	
	/**
	 * A missing or empty value gives defValue. Text that is not an integer, such as "1.5", makes
	 * parseInt throw NumberFormatException.
	 */
	public int getMessageAsInt(String key, int defValue){
		int i;
		String result="";
		if(maps.containsKey(key)){
			result = maps.get(key);
		}else
		{
			if(maps.isEmpty()){
				readFile();
				if(maps.containsKey(key)){
					result = maps.get(key);
				}
			}
		}
		if (result != null && !"".equals(result)) {
			i = Integer.parseInt(result);
		} else {
			i = defValue;
		}
		return i;
	}
	
	/**
	 * Only the exact texts "true" and "True" set the result to true. Any other text, or a missing
	 * key, leaves defValue.
	 */
	public boolean getMessageAsBool(String key, boolean defValue){
		boolean bool = defValue;
		String result="";
		if(maps.containsKey(key)){
			result = maps.get(key);
		}else
		{
			if(maps.isEmpty()){
				readFile();
				if(maps.containsKey(key)){
					result = maps.get(key);
				}
			}
		}
		Log.i("result", result);
		if (result != null && ("true".equals(result) || "True".equals(result))) {
			bool = true;
		}

		return bool;
	}
}
