/*
 * Lists, captures, uploads and deletes the photos of one scene task, sorted into four categories
 * that are each bound to a grid. onCreate reads the PersonTask from the intent, binds the four
 * GvImageInfo groups to their grids and calls getData; the background load reports back through
 * the shared handler, which splits the images by material type and appends a take-photo entry to
 * each group. A returned camera result becomes an ImageInfo carrying GPS data, is stored locally
 * and is then uploaded through UpLoadPictrueTask, whose callback refreshes the grid and starts
 * UpdatePhotoCountThread. Every background thread posts to the same handler, which also closes the
 * shared progress dialog.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.GvImageInfo;
import com.example.classes.GvPictureAdapter;
import com.example.classes.MyFunction;
import com.example.classes.PersonTask;
import com.example.database.DataBase;
import com.example.gps.GpsData;
import com.example.gps.Locator;
import com.example.myThread.CompletedDetectThread;
import com.example.myThread.GetImageInfoThread;
import com.example.myThread.UpLoadPictrueTask;
import com.example.myThread.UpLoadPictrueTask.IHandle;
import com.example.myThread.UpdatePhotoCountThread;
import com.example.mytools.UtilTool;
import com.example.proxy.ProxyService;
import com.example.sqliteDb.IdGenerator;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.UUID;

public class SceneTaskTakePhotoActivity extends Activity {

    private ImageButton imageback;
    private GvImageInfo gvImageInfo1;
    private GvImageInfo gvImageInfo2;
    private GvImageInfo gvImageInfo3;
    private GvImageInfo gvImageInfo4;

    /**
     * Task passed in by the caller and set in onCreate before anything else reads it; getGuid keys
     * the server calls and getPersonGuid keys the local image queries and uploads.
     */
    private PersonTask Data;
    /**
     * Extras key under which the caller must put the serializable PersonTask; onCreate reads it
     * with no fallback.
     */
    public static final String DetectTaskGuid = "DetectTaskGuid";
    private TextView headTitle;

    private AppData app;
    private DataBase db;
    private String token;
    /**
     * Shared progress dialog, created lazily by getData or by the end button; the handler cancels
     * it on every message, and the getData call in onCreate makes sure it exists before the first
     * message.
     */
    private ProgressDialog mDialog;
    private String address = "";
    private String pictrueAddress = "";

    /**
     * One request code per photo group; each is stored as the sequence of that group's take-photo
     * entry and matched again in onActivityResult to choose the group and material type.
     */
    private static final int RESULT_CAPTURE_IMAGE_1 = 529;
    private static final int RESULT_CAPTURE_IMAGE_2 = 530;
    private static final int RESULT_CAPTURE_IMAGE_3 = 531;
    private static final int RESULT_CAPTURE_IMAGE_4 = 532;

    /**
     * Category labels: getImages filters stored images by comparing them with getMaterialType, and
     * onActivityResult writes them onto new photos.
     */
    public static final String BeforeDetect = "进场照片";
    public static final String DetectIng = "检测中照片";
    public static final String afterDetect = "离场照片";
    public static final String Equipment = "设备照片";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_detecttask_pictures);
        Log.i("SceneTaskTakePhotoActivity", "SceneTaskTakePhotoActivity->onCreate");

        this.app = (AppData) this.getApplication();
        // The login user's code serves as the token for every server thread and upload started
        // here.
        this.token = app.getLoginUser().getCode();
        address = app.getAddress();
        pictrueAddress = app.getPictrueAddress();

        db = DataBase.getInstance(getApplicationContext());
        gvImageInfo1 = new GvImageInfo(BeforeDetect);
        gvImageInfo1.setNotShowDistance(true);
        gvImageInfo2 = new GvImageInfo(DetectIng);
        gvImageInfo2.setNotShowDistance(true);
        gvImageInfo3 = new GvImageInfo(afterDetect);
        gvImageInfo3.setNotShowDistance(true);
        gvImageInfo4 = new GvImageInfo(Equipment);
        gvImageInfo4.setNotShowDistance(true);

        Intent in = getIntent();
        Data = (PersonTask) in.getExtras().getSerializable(DetectTaskGuid);

        imageback = (ImageButton) findViewById(R.id.btn_detecttaskPiclistback);
        imageback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SceneTaskTakePhotoActivity.this.finish();
            }
        });

        headTitle = (TextView) this.findViewById(R.id.detecttaskPiclisttitle);
        headTitle.setText(UtilTool.getBrief(Data.getProjectName(), 14));

        gvImageInfo1.setGridView((GridView) findViewById(R.id.gv1));
        gvImageInfo2.setGridView((GridView) findViewById(R.id.gv2));
        gvImageInfo3.setGridView((GridView) findViewById(R.id.gv3));
        gvImageInfo4.setGridView((GridView) findViewById(R.id.gv4));

        btResend = (ImageButton) this.findViewById(R.id.bt_resend);
        btResend.setOnClickListener(new ButtonClickListener());
        btDelete = (ImageButton) this.findViewById(R.id.bt_delete);
        btDelete.setOnClickListener(new ButtonClickListener());
        btEnd = (ImageButton) this.findViewById(R.id.bt_end);
        btEnd.setOnClickListener(new ButtonClickListener());

        // Runs after the grids are bound because the load result sets images and adapters on these
        // GvImageInfo groups.
        getData();
    }

    private class ButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // End button: checks the network, asks for confirmation, then runs
            // CompletedDetectThread; its reply arrives as message 0, whose goBack flag can close
            // the screen.
            if (v.getId() == R.id.bt_end) {
                int connectedType =UtilTool.getNetworkState(SceneTaskTakePhotoActivity.this);
                // A network state of 0 means no connection here; UploadImage treats 1 as upload at
                // once and 2 as a connection that needs the user's consent.
                if(connectedType ==0)
                {
                    Toast.makeText(getApplicationContext(), "没有网络，请检查设置！", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    new AlertDialog.Builder(SceneTaskTakePhotoActivity.this).setTitle("提示").setMessage("您确定要检测完成吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mDialog == null)
                                        mDialog = new ProgressDialog(SceneTaskTakePhotoActivity.this);
                                    mDialog.setTitle("提示");
                                    mDialog.setMessage("正在提交数据，请稍候...");
                                    mDialog.show();
                                    new Thread(new CompletedDetectThread(address, token, Data.getGuid(), handler)).start();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setCancelable(false).show();
                }

            } else if (v.getId() == R.id.bt_delete) {
                // Delete removes every image that getNoCheckedImages returns, first its database
                // row and then its file, then reloads all grids.
                ArrayList<ImageInfo> dataList = getNoCheckedImages();
                for (ImageInfo image : dataList) {
                    ImageInfoManager.delete(db, image.getGuid());
                    File file = new File(image.getImagePath());
                    // Skips rows whose file is already gone or whose path is not a regular file,
                    // so the row is still deleted.
                    if (file.isFile() && file.exists()) {
                        file.delete();
                    }
                }
                getData();
            } else if (v.getId() == R.id.bt_resend) {
                // Resend uploads each image returned by getNoCheckedImages; only the first upload
                // (i == 0) gets a callback, so the photo count is updated once, after that first
                // upload reports. With three images, the second and third get null callbacks.
                ArrayList<ImageInfo> dataList = getNoCheckedImages();
                for (int i = 0; i < dataList.size(); i++) {
                    ImageInfo image = dataList.get(i);
                    IHandle h = null;
                    if (i == 0) {
                        h = new IHandle() {
                            @Override
                            public boolean doWork(ImageInfo imageInfo, boolean isOK) {
                                new Thread(new UpdatePhotoCountThread(address, token, Data.getGuid(),
                                        Data.getPersonGuid(), handler)).start();
                                return false;
                            }
                        };
                    }
                    UploadImage(image, h);
                }
            }
        }
    }

    /**
     * Collects every image that ImageInfoManager.select returns for this task's person guid with
     * filter value 1; the callback adds each one to the result list and returns true.
     */
    private ArrayList<ImageInfo> getNoCheckedImages() {
        final ArrayList<ImageInfo> result = new ArrayList<ImageInfo>();
        ImageInfoManager.select(db, Data.getPersonGuid(), 1, new ImageInfoManager.IHandle() {

            @Override
            public boolean doWork(ImageInfo imageInfo) {
                result.add(imageInfo);
                return true;
            }
        });
        return result;
    }

    private ImageButton btDelete;
    private ImageButton btEnd;
    private ImageButton btResend;

    /**
     * Created on the main thread, so the work threads' messages are handled there. Message 0
     * carries a server reply with a result text and an optional goBack flag, 1 carries the image
     * list under AttachFileInfo, and 2 asks for a reload.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Cancelled before the switch so the dialog closes for any message code, including
            // ones no case handles.
            mDialog.cancel();
            switch (msg.what)
            {
                case 0 :
                    Bundle bundle = msg.getData();
                    Toast.makeText(getApplicationContext(), bundle.getString("result"), Toast.LENGTH_SHORT).show();
                    boolean isFinish = bundle.getBoolean("goBack", false);
                    if (isFinish)
                    {
                        finish();
                    }
                    break;
                case 1 :
                    ArrayList<ImageInfo> allImages = msg.getData().getParcelableArrayList("AttachFileInfo");
                    // Each group gets its own filtered list with a take-photo entry at the end,
                    // then a new adapter, so a reload replaces earlier contents completely.
                    gvImageInfo1.setImages(getImages(allImages, BeforeDetect, RESULT_CAPTURE_IMAGE_1));
                    gvImageInfo2.setImages(getImages(allImages, DetectIng, RESULT_CAPTURE_IMAGE_2));
                    gvImageInfo3.setImages(getImages(allImages, afterDetect, RESULT_CAPTURE_IMAGE_3));
                    gvImageInfo4.setImages(getImages(allImages, Equipment, RESULT_CAPTURE_IMAGE_4));

                    gvImageInfo1.setAdapter(new GvPictureAdapter(SceneTaskTakePhotoActivity.this, db));
                    gvImageInfo2.setAdapter(new GvPictureAdapter(SceneTaskTakePhotoActivity.this, db));
                    gvImageInfo3.setAdapter(new GvPictureAdapter(SceneTaskTakePhotoActivity.this, db));
                    gvImageInfo4.setAdapter(new GvPictureAdapter(SceneTaskTakePhotoActivity.this, db));

                    break;
                case 2:
                    getData();
                    break;
            }

        }
    };

    /**
     * 按类型筛选图片，并在末尾添加拍照入口
     */
    private ArrayList<ImageInfo> getImages(ArrayList<ImageInfo> images, String type, int reqCode) {
        // Example: for stored types [BeforeDetect, Equipment, BeforeDetect] with type BeforeDetect
        // and reqCode 529, the two matching images are kept and the take-photo entry makes three
        // items.
        ArrayList<ImageInfo> result = new ArrayList<ImageInfo>();
        for (ImageInfo info : images) {

            if (info.getMaterialType().equals(type)) {
                result.add(info);

            }
        }
        AddTakePhotoImage(result, type, reqCode);

        return result;
    }

    /**
     * Appends a placeholder item with flag 1, the group's request code as its sequence and the
     * takephoto drawable as its thumbnail; it has no guid or path and always ends the list.
     */
    private void AddTakePhotoImage(ArrayList<ImageInfo> images, String type, int reqCode) {
        ImageInfo data = new ImageInfo();

        data.setMaterialType(type);

        data.setSequence(reqCode);
        data.setFlag(1);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.takephoto);
        data.setThumbnail(bitmap);
        images.add(data);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void getData() {
        if (mDialog == null)
            mDialog = new ProgressDialog(this);
        mDialog.setTitle("获取数据");
        mDialog.setMessage("正在请求服务器数据，请稍候...");
        // The dialog is not shown while the activity is finishing, and it is not shown twice when
        // a reload starts while the dialog is still up.
        if (!this.isFinishing() && !mDialog.isShowing())
            mDialog.show();
        // The loading thread reads the local database by person guid and reports to the handler,
        // where case 1 fills the grids.
        new Thread(new GetImageInfoThread(db, Data.getPersonGuid(), handler)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture is ignored, so nothing is stored.
        if (resultCode == RESULT_OK) {
            Log.i("getData", "getData");
            GpsData gpsData = Locator.instance(getApplicationContext()).getData();
            try {
                // A photo is refused without a GPS fix: the code shows a message and returns
                // before any file or database work. A ParseException is only printed, and
                // processing goes on with the same GpsData.
                if (!gpsData.hasGPSData()) {
                    Toast.makeText(getApplicationContext(), "获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // The file name comes from IdGenerator and the file sits under the external storage's
            // Material folder; the thumbnail and the value given to setMd5 are both read from this
            // path.
            String picName = IdGenerator.getId(db) + ".jpg";
            String picturePath = Environment.getExternalStorageDirectory().getPath() + "/Material/" + picName;
            ImageInfo attinfo = Create(Data.getPersonGuid(), gpsData);
            attinfo.setImagePath(picturePath);
            Bitmap btmp = UtilTool.generateThumbnail(this, picturePath);
            // If no thumbnail can be made from the file, the record keeps none.
            if (btmp != null)
                attinfo.setThumbnail(btmp);

            try {
                File filePath = new File(picturePath);
                // setMd5 receives the value returned by getBytesFromFile for this file; an
                // IOException is only printed and the record is still saved.
                attinfo.setMd5(MyFunction.getBytesFromFile(filePath));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The request code decides both the group to refresh and the material type. An unknown
            // code falls back to group 1 but leaves the material type unset.
            GvImageInfo gv = null;
            if (requestCode == RESULT_CAPTURE_IMAGE_1) {
                gv = gvImageInfo1;
                attinfo.setMaterialType(BeforeDetect);
            } else if (requestCode == RESULT_CAPTURE_IMAGE_2) {
                gv = gvImageInfo2;
                attinfo.setMaterialType(DetectIng);
            } else if (requestCode == RESULT_CAPTURE_IMAGE_3) {
                gv = gvImageInfo3;
                attinfo.setMaterialType(afterDetect);
            } else if (requestCode == RESULT_CAPTURE_IMAGE_4) {
                gv = gvImageInfo4;
                attinfo.setMaterialType(Equipment);
            } else {
                gv = gvImageInfo1;
            }

            // The record is inserted before the upload is tried, so it stays on the device even
            // when there is no network or the user declines.
            ImageInfoManager.insert(db, attinfo);
            final GvImageInfo info = gv;

            // When the upload reports, the grid is refreshed and, if a token exists, the server's
            // photo count is updated; the callback ignores imageInfo and isOK.
            UploadImage(attinfo, new IHandle() {
                @Override
                public boolean doWork(ImageInfo imageInfo, boolean isOK) {
                    if (info != null)
                        info.notifyDataSetChanged();
                    if (token != null) {
                        new Thread(new UpdatePhotoCountThread(address, token, Data.getGuid(), Data.getPersonGuid(),
                                handler)).start();
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Builds a new record with a random UUID, the owner guid, the current time, the user name,
     * isSend 0 and the task guid, and copies the latitude, longitude, provider, address and time
     * from the GPS data. Callers set the path, thumbnail and material type.
     */
    private ImageInfo Create(String ownerGuid, GpsData gpsData) {
        ImageInfo attinfo = new ImageInfo();
        attinfo.setGuid(UUID.randomUUID().toString());
        attinfo.setOwnerGuid(ownerGuid);
        attinfo.setTakeTime(UtilTool.getNowDateTime());
        attinfo.setTakePerson(app.getLoginUser().getUserName());
        attinfo.setIsSend(0);
        attinfo.setDataGuid(Data.getGuid());

        attinfo.setLatitude(gpsData.getLatitude());
        attinfo.setLongitude(gpsData.getLongitude());
        attinfo.setType(gpsData.getProvider());
        attinfo.setPosAddress(gpsData.getAddress());
        attinfo.setPosTime(gpsData.getTime());
        return attinfo;
    }

    /**
     * Uploads the list one item at a time: each item's callback removes the head and recurses, and
     * this list is changed along the way. Example: [A, B] uploads A, then B; once the list is
     * empty, the photo count is updated through ProxyService and the grids are reloaded.
     */
    private void UploadImage(final ArrayList<ImageInfo> dataList) {
        if (dataList.size() > 0) {
            UploadImage(dataList.get(0), new IHandle() {
                @Override
                public boolean doWork(ImageInfo imageInfo, boolean isOK) {
                    dataList.remove(0);
                    UploadImage(dataList);
                    return false;
                }
            });

        } else {
            ProxyService proxy = new ProxyService();
            proxy.UpdatePhotoCount(address, token, Data.getGuid(), Data.getPersonGuid());

            getData();
        }

    }

    /**
     * Chooses by network state: 1 uploads right away, 2 asks first, and any other value only shows
     * a message. The wrapper callbacks forward to h when it is not null and return false.
     */
    private void UploadImage(ImageInfo attinfo, final IHandle h) {
        int connectedType = UtilTool.getNetworkState(this);
        switch (connectedType) {
            case 1:
                new UpLoadPictrueTask(SceneTaskTakePhotoActivity.this,
                        app.getLoginUser(), attinfo, db, token,pictrueAddress,new IHandle() {
                    @Override
                    public boolean doWork(ImageInfo imageInfo, boolean isOK) {
                        if (h != null) {
                            h.doWork(imageInfo, isOK);
                        }
                        return false;
                    }
                }).execute();
                break;
            case 2:
                // The dialog cannot be dismissed without a choice. Cancel reports (null, false) so
                // chained callers such as the list overload still move to their next step.
                new AlertDialog.Builder(this).setTitle("提示").setMessage("当前网络并非WiFi状态，发送图片将耗费流量，确定要发送吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new UpLoadPictrueTask(SceneTaskTakePhotoActivity.this,
                                        app.getLoginUser(), attinfo, db, token, pictrueAddress,
                                        new IHandle() {
                                    @Override
                                    public boolean doWork(ImageInfo imageInfo, boolean isOK) {
                                        if (h != null) {
                                            h.doWork(imageInfo, isOK);
                                        }
                                        return false;
                                    }
                                }).execute();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (h != null) {
                            h.doWork(null, false);
                        }
                    }
                }).setCancelable(false).show();
                break;
            default:
                // Covers state 0 and any other value. The record is already in the database with
                // isSend 0, and h is called with (null, false) so callers go on.
                Toast.makeText(getApplicationContext(), "没有网络，图片已保存在本地，请稍后发送！", Toast.LENGTH_LONG).show();
                if (h != null) {
                    h.doWork(null, false);
                }
                break;
        }
    }

}
