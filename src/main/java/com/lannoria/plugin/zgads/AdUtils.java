/*
 * Static helpers shared by the ad plugins. They keep a registry of ZGAdInfo entries keyed by
 * string, and post Runnables to the main thread or to one background thread named "zg_ad". They
 * also measure the real screen size and convert a banner rectangle, given on a 1280x720 design
 * canvas with a bottom-left origin, into top-left pixel coordinates for a WindowManager window.
 * The static initialiser creates both handlers and the registry when the class loads, so every
 * helper can be called without setup.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melrevo.log.ZGLog;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AdUtils {
    public static long remainTime = 0L;
    /***五分钟***/
    public static final long INTERVAL_TIME = 5 * 60 * 1000l;

    public static final int[] RETRY_LIST_COMMON = new int[]{3, 5, 20};
    public static final int[] RETRY_LIST_ICON_NATIVE = new int[]{5, 8, 20};
    public static final int[] RETRY_LIST_VIDEO = new int[]{5, 15, 60};

    private static Handler mMainHandler;
    /**
     * Bound to a single HandlerThread, so tasks posted here run one at a time, in the order they
     * are posted.
     */
    private static Handler mWorkHandler;
    /**
     * ConcurrentHashMap lets plugins on the main and worker threads read and write entries
     * concurrently. It also rejects null keys and values, which addAdInfo checks for first.
     */
    private static ConcurrentHashMap<String, ZGAdInfo> mAdHelperMap;

    static {
        // Runs once, when the class loads. The first use of any AdUtils member therefore starts
        // the "zg_ad" thread.
        initMainHandler();
        initWorkHandler();
        mAdHelperMap = new ConcurrentHashMap<String, ZGAdInfo>();
    }

    /**
     * An entry already stored under the same key is replaced. An empty key or a null info is only
     * logged and ignored.
     */
    public static void addAdInfo(String key, ZGAdInfo zgAdInfo) {
        if (TextUtils.isEmpty(key) || (zgAdInfo == null)) {
            ZGLog.e("ZGAdInfo", "参数错误");
            return;
        }
        mAdHelperMap.put(key, zgAdInfo);
    }

    /**
     * Gravity TOP|LEFT makes the two margins act as an absolute offset from the parent's top-left
     * corner.
     */
    public static FrameLayout.LayoutParams buildLayoutParams(int width, int height, int margin_left, int margin_top) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = margin_left;
        layoutParams.topMargin = margin_top;
        return layoutParams;
    }

    public static boolean containsAdInfo(String key) {
        if (!TextUtils.isEmpty(key)) {
            return mAdHelperMap.containsKey(key);
        }
        return false;
    }

    public static int dip2px(Activity activity, float dipValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // The +0.5 rounds positive results to the nearest pixel: 21dp at density 1.5 gives 31.5 +
        // 0.5 = 32.0, so the result is 32.
        return (int) (dipValue * scale + 0.5f);
    }

    public static ZGAdInfo getAdInfo(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Returns null both for an empty key and for a key that is not registered.
            if (!mAdHelperMap.containsKey(key)) {
                return null;
            } else {
                return mAdHelperMap.get(key);
            }
        } else {
            return null;
        }
    }

    /**
     * 根据屏幕尺寸获取广告位置及大小，用于调用第三方广告横幅
     */
    public static JSONObject getLayoutParam(Activity activity,JSONObject jsonObject){
        // Returns null when there is no JSON or no "rect" object in it, and
        // getWindowManagerLayoutParam passes that null on.
        if(jsonObject == null){
            return null;
        }
        if(jsonObject.optJSONObject("rect") == null){
            return null;
        }
        ZGLog.e("AdUtils","位置参数:"+jsonObject.toString());
        JSONObject rectJSON = jsonObject.optJSONObject("rect");
        // Any field missing from "rect" reads as 0 through optInt.
        int xPos = rectJSON.optInt("x");
        int yPos = rectJSON.optInt("y");
        int width = rectJSON.optInt("width");
        int height = rectJSON.optInt("height");
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int phoneWidth ;
        int phoneHeight ;
        // Below API 17, getRealMetrics is reached by reflection. If that fails, the width and
        // height of the freshly created DisplayMetrics are used as they stand. Real metrics
        // include the system bars.
        if (Build.VERSION.SDK_INT < 17) {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            Class c;
            try {
                c = Class.forName("android.view.Display");
                @SuppressWarnings("unchecked")
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
                phoneWidth = dm.widthPixels ;
                phoneHeight = dm.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
                phoneWidth = dm.widthPixels ;
                phoneHeight = dm.heightPixels;
            }
        }else{
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            phoneWidth = dm.widthPixels;
            phoneHeight = dm.heightPixels;
        }
        ZGLog.e("AdUtils","phoneWidth："+phoneWidth+" ; phoneHeight:"+phoneHeight);
        //当前屏幕的高宽比
        double hw = ((double) phoneHeight*16) / (phoneWidth*9);
        ZGLog.e("AdUtils","hw："+hw);
        // Screens as wide as 16:9 or wider scale each axis on its own. For example, rect {x 0, y
        // 0, w 640, h 100} on 2340x1080 gives width 640*2340/1280 = 1170, height 100*1080/720 =
        // 150 and y = 1080-0-150 = 930.
        if(hw == 1 || hw < 1){
            //手机尺寸为16:9 或者 宽高比大于16:9 先已高为基础处理
            //将width height 进行转化
            width = (width*phoneWidth) / 1280;
            height = (height*phoneHeight) / 720;
            xPos = (xPos*phoneWidth) / 1280;
            yPos = (yPos*phoneHeight) / 720;
            //将左下角原点的y换算成左上角原点坐标
            yPos = phoneHeight-yPos-height;
        }else{
            //宽高比小于16:9 则以宽为基础换算
            width = (width*phoneWidth) / 1280;
            // Both axes use the width scale here, so the rectangle keeps its shape. On 2048x1536,
            // h 100 becomes 100*2048/1280 = 160, and y = 0 becomes 1536-0-160 = 1376.
            height = (height*phoneWidth) / 1280;
            xPos = (xPos*phoneWidth) / 1280;
            yPos = ((yPos*phoneWidth) / 1280);
            //将左下角原点的y换算成左上角原点坐标
            yPos = phoneHeight-yPos-height;
        }
        ZGLog.e("AdUtils","width："+width+" ; height："+height+" ; x："+xPos+" ; y："+yPos);
        try {
            JSONObject layoutParams = new JSONObject();
            layoutParams.put("x",xPos);
            layoutParams.put("y",yPos);
            layoutParams.put("width",width);
            layoutParams.put("height",height);
            return layoutParams;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Measures the screen the same way getLayoutParam does and returns {widthPixels,
     * heightPixels}, bar areas included.
     */
    public static int[] getScreenWH(Activity activity) {
        int[] wh = new int[2];
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int phoneWidth;
        int phoneHeight;
        if (Build.VERSION.SDK_INT < 17) {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            Class c;
            try {
                c = Class.forName("android.view.Display");
                @SuppressWarnings("unchecked")
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
                phoneWidth = dm.widthPixels;
                phoneHeight = dm.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
                phoneWidth = dm.widthPixels;
                phoneHeight = dm.heightPixels;
            }
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            phoneWidth = dm.widthPixels;
            phoneHeight = dm.heightPixels;
        }
        wh[0] = phoneWidth;
        wh[1] = phoneHeight;
        return wh;
    }

    /**
     * 获取banner广告展示的位置大小配置
     */
    public static WindowManager.LayoutParams getWindowManagerLayoutParam(Activity activity,JSONObject jsonObject){
        // Takes the pixel rectangle computed by getLayoutParam and copies it into a window layout
        // with a top-left origin.
        JSONObject layoutParam = getLayoutParam(activity,jsonObject);
        if(layoutParam == null){
            return null;
        }
        //设置
        WindowManager.LayoutParams wmLayoutParams = new WindowManager.LayoutParams();
        wmLayoutParams.gravity = Gravity.LEFT|Gravity.TOP;  //定位原点为左上角坐标
        // FLAG_NOT_TOUCH_MODAL lets touches outside the banner window reach the windows behind it.
        wmLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //不能抢占聚焦点
        wmLayoutParams.width = layoutParam.optInt("width");
        wmLayoutParams.height = layoutParam.optInt("height");
        wmLayoutParams.x = layoutParam.optInt("x"); //设置初始位置
        wmLayoutParams.y = layoutParam.optInt("y");
        wmLayoutParams.format = PixelFormat.RGBA_8888; //设置图片格式，效果为背景透明
        return wmLayoutParams;
    }

    /**
     * Catching Throwable means linkage errors during class loading also give false, not only
     * ClassNotFoundException.
     */
    public static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Lazy guard. After the static initialiser has run it does nothing, and the run methods call
     * it again before posting.
     */
    private static void initMainHandler() {
        if (null == mMainHandler) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
    }


    private static void initWorkHandler() {
        if (null == mWorkHandler) {
            // The thread is started before getLooper, because getLooper waits until the started
            // thread has prepared its looper.
            HandlerThread handlerThread = new HandlerThread("zg_ad");
            handlerThread.start();
            mWorkHandler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Treats the literal text "null" as empty, as well as null and "".
     */
    public static boolean isEmpty(String str) {
        return (TextUtils.isEmpty(str) || "null".equals(str));
    }

    /**
     * Replaces characters in a fixed order: "=" becomes ":", "@@@" becomes "@@", "___" becomes
     * "__", and "|" and "#" become "_". Each replace is one left-to-right pass, so "k=v|x#y"
     * becomes "k:v_x_y" and "@@@@" becomes "@@@". Empty input and "null" give "".
     */
    public static String isFixMsg(String msg) {
        if (TextUtils.isEmpty(msg) || "null".equals(msg)) {
            return "";
        }
        if (msg.contains("=")) {
            msg = msg.replace("=", ":");
        }
        if (msg.contains("@@@")) {
            msg = msg.replace("@@@", "@@");
        }
        if (msg.contains("___")) {
            msg = msg.replace("___", "__");
        }
        if (msg.contains("|")) {
            msg = msg.replace("|", "_");
        }
        if (msg.contains("#")) {
            msg = msg.replace("#", "_");
        }
        return msg;
    }

    public static boolean isUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * True only when the active network is Wi-Fi and is both connected and in the CONNECTED state.
     * A missing network or any thrown error gives false.
     */
    public static boolean isWifiConnect(Context context) {
        if (context != null) {
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if ((info != null) && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI) && (info.getState() == NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            } catch (Exception e) {
                ZGLog.e("connect", "Exception:" + e.getMessage());
                return false;
            } catch (Throwable th) {
                ZGLog.e("connect", "Throwable:" + th.getMessage());
                return false;
            }
        } else {
            ZGLog.e("connect", "context is null");
            return false;
        }
        return false;
    }

    /**
     * Returns the removed entry, or null when the key is empty or not registered.
     */
    public static ZGAdInfo removeAdInfo(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (!mAdHelperMap.containsKey(key)) {
                return null;
            } else {
                return mAdHelperMap.remove(key);
            }
        } else {
            return null;
        }
    }

    /**
     * Cancels only pending posts of this exact Runnable instance. A task that is already running
     * is not stopped.
     */
    public static void removeOnMainThread(Runnable runnable) {
        if ((null != mMainHandler) && (null != runnable)) {
            mMainHandler.removeCallbacks(runnable);
        }
    }

    public static void removeOnWorkThread(Runnable runnable) {
        if ((null != mWorkHandler) && (null != runnable)) {
            mWorkHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Always posts, even on the UI thread, so the runnable runs later rather than inline.
     */
    public static void runOnMainThread(Runnable runnable) {
        initMainHandler();
        mMainHandler.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable, long delayTime) {
        initMainHandler();
        mMainHandler.postDelayed(runnable, delayTime);
    }

    public static void runOnWorkThread(Runnable runnable) {
        initWorkHandler();
        mWorkHandler.post(runnable);
    }

    /**
     * delayTime is in milliseconds, as Handler.postDelayed expects.
     */
    public static void runOnWorkThread(Runnable runnable, long delayTime) {
        initWorkHandler();
        mWorkHandler.postDelayed(runnable, delayTime);
    }
}
