/*
 * Shows a three-column grid of storage files whose extension fits the tool type, then opens one
 * file in that tool or sends a checked set onward. onCreate reads the mode flags from the intent
 * and builds the adapter over the shared files list. It then scans storage on a background thread
 * and adds the sorted results on the UI thread. The adapter reads the modes through the getters
 * and reports checks through updateCheckedCount, which keeps firstChecked on the first checked row
 * for the open button. confirm sends the checked set on, while openFile, route and the password
 * dialog take a single file to its screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.qntpys.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.google.gson.Gson;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Ref;
import unnamed.FileManager;
import unnamed.FileTypeManager;
import unnamed.ToastUtils;
import unnamed.Utils;

/**
 * Lists the files on storage that fit the tool "type" (FileListAdapter rows). FileListAdapter2/3/4 use other names for
 * the same members; those are one-line hand-ons.
 */
public class FileListActivity extends BaseActivity<Object> {
    /**
     * The only list of rows. The scan results are added to it on the UI thread, and
     * getCheckedCount, hasSameName, confirm and updateCheckedCount all walk it.
     */
    private final List<FileInForBean> files = new ArrayList<>();
    /**
     * Set by updateCheckedCount to the first checked row, or null when none is checked. It is
     * handed to the open button's listener, which reads it when pressed.
     */
    private final Ref.ObjectRef<FileInForBean> firstChecked = new Ref.ObjectRef<>();
    private FileListAdapter adapter;
    private String type, title;
    private boolean pick, mergeNext, fileMerge, multiSelect, batchSelect;
    /**
     * Upper bound on checked files. setMaxSelectCount may change it, and the adapter refuses a new
     * check once the count reaches it.
     */
    private int maxCount = 9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        Intent in = getIntent();
        // String.valueOf turns a missing extra into the text "null", so type and title are never
        // null and equals tests against them simply fail.
        type = String.valueOf(in.getStringExtra("type"));
        title = String.valueOf(in.getStringExtra("title"));
        pick = in.getBooleanExtra("isMerge", false);
        mergeNext = in.getBooleanExtra("isFrish", false);
        fileMerge = in.getBooleanExtra("isFileMerge", false);
        // A file-merge launch always selects several files, whatever isMultiSelect says.
        multiSelect = fileMerge || in.getBooleanExtra("isMultiSelect", false);
        batchSelect = in.getBooleanExtra("isBatchSelect", false);
        ((TextView) findViewById(R.id.activity_file_list_title)).setText(title);
        findViewById(R.id.activity_file_list_back).setOnClickListener(v -> finish());
        // Copies this launch's intent, extras included, so the all-files screen starts in the same
        // mode.
        findViewById(R.id.activity_file_list_all).setOnClickListener(v -> startActivity(new Intent(in).setClass(this, AllFileActivity.class)));
        // Switches to batch selection in place, and showSelectBar then shows the bar and redraws
        // the rows.
        findViewById(R.id.activity_file_list_batch).setOnClickListener(v -> { batchSelect = true; showSelectBar(); });
        findViewById(R.id.activity_file_list_open).setOnClickListener(new FileOpenClickListener(this, firstChecked));
        findViewById(R.id.activity_file_list_ok).setOnClickListener(v -> confirm());
        RecyclerView rv = findViewById(R.id.activity_file_list_rv);
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        Ref.ObjectRef ref = new Ref.ObjectRef();
        ref.element = files;
        adapter = new FileListAdapter(ref, this);
        rv.setAdapter(adapter);
        // Must run after the adapter is set, because showSelectBar calls notifyDataSetChanged on
        // it and walks the list.
        showSelectBar();
        // The tool's extensions arrive as one slash-separated string. scan compares each part with
        // the upper-cased file name, so a lower-case part would never match.
        String[] ends = FileTypeManager.getInstance().getEndName(type).split("/");
        new Thread(() -> {
            List<FileInForBean> found = new ArrayList<>();
            // The whole storage tree is walked off the UI thread.
            scan(Environment.getExternalStorageDirectory(), ends, found);
            // App.sortType chooses the order: SORT_DESC uses the descending pinyin comparison, and
            // any other value uses the ascending one.
            Collections.sort(found, (a, b) -> App.sortType == App.SORT_DESC ? AllFileActivity.comparePinyinDesc(new File(a.getPath()), new File(b.getPath()))
                    : AllFileActivity.comparePinyinAsc(new File(a.getPath()), new File(b.getPath())));
            // Rows join the list only on the UI thread, so the adapter never sees it change during
            // a bind. An empty result shows the hint.
            runOnUiThread(() -> {
                files.addAll(found);
                adapter.setNewData(files);
                TextView hint = findViewById(R.id.activity_file_list_hint);
                hint.setText("暂无文件");
                hint.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }).start();
    }

    /** Walks the folder tree (hidden folders skipped); a name matches as in AllFileActivity.filterFiles. */
    private static void scan(File dir, String[] ends, List<FileInForBean> out) {
        // listFiles returns null for a folder that cannot be read, and that branch then ends
        // quietly.
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory()) {
                // Folders whose name begins with a dot are never entered.
                if (!f.getName().startsWith(".")) scan(f, ends, out);
                continue;
            }
            for (String end : ends) {
                // Example: with ends {PDF, DOC}, report.pdf becomes REPORT.PDF and matches ".PDF".
                // The break stops a file from being added twice when two parts match.
                if (f.getName().toUpperCase().endsWith("." + end)) {
                    FileInForBean b = new FileInForBean();
                    b.setPath(f.getAbsolutePath());
                    b.setName(f.getName());
                    b.setTime(f.lastModified());
                    b.setSize(f.length());
                    // origin is the name of the folder holding the file.
                    b.setOrigin(dir.getName());
                    out.add(b);
                    break;
                }
            }
        }
    }

    private void showSelectBar() {
        // The confirm bar shows in either multi-select or batch mode.
        findViewById(R.id.activity_file_list_bar).setVisibility(multiSelect || batchSelect ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        updateCheckedCount(getCheckedCount());
    }

    private void confirm() {
        List<FileInForBean> sel = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        // The selection keeps the sorted list's order, not the order of the taps.
        for (FileInForBean b : files) if (b.isCheck()) { sel.add(b); paths.add(b.getPath()); }
        if (sel.isEmpty()) { ToastUtils.show("请选择文件!"); return; }
        Intent i;
        // The ZIP title wins over batch mode. Both send the checked beans as Gson JSON in "data",
        // while the merge screen gets only the paths.
        if ("ZIP压缩".equals(title)) i = new Intent(this, ZipFileActivity.class).putExtra("data", new Gson().toJson(sel));
        else if (batchSelect) i = new Intent(this, PiLiangActivity.class).putExtra("data", new Gson().toJson(sel));
        else {
            i = new Intent(this, MergeFileActivity.class).putExtra("path", new Gson().toJson(paths)).putExtra("pwd", "");
            // A file merge without mergeNext hands the paths back as this screen's result instead
            // of opening the merge screen.
            if (fileMerge && !mergeNext) { setResult(RESULT_OK, i); finish(); return; }
        }
        // Every forward path carries type and title on, and then this list closes.
        startActivity(i.putExtra("type", type).putExtra("title", title));
        finish();
    }

    /** Opens one file in the tool screen, probing a PDF for its password first; routed by the rules of a row's tap. */
    public void openFile(FileInForBean bean) {
        try {
            // Only a name ending in .PDF, in any case, is probed. A failed probe skips route
            // entirely and lands in the catch.
            if (bean.getPath().toUpperCase().endsWith(".PDF")) loadPdfInfo(bean.getPath(), "", bean);
            route(bean, "");
        } catch (IOException e) {
            // The exception message is the only sign of encryption. A null message becomes "null"
            // and falls through to the failure toast.
            if (String.valueOf(e.getMessage()).contains("password")) showPasswordDialog(bean);
            else ToastUtils.show("解析pdf文件失败!");
        }
    }

    private void route(FileInForBean bean, String pwd) {
        // pick sends the file to the merge screen. It is started now when mergeNext is set and
        // returned as the result otherwise, and both ways reach finish.
        if (pick) {
            Intent i = new Intent(this, PdfMergeActivity.class).putExtra("type", type).putExtra("title", title)
                    .putExtra("path", bean.getPath()).putExtra("pwd", pwd);
            if (mergeNext) startActivity(i); else setResult(RESULT_OK, i);
        } else if ("pdfdecode".equals(type) && pwd.isEmpty()) {
            // pdfdecode without a password shows the no-password dialog and keeps the list open.
            showNoPwdDialog();
            return;
        } else if ("pdfsplit".equals(type) && bean.getNumber() < 2 && bean.getNumber() > -1) {
            // A stored page count of 0 or 1 stops a split, while negative counts pass.
            ToastUtils.show("文档页数少于2页,不能进行拆分！");
            return;
        } else if ("解压文件".equals(title) && FileTypeManager.getInstance().isUnzipUnsupported(Utils.getFileType(bean.getPath()))) {
            ToastUtils.show("该文件不支持解压!");
            return;
        } else {
            // FileManager.screenFor chooses the target screen from the type. The bean goes as
            // JSON, with the path and password as separate extras.
            startActivity(new Intent(this, FileManager.screenFor(type)).putExtra("data", new Gson().toJson(bean)).putExtra("path", bean.getPath())
                    .putExtra("password", pwd).putExtra("type", type).putExtra("title", title).putExtra("handleType", type));
            if ("解压文件".equals(title)) return; // kept open, as a row's tap keeps it, to come back to after extracting
        }
        finish();
    }

    /** Opens the PDF (page count into number); an encrypted one throws an exception whose message holds "password". */
    public void loadPdfInfo(String path, String pwd, FileInForBean bean) throws IOException {
        try {
            PdfReader reader = new PdfReader(path, pwd.getBytes(StandardCharsets.UTF_8));
            // number and ispwd are written only when the open succeeds. On failure, ispwd alone
            // may change, to true.
            bean.setNumber(reader.getNumberOfPages());
            bean.setIspwd(reader.isEncrypted());
            reader.close();
        } catch (IOException e) {
            // The bean is marked and the exception rethrown, so callers still choose between the
            // password dialog and the failure toast.
            if (String.valueOf(e.getMessage()).contains("password")) bean.setIspwd(true);
            throw e;
        }
    }

    /**
     * prepareFile, saveHistory and checkFile only call loadPdfInfo. FileListAdapter2 probes files
     * through prepareFile.
     */
    public static void prepareFile(FileListActivity a, String path, String pwd, FileInForBean bean) throws IOException { a.loadPdfInfo(path, pwd, bean); }

    public static void saveHistory(FileListActivity a, String path, String pwd, FileInForBean bean) throws IOException { a.loadPdfInfo(path, pwd, bean); }

    public void checkFile(String path, String pwd, FileInForBean bean) throws IOException { loadPdfInfo(path, pwd, bean); }

    /**
     * Shows the dialog, then replaces its window content with the given layout on a transparent
     * background. Callers find their views in the returned window, not in the activity.
     */
    private Window dialog(AlertDialog d, int layout) {
        d.show();
        Window w = d.getWindow();
        w.setContentView(layout);
        w.setBackgroundDrawableResource(R.color.transparency);
        w.clearFlags(131080);
        return w;
    }

    /** As AllFileActivity's: the typed password re-probes the PDF, then the file goes on with it. */
    public void showPasswordDialog(FileInForBean bean) {
        AlertDialog d = new AlertDialog.Builder(this).create();
        Window w = dialog(d, R.layout.dialog_pwd_edit);
        EditText edit = w.findViewById(R.id.dialog_pwd_edit_edit);
        ImageView eye = w.findViewById(R.id.dialog_pwd_edit_image);
        eye.setOnClickListener(v -> {
            // The eye toggles between masked and plain text, and the cursor is put back at the end
            // after the swap.
            boolean show = edit.getTransformationMethod() instanceof PasswordTransformationMethod;
            edit.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            eye.setImageResource(show ? R.drawable.open_eye : R.drawable.close_eye);
            edit.setSelection(edit.length());
        });
        w.findViewById(R.id.dialog_pwd_edit_cancel).setOnClickListener(v -> d.dismiss());
        w.findViewById(R.id.dialog_pwd_edit_ok).setOnClickListener(v -> {
            String pwd = edit.getText().toString();
            // An empty entry is refused here, so route never gets an empty password from this
            // dialog.
            if (pwd.isEmpty()) { ToastUtils.show("请输入密码!"); return; }
            try {
                // A wrong password keeps the dialog open and shows its hint. A working one closes
                // it and routes the file with that password.
                loadPdfInfo(bean.getPath(), pwd, bean);
                d.dismiss();
                route(bean, pwd);
            } catch (IOException e) {
                if (String.valueOf(e.getMessage()).contains("password")) w.findViewById(R.id.dialog_pwd_edit_hint).setVisibility(View.VISIBLE);
                else ToastUtils.show("解析pdf文件失败!");
            }
        });
    }

    public void startPdfDecode() { showNoPwdDialog(); }

    private void showNoPwdDialog() {
        AlertDialog d = new AlertDialog.Builder(this).create();
        // This dialog has only a cancel button.
        dialog(d, R.layout.dialog_no_pwd_hint).findViewById(R.id.dialog_no_pwd_hint_cancel).setOnClickListener(v -> d.dismiss());
    }

    public int getCheckedCount() {
        int n = 0;
        for (FileInForBean b : files) if (b.isCheck()) n++;
        return n;
    }

    /**
     * Only checked rows count, so the same name on an unchecked row never blocks a pick.
     */
    public boolean hasSameName(String name) {
        for (FileInForBean b : files) if (b.isCheck() && name.equals(b.getName())) return true;
        return false;
    }

    public void updateCheckedCount(int count) {
        ((TextView) findViewById(R.id.activity_file_list_ok)).setText("确定(" + count + ")");
        // Cleared first, so it stays null when nothing is checked, and the open button is hidden
        // in that case.
        firstChecked.element = null;
        for (FileInForBean b : files) if (b.isCheck()) { firstChecked.element = b; break; }
        findViewById(R.id.activity_file_list_open).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public String getPageTitle() { return title; }
    public String getHandleType() { return type; }
    public boolean isMultiSelect() { return multiSelect; }
    public boolean isBatchSelect() { return batchSelect; }
    public boolean isPickForMerge() { return pick; }
    public boolean isStartMerge() { return mergeNext; }
    public int getMaxChooseCount() { return maxCount; }
    /**
     * Image compression gets TYPE_IMAGE, and every other title gets the value after it.
     */
    public int getLibraryType() { return "图片压缩".equals(title) ? FileTypeManager.TYPE_IMAGE : FileTypeManager.TYPE_IMAGE + 1; }

    // The names FileListAdapter2/3/4 use for the same state and actions.
    public String getTitleText() { return title; }
    /**
     * isPickMode, isEditMode and isSelectMode all report multiSelect, not pick. isResultMode,
     * isSingleFileMode and isOpenDirect report pick.
     */
    public boolean isPickMode() { return multiSelect; }
    public boolean isEditMode() { return multiSelect; }
    public boolean isSelectMode() { return multiSelect; }
    public boolean isResultMode() { return pick; }
    public boolean isSingleFileMode() { return pick; }
    public boolean isOpenDirect() { return pick; }
    public boolean isMergeMode() { return mergeNext; }
    public boolean isMerge() { return mergeNext; }
    public int getFileCategory() { return getLibraryType(); }
    public int getSelectedCount() { return getCheckedCount(); }
    public int selectedCount() { return getCheckedCount(); }
    public int getMaxSelectCount() { return maxCount; }
    /**
     * The only setter for maxCount, and every limit getter reads the value it stores.
     */
    public void setMaxSelectCount(int count) { maxCount = count; }
    public int getMaxFileCount() { return maxCount; }
    public boolean isSameNameExists(String name) { return hasSameName(name); }
    public boolean isDuplicateName(String name) { return hasSameName(name); }
    public void updateSelectedCount(int count) { updateCheckedCount(count); }
    public void updateSelectionUi(int count) { updateCheckedCount(count); }
    public void updateSelection(int count) { updateCheckedCount(count); }
    public void decodePdf() { showNoPwdDialog(); }
    public void handlePasswordError(FileInForBean bean) { showPasswordDialog(bean); }
    public void showPasswordInput(FileInForBean bean) { showPasswordDialog(bean); }
    /**
     * These pass straight on to BaseActivity's loading and dialog helpers.
     */
    public void hideProgress() { dismissLoading(); }
    public void showMessage(String msg, View.OnClickListener ok, View.OnClickListener cancel) { showTipDialog(msg, ok, cancel); }
    public void showDialog(String msg, View.OnClickListener ok, View.OnClickListener cancel) { showTipDialog(msg, ok, cancel); }
    public void showSizeLimit(long size, String handleType) { showSizeLimitDialog(size, handleType); }
    public void showOverSizeDialog(long size, String handleType) { showSizeLimitDialog(size, handleType); }
    /**
     * The text always uses maxCount, whatever the handle type.
     */
    public void showLimitTip(String handleType) { ToastUtils.show("最多可以选择" + maxCount + "份文件!"); }
    /**
     * Only an ok action is passed, and name fills in the feature in the message.
     */
    public void showActionDialog(String name, View.OnClickListener ok, String handleType) {
        showTipDialog("您好，您开通的会员暂不支持" + name + "功能，<br />是否只处理已选的文件？", ok, null);
    }
}
