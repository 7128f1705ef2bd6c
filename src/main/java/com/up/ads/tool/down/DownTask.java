/*
 * Runs one download request from start to finish. startDown runs on the executor: it loads the
 * PieceRecord for the url and save path or creates a new one, splits the file into pieces and
 * submits one DownThread per piece. The threads report through onThreadDownByte, which updates and
 * periodically saves the record and reports progress to the request's processCallback. They also
 * report through onThreadDownFinish, which settles success or failure and then calls the queue's
 * onDownEnd. callback and threadHandler must be set before startDown or start; release clears
 * them.
 */
package com.up.ads.tool.down;

import com.up.ads.tool.LogHelper;

import java.io.File;
import java.util.Vector;

/**
 * 文件下载的逻辑
 *  负责具体任务的一些状态管理，
 *  及创建所需要的下载线程
 */
public class DownTask implements IDownListener {

    /**
     * Null after release. In that state end-of-task notifications go nowhere, and isNetConnected
     * reports true.
     */
    protected DownQueueCallback callback;
    protected TaskExecutor threadHandler;

    protected ResQuest request;

    private Vector<DownThread> threads = new Vector<DownThread>();
    private long totalLength = 0; // 文件总大小
    private long downloadedLength = 0; // 已下载部分大小
    private boolean stopped;
    private boolean finished;
    private File saveFile;
    private static boolean sessionFlag = false;
    private PieceRecord pieceRecord;

    /**
     * Static, so all DownTask instances share this save timestamp. 0 means no timestamp yet, and
     * it is reset before every fresh save and on every stop.
     */
    private static long lastSaveTime = 0;
    /**
     * Speed window: the time and the byte count since the last resetSpeed.
     */
    private long intervalStart;
    private long intervalBytes;

    public DownTask(ResQuest rq) {
        this.request = rq;
        this.stopped = false;
    }

    /**
     * 下载进度回调
     */
    private void notifyReceive(long total, long length, long speed) {
        if(request!=null&&request.processCallback!=null){
            request.processCallback.onReceive(total,length,speed);
        }
    }

    /**
     * 停止所有下载线程；参数为 false 时保存下载记录，
     * 为 true 时删除下载记录和已下载的文件
     */
    private void stopThreads(boolean rangeSupported) {
        if (this.threads != null) {
            // stopped is set before the threads are told to stop, so that their late byte and
            // finish callbacks are ignored. pause is the only caller and passes false.
            stopped = true;
            for (DownThread itm : this.threads) {
                itm.stop();
            }

            if(pieceRecord!=null){
                // Resetting the timestamp makes the next byte callback start a new one-second save
                // interval.
                lastSaveTime = 0;
                if(!rangeSupported){
                    pieceRecord.saveRecord();
                }else{
                    pieceRecord.deleteRecord();
                    if(saveFile!=null&& saveFile.exists()){
                        saveFile.delete();
                    }
                }
            }

            this.threads.clear();
        }
    }

    private void splitPieces(long fileLen) {
        long stIndex = 0;
        // With NP = 1 there is a single piece. For fileLen 1000, s = 1000 and the piece is [0,
        // 999] with index 0. For fileLen 0 the piece is [0, -1], which createThreads skips.
        int NP = 1;// 使用 n 个的下载 进行下载
        this.pieceRecord.setFileLength(fileLen);
        long s = fileLen / NP; // 每个下载 平均下载资源大小
        for (int i = 0; i < NP; i++, stIndex += s) {
            long end = stIndex + s - 1;
            if (i >= 0) {
                end = fileLen - 1;
            }
            pieceRecord.addPiece(stIndex, end, i);
        }
    }

    private void resetSpeed() {
        this.intervalStart = System.currentTimeMillis();
        this.intervalBytes = 0;
    }

