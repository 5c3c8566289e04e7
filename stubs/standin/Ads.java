// Shared by the ad SDK stand-ins under stubs/ (CSJ, GDT, Huawei); part of no SDK. Builds the
// placeholder ads (solid coloured views marked "广告") and posts callbacks on the main looper.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Ads {
    public static final int CSJ = 0xFFFF8F00, GDT = 0xFF1E88E5, HW = 0xFFE53935;
    public static final int NOT_INIT = 4000, NO_NETWORK = 3003, NO_ID = 4001;

    public interface SplashEvents {
        void shown();

        default void tick(long millisLeft) {
        }

        void click();

        void end(boolean skipped);
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** 0 when an ad is served, else the error a real request gets: SDK not started (c null), offline, no id. */
    public static int error(Context c, String id) {
        if (c == null) {
            return NOT_INIT;
        }
        NetworkInfo n = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return n == null || !n.isConnected() ? NO_NETWORK : id == null || id.isEmpty() ? NO_ID : 0;
    }

    public static String message(int code) {
        return code == NOT_INIT ? "SDK未初始化" : code == NO_NETWORK ? "网络异常" : "广告位ID为空";
    }

    public static TextView label(Context c, String text, int color) {
        TextView v = new TextView(c);
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(color);
        v.setPadding(12, 4, 12, 4);
        return v;
    }

    /** The placeholder ad (heightDp -1: fills its parent) with a close mark at its top-right. */
    public static FrameLayout banner(Context c, int color, int heightDp, View.OnClickListener click, View.OnClickListener close) {
        FrameLayout f = new FrameLayout(c);
        TextView ad = label(c, "广告", color);
        ad.setOnClickListener(click);
        f.addView(ad, -1, heightDp < 0 ? -1 : (int) (heightDp * c.getResources().getDisplayMetrics().density));
        TextView x = label(c, "×", 0x66000000);
        x.setOnClickListener(close);
        f.addView(x, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        return f;
    }

    /** Runs r (posted) once v is attached to a window, i.e. once the ad is on screen. */
    public static void onShown(View v, Runnable r) {
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.removeOnAttachStateChangeListener(this);
                post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    /** A full-screen interstitial; closed runs when the user closes it (close mark or back). */
    public static Dialog showFull(Activity a, int color, Runnable click, Runnable closed) {
        Dialog d = new Dialog(a, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        d.setContentView(banner(a, color, -1, v -> click.run(), v -> d.cancel()), new ViewGroup.LayoutParams(-1, -1));
        d.setOnCancelListener(x -> closed.run());
        d.show();
        return d;
    }

    public static void info(Context c, String title, String text) {
        new AlertDialog.Builder(c).setTitle(title).setMessage(text).setPositiveButton("确定", null).show();
    }

    /** A splash ad: shown once attached, then a 5 s countdown with a skip mark, then end. */
    public static FrameLayout splash(Context c, int color, SplashEvents e) {
        FrameLayout f = new FrameLayout(c);
        f.addView(label(c, "广告", color), -1, -1);
        f.setOnClickListener(v -> e.click());
        TextView skip = label(c, "", 0x66000000);
        f.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        Handler h = new Handler(Looper.getMainLooper());
        Runnable tick = new Runnable() {
            int left = 5;

            @Override
            public void run() {
                if (left == 0) {
                    e.end(false);
                    return;
                }
                skip.setText("跳过 " + left);
                e.tick(left-- * 1000L);
                h.postDelayed(this, 1000);
            }
        };
        skip.setOnClickListener(v -> {
            h.removeCallbacks(tick);
            e.end(true);
        });
        f.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                h.post(e::shown);
                h.post(tick);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                h.removeCallbacksAndMessages(null);
            }
        });
        return f;
    }
}
