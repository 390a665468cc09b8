package app.listeners;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.chat.chinadating.Reports.ReportedPostsLoader;
import com.chat.chinadating.Reports.ReportCache;
import com.chat.chinadating.Reports.ReportPagingCache;
import com.chat.chinadating.Reports.ReportedCommentsActivity;
import com.chat.chinadating.Reports.ReportedPostsActivity;
import com.chat.chinadating.Reports.ReportedUserDelete;
import com.chat.chinadating.Reports.ReportedUsersActivity;
import com.chat.chinadating.Reports.SupportActivity;
import com.chat.chinadating.Reports.SupportCache;
import com.chat.chinadating.Visitors.VisitorsActivity;
import com.chat.chinadating.Visitors.VisitorsRepository;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
/* Library code (firebase-common, firebase-installations, firebase-messaging, firebase-components): imports, out of the build, see README.
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
*/

/* Library code (firebase-messaging encoder): imports, out of the build, see README.
import java.io.ByteArrayOutputStream;
import java.io.IOException;
*/
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/* Library code (firebase-components, firebase-messaging, firebase-common): imports, out of the build, see README.
import components.ComponentFactory;
import containers.ComponentContainer;
import encoding.ObjectEncoder;
import events.ClientEvent;
import extractors.ContextValueExtractor;
*/
import factories.CollectionFactory;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
/* Library code (firebase-messaging): import, out of the build, see README.
import messaging.EventEncoders;
*/
/* Library code (firebase-components, javax.inject.Provider): import, out of the build, see README.
import providers.Provider;
*/
import app.matches.tasks.ChatController;
/* Library code (firebase-common versions): imports, out of the build, see README.
import versions.VersionEntry;
import versions.VersionPublisher;
import versions.VersionRegistry;
*/

public final class FactoryHolder implements Consumer, Function, Continuation, CollectionFactory {
    /**
     * One holder for error consumers, error-to-value functions, a continuation and collection
     * factories. Each method handles only its own set of kinds, so a kind valid for one method
     * means nothing to another.
     */
    public final int kind;

    public FactoryHolder(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object obj) {
        int kind = this.kind;
        // The error is dropped; only the activity's static field is read.
        Throwable error = (Throwable) obj;
        // Kinds other than 2, 3, 7 and 10 match no case and also return silently.
        switch (kind) {
            case 2:
                {
                    int code = ReportedCommentsActivity.DEFAULT_CODE;
                    return;
                }
            case 3:
                {
                    int code = ReportedPostsActivity.DEFAULT_CODE;
                    return;
                }
            case 7:
                {
                    int code = ReportedUsersActivity.DEFAULT_CODE;
                    return;
                }
            case 10:
                {
                    int code = SupportActivity.DEFAULT_CODE;
                    return;
                }
            /* Not reached (nothing of the app creates kind other than 2, 3, 7, 10 as a Consumer; visitors error): out of the build, see README.
            default:
                {
                    int code = VisitorsActivity.DEFAULT_CODE;
                    return;
                }
            */
        }
    }

