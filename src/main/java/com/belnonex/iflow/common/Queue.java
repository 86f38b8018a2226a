package com.belnonex.iflow.common;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * Reads block in remove until data arrives or shutdown is called.
 */
public class Queue
implements Serializable {
   private LinkedList data;
 
   private long memorySummaryNest = 0;
	private boolean abortReading = false;
	/**
	 * The flag is never reset, so a shut-down queue stays shut down.
	 */
	public synchronized void shutdown() {
      abortReading = true;
      notifyAll();
   }

   public int size() { 
   	return data.size(); 
   }

   public synchronized void append(Object o) {
      data.append(o);
      notify(); // wake up potential waiting reader
   }

   public synchronized void prepend(Object o) {
      data.prepend(o);
      notify(); // wake up potential waiting reader
   }

   public synchronized Object remove() {
      // Re-checks after each wake because another reader may have taken the item. Interrupts are
      // ignored, and items still queued are returned even after shutdown; null comes only once the
      // queue is empty.
      while (data.size() <= 0) { // queue is empty
         if (abortReading)
            return null;
         try {
            wait(); // wait for new data
         }
         catch (InterruptedException ex) {
         }
         if (abortReading)
            return null;
      }
      return data.remove();
   }

   public Enumeration elements() { 
   	return data.elements(); 
   }

   public Queue() {
      data = new LinkedList();
   }
   
   public long getQueueSize() {
   	long result = 0;
   	
   	// Skips the count when serializing this queue calls back into getQueueSize, returning 0
   	// instead of recursing.
   	if ( memorySummaryNest == 0 ) {  // Avoid problems with stack overflow exceptions.

         synchronized ( this ) {
            memorySummaryNest++;

            try {
               ByteSizeCounter counter = new ByteSizeCounter();
               ObjectOutputStream oOutputStream = new ObjectOutputStream( counter );

               // The size is the serialized byte count of the queue and all its elements. Any
               // serialization failure other than StackOverflowError yields 0.
               oOutputStream.writeObject( this );
               oOutputStream.close();
               result = counter.getByteSize();
            } catch (StackOverflowError e2) { // If we get a stack overflow error, then reset the memory count summary nest to
                                             // zero and rethrow the exception.
               result = 0;
               memorySummaryNest = 0;

               throw e2;
            } catch ( Exception e ) {
               result = 0;
               memorySummaryNest = 0;
            }

            memorySummaryNest = 0;
         }
      } else {
         result = 0;
      }
   	
   	return result;
   }
   
	public int getNumeberOfEvents() {
 		return data.size();
	}
   
   
}
