/*
 * Converts a chosen video to another container, resolution, bitrate and frame rate by running
 * ffmpeg, then records the result. The source path comes from the intent or the album picker.
 * Either way the player loads it, and fillSettingsFromVideo reads its metadata into the four
 * selection fields and their labels. The option pop-ups overwrite those fields. The save button,
 * after a confirm dialog and an event callback, hands the path and the four fields to startFfmpeg.
 * Its background job builds the ffmpeg arguments and emits the output path, or an empty string on
 * any failure, to a main-thread subscriber that stores a record and refreshes the album.
 */
package com.brarefen.basics.ui.main.video;

import android.Manifest;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.brarefen.basecore.VTBEventMgr;
import com.brarefen.basics.R;
import com.brarefen.basics.bean.RecordEntity;
import com.brarefen.basics.databinding.ActivityFormatBinding;
import com.brarefen.basics.db.DatabaseManager;
import com.brarefen.basics.utils.FileUtils;
import com.brarefen.basics.utils.GlideEngine;
import com.brarefen.basics.utils.VTBStringUtils;
import com.brarefen.basics.utils.VTBTimeUtils;
import com.brarefen.basics.widget.view.MyStandardVideoController;
import com.brarefen.common.base.BaseActivity;
import com.brarefen.common.base.BasePresenter;
import com.brarefen.common.baseUi.baseAdapter.BaseAdapterOnClick;
import com.brarefen.common.entitys.SingleSelectedEntity;
import com.brarefen.common.utils.LogUtil;
import com.brarefen.common.utils.PermissionManager;
import com.brarefen.common.utils.ToastUtils;
import com.brarefen.common.widget.dialog.ConfirmDialog;
import com.brarefen.common.widget.dialog.DialogUtil;
import com.brarefen.common.widget.pop.SingleSelectedPop;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 格式转换
 */
public class FormatActivity extends BaseActivity<ActivityFormatBinding, BasePresenter> {

