/*
 * Hosts a game engine inside one Android activity and connects it to a resource updater, a
 * platform SDK and device services. onCreate builds the engine wrapper, registers the
 * script-callable interfaces, shows a loading screen with a repair button and starts the update.
 * The updater reports back through InnerHandler messages, and UPDATE_COMPLETE leads to runGame,
 * which initializes the engine with the entry URL and places its view under the loading layout.
 * Script calls arrive as named callbacks, and many of them answer by calling a matching script
 * interface. Lifecycle events are forwarded to the SDK manager, and the isEgretReady and isRunGame
 * flags decide which messages may be sent to script.
 */
package com.quavalin.cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.egret.video.EgretVideoHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    private SDKManager sdkMgr = null;
    private EgretNativeAndroid nativeAndroid = null;//Egret的交互类
    private Preloader preloader;//资源预加载
    private Boolean isEgretReady = false;//引擎是否已开始渲染
    private NetworkManager netMgr;//网络处理
    public ProgressBar progressBar;//游戏启动加载进度条
    public TextView progressText;//游戏启动加载进度文本
    private EgretVideoHelper videoHelper;
    private FrameLayout rootLayout = null;
    /**
     * Index of the loading background image, from 1 to 6 once showLoadingView has run. Script
     * reads it through "getLoadingBgIdx".
     */
    private int loadingBgIdx = 1;
    /**
     * runGame removes the button from the layout and sets this to null, so later code sees null
     * once the game has started.
     */
    private ImageView repairButton = null;
    /**
     * Set at the end of a successful runGame. finish and onTrimMemory talk to the engine only
     * while this is true.
     */
    private boolean isRunGame = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be created first, because the GL check, the config and the interface registration
        // all go through it.
        nativeAndroid = new EgretNativeAndroid(this);

        // Returns before the layout, preloader and SDK manager are set up; only the toast is
        // shown, and the activity closes, so onDestroy alone follows.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            super.finish();
            return;
        }
        /**
         * 设置调试开关。
         *
         * Set to false for disable debug.
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = false;
        netMgr = new NetworkManager(this);
        InnerHandler handler = new InnerHandler(this.getMainLooper(), this);
        // Created before the layout because showLoadingView and addRepairButton resolve image
        // paths through the preloader. The handler runs on the main looper, so its messages may
        // touch views.
        this.preloader = new Preloader(this, handler);
        // Registered before runGame initializes the engine, so each name exists by the time script
        // starts calling.
        setExternalInterfaces(this);

        // Resolves the layout by name at run time. The layout must define views with the ids
        // "progressBar", "progressText" and "loadingBg", which showLoadingView looks up.
        int layoutId = getResources().getIdentifier("activity_update", "layout", getPackageName());
        setContentView(layoutId);
        rootLayout = findViewById(android.R.id.content);
        // Assigns progressBar and progressText, which SHOW_PROGRESS_BAR and onUpdateProgress use.
        showLoadingView();
        addRepairButton();

        // Built after the layout is set and before the update starts. Most lifecycle forwarding
        // below relies on it being non-null.
        sdkMgr = new SDKManager(this, this.nativeAndroid);
        // The update reports back through handler messages. UPDATE_COMPLETE launches the game.
        this.preloader.update();
    }

    private void addRepairButton(){
        repairButton = new ImageView(this);
        // The unit-scale matrix keeps the source size, and the view is then sized to the bitmap in
        // pixels.
        Matrix matrix = new Matrix();
        matrix.postScale(1, 1);
        // These stay 0 when the image cannot be opened, so the button is still added, but with a 0
        // by 0 size.
        float w = 0, h = 0;
        try {
            String texturePath = this.preloader.getAssetPath("ui_1/login/login_repair.png");
            InputStream is = getAssets().open(texturePath);
            Bitmap src = BitmapFactory.decodeStream(is);
            is.close();
            Bitmap image = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            repairButton.setImageBitmap(image);
            w = image.getWidth();
            h = image.getHeight();
        }catch (IOException e){
            e.printStackTrace();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)w, (int)h);
        // The margins are raw pixels, placing the button near the top-left corner of the content
        // area.
        layoutParams.leftMargin = 10;
        layoutParams.topMargin = 20;
        repairButton.setLayoutParams(layoutParams);
        rootLayout.addView(repairButton);
        // Brought to the front so it sits above the inflated loading layout, which was added to
        // the content view first.
        repairButton.bringToFront();
        repairButton.invalidate();
        repairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRepair();
            }
        });
    }

    /**
     * Asks for confirmation before wiping local patches. Only the positive button calls cleanUp;
     * the negative one just closes the dialog.
     */
    private void onClickRepair() {
        new AlertDialog.Builder(this).setTitle("该操作会清除本地的补丁并重新下载补丁，请在良好的网络环境下进行。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cleanUp();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    /**
     * Also reached from script through the "cleanup" interface. The preloader clears its local
     * data before the restart, so the new launch begins its update from that cleared state.
     */
    private void cleanUp(){
        this.preloader.cleanup();
        this.restartApp();
    }

    /**
     * finish runs first, so this instance shuts down, including the engine if it is running. The
     * launch intent then opens a new instance with CLEAR_TOP. If the package has no launch intent,
     * the app just closes.
     */
    private void restartApp(){
        finish();
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
    }

    /**
     * Holds the activity weakly so that pending updater messages do not keep a finished activity
     * alive. A message that arrives after the activity has been collected is dropped.
     */
    private static class InnerHandler extends Handler {
        WeakReference<MainActivity> mActivity;

        public InnerHandler(Looper looper, MainActivity activity) {
            super(looper);
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }

            // The failure codes only show a toast, except LOAD_FAILED, which forwards an error to
            // script. SHOW_PROGRESS_BAR reveals the progress views and UPDATE_COMPLETE starts the
            // game.
            switch (msg.what) {
                case Preloader.LOAD_INIT_CONFIG_FAILED:
                    Toast.makeText(theActivity, "加载初始配置失败！", Toast.LENGTH_LONG).show();
                    break;
                case Preloader.LOCAL_VERSION_FILE_NOT_FOUND:
                    Toast.makeText(theActivity, "本地版本文件丢失！", Toast.LENGTH_LONG).show();
                    break;
                case Preloader.READ_LOCAL_VERSION_FILE_FAILED:
                    Toast.makeText(theActivity, "读取本地版本文件失败！", Toast.LENGTH_LONG).show();
                    break;
                case Preloader.SHOW_PROGRESS_BAR:
                    // showLoadingView assigned these views during onCreate, before the update
                    // started, so they are set by the time this message arrives.
                    theActivity.progressBar.setVisibility(View.VISIBLE);
                    theActivity.progressText.setVisibility(View.VISIBLE);
                    break;
                case Preloader.LOAD_REMOTE_VERSION_FILE_FAILED:
                    Toast.makeText(theActivity, "请求最新版本信息文件失败：" + msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case Preloader.LOAD_FAILED:
                    // 异常 显示返回启动页面按钮
                    String info = (String)msg.obj;
                    // The error is dropped when the engine is not rendering yet, because no script
                    // is running to receive it.
                    if(theActivity.isEgretReady) {
                        theActivity.nativeAndroid.callExternalInterface("onError", info);
                    }
                    break;
                case Preloader.UPDATE_LOCAL_VERSION_FILE_FAILED:
                    Toast.makeText(theActivity, "更新本地版本信息文件失败！", Toast.LENGTH_LONG).show();
                    break;
                // 资源更新结束，游戏准备启动
                case Preloader.UPDATE_COMPLETE:
                    theActivity.runGame();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns byte counts into a percent and a size label. total must be non-zero, or the division
     * throws. A percent lower than the bar's current value is ignored, so the bar never moves
     * backward. Totals above 1 MiB are shown in MB and smaller ones in KB. For example, 3145728 of
     * 10485760 bytes gives 30 percent and 3.00 of 10.00 MB.
     */
    public void onUpdateProgress(long current, long total) {
        int progress = (int)(100 * current / total);
        if(progress < this.progressBar.getProgress()){
            return;
        }
        this.progressBar.setProgress(progress);
        float ret = 0.0f;
        float tot = 0.0f;
        String unit = "";
        if(total > 1024 * 1024){
            ret = current / (1024.0f * 1024.0f);
            tot = total / (1024.0f * 1024.0f);
            unit = "MB";
        }else{
            ret = current / (1024.0f);
            tot = total / (1024.0f);
            unit = "KB";
        }
        // The digits after each % are minimum widths, not argument positions. So with "MB", the
        // second unit pads to "  MB", and a progress of 30 becomes "   30".
        String text = String.format("资源下载中...[%1.2f%2s/%3.2f%4s] %5d%%", ret, unit, tot, unit, progress);
        this.progressText.setText(text);
    }

    /**
     * Reports preload progress to script as "current:total". The widths only pad short values: 5
     * of 12 gives "5:12", while 3 of 7 gives "3: 7".
     */
    public void onPreloadProgress(long current, long total) {
        String result = String.format("%1d:%2d", current, total);
        this.nativeAndroid.callExternalInterface("preloadProgress", result);
    }

    /**
     * Sends text such as "true,false" to script only after the engine renders, but it always
     * steers the preloader: losing the network pauses the update and regaining it resumes it.
     * Script can also trigger this on demand through "getNetwork".
     */
    public void onNetworkStatusChanged(boolean isAvailable, boolean isWifi){
        if(this.isEgretReady) {
            String result = String.format("%s,%s", isAvailable, isWifi);
            this.nativeAndroid.callExternalInterface("onNetworkChanged", result);
        }
        if(null != this.preloader) {
            //网络断开，暂停更新操作
            if (!isAvailable) {
                this.preloader.pauseUpdate();
            }else{
                this.preloader.resumeUpdate();
            }
        }
    }

    /**
     * Stores the local root path so that the next launch's showLoadingView can read downloaded
     * backgrounds, points the engine at the preload path, then initializes it with the entry URL
     * from the app vars. On failure it shows a toast and returns, which leaves the loading screen
     * and repair button in place and isRunGame false.
     */
    private void runGame() {
        String path = this.preloader.getLocalPath("");
        setPreloadEntryPath(path);
        this.nativeAndroid.config.preloadPath = this.preloader.getPreloadPath();

        String url = this.preloader.getAppVars().getEntry();
        if(!this.nativeAndroid.initialize(url)){
            Toast.makeText(MainActivity.this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        FrameLayout fl = this.nativeAndroid.getRootFrameLayout();
        // Inserted at index 0 so the engine view sits under the loading layout, which moves to
        // index 1. hideLoadingView relies on that position.
        rootLayout.addView(fl, 0);
        // videoHelper is assigned only here. All video interfaces use it.
        this.videoHelper = new EgretVideoHelper(this,this.nativeAndroid.getRootFrameLayout());
        DeviceInfo.init(this);

        if(this.repairButton != null) {
            rootLayout.removeView(this.repairButton);
            this.repairButton = null;
        }

        // 设置常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.isRunGame = true;
    }

    /**
     * On first launch nothing is stored yet. The empty default makes showLoadingView check the
     * bare relative texture path, then fall back to the bundled asset if no such file exists.
     */
    private String getPreloadEntryPath(){
        SharedPreferences share = getSharedPreferences("path", MODE_PRIVATE);
        return share.getString("saveRoot", "");
    }

    /**
     * apply writes to disk in the background. The value is read back only by showLoadingView on a
     * later launch.
     */
    private void setPreloadEntryPath(String path){
        SharedPreferences share = getSharedPreferences("path", MODE_PRIVATE);
        SharedPreferences.Editor sharedEdit=share.edit();
        sharedEdit.putString("saveRoot", path);
        sharedEdit.apply();
    }

    private void showLoadingView(){
        this.progressBar = findViewById(getResources().getIdentifier("progressBar", "id", getPackageName()));
        this.progressText = findViewById(getResources().getIdentifier("progressText", "id", getPackageName()));
        ImageView bgView = findViewById(getResources().getIdentifier("loadingBg", "id", getPackageName()));
        // Math.random() returns a value in [0, 1), so the index runs from 1 to 6. For example,
        // 0.55 times 6 is 3.3, which casts to 3, plus 1 gives 4, so loading_bg4.jpg is loaded.
        loadingBgIdx = (int)(Math.random() * 6) + 1;
        String texturePath = "ui_1/loading/loading_bg" + loadingBgIdx + ".jpg";
        try {
            File file = new File(getPreloadEntryPath() + texturePath);
            // A downloaded copy under the saved root wins over the bundled asset. On any
            // IOException the background stays empty and startup continues.
            InputStream is = file.exists() ? new FileInputStream(file) : getAssets().open(this.preloader.getAssetPath(texturePath));
            Bitmap image = BitmapFactory.decodeStream(is);
            is.close();
            bgView.setImageBitmap(image);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Called by script through "hideLoading" after runGame. The bitmap is released first, then
     * child 1 of the content view is removed. After runGame, child 1 is the inflated loading
     * layout, because the engine frame is at index 0 and the repair button has been removed.
     */
    private void hideLoadingView() {
        ImageView bgView = findViewById(getResources().getIdentifier("loadingBg", "id", getPackageName()));
        bgView.setImageBitmap(null);
        rootLayout.removeViewAt(1);
    }

    /**
     * Tells the SDK first. Only once the game is running does it notify script with "onSdkQuit"
     * and exit the engine. The GL failure path in onCreate calls super.finish directly and so
     * skips this method while sdkMgr is still null.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void finish() {
        this.sdkMgr.finish();
        if(this.isRunGame) {
            nativeAndroid.callExternalInterface("onSdkQuit", "");
            nativeAndroid.exitGame();//Egret退出游戏
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and handed to the SDK, which decides whether to leave. Script's
        // "sdkQuit" takes the same path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sdkMgr.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkMgr.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkMgr.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdkMgr.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdkMgr.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        sdkMgr.onStart();
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdkMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Pauses and resumes the engine together with the activity. The engine object exists from
     * onCreate, even before runGame initializes it.
     */
    @Override
    protected void onResume() {
        sdkMgr.onResume();
        this.nativeAndroid.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        sdkMgr.onPause();
        this.nativeAndroid.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        sdkMgr.onStop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        sdkMgr.onRestart();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // This check covers the GL failure path, where onCreate returns before sdkMgr is built but
        // onDestroy still runs.
        if (sdkMgr != null) {
            sdkMgr.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdkMgr.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The framework calls this before onCreate, while sdkMgr is still null, which is why the
        // check is needed.
        if(this.sdkMgr != null){
            this.sdkMgr.attachBaseContext(newBase);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level to script as text such as "android15", and only while the game is
        // running.
        if(this.isRunGame){
            this.nativeAndroid.callExternalInterface("onMemoryWarnning", "android" + level);
        }
    }

    /**
     * Each registration maps a name that script can call to a callback that receives one string.
     * Replies go back through callExternalInterface under another name; for example, "getFileMD5"
     * is answered by "onFileMD5". The activity argument is this activity and serves where the
     * inner classes need a Context.
     */
    @SuppressWarnings("deprecation")
    private void setExternalInterfaces(MainActivity activity){
        this.nativeAndroid.setExternalInterface("cleanup", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                cleanUp();
            }
        });

        this.nativeAndroid.setExternalInterface("openURL", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Any failure to parse or open the link, such as no app handling the scheme, is
                // only logged.
                try {
                    Uri uri = Uri.parse(message);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    MainActivity.this.startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        this.nativeAndroid.setExternalInterface("joinQQ", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                try {
                    // message is appended unencoded as the uin parameter. If starting the chat app
                    // fails, a toast asks the user to check that it is installed.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + message;
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(activity, "请检查是否安装QQ", Toast.LENGTH_LONG).show();
                }
            }
        });

        this.nativeAndroid.setExternalInterface("joinQQGroup", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                Intent intent = new Intent();
                // message becomes the last, still-encoded k value of the group link, so it must
                // already be safe to place in that query.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + message));
                try {
                    MainActivity.this.startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        this.nativeAndroid.setExternalInterface("getFileMD5", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Replies with the literal text "null" when the file is not in local storage. Only
                // the downloaded copy is hashed, never bundled assets.
                String md5 = "null";
                String path = MainActivity.this.preloader.getLocalPath(message);
                File file = new File(path);
                if(file.exists()) {
                    md5 = utils.getFileMD5(file);
                }
                MainActivity.this.nativeAndroid.callExternalInterface("onFileMD5", md5);
            }
        });

        this.nativeAndroid.setExternalInterface("getInitJSData", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                HashMap<String, Object> notchInfo = DeviceInfo.hasNotchInScreen(activity);
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics metric = new DisplayMetrics();
                display.getMetrics(metric);
                // The top safe-area inset is the notch height when DeviceInfo reports a notch, and
                // 0 otherwise; for an 80-pixel notch, safeArea becomes [0, 80, 0, 0]. getMetrics
                // here may leave out system decorations, unlike the getRealMetrics used in
                // "hasNotchInScreen".
                int offset = ((boolean)notchInfo.get("hasNotchInScreen")) ? (int)notchInfo.get("notchHeight") : 0;
                HashMap<String, Object> values = new HashMap<>();
                values.put("useCutout", MainActivity.this.nativeAndroid.config.useCutout ? 1 : 0);
                int[] screenSize = {metric.widthPixels, metric.heightPixels};
                values.put("screenSize", screenSize);
                int[] safeArea = {0, offset, 0, 0};
                values.put("safeArea", safeArea);
                // The reply joins the preloader data and the device JSON with "|||", so script
                // must split on that separator.
                String data = MainActivity.this.preloader.getInitJSData() + "|||" + JSON.toJSONString(values);
                MainActivity.this.nativeAndroid.callExternalInterface("onInitJSData", data);
            }
        });

        this.nativeAndroid.setExternalInterface("adjustEvent", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.sdkMgr.adjustEvent(message);
            }
        });

        this.nativeAndroid.setExternalInterface("showUserCenter", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.sdkMgr.showUserCenter();
            }
        });

        this.nativeAndroid.setExternalInterface("showCustomerService", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.sdkMgr.showCustomerService();
            }
        });

        this.nativeAndroid.setExternalInterface("exitGame", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Only the exact text "restart" relaunches the app. Anything else, including null,
                // closes the activity.
                if(message != null && message.equals("restart")){
                    MainActivity.this.restartApp();
                }else {
                    activity.finish();
                }
            }
        });

        this.nativeAndroid.setExternalInterface("copyText", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                DeviceInfo.copyText(message);
            }
        });

        this.nativeAndroid.setExternalInterface("getRemoteResVersion", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // The config request runs on a new thread so that its blocking network call does
                // not hold up the caller; the reply is sent from that worker thread. A response
                // that does not parse into AppVars is reported as version 0. An INIT_URL string
                // resource, when present, overrides the built-in address.
                Runnable runnable = new Runnable(){
                    @Override
                    public void run(){
                        int resID = getResources().getIdentifier("INIT_URL", "string", getPackageName());
                        String baseURL = (resID != 0) ? getString(resID) : "https://config.example/cbwf1/api/getjsconf";
                        String data = utils.requestURL(baseURL);
                        AppVars vars = null;
                        try {
                            vars = JSON.parseObject(data, AppVars.class);
                        } catch (com.alibaba.fastjson.JSONException e) {
                            e.printStackTrace();
                        }
                        int version = vars != null ? vars.getVersion() : 0;
                        String info = version + "";
                        MainActivity.this.nativeAndroid.callExternalInterface("onGetRemoteResVersion", info);
                    }
                };
                new Thread(runnable).start();
            }
        });

        this.nativeAndroid.setExternalInterface("getVersionName", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                String versionName = "";
                // No reply is sent if the package lookup fails.
                try  {
                    PackageManager pm = getApplicationContext().getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
                    versionName = packageInfo.versionName;
                    MainActivity.this.nativeAndroid.callExternalInterface("onGetVersionName", versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        this.nativeAndroid.setExternalInterface("setBaseVersion", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // message must be a decimal integer. Anything else throws NumberFormatException
                // out of the callback.
                int version = Integer.parseInt(message);
                MainActivity.this.preloader.setCacheBaseVersion(version);
            }
        });

        this.nativeAndroid.setExternalInterface("getLoadingBgIdx", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.nativeAndroid.callExternalInterface("onLoadingBgIdx", loadingBgIdx + "");
            }
        });

        this.nativeAndroid.setExternalInterface("hideLoading", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.hideLoadingView();
            }
        });

        this.nativeAndroid.setExternalInterface("getNetwork", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                onNetworkStatusChanged(netMgr.isAvailable(), netMgr.isWifi());
            }
        });

        this.nativeAndroid.setExternalInterface("preload", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // A message beginning with "[" is passed to load as a list. Any other text calls
                // start, with true only for exactly "on". A null message throws.
                if(message.indexOf("[") == 0) {
                    MainActivity.this.preloader.load(message);
                }else{
                    MainActivity.this.preloader.start(message.equals("on"));
                }
            }
        });

        this.nativeAndroid.setExternalInterface("getImei", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                String imei = DeviceInfo.getIMEI();
                MainActivity.this.nativeAndroid.callExternalInterface("onGetImei", imei);
            }
        });

        this.nativeAndroid.setExternalInterface("hasNotchInScreen", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                HashMap<String, Object> values = DeviceInfo.hasNotchInScreen(activity);
                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics metric = new DisplayMetrics();
                display.getRealMetrics(metric);
                values.put("isUseCutOut", MainActivity.this.nativeAndroid.config.useCutout ? 1 : 0);
                values.put("screenWidth", metric.widthPixels);
                values.put("screenHeight", metric.heightPixels);
                MainActivity.this.nativeAndroid.callExternalInterface("onHasNotchInScreen", JSON.toJSONString(values));
            }
        });

        // "running" sets isEgretReady, which enables error and network forwarding to script. Other
        // states, including unknown ones, are only logged, and every message is logged at the end
        // even when parsing fails.
        this.nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String type = jsonObject.getString("state");
                    switch (type) {
                        case "starting":
                            Log.e(TAG, "Engine starting");
                            break;
                        case "running":
                            isEgretReady = true;
                            Log.e(TAG, "Engine is rendering");
                    }
                } catch(JSONException e) {
                    Log.e(TAG, " onState message failed to analyze");
                }
                Log.e(TAG, "Native get onState message: " + message);
            }
        });

        // Engine errors are relayed to script as "onError", in the same way "@onJSError" is
        // relayed as "onJSError", so that game code can react to them.
        this.nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                Log.e(TAG, "Get @onError: " + message);
                MainActivity.this.nativeAndroid.callExternalInterface("onError", message);
            }
        });

        this.nativeAndroid.setExternalInterface("sdkShare", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.sdkMgr.sdkShare();
            }
        });

        this.nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.nativeAndroid.callExternalInterface("onJSError", message);
            }
        });

        this.nativeAndroid.setExternalInterface("sdkLogin", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.sdkMgr.sdkLogin();
            }
        });

        this.nativeAndroid.setExternalInterface("sdkLogout", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.sdkMgr.sdkLogout();
            }
        });

        this.nativeAndroid.setExternalInterface("sdkPay", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.sdkMgr.sdkPay(message);
            }
        });

        this.nativeAndroid.setExternalInterface("submitGiftCode", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.sdkMgr.submitGiftCode(message);
            }
        });

        // Script calls this as "sunUserInfo", and it maps to subUserInfo on the SDK manager, so
        // renaming either side breaks the link.
        this.nativeAndroid.setExternalInterface("sunUserInfo", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                MainActivity.this.sdkMgr.subUserInfo(message);
            }
        });

        this.nativeAndroid.setExternalInterface("submitUserOnlineTime", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Both "userOnlineTime" and "totalOnlineTime" must be present as integers. A
                // missing or bad field skips the submission without any report.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int userOnlineTime = jsonObject.getInt("userOnlineTime");
                    int totalOnlineTime = jsonObject.getInt("totalOnlineTime");
                    MainActivity.this.sdkMgr.submitUserOnlineTime(userOnlineTime, totalOnlineTime);
                }catch(JSONException e){
                }
            }
        });

        this.nativeAndroid.setExternalInterface("sdkQuit", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                MainActivity.this.sdkMgr.onBackPressed();
            }
        });

        // Every video call uses slot 0 of videoHelper, which exists only after runGame. A message
        // of "1" also adds a skip button.
        this.nativeAndroid.setExternalInterface("createVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                videoHelper._createVideoView(0);
                if (message.equals("1")) {
                    videoHelper.addSkipButtion();
                }
            }
        });

        this.nativeAndroid.setExternalInterface("setFullScreen", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

                Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics metric = new DisplayMetrics();
                display.getRealMetrics(metric);
                int screenW = metric.widthPixels;
                int screenH = metric.heightPixels;

                // Full screen uses the real display size in pixels, including areas under the
                // system bars.
                videoHelper._setFullScreenEnabled(0, true, screenW, screenH);
            }
        });

        this.nativeAndroid.setExternalInterface("setFileUrl", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Prefers the downloaded file (type 1) and falls back to the bundled asset (type
                // 0), probed with openFd. If neither is found, script gets "0" and no URL is set;
                // otherwise the URL is set first and then "1" is sent.
                String path = MainActivity.this.preloader.getLocalPath(message);
                File file = new File(path);
                boolean result = file.exists();
                int type = 1;
                if (!result) {
                    path = MainActivity.this.preloader.getAssetPath(message);
                    try {
                        AssetFileDescriptor afd = getAssets().openFd(path);
                        type = 0;
                    } catch (IOException e) {
                        // 资源不存在
                        MainActivity.this.nativeAndroid.callExternalInterface("onSetVieoUrl", "0");
                        return;
                    }
                }
                videoHelper._setVideoURL(0, type, path);
                MainActivity.this.nativeAndroid.callExternalInterface("onSetVieoUrl", "1");
            }
        });

        this.nativeAndroid.setExternalInterface("play", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                videoHelper._startVideo(0);
            }
        });

        this.nativeAndroid.setExternalInterface("openQYService", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                MainActivity.this.sdkMgr.showQiYuDialog();
            }
        });
    }

    /**
     * Returns null until runGame creates the helper.
     */
    public EgretVideoHelper getVideoHelper() {
        return this.videoHelper;
    }

    /**
     * Reports video completion to script as "1" for true or "0" for false.
     */
    public void onPlayVideoComplete(boolean result) {
        this.nativeAndroid.callExternalInterface("onPlayVideoComplete", result ? "1" : "0");
    }

    public void onPreloadComplete(String result) {
        // A null result is sent as an empty string, so script always receives text.
        result = (result == null) ? "" : result;
        this.nativeAndroid.callExternalInterface("preloadComplete", result);
    }
}
