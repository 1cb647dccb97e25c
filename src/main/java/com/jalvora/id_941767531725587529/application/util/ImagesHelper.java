/*
 * Picks an image URL from a JSON list of sized variants, either to fit a screen or to reach a
 * width. Both pickers scan in list order and fall back to the last entry when none qualifies.
 */
package com.jalvora.id_941767531725587529.application.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagesHelper {
	public String getAppropriateURL(int screenWidth, int screenHeight, JSONArray images, boolean shouldFill) {
		ArrayList<Image> imagesArray = getArrayListImages(images);
		for (int i = 0; i < imagesArray.size(); i++) {
			// Without fill, an image wider or taller than the screen qualifies; with fill it must
			// exceed both. On a 1080x1920 screen, a 1440x1280 image qualifies without fill but not
			// with it.
			if ((!shouldFill && (imagesArray.get(i).getX() > screenWidth || imagesArray.get(i).getY() > screenHeight))
					|| (shouldFill && imagesArray.get(i).getX() > screenWidth && imagesArray.get(i).getY() > screenHeight)) {
				return imagesArray.get(i).getUrl();
			}
		}
		return imagesArray.isEmpty() ? "" : imagesArray.get(imagesArray.size() - 1).getUrl();
	}

	public String getAppropriateURLX(int xSize, JSONArray images) {
		if (images.length() >= 1) {
			ArrayList<Image> imagesArray = getArrayListImages(images);
			for (int i = 0; i < imagesArray.size(); i++) {
				// Takes the first image at least xSize wide, counting equal widths, unlike the
				// strict comparison above.
				if (imagesArray.get(i).getX() >= xSize)	return imagesArray.get(i).getUrl();
			}
			return imagesArray.get(imagesArray.size() - 1).getUrl();
		}
		return ("");
	}

	private ArrayList<Image> getArrayListImages(JSONArray images) {
		ArrayList<Image> imagesArray = new ArrayList<>();
		for (int i = 0; i < images.length(); i++) {
			try {
				JSONObject currentImage = images.getJSONObject(i);
				// An entry missing width, height or url is printed and skipped, so list indexes
				// can differ from the JSON array's.
				imagesArray.add(new Image(currentImage.getInt("width"), currentImage.getInt("height"), currentImage.getString("url")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imagesArray;
	}

    class Image {
        int x, y;
        String url;

        public Image(int x, int y, String url) {
            this.x = x;
            this.y = y;
            this.url = url;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public String getUrl() {
            return url;
        }
    }
}
