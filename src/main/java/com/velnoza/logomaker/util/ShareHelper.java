/*
 * Sends an image file to other apps from an Activity, either through the system chooser or limited
 * to the Instagram package. Each share builds an ACTION_SEND intent with the image as
 * EXTRA_STREAM. It uses a FileProvider content URI on API 24 and up and a plain file URI below
 * that. The constructor also prepares a share message from the app label and package name.
 */
package com.velnoza.logomaker.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.velnoza.logomaker.MyApplication;

import java.io.File;
import java.util.List;

public class ShareHelper {

    final Activity activity;
    Uri imageUri;
    String mimeType="image/*";
    String shareText;
    String chooserTitle="share";

    public ShareHelper(Activity activity)
    {
        this.activity=activity;
        try {
            String packageName=activity.getPackageName();

            // If the package lookup fails, the error is only logged and shareText stays null.
            shareText = String.format("%1$s. https://play.google.com/store/apps/details?id=%2$s",
                    activity.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.loadLabel(activity.getPackageManager()).toString(), packageName);

        } catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
    }

    public void shareImage(String path){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);

        // From API 24, passing a file URI to another app throws FileUriExposedException, so a
        // content URI is used. The authority string has to match the FileProvider declared for the
        // app.
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(MyApplication.instance, "com.velnoza.logomaker.fileprovider", new File(path));
        } else {
            imageUri = Uri.fromFile(new File(path));
        }

        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The receiving app is granted read access to the FileProvider URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public void shareToInstagram(String path)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);

        if (Build.VERSION.SDK_INT >= 24) {
            imageUri= FileProvider.getUriForFile(MyApplication.instance,"com.velnoza.logomaker.fileprovider",new File(path));
        } else {
            imageUri= Uri.fromFile(new File(path));
        }

        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // setPackage limits the chooser to Instagram. The scan of installed packages below decides
        // between launching it and showing a toast when it is absent.
        intent.setPackage("com.instagram.android");
        PackageManager packManager = activity.getPackageManager();
        List<PackageInfo> packList = packManager.getInstalledPackages(0);
        boolean found=false;
        for (int i = 0; i < packList.size(); i++)
        {
            PackageInfo packInfo = packList.get(i);

            if(packInfo.packageName.equalsIgnoreCase("com.instagram.android"))
            {
                activity.startActivity(Intent.createChooser(intent, chooserTitle));
                found=true;
                break;
            }
        }
        if(!found)
            ToastUtils.show("Unable to find application to perform this action");
    }

}
