/*
 * Moves IDBModel objects to and from the cache files that CacheFileManager locates. The model's
 * type selects the path: the push service id file, or an app cache file keyed by the model's name.
 * The model then serializes itself through a Data stream. loadModel sets the model's input type
 * and resets it before any reading, so an unsuccessful load still leaves the model cleared.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import com.drarivik.ShouJiKong.AndroidDaemon.db.model.AppCacheModel;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DBModelStreamer {
	private static DBModelStreamer instance = null;
	private DBModelStreamer()
	{}

	public static synchronized DBModelStreamer getInstance() {
		if (DBModelStreamer.instance == null) {
			DBModelStreamer.instance = new DBModelStreamer();
		}

		return DBModelStreamer.instance;
	}

	/**
	 * Returns false for unknown or resource input, or when no output stream opens. It returns true
	 * after a file write, and also for any other input type, which writes nothing.
	 */
	public static boolean saveModel(IDBModel model) throws IOException {
		boolean bRet = false;
		OutputStream fos = null;
		IDBModel.InputType type = model.getInputType();

		if (IDBModel.InputType.Input_Unknown != type)
			if (IDBModel.InputType.Input_From_Resource != type) {
				if (IDBModel.InputType.Input_From_File == type) {
					switch (model.getModelType()) {
					case Model_PushServiceID:
						if (model.getInputType() == IDBModel.InputType.Input_From_File) {
							String filePath = CacheFileManager.getInstance().getPushServiceIdPath();
							fos = CacheFileManager.getInstance().openCacheOutput(CacheFileManager.getPushServiceIdPath());
						}
						break;
					
					case Model_AppCache:
						if (model.getInputType() == IDBModel.InputType.Input_From_File) {
							fos = CacheFileManager.getInstance().openCacheOutput(CacheFileManager
									.getJsonCachePath(((AppCacheModel) model).getName()));
						}
						break;
					}

					// A null stream comes from a null path (for example external storage unmounted
					// for the push id) or a model type with no case.
					if (null == fos) {
						return false;
					} else {
						DataOutputStream dos = new DataOutputStream(fos);

						model.writeTo(dos);

						dos.flush();

						dos.close();
						fos.close();
					}
				}

				bRet = true;
			}

		return bRet;
	}

	public static boolean loadModel(IDBModel model, IDBModel.InputType type)
			throws IOException {
		InputStream inStream = null;
		boolean bShouldLoadFromFile = false;
		String filePath = null;

		// Unknown input returns false before the model is touched. Other types set and reset the
		// model first, so database input returns false with a cleared model.
		if (IDBModel.InputType.Input_Unknown == type) {
			bShouldLoadFromFile = false;
		} else {
			model.setInputType(type);
			model.reset();

			if (IDBModel.InputType.Input_From_Database != type) {
				switch (model.getModelType()) {
				case Model_PushServiceID:
					if (model.getInputType() == IDBModel.InputType.Input_From_File) {
						filePath = CacheFileManager.getInstance().getPushServiceIdPath();
						bShouldLoadFromFile = true;
					}
					break;
				case Model_AppCache:
					if (model.getInputType() == IDBModel.InputType.Input_From_File) {
						filePath = CacheFileManager.getInstance()
								.getJsonCachePath(((AppCacheModel) model)
										.getName());
						bShouldLoadFromFile = true;
					}
					break;
				}

				if (bShouldLoadFromFile) {
					inStream = CacheFileManager
							.getInstance().openCacheInput(filePath);
				}

				// A missing file gives a null stream, so the method returns false and the model
				// stays in its reset state.
				if (null == inStream) {
					bShouldLoadFromFile = false;
				} else {
					DataInputStream streamReader = new DataInputStream(
							inStream);

					model.readFrom(streamReader);

					inStream.close();
					streamReader.close();
				}

			}

		}
		return bShouldLoadFromFile;
	}
}
