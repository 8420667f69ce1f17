/*
 * Runs a download queue driven by startService intents: the int extra cmdType picks an action, and
 * cmdExtra carries a download or a list. downloads mirrors the queue saved with DbUtils, and
 * runningTasks holds the active DownloadTask2s, capped by maxConcurrentTasks. TaskListener
 * callbacks reach onTaskFinished and onTaskRemoved, which retire a task and start the next waiting
 * download, preferring one of the same video. When nothing is left to pick and no task runs, the
 * service stops itself.
 */
package com.jalbevex.dm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.jalbevex.dm.BaseApplication;
import com.jalbevex.dm.download.DownloadTask2;
import com.jalbevex.dm.model.Download;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadService extends Service {
	
	private List<Download> downloads = new ArrayList<Download>();
	private List<DownloadTask2> runningTasks = new ArrayList<DownloadTask2>();
	private int maxConcurrentTasks = 2;// 最大同时下载数
	private HttpUtils httpUtils;
	private DbUtils dbUtils;
	
	/**
	 * Clearing waiting first keeps pickNextDownload from choosing this download again. The
	 * listener is set before restore(), so any callback raised there is delivered.
	 */
	private DownloadTask2 startTask(Download download) {
		download.setWaiting(false);
		try {
			dbUtils.saveOrUpdate(download);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		DownloadTask2 task = new DownloadTask2(download, httpUtils, dbUtils, this);
		task.setListener(new TaskListener(this, task));
		task.restore();
		return task;
	}
	
	/**
	 * Rebuilds the queue from the database after stopping everything. With maxConcurrentTasks at 2
	 * the loop runs once, and both picks see the same state and return the same download, so at
	 * most one task starts here.
	 */
	private void resumeQueue() {
		stopAllTasks();
		try {
			downloads.addAll(dbUtils.findAll(Download.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < maxConcurrentTasks - 1; i++) {
			Download downloadToStart = pickNextDownload(null);
			Download nextDownload = pickNextDownload(null);
			if (nextDownload != null) {
				runningTasks.add(startTask(downloadToStart));
			}
			
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		dbUtils = ((BaseApplication)getApplication()).getDb();
		httpUtils = ((BaseApplication)getApplication()).getHttp();
	}

	@Override
	public void onDestroy() {
		stopAllTasks();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null)
			return START_STICKY_COMPATIBILITY;
		// A missing cmdType reads as -1 and, like 2 or any other unlisted value, matches no case.
		int cmd = intent.getIntExtra("cmdType", -1);
		switch (cmd) {
		case 1: // 恢复下载队列
			resumeQueue();
			break;

		case 3: { // 加入下载队列
			Download download = (Download) intent.getSerializableExtra("cmdExtra");
			// 如果队列中已经有了不再加入
			if(containsDownload(downloads,download)){
				break;
			}else{
				downloads.add(download);
				try {
					// This save matters when no task runs: resumeQueue then clears the list and
					// reloads it from the database, so the new download survives only through this
					// row.
					dbUtils.saveOrUpdate(download);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}		
			if(runningTasks.size() == 0){
				resumeQueue();
			}else if(runningTasks.size() <= maxConcurrentTasks - 1){
				Download nextDownload = pickNextDownload(null);
				if(nextDownload != null){
					DownloadTask2 task = startTask(nextDownload);
					runningTasks.add(task);
				}
			}
		}
			break;

		case 4: { // 删除下载
			@SuppressWarnings("unchecked")
			List<Download> downloadsToRemove = (List<Download>) intent.getSerializableExtra("cmdExtra");
			// Matched by id, as the tasks below are: the extra holds copies of the queued downloads.
			for (Download d : new ArrayList<Download>(downloads)) {
				if (containsDownload(downloadsToRemove, d))
					downloads.remove(d);
			}
			try {
				dbUtils.deleteAll(downloadsToRemove);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			// A copy: stop(true) ends in onTaskRemoved, which removes the task from runningTasks.
			for (DownloadTask2 task : new ArrayList<DownloadTask2>(runningTasks)) {
				if (containsDownload(downloadsToRemove,task.getDownload()))
					task.stop(true);
			}
		}
			break;

		case 5: { // 继续下载
			Download download = (Download) intent.getSerializableExtra("cmdExtra");
			// Only a task already in runningTasks gets resume(), which pauses its item (the test
			// screen's 暂停 button); a queued download with no task is left as is. A copy: the
			// pause ends in onTaskFinished, which removes the task from runningTasks.
			if (containsDownload(downloads,download)) {
				for (DownloadTask2 task : new ArrayList<DownloadTask2>(runningTasks)) {
					if (download.getId() == task.getDownload().getId()) {
						task.resume();
					}
				}
			}
		}
			break;

		case 6: { // 设为等待状态
			Download download = (Download) intent.getSerializableExtra("cmdExtra");
			if (containsDownload(downloads,download)) {
				// Changes the queued instance found by id rather than the extra, because later
				// picks read the list entries. The index is never -1 here, since containsDownload
				// passed.
				Download queued = downloads.get(indexOfDownload(downloads,download));
				queued.setWaiting(true);
				broadcastUpdate(queued);
				boolean isExist = false;
				// Compares vodId, not id. For example, if a task for vodId 7 is running, another
				// download of vodId 7 stays waiting. It is started when that task ends, because
				// pickNextDownload prefers the same vodId.
				for (DownloadTask2 task : runningTasks) {
					if (task.getDownload().getVodId() == queued.getVodId()) {
						isExist = true;
					}
				}
				if (!isExist && runningTasks.size() < maxConcurrentTasks) {
					DownloadTask2 task = startTask(queued);
					runningTasks.add(task);
				}
			}
		}
			break;
		}
		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * 队列中是否包含下载对象
	 */
	private boolean containsDownload(List<Download> downloads,Download download) {
		for(Download d:downloads){
			if(d.getId() == download.getId()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取下载对象索引
	 */
	private int indexOfDownload(List<Download> downloads,Download download) {
		for(Download d:downloads){
			if(d.getId() == download.getId()){
				return downloads.indexOf(d);
			}
		}
		return -1;
	}
	
	/**
	 * Downloads held by a running task are skipped, matched by id. Calling this can stop the
	 * service: when nothing qualifies and runningTasks is empty, stopServiceIfIdle runs.
	 */
	private Download pickNextDownload(Download download) {
		Download ret = null;

		List<Download> runningDownloads = new ArrayList<Download>();
		// 正在运行的下载任务
		for (DownloadTask2 task : runningTasks) {
			if(task.getDownload() != null){
				runningDownloads.add(task.getDownload());		
			}
		}
		
		// 查找是否还有相同视屏类型的下载任务
		if (download != null) {
			int vodId = download.getVodId();
			for (Download d : downloads) {
				if (d.getVodId() == vodId
						&& d.isWaiting()
						&& containsDownload(runningDownloads,d) == false) {
					ret = d;
					break;
				}
			}
		}
		// 找下一个需要现在的下载
		if (ret == null) {
			for (Download d : downloads) {
				if (d.isWaiting()&& containsDownload(runningDownloads,d) == false) {
					ret = d;
					break;
				}
			}
		}
		if (ret == null)
			stopServiceIfIdle();
		return ret;
	}

	/**
	 * Called by TaskListener on prepared, failed, paused or waiting. The next download is picked
	 * while the finished task is still listed, so its own download counts as running and is not
	 * chosen, and the idle check does not stop the service. All exceptions are ignored.
	 */
	void onTaskFinished(DownloadTask2 task) {
			try {
				// 选取需要继续下载任务的下载对象
				Download downloadToStart = pickNextDownload(task.getDownload());
				// 移除runningTasks中完成下载的对象
				Iterator<DownloadTask2> it = runningTasks.iterator();
				while(it.hasNext()){
					DownloadTask2 t = it.next();
					if(t.getDownload().getId() == task.getDownload().getId()){
						it.remove();
					}
				}
				// 停止该任务
				task.pause();
				// 开始下任务下载
				// (pause() reports onStopped, whose onTaskRemoved may have started it already)
				if (downloadToStart != null && downloadToStart.isWaiting()) {
					runningTasks.add(startTask(downloadToStart));
				}
			} catch (Exception e) {
			}
	}

	/**
	 * Persists the download, then broadcasts it under this action with the download in cmdExtra.
	 * The broadcast is sent even if the save fails.
	 */
	final void broadcastUpdate(Download download) {
		try {
			dbUtils.saveOrUpdate(download);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("cmdExtra", download);
		intent.setAction("com.jalbevex.dm.downloadService.broadcast");
		sendBroadcast(intent);
		
	}
	
	private void stopAllTasks() {
		// Emptying the queue first means callbacks raised by pause() find nothing to pick, so no
		// task starts during shutdown. Each download is saved as waiting so that resumeQueue can
		// pick it again.
		downloads.clear();
		// A copy: pause() ends in onTaskRemoved, which removes the task from runningTasks.
		for (DownloadTask2 task : new ArrayList<DownloadTask2>(runningTasks)) {
			try {
				Download download = task.getDownload();
				download.setWaiting(true);
				dbUtils.saveOrUpdate(download);
				task.pause();
			} catch (Exception e) {
			}
		}		
		runningTasks.clear();
	}

	/**
	 * Called when a task stops. Unlike onTaskFinished, it neither pauses the task nor rechecks
	 * waiting before starting the picked download.
	 */
	void onTaskRemoved(DownloadTask2 task) {
		try {
			// 选取需要继续下载任务的下载对象
			Download downloadToStart = pickNextDownload(task.getDownload());
			// 移除runningTasks中完成下载的对象
			Iterator<DownloadTask2> it = runningTasks.iterator();
			while(it.hasNext()){
				DownloadTask2 t = it.next();
				if(t.getDownload().getId() == task.getDownload().getId()){
					it.remove();
				}
			}
			// 开始下任务下载
			if (downloadToStart != null) {
				runningTasks.add(startTask(downloadToStart));
			}
		} catch (Exception e) {
		}
	}

	private void stopServiceIfIdle() {
		if (runningTasks.size() == 0)
			try {
				stopSelf();
			} catch (Exception e) {
			}
	}
}
