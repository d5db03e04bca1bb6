package com.brarofen.ads.sdk.legacy.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Future completed once through a one-count latch. setResult is the only call that releases
 * threads blocked in get.
 */
final class SettableFuture<T> implements Future<T> {

  final ThreadPool pool;
  private final CountDownLatch latch;
  private T result;
  private Runnable task;
  private boolean cancelled;

  SettableFuture(ThreadPool pool) {
    this.pool = pool;
    this.latch = new CountDownLatch(1);
  }

  void setResult(T result) {
    this.result = result;

    // The result is written before the count-down, so a thread released by await sees the stored
    // value.
    latch.countDown();
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    // Records only whether the pool interrupted a running task or removed a queued one.
    return cancelled = pool.cancelTask(task, mayInterruptIfRunning);
  }

  @Override
  public T get() throws InterruptedException {

    latch.await();
    return result;
  }

  @Override
  public T get(long timeout, TimeUnit unit) throws InterruptedException {

    latch.await(timeout, unit);
    return result;
  }

  @Override
  public boolean isCancelled() {

    return cancelled;
  }

  @Override
  public boolean isDone() {

    return latch.getCount() == 0;
  }

  void setTask(Runnable task) {

    this.task = task;
  }

}