    /**
     * One pop-up serves all four option menus; each showPop call supplies its own list, current
     * selection and pick callback.
     */
    private SingleSelectedPop pop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_format);
    }

    @Override
    public void initView() {
        binding.includeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra may be absent, in which case nothing is loaded below and the album picker
        // becomes the only way to set a source.
        pop = new SingleSelectedPop(this);
        path = getIntent().getStringExtra("path");

        MyStandardVideoController controller = new MyStandardVideoController(this);
        controller.setfullScreen();
        binding.player.setVideoController(controller);
        if (!StringUtils.isEmpty(path)) {
            // Release any earlier source before pointing the player at the new URL; the album pick
            // repeats the same release, setUrl, start order.
            binding.player.release();
            binding.player.setUrl(path);
            binding.player.start();

            binding.tv01.setText(path);
            // Gives all four selection fields a value from the file, so saving works without
            // opening any menu.
            fillSettingsFromVideo(path);
        }
        // Offers frame rates 20 through 60 inclusive, 41 entries, each with identical key and
        // value.
        for (int i = 20; i < 61; i++) {
            frameRateL.add(new SingleSelectedEntity("" + i, "" + i));
        }
        // Keys use the WIDTHxHEIGHT form that startFfmpeg rewrites with an asterisk, so new
        // entries must keep the lowercase x.
        resolutionL.add(new SingleSelectedEntity("640x480", "640x480"));
        resolutionL.add(new SingleSelectedEntity("720x480", "720x480"));
        resolutionL.add(new SingleSelectedEntity("852x480", "852x480"));
        resolutionL.add(new SingleSelectedEntity("960x540", "960x540"));
        resolutionL.add(new SingleSelectedEntity("1280x720", "1280x720"));
        resolutionL.add(new SingleSelectedEntity("1366x768", "1366x768"));
        resolutionL.add(new SingleSelectedEntity("1600x1024", "1600x1024"));
        resolutionL.add(new SingleSelectedEntity("1920x1080", "1920x1080"));

        // startFfmpeg strips the kbs suffix and appends k, so 1500kbs becomes the ffmpeg value
        // 1500k.
        bitL.add(new SingleSelectedEntity("500kbs", "500kbs"));
        bitL.add(new SingleSelectedEntity("1000kbs", "1000kbs"));
        bitL.add(new SingleSelectedEntity("1500kbs", "1500kbs"));

        // The key becomes the output file extension, and ffmpeg picks the output container from
        // that extension.
        formatL.add(new SingleSelectedEntity("mp4", "mp4"));
        formatL.add(new SingleSelectedEntity("mkv", "mkv"));
        formatL.add(new SingleSelectedEntity("mov", "mov"));
        formatL.add(new SingleSelectedEntity("avi", "avi"));
        formatL.add(new SingleSelectedEntity("flv", "flv"));

        VTBEventMgr.getInstance().statEventActivity(this);
    }

    @Override
    public void bindEvent() {
        // Every click lands in onClickCallback, which dispatches on the view id.
        binding.tvSave.setOnClickListener(this);
        binding.con01.setOnClickListener(this);
        binding.con02.setOnClickListener(this);
        binding.con03.setOnClickListener(this);
        binding.con04.setOnClickListener(this);
        binding.con05.setOnClickListener(this);
    }

    /**
     * Option lists filled once in initView; they hold the same SingleSelectedEntity type as the
     * selection fields, so a pick is stored directly.
     */
    private List<SingleSelectedEntity> resolutionL = new ArrayList<>();
    private List<SingleSelectedEntity> bitL = new ArrayList<>();
    private List<SingleSelectedEntity> formatL = new ArrayList<>();
    private List<SingleSelectedEntity> frameRateL = new ArrayList<>();

    /**
     * Source video path, set from the intent or the album picker and read when saving starts.
     */
    private String path;
    /**
     * Current choices read by startFfmpeg. Once fillSettingsFromVideo completes, none is null, and
     * a field keeps its earlier value when a later video lacks that metadata key.
     */
    private SingleSelectedEntity resolutionEn, bitEn, formatEn, frameRateEn;

    @Override
    public void onClickCallback(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Conversion starts only from confirm, and only after statEventCommon calls
                // eventFinish; cancel leaves everything unchanged.
                DialogUtil.showConfirmRreceiptDialog(mContext, "", "点击确定开始转换", new ConfirmDialog.OnDialogClickListener() {
                    @Override
                    public void confirm() {
                        VTBEventMgr.getInstance().statEventCommon(FormatActivity.this, new VTBEventMgr.EventCallback() {
                            @Override
                            public void eventFinish() {

                                // Passes the path held at this moment into the background job.
                                startFfmpeg(path);
                            }
                        });

                    }

                    @Override
                    public void cancel() {

                    }
                });
                break;
            case R.id.con_01:
                // The picker opens only when the permission result is true; otherwise nothing
                // visible happens here.
                PermissionManager.requestPermissions(this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean result) {
                        if (result) {
                            // Limited to one video of at least one second, so onResult reads its
                            // single entry at index 0.
                            EasyPhotos.createAlbum(mContext, false, false, new GlideEngine())
                                    .setCount(1)
                                    .setFileProviderAuthority("com.cdjshub.wnmfqsy.fileprovider")
                                    .setVideo(true)
                                    .onlyVideo()
                                    .setVideoMinSecond(1)
                                    .start(new SelectCallback() {
                                        @Override
                                        public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                            // Replaces the source and reloads the player;
                                            // fillSettingsFromVideo then overwrites the choices
                                            // from the new file's metadata.
                                            path = photos.get(0).path;
                                            LogUtil.e("---------------", path);
                                            binding.tv01.setText(path);
                                            binding.player.release();
                                            binding.player.setUrl(path);
                                            binding.player.start();
                                            fillSettingsFromVideo(path);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }

                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

                break;
            case R.id.con_02:
                // A pick updates both the field read by startFfmpeg and the label shown for it.
                pop.showPop(v, resolutionL, resolutionEn, new BaseAdapterOnClick() {
                    @Override
                    public void baseOnClick(View v, int position, Object o) {
                        resolutionEn = (SingleSelectedEntity) o;
                        binding.tv02.setText(resolutionEn.getKey());
                    }
                });
                break;
            case R.id.con_04:
                // Picks here store the kbs-suffixed key, while metadata stores the bare number;
                // the replace in startFfmpeg handles both forms.
                pop.showPop(v, bitL, bitEn, new BaseAdapterOnClick() {
                    @Override
                    public void baseOnClick(View v, int position, Object o) {
                        bitEn = (SingleSelectedEntity) o;
                        binding.tv04.setText(bitEn.getKey());
                    }
                });
                break;
            case R.id.con_05:
                pop.showPop(v, formatL, formatEn, new BaseAdapterOnClick() {
                    @Override
                    public void baseOnClick(View v, int position, Object o) {
                        formatEn = (SingleSelectedEntity) o;
                        binding.tv05.setText(formatEn.getKey());
                    }
                });
                break;
            case R.id.con_03:
                // The chosen key is passed unchanged as the ffmpeg -r value.
                pop.showPop(v, frameRateL, frameRateEn, new BaseAdapterOnClick() {
                    @Override
                    public void baseOnClick(View v, int position, Object o) {
                        frameRateEn = (SingleSelectedEntity) o;
                        binding.tv03.setText(frameRateEn.getKey());
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the player when the screen is destroyed; pause and resume below tie playback to
        // the activity's foreground state.
        binding.player.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.player.resume();
    }

    @Override
    protected void onPause() {
        binding.player.pause();
        super.onPause();
    }

    /**
     * Derives conversion defaults from the file's metadata and writes them to the labels and
     * fields. It then fills any field still empty with a fixed default: 1280x720, 500kbs, 25
     * frames per second, mp4.
     */
    private void fillSettingsFromVideo(String path) {

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Runs on the main thread and throws if the path cannot be opened.
        mmr.setDataSource(path);
        String videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // Without both sizes the fallback below picks the resolution.
        if (videoWidth != null && videoHeight != null) {
            // For a 1920 by 1080 video, both the label and the key become 1920x1080.
            binding.tv02.setText(videoWidth + "x" + videoHeight);
            resolutionEn = new SingleSelectedEntity(videoWidth + "x" + videoHeight, videoWidth + "x" + videoHeight);
        }

        // Takes the text after the last dot, so /sdcard/clip.mov gives mov and the output keeps
        // the source container unless another is picked.
        String format = path.substring(path.lastIndexOf(".") + 1);
        binding.tv05.setText(format);
        formatEn = new SingleSelectedEntity(binding.tv05.getText().toString(), binding.tv05.getText().toString());

        String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        // METADATA_KEY_BITRATE is reported in bits per second, so 2,500,000 shows as "2500kbs".
        // When the key is missing the fallback below picks the bitrate.
        if (!StringUtils.isEmpty(bitrate)) {
            binding.tv04.setText(Integer.valueOf(bitrate) / 1000 + "kbs");
            // The key holds the bare number, for example 2500, without the suffix the list entries
            // carry.
            bitEn = new SingleSelectedEntity(String.valueOf(Integer.valueOf(bitrate) / 1000), String.valueOf(Integer.valueOf(bitrate) / 1000));
        }
        try {
            // The retriever is released before the extractor opens the same file.
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
            int trackCount = mediaExtractor.getTrackCount();
            // 24 applies when no video track reports KEY_FRAME_RATE; with several video tracks,
            // the last one that reports it wins.
            int frameRate = 24;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    if (trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
            binding.tv03.setText(frameRate + "");
            frameRateEn = new SingleSelectedEntity(frameRate + "", frameRate + "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }
        // The frame rate is still null here only when the extractor threw before assigning it, so
        // this 25 differs from the 24 used when the key is missing. A missing width or height
        // likewise leaves the resolution to the 1280x720 default on first load.
        if (frameRateEn == null || StringUtils.isEmpty(frameRateEn.getKey())) {
            frameRateEn = new SingleSelectedEntity("25", "25");
        }
        if (resolutionEn == null || StringUtils.isEmpty(resolutionEn.getKey())) {
            resolutionEn = new SingleSelectedEntity("1280x720", "1280x720");
        }
        if (bitEn == null || StringUtils.isEmpty(bitEn.getKey())) {
            bitEn = new SingleSelectedEntity("500kbs", "500kbs");
        }
        if (formatEn == null || StringUtils.isEmpty(formatEn.getKey())) {
            formatEn = new SingleSelectedEntity("mp4", "mp4");
        }
    }

    /**
     * Shows a loading dialog, runs the conversion on an io thread and lets the main-thread
     * subscriber hide the dialog once a result arrives.
     */
    private void startFfmpeg(String path) {

        showLoadingDialog();
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        try {
                            // The extension comes from the selected entry's key, so whatever
                            // fillSettingsFromVideo derived from the source filename is reused unless
                            // the user picks one of the list values.
                            String outFormat = "." + formatEn.getKey();
                            // The output goes in the dearxy folder under the app's base file path,
                            // named by currentDateParserLong plus the chosen extension.
                            String outputPath = VTBStringUtils.getBaseFilePath(mContext, "dearxy")
                                    + File.separator + VTBTimeUtils.currentDateParserLong()+ outFormat;
                            // bitrate keys from the list carry a "kbs" suffix; ffmpeg needs the bare number
                            String command = String.format("ffmpeg -i %s -y -qscale 0 -vcodec libx264 -acodec aac -ac 1 -b:v %s -s %s -r %s %s", path, bitEn.getKey().replace("kbs", "") + "k", resolutionEn.getKey().replace("x", "*"), frameRateEn.getKey(), outputPath);
                            // The formatted string is only logged; for example, 1000kbs, 1280x720
                            // and 30 give -b:v 1000k -s 1280*720 -r 30.
                            if (StringUtils.isEmpty(command)) {
                                emitter.onNext("");
                                return;
                            }
                            LogUtil.e("------------------", command);
                            // arguments passed separately so paths containing spaces stay intact
                            String[] commandArgs = {"ffmpeg", "-i", path, "-y", "-qscale", "0", "-vcodec", "libx264", "-acodec", "aac", "-ac", "1", "-b:v", bitEn.getKey().replace("kbs", "") + "k", "-s", resolutionEn.getKey().replace("x", "*"), "-r", frameRateEn.getKey(), outputPath};
                            // The listener turns each outcome into one emitted value: the output
                            // path on finish, or an empty string on cancel or error.
                            RxFFmpegInvoke.getInstance().runCommand(commandArgs, new RxFFmpegInvoke.IFFmpegListener() {
                                @Override
                                public void onFinish() {
                                    LogUtil.e("-------------", "command onFinish");
                                    emitter.onNext(outputPath);
                                }

                                @Override
                                public void onProgress(int progress, long progressTime) {
                                    LogUtil.e("-------------", "command onProgress" + progress);
                                }

                                @Override
                                public void onCancel() {
                                    LogUtil.e("-------------", "command onCancel");
                                    emitter.onNext("");
                                }

                                @Override
                                public void onError(String message) {
                                    LogUtil.e("-------------", "command onError" + message);
                                    // The failure marker lets the subscriber hide the dialog and
                                    // show the failure toast on the main thread.
                                    emitter.onNext("");
                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while building the arguments, such as a null field
                            // when no video was loaded, also ends as the empty failure marker.
                            emitter.onNext("");
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String fileUrl) throws Exception {
                        // The dialog is hidden for success and failure alike.
                        hideLoadingDialog();
                        // A non-empty value is the output path, so a record is built for the new
                        // file.
                        if (!StringUtils.isEmpty(fileUrl)) {
                            ToastUtils.showShort("保存成功");
                            LogUtil.e("------------------",fileUrl);
                            RecordEntity recordEntity = new RecordEntity();
                            recordEntity.setName(new File(fileUrl) .getName());
                            recordEntity.setPath(fileUrl);
                            // Duration is read from the converted file and formatted by
                            // millisecondsConvertToHMS.
                            recordEntity.setDuration(VTBStringUtils.millisecondsConvertToHMS(VTBStringUtils.getLocalVideoDuration(recordEntity .getPath())));
                            recordEntity.setType("type_video");
                            recordEntity.setCreateTime(VTBTimeUtils.currentDateParserLong());
                            // The record is inserted from the main thread, before
                            // FileUtils.refreshAlbum is told about the new file.
                            DatabaseManager.getInstance(mContext).getRecordDao().insert(recordEntity);
                            FileUtils.refreshAlbum(mContext,fileUrl);
                        } else {
                            // Reached on any cancel, error or exception, since each of those emits
                            // an empty string.
                            ToastUtils.showShort("格式转换失败,请重试");

                        }
                    }
                });

    }
}
