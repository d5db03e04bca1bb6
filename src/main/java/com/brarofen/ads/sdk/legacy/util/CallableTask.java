package com.brarofen.ads.sdk.legacy.util;

import java.util.concurrent.Callable;

/**
 * Runs a Callable on a worker and passes its return value to the future. A thrown Exception fails
 * the future.
 */
class CallableTask implements Runnable {

  final Callable callable;
  final SettableFuture future;
  final ThreadPool pool;

  CallableTask(ThreadPool pool, Callable callable, SettableFuture future) {

    this.pool = pool;
    this.callable = callable;
    this.future = future;
  }

  @Override
  public void run() {
    try {
      future.setResult(callable.call());
    } catch (Exception e) {
      e.printStackTrace();
      future.setException(e);
    }
  }

}
