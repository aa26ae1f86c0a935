/*
 * Consent dialog for the user agreement and privacy policy, built on BaseDialog with layout
 * "cs_dialog_login". Neither the back key nor a touch outside can close it, and the agree button
 * only dismisses it, leaving the caller's dismiss listener to record consent. The decline button
 * asks for confirmation in an AlertDialog and, when confirmed, kills the app process. The three
 * underlined links open the Agreement activity: type "yhxy" for the user agreement, and "ysxy" for
 * both privacy links.
 */
package com.lib.jsmaster.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LoginDialog extends BaseDialog{
    private Button txt_login_register;
    private Button btn_login_login;
    private TextView txt_register_jq_protocol;
    private TextView txt_register_jq_private_protocol;
    private TextView txt_register_jq_private_protocol1;

    /**
     * The context passed to the constructor; the confirmation AlertDialog is built on it.
     */
    private Context mContext;

    public LoginDialog(Context context) {
        // Passes 0.9 as BaseDialog's scale with the default style and centered gravity.
        super(context, 0.9f);
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        // Each click resolves the ids by name and compares them with the clicked view's id,
        // testing decline, agree, the user agreement and then both privacy links.
        if (v.getId() == ResourceUtil.getId(getContext(),"txt_login_register")) {
            new AlertDialog.Builder(mContext)
                    .setTitle("温馨提示")
                    .setMessage("不同意《用户协议》和《隐私政策》将无法进行游戏\n是否确认取消授权并退出游戏")
                    .setPositiveButton("取消授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //先结束进程 - 再杀死当前进程
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"btn_login_login")) {
            // Agree path: dismissing lets the splash's dismiss listener save the consent flag and
            // finish.
            dismiss();
        }else if (v.getId() == ResourceUtil.getId(getContext(),"txt_register_jq_protocol")) {
            //用户协议
            showNoticeDialog("yhxy");
        }else if (v.getId() == ResourceUtil.getId(getContext(),"txt_register_jq_private_protocol")
                || v.getId() == ResourceUtil.getId(getContext(),"txt_register_jq_private_protocol1")) {
            //隐私政策
            showNoticeDialog("ysxy");
        }
    }

    /**
     * Starts Agreement from the dialog's context, and the type extra selects which document it
     * shows.
     */
    private void showNoticeDialog(String type) {
        Intent intent = new Intent();
        intent.setClass(getContext(), Agreement.class);
        intent.putExtra("type",type);
        getContext().startActivity(intent);
    }

    @Override
    protected void findViewById() {
        txt_login_register = (Button) findViewById("txt_login_register");
        btn_login_login = (Button) findViewById("btn_login_login");
        txt_register_jq_protocol = (TextView) findViewById("txt_register_jq_protocol");
        txt_register_jq_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_register_jq_protocol.getPaint().setAntiAlias(true);
        txt_register_jq_private_protocol = (TextView) findViewById("txt_register_jq_private_protocol");
        txt_register_jq_private_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_register_jq_private_protocol.getPaint().setAntiAlias(true);
        txt_register_jq_private_protocol1 = (TextView) findViewById("txt_register_jq_private_protocol1");
        txt_register_jq_private_protocol1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_register_jq_private_protocol1.getPaint().setAntiAlias(true);
    }

    @Override
    protected void processLogic() {
        // With BaseDialog already blocking outside touches, this leaves the two buttons as the
        // only ways to close the dialog.
        setCancelable(false);
    }

    @Override
    protected void setListener() {
        txt_login_register.setOnClickListener(this);
        btn_login_login.setOnClickListener(this);
        txt_register_jq_protocol.setOnClickListener(this);
        txt_register_jq_private_protocol.setOnClickListener(this);
        txt_register_jq_private_protocol1.setOnClickListener(this);
    }

    @Override
    protected void loadLayout() {
        super.setContentView("cs_dialog_login");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
