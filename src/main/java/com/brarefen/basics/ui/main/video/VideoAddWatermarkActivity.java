/*
 * Lets the user apply one of four edits to a video given by path, previews the video, and exports
 * the result by running an FFmpeg command through RxFFmpeg. The bound function index (0 to 3), set
 * by the tv_one to tv_four clicks, decides three things: which overlay view is active, which list
 * the horizontal RecyclerView shows, and which command runFFmpegRxJava builds at export. Frames
 * and stickers are placed on imageEditor, and the delogo region on cropView. At export their view
 * coordinates are scaled to the video's pixel size and passed to getAddImgCmd or
 * getRemoveWaterCmd. On success the output path is handed to VideoEditSuccedActivity and this
 * screen finishes.
 */
package com.brarefen.basics.ui.main.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.brarefen.basecore.VTBEventMgr;
import com.brarefen.basics.R;
import com.brarefen.basics.adapter.RecyclerModelAdapter;
import com.brarefen.basics.base.adapter.BaseRecyclerAdapter;
import com.brarefen.basics.bean.SimpleRecycleItemModel;
import com.brarefen.basics.common.VtbConstants;
import com.brarefen.basics.databinding.ActivityVideoAddWatermarkBinding;
import com.brarefen.basics.widget.view.sticker.EditorImage;
import com.brarefen.basics.widget.view.sticker.ISticker;
import com.brarefen.common.base.BaseActivity;
import com.brarefen.common.base.BasePresenter;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.List;

/**
 * 视频添加水印
 */
public class VideoAddWatermarkActivity extends BaseActivity<ActivityVideoAddWatermarkBinding, BasePresenter> implements BaseRecyclerAdapter.OnItemClickListener<SimpleRecycleItemModel> {