    @Override
    public Object apply(Object obj) {
        // Every listed kind ignores the throwable and returns a fixed empty value. It never
        // rethrows, whatever the error type.
        switch (this.kind) {
            // Unlisted kinds reach default and return null. RxJava3 rejects a null result from a
            // function with NullPointerException, so such a kind turns the handled error into a
            // new one.
            case 0:
                {
                    Throwable error = (Throwable) obj;
                    // The same static instance comes back on every error, so it is shared by all
                    // callers and must not be modified.
                    return ReportPagingCache.emptyPage;
                }
            case 1:
                {
                    Throwable error = (Throwable) obj;
                    // Collections.emptyList() is immutable. A caller that adds to the returned
                    // list gets UnsupportedOperationException.
                    return Collections.emptyList();
                }
            case 4:
                {
                    Throwable error = (Throwable) obj;
                    return ReportedPostsLoader.EMPTY_RESULT;
                }
            case 5:
                {
                    Throwable error = (Throwable) obj;
                    return Collections.emptyList();
                }
            case 8:
                {
                    Throwable error = (Throwable) obj;
                    return ReportCache.EMPTY_RESULT;
                }
            case 9:
                {
                    Throwable error = (Throwable) obj;
                    return Collections.emptyList();
                }
            case 11:
                {
                    Throwable error = (Throwable) obj;
                    return SupportCache.EMPTY_RESULT;
                }
            case 12:
                {
                    Throwable error = (Throwable) obj;
                    return Collections.emptyList();
                }
            /* Not reached (nothing of the app creates kind 18 and 19; visitors onErrorReturn): out of the build, see README.
            case 18:
                {
                    Throwable error = (Throwable) obj;
                    return VisitorsRepository.EMPTY;
                }
            case 19:
                {
                    Throwable error = (Throwable) obj;
                    return Collections.emptyList();
                }
            */
            default:
                {
                    /* Library code (firebase-messaging, ClientEvent encoder): out of the build, see README.
                    ClientEvent event = (ClientEvent) obj;
                    ObjectEncoder encoder = EventEncoders.encoder;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    try {
                        encoder.encode(event, byteArrayOutputStream);
                    } catch (IOException ignored) {
                        // whatever was written so far is returned
                    }
                    return byteArrayOutputStream.toByteArray();
                    */
                    return null;
                }
        }
    }

    /* Library code (firebase-common, LibraryVersionComponent extractors): out of the build, see README.
    public String getInstallInfo(Context context) {
        switch (this.kind) {
            case 25:
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
            case 26:
                ApplicationInfo applicationInfo2 = context.getApplicationInfo();
                return (applicationInfo2 == null || Build.VERSION.SDK_INT < 24) ? "" : String.valueOf(applicationInfo2.minSdkVersion);
            case 27:
                int sdkInt = Build.VERSION.SDK_INT;
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                    return "tv";
                }
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                    return "watch";
                }
                if (sdkInt >= 23 && context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                    return "auto";
                }
                if (sdkInt >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                    return "embedded";
                }
                return "";
            default:
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                return installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
        }
    }

    */
    public Object createCollection() {
        // Each call returns a new empty collection. The numbers are initial capacities, not
        // limits. HashMap(8) resizes after 6 entries at the default 0.75 load factor. HashSet(20)
        // rounds up to 32 buckets and resizes after 24.
        switch (this.kind) {
            case 14:
                {
                    // The names array is only read. The collection returned does not depend on it.
                    String[] names = ChatController.collectionNames;
                    return new HashMap<>(8);
                }
            case 15:
                {
                    String[] names = ChatController.collectionNames;
                    return new ArrayList<>(10);
                }
            default:
                {
                    String[] names = ChatController.collectionNames;
                    return new HashSet<>(20);
                }
        }
    }

    /* Library code (firebase-components, javax.inject.Provider; nothing of the app uses FactoryHolder as a provider): out of the build, see README.
    @Override
    public Object get() {
        return new ArrayList<>(20);
    }
    */

    @Override
    public Object then(Task task) {
        // The task's result and exception are never inspected, so this continuation returns
        // normally even when the task failed. Kind 6 yields null, and every other kind yields the
        // boxed Integer -1.
        switch (this.kind) {
            case 6:
                {
                    List items = ReportedUserDelete.CLEARABLE_COLLECTIONS;
                    return null;
                }
            /* Library code (firebase-messaging, task continuation): out of the build, see README.
            case 21:
                return 403;
            */
            default:
                // Callers that compare against -1 rely on this value for every kind except 6.
                return -1;
        }
    }

    /* Library code (firebase-installations / firebase-common, ComponentFactory): out of the build, see README.
    @Override
    public Object create(ComponentContainer container) {
        switch (this.kind) {
            case 13:
                return FirebaseInstallationsRegistrar.a(container);
            default:
                {
                    Set entries = container.getAll(VersionEntry.class);
                    // lazily created shared registry, double-checked
                    VersionRegistry registry = VersionRegistry.instance;
                    if (registry == null) {
                        synchronized (VersionRegistry.class) {
                            registry = VersionRegistry.instance;
                            if (registry == null) {
                                registry = new VersionRegistry(0);
                                VersionRegistry.instance = registry;
                            }
                        }
                    }
                    return new VersionPublisher(entries, registry);
                }
        }
    }
    */
}
