/*
 * Shows a three-column grid of device media to pick from, chosen by the "tag" intent extra: GIFs
 * for "gif", videos for "video", other images otherwise. onCreate reads the extras and wires the
 * filter popup and the confirm button. Once read-storage permission is granted, loadImages fills
 * allImages, cameraImages and screenshotImages on a pool thread and posts message 1 to the
 * handler, which builds the grid adapter on the main thread. A grid tap either appends to
 * selectedImages, shown in a horizontal strip, or returns or forwards a single path and finishes.
 * filterByType swaps which of the three lists the grid shows.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.qntpys.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean;
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean;
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow;
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider;
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.CommonUtils;
import unnamed.DefaultPresenter;
import unnamed.DensityUtils;
import unnamed.ImageLoadUtils;
import unnamed.PermissionTipManager;
import unnamed.ThreadPoolManager;
import unnamed.ToastHelper;

/**
 * The presenter type is DefaultPresenter, and createPresenter at the end of the class supplies a
 * fresh one.
 */
public final class ImageSelectActivity extends BaseActivity<DefaultPresenter> {
    /**
     * Holds every loaded item. cameraImages and screenshotImages hold references to some of the
     * same bean objects, so a bean sits in this list and in at most one of the other two.
     */
    public List<ImageSelectBean> allImages = new ArrayList();
    public List<ImageSelectBean> cameraImages = new ArrayList();
    public List<ImageSelectBean> screenshotImages = new ArrayList();
    /**
     * Holds picks in tap order. The strip adapter is built over this same list object, so changes
     * here show in the strip after notifyDataSetChanged.
     */
    public List<ImageSelectBean> selectedImages = new ArrayList();
    public BaseQuickAdapter<ImageSelectBean, BaseViewHolder> imageAdapter;
    public BaseQuickAdapter<ImageSelectBean, BaseViewHolder> selectedAdapter;
    /**
     * These labels fill the filter popup and are matched by exact text in filterByType, so a
     * changed label also needs its case there changed.
     */
    public List<String> filterTypes = CollectionsKt.mutableListOf(new String[]{"全部", "相册", "截图"});
    public Drawable arrowUpDrawable;
    public Drawable arrowDownDrawable;
    public MyPopupWindow popupWindow;
    public AlertDialog bigImageDialog;
    /**
     * Holds the mode string from the intent. onCreate stores String.valueOf of the extra, so a
     * missing extra becomes "null" instead of staying "".
     */
    public String tag = "";
    public boolean isBackData;
    public boolean isMultiSelect;
    /**
     * These permissions are requested together when read access is missing at startup on API 23 or
     * higher.
     */
    public String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main looper. It turns the background load's message 1 into UI work. The isDestroyed check
     * skips building an adapter for an activity that has already gone.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Intrinsics.checkNotNullParameter(message, "msg");
            super.handleMessage(message);
            if (message.what == 1 && !isDestroyed()) {
                // The adapter starts on the allImages list object itself, so items added later are
                // the same beans that filterByType later swaps between.
                setImageAdapter(new BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(R.layout.item_image_selet_list, getAllImages()) {
                    @Override
                    public void convert(BaseViewHolder helper, ImageSelectBean item) {
                        ImageView imageView = helper == null ? null : (ImageView) helper.getView(R.id.item_image_select_list_image);
                        ImageView previewView = helper == null ? null : (ImageView) helper.getView(R.id.item_image_select_list_yulan);
                        LinearLayout linearLayout = helper == null ? null : (LinearLayout) helper.getView(R.id.item_image_select_list_bottom_layout);
                        TextView timeView = helper == null ? null : (TextView) helper.getView(R.id.item_find_video_list_time);
                        TextView size = helper != null ? (TextView) helper.getView(R.id.item_find_video_list_size) : null;
                        // In video mode the preview icon is hidden and the bar with duration and
                        // size is shown. Glide decodes the frame at 1000 microseconds as the
                        // thumbnail, with image_default shown while loading and on error.
                        if (Intrinsics.areEqual(getTag(),"video")) {
                            Intrinsics.checkNotNull(previewView);
                            previewView.setVisibility(View.GONE);
                            Intrinsics.checkNotNull(linearLayout);
                            linearLayout.setVisibility(View.VISIBLE);
                            Intrinsics.checkNotNull(timeView);
                            Intrinsics.checkNotNull(item==null?null:item.getDuration());
                            timeView.setText(CommonUtils.formatDuration(item==null?null:item.getDuration()));
                            Intrinsics.checkNotNull(size);
                            Intrinsics.checkNotNull(item==null?null:item.getSize());
                            size.setText(CommonUtils.formatFileSize(item==null?null:item.getSize()));
                            Intrinsics.checkNotNull(imageView);
                            Glide.with(ImageSelectActivity.this).load(item==null?null:item.getPath()).apply(new RequestOptions()
                                    .frame(1000)
                                    .centerCrop()
                                    .placeholder(R.drawable.image_default)
                                    .error(R.drawable.image_default)).into(imageView);
                        }else{
                            // In non-video modes the preview icon is shown, the duration and size
                            // bar is hidden, and the path is loaded as a still image.
                            Intrinsics.checkNotNull(previewView);
                            previewView.setVisibility(View.VISIBLE);
                            Intrinsics.checkNotNull(linearLayout);
                            linearLayout.setVisibility(View.GONE);
                            ImageLoadUtils.loadImage(item==null?null:item.getPath(), imageView, R.drawable.image_default);
                        }
                        // Tapping the preview icon opens the full-size dialog, not a selection. In
                        // video mode the icon is hidden, so this does not fire there.
                        previewView.setOnClickListener(view -> {
                            ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                            imageSelectActivity.showBigImage(item==null?null:item.getPath());
                        });
                        Intrinsics.checkNotNull(imageView);
                        // In multi-select mode a tap only appends to the strip and the screen
                        // stays open. Nothing checks for repeats, so tapping one bean twice adds
                        // it twice.
                        imageView.setOnClickListener(view -> {
                            ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                            if (imageSelectActivity.isMultiSelect()) {
                                imageSelectActivity.updateSelectedImages("add", item);
                            } else {
                                String data;
                                if(item==null){
                                    data=null;
                                }else {
                                    data=item.getPath();
                                }
                                // isBackData wins over the tag. Only without it do "sign" and
                                // "emoji" forward the path to ImageSignActivity. Any other tag
                                // just closes, and every single-select tap reaches finish.
                                if(imageSelectActivity.isBackData()){
                                    Intent intent=new Intent();
                                    intent.putExtra("data",data);
                                    imageSelectActivity.setResult(RESULT_OK,intent);
                                }else {
                                    if (Intrinsics.areEqual(imageSelectActivity.getTag(),"sign")||Intrinsics.areEqual(imageSelectActivity.getTag(),"emoji")) {
                                        Intent intent=new Intent(imageSelectActivity, ImageSignActivity.class);
                                        intent.putExtra("data",data);
                                        intent.putExtra("tag",imageSelectActivity.getTag());
                                        imageSelectActivity.startActivity(intent);
                                    }
                                }
                                imageSelectActivity.finish();
                            }
                        });
                    }

                });
                ((RecyclerView) findCachedView(R.id.activity_image_select_rv)).setAdapter(getImageAdapter());
                // Attaching the adapter first means the spinner from showLoading only closes once
                // the grid has data to show.
                dismissLoading();
            }
        }
    };



    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_select);
        View statusHeightView=findCachedView(R.id.layout_status_height);
        ViewGroup.LayoutParams layoutParams=statusHeightView.getLayoutParams();
        // Sizes the spacer view to the status bar height on its existing layout params before the
        // first layout pass.
        layoutParams.height=CommonUtils.getStatusBarHeight(this);

        // Both flags default to false when the caller omits them, which gives single-select
        // without a returned result.
        isBackData=getIntent().getBooleanExtra("isBackData",false);
        isMultiSelect=getIntent().getBooleanExtra("isMultiSelect",false);

        arrowDownDrawable = ContextCompat.getDrawable(this, R.drawable.arrows_down_hei);
        arrowUpDrawable = ContextCompat.getDrawable(this, R.drawable.arrows_up_hei);
        // Video mode uses grid flags below, and GIF mode changes the file query in loadImages.
        tag=String.valueOf(getIntent().getStringExtra("tag"));
        // In Splicing mode only the hint text changes. The confirm button keeps the same two-item
        // minimum for every tag.
        if(Intrinsics.areEqual(tag,"Splicing")) ((TextView)(findCachedView(R.id.activity_image_select_small_text))).setText("请选择1张以上图片");
        ((ImageView)findCachedView(R.id.activity_image_select_back)).setOnClickListener((View v)-> {
            finish();
        });
        // When results are returned to the caller, the confirm button reads "完成". Its click logic
        // is the same either way.
        if(isBackData) ((TextView)findCachedView(R.id.activity_image_select_small_image_ok)).setText("完成");
        ((TextView) findCachedView(R.id.activity_image_select_small_image_ok)).setOnClickListener((View v)-> {
             // With 0 selected the "请先选择图片!" toast shows, and with exactly 1 the "图片不能少于两张!" toast
             // shows. With 3 selected, a non-empty tag and isBackData set, the result carries a
             // JSON array of the 3 beans before finishing.
             if(selectedImages.size()>0){
                 if(selectedImages.size()>1){
                     // A non-empty tag with 2 or more picks always finishes. The JSON result is
                     // only set when isBackData is true, so otherwise the screen closes without
                     // returning data.
                     if(!Intrinsics.areEqual(tag,"")){
                         Gson gson=new Gson();
                         String data=gson.toJson(selectedImages);
                         if(isBackData){
                             Intent intent=new Intent();
                             intent.putExtra("data",data);
                             setResult(RESULT_OK,intent);
                         }
                         finish();
                     }
                 }else {
                     ToastHelper.show("图片不能少于两张!");
                 }
             }else {
                 ToastHelper.show("请先选择图片!");
             }
        });
        // Uses 3 columns separated by 3 dp gaps.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this, 3);
        ((RecyclerView)findCachedView(R.id.activity_image_select_rv)).setLayoutManager(gridLayoutManager);
        ((RecyclerView)findCachedView(R.id.activity_image_select_rv)).addItemDecoration(new RecycleGridDivider(DensityUtils.dp2px(3.0f)));
        // The selected strip scrolls horizontally with 5 dp white dividers. It stays hidden until
        // the first multi-select add.
        LinearLayoutManager layoutManager=new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        ((RecyclerView)findCachedView(R.id.activity_image_select_small_image_rv)).setLayoutManager(layoutManager);
        ((RecyclerView)findCachedView(R.id.activity_image_select_small_image_rv)).addItemDecoration(new MyRecyclerViewDivider(this, 1, DensityUtils.dp2px(5),
                ContextCompat.getColor(this, R.color.white)));
        ((TextView) findCachedView(R.id.activity_image_select_title)).setOnClickListener((View v)-> {
            // Before the popup exists the title tap only flips the arrow. The popup drops 1 dp
            // below the title bar. The dismiss listener set in initFilterPopup turns the arrow
            // back down.
            if (popupWindow != null) {
                popupWindow.showAsDropDown(((RelativeLayout)findCachedView(R.id.activity_image_select_title_layout)), 0, DensityUtils.dp2px(1.0f));
            }
            CommonUtils.setTextViewDrawable(((TextView)findCachedView(R.id.activity_image_select_title)), arrowUpDrawable, App.drawablePosition);
        });
        // Builds the popup before any load starts, so the title tap has something to show even
        // while images are still loading.
        initFilterPopup();
        // With read access already granted, loading starts at once. Below API 23 a missing
        // permission leads to no request and no load. After a runtime request,
        // onRequestPermissionsResult decides whether to load.
        if(ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")==PackageManager.PERMISSION_GRANTED){
            showLoading();
            loadImages();
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            CommonUtils.requestPermissions(this, storagePermissions);
        }
    }


    /**
     * Builds the drop-down list of filterTypes once and stores it in popupWindow. A row tap
     * dismisses the popup, puts the label in the title and calls filterByType with it.
     */
    public final void initFilterPopup() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.view_paixu_pop, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        RecyclerView paixuRv = (RecyclerView) inflate.findViewById(R.id.view_paixu_rv);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.view_paixu_layout);
        paixuRv.setLayoutManager(layoutManager);
        paixuRv.addItemDecoration(new MyRecyclerViewDivider(this, 0, DensityUtils.dp2px(1.0f), ContextCompat.getColor(this, R.color.theme_bg)));
        paixuRv.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_files_type_list, filterTypes) {
            @Override
            public void convert(BaseViewHolder helper, String item) {
                if (helper != null) {
                    helper.setText(R.id.item_files_type_list_text, item);
                }
                View view=helper==null?null:helper.itemView;
                if(view!=null){
                    // Dismissing first fires the dismiss listener, which restores the down arrow
                    // before the title text and the grid change.
                    view.setOnClickListener((View v) -> {
                        ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                        PopupWindow popupWindow2 = imageSelectActivity.getPopupWindow();
                        if (popupWindow2 != null) {
                            popupWindow2.dismiss();
                        }
                        ((TextView)(imageSelectActivity.findCachedView(R.id.activity_image_select_title))).setText(item);
                        Intrinsics.checkNotNull(item);
                        filterByType(item);
                    });
                }
            }

        });
        // The popup spans the full width and wraps its content height. The transparent background
        // set next lets taps outside it dismiss it.
        MyPopupWindow myPopupWindow = new MyPopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow = myPopupWindow;
        myPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_transparency_bg));
        if (popupWindow != null) {
            // Being focusable and outside-touchable lets a tap outside or the back key close the
            // popup.
            popupWindow.setFocusable(true);
        }
        if (popupWindow != null) {
            popupWindow.setOutsideTouchable(true);
        }
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(()->  {
                ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                CommonUtils.setTextViewDrawable(((TextView)imageSelectActivity.findCachedView(R.id.activity_image_select_title)), imageSelectActivity.arrowDownDrawable, App.drawablePosition);
            });
        }
        // view_paixu_layout is the popup's root area. Tapping it outside the list rows also closes
        // the popup.
        linearLayout.setOnClickListener((View v)-> {
            if (popupWindow != null) {
                popupWindow.dismiss();

            }
        });
    }


    /**
     * Each hash branch confirms the label with equals, so an unknown label or a colliding hash
     * changes nothing. Before the load finishes imageAdapter is null, so a filter chosen then has
     * no effect on the grid, although the title text has already changed.
     */
    public final void filterByType(String str) {
        // branches on the hash codes of the three filter labels
        int hashCode = str.hashCode();
        if (hashCode != 683136) {
            if (hashCode != 801300) {
                if (hashCode == 965012 && str.equals("相册")) {
                    if (imageAdapter != null) {
                        imageAdapter.setNewData(cameraImages);
                    }
                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            } else if (str.equals("截图")) {
                if (imageAdapter != null) {
                    imageAdapter.setNewData(screenshotImages);
                }
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            }
        } else if (str.equals("全部")) {
            if (imageAdapter != null) {
                imageAdapter.setNewData(allImages);
            }
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the three shared lists off the main thread, then signals the handler. The lists are
     * appended to without being cleared, so each call adds a full new set of beans.
     */
    public final void loadImages() {
        Runnable loadImages=new Runnable() {
            @Override
            public void run() {
                // GIF mode passes ".gif" and ".GIF" to getImageFile2 and wraps each returned path
                // in an unselected bean.
                if(Intrinsics.areEqual(tag,"gif")){//gif图
                    String[] sql = {".gif", ".GIF"};
                    Iterable iterable = CommonUtils.getImageFile2(ImageSelectActivity.this, sql);
                    Intrinsics.checkNotNullExpressionValue(iterable, "getImageFile2(this@ImageSelectActivity,sql)");
                    ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                    for (Object obj : iterable) {
                        String path = (String) obj;
                        ImageSelectBean imageSelectBean = new ImageSelectBean();
                        imageSelectBean.setPath(path);
                        imageSelectBean.setSelect(false);
                        imageSelectActivity.getAllImages().add(imageSelectBean);
                        // For example, "/DCIM/Camera/a.gif" goes into allImages and cameraImages,
                        // "/Pictures/Screenshots/b.gif" into allImages and screenshotImages, and
                        // "/Download/c.gif" only into allImages. The match is case-sensitive, and
                        // Camera wins when a path has both words.
                        if (StringsKt.contains(path, "Camera", false)) {
                            imageSelectActivity.getCameraImages().add(imageSelectBean);
                        } else if (StringsKt.contains(path, "Screenshots", false)) {
                            imageSelectActivity.getScreenshotImages().add(imageSelectBean);
                        }
                    }
                }else if(Intrinsics.areEqual(tag,"video")){//视频
                    // Video mode copies the path, duration and size into each bean. The grid's
                    // video branch later formats the duration and size.
                    List<VideoFileBean> list = CommonUtils.getVideoFiles();
                    Intrinsics.checkNotNullExpressionValue(list, "list");
                    ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                    for (VideoFileBean videoFileBean : list) {
                        ImageSelectBean imageSelectBean = new ImageSelectBean();
                        imageSelectBean.setPath(videoFileBean.getPath());
                        imageSelectBean.setSelect(false);
                        imageSelectBean.setDuration(videoFileBean.getDuration());
                        imageSelectBean.setSize(videoFileBean.getSize());
                        imageSelectActivity.getAllImages().add(imageSelectBean);
                        String path = videoFileBean.getPath();
                        Intrinsics.checkNotNullExpressionValue(path, "bean.path");
                        if (StringsKt.contains(path, "Camera", false)) {
                            imageSelectActivity.getCameraImages().add(imageSelectBean);
                        } else if (StringsKt.contains(path, "Screenshots", false)) {
                            imageSelectActivity.getScreenshotImages().add(imageSelectBean);
                        }
                    }
                }else {//图片
                    // Default mode hands this extension list to getImageFile and uses the same
                    // camera and screenshot split as the other modes.
                    String[] sql = {".gif", ".GIF", ".webp", ".apng", ".svg"};
                    Iterable iterable = CommonUtils.getImageFile(ImageSelectActivity.this, sql);
                    Intrinsics.checkNotNullExpressionValue(iterable, "getImageFile(this@ImageSelectActivity,sql)");
                    ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                    for (Object obj : iterable) {
                        String path = (String) obj;
                        ImageSelectBean imageSelectBean = new ImageSelectBean();
                        imageSelectBean.setPath(path);
                        imageSelectBean.setSelect(false);
                        imageSelectActivity.getAllImages().add(imageSelectBean);
                        if (StringsKt.contains(path, "Camera", false)) {
                            imageSelectActivity.getCameraImages().add(imageSelectBean);
                        } else if (StringsKt.contains(path, "Screenshots", false)) {
                            imageSelectActivity.getScreenshotImages().add(imageSelectBean);
                        }
                    }
                }
                // what = 1 is the only value handleMessage acts on.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // Runs on the shared thread pool. The lists are only handed to an adapter after the
        // message reaches the main thread.
        ThreadPoolManager.getInstance().execute(loadImages);//开启线程
    }

    /**
     * With "add" the bean is appended, the strip is shown and the strip adapter is created or
     * refreshed. Any other string clears every pick and hides the strip.
     */
    public final void updateSelectedImages(String str, ImageSelectBean imageSelectBean) {
        if (Intrinsics.areEqual(str, "add")) {
            List list = selectedImages;
            Intrinsics.checkNotNull(imageSelectBean);
            list.add(imageSelectBean);
            // The strip and its separator view are shown only on the change from hidden, so later
            // adds leave visibility alone.
            if(((LinearLayout)(findCachedView(R.id.activity_image_select_small_image_layout))).getVisibility()==View.GONE){
                ((LinearLayout)(findCachedView(R.id.activity_image_select_small_image_layout))).setVisibility(View.VISIBLE);
                (findCachedView(R.id.activity_image_select_jiange)).setVisibility(View.VISIBLE);
            }
            // The strip adapter is created on the first add and set on the RecyclerView once.
            // Later adds reuse it.
            if (selectedAdapter == null) {
                selectedAdapter = new BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(R.layout.item_image_selet_list2, selectedImages) {
                    @Override
                    public void convert(BaseViewHolder helper, ImageSelectBean item) {
                        ImageView imageView = helper==null?null:(ImageView) helper.getView(R.id.item_image_select_list2_image);
                        ImageView deleteView = helper==null?null:(ImageView) helper.getView(R.id.item_image_select_list2_del);
                        ImageLoadUtils.loadRoundImage(item==null?null:item.getPath(), imageView, R.drawable.image_default,5);
                        Intrinsics.checkNotNull(deleteView);
                        deleteView.setOnClickListener((View v)-> {
                            ImageSelectActivity imageSelectActivity = ImageSelectActivity.this;
                            // The tapped row's layout position indexes selectedImages directly,
                            // because the adapter's data is that same list.
                            Integer position = helper==null?null:helper.getLayoutPosition();
                            Intrinsics.checkNotNull(position);
                            imageSelectActivity.getSelectedImages().remove(position.intValue());
                            // Removing the last pick hides the strip and separator again, matching
                            // the state before the first add.
                            if(imageSelectActivity.getSelectedImages().size()==0){//隐藏
                                ((LinearLayout)(imageSelectActivity.findCachedView(R.id.activity_image_select_small_image_layout))).setVisibility(View.GONE);
                                (imageSelectActivity.findCachedView(R.id.activity_image_select_jiange)).setVisibility(View.GONE);
                            }
                            notifyDataSetChanged();
                        });
                    }

                };
                ((RecyclerView)(findCachedView(R.id.activity_image_select_small_image_rv))).setAdapter(selectedAdapter);
            } else {
                // setNewData gets the same list object back, so this only refreshes the strip to
                // show the new item.
                if (selectedAdapter != null) {
                    selectedAdapter.setNewData(selectedImages);
                }
                if (selectedAdapter != null) {
                    selectedAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Clearing the shared list empties the strip adapter too, since both refer to the same
            // list.
            selectedImages.clear();
            if (selectedAdapter != null) {
                selectedAdapter.setNewData(selectedImages);
            }
            if (selectedAdapter != null) {
                selectedAdapter.notifyDataSetChanged();
            }
            if(((LinearLayout)(findCachedView(R.id.activity_image_select_small_image_layout))).getVisibility()==View.VISIBLE){
                ((LinearLayout)(findCachedView(R.id.activity_image_select_small_image_layout))).setVisibility(View.GONE);
                (findCachedView(R.id.activity_image_select_jiange)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses one dialog across taps, creating it on first use. Each call shows it, then reloads
     * its layout and loads the image at the given path.
     */
    public final void showBigImage(String str) {
        if (bigImageDialog == null) {
            bigImageDialog = new AlertDialog.Builder(this).create();
        }
        if (bigImageDialog != null) {
            // show comes before setContentView on the window, because AlertDialog builds its own
            // content on first show, and that would replace a layout set earlier.
            bigImageDialog.show();
        }
        if (bigImageDialog != null) {
            bigImageDialog.setCanceledOnTouchOutside(true);
        }
        if (bigImageDialog != null) {
            bigImageDialog.setCancelable(true);
        }
        Window window = bigImageDialog!=null?bigImageDialog.getWindow():null;
        Intrinsics.checkNotNull(window);
        window.setContentView(R.layout.dialog_big_image);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing both flags lets the dialog window take focus and input-method interaction like
        // an ordinary window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ImageView imageView = (ImageView) window.findViewById(R.id.dialog_big_image_image);
        ImageLoadUtils.loadImage(str, imageView, R.drawable.image_default);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this app's request code can trigger a load, and only if read access was granted.
        // The permission tip is dismissed whatever the outcome.
        if (requestCode == App.permissionRequestCode) {
            // Only read access is checked, so denied write access alone does not stop the load.
            if (this.getPackageManager().checkPermission("android.permission.READ_EXTERNAL_STORAGE", this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                showLoading();
                loadImages();
            }
        }
        PermissionTipManager.getInstance().dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending message 1, and handleMessage skips one sent later, so the adapter and the
        // loading view are not touched after the activity is gone.
        this.handler.removeCallbacksAndMessages(null);
    }

    public final List<ImageSelectBean> getAllImages() {
        return allImages;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final List<ImageSelectBean> getScreenshotImages() {
        return screenshotImages;
    }

    public final BaseQuickAdapter<ImageSelectBean, BaseViewHolder> getImageAdapter() {
        return imageAdapter;
    }

    public final void setImageAdapter(BaseQuickAdapter<ImageSelectBean, BaseViewHolder> adapter) {
        imageAdapter = adapter;
    }

    public final List<ImageSelectBean> getSelectedImages() {
        return selectedImages;
    }

    public final String getTag() {
        return tag;
    }

    public final MyPopupWindow getPopupWindow() {
        return popupWindow;
    }

    public final List<ImageSelectBean> getCameraImages() {
        return cameraImages;
    }

    public final boolean isBackData() {
        return isBackData;
    }

    public final boolean isMultiSelect() {
        return isMultiSelect;
    }

    public Map viewCache = new LinkedHashMap();
    /**
     * Caches views by id so repeated lookups skip findViewById. A null result is not stored, so a
     * missing id is searched again on each call.
     */
    public View findCachedView (int i){
        Map map = this.viewCache;
        View view = (View)map.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        view = findViewById(i);
        if (view != null) {
            map.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public DefaultPresenter createPresenter(){
        return new DefaultPresenter();
    }
}
