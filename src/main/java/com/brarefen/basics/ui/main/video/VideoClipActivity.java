/*
 * Lets the user pick one local video, plays it, and trims and re-encodes it with FFmpeg. Loading a
 * video fills four settings from its metadata: resolution, frame rate, bitrate and container. It
 * also sets the time range bar to the whole clip. Each setting can then be overridden through a
 * shared single-choice pop backed by a fixed option list. Saving runs FFmpeg on an IO thread and
 * hands the output path, or an empty string on failure, to a main-thread subscriber. That
 * subscriber hides the loading dialog, records the new file in the database and refreshes the
 * album.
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
import com.brarefen.basics.databinding.ActivityClipVideoBinding;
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
 * Screen for cutting a video to a time range and re-encoding it. Each setting is kept as a
 * selected entity that pops and fillSettingsFromVideo can replace.
 */
public class VideoClipActivity extends BaseActivity<ActivityClipVideoBinding, BasePresenter> {

    /**
     * Source video path; set from the launching intent's "path" extra or from the album pick, and
     * read by startFfmpeg when saving.
     */
    private String path;
    /**
     * One pop instance is reused by all four setting rows; each show call passes its own list,
     * current choice and callback.
     */
    private SingleSelectedPop pop;

    /**
     * Fixed option lists shown by the pops; they are filled once in initView and never changed
     * afterwards.
     */
    private List<SingleSelectedEntity> resolutionL = new ArrayList<>();
    private List<SingleSelectedEntity> bitL = new ArrayList<>();
    private List<SingleSelectedEntity> formatL = new ArrayList<>();
    private List<SingleSelectedEntity> frameRateL = new ArrayList<>();

