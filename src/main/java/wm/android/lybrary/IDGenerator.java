/*
 * Maps string keys such as URLs to file names in the shared cache directory. Each name is the
 * key's MD5 digest in hexadecimal, memoized in a HashMap. init must run before getIDGenerator
 * returns a non-null instance; it creates the single instance once and clears the map on every
 * call. containsKey also counts a key as known when its hashed file already exists on disk, and
 * records it then.
 */
package wm.android.lybrary;

import android.content.Context;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import wm.android.lybrary.network.ImageLoader;

public class IDGenerator {


    /**
     * Maps a key to its hash. An entry means only that the hash was computed, not that the file
     * exists, because createPath and createPathFile add entries without writing anything.
     */
    private HashMap<String, String> keys;
    private static IDGenerator instance = null;

    private IDGenerator() {
        keys = new HashMap<String, String>();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new IDGenerator();
        }
        // Clearing drops only the memoized hashes; files on disk stay and are found again by
        // existFile.
        instance.keys.clear();
    }

    public static IDGenerator getIDGenerator() {
        return instance;
    }

    private String getID(String key) {
        String value;
        if (keys.containsKey(key)) {
            value = keys.get(key);
        } else {
            value = getHash(key);
            keys.put(key, value);
        }
        return value;
    }

    /**
     * True for keys hashed through createPath or createPathFile even when no file was written.
     * Otherwise the disk is checked, and a hit is memoized.
     */
    public boolean containsKey(String key) {
        boolean result = keys.containsKey(key);

        if (!result) {
            result = existFile(key);
            if (result) {
                String md5 = getHash(key);
                keys.put(key, md5);
            }
        }
        return result;
    }

    public void removeValue(String key) {
        // Acts only on keys present in the map; a file whose key was never looked up is not
        // deleted.
        if (keys.remove(key) != null) {
            String keyPath = getHash(key);
            File casheDir = Util.getUtil().getCasheDir();
            File pathFile = new File(casheDir, keyPath);
            if (pathFile.exists()) {
                IOUtils.delete(pathFile);
            }
            // This ImageLoader is the one in this library's network package, not the universal
            // image loader set up at start-up.
            ImageLoader.getInstance().remove(pathFile.getAbsolutePath());
        }
    }


    public String getPath(String value) {
        String result = null;
        if (containsKey(value)) {
            File casheDir = Util.getUtil().getCasheDir();
            File pathFile = new File(casheDir, getHash(value));
            result = pathFile.getAbsolutePath();
        }
        return result;
    }

    private boolean existFile(String value) {
        String keyPath = getHash(value);
        File casheDir = Util.getUtil().getCasheDir();
        File pathFile = new File(casheDir, keyPath);
        boolean result = pathFile.exists();
        return result;
    }

    public String createPath(String value) {

        String keyPath = getID(value);
        File casheDir = Util.getUtil().getCasheDir();
        File pathFile = new File(casheDir, keyPath);
        String result = pathFile.getAbsolutePath();

        return result;
    }

    public File createPathFile(String value) {

        String keyPath = getID(value);
        File casheDir = Util.getUtil().getCasheDir();
        File pathFile = new File(casheDir, keyPath);
        return pathFile;
    }

    public String getHash(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same key hashes the same way only
            // under one charset.
            digest.update(value.getBytes());
            value = new BigInteger(digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            //ignored
        }
        return value;
    }

}
