// Stand-in for the Hyphenate chat SDK: callback of an asynchronous call such as login.
package com.hyphenate;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
