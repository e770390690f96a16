/*
 * Singleton uncaught-exception handler: init records the context and installs the instance as the
 * process default, keeping the handler it replaced. When a thread dies, uncaughtException writes a
 * plain-text report (time, app version, device build, thread name, stack trace) to a new file and
 * ignores any failure in that step. It then hands the same throwable to the kept handler, so the
 * usual crash handling still runs.
 */
package com.pelrotix.apps.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志记录:未捕获的异常发生时,把设备信息和堆栈写进崩溃日志目录
 * （LvPhotoApplication的crash_log_base_path,未设置时用Global.defaultLogDir）下的日志文件,
 * 再交给原来的默认处理器.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created eagerly; init must be called on it before a crash so that the context and the
	 * chained handler are set.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// Set up again in the same process, it keeps the handler it passed crashes on to before
		// (handing them to itself would never end).
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any error while writing, such as a directory that cannot be made, is caught so that the
		// kept handler is still reached.
		try {
			saveCrashLog(thread, ex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashLog(Thread thread, Throwable ex) throws Exception {
		String dir = null;
		// The configured path only comes from the application object; any other context goes
		// straight to the global default.
		if (mContext instanceof LvPhotoApplication) {
			dir = ((LvPhotoApplication) mContext).getCrash_log_base_path();
		}
		if (TextUtils.isEmpty(dir)) {
			dir = Global.defaultLogDir;
		}
		// If neither source gives a directory, no report is written.
		if (TextUtils.isEmpty(dir)) {
			return;
		}
		File logDir = new File(dir);
		if (!logDir.exists()) {
			// Creates missing parent folders too; if the folder still cannot be made, the
			// FileWriter below throws and uncaughtException catches it.
			logDir.mkdirs();
		}
		Date now = new Date();
		StringBuilder sb = new StringBuilder();
		sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)).append('\n');
		// A failed version lookup is skipped so that the device and stack lines are still written.
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append('\n');
			sb.append("versionCode=").append(pi.versionCode).append('\n');
		} catch (Exception e) {
			// 读不到版本信息时不写
		}
		sb.append("brand=").append(Build.BRAND).append('\n');
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("device=").append(Build.DEVICE).append('\n');
		sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		sb.append("thread=").append(thread.getName()).append("\n\n");
		StringWriter trace = new StringWriter();
		PrintWriter pw = new PrintWriter(trace);
		ex.printStackTrace(pw);
		// Closing flushes the PrintWriter into the StringWriter before its text is appended.
		pw.close();
		sb.append(trace);

		// The millisecond remainder keeps apart two crashes in the same second; e.g. a crash at
		// 10:15:07.042 gives crash-<day>-101507-42.log, with no zero padding.
		String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now)
				+ "-" + now.getTime() % 1000 + ".log";
		FileWriter writer = new FileWriter(new File(logDir, fileName));
		try {
			writer.write(sb.toString());
		} finally {
			writer.close();
		}
	}
}
