/*
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit), which no registry serves any more and whose
 * native libraries are Android's only: this replacement hands each session on to Debian's ffmpeg
 * and ffprobe.
 */
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/** One run of ffmpeg or ffprobe, as a process on a background thread. */
public abstract class ProcessSession {
    private static final AtomicLong lastSessionId = new AtomicLong();
    private static final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "ffmpegkit-session");
        thread.setDaemon(true);
        return thread;
    });

    private final long sessionId = lastSessionId.incrementAndGet();
    private final String command;
    private final Date createTime = new Date();
    private volatile Date startTime;
    private volatile Date endTime;
    private volatile SessionState state = SessionState.CREATED;
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;
    private Process process;
    private boolean cancelled;

    ProcessSession(String command) {
        this.command = command;
    }

    /**
     * Runs the program, hands each line of its output and of its errors on, ends it after
     * waitTimeout ms (0: no limit), then calls complete with the session's outcome set.
     */
    void executeAsync(List<String> programAndArguments, long waitTimeout, Consumer<String> onOutput,
                      Consumer<String> onError, Runnable complete) {
        executor.execute(() -> {
            startTime = new Date();
            try {
                Process started;
                synchronized (this) {
                    if (!cancelled) {
                        state = SessionState.RUNNING;
                        process = new ProcessBuilder(programAndArguments).start();
                    }
                    started = process;
                }
                int exitCode = 255;
                if (started != null) {
                    started.getOutputStream().close();
                    Thread errors = readLines(started.getErrorStream(), onError);
                    Thread output = readLines(started.getInputStream(), onOutput);
                    if (waitTimeout > 0 && !started.waitFor(waitTimeout, TimeUnit.MILLISECONDS)) {
                        started.destroy();
                    }
                    exitCode = started.waitFor();
                    errors.join();
                    output.join();
                }
                endTime = new Date();
                synchronized (this) {
                    returnCode = new ReturnCode(cancelled ? 255 : exitCode);
                }
                state = SessionState.COMPLETED;
            } catch (Exception e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                failStackTrace = trace.toString();
                endTime = new Date();
                state = SessionState.FAILED;
            }
            complete.run();
        });
    }

    private static Thread readLines(InputStream stream, Consumer<String> onLine) {
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    onLine.accept(line);
                }
            } catch (Exception ignored) {
                // the process has gone; its remaining output goes with it
            }
        });
        reader.setDaemon(true);
        reader.start();
        return reader;
    }

    synchronized void cancel() {
        cancelled = true;
        if (process != null) {
            process.destroy();
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getCommand() {
        return command;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /** Null while the session runs. */
    public Date getEndTime() {
        return endTime;
    }

    /** Milliseconds from start to end; 0 until the session ends. */
    public long getDuration() {
        Date start = startTime;
        Date end = endTime;
        return start == null || end == null ? 0 : end.getTime() - start.getTime();
    }

    public SessionState getState() {
        return state;
    }

    /** Null while the session runs: its exit code, or 255 once cancelled. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }
}
