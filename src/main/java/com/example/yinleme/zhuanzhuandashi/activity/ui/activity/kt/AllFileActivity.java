/*
 * Lets the user browse storage from the SD card root and pick one file, which is either handed to
 * a tool screen chosen by the type extra or, in merge modes, returned to the caller. Each
 * directory change re-lists currentDir into allFiles, keeps folders plus files with the type's
 * extensions through filterFiles, orders them with sortFiles by App.sortType, and gives that
 * displayFiles list to fileAdapter. Picked files are size-checked. PDF routes first test-open the
 * file with unlockPdf, and a password failure opens the password dialog, whose confirm retries
 * with the typed text. Back navigation climbs to the root, then finishes.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.qntpys.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider;
import com.google.gson.Gson;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import unnamed.AllFileBinding;
import unnamed.DensityUtils;
import unnamed.FileSizeUtils;
import unnamed.FileTypeManager;
import unnamed.ImageLoader;
import unnamed.StorageUtils;
import unnamed.ToastUtils;
import unnamed.Utils;

public final class AllFileActivity extends BaseActivity<AllFileBinding> {

    /**
     * Created on the first showPwdDialog call and reused; each show replaces its content and
     * rebinds listeners for the file being opened.
     */
    public AlertDialog pwdDialog;
    /**
     * Created on the first showNoPwdDialog call and reused for later shows.
     */
    public AlertDialog noPwdDialog;
    /**
     * Wraps eyeBitmap; applyEyeIcon builds it and the toggle handler puts it into the dialog's eye
     * ImageView.
     */
    public BitmapDrawable eyeDrawable;
    /**
     * True while the password field shows plain text; each eye tap flips it, and showPwdDialog
     * sets it back to false.
     */
    public boolean passwordVisible;
    /**
     * Bitmap most recently decoded by applyEyeIcon; stays null until the eye is first tapped, and
     * is recycled and cleared when the password dialog is dismissed.
     */
    public Bitmap eyeBitmap;
    /**
     * From the isMerge extra; when true, a picked file is test-opened as a PDF and passed on as a
     * merge input instead of going through the type routing.
     */
    public boolean isMerge;
    /**
     * From the extra named isFrish; in both merge modes, true starts the next merge screen and
     * false returns the path as this activity's result.
     */
    public boolean isMergeNext;
    /**
     * From the isFileMerge extra; checked before isMerge, it passes any picked file on as a
     * one-element JSON path list without opening it.
     */
    public boolean isFileMerge;
    /**
     * Raw entries of currentDir as listed, before filtering and sorting.
     */
    public List allFiles = new java.util.ArrayList();
    /**
     * Filtered and sorted entries; the same list object is handed to fileAdapter, so it is what
     * the rows show.
     */
    public List displayFiles = new java.util.ArrayList();
    /**
     * Directory being shown; kept in step with currentPath and the path TextView on every
     * navigation.
     */
    public File currentDir;
    public String currentPath = "";
    public String type = "";
    public String title = "";
    /**
     * Built once in onCreate; navigation swaps its data with setNewData instead of creating a new
     * adapter.
     */
    public BaseQuickAdapter fileAdapter;
    /**
     * All of its pending messages and callbacks are removed in onDestroy.
     */
    public final Handler handler = new MessageHandler();
    /**
     * Maps resource ids to looked-up views for findViewCached; the constructor creates it because
     * the declaration has no initializer.
     */
    public java.util.Map viewCache;


    /**
     * Handles the on-screen back arrow exactly as onBackPressed handles the system key: at the SD
     * card root it finishes, otherwise it shows the parent directory. Worked case: with the root
     * at /storage/emulated/0 and the user in /storage/emulated/0/Download, the path becomes
     * /storage/emulated/0, that directory is re-listed, filtered and sorted, and the adapter gets
     * the new list.
     */
    public static final void onBackClick(AllFileActivity activity, View view) {
        // Compares absolute paths as strings, so the root is recognised only when currentDir's
        // path equals getSdCardPath() exactly; a null currentDir compares as null and does not
        // match a non-null root.
        if (Intrinsics.areEqual(activity.currentDir != null ? activity.currentDir.getAbsolutePath() : null, StorageUtils.getSdCardPath())) {
            activity.finish();
        } else {
            String parentPath = null;
            File current = activity.currentDir;
            if (current != null) {
                File parentFile = current.getParentFile();
                if (parentFile != null) {
                    parentPath = parentFile.getAbsolutePath();
                }
            }
            // Throws NullPointerException when currentDir is null or has no parent, so climbing
            // past the file-system root fails here before any state changes.
            Intrinsics.checkNotNull(parentPath);
            activity.currentPath = parentPath;
            // The path label comes through viewCache, so repeated navigation reuses the first
            // lookup.
            TextView pathView = (TextView) activity.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_path);
            pathView.setText(activity.currentPath);
            // A fresh File is built from the parent path so currentDir and currentPath name the
            // same directory.
            activity.currentDir = new File(activity.currentPath);
            Intrinsics.checkNotNull(activity.currentDir);
            File[] filesArray = activity.currentDir.listFiles();
            activity.allFiles = ArraysKt.toList(filesArray);
            // Re-reads App.sortType on each navigation, so a sort change made elsewhere shows up
            // the next time a directory is listed.
            activity.displayFiles = activity.sortFiles(activity.filterFiles(activity.allFiles), App.sortType);
            // Only the non-empty case switches visibility back to the list; since filterFiles
            // keeps directories, a parent normally lists at least the directory just left.
            if (activity.displayFiles.size() > 0) {
                RecyclerView recyclerView = (RecyclerView) activity.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_rv);
                recyclerView.setVisibility(View.VISIBLE);
                LinearLayout emptyView = (LinearLayout) activity.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_text);
                emptyView.setVisibility(View.GONE);
            }

            // setNewData makes displayFiles the adapter's backing list, replacing the rows of the
            // directory just left.
            if (activity.fileAdapter != null) {
                BaseQuickAdapter adapter = activity.fileAdapter;
                if (adapter != null) {
                    adapter.setNewData(activity.displayFiles);
                }
            }

        }
    }

    /**
     * Cancel button of the no-password hint; it only closes the hint and leaves the picker open.
     */
    public static final void onNoPwdCancelClick(AllFileActivity activity, View v) {
        Dialog dialog = activity.noPwdDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Toggles the password field between plain and masked text and swaps the eye icon.
     * applyEyeIcon changes the EditText's transformation and decodes the icon into eyeDrawable,
     * which is only put into the ImageView after both branches.
     */
    public static final void onTogglePasswordClick(AllFileActivity activity, EditText dialogPwdEditEdit, ImageView dialogPwdEditImage, View clickedView) {
        // Currently masked: show plain text with the open-eye icon; the other branch masks the
        // text again with the closed-eye icon.
        if (!activity.passwordVisible) {
            TransformationMethod showMethod = HideReturnsTransformationMethod.getInstance();
            activity.applyEyeIcon(R.drawable.open_eye, showMethod, dialogPwdEditEdit);
        } else {
            TransformationMethod hideMethod = PasswordTransformationMethod.getInstance();
            activity.applyEyeIcon(R.drawable.close_eye, hideMethod, dialogPwdEditEdit);
        }

        // Swapping the transformation method can move the cursor, so it is put back after the last
        // entered character.
        dialogPwdEditEdit.setSelection(dialogPwdEditEdit.getText().length());
        // Uses the eyeDrawable that applyEyeIcon has just rebuilt in whichever branch ran.
        dialogPwdEditImage.setImageDrawable(activity.eyeDrawable);
        // Flipped last so the branch above reads the state from before the tap.
        activity.passwordVisible ^= true;
    }

    /**
     * Cancel only dismisses; the dismiss listener set in showPwdDialog then releases the eye
     * bitmap.
     */
    public static final void onPwdCancelClick(AllFileActivity activity, View v) {
        Dialog dialog = activity.pwdDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Dismiss listener of the password dialog that releases the bitmap made by applyEyeIcon.
     * Nothing happens if the eye was never tapped, because eyeBitmap is still null then.
     */
    public static final void onPwdDialogDismiss(AllFileActivity activity, ImageView dialogPwdEditImage, DialogInterface it) {
        if (activity.eyeBitmap != null) {
            Bitmap bitmap = activity.eyeBitmap;
            Boolean recycled;
            if (bitmap != null) {
                recycled = bitmap.isRecycled();
            } else {
                recycled = null;
            }

            // recycled cannot be null here, since eyeBitmap was checked for null just above.
            Intrinsics.checkNotNull(recycled);
            if (!recycled) {
                // The drawable's callback is cleared and the ImageView emptied so nothing is left
                // pointing at the bitmap about to be recycled.
                Drawable drawable = activity.eyeDrawable;
                if (drawable != null) {
                    drawable.setCallback(null);
                }

                Bitmap toRecycle = activity.eyeBitmap;
                if (toRecycle != null) {
                    toRecycle.recycle();
                }

                // Set to null so a later dismiss skips the whole release at the null check.
                activity.eyeBitmap = null;
                dialogPwdEditImage.setImageDrawable(null);
            }
        }

    }

    /**
     * Confirm handler of the password dialog. An empty entry only shows a toast and keeps the
     * dialog open. Otherwise unlockPdf re-opens the chosen PDF with the typed password, and only
     * on success is the file routed, with a smaller table than onFileClick: merge modes, fileread,
     * the three PDF-to-image types, pdfcompress, pdfsplit, pdfsign, and PdfToWordActivity for
     * every other type, pdfdecode included.
     */
    public static final void onPwdConfirmClick(EditText dialogPwdEditEdit, AllFileActivity activity, FileInForBean bean, TextView dialogPwdEditText, View clickedView) {
        if (dialogPwdEditEdit.getText().toString().length() == 0) {
            ToastUtils.show("请输入密码!");
        } else {
            try {
                // Any exception from this call or from the routing below lands in the catch, which
                // checks the message for the word password.
                activity.unlockPdf(bean.getPath(), dialogPwdEditEdit.getText().toString());
                Intent intent;
                // Merge routes pass the password under the key pwd; the other routes use the key
                // password and send the bean as Gson JSON under data.
                if (activity.isMerge) {
                    if (activity.isMergeNext) {
                        intent = new Intent(activity, PdfMergeActivity.class);
                        intent.putExtra("type", activity.type);
                        intent.putExtra("title", activity.title);
                        intent.putExtra("path", bean.getPath());
                        intent.putExtra("pwd", dialogPwdEditEdit.getText().toString());
                        activity.startActivity(intent);
                    } else {
                        // Result for the screen that started this picker; the finish call below
                        // then closes the picker.
                        intent = new Intent();
                        intent.putExtra("path", bean.getPath());
                        intent.putExtra("pwd", dialogPwdEditEdit.getText().toString());
                        activity.setResult(RESULT_OK, intent);
                    }
                } else if (Intrinsics.areEqual(activity.type, "fileread")) {
                    // fileread opens the viewer with the path and password, without the bean JSON.
                    intent = new Intent(activity, TbsWebviewActivity.class);
                    intent.putExtra("path", bean.getPath());
                    intent.putExtra("password", dialogPwdEditEdit.getText().toString());
                    intent.putExtra("title", activity.title);
                    activity.startActivity(intent);
                } else if (!Intrinsics.areEqual(activity.type, "pdftoimage") && !Intrinsics.areEqual(activity.type, "pdfgetimage") && !Intrinsics.areEqual(activity.type, "pdfrotate")) {
                    if (Intrinsics.areEqual(activity.type, "pdfcompress")) {
                        intent = new Intent(activity, PdfCompressActivity.class);
                        intent.putExtra("data", (new Gson()).toJson(bean));
                        intent.putExtra("password", dialogPwdEditEdit.getText().toString());
                        intent.putExtra("type", activity.type);
                        intent.putExtra("title", activity.title);
                        activity.startActivity(intent);
                    } else if (Intrinsics.areEqual(activity.type, "pdfsplit")) {
                        intent = new Intent(activity, PdfSplitActivity.class);
                        intent.putExtra("data", (new Gson()).toJson(bean));
                        intent.putExtra("password", dialogPwdEditEdit.getText().toString());
                        intent.putExtra("type", activity.type);
                        intent.putExtra("title", activity.title);
                        activity.startActivity(intent);
                    } else if (Intrinsics.areEqual(activity.type, "pdfsign")) {
                        intent = new Intent(activity, PdfSignActivity.class);
                        intent.putExtra("data", (new Gson()).toJson(bean));
                        intent.putExtra("password", dialogPwdEditEdit.getText().toString());
                        intent.putExtra("title", activity.title);
                        intent.putExtra("type", activity.type);
                        activity.startActivity(intent);
                    } else {
                        // Fallback for every type not named above.
                        intent = new Intent(activity, PdfToWordActivity.class);
                        intent.putExtra("data", (new Gson()).toJson(bean));
                        intent.putExtra("password", dialogPwdEditEdit.getText().toString());
                        intent.putExtra("type", activity.type);
                        intent.putExtra("title", activity.title);
                        activity.startActivity(intent);
                    }
                } else {
                    intent = new Intent(activity, PdfToImageActivity.class);
                    intent.putExtra("data", (new Gson()).toJson(bean));
                    intent.putExtra("type", activity.type);
                    intent.putExtra("password", dialogPwdEditEdit.getText().toString());
                    intent.putExtra("title", activity.title);
                    activity.startActivity(intent);
                }

                // finish is called before dismissing; dismiss still runs the listener that
                // recycles the eye bitmap.
                activity.finish();
                Dialog dialog = activity.pwdDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // A wrong password is reported through the exception message
                if (StringsKt.contains(String.valueOf(e.getMessage()), "password", false)) {
                    // Only password errors reveal the hint text; any other failure is reported
                    // as a parse failure.
                    dialogPwdEditText.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.show("解析pdf文件失败!");
                }

            }

        }
    }

    /**
     * Shows the hint for a pdfdecode pick that opened with an empty password. The dialog is reused
     * across calls and closes on back or an outside touch; its cancel button only dismisses it.
     */
    public final void showNoPwdDialog() {
        if (this.noPwdDialog == null) {
            // Built bare; all visible content comes from the layout set on the window below.
            this.noPwdDialog = (new AlertDialog.Builder(this)).create();
        }

        Dialog dialog = this.noPwdDialog;
        if (dialog != null) {
            dialog.show();
        }

        dialog = this.noPwdDialog;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog = this.noPwdDialog;
        if (dialog != null) {
            dialog.setCancelable(true);
        }

        dialog = this.noPwdDialog;
        Window window = null;
        if (dialog != null) {
            window = dialog.getWindow();
        }

        // getWindow is expected to be non-null once the dialog has been shown; the check throws
        // otherwise.
        Intrinsics.checkNotNull(window);
        // Content is set after show(), because the AlertDialog installs its own layout when first
        // shown and would overwrite content set earlier.
        window.setContentView(R.layout.dialog_no_pwd_hint);
        // Transparent window background, so only what the layout itself draws is visible.
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these flags lets the window take focus and the soft keyboard; AlertDialog can
        // set the input-method flag when its own content has no text field.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView cancel = (TextView) window.findViewById(R.id.dialog_no_pwd_hint_cancel);
        // The lambda captures this activity, so cancel dismisses whatever noPwdDialog currently
        // holds.
        cancel.setOnClickListener(v -> onNoPwdCancelClick(this, v));
    }

    /**
     * Shows the password prompt for bean. The same AlertDialog is reused, so each call re-installs
     * the layout and binds fresh listeners that capture the new views and this bean; the dismiss
     * listener is replaced as well, so only the current eye ImageView is cleared.
     */
    public final void showPwdDialog(FileInForBean bean) {
        if (this.pwdDialog == null) {
            this.pwdDialog = (new AlertDialog.Builder(this)).create();
        }

        Dialog dialog = this.pwdDialog;
        if (dialog != null) {
            dialog.show();
        }

        dialog = this.pwdDialog;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog = this.pwdDialog;
        if (dialog != null) {
            dialog.setCancelable(true);
        }

        dialog = this.pwdDialog;
        Window window = null;
        if (dialog != null) {
            window = dialog.getWindow();
        }

        Intrinsics.checkNotNull(window);
        // Same order as the no-password hint: the layout goes in after show() so the AlertDialog's
        // own layout does not replace it.
        window.setContentView(R.layout.dialog_pwd_edit);
        // The new content starts masked, so the eye's flag starts over with it.
        this.passwordVisible = false;
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Views are looked up in the dialog window, not through viewCache, because they belong to
        // the dialog rather than the activity layout.
        EditText dialogPwdEditEdit = (EditText) window.findViewById(R.id.dialog_pwd_edit_edit);
        ImageView dialogPwdEditImage = (ImageView) window.findViewById(R.id.dialog_pwd_edit_image);
        View dialogPwdEditOk = (TextView) window.findViewById(R.id.dialog_pwd_edit_ok);
        TextView dialogPwdEditText = (TextView) window.findViewById(R.id.dialog_pwd_edit_hint);
        View dialogPwdEditCancel = (TextView) window.findViewById(R.id.dialog_pwd_edit_cancel);
        dialogPwdEditImage.setOnClickListener(v -> onTogglePasswordClick(this, dialogPwdEditEdit, dialogPwdEditImage, v));
        dialogPwdEditCancel.setOnClickListener(v -> onPwdCancelClick(this, v));
        dialog = this.pwdDialog;
        if (dialog != null) {
            // The listener captures this call's eye ImageView, which it empties after recycling
            // the bitmap.
            dialog.setOnDismissListener(di -> onPwdDialogDismiss(this, dialogPwdEditImage, di));
        }

        // Confirm captures bean, so the typed password is tried on the file that raised the
        // password error.
        dialogPwdEditOk.setOnClickListener(v -> onPwdConfirmClick(dialogPwdEditEdit, this, bean, dialogPwdEditText, v));
    }

    /**
     * Same navigation as onBackClick for the system back key; super.onBackPressed is never called,
     * so finish at the SD card root is the only way this key closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (Intrinsics.areEqual(this.currentDir != null ? this.currentDir.getAbsolutePath() : null, StorageUtils.getSdCardPath())) {
            finish();
        } else {
            String parentPath = null;
            File current = this.currentDir;
            if (current != null) {
                File parentFile = current.getParentFile();
                if (parentFile != null) {
                    parentPath = parentFile.getAbsolutePath();
                }
            }
            // Same parent-path rule as in onBackClick: a missing parent throws here.
            Intrinsics.checkNotNull(parentPath);
            this.currentPath = parentPath;
            TextView pathView = (TextView) this.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_path);
            pathView.setText(this.currentPath);
            this.currentDir = new File(this.currentPath);
            Intrinsics.checkNotNull(currentDir);
            File[] filesArray = this.currentDir.listFiles();
            this.allFiles = ArraysKt.toList(filesArray);
            // Filtered, then sorted in place with the current App.sortType.
            this.displayFiles = this.sortFiles(this.filterFiles(this.allFiles), App.sortType);
            if (this.displayFiles.size() > 0) {
                RecyclerView recyclerView = (RecyclerView) this.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_rv);
                recyclerView.setVisibility(View.VISIBLE);
                LinearLayout emptyView = (LinearLayout) this.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_text);
                emptyView.setVisibility(View.GONE);
            }

            // fileAdapter is set at the end of onCreate, so it is present for any back press after
            // creation.
            if (this.fileAdapter != null) {
                BaseQuickAdapter adapter = this.fileAdapter;
                if (adapter != null) {
                    adapter.setNewData(this.displayFiles);
                }
            }

        }
    }

    /**
     * Reads the routing extras, sets up the list, then lists the SD card root. All file routing is
     * done by the adapter's click handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_all_file);
        // Sizes the spacer view to the status bar height.
        this.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.layout_status_height).getLayoutParams().height = Utils.getStatusBarHeight(this);
        // String.valueOf turns a missing extra into the text "null", so type and title are never
        // null; a missing type then matches none of the named routes and falls to the default
        // route.
        this.type = String.valueOf(this.getIntent().getStringExtra("type"));
        this.title = String.valueOf(this.getIntent().getStringExtra("title"));
        this.isMerge = this.getIntent().getBooleanExtra("isMerge", false);
        // isMergeNext is read from the extra named isFrish.
        this.isMergeNext = this.getIntent().getBooleanExtra("isFrish", false);
        // Read before any listing, since filterFiles and the click routing depend on these fields.
        this.isFileMerge = this.getIntent().getBooleanExtra("isFileMerge", false);
        int activityAllFilePath = com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_path;
        ((TextView) this.findViewCached(activityAllFilePath)).setSelected(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        int activityAllFileRv = com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_rv;
        ((RecyclerView) this.findViewCached(activityAllFileRv)).setLayoutManager(layoutManager);
        RecyclerView recyclerView = (RecyclerView) this.findViewCached(activityAllFileRv);
        // Divider is 1 dp tall, converted to pixels by DensityUtils, and drawn in the theme_bg
        // colour.
        int dividerHeight = DensityUtils.dpToPx(1.0F);
        Intrinsics.checkNotNull(this);
        int dividerColor = ContextCompat.getColor(this, R.color.theme_bg);
        recyclerView.addItemDecoration(new MyRecyclerViewDivider(this, 0, dividerHeight, dividerColor));
        ImageView backView = (ImageView) this.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_back);
        // The back arrow uses the same navigation as the system back key.
        backView.setOnClickListener(v -> onBackClick(this, v));
        // Browsing starts at the SD card path, the same path that back navigation treats as the
        // top.
        String sdCardPath = StorageUtils.getSdCardPath();
        this.currentPath = sdCardPath;
        ((TextView) this.findViewCached(activityAllFilePath)).setText(this.currentPath);
        String rootPath = this.currentPath;
        this.currentDir = new File(rootPath);
        Intrinsics.checkNotNull(this.currentDir);
        File[] rootFiles = this.currentDir.listFiles();
        // The raw listing is kept in allFiles; filtering builds a separate list.
        this.allFiles = ArraysKt.toList(rootFiles);
        // Here the list is filtered now and sorted a few steps later; later navigation does both
        // in one expression.
        this.displayFiles = this.filterFiles(this.allFiles);
        // If the root has nothing to show, the list and empty views keep the visibility the layout
        // gives them.
        if (this.displayFiles.size() > 0) {
            ((RecyclerView) this.findViewCached(activityAllFileRv)).setVisibility(View.VISIBLE);
            ((LinearLayout) this.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_text)).setVisibility(View.GONE);
        }

        // sortFiles sorts displayFiles in place, so the return value can be ignored and the
        // adapter receives an ordered list.
        this.sortFiles(this.displayFiles, App.sortType);
        List initialFiles = this.displayFiles;
        // Anonymous adapter over displayFiles with item_all_files_list rows; convert binds each
        // row and onFileClick handles taps.
        this.fileAdapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_all_files_list, initialFiles) {

            // Handles a row tap. A directory is entered and re-listed in place. A file is wrapped
            // in a FileInForBean, checked against size limits, then routed in this order:
            // isFileMerge, isMerge, then by type. PDF routes first call unlockPdf with an empty
            // password; a failure mentioning password opens showPwdDialog and keeps this screen,
            // other failures only toast. Each successful route finishes this activity except
            // pdfdecode, which shows the no-password hint instead.
            private void onFileClick(File file, AllFileActivity activity, View view) {
                String path = null;
                Boolean isDirectory;
                if (file != null) {
                    isDirectory = file.isDirectory();
                } else {
                    isDirectory = null;
                }
                // Throws if the row has no file, so a null entry fails here before any routing.
                Intrinsics.checkNotNull(isDirectory);
                if (isDirectory) {
                    if (file != null) {
                        path = file.getAbsolutePath();
                    }
                    Intrinsics.checkNotNull(path);
                    // Path, directory and label are updated before listing, so the header shows
                    // the new directory even if it turns out empty.
                    activity.setCurrentPath(path);
                    activity.setCurrentDir(file);
                    ((TextView) activity.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_path)).setText(activity.getCurrentPath());
                    File dir = activity.getCurrentDir();
                    Intrinsics.checkNotNull(dir);
                    File[] files = dir.listFiles();
                    activity.setAllFiles(ArraysKt.toList(files));
                    // Same filter and sort as back navigation, with the current App.sortType.
                    activity.setDisplayFiles(activity.sortFiles(activity.filterFiles(activity.getAllFiles()), App.sortType));
                    // An empty directory hides the list and shows the empty view without updating
                    // the adapter, so the old rows stay in it until a later listing replaces them.
                    if (activity.getDisplayFiles().size() > 0) {
                        BaseQuickAdapter adapter = activity.getFileAdapter();
                        if (adapter != null) {
                            adapter.setNewData(activity.getDisplayFiles());
                        }
                    } else {
                        ((RecyclerView) activity.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_rv)).setVisibility(View.GONE);
                        ((LinearLayout) activity.findViewCached(com.example.yinleme.zhuanzhuandashi.R.id.activity_all_file_text)).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Bean fields: absolute path, name, lastModified in milliseconds, size from
                    // FileSizeUtils, and an empty origin.
                    FileInForBean bean = new FileInForBean();
                    bean.setPath(file != null ? file.getAbsolutePath() : null);
                    bean.setName(file != null ? file.getName() : null);
                    Long modified;
                    if (file != null) {
                        modified = file.lastModified();
                    } else {
                        modified = null;
                    }
                    Intrinsics.checkNotNull(modified);
                    bean.setTime(modified);
                    bean.setSize(FileSizeUtils.getFileSize(file.getAbsolutePath()));
                    bean.setOrigin("");
                    // Size limits do not apply to the reading, unzip and compression tools
                    if (FileSizeUtils.getFileSize(bean.getPath()) > 104857600L && !Intrinsics.areEqual(activity.getPageTitle(), "\u6587\u6863\u9605\u8bfb")
                            && !Intrinsics.areEqual(activity.getPageTitle(), "\u89e3\u538b\u6587\u4ef6") && !Intrinsics.areEqual(activity.getPageTitle(), "ZIP\u538b\u7f29")
                            && !Intrinsics.areEqual(activity.getPageTitle(), "\u56fe\u7247\u538b\u7f29")
                            && !Intrinsics.areEqual(activity.getPageTitle(), "\u89c6\u9891\u538b\u7f29")) {
                        // 104857600 bytes is 100 × 1024 × 1024. Above it, on any page title not
                        // exempted in this check, the pick is refused with a hint dialog
                        // regardless of membership, and the screen stays open.
                        activity.showHintDialog("\u60a8\u7684\u6587\u4ef6\u5927\u5c0f\u5df2\u8d85\u8fc7100M,<br />\u8bf7\u9009\u62e9\u5176\u4ed6\u6587\u4ef6\u3002",
                                null, null);
                        return;
                    }
                    if (!Intrinsics.areEqual(App.isVip, "1") && FileSizeUtils.getFileSize(bean.getPath()) > 104857600L
                            && !Intrinsics.areEqual(activity.getPageTitle(), "\u6587\u6863\u9605\u8bfb")
                            && !Intrinsics.areEqual(activity.getPageTitle(), "\u89e3\u538b\u6587\u4ef6") && !Intrinsics.areEqual(activity.getPageTitle(), "ZIP\u89e3\u538b")
                            && !Intrinsics.areEqual(activity.getPageTitle(), "\u56fe\u7247\u538b\u7f29")
                            && !Intrinsics.areEqual(activity.getPageTitle(), "\u89c6\u9891\u538b\u7f29")) {
                        // Non-members get a cap of 104857600 bytes with its own list of exempt
                        // page titles.
                        activity.showHintDialog("\u60a8\u7684\u6587\u4ef6\u5927\u5c0f\u5df2\u8d85\u8fc7100M,<br />\u8bf7\u9009\u62e9\u5176\u4ed6\u6587\u4ef6\u3002",
                                null, null);
                        return;
                    }
                    // Members are capped by App.fileMaxSize megabytes instead; for
                    // example, 200 gives 200 × 1024 × 1024 = 209715200 bytes.
                    if (Intrinsics.areEqual(App.isVip, "1") && FileSizeUtils.getFileSize(bean.getPath()) > App.fileMaxSize * 1024 * 1024
                            && !Intrinsics.areEqual(activity.getPageTitle(), "\u6587\u6863\u9605\u8bfb")
                            && !Intrinsics.areEqual(activity.getPageTitle(), "\u89e3\u538b\u6587\u4ef6") && !Intrinsics.areEqual(activity.getPageTitle(), "ZIP\u89e3\u538b")
                            && !Intrinsics.areEqual(activity.getPageTitle(), "\u56fe\u7247\u538b\u7f29")
                            && !Intrinsics.areEqual(activity.getPageTitle(), "\u89c6\u9891\u538b\u7f29")) {
                        // showSizeLimitDialog receives the actual size and the type, and the pick
                        // stops here.
                        activity.showSizeLimitDialog(FileSizeUtils.getFileSize(bean.getPath()), activity.getType());
                        return;
                    }
                    // Checked before isMerge, so when both flags are set the file-merge route wins
                    // and the file is never opened as a PDF.
                    if (activity.isFileMerge()) {
                        List paths = new ArrayList<>();
                        String absolutePath = file.getAbsolutePath();
                        paths.add(absolutePath);
                        // Gson turns the single path into a JSON array string, which travels under
                        // the path key.
                        String pathsJson = new Gson().toJson(paths);
                        if (activity.isMergeNext()) {
                            Intent intent = new Intent(activity, MergeFileActivity.class);
                            intent.putExtra("type", activity.getType());
                            intent.putExtra("title", activity.getPageTitle());
                            intent.putExtra("path", pathsJson);
                            intent.putExtra("pwd", "");
                            activity.startActivity(intent);
                        } else {
                            // Same extras as the forward route, returned to the caller instead of
                            // starting a screen.
                            Intent intent = new Intent();
                            intent.putExtra("path", pathsJson);
                            intent.putExtra("pwd", "");
                            activity.setResult(RESULT_OK, intent);
                        }
                        // Runs after either branch, so the caller or the next screen takes over.
                        activity.finish();
                        return;
                    }
                    if (activity.isMerge()) {
                        try {
                            // With an empty password an unprotected PDF opens; a protected one
                            // throws and is handled in the catch below.
                            activity.unlockPdf(bean.getPath(), "");
                            if (activity.isMergeNext()) {
                                Intent intent = new Intent(activity, PdfMergeActivity.class);
                                intent.putExtra("type", activity.getType());
                                intent.putExtra("title", activity.getPageTitle());
                                intent.putExtra("path", bean.getPath());
                                intent.putExtra("pwd", "");
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("path", bean.getPath());
                                intent.putExtra("pwd", "");
                                activity.setResult(RESULT_OK, intent);
                            }
                            activity.finish();
                        } catch (Exception e) {
                            // Errors that do not mention a password are reported as a parse
                            // failure, and the screen stays open.
                            if (StringsKt.contains(String.valueOf(e.getMessage()), "password", false)) {
                                activity.showPwdDialog(bean);
                            } else {
                                ToastUtils.show("解析pdf文件失败!");
                            }
                        }
                        return;
                    }
                    // fileread only test-opens files whose type contains PDF; other files go to
                    // TbsWebviewActivity with no check.
                    if (Intrinsics.areEqual(activity.getType(), "fileread")) {
                        String fileType = Utils.getFileType(bean.getPath());
                        // Upper-cased so a type reported as pdf or Pdf still matches.
                        String upperType = fileType.toUpperCase();
                        if (StringsKt.contains(upperType, "PDF", false)) {
                            try {
                                activity.unlockPdf(bean.getPath(), "");
                                Intent intent = new Intent(activity, TbsWebviewActivity.class);
                                intent.putExtra("path", bean.getPath());
                                intent.putExtra("password", "");
                                intent.putExtra("title", activity.getPageTitle());
                                activity.startActivity(intent);
                                activity.finish();
                            } catch (Exception e) {
                                if (StringsKt.contains(String.valueOf(e.getMessage()), "password", false)) {
                                    activity.showPwdDialog(bean);
                                } else {
                                    ToastUtils.show("解析pdf文件失败!");
                                }
                            }
                        } else {
                            Intent intent = new Intent(activity, TbsWebviewActivity.class);
                            intent.putExtra("path", bean.getPath());
                            intent.putExtra("password", "");
                            intent.putExtra("title", activity.getPageTitle());
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } else if (!Intrinsics.areEqual(activity.getType(), "pdftoimage") && !Intrinsics.areEqual(activity.getType(), "pdfgetimage")
                            && !Intrinsics.areEqual(activity.getType(), "pdfrotate")) {
                        // wordtoimage, ppttoimage and exceltoimage skip the PDF test and reach
                        // PdfToImageActivity in the else branch further down.
                        if (!Intrinsics.areEqual(activity.getType(), "wordtoimage") && !Intrinsics.areEqual(activity.getType(), "ppttoimage")
                                && !Intrinsics.areEqual(activity.getType(), "exceltoimage")) {
                            // pdfcompress test-opens the file first; videocompress, wordcompress
                            // and pptcompress reach PdfCompressActivity through the else branch
                            // further down without that test.
                            if (Intrinsics.areEqual(activity.getType(), "pdfcompress")) {
                                try {
                                    activity.unlockPdf(file.getPath(), "");
                                    Intent intent = new Intent(activity, PdfCompressActivity.class);
                                    intent.putExtra("data", new Gson().toJson(bean));
                                    intent.putExtra("password", "");
                                    intent.putExtra("type", activity.getType());
                                    intent.putExtra("title", activity.getPageTitle());
                                    activity.startActivity(intent);
                                    activity.finish();
                                } catch (Exception e) {
                                    if (StringsKt.contains(String.valueOf(e.getMessage()), "password", false)) {
                                        activity.showPwdDialog(bean);
                                    } else {
                                        ToastUtils.show("解析pdf文件失败!");
                                    }
                                }
                            } else if (!Intrinsics.areEqual(activity.getType(), "videocompress") && !Intrinsics.areEqual(activity.getType(), "wordcompress")
                                    && !Intrinsics.areEqual(activity.getType(), "pptcompress")) {
                                // pdfsplit: test-open, then PdfSplitActivity with the bean JSON
                                // and an empty password.
                                if (Intrinsics.areEqual(activity.getType(), "pdfsplit")) {
                                    try {
                                        activity.unlockPdf(file.getPath(), "");
                                        Intent intent = new Intent(activity, PdfSplitActivity.class);
                                        intent.putExtra("data", new Gson().toJson(bean));
                                        intent.putExtra("password", "");
                                        intent.putExtra("type", activity.getType());
                                        intent.putExtra("title", activity.getPageTitle());
                                        activity.startActivity(intent);
                                        activity.finish();
                                    } catch (Exception e) {
                                        if (StringsKt.contains(String.valueOf(e.getMessage()), "password", false)) {
                                            activity.showPwdDialog(bean);
                                        } else {
                                            ToastUtils.show("解析pdf文件失败!");
                                        }
                                    }
                                } else if (Intrinsics.areEqual(activity.getType(), "pdfsign")) {
                                    try {
                                        activity.unlockPdf(file.getPath(), "");
                                        Intent intent = new Intent(activity, PdfSignActivity.class);
                                        intent.putExtra("data", new Gson().toJson(bean));
                                        intent.putExtra("password", "");
                                        intent.putExtra("title", activity.getPageTitle());
                                        intent.putExtra("type", activity.getType());
                                        activity.startActivity(intent);
                                        // dismissLoading is called only on this route, both on
                                        // success and in the catch.
                                        activity.dismissLoading();
                                        activity.finish();
                                    } catch (Exception e) {
                                        activity.dismissLoading();
                                        if (StringsKt.contains(String.valueOf(e.getMessage()), "password", false)) {
                                            activity.showPwdDialog(bean);
                                        } else {
                                            ToastUtils.show("解析pdf文件失败!");
                                        }
                                    }
                                } else if (Intrinsics.areEqual(activity.getType(), "pdfdecode")) {
                                    // pdfdecode: if the file opens with an empty password, the
                                    // no-password hint is shown and this screen stays open; a
                                    // password failure opens the password dialog, whose confirm
                                    // then sends the file to PdfToWordActivity.
                                    try {
                                        activity.unlockPdf(file.getPath(), "");
                                        activity.showNoPwdDialog();
                                    } catch (Exception e) {
                                        if (StringsKt.contains(String.valueOf(e.getMessage()), "password", false)) {
                                            activity.showPwdDialog(bean);
                                        } else {
                                            ToastUtils.show("解析pdf文件失败!");
                                        }
                                    }
                                } else if (!Intrinsics.areEqual(activity.getType(), "cadtoimage") && !Intrinsics.areEqual(activity.getType(), "cadversion")) {
                                    // filepack wraps the bean in a one-element list for
                                    // ZipFileActivity; cadtoimage and cadversion reach
                                    // CadToImageActivity in the else branch further down without a
                                    // PDF test.
                                    if (Intrinsics.areEqual(activity.getType(), "filepack")) {
                                        List beans = new ArrayList<>();
                                        beans.add(bean);
                                        Intent intent = new Intent(activity, ZipFileActivity.class);
                                        intent.putExtra("data", new Gson().toJson(beans));
                                        intent.putExtra("title", activity.getPageTitle());
                                        intent.putExtra("type", activity.getType());
                                        activity.startActivity(intent);
                                        activity.finish();
                                    } else {
                                        // Remaining types: PDFs are test-opened, other files go to
                                        // PdfToWordActivity after the unzip check.
                                        String fileType = Utils.getFileType(file.getPath());
                                        String upperType = fileType.toUpperCase();
                                        if (StringsKt.contains(upperType, "PDF", false)) {
                                            try {
                                                activity.unlockPdf(bean.getPath(), "");
                                                Intent intent = new Intent(activity, PdfToWordActivity.class);
                                                intent.putExtra("data", new Gson().toJson(bean));
                                                intent.putExtra("password", "");
                                                intent.putExtra("title", activity.getPageTitle());
                                                intent.putExtra("type", activity.getType());
                                                activity.startActivity(intent);
                                                activity.finish();
                                            } catch (Exception e) {
                                                if (StringsKt.contains(String.valueOf(e.getMessage()), "password", false)) {
                                                    activity.showPwdDialog(bean);
                                                } else {
                                                    ToastUtils.show("解析pdf文件失败!");
                                                }
                                            }
                                        } else {
                                            // On one particular page title, file types that
                                            // FileTypeManager marks as unsupported for unzipping
                                            // are refused with a toast and the screen stays open.
                                            if (Intrinsics.areEqual(activity.getPageTitle(), "\u89e3\u538b\u6587\u4ef6")
                                                    && FileTypeManager.getInstance().isUnsupportedForUnzip(Utils.getFileType(bean.getPath()))) {
                                                ToastUtils.show("\u8be5\u6587\u4ef6\u4e0d\u652f\u6301\u89e3\u538b!");
                                                return;
                                            }
                                            Intent intent = new Intent(activity, PdfToWordActivity.class);
                                            intent.putExtra("data", new Gson().toJson(bean));
                                            intent.putExtra("password", "");
                                            intent.putExtra("title", activity.getPageTitle());
                                            intent.putExtra("type", activity.getType());
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }
                                    }
                                } else {
                                    Intent intent = new Intent(activity, CadToImageActivity.class);
                                    intent.putExtra("data", new Gson().toJson(bean));
                                    intent.putExtra("password", "");
                                    intent.putExtra("type", activity.getType());
                                    intent.putExtra("title", activity.getPageTitle());
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            } else {
                                Intent intent = new Intent(activity, PdfCompressActivity.class);
                                intent.putExtra("data", new Gson().toJson(bean));
                                intent.putExtra("password", "");
                                intent.putExtra("type", activity.getType());
                                intent.putExtra("title", activity.getPageTitle());
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        } else {
                            Intent intent = new Intent(activity, PdfToImageActivity.class);
                            intent.putExtra("data", new Gson().toJson(bean));
                            intent.putExtra("password", "");
                            intent.putExtra("type", activity.getType());
                            intent.putExtra("title", activity.getPageTitle());
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        // pdftoimage, pdfgetimage and pdfrotate: test-open, then
                        // PdfToImageActivity.
                        try {
                            activity.unlockPdf(file.getPath(), "");
                            Intent intent = new Intent(activity, PdfToImageActivity.class);
                            intent.putExtra("data", new Gson().toJson(bean));
                            intent.putExtra("password", "");
                            intent.putExtra("title", activity.getPageTitle());
                            intent.putExtra("type", activity.getType());
                            activity.startActivity(intent);
                            activity.finish();
                        } catch (Exception e) {
                            if (StringsKt.contains(String.valueOf(e.getMessage()), "password", false)) {
                                activity.showPwdDialog(bean);
                            } else {
                                ToastUtils.show("解析pdf文件失败!");
                            }
                        }
                    }
                }
            }

            @Override
            public void convert(BaseViewHolder baseViewHolder, File file) {
                if (baseViewHolder != null) {
                    baseViewHolder.setText(R.id.item_all_files_list_name, file != null ? file.getName() : null);
                }

                ImageView iconView = baseViewHolder != null ? (ImageView) baseViewHolder.getView(R.id.item_all_files_list_image) : null;
                Boolean isDirectory;
                if (file != null) {
                    isDirectory = file.isDirectory();
                } else {
                    isDirectory = null;
                }
                Intrinsics.checkNotNull(isDirectory);
                // The icon is chosen by isDirectory; for files the type comes from
                // Utils.getFileType on the name.
                ImageLoader.load(isDirectory.booleanValue() ? ContextCompat.getDrawable(AllFileActivity.this, R.drawable.wenjianjia)
                        : FileTypeManager.getInstance().getIcon(AllFileActivity.this, Utils.getFileType(file != null ? file.getName() : null), 1),
                        iconView, R.drawable.weizhi);
                if (baseViewHolder != null) {
                    View itemView = baseViewHolder.itemView;
                    if (itemView != null) {
                        AllFileActivity activity = AllFileActivity.this;
                        // Set on every bind because rows are recycled for other files; each new
                        // lambda captures the file now bound to this row.
                        itemView.setOnClickListener(v -> onFileClick(file, activity, v));
                    }
                }

            }
        };
        ((RecyclerView) this.findViewCached(activityAllFileRv)).setAdapter(this.fileAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so none run on the destroyed
        // activity.
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns a view by id, caching hits in viewCache. Only non-null results are stored, so an id
     * missing from the layout is looked up again on every call and keeps returning null.
     */
    public View findViewCached(int id) {
        java.util.Map cache = this.viewCache;
        Integer key = id;
        View view;
        if ((View) cache.get(key) == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(key, view);
            }
        } else {
            view = (View) cache.get(key);
        }

        return view;
    }

	public AllFileActivity(){
		// findViewCached reads this map without a null check, so it must exist before onCreate
		// runs.
		viewCache = new LinkedHashMap();
	}

	/**
	 * The title extra, passed on as title to the next screen.
	 */
	public final String getPageTitle(){
		return title;
	}

	@Override
	public AllFileBinding createBinding() {
		return new AllFileBinding();
	}

	public final String getType(){
		return type;
	}

	/**
	 * Keeps directories and the files whose name ends in one of the extensions allowed for the current type.
	 */
	public final List filterFiles(List list){
	    // Builds a new list and leaves the input untouched. A file is kept when its upper-cased
	    // name ends with a dot plus one of the /-separated end names for the current type. Worked
	    // case: end names PDF/DOC and a file report.pdf give REPORT.PDF, which ends with .PDF and
	    // is kept; because only the name is upper-cased, an end name containing lower-case letters
	    // can never match.
	    List result = new java.util.ArrayList();
	    Iterator iterator = list.iterator();

	    while (iterator.hasNext()) {
	        Object item = iterator.next();
	        File file = (File) item;
	        if (!file.isDirectory()) {
	            // Looked up again for each file, though the result depends only on type.
	            String endNames = FileTypeManager.getInstance().getEndName(this.type);
	            Iterator endNameIterator = StringsKt.split(endNames, new String[]{"/"}, false, 0).iterator();

	            while (endNameIterator.hasNext()) {
	                Object endItem = endNameIterator.next();
	                String endName = (String) endItem;
	                String name = file.getName();
	                String upperName = name.toUpperCase();
	                // The name must end in "." and the end name. The break keeps a file from being
	                // added twice.
	                if (upperName.endsWith("." + endName)) {
	                    result.add(file);
	                    break;
	                }
	            }
	        } else {
	            // Directories are kept without any name check.
	            result.add(file);
	        }
	    }
	    return result;
	}

	public final boolean isFileMerge(){
		return isFileMerge;
	}

	public final boolean isMergeNext()
	{
		return isMergeNext;
	}

	public final boolean isMerge(){
		return isMerge;
	}

	public final void setAllFiles(List allFiles){
		this.allFiles = allFiles;
	}

	public final void setDisplayFiles(List displayFiles){
		this.displayFiles = displayFiles;
	}

	public final void setCurrentDir(File currentDir){
		this.currentDir = currentDir;
	}

	public final void setCurrentPath(String currentPath){
		this.currentPath = currentPath;
	}

	/**
	 * Opens the PDF with the given password; throws when the password is required or wrong.
	 */
	public final void unlockPdf(String pdfPath, String password) throws IOException{
	    byte[] passwordBytes;
	    if (password != null) {
	        // UTF-8 bytes of the password; an empty password gives an empty array and a null one
	        // passes null. Callers use this only as a test: no exception means the file opens with
	        // that password, and they look for the word password in the exception message to
	        // decide whether to prompt.
	        passwordBytes = password.getBytes(Charsets.UTF_8);
	    } else {
	        passwordBytes = null;
	    }

		// The reader is constructed only for this check; nothing is read from it afterwards.
		new PdfReader(pdfPath, passwordBytes);
	}

	public final void applyEyeIcon(int drawableRes, TransformationMethod method, EditText targetEditText) {
		// A new bitmap is decoded on each call and stored in eyeBitmap, which onPwdDialogDismiss
		// recycles.
		eyeBitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
		eyeDrawable = new BitmapDrawable(getResources(), eyeBitmap);
		targetEditText.setTransformationMethod(method);
	}

	/**
	 * Compares by the pinyin of the first character, descending.
	 */
	public static final int comparePinyinDesc(File u1, File u2) {
		// Runs the first character of each name through Utils.getPingYin and compares with u2
		// first, which reverses the order. Only that first character counts, so names that share
		// it compare equal and keep their listed order, since the sort used is stable.
		String name2 = u2.getName();
		String firstChar = name2.substring(0, 1);
		String pinyin2 = Utils.getPingYin(firstChar);
		String name1 = u1.getName();
		firstChar = name1.substring(0, 1);
		String pinyin1 = Utils.getPingYin(firstChar);
		return pinyin2.compareTo(pinyin1);
	}

	/**
	 * Compares by the pinyin of the first character, ascending.
	 */
	public static final int comparePinyinAsc(File u1, File u2) {
		// Same key as comparePinyinDesc but with u1 first, giving ascending order; directories and
		// files are mixed and ordered by this key alone.
		String name1 = u1.getName();
		String firstChar = name1.substring(0, 1);
		String pinyin1 = Utils.getPingYin(firstChar);
		String name2 = u2.getName();
		firstChar = name2.substring(0, 1);
		String pinyin2 = Utils.getPingYin(firstChar);
		return pinyin1.compareTo(pinyin2);
	}

	public final List sortFiles(List oldList, int sortType) {
        // App.SORT_DESC selects descending; every other sortType value sorts ascending. The list
        // is sorted in place and also returned, so callers may use either.
        if (sortType == App.SORT_DESC) {
            CollectionsKt.sortWith(oldList, (Comparator<File>) AllFileActivity::comparePinyinDesc);
        } else {
            CollectionsKt.sortWith(oldList, (Comparator<File>) AllFileActivity::comparePinyinAsc);
        }
        return oldList;
    }

    public final List getAllFiles() {
		return allFiles;
	}

	public final List getDisplayFiles()
	{
		return displayFiles;
	}


	public final BaseQuickAdapter getFileAdapter()
	{
		return fileAdapter;
	}

	public final File getCurrentDir()
	{
		return currentDir;
	}

	public final String getCurrentPath()
	{
		return currentPath;
	}

}
