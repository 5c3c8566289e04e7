/*
 * Shares, exports and deletes the recorder's image and video files through static helpers.
 * Exporting copies a private file into the shared media collection through MediaStore. The batch
 * save repeats that copy for each file, keeps the outcome in static fields, and posts a message so
 * that messageHandler dismisses the progress dialog and shows one toast with the result. Sharing
 * either hands a FileProvider uri to the system chooser or sends explicit ACTION_SEND intents to
 * named activities, once hasAPP has confirmed that the package is installed. The instance methods
 * getUriFromImageFilepath and insertImage read dbHelper, so init must run before either of them.
 */
package com.dordario.screenrecorder.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dordario.screenrecorder.MyDBHelper;
import com.dordario.screenrecorder.MyProvider;
import com.dordario.screenrecorder.base.base_interface.DeleteMediaSuccess;
import com.dordario.screenrecorder.view.MyDialog;
import com.dordario.screenrecorder.view.ShareDialog;
import com.jallerel.mysdk.Util;
import com.jallerel.mysdk.VideoCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance is created eagerly and holds only the database helper. All other state is static
 * and shared by every caller, so a batch save and the later handler message communicate through
 * those static fields.
 */
public class BaseAction {
    /**
     * Share targets read by shareMsg, sharePicture and shareVideo. Any other value matches no
     * branch in those methods, so nothing is sent.
     */
    public static final int flag_wechat = 0;
    public static final int flag_timeline = 1;
    public static final int flag_qq = 2;
    /**
     * Media kinds. shareBA and SaveFiles2Picture test only for TYPE_VIDEO and treat any other
     * value as a picture.
     */
    public static final int TYPE_PIC=100;
    public static final int TYPE_VIDEO=101;


    /**
     * Stays null until init runs.
     */
    private MyDBHelper dbHelper;
    private static String galleryPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES;

    /**
     * SaveFiles2Picture writes these fields and messageHandler reads them when it handles the
     * message. A second save that starts before that message is handled overwrites the dialog and
     * the message text of the first.
     */
    private static List<String> mLstFileSave;
    private static Context mContext;
    private static int mMediaType;
    private static String mSaveMessage="失败";
    private static boolean save_ok=true;
    private static ProgressDialog mSaveDialog=null;
    private final static BaseAction instance = new BaseAction();


    public static BaseAction getInstance() {
        return instance;
    }



    public void init(Context context){
        dbHelper = new MyDBHelper(context);
    }


