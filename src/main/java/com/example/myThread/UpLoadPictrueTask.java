/*
 * Uploads one stored image as an attachment, with a progress dialog, using AsyncTask's thread
 * hand-off. onPreExecute shows the dialog on the UI thread, doInBackground copies the image's
 * metadata into an AttachmentInfo and runs Uploader off the UI thread, and upload progress reaches
 * the dialog through publishProgress and onProgressUpdate. onPostExecute closes the dialog, marks
 * the image as sent both in memory and in the database on success or shows the error code in a
 * toast, and then notifies the optional IHandle callback. The task therefore needs a live Activity
 * for the dialog and the toast.
 */
package com.example.myThread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.classes.AttachmentInfo;
import com.example.classes.ResponseCode;
import com.example.classes.Uploader;
import com.example.classes.UserInfo;
import com.example.database.DataBase;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

public class UpLoadPictrueTask extends AsyncTask<String, Integer, ResponseCode> {
    private Activity activity;
    private ImageInfo iamge;
    private UserInfo user;
    private String picAddress;
    private String token;
    private IHandle handler;
    private DataBase db;

    /**
     * Created in onPreExecute, which AsyncTask runs before onProgressUpdate and onPostExecute, so
     * both can use it without a null check.
     */
    private ProgressDialog dg=null;
  

    public UpLoadPictrueTask(Activity activity, UserInfo user, ImageInfo img,
                             DataBase db, String token, String picAddress,
                             IHandle handler) {
        this.activity = activity;
        this.iamge = img;
        this.token = token;
        this.user = user;
        this.picAddress = picAddress;
        this.handler = handler;
        this.db = db;
    }

    @Override
    protected void onPreExecute() {
        dg=new ProgressDialog(activity);
        dg.setMessage("正在发送...");
        dg.setIndeterminate(false);
        dg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dg.setProgress(0);
        // Not cancelable, so the user cannot dismiss it while the upload runs; only onPostExecute
        // closes it.
        dg.setCancelable(false);
        dg.show();
    }

    @Override
    protected ResponseCode doInBackground(String... params) {

        Uploader uploader = new Uploader(this.token,
                activity.getApplicationContext(), this.user, true,
                picAddress);
        // Uploader may report progress from the worker thread; publishProgress hands each value to
        // onProgressUpdate on the UI thread.
        uploader.AddProgressListener(new Uploader.ProgressListener() {
            public void progressEvent(int result) {
                publishProgress(result);
            }
        });
        // Copies the image record's fields into the upload payload: the image's data guid becomes
        // the sample guid and its path the file name.
        AttachmentInfo data = new AttachmentInfo();
        data.setSampleGuid(iamge.getDataGuid());
        data.setFileName(iamge.getImagePath());
        data.setLatitude(iamge.getLatitude());
        data.setLongitude(iamge.getLongitude());
        data.setPhotoDate(iamge.getTakeTime());
        data.setMaterialType(iamge.getMaterialType());
        data.setGType(iamge.getType());// 附件类型
        data.setPosAddress(iamge.getPosAddress());
        data.setPosTime(iamge.getPosTime());
        ResponseCode result = null;
        result = uploader.upload(data);
        if (result.getSuccess()) {

        } else {

        }
        return result;
    }

    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        // Only the first published value is used, as the dialog's current progress.
        dg.setProgress(progress[0]);

    }

    @Override
    protected void onPostExecute(ResponseCode result) {
        super.onPostExecute(result);
        // Dismissed before any other step so the dialog closes on both success and failure.
        this.dg.dismiss();
        if (result.getSuccess()) {
            // Both the object and its database row, looked up by guid, are set to 1, so this
            // holder and later queries agree the image was sent.
            this.iamge.setIsSend(1);//上传成功
            // 修改图片的发送状态为已发送
            ImageInfoManager.updateIsSend(db, this.iamge.getGuid(), 1);
        } else {
            Toast.makeText(this.activity.getApplicationContext(),
                    result.getCode(), Toast.LENGTH_LONG).show();
        }
        // The callback is optional and runs after both outcomes with the success flag; its boolean
        // return is ignored here.
        if (this.handler != null) {
            this.handler.doWork(this.iamge, result.getSuccess());
        }
    }

    /**
     * Callback given the uploaded image and whether the upload succeeded; it runs on the UI thread
     * from onPostExecute.
     */
    public interface IHandle {
        /**
         * 上传完成的后续动作
         */
        boolean doWork(ImageInfo iamge, boolean result);
    }
}
