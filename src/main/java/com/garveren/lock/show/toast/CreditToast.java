/*
 * Builds a long toast that shows a message followed by a credit amount in one centred text box.
 * The message is smaller and dark, and the amount is larger and white. It reuses ZMToast's layout
 * and asset background, adds its own TextView and shakes it sideways when shown.
 */
package com.garveren.lock.show.toast;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garveren.lock.util.PhoneUtil;

public class CreditToast extends ZMToast {
    public CreditToast(Context context, String message, String creit, int textsize) {
        super(context, textsize);
        // With a null context ZMToast never created mainLayout, so the constructor stops before
        // touching it.
        if (context == null) {
            return;
        }
        setBackGround();
        // This local TextView hides the inherited content field, so the shake is attached to it
        // here rather than through setAnim.
        TextView content = new TextView(context);
        int width = PhoneUtil.getResolution(context)[0];
        // The box is half the screen width and two fifths of that in height, e.g. a 1080 px wide
        // screen gives a 540 by 216 box.
        width = width / 2;

        int height = width * 2 / 5;
        String str = message + creit;

        SpannableStringBuilder style = new SpannableStringBuilder(str);
        // Span bounds use message.length(), so the first spans cover exactly the message and the
        // later ones exactly creit. On a 720 px wide screen the sizes come to 40 and 60 px.
        style.setSpan(new AbsoluteSizeSpan(getTextSize(context, 40)), 0, message.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int red = Integer.parseInt("70", 16);
        int green = Integer.parseInt("3e", 16);
        // The hex strings parse to 112, 62 and 2, the RGB of the message colour.
        int blue = Integer.parseInt("2", 16);

        style.setSpan(new ForegroundColorSpan(Color.rgb(red, green, blue)), 0, message.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(getTextSize(context, 60)), message.length(), str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.WHITE), message.length(), str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        RelativeLayout.LayoutParams contentP = new RelativeLayout.LayoutParams(width, height);

        content.setLayoutParams(contentP);
        content.setText(style);
        content.setTextColor(Color.WHITE);
        content.setGravity(Gravity.CENTER);

        mainLayout.addView(content);
        // Starting 20 px to the left and reversing, 90 ms over ten passes, gives about 0.9 s of
        // shaking.
        TranslateAnimation shakeAnimation = new TranslateAnimation(-20, 0, 0, 0);
        shakeAnimation.setDuration(90);
        shakeAnimation.setRepeatCount(9);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        content.setAnimation(shakeAnimation);
        shakeAnimation.start();
        setDuration(Toast.LENGTH_LONG);
        setView(mainLayout);
    }
}
