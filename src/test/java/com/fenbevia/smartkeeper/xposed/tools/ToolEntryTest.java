package com.fenbevia.smartkeeper.xposed.tools;

import android.app.Application;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The desktop tools on a disassembled folder made here (the apktool step is skipped since the
 * folder exists); tools.dir takes their output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToolEntryTest {
    private static File tools;

    @BeforeClass
    public static void disassembledFolder() throws Exception {
        tools = Files.createTempDirectory("tools").toFile();
        File target = new File(tools, "demo-apktool");
        FileUtils.writeStringToFile(new File(target, "smali/com/immomo/Crypto.smali"),
                ".class public Lcom/immomo/Crypto;\n.super Ljava/lang/Object;\n\n"
                        + ".method public static native encode([B)[B\n.end method\n\n"
                        + ".method public static key(I)Ljava/lang/String;\n    const-string v0, \"AES\"\n    return-object v0\n.end method\n", "utf-8");
        FileUtils.writeStringToFile(new File(tools, "demo.apk"), "", "utf-8");
        System.setProperty("tools.dir", tools.getPath());
        System.setProperty("tools.target", target.getPath());
    }

    @Test
    public void toolEntryV2WritesTheMatchedMethods() throws Exception {
        ToolEntryV2.main(new String[]{new File(tools, "demo.apk").getPath()});

        String out = FileUtils.readFileToString(new File(tools, "output.list.txt"), "utf-8");
        assertTrue(out, out.contains("public static com.immomo.Crypto.key(I),{AES}"));
        assertTrue(out, out.contains("public static native com.immomo.Crypto.encode([B),{}"));
    }

    @Test
    public void toolEntryListsTheNativeMethods() throws Exception {
        ToolEntry.main(new String[0]);

        String out = FileUtils.readFileToString(new File(tools, "native.format.list.txt"), "utf-8");
        assertTrue(out, out.equals("hookPoints.add(new HookPoint(\"com.immomo.Crypto\", \"encode\", observeMethodHookCallback));\n"));
    }

    @Test
    public void cmdEndsForAChildThatWritesMuchToStderrFirst() throws Exception {
        FileUtils.writeStringToFile(new File(tools, "noisy.sh"), "seq 20000 >&2\necho done\n", "utf-8");
        PrintStream stderr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        FutureTask<String> cmd = new FutureTask<>(() -> ToolEntry.CMD("sh noisy.sh"));
        try {
            new Thread(cmd).start();
            assertEquals("done\n", cmd.get(30, TimeUnit.SECONDS));
        } finally {
            System.setErr(stderr);
        }
        assertTrue(printed.toString().startsWith("1\n2\n") && printed.toString().contains("\n20000\n"));
    }
}
