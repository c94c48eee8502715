/*
 * Shows a start-up screen that first asks the user, in a dialog that cannot be cancelled, either
 * to open a store listing or to continue. Continuing checks connectivity. With a connection, a
 * background task sets up the image loader and schedules the menu download. Without one, a second
 * dialog opens the wireless settings and closes the activity. The download result comes back
 * through the HTTPListener callbacks: a finished file is parsed into a Menu, given one extra item,
 * stored in PageManager, and the index page is opened, while an abort or a parse failure shows a
 * toast.
 */
package rs.mondo.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import rs.galmetra.android.R;

import wm.android.lybrary.XMLHelper;
import wm.android.lybrary.network.HTTPListener;
import wm.android.lybrary.network.HTTPManager;
import wm.android.lybrary.network.HTTPRequest;
import wm.mondo.lybrary.ActivityIndexPage;
import wm.mondo.lybrary.Constants;
import wm.mondo.lybrary.MApp;
import wm.mondo.lybrary.MondoImageDownloader;
import wm.mondo.lybrary.MondoUtil;
import wm.mondo.lybrary.NetworkUtil;
import wm.mondo.lybrary.PageManager;
import wm.mondo.lybrary.datamodel.Menu;
import wm.mondo.lybrary.datamodel.MenuItem;
import wm.mondo.lybrary.datamodel.MenuSubitem;

public class ActivitySplash extends Activity implements HTTPListener {

    /**
     * Moves image-loader setup and request scheduling off the UI thread. It always returns true
     * and onPostExecute is empty, so the flow continues only through actionFinished or
     * actionAborted.
     */
    private class SplashTimeout extends AsyncTask<String, Void, Boolean> {

        protected Boolean doInBackground(String... data) {
            try {
                File cacheDir = StorageUtils.getCacheDirectory(MApp.getMApp());
                ActivityManager am = (ActivityManager) MApp.getMApp().getSystemService(Context.ACTIVITY_SERVICE);
                // The memory class (in MB) only picks the divisor: 5 when it is at least 48,
                // otherwise 8.
                int MC = am.getMemoryClass();
                // M is the maximum heap in kilobytes, since maxMemory returns bytes.
                int M = (int) (Runtime.getRuntime().maxMemory() / 1024);
                int i;
                if (MC >= 48)
                    i = 5;
                else
                    i = 8;
                // M / i is integer division done before the multiplication. Example: a 64 MB heap
                // gives M = 65536 and, with memory class 64, i = 5, so 65536 / 5 = 13107, and
                // 13107 * 1000 = 13,107,000 is used for both cache-size settings.
                double allCacheSize = (M / i) * 1000;
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MApp.getMApp())
                        .threadPoolSize(1)
                        .threadPriority(Thread.MIN_PRIORITY + 3)
                        .denyCacheImageMultipleSizesInMemory()
                        .memoryCacheSize((int) allCacheSize)
                        .memoryCache(new UsingFreqLimitedMemoryCache((int) allCacheSize))
                        .discCache(new UnlimitedDiscCache(cacheDir))
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .imageDownloader(new MondoImageDownloader(MApp.getMApp()))
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .build();
                // Initializes the library's singleton loader once with this configuration, before
                // the index page can display images through it.
                ImageLoader.getInstance().init(config);
                // Busy-wait until the HTTP manager has finished initializing
                while (!HTTPManager.getHTTPManager().isInitFinished()) {
                }

                // The activity is the listener, so the result arrives in actionFinished or
                // actionAborted. The id 0 is passed back there but is never checked.
                HTTPRequest task = new HTTPRequest(0,
                        MondoUtil.getMondoUtil().getStoryUrl("/MobileApp/GetMenu"), ActivitySplash.this,
                        HTTPRequest.TaskRequest.DOWNLOAD, HTTPRequest.QueueID.FIRST);
                // Sends the user-agent value that onCreate extended with the version name.
                task.addHeader("User-Agent", Constants.MONDO_USER_AGENT_VALUE);

                HTTPManager.getHTTPManager().scheduleTask(task);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {

        }
    }

