/*
 * Serves as the picker while a pick-first balancer has no ready connection. Every pick returns the
 * empty outcome, and only the first pick schedules a task on the owning balancer's sync context.
 * Which constructor ran sets mode, and mode decides how helper and target are cast and which task
 * is posted. The atomic started flag means that, among concurrent callers, only the one that wins
 * compareAndSet queues a task.
 */
package app.balancer;

import app.chat.handlers.DispatchRunnable;

import app.listeners.TaskRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PickFirstWorker extends rpc.ConnectionPicker {
    public final rpc.BalancerBase helper;
    public final AtomicBoolean started;
    /**
     * Holds the subchannel or the leaf balancer, depending on which constructor ran; pick casts it
     * according to mode.
     */
    public final Object target;
    /**
     * The PickFirstBalancer constructor sets 1 and the PickFirstLeafBalancer constructor sets 0;
     * any value other than 0 takes the default branch in pick.
     */
    public final int mode;

    public PickFirstWorker(PickFirstBalancer balancer, rpc.ChannelEndpoint subchannel) {
        this.mode = 1;
        this.helper = balancer;
        this.started = new AtomicBoolean(false);
        util.FontProviderUtils.checkNotNull(subchannel, "subchannel");
        this.target = subchannel;
    }

    public PickFirstWorker(PickFirstLeafBalancer balancer, PickFirstLeafBalancer leafBalancer) {
        this.mode = 0;
        this.helper = balancer;
        this.started = new AtomicBoolean(false);
        util.FontProviderUtils.checkNotNull(leafBalancer, "pickFirstLeafLoadBalancer");
        this.target = leafBalancer;
    }

    @Override
    public final rpc.PickOutcome pick(PickArguments arguments) {
        switch (this.mode) {
            case 0:
                // Only the first pick requests a connection.
                if (this.started.compareAndSet(false, true)) {
                    int variant = 19;
                    rpc.BalancerBase owner = this.helper;
                    // The task is handed to the owner's channel helper sync context instead of
                    // running inline on the picking thread.
                    sync.SyncContext context = ((PickFirstLeafBalancer) owner).channelHelper.syncContext();
                    PickFirstLeafBalancer leaf = (PickFirstLeafBalancer) this.target;
                    TaskRunnable task = new TaskRunnable(leaf, variant);
                    context.execute(task);
                }
                // The empty outcome is returned on every call, including the one that scheduled
                // the task.
                return rpc.PickOutcome.EMPTY;
            default:
                // This is the same one-shot gate as mode 0, but the posted task wraps this picker
                // rather than the leaf balancer.
                if (this.started.compareAndSet(false, true)) {
                    rpc.BalancerBase owner = this.helper;
                    PickFirstBalancer balancer = (PickFirstBalancer) owner;
                    balancer.channelHelper.syncContext().execute(new DispatchRunnable(this, 24));
                }
                return rpc.PickOutcome.EMPTY;
        }
    }
}
