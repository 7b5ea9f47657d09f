/*
 * Lets the user receive or pick a video, choose an output container, and run FFmpeg with its -nr
 * option to write a new file in that container. The path comes from the intent or from the album
 * picker. formatEn is chosen from formatL through SingleSelectedPop and sets the output extension.
 * Saving goes through a confirm dialog and an event callback before startFfmpeg runs the command
 * on an io thread and passes the output path, or an empty string on failure, to the main thread.
 * On success the result is stored as a RecordEntity and the album is refreshed.
 */
package com.brarefen.basics.ui.main.video;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.brarefen.basecore.VTBEventMgr;
import com.brarefen.basics.R;
import com.brarefen.basics.bean.RecordEntity;
import com.brarefen.basics.databinding.ActivityExtractBinding;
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
import java.util.ArrayList;
import java.util.List;

public class VideoNoiseReductionActivity extends BaseActivity<ActivityExtractBinding, BasePresenter> {

    /**
     * Popup for choosing the output format, created in initView and shown from the con_05 click.
     */
    private SingleSelectedPop pop;
    /**
     * The five container choices, each with the same extension string as key and value.
     */
    private List<SingleSelectedEntity> formatL = new ArrayList<>();
    /**
     * Current output format, mp4 by default; startFfmpeg reads its key to build the output suffix.
     */
    private SingleSelectedEntity formatEn;
    /**
     * Source video path, first set from the intent and replaced whenever a video is picked from
     * the album.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDataBindingLayout(R.layout.activity_extract);
    }

    @Override
    public void initView() {

        binding.includeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This screen uses the extract layout, so its title text is set here.
        binding.includeTitle.setTitleStr("视频降噪");

        pop = new SingleSelectedPop(this);

        path = getIntent().getStringExtra("path");

        MyStandardVideoController controller = new MyStandardVideoController(this);
        controller.setfullScreen();
        binding.player.setVideoController(controller);

        if (!StringUtils.isEmpty(path)) {
            // The player is released before setUrl, so any earlier source is dropped before the
            // new one plays.
            binding.player.release();
            binding.player.setUrl(path);

            binding.player.start();

            binding.tv01.setText(path);
        }


        // The order matters because the default selection below takes index 0.
        formatL.add(new SingleSelectedEntity("mp4", "mp4"));
        formatL.add(new SingleSelectedEntity("mkv", "mkv"));
        formatL.add(new SingleSelectedEntity("mov", "mov"));
        formatL.add(new SingleSelectedEntity("avi", "avi"));
        formatL.add(new SingleSelectedEntity("flv", "flv"));

        // The default is mp4, and tv05 shows its key so the label matches the selection before the
        // popup is ever opened.
        formatEn = formatL.get(0);

        binding.tv05.setText(formatEn.getKey());


        VTBEventMgr.getInstance().statEventActivity(this);
    }

    @Override
    public void bindEvent() {
        binding.con01.setOnClickListener(this);
        binding.con05.setOnClickListener(this);

        binding.tvSave.setOnClickListener(this);

    }

    @Override
    public void onClickCallback(View view) {
        int id = view.getId();
        if (id == R.id.con_01) {
            // The picker opens only when the permission request reports success; a denial leaves
            // the current path unchanged.
            PermissionManager.requestPermissions(this, new PermissionManager.PermissionListener() {
                @Override
                public void requestResult(boolean result) {
                    if (result) {

                        // The album picker allows one video of at least 1 second, using the given
                        // file provider authority and GlideEngine.
                        EasyPhotos
                                .createAlbum(mContext, false, false, new GlideEngine())
                                .setCount(1)
                                .setFileProviderAuthority("com.cdjshub.wnmfqsy.fileprovider")
                                .setVideo(true).onlyVideo().setVideoMinSecond(1)
                                .start(new SelectCallback() {
                                    @Override
                                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                                        // setCount(1) limits the pick to one item, so only the
                                        // first entry is read; the label and player then switch to
                                        // the new file.
                                        path = photos.get(0).path;

                                        LogUtil.e("---------------", path);

                                        binding.tv01.setText(path);
                                        binding.player.release();
                                        binding.player.setUrl(path);

                                        binding.player.start();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                    }
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        } else if (id == R.id.con_05) {

            // The popup gets the list and the current choice; the tapped item becomes formatEn and
            // its key is shown in tv05.
            pop.showPop(view, formatL, formatEn, new BaseAdapterOnClick() {
                @Override
                public void baseOnClick(View v, int position, Object item) {
                    formatEn = (SingleSelectedEntity) item;

                    binding.tv05.setText(formatEn.getKey());
                }
            });

        } else if (id == R.id.tv_save) {
            // With no path there is nothing to convert, so a toast asks for a video and no dialog
            // opens.
            if (StringUtils.isEmpty(path)) {
                ToastUtils.showShort("请先选择视频");
                return;
            }
            DialogUtil.showConfirmRreceiptDialog(mContext, "", "点击确定开始转换", new ConfirmDialog.OnDialogClickListener() {
                @Override
                public void confirm() {
                    VTBEventMgr.getInstance().statEventCommon(VideoNoiseReductionActivity.this, new VTBEventMgr.EventCallback() {
                        @Override
                        public void eventFinish() {
                            // Reads path when the event finishes, so the latest picked video is
                            // used.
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
        // The player is released before the base class tears down.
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
     * carries the output path when FFmpeg finishes, or an empty string on error or exception. The
     * main-thread consumer treats an empty value as failure.
     */
    private void startFfmpeg(String url) {
        showLoadingDialog();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // formatEn is read once here when the work starts, so the extension is fixed
                    // for this run; a key of "mkv" gives ".mkv".
                    String suffix = "." + formatEn.getKey();

                    // The output file is the "dearxy" base folder plus the current time value and
                    // the chosen suffix, so each run writes a new file.
                    String outputFile = VTBStringUtils.getBaseFilePath(mContext, "dearxy") + File.separator + VTBTimeUtils.currentDateParserLong() + suffix;

                    // This string is only logged; the array below is the command that runs.
                    String s = String.format("ffmpeg -i %s -nr 500 %s", url, outputFile);

                    if (StringUtils.isEmpty(s)) {
                        emitter.onNext("");
                        return;
                    }
                    LogUtil.e("------------------", s);

                    // paths are passed as single arguments so spaces in them don't split the command
                    String[] command = {"ffmpeg", "-i", url, "-nr", "500", outputFile};

                    // Only the input, the -nr option with 500 and the output file are passed. No
                    // codec or format flag is given, so FFmpeg picks the output format from the
                    // file extension. The listener holds the emitter, so the result reaches the
                    // chain whenever FFmpeg reports back.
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
                    // An exception while building or starting the command is sent as an empty
                    // string, so the dialog is still hidden.
                    e.printStackTrace();
                    emitter.onNext("");
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // The dialog is hidden before the branch so it closes on both outcomes.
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
                    ToastUtils.showShort("降噪失败,请重试");
                }
            }
        });
    }

}
