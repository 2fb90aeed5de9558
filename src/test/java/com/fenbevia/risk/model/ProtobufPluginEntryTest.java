package com.fenbevia.risk.model;

import android.app.Application;

import com.fenbevia.risk.sdkv2.proxy.DemoDynamicProxy;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtobufPluginEntryTest {

    @Test
    public void writesProtoTextForTheV2Models() throws Exception {
        File models = Files.createTempDirectory("v2").toFile();
        File out = Files.createTempDirectory("proto").toFile();
        // The files are empty, yet fields appear in the output. So only the file names steer the
        // generator here.
        FileUtils.writeStringToFile(new File(models, "BatteryInfo.java"), "", "utf-8");
        FileUtils.writeStringToFile(new File(models, "BluetoothInfo.java"), "", "utf-8");
        // main reads both directories from these properties, which stay set for the rest of the
        // JVM.
        System.setProperty("proto.src", models.getPath());
        System.setProperty("proto.out", out.getPath());

        ProtobufPluginEntry.main(new String[0]);

        String proto = FileUtils.readFileToString(new File(out, "BatteryInfo.proto"), "utf-8");
        assertTrue(proto, proto.startsWith("syntax = \"proto3\";\npackage com.fenbevia.risk.model.v2.protobuf;\n"));
        // an import names the file the generator writes for that model
        assertTrue(proto, proto.contains("import \"BatteryIntentData.proto\";"));
        // Fields are numbered from 1 in order and indented with a tab. Nested models are named by
        // their own message type.
        assertTrue(proto, proto.contains("message BatteryInfo {\n\tBatteryIntentData batteryIntentData = 1;\n\tBatteryPepertyData batteryPepertyData = 2;\n\tbool isCharging = 3;\n}"));
        // a List field repeats its element's message
        proto = FileUtils.readFileToString(new File(out, "BluetoothInfo.proto"), "utf-8");
        assertTrue(proto, proto.contains("import \"BluetoothDeviceData.proto\";"));
        assertTrue(proto, proto.contains("\trepeated BluetoothDeviceData bondedDevices = "));
    }

    @Test
    public void demoDynamicProxyRuns() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures what main prints, restored in finally even when main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            DemoDynamicProxy.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString(), printed.toString().contains(">>> call method 'foo' prepare\nproxy foo\n<<< call method 'foo' finish"));
    }
}
