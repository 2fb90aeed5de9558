package com.fenbevia.smartkeeper.xposed.tools;

import android.app.Application;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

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
}
