/*
 * Both public methods go through execCommand, which starts one su process per call, feeds it the
 * commands on standard input and waits for it to exit; checkRootPermission is that call with a
 * single echo.
 */
package com.ixvevik.magicgps.magicgps.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs shell commands as root, through the phone's su.
 */
public class ShellUtils {

    /**
     * True when su runs a harmless command, that is when the phone is rooted and the app may use it.
     */
    public static boolean checkRootPermission() {
        return execCommand("echo root").result == 0;
    }

    /**
     * Writes each command, then exit, to su's input. result is su's exit code (the last command's),
     * or -1 when su can't be started.
     */
    public static CommandResult execCommand(String... commands) {
        CommandResult ret = new CommandResult();
        try {
            Process process = Runtime.getRuntime().exec("su");
            OutputStream os = process.getOutputStream();
            for (String command : commands) {
                os.write((command + "\n").getBytes("UTF-8"));
            }
            // exit ends su's shell after the last command, so waitFor returns instead of waiting
            // for more input.
            os.write("exit\n".getBytes("UTF-8"));
            os.close();
            read(process.getInputStream()); // drained, so that su never blocks on a full pipe
            ret.errorMsg = read(process.getErrorStream());
            // Waited for only after both streams have been read to their end.
            ret.result = process.waitFor();
        } catch (Exception e) {
            ret.result = -1;
            ret.errorMsg = e.toString();
        }
        return ret;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, and the loop stops on any count not above zero.
        for (int n; (n = in.read(buf)) > 0; ) {
            text.write(buf, 0, n);
        }
        in.close();
        return text.toString("UTF-8").trim();
    }

    public static class CommandResult {
        public int result;
        public String errorMsg;
    }
}
