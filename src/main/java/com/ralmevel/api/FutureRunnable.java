/*
 * Task contract for FutureThread: run returns one Object, which FutureThread stores.
 */
package com.ralmevel.api;

public  interface FutureRunnable
{
    public abstract Object run();
}
