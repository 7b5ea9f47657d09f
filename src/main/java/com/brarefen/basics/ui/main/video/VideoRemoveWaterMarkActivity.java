/*
 * Lets the user apply one of four edits to a video passed in by file path (a full-frame border
 * image, blurring a chosen rectangle, a picture sticker, or a line of text) and export the result
 * with FFmpeg. The data-bound funcationIndex (0 to 3) is the mode: onClickCallback switches it and
 * resets the editor layers, onItemClick records what the user picked from the horizontal list, and
 * runFFmpegRxJava turns on-screen positions into video pixels and builds the matching command.
 * initView must run before any click or item callback, because it creates the adapter those
 * handlers use. A successful export opens the result screen with the output path and closes this
 * one.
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
import com.brarefen.basics.databinding.ActivityVideoRemoveWaterMarkBinding;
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
 * 视频去水印
 */
public class VideoRemoveWaterMarkActivity extends BaseActivity<ActivityVideoRemoveWaterMarkBinding, BasePresenter> implements BaseRecyclerAdapter.OnItemClickListener<SimpleRecycleItemModel> {
    /**
     * Extra key shared by goVideoRemoveWaterMarkActivity, which writes the path, and initView,
     * which reads it into mVideoPath.
     */
    private static final String INTENT_KEY_VIDEO_PATH = "INTENT_KEY_VIDEO_PATH";
    private String mVideoPath;
    private RecyclerModelAdapter<SimpleRecycleItemModel> modelRecyclerModelAdapter;
    /**
     * Colour item currently used for text; it is set when mode 3 is entered, and the colour-item
     * branch of onItemClick and the add-text button both dereference it.
     */
    private SimpleRecycleItemModel textColorSelected;

