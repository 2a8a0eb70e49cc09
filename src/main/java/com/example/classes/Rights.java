/*
 * Five string properties, each with a getter and setter and no other logic.
 */
package com.example.classes;

public class Rights {

	//权限列表
	private String _rightname; 
	public String getRightName() { return _rightname; }  
    public void setRightName(String value) {  this._rightname = value;  }
    
    //显示名称
	private String _display; 
	public String getDisplay() { return _display; } 
   public void setDisplay(String value) {  this._display = value;  }
    
	//类型
	private String _type; 
	public String getType() { return _type; }    
   public void setType(String value) {  this._type = value;  }
	
   //网络地址
	private String _url; 
	public String getUrl() { return _url; }  
  /**
   * The setter for _url is named setUIrl while its getter is getUrl, so callers must use both
   * names exactly as they stand.
   */
  public void setUIrl(String value) {  this._url = value;  }
	
  //权限图片
	private String _imageurl; 
	public String getImageUrl() { return _imageurl; }   
  public void setImageUrl(String value) {  this._imageurl = value;  }
	
	
}
