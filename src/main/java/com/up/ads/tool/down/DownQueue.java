/*
 * Serial download queue: pending ResQuest objects wait in a Vector and at most one DownTask runs
 * at a time. addDownResQuest or start(ResQuest) enqueues a request, and start launches the head of
 * the queue on the shared TaskExecutor. Each task calls back onDownEnd when it finishes, and
 * onDownEnd pulls the next request unless the stop flag is set. pause keeps the current task and
 * its saved piece record; stop releases the task and empties the queue. resume restarts whichever
 * task is still held.
 */
package com.up.ads.tool.down;

import android.text.TextUtils;

import com.up.ads.UpBaseSdk;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 下载队列
 */
public class DownQueue implements DownQueueCallback {

    /**
     * Set by pause and stop, and cleared by start and resume; onDownEnd reads it to decide whether
     * to chain the next request.
     */
    private boolean stop;
    private Vector<ResQuest> reqestList = new Vector<ResQuest>(4);//请求下载的队列
    /**
     * Null when idle. It is set to null by onDownEnd before the next request is taken, and by
     * deleteDownResquest for a matching url.
     */
    private DownTask curDownTask = null;
    private TaskExecutor mThreadHandler;

    public DownQueue(){
        super();
        mThreadHandler = new TaskExecutor();
    }

