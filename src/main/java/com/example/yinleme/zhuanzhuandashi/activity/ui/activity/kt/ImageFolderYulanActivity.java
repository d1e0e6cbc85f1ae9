/*
 * Shows the regular files directly inside the directory given by the "path" extra as a two-column
 * grid of numbered thumbnails. Tapping a tile opens ImageYuLan2Activity with the whole list as
 * JSON and the tapped position. The save and share buttons work only when App.isVip equals "1":
 * members copy the folder to DCIM or send every listed file through a chooser, and others are sent
 * to OpenVipActivity with the handleType extra. onResume refreshes the membership badges, so they
 * update after returning from that screen. Subdirectories are skipped, and when the path is
 * missing or not a directory the grid stays empty.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.qntpys.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FolderFileBean;
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;

import unnamed.BasePresenter;
import unnamed.CommonUtils;
import unnamed.DensityHelper;
import unnamed.FileHelper;
import unnamed.ImageLoadHelper;
import unnamed.LogHelper;
import unnamed.MimeTypeHelper;
import unnamed.StorageHelper;
import unnamed.ToastHelper;

// 图片列表预览
public final class ImageFolderYulanActivity extends BaseActivity<BasePresenter> {

    public String filePath = "";
    /**
     * Raw directory listing, subdirectories included; replaced in onCreate.
     */
    public List fileList;
    /**
     * Only non-directory entries, in listing order; this list backs the adapter, the JSON sent to
     * the preview screen and the share intents.
     */
    public List fileBeanList;
    public BaseQuickAdapter adapter;
    /**
     * Last segment of filePath as returned by getUrlFileName; used as the DCIM target name and in
     * toasts.
     */
    public String fileName = "";
    public String archiveType = "zip";
    /**
     * Taken from the "handleType" extra and passed on unchanged to the preview and membership
     * screens.
     */
    public String handleType = "";

    public ImageFolderYulanActivity() {
        fileList = new ArrayList();
        fileBeanList = new ArrayList();
        viewCache = new LinkedHashMap();
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_folderlist);
        findCachedViewById(R.id.layout_status_height).getLayoutParams().height = CommonUtils.getStatusBarHeight(this);
        ((ImageView) findCachedViewById(R.id.activity_folderlist_back)).setOnClickListener(v -> finish());
        handleType = String.valueOf(getIntent().getStringExtra("handleType"));
        // String.valueOf turns a missing extra into the text "null", which then fails the
        // existence check below.
        filePath = String.valueOf(getIntent().getStringExtra("path"));
        fileName = CommonUtils.getUrlFileName(filePath);
        File rootFile = new File(filePath);
        // For a missing or non-directory path only a toast is shown; the grid and buttons are
        // still set up, with an empty list.
        if (!rootFile.exists() || !rootFile.isDirectory()) {
            ToastHelper.showShort("文件不存在!");

        } else {
            // Entries keep the order listFiles returns; nothing sorts them, so tile numbers follow
            // that order.
            File[] files = rootFile.listFiles();
            fileList = ArraysKt.toList(files);
            for (Object item : fileList) {
                File file = (File) item;
                if (!file.isDirectory()) {
                    FolderFileBean bean = new FolderFileBean();
                    bean.setFile(file);
                    bean.setPath(file.getAbsolutePath());
                    fileBeanList.add(bean);
                }
            }
        }

        ((LinearLayout) findCachedViewById(R.id.activity_folderlist_save)).setOnClickListener(v -> saveToDcim(filePath));
        ((LinearLayout) findCachedViewById(R.id.activity_folderlist_fenxiang)).setOnClickListener(v -> shareFiles());

        // Two columns, with 8 dp spacing added by the divider decoration.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 2);
        ((RecyclerView) findCachedViewById(R.id.activity_folderlist_rv)).setLayoutManager(linearLayoutManager);
        ((RecyclerView) findCachedViewById(R.id.activity_folderlist_rv)).addItemDecoration(new RecycleGridDivider(DensityHelper.dp2px(8.0F)));

        adapter = new BaseQuickAdapter<FolderFileBean, BaseViewHolder>(R.layout.item_folder_files_list, fileBeanList) {
            @Override
            public void convert(BaseViewHolder holder, FolderFileBean bean) {
                ImageView image = null;
                if (holder != null) {
                    image = (ImageView) holder.getView(R.id.item_folder_files_list_image);
                }
                ImageLoadHelper.loadRoundImage(bean != null ? bean.getFile() : null, image,
                        R.drawable.image_default, 5);
                // Labels are one-based and zero-padded below 10: layout position 0 shows "01",
                // position 9 shows "10".
                int pos = holder.getLayoutPosition() + 1;
                if (holder != null) {
                    holder.setText(R.id.item_folder_files_list_pos, pos > 9 ? String.valueOf(pos) : "0" + pos);
                }

                // The listener is rebound on every bind and reads the holder's position at click
                // time, which becomes the "pos" extra.
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(ImageFolderYulanActivity.this, ImageYuLan2Activity.class);
                    // The whole bean list is serialized, so the preview screen receives every file
                    // and starts at the tapped one.
                    intent.putExtra("data", new Gson().toJson(getFileBeans()));
                    intent.putExtra("pos", holder != null ? Integer.valueOf(holder.getLayoutPosition()) : null);
                    intent.putExtra("handleType", getHandleType());
                    startActivity(intent);
                });
            }
        };
        ((RecyclerView) findCachedViewById(R.id.activity_folderlist_rv)).setAdapter(adapter);

    }

    public final String getHandleType() {
        return handleType;
    }

    public final List getFileBeans() {
        return fileBeanList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so the badges disappear once membership changes while another
        // screen was in front.
        if ("1".equals(App.isVip)) {
            ((ImageView) findCachedViewById(R.id.activity_folderlist_save_vip)).setVisibility(View.GONE);
            ((ImageView) findCachedViewById(R.id.activity_folderlist_fenxiang_vip)).setVisibility(View.GONE);
        } else {
            ((ImageView) findCachedViewById(R.id.activity_folderlist_save_vip)).setVisibility(View.VISIBLE);
            ((ImageView) findCachedViewById(R.id.activity_folderlist_fenxiang_vip)).setVisibility(View.VISIBLE);
        }

    }

    // 保存到系统相册
    public final void saveToDcim(String path) {
        if ("1".equals(App.isVip)) {
            // Target is DCIM under the StorageHelper root, named after the last segment of the
            // folder path.
            String newPaht = StorageHelper.getRootPath() + "/DCIM/" + fileName;
            // An existing target counts as already saved: the same message is shown and nothing is
            // copied again.
            if (new File(newPaht).exists()) {
                ToastHelper.showLong("文件已保存在: 内部存储/DCIM/" + fileName + " 目录下");
                return;
            }
            LogHelper.log("newPaht===" + newPaht);
            // Copies the path passed by the click handler, which is filePath, the whole folder.
            FileHelper.copy(path, newPaht);
            CommonUtils.notifyMediaScan(this, newPaht);
            ToastHelper.showLong("文件已保存在: 内部存储/DCIM/" + fileName + " 目录下");
        } else {
            Intent intent = new Intent(ImageFolderYulanActivity.this, OpenVipActivity.class);
            intent.putExtra("handleType", handleType);
            startActivity(intent);
        }
    }

    // 分享文件
    public final void shareFiles() {
        try {
            if ("1".equals(App.isVip)) {
                // The app's own package name, used to build the FileProvider authority
                // "<package>.fileprovider".
                String authority = getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName;
                Intent intent = new Intent().setAction(Intent.ACTION_SEND);

                ArrayList paths = new ArrayList();

                // Exactly one file uses ACTION_SEND with a single stream. Several use
                // ACTION_SEND_MULTIPLE with a list of streams, and none share nothing.
                if (fileBeanList.size() == 1) {
                    Uri uriForFile;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uriForFile = FileProvider.getUriForFile(this, authority + ".fileprovider", new File(((FolderFileBean) fileBeanList.get(0)).getPath()));
                    } else {
                        uriForFile = Uri.fromFile(new File(((FolderFileBean) fileBeanList.get(0)).getPath()));
                    }
                    paths.add(((FolderFileBean) fileBeanList.get(0)).getPath());
                    intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    // The single file's MIME type is derived from its path.
                    String type = MimeTypeHelper.getInstance().getMimeType(((FolderFileBean) fileBeanList.get(0)).getPath());
                    intent.setType(type);

                    startActivity(Intent.createChooser(intent, "分享" + fileName + "到"));
                } else if (!fileBeanList.isEmpty()) {
                    // With two or more files, all URIs go into one EXTRA_STREAM list.
                    Intent intent2 = new Intent().setAction(Intent.ACTION_SEND_MULTIPLE);

                    ArrayList<CharSequence> textsLists = new ArrayList<>();
                    ArrayList fileUris = new ArrayList();

                    for (int i = 0; i < fileBeanList.size(); i++) {
                        // Adds one EXTRA_TEXT entry per file, each the app title string.
                        textsLists.add(getString(R.string.title_name));

                        File file = new File(((FolderFileBean) fileBeanList.get(i)).getPath());
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // 如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                            // 使用FileProvider兼容共享内部存储空间中的文件到其他app中
                            uri = FileProvider.getUriForFile(this, authority + ".fileprovider", file);
                        } else {
                            // 正常操作
                            uri = Uri.fromFile(file);
                        }
                        fileUris.add(uri);
                    }
                    intent2.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                    intent2.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, textsLists);

                    LogHelper.log("list path===" + fileBeanList.get(0) + " list size==" + fileBeanList.size());

                    // The first file's MIME type is applied to the whole batch, so files of mixed
                    // types are all labelled with that one type.
                    intent2.setType(MimeTypeHelper.getInstance().getMimeType(((FolderFileBean) fileBeanList.get(0)).getPath()));
                    startActivity(Intent.createChooser(intent2, "分享到..."));
                }
            } else {
                Intent intent = new Intent(ImageFolderYulanActivity.this, OpenVipActivity.class);
                intent.putExtra("handleType", handleType);
                startActivity(intent);
            }
        } catch (Throwable thrown) {
            // Any Throwable, including the checked exception getPackageInfo declares, leaves this
            // method unchanged and unwrapped.
            throw rethrow(thrown);
        }
    }


    public Map viewCache;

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

    // Rethrows any exception unchanged, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Nothing is ever returned: the cast to T is erased, and the RuntimeException return type
        // only lets callers write "throw rethrow(...)" so the compiler sees the path end.
        throw (T) thrown;
    }

}
