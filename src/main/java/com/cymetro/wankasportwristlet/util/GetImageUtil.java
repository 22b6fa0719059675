/*
 * Creates uniquely named image files under the app's external cache directory, launches the camera
 * to write a photo into one, and saves a Bitmap as a size-limited JPEG or a PNG. newFile supplies
 * the target paths for both the camera intent and bitmap2File. Camera results come back to the
 * Activity's onActivityResult under CODE_CAMERA.
 */
package com.cymetro.wankasportwristlet.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cymetro.common.BaseActivity.BaseGetImageFragment;
import com.cymetro.wankasportwristlet.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GetImageUtil {
    /**
     * Request codes passed to startActivityForResult so the Activity can tell the results apart.
     */
    public static final int CODE_CAMERA = 0x000B;
    public static final int CODE_SELECT = 0x000C;
    public static final int CODE_CROP = 0x000D;

    //调用程序的Activity
    private Activity mContext;

    public GetImageUtil() {

    }

    public GetImageUtil(Activity activity) {
        mContext = activity;
    }

    /**
     * Needs the Activity constructor, since it calls mContext; the photo goes to a fresh file
     * ending in .temp.
     */
    public void onClickCamere() {
        File cameraImg = newFile("temp");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImg));
        mContext.startActivityForResult(intent, CODE_CAMERA);
    }

    /**
     * A name is img/ plus 16 random letters plus one dot-prefixed suffix per argument.
     * newFile("jpg") gives img/<16 letters>.jpg, and newFile() has no extension. A parent
     * directory that cannot be made throws RuntimeException.
     */
    public static File newFile(String... argFormats) {
        StringBuilder argSb = new StringBuilder();
        for (String e : argFormats) {
            argSb.append('.');
            argSb.append(e);
        }
        String name = "img/" + getRandom16() + argSb.toString();
        File result = new File(App.getInstance().getExternalCacheDir(), name);
        if (!result.getParentFile().exists()) {
            if (!result.getParentFile().mkdirs()) {
                throw new RuntimeException("创建图片目录失败");
            }
        }

        return result;
    }

    public static String getRandom16() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append((char) BaseGetImageFragment.randomRange('A', 'Z'));
        }
        return sb.toString();
    }

    //调用系统的裁剪,不使用
    private void cropImgUri(Uri imgUri) {
        File cropImg = newFile();
        final String action = "com.android.camera.action.CROP";
        Intent intent = new Intent(action);
        intent.setDataAndType(imgUri, "image/*");
        //可裁剪
        intent.putExtra("crop", "true");
        //裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //输出图片大小
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        //裁剪时是否保留图片的比例，这里的比例是1:1
        intent.putExtra("scale", true);
        //是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", false);
        //输出path (在onActivityResult中可数据)
        intent.putExtra("output", Uri.fromFile(cropImg));
        //输出的格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        mContext.startActivityForResult(intent, CODE_CROP);
    }

    /**
     * Writes a JPEG of at most 1000 x 1000 pixels, aimed at 100 KiB, to a new .jpg file and
     * returns its path.
     */
    public static String bitmap2File(Bitmap b) {
        return bitmap2File(b, newFile("jpg"), Bitmap.CompressFormat.JPEG, 100 * 1024, 1000, 1000).getAbsolutePath();
    }

    /**
     * quality is a byte limit, not a percentage. An image larger than maxWidth or maxHeight is
     * scaled by the smaller ratio: 4000 x 3000 into 1000 x 1000 uses min(0.333, 0.25) = 0.25 and
     * gives 1000 x 750. Write errors are logged, and out is returned regardless.
     */
    public static File bitmap2File(Bitmap b, File out, Bitmap.CompressFormat format, int quality, float maxWidth, float maxHeight) {
        //缩小图片最大尺寸
        if (b.getWidth() > maxWidth || b.getHeight() > maxHeight) {
            float scaleH = maxHeight / b.getHeight();
            float scaleW = maxWidth / b.getWidth();
            float scale = Math.min(scaleH, scaleW);
            Bitmap result = Bitmap.createScaledBitmap(b,
                    (int) (b.getWidth() * scale),
                    (int) (b.getHeight() * scale),
                    false);

            b = result;
        }

        FileOutputStream bos = null;
        try {
            bos = new FileOutputStream(out);
            if (format == Bitmap.CompressFormat.PNG) {
                //PNG 不用质量压缩
                b.compress(format, 100, bos);
            } else {
                //JPEG 根据大小进行质量压缩
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG quality drops by 2 from 100 until the encoded size fits the limit. If even
                // quality 2 is too large, the loop ends at q = 0 and the quality-2 output is
                // written.
                int q = 100;//质量
                while (q > 0) {
                    baos.reset();
                    b.compress(format, q, baos);
                    if (baos.size() <= quality) {
                        break;//达到要求
                    }
                    q -= 2;//降质
                }
                System.out.println("q= " + q);
                bos.write(baos.toByteArray());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return out;
    }
}
