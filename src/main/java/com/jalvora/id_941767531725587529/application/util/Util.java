package com.jalvora.id_941767531725587529.application.util;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers only; the class holds no state.
 */
public class Util
{

    /**
     * Returns true if a location provider is available (GPS) 
     * @param context a Context (ie: Activity)
     * @return true if a location provider is available, false otherwise
     */
    public static boolean isLocationEnabled(Context context) {
        // Only the GPS provider is checked, so a device with network location alone reports false.
        LocationManager mgr  = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return mgr.isProviderEnabled(LocationManager.GPS_PROVIDER); //TODO Could also add other providers;
    }

    /**
     * Splits a string into multiple substrings
     * @param s A string
     * @param interval interval to chop at
     * @return An array of Strings. Last one is less than or equal to other(the rest)
     * (anything past the interval amount falls into the last array element)
     */
    public static String[] splitStringEvery(String s, int interval) {
        // Piece count is the length divided by interval, rounded up: "ABCDE" with interval 2 gives
        // 3 pieces, "AB", "CD" and "E".
        int arrayLength = (int) Math.ceil(((s.length() / (double)interval)));
        String[] result = new String[arrayLength];

        int j = 0;
        int lastIndex = result.length - 1;
        for (int i = 0; i < lastIndex; i++) {
            result[i] = s.substring(j, j + interval);
            j += interval;
        } //Add the last bit
        // The last piece takes whatever is left, which is interval characters or fewer.
        result[lastIndex] = s.substring(j);

        return result;
    }

    /**
     * Converts to Imperial Distance (Miles)
     * @param metricInMeters current metric in meters
     * @return the distance in miles, formatted (to one decimal place, ie: 12.3mi)
     */
    private static String  metricMetersToImperialDistance(float metricInMeters) {
        // 0.000621371 miles per meter, so 1609.34 m is about 1.0 mi and the 0.1 mi threshold below
        // is about 161 m.
        float distanceInMile = metricInMeters * (0.000621371f);
        String result;

        if (distanceInMile < 0.1) {
            result = "< 0.1mi";
        } else {
            result = String.format(Locale.getDefault(), "%.1f",distanceInMile);
            String[] f = result.split("\\.");
            // The part after the separator is the single formatted decimal. "12.0" becomes "12mi",
            // while "12.3" stays "12.3mi".
            int modulus = Integer.valueOf(f[f.length-1]); //take the last element
            //If the modulus is zero, we don't have any remainings
            if (modulus == 0) {
                result = f[0];
            }
            result += "mi";
        }

        return  result;
    }

    /**
     * Converts to Metric Distance (Kilometers)
     * @param meters the distance in meters to be converted
     * @return the string metric in kilometers
     */
    private static String metersToKmDistance(float meters) {
        String res;
        if (meters < 100) {
            res = "< 0.1 km";
        } else {
            float kmInMeter = 1000;
            float distanceInKM = meters / kmInMeter;

            res = String.format(Locale.getDefault(), "%.1f",distanceInKM);
            // The default locale decides whether the decimal separator is "." or ",". For example,
            // 1500 m gives "1.5km", 2000 m gives "2km" and anything under 100 m gives the fixed
            // text.
            String[] f = (res.contains(".")) ? res.split("\\.") : res.split(",");
            int modulus = Integer.valueOf(f[f.length-1]); //take the last element
            //If the modulus is zero, we don't have any remainings
            if (modulus == 0) {
                res = f[0];
            }
            res += "km";
        }
        return res;
    }

    /**
     * Besides the US, there are two countries which use the imperial system:
     * Liberia & Myanmar
     * @param meters current meters to convert
     * @return either KM or mi
     */
    public static String getDistanceFormatted(float meters) {
        Locale locale = Locale.getDefault();
        String distance;

        // The US locale, or a country code of Myanmar (MMR) or Liberia (LBR), gets miles; every
        // other locale gets kilometers.
        if (locale == Locale.US || locale.getISO3Country().equals("MMR") || locale.getISO3Country().equals("LBR")) {
            distance =  Util.metricMetersToImperialDistance(meters);
        } else {
            distance = metersToKmDistance(meters);
        }

        return distance;
    }


    /**
     * Checks whether a color is dark, based on its perceived luminance.
     * @param colorInHex A color string, ie: #FF000000
     * @return true if the color is dark
     */
    public static boolean isColorDark(String colorInHex) {
        int colorInt = Color.parseColor(colorInHex);
        // The standard luma weights for red, green and blue. Mid grey 128 gives a darkness of
        // 0.498, which is not dark, while 127 gives 0.502, which is dark. A darkness of exactly
        // 0.5 counts as dark.
        double darkness = 1-(0.299*Color.red(colorInt) + 0.587*Color.green(colorInt) + 0.114*Color.blue(colorInt))/255;
        return !(darkness < 0.5);
    }

