/*
 * Shows a video passed in by intent, lets the user drag a slider to see an estimated compressed
 * size, and on confirmation re-encodes the file with FFmpeg into a new mp4. initView starts
 * playback and stores the source's byte size in fileSize, which the slider listener turns into the
 * estimate text. Saving goes through a confirm dialog and an event callback before startFfmpeg
 * runs the encode on an io thread. That chain hands the output path, or an empty string on
 * failure, to the main thread, which stores a RecordEntity and refreshes the album on success. The
 * Disposable from the chain is kept so onDestroy can stop it.
 */
package com.brarefen.basics.ui.main.video;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.brarefen.basecore.VTBEventMgr;
import com.brarefen.basics.R;
import com.brarefen.basics.bean.RecordEntity;
import com.brarefen.basics.databinding.ActivityVideoCompressBinding;
import com.brarefen.basics.db.DatabaseManager;
import com.brarefen.basics.utils.FileUtils;
import com.brarefen.basics.utils.VTBStringUtils;
import com.brarefen.basics.utils.VTBTimeUtils;
import com.brarefen.basics.widget.view.MyStandardVideoController;
import com.brarefen.common.base.BaseActivity;
import com.brarefen.common.base.BasePresenter;
import com.brarefen.common.utils.LogUtil;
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

public class VideoCompressActivity extends BaseActivity<ActivityVideoCompressBinding, BasePresenter> {

