/*
 * Base RxJava observer that hands each emitted value to onSuccess and only logs errors, so a
 * subclass needs to implement only onSuccess.
 */
package org.norvotia.xiekexuetang.utils.rxJava;

import com.orhanobut.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class DefaultObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T response) {
        onSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        // Errors are logged, not rethrown or passed on; a subclass overrides onError to react to
        // them.
        Logger.e("请求失败：" + e);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T response);
}
