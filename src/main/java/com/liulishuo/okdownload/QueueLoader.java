package com.liulishuo.okdownload;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;
import com.quavalin.cs.ResItem;
import com.quavalin.cs.utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads the resource update one task after another. Each file is written under a temporary
 * name beside its save path and renamed once it is complete (and, with downloadCheck, once its MD5
 * matches). A failed task is tried once more under the backup CDN, when one is set.
 */
public class QueueLoader extends DownloadListener2 {
    private static final String TEMP_SUFFIX = ".download";

    public interface QueueListener {
        void queueProgress(long totalLength, int currentIndex, int total);

        void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed, boolean last);
    }

    private final HashMap<String, ResItem> versions;
    private final boolean downloadCheck;
    private final String backupCDN;

    private List<DownloadTask> tasks;
    private QueueListener listener;
    private int index;
    private long completedLength;       // bytes of the tasks already done in this queue
    private long taskLength;            // bytes of the running task
    private SpeedCalculator taskSpeed = new SpeedCalculator();
    private boolean onBackup;           // the current task runs under the backup CDN
    private boolean paused = false;
    private boolean queueEnd = true;

    public QueueLoader(HashMap<String, ResItem> versions, boolean downloadCheck, String backupCDN) {
        this.versions = versions;
        this.downloadCheck = downloadCheck;
        this.backupCDN = backupCDN;
    }

    /** The tag is the locale; the file downloads under a temporary name beside savePath. */
    public static DownloadTask buildTask(String url, String savePath, String locale, int priority) {
        File file = new File(savePath + TEMP_SUFFIX);
        DownloadTask task = new DownloadTask.Builder(url, file.getParent(), file.getName())
                .setPriority(priority)
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(false)
                .build();
        task.setTag(locale);
        return task;
    }

    public static boolean renameTaskFile(DownloadTask task) {
        File file = task.getFile();
        return file != null && file.renameTo(new File(getSavePath(task)));
    }

    private static String getSavePath(DownloadTask task) {
        String path = task.getFile().getPath();
        return path.substring(0, path.length() - TEMP_SUFFIX.length());
    }

    public void loadTasks(List<DownloadTask> taskList, QueueListener listener) {
        this.tasks = taskList;
        this.listener = listener;
        paused = false;
        index = 0;
        completedLength = 0;
        onBackup = false;
        queueEnd = taskList.isEmpty();
        if (!queueEnd)
            tasks.get(index).enqueue(this);
    }

    /** The running task is cancelled, and starts again from where it stopped on resume. */
    public void pause() {
        paused = true;
        if (!queueEnd)
            tasks.get(index).cancel();
    }

    public void resume() {
        if (!paused)
            return;
        paused = false;
        if (!queueEnd)
            tasks.get(index).enqueue(this);
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isQueueEnd() {
        return queueEnd;
    }

    @Override
    public void taskStart(DownloadTask task) {
        taskSpeed = new SpeedCalculator();
    }

    @Override
    public void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {
        taskLength = 0;
    }

    @Override
    public void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
        taskLength = info.getTotalOffset();
    }

    @Override
    public void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {
        taskLength += increaseBytes;
        taskSpeed.downloading(increaseBytes);
        listener.queueProgress(completedLength + taskLength, index, tasks.size());
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
        // A pause cancels the task; resume starts it again.
        if (cause == EndCause.CANCELED && paused)
            return;
        taskSpeed.endTask();

        String locale = (String) task.getTag();
        ResItem item = versions.get(locale);
        if (cause == EndCause.COMPLETED && downloadCheck && !item.getHash().equalsIgnoreCase(utils.getFileMD5(task.getFile()))) {
            task.getFile().delete();
            cause = EndCause.ERROR;
            realCause = new IOException("md5 check failed");
        }

        if (cause != EndCause.COMPLETED && backupCDN != null && !onBackup) {
            onBackup = true;
            String url = backupCDN + item.getVersion() + "/" + locale;
            DownloadTask backupTask = buildTask(url, getSavePath(task), locale, task.getPriority());
            tasks.set(index, backupTask);
            backupTask.enqueue(this);
            return;
        }

        if (cause == EndCause.COMPLETED) {
            completedLength += task.getFile().length();
            renameTaskFile(task);
        }
        onBackup = false;
        index++;
        queueEnd = index >= tasks.size();
        listener.taskEnd(task, cause, realCause, taskSpeed, queueEnd);
        if (!queueEnd && !paused)
            tasks.get(index).enqueue(this);
    }
}