    @Override
    public void bindEvent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_video_remove_water_mark);
    }

    @Override
    public void initView() {
        mVideoPath = getIntent().getStringExtra(INTENT_KEY_VIDEO_PATH);
        binding.setFuncationIndex(0);
        binding.layoutTextImport.setVisibility(View.INVISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        binding.recyclerview.setLayoutManager(linearLayoutManager);
        // Gives a 16dp outer margin at both ends of the list and half that on each side between
        // items, so neighbouring items are a full 16dp apart; with dp2px(16) = 48, the first item
        // gets left 48 and right 24, and middle items get 24 on each side.
        binding.recyclerview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int padding = ConvertUtils.dp2px(16);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = padding;
                    outRect.right = padding / 2;
                } else if (parent.getChildAdapterPosition(view) == modelRecyclerModelAdapter.getItemCount() - 1) {
                    outRect.left = padding / 2;
                    outRect.right = padding;
                } else
                    outRect.right = outRect.left = padding / 2;
            }
        });
        modelRecyclerModelAdapter = new RecyclerModelAdapter<>(mContext);
        binding.recyclerview.setAdapter(modelRecyclerModelAdapter);
        modelRecyclerModelAdapter.setOnItemClickListener(this);
        // The list starts with the border images because funcationIndex was just set to 0.
        modelRecyclerModelAdapter.addAllAndClear(VtbConstants.getHuaKuangBgBeans());

        binding.setOnClickListener(this::onClickCallback);

        // The preview starts playing as soon as the screen opens, with standard playback controls
        // attached.
        MediaController mediaController = new MediaController(this);
        binding.videoView.setMediaController(mediaController);
        binding.videoView.setVideoPath(mVideoPath);
        binding.videoView.start();

        VTBEventMgr.getInstance().statEventActivity(this);
    }

    @Override
    public void onClickCallback(View v) {
        switch (v.getId()) {
            case R.id.tv_one:
                // Mode 0 leaves mHuaKuangRes and the editor background as they are, so a border
                // chosen earlier is still exported.
                binding.setFuncationIndex(0);
                binding.imageEditor.clearStickerList();
                binding.cropView.setShowCrop(false);
                //隐藏文字编辑控件
                binding.layoutTextImport.setVisibility(View.INVISIBLE);
                binding.recyclerview.setVisibility(View.VISIBLE);
                //显示画框背景
                modelRecyclerModelAdapter.addAllAndClear(VtbConstants.getHuaKuangBgBeans());
                break;

            case R.id.tv_two:
                binding.setFuncationIndex(1);
                binding.imageEditor.setBackground(null);
                // Clearing the border id makes mode 0 refuse to export until a border is picked
                // again.
                mHuaKuangRes = -1;
                binding.cropView.setShowCrop(true);
                // The crop view is laid out to the video view's size, so its crop coordinates are
                // measured in the same box that runFFmpegRxJava divides by.
                binding.cropView.layout(0, 0, binding.videoView.getWidth(), binding.videoView.getHeight());
                binding.layoutTextImport.setVisibility(View.INVISIBLE);
                binding.recyclerview.setVisibility(View.INVISIBLE);
                binding.imageEditor.clearStickerList();
                showCropView();
                break;

            case R.id.tv_three:
                binding.setFuncationIndex(2);
                //隐藏画框背景
                binding.imageEditor.clearStickerList();
                binding.imageEditor.setBackground(null);
                mHuaKuangRes = -1;
                binding.cropView.setShowCrop(false);
                //隐藏文字编辑控件
                binding.layoutTextImport.setVisibility(View.INVISIBLE);
                binding.recyclerview.setVisibility(View.VISIBLE);
                //显示贴纸背景
                modelRecyclerModelAdapter.addAllAndClear(VtbConstants.getTieZhiBeans(333));
                break;

            case R.id.tv_four:
                //文字
                binding.setFuncationIndex(3);
                binding.imageEditor.clearStickerList();
                //隐藏画框背景
                binding.imageEditor.setBackground(null);
                mHuaKuangRes = -1;
                binding.cropView.setShowCrop(false);
                //显示文字编辑层
                binding.layoutTextImport.setVisibility(View.VISIBLE);
                binding.recyclerview.setVisibility(View.VISIBLE);
                modelRecyclerModelAdapter.addAllAndClear(VtbConstants.getTextColorBeans());
                // Preselecting the first colour keeps textColorSelected non-null for the add-text
                // button and for later colour taps.
                modelRecyclerModelAdapter.getItem(0).selected.set(true);
                textColorSelected = modelRecyclerModelAdapter.getItem(0);
                break;

            case R.id.tv_title_right:
                binding.imageEditor.clearSelectState();
                // Export starts only from the event callback, so the FFmpeg run waits until
                // eventFinish is called.
                VTBEventMgr.getInstance().statEventCommon(this, new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        runFFmpegRxJava();
                    }
                });
                break;

            case R.id.iv_left_back:
                onBackPressed();
                break;

            case R.id.btn_add_text:
                CharSequence text = binding.editText.getText();
                if (ObjectUtils.isEmpty(text)) {
                    ToastUtils.showShort("添加文字不能为空");
                } else {
                    // Only one text sticker is kept, because the export reads just the first
                    // sticker.
                    binding.imageEditor.clearStickerList();
                    // The text is drawn at a size of 32 pixels in the selected colour; empty text
                    // never gets here, which matters because a zero-width bitmap cannot be
                    // created.
                    Bitmap bitmap = textToBitmap(text.toString(), textColorSelected.getTextColorInt(), 32);
                    binding.imageEditor.addImage(bitmap);
                }
                break;

        }
    }

    /**
     * Drawable id of the chosen border image; -1 means none is chosen, and modes 1 to 3 reset it.
     */
    private int mHuaKuangRes = -1;

    /**
     * Builds one FFmpeg command for the current mode and runs it asynchronously; it returns early
     * with a toast when mode 0, 2 or 3 has nothing to add.
     */
    private void runFFmpegRxJava() {
        //输出视频路径
        String path = PathUtils.getExternalMoviesPath() + File.separator + System.currentTimeMillis() + "." + FileUtils.getFileExtension(mVideoPath);
        //缓存图片路径
        String cachePath = PathUtils.getExternalAppCachePath() + File.separator + System.currentTimeMillis() + ".png";
        String[] cmds = null;
        if (binding.getFuncationIndex() == 0) {
            if (mHuaKuangRes == -1) {
                ToastUtils.showShort("未添加画框");
                return;
            }
            // The border is scaled to the full video size and overlaid at 0,0, so it covers the
            // whole frame.
            ImageUtils.save(ImageUtils.getBitmap(mHuaKuangRes), cachePath, Bitmap.CompressFormat.PNG);
            cmds = getAddImgCmd(binding.videoView.getmVideoWidth(), binding.videoView.getmVideoHeight(), 0, 0, cachePath, path);

        } else if (binding.getFuncationIndex() == 1) {
            // The crop rectangle is scaled from crop-view pixels to video pixels and truncated to
            // int; for example, a 1920-wide video in a 960-wide view turns cropX 100 into x 200.
            cmds = getRemoveWaterCmd(
                    (int) ((binding.videoView.getmVideoWidth() * binding.cropView.getCropX()) / binding.cropView.getWidth()),
                    (int) ((binding.videoView.getmVideoHeight() * binding.cropView.getCropY()) / binding.cropView.getHeight()),
                    (int) ((binding.videoView.getmVideoWidth() * binding.cropView.getCropW()) / binding.cropView.getWidth()),
                    (int) ((binding.videoView.getmVideoHeight() * binding.cropView.getCropH()) / binding.cropView.getHeight()),
                    path);
        } else if (binding.getFuncationIndex() == 2) {
            // Only the first sticker is exported.
            List<ISticker> items = binding.imageEditor.getSticks();
            if (ObjectUtils.isEmpty(items) || items.size() <= 0) {
                ToastUtils.showShort("未添加水印");
                return;
            }
            EditorImage sticker = (EditorImage) items.get(0);
            Bitmap bitmap = sticker.getmBitmap();
            RectF rectF = sticker.getmDstRect();
            ImageUtils.save(bitmap, cachePath, Bitmap.CompressFormat.PNG);
            // The sticker rectangle is scaled from editor pixels to video pixels; for example,
            // left 150 in a 1080-wide editor over a 720-wide video gives offset 100.
            int offsetx = (int) (binding.videoView.getmVideoWidth() * rectF.left / binding.imageEditor.getWidth());
            int offsety = (int) (binding.videoView.getmVideoHeight() * rectF.top / binding.imageEditor.getHeight());
            cmds = getAddImgCmd((int) (binding.videoView.getmVideoWidth() * rectF.width() / binding.imageEditor.getWidth()), (int) (binding.videoView.getmVideoHeight() * rectF.height() / binding.imageEditor.getHeight()), offsetx, offsety, cachePath, path);
        } else if (binding.getFuncationIndex() == 3) {
            //文字
            List<ISticker> items = binding.imageEditor.getSticks();
            if (ObjectUtils.isEmpty(items) || items.size() <= 0) {
                ToastUtils.showShort("未添加字幕");
                return;
            }
            EditorImage sticker = (EditorImage) items.get(0);
            Bitmap bitmap = sticker.getmBitmap();
            RectF rectF = sticker.getmDstRect();
            ImageUtils.save(bitmap, cachePath, Bitmap.CompressFormat.PNG);
            int offsetx = (int) (binding.videoView.getmVideoWidth() * rectF.left / binding.imageEditor.getWidth());
            int offsety = (int) (binding.videoView.getmVideoHeight() * rectF.top / binding.imageEditor.getHeight());
            cmds = getAddImgCmd((int) (binding.videoView.getmVideoWidth() * rectF.width() / binding.imageEditor.getWidth()), (int) (binding.videoView.getmVideoHeight() * rectF.height() / binding.imageEditor.getHeight()), offsetx, offsety, cachePath, path);
        }

        // cmds stays null only when funcationIndex is outside 0 to 3, and then nothing runs.
        if (ObjectUtils.isNotEmpty(cmds)) {
            RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(cmds)
                    .subscribe(new RxFFmpegSubscriber() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                            showLoadingDialog();
                        }

                        @Override
                        public void onFinish() {
                            ToastUtils.showShort("成功");
                            hideLoadingDialog();
                            // path is the output file, captured when the command was built.
                            VideoEditSuccedActivity.goVideoEditSuccedActivity(mContext, path);
                            finish();
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {

                        }

                        @Override
                        public void onCancel() {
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
     * Uses FFmpeg's delogo filter on the given video-pixel rectangle; show=0 leaves out the
     * outline box, and the superfast preset trades output size for encoding speed.
     */
    public String[] getRemoveWaterCmd(int x, int y, int w, int h, String targetPath) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(mVideoPath);
        cmdlist.append("-vf");
        cmdlist.append("delogo=x=" + x + ":y=" + y + ":w=" + w + ":h=" + h + ":show=0");
        //快速转码
        cmdlist.append("-preset");
        cmdlist.append("superfast");
        cmdlist.append(targetPath);
        LogUtils.d(cmdlist.toString());
        return cmdlist.build();
    }


    /**
     * Takes the video as input 0 and the image as input 1, scales the image to bitmap_w by
     * bitmap_h under the label s, and overlays it on the video with its top-left corner at x,y.
     */
    public String[] getAddImgCmd(int bitmap_w, int bitmap_h, int x, int y, String imagePath, String targetPath) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(mVideoPath);
        cmdlist.append("-i");
        cmdlist.append(imagePath);
        cmdlist.append("-filter_complex");
        cmdlist.append("[1:v]scale=" + bitmap_w + ":" + bitmap_h + "[s]" + ";[0:v][s]overlay=" + x + ":" + y);
        //快速转码
        cmdlist.append("-preset");
        cmdlist.append("superfast");
        cmdlist.append(targetPath);

        LogUtils.d(cmdlist.toString());
        return cmdlist.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // RxFFmpeg is told to exit whenever the screen is destroyed, including after onFinish
        // calls finish().
        RxFFmpegInvoke.getInstance().exit();
    }

    private void showCropView() {

    }


    /**
     * Entry point for other screens; the path given here is what the preview plays and what every
     * FFmpeg command reads as input.
     */
    public static void goVideoRemoveWaterMarkActivity(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoRemoveWaterMarkActivity.class);
        intent.putExtra(INTENT_KEY_VIDEO_PATH, videoPath);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(View view, int position, SimpleRecycleItemModel itemModel) {
        // For border items, the editor background shows getImgRes, while the export uses the
        // separate getImgBgRes drawable.
        if (itemModel.getItemType() == 222) {
            mHuaKuangRes = itemModel.getImgBgRes();
            binding.imageEditor.setBackgroundResource(itemModel.getImgRes());
        } else if (itemModel.getmViewType() == 333) {
            binding.imageEditor.clearStickerList();
            binding.imageEditor.addImage(ImageUtils.getBitmap(itemModel.getImgBgRes()));
        } else if (itemModel.getItemType() == 444) {
            textColorSelected.selected.set(false);
            itemModel.selected.set(true);
            textColorSelected = itemModel;

        }
    }

    /**
     * Sizes the bitmap to fit the text exactly: the width is the measured advance and the height
     * is descent minus ascent. The baseline sits at leading minus ascent; for example, ascent -30,
     * descent 8 and leading 0 give a 38-pixel-high bitmap with the baseline at y 30.
     */
    private Bitmap textToBitmap(String text, int color, int textSize) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(color);
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        int bitmapWidth = (int) textPaint.measureText(text);
        int bitmapHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
        Bitmap src = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(src);
        canvas.drawText(text, 0, fontMetricsInt.leading - fontMetricsInt.ascent, textPaint);
        canvas.save();
        return src;
    }
}
