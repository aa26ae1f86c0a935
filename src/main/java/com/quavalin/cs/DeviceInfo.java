/*
 * Static helpers for device and app details: package label and version code, notch detection,
 * build fields, a device identifier, clipboard copy and asset listing. init must run first,
 * because getIMEI, getAndroidId, copyText and getAssetPaths read the static context, MsaInfo and
 * connectivity manager it stores. Notch detection first uses the platform cutout API and otherwise
 * falls back to manufacturer-specific reflection probes.
 */
package com.quavalin.cs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DeviceInfo {
    static Context mContext;
    static ConnectivityManager mConnManager;
    static MsaInfo msaInfo;

    /**
     * Stores the context and starts MsaInfo, whose identifier arrives later through its callback,
     * so getIMEI may fall back to the Android ID right after startup.
     */
    public static void init(Context context) {
        mContext = context;
        msaInfo = new MsaInfo();
        msaInfo.init(mContext);
        mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Resolves the application's label resource id through the package manager; returns null if
     * the package lookup fails.
     */
    public static String getAppName(Context con) {
        try {
            PackageInfo info = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
            int id = info.applicationInfo.labelRes;

            return con.getResources().getString(id);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Loads a vendor class through the activity's class loader and invokes its static no-argument
     * method; any failure, including the class being absent, yields false.
     */
    private static boolean hasNotchHw(Activity activity) {
        try {
            ClassLoader cl = activity.getClassLoader();
            Class notchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = notchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(notchSizeUtil);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads an integer system property via reflection with default 0, so only a value of exactly 1
     * reports a notch; reflection errors give false.
     */
    private static boolean hasNotchXiaoMi(Activity activity) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            return (int) (get.invoke(c, "ro.miui.notch", 0)) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Answers from a vendor system feature flag, with no reflection and no exception handling.
     */
    private static boolean hasNotchOPPO(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchVIVO(Activity activity) {
        try {
            Class<?> c = Class.forName("android.util.FtFeature");
            Method get = c.getMethod("isFeatureSupport", int.class);
            return (boolean) get.invoke(c, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up the framework dimen resource "notch_height" and returns its pixel size, or 0 when
     * no such resource exists (identifier 0).
     */
    public static int getStatusBarHeight(Resources resources) {
        int result = 0;
        int resourceId = resources.getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns a map with keys "hasNotchInScreen" (Boolean) and "notchHeight" (Integer). On API 28+
     * with a non-null DisplayCutout it reports true plus the cutout's top safe inset and returns
     * early. Otherwise it falls through: for example, an API 28 device with no cutout gets the
     * manufacturer probe result plus getStatusBarHeight, which is 0 if the resource is missing.
     */
    public static HashMap hasNotchInScreen(Activity activity) {

        HashMap info = new HashMap();

        View decorView = activity.getWindow().getDecorView();
        // 适配 android 9 以上版本刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (decorView != null) {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        info.put("hasNotchInScreen", true);
                        info.put("notchHeight", displayCutout.getSafeInsetTop());
                        return info;
                    }
                }
            }
        }

        String manufacturer = Build.MANUFACTURER;

        // An empty manufacturer string cannot be matched, so it is reported as having no notch;
        // the height is still filled in below.
        if (manufacturer.isEmpty()) {
            info.put("hasNotchInScreen", false);
        } else {
            if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                info.put("hasNotchInScreen", hasNotchHw(activity));
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                info.put("hasNotchInScreen", hasNotchXiaoMi(activity));
            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                info.put("hasNotchInScreen", hasNotchOPPO(activity));
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                info.put("hasNotchInScreen", hasNotchVIVO(activity));
            } else {
                // 其他品牌手机，根据实际情况补充
                info.put("hasNotchInScreen", false);
            }
        }
        info.put("notchHeight", getStatusBarHeight(activity.getResources()));

        return info;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Prefers the OAID from MsaInfo and falls back to the Android ID when the OAID is null or
     * empty, for example before the MSA callback has delivered a supplier.
     */
    public static String getIMEI(){
        String id = msaInfo.getOAID();
        if(!TextUtils.isEmpty(id)) return id;
        return getAndroidId();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Posts the copy to the UI thread, which requires the context given to init to be an Activity,
     * since it is cast here.
     */
    public static void copyText(final String text){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
            }
        });
    }

    /**
     * Lists asset names under the given path joined by commas, e.g. "a.png,b.json"; returns ""
     * when listing throws IOException.
     */
    public static String getAssetPaths(String path) {
        try {
            return TextUtils.join(",", mContext.getAssets().list(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

}
