/*
 * Merges several MP4 files into one file in the background with mp4parser. Each input is parsed
 * into a Movie, and its sound and video tracks are gathered in input order. Each group is joined
 * end to end by an AppendTrack and written to filePath. A progress dialog that cannot be cancelled
 * is shown in onPreExecute. The outcome is posted on EventBus as TranferSuccessMergeVideo: a
 * failure from doInBackground's catch blocks, a success from onPostExecute while status is still
 * true. The event's merge type follows whether the constructor's transfer type equals
 * FileUntil.TYPE_RECORD.
 */
package com.dordario.screenrecorder.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.dordario.screenrecorder.base.FileUntil;
import com.dordario.screenrecorder.model.tranfer.TranferSuccessMergeVideo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The ArrayList of input paths comes in as the execute argument, and the String result is a file
 * name from FileUntil.
 */
public class MergeVideo extends AsyncTask<ArrayList<String>,Integer,String> {
    Context context;
    ProgressDialog progressDialog;
    int typeTranfer;
    String  filePath;
    /**
     * Kept per merge task: a failed merge posts nothing from onPostExecute, and a later merge
     * reports its own outcome.
     */
    boolean status=true;
    /**
     * When isCreadToOver is true, the dialog window is given an overlay window type so it can
     * appear outside an activity. TYPE_APPLICATION_OVERLAY is used from Android O and
     * TYPE_SYSTEM_ALERT on older releases.
     */
    public MergeVideo(Context context, boolean isCreadToOver, int tranferType) {
        this.context = context;
        this.typeTranfer=tranferType;
        progressDialog=new ProgressDialog(context);

        if (isCreadToOver) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }


        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("\u8bf7\u7a0d\u540e");
       // The output path is fixed here once per task, and every success or failure event for this
       // task carries this same path.
       filePath = FileUntil.getFileName(context,tranferType);
        Log.d("00099", "MergeVideo: ");
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();

    }

    @Override
    protected String doInBackground(ArrayList<String> ... fileList) {

        try {
            Log.d("00099", "doInBackground: 0");
            // Only the first varargs element is read, so execute must be given exactly one
            // non-null list; an empty list adds no tracks to the result.
            int count=fileList[0].size();
            Movie[] videos = new Movie[count];
            for(int j=0; j<fileList[0].size();j++) {
                videos[j] = MovieCreator.build(fileList[0].get(j));
            }
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();

            for(int j=0; j<count;j++) {
                for (Track track : videos[j].getTracks()) {
                    // The handler type decides the group, and tracks of any other handler are
                    // dropped. Inputs are added in list order, so clips of 10 s and 5 s give a 15
                    // s appended track with the first clip first.
                    if (track.getHandler().equals("soun")) {
                        audioTracks.add(track);
                    }
                    if (track.getHandler().equals("vide")) {
                        videoTracks.add(track);
                    }
                }
            }

            Movie result = new Movie();

            // A group is added only if it has tracks, so a set of silent inputs yields a
            // video-only file.
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(result);
            // The channel is opened read-write and is closed in finally even when writeContainer
            // throws.
            FileChannel fileChannel = new RandomAccessFile(String.format(filePath), "rw").getChannel();
            try {
                out.writeContainer(fileChannel);
            } finally {
                fileChannel.close();
            }

            Log.d("00099", "doInBackground: 1");

        } catch (FileNotFoundException e) {
            Log.d("00099", "doInBackground: 3");
            status=false;
            progressDialog.dismiss();
            if(typeTranfer==FileUntil.TYPE_RECORD)
                EventBus.getDefault().post(new TranferSuccessMergeVideo(false, filePath, TranferSuccessMergeVideo.TYPE_MERGE_RECODER));
            else
                EventBus.getDefault().post(new TranferSuccessMergeVideo(false, filePath, TranferSuccessMergeVideo.TYPE_MERGE));

            e.printStackTrace();
        } catch (IOException e) {
            Log.d("00099", "doInBackground: 4");
            status=false;
            progressDialog.dismiss();
            if(typeTranfer==FileUntil.TYPE_RECORD)
                EventBus.getDefault().post(new TranferSuccessMergeVideo(false, filePath, TranferSuccessMergeVideo.TYPE_MERGE_RECODER));
            else
                EventBus.getDefault().post(new TranferSuccessMergeVideo(false, filePath, TranferSuccessMergeVideo.TYPE_MERGE));

            e.printStackTrace(); }
        // This runs after success and failure alike, stamping the output file's modified time with
        // the current time.
        new File(filePath).setLastModified(System.currentTimeMillis());
        return FileUntil.getFileName(context,FileUntil.TYPE_EDIT);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);


    }
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.d("00099", "onPostExecute: ");
        // When status is false, the failure event was already posted and the dialog dismissed in
        // doInBackground, so nothing more is posted here.
        if(status) {
            if(typeTranfer==FileUntil.TYPE_RECORD) {
                Log.d("00099", "onPostExecute:2 ");
                EventBus.getDefault().post(new TranferSuccessMergeVideo(true, filePath, TranferSuccessMergeVideo.TYPE_MERGE_RECODER));
            }else {
                Log.d("00099", "onPostExecute:3 ");
                EventBus.getDefault().post(new TranferSuccessMergeVideo(true, filePath,TranferSuccessMergeVideo.TYPE_MERGE));
            }
            progressDialog.dismiss();
        }
        Log.d("00099", "onPostExecute:4 ");
    }
}
