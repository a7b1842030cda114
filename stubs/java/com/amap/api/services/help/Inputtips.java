// Stand-in for AMap search's Inputtips (com.amap.api.services.help): input suggestions come from
// AMap's servers, which this build cannot reach, so each request answers the listener on the main
// thread, with AMap's success code 1000, with one suggestion: the typed keyword as the place name and
// address, at a fixed point (the centre of Beijing), so a place can be picked.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int resultCode);
    }

    private static final int CODE_SUCCESS = 1000;

    private InputtipsListener listener;
    private final InputtipsQuery query;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final InputtipsListener target = listener;
        final List<Tip> tips = new ArrayList<>();
        String keyword = query == null ? null : query.getKeyword();
        if (keyword != null && !keyword.trim().isEmpty()) {
            tips.add(new Tip(keyword.trim(), "", keyword.trim(), new LatLonPoint(39.9087, 116.3975)));
        }
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onGetInputtips(tips, CODE_SUCCESS);
            }
        });
    }
}
