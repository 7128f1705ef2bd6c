/*
 * Queues batches of report items and sends them one chunk at a time on the base queue's handler,
 * retrying failures and pausing while the network is down. submitData wraps a list in a
 * RequestBatch and addRequest schedules sendTask. sendTask drains the queue head first, merging
 * small fresh batches and asking each batch for its next chunk string before handing it to
 * ReportSender. The busy and delayed flags, read under the base lock, make sure only one send pass
 * is running or pending at a time. waitingNetwork records an interrupted pass, so that
 * onNetWorkChanged can restart it when connectivity returns.
 */
package com.up.ads.analysis.net.request;

import com.up.ads.analysis.device.Logger;
import com.up.ads.analysis.net.queue.BaseQueue;
import com.up.ads.analysis.f.http.ReportSender;
import com.up.ads.analysis.network.state.AnalysisListener;
import com.up.ads.analysis.network.state.AnalysisObserver;
import com.up.ads.analysis.sdk.api.SdkConfig;

import java.util.List;

/**
 * 发送http请求
 */
public class HttpSession extends BaseQueue<RequestBatch> implements AnalysisListener{


    /**
     * Supplies the connectivity check and receives a completion callback for every finished chunk,
     * whether it succeeded or was dropped.
     */
    private RequestListener listener;