    private void insert(ResQuest rq) {
        try {
            // Duplicates are matched by url only, so a second request for a queued url is dropped
            // and the first request's savepath and callback are kept.
            if (!isExist(rq.url)) {
                reqestList.add(rq);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private ResQuest next(){
        synchronized (reqestList) {
            // FIFO order. remove(0) throws on an empty Vector, so the callers check the size or
            // isHasNext first.
            return reqestList.remove(0);
        }
    }

    /**
     * 把待下载文件放入下载队列
     */
    public void addDownResQuest(ResQuest rq) {
        if(TextUtils.isEmpty(rq.url)||TextUtils.isEmpty(rq.savepath)){
            throw new IllegalArgumentException("The url or savepath is null or empty.");
        }
        if (curDownTask == null || curDownTask.request == null) {
            // DownTask reads request.processCallback on every notification, so after the
            // replacement below, progress and the result go to the new request's callback.
            insert(rq);
        } else if (!rq.url.equals(curDownTask.request.url)) {
            insert(rq);
        } else {
            // 如果正在下载的 URL 和待插入的释URL 相同，则要将前者顶替掉
            curDownTask.request = rq;
        }
    }

    /**
     * 把文件下载请求对象从待下载队列中删除
     */
    public void deleteDownResquest(String url){
        try {
            synchronized (reqestList) {
            if (reqestList.size()>0){
                // Matches are collected first and removed afterwards, because removing inside the
                // for-each would break its iterator with a ConcurrentModificationException.
                List<ResQuest> _delAppList = new ArrayList<ResQuest>(2);
                for (ResQuest rq : reqestList) {
                    if (rq != null && rq.url != null) {
                        if (rq.url.equals(url)) {
                            _delAppList.add(rq);
                        }
                    }
                }
                if(_delAppList.size()>0){
                    reqestList.removeAll(_delAppList);
                }
            }
            }
            // Releasing the task clears its callback, so its threads no longer reach onDownEnd;
            // the next queued request starts on a later start() call.
            if(curDownTask!=null&&curDownTask.request!=null&&url.equals(curDownTask.request.url)){
                curDownTask.release();
                curDownTask = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public boolean isDowning(){
        // False after pause, because pausing marks the task stopped while it stays set as
        // curDownTask.
        return curDownTask!=null&&!curDownTask.isStopped();
    }
    /**
     * 待检索的资源url 在队列中是否存在
     */
    public boolean isExist(String url) {
        ResQuest rq;
        // Scans from the newest entry and returns at the first url match; entries that are null or
        // have a null url are skipped.
        for(int i=reqestList.size()-1;i>=0 ;i--) {
            rq = reqestList.get(i);
            if (rq != null && rq.url != null) {
                if (rq.url.equals(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isHasNext() {
        synchronized (reqestList) {
            return reqestList.size() > 0;
        }
    }


    @Override
    public synchronized boolean isNetConnected() {
        return DeviceInfoHelper.isNetworkConnected(UpBaseSdk.getContext());
    }

    public boolean isStoped() {
        return stop;
    }

    /**
     * 单个下载任务结束时的回调
     */
     @Override
     public synchronized void onDownEnd() {
         // Cleared first so that a paused or stopped queue ends up idle. Called from executor
         // threads through DownTask when a task succeeds, when it has no piece to fetch, or when
         // it fails while the network is up.
         curDownTask = null;
         if(stop){//如果停了，就不再进行下一轮逻辑处理
             return;
         }
         ResQuest nextRq = null;
         // isHasNext and next lock the same monitor again, which is reentrant, so the check and
         // the removal happen as one step.
         synchronized (reqestList) {
             if (isHasNext()) {
                 nextRq = next();
             }
         }
         if (nextRq != null) {
            curDownTask = new DownTask(nextRq);
            curDownTask.callback = this;
            curDownTask.threadHandler = mThreadHandler;
            curDownTask.startDown();
        } else {
             //到这里说明整个下载的逻辑都执行完毕了
        }
    }

    public void pause() {
        if (!stop) {
            stop = true;
            if(curDownTask!=null){
                curDownTask.pause();
            }
        }
    }

    //恢复下载，如果下载项目没有下载时就会呼叫start()
    public void resume(){
        // Returns early only when the queue is running with a task; otherwise it clears the flag
        // and restarts.
        if(!stop&&curDownTask!=null)
            return;
        stop=false;
        if(curDownTask==null)
            start();
        else {
            // stop() released the task, which dropped its executor and callback.
            curDownTask.callback = this;
            curDownTask.threadHandler = mThreadHandler;
            curDownTask.startDown();//重新去做下载的工作
        }
    }

    /**
     * 开始下载~~~
     */
    public void start() {
        int size;
        synchronized (reqestList) {
            // Size is read under the lock so that the decision below uses one consistent snapshot.
            size = reqestList.size();
        }
        LogHelper.logInfo("===start down queue=== size: "+size);
        // With an empty queue and no task nothing happens, and the stop flag keeps its old value.
        if (size > 0 || curDownTask != null) {
            stop = false;
            if (curDownTask == null) {
                if (size > 0) {
                    curDownTask = new DownTask(next());
                    curDownTask.callback = this;
                    curDownTask.threadHandler = mThreadHandler;
                    curDownTask.startDown();
                }
            } else if (curDownTask.isStopped()) {
                curDownTask.callback = this;
                curDownTask.threadHandler = mThreadHandler;
                curDownTask.start();
            }
        }
    }

    public void start(ResQuest rs) {
        addDownResQuest(rs);
        start();
    }

    /**
     * The released task stays in curDownTask so that resume can restart it; startDown then reloads
     * its piece record from disk. Every pending request is discarded.
     */
    public void stop() {
        if (!stop) {
            stop = true;
            if (curDownTask != null) {
                curDownTask.release();
            }
            reqestList.clear();
        }
    }

    //下载任务过程中会用到的一些回调接口
    public interface  DownCallback{

        /**
         * cur is the number of bytes downloaded so far, total is the file length, and speed is in
         * bytes per second (0 on the first report of a run).
         */
        void onReceive(long cur,long total,long speed);
        void onDownSuccess(ResQuest resQuest);
        /**
         * responseCode is the HTTP status from DownThread, or 1001 or 1002 when DownTask fails
         * before or while setting up its threads.
         */
        void onDownFail(Exception e,int responseCode,ResQuest resQuest);
    }
}
