/*
 * Subclasses implement lazyLoad and may override onVisible or onInvisible. Because the default
 * onVisible is what calls lazyLoad, an override that skips super stops loading on visibility.
 */
package com.valvavan.dailuobo.fragment;

import android.support.v4.app.Fragment;

/**
 * ViewPager 中的 Fragment 基类：页面变为可见时调用 onVisible（默认执行 lazyLoad），变为不可见时调用 onInvisible。
 * 适配器在 Fragment 加入宿主之前就会设置可见性，那时不回调；首屏数据由各子类在 onCreateView 中自己加载。
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isAdded()) {
			return;
		}
		if (isVisibleToUser) {
			onVisible();
		} else {
			onInvisible();
		}
	}

	protected void onVisible() {
		lazyLoad();
	}

	protected abstract void lazyLoad();

	protected void onInvisible() {
	}
}
