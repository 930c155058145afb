/*
 * Wraps a file with display strings for its size and time, and sorts files newest first by
 * last-modified time.
 */
package com.privalio.qingteng.model;

import java.io.File;
import java.io.Serializable;

public class FileModel implements Serializable, Comparable<FileModel>{

    public File file;

    public String size;

    public String time;

    public FileModel() {

    }

    public FileModel(File file, String size, String time) {

        this.file = file;
        this.size = size;
        this.time = time;
    }

    //重写compareTo方法
    @Override
    public int compareTo(FileModel fileModel) {

        // Returns -1 when this file is newer, so a sort puts the most recent first; for example
        // own time 200 against other time 100 gives -1.
        long otherTime = fileModel.file.lastModified();
        long ownTime = this.file.lastModified();

        if(otherTime < ownTime){
            return -1;
        } else if (otherTime == ownTime) {
            return 0;
        } else {
            return 1;
        }

    }


}
