/*
 * Plays a local video, lets the user choose a second on a slider, and uses ffmpeg to extract one
 * JPEG frame at that second, then stores a record of the image in the local database. The video
 * path comes either from the "path" intent extra or from the album picker, and both routes restart
 * the player and reset the slider. Saving needs a non-empty path, a confirmation, and the event
 * manager's finish callback before startFfmpeg runs on an io thread. The result, which is the
 * output path or an empty string on failure, reaches the main thread, where the dialog is hidden
 * and a toast shows the outcome. onDestroy releases the player, the subscription and the ffmpeg
 * instance.
 */
package com.brarefen.basics.ui.main.video;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.brarefen.basecore.VTBEventMgr;
import com.brarefen.basics.R;
import com.brarefen.basics.bean.RecordEntity;
import com.brarefen.basics.databinding.ActivityFrameDiagramBinding;
import com.brarefen.basics.db.DatabaseManager;
import com.brarefen.basics.utils.FileUtils;
import com.brarefen.basics.utils.GlideEngine;
import com.brarefen.basics.utils.VTBStringUtils;
import com.brarefen.basics.utils.VTBTimeUtils;
import com.brarefen.basics.widget.view.MyStandardVideoController;
import com.brarefen.common.base.BaseActivity;
import com.brarefen.common.base.BasePresenter;
import com.brarefen.common.utils.LogUtil;
import com.brarefen.common.utils.PermissionManager;
import com.brarefen.common.utils.ToastUtils;
import com.brarefen.common.widget.dialog.ConfirmDialog;
import com.brarefen.common.widget.dialog.DialogUtil;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class FrameDiagramActivity extends BaseActivity<ActivityFrameDiagramBinding, BasePresenter> {

    /**
     * Current video path, set from the intent in initView and replaced by each album pick; null or
     * empty means no video, and the save button then only shows a toast.
     */
    private String path;
    /**
     * Subscription of the most recent capture, kept so onDestroy can dispose it.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_frame_diagram);
    }

    @Override
    public void initView() {
        binding.includeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra may be absent, in which case the player and slider stay unset until a video is
        // picked.
        path = getIntent().getStringExtra("path");
        MyStandardVideoController controller = new MyStandardVideoController(this);
        controller.setfullScreen();
        binding.player.setVideoController(controller);
        if (!StringUtils.isEmpty(path)) {
            // The player is released before the new URL is set and started, so any earlier
            // playback is reset first.
            binding.player.release();
            binding.player.setUrl(path);
            binding.player.start();
            binding.tv01.setText(path);
            // The slider runs from about a hundredth of the clip length up to its full length,
            // both in seconds. For example, a 250000 ms clip gives an upper bound of 250 and a
            // lower bound near 2.5; a clip under one second still gets an upper bound of 1. The
            // thumb is then placed at 1 second.
            binding.sbSingle.setRange(VTBStringUtils.getLocalVideoDuration(path) / 1000 / 100, Math.max(VTBStringUtils.getLocalVideoDuration(path) / 1000, 1));
            binding.sbSingle.setProgress(1f);
        }
        VTBEventMgr.getInstance().statEventActivity(this);
    }

    @Override
    public void bindEvent() {
        // Both views are handled by id in onClickCallback: con01 opens the video picker and tvSave
        // starts a capture.
        binding.con01.setOnClickListener(this);
        binding.tvSave.setOnClickListener(this);
        binding.sbSingle.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeftThumb) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeftThumb) {
                // The label changes only when a drag ends, not while it moves.
                LogUtil.e("------------------", view.getLeftSeekBar().getProgress());
                // The shown second is rounded the same way the capture rounds it, so a thumb at
                // 3.6 shows "抽取第4秒" and the frame is taken at 4 seconds.
                binding.textView18.setText("抽取第" + Math.round(view.getLeftSeekBar().getProgress()) + "秒");
            }
        });
    }

    @Override
    public void onClickCallback(View view) {
        switch (view.getId()) {
            case R.id.con_01:
                // The picker opens only if storage and camera permissions are all granted;
                // otherwise the click has no effect.
                PermissionManager.requestPermissions(this, new PermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean allPermissionGranted) {
                        if (allPermissionGranted) {
                            // The album is limited to a single video of at least one second, so
                            // the callback's list holds exactly the chosen clip.
                            EasyPhotos.createAlbum(mContext, false, false, new GlideEngine())
                                    .setCount(1)
                                    .setFileProviderAuthority("com.cdjshub.wnmfqsy.fileprovider")
                                    .setVideo(true)
                                    .onlyVideo()
                                    .setVideoMinSecond(1)
                                    .start(new SelectCallback() {
                                        @Override
                                        public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                            // With a count of 1, the first entry is the picked
                                            // video.
                                            path = photos.get(0).path;
                                            LogUtil.e("---------------", path);
                                            binding.tv01.setText(path);
                                            binding.player.release();
                                            binding.player.setUrl(path);
                                            binding.player.start();
                                            // A newly picked clip resets the slider to 1 second in
                                            // a range from 0, so that a clip under two seconds
                                            // still has a range, and resets the label to match.
                                            binding.sbSingle.setRange(0f, VTBStringUtils.getLocalVideoDuration(path) / 1000);
                                            binding.sbSingle.setProgress(1f);
                                            binding.textView18.setText("抽取第1秒");
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                break;
            case R.id.tv_save:
                // With no video chosen, a toast asks for one and no dialog is shown.
                if (StringUtils.isEmpty(path)) {
                    ToastUtils.showShort("请先选择视频");
                    break;
                }
                // Confirming reports an event to the event manager, and the capture starts only
                // from its eventFinish callback; cancelling does nothing.
                DialogUtil.showConfirmRreceiptDialog(mContext, "", "点击确定开始转换", new ConfirmDialog.OnDialogClickListener() {
                    @Override
                    public void confirm() {
                        VTBEventMgr.getInstance().statEventCommon(FrameDiagramActivity.this, new VTBEventMgr.EventCallback() {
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
        }
    }

    @Override
    protected void onDestroy() {
        binding.player.release();
        // a capture still running is stopped, and its result no longer reaches this screen
        if (disposable != null) {
            disposable.dispose();
        }
        // The ffmpeg instance is exited before super.onDestroy, after the subscription is
        // disposed.
        RxFFmpegInvoke.getInstance().exit();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback follows the activity lifecycle: it resumes after super.onResume and pauses
        // before super.onPause.
        binding.player.resume();
    }

    @Override
    protected void onPause() {
        binding.player.pause();
        super.onPause();
    }

    /**
     * Grabs one JPEG frame at the left thumb's second and records it. The loading dialog shown
     * here is hidden in the subscriber.
     */
    private void startFfmpeg(String url) {
        // The dialog opens before the Observable is created, so it covers the whole run, including
        // command building on the io thread.
        showLoadingDialog();
        disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                try {
                    // Each output goes into the "dearxy" base folder, named by the current time
                    // value plus ".jpg", so every capture gets a new file.
                    String outputFile = VTBStringUtils.getBaseFilePath(mContext, "dearxy") + File.separator + VTBTimeUtils.currentDateParserLong() + ".jpg";
                    // The thumb's fractional position is rounded to whole seconds before
                    // conversion, for example 12.4 becomes 12, then 12000 ms, which formatTime
                    // turns into the -ss value.
                    String seekTime = VTBStringUtils.formatTime(Math.round(binding.sbSingle.getLeftSeekBar().getProgress()) * 1000);
                    // This joined string is only checked and logged; the run uses the argument
                    // array below.
                    String command = String.format("ffmpeg -i %s -vframes 1 -ss %s -f mjpeg -an %s", url, seekTime, outputFile);
                    if (StringUtils.isEmpty(command)) {
                        emitter.onNext("");
                        return;
                    }
                    LogUtil.e("------------------", command);
                    // arguments passed separately so paths containing spaces stay intact
                    String[] commandArgs = new String[]{"ffmpeg", "-i", url, "-vframes", "1", "-ss", seekTime, "-f", "mjpeg", "-an", outputFile};
                    // Completion is reported through these callbacks, not by the subscribe call
                    // returning. Only onFinish emits the output path, and only when ffmpeg wrote a
                    // frame: past the last frame it writes an empty file and still succeeds.
                    // onCancel emits nothing, so the subscriber never runs in that case.
                    RxFFmpegInvoke.getInstance().runCommand(commandArgs, new RxFFmpegInvoke.IFFmpegListener() {
                        @Override
                        public void onFinish() {
                            LogUtil.e("-------------", "command onFinish");
                            emitter.onNext(new File(outputFile).length() > 0 ? outputFile : "");
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                            // Progress is only logged; the dialog shows no percentage.
                            LogUtil.e("-------------", "command onProgress" + progress);
                        }

                        @Override
                        public void onCancel() {
                            LogUtil.e("-------------", "command onCancel");
                        }

                        @Override
                        public void onError(String message) {
                            LogUtil.e("-------------", "command onError" + message);
                            // The failure marker lets the subscriber hide the dialog and show the
                            // failure toast on the main thread.
                            emitter.onNext("");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onNext("");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // The dialog is hidden for every emission, whether it is a saved path or
                        // the empty failure marker.
                        hideLoadingDialog();
                        if (!StringUtils.isEmpty(s)) {
                            ToastUtils.showShort("图片保存成功");
                            LogUtil.e("------------------", s);
                            // The record stores the image's file name and path, plus a duration
                            // derived from that path, under the "type_bitmap" type with the
                            // current time as creation time.
                            RecordEntity entity = new RecordEntity();
                            entity.setName(new File(s).getName());
                            entity.setPath(s);
                            entity.setDuration(VTBStringUtils.millisecondsConvertToHMS(VTBStringUtils.getLocalVideoDuration(entity.getPath())));
                            entity.setType("type_bitmap");
                            entity.setCreateTime(VTBTimeUtils.currentDateParserLong());
                            DatabaseManager.getInstance(mContext).getRecordDao().insert(entity);
                            // After the record is inserted, the saved JPEG path is passed to
                            // FileUtils.refreshAlbumOnBitmap.
                            FileUtils.refreshAlbumOnBitmap(mContext, s);
                        } else {
                            ToastUtils.showShort("图片截取失败,请重试");
                        }
                    }
                });
    }

}