    /**
     * Makes a color darker or lighter, depending on the number. We take its hsv value
     * and change the value component before turning it back into a color.
     * @param colorInHex A color string, ie: #FF000000
     * @param howMuch How much should we mutate the color? Between 0 to 2. If between 0 and 1, we
     *                want to darken the color, if between 1 and 2 we want to lighten the value
     * @return Mutated <b>int</b> color.
     */
    public static int hueColor(String colorInHex, float howMuch) {
        float[] hsv = new float[3];
        int color = Color.parseColor(colorInHex);

        Color.colorToHSV(color, hsv);
        if (howMuch < 1) {
            hsv[2] *= howMuch;
        } else {
            // Lightening moves V toward 1: howMuch 1 keeps it and 2 gives full value. V 0.4 with
            // howMuch 1.5 gives 1 - 0.5 * 0.6 = 0.7. Below 1, V is scaled, so 0.5 halves it.
            hsv[2] = 1 - ( (2-howMuch)  * (1-hsv[2]) );
        }
        return Color.HSVToColor(hsv);
    }

    /**
     * Writes to "<pageID>_json.json" inside the private app dir named appID, replacing any earlier
     * content. getFile builds the same path, so the two names must stay in step. Returns false
     * only for a null context or a write error; a null jsonString writes nothing and returns true.
     */
    public static boolean saveJson(Context context,String appID, String pageID, String jsonString) {
        String filename = pageID + "_json.json";
        boolean success;

        if (context == null) {
            success = false; } else {
            success = true;

            File dir = context.getDir(appID, Context.MODE_PRIVATE); //Creating an internal dir;
            File jsonFile = new File(dir, filename); //Getting a file within the dir.

            if (jsonString != null) {
                try {

                    FileWriter file = new FileWriter(jsonFile);
                    BufferedWriter out = new BufferedWriter(file);
                    out.write(jsonString);
                    out.flush();
                    out.close();

                } catch (IOException e) {
                    success = false;
                    e.printStackTrace();
                }



            }
        }
        return success;
    }

    public static File getFile(Context context, String appID, String pageID) {
        String filename = pageID + "_json.json";
        File path = context.getDir(appID, Context.MODE_PRIVATE);
        return new File(path, filename);

    }

    /**
     * readLine drops line terminators, so a multi-line file comes back as one joined line. Returns
     * null when the file is missing or cannot be read.
     */
    public static String getStringFromFile(File file) {
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);

            // This will reference one line at a time
            String line;
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            // Always close files.
            fileReader.close();
            bufferedReader.close();

            return stringBuilder.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int getFractionBetweenColors(String startColor, String endColor, float fraction) {
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        // ArgbEvaluator receives endColor as its start value here, so fraction 0 returns endColor
        // and 1 returns startColor.
        Object color = argbEvaluator.evaluate(fraction, Color.parseColor(endColor), Color.parseColor(startColor));
        return (int) color;
    }

    /**
     * Builds one "#rrggbb" string whose channels are each the highest value of that channel among
     * the colors kept by the filter below. The menu background is listed twice, so it is counted
     * twice. If no color is kept, the result is "#000000".
     */
    public static String findDominantColor(JsonHelper.DesignHelper dh) {
        //Creating an ArrayList of all the colors
        ArrayList<String> arrColors = new ArrayList<>();

        arrColors.add(dh.getContent().getColors().getBackground());
        arrColors.add(dh.getContent().getColors().getTopbarBackground());
        arrColors.add(dh.getContent().getColors().getTitle());
        arrColors.add(dh.getContent().getColors().getDetail());
        arrColors.add(dh.getContent().getColors().getForeground());
        arrColors.add(dh.getContent().getColors().getLink());
        arrColors.add(dh.getMenu().getColors().getBackground());
        arrColors.add(dh.getMenu().getColors().getText());
        arrColors.add(dh.getMenu().getColors().getTextSelected());
        arrColors.add(dh.getMenu().getColors().getBackground());

        ArrayList<Integer> hmColor = new ArrayList<>();
        hmColor.add(0, 0);
        hmColor.add(1, 0);
        hmColor.add(2, 0);

        int[] highestColorCount = new int[]{0,0,0};
        for (int i = 0; i < arrColors.size(); i++) {
            // Each color is split into two-digit hex pairs and the first three are read as red,
            // green and blue, so values are expected as #RRGGBB.
            String tmp = arrColors.get(i).replace("#", "");
            ArrayList<Integer> arrRGB = new ArrayList<>();
            for (String rgb : Util.splitStringEvery(tmp, 2)) {
                arrRGB.add(Integer.valueOf(rgb, 16));
            }

            //disregard the color unless one of its components lies between the limits
            boolean disregardValue = true;
            int maxHigh = 200; //Individual Values
            int maxLow = 60;
            // A color is kept only if some component lies in 61..199. For example, #806040 and
            // #40A020 both pass, and together they give #80a040.
            for (int y = 0; y < arrRGB.size(); y++) {
                if ((arrRGB.get(y) > maxLow) && (arrRGB.get(y) < maxHigh)) {
                    disregardValue = false;
                }
            }

            if (!disregardValue) {
                //check if the value is higher than what we already have
                if (hmColor.get(0) < arrRGB.get(0)) {
                    hmColor.set(0,arrRGB.get(0));
                }

                if (hmColor.get(1) < arrRGB.get(1)) {
                    hmColor.set(1,arrRGB.get(1));
                }

                if (hmColor.get(2) < arrRGB.get(2)) {
                    hmColor.set(2,arrRGB.get(2));
                }

                //get the highest value and later use it to compare between values
                int highestValue = 0;
                for (int y = 0; y < highestColorCount.length; y++) {
                    if (arrRGB.get(y) > highestValue) {highestValue = arrRGB.get(y);}
                }

                //count the components holding the highest value
                for (int y = 0; y < highestColorCount.length; y++) {
                    // On a tie, every channel holding the highest value is counted.
                    if (arrRGB.get(y) == highestValue) {highestColorCount[y]++;}
                }
            }
        }


        int highestCount = 0;
        for (int i : highestColorCount) {
            if (highestCount < i) { highestCount = i; }
        }

        String dominantColor = "#";

        for (int i = 0; i < highestColorCount.length; i++) {
            if (highestColorCount[i]-1 >= highestCount) {hmColor.set(i, 0);}
            String hexVal = Integer.toString(hmColor.get(i), 16);
            // Integer.toString gives a single digit below 16, so 10 becomes "a" and is padded to
            // "0a" to keep six hex digits.
            if (hexVal.length() < 2) { hexVal = "0" + hexVal; }
            dominantColor += hexVal;
        }

        return dominantColor;
    }

