/*
 * Runs a FutureRunnable on a thread started by the constructor, and getResult joins it and returns
 * the stored Object.
 */
package com.ralmevel.api;

public class FutureThread extends Thread

{
    private FutureRunnable target = null;
    private Object result = null;

    public FutureThread(FutureRunnable futurerunnable)
    {
        target = futurerunnable;
        start();
    }



    public void run()
    {
        result = target.run();
    }



    public Object getResult()
            throws InterruptedException
    {
        if (Thread.currentThread() != null) join();
        return result;
    }




    /**
     * Waits at most ms; returns null if run has not finished by then, and 0 waits without limit.
     */
    public Object getResult(long ms)
            throws InterruptedException
    {
        if (Thread.currentThread() != null) join(ms);
        return result;
    }

}
