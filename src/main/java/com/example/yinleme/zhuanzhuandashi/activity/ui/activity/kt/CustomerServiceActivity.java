/*
 * Builds a customer-service contact screen. The result of ChannelUtils.useQqService decides
 * between two layouts: one shows a relabelled QQ entry and one number; the other hides the online
 * entry and offers a WeChat code dialog with another number. Tapping the phone or online entry
 * opens a shared confirmation dialog, whose OK button either dials through CallHelper or opens a
 * QQ chat through callQQ. The phone handler stores its number in phoneNumber before opening the
 * dialog, and the dialog's prompt reads it from there. On a long press, the WeChat dialog saves
 * its code image as a JPEG and asks the media scanner to index it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.example.yinleme.qntpys.R;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.BasePresenter;
import unnamed.CallHelper;
import unnamed.ChannelUtils;
import unnamed.CommonUtils;
import unnamed.ToastHelper;

public final class CustomerServiceActivity extends BaseActivity<BasePresenter> {

    /**
     * Set by the phone click handler right before showConfirmDialog, which reads it for the
     * prompt; stays empty until the first phone tap.
     */
    public String phoneNumber = "";
    /**
     * Created lazily on the first showWeixinDialog and reused afterwards; its content view and
     * listeners are reinstalled on every show.
     */
    public AlertDialog weixinDialog;

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_customer_service);
        // Sizes the placeholder view to the status bar height so the content starts below the bar.
        findCachedViewById(R.id.layout_status_height).getLayoutParams().height = CommonUtils.getStatusBarHeight(this);
        // In the QQ-service case the online entry is relabelled, the WeChat entry hidden and the
        // displayed number replaced.
        if (ChannelUtils.useQqService(this)) {
            ((TextView) findCachedViewById(R.id.activity_customer_service_online)).setText("QQ客服");
            ((TextView) findCachedViewById(R.id.activity_customer_service_weixin)).setVisibility(View.GONE);
            ((TextView) findCachedViewById(R.id.activity_customer_service_phone)).setText("13000000001");
        }
        // Hides the online entry whenever both channel checks hold, independent of the QQ branch
        // above.
        if (ChannelUtils.isRestrictedChannel() && ChannelUtils.isRestrictionActive()) ((TextView) findCachedViewById(R.id.activity_customer_service_online)).setVisibility(View.GONE);

        ((ImageView) findCachedViewById(R.id.activity_customer_service_back)).setOnClickListener(v -> finish());
        ((TextView) findCachedViewById(R.id.activity_customer_service_phone)).setOnClickListener(v -> {
            // The check is repeated at click time rather than captured in onCreate; both branches
            // store the number in phoneNumber before the dialog reads it.
            if (ChannelUtils.useQqService(this)) {
                phoneNumber = "13000000001";
                showConfirmDialog(phoneNumber);
            } else {
                phoneNumber = "13000000002";
                showConfirmDialog(phoneNumber);
            }
        });
        // Outside the QQ-service case the online entry is hidden, so its click listener below only
        // takes effect in that case.
        if (!ChannelUtils.useQqService(this)) {
            ((TextView) findCachedViewById(R.id.activity_customer_service_online)).setVisibility(View.GONE);

        }
        ((TextView) findCachedViewById(R.id.activity_customer_service_online)).setOnClickListener(v -> showConfirmDialog("QQ"));
        ((TextView) findCachedViewById(R.id.activity_customer_service_weixin)).setOnClickListener(v -> showWeixinDialog());
    }

    // 调起QQ
    public final void callQQ() {
        // Returns with a toast before building the intent; the catch below still covers a failure
        // to start the chat.
        if (!CommonUtils.isQQInstalled(this)) {
            ToastHelper.showShort("您还没有安装QQ!");
            return;
        }
        try {
            String url;
            if (ChannelUtils.useQqService(this)) {
                // 这里填QQ号
                url = "mqqwpa://im/chat?chat_type=wpa&uin=10000001";
            } else {
                // 这里填QQ号
                url = "mqqwpa://im/chat?chat_type=wpa&uin=10000002";
            }

            // ACTION_VIEW on the mqqwpa URI hands the chat request to whichever app handles that
            // scheme; startActivity throws if none does, which lands in the catch.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showShort("您还没有安装QQ!");
        }
    }


    /**
     * Confirmation dialog shared by the phone and QQ prompts, created once and reused.
     */
    public AlertDialog dialog;

    /**
     * The string "QQ" acts as a marker: it selects the QQ prompt and callQQ on OK, while any other
     * text is passed to CallHelper as the number to dial.
     */
    public final void showConfirmDialog(String text) {
        if (dialog == null) dialog = new AlertDialog.Builder(this)
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        assert window != null;
        window.setContentView(R.layout.dialog_sure);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clears focus-blocking flags on the dialog window so views in the custom layout can take
        // focus and input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //取消布局
        final TextView cancel = (TextView) window.findViewById(R.id.dialog_sure_cancle);
        //确认布局
        final TextView ok = (TextView) window.findViewById(R.id.dialog_sure_ok);
        final TextView tv = (TextView) window.findViewById(R.id.dialog_sure_text);
        if (text.equals("QQ")) {
            tv.setText("是否同意跳转到" + text);
        } else {
            tv.setText("是否拨打" + phoneNumber);
        }
        // Listeners are reassigned on every call, so OK and cancel always act on the text of the
        // most recent call.
        cancel.setOnClickListener(v -> dialog.dismiss());

        ok.setOnClickListener(v -> {
            if (text.equals("QQ")) {
                callQQ();
            } else {
                CallHelper.getInstance().call(text);
            }
            dialog.dismiss();
        });
    }

    public final void showWeixinDialog() {
        if (weixinDialog == null) weixinDialog = new AlertDialog.Builder(this)
                .create();
        weixinDialog.show();
        weixinDialog.setCanceledOnTouchOutside(true);
        weixinDialog.setCancelable(true);
        Window window = weixinDialog.getWindow();
        assert window != null;
        window.setContentView(R.layout.dialog_weixin);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //取消布局
        final ImageView cancel = (ImageView) window.findViewById(R.id.dialog_weixin_cancel);
        final ImageView image = (ImageView) window.findViewById(R.id.dialog_weixin_image);
        // With useAltWeixinCode the layout's default image is replaced, and the long-press handler
        // reads the same resource, so the saved file matches what is shown.
        if (ChannelUtils.useAltWeixinCode()) image.setImageResource(R.drawable.wxcode_lanren);

        cancel.setOnClickListener(v -> weixinDialog.dismiss());
        image.setOnLongClickListener(v -> {
            // Both branches write to the same fixed file name, so each save overwrites the
            // previous one; the final true passed to ImageUtils.save asks it to recycle the bitmap
            // after writing.
            String fileName = CommonUtils.getSaveDirPath() + "zzdscode.jpg";
            Bitmap mBitmap;
            InputStream raw;
            boolean saved;
            if (ChannelUtils.useAltWeixinCode()) {
                raw = getResources().openRawResource(R.drawable.wxcode_lanren);
                mBitmap = new BitmapDrawable(getResources(), raw).getBitmap();
                saved = ImageUtils.save(mBitmap, fileName,
                        Bitmap.CompressFormat.JPEG, true);
            } else {
                raw = getResources().openRawResource(R.drawable.erweima);
                mBitmap = new BitmapDrawable(getResources(), raw).getBitmap();
                saved = ImageUtils.save(mBitmap, fileName,
                        Bitmap.CompressFormat.JPEG, true);
            }
            // Closes the raw stream opened by either branch, whether or not the save succeeded.
            CloseUtils.closeIOQuietly(raw);
            if (!saved) {
                ToastHelper.showShort("保存失败!");
                // Every path returns true, so the long press is consumed.
                return true;
            }

            // The scan broadcast that follows makes the saved JPEG visible to gallery apps.
            File file = new File(fileName);
            // 最后通知图库更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));

            ToastHelper.showShort("保存成功!");
            weixinDialog.dismiss();
            return true;
        });


    }


    /**
     * Maps view ids to views; filled lazily by findCachedViewById.
     */
    public Map viewCache;

    public CustomerServiceActivity() {
        viewCache = new LinkedHashMap();
    }

    /**
     * Returns the cached view, otherwise looks it up and caches it only when found, so an id with
     * no view returns null and is looked up again on every call.
     */
    public View findCachedViewById(int i) {
        Map cache = viewCache;
        View view = (View) cache.get(i);
        if (view == null) {
            view = findViewById(i);
            if (view != null) {
                cache.put(Integer.valueOf(i), view);
            }
        }
        return view;
    }

}