    /**
     * Current choices that feed the FFmpeg arguments; fillSettingsFromVideo guarantees each is
     * non-null after a video is loaded, and a pop pick replaces one.
     */
    private SingleSelectedEntity resolutionEn;
    private SingleSelectedEntity bitEn;
    private SingleSelectedEntity formatEn;
    private SingleSelectedEntity frameRateEn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_clip_video);
    }

    @Override
    public void initView() {
        binding.includeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created before any video is loaded because the setting rows reuse it later.
        pop = new SingleSelectedPop(this);

        // The intent extra is optional; when it is absent the screen waits for the user to pick a
        // video through con_01.
        path = getIntent().getStringExtra("path");
        MyStandardVideoController controller = new MyStandardVideoController(this);
        controller.setfullScreen();
        binding.player.setVideoController(controller); //设置控制器
        // Only a non-empty path starts playback and metadata reading, so opening the screen
        // without a video leaves the settings unset.
        if (!StringUtils.isEmpty(path)) {
            // The player is released before a new URL is set; the album callback uses the same
            // release, setUrl, start order when switching videos.
            binding.player.release();
            binding.player.setUrl(path); //设置视频地址
            binding.player.start(); //开始播放，不调用则不自动播放
            binding.tv01.setText(path);
            fillSettingsFromVideo(path);
        }

        // Bounds 20 and 61 give the 41 whole-number frame rates 20 through 60 inclusive.
        for (int i = 20; i < 61; i++) {
            frameRateL.add(new SingleSelectedEntity(i + "", i + ""));
        }
        // The keys use "x" between width and height; startFfmpeg swaps it for "*" when it builds
        // the -s argument.
        resolutionL.add(new SingleSelectedEntity("640x480", "640x480"));
        resolutionL.add(new SingleSelectedEntity("720x480", "720x480"));
        resolutionL.add(new SingleSelectedEntity("852x480", "852x480"));
        resolutionL.add(new SingleSelectedEntity("960x540", "960x540"));
        resolutionL.add(new SingleSelectedEntity("1280x720", "1280x720"));
        resolutionL.add(new SingleSelectedEntity("1366x768", "1366x768"));
        resolutionL.add(new SingleSelectedEntity("1600x1024", "1600x1024"));
        resolutionL.add(new SingleSelectedEntity("1920x1080", "1920x1080"));

        // Keys carry a "kbs" suffix that startFfmpeg strips before appending "k", e.g. "1000kbs"
        // becomes "1000k".
        bitL.add(new SingleSelectedEntity("500kbs", "500kbs"));
        bitL.add(new SingleSelectedEntity("1000kbs", "1000kbs"));
        bitL.add(new SingleSelectedEntity("1500kbs", "1500kbs"));

        formatL.add(new SingleSelectedEntity("mp4", "mp4"));
        formatL.add(new SingleSelectedEntity("mkv", "mkv"));
        formatL.add(new SingleSelectedEntity("mov", "mov"));
        formatL.add(new SingleSelectedEntity("avi", "avi"));
        formatL.add(new SingleSelectedEntity("flv", "flv"));

        // Reports this screen to the event manager once its views are set up.
        VTBEventMgr.getInstance().statEventActivity(this);
    }


    @Override
    public void bindEvent() {
        // All clicks route to onClickCallback through the activity acting as the listener.
        binding.tvSave.setOnClickListener(this);
        binding.con01.setOnClickListener(this);
        binding.con02.setOnClickListener(this);
        binding.con03.setOnClickListener(this);
        binding.con04.setOnClickListener(this);
        binding.con05.setOnClickListener(this);
    }

    @Override
    public void onClickCallback(View view) {
        switch (view.getId()) {
            case R.id.tv_save:
                // Trimming starts only after the user confirms, and only once the event manager
                // calls eventFinish.
                DialogUtil.showConfirmRreceiptDialog(mContext, "", "点击确定开始裁剪",
                        new ConfirmDialog.OnDialogClickListener() {
                            @Override
                            public void confirm() {
                                // startFfmpeg runs inside eventFinish, so it waits until the event
                                // manager invokes the callback.
                                VTBEventMgr.getInstance().statEventCommon(VideoClipActivity.this, new VTBEventMgr.EventCallback() {
                                    @Override
                                    public void eventFinish() {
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
                // The album opens only if storage and camera permissions are granted; on refusal
                // nothing happens.
                PermissionManager.requestPermissions(this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean success) {
                        if (success) {
                            // The picker is limited to one video of at least one second, so
                            // photos.get(0) in onResult is the only selection.
                            EasyPhotos.createAlbum(mContext, false, false, new GlideEngine())
                                    .setCount(1)
                                    .setFileProviderAuthority("com.cdjshub.wnmfqsy.fileprovider")
                                    .setVideo(true)
                                    .onlyVideo()
                                    .setVideoMinSecond(1)
                                    .start(new SelectCallback() {
                                        @Override
                                        public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                            // The picked video replaces the current path, so a
                                            // later save trims this file instead.
                                            path = photos.get(0).path;
                                            LogUtil.e("---------------", path);
                                            binding.player.release();
                                            binding.player.setUrl(path); //设置视频地址
                                            binding.player.start(); //开始播放，不调用则不自动播放
                                            // Re-reads metadata so the four settings and the range
                                            // bar match the newly picked video.
                                            fillSettingsFromVideo(path);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA);
                break;
            case R.id.con_02:
                // The current resolution choice is passed in with the list; the callback replaces
                // it with whatever entity the user taps and shows its key.
                pop.showPop(view, resolutionL, resolutionEn, new BaseAdapterOnClick() {
                    @Override
                    public void baseOnClick(View v, int p, Object o) {
                        // The entity comes straight from resolutionL, so its key keeps the "WxH"
                        // form that startFfmpeg expects.
                        resolutionEn = (SingleSelectedEntity) o;
                        binding.tv02.setText(resolutionEn.getKey());
                    }
                });
                break;
            case R.id.con_03:
                pop.showPop(view, frameRateL, frameRateEn, new BaseAdapterOnClick() {
                    @Override
                    public void baseOnClick(View v, int p, Object o) {
                        frameRateEn = (SingleSelectedEntity) o;
                        binding.tv03.setText(frameRateEn.getKey());
                    }
                });
                break;
            case R.id.con_04:
                pop.showPop(view, bitL, bitEn, new BaseAdapterOnClick() {
                    @Override
                    public void baseOnClick(View v, int p, Object o) {
                        bitEn = (SingleSelectedEntity) o;
                        binding.tv04.setText(bitEn.getKey());
                    }
                });
                break;
            case R.id.con_05:
                pop.showPop(view, formatL, formatEn, new BaseAdapterOnClick() {
                    @Override
                    public void baseOnClick(View v, int p, Object o) {
                        formatEn = (SingleSelectedEntity) o;
                        binding.tv05.setText(formatEn.getKey());
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing the player before super.onDestroy frees it while the binding is still usable.
        binding.player.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback paused by onPause when the screen returns to the foreground.
        binding.player.resume();
    }

    @Override
    protected void onPause() {
        binding.player.pause();
        super.onPause();
    }

    private void fillSettingsFromVideo(String path) {
        // Reads size and bitrate here, while the MediaExtractor further down reads the frame rate,
        // since the two APIs expose different keys.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // Without both sizes the fallback below picks the resolution.
        if (width != null && height != null) {
            // Shows the source size, e.g. width 1920 and height 1080 give "1920x1080", in the same
            // form as the resolution list keys.
            binding.tv02.setText(width + "x" + height);
            resolutionEn = new SingleSelectedEntity(width + "x" + height, width + "x" + height);
        }

        // Takes the text after the last dot as the container, e.g. "/movies/clip.mov" gives "mov";
        // a path with no dot gives the whole path, because lastIndexOf returns -1 and the
        // substring starts at 0.
        binding.tv05.setText(path.substring(path.lastIndexOf(".") + 1));
        // The format key is read back from the text view, so it holds exactly the extension shown
        // to the user.
        formatEn = new SingleSelectedEntity(binding.tv05.getText().toString(), binding.tv05.getText().toString());

        // The bitrate metadata is in bits per second. Dividing by 1000 gives kbs, e.g. 1234567
        // becomes 1234kbs. The stored key is the bare number "1234", without the "kbs" suffix the
        // list entries carry. When the key is missing the fallback below picks the bitrate.
        String bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        if (!StringUtils.isEmpty(bitrate)) {
            int bit = Integer.valueOf(bitrate);
            binding.tv04.setText(bit / 1000 + "kbs");
            bitEn = new SingleSelectedEntity(String.valueOf(bit / 1000), String.valueOf(bit / 1000));
        }
        // Releases the retriever before the extractor opens the same file.
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Starts at 24 and keeps that value unless a video track reports KEY_FRAME_RATE. With
        // several video tracks, the last one that has the key wins.
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
            int trackCount = mediaExtractor.getTrackCount();
            int frameRate = 24;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Audio and other tracks are skipped because only a video MIME type carries a
                // meaningful frame rate.
                if (mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                }
            }
            // The frame rate is shown and stored only when the extractor opened the file; an
            // IOException skips both, leaving frameRateEn to the fallback below.
            binding.tv03.setText(frameRate + "");
            frameRateEn = new SingleSelectedEntity(frameRate + "", frameRate + "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }

        // Each fallback fills a setting that metadata could not supply or that was never set, so
        // startFfmpeg can read all four keys without a null check.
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

        // The duration is converted from milliseconds to seconds, e.g. 90500 ms becomes 90.5, so
        // a video under one second still gives the range bar a length. The range bar works in
        // seconds.
        float duration = VTBStringUtils.getLocalVideoDuration(path) / 1000f;//秒
        // Setting progress to the full range selects the whole clip by default, so saving without
        // moving the thumbs re-encodes from 0 to the end.
        binding.sbRange3.setRange(0, duration);
        binding.sbRange3.setProgress(0, duration);
        // The "0" pattern shows the thumb values as whole seconds.
        binding.sbRange3.setIndicatorTextDecimalFormat("0");
    }

    private void startFfmpeg(String path) {
        // The loading dialog stays up until the subscriber receives a result, whether success or
        // the empty failure marker.
        showLoadingDialog();
        // The work runs on Schedulers.io and the result is observed on the main thread, so the UI
        // updates in accept stay on the main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // formatEn comes either from the source file's extension in fillSettingsFromVideo
                    // or from the format pop.
                    String fileEx = "." + formatEn.getKey();
                    // Output goes into the "dearxy" folder under the base path. It is named by the
                    // current time as a long, plus the chosen extension, e.g. "1700000000000.mp4".
                    String outputFile = VTBStringUtils.getBaseFilePath(mContext, "dearxy") + File.separator + VTBTimeUtils.currentDateParserLong() + fileEx;

                    /**
                     * -ss 后是开始的时间
                     * -t 后是需要裁剪的时长，用结束时间减掉开始时间算出
                     * -qscale 0 是保持原图质量
                     * -vcodec libx264 是设置视频编码格式
                     * -acodec aac 是设置音频编码格式
                     * -ac 1 是设置为单声道音频
                     * -b:v  调整视频码率，单位是k
                     * -s   调整视频的分辨率，这个设置的是宽高
                     * -r 调整视频的帧率
                     */
                    String command = String.format("ffmpeg -ss %s -t %s -i %s -y -qscale 0 -vcodec libx264 -acodec aac -ac 1 -b:v %s -s %s -r %s %s",
                            binding.sbRange3.getLeftSeekBar().getProgress(),
                            binding.sbRange3.getRightSeekBar().getProgress() - binding.sbRange3.getLeftSeekBar().getProgress(),
                            path, bitEn.getKey().replace("kbs", "") + "k", resolutionEn.getKey().replace("x", "*"), frameRateEn.getKey(), outputFile);

                    // -ss and -t take seconds from the range bar. -t is the right thumb
                    // minus the left, e.g. 12 and 40 give "-ss 12 -t 28". The bitrate has "kbs"
                    // removed and "k" added, so "1500kbs" or "1500" both become "1500k". The
                    // resolution "1280x720" becomes "1280*720".
                    if (!StringUtils.isEmpty(command)) {
                        LogUtil.e("------------------", command);
                        // arguments passed separately so paths containing spaces stay intact
                        String[] commandArgs = {"ffmpeg", "-ss", String.valueOf(binding.sbRange3.getLeftSeekBar().getProgress()),
                                "-t", String.valueOf(binding.sbRange3.getRightSeekBar().getProgress() - binding.sbRange3.getLeftSeekBar().getProgress()),
                                "-i", path, "-y", "-qscale", "0", "-vcodec", "libx264", "-acodec", "aac", "-ac", "1", "-b:v", bitEn.getKey().replace("kbs", "") + "k",
                                "-s", resolutionEn.getKey().replace("x", "*"), "-r", frameRateEn.getKey(), outputFile};
                        // The argument array repeats the values in the logged command string; only
                        // the array is passed to FFmpeg.
                        RxFFmpegInvoke.getInstance().runCommand(commandArgs, new RxFFmpegInvoke.IFFmpegListener() {
                            @Override
                            public void onFinish() {
                                LogUtil.e("-------------", "command onFinish");
                                // The output path is emitted only on finish, and the subscriber
                                // treats any non-empty string as success.
                                emitter.onNext(outputFile);
                            }

                            @Override
                            public void onProgress(int progress, long progressTime) {
                                LogUtil.e("-------------", "command onProgress" + progress);
                            }

                            @Override
                            public void onCancel() {
                                LogUtil.e("-------------", "command onCancel");
                            }

                            @Override
                            public void onError(String message) {
                                LogUtil.e("-------------", "command onError" + message);

                                // The failure marker lets the subscriber hide the dialog and show
                                // the failure toast on the main thread.
                                emitter.onNext("");
                            }
                        });
                    } else {
                        emitter.onNext("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onNext("");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // The dialog is hidden first so it closes on both success and failure.
                hideLoadingDialog();
                // An empty string is the failure marker sent from onError and from the exception
                // handler.
                if (!StringUtils.isEmpty(s)) {
                    ToastUtils.showShort("保存成功");
                    LogUtil.e("------------------", s);
                    // Records the trimmed file by name, path, duration and type so it can be
                    // listed later.
                    RecordEntity entity = new RecordEntity();
                    entity.setName(new File(s).getName());
                    entity.setPath(s);
                    // The duration is read from the new file, not from the range bar, so it
                    // reflects what FFmpeg actually wrote.
                    entity.setDuration(VTBStringUtils.millisecondsConvertToHMS(VTBStringUtils.getLocalVideoDuration(entity.getPath())));
                    entity.setType("type_video");
                    entity.setCreateTime(VTBTimeUtils.currentDateParserLong());

                    // The database insert happens on the main thread inside accept, after the file
                    // exists on disk.
                    DatabaseManager.getInstance(mContext).getRecordDao().insert(entity);
                    // Refreshes the album so the new video shows up for other apps and pickers.
                    FileUtils.refreshAlbum(mContext, s);
                } else {
                    ToastUtils.showShort("裁剪失败,请重试");
                }
            }
        });
    }

}