    //Check if we have permission granted (only from API version 23 on)
    public static boolean checkPermission(Context context, String action) {
        // Below API 23, permissions are granted at install time, so the result is true. A null
        // context always gives false.
        return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(action) == PackageManager.PERMISSION_GRANTED);
    }

    public static Drawable getDrawable(Context context, int resID) {
        Drawable d;

        // From API 21 the theme-aware overload is used, here with no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d = context.getResources().getDrawable(resID, null);
        } else {
            d = context.getResources().getDrawable(resID);
        }

        return d;
    }

    /**
     * Parses an ISO 8601 date string.
     * @param iso8601string The date as string
     * @return a Date object, or null if the string is empty or can't be parsed
     */
    public static Date isoStringToDateInstance(String iso8601string) {
        Date d = null;
        if (iso8601string.isEmpty()) {
            return d;
        }

        // The Z pattern letter accepts "+0000" but not a literal "Z". The pattern also requires
        // milliseconds, so a string without ".SSS" yields null.
        iso8601string = iso8601string.replace("Z", "+0000");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        try {
            d = df.parse(iso8601string);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Retrieves the first capture group of [regex] for each match in the [string] we provide
     *
     * @param str
     * @param regex
     * @return an ArrayList of Strings
     */
    public static ArrayList<String> regexCaptureGroups(String str, String regex) {
        // The regex needs at least one capture group, since group 1 is read for each match. An
        // optional group that did not take part adds a null entry.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);

        ArrayList<String> capturesList = new ArrayList<>();

        while (m.find()) {
            String capture = m.group(1);
            capturesList.add(capture);
        }

        if (capturesList.isEmpty()) {
            // With no match, the list holds a single empty string, so callers can always read
            // index 0.
            capturesList.add(""); //To avoid an Indexoutofbounds exception
        }


        return capturesList;
    }

    /**
     * Scales the alpha channel of a color by the given factor, keeping its red, green and blue values
     * @param rgb ARGB hex value for a color
     * @param alpha Value between 0 and 1
     * @return the color with the scaled alpha
     */
    public static int applyAlphaToColor(int rgb, float alpha) {
        int alphaIntPercent = (rgb >> 24) & 0xFF; //Shift and keep only the 8 LSB
        int redValue = (rgb >> 16) & 0xFF;
        int greenValue = (rgb >> 8) & 0xFF;
        int blueValue = rgb & 0xFF;

        // Alpha is scaled and truncated: 0xFF with 0.5 gives 127. Red, green and blue are copied
        // unchanged.
        int newColor = ((int) (alphaIntPercent * alpha) << 24) + (redValue << 16) + (greenValue << 8) + blueValue;

        Log.d("COLOR/COLOR_WITH_ALPHA ", rgb + " / " + newColor);
        return newColor;
    }

    /**
     * Draws a circular bitmap onto the ImageView We provide
     * @param iv ImageView we want to manipulate
     * @param bitmap The Bitmap that we provide
     */
    public static void drawCircle(ImageView iv, Bitmap bitmap) {
        // The output is ARGB_8888 and cleared to transparent, so the area outside the circle stays
        // see-through.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        int center_x = bitmap.getWidth() / 2;
        int center_y = bitmap.getHeight() / 2;

        // The circle's diameter is the shorter side, centered in the bitmap.
        canvas.drawCircle(center_x, center_y, Math.min(center_x, center_y), paint);
        // SRC_IN keeps bitmap pixels only where the opaque circle was drawn. The paint color
        // matters only for its alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        iv.setImageBitmap(output);
    }
}