    //创建下载线程，交给 threadHandler 执行
    private void createThreads() {
        String path = request.savepath;
        this.saveFile = new File(path);
        // Creates the parent directories for a new file; the file itself is created when a thread
        // opens it.
        if ((!this.saveFile.exists()) && (!this.saveFile.getParentFile().exists()))
            this.saveFile.getParentFile().mkdirs();
        int count = pieceRecord.getPieceCount();
        if (count > 0) {
            Vector<DownThread> dthreads = new Vector<DownThread>();
            DownPiece dp;
            for (int i = 0; i < count; i++) {
                dp = pieceRecord.getPiece(i);
                long st = dp.start;
                long end = dp.end;
                // Pieces with end - start < 0 get no thread, including [0,-1] from a zero
                // fileSize. If no piece gets a thread, the task fails and the queue moves on.
                boolean isSmall = (end - st) < 0;
                if (!isSmall) {
                    DownThread thread = new DownThread(this.request.url, dp, this.saveFile, true);
                    thread.setListener(this);
                    dthreads.add(thread);
                }else{
                    LogHelper.logInfo("ActivitPiece size : "+(end-st)+",start:"+st+",end:"+end);
                }
            }
            if (dthreads.isEmpty()) {
                finished = true;
                notifyFail(new Exception("no piece to download: " + request.url), 1002);
                if (callback != null)
                    callback.onDownEnd();
                return;
            }
            int c = dthreads.size();
            // Threads are submitted last piece first; with the single piece from splitPieces the
            // order has no effect.
            for(int i=c-1;i>=0;i--){
                threadHandler.execute(dthreads.get(i));
            }
            // Only the threads in this list are stopped by stopThreads.
            threads = dthreads;
        }
    }

    private void notifySuccess(){
        if(request!=null&&request.processCallback!=null){
            request.processCallback.onDownSuccess(request);
        }
    }

