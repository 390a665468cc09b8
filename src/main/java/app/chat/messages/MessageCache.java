/*
 * Keeps a chat's messages in memory and in a memory-mapped file under the app cache directory,
 * with a separate index file of key-to-offset pairs. The constructor sizes and maps the message
 * file from the device's RAM, loads the saved index and schedules a cleanup task on a dedicated
 * background thread. readEntry decodes one length-prefixed record and registers it in three maps:
 * by key, by a time-ordered sort key, and as a MessageClass. Reads of msgBuf happen under the
 * cache's own monitor, which growMapping also holds while it enlarges the file.
 */
package app.chat.messages;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.ui.TaskRunnable;

import com.chat.chinadating.Message.MessageClass;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.google.firebase.Timestamp;

/**
 * Message cache with three layers: hash maps for lookup and dedup, a map sorted by
 * timestamp key, and a memory-mapped file on disk whose entry offsets are kept in an index file.
 */
public final class MessageCache {

    public final File idxFile;
    public final RandomAccessFile msgRAF;
    public final FileChannel msgChannel;

    public final ExecutorService executor;

    public final ConcurrentHashMap<String, Integer> offsetIndex=new ConcurrentHashMap<>();

    public final ConcurrentHashMap<String, ByteSource> entriesByKey =new ConcurrentHashMap<>(); // Dedup + cache

    public final ConcurrentHashMap<String, MessageClass> messagesByKey =new ConcurrentHashMap<>(); // Memory

    public final ConcurrentSkipListMap<String, ByteSource> entriesByTime =new ConcurrentSkipListMap<>(); // Sorted by timestamp

    public volatile MappedByteBuffer msgBuf;// Disk
    public final AtomicInteger entryCount =new AtomicInteger(0);
    public final AtomicBoolean cleanupScheduled =new AtomicBoolean(false);
    public final AtomicLong lastAccessTime =new AtomicLong(System.currentTimeMillis());
    /**
     * Records whose length prefix is zero, negative or larger than this many bytes (1 MiB) are
     * skipped by readEntry.
     */
    private static final int MAX_ENTRY_SIZE = 1024 * 1024;
    public int msgBufSize;
    private static final int TTL = 60000;
    private static final int MAX_CACHE_FILE = 5 * 1024 * 1024;

    public final HandlerThread cleanupThread;
    public final Handler cleanupHandler;