    /**
     * Created on each press of the continue button, just before the connectivity check.
     */
    NetworkUtil networkUtil;
    Boolean isInternetPresent = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // Appends the version name to the shared user-agent constant. If the package lookup
            // fails, the value is left unchanged.
            Constants.MONDO_USER_AGENT_VALUE += pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the dialog appears again when the user comes back, for example
        // from the store page.
        showNewVersionDialog();

    }

    private void showNewVersionDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                this).create();

        // Setting Dialog Title
        alertDialog.setTitle("Obavještenje");

        // Setting Dialog Message
        alertDialog.setMessage(Html.fromHtml(getString(R.string.download_new_app)));

        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.fail);

        // With cancelling off, the back key does not close the dialog, so one of its two buttons
        // must be pressed.
        alertDialog.setCancelable(false);
        // Opens a store listing through a market: URI. Nothing is downloaded on this path, and the
        // splash stays behind the opened screen.
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Nastavi", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                String url = "market://details?id=me.mtel.mg";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "Zatvori", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (alertDialog != null) {
                    networkUtil = new NetworkUtil(getApplicationContext());
                    // Only this check decides between starting the download task and showing the
                    // no-connection dialog.
                    Boolean isInternetPresent = networkUtil.isConnectingToInternet();
                    if (isInternetPresent) {
                        // The string argument is not read by doInBackground.
                        new SplashTimeout().execute("");
                    } else {
                        showAlertDialog();
                    }
                    alertDialog.dismiss();
                }

            }
        });

        alertDialog.show();


    }

    @Override
    public void publishProgress(int procenat, long idRequest) {

    }

    @Override
    public void actionFinished(String filename, long idRequest) {
        try {
            // The parameter is a path to the downloaded XML, which XMLHelper maps into the Menu
            // model.
            Menu mondoMenu = XMLHelper.read(Menu.class, filename);
            for (int i = 0; i < mondoMenu.items.size(); i++) {
                // Logs each top-level title at error level for inspection.
                Log.e("ActivitySplash", mondoMenu.items.get(i).title + "");
            }
            MenuItem mobit = mondoMenu.getItem("Mob&IT");
            MenuItem item = new MenuItem();
            // Copies the title and three URLs from the subitem with the fixed title into a new
            // top-level item. If several match, the last one wins. If none match, an item with
            // default fields is still appended.
            for (MenuSubitem subitem : mobit.subitems) {
                if ("M:tel vijesti".equals(subitem.title)) {
                    item.title = subitem.title;
                    item.selectedUrl = subitem.selectedUrl;
                    item.mostPopularUrl = subitem.mostPopularUrl;
                    item.newUrl = subitem.newUrl;
                }
            }
            mondoMenu.items.add(item);

            // Stores the menu before the index page is started.
            PageManager.getPageManager().setMondoMenu(mondoMenu);

            Intent intent = new Intent(this, ActivityIndexPage.class);
            startActivity(intent);

            // Finishing removes the splash from the back stack, so back from the index page does
            // not return here.
            finish();


        } catch (Exception er) {
            // A menu that cannot be read or lacks an item fails as a download does.
            er.printStackTrace();
            Toast.makeText(this, "Greška u konekciji.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void actionAborted(String rezultat, long idRequest) {
        // Only a toast is shown; there is no retry, and the splash stays on screen.
        Toast.makeText(this, "Greška u konekciji.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The suppression covers the two-argument setButton, which is deprecated.
     */
    @SuppressWarnings("deprecation")
    public void showAlertDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                this).create();

        // Setting Dialog Title
        alertDialog.setTitle("Proverite konekciju");

        // Setting Dialog Message
        alertDialog.setMessage("Za korišćenje Mondo android aplikacije potrebna Vam je internet konekcija. Povežite se na Internet i pokušajte ponovo.");

        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.fail);

        // Setting OK Button
        alertDialog.setButton("U redu", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                // Finishes right after opening settings, so there is no retry here; the user must
                // start the app again after connecting.
                ActivitySplash.this.finish();
            }
        });
        alertDialog.show();


    }


}
