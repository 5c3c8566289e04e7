/*
 * Holds one video entry: path, status code, thumbnail bitmap, length, play position, date, and
 * play and choose flags. TYPE_STOP, TYPE_PAUSE and TYPE_PLAY are the values meant for status. The
 * copy constructor copies path, status, bitmap, both times and date, but not isPlay or isChoose,
 * so a copy always starts unplayed and unchosen.
 */
package com.dordario.screenrecorder.view;

import android.graphics.Bitmap;

public class ItemVideo {

    /**
     * Three consecutive codes, 190 to 192, stored in status.
     */
    public static final int TYPE_STOP = 0XBE;
    public static final int TYPE_PAUSE = 0xBF;
    public static final int TYPE_PLAY = 0xC0;
    Bitmap bitmap;
    int status;
    String pathVideo;
    /**
     * Both times stay 0 until set; no unit is fixed here.
     */
    int timeVideo = 0;
    int timePlaying = 0;

    boolean isPlay = false;

    long date;
    boolean isChoose = false;

    /**
     * The bitmap is shared by reference with the source item.
     */
    public ItemVideo(ItemVideo itemVideo) {
        this.pathVideo = itemVideo.getPathVideo();
        this.status = itemVideo.getStatus();
        this.bitmap = itemVideo.getBitmap();
        this.timeVideo = itemVideo.getTimeVideo();
        this.timePlaying = itemVideo.getTimePlaying();
        this.date = itemVideo.getDate();
    }

    /**
     * Times stay 0, flags false and bitmap null until set.
     */
    public ItemVideo(String pathVideo, int status, long date) {
        this.pathVideo = pathVideo;
        this.status = status;
        this.date = date;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public int getTimeVideo() {
        return timeVideo;
    }

    public void setTimeVideo(int timeVideo) {
        this.timeVideo = timeVideo;
    }

    public int getTimePlaying() {
        return timePlaying;
    }

    public void setTimePlaying(int timePlaying) {
        this.timePlaying = timePlaying;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPathVideo() {
        return pathVideo;
    }

    public void setPathVideo(String pathVideo) {
        this.pathVideo = pathVideo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
