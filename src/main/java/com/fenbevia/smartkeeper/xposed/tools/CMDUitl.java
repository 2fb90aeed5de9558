/*
 * Runs an external command line in a given working directory and drains its stdout and stderr on
 * two threads until both streams end. Each line is either forwarded to caller-supplied streams or
 * collected and printed as one block to System.out or System.err.
 */
package com.fenbevia.smartkeeper.xposed.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class CMDUitl {
    public static void execute(String cmd, String pwd) throws IOException, InterruptedException {
        // Passing null streams means output is buffered and printed once both pipes close.
        execute(cmd, pwd, null, null);
    }

    public static void execute(String cmd, String pwd, final PrintStream out, final PrintStream err) throws IOException, InterruptedException {
        Logger.log("[CMD]" + cmd);
        // The null environment makes the child inherit this process's environment; a working
        // directory that does not exist makes exec throw IOException.
        Process process = Runtime.getRuntime().exec(cmd, null, new File(pwd));
        final BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
        final BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        Thread thInput = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuffer buffer = new StringBuffer();//线程同步
                    String line;
                    while ((line = input.readLine()) != null) {
                        if (out == null) {
                            buffer.append(line + "\n");
                        } else {
                            // getBytes uses the platform default charset, as does the reader that
                            // decodes the child's output.
                            out.write((line + "\n").getBytes());
                            out.flush();
                        }
                    }
                    // When out was supplied the buffer stays empty, so this prints only a blank
                    // line.
                    System.out.println(buffer.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Thread thError = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuffer buffer = new StringBuffer();//线程同步
                    String line;
                    while ((line = error.readLine()) != null) {
                        if (err == null) {
                            buffer.append(line + "\n");
                        } else {
                            err.write((line + "\n").getBytes());
                            err.flush();
                        }
                    }
                    System.err.println(buffer.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thInput.start();
        thError.start();
        // Joining both readers returns only after both pipes reach end of stream; the child's exit
        // code is never read.
        thInput.join();
        thError.join();
    }
}
