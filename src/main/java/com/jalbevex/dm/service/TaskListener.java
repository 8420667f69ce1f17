/*
 * Forwards one DownloadTask2's events to DownloadService, always reporting the task's own download
 * rather than the callback argument. Start and progress events only save and broadcast. Prepared,
 * failed, paused and waiting events also retire the task through onTaskFinished.
 */
package com.jalbevex.dm.service;

import com.jalbevex.dm.download.DownloadTask2;
import com.jalbevex.dm.model.Download;

class TaskListener implements DownloadTask2.DownloadListener {
	private final DownloadTask2 task;

	final DownloadService service;

	TaskListener(DownloadService service, DownloadTask2 task) {
		this.service = service;
		this.task = task;
	}

	@Override
	public void onStarted(Download download) {
		service.broadcastUpdate(task.getDownload());
	}

	@Override
	public void onPrepared(Download download) {
		service.broadcastUpdate(task.getDownload());
		service.onTaskFinished(task);
	}

	@Override
	public void onFailed(Download download) {
		service.broadcastUpdate(task.getDownload());
		service.onTaskFinished(task);
	}

	@Override
	public void onProgress(Download download) {
		service.broadcastUpdate(task.getDownload());
	}

	@Override
	public void onStopped(Download download) {
		// No broadcast here; onTaskRemoved starts the next download without pausing this task.
		service.onTaskRemoved(task);
	}

	@Override
	public void onPaused(Download download) {
		service.broadcastUpdate(task.getDownload());
		service.onTaskFinished(task);
	}

	@Override
	public void onWaiting(Download download) {
		service.broadcastUpdate(task.getDownload());
		service.onTaskFinished(task);
	}
}
