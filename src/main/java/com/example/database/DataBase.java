/*
 * Creates and migrates the app's local SQLite schema through one shared helper. getInstance builds
 * a single helper, and the platform then calls onCreate for a new database file or onUpgrade when
 * the stored version is below Version. onCreate builds the five original tables and then replays
 * upgrade steps 3 through Version. As a result, a fresh install and an upgraded install end with
 * the same tables, columns and seeded config rows.
 */
package com.example.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {
	private static DataBase mInstance=null;
	/**
	 * Schema version stored in the database file; it must match the highest case in onUpgrade, and
	 * raising it is what makes the platform call onUpgrade on existing installs.
	 */
	private static final int Version=16;
	private static final String dbname="Material_DB";
	/**
	 * Base tables created directly in onCreate; every later column or table comes from the
	 * versioned statements below.
	 */
	private static final String CONFIGINFO="create table ConfigInfo(id varchar(50) not null,ConfigName varchar(100),ConfigValue nvarchar(100))";
	private static final String FORMINFO="create table FormInfo(Guid varchar(50) not null,FormId varchar(100),Title nvarchar(200),Ver integer,XmlNodeName nvarchar(100),AppId varchar(50))";
	private static final String ELEMENTINFO="create table ElementInfo(Guid varchar(50) not null,ElementId varchar(100),Title nvarchar(200),XmlNodeName nvarchar(100),Type varchar(50),Description nvarchar(200),Splitchar varchar(50),FormGuid varchar(50),OrderId integer)";
	private static final String OPTIONINFO="create table Optioninfo(Guid varchar(50) not null,OptionName nvarchar(100),OptionTitle nvarchar(200),OrderId integer,ElementGuid varchar(50),ForeignKey varchar(50))";
	private static final String IMAGEINFO="create table ImageInfo(Guid varchar(50) not null,TakePerson nvarchar(20),MaterialType varchar(50),MaterialGuiD varchar(50),Work nvarchar(50),ImagePath varchar(100),Latitude varchar(20),Longitude varchar(20),TakeTime datetime,Sequence integer,IsSend integer)";
	private static final String WITNESSSAMPLE="create table WitnessSample(Guid varchar(50),ProjectId varchar(50),WitnessType integer,MaterialType varchar(50),Work nvarchar(50),SampleData VARCHAR,Version integer,WitnessPerson nvarchar)";
	private static final String IMAGEINFO_V4="alter table ImageInfo ADD COLUMN WitnessType VARCHAR";

	/**
	 * The seeded config rows carry fixed ids because the later update statements locate them by id
	 * alone.
	 */
	private static final String CONFIGINFO_V5_1="insert into ConfigInfo (id,ConfigName,ConfigValue) values('0FE253B3-FD5C-4A1A-AC60-CEA46FE67270','Address','http://203.0.113.10:8015')";
    private static final String CONFIGINFO_V5_2="insert into ConfigInfo (id,ConfigName,ConfigValue) values('B1A63452-671B-47F9-A250-4E103CE415E6','PicAddress','http://203.0.113.10:8013')";

    private static final String CONFIGINFO_V6_1="update ConfigInfo set ConfigValue='http://service.example:8007' where id='0FE253B3-FD5C-4A1A-AC60-CEA46FE67270'";
    private static final String CONFIGINFO_V6_2="update ConfigInfo set ConfigValue='http://service.example:8081' where id='B1A63452-671B-47F9-A250-4E103CE415E6'";
    
    private static final String IDGENERATOR_7="create table IdGenerator(Name varchar(50) not null,Id varchar(50))";
    private static final String IDGENERATOR_7_Init="insert into IdGenerator(Name,Id) values('PhotoImageId','07ca3dec-b674-41d0-af9e-9c37583b08bb');";
    private static final String IMAGEINFO_V8_1="alter table ImageInfo ADD COLUMN Md5 varchar(50)";
    private static final String IMAGEINFO_V8_2="alter table ImageInfo ADD COLUMN OwnerGuid varchar(50)";
    private static final String IMAGEINFO_V10_1="alter table ImageInfo ADD COLUMN IsChecked integer";
    private static final String IMAGEINFO_V11_1="alter table ImageInfo ADD COLUMN DataGuid varchar(50)";
    private static final String IMAGEINFO_V12="alter table ImageInfo ADD COLUMN Type integer";
    private static final String IMAGEINFOOWNER_V13_1="create table ImageInfoOwner(ImageInfoGuid varchar(50),OwnerGuid varchar(50))";
    private static final String IMAGEINFO_V15_1="alter table ImageInfo ADD COLUMN PosAddress varchar(100)";
    private static final String IMAGEINFO_V15_2="alter table ImageInfo ADD COLUMN PosTime varchar(50)";
    private static final String CONFIGINFO_V16_1="insert into ConfigInfo (id,ConfigName,ConfigValue) values('072eea28-7ae9-4b3d-b529-71783b1fda1b','Token','1111')";
	private DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	
	private DataBase(Context context) {
		super(context, dbname, null, Version);
	}


	/**
	 * Keeps the first helper built, so later calls ignore their Context; synchronized stops two
	 * threads from both seeing null and building separate helpers.
	 */
	public static synchronized DataBase getInstance(Context context){
		if(mInstance==null){
			mInstance=new DataBase(context);
		}
		return mInstance;
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CONFIGINFO);
		db.execSQL(FORMINFO);
		db.execSQL(ELEMENTINFO);
		db.execSQL(OPTIONINFO);
		db.execSQL(IMAGEINFO);
		// Passing 2 as the old version makes the loop start at step 3, so every migration runs on
		// a new database in order; step 2 has no statements.
		onUpgrade(db, 2, Version);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Applies each step above the stored version in ascending order; for example, stored 12
		// and Version 16 runs 13, 14, 15 and 16. Each step relies on the columns earlier steps
		// added, and re-running an ALTER ... ADD COLUMN for an existing column makes SQLite throw.
		for(int i=oldVersion+1;i<=newVersion;i++){
			switch(i){
			case 2:
				break;
			case 3:
				db.execSQL(WITNESSSAMPLE);
				break;
			case 4:
				db.execSQL(IMAGEINFO_V4);
				break;
			case 5://新增推送地址和图片存储地址
				db.execSQL(CONFIGINFO_V5_1);
				db.execSQL(CONFIGINFO_V5_2);
				break;
			case 6://更新推送地址和图片存储地址
				db.execSQL(CONFIGINFO_V6_1);
				db.execSQL(CONFIGINFO_V6_2);
				break;
			case 7:
			     db.execSQL(IDGENERATOR_7);
			     db.execSQL(IDGENERATOR_7_Init);
			break;
			case 8:
				db.execSQL(IMAGEINFO_V8_1);
				db.execSQL(IMAGEINFO_V8_2);
				break;
			// No step exists for 9, so moving to 9 changes nothing and the loop goes on to 10.
			case 10:
				db.execSQL(IMAGEINFO_V10_1);
				break;
			case 11:
				db.execSQL(IMAGEINFO_V11_1);
				break;
			case 12:
				db.execSQL(IMAGEINFO_V12);
				break;
			case 13:
				db.execSQL(IMAGEINFOOWNER_V13_1);
				break;
			case 14:
				// Repeats the step-6 updates, setting both config rows back to those values for
				// databases upgraded past 14.
				db.execSQL(CONFIGINFO_V6_1);
				db.execSQL(CONFIGINFO_V6_2);
				break;
			case 15:
				db.execSQL(IMAGEINFO_V15_1);
				db.execSQL(IMAGEINFO_V15_2);
				break;
			case 16:
				db.execSQL(CONFIGINFO_V16_1);
				break;
			}
		}
	}

}
