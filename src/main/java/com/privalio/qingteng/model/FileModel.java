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

        long thisTime = fileModel.file.lastModified();
        long compareTime = this.file.lastModified();

        if(thisTime < compareTime){
            return -1;
        } else if (thisTime == compareTime) {
            return 0;
        } else {
            return 1;
        }

    }


}
