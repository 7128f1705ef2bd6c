/*
 * Runs a countdown on a TextView button. On each tick it disables the button, shows the whole
 * seconds left followed by a retry text resource on the pressed background, and colours the
 * leading digits red. On finish it shows the retry text again, makes the button clickable and
 * restores the normal background. The milliseconds left are kept in the caller's shared map under
 * the view's tag, so other code can see how far a countdown has got, and the entry is removed when
 * the timer finishes.
 */
package com.lannoria.sdk.common;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lannoria.sdk.R;
import com.lannoria.zgsdk.ZGSDK;

import java.util.HashMap;

public class ButtonCountDownTimer extends CountDownTimer{
    private TextView view;
    private HashMap<Integer, Long> remainingTimes = new HashMap<Integer, Long>();
    public ButtonCountDownTimer(TextView view,HashMap remainingTimes ,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.remainingTimes =remainingTimes;
        this.view = view;
    }

    @Override
    public void onFinish() {
        if(view!=null){
            remainingTimes.remove(view.getTag());
        }
        view.setText(ZGSDK.getInstance().getContext().getString(R.string.cysdk_get_code_tryagain));
        view.setClickable(true);
        view.setBackgroundResource(R.drawable.bg_count_timer_btn_normal);

    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(!remainingTimes.containsKey(view.getTag())){
            view.setClickable(false);
            view.setText(millisUntilFinished / 1000+ ZGSDK.getInstance().getContext().getString(R.string.cysdk_s_tryagain));
            view.setBackgroundResource(R.drawable.bg_count_timer_btn_press);
        }else{
                view.setClickable(false);
                view.setText(millisUntilFinished / 1000+ ZGSDK.getInstance().getContext().getString(R.string.cysdk_s_tryagain));
                view.setBackgroundResource(R.drawable.bg_count_timer_btn_press);
        }
        // The tag is parsed as an int, so its string form must be a valid integer or this throws
        // NumberFormatException.
        remainingTimes.put(Integer.valueOf(String.valueOf(view.getTag())), millisUntilFinished);
        SpannableString span2 = new SpannableString(view.getText().toString());//获取按钮的文字
        ForegroundColorSpan span3 = new ForegroundColorSpan(Color.RED);
        // Only the seconds digits are coloured: at 9 s left only index 0 is red, at 15 s indices 0
        // and 1 are.
        boolean isBigTen = millisUntilFinished/1000>=10;
        if(!isBigTen){
            span2.setSpan(span3, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }else {
            span2.setSpan(span3, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        view.setText(span2);

    }
}