    /**
     * 累计请求数
     */
    private int requestSeq;
    /**
     * Set when a pass stopped because the network was down; only then does a connectivity change
     * schedule a new pass.
     */
    private boolean waitingNetwork;
    /**
     * 构造函数
     */
    public HttpSession() {
        super();
        AnalysisObserver.getInstance().addListener(this);
    }

    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that an addRequest arriving during this pass sees busy and does not
            // post a second task.
            delayed = false;
            if (listener != null && !listener.isNetworkConnected()){
                waitingNetwork = true;
                if (SdkConfig.verbose)
                    Logger.log("mTryExeHttpSendRequestRun，网络未连接，停止发送，等待网络");
                return;
            }
            waitingNetwork = false;
            RequestBatch toRequest;
            boolean doit = true;
            while (doit) {
                toRequest = null;
                lock();
                busy = true;

                int size = requests.size();
                if (SdkConfig.debug)
                    Logger.log("mTryExeHttpSendRequestRun list size: " + requests.size());
                if (size > 0) {
                    toRequest = requests.get(0);
                    if (SdkConfig.debug)
                        Logger.log("mTryExeHttpSendRequestRun request: " + toRequest + "，geTryTimes: " + toRequest.getTryTimes());

                    // A batch that has not sent anything yet (position 0) and holds fewer than 50
                    // items absorbs every later unsent batch until it reaches 50. For example, 40
                    // + 30 items gives one batch of 70. Merged batches are removed, so i stays put
                    // while size shrinks.
                    if ( (toRequest.dataList != null) && (toRequest.getPosition() == 0) && (toRequest.dataList.size() <50)) { //如果未下发数据过半条，则尝试合并
                        int i = 1;
                        while (i < size && toRequest.dataList.size() < 50) {
                            final RequestBatch mayAdd = requests.get(i);
                            if ((mayAdd.dataList != null) && (mayAdd.getPosition() == 0)){
                                toRequest.dataList.addAll(mayAdd.dataList);
                                requests.remove(mayAdd);
                                size = requests.size();
                            }else{
                                i++;
                            }
                        }
                    }
                    doit = true;
                } else {
                    doit = false;
                }

                unlock();
                // A null request means the queue was empty; doit is already false, so this
                // continue ends the loop.
                if ((toRequest == null) || (toRequest.dataList == null)) continue;

                // A try count of 0 means the previous chunk succeeded or nothing has been sent
                // yet, so the next chunk is built from position. A count above 0 resends the
                // already built chunk unchanged.
                boolean buildNew = toRequest.getTryTimes() <= 0;
                if (buildNew && !toRequest.hasMoreData()) { //续传数据没有更多数据，直接删除
                    lock();
                    requests.remove(toRequest);
                    unlock();
                    continue;
                }
                String dataString = !buildNew ? toRequest.getDataString() : toRequest.rebuildChunk();
                if (dataString == null) {
                    //有内部错误
                    lock();
                    requests.remove(toRequest);
                    unlock();
                    continue;
                }
                if (SdkConfig.debug)
                    Logger.log("[Request-" + toRequest.requestId + "-P" + toRequest.getChunkCount() + "]第" + (toRequest.getTryTimes() + 1) + "次" + toRequest.getBatchSize() + "条发送数据的id列表：" + toRequest.getIdString());
                // A chunk may be sent up to 4 times: try counts 0, 1 and 2 allow a retry, and at 3
                // canRetry fails. Across the whole batch, sending stops after more than 128
                // attempts.
                boolean success = ReportSender.send(dataString);
                toRequest.incrementSendAttempts();
                if (!success) {
                    if (SdkConfig.debug)
                        Logger.log("[Request-" + toRequest.requestId + "-P" + toRequest.getChunkCount() + "]第" +(toRequest.getTryTimes() + 1)+"次发送数据失败");
                    if (toRequest.canRetry() && !toRequest.hasExceededAttempts()) {
                        boolean isNetworkAlive = listener.isNetworkConnected();
                        if (isNetworkAlive){
                            toRequest.incrementTryTimes();
                        }else{
                            if (SdkConfig.debug)
                                Logger.log("[Request-" + toRequest.requestId + "-P" + toRequest.getChunkCount() + "]第" + (toRequest.getTryTimes() + 1) + "网络未连接，中断发送");

                            // buildChunk has already moved position past this chunk, so rebuilding
                            // would skip its items. Raising the count to 1 makes the resumed pass
                            // resend the stored string instead.
                            if (toRequest.getTryTimes() == 0) {
                                toRequest.incrementTryTimes();
                            }
                            if (SdkConfig.debug)
                                Logger.log("mTryExeHttpSendRequestRun failed request: " + toRequest + "，geTryTimes: " + toRequest.getTryTimes());
                            waitingNetwork = true;
                            //中断发送，等待网络恢复后重试
                            break;
                        }
                    }else{
                        // A chunk that ran out of retries is dropped along with its whole batch.
                        // The loop carries on with other batches only if the network is still up.
                        finishRequest(toRequest, false);
                        if (listener.isNetworkConnected()) {
                            if (SdkConfig.debug)
                                Logger.log("mTryExeHttpSendRequestRun give up current request，try to send other datas. ");
                        } else {
                            waitingNetwork = true;
                            break;
                        }
                    }
                } else {
                    if (SdkConfig.debug)
                        Logger.log("[Request-" + toRequest.requestId + "-P" + toRequest.getChunkCount() + "]第" + (toRequest.getTryTimes() + 1) + "次发送数据成功");
                    // On success the batch stays queued if it has items left, and its reset try
                    // count makes the next pass build the following chunk.
                    finishRequest(toRequest, true);
                }
            }
            enterState();
            busy = false;
            if (SdkConfig.debug)
                Logger.log("HttpSession mTryExeHttpSendRequestRun 执行完成，剩余任务数：" + requests.size());
            exitState();
        }
    };

    /**
     * Ids come from a running counter, so they rise in submission order. A task is posted only
     * when no pass is running or waiting; otherwise the running loop picks up the new batch,
     * because it re-reads the queue size on every pass.
     */
    private void addRequest(RequestBatch toAdd) {
        lock();
        requests.add(toAdd);
        requestSeq += 1;
        toAdd.requestId = requestSeq;
        boolean localBusy = busy;
        boolean localDelay = delayed;
        unlock();
        if (SdkConfig.debug)
            Logger.log("addRequest size: " + requests.size());
        if (!localBusy && !localDelay) {
            delayed = true;
            handler.postDelayed(sendTask, 50);
        }
    }

    /**
     * Does nothing while a pass is running or already scheduled, so repeated calls never stack up
     * tasks.
     */
    public void retryLater(int delay) {
        enterState();
        boolean localBusy = busy;
        boolean localDelay = delayed;
        exitState();
        if (localBusy || localDelay) {
            if (SdkConfig.debug)
                Logger.log("doTryAgain 当前任务繁忙，busing：" + localBusy + "，existDelayTrying " + localDelay);
            return;
        }
        delayed = true;

        handler.postDelayed(sendTask, delay);
    }

    /**
     * Success resets the try count so the next chunk is built fresh. Failure, or a batch with
     * nothing left, removes the batch from the queue. The listener hears about every chunk in
     * either case.
     */
    private void finishRequest(RequestBatch finish, boolean success) {
        if (SdkConfig.debug)
            Logger.log("doFinishAfterHttpPost success：" + success);
        if (success)
            finish.resetTryTimes();
        if (!success || !finish.hasMoreData()){
            lock();
            requests.remove(finish);
            unlock();
        }
        if ((listener != null)) {
            if (SdkConfig.debug)
                Logger.log("doFinishAfterHttpPost call requestComplete");
            listener.onRequestComplete(finish, success);
        }
    }


    public void setListener(RequestListener l) {
        this.listener = l;
    }

    /**
     * Null or empty lists are ignored, so no batch without items is queued.
     */
    public void submitData(List dataList) {
        if (dataList == null) return;
        if (dataList.size() > 0) {
            RequestBatch request = new RequestBatch(dataList);
            addRequest(request);
        }
    }

    @Override
    public void onNetWorkChanged(boolean connted, boolean iswifi) {
        if (SdkConfig.debug)
            Logger.log("ALYHttpSession onNetWorkChanged, connted: " + connted + ",iswifi: " + iswifi + ", waitnetwork: " + waitingNetwork);
        if (waitingNetwork && connted) {
            waitingNetwork = false;
            retryLater(100);
        }
    }

    /**
     * Reports busy once two or more batches are waiting.
     */
    public boolean isBusy() {
        return getQueueSize() >= 2;
    }

    /**
     * Reads the size without taking the lock, unlike getQueueSize.
     */
    public int getPendingCount() {
        return requests != null ? requests.size() : 0;
    }

    public int getQueueSize() {
        enterState();
        int size = requests != null ? requests.size() : 0;
        exitState();
        return size;
    }
}
