package com.cyvotra.android.event;

/**
 * Callback interface.
 * @param <T>  the type of object to be callbacked with
 */
public interface ICallback<T> extends IMessageCallback {

    /**
     * A complete callback where we should load on the UI thread
     * @param t The value returned by the callback
     * @param requestId a unique request  identifier for the callback
     */
    abstract public void   onCompleteUI(T t,Integer requestId);

    /**
      *  A complete callback where we should load on the current thread
      * @param t The value returned by the callback
      * @param requestId a unique request  identifier for the callback
      */
    public abstract void onCompleteImmediate(T t, Integer requestId);

    /**
     *  Callback if there is an error with the requested action.
     *
     * @param e The exception from the backgroundtask.
     * @param requestId a unique request  identifier for the callback
     */
    public abstract void onError(Exception e, Integer requestId);

}
