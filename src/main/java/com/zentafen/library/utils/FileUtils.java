/*
 * Resolves a content Uri to media details by querying the content resolver. getQueryInfo turns a
 * Uri into a query target. A downloads-provider document becomes a public-downloads Uri keyed by
 * its numeric id. A media-provider document becomes a MediaStore table plus an "_id=?" filter. Any
 * other content Uri is queried as it is. getFilePath and getDuration share that step and then read
 * different columns from the first row, returning null or 0 when there is no target or no row,
 * while getFilePathStr reads the display name from the Uri directly.
 */
package com.zentafen.library.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.zentafen.library.entity.MediaInfo;

public class FileUtils {

    /**
     * get the display name of the content behind the uri, or the uri path if it can't be queried
     */
    public static String getFilePathStr(Context mContext, Uri returnUri) {
        // A null projection asks for every column; when the provider returns no cursor at all, the
        // raw Uri path is returned instead of a name.
        Cursor returnCursor = mContext.getContentResolver().query(returnUri, null, null, null, null);
        if(returnCursor==null) return returnUri.getPath();
        /*
         * Get the column indexes of the data in the Cursor,
         * move to the first row in the Cursor, get the data,
         * and display it.
         * */
        try {
            // An empty cursor skips to the null return below; the finally block closes the cursor
            // on every path, including the early return inside the try.
            if (returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                return returnCursor.getString(nameIndex);
            }
        } catch (Exception e) {
            Log.d("getFilePathStr", e.getMessage());
        } finally {
            returnCursor.close();
        }

        return null;
    }

    /**
     * 获取图片的类型和手机中的路径
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static MediaInfo getFilePath(Context context, Uri uri) {
        // getQueryInfo returns null for Uris it cannot map, such as non-content schemes, so no
        // query is made and null is returned.
        QueryInfo queryInfo = getQueryInfo(context, uri);
        if (queryInfo != null)
            return getDataColumn(context, queryInfo.getUri(), queryInfo.getSelection(), queryInfo.getSelectionArgs());
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static QueryInfo getQueryInfo(Context context, Uri uri) {
        QueryInfo queryInfo = null;
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // Document Uris are checked first. A content Uri that is not a document Uri falls to the
        // last branch. Any other scheme, such as file, leaves queryInfo null.
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isDownloadsDocument(uri)) {//下载
                Long longid;
                try {
                    // The document id must parse as a long; any id that is not purely numeric
                    // makes the whole lookup return null.
                    final String id = DocumentsContract.getDocumentId(uri);
                    longid = Long.valueOf(id);
                } catch (Exception e) {
                    return null;
                }
                Uri contentUri3 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), longid);
                queryInfo = new QueryInfo(contentUri3, null, null);
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A media document id has the form type:id, so "image:42" gives docType "image"
                // and fileId "42", and fileId becomes the single selection argument.
                final String[] split = docId.split(":");
                final String fileId = split[1];
                final String docType = split[0];
                Uri contentUri = null;
                switch (docType) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                }

                // Document types other than image, video and audio have no table to query, so no
                // target is produced.
                if (contentUri == null) return null;
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{fileId};
                queryInfo = new QueryInfo(contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            queryInfo = new QueryInfo(uri, null, null);
        }

        // A document Uri from a provider other than downloads or media also leaves this null.
        return queryInfo;
    }

    /**
     * Holds the three arguments later passed to ContentResolver.query. A null selection with null
     * arguments means the row is addressed by the Uri itself.
     */
    static class QueryInfo {
        private Uri uri;

        private String selection;

        private String[] selectionArgs;

        public QueryInfo(Uri uri, String selection, String[] selectionArgs) {
            this.uri = uri;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public String getSelection() {
            return selection;
        }

        public void setSelection(String selection) {
            this.selection = selection;
        }

        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        public void setSelectionArgs(String[] selectionArgs) {
            this.selectionArgs = selectionArgs;
        }
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Projects the _data, mime_type and _id columns and builds a MediaInfo from the first row
     * only. getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks one of
     * these columns, which is caught and turned into null.
     */
    private static MediaInfo getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String typeColumn = "mime_type";
        final String idColumn = "_id";

        final String[] projection = {column, typeColumn, idColumn};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int _id = cursor.getColumnIndexOrThrow(idColumn);
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                int typeColumnIndex = cursor.getColumnIndexOrThrow(typeColumn);
                String path = cursor.getString(columnIndex);
                String type = cursor.getString(typeColumnIndex);
                long id = cursor.getLong(_id);
                return new MediaInfo(path, type, id);
            }
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when no cursor came back or it had no rows.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static int getDuration(Context context, Uri uri) {
        // Uses the same query target as getFilePath, so 0 covers three cases: an unmappable Uri,
        // an empty result, or a provider without a duration column.
        QueryInfo queryInfo = getQueryInfo(context, uri);
        if (queryInfo != null)
            return getDataDuration(context, queryInfo.getUri(), queryInfo.getSelection(), queryInfo.getSelectionArgs());
        return 0;
    }

    private static int getDataDuration(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String durationColumn = "duration";

        final String[] projection = {durationColumn};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A missing duration column throws IllegalArgumentException here, which the catch
                // below converts to 0.
                int durationColumnIndex = cursor.getColumnIndexOrThrow(durationColumn);
                return cursor.getInt(durationColumnIndex);
            }
        } catch (IllegalArgumentException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
}
