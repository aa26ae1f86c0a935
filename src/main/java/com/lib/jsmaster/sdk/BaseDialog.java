/*
 * Base for dialogs whose layouts and views are looked up by resource name through ResourceUtil.
 * onCreate drops the title bar and runs the four abstract hooks in a fixed order: load layout,
 * bind views, apply logic, attach listeners. It then makes the window background transparent,
 * sizes the window to the screen when full-screen mode was chosen, applies the gravity and turns
 * off dismiss-on-outside-touch. The constructors differ only in the style name they resolve and
 * which of scale, gravity and full-screen they record. Subclasses act as the click listener for
 * their own views.
 */
package com.lib.jsmaster.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    private float mScale;
    private float mWidthScale;
    /**
     * Centered by default; only the scale-and-gravity constructor changes it, and onCreate copies
     * it into the window attributes.
     */
    private int gravity_direction = Gravity.CENTER;
    /**
     * When true, onCreate sets the window width and height to the screen metrics from CommonUtil;
     * only the boolean constructor sets it.
     */
    private boolean mMatchParent;//是否铺满屏幕

    public BaseDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "CSDialogStyle"));
    }

    public BaseDialog(Context context, float scale) {
        super(context, ResourceUtil.getStyleId(context, "CSDialogStyle"));
        this.mScale = scale;
    }

    public BaseDialog(Context context, float hScale, float wScale) {
        super(context, ResourceUtil.getStyleId(context, "CSDialogStyle"));
        this.mScale = hScale;
        this.mWidthScale = wScale;
    }

    public BaseDialog(Context context, float scale, int gravity) {
        super(context, ResourceUtil.getStyleId(context, "CSDialogStyle"));
        this.mScale = scale;
        this.gravity_direction = gravity;
    }

    /**
     * 自定义样式对话框
     */
    public BaseDialog(Context context, float scale, String style) {
        super(context, ResourceUtil.getStyleId(context, style));
        this.mScale = scale;
    }

    /**
     * 自定义样式对话框
     *
     * @param matchParent 是否铺满屏幕
     */
    public BaseDialog(Context context, boolean matchParent) {
        super(context, ResourceUtil.getStyleId(context, "CSDialogStyle"));
        this.mMatchParent = matchParent;
    }

    /**
     * 加载布局文件
     */
    protected abstract void loadLayout();

    /**
     * 绑定视图
     */
    protected abstract void findViewById();

    /**
     * 处理业务逻辑
     */
    protected abstract void processLogic();

    /**
     * 添加事件监听
     */
    protected abstract void setListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initView();
        Window window = getWindow();
        //设置窗体的背景颜色
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (mMatchParent) {
            attributes.width = CommonUtil.getWidthMetrics(getContext());
            attributes.height = CommonUtil.getHeightMetrics(getContext());
        } else {
            if (mScale != 0) {
            }
        }
        //这个attributes影响弹出窗体的位置
        attributes.gravity = gravity_direction;
        this.setCanceledOnTouchOutside(false);//点击dialog区域以外的地方，对话框不消失
    }

    /**
     * Views can only be found after loadLayout has set the content, and listeners go onto the
     * views that findViewById stored, so the order of these calls matters.
     */
    private void initView() {
        loadLayout();
        findViewById();
        processLogic();
        setListener();
    }

    /**
     * Resolves a layout by its resource name, so subclasses need no generated R ids.
     */
    public void setContentView(String layoutResID) {
        int id = ResourceUtil.getLayoutId(getContext(), layoutResID);
        super.setContentView(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Finds a view by its id name; subclasses call this from their findViewById hook.
     */
    public View findViewById(String id) {
        return super.findViewById(ResourceUtil.getId(getContext(), id));
    }
}
