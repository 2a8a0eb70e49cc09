/*
 * Downloads tips through ProxyService and returns them as a TipManager stamped with a local file
 * name and folder. It returns null when the call fails, when the result is not OK, or when any
 * exception is thrown.
 */
package com.example.classes;

import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;

public class GetTipsInvoker {

	private String address="";
	private String token;
	private	String folder;
	private String localName;
	private String newFile;
	public GetTipsInvoker(String address,String token,String folder,String localName,String newFile){
		this.token=token;
		this.address=address;
		this.folder=folder;
		this.localName=localName;
		this.newFile=newFile;
		// Only tokens containing a plus sign are URL-encoded, so the plus is sent as %2B instead
		// of being decoded as a space.
		if(this.token.indexOf("+")!=-1)
			this.token=URLEncoder.encode(this.token);
	}
	
	public TipManager Invok(){
		try {
			ProxyService proxy=new ProxyService();
			//下载文件网络数据
			ServiceResult r= proxy.GetTips(address, token,newFile);
			
			if(r.getOk()){
				TipManagerResult data=new TipManagerResult(r.getStream());
				r.getStream().close();
				if(data.getResult().equals("OK")){
					data.getData().setFileName(localName);
					data.getData().setFolder(folder);
					return data.getData();
				}						
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return null;			
	}

}
