package com.brarofen.ads.sdk.legacy.util;

/**
 * Completes the future with null after the runnable returns. An Exception fails the future.
 */
class RunnableTask implements Runnable {

  final Runnable task;
  final SettableFuture future;
  final ThreadPool pool;

  RunnableTask(ThreadPool pool, Runnable task, SettableFuture future) {

    this.pool = pool;
    this.task = task;
    this.future = future;
  }

  @Override
  public void run() {
    try {
      task.run();
      future.setResult(null);
    } catch (Exception e) {
      e.printStackTrace();
      future.setException(e);
    }
  }

}