    /**
     * Used by DownQueue to resume a stopped task from its in-memory record. After release the
     * record is null, so the task falls back to startDown, which reads the record from disk. A
     * record that is already complete is deleted and reported as a success without any network
     * access.
     */
    void start() {
        try {
            stopped = false;
            finished = false;
            if (this.pieceRecord == null) {
                startDown();
                return;
            }
            boolean rangeFinished = this.pieceRecord.isFinished();
            if(!rangeFinished) {
                this.totalLength = this.pieceRecord.getFileLength();
                this.downloadedLength = this.pieceRecord.getDownloadedLength();

                this.resetSpeed();
                notifyReceive(this.downloadedLength, this.totalLength, 0);

                createThreads();
            } else {
                this.pieceRecord.deleteRecord();
                notifySuccess();
                if (callback != null)
                    callback.onDownEnd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // 1001 marks a failure in start, and 1002 marks one in startDown.
            notifyFail(new Exception(e), 1001);
        }
    }

    protected void notifyFail(Exception e, int responseCode) {
        if(request!=null&&request.processCallback!=null){
            request.processCallback.onDownFail(e,responseCode,request);
        }
    }

    void startDown() {
        // Runs on threadHandler, which therefore must not be null; a released task needs its
        // executor set again before this is called.
        threadHandler.execute(new Runnable() {
            @Override
            public void run() {
                LogHelper.logInfo("startDown: "+request.url);
                stopped = false;
                finished = false;

                pieceRecord = new PieceRecord(request.url,request.savepath);
                downloadedLength = 0;

                if (!pieceRecord.exists) {
                    try {
                        // For a new record the length comes from request.fileSize, not from the
                        // server. A fileSize of 0 yields no usable piece, and the task fails with
                        // 1002.
                        totalLength = request.fileSize;
                        LogHelper.logInfo("set contentLength by fileSize: "+totalLength);

                        resetSpeed();
                        notifyReceive(downloadedLength, totalLength, 0);
                        splitPieces(totalLength); // 分片
                        lastSaveTime = 0;
                        // The record is written before any thread starts, so an interrupted
                        // download can be resumed from the first byte.
                        pieceRecord.saveRecord();

                        createThreads();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        notifyFail(new Exception(t), 1002);
                    }
                } else {
                    try {
                        // An existing record means an earlier run: progress restarts from the
                        // saved downloaded length.
                        totalLength = pieceRecord.getFileLength();
                        downloadedLength = pieceRecord.getDownloadedLength();

                        if(!pieceRecord.isFinished()) {
                            resetSpeed();
                            notifyReceive(downloadedLength, totalLength, 0);
                            createThreads();
                        } else {
                            pieceRecord.deleteRecord();
                            notifySuccess();
                            if (callback != null)
                                callback.onDownEnd();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        notifyFail(new Exception(t), 1002);
                    }
                }
            }
        });
    }

    protected void pause() {
        // Keeps the record on disk so that a later start or startDown continues from it.
        stopThreads(false);
    }

    public boolean isStopped(){
        return this.stopped;
    }

    protected void release() {
        try {
            // Stops the threads and saves the record first. The stopped flag then makes their
            // remaining callbacks no-ops.
            pause();
            this.callback = null;
            this.threadHandler = null;
            this.pieceRecord = null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public boolean isNetConnected() {
        if (this.callback == null) {
            return true;
        }
        return this.callback.isNetConnected();
    }

    //下载过程中的数据流回调
    @Override
    public synchronized void onThreadDownByte(long len, int threadIndex) {
        try {
            if (stopped)
                return;

            long speed = 0;
            DownQueue.DownCallback callback = request.processCallback;
            if (pieceRecord == null)
                return;
            pieceRecord.addDownloaded(len, threadIndex);
            downloadedLength = pieceRecord.getDownloadedLength();

            // The first report only sets the timestamp; after that, the record is saved when at
            // least 1000 ms have passed since the last save. Example: stamped at t=0, reports at
            // 400 and 900 do not save, and the report at 1200 saves and sets the stamp again.
            if (lastSaveTime == 0) {
                lastSaveTime = System.currentTimeMillis();
            } else {
                boolean isSaveRecoard = (System.currentTimeMillis() - lastSaveTime) < 1000;
                if (!isSaveRecoard) {
                    lastSaveTime = System.currentTimeMillis();
                    pieceRecord.saveRecord();
                    LogHelper.logInfo("onThreadDownByte() savePieceRecoard: ");
                }
            }
            intervalBytes += len;
            // speed = bytes × 1000 / elapsed ms, for example 512000 bytes in 2000 ms gives 256000
            // B/s. If no time has elapsed, the division throws and the catch below skips that
            // progress report.
            boolean isFirst = intervalStart <= 0;
            if (!isFirst)
                speed = intervalBytes * 1000 / (System.currentTimeMillis() - intervalStart);
            else
                intervalStart = System.currentTimeMillis();

            if (callback != null)
                callback.onReceive(downloadedLength, totalLength, speed);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //当前子线程下载完成时的回调
    @Override
    public synchronized void onThreadDownFinish(boolean result, Exception e, int responseCode, DownPiece piece, long contentLength) {
        // Only the first finish report in a run has any effect, because start and startDown clear
        // finished again.
        if (finished)
            return;
        LogHelper.logInfo("onThreadDownFinish r: "+result+", stoped :"+this.stopped+" st:" + piece.start + ",ed:" + piece.end);

        if (stopped)
            return;

        // Any piece finishing successfully ends the whole task; with the single piece, that piece
        // is the entire file.
        if (result) {
            pieceRecord.isFinished();

            LogHelper.logInfo("onThreadDownFinish success,len:" + pieceRecord.getFileLength()+",rc:"+pieceRecord.getDownloadedLength()+", r: "+pieceRecord.isFinished());

            finished = true;
            pieceRecord.deleteRecord();
            notifySuccess();
            if (callback != null) {
                callback.onDownEnd();
            }
        } else {
            finished = true;
            // The record is saved so that a later run resumes from it, and pause marks the task
            // stopped.
            pieceRecord.saveRecord();
            pause();
            notifyFail(e, responseCode);

            // While offline, onDownEnd is not called, so the queue keeps this stopped task as
            // curDownTask, and a later DownQueue.start resumes it through start().
            if (isNetConnected()&&callback!=null) {
                callback.onDownEnd();
            }
        }
    }
}
