/*
 * Opens the system app-error reporting screen as a feedback channel. It throws and catches an
 * ArithmeticException from an integer division by zero, then fills a crash-type
 * ApplicationErrorReport with that exception's class, message, stack trace and throwing frame.
 * Finally it starts ACTION_APP_ERROR with the report attached.
 */
package com.syvetor.ezforum;

import android.app.ApplicationErrorReport;
import android.content.Intent;
import android.preference.Preference;

import java.io.PrintWriter;
import java.io.StringWriter;

class FeedbackClickListener implements Preference.OnPreferenceClickListener {
        FeedbackClickListener(SettingsFragment fragmentSettings) {
                settings = fragmentSettings;
        }

        final SettingsFragment settings;

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // a deliberate exception supplies the crash report that opens the feedback screen
            try {
                int i = 3/0;
            } catch (Exception e) {
                    ApplicationErrorReport err = new ApplicationErrorReport();
                    // The package name and the process name are both set to the app's package name
                    // from ActivitySettings.
                    err.packageName = err.processName = ActivitySettings.packageName;
                    err.time = System.currentTimeMillis();
                    err.type = ApplicationErrorReport.TYPE_CRASH;
                    err.systemApp = false;

                    ApplicationErrorReport.CrashInfo crash = new ApplicationErrorReport.CrashInfo();
                    crash.exceptionClassName = e.getClass().getSimpleName();
                    crash.exceptionMessage = e.getMessage();


                    StringWriter writer = new StringWriter();
                    PrintWriter print = new PrintWriter(writer);
                    e.printStackTrace(print);
                    crash.stackTrace = writer.toString();


                    // Element 0 is the frame where the division threw, which is this method.
                    StackTraceElement stack = e.getStackTrace()[0];
                    crash.throwClassName = stack.getClassName();
                    crash.throwFileName = stack.getFileName();
                    crash.throwLineNumber = stack.getLineNumber();
                    crash.throwMethodName = stack.getMethodName();

                    err.crashInfo = crash;

                    Intent intent = new Intent(Intent.ACTION_APP_ERROR);
                    intent.putExtra(Intent.EXTRA_BUG_REPORT, err);
                    // Started from the settings fragment, with the report passed as the bug-report
                    // extra.
                    settings.startActivity(intent);
            }
            return true;
        }
}
