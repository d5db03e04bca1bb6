/*
 * An ExecutorService that keeps up to maxPoolSize Worker threads pulling from one shared queue.
 * execute queues the command and starts a new worker whenever fewer than maxPoolSize are alive;
 * each worker exits when a poll finds nothing and then removes itself from workers. The submit
 * methods wrap the task together with a SettableFuture and link them through setTask so that
 * cancel can find the queued wrapper again. The workers list's monitor guards membership and
 * carries awaitTermination's wait, and workers read the shutdown flag to stop their loop.
 */
package com.brarofen.ads.sdk.legacy.util;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool implements ExecutorService {

  /**
   * Cap on live workers; execute starts one more per call until the cap is reached, even while
   * existing workers are idle.
   */
  private final int maxPoolSize;

  /**
   * Live workers, guarded by their own monitor, which also carries the notify that
   * awaitTermination waits for.
   */
  final List<Worker> workers = new LinkedList<Worker>();

  private final AtomicInteger threadNumber = new AtomicInteger(0);

  /**
   * Shared by all workers; if a bounded queue is passed in, add throws IllegalStateException when
   * it is full.
   */
  final BlockingQueue<Runnable> workQueue;

  /**
   * Milliseconds a worker waits for a task before exiting; 0 or less makes it exit as soon as the
   * queue is empty.
   */
  final long keepAliveTime;

  private final String threadNamePrefix;

  public ThreadPool(int maxPoolSize, long keepAliveTime, String threadNamePrefix) {
    this(maxPoolSize, new LinkedBlockingQueue<Runnable>(), keepAliveTime, threadNamePrefix);
  }

  public ThreadPool(int maxPoolSize, BlockingQueue<Runnable> workQueue, long keepAliveTime,
      String threadNamePrefix) {

    this.maxPoolSize = maxPoolSize;
    this.workQueue = workQueue;
    this.keepAliveTime = keepAliveTime;
    this.threadNamePrefix = threadNamePrefix;
  }

  /**
   * Set by shutdown and shutdownNow; read by execute, submit and each worker's loop.
   */
  boolean shutdown;

  @Override
  public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
    synchronized (workers) {
      // All waits together last at most the timeout; the method returns false once it has passed.
      long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
      // A wait ends on the notifyAll sent when the list empties, on timeout, or spuriously; the
      // loop rechecks. Example: with a 500 ms timeout, a wake after 200 ms waits again for 300 ms.
      while (!workers.isEmpty()) {
        long millis = deadline - System.currentTimeMillis();
        if (millis <= 0)
          return false;
        workers.wait(millis);
      }
      return true;
    }
  }

  @Override
  public void execute(Runnable command) {
    if (!shutdown) {
      synchronized (workQueue) {
        // The command is queued before any worker is started, so a new worker finds it on its
        // first poll.
        workQueue.add(command);
      }
      synchronized (workers) {
        // Example: with maxPoolSize 2 and two live workers, a third execute only queues, and one
        // of the existing workers picks the task up.
        if (workers.size() < maxPoolSize) {

          // Names run prefix-0, prefix-1 and so on; the counter is never reset, so names stay
          // unique after workers exit.
          final Worker worker =
              threadNamePrefix != null ? new Worker(this, threadNamePrefix + "-"
                  + threadNumber.getAndIncrement()) : new Worker(this);

          workers.add(worker);
          worker.start();
        }
      }
    } else {
      throw new RejectedExecutionException("This executive service is shut down already.");
    }
  }

  /**
   * The invokeAll and invokeAny methods are not supported and always throw.
   */
  @Override
  public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) {

    throw new UnsupportedOperationException();
  }

  @Override
  public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout,
      TimeUnit unit) {
    throw new UnsupportedOperationException();
  }

  @Override
  public <T> T invokeAny(Collection<? extends Callable<T>> tasks) {
    throw new UnsupportedOperationException();
  }

  @Override
  public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean isShutdown() {

    return shutdown;
  }

  @Override
  public boolean isTerminated() {

    // True only after shutdown, once every worker has removed itself from the list.
    return shutdown && workers.isEmpty();
  }

  @Override
  public void shutdown() {
    synchronized (workQueue) {
      // Queued tasks are dropped without running, whereas shutdownNow returns them.
      workQueue.clear();
    }
    synchronized (workers) {
      for (Thread worker : workers) {
        // An interrupt ends a waiting poll; a running task notices it only if it checks for
        // interrupts.
        worker.interrupt();
      }
    }
    shutdown = true;
  }

  @Override
  public List<Runnable> shutdownNow() {

    List<Runnable> tasks = new LinkedList<Runnable>();

    synchronized (workQueue) {
      // When submit was used, the returned tasks are its wrapper tasks rather than the caller's
      // originals.
      workQueue.drainTo(tasks);
      workQueue.clear();
    }
    synchronized (workers) {
      for (Thread worker : workers) {
        worker.interrupt();
      }
    }
    shutdown = true;
    return tasks;
  }

  @Override
  public Future<?> submit(Runnable task) {
    if (shutdown)
      throw new RejectedExecutionException("This executive service is shut down already.");
    SettableFuture<?> future = new SettableFuture<Object>(this);
    final RunnableTask command = new RunnableTask(this, task, future);
    // cancelTask matches tasks by identity, so the future must hold the exact wrapper object that
    // is queued.
    future.setTask(command);
    execute(command);
    return future;
  }

  @Override
  public <T> Future<T> submit(Runnable task, T result) {
    if (shutdown)
      throw new RejectedExecutionException("This executive service is shut down already.");
    SettableFuture<T> future = new SettableFuture<T>(this);
    final RunnableWithResult command = new RunnableWithResult(this, task, future, result);
    future.setTask(command);
    execute(command);
    return future;
  }

  @Override
  public <T> Future<T> submit(Callable<T> task) {
    if (shutdown)
      throw new RejectedExecutionException("This executive service is shut down already.");
    SettableFuture<T> future = new SettableFuture<T>(this);
    final CallableTask command = new CallableTask(this, task, future);
    future.setTask(command);
    execute(command);
    return future;
  }

  /**
   * With mayInterruptIfRunning, interrupts the worker currently running this exact object and
   * returns true. Otherwise, it returns whether the task was still queued and has now been
   * removed; a finished or unknown task gives false.
   */
  public boolean cancelTask(Runnable task, boolean mayInterruptIfRunning) {
    if (mayInterruptIfRunning) {
      synchronized (workers) {
        for (Worker worker : workers) {
          if (worker.getTask() == task) {
            worker.interrupt();
            return true;
          }
        }
      }
    }
    synchronized (workQueue) {
      return workQueue.remove(task);
    }
  }

}
