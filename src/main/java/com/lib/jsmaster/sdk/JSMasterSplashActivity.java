/*
 * Abstract full-screen splash shown before the game. It runs onSplashBefore, loads a splash layout
 * and image by resource name and sets the orientation from the framework config. After two seconds
 * it either finishes or first shows LoginDialog to ask for agreement consent. The stored
 * "cs_is_game_argree" flag shows that dialog only until it has been dismissed once, because
 * dismissing saves the flag and then finishes the splash. If the layout or the image resource is
 * missing, the splash finishes at once and none of this happens.
 */
package com.lib.jsmaster.sdk;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jsgame.master.api.JSMasterActivity;

public  abstract class JSMasterSplashActivity extends JSMasterActivity {

    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        onSplashBefore(this, savedInstanceState);
        // getIdentifier returns 0 for a name the package lacks, so the check below treats 0 in
        // either id as missing.
        int resId = getResources().getIdentifier("csmaster_splash_9377", "layout", getPackageName());
        //防止找不到布局，闪退
        int drawableId = getResources().getIdentifier("bg_master_splash_land", "drawable", getPackageName());
        if (resId == 0 || drawableId == 0) {
            onSplashFinish();
            return;
        }
        setContentView(resId);
        imageView=findViewById(getResources().getIdentifier("iv_splash", "id", getPackageName()));
        //设置屏幕方向
        if(JSMasterSDK.getInstance().masterConfig.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),drawableId);
        imageView.setImageBitmap(icon);
        // After 2000 ms the stored flag decides the path. If the user already agreed, the splash
        // finishes at once; otherwise the consent dialog comes first. A splash the user has
        // already left does neither.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                boolean isArgree = (boolean) SharedPreferenceUtil.getPreference(JSMasterSplashActivity.this, "cs_is_game_argree", false);
                if(isArgree) {
                    onSplashFinish();
                }else{
                    LoginDialog loginDialog = new LoginDialog(JSMasterSplashActivity.this);
                    loginDialog.show();
                    // The listener fires when the dialog is dismissed, which happens through its
                    // agree button. Consent is therefore saved before onSplashFinish runs.
                    loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            //用户点击登录关闭dialog
                            SharedPreferenceUtil.savePreference(JSMasterSplashActivity.this,"cs_is_game_argree",true);
                            onSplashFinish();
                        }
                    });
                }
            }
        },2000);
    }
}
