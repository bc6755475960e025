package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

public final class NotificationIdStore2
{
	private static SharedPreferences preferences = null;

	public static ArrayList<Integer> pushIds = null;

	/**
	 * Loads every saved id into pushIds on first use so that new ids avoid them. An id is still
	 * generated and saved when that load throws.
	 */
	public static int allocateId(String aKey)
	{
		int pushId = 0;
		try
		{

			if (preferences == null || pushIds == null)
			{
				initPreferences();

				// Ids are stored as int values, so read them back as objects.
				HashMap<String, ?> aidMaps = (HashMap<String, ?>) preferences.getAll();
				if (aidMaps != null && aidMaps.size() > 0)
				{
					Set<String> aidKeySet = aidMaps.keySet();
					for (String key : aidKeySet) { pushIds.add(Integer.parseInt(String.valueOf(aidMaps.get(key)))); }
				}

			}

		} catch (Exception aException)
		{
			Logger.e("NotificationPushPref", aException.getMessage());
		} finally
		{
			pushId = generateId();
			saveId(aKey, pushId);
			if (pushIds != null)
			{
				pushIds.add(pushId);
			}
		}
		return pushId;
	}

	/**
	 * For example, 123 and 7 give "123_7".
	 */
	public static String makeKey(long aId , int anAid)
	{
		String aKey = aId + "_" + anAid;
		return aKey;
	}

	/**
	 * Replaces pushIds with an empty list, so calling this again forgets the ids that allocateId
	 * loaded.
	 */
	public static void initPreferences()
	{
		preferences = DaemonApplication.instance.getSharedPreferences("notificationpushpreferences",
				Context.MODE_PRIVATE);
		pushIds = new ArrayList<Integer>();
	}

	// Save the id under the given key.
	private static void saveId(String key, Integer anId)
	{
		preferences.edit().putInt(key, anId).commit();
	}

	// Read the id for the key, or 0 if preferences are not loaded.
	public static int getId(String key)
	{
		// Generated ids are never below 10000, so 0 also means "no id".
		if (preferences != null) { return readId(key); }
		return 0;
	}

	public static HashMap<String, String> getAllIds()
	{
		// Null until initPreferences has run.
		if (preferences != null) { return (HashMap<String, String>) preferences.getAll(); }
		return null;
	}

	// Generate a random id in [10000, 20000] not yet in the id list.
	private static int generateId()
	{
		int baseId = 10000;
		Random rand = new Random();

		// nextInt gives 0..19999, and the modulo folds that to 0..10000. For example, 15000 gives
		// 4999, which becomes id 14999.
		int pushId = rand.nextInt(20000) % (baseId + 1) + baseId;

		// De-duplication if saved.
		for (Integer tempId : pushIds)
		{
			if (tempId == pushId)
			{
				// Recurses until an unused id comes up.
				pushId = generateId();// Regenerate if is saved.
			}
		}
		return pushId;
	}

	public static void removeId(String aKey)
	{
		// key not null
		if (aKey != null)
		{
			if (preferences == null)
			{
				preferences = DaemonApplication.instance.getSharedPreferences("notificationpushpreferences",
						Context.MODE_PRIVATE);
			}
			// ids list not null
			if (pushIds != null)
			{
				// Must be read before the key is removed below. Otherwise the id reads as 0 and
				// stays in the list.
				int aid = readId(aKey); // get aid from preferences
				for (int i = 0; i < pushIds.size(); i++)
				{
					if (pushIds.get(i) == aid)// find same aid in the id array
					{
						pushIds.remove(i);// remove it
					}
				}
			}
			preferences.edit().remove(aKey).commit(); // remove from preferences
		}
	}

	// Get int preference item, or 0 if it does not exist.
	private static int readId(String key)
	{
		return preferences.getInt(key, 0);
	}

}
