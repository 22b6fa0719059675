/*
 * Builds AlertDialogs with an optional title, a message or custom content view, and up to three
 * buttons that share one click listener; it also shows a bitmap in an image dialog. The
 * resource-ID overload turns each ID into a string or null and delegates to the string overload,
 * and the image overloads go from File to path to decoded Bitmap.
 */
package com.cymetro.wankasportwristlet.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.cymetro.wankasportwristlet.view.SelfAlertDiolagView;

import java.io.File;

public class DialogUtil {

    /**
     * @param buttonIds 资源ID为0或-1时不添加该按钮
     */
    public static AlertDialog builderSimpleDialog(Activity activity, int titleId, int messageId, DialogInterface.OnClickListener listener, int... buttonIds) {
        // Each button ID is resolved on its own, so a 0 or -1 keeps its slot as null; e.g. (a
        // valid ID, 0) gives [text, null], which skips only the negative button.
        String[] strs = new String[buttonIds.length];
        for (int i = 0; i < buttonIds.length; i++) {
            strs[i] = resId2String(activity, buttonIds[i]);
        }
        return builderSimpleDialog(activity,
                resId2String(activity, titleId),
                resId2String(activity, messageId),
                listener,
                strs);
    }

    public static AlertDialog builderSimpleDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener, String... buttonStrs) {
        AlertDialog.Builder ber = new AlertDialog.Builder(activity);
        if (title != null) ber.setTitle(title);
        if (message != null) ber.setMessage(message);
        // The cases have no break, so the array length picks where to start and every lower index
        // follows: 3 strings give neutral, negative and positive, and 2 give negative and
        // positive. Index 0 is always the positive button, and lengths of 0 or above 3 add no
        // buttons.
        switch (buttonStrs.length) {
            case 3:
                if (buttonStrs[2] != null)
                    ber.setNeutralButton(buttonStrs[2], listener);
            case 2:
                if (buttonStrs[1] != null)
                    ber.setNegativeButton(buttonStrs[1], listener);
            case 1:
                if (buttonStrs[0] != null)
                    ber.setPositiveButton(buttonStrs[0], listener);
            default:
        }
        return ber.create();
    }

    public static AlertDialog builderSimpleDialog(Activity activity, String title, SelfAlertDiolagView view, DialogInterface.OnClickListener listener, String... buttonStrs) {
        AlertDialog.Builder ber = new AlertDialog.Builder(activity);
        if (title != null) ber.setTitle(title);
        // Only the view returned by GetContentView is placed in the dialog.
        if (view != null) ber.setView(view.GetContentView());
        switch (buttonStrs.length) {
            case 3:
                if (buttonStrs[2] != null)
                    ber.setNeutralButton(buttonStrs[2], listener);
            case 2:
                if (buttonStrs[1] != null)
                    ber.setNegativeButton(buttonStrs[1], listener);
            case 1:
                if (buttonStrs[0] != null)
                    ber.setPositiveButton(buttonStrs[0], listener);
            default:
        }
        return ber.create();
    }

    /**
     * Treats 0 and 0xFFFFFFFF (-1) as no resource and returns null, which the builder reads as
     * leave this part out.
     */
    private static String resId2String(Context c, int id) {
        if (id != 0 && id != 0xFFFFFFFF)
            return c.getString(id);
        else
            return null;
    }

    public static void showImageViewDialog(Activity activity, String imgPath) {
        // decodeFile returns null for a path it cannot decode, and the dialog is then shown with
        // an empty ImageView.
        showImageViewDialog(activity,BitmapFactory.decodeFile(imgPath));
    }

    public static void showImageViewDialog(Activity activity, File imgFile) {
        showImageViewDialog(activity, imgFile.getAbsolutePath());
    }

    public static void showImageViewDialog(Activity activity, Bitmap bm) {
        ImageView iv = new ImageView(activity);
        iv.setBackgroundColor(Color.GRAY);
        iv.setImageBitmap(bm);
        // The title is the current time from TimeUtil.getNowString, and the dialog is shown at
        // once without being returned to the caller.
        AlertDialog ad = new AlertDialog.Builder(activity)
                .setTitle(TimeUtil.getNowString())
                .setView(iv)
                .create();
        ad.show();
    }
}
