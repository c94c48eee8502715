/*
 * Static helpers for closing streams and HTTP clients, deleting files, decoding, resizing,
 * rotating and saving bitmaps, reading text files, and downloading URLs into the cache. Downloads
 * go through IDGenerator: downlaod returns the cached path for a known address, otherwise it
 * fetches the body into the hashed cache file. getBitmapFromWeb and getDrawableFromWeb may shrink
 * that file in place with scale before decoding it. The decoders catch every Throwable, print it
 * and return null, while the save, read and scale methods throw IOException to the caller.
 */
package wm.android.lybrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class IOUtils {

    /**
     * Accepts null and prints close errors instead of rethrowing, so it can run in cleanup without
     * hiding an earlier failure.
     */
    public static void closeGracefully(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeGracefully(HttpClient httpClient) {
        if (httpClient != null) {
            try {
                ClientConnectionManager con = httpClient.getConnectionManager();
                if (con != null) {
                    // Shutting down the connection manager releases the client's connections;
                    // downlaod relies on this in its finally block.
                    con.shutdown();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    public static void delete(File file)  {

        // Children are deleted first because java.io.File cannot delete a non-empty directory. The
        // boolean results of delete are ignored.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                delete(f);
            }
            doDelete(file);
        } else {
            doDelete(file);
        }
    }

    private static void doDelete(File file) {
        file.delete();
    }

    public static BitmapDrawable getBitmapDrawable(String path) {
        BitmapDrawable drawable = null;
        InputStream bitmapInputStream = null;
        try {
            bitmapInputStream = new FileInputStream(new File(path));
            // The app's Resources plus the density from Util let the drawable scale to the screen.
            // On any failure the result is null, and the stream is closed either way.
            drawable = new BitmapDrawable(WMApp.getApp().getResources(),
                    bitmapInputStream);
            drawable.setTargetDensity(Util.getUtil().getDensityDpi());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        IOUtils.closeGracefully(bitmapInputStream);
        return drawable;
    }

    public static BitmapDrawable getBitmapDrawable(Bitmap bitmap) {
        BitmapDrawable drawable = null;
        try {
            drawable = new BitmapDrawable(WMApp.getApp().getResources(), bitmap);
            drawable.setTargetDensity(Util.getUtil().getDensityDpi());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static Bitmap getBitmapFromApsolutePath(String fileName) {
        InputStream bitmapInputStream = null;
        Bitmap tmp = null;
        try {
            bitmapInputStream = new FileInputStream(fileName);
            // decodeStream returns null for data it cannot decode, so a null result covers both a
            // missing file and an unreadable image.
            tmp = BitmapFactory.decodeStream(bitmapInputStream);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        IOUtils.closeGracefully(bitmapInputStream);
        return tmp;
    }

    public static Drawable getDrawableApsolutePath(String fileName) {
        BitmapDrawable drawable = null;
        InputStream bitmapInputStream = null;
        try {
            bitmapInputStream = new FileInputStream(fileName);
            // Uses the constructor without Resources, so the density is set explicitly right
            // after.
            drawable = new BitmapDrawable(bitmapInputStream);
            drawable.setTargetDensity(Util.getUtil().getDensityDpi());
            Log.d("", "setTargetDensity 2 =" + Util.getUtil().getDensityDpi());
        } catch (Throwable e) {
            Log.d("", "getDrawableFromAssets=" + fileName);
            e.printStackTrace();
        }
        IOUtils.closeGracefully(bitmapInputStream);

        return drawable;
    }


    public static Bitmap getBitmapFromInputStream(InputStream input) {
        InputStream bitmapInputStream = null;
        Bitmap tmp = null;
        try {
            // The caller's stream is not closed here; the caller keeps ownership of it.
            tmp = BitmapFactory.decodeStream(input);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        IOUtils.closeGracefully(bitmapInputStream);
        return tmp;
    }


    public static String doResize(double maxWidth, InputStream input,
                                  String pathToSave) throws IOException {

        Bitmap tmp = getBitmapFromInputStream(input);

        double width = tmp.getWidth();
        double height = tmp.getHeight();
        double per;
        // Only shrinks. Example: maxWidth 480 on a 960x640 image gives per 0.5 and 480x320, while
        // a 320-wide image gives per 1.5 and is written unchanged.
        per = maxWidth / width;
        if (per < 1) {

            Bitmap resized = Bitmap.createScaledBitmap(tmp,
                    (int) (width * per), (int) (height * per), true);
            tmp.recycle();
            tmp = resized;
        }

        FileOutputStream out = new FileOutputStream(pathToSave);

        // PNG is lossless, so the quality value of 100 has no effect on it.
        tmp.compress(Bitmap.CompressFormat.PNG, 100, out);

        out.flush();
        out.close();

        // The bitmap is recycled after writing, including the caller's decoded one when no resize
        // happened.
        tmp.recycle();

        return pathToSave;
    }

    public static String saveBitmap(Bitmap bitmap, String pathToSave)
            throws IOException {
        FileOutputStream out = new FileOutputStream(pathToSave);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        out.flush();
        out.close();

        // Recycles the bitmap it was given, so the caller must not draw or reuse it afterwards.
        bitmap.recycle();

        return pathToSave;
    }

    public static String saveFile(InputStream input, String pathToSave)
            throws IOException {
        FileOutputStream output = new FileOutputStream(pathToSave);
        // Copies the whole stream but leaves the input open for the caller to close.
        org.apache.commons.io.IOUtils.copy(input, output);
        output.flush();
        output.close();
        return pathToSave;
    }

    public static String readFile(String pathname) throws IOException {

        File file = new File(pathname);
        StringBuilder fileContents = new StringBuilder((int) file.length());
        Scanner scanner = new Scanner(file);
        String lineSeparator = System.getProperty("line.separator");

        try {
            while (scanner.hasNextLine()) {
                // Every line, including the last, gets the system separator, so a file without a
                // trailing newline gains one.
                fileContents.append(scanner.nextLine() + lineSeparator);
            }
            return fileContents.toString();
        } finally {
            scanner.close();
        }
    }

    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            // Rotation is about the bitmap's centre. A zero angle or a null bitmap returns the
            // input unchanged.
            m.setRotate(degrees, (float) b.getWidth() / 2,
                    (float) b.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                        b.getHeight(), m, true);
                // When a new bitmap was created, the original is recycled, so callers must use
                // only the returned one.
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                throw ex;
            }
        }
        return b;
    }

    /**
     * Turns the EXIF orientation into degrees for rotate. A missing tag or a flipped or transposed
     * orientation gives 0.
     */
    public static int getAngle(String imagepath) throws IOException {
        ExifInterface exif = new ExifInterface(imagepath);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int rotate = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }
        return rotate;

    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Subsampling is applied only when both sides are at least twice the request, and then
        // uses the smaller side. Example: 2000x1500 with 500x500 gives round(1500 / 500) = 3,
        // while 900x900 gives 1 because 900 < 1000.
        if (height >= reqHeight * 2 && width >= reqWidth * 2) {
            if (height > reqHeight || width > reqWidth) {

                // Use the ratio of the smaller dimension
                if (width > height) {
                    inSampleSize = Math.round((float) height / (float) reqHeight);
                } else {
                    inSampleSize = Math.round((float) width / (float) reqWidth);
                }
            }
        } else {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    public static void scale(String photo, int maxWidth) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight, without allocating pixels. The stream
        // is then closed and reopened because the pass consumes it.
        options.inJustDecodeBounds = true;

        File f1 = new File(photo);

        FileInputStream fileInputStream1 = null;
        fileInputStream1 = new FileInputStream(f1);

        BitmapFactory.decodeStream(fileInputStream1, null, options);
        fileInputStream1.close();

        int reqWidth = maxWidth;
        int reqHeight = maxWidth;
        int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        if (inSampleSize < 1) {
            inSampleSize = 1;
        }

        BitmapFactory.Options newOption = new BitmapFactory.Options();
        newOption.inSampleSize = inSampleSize;
        FileInputStream fis = new FileInputStream(photo);
        // The decoder may round inSampleSize to a power of two, so the size after this step is
        // only approximate.
        Bitmap bitmap = BitmapFactory.decodeStream(fis, null, newOption);
        fis.close();
        // A file that does not decode is left as it is; the output stream below would empty it.
        if (bitmap == null) {
            throw new IOException("Not an image: " + photo);
        }

        // Opening the stream truncates the original file, so this must come after the full decode
        // into memory.
        FileOutputStream out = new FileOutputStream(photo);

        Bitmap tmp = bitmap;
        double width = tmp.getWidth();
        double height = tmp.getHeight();
        double per;
        // Exact downscale to maxWidth. Example: a 4000x3000 photo with maxWidth 800 samples by
        // round(3000 / 800) = 4 to 1000x750, then per 0.8 gives 800x600.
        per = maxWidth / width;
        if (per < 1) {
            Bitmap resized = Bitmap.createScaledBitmap(tmp,
                    (int) (width * per), (int) (height * per), true);
            tmp.recycle();
            tmp = resized;
        }

        // The result always overwrites the source as JPEG, whatever its original format was.
        tmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

        tmp.recycle();

        out.close();
    }

    public static Bitmap getBitmapFromWeb(String pathUrl, int maxWidth) {
        Bitmap bitmap = null;
        try {
            String pathLoacal = downlaod(pathUrl);
            if (pathLoacal != null) {

                // A maxWidth of 0 or less skips scaling. Scaling rewrites the cached file, so
                // later cache hits get the already-scaled image.
                if (maxWidth > 0) {
                    IOUtils.scale(pathLoacal, maxWidth);
                }
                bitmap = IOUtils.getBitmapFromApsolutePath(pathLoacal);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Drawable getDrawableFromWeb(String pathUrl, int maxWidth) {
        Drawable drawable = null;
        try {
            String pathLoacal = downlaod(pathUrl);
            if (pathLoacal != null) {
                if (maxWidth > 0) {
                    IOUtils.scale(pathLoacal, maxWidth);
                }
                drawable = IOUtils.getDrawableApsolutePath(pathLoacal);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static String getStringFromFile(String path) {
        StringBuilder builder = new StringBuilder();
        FileInputStream in = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(path);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            // Lines are joined without separators and read with the default charset. A failure
            // returns whatever was read up to that point.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        IOUtils.closeGracefully(in);
        IOUtils.closeGracefully(reader);
        return builder.toString();
    }

    private static void closeGracefully(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static String downlaod(String address) throws ClientProtocolException, IOException {
        String path;
        // A known address returns its cached path with no network access.
        if (IDGenerator.getIDGenerator().containsKey(address)) {
            path = IDGenerator.getIDGenerator().getPath(address);
        } else {
            // Getting the file also records the address in IDGenerator's map before the request is
            // made.
            File pathFile = IDGenerator.getIDGenerator().createPathFile(
                    address);
            URI uri = URI.create(address);

            HttpParams httpParameters = new BasicHttpParams();
            // A connect timeout of 10000 ms is set; no other HTTP parameter is set here.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);

            HttpGet httpRequest = new HttpGet(uri);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            try {
                HttpResponse response;
                response = httpclient.execute(httpRequest);

                int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 returns null and writes nothing.
                if (statusCode != HttpStatus.SC_OK) {
                    Log.d("", "DOWNLAOD ERROR address=" + address + " status="
                            + statusCode);
                    path = null;
                } else {
                    HttpEntity entity = response.getEntity();
                    // BufferedHttpEntity reads the whole body into memory before Util.copy writes
                    // it to the cache file.
                    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
                            entity);
                    InputStream instream = bufHttpEntity.getContent();
                    Util.getUtil().copy(pathFile, instream);
                    path = pathFile.getAbsolutePath();
                }
            } finally {
                // The client is shut down whether the request succeeded or threw. Exceptions still
                // propagate to the caller.
                closeGracefully(httpclient);
            }
        }
        return path;
    }

    public static String deleteHTMLtags(String htmlString) {
        // The non-greedy pattern removes each <...> span separately. Example: "<b>Hi</b> there"
        // becomes "Hi there". Entities such as &amp; are left as they are.
        String noHTMLString = htmlString.replaceAll("\\<.*?>", "");
        return noHTMLString;
    }
}
