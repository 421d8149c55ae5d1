package com.zalrivo.responseIO.receiver;

/**
 * 
 * Circular queue implementation for bytes.  Note the user should make
 * sure to not put more bytes in than is the max of the queue size.
 * 
 *
 */
class ReadAheadQueue
{
	private byte [] bQueue;
	private int head;
	private int tail;
	private int rdyCnt;
	
	public ReadAheadQueue( int size )
	{
		bQueue = new byte[size];
		
		tail = 0;
		head = 0;
		rdyCnt = 0;
	}
	
	
	/**
	 * 
	 * @param b buffer to place bytes in, caller responsible to make sure large enough
	 * @param off offset within the buf to place from 0 - len of buffer
	 * @param len length of bytes to read
	 * @throws InterruptedException
	 */
	public void get( byte []b, int off, int len ) throws InterruptedException
	{
		int i=0;
		int j=off;
		
		while( i < len )
		{
			b[j] = get();
			i++;
			j++;
		}
	}
		
	/**
	 * get - get the next available byte.  If not available, wait
	 * until a byte is available
	 * @return
	 * @throws InterruptedException
	 */
	public synchronized byte get() throws InterruptedException 
	{
		while( isEmpty() == true )
		{
			wait();
		}
		
		byte temp;
		temp = bQueue[head];
		rdyCnt--;
		head++;
		
		if( head == bQueue.length )
			head = 0;
		
		notify();
		return temp;
	}
	
	/**
	 * put - place in a byte into the queue.  If the queue is full,
	 * wait until space becomes availible
	 * @param b
	 * @throws InterruptedException
	 */
	public synchronized void put( byte b) throws InterruptedException
	{
		while( isFull() )
		{
			wait();
		}
		
		bQueue[tail] = b;
		rdyCnt++;

		tail++;
		
		if( tail == bQueue.length )
			tail = 0;
		
		notify();
	}
	
	public boolean isEmpty()
	{
		if( head == tail )
			return true;
		else
			return false;
	}
	
	public boolean isFull()
	{
		int i = tail+1;
		
		if( i == bQueue.length)
			i = 0;
		
		if( i == head )
			return true;
		else
			return false;
	}
	
	/**
	 * available - returns the number of bytes that can be read
	 * @return
	 */
	public synchronized int available()
	{
		return rdyCnt;
	}
	
	/**
	 * size - returns the number of bytes the buffer holds
	 *
	 */
	public int size()
	{
		return bQueue.length;
	}
	
	public synchronized void clear()
	{
		this.tail = 0;
		this.head = 0;
		this.rdyCnt = 0;
		notifyAll();
	}
}
