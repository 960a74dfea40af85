package com.tordafen.odisia.start;

// The start's host (see README "Start"): starts the broker and RM/EM stand-ins on 127.0.0.1 with the example data,
// then runs the app in Robolectric (StartSession) from the launcher or from the deep link given as argument.

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Paths;

import standin.broker.BrokerServer;
import standin.card.BluetoothReader;
import standin.card.EmulatedCard;
import standin.card.Readers;
import standin.sgs.SgsServer;

public class Start {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.logging", "stderr");
        if (args.length > 0) {
            System.setProperty("start.link", args[0]);
        }
        startServers();
        Result result = new JUnitCore().run(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("! " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // Ports are settings: -Dstandin.broker.port (8080) and -Dstandin.sgs.port (8081), both on 127.0.0.1.
    static void startServers() throws Exception {
        new BrokerServer(new File("start/data/broker")).start(Integer.getInteger("standin.broker.port", 8080));
        new SgsServer(Paths.get("start/data/sgs"), Integer.getInteger("standin.sgs.port", 8081));
    }

    // Called inside Robolectric: the card of -Dodisia.card.p12 goes into a USB reader and into a Feitian
    // Bluetooth reader (-Dstart.bluetooth=BT3 or BLE), Bluetooth being on.
    static void plugReader() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        EmulatedCard card = EmulatedCard.fromSettings();
        Readers.plugUsb(application, card);
        BluetoothAdapter.getDefaultAdapter().enable();
        Readers.plugBluetooth("BLE".equals(System.getProperty("start.bluetooth")) ? BluetoothReader.BLE : BluetoothReader.BT3,
                "00:1B:DC:0F:2A:01", card);
    }
}
