// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2) on RxJava 2: requestEach emits, for
// each permission, whether it is granted now (ContextCompat.checkSelfPermission); request emits
// once, whether all are. It shows no system dialog.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Predicate;

public class RxPermissions {

    private final Activity activity;
    private final Fragment fragment;

    public RxPermissions(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                Context context = activity != null ? activity : fragment.getActivity();
                List<Permission> results = new ArrayList<>();
                for (String name : permissions) {
                    // Only the current grant state is read here, while the real RxPermissions
                    // first asks the user for any permission not yet granted and emits after the
                    // answer.
                    boolean granted = context != null && ContextCompat.checkSelfPermission(context, name)
                            == PackageManager.PERMISSION_GRANTED;
                    results.add(new Permission(name, granted));
                }
                return Observable.fromIterable(results);
            }
        });
    }

    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).all(new Predicate<Permission>() {
            @Override
            public boolean test(Permission permission) {
                return permission.granted;
            }
        }).toObservable();
    }
}