    /**
     * Builds a content uri under the authority packageName + ".provider", which must match a
     * FileProvider declared for this app and a path that provider exposes; otherwise getUriForFile
     * throws. The MIME type is then asked from that same provider, and the chooser's result
     * returns to the activity under request code 89.
     */
    public  static void sendFile(Activity context,String path){
        File file=new File(path);
        Log.e("ShareTrace","===>"+path);

        MyApplication.mSdk.onEvent(context,"share");
        Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName()+".provider",file);
        Log.e("ShareTrace","uri===>"+contentUri);
        String mime = context.getContentResolver().getType(contentUri);
        Log.e("ShareTrace","mime===>"+mime);

        Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mime);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // setType is called before the flag and extra, so the type is not cleared by a later
            // setData call. The read grant lets whichever app the user picks open the uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 通过选择器启动分享
            context.startActivityForResult(Intent.createChooser(intent, "发送文件到"),89);
    }

    /**
     * Chosen over the Context overload whenever the caller passes an Activity. Only the first file
     * in the list is exported. A video export waits behind the reward-ad dialog when mSdk reports
     * the ad as open; otherwise it runs at once.
     */
    public static void shareBA(Activity activity, int type, List<String> files,boolean isSavePermissions) {
        if (type == TYPE_VIDEO) {
            VideoCallBack videoCallBack = () -> {
                //视频
                BaseAction.copyPrivateToPublic(activity, files.get(0), Environment.DIRECTORY_MOVIES, "video/*", true);
            };
            if (MyApplication.mSdk.isRewardAdOpen()) {
                showVideoDialog(activity, videoCallBack);
            } else {
                // Calling the callback directly keeps a single copy path, whether or not an ad is
                // shown first.
                videoCallBack.onVideoFinished();
            }
        } else {
            //图片
            copyPrivateToPublic(activity, files.get(0), Environment.DIRECTORY_PICTURES, "image/*", true);
        }
    }




    /**
     * 将指定位置的资源拷贝到公有目录下
     * @return false when the copy failed; the media row it inserted is then removed
     */
    public static boolean copyPrivateToPublic(Context context, String inputPath,String type,String mime,boolean toast) {
        File file = new File(inputPath);
        ContentValues contentValues = new ContentValues();
        // Builds the display name from the current time. For example, a call on 3 March at
        // 14:05:09.123 gives image_0303140509123.jpg. Two exports in the same millisecond ask for
        // the same name.
        String dataTakenStr = new SimpleDateFormat("MMddHHmmssSSS").format(new Date());
        Uri uri = null;
        String outPutPath="";
        // Only DIRECTORY_PICTURES selects the image collection. Any other type string, not just
        // DIRECTORY_MOVIES, goes to the video collection with an .mp4 name. outPutPath is used
        // only in the success toast.
        if (type.equals(Environment.DIRECTORY_PICTURES)) {
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "image_"+dataTakenStr+".jpg");
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, mime); // 设置如何打开，比如jpg对应的mime为image/*，mp4对应的mime为video/*
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues); // 获取公有目录uri
            outPutPath="Pictures";
        } else {
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, mime); // 设置如何打开，比如jpg对应的mime为image/*，mp4对应的mime为video/*
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, "video_"+dataTakenStr+".mp4");
            contentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues); // 获取公有目录uri
            outPutPath="Movies";
        }
        // Every failure in the copy is caught here and logged; the success toast is then not
        // shown, the inserted row is removed and the caller gets false. The streams close on
        // every path.
        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
             OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
            // If the resolver returns no stream, no bytes are copied, and the flush call after the
            // if block then meets a null stream. The catch below takes that failure.
            if (outputStream != null) {
                // Copies in 1024-byte chunks. read returns -1 at end of file, and a short final
                // read writes only bytesRead bytes, so the copy is exact.
                byte[] buffer = new byte[1024];  // 自定义缓冲区大小
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
            outputStream.flush();
            inputStream.close();
            outputStream.close();
            // The batch save passes false here, so it reports once through the handler and not
            // once per file.
            if(toast)
            {
                Util.showGreenToast("文件已成功导出到:sdcard/"+outPutPath);
            }
            return true;
        } catch (Exception e) {
            Log.e("ShareTrace","error"+e.getMessage());
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            return false;
        }
    }


    /**
     * 根据 Content Uri 获取文件路径
     * @param uri Content Uri
     * @return 文件路径
     */
    public static String[] getPathFromContentUri(Uri uri, Context context) {
        // A null uri, or one whose row cannot be found, gives null rather than an array.
        if (uri == null) {
            return null;
        }
        // Reads the DATA path and the DISPLAY_NAME from the first row only. If the provider lacks
        // either column, getColumnIndex gives -1 and getString then throws. A null column value
        // comes back as a null element in the array.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        // moveToFirst is false on an empty result. The cursor is closed on this path as well, so
        // no cursor is left open.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        int pathColumnIndex = cursor.getColumnIndex(projection[0]);
        String path = cursor.getString(pathColumnIndex);
        int nameColumnIndex = cursor.getColumnIndex(projection[1]);
        String fileName = cursor.getString(nameColumnIndex);
        cursor.close();
        return new String[]{path,fileName};
    }




    /**
     * Chosen when the argument's static type is Context rather than Activity. It only opens
     * ShareDialog with the files and the type; the dialog decides what happens next.
     */
    public static void shareBA(Context context, int type, List<String> files,boolean isSavePermissions){
        ShareDialog.showDialog(context,files,type,"请选择一种方式分享给好友","测试","测试1");
    }



    /**
     * Cancel only dismisses the dialog, so the callback never runs and nothing is exported.
     * Confirm passes the callback to mSdk.showRewardVideo, which decides when onVideoFinished
     * fires.
     */
    public static void showVideoDialog(Activity activity, VideoCallBack videoCallBack) {
        MyDialog dialog = new MyDialog(activity);
        dialog.setTitleText("导出视频")
                .setContentText("您好，观看一个精彩视频即可导出该视频？")
                .setCancelText("取消")
                .setDetermineText("确认")
                .setBackOnClickListener(() -> dialog.dismiss())
                .setDetermineOnClickListener(() -> {
                    // 激励视频回调
                    MyApplication.mSdk.showRewardVideo(activity, "YOUR_AD_ID_1", "", "YOUR_AD_ID_2", "YOUR_AD_ID_3", videoCallBack);
                    // The dialog is dismissed right after the ad is requested, without waiting for
                    // the ad to finish.
                    dialog.dismiss();
                })
                .show();
    }



    /**
     * Returns true when the package manager knows pkgName. The GET_UNINSTALLED_PACKAGES flag also
     * counts packages that were uninstalled but kept their data. An empty or null name returns
     * false without any lookup.
     */
    public static boolean hasAPP(Context context,String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException exception) {
            return false;
        }
        return true;
    }



    /**
     * 分享文本消息
     * @param shareType
     */
    public  static void shareMsg(Context context,String msgTitle, int shareType) {
        // Each branch checks the target package, then starts an explicit ACTION_SEND aimed at one
        // named activity inside it. A shareType with no matching branch does nothing and shows no
        // toast.
        if (shareType == flag_wechat) { //分享到微信好友
            //包名：com.tencent.mm
            // 指向点，包名+activity：com.tencent.mm.ui.tools.ShareImgUI
            if (hasAPP(context,"com.tencent.mm")){
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, msgTitle);
                // Sends the same text a second time under Kdescription, with a null or empty title
                // turned into "".
                intent.putExtra("Kdescription", TextUtils.isEmpty(msgTitle) ? "" : msgTitle);
                // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and
                // starting an activity from a non-Activity context requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent,"sharePictureToWechatFriend"));
            }else {
                Util.showRedToast("请先安装微信客户端");
            }
        }else if (shareType == flag_timeline) { //分享到微信朋友圈
            if (hasAPP(context,"com.tencent.mm")) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                intent.setComponent(comp); //设置activity
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, msgTitle);
                intent.putExtra("Kdescription", TextUtils.isEmpty(msgTitle) ? "" : msgTitle); //分享文字
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Unlike the other two branches, this one starts the explicit intent directly,
                // without wrapping it in a chooser.
                context.startActivity(intent);
            }else {
                Util.showRedToast("请先安装微信客户端");
            }
        }else if (shareType == flag_qq) {
            if (hasAPP(context,"com.tencent.mobileqq")) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND);
                // Only this branch sets a MIME type for the text share.
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, msgTitle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent, "shareImageToQQFriend"));
            }else {
                Util.showRedToast("请先安装QQ客户端");
            }
        }
    }



    /**
     * 分享图片
     * @param imagePath
     * @param shareType
     */
    public static void sharePicture(Context context,Uri imagePath, int shareType) {
        if (shareType == flag_wechat) { //分享到微信好友
            //包名：com.tencent.mm
            // 指向点，包名+activity：com.tencent.mm.ui.tools.ShareImgUI
            if (hasAPP(context,"com.tencent.mm")){
                Log.e("ShareTrace","wx  uri====>"+imagePath);
                // Grants read access to the package directly, so access to the uri does not rest
                // only on the flags carried by the chooser intent.
                context.grantUriPermission("com.tencent.mm", imagePath,Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imagePath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // addFlags has to come after setFlags. Calling setFlags afterwards would replace
                // the whole flag set and drop the grant flags.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent,"sharePictureToWechatFriend"));
            }else {
                Util.showRedToast("请先安装微信客户端");
            }
        }

        else if (shareType == flag_timeline) { //分享到微信朋友圈
            if (hasAPP(context,"com.tencent.mm")) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                intent.setComponent(comp); //设置activity
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imagePath);
                intent.putExtra("Kdescription", "sharePictureToTimeLine"); //分享文字
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else {
                Util.showRedToast("请先安装微信客户端");
            }
        }
        else if (shareType == flag_qq) {
            if (hasAPP(context,"com.tencent.mobileqq")) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imagePath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent, "shareImageToQQFriend"));
            }else {
                Util.showRedToast("请先安装QQ客户端");
            }
        }
    }

    /**
     * 分享视频
     * @param videoPath
     * @param shareType
     */
    public  static void shareVideo(Context context,Uri videoPath, int shareType) {
        if (shareType == flag_wechat) { //分享到微信好友
            if (hasAPP(context,"com.tencent.mm")) {
                context.grantUriPermission("com.tencent.mm", videoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, videoPath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent,"shareVideoToWechatFriend"));
            }else {
                Util.showRedToast("请先安装微信客户端");
            }
        }

        else if (shareType == flag_timeline) { //分享到微信朋友圈
            if (hasAPP(context, "com.tencent.mm")) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                intent.setComponent(comp); //设置activity
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, videoPath);
                intent.putExtra("Kdescription", "shareVideoToTimeLine"); //分享文字
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else {
                Util.showRedToast("请先安装微信客户端");
            }
        }
        else if (shareType == flag_qq) {
            if (hasAPP(context,"com.tencent.mobileqq")) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, videoPath);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent, "shareVideoToQQFriend"));
            }else {
                Util.showRedToast("请先安装QQ客户端");
            }
        }
    }

    // eg1 ：
    // getUriFromVideoFilepath("/storage/emulated/0/Movies/test.mp4")
    // return content://media/external/video/media/53
    // eg2 ：
    // getUriFromVideoFilepath("/storage/emulated/0/Movies/test1.mp4")
    // return ""

    public String getUriFromVideoFilepath(Context context,String videoFilepath){
        Uri baseUri = Uri.parse("content://media/external/video/media");
        String[] projection = new String[]{ MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA};


        // Matches the DATA column exactly against the given path and sorts the results by title.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + "=?", new String[]{videoFilepath}, "title");

        Uri uri = null;

        cursor.moveToFirst();
        // The loop breaks after the first row, so when several rows share a path, only the first
        // in title order counts. With no rows, isAfterLast is already true, uri stays null and ""
        // is returned.
        while(!cursor.isAfterLast()){
            int idColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int id = cursor.getInt(idColumnIndex);
            uri = Uri.withAppendedPath(baseUri, "" + id);
            break;
        }
        cursor.close();
        if(uri==null){
            return "";
        }
        return uri.toString();
    }

    /**
     * Registers an existing file path in the video collection by writing its DATA column. The
     * display name comes from the file name and the type is fixed to video/mp4. The resolver's
     * insert result is returned unchanged.
     */
    public Uri insertVideo(Context context,String videoFilepath){
        File videoFile = new File(videoFilepath);
        String videoName = videoFile.getName();

        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, videoFilepath);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /*
     * 根据图片路径从本地记录中查找对应的 content uri，找不到时返回空串
     * */
    public String getUriFromImageFilepath(Context context, String imageFilepath) {
        // Looks the path up in this app's own database through dbHelper, not in MediaStore. Any
        // negative id counts as "no record"; otherwise MyProvider turns the id into a uri string.
        int id = dbHelper.getRecordId(imageFilepath);
        if (id < 0) {
            return "";
        }
        return MyProvider.getUriString(id);
    }



    public Uri insertImage(Context context, String imageFilepath) {
        File imageFile = new File(imageFilepath);
        String imageName = imageFile.getName();

        // Creates a database row typed image/jpeg, whatever the file's real format, and builds the
        // returned uri from the new row id.
        long recordId = dbHelper.createRecord( imageName, imageFilepath, "image/jpeg");
        return Uri.parse(MyProvider.getUriString(recordId));
    }

    /**
     * Deletes each path in turn and counts the successes. The callback gets true only when every
     * file was deleted, so an empty list reports true with a count of 0. For example, three paths
     * with one missing report false, 2 and the two deleted paths. With a null callback the files
     * are still deleted.
     */
    public static void deleteBA(Context context, DeleteMediaSuccess deleteMedia, List<String> files){
        ArrayList<String> deleteSuccessLst = new ArrayList<>();
        int delSuccessCount = 0;
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            if (file.delete()) {
                delSuccessCount++;
                deleteSuccessLst.add(files.get(i));
            }
        }
        if (deleteMedia != null) {
            if (delSuccessCount == files.size()) {
                deleteMedia.deleteSuccess(true, delSuccessCount, deleteSuccessLst);
            } else {
                deleteMedia.deleteSuccess(false, delSuccessCount, deleteSuccessLst);
            }
        }
    }

    /**
     * The copies run one after another on the calling thread before the completion message is
     * posted. If any copy failed, the message reports the save as failed.
     */
    public static void SaveFiles2Picture(List<String> fileLst, Context context,int mediaType,ProgressDialog saveDialog){
        mLstFileSave=fileLst;
        mContext=context;
        mMediaType=mediaType;
        mSaveDialog=saveDialog;
        // save_ok is reset here, so the handler's toast follows this run's copies, not what an
        // earlier run left behind.
        save_ok=true;
        if (mediaType==TYPE_VIDEO){
            for (int i=0;i<fileLst.size();i++)
            {
                // The &= operator does not short-circuit, so every file is still copied after a
                // failure. The flag stays false once any copy fails: results true, false, true
                // leave save_ok false.
                save_ok &= copyPrivateToPublic(context, fileLst.get(i),Environment.DIRECTORY_MOVIES, "video/*", false);
            }
            mSaveMessage=save_ok?"视频保存成功，可前往sdcard/Movies查看":"视频保存失败！";
        }else {
            for (int i=0;i<fileLst.size();i++)
            {
                save_ok &= copyPrivateToPublic(context, fileLst.get(i),Environment.DIRECTORY_PICTURES, "image/*", false);
            }
            // The message is chosen once, after all copies have finished, and covers the whole
            // batch.
            mSaveMessage=save_ok?"图片保存成功，可前往sdcard/Pictures查看":"图片保存失败！";
        }
        // The message is handled on the looper that messageHandler is bound to. If the caller runs
        // on that same thread, the dialog is dismissed only after this method returns.
        messageHandler.sendMessage(messageHandler.obtainMessage());
    }


    /**
     * Sets save_ok and a message pointing to the album from mMediaType alone, then posts the same
     * completion message. It copies no files itself.
     */
    private static Runnable saveFilesRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                save_ok=true;
                if (mMediaType==TYPE_VIDEO)
                    mSaveMessage="视频保存成功，可前往相册查看";
                else
                    mSaveMessage="图片保存成功，可前往相册查看";
            }
            catch (Exception e){
                save_ok=false;
                if (mMediaType==TYPE_VIDEO)
                    mSaveMessage="视频保存失败！";
                else
                    mSaveMessage="图片保存失败！";
                e.printStackTrace();
            }

            messageHandler.sendMessage(messageHandler.obtainMessage());

        }
    };

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * first initializes BaseAction. handleMessage reads the static fields set before the message
     * was sent, and mSaveDialog must be non-null by then.
     */
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 移除进度框
            mSaveDialog.dismiss();
            Log.d("Download",mSaveMessage);
            // save_ok picks the toast colour: green for success, red for failure.
            if (save_ok)
                Util.showGreenToast(mSaveMessage);
            else
                Util.showRedToast(mSaveMessage);
        }
    };
    public static void playVibrator(Context context){
    }

}