    /**
     * Video file path from the launching intent; if none was passed it stays null and saving is
     * refused.
     */
    private String path;
    /**
     * Byte size of the source video and the base of the slider's size estimate; it stays 0 when no
     * path was given or reading the size throws, and every estimate then shows 0.
     */
    private long fileSize = 0;
    /**
     * Subscription of the running encode chain, set by startFfmpeg and disposed in onDestroy.
     */
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDataBindingLayout(R.layout.activity_video_compress);
    }

    @Override
    public void initView() {

        // Tapping the title bar closes the screen.
        binding.includeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        path = getIntent().getStringExtra("path");

        MyStandardVideoController controller = new MyStandardVideoController(this);
        controller.setfullScreen();
        binding.player.setVideoController(controller);

        if (!StringUtils.isEmpty(path)) {
            // The player is released before the new URL is set, so any earlier source is dropped
            // before playback starts.
            binding.player.release();
            binding.player.setUrl(path);

            binding.player.start();

            // Both labels start from the original size, and the compressed label shows 100% to
            // match the slider's starting position set below.
            binding.tvSize.setText("原始大小：" + FileUtils.getFileOrFilesSize(path));
            binding.tvText.setText("压缩后：" + FileUtils.getFileOrFilesSize(path) + "(" + 100 + "%)");

            try {
                // fileSize is read here as a number because the labels above only get a formatted
                // string; a failure is only printed and leaves fileSize at 0.
                fileSize = FileUtils.getFileSize(new File(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The slider runs from 20 to 100 percent and starts at 100, so the first estimate equals
        // the original size.
        binding.sbSingle.setRange(20, 100);
        binding.sbSingle.setProgress(100);

        // Reports this screen to the event manager once its views are set up.
        VTBEventMgr.getInstance().statEventActivity(this);
    }

    @Override
    public void bindEvent() {
        // Save clicks go to onClickCallback, which this activity implements.
        binding.tvSave.setOnClickListener(this);

        binding.sbSingle.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            // The estimate is refreshed only when a drag ends, not on each onRangeChanged call.
            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                LogUtil.e("------------------", view.getLeftSeekBar().getProgress());

                try {
					// The estimate is fileSize divided by 100 in long arithmetic, then multiplied
					// by the rounded percent: 5,000,000 bytes at 40 gives 50,000 × 40 = 2,000,000
					// bytes, shown with "(40%)". Any remainder of the division is dropped before
					// the multiply. The slider value only feeds this text; startFfmpeg does not
					// read it.
					binding.tvText.setText("压缩后："+ FileUtils.FormetFileSize(fileSize/100*Math.round(view.getLeftSeekBar().getProgress()))+"("+ Math.round(view.getLeftSeekBar().getProgress()) +"%)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    @Override
    public void onClickCallback(View view) {
        if (view.getId() == R.id.tv_save) {
            // Without a source path there is nothing to encode, so a toast asks for a video and no
            // dialog opens.
            if (StringUtils.isEmpty(path)) {
                ToastUtils.showShort("请先选择视频");
                return;
            }

            DialogUtil.showConfirmRreceiptDialog(mContext, "", "点击确定开始压缩", new ConfirmDialog.OnDialogClickListener() {
                @Override
                public void confirm() {
                    // The encode starts only after the event manager calls eventFinish, not
                    // directly from confirm.
                    VTBEventMgr.getInstance().statEventCommon(VideoCompressActivity.this, new VTBEventMgr.EventCallback() {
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

        }
    }


    @Override
    protected void onDestroy() {
        // VideoView释放
        binding.player.release();
        // an encode still running is stopped, and its result no longer reaches this screen
        if (disposable != null) {
            disposable.dispose();
        }
        // The shared RxFFmpegInvoke instance is told to exit after the subscription is disposed
        // and before the base class tears down.
        RxFFmpegInvoke.getInstance().exit();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player resumes after super.onResume, following the activity lifecycle.
        binding.player.resume();
    }

    @Override
    protected void onPause() {
        // The player pauses before super.onPause runs.
        binding.player.pause();
        super.onPause();
    }


    /**
     * Shows the loading dialog, then builds and runs the command on an io thread. The emitter
     * sends the output path when FFmpeg finishes, or an empty string on error or exception. The
     * consumer on the main thread treats an empty value as failure.
     */
    private void startFfmpeg(String url) {
        showLoadingDialog();

        disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {

                    // The output name is the base folder for "dearxy" plus the current time value
                    // from VTBTimeUtils and ".mp4", so each run writes a new file.
                    String outputFile = VTBStringUtils.getBaseFilePath(mContext, "dearxy") + File.separator + VTBTimeUtils.currentDateParserLong()+ ".mp4";

                    // This formatted string is only logged; the array below is the command that
                    // runs.
                    String s = String.format("ffmpeg -i %s -vcodec libx264 -preset %s -crf %s %s", url, "veryslow", "28", outputFile);

                    if (StringUtils.isEmpty(s)) {
                        emitter.onNext("");
                        return;
                    }
                    LogUtil.e("------------------", s);

                    // paths are passed as single arguments so spaces in them don't split the command
                    String[] command = {"ffmpeg", "-i", url, "-vcodec", "libx264", "-preset", "veryslow", "-crf", "28", outputFile};

                    // The video is re-encoded with libx264 at the veryslow preset and a constant
                    // rate factor of 28, both fixed. The listener holds the emitter, so the result
                    // reaches the chain whenever FFmpeg reports back.
                    RxFFmpegInvoke.getInstance().runCommand(command, new RxFFmpegInvoke.IFFmpegListener() {
                        @Override
                        public void onFinish() {
                            LogUtil.e("-------------", "command onFinish");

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

                        // The failure marker lets the subscriber hide the dialog and show the
                        // failure toast on the main thread.
                        @Override
                        public void onError(String message) {
                            LogUtil.e("-------------", "command onError" + message);
                            emitter.onNext("");
                        }
                    });
                } catch (Exception e) {
                    // An exception while building or starting the command is also sent as an empty
                    // string, so the dialog is still hidden.
                    e.printStackTrace();
                    emitter.onNext("");
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // The dialog is hidden before the branch so it closes on both success and failure.
                hideLoadingDialog();
                if (!StringUtils.isEmpty(s)) {
                    ToastUtils.showShort("保存成功");
                    LogUtil.e("------------------", s);

                    RecordEntity recordEntity = new RecordEntity();
                    // The record holds the file name, the full path, the duration read from the
                    // new file and formatted by millisecondsConvertToHMS, the tag "type_video" and
                    // the creation time.
                    recordEntity.setName(new File(s).getName());
                    recordEntity.setPath(s);
                    recordEntity.setDuration(VTBStringUtils.millisecondsConvertToHMS(VTBStringUtils.getLocalVideoDuration(recordEntity.getPath())));
                    recordEntity.setType("type_video");
                    recordEntity.setCreateTime(VTBTimeUtils.currentDateParserLong());
                    // The row is inserted first, then refreshAlbum is given the new path.
                    DatabaseManager.getInstance(mContext).getRecordDao().insert(recordEntity);
                    FileUtils.refreshAlbum(mContext, s);

                } else {
                    ToastUtils.showShort("视频压缩失败,请重试");
                }
            }
        });
    }

}
