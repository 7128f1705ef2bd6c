/*
 * Turns raw device orientation angles into one of four screen directions and passes them to
 * registered listeners, but only after five readings in a row fall in the same band. getInstance
 * creates the single listener from the SDK context and enables it; enable and disable act only
 * once that instance exists. Each sensor reading shifts a five-slot history. registListener and
 * unRegistListener edit the list that onOrientationChanged walks to notify listeners.
 */
package com.lannoria.gamelib.function.orientation;

import android.content.Context;
import android.view.OrientationEventListener;

import com.lannoria.zgsdk.ZGSDK;
import com.melrevo.annotation.Keep;

import java.util.ArrayList;
import java.util.Iterator;

@Keep
public class ZG_OrientationEventListener extends OrientationEventListener {

    // 五次方向均相等后才进行方向回调
    private int[] flag = new int[]{10, 10, 10, 10, 10};

    private ArrayList<IScreenOrientationListener> mListener = new ArrayList<IScreenOrientationListener>();

    private static ZG_OrientationEventListener sInstance;

    private ZG_OrientationEventListener(Context context) {
        super(context);
    }

    /**
     * 使用时，先通过GetInstance方法获取一个对象
     */
    public static synchronized ZG_OrientationEventListener getInstance() {
        if (sInstance == null) {
            sInstance = new ZG_OrientationEventListener(ZGSDK.getInstance().getContext());
            // sInstance is assigned before this call because enable does nothing while sInstance
            // is null.
            sInstance.enable();// 默认开启监听
        }
        return sInstance;
    }


    /**
     * 关闭屏幕方向变化事件监听
     */
    @Override
    public void disable() {
        if (sInstance != null) {

            super.disable();
        }
    }

    /**
     * 如果单例对象存在，开启或重新开启屏幕方向变化事件监听
     */
    @Override
    public void enable() {
        if (sInstance != null) {

            super.enable();
        }
    }

    @Override
    public void onOrientationChanged(int _orientation) {
        // With no listeners, readings are dropped and the five-slot history is left untouched.
        if (mListener == null || mListener.size() == 0) {
            return;
        }
        int screenDir = 0;
        // The value -1 marks an unknown angle; such readings neither shift the history nor notify
        // anyone.
        if (_orientation != -1) {
            flag[4] = flag[3];
            flag[3] = flag[2];
            flag[2] = flag[1];
            flag[1] = flag[0];

            // The bands are 20–109 for 1, 110–199 for 2 and 200–289 for 3, while 290–359 and 0–19
            // wrap around to 4.
            if (_orientation >= 20 && _orientation < 110) {
                flag[0] = 1;
            } else if (_orientation >= 110 && _orientation < 200) {
                flag[0] = 2;
            } else if (_orientation >= 200 && _orientation < 290) {
                flag[0] = 3;
            } else {
                flag[0] = 4;
            }

            // When all five slots match, their sum is five times the band, so five readings
            // between 200 and 289 give 15 and direction 3. Any mismatch, including the starting
            // 10s, gives 0 and returns. Once stable, every further reading in the same band
            // notifies listeners again, not only on a change.
            switch (flag[0] == flag[1] && flag[1] == flag[2] && flag[2] == flag[3] && flag[3] == flag[4]
                    ? flag[0] + flag[1] + flag[2] + flag[3] + flag[4] : 0) {
                case 5:
                    screenDir = 1;
                    break;

                case 10:
                    screenDir = 2;
                    break;

                case 15:
                    screenDir = 3;
                    break;

                case 20:
                    screenDir = 4;
                    break;
                default:
                    return;
            }

            Iterator<IScreenOrientationListener> iter = mListener.iterator();
            IScreenOrientationListener listener = null;
            while (iter.hasNext()) {
                listener = iter.next();
                listener.onScreenOrientaionChanged(screenDir);
            }
        }
    }

    public void registListener(IScreenOrientationListener _listener) {
        if (mListener == null) {
            mListener = new ArrayList<IScreenOrientationListener>();
        }

        mListener.add(_listener);
    }

    public void unRegistListener(IScreenOrientationListener _listener) {
        if (mListener == null || mListener.size() == 0) {
            return;
        }

        if (mListener.contains(_listener)) {
            mListener.remove(_listener);
        }
    }
}
