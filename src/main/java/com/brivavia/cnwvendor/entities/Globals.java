/*
 * Holds app-wide static state, such as server addresses, login values and the current shipment
 * lists, plus helpers shared across screens. It reads and writes string settings in the private
 * "cnw" SharedPreferences and starts CNWIsraelTask instances. It stores a list of PostEntity
 * objects in a private file with Java serialization, and it finds or removes shipments in a list
 * by shipmentGUID.
 */
package com.brivavia.cnwvendor.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.brivavia.cnwvendor.tasks.CNWIsraelTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.List;

public class Globals {

	public static boolean debug = false;
	public static final String GENERAL_TAG = "aaaa";
	public static final String NETWORK_TAG = "bbbb";
	/**
	 * Both addresses can be overridden by JVM system properties; otherwise the given defaults
	 * apply.
	 */
	public static final String server = System.getProperty("cnw.server", "http://203.0.113.10/android-1.0/services");
	public static final String PATH = System.getProperty("cnw.path", "https://webservices.example/");
	public static final String SER_FILE = "post.dat";
	public static String userGUID = "00000000-0000-0000-0000-000000000000";
	public static List<Shipment> pickupShipments;
	public static List<Shipment> deliveryShipments;
	public static String userName;
	public static String password;
	public static File mediaFile = null;
	public static Shipment shipment;

	/**
	 * Each call returns a new instance. SimpleDateFormat is not thread-safe, so one instance must
	 * not be shared between threads.
	 */
	public static SimpleDateFormat getFormatter() {
		return new SimpleDateFormat("dd-MM-yy HH:mm");
	}

	public static String getPreferencesValue(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("cnw", Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}

	public static void setPreferencesValue(Context context, String key, String value) {
		// Null keys or values are ignored, so this cannot clear a key; removePreferencesValue does
		// that. commit writes synchronously and blocks the caller.
		if (key != null && value != null) {
			SharedPreferences prefs = context.getSharedPreferences("cnw", Context.MODE_PRIVATE);
			prefs.edit().putString(key, value).commit();
		}
	}

	public static void removePreferencesValue(Context context, String key) {
		if (key != null) {
			SharedPreferences prefs = context.getSharedPreferences("cnw", Context.MODE_PRIVATE);
			prefs.edit().remove(key).commit();
		}
	}

	public static void executeTask(CNWIsraelTask task, TaskParam tp) {
		// from Honeycomb on, run the task on the thread pool executor
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) // 11
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tp);
		} else {
			task.execute(tp);
		}			
	}

	/**
	 * Returns null when the file is missing, unreadable or does not hold a serializable object of
	 * a known class, so callers must check for null.
	 */
	public static List<PostEntity> getEntities(Context context) {

		FileInputStream fis = null;
		try {
			fis = context.openFileInput(Globals.SER_FILE);
			ObjectInputStream is;
			is = new ObjectInputStream(fis);
			List<PostEntity> entities = (List<PostEntity>) is.readObject();
			is.close();
			return entities;
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * MODE_PRIVATE overwrites instead of appending, so the file holds only the list from the
	 * latest successful write.
	 */
	public static void writeEntities(Context context, List<PostEntity> entities) {

		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(Globals.SER_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream os;
			os = new ObjectOutputStream(fos);
			os.writeObject(entities);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first shipment whose shipmentGUID equals the given one. Returns null when either
	 * argument is null or nothing matches, and skips shipments with a null GUID.
	 */
	public static Shipment findShipmentInLIst(List<Shipment> shipments, String shipmentGUID) {

		if (shipments != null && shipmentGUID != null) {
			for (Shipment sh : shipments) {
				if (sh.shipmentGUID != null && sh.shipmentGUID.equals(shipmentGUID)) {
					return sh;
				}
			}
		}

		return null;
	}

	/**
	 * Matches by shipmentGUID, so a separate copy of a shipment removes the list's own instance.
	 * Only the first match is removed. Returns false when nothing matches or when the list, the
	 * shipment or its GUID is null.
	 */
	public static boolean removeShipmentFromLIst(List<Shipment> shipments, Shipment shipment) {

		Shipment shipmentToRemove = null;

		if (shipments != null && shipment != null && shipment.shipmentGUID != null) {

			for (Shipment sh : shipments) {
				if (sh.shipmentGUID != null && sh.shipmentGUID.equals(shipment.shipmentGUID)) {
					shipmentToRemove = sh;
					break;
				}
			}

			if (shipmentToRemove != null) {
				return shipments.remove(shipmentToRemove);
			}
		}
		return false;
	}
}
