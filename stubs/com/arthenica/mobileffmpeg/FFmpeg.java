// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg (native, not served by the registry, and it
// can't run on the JVM): the members the app calls. execute() hands the arguments to the system's ffmpeg
// program (Debian's ffmpeg package) and waits for it, so a conversion is real.
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.io.IOException;

public class FFmpeg {

    /** The return code of a cancelled run, as the library gives it. */
    public static final int RETURN_CODE_CANCEL = 255;

    private static volatile int lastReturnCode = 0;
    private static volatile Process running;

    private FFmpeg() {
    }

    /** Runs "ffmpeg <arguments>" to its end; returns its exit code, also kept for getLastReturnCode(). */
    public static int execute(String[] arguments) {
        String[] command = new String[arguments.length + 2];
        command[0] = "ffmpeg";
        command[1] = "-nostdin";
        System.arraycopy(arguments, 0, command, 2, arguments.length);
        int rc;
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(System.getProperty("java.io.tmpdir"), "ffmpeg.log")))
                    .start();
            running = process;
            rc = process.waitFor();
            // cancel() clears running before it stops the process
            if (running == null) rc = RETURN_CODE_CANCEL;
        } catch (IOException e) {
            rc = 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            rc = RETURN_CODE_CANCEL;
        }
        running = null;
        lastReturnCode = rc;
        return rc;
    }

    /** Stops the run in progress, if any. */
    public static void cancel() {
        Process process = running;
        running = null;
        if (process != null) process.destroy();
    }

    public static int getLastReturnCode() {
        return lastReturnCode;
    }
}
