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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

    private static final List<String> READERS = List.of("usb", "bluetooth");
    private static final Set<String> plugged = new HashSet<>();
    private static final Set<String> withCard = new HashSet<>(READERS);
    private static EmulatedCard card;

    // Called inside Robolectric: the card of -Dodisia.card.p12 goes into a USB reader and into a Feitian
    // Bluetooth reader (-Dstart.bluetooth=BT3 or BLE), Bluetooth being on.
    static void plugReader() throws Exception {
        card = EmulatedCard.fromSettings();
        BluetoothAdapter.getDefaultAdapter().enable();
        plug("usb", true);
        plug("bluetooth", true);
    }

    // The user plugs a reader ("usb" or "bluetooth") in or out; it keeps its card, or none, while out.
    static void plug(String reader, boolean in) {
        if (!READERS.contains(reader)) {
            throw new IllegalArgumentException("readers: usb, bluetooth");
        }
        if (!(in ? plugged.add(reader) : plugged.remove(reader))) {
            throw new IllegalStateException("the " + reader + " reader is already " + (in ? "plugged in" : "out"));
        }
        EmulatedCard held = withCard.contains(reader) ? card : null;
        Application application = RuntimeEnvironment.getApplication();
        if (reader.equals("usb")) {
            if (in) {
                Readers.plugUsb(application, held);
            } else {
                Readers.unplugUsb(application);
            }
        } else if (in) {
            Readers.plugBluetooth("BLE".equals(System.getProperty("start.bluetooth")) ? BluetoothReader.BLE : BluetoothReader.BT3,
                    "00:1B:DC:0F:2A:01", held);
        } else {
            Readers.unplugBluetooth();
        }
    }

    // The user puts the card into the reader or takes it out.
    static void card(String reader, boolean in) {
        if (!(in ? withCard.add(reader) : withCard.remove(reader))) {
            throw new IllegalStateException("the card is already " + (in ? "in" : "out of") + " the " + reader + " reader");
        }
        if (plugged.contains(reader) && reader.equals("usb")) {
            if (in) {
                Readers.insertUsbCard(card);
            } else {
                Readers.removeUsbCard();
            }
        } else if (plugged.contains(reader)) {
            if (in) {
                Readers.insertBluetoothCard(card);
            } else {
                Readers.removeBluetoothCard();
            }
        }
    }
}
