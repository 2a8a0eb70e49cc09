/*
 * Static helpers that append a timestamped entry to a text log file and create that file if it is
 * missing, reporting I/O failures in a returned status string.
 */
package com.example.classes;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteLog {
	
	public static String writeLog(String logFileName,String str){
		String rst = "初始状态";
		FileWriter fw = null;
		// hh is the 12-hour clock with no AM/PM marker, so entries at one in the morning and one
		// in the afternoon both show 01.
		SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String datetime = tempDate.format(new Date()).toString();//当前时间
		
		try {
			fw = new FileWriter(logFileName, true);//追加模式(true)
		} catch (IOException e1) {
			 e1.printStackTrace();
			 rst +="IOException1:"+e1.getMessage();
			 return rst;
		}
		BufferedWriter bw = new BufferedWriter(fw);
		// Each entry is the time line, the text, then a blank line from the newline character plus
		// newLine().
		str = datetime+"\n"+str;
		try {
			bw.write(str+"\n");
			bw.newLine();
			bw.flush();
			bw.close();
			fw.close();
			rst = "已写入数据";
		} catch (IOException e) {
			e.printStackTrace();
			rst+="IOException2:"+e.getMessage();
		}
		return rst;
	}
	
	public static String CreateFile(String apath){
		String rst = "文件已存在";
		File f = new File(apath);
		if(!f.exists()){  
			try {
				rst = "文件已创建";
				f.createNewFile();  
			} catch (Exception e) {
				e.printStackTrace();
				rst+="IOException:"+e.getMessage();
			}
        }
		return rst;
	}
	
}
