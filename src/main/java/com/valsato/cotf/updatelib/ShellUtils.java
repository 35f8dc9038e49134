/*
 * Feeds commands to a single su or sh process on its standard input, then collects standard
 * output, standard error and the exit value into a CommandResult. Both execCommand forms share
 * this one path, and read joins each stream's lines with newlines.
 */
package com.valsato.cotf.updatelib;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Runs commands in one shell: su when isRoot, else sh.
 */
public class ShellUtils {

    public static CommandResult execCommand(String command, boolean isRoot) {
        return execCommand(new String[]{command}, isRoot);
    }

    public static CommandResult execCommand(String[] commands, boolean isRoot) {
        CommandResult commandResult = new CommandResult();
        // -1 remains the result when starting the shell or any step before waitFor throws, and
        // errorMsg then holds the exception text instead of stream output.
        commandResult.result = -1;
        try {
            Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                os.write(command.getBytes(Charset.forName("utf-8")));
                os.writeBytes("\n");
            }
            // The trailing exit and the close end the shell's input, so it terminates and its
            // output streams reach end of file for the reads below.
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            commandResult.successMsg = read(new BufferedReader(new InputStreamReader(process.getInputStream())));
            commandResult.errorMsg = read(new BufferedReader(new InputStreamReader(process.getErrorStream())));
            // waitFor runs only after both streams were read to the end, so the exit value comes
            // from a shell that has already closed its output.
            commandResult.result = process.waitFor();
        } catch (Exception e) {
            commandResult.errorMsg = e.toString();
        }
        return commandResult;
    }

    private static String read(BufferedReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // The separator goes before each line once something has been appended, so lines a and
            // b give "a\nb" with no trailing newline; an empty first line leaves length at 0, so
            // lines "" and b give just "b".
            builder.append(builder.length() == 0 ? "" : "\n").append(line);
        }
        reader.close();
        return builder.toString();
    }

    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;
    }
}
