/*
 * Runnable with two jobs chosen by the constructor: the layout constructor caps the height of a
 * LinearLayout and its ScrollView, and the MessageAdapter constructor collects keys for a range of
 * messages and hands them to the adapter's cache executor. The fields limit and offset mean
 * different things in each mode, and mode 1 reuses the adapter's tempList, clearing it at the
 * start of every run.
 */
package ui.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.chat.messages.MessageAdapter;
import app.chat.messages.MessageCache;
import app.chat.messages.MessageKeys;
import actions.ActionCallback;

import com.chat.chinadating.Message.MessageClass;

import java.util.ArrayList;
import java.util.List;

public final class RangeLoadTask implements Runnable {
    public final Object target;
    public final int limit;
    public final Object other;
    public final int offset;
    public final int mode;

    public RangeLoadTask(LinearLayout target, int limit, ScrollView other, int offset) {
        this.mode = 0;
        this.target = target;
        this.limit = limit;
        this.other = other;
        this.offset = offset;
    }

    public RangeLoadTask(MessageAdapter target, int limit, int offset, List other) {
        this.mode = 1;
        this.target = target;
        this.limit = limit;
        this.offset = offset;
        this.other = other;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                LinearLayout linearLayout = (LinearLayout) target;
                // Heights only ever shrink: a layout already within limit is left alone, otherwise
                // the layout gets limit and the scroll view limit - offset, e.g. limit 800 and
                // offset 120 give 680.
                if (linearLayout.getHeight() > limit) {
                    ViewGroup.LayoutParams lparams = linearLayout.getLayoutParams();
                    lparams.height = limit;
                    linearLayout.setLayoutParams(lparams);
                    ScrollView scrollView = (ScrollView) other;
                    ViewGroup.LayoutParams scrollLayoutParams =scrollView.getLayoutParams();
                    scrollLayoutParams.height = limit - offset;
                    scrollView.setLayoutParams(scrollLayoutParams);
                }
                break;
            case 1:
                List<MessageClass> messageList = (List<MessageClass>) other;
                MessageAdapter messageAdapter = (MessageAdapter) target;
                ArrayList<String> tempList = messageAdapter.tempList;

                // If clearing the shared list fails, the run stops before any message is read.
                try {
                    tempList.clear();
                } catch (Exception e) {
                    return;
                }

                // Here limit and offset are inclusive start and end indices, so limit 5 and offset
                // 8 visit messages 5, 6, 7 and 8; an out-of-range index or a failing key build
                // skips only that entry, and null keys are dropped.
                for (int i = limit; i <= offset; i++) {
                    try {
                        MessageClass msg = messageList.get(i);
                        String mosaic = MessageKeys.buildKey(msg);

                        if (mosaic != null)
                            tempList.add(mosaic);
                    } catch (Exception e) {
                        // Skip entries that cannot be read
                    }
                }

                try {
                    if (tempList.isEmpty() == false) {
                        MessageCache messageCache = messageAdapter.cache;
                        // getClass() throws when the cache is null, and the surrounding catch
                        // absorbs that, so no preload is queued.
                        messageCache.getClass();
                        if (tempList.isEmpty())
                            break;

                        // The collected keys are handed to the cache's own executor inside an
                        // ActionCallback.
                        ActionCallback actionPreloadMosaic =
                                new ActionCallback(29, messageCache, tempList);

                        messageCache.executor.execute(actionPreloadMosaic);
                    }
                } catch (Exception e) {
                    // Errors here are ignored
                }
                break;
            default:
                break;
        }
    }
}
