// Stands in for com.tbruyelle.rxpermissions2.RxPermissions (not served). Answers from the real
// permission state; missing permissions are asked for, on subscription, through a headless support
// fragment's requestPermissions, and its answers are emitted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private static final String TAG = RxPermissions.class.getName();

    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Emits true if every permission is granted.
     */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted).toObservable();
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<Permission> held = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            for (String name : permissions) {
                // Permissions revoked by policy are asked for here, while RxPermissions emits them
                // as denied without asking.
                if (ContextCompat.checkSelfPermission(mActivity, name) == PackageManager.PERMISSION_GRANTED) {
                    held.add(new Permission(name, true));
                } else {
                    missing.add(name);
                }
            }
            // Held permissions come first, then the asked ones, so the order can differ from the
            // arguments, while RxPermissions emits in argument order.
            Observable<Permission> answers = Observable.fromIterable(held);
            return missing.isEmpty() ? answers
                    : answers.concatWith(getFragment().request(missing.toArray(new String[0])));
        });
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
