/*
 * Reads a per-app JSON file from the app's private storage directory named by the app ID and
 * returns its whole text, or null when the file is absent or reading fails.
 */
package com.jalvora.id_941767531725587529.application.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class APSApplicationHelper {


	public static String getAppString(Context context, String appID) {

		String appString = null;
		File dir = context.getDir( appID, Context.MODE_PRIVATE);
		File file = new File(dir, appID + "_json"+".json");

		if (file.exists()) {
			try {
				FileReader reader = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(reader);

				StringBuilder stringBuilder = new StringBuilder();
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					// readLine strips line terminators, so the lines are joined with no newline
					// between them.
					stringBuilder.append(line);
				}
				reader.close();
				bufferedReader.close();
				appString = stringBuilder.toString();
				return appString;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return appString;
	}

}
