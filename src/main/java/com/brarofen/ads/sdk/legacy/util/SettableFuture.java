package com.brarofen.ads.sdk.legacy.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future completed once through a one-count latch. setResult, setException and a successful cancel
 * release threads blocked in get.
 */
final class SettableFuture<T> implements Future<T> {

  final ThreadPool pool;
  private final CountDownLatch latch;
  private T result;
  private Throwable failure;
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

  void setException(Throwable failure) {
    this.failure = failure;
    latch.countDown();
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    // Records whether the pool interrupted a running task or removed a queued one; either ends the
    // wait in get.
    cancelled = pool.cancelTask(task, mayInterruptIfRunning);
    if (cancelled)
      latch.countDown();
    return cancelled;
  }

  @Override
  public T get() throws InterruptedException, ExecutionException {

    latch.await();
    if (cancelled)
      throw new CancellationException();
    if (failure != null)
      throw new ExecutionException(failure);
    return result;
  }

  @Override
  public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
      TimeoutException {

    if (!latch.await(timeout, unit))
      throw new TimeoutException();
    // The latch is open now, so get() returns or throws at once.
    return get();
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