    /**
     * Extra key shared by goVideoAddWatermarkActivity, which writes it, and initView, which reads
     * it.
     */
    private static final String INTENT_KEY_VIDEO_PATH = "INTENT_KEY_VIDEO_PATH";
    /**
     * Source video path, read once in initView; it is the first -i input of both FFmpeg commands
     * and supplies the output file's extension.
     */
    private String mVideoPath;
    private RecyclerModelAdapter<SimpleRecycleItemModel> modelRecyclerModelAdapter;
    /**
     * Colour item currently highlighted in subtitle mode. It is set to the first colour when that
     * mode opens and moved by onItemClick, and its colour is used when btn_add_text renders the
     * text bitmap.
     */
    private SimpleRecycleItemModel textColorSelected;
    /**
     * Frame resource picked in frame mode, or -1 when none is picked. Export in mode 0 stops with
     * a toast at -1, and switching to modes 1 to 3 resets it.
     */
    private int mHuaKuangRes = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_video_add_watermark);
    }

    @Override
    public void initView() {
        // getStringExtra returns null when the activity is started without the extra that
        // goVideoAddWatermarkActivity puts.
        mVideoPath = getIntent().getStringExtra(INTENT_KEY_VIDEO_PATH);
        // Starts in frame mode, index 0, which matches the frame list loaded into the adapter
        // below.
        binding.setFuncationIndex(0);
        binding.layoutTextImport.setVisibility(View.INVISIBLE);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        binding.recyclerview.setLayoutManager(linearLayoutManager);

        // The first item gets 16dp on the left, the last 16dp on the right, and every inner side
        // gets half of that, so neighbours sit a full 16dp apart. The adapter field read here is
        // assigned a few lines down, before any item exists to lay out.
        binding.recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int width = ConvertUtils.dp2px(16);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = width;
                    outRect.right = width / 2;
                } else if (parent.getChildAdapterPosition(view) == modelRecyclerModelAdapter.getItemCount() - 1) {
                    outRect.left = width / 2;
                    outRect.right = width;
                } else {
                    outRect.right = outRect.left = width / 2;
                }
            }
        });
        modelRecyclerModelAdapter = new RecyclerModelAdapter<>(mContext);
        binding.recyclerview.setAdapter(modelRecyclerModelAdapter);
        modelRecyclerModelAdapter.setOnItemClickListener(this);
        modelRecyclerModelAdapter.addAllAndClear(VtbConstants.getHuaKuangBgBeans());
        binding.setOnClickListener(this::onClickCallback);


        // Attaches play and seek controls to the preview and starts playback at once.
        MediaController mc = new MediaController(this);
        binding.videoView.setMediaController(mc);
        binding.videoView.setVideoPath(mVideoPath);
        binding.videoView.start();

        VTBEventMgr.getInstance().statEventActivity(this);

    }


    @Override
    public void bindEvent() {
    }

    @Override
    public void onClickCallback(View view) {
        // Each mode button clears whatever the previous mode left behind: stickers, crop frame,
        // text input, list visibility and, for modes 1 to 3, the frame background. It then loads
        // that mode's list.
        switch (view.getId()) {
            case R.id.iv_left_back:
                onBackPressed();
                break;
            case R.id.tv_one:
                //画框
                binding.setFuncationIndex(0);
                binding.imageEditor.clearStickerList();
                binding.cropView.setShowCrop(false);
                binding.layoutTextImport.setVisibility(View.INVISIBLE);
                binding.recyclerview.setVisibility(View.VISIBLE);
                modelRecyclerModelAdapter.addAllAndClear(VtbConstants.getHuaKuangBgBeans());
                break;
            case R.id.tv_two:
                //去水印
                binding.setFuncationIndex(1);
                binding.imageEditor.setBackground(null);
                mHuaKuangRes = -1;
                binding.cropView.setShowCrop(true);
                // Sizes the crop overlay to the video view's current size, because the export step
                // divides crop coordinates by the crop view's width and height.
                binding.cropView.layout(0, 0, binding.videoView.getWidth(),binding.videoView.getHeight());
                binding.layoutTextImport.setVisibility(View.INVISIBLE);
                binding.recyclerview.setVisibility(View.INVISIBLE);
                binding.imageEditor.clearStickerList();
                showCropView();
                break;
            case R.id.tv_three:
                // 贴纸水印
                binding.setFuncationIndex(2);
                binding.imageEditor.clearStickerList();
                binding.imageEditor.setBackground(null);
                mHuaKuangRes = -1;
                binding.cropView.setShowCrop(false);
                binding.layoutTextImport.setVisibility(View.INVISIBLE);
                binding.recyclerview.setVisibility(View.VISIBLE);

                // 333 is the same code that onItemClick tests to treat a tapped item as a sticker.
                modelRecyclerModelAdapter.addAllAndClear(VtbConstants.getTieZhiBeans(333));
                break;
            case R.id.tv_four:
                //加字幕
                binding.setFuncationIndex(3);

                binding.imageEditor.clearStickerList();
                binding.imageEditor.setBackground(null);
                mHuaKuangRes = -1;

                binding.cropView.setShowCrop(false);
                binding.layoutTextImport.setVisibility(View.VISIBLE);
                binding.recyclerview.setVisibility(View.VISIBLE);
                modelRecyclerModelAdapter.addAllAndClear(VtbConstants.getTextColorBeans());
                // Preselects the first colour so that textColorSelected is set before the user
                // taps any colour.
                modelRecyclerModelAdapter.getItem(0).selected.set(true);
                textColorSelected = modelRecyclerModelAdapter.getItem(0);
                break;
            case R.id.btn_add_text:
                CharSequence text = binding.editText.getText();
                if (ObjectUtils.isEmpty(text)) {
                    ToastUtils.showShort("添加文字不能为空");
                    return;
                }
                // Clearing first keeps at most one text sticker, which matters because export
                // reads only the first sticker. The text is drawn with a text size of 32.
                binding.imageEditor.clearStickerList();
                Bitmap bitmap = textToBitmap(text.toString(), textColorSelected.getTextColorInt(), 32);
                binding.imageEditor.addImage(bitmap);
                break;
            case R.id.tv_title_right:
                // 导出视频
                binding.imageEditor.clearSelectState();
                // Export starts only in the eventFinish callback, after statEventCommon reports
                // completion.
                VTBEventMgr.getInstance().statEventCommon(this, new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        runFFmpegRxJava();
                    }
                });
                break;
        }
    }

    //----------------------------------------------------------------------------------------------------加字幕，水印，贴纸
    private void runFFmpegRxJava() {
        // The output is named by the current milliseconds in the external Movies directory and
        // keeps the source extension, so FFmpeg writes the same container type.
        String outPath = PathUtils.getExternalMoviesPath() + File.separator + System.currentTimeMillis() + "." + FileUtils.getFileExtension(mVideoPath);
        String[] commands = null;
        // Cache PNG holding the overlay bitmap, which FFmpeg reads as its second input.
        String pngPath = PathUtils.getExternalAppCachePath() + File.separator + System.currentTimeMillis() + ".png";
        if (binding.getFuncationIndex() == 0) {
            //添加画框
            if (mHuaKuangRes != -1) {
                ImageUtils.save(ImageUtils.getBitmap(mHuaKuangRes), pngPath, Bitmap.CompressFormat.PNG);
                // The frame image is scaled to the full video size at offset 0,0, so it covers the
                // whole picture.
                commands = getAddImgCmd(binding.videoView.getmVideoWidth(), binding.videoView.getmVideoHeight(), 0, 0, pngPath, outPath);
            } else {
                ToastUtils.showShort("未添加画框");
                return;
            }
        } else if (binding.getFuncationIndex() == 1) {
            //去水印
            // 按裁剪框在界面中的位置和宽高比例，换算成视频原始尺寸中的区域
            int x = (int) (binding.videoView.getmVideoWidth() * binding.cropView.getCropX() / binding.cropView.getWidth());
            // Example: video 1920x1080, crop view 960x540, crop box at 100,50 sized 200x100 gives
            // x=200, y=100, w=400, h=200.
            int y = (int) (binding.videoView.getmVideoHeight() * binding.cropView.getCropY() / binding.cropView.getHeight());
            int w = (int) (binding.videoView.getmVideoWidth() * binding.cropView.getCropW() / binding.cropView.getWidth());
            int h = (int) (binding.videoView.getmVideoHeight() * binding.cropView.getCropH() / binding.cropView.getHeight());
            commands = getRemoveWaterCmd(x, y, w, h, outPath);
        } else if (binding.getFuncationIndex() == 2) {
            //贴纸水印 贴图
            List<ISticker> allSticker = binding.imageEditor.getSticks();
            // A null or empty list stops export with a toast.
            if (ObjectUtils.isEmpty(allSticker) || allSticker.size() <= 0) {
                ToastUtils.showShort("未添加水印");
                return;
            }
            // Only the first sticker is exported, and it is cast to EditorImage.
            EditorImage editorImage = (EditorImage) allSticker.get(0);
            Bitmap bitmap = editorImage.getmBitmap();
            RectF mDstRect = editorImage.getmDstRect();

            ImageUtils.save(bitmap, pngPath, Bitmap.CompressFormat.PNG);
            // Example: video 1280x720 and editor 640x360. A sticker at left 100 and top 50, sized
            // 160x90, becomes overlay offset 200,100 with scale 320x180.
            int x = (int) (binding.videoView.getmVideoWidth() * mDstRect.left / binding.imageEditor.getWidth());
            int y = (int) (binding.videoView.getmVideoHeight() * mDstRect.top / binding.imageEditor.getHeight());
            commands = getAddImgCmd((int) (binding.videoView.getmVideoWidth() * mDstRect.width() / binding.imageEditor.getWidth()),
                    (int) (binding.videoView.getmVideoHeight() * mDstRect.height() / binding.imageEditor.getHeight()), x, y, pngPath, outPath);
        } else if (binding.getFuncationIndex() == 3) {
            //添加字幕 贴图
            List<ISticker> allSticker = binding.imageEditor.getSticks();
            if (ObjectUtils.isEmpty(allSticker) || allSticker.size() <= 0) {
                ToastUtils.showShort("未添加字幕");
                return;
            }
            EditorImage editorImage = (EditorImage) allSticker.get(0);
            Bitmap bitmap = editorImage.getmBitmap();
            RectF mDstRect = editorImage.getmDstRect();

            ImageUtils.save(bitmap, pngPath, Bitmap.CompressFormat.PNG);
            // Same view-to-video mapping as the sticker branch, applied to the rendered text
            // bitmap.
            int x = (int) (binding.videoView.getmVideoWidth() * mDstRect.left / binding.imageEditor.getWidth());
            int y = (int) (binding.videoView.getmVideoHeight() * mDstRect.top / binding.imageEditor.getHeight());
            commands = getAddImgCmd((int) (binding.videoView.getmVideoWidth() * mDstRect.width() / binding.imageEditor.getWidth()),
                    (int) (binding.videoView.getmVideoHeight() * mDstRect.height() / binding.imageEditor.getHeight()), x, y, pngPath, outPath);
        }
        // commands stays null when the function index is outside 0 to 3, and then nothing runs.
        if (ObjectUtils.isNotEmpty(commands)) {
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(commands)
                    .subscribe(new RxFFmpegSubscriber() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                            // The loading dialog stays up until onFinish, onCancel or onError
                            // hides it.
                            showLoadingDialog();
                        }

                        @Override
                        public void onFinish() {
                            ToastUtils.showShort("成功");
                            hideLoadingDialog();
                            // The output path is passed on, then this screen finishes, so Back
                            // does not return to the edit screen.
                            VideoEditSuccedActivity.goVideoEditSuccedActivity(mContext, outPath);
                            finish();
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                        }

                        @Override
                        public void onCancel() {
                            // The screen stays open after a cancel, so the user can export again.
                            ToastUtils.showShort("取消");
                            hideLoadingDialog();
                        }

                        @Override
                        public void onError(String message) {
                            ToastUtils.showShort("异常");
                            hideLoadingDialog();
                        }
                    });
        }
    }


    /**
     * Builds the command ffmpeg -i video -vf delogo -preset superfast out. FFmpeg's delogo filter
     * fills the x,y,w,h rectangle from the surrounding pixels, and show=0 draws no outline.
     * Example: 200,100,400,200 gives delogo=x=200:y=100:w=400:h=200:show=0.
     */
    public String[] getRemoveWaterCmd(int x, int y, int w, int h, String outPath) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(mVideoPath);
        cmdlist.append("-vf");
        cmdlist.append("delogo=x=" + x + ":y=" + y + ":w=" + w + ":h=" + h + ":show=0");
        cmdlist.append("-preset");
        cmdlist.append("superfast");
        cmdlist.append(outPath);
        LogUtils.d(cmdlist.toString());
        return cmdlist.build();
    }


    /**
     * Scales input 1, the PNG, to bitmapW by bitmapH and labels it [s], then overlays it on input
     * 0's video with its top-left corner at offsetX,offsetY. Example: 320,180,200,100 gives
     * [1:v]scale=320:180[s];[0:v][s]overlay=200:100.
     */
    public String[] getAddImgCmd(int bitmapW, int bitmapH, int offsetX, int offsetY, String pngPath, String outPath) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();

        cmdlist.append("-i");
        cmdlist.append(mVideoPath);

        cmdlist.append("-i");
        cmdlist.append(pngPath);
        cmdlist.append("-filter_complex");
        cmdlist.append("[1:v]scale=" + bitmapW + ":" + bitmapH + "[s];" +
                "[0:v][s]overlay=" + offsetX + ":" + offsetY);

        cmdlist.append("-preset");
        cmdlist.append("superfast");
        cmdlist.append(outPath);

        LogUtils.d(cmdlist.toString());
        return cmdlist.build();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any FFmpeg job still running when the screen is destroyed.
        RxFFmpegInvoke.getInstance().exit();
    }


    //----------------------------------------------------------------------------------------------------画框 贴图 字幕
    @Override
    public void onItemClick(View view, int position, SimpleRecycleItemModel item) {
        // A 222 item stores getImgBgRes for export and shows getImgRes as the preview background.
        // A 333 view-type item replaces the sticker with the bitmap of getImgBgRes. A 444 item
        // moves the colour highlight.
        if (item.getItemType() == 222) {
            mHuaKuangRes = item.getImgBgRes();
            // 添加相对应的画框
            binding.imageEditor.setBackgroundResource(item.getImgRes());
        } else if (item.getmViewType() == 333) {
            binding.imageEditor.clearStickerList();
            binding.imageEditor.addImage(ImageUtils.getBitmap(item.getImgBgRes()));
        } else if (item.getItemType() == 444) {
            // Relies on textColorSelected being set, which the subtitle-mode preselection of the
            // first colour does.
            textColorSelected.selected.set(false);
            item.selected.set(true);
            textColorSelected = item;
        }
    }


    /**
     * 将文字绘制成位图
     */
    private Bitmap textToBitmap(String text, int textColor, int textSize) {

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(textColor);
        paint.setDither(true);
        paint.setAntiAlias(true);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // The width is the measured text advance truncated to int, and the height is descent minus
        // ascent, with ascent negative. Example: ascent -30 and descent 8 give height 38; the
        // baseline goes at leading minus ascent, which is 30 when leading is 0, leaving 8 px for
        // descenders.
        Bitmap bitmap = Bitmap.createBitmap((int) (paint.measureText(text)),
                fontMetrics.descent - fontMetrics.ascent, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, fontMetrics.leading - fontMetrics.ascent, paint);
        canvas.save();

        return bitmap;
    }


    /**
     * Starts this screen with the video path stored under INTENT_KEY_VIDEO_PATH, which initView
     * reads.
     */
    public static void goVideoAddWatermarkActivity(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoAddWatermarkActivity.class);
        intent.putExtra(INTENT_KEY_VIDEO_PATH, videoPath);
        context.startActivity(intent);
    }


    //----------------------------------------------------------------------------------------------------去水印
    private void showCropView() {
    }


}
