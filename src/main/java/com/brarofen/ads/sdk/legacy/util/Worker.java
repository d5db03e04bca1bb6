/*
 * A pool thread that keeps polling the pool's shared queue and runs each task it gets. It stops
 * when a poll yields nothing within the keep-alive time or the pool is shut down, then removes
 * itself from the pool's workers.
 */
package com.brarofen.ads.sdk.legacy.util;

import java.util.concurrent.TimeUnit;

final class Worker extends Thread {

  final ThreadPool pool;

  Worker(ThreadPool pool) {
    super();
    this.pool = pool;
  }

  Worker(ThreadPool pool, String name) {
    super(name);
    this.pool = pool;
  }

  /**
   * The task currently running, read by cancelTask to find which worker to interrupt; null between
   * tasks.
   */
  private Runnable task;

  final Runnable getTask() {

    return task;
  }

  @Override
  public void run() {
    while (!pool.shutdown) {
      try {
        // Clears any leftover interrupt, such as one aimed at an already finished task, so that
        // the next poll does not throw at once.
        interrupted();
        if (pool.keepAliveTime > 0) {
          task = pool.workQueue.poll(pool.keepAliveTime, TimeUnit.MILLISECONDS);
        } else {
          task = pool.workQueue.poll();
        }
        if (task != null) {
          task.run();
          task = null;
        } else {
          // A null poll means no work arrived in time, so the worker exits.
          break;
        }
      } catch (InterruptedException e) {
        // An interrupt during poll is printed, and the loop goes back to check pool.shutdown.
        e.printStackTrace();
      } catch (RuntimeException e) {
        // A failing task is logged; the worker goes on polling.
        task = null;
        e.printStackTrace();
      }
    }
    synchronized (pool.workers) {
      pool.workers.remove(this);
      // The last worker to leave wakes any threads waiting in awaitTermination.
      if (pool.workers.isEmpty())
        pool.workers.notifyAll();
    }
  }
}
