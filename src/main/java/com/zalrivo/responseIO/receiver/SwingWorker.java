package com.zalrivo.responseIO.receiver;

import java.awt.EventQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class is used to do some work off of the event-dispatching thread
 * and make sure the results are insured to take place on the
 * event-dispatching thread after the work is done. Subclass this.
 *
 * To use, first create a new SwingWorker, 
 * SwingWorker<String> worker = 
 * 		new SwingWorker<String>() 
 *		{
 *			protected String construct() 
 *			{
 *				// access database and return information.
 *				// DO NOT modify Swing components in this thread.
 *				return "Result from database";
 *			}
 *	
 *			protected void finished() 
 *			{
 *				// processing code goes here.
 *				// get() the result from the database for processing.
 *			}
 *		};
 * 		worker.start();
 *
 */

abstract class SwingWorker<V> implements Future<V>, Runnable {

	/**
	 * The executor used for for the case where the user doesn't
	 * supply an executor for constructing the <code>SwingWorker</code>.
	 * This executor just starts a new thread.
	 */
	private static final SwingWorkerExecutor EXECUTOR = 
		new SwingWorkerExecutor() 
	{
		@Override
		public void execute(Runnable command) 
		{
			// Each start() on the default executor starts a new thread; no pool is reused.
			new Thread(command).start();
		}

		@Override
		public void execute(Runnable command, String name) 
		{
			Thread thread = new Thread(command);
			// With a null name the thread keeps the default name the JVM gives it.
			if( name != null ) 
			{
				thread.setName(name);
			}

			thread.start();
		}
	};


	/**
	 * Simple interface that contains the standard Executor execute method
	 * plus a string for the name to use for the thread.
	 */
	private interface SwingWorkerExecutor extends Executor
	{
		/**
		 * Creates thread to run
		 * @param command
		 * @param name
		 */
		public void execute(Runnable command, String name);
	}

	/** 
	 * We use a FutureTask instead of having the SwingWorker class extend
	 * the FutureTask to keep the exposed API of SwingWorker small.
	 * <p/>
	 * Also, we override the done() method of the FutureTask. This is how
	 * we invoke the finished() method on the event-dispatching thread.
	 */
	private final FutureTask<V> task =
		new FutureTask<V>(new Callable<V>() 
		{	
			@Override
			public V call() throws Exception 
			{
				return construct();
			}
		}
	) 
	{
		@Override
		protected void done() 
		{
			// done() runs on whichever thread finishes or cancels the task. invokeLater moves
			// finished() onto the event-dispatching thread so it may touch Swing components. It
			// runs after success, after an exception in construct() and after cancel() alike.
			EventQueue.invokeLater( new Runnable()
			{
				@Override
				public void run()
				{
					finished();
				}
			}
			);
		}
	};

	private SwingWorkerExecutor executor;
	private boolean started;
	private String name;

	public SwingWorker() 
	{
		// All workers built this way share the one static executor.
		this( EXECUTOR );
	}
	
	/**
	 * Let user specify name to use for the thread for worker..
	 * @param name
	 */
	public SwingWorker(String name) 
	{
		this( EXECUTOR );
		// The name is only read by start(), so setting it after the delegated constructor is
		// enough.
		this.name = name;
	}

	/**
	 * Construct a new SwingWorker using the supplied <code>Executor</code>
	 * to start up the worker.
	 * @param executor this {@code Executor} will be used to spawn a new
	 *                 thread so that the {@link #construct} method can
	 *                 be called off the current thread.
	 */
	protected SwingWorker(SwingWorkerExecutor executor) 
	{
		// No null check is made here. A null executor makes start() throw NullPointerException.
		setExecutor( executor );
	}

	public synchronized void setExecutor(SwingWorkerExecutor executor) 
	{
		this.executor = executor;
	}

	public synchronized Executor getExecutor() 
	{
		return this.executor;
	}

	/**
	 * Start a new thread and run construct() method.
	 */
	public synchronized void start() 
	{    
		// The started flag makes start() run at most once per worker; later calls do nothing. A
		// worker cannot be restarted.
		if( ! started) 
		{
			executor.execute( this, name );
			started = true;
		}
	}

	/**
	 * Compute the value to be returned by the <code>get</code> method. 
	 */
	protected abstract V construct() throws Exception;

	/**
	 * Called on the event-dispatching thread (not on the worker thread)
	 * once the task has completed.
	 */
	protected void finished() {}

	/*
	 * The <code>Future</code> methods delegate to the wrapped task.
	 */
	public void run() 
	{
		// This is what the executor's thread calls. FutureTask runs construct() at most once, so a
		// second run() does nothing.
		task.run();
	}

	public boolean cancel(boolean mayInterruptIfRunning) 
	{
		// If this is called before start(), the task is marked cancelled, done() still queues
		// finished(), and the later run() skips construct().
		return task.cancel( mayInterruptIfRunning );
	}

	public boolean isCancelled() 
	{
		return task.isCancelled();
	}

	public boolean isDone() 
	{
		return task.isDone();
	}

	public V get() throws InterruptedException, ExecutionException 
	{
		// This blocks until construct() returns. Inside finished() it returns at once. An
		// exception from construct() comes back wrapped in ExecutionException, and a cancelled
		// task throws CancellationException.
		return task.get();
	}

	public V get(long timeout, TimeUnit unit) 
		throws InterruptedException, ExecutionException, TimeoutException 
	{
		return task.get(timeout, unit);
	}
}
