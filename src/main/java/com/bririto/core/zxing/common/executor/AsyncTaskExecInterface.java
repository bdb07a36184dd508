/*
 * Contract for starting an AsyncTask with its typed parameter arguments.
 */
package com.bririto.core.zxing.common.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

    public abstract <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
