/*
 * Sets the Java priority of the thread that runs it: code 0 lowers it to the minimum, 1 sets
 * normal, and any other code leaves it unchanged.
 */
package app.chat.handlers;

public final class ThreadPriorityTask implements Runnable {
      public final int k;
      public ThreadPriorityTask(int k) {this.k=k; }
    
    @Override
    public final void run() {
          switch (k) {
              case 0: {Thread.currentThread().setPriority(Thread.MIN_PRIORITY);break; }
              case 1: {Thread.currentThread().setPriority(Thread.NORM_PRIORITY);break; }
             default:{break;}
        }}}
