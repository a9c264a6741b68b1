/*
 * Base toast that replaces the system toast view with an empty full-width RelativeLayout for
 * subclasses to fill. It also offers deferred showing through a Handler and text sizes scaled from
 * a 720 px wide reference screen. It also provides an asset background with a black fallback and a
 * sideways shake for its content view.
 */
package com.garveren.lock.show.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.util.PhoneUtil;

import java.io.InputStream;

public class ZMToast extends Toast {

    Context context;
    RelativeLayout mainLayout;
    TextView content;

    public ZMToast(Context context, int textsize) {
        super(context);
        // A null context leaves context, mainLayout and content null, so the other methods here
        // must not be used on such a toast.
        if (context == null) {
            return;
        }
        this.context = context;
        mainLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams mainP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(mainP);
        content = new TextView(context);
        setDuration(Toast.LENGTH_LONG);
        setView(mainLayout);
    }


    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. The zero delay still defers show() until the current message has finished.
     */
    public void showLonger() {
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, 0);
    }

    public void showLonger(Handler handler) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, 0);
    }


    public int getTextLength(Context context, int length) {
        int screenwidth = PhoneUtil.getResolution(context)[0];
        // Scales linearly against a 720 px wide screen, e.g. 40 on a 1080 px screen gives 60;
        // integer division rounds down.
        return screenwidth * length / 720;
    }

    public int getTextSize(Context context, int size) {
        int screenwidth = PhoneUtil.getResolution(context)[0];
        // Same formula as getTextLength.
        return screenwidth * size / 720;
    }

    public void setBackGround() {
        Drawable background;
        try {
            InputStream in = context.getResources().getAssets().open("toast.png");
            background = Drawable.createFromStream(in, "toast.png");
            in.close();
            mainLayout.setBackgroundDrawable(background);

        } catch (Exception e) {
            // Any failure opening or decoding toast.png leaves a plain black background instead.
            mainLayout.setBackgroundColor(Color.BLACK);
        }
    }

    public void setAnim() {
        TranslateAnimation shakeAnimation = new TranslateAnimation(-20, 0, 0, 0);
        shakeAnimation.setDuration(90);
        shakeAnimation.setRepeatCount(9);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        // Acts on the content field, which this class never adds to mainLayout; a subclass has to
        // add it for the shake to be seen.
        content.setAnimation(shakeAnimation);
        shakeAnimation.start();
    }

}
