/*
 * Supplies the crash report log by running logcat once in dump mode and returning its output. The
 * output is limited to debug messages from the processing tags and fatal libc messages.
 */
package ch.dorvovel.discharge.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class LogcatReport extends CrashReportBase {
    @Override
    protected final String readLog() throws IOException {
        // -d prints the current buffer and exits, so the read loop below ends. Each TAG:LEVEL
        // keeps that tag at or above the level, and *:S silences every other tag.
        Process process = Runtime.getRuntime().exec(
                "logcat -d DischargeProcessing:D LIBPHOTRACK:D libc:F *:S"
        );

        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(process.getInputStream()));

        StringBuilder log = new StringBuilder();
        String line;
        // A separator is appended before every read, including the one that reaches the end, so
        // lines A and B give separator, A, separator, B, separator.
        while (true) {
            log.append(System.getProperty("line.separator"));
            if ((line = bufferedReader.readLine()) == null) break;
            log.append(line);
        }

        bufferedReader.close();

        return log.toString();
    }
}
