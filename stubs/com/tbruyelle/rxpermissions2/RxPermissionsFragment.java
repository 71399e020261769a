// Stands in for com.tbruyelle.rxpermissions2.RxPermissionsFragment (RxPermissions, not served): a
// headless support fragment that asks for permissions and emits the answers that come back.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

public class RxPermissionsFragment extends Fragment {
    private final Map<Integer, PublishSubject<Permission>> mRequests = new HashMap<>();
    private int mNextRequestCode = 1;

    Observable<Permission> request(String[] permissions) {
        PublishSubject<Permission> answers = PublishSubject.create();
        mRequests.put(mNextRequestCode, answers);
        requestPermissions(permissions, mNextRequestCode++);
        return answers;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PublishSubject<Permission> answers = mRequests.remove(requestCode);
        if (answers == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // Each answer here carries only the permission and whether it was granted, whereas the
            // library's fragment also reports whether a rationale should be shown.
            answers.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        answers.onComplete();
    }
}
