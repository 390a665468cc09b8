/*
 * Creates worker threads whose name, priority and daemon status depend on the code k given to the
 * constructor; daemon threads do not keep the process alive on their own.
 */
package app.chat.handlers;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadLocalRandom;

public final class NamedThreadFactory implements ThreadFactory {
      public final int k;
      public NamedThreadFactory(int k) {this.k=k; }

    @Override
    public final Thread newThread(Runnable r) {      
          switch (k) {
              case 0:{ 
                // Built by the default factory, so it starts non-daemon at normal priority until
                // made daemon below; the name carries the thread's own id.
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setName("settings-disk-" + t.getId());
                t.setDaemon(true);
                return t;
              }
            case 1:{
            // Unlike the other codes, this thread is not made daemon.
            Thread t = new Thread(r, "MetricsWorker");
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
            }  
            case 2:{ Thread t = new Thread(r, "FCM");
            t.setDaemon(true);
            return t;   
            }
            case 3:{
               // The suffix is a random number from 0 to 98, so two threads can get the same name.
               Thread t = new Thread(r, "IL-" + ThreadLocalRandom.current().nextInt(99));
               t.setPriority(Thread.MIN_PRIORITY);
               t.setDaemon(true);
               return t;
            }
            case 4:{
            Thread t = new Thread(r, "FC-" + ThreadLocalRandom.current().nextInt(99));
            t.setPriority(Thread.MIN_PRIORITY);
            t.setDaemon(true);
            return t;
            }
            default:{
            Thread t = new Thread(r, "ImgProc");
            t.setPriority(Thread.MIN_PRIORITY);
            t.setDaemon(true);
            return t;
            }
        }}
    }