    public MessageCache(Context c, String k) {
        this.executor = MessageAdapter.singleExecutor;
        this.cleanupThread = new HandlerThread("fc_cleanup", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        cleanupThread.start();
        this.cleanupHandler = new Handler(cleanupThread.getLooper());
        try {
            File d = new File(c.getCacheDir(), "fc_" + k.hashCode());

            if (!d.exists() && !d.mkdirs()) throw new IOException("Failed to create cache directory");
            this.idxFile = new File(d, "idx.dat");
            File msgFile0 = new File(d, "msg.dat");
            this.msgRAF = new RandomAccessFile(msgFile0, "rw");
            this.msgChannel = msgRAF.getChannel();

            ActivityManager a = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            boolean low = a.isLowRamDevice();

            ActivityManager.MemoryInfo i = new ActivityManager.MemoryInfo();a.getMemoryInfo(i);
            long rb = i.totalMem / (1024 * 1024);

            // Mapping size by total RAM: low-RAM devices and those with at most 2048 MiB get 512
            // KiB, those below 4096 MiB get 1 MiB, all others 2 MiB. For example, 3072 MiB of RAM
            // gives 1 MiB.
            if (low || rb <= 2048) msgBufSize = 512 * 1024;
            else if (rb < 4096) msgBufSize = 1024 * 1024;
            else msgBufSize = 2 * 1024 * 1024;
            long fileSize = msgFile0.length();

            // A new empty file is grown to the chosen size; an existing one is mapped at its own
            // length, but at least the chosen size and at most 5 MiB, so a 3 MiB file on a 512 KiB
            // device maps all 3 MiB.
            if (fileSize == 0) msgRAF.setLength(msgBufSize);
            else msgBufSize= (int) Math.min(Math.max(fileSize, msgBufSize), MAX_CACHE_FILE);
            msgBuf= msgChannel.map(FileChannel.MapMode.READ_WRITE, 0,msgBufSize);
            loadIndex();
            // The first cleanup, a TaskRunnable with action 9, runs on the cleanup thread TTL
            // milliseconds later.
            cleanupHandler.postDelayed(new TaskRunnable(this,9), TTL);

        } catch (Exception e) {

            throw new RuntimeException(e);
        }
    }


    // Zero-pads the timestamp to 19 digits so keys sort chronologically.
    public static String sortKey(String s, long ts) {
        String t = Long.toString(ts);
        StringBuilder sb=new StringBuilder(s.length() + 20);
        // Example: ts 1700 has four digits, so fifteen zeros are prepended, giving
        // 0000000000000001700_ followed by s.
        for(int i=t.length();i<19;i++) sb.append('0');
        return sb.append(t).append('_').append(s).toString();
    }

    /**
     * Double-checked remap: the volatile read skips locking when a mapping exists, and a failed
     * map leaves msgBuf null, which makes readEntry return.
     */
    public void ensureMapped(){if(msgBuf!=null)return;synchronized(this){if(msgBuf==null)try{msgBuf=msgChannel.map(FileChannel.MapMode.READ_WRITE,0,msgBufSize);}catch(Exception ignored){}}}
    public void growMapping(){
        synchronized(this){
            // Doubles the mapping up to 5 MiB: 1 MiB becomes 2, then 4, then 5, after which
            // nothing changes. msgBuf is null while the file is resized and stays null if resizing
            // or mapping fails.
            int ns=Math.min(msgBufSize*2,MAX_CACHE_FILE);
            if(ns>msgBufSize)try{
                if(msgBuf!=null)msgBuf.force();
                msgBuf=null;msgRAF.setLength(ns);
                msgBuf=msgChannel.map(FileChannel.MapMode.READ_WRITE,0,ns);
                msgBufSize=ns;
            }catch(Exception ignored){}
        }
    }

    /**
     * The record at pos is a 4-byte length followed by that many bytes for ByteSource.decode. If
     * the key already had an entry with a different sentAt, its old sort key is removed, so
     * entriesByTime keeps one entry per key. sentAt is in milliseconds: 5250 becomes a Timestamp
     * of 5 seconds and 250000000 nanoseconds. Any failure drops the record silently.
     */
    public void readEntry(int pos,String k){try{ensureMapped();byte[]buf;synchronized(this){if(msgBuf==null)return;msgBuf.position(pos);int l=msgBuf.getInt();if(l<=0||l>MAX_ENTRY_SIZE)return;buf=new byte[l];msgBuf.get(buf);}ByteSource e=ByteSource.decode(buf);if(e!=null){String sk=sortKey(k,e.sentAt);ByteSource old=entriesByKey.put(k,e);if(old!=null&&old.sentAt!=e.sentAt)entriesByTime.remove(sortKey(k,old.sentAt));entriesByTime.put(sk,e);if(messagesByKey.get(k)==null)messagesByKey.putIfAbsent(k,new MessageClass(e.sentAt>0?new Timestamp(e.sentAt/1000,(int)(e.sentAt%1000*1000000)):null,e.sender,e.receiver,e.message,e.image,e.seenChat));}}catch(Exception ignored){}}

    /**
     * Index format: a version byte that must be 1, a count, that many pairs of UTF key and int
     * offset, then the entry count. Pairs read before a failure stay in offsetIndex.
     */
    public void loadIndex(){if(!idxFile.exists())return;try(DataInputStream in=new DataInputStream(new FileInputStream(idxFile))){if(in.readByte()!=1)return;int count=in.readInt();for(int i=0;i<count;i++){String k=in.readUTF();int o=in.readInt();offsetIndex.put(k,o);}entryCount.set(in.readInt());}catch(Exception ignored){}}
    /**
     * Writes the same format but leaves out negative offsets, so the written count matches the
     * pairs that follow it.
     */
    public void saveIndex(){try(DataOutputStream out=new DataOutputStream(new FileOutputStream(idxFile))){out.writeByte(1);ArrayList<Map.Entry<String,Integer>>valid=new ArrayList<>();for(Map.Entry<String,Integer>e:offsetIndex.entrySet())if(e.getValue()>=0)valid.add(e);out.writeInt(valid.size());for(Map.Entry<String,Integer>e:valid){out.writeUTF(e.getKey());out.writeInt(e.getValue());}out.writeInt(entryCount.get());}catch(Exception ignored){}}

    /**
     * Returns the MessageClass already held for the key if there is one; putIfAbsent makes
     * concurrent callers for one key get the same instance.
     */
    public MessageClass toMessageClass(ByteSource e){
        ConcurrentHashMap<String,MessageClass>mc=messagesByKey;
        MessageClass cached=mc.get(e.key);
        if(cached!=null)return cached;
        MessageClass created=new MessageClass(e.sentAt>0?new Timestamp(e.sentAt/1000,(int)(e.sentAt%1000*1000000)):null,
                e.sender,e.receiver,e.message,e.image,e.seenChat);
        MessageClass existing=mc.putIfAbsent(e.key,created);
        return existing!=null?existing:created;
    }

}
