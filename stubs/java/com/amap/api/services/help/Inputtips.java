// Stand-in for AMap search's Inputtips (com.amap.api.services.help): input suggestions come from
// AMap's servers, which this build cannot reach, so each request answers the listener on the main
// thread with an empty list and AMap's success code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int resultCode);
    }

    private static final int CODE_SUCCESS = 1000;

    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final InputtipsListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onGetInputtips(new ArrayList<Tip>(), CODE_SUCCESS);
            }
        });
    }
}
