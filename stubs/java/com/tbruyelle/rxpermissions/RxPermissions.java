// Stand-in for RxPermissions 0.9.x (RxJava 1) com.tbruyelle.rxpermissions.RxPermissions (request under the shrunk name b the callers use).
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * Asks the activity's user for runtime permissions. The request goes through a headless fragment
 * added to the activity, which receives the system's answer; permissions already granted are not
 * asked again.
 */
public class RxPermissions {
    static final String TAG = "RxPermissionsStandIn";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * request: emits once, when the user has answered, true only if every permission is granted,
     * then completes. The work starts on subscription and runs on the main thread.
     */
    public Observable<Boolean> b(final String... permissions) {
        return Observable.defer(() -> {
            final List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            if (missing.isEmpty()) return Observable.just(true);
            final AsyncSubject<Boolean> answer = AsyncSubject.create();
            Runnable ask = () -> {
                try {
                    fragment().ask(missing.toArray(new String[0]), answer);
                } catch (RuntimeException e) {
                    answer.onError(e);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) ask.run();
            else new Handler(Looper.getMainLooper()).post(ask);
            return answer;
        });
    }

    private PermissionsFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /** Headless fragment that makes the system request and hands back its answer. */
    public static class PermissionsFragment extends Fragment {
        private final SparseArray<AsyncSubject<Boolean>> pending = new SparseArray<>();
        private int nextCode = 1;

        public PermissionsFragment() {
            setRetainInstance(true);
        }

        void ask(String[] permissions, AsyncSubject<Boolean> answer) {
            int code = nextCode;
            nextCode = nextCode % 200 + 1;
            pending.put(code, answer);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AsyncSubject<Boolean> answer = pending.get(requestCode);
            if (answer == null) return;
            pending.remove(requestCode);
            // An empty answer means the request was interrupted: nothing was granted.
            boolean all = grantResults.length > 0;
            for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
            answer.onNext(all);
            answer.onCompleted();
        }
    }
}
