/*
 * Carries one offline file from either the item-file or the file-link table in a single shape, so
 * the download service can handle both kinds alike. type records which table the row came from,
 * and the DAO uses it to choose where to write download state back.
 */
package me.welretor.cache.offlinefile;

import android.support.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import me.welretor.model.File;
import me.welretor.model.ItemFile;

class FileDownloadDTO implements Serializable {

    /**
     * Values stored in type and checked by FileDownloadDAO.updateFileDBState.
     */
    static final int FILE_TYPE_ITEM = 0;
    static final int FILE_TYPE_FILE_LINK = 1;

    /**
     * Source-retained, so the annotation only guides lint and does not exist at run time.
     */
    @IntDef({FILE_TYPE_ITEM, FILE_TYPE_FILE_LINK})
    @Retention(RetentionPolicy.SOURCE)
    @interface FileType {
    }

    String name;
    String url;
    int type;
    /**
     * Set only for item files; null for file links.
     */
    String itemId;
    /**
     * Set only for file links; null for item files.
     */
    String listId;
    /**
     * Row id in the source table; used as the update key and as the downloaded file's name.
     */
    String id;


    FileDownloadDTO(ItemFile itemFile) {
        this.name = itemFile.getName();
        this.url = itemFile.getUrl();
        this.type = FILE_TYPE_ITEM;
        this.itemId = itemFile.getItemId();
        id = itemFile.getId();
    }

    FileDownloadDTO(File file) {
        this.name = file.getName();
        this.url = file.getUrl();
        this.type = FILE_TYPE_FILE_LINK;
        this.listId = file.getListId();
        id = file.getId();
    }

    @Override
    public String toString() {
        return "FileDTO{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", type=" + type +
                ", itemId='" + itemId + '\'' +
                ", listId='" + listId + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
