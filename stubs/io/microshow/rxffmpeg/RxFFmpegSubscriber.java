package io.microshow.rxffmpeg;

import java.util.concurrent.CancellationException;

import io.reactivex.rxjava3.subscribers.DisposableSubscriber;

/**
 * Stand-in for RxFFmpeg's subscriber (RxFFmpeg is not served here): turns the stream of
 * {progress, progressTime} pairs from {@link RxFFmpegInvoke#runCommandRxJava} into its callbacks.
 */
public abstract class RxFFmpegSubscriber extends DisposableSubscriber<long[]> {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(long[] progress) {
        onProgress((int) progress[0], progress[1]);
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof CancellationException) {
            onCancel();
        } else {
            onError(throwable.getMessage());
        }
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
