/*
 * Tests ThreadPool as an executor: tasks go in through execute or submit, run on workers named
 * from the constructor's prefix, and report through Futures. Cancellation, shutdown and
 * termination are checked with latches, so no assertion depends on sleeping. Each test builds its
 * own pool and shuts it down, because tasks left blocked would keep its worker threads alive.
 */
package com.brarofen.ads.sdk.legacy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ThreadPoolTest {

  /**
   * Does nothing; it is used where only completion or the returned value matters.
   */
  private static final Runnable NOTHING = new Runnable() {
    @Override
    public void run() {
    }
  };

  /**
   * Throws on every run. It checks that a failing task neither stops its worker nor goes
   * unreported.
   */
  private static final Runnable FAILING = new Runnable() {
    @Override
    public void run() {
      throw new IllegalStateException("fails on purpose");
    }
  };

  /**
   * A task that blocks until released or interrupted, and tells when it started.
   */
  private static Runnable blocking(final CountDownLatch started, final CountDownLatch interrupted) {
    // Awaits a latch that nothing counts down, so the task ends only by interruption. started
    // tells the test that a worker holds the task, and interrupted that the interrupt arrived.
    return new Runnable() {
      @Override
      public void run() {
        started.countDown();
        try {
          new CountDownLatch(1).await();
        } catch (InterruptedException e) {
          interrupted.countDown();
        }
      }
    };
  }

  @Test
  public void executeRunsEveryTaskOnAtMostMaxPoolSizeNamedThreads() throws Exception {
    // Six tasks go to a pool of at most two workers. Every task must run before the latch reaches
    // zero, and every thread name seen must be net-0 or net-1, the prefix plus a zero-based index.
    ThreadPool pool = new ThreadPool(2, 1000, "net");
    final Set<String> names = ConcurrentHashMap.newKeySet();
    final CountDownLatch done = new CountDownLatch(6);
    for (int i = 0; i < 6; i++) {
      pool.execute(new Runnable() {
        @Override
        public void run() {
          names.add(Thread.currentThread().getName());
          done.countDown();
        }
      });
    }
    assertTrue(done.await(5, TimeUnit.SECONDS));
    assertTrue(new HashSet<String>(Arrays.asList("net-0", "net-1")).containsAll(names));
    pool.shutdown();

    // A task that throws leaves its worker polling for the next one.
    ThreadPool single = new ThreadPool(1, 1000, "single");
    single.execute(FAILING);
    CountDownLatch after = new CountDownLatch(1);
    single.execute(blocking(after, new CountDownLatch(1)));
    assertTrue(after.await(5, TimeUnit.SECONDS));
    // shutdownNow is needed because the blocking task never returns on its own.
    single.shutdownNow();
  }

  @Test
  public void submitHandsBackResultsThroughTheFuture() throws Exception {
    // With a single worker, the failing callable must not stop the later submissions from
    // completing.
    ThreadPool pool = new ThreadPool(1, 1000, "submit");
    Future<String> failed = pool.submit(new Callable<String>() {
      @Override
      public String call() throws Exception {
        throw new Exception("fails on purpose");
      }
    });
    Future<String> called = pool.submit(new Callable<String>() {
      @Override
      public String call() {
        return "called";
      }
    });
    // submit with a result hands back that value on success, here 7. Plain submit of a Runnable
    // yields null.
    Future<Integer> withResult = pool.submit(NOTHING, 7);
    assertEquals("called", called.get());
    assertEquals(Integer.valueOf(7), withResult.get(5, TimeUnit.SECONDS));
    assertNull(pool.submit(NOTHING).get());
    // A task that throws fails its future.
    for (Future<?> future : Arrays.asList(failed, pool.submit(FAILING), pool.submit(FAILING, 7))) {
      // The Callable, Runnable and Runnable-with-result routes must each report the thrown
      // exception as the cause of an ExecutionException.
      try {
        future.get(5, TimeUnit.SECONDS);
        fail("no failure");
      } catch (ExecutionException expected) {
        assertEquals("fails on purpose", expected.getCause().getMessage());
      }
    }

    // This task holds the only worker for good, so a 50 ms get times out and the future stays not
    // done until shutdownNow interrupts it.
    CountDownLatch started = new CountDownLatch(1);
    Future<?> running = pool.submit(blocking(started, new CountDownLatch(1)));
    assertTrue(started.await(5, TimeUnit.SECONDS));
    try {
      running.get(50, TimeUnit.MILLISECONDS);
      fail("no timeout");
    } catch (TimeoutException expected) {
    }
    assertFalse(running.isDone());
    pool.shutdownNow();
  }

  @Test
  public void cancelRemovesAQueuedTaskAndInterruptsARunningOne() throws Exception {
    // With one worker busy on the blocking task, the second task is still queued when both are
    // cancelled.
    ThreadPool pool = new ThreadPool(1, 1000, "cancel");
    CountDownLatch started = new CountDownLatch(1);
    CountDownLatch interrupted = new CountDownLatch(1);
    Future<?> running = pool.submit(blocking(started, interrupted));
    final AtomicBoolean queuedRan = new AtomicBoolean();
    Future<?> queued = pool.submit(new Runnable() {
      @Override
      public void run() {
        queuedRan.set(true);
      }
    });
    assertTrue(started.await(5, TimeUnit.SECONDS));

    // cancel(false) is enough for the queued task, which has not started. cancel(true) is needed
    // for the running one, and the interrupted latch confirms the interrupt reached its thread.
    assertTrue(queued.cancel(false));
    assertTrue(queued.isCancelled());
    assertTrue(running.cancel(true));
    assertTrue(running.isCancelled());
    assertTrue(interrupted.await(5, TimeUnit.SECONDS));

    // A task submitted after them runs on the same worker once the interrupted one has returned.
    pool.submit(NOTHING).get(5, TimeUnit.SECONDS);
    // The cancelled task never ran, yet its future counts as done, and get throws
    // CancellationException.
    assertFalse(queuedRan.get());
    assertTrue(queued.isDone());
    try {
      queued.get();
      fail("no cancellation");
    } catch (CancellationException expected) {
    }
    pool.shutdown();
  }

  @Test
  public void shutdownNowHandsBackQueuedCommandsAndTerminates() throws Exception {
    // The first task takes the only worker and the other two wait in the queue, so shutdownNow
    // returns exactly those two commands.
    ThreadPool pool = new ThreadPool(1, 50, "shutdown");
    CountDownLatch started = new CountDownLatch(1);
    CountDownLatch interrupted = new CountDownLatch(1);
    pool.submit(blocking(started, interrupted));
    pool.submit(blocking(new CountDownLatch(1), new CountDownLatch(1)));
    pool.submit(blocking(new CountDownLatch(1), new CountDownLatch(1)));
    assertTrue(started.await(5, TimeUnit.SECONDS));
    // The worker is busy, so the wait runs out.
    assertFalse(pool.awaitTermination(50, TimeUnit.MILLISECONDS));

    List<Runnable> pending = pool.shutdownNow();
    assertEquals(2, pending.size());
    assertTrue(pool.isShutdown());
    // After shutdownNow, new submissions are rejected.
    try {
      pool.submit(NOTHING);
      fail("submit after shutdown");
    } catch (RejectedExecutionException expected) {
    }
    // Termination follows only once the interrupted task has returned.
    assertTrue(interrupted.await(5, TimeUnit.SECONDS));
    assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
    assertTrue(pool.isTerminated());
  }
}
