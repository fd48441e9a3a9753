package com.belmedor.jiaxin.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.belmedor.jiaxin.bean.ImgFolder;
import com.belmedor.jiaxin.bean.PhotoInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 文件、图片工具
 */
public class FileUtils {

    /** 压缩后图片的最大边长(px) */
    private static final int MAX_SIDE = 1000;

    private static final int QUALITY = 80;

    public static boolean isSDExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 目录不存在时先创建(相机要写入该文件)
     */
    public static File getImgFile(String dir, String fileName) {
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return new File(dirFile, fileName);
    }

    /**
     * 保存图片到 dir/fileName,bmp为null时不保存
     */
    public static void saveBit2SD(String dir, Bitmap bmp, String fileName) {
        if (bmp == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(getImgFile(dir, fileName));
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmap2SD(String dir, Bitmap bmp, String fileName) {
        saveBit2SD(dir, bmp, fileName);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 删除文件或整个目录,file可为null
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * file:// 转为文件路径
     */
    public static String getRealPath(Context context, Uri uri) {
        return uri.getPath();
    }

    /**
     * 按2的倍数缩小,直到宽高都不超过 MAX_SIDE
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(path);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 手机中所有图片(新的在前),uri为 "file://" + 路径
     */
    public static ArrayList<PhotoInfo> getAllImgInSD(Context context, ArrayList<String> selectedUris) {
        ArrayList<PhotoInfo> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String uri = "file://" + cursor.getString(0);
                PhotoInfo photoInfo = new PhotoInfo();
                photoInfo.setUri(uri);
                photoInfo.setIsSelected(selectedUris != null && selectedUris.contains(uri));
                list.add(photoInfo);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 按所在文件夹分组,封面为第一张
     */
    public static ArrayList<ImgFolder> getAllImgFolder(ArrayList<PhotoInfo> photoInfos) {
        LinkedHashMap<String, ImgFolder> folders = new LinkedHashMap<>();
        for (PhotoInfo photoInfo : photoInfos) {
            String uri = photoInfo.getUri();
            String dir = uri.substring(0, uri.lastIndexOf('/'));
            ImgFolder folder = folders.get(dir);
            if (folder == null) {
                folder = new ImgFolder();
                folder.setName(dir.substring(dir.lastIndexOf('/') + 1));
                folder.setPageUrl(uri);
                folder.setPhotoInfos(new ArrayList<PhotoInfo>());
                folders.put(dir, folder);
            }
            folder.getPhotoInfos().add(photoInfo);
        }
        return new ArrayList<>(folders.values());
    }
}
