package app.listeners;

import com.chat.chinadating.Reports.ReportedCommentsActivity;
/* Library code (firebase-appcheck): imports, out of the build, see README.
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
*/

import java.util.List;

/**
 * One Consumer shared by two callbacks chosen by kind: 0 receives the fetched list of reports, and
 * any other kind receives a Throwable. In both, target must be a ReportedCommentsActivity and
 * refresh decides what happens after.
 */
public final class ReportedCommentsCallback implements io.reactivex.rxjava3.functions.Consumer {
    public final int kind;
    public final Object target;
    public final boolean refresh;

    public ReportedCommentsCallback(Object obj, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.refresh = z;
    }

    @Override
    public void accept(Object obj) {
    	boolean z = this.refresh;
    	Object obj2 = this.target;
        	// Both branches end the same way: with refresh false the activity is asked to load
        	// more, and with refresh true the load is marked finished. On error nothing is added.
        	switch (this.kind) {
		    case 0:
                List list = (List) obj;
                int i = ReportedCommentsActivity.colorStart;
                ReportedCommentsActivity reportedCommentsActivity = (ReportedCommentsActivity) obj2;
                // The second argument is always true here; only the third follows the refresh
                // flag.
                reportedCommentsActivity.addReports(list, true, z);
                
                if (!z) {
                    reportedCommentsActivity.loadMore();
                } else {
                    reportedCommentsActivity.onLoadFinished();
                }
                break;
            default:
                Throwable th = (Throwable) obj;
                int i2 = ReportedCommentsActivity.colorStart;
                ReportedCommentsActivity reportedCommentsActivity2 = (ReportedCommentsActivity) obj2;
                if (!z) {
                    reportedCommentsActivity2.loadMore();
                } else {
                    reportedCommentsActivity2.onLoadFinished();
                }
        }
    }

    /* Library code (firebase-appcheck, DefaultFirebaseAppCheck token continuation): out of the build, see README.
    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        boolean z = this.refresh;
        Q3.d_2 d_2Var = (Q3.d_2) this.target;
        if (!z) {
            Q3.a_2 a_2Var = d_2Var.h;
            if (a_2Var != null) {
                long expiresAt = a_2Var.b + a_2Var.c;
                // reuse the cached token while it is valid for more than five minutes
                if (expiresAt - System.currentTimeMillis() > 300000L) {
                    return Tasks.forResult(Q3.b_2.a(d_2Var.h));
                }
            }
        }
        return Tasks.forResult(new Q3.b_2("eyJlcnJvciI6IlVOS05PV05fRVJST1IifQ==", new K3.k_2("No AppCheckProvider installed.")));
    }
    */
}
