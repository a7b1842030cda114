package com.symevik.remes.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.symevik.remes.R;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.utils.SPHelper;

public class AddFragment extends BaseFragment2 implements View.OnClickListener{
	private View fragmentView;
	private RelativeLayout layout_add;
	
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The view is inflated without attaching it to the container, because the fragment manager
		// attaches the returned view. initView reads children from fragmentView, so it must run
		// after this assignment.
		fragmentView = inflater.inflate(R.layout.fragment_add, container, false);
		
		initView();
		return fragmentView;
	}
	
	private void initView() {
		layout_add = (RelativeLayout) fragmentView.findViewById(R.id.layout_add);
		
	}

	@Override
	public void notifyByThemeChanged() {
	}

	@Override
	public void onResume() {
		super.onResume();
		SPHelper.getThemeTag();
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}
}
