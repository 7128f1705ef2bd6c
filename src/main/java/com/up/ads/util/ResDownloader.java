/*
 * Keeps local copies of the resources named by SettingsManager in step with its current config.
 * These are one resource package, checked and unzipped into the res directory, and up to three
 * files per ad, checked and copied into the cache directory. It acts as the DownQueue callback for
 * every request it creates. activeQuests maps each URL to its in-flight request, retryQueue holds
 * failed requests that one delayed task re-queues, and currentQuest marks the package download so
 * onDownSuccess can tell it apart. updateResources must run before any download callback, since it
 * creates both maps and the queue.
 */
package com.up.ads.util;

import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdInfo;
import com.up.ads.manager.settings.SettingsManager;
import com.up.ads.tool.Helper;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.SpHelper;
import com.up.ads.tool.TrackingHelper;
import com.up.ads.tool.down.DownQueue;
import com.up.ads.tool.down.ResQuest;
import com.up.ads.tool.utils.FileReadUtil;
import com.up.ads.tool.utils.Md5Utils;
import com.up.ads.tool.utils.UnZipper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ResDownloader implements DownQueue.DownCallback {

    private static ResDownloader instance;

    private int maxConcurrent = 1;

    private DownQueue downQueue;

    /**
     * Keyed by URL; a later newQuest for the same URL replaces the entry.
     */
    private Map<String, ResQuest> activeQuests;

    /**
     * Failed requests by URL. Entries stay until the download succeeds, the retry limit is
     * reached, or updateResources finds the URL no longer used; each run of retryTask re-queues
     * all of them.
     */
    private Map<String, ResQuest> retryQueue;


    /**
     * The package request, compared by identity in onDownSuccess and cleared only after its MD5
     * check passes.
     */
    private ResQuest currentQuest;

    private int resState;


    private boolean unzipped;
    private long lastUnzipTime;

    public static ResDownloader getInstance() {
        if (instance == null) {
            instance = new ResDownloader();
        }
        return instance;
    }

    /**
     * Returns null before the map exists, as on the first updateResources, and for a null or
     * unknown URL.
     */
    private ResQuest findQuest(String url) {
        if (activeQuests != null && activeQuests.containsKey(url)) {
            return activeQuests.get(url);
        }
        return null;
    }

    private ResQuest newQuest(String url, long fileSize, String md5, String savepath) {
        ResQuest quest = new ResQuest();
        quest.fileSize = fileSize;
        quest.md5 = md5;
        quest.processCallback = this;
        quest.savepath = savepath;
        quest.url = url;
        activeQuests.put(url, quest);
        return quest;
    }

    /**
     * Counts the attempt first, then queues the quest only while the count stays below the limit.
     * With a limit of 3, counts 1 and 2 are queued and count 3 is dropped. A queued quest also
     * posts the retry task.
     */
    private void scheduleRetry(ResQuest quest) {
        quest.retryTimes++;
        if (quest.retryTimes < SettingsManager.getInstance().getMaxRetry()) {
            synchronized (this.retryQueue) {
                if (!retryQueue.containsKey(quest.url)) {
                    retryQueue.put(quest.url, quest);
                }
                postRetryTask();
            }
        }
    }

    private void enqueueDownload(String url, long fileSize, String md5) {
        if (!TextUtils.isEmpty(url) && !StorageDirs.hasCache(url)) {
            String path = StorageDirs.toLocalPath(url);

            // 确定存放的路径
            File dir = StorageDirs.getTempDir();
            File file = new File(dir, path + "tmp");

            // 创建一个下载请求，并放到队列中
            ResQuest quest = newQuest(url, fileSize, md5, file.getAbsolutePath());
            downQueue.addDownResQuest(quest);
        }
    }

    private void moveQuest(Map<String, ResQuest> target, String url) {
        // Moving the entry removes it from activeQuests, which is how updateResources separates
        // still-used requests from stale ones.
        ResQuest quest = findQuest(url);
        if (quest != null) {
            target.put(url, quest);
            if(activeQuests!=null){
                activeQuests.remove(url);
            }

        }
    }

    private Runnable retryTask;

    private void postRetryTask() {
        // At most one retry task is pending, and calls made while it waits do nothing. run clears
        // the field first, so a failure during the re-queued downloads can post a new task.
        if (retryTask == null) {
            retryTask = new Runnable() {
                @Override
                public void run() {
                    retryTask = null;
                    synchronized (retryQueue) {
                        // Quests are re-added without leaving retryQueue, so onDownFail still
                        // finds them there and counts each further failure.
                        for (String url : retryQueue.keySet()) {
                            ResQuest quest = retryQueue.get(url);
                            downQueue.addDownResQuest(quest);
                        }
                    }
                    downQueue.start();
                }
            };
            // Runs five seconds later on the work thread; updateResources cancels it through this
            // same Runnable reference.
            Helper.runOnWorkThread(retryTask, 5000);
        }
    }

    public void updateResources() {
        SettingsManager setting = SettingsManager.getInstance();
        if (setting != null) {
            // 如果正在等待重试，先将等待中的重试任务取消
            if (retryTask != null) {
                Helper.removeOnWorkThread(retryTask);
                retryTask = null;
            }

            if (retryQueue == null) {
                retryQueue = new HashMap<String, ResQuest>();
            }

            // 将无用的下载取消
            Map<String, ResQuest> usedQuests = new HashMap<String, ResQuest>();

            // The package URL is moved first, so an in-flight package download survives the stale
            // cleanup below and findQuest finds it again afterwards.
            String resUrl = setting.getResUrl();
            moveQuest(usedQuests, resUrl);

            ArrayList<AdInfo> ads = setting.getAdInfos();
            if (ads != null && activeQuests != null) {
                //遍历当前所有广告，从activeQuests中提取利用到的下载请求到usedQuests里
                for (AdInfo ad : ads) {
                    moveQuest(usedQuests, ad.resUrl1);
                    moveQuest(usedQuests, ad.resUrl2);
                    moveQuest(usedQuests, ad.resUrl3);
                }
            }
            //遍历剩余状态下载请求
            if (activeQuests != null && activeQuests.size() > 0) {
                ArrayList<String> staleUrls;
                synchronized (activeQuests) {
                    staleUrls = new ArrayList<String>(activeQuests.keySet());
                }
                for (String url : staleUrls) {
                    synchronized (retryQueue) {
                        retryQueue.remove(url);
                    }
                    if (downQueue != null) {
                        downQueue.deleteDownResquest(url);
                    }
                }
                synchronized (activeQuests) {
                    activeQuests.clear();
                }
            }

            if (activeQuests == null) {
                activeQuests = new HashMap<String, ResQuest>();
            }

            //判断usedQuests里是否有下载请求，有就全部放到activeQuests里补充保留到现在
            if (usedQuests.size() > 0) {
                synchronized (activeQuests) {
                    activeQuests.putAll(usedQuests);
                }
                usedQuests.clear();
            }

            if (downQueue == null) {
                downQueue = new DownQueue();
            }

            // With no in-flight package request, a new one is made only if resUrl differs from the
            // URL saved under FINISH_RES_URL_KEY after the last successful unzip. The timestamped
            // temp name keeps each attempt's file distinct.
            ResQuest resQuest = findQuest(resUrl);
            if(resQuest==null){
                this.resState = 0;
                String sp = SpHelper.getString(UPAdsSdk.getContext(),
                        "FINISH_RES_URL_KEY");
                if(!TextUtils.isEmpty(resUrl) && (sp==null || !sp.equals(resUrl))){
                    File dir = StorageDirs.getTempDir();
                    File temp = new File(dir, "adsRes_" + System.currentTimeMillis() + ".ziptmp");
                    String md5 = setting.getResMd5();
                    resQuest = newQuest(resUrl, setting.getResSize(), md5, temp.getAbsolutePath());
                    downQueue.addDownResQuest(resQuest);
                }
            }

            // currentQuest is set even when it is null; with no package to fetch, every later
            // success is handled as an ad file.
            this.currentQuest = resQuest;
            if (this.currentQuest != null) {
                //有资源包需要下载时优先开始
                TrackingHelper.build()
                        .setKey("_NEW_SSD_DLD")
                        .log();
                downQueue.start(this.currentQuest);
            }

            if (ads != null) {
                for (AdInfo ad: ads) {
                    // Each ad gives up to three URL, size and MD5 triples, and enqueueDownload
                    // skips the empty or already cached ones.
                    enqueueDownload(ad.resUrl1, ad.resSize1, ad.resMd51);
                    enqueueDownload(ad.resUrl2, ad.resSize2, ad.resMd52);
                    enqueueDownload(ad.resUrl3, ad.resSize3, ad.resMd53);
                }
            }

            downQueue.start();
        }
    }

    @Override
    public void onReceive(long size, long speed, long progress) { }

    // 下载失败，需要重试几次
    @Override
    public void onDownFail(Exception e, int code, ResQuest quest) {
        // A first failure is recorded in retryQueue and posts the retry task, as does a later
        // failure of the same quest below the limit.
        synchronized (activeQuests) {
            // Removed first, so a failed request no longer counts as running while it waits for a
            // retry.
            activeQuests.remove(quest.url);
        }
        //增加下载未成功埋点log
        TrackingHelper.build()
                .setKey("_NEW_SSD_DLDNOK").log();

        synchronized (retryQueue) {
            if (retryQueue.containsKey(quest.url)) {
                // 如果重试列表里已经有了，就增加重试次数，
                quest.retryTimes++;
                // Starting from retryTimes 0 with a limit of 3, the first failure only enters
                // retryQueue. The second and third failures raise the count to 1 and 2 and wait
                // for the retry task. The fourth reaches 3, ends retrying and puts the request
                // back into activeQuests.
                if (quest.retryTimes < SettingsManager.getInstance().getMaxRetry()) {
                     // 不超过次数就正常忽略，交给定时任务重试
                    postRetryTask();
                } else {
                    // 否则就移除重试任务
                    retryQueue.remove(quest.url);
                    synchronized (activeQuests) {
                        activeQuests.put(quest.url, quest);    // 然后加入到待响应事件中去
                    }
                }
            } else {
                // 第一次出现，就加入重试队列
                retryQueue.put(quest.url, quest);
                postRetryTask();
            }
        }
    }

    @Override
    public void onDownSuccess(ResQuest quest) {
        // 下载成功，就需要移除重试任务（万一对方重复了）
        synchronized (activeQuests) {
            activeQuests.remove(quest.url);
        }
        synchronized (retryQueue) {
            if (retryQueue.containsKey(quest.url)) {
                retryQueue.remove(quest.url);
            }
        }

        // 额外的，还需要验证文件
        if (currentQuest != quest) {
            try {
            	File file = new File(quest.savepath);
                boolean match = false;
                if (quest.md5 == null) {
                    // 没有MD5就不校验
                    match = true;
                } else {
                    // 文件的Md5是否匹配
                    String fileMd5 = Md5Utils.fileMd5(quest.savepath);
                    match = quest.md5.equals(fileMd5);
                }
                
                if (!match) {
                	LogHelper.logInfo("image资源，下载完成后，md5检验失败："+file.getAbsolutePath());

                    file.delete();
                    // 移除，等待下次重试
                    scheduleRetry(quest);
                } else {
                    // The finished file is copied to its cache path, which is what hasCache tests
                    // later. The temp file is deleted whether or not the copy succeeded.
                    File saveFile = new File(StorageDirs.getCacheDir(), StorageDirs.toLocalPath(quest.url));
                	LogHelper.logInfo("image资源，下载完成后，复制结果："  + FileReadUtil.copyFile(file.getAbsolutePath(), saveFile.getAbsolutePath()));

                	LogHelper.logInfo("image资源，下载完成后，保存路径："  + saveFile.getAbsolutePath());
                	file.delete();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            // A pending retry is also posted once every active download has finished.
            if (activeQuests.size() == 0 && retryQueue.size() > 0) {
                postRetryTask();
            }
        } else if (currentQuest == quest) {
            //增加下载成功的埋点日志
            TrackingHelper.build()
                    .setKey("_NEW_SSD_DLDOK")
                    .log();
            try {
                String fileMd5 = Md5Utils.fileMd5(quest.savepath);
                LogHelper.logInfo("res资源，下载资源md5：" + fileMd5);
                LogHelper.logInfo("res资源，原来资源md5：" + quest.md5);

                // currentQuest is cleared only when the MD5 matches or is null; after a mismatch
                // it stays set, so the retried download is still handled as the package.
                if (quest.md5 == null || quest.md5.equals(fileMd5)) {
                    this.currentQuest = null;
                    lastUnzipTime = System.currentTimeMillis();
                    unzipped = true;
                    String path = StorageDirs.getResDir().getAbsolutePath();
                    LogHelper.logInfo("res资源，下载路径："  + quest.savepath);
                    LogHelper.logInfo("res资源，解压路径："  + path);


                    boolean unzipSuccess = false;
                    // Only a return value of 3 from UnZipper.unzip counts as success; the files go
                    // straight into the res directory.
                    if (UnZipper.unzip(quest.savepath, path) ==  3) {
                        unzipSuccess = true;
                    }

                    LogHelper.logInfo("res资源，解压结果："  + unzipSuccess);

                    if (unzipSuccess) {
                        // Saving the URL makes updateResources skip this package until the config
                        // names a different one. A failed unzip saves nothing, so the next update
                        // downloads the package again.
                        SpHelper.putString(UPAdsSdk.getContext(),"FINISH_RES_URL_KEY", quest.url);
                    }
                } else {
                    // 下载完成，但是MD5不匹配
                    File file = new File(quest.savepath);
                	LogHelper.logInfo("res资源，下载完成后，md5检验失败："+file.getAbsolutePath());

                    file.delete();
                    // 移除，等待下次重试
                    scheduleRetry(quest);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

}
