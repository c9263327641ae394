/*
 * Process-wide crash logger built as an eagerly created singleton. init records the context and
 * the previous default handler, then installs itself. Each uncaught exception becomes a
 * stack-trace string, is wrapped in a LogCollectionEntity with empty ids and saved as an error
 * log, and then goes on to the previous handler.
 */
package com.valvavan.dailuobo.error;

import android.content.Context;

import com.valvavan.dailuobo.entity.LogCollectionEntity;
import com.valvavan.dailuobo.util.UpLoadLogTools;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把异常堆栈存入日志表（下次发日志时一并上传），再交给系统默认的处理器（有的话）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Must run before any crash; a crash before init builds the log entry with a null context.
	 */
	public void init(Context context) {
		mContext = context;
		// 再次 init（如测试里每次新建 Application）时不把自己记作下一个处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		LogCollectionEntity loge = new LogCollectionEntity(mContext, writer.toString(), "", "", "", "");
		// Saving comes before delegating, so the log is written even if the next handler ends the
		// process.
		new UpLoadLogTools(mContext).saveErrorLog(loge.getStringByEntity(loge));
		// 没有系统处理器时（如在 JVM 上运行）到此为止
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
