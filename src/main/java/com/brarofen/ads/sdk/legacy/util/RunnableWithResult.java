package com.brarofen.ads.sdk.legacy.util;

/**
 * Runs the task, then completes the future with the fixed result given to submit. An Exception
 * fails the future.
 */
class RunnableWithResult implements Runnable {

  final Runnable task;
  final SettableFuture future;
  final Object result;
  final ThreadPool pool;

  RunnableWithResult(ThreadPool pool, Runnable task, SettableFuture future, Object result) {
    this.pool = pool;
    this.task = task;
    this.future = future;
    this.result = result;
  }

  @Override
  public void run() {
    try {
      task.run();
      future.setResult(result);
    } catch (Exception e) {
      e.printStackTrace();
      future.setException(e);
    }
  }
}
