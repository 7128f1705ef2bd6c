/*
 * Detects a shake from accelerometer readings and reports it as the string "1" through the
 * callback, or "0" when no sensor manager or accelerometer is available. The constructor builds
 * the sensor listener up front. start registers it and disables the shared orientation listener;
 * stop unregisters it and enables that listener again, so calls should come in start/stop pairs.
 */
package com.lannoria.gamelib.function.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lannoria.gamelib.function.orientation.ZG_OrientationEventListener;
import com.melrevo.log.ZGLog;

/**
 * 摇一摇
 */

public class Shake {


    private SensorManager mSensorManager;
    private static String TAG = "shake";
    private IOpenShakeCallback mCallback;
    private Context mactivity;
    private SensorEventListener mListener;

    public Shake(Context activity, IOpenShakeCallback callback) {
        mCallback = callback;
        mactivity = activity;
        mSensorManager = (SensorManager) mactivity
                .getSystemService(Context.SENSOR_SERVICE);
        mListener = new SensorEventListener() {

            public void onSensorChanged(SensorEvent event) {

                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    // Readings are in m/s² and include gravity, so z sits near 9.8 when the device
                    // lies flat, and its limit is 35 against 15 for x and y. Each event past a
                    // limit fires the callback again, so one shake can report many times.
                    if ((Math.abs(x) > 15 || Math.abs(y) > 15 || Math.abs(z) > 35)) {
                            if (mCallback!=null){
                                mCallback.callback("1");
                            }
                    }
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    public void start() {
        if (mSensorManager == null) {

            // The failure is logged only when a callback is set.
            if (mCallback != null) {
                mCallback.callback("0");
                ZGLog.e(TAG, "没有获得SensorManager");
            }

        }else {
            Sensor sensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if (sensor==null){
                if (mCallback != null) {
                    mCallback.callback("0");
                    ZGLog.e(TAG, "没有获得加速度传感器");
                }
            }else {
                // 注册加速度传感器
                mSensorManager.registerListener(mListener, sensor,
                        SensorManager.SENSOR_DELAY_UI);

              // getInstance creates and enables the orientation singleton if it does not exist
              // yet; disable then keeps it off while shaking is tracked.
              if (ZG_OrientationEventListener.getInstance()!=null){
                  ZG_OrientationEventListener.getInstance().disable();

              }
            }
        }
    }


    public void stop() {
        if (mSensorManager == null ) {
            ZGLog.d(TAG, "当前没有任何传感器");

        }else {
            // This is the same listener object built in the constructor, so unregistering it stops
            // every accelerometer event this class receives.
            mSensorManager.unregisterListener(mListener);
            ZGLog.d(TAG, "关闭传感器");
            if (ZG_OrientationEventListener.getInstance()!=null){
                ZG_OrientationEventListener.getInstance().enable();
            }

        }
    }
}
