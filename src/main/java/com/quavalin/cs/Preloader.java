/*
 * Keeps the game's downloaded resources in step with a remote CDN and schedules background
 * preloads. update() runs updateCheck on an UpdateThread, which fetches the init config and
 * derives cdnRoot and saveRoot from its entry URL. It then loads the local version info, either
 * the cached v.json or the packaged one, and fetches the remote v.json when the base versions
 * differ. Changed locales are downloaded through a shared QueueLoader, and onComplete runs after
 * that queue ends or when nothing needs downloading. onComplete builds the data for JavaScript and
 * the preload task list that start() runs on Wi-Fi. Progress goes to activity callbacks and the
 * handler's message codes, while a ResVerInfoSaveThread folds finished locales into
 * localResVerInfo and writes v.json under the Preloader lock.
 */
package com.quavalin.cs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.QueueLoader;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Preloader {

    /**
     * Message codes sent to the handler as the message's what value;
     * LOAD_REMOTE_VERSION_FILE_FAILED carries the last URL tried as obj, and LOAD_FAILED carries a
     * JSON map of error message to count.
     */
    public static final int LOAD_INIT_CONFIG_FAILED = 1;
    public static final int LOCAL_VERSION_FILE_NOT_FOUND = 2;
    public static final int READ_LOCAL_VERSION_FILE_FAILED = 3;
    public static final int SHOW_PROGRESS_BAR = 4;
    public static final int LOAD_REMOTE_VERSION_FILE_FAILED = 5;
    public static final int LOAD_FAILED = 6;
    public static final int UPDATE_LOCAL_VERSION_FILE_FAILED = 7;
    public static final int UPDATE_COMPLETE = 8;

    private static final String TAG = "Preloader";
    private static final String VersionFileName = "v.json";

    private final MainActivity activity;
    private final Handler handler;

    private final String preloadPath;           // 预加载文件的保存根目录
    private String cdnRoot;                     // 远端资源的根路径
    /**
     * Set by updateCheck to preloadPath plus a directory derived from the entry URL; getLocalPath
     * appends file names to it directly, so paths are only meaningful after updateCheck has run.
     */
    private String saveRoot;

    /**
     * Written on the update thread, read and mutated by the save thread under the Preloader lock,
     * and read by load().
     */
    private volatile ResVerInfo localResVerInfo;    // 本地资源版本信息
    /**
     * Keyed by locale name, which doubles as the file name and the download task tag; holds the
     * local map when base versions match, otherwise the remote one.
     */
    private HashMap<String, ResItem> resVersions;   // 远端资源版本信息
    /**
     * Built by onComplete for entries not yet on disk; null means nothing is left to preload, and
     * start() clears it after the last preload task ends.
     */
    private ArrayList<DownloadTask> preloadList;

    private PathMap pathMap;
    private AppVars appVars;                    // 网络配置信息
    private String appVarsText;
    private boolean isUpdated = false;          // 是否已经从网络获取了更新资源列表
    /**
     * Created once in loadTasks and reused, so the preload queue runs on the same loader that ran
     * the update queue.
     */
    private QueueLoader loader;

    private String initJSData;                  // 要传递给 JavaScript 的初始数据，json 格式
    /**
     * Error message to occurrence count for the current queue; loadTasks resets it and
     * reportLoadFailed(true) drops it.
     */
    private HashMap<String, Integer> loadErrorCauses;
    /**
     * Sum of ResItem sizes for the current queue, used as the denominator in progress callbacks;
     * updateCheck sets it for updates and onComplete resets it for preloads.
     */
    private int totalSize;
    private ResVerInfoSaveThread saveThread = null;
    private UpdateThread updateThread;

    public Preloader(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.preloadPath = activity.getFilesDir().getAbsolutePath() + "/preload/";
    }

    /**
     * The asset name is the upper-cased result of utils.md5 on the path string; on a read error
     * pathMap stays null and onComplete sends an empty list instead.
     */
    private void readResourcePathMap() {
        String file = "/pathMap.json";
        file = utils.md5(file).toUpperCase();
        try {
            InputStream is = activity.getAssets().open("game/" + file);
            this.pathMap = JSON.parseObject(utils.readString(is), PathMap.class);
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Depth-first, so each directory is emptied before its own delete is tried; a null listFiles
     * result skips the children.
     */
    private void deleteFolder(File dir) {
        if (!dir.exists()) return;
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files)
                    deleteFolder(f);
            }
        }
        dir.delete();
    }

    /**
     * Wipes the preload tree, the three preference files ("init" holds the app versionCode, "gm"
     * the baseVersion) and the cache dir, so the next updateCheck finds no v.json and starts from
     * the packaged version info.
     */
    public void cleanup() {
        File dir = new File(preloadPath);
        deleteFolder(dir);
        Log.i(TAG, "delete " + dir.getPath());

        activity.deleteSharedPreferences("init");
        activity.deleteSharedPreferences("gm");
        activity.deleteSharedPreferences("path");
        Log.i(TAG, "delete sharedPreferences: init, gm, path");

        dir = activity.getCacheDir();
        deleteFolder(dir);
        Log.i(TAG, "delete " + dir.getPath());
    }

    /**
     * Takes a JSON array of locale names and downloads those not already in localResVerInfo's
     * locales, e.g. ["a","b"] with "a" present downloads only "b". Tasks go straight to
     * DownloadTask.enqueue, not the QueueLoader, and no version info is saved for them. Needs
     * updateCheck to have set localResVerInfo.
     */
    public void load(String param) {
        List<String> locales = JSON.parseArray(param, String.class);
        List<String> preloaded = localResVerInfo.getLocales();
        // Walking backwards keeps removals from shifting the indices still to be visited.
        for (int i = locales.size() - 1; i > -1; --i) {
            String item = locales.get(i);
            if (preloaded.contains(item))
                locales.remove(i);
        }
        if (locales.size() == 0)
            return;

        ArrayList<DownloadTask> taskList = toTaskList(locales);
        DownloadTask[] tasks = taskList.toArray(new DownloadTask[0]);

        DownloadListener2 listener = new DownloadListener2() {
            @Override
            public void taskStart(DownloadTask task) { }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception e) {
                // 文件需重命名
                if (cause == EndCause.COMPLETED)
                    QueueLoader.renameTaskFile(task);
            }
        };

        DownloadTask.enqueue(tasks, listener);
    }

    /**
     * Off Wi-Fi an active preload queue is paused. On Wi-Fi, with no preload list, completion is
     * reported with null; with no loader or an ended queue, a new preload queue starts; with a
     * paused loader, it resumes.
     */
    public void start(boolean isWifi) {
        if (!isWifi) {
            if (preloadList != null && loader != null && !loader.isPaused())
                loader.pause();
            return;
        }

        if (preloadList == null) {
            activity.onPreloadComplete(null);
            killResVerInfoSaveThread();
            return;
        }

        // After the update queue finishes, isQueueEnd lets the same loader start the preload
        // queue.
        if (loader == null || loader.isQueueEnd()) {
            loadTasks(preloadList, new QueueLoader.QueueListener() {
                @Override
                public void queueProgress(long totalLength, int currentIndex, int total) {
                    activity.onPreloadProgress(totalLength, totalSize);
                }

                @Override
                public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed, boolean last) {
                    // The tag holds the locale passed to QueueLoader.buildTask in toTaskList.
                    String locale = (String) task.getTag();

                    if (cause.equals(EndCause.COMPLETED)) {
                        saveLocalResVerInfo(locale);
                        activity.onPreloadComplete(locale);
                    } else
                        onLoadFailed(task, cause, realCause);

                    // Clearing preloadList makes any later start() on Wi-Fi report completion
                    // instead of restarting the queue.
                    if (last) {
                        preloadList.clear();
                        preloadList = null;

                        activity.onPreloadProgress(totalSize, totalSize);
                        activity.onPreloadComplete(null);
                        killResVerInfoSaveThread();
                        Log.e(TAG, "Finish download.");

                        reportLoadFailed(true);
                    }
                }
            });

            Log.e(TAG, "Start download");
        } else if (loader.isPaused()) {
            loader.resume();
        }
    }

    /**
     * Each call makes a new thread; the last update task wakes whichever one this field holds.
     */
    public void update() {
        updateThread = new UpdateThread();
        updateThread.start();
    }

    public void updateCheck() {
        readResourcePathMap();
        // 获取网络更新信息
        String initUrl = null;

        // getIdentifier returns 0 when the app defines no INIT_URL string, in which case the
        // built-in address is used.
        @SuppressLint("DiscouragedApi")
        int res_string_id = activity.getResources().getIdentifier("INIT_URL", "string", activity.getPackageName());
        if (res_string_id != 0)
            initUrl = activity.getString(res_string_id);
        if (initUrl == null)
            initUrl = "https://init-config.example/api/getjsconf";
        appVarsText = utils.requestURL(initUrl);
        // Nothing else is set on this path, so UpdateThread finds loader null and ends.
        if (appVarsText == null) {
            handler.sendEmptyMessage(LOAD_INIT_CONFIG_FAILED);
            return;
        }

        // The raw text is kept as well, since getInitJSData sends it to JavaScript unparsed.
        appVars = JSON.parseObject(appVarsText, AppVars.class);

        // 以 cache 与 appVars 中较大的 baseVersion 为准
        int cacheBaseVersion = getCacheBaseVersion();
        // Example: a cached baseVersion of 12 and a config version of 10 makes 12 the version used
        // for the remote lookup.
        if (cacheBaseVersion > appVars.getVersion())
            appVars.setVersion(cacheBaseVersion);

        // 保存远端资源的根路径
        String entry = appVars.getEntry();
        // cdnRoot keeps everything up to and including the last slash, e.g. entry
        // "cdn/game/index.html" gives "cdn/game/", and getRemoteUrl("v.json", 12) then gives
        // "cdn/game/12/v.json".
        cdnRoot = entry.substring(0, entry.lastIndexOf("/") + 1);
        saveRoot = preloadPath + utils.getFileDirByUrl(entry);

        // Created before getLocalResVerInfo, which reads and writes v.json under this directory.
        File file = new File(saveRoot);
        if (!file.exists())
            file.mkdirs();

        // 本地版本信息
        localResVerInfo = getLocalResVerInfo();
        // Null when the packaged version file cannot be opened, after LOCAL_VERSION_FILE_NOT_FOUND
        // was sent.
        if (localResVerInfo == null)
            return;

        if (localResVerInfo.getPreloaded() == null)
            localResVerInfo.setPreloaded(new ArrayList<>());

        // Matching base versions reuse the local version map and finish without any network
        // request.
        if (localResVerInfo.getBaseVersion() == appVars.getVersion()) {
            resVersions = localResVerInfo.getVersions();
            onComplete();
            return;
        }

        handler.sendEmptyMessage(SHOW_PROGRESS_BAR);

        // 远端版本信息
        String url = getRemoteUrl(VersionFileName, appVars.getVersion());
        String remoteVerJSON = utils.requestURL(url);
        // On failure the same path is retried on the backup CDN by swapping the cdnRoot prefix.
        if (remoteVerJSON == null) {
            if (appVars.getBackupCDN() != null) {
                url = url.replace(cdnRoot, appVars.getBackupCDN());
                remoteVerJSON = utils.requestURL(url);
            }
            if (remoteVerJSON == null) {
                handler.sendMessage(handler.obtainMessage(LOAD_REMOTE_VERSION_FILE_FAILED, url));
                return;
            }
        }

        // 比较本地资源和远端资源的版本(对比 version)，标记是否需要更新
        ResVerInfo remoteVerInfo = JSON.parseObject(remoteVerJSON, ResVerInfo.class);
        this.resVersions = remoteVerInfo.getVersions();
        HashMap<String, ResItem> localVerMaps = localResVerInfo.getVersions();
        List<String> localVerLocales = localResVerInfo.getLocales();
        List<String> preloaded = localResVerInfo.getPreloaded();

        // 清理 locales 中已预加载或版本不一致的项
        for (int i = localVerLocales.size() - 1; i > -1; --i) {
            String item = localVerLocales.get(i);

            // 已在 preloaded 中的项从 locales 中移除
            if (preloaded.contains(item)) {
                localVerLocales.remove(i);
                continue;
            }

            ResItem v1 = localVerMaps.get(item);
            ResItem v2 = resVersions.get(item);
            if (v1 == null || !v1.versionEquals(v2))
                localVerLocales.remove(i);
        }

        // 清理过期的 preloaded 文件
        for (int i = preloaded.size() - 1; i > -1; --i) {
            String item = preloaded.get(i);
            ResItem v1 = localVerMaps.get(item);
            ResItem v2 = resVersions.get(item);
            if (v1 == null || !v1.versionEquals(v2)) {
                preloaded.remove(i);
                delResFile(item);
            }
        }

        // 取出需要更新的项目
        totalSize = 0;
        ArrayList<String> updateList = new ArrayList<>();
        for (String locale : remoteVerInfo.getLocales()) {
            // 跳过已预加载、已本地化或已加入列表的项
            if (!preloaded.contains(locale) && !localVerLocales.contains(locale) && !updateList.contains(locale)) {
                ResItem item = resVersions.get(locale);
                if (item == null) continue;
                updateList.add(locale);
                totalSize = totalSize + item.getSize();
            }
        }

        // onComplete runs here on the update thread, so UpdateThread sees isUpdated and does not
        // wait.
        if (updateList.size() == 0) {
            // preloaded 中所有的资源都可以使用
            onComplete();
            return;
        }

        ArrayList<DownloadTask> taskList = toTaskList(updateList);
        loadTasks(taskList, new QueueLoader.QueueListener() {
            @Override
            public void queueProgress(long totalLength, int currentIndex, int total) {
                activity.onUpdateProgress(totalLength, totalSize);
            }

            @Override
            public void taskEnd(DownloadTask task,
                                EndCause cause,
                                Exception realCause,
                                SpeedCalculator taskSpeed,
                                boolean last) {
                // The locale is queued for the save thread, which copies the remote ResItem into
                // the local versions and adds the locale to preloaded.
                if (cause.equals(EndCause.COMPLETED)) {
                    String locale = (String) task.getTag();
                    saveLocalResVerInfo(locale);
                } else
                    onLoadFailed(task, cause, realCause);

                // Waking the UpdateThread lets it run onComplete now that the update queue is
                // done.
                if (last) {
                    if (updateThread != null) {
                        updateThread.wakeup();
                        updateThread = null;
                    }
                    reportLoadFailed(true);
                }
            }
        });
    }

    /**
     * Counts failures by exception message, or by the EndCause name when there is no exception;
     * e.g. two timeouts and one other error give {timeout:2, ERROR:1}. The first failure of a
     * batch is reported at once, and the full tally is reported when the queue ends.
     */
    private void onLoadFailed(DownloadTask task, EndCause cause, Exception realCause) {
        String errMsg;
        if (realCause == null)
            errMsg = cause.name();
        else
            errMsg = realCause.getMessage();

        // Stripping cdnRoot logs only the relative resource path.
        Log.e(TAG, String.format("%1s load failed: %2s", task.getUrl().replace(cdnRoot, ""), errMsg));

        boolean empty = loadErrorCauses.isEmpty();
        if (loadErrorCauses.containsKey(errMsg))
            loadErrorCauses.put(errMsg, 1 + loadErrorCauses.get(errMsg));
        else
            loadErrorCauses.put(errMsg, 1);

        if (empty)
            reportLoadFailed(false);
    }

    /**
     * With clean set the map is dropped after sending; loadTasks creates a new one before the next
     * queue.
     */
    private void reportLoadFailed(boolean clean) {
        if (loadErrorCauses != null && !loadErrorCauses.isEmpty()) {
            String msg = JSON.toJSONString(loadErrorCauses);
            handler.sendMessage(handler.obtainMessage(LOAD_FAILED, msg));

            if (clean) {
                loadErrorCauses.clear();
                loadErrorCauses = null;
            }
        }
    }

    /**
     * Any existing target file is deleted first, so every task downloads from scratch.
     */
    private void loadTasks(ArrayList<DownloadTask> taskList, QueueLoader.QueueListener listener) {
        for (DownloadTask task : taskList) {
            File file = task.getFile();
            if (file != null && file.exists()) {
                if (file.delete())
                    Log.i(TAG, "delete uncompleted file:" + file.getName());
            }
        }

        if (loadErrorCauses == null)
            loadErrorCauses = new HashMap<>();
        else
            loadErrorCauses.clear();

        // The loader captures resVersions and the config settings only on first creation.
        if (loader == null)
            loader = new QueueLoader(resVersions, appVars.getDownloadCheck(), appVars.getBackupCDN());

        loader.loadTasks(taskList, listener);
    }

    /**
     * Locales with no version entry, or whose save path resolves outside saveRoot (such as a name
     * containing ".."), are skipped; the rest are sorted by DownloadTask's natural ordering.
     */
    private ArrayList<DownloadTask> toTaskList(List<String> locales) {
        ArrayList<DownloadTask> taskList = new ArrayList<>();
        for (String locale : locales) {
            ResItem item = resVersions.get(locale);
            if (item == null) continue;
            String url = getRemoteUrl(locale, item.getVersion());
            String savePath = getLocalPath(locale);
            if (!isUnderSaveRoot(savePath)) {
                Log.e(TAG, "skip resource outside save root: " + locale);
                continue;
            }
            taskList.add(QueueLoader.buildTask(url, savePath, locale, item.getPriority()));
        }
        Collections.sort(taskList);
        return taskList;
    }

    /**
     * Three cases: no readable cache wipes the preload tree and uses the packaged info; an
     * unchanged app versionCode uses the cache as is; an upgraded app merges usable cached
     * resources into the packaged info.
     */
    private ResVerInfo getLocalResVerInfo() {
        int newVersionCode = DeviceInfo.getVersionCode(activity);
        ResVerInfo localResInfo = getCacheResVerInfo();

        // 没有缓存的版本信息时，清空预加载目录，使用包内版本信息
        if (localResInfo == null) {
            // saveRoot is recreated because the wipe removed it.
            deleteFolder(new File(preloadPath));
            File file = new File(saveRoot);
            if (!file.exists())
                file.mkdirs();

            setCacheVersionCode(newVersionCode);
            return getPackageResVerInfo();
        }

        // app 没有升级过的情况，不处理资源版本信息
        int oldVersionCode = getCacheVersionCode();
        if (newVersionCode == oldVersionCode)
            return localResInfo;

        // app 升级过的话，清理不可用的预加载资源，并把可用的整合到包内版本信息里保存
        ResVerInfo packageResInfo = getPackageResVerInfo();
        if (packageResInfo == null)
            return null;

        List<String> a_locales = packageResInfo.getLocales();               // 按 app 打包资源，需要的本地化语言
        List<String> a_preloaded = packageResInfo.getPreloaded();           // 按 app 打包资源，已经预加载好的本地化语言
        HashMap<String, ResItem> a_resVersions = packageResInfo.getVersions();
        HashMap<String, ResItem> c_resVersions = localResInfo.getVersions();
        List<String> c_preloaded = localResInfo.getPreloaded();

        // 缓存中的资源若不在包内 locales 中且版本一致则并入 preloaded，否则删除
        List<String> c_preloads = c_preloaded.isEmpty() ? localResInfo.getLocales() : c_preloaded;
        for (String locale : c_preloads) {
            ResItem v1 = c_resVersions.get(locale);
            ResItem v2 = a_resVersions.get(locale);
            if (!a_locales.contains(locale) && v1 != null && v1.versionEquals(v2)) {
                a_preloaded.add(locale);
            }
            else
                delResFile(locale);
        }

        // The merged info becomes the new v.json before the new versionCode is recorded.
        saveCacheResVerInfo(packageResInfo);
        setCacheVersionCode(newVersionCode);
        return packageResInfo;
    }

    /**
     * A missing or unparsable v.json yields null, which sends getLocalResVerInfo down the
     * wipe-and-reset path.
     */
    private ResVerInfo getCacheResVerInfo() {
        // 已下载的版本信息在 v.json 文件里
        String filePath = getLocalPath(VersionFileName);
        File file = new File(filePath);
        if (!file.exists())
            return null;

        try {
            InputStream inputStream = new FileInputStream(file);
            ResVerInfo info = JSON.parseObject(utils.readString(inputStream), ResVerInfo.class);
            if (info != null && info.getPreloaded() == null)
                info.setPreloaded(new ArrayList<>());
            return info;
        } catch (FileNotFoundException | JSONException e) {
            e.getStackTrace();
        }

        return null;
    }

    /**
     * Writes to a ".temp" sibling and then renames it over v.json, so v.json is replaced only once
     * the whole text has been written; an IOException sends UPDATE_LOCAL_VERSION_FILE_FAILED.
     */
    private void saveCacheResVerInfo(ResVerInfo resVerInfo) {
        String text = JSON.toJSONString(resVerInfo);

        String filePath = getLocalPath(VersionFileName);
        File tempFile = new File(filePath + ".temp");
        try {
            if (!tempFile.exists())
                tempFile.createNewFile();

            OutputStream outputStream = new FileOutputStream(tempFile);
            utils.writeString(text, outputStream);

            File sfFile = new File(filePath);
            tempFile.renameTo(sfFile);
        } catch (IOException e) {
            handler.sendEmptyMessage(UPDATE_LOCAL_VERSION_FILE_FAILED);
        }
    }

    private ResVerInfo getPackageResVerInfo() {
        try {
            InputStream inputStream = activity.getAssets().open(getAssetPath(VersionFileName));
            ResVerInfo info = JSON.parseObject(utils.readString(inputStream), ResVerInfo.class);
            if (info != null && info.getPreloaded() == null)
                info.setPreloaded(new ArrayList<>());
            return info;
        } catch (IOException e) {
            handler.sendEmptyMessage(LOCAL_VERSION_FILE_NOT_FOUND);
            return null;
        }
    }

    /**
     * 0 means no versionCode has been recorded yet.
     */
    private int getCacheVersionCode() {
        SharedPreferences s = activity.getSharedPreferences("init", Context.MODE_PRIVATE);
        return s.getInt("versionCode", 0);
    }

    private void setCacheVersionCode(int versionCode) {
        SharedPreferences s = activity.getSharedPreferences("init", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        editor.putInt("versionCode", versionCode);
        editor.apply();
    }

    /**
     * updateCheck takes the larger of this value and the config version.
     */
    public int getCacheBaseVersion() {
        SharedPreferences s = activity.getSharedPreferences("gm", Context.MODE_PRIVATE);
        return s.getInt("baseVersion", 0);
    }

    public void setCacheBaseVersion(int baseVersion) {
        SharedPreferences s = activity.getSharedPreferences("gm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = s.edit();
        editor.putInt("baseVersion", baseVersion);
        editor.apply();
    }

    /**
     * Paths resolving outside saveRoot are left alone; a missing file is ignored.
     */
    private void delResFile(String fileName) {
        String path = getLocalPath(fileName);
        if (!isUnderSaveRoot(path))
            return;
        File file = new File(path);
        if (file.exists()) file.delete();
    }

    private boolean isUnderSaveRoot(String path) {
        try {
            // Canonical paths resolve ".." and symbolic links, and the trailing separator stops a
            // sibling such as "rootX" from matching "root"; any IOException counts as outside.
            String base = new File(saveRoot).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts the save thread on first use and flags a write, which happens on that thread within
     * about a second.
     */
    public void saveLocalResVerInfo() {
        if (saveThread == null) {
            saveThread = new ResVerInfoSaveThread();
            saveThread.start();
        }

        saveThread.save();
    }

    public void saveLocalResVerInfo(String unit) {
        saveLocalResVerInfo();
        saveThread.enqueue(unit);
    }

    /**
     * The killed thread still does one final drain and write before it exits; clearing the field
     * lets a later save start a new thread.
     */
    public void killResVerInfoSaveThread() {
        if (saveThread != null) {
            saveThread.kill();
            saveThread = null;
        }
    }

    /**
     * Setting isUpdated turns pauseUpdate and resumeUpdate into no-ops. Every remote entry in
     * neither locales nor preloaded becomes preload work, with its size added to totalSize. With
     * none, the save thread is stopped. It holds the lock the save thread writes under, and first
     * takes in the locales that thread has not drained yet.
     */
    private synchronized void onComplete() {
        isUpdated = true;
        if (saveThread != null)
            saveThread.drain();

        // 版本号更新了的话，保存新的版本信息
        int baseVersion = appVars.getVersion();
        // A new base version copies the current version map into the local info and schedules a
        // write.
        if (baseVersion != localResVerInfo.getBaseVersion()) {
            localResVerInfo.setBaseVersion(baseVersion);
            localResVerInfo.setVersions(resVersions);
            saveLocalResVerInfo();
        }

        // 检查是否有需要提前下载的资源
        totalSize = 0;
        ArrayList<String> unloads = new ArrayList<>();
        List<String> oldLocales = localResVerInfo.getLocales();
        List<String> preloaded = localResVerInfo.getPreloaded();
        Set<Map.Entry<String, ResItem>> entries = resVersions.entrySet();
        for (Map.Entry<String, ResItem> entry : entries) {
            String key = entry.getKey();
            if (!oldLocales.contains(key) && !preloaded.contains(key)) {
                unloads.add(key);
                totalSize = totalSize + entry.getValue().getSize();
            }
        }

        if (unloads.size() > 0)
            preloadList = toTaskList(unloads);
        else
            killResVerInfoSaveThread();

        HashMap<String, Object> initData = new HashMap<>();
        // Entries whose version is 0 are left out of the versions sent to JavaScript.
        HashMap<String, Integer> versions = new HashMap<>();     // 版本号不为 0 的资源
        for (Map.Entry<String, ResItem> entry : entries) {
            ResItem item = entry.getValue();
            int v = item.getVersion();
            if (v != 0)
                versions.put(entry.getKey(), v);
        }

        initData.put("baseVersion", baseVersion);
        initData.put("versions", versions);
        initData.put("locales", oldLocales);
        initData.put("preloaded", preloaded);
        // An empty list stands in when readResourcePathMap could not load the map.
        initData.put("pathMap", pathMap == null ? new ArrayList<>() : pathMap.getPaths());
        initData.put("numUnloads", unloads.size());
        initData.put("totalUnloadSize", totalSize);
        initData.put("debug", false);
        String jsonData = JSON.toJSONString(initData);
        // JavaScript receives the raw config text and this JSON joined by "|||".
        initJSData = appVarsText + "|||" + jsonData;
        handler.sendEmptyMessage(UPDATE_COMPLETE);
    }

    /**
     * One-shot: the data and the raw config text are cleared, so a second call returns null.
     */
    public String getInitJSData() {
        String data = initJSData;
        this.initJSData = null;
        this.appVarsText = null;
        return data;
    }

    public AppVars getAppVars() {
        return this.appVars;
    }

    public String getAssetPath(String fileName) {
        return "game/" + fileName;
    }

    public String getLocalPath(String fileName) {
        return saveRoot + fileName;
    }

    public String getPreloadPath() {
        return preloadPath;
    }

    public String getRemoteUrl(String fileName, int version) {
        return this.cdnRoot + version + "/" + fileName;
    }

    /**
     * Only acts during the update phase; once onComplete has run, preloads are paused through
     * start(false) instead.
     */
    public void pauseUpdate() {
        if (!isUpdated && loader != null)
            loader.pause();
    }

    public void resumeUpdate() {
        if (!isUpdated && loader != null)
            loader.resume();
    }

    /**
     * Loops under the Preloader lock; wait(1000) releases the lock, so other synchronized code can
     * run between passes.
     */
    class ResVerInfoSaveThread extends Thread {

        private boolean killing = false;
        private boolean saving = false;
        /**
         * Concurrent because locales are queued from download callbacks on other threads while
         * this thread drains them.
         */
        private final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

        public void enqueue(String unit) {
            queue.add(unit);
            saving = true;
        }

        @Override
        public void run() {
            while (true) {
                synchronized (Preloader.this) {
                    drain();

                    // A pending kill forces one last write even when nothing was flagged.
                    if (saving || killing) {
                        saving = false;
                        saveCacheResVerInfo(localResVerInfo);
                    }

                    if (killing) return;

                    try {
                        Preloader.this.wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /** Takes every queued locale into localResVerInfo; callers hold the Preloader lock. */
        private void drain() {
            while (!queue.isEmpty()) {
                updateInfo(queue.poll());
            }
        }

        /**
         * Copies the remote ResItem into the local version map and adds the locale to preloaded at
         * most once.
         */
        private void updateInfo(String locale) {
            ResItem item = resVersions.get(locale);
            localResVerInfo.getVersions().put(locale, item);

            List<String> preloaded = localResVerInfo.getPreloaded();
            if (!preloaded.contains(locale))
                preloaded.add(locale);
        }

        public void kill() {
            killing = true;
        }

        public void save() {
            saving = true;
        }
    }

    /**
     * Runs updateCheck off the caller's thread. If updateCheck started downloads without reaching
     * onComplete, the thread blocks until the last update task calls wakeup(), then runs
     * onComplete. If it stopped on a failure, the thread ends.
     */
    class UpdateThread extends Thread {
        /**
         * Guards against a wakeup that arrives before wait() starts and against spurious wakeups.
         */
        private boolean woken = false;

        @Override
        public void run() {
            updateCheck();
            // An onComplete already run or a stop before any download leaves nothing to wait for.
            if (!isUpdated && loader != null) {
                synchronized (this) {
                    try {
                        while (!woken)
                            wait();
                        onComplete();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else
                updateThread = null;
        }

        public void wakeup() {
            synchronized (this) {
                woken = true;
                this.notify();
            }
        }
    }
}
